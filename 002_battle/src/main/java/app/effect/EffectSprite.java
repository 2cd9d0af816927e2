package app.effect;

import app.game.BaseEntity;
import app.game.EffectGroup;
import app.game.GameScreen;
import app.game.ItemStats;
import app.game.TitleScreen;
import app.game.TopLeftSprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class EffectSprite extends BaseEntity {
   private int targetId;
   private int frame;
   private boolean loop;
   private boolean attached;
   private TopLeftSprite sprite;
   private ItemStats info;

   EffectSprite(DataInputStream in) {
      super.kind = 13;

      try {
         int animationType = in.readInt();
         this.targetId = in.readInt();
         this.loop = in.readBoolean();
         this.attached = in.readBoolean();
         this.frame = in.readInt();
         this.info = EffectTable.getAnimation(animationType);

         buffer.delete(0, buffer.length());
         buffer.append("/images/effect/");
         Image image = GameScreen.instance.loadCachedImage(buffer.append(this.info.name).toString());
         // The image is a horizontal strip of equally wide frames.
         this.sprite = new TopLeftSprite(image, image.getWidth() / this.info.frameCount, image.getHeight());
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   final void render() {
      int targetId = this.targetId;
      int effectFrame = this.frame;
      int[] delays = this.info.frameDelays;
      boolean loop = this.loop;
      boolean attached = this.attached;
      int x = 0;
      int y = 0;

      // Anchor offsets are given in 16-pixel units.
      for(int i = 0; targetId == -1 || i < GameScreen.instance.map.entries.size(); ++i) {
         if (targetId == -1) {
            x = GameScreen.instance.player.getX() - (this.info.tileOffsetX << 4);
            y = GameScreen.instance.player.getY() - (this.info.tileOffsetY - 1 << 4);
            break;
         }

         EffectGroup slot = (EffectGroup)GameScreen.instance.map.entries.elementAt(i);
         if (slot.typeId == targetId) {
            x = slot.controller.getX() - (this.info.tileOffsetX << 4);
            y = slot.controller.getY() - (this.info.tileOffsetY - 1 << 4);
            break;
         }
      }

      this.sprite.setPosition(x + GameScreen.instance.offsetX + TitleScreen.offsetX, y + GameScreen.instance.offsetY + TitleScreen.offsetY);

      for(int i = 0; i < this.info.frameCount; ++i) {
         GameScreen.instance.paintWorld();
         this.sprite.paint(GameScreen.instance.graphics);
         GameScreen.instance.input.flushScreen();
         this.sprite.nextFrame();
         TitleScreen.sleep(delays[i]);
      }

      if (loop) {
         this.sprite.setFrame(effectFrame);
         GameScreen.instance.effectX = x;
         GameScreen.instance.effectY = y;
         GameScreen.instance.effectSprite = this.sprite;
      }

      if (attached) {
         this.sprite.setFrame(effectFrame);
         GameScreen.instance.effectX = x;
         GameScreen.instance.effectY = y;
         GameScreen.instance.effectActive = attached;
         GameScreen.instance.effectSprite = this.sprite;
         GameScreen.instance.effectFrames = delays;
      }
   }
}
