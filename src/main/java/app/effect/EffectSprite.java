/*
 * Plays a one-off frame animation read from a data stream, then may leave its sprite on the game
 * screen. The constructor reads the animation id, an owner id, two flags and a resting frame,
 * looks up the image strip through EffectTable.animationSpec and cuts it into frames. render
 * anchors the effect to the player or to a matching EffectGroup, plays every frame with a blocking
 * sleep between them, and finally hands the sprite and its position to GameScreen when either flag
 * is set.
 */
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
   private int ownerId;
   private int frame;
   private boolean followLayer;
   private boolean overlay;
   private TopLeftSprite sprite;
   private ItemStats info;

   EffectSprite(DataInputStream in) {
      super.kind = 13;

      try {
         // Fields are read in stream order: animation id, owner id, the two flags, then the
         // resting frame, so a writer must produce exactly this layout.
         int animationType = in.readInt();
         this.ownerId = in.readInt();
         this.followLayer = in.readBoolean();
         this.overlay = in.readBoolean();
         this.frame = in.readInt();
         this.info = EffectTable.animationSpec(animationType);

         // The shared buffer is emptied first so text left from earlier use does not end up in the
         // image path.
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
      int x = 0;
      int y = 0;

      // Anchor offsets are given in 16-pixel units.
      for(int i = 0; this.ownerId == -1 || i < GameScreen.instance.map.entries.size(); ++i) {
         if (this.ownerId == -1) {
            x = GameScreen.instance.player.getX() - (this.info.tileOffsetX << 4);
            y = GameScreen.instance.player.getY() - (this.info.tileOffsetY - 1 << 4);
            break;
         }

         EffectGroup group = (EffectGroup)GameScreen.instance.map.entries.elementAt(i);
         if (group.typeId == this.ownerId) {
            x = group.controller.getX() - (this.info.tileOffsetX << 4);
            y = group.controller.getY() - (this.info.tileOffsetY - 1 << 4);
            break;
         }
      }

      this.sprite.setPosition(x + GameScreen.instance.offsetX + TitleScreen.offsetX, y + GameScreen.instance.offsetY + TitleScreen.offsetY);

      // frameDelays needs at least frameCount entries; animation 3 blocks here for 50+50+50+500+50
      // = 700 ms.
      for(int i = 0; i < this.info.frameCount; ++i) {
         GameScreen.instance.paintWorld();
         this.sprite.paint(GameScreen.instance.graphics);
         GameScreen.instance.input.flushScreen();
         this.sprite.nextFrame();
         TitleScreen.sleep(this.info.frameDelays[i]);
      }

      if (this.followLayer) {
         this.sprite.setFrame(this.frame);
         GameScreen.instance.effectX = x;
         GameScreen.instance.effectY = y;
         GameScreen.instance.effectSprite = this.sprite;
      }

      // Runs after the follow block, so with both flags set it rewrites the same fields and also
      // turns the overlay on.
      if (this.overlay) {
         this.sprite.setFrame(this.frame);
         GameScreen.instance.effectX = x;
         GameScreen.instance.effectY = y;
         GameScreen.instance.effectActive = this.overlay;
         GameScreen.instance.effectSprite = this.sprite;
         GameScreen.instance.effectFrames = this.info.frameDelays;
      }
   }
}
