/*
 * Plays one sprite animation described by a data stream: the constructor reads the animation id,
 * an owner id, two mode flags and a resting frame, then loads the matching image strip. render
 * anchors the effect to the player or to a map entry with the given type id, plays every frame in
 * a blocking loop that repaints the world each time, and may then leave the sprite with GameScreen
 * for later drawing.
 */
package effects;

import app.game.BaseEntity;
import app.game.EffectGroup;
import app.game.GameScreen;
import app.game.ItemStats;
import app.game.TitleScreen;
import app.game.TopLeftSprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteEffect extends BaseEntity {

    private int ownerId;
    private int frame;
    private boolean followLayer;
    private boolean overlay;
    private TopLeftSprite sprite;
    private ItemStats info;

    /**
     * Fields are read in a fixed order: animation id, owner id, followLayer, overlay, then frame.
     * The image is cut as one horizontal strip, so a 160-pixel-wide image with 5 frames gives
     * 32-pixel frames at full image height.
     */
    SpriteEffect(DataInputStream stream) {
        this.kind = 13;
        try {
            int animId = stream.readInt();
            this.ownerId = stream.readInt();
            this.followLayer = stream.readBoolean();
            this.overlay = stream.readBoolean();
            this.frame = stream.readInt();
            this.info = EffectData.animationSpec(animId);
            Image image = null;
            // Clears the buffer first so text left from earlier use does not end up at the front
            // of the path.
            buffer.delete(0, buffer.length());
            buffer.append("/images/effect/");
            image = GameScreen.instance.loadCachedImage(buffer.append(this.info.name).toString());
            this.sprite = new TopLeftSprite(image, image.getWidth() / this.info.frameCount, image.getHeight());
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Owner id -1 anchors to the player and leaves the loop on its first pass; otherwise the first
     * map entry whose typeId matches is used, and if none matches the effect is drawn at 0,0 plus
     * the screen offset.
     */
    final void render() {
        int x = 0;
        int y = 0;
        int i = 0;
        while (this.ownerId == -1 || i < GameScreen.instance.map.entries.size()) {
            if (this.ownerId == -1) {
                // Centers on a 16-pixel tile, aligns with the bottom of the body, then moves up
                // and left by the tile offsets times 16; a 32 by 48 sprite at 100,200 with offsets
                // 0 and 2 gives centerX 8 and baseY 32, so the effect lands at 108,200.
                int centerX = (GameScreen.instance.player.getWidth() - 16) / 2;
                int baseY = GameScreen.instance.player.getHeight() - 16;
                x = GameScreen.instance.player.getX() + centerX - (this.info.tileOffsetX << 4);
                y = GameScreen.instance.player.getY() + baseY - (this.info.tileOffsetY << 4);
                break;
            }
            EffectGroup group = (EffectGroup) GameScreen.instance.map.entries.elementAt(i);
            if (group.typeId == this.ownerId) {
                int centerX = (group.controller.getWidth() - 16) / 2;
                int baseY = group.controller.getHeight() - 16;
                x = group.controller.getX() + centerX - (this.info.tileOffsetX << 4);
                y = group.controller.getY() + baseY - (this.info.tileOffsetY << 4);
                break;
            }
            ++i;
        }
        this.sprite.setPosition(x + GameScreen.instance.offsetX, y + GameScreen.instance.offsetY);
        // Each frame repaints the world, draws the sprite over it, flushes, advances and sleeps
        // that frame's delay, so the caller is blocked for the sum of all delays.
        for (i = 0; i < this.info.frameCount; ++i) {
            GameScreen.instance.paintWorld();
            this.sprite.paint(GameScreen.instance.graphics);
            GameScreen.instance.input.flushScreen();
            this.sprite.nextFrame();
            TitleScreen.sleep(this.info.frameDelays[i]);
        }
        // When both flags are set, the overlay branch runs second and assigns the same position
        // and sprite again, then also sets the active flag and hands over the delay array.
        if (this.followLayer) {
            this.sprite.setFrame(this.frame);
            GameScreen.instance.effectX = x;
            GameScreen.instance.effectY = y;
            GameScreen.instance.effectSprite = this.sprite;
        }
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
