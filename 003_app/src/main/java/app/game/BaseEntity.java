package app.game;

import current.RPGMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the script elements, and the screen helpers they share.
 */
public abstract class BaseEntity {

    // element type: 1 text, 2 choice, 3 shop, 13 map animation, 37 condition, others ScriptCommand opcodes
    protected int kind;

    protected static StringBuffer buffer = new StringBuffer();

    static void fillPixels(int[] pixels, int argb) {
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
    }

    // one colour over the 176x220 play area: the short array is read with a scan length of 1
    static void drawOverlay(int x, int y, Graphics g, int[] pixels) {
        g.drawRGB(pixels, 0, 1, x, y, 176, 220, true);
    }

    // shows a picture over the play area until FIRE
    static void showPicture(String path) {
        GameScreen screen = GameScreen.instance;
        TitleScreen.fillScreen(screen.graphics, 0);
        Painter.drawImage(screen.graphics, TitleScreen.loadImage(path), TitleScreen.offsetX, TitleScreen.offsetY, 0);
        TitleScreen.drawFrame(screen.graphics);
        screen.input.flushScreen();
        TitleScreen.waitForKey(screen.input, 256);
        TitleScreen.waitForRelease(screen.input);
    }

    // the map appears out of a colour, one layer less each frame
    static void setEffect(int steps, int argb) {
        GameScreen screen = GameScreen.instance;
        fillPixels(screen.backdrop, argb);
        for (int i = 0; i < steps; i++) {
            screen.paintWorld();
            for (int j = i; j < steps; j++) {
                drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, screen.graphics, screen.backdrop);
            }
            screen.input.flushScreen();
            TitleScreen.sleep(50);
        }
    }

    static void playEffect(int steps) {
        setEffect(steps, 0x33000000);
    }

    static void vibrate(int length) {
        if (OptionsScreen.vibrateOn) {
            Display.getDisplay(RPGMIDlet.instance).vibrate(length * 100);
        }
    }
}
