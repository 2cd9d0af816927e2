package app.game;

import current.RPGMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the script elements, and the screen helpers they share.
 */
public abstract class BaseEntity {

    // element type: 1 text, 2 choice, 3 shop, 13 map animation, 37 condition, others ScriptCommand opcodes
    protected int kind;

    /**
     * Shared by every element. Whoever uses it clears it first, as EffectSprite does, so nothing
     * from an earlier path is left in it.
     */
    protected static StringBuffer buffer = new StringBuffer();

    static void fillPixels(int[] pixels, int argb) {
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
    }

    // the colour laid over the play area, and the image that draws it
    private static int overlayColor;
    private static Image overlay;

    // one colour over the 176x220 play area, blended by its alpha: the array holds that colour
    static void drawOverlay(int x, int y, Graphics g, int[] pixels) {
        // The 176x220 image (38720 pixels) is rebuilt only when the colour changes, so repeated
        // draws in one colour reuse it.
        if (overlay == null || overlayColor != pixels[0]) {
            int[] area = new int[176 * 220];
            fillPixels(area, pixels[0]);
            overlay = Image.createRGBImage(area, 176, 220, true);
            overlayColor = pixels[0];
        }
        g.drawImage(overlay, x, y, 0);
    }

    // shows a picture over the play area until FIRE
    static void showPicture(String path) {
        GameScreen screen = GameScreen.instance;
        TitleScreen.fillScreen(screen.graphics, 0);
        Painter.drawImage(screen.graphics, TitleScreen.loadImage(path), TitleScreen.offsetX, TitleScreen.offsetY, 0);
        TitleScreen.drawFrame(screen.graphics);
        screen.input.flushScreen();
        // 256 is the FIRE value that GameCanvas.pollKeyAction returns.
        TitleScreen.waitForKey(screen.input, 256);
        TitleScreen.waitForRelease(screen.input);
    }

    // the map appears out of a colour, one layer less each frame
    static void setEffect(int steps, int argb) {
        GameScreen screen = GameScreen.instance;
        fillPixels(screen.backdrop, argb);
        for (int i = 0; i < steps; i++) {
            screen.paintWorld();
            // Frame i lays steps - i overlays. With steps 3 the frames get 3, 2 and 1 layers, so
            // the last frame still carries one.
            for (int j = i; j < steps; j++) {
                drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, screen.graphics, screen.backdrop);
            }
            screen.input.flushScreen();
            TitleScreen.sleep(50);
        }
    }

    static void playEffect(int steps) {
        // An alpha of 0x33 is about a fifth per layer, so each extra layer darkens further.
        setEffect(steps, 0x33000000);
    }

    static void vibrate(int length) {
        if (OptionsScreen.vibrateOn) {
            // The length is in tenths of a second: 5 vibrates for 500 ms.
            Display.getDisplay(RPGMIDlet.instance).vibrate(length * 100);
        }
    }
}
