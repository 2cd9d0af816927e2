package app.game;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite that starts with its reference pixel placed at the origin.
 */
public class TopLeftSprite extends Sprite {
    public TopLeftSprite(Image image) {
        super(image);
        // Moves the sprite so its reference pixel sits at (0, 0); the pixel itself is unchanged.
        super.setRefPixelPosition(0, 0);
    }

    public TopLeftSprite(Image image, int width, int height) {
        super(image, width, height);
        super.setRefPixelPosition(0, 0);
    }
}
