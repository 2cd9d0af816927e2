package app.effect;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class EffectSprite extends EffectBase {
   private int targetId;
   private int frame;
   private boolean loop;
   private boolean attached;
   private Sprite sprite;
   private AnimationInfo info;

   EffectSprite(DataInputStream in) {
      super.kind = 13;

      try {
         int animationType = in.readInt();
         this.targetId = in.readInt();
         this.loop = in.readBoolean();
         this.attached = in.readBoolean();
         this.frame = in.readInt();
         this.info = EffectTable.getAnimation(animationType);

         pathBuilder.delete(0, pathBuilder.length());
         pathBuilder.append("/images/effect/");
         Image image = GameCore.instance.loadImage(pathBuilder.append(this.info.fileName).toString());
         // The image is a horizontal strip of equally wide frames.
         this.sprite = new Sprite(image, image.getWidth() / this.info.frameCount, image.getHeight());
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   final void render() {
      int targetId = this.targetId;
      int effectFrame = this.frame;
      int[] delays = this.info.delays;
      boolean loop = this.loop;
      boolean attached = this.attached;
      int x = 0;
      int y = 0;

      // Anchor offsets are given in 16-pixel units.
      for(int i = 0; i < GameCore.instance.effectStep.slots.size(); ++i) {
         EffectSlot slot = (EffectSlot)GameCore.instance.effectStep.slots.elementAt(i);
         if (targetId == -1) {
            x = ((Layer)GameCore.instance.mapLayer).getX() - (this.info.anchorX << 4);
            y = ((Layer)GameCore.instance.mapLayer).getY() - (this.info.anchorY - 1 << 4);
            break;
         }

         if (slot.targetId == targetId) {
            x = ((Layer)slot.layer).getX() - (this.info.anchorX << 4);
            y = ((Layer)slot.layer).getY() - (this.info.anchorY - 1 << 4);
            break;
         }
      }

      ((Layer)this.sprite).setPosition(x + GameCore.instance.offsetX + FrameTimer.spriteOffsetX, y + GameCore.instance.offsetY + FrameTimer.spriteOffsetY);

      for(int i = 0; i < this.info.frameCount; ++i) {
         GameCore.instance.beginFrame();
         this.sprite.paint(GameCore.instance.graphics);
         GameCore.instance.spriteLayer.update();
         this.sprite.nextFrame();
         FrameTimer.advance(delays[i]);
      }

      if (loop) {
         this.sprite.setFrame(effectFrame);
         GameCore.instance.effectX = x;
         GameCore.instance.effectY = y;
         GameCore.instance.effectSprite = this.sprite;
      }

      if (attached) {
         this.sprite.setFrame(effectFrame);
         GameCore.instance.effectX = x;
         GameCore.instance.effectY = y;
         GameCore.instance.effectAttached = attached;
         GameCore.instance.effectSprite = this.sprite;
         GameCore.instance.effectDelays = delays;
      }
   }
}
