/*
 * Renders through a shared offscreen buffer and records the current key so other threads can poll
 * it. Drawing code gets the buffer's Graphics from backBufferGraphics, draws into it, then calls
 * flushScreen or flushRegion, which repaint and wait until paint has copied the buffer to the
 * display. Key events store the latest code in the static volatile keyCode, translated to a game
 * action when the platform has one. pollKeyAction turns that code into power-of-two action values
 * for loops that run on their own thread.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {

    /**
     * Fixed 240x320 mutable image shared by every instance; anything drawn outside that size is
     * clipped, whatever the real screen size.
     */
    private static Image backBuffer = Image.createImage(240, 320);
    /**
     * Last pressed key, written on the event thread and read through pollKeyAction; 0 means no key
     * is reported.
     */
    public static volatile int keyCode = 0;

    public final void flushScreen() {
        repaint();
        // serviceRepaints blocks until the pending paint has run, so the buffer has been copied
        // before the caller starts drawing the next frame.
        serviceRepaints();
    }

    public final void flushRegion(int x, int y, int width, int height) {
        repaint(x, y, width, height);
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        Painter.drawImage(g, GameCanvas.backBuffer, 0, 0, 0);
    }

    protected void keyPressed(int keyCode) {
        // Uses the class monitor, the same lock pollKeyAction holds as a static synchronized
        // method, so a poll never sees the raw code between the two writes.
        synchronized (GameCanvas.class) {
            GameCanvas.keyCode = keyCode;
            if (getGameAction(keyCode) != 0) {
                GameCanvas.keyCode = getGameAction(keyCode);
            }
        }
    }

    protected void keyReleased(int keyCode) {
        GameCanvas.keyCode = 0;
    }

    /**
     * Checks the raw codes -6 or -21 first (512), then -7 or -22 (2048), then the game actions;
     * anything else gives 0. Only FIRE is consumed: it resets keyCode, so one press reports 256
     * once, while a direction keeps being reported on every poll until it is released.
     */
    public static synchronized int pollKeyAction() {
        int result = 0;
        if (keyCode != -6 && keyCode != -21) {
            if (keyCode != -7 && keyCode != -22) {
                switch (keyCode) {
                    default:
                        result = 0;
                        break;
                    case RIGHT:
                        result = 32;
                        break;
                    case UP:
                        result = 2;
                        break;
                    case DOWN:
                        result = 64;
                        break;
                    case LEFT:
                        result = 4;
                        break;
                    case FIRE:
                        keyCode = 0;
                        result = 256;
                        break;
                }
            } else {
                result = 2048;
            }
        } else {
            result = 512;
        }
        return result;
    }

    public static Graphics backBufferGraphics() {
        return GameCanvas.backBuffer.getGraphics();
    }
}
