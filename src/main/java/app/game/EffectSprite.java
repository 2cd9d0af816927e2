/*
 * Loads an effect's animation strip from a data stream and plays it once, blocking, anchored on
 * the player or on a map entry's controller; afterwards it can hand a chosen frame to the game
 * screen.
 */
package app.game;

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

    EffectSprite(DataInputStream is) {
        super.kind = 13;
        try {
            // The stream order is fixed: animation id, owner id, two flags, then the frame that is
            // kept after playback.
            int animId = is.readInt();
            ownerId = is.readInt();
            followLayer = is.readBoolean();
            overlay = is.readBoolean();
            frame = is.readInt();
            info = SpriteData.animationSpec(animId);
            buffer.delete(0, buffer.length());
            buffer.append("/images/effect/");
            String path = buffer.append(info.name).toString();
            Image image = GameScreen.instance.loadCachedImage(path);
            // Each frame is the image width divided by the frame count, at full height; for
            // example, a 96-pixel strip with 6 frames gives 16-pixel frames.
            sprite = new TopLeftSprite(image, image.getWidth() / info.frameCount, image.getHeight());
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    final void render() {
        int x = 0;
        int y = 0;
        // Anchor the effect on the player (owner -1) or on the matching group's controller
        for (int index = 0; ownerId == -1 || index < GameScreen.instance.map.entries.size(); index++) {
            if (ownerId == -1) {
                // The effect is centred on a 16-pixel tile at the body's bottom, then shifted by
                // tile offsets times 16; for example, a 32x48 body at 100 with tileOffsetX 1 gives
                // 100+8-16=92.
                int centerX = (GameScreen.instance.player.getWidth() - 16) / 2;
                int baseY = GameScreen.instance.player.getHeight() - 16;
                x = GameScreen.instance.player.getX() + centerX - (info.tileOffsetX << 4);
                y = GameScreen.instance.player.getY() + baseY - (info.tileOffsetY << 4);
                break;
            }
            EffectGroup group = (EffectGroup) GameScreen.instance.map.entries.elementAt(index);
            // If no entry's id matches, x and y stay 0.
            if (group.typeId == ownerId) {
                int centerX = (group.controller.getWidth() - 16) / 2;
                int baseY = group.controller.getHeight() - 16;
                x = group.controller.getX() + centerX - (info.tileOffsetX << 4);
                y = group.controller.getY() + baseY - (info.tileOffsetY << 4);
                break;
            }
        }

        sprite.setPosition(x + GameScreen.instance.offsetX, y + GameScreen.instance.offsetY);
        // Each step redraws the world, paints the frame, flushes, advances, then sleeps that
        // step's delay, so the call blocks for the sum of the delays.
        for (int step = 0; step < info.frameCount; step++) {
            GameScreen.instance.paintWorld();
            sprite.paint(GameScreen.instance.graphics);
            GameScreen.instance.input.flushScreen();
            sprite.nextFrame();
            TitleScreen.sleep(info.frameDelays[step]);
        }

        if (followLayer) {
            sprite.setFrame(frame);
            GameScreen.instance.effectX = x;
            GameScreen.instance.effectY = y;
            GameScreen.instance.effectSprite = sprite;
        }
        // If both flags are set, this block rewrites the same fields and also marks the effect
        // active with its delays.
        if (overlay) {
            sprite.setFrame(frame);
            GameScreen.instance.effectX = x;
            GameScreen.instance.effectY = y;
            GameScreen.instance.effectActive = overlay;
            GameScreen.instance.effectSprite = sprite;
            GameScreen.instance.effectFrames = info.frameDelays;
        }
    }
}
