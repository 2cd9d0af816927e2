package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws an image, or nothing when it could not be loaded.
 */
public final class Painter {

    /**
     * A null image is skipped silently, so callers need no check of their own.
     */
    public static void drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
        if (image != null) {
            graphics.drawImage(image, x, y, anchor);
        }
    }
}
