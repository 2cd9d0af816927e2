/*
 * Builds one script command from a binary stream and then plays its on-screen effect on the shared
 * game screen. The constructor reads a different set of values for each kind into generic slots
 * (value, width, height, x, y, extra, flag, text). Each instance method then reads those slots as
 * its own parameters, so the read order in the constructor and the slot meaning in a method must
 * agree. The effects draw straight into GameScreen.instance.graphics, push each frame with
 * flushScreen and pace themselves with TitleScreen.sleep, so every call blocks until its animation
 * or key wait ends. Static helpers heal the party and show modal message and download screens.
 */
package app.game;

import current.BattleCharacter;
import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;

/**
 * Holds the decoded arguments of one script command. The kind inherited from BaseEntity decides
 * which slots are filled and what they mean.
 */
public final class ScriptCommand extends BaseEntity {

    /**
     * General integer slot. Depending on the method it is a scroll direction, a target alpha, a
     * flake count, a shake amplitude, an owner id or an animation direction.
     */
    int value;

    /**
     * Second integer slot. Methods read it as a window width, the red component, a fall speed, a
     * shake delay or a facing direction.
     */
    int width;

    /**
     * Third integer slot. Methods read it as a window height, the green component, a weather type
     * or a total shake time.
     */
    int height;

    /**
     * Fourth integer slot. It is a screen offset for showImage and the blue component for
     * tintScreen and fadeColor.
     */
    int x;

    /**
     * Fifth integer slot. It is a screen offset for showImage and the step count for tintScreen
     * and fadeColor.
     */
    int y;

    /**
     * Only kind 27 fills this slot from the stream. showImage uses it as the per-pixel scroll
     * delay in milliseconds.
     */
    private int extra;

    boolean flag;

    /**
     * String slot, such as an image or sprite file name. It stays null for kinds that do not read
     * a UTF string.
     */
    String text;

    /**
     * Sets kind first, because the switch branches on it, then reads fields in exactly the order
     * that kind stores them. Kind 5 reads a boolean then an int, while kind 6 reads an int then a
     * boolean, so the two must not be swapped. A kind with no case, and kind 36, consumes nothing
     * from the stream. On a read error the trace is printed and fields read so far keep their
     * values, while the rest stay at their defaults.
     */
    ScriptCommand(DataInputStream in, byte type) {
        kind = type;
        try {
            switch (kind) {
                case 4: {
                    text = in.readUTF();
                    break;
                }
                case 5: {
                    flag = in.readBoolean();
                    value = in.readInt();
                    break;
                }
                case 6: {
                    value = in.readInt();
                    flag = in.readBoolean();
                    break;
                }
                case 7: {
                    value = in.readInt();
                    width = in.readInt();
                    height = in.readInt();
                    x = in.readInt();
                    y = in.readInt();
                    break;
                }
                case 8: {
                    value = in.readInt();
                    flag = in.readBoolean();
                    break;
                }
                case 11: {
                    value = in.readInt();
                    flag = in.readBoolean();
                    break;
                }
                case 12: {
                    value = in.readInt();
                    text = in.readUTF();
                    break;
                }
                case 14: {
                    value = in.readInt();
                    text = in.readUTF();
                    width = in.readInt();
                    break;
                }
                case 15: {
                    value = in.readInt();
                    flag = in.readBoolean();
                    width = in.readInt();
                    height = in.readInt();
                    break;
                }
                case 16: {
                    flag = in.readBoolean();
                    value = in.readInt();
                    width = in.readInt();
                    break;
                }
                case 17: {
                    text = in.readUTF();
                    value = in.readInt();
                    width = in.readInt();
                    break;
                }
                case 18: {
                    value = in.readInt();
                    break;
                }
                case 20: {
                    flag = in.readBoolean();
                    break;
                }
                case 21: {
                    value = in.readInt();
                    break;
                }
                case 22: {
                    value = in.readInt();
                    break;
                }
                case 23: {
                    value = in.readInt();
                    width = in.readInt();
                    height = in.readInt();
                    break;
                }
                case 24: {
                    value = in.readInt();
                    width = in.readInt();
                    height = in.readInt();
                    break;
                }
                case 25: {
                    value = in.readInt();
                    width = in.readInt();
                    height = in.readInt();
                    x = in.readInt();
                    y = in.readInt();
                    break;
                }
                case 26: {
                    value = in.readInt();
                    width = in.readInt();
                    height = in.readInt();
                    x = in.readInt();
                    y = in.readInt();
                    break;
                }
                case 27: {
                    text = in.readUTF();
                    value = in.readInt();
                    width = in.readInt();
                    height = in.readInt();
                    x = in.readInt();
                    y = in.readInt();
                    extra = in.readInt();
                    break;
                }
                case 30: {
                    text = in.readUTF();
                    break;
                }
                case 34: {
                    flag = in.readBoolean();
                    value = in.readInt();
                    break;
                }
                case 35: {
                    value = in.readInt();
                    break;
                }
                case 36: {
                    break;
                }
                case 39: {
                    flag = in.readBoolean();
                    break;
                }
                case 41: {
                    flag = in.readBoolean();
                    break;
                }
                case 42: {
                    value = in.readInt();
                    width = in.readInt();
                    break;
                }
                case 44: {
                    value = in.readInt();
                    break;
                }
                case 45: {
                    value = in.readInt();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores every roster member to full HP and MP by setting each current value to its maximum.
     * An empty roster does nothing.
     */
    static void healParty() {
        for (int i = 0; i < RPGMIDlet.instance.party.roster.size(); i++) {
            BattleCharacter hero = (BattleCharacter) RPGMIDlet.instance.party.roster.elementAt(i);
            hero.setHp(hero.getMaxHp());
            hero.setMp(hero.getMaxMp());
        }
    }

    /**
     * Scrolls an image inside a framed window at (offsetX + x, offsetY + y). The image file comes
     * from text, the direction from value (0 scrolls up, 1 scrolls down, anything else only draws
     * the frame), and the per-pixel delay from extra. A new LayerManager replaces the screen's
     * layers, and layerX/layerY record the window origin. If the image cannot be loaded, the
     * IOException is swallowed and nothing is drawn.
     */
    final void showImage() {
        String imageName = text;
        int direction = value;
        int width = this.width;
        int height = this.height;
        int x = TitleScreen.offsetX + this.x;
        int y = TitleScreen.offsetY + this.y;
        int delay = extra;

        final Graphics g = GameScreen.instance.graphics;
        final GameCanvas keys = GameScreen.instance.input;
        GameScreen.instance.layers = new LayerManager();
        GameScreen.instance.layerY = y;
        GameScreen.instance.layerX = x;
        try {
            Image image = Image.createImage("/images/showimage/" + imageName);
            Layer picture = new TopLeftSprite(image);
            GameScreen.instance.layers.append(picture);
            // Distance the picture can travel before its far edge meets the window. For a
            // 300-pixel-tall image in a 100-pixel window, offset is 200, so each scroll loop runs
            // 200 frames of one pixel each.
            int offset = picture.getHeight() - height;
            // 画出边框
            g.setColor(87, 31, 15);
            g.drawRect(x, y, width, height);
            g.setColor(226, 217, 186);
            g.drawRect(x + 1, y + 1, width - 2, height - 2);

            switch (direction) {
                case 0:
                    // The view window starts at the top of the layer space. Moving the picture up
                    // one pixel per frame until its y reaches -offset brings its bottom edge into
                    // view.
                    GameScreen.instance.layers.setViewWindow(0, 0, width, height);
                    while (picture.getY() > -offset) {
                        GameScreen.instance.layers.paint(GameScreen.instance.graphics, x,
                                y);
                        picture.move(0, -1);
                        TitleScreen.sleep(delay);
                        keys.flushScreen();
                    }
                    break;
                case 1:
                    // The view window is shifted down by offset, and the picture moves down until
                    // its y equals offset. With offset 200 this also takes 200 one-pixel frames.
                    GameScreen.instance.layers.setViewWindow(0, offset, width, height);
                    while (picture.getY() < offset) {
                        GameScreen.instance.layers.paint(GameScreen.instance.graphics, x,
                                y);
                        picture.move(0, 1);
                        TitleScreen.sleep(delay);
                        keys.flushScreen();
                    }
                    break;
                default:
                    break;
            }
        } catch (IOException ex) {
        }
    }

    /**
     * Fades a full-screen colour wash out over y frames, using width, height and x as red, green
     * and blue. steps must be nonzero, or the alpha division throws ArithmeticException.
     */
    final void tintScreen() {
        int red = width;
        int green = height;
        int blue = x;
        int steps = y;
        // 每次叠加的透明度
        int alpha = 255 / steps;
        // Packs the colour as ARGB, with alpha in the top byte and red, green and blue in the
        // lower three bytes.
        int targetColor = red << 16 | green << 8 | blue | (alpha << 24);
        fillPixels(GameScreen.instance.backdrop, targetColor);
        // 每帧 渐变
        for (int i = 0; i < steps; i++) {
            GameScreen.instance.paintWorld();
            for (int j = i; j < steps; j++) {
                drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, GameScreen.instance.graphics,
                                        GameScreen.instance.backdrop);
            }
            GameScreen.instance.input.flushScreen();
            TitleScreen.sleep(30);
        }
    }

    /**
     * Fades toward a colour by stacking steps translucent layers without repainting the world
     * between them, so their alpha adds up on screen. Afterwards overlayPixels becomes a buffer
     * filled with the same colour at the full target alpha.
     */
    final void fadeColor() {
        int targetAlpha = value;
        int red = width;
        int green = height;
        int blue = x;
        int steps = y;
        int[] finalPixels = new int[GameScreen.instance.backdrop.length];
        int sourceColor = red << 16 | green << 8 | blue;
        int finalColor = red << 16 | green << 8 | blue;
        // Each layer carries targetAlpha / steps. With targetAlpha 200 and steps 4, each layer has
        // alpha 50 and four are drawn. steps must be nonzero, and only the low eight bits of
        // targetAlpha survive the 24-bit shift.
        sourceColor |= (targetAlpha / steps) << 24;
        targetAlpha <<= 24;
        finalColor |= targetAlpha;
        fillPixels(GameScreen.instance.backdrop, sourceColor);
        fillPixels(finalPixels, finalColor);
        for (int i = 0; i < steps; i++) {
            drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, GameScreen.instance.graphics, GameScreen.instance.backdrop);
            GameScreen.instance.input.flushScreen();
            TitleScreen.sleep(100);
        }
        // Installed only after the animation, so later frames draw one overlay at the accumulated
        // strength instead of repeating the stack.
        GameScreen.instance.overlayPixels = finalPixels;
    }

    /**
     * Sets up particle weather from three slots: value is the particle count, width is the fall
     * speed and height is the weather type. weatherType is stored before any image loads, so a
     * failed load, whose IOException is swallowed, leaves the new type with partially built
     * arrays. Types other than 0 to 3 only change weatherType.
     */
    final void setWeather() {
        int count = value;
        int speed = width;
        int weather = height;
        GameScreen.instance.weatherType = weather;
        try {
            // Type 0 clears the sprites and every per-particle array, which turns the weather off.
            if (weather == 0) {
                GameScreen.instance.snowSprite = null;
                GameScreen.instance.rainSprite = null;
                GameScreen.instance.frames = null;
                GameScreen.instance.fallSpeed = null;
                GameScreen.instance.driftSpeed = null;
                GameScreen.instance.posX = null;
                GameScreen.instance.posY = null;
            } else if (weather == 1) {
                Image img = Image.createImage("/images/effect/snow.png");
                GameScreen.instance.snowSprite = new TopLeftSprite(img, 16, 16);
                GameScreen.instance.weatherCount = count;
                GameScreen.instance.baseFallSpeed = speed;
                GameScreen.instance.frames = new int[count];
                GameScreen.instance.driftSpeed = new float[count];
                GameScreen.instance.fallSpeed = new int[count];
                GameScreen.instance.posX = new int[count];
                GameScreen.instance.posY = new int[count];
                for (int i = 0; i < count; i++) {
                    GameScreen.instance.fallSpeed[i] = Math.abs(Character.random.nextInt() % 3)
                            + 1;
                    GameScreen.instance.driftSpeed[i] = Character.random.nextInt() % 20;
                    GameScreen.instance.posX[i] = Character.random.nextInt()
                            % GameScreen.instance.map.width + TitleScreen.offsetX;
                    GameScreen.instance.posY[i] = Math.abs(Character.random.nextInt()
                            % GameScreen.instance.map.height);
                    GameScreen.instance.frames[i] = Math.abs(Character.random.nextInt() % 3);
                }
            } else if (weather == 2) {
                Image img = Image.createImage("/images/effect/rain.png");
                GameScreen.instance.rainSprite = new TopLeftSprite(img, 16, 16);
                GameScreen.instance.weatherCount = count;
                GameScreen.instance.baseFallSpeed = speed;
                GameScreen.instance.frames = new int[count];
                GameScreen.instance.driftSpeed = new float[1];
                GameScreen.instance.fallSpeed = new int[count];
                GameScreen.instance.posX = new int[count];
                GameScreen.instance.posY = new int[count];
                for (int i = 0; i < count; i++) {
                    GameScreen.instance.posX[i] = Character.random.nextInt()
                            % GameScreen.instance.map.width + TitleScreen.offsetX;
                    GameScreen.instance.posY[i] = Character.random.nextInt()
                            % GameScreen.instance.map.height;
                    GameScreen.instance.fallSpeed[i] = speed;
                }
            } else if (weather == 3) {
                for (int i = 0; i < GameScreen.instance.backdrop.length; i++) {
                    GameScreen.instance.backdrop[i] = 0x88ffffff;
                }
                Image img = Image.createImage("/images/effect/rain.png");
                GameScreen.instance.rainSprite = new TopLeftSprite(img, 16, 16);
                GameScreen.instance.weatherCount = count;
                GameScreen.instance.baseFallSpeed = speed;
                GameScreen.instance.frames = new int[count];
                GameScreen.instance.driftSpeed = new float[1];
                GameScreen.instance.driftSpeed[0] = speed / 2;
                GameScreen.instance.fallSpeed = new int[count];
                GameScreen.instance.posX = new int[count];
                GameScreen.instance.posY = new int[count];
                for (int i = 0; i < count; i++) {
                    GameScreen.instance.posX[i] = Character.random.nextInt()
                            % GameScreen.instance.map.width + TitleScreen.offsetX;
                    GameScreen.instance.posY[i] = Character.random.nextInt()
                            % GameScreen.instance.map.height;
                    GameScreen.instance.fallSpeed[i] = speed;
                }
            }
        } catch (IOException ex) {
        }
    }

    /**
     * Jitters the view horizontally by value pixels. width is the delay per frame and height the
     * total time, so the loop runs about height / width frames. For example, a range of 4 with a
     * delay of 50 and a total of 300 gives 6 frames, alternating left and right. delay must be
     * positive, otherwise i never advances.
     */
    final void shake() {
        // 震动幅度
        int range = value;
        int delay = width;
        int shakeTimes = height;
        int offset = GameScreen.instance.offsetX;
        boolean left = true;
        for (int i = 0; i < shakeTimes; i += delay) {
            if (left) {
                GameScreen.instance.offsetX -= range;
                left = false;
            } else {
                GameScreen.instance.offsetX += range;
                left = true;
            }
            TitleScreen.fillScreen(GameScreen.instance.graphics, 0);
            GameScreen.instance.paintWorld();
            GameScreen.instance.input.flushScreen();
            TitleScreen.sleep(delay);
            // offsetX is reset after every frame, so each frame is drawn one range away from the
            // original position, and the view ends exactly where it started.
            GameScreen.instance.offsetX = offset;
        }
    }

    /**
     * Swaps the sprite sheet of the player (when value is -1) or of the first map entry whose
     * typeId equals value, then faces it in direction width and redraws. The loop condition lets
     * -1 enter even when the map has no entries. When no entry matches, nothing changes and
     * nothing is redrawn.
     */
    final void changeSprite() {
        int ownerId = value;
        int direction = width;
        String spriteName = text;
        for (int i = 0; ownerId == -1 || i < GameScreen.instance.map.entries.size(); i++) {
            if (ownerId == -1) {
                // A null name gives the player the empty sprite name before reloading, and the
                // facing is left unchanged in that case.
                if (spriteName == null) {
                    GameScreen.instance.player.spriteName = "";
                    GameScreen.instance.player.loadSprite(GameScreen.instance.player.spriteName,
                            3, 4);
                } else {
                    GameScreen.instance.player.spriteName = spriteName;
                    GameScreen.instance.player.loadSprite(GameScreen.instance.player.spriteName,
                            3, 4);
                    GameScreen.instance.player.setFrame(direction);
                    GameScreen.instance.player.setDirection(direction);
                }
                GameScreen.instance.render();
                return;
            }
            EffectGroup npc = (EffectGroup) GameScreen.instance.map.entries.elementAt(i);
            if (npc.typeId == ownerId) {
                if (spriteName == null) {
                    npc.controller.spriteName = spriteName;
                    npc.controller.loadSprite(npc.controller.spriteName, 3, 4);
                } else {
                    npc.controller.spriteName = spriteName;
                    npc.controller.loadSprite(npc.controller.spriteName, 3, 4);
                    npc.controller.setFrame(direction);
                    npc.controller.setDirection(direction);
                }
                GameScreen.instance.render();
                return;
            }
        }
    }

    /**
     * Steps the given sprite through the frame list for direction value (0 down, 3 left, 6 right,
     * 9 up), redrawing the screen with a 50 ms pause per frame. Any other value plays nothing.
     */
    final void playFrames(TopLeftSprite character) {
        int direction = value;
        switch (direction) {
            case 0:
                for (int i = 0; i < Character.downFrames.length; i++) {
                    character.setFrame(Character.downFrames[i]);
                    GameScreen.instance.render();
                    TitleScreen.sleep(50);
                }
                break;
            case 3:
                for (int i = 0; i < Character.leftFrames.length; i++) {
                    character.setFrame(Character.leftFrames[i]);
                    GameScreen.instance.render();
                    TitleScreen.sleep(50);
                }
                break;
            case 6:
                for (int i = 0; i < Character.rightFrames.length; i++) {
                    character.setFrame(Character.rightFrames[i]);
                    GameScreen.instance.render();
                    TitleScreen.sleep(50);
                }
                break;
            case 9:
                for (int i = 0; i < Character.upFrames.length; i++) {
                    character.setFrame(Character.upFrames[i]);
                    GameScreen.instance.render();
                    TitleScreen.sleep(50);
                }
                break;
        }
    }

    /**
     * Shows a modal screen with one text line per array entry, 30 pixels below the top and
     * lineHeight apart, plus two button images at the bottom corners of a 176 by 220 area. It
     * polls keys every 100 ms. Key codes 512 or 256 send a platform request built from the Brand
     * and Term application properties and a resource id, then exit the application. Key code 2048
     * closes the screen. If the request throws, the prompt keeps waiting.
     */
    static void showDownloadPrompt(Image backdrop, String[] data) {
        Image me = null, back = null;
        try {
            me = Image.createImage("/images/service/me.png");
            back = Image.createImage("/images/service/back.png");
        } catch (Exception ex) {
        }

        final GameCanvas keys = GameScreen.instance.input;
        // Waiting for the keys to be released first stops the key that opened this screen from
        // being read as a choice.
        TitleScreen.waitForRelease(keys);
        Painter.drawImage(GameScreen.instance.graphics, backdrop, TitleScreen.offsetX, TitleScreen.offsetY, 0);
        GameScreen.instance.graphics
                .setColor(255, 255, 255);
        for (int i = 0; i < data.length; i++) {
            GameScreen.instance.graphics.drawString(data[i], TitleScreen.offsetX + 4, TitleScreen.offsetY
                    + 30 + (i * TitleScreen.lineHeight), 0);
        }
        Painter.drawImage(GameScreen.instance.graphics, me, TitleScreen.offsetX + 2, TitleScreen.offsetY
                + 220 - me.getHeight() - 2, 0);
        Painter.drawImage(GameScreen.instance.graphics, back, TitleScreen.offsetX
                + 176 - 2 - back.getWidth(), TitleScreen.offsetY
                + 220 - me.getHeight() - 2, 0);
        keys.flushScreen();
        boolean waiting = true;
        boolean downloading = false;
        while (waiting) {
            int key = GameCanvas.pollKeyAction();
            if (key == 512 || key == 256) {
                try {
                    String brand = RPGMIDlet.instance.getAppProperty("Brand");
                    String series = RPGMIDlet.instance.getAppProperty("Term");
                    String url = "http://csg13.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=" + TitleScreen.resourceIds[1]
                            + "&chargeMethod=S&feeType=F&brand=" + brand + "&series=" + series;
                    RPGMIDlet.instance.platformRequest(url);
                    waiting = false;
                    downloading = true;
                } catch (Exception e) {
                }

            }
            if (key == 2048) {
                waiting = false;
            }
            TitleScreen.sleep(100);
        }
        if (downloading) {
            RPGMIDlet.instance.exit();
        }
        // Waits for release again so the closing key does not reach the next screen.
        TitleScreen.waitForRelease(keys);
    }

    /**
     * Plays the title sequence: two scrolling clouds under a frame and a logo fade in over five
     * frames, the screen waits for key code 256, and then darkens over five more frames. If an
     * image fails to load, the trace is printed and the sequence is skipped, but the garbage
     * collection call and the final release wait still run.
     */
    final void showTitle() {
        int y = TitleScreen.offsetY;
        try {
            Image cloudImage = Image.createImage("/images/title/cloud.png");
            TopLeftSprite cloudA = new TopLeftSprite(cloudImage);
            cloudA.setPosition(TitleScreen.offsetX, y + 42);
            TopLeftSprite cloudB = new TopLeftSprite(cloudImage);
            cloudB.setPosition(cloudA.getX() + cloudA.getWidth(), y + 42);
            Image frame = Image.createImage("/images/title/frame.png");
            Image logo = Image.createImage("/images/title/logo.png");

            fillPixels(GameScreen.instance.backdrop, 0x15000000);
            GameCanvas keys = GameScreen.instance.input;
            TitleScreen.waitForRelease(keys);

            // Fade-in: frame i repaints the scene and stacks 5 - i layers of a faint black wash
            // (alpha 0x15). Frame 0 therefore has 5 layers and frame 4 has 1, and the frame after
            // the loop has none.
            for (int i = 0; i < 5; i++) {
                TitleScreen.fillScreen(GameScreen.instance.graphics, 0xffffff);
                drawCloud(cloudA, cloudB, frame, logo, y + 42);
                //画遮罩
                for (int j = i; j < 5; j++) {
                    drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, GameScreen.instance.graphics,
                                            GameScreen.instance.backdrop);
                }
                keys.flushScreen();
                TitleScreen.sleep(100);
            }
            TitleScreen.fillScreen(GameScreen.instance.graphics, 0xffffff);
            drawCloud(cloudA, cloudB, frame, logo, y + 42);
            keys.flushScreen();
            TitleScreen.waitForKey(keys, 256);
            // Fade-out: the scene is not repainted here, so layers pile up on the last title
            // frame. Frames draw 0, 1, 2, 3 and 4 layers of alpha 0x55, 10 layers in total.
            fillPixels(GameScreen.instance.backdrop, 0x55000000);
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < i; j++) {
                    drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, GameScreen.instance.graphics,
                                            GameScreen.instance.backdrop);
                }
                keys.flushScreen();
                TitleScreen.sleep(33);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        System.gc();
        TitleScreen.waitForRelease(GameScreen.instance.input);
    }

    /**
     * Advances both clouds one pixel to the right and draws the title frame on top. A cloud whose
     * x passes offsetX + 176 is moved to sit just left of the other cloud, which keeps the pair
     * covering the strip without a gap. The wrap check runs before the move, so a cloud is redrawn
     * once past the edge before it wraps.
     */
    private static void drawCloud(TopLeftSprite cloudA, TopLeftSprite cloudB, Image frame, Image logo,
            int y) {
        if (cloudA.getX() > 176 + TitleScreen.offsetX) {
            cloudA.setPosition(cloudB.getX() - cloudA.getWidth(), y);
        }
        if (cloudB.getX() > 176 + TitleScreen.offsetX) {
            cloudB.setPosition(cloudA.getX() - cloudB.getWidth(), y);
        }
        cloudA.move(1, 0);
        cloudB.move(1, 0);

        cloudA.paint(GameScreen.instance.graphics);
        cloudB.paint(GameScreen.instance.graphics);
        Painter.drawImage(GameScreen.instance.graphics, frame, TitleScreen.offsetX, TitleScreen.offsetY, 0);
        Painter.drawImage(GameScreen.instance.graphics, logo, TitleScreen.offsetX + 3, y + 18, 0);
        TitleScreen.drawFrame(GameScreen.instance.graphics);
    }

    /**
     * Shows lines of text over a backdrop image with the wait icon near the lower right. It polls
     * every 100 ms until any key action is nonzero, then waits for release so the same press is
     * not consumed again.
     */
    static void showMessage(Image backdrop, String[] data) {
        GameCanvas keys = GameScreen.instance.input;
        TitleScreen.waitForRelease(keys);
        Painter.drawImage(GameScreen.instance.graphics, backdrop, TitleScreen.offsetX, TitleScreen.offsetY, 0);
        GameScreen.instance.graphics
                .setColor(255, 255, 255);
        for (int i = 0; i < data.length; i++) {
            GameScreen.instance.graphics.drawString(data[i], TitleScreen.offsetX + 4, TitleScreen.offsetY
                    + 30 + (i * TitleScreen.lineHeight), 0);
        }
        Painter.drawImage(GameScreen.instance.graphics, GameScreen.instance.speakWait,
                TitleScreen.offsetX + 162, TitleScreen.offsetY
                + 150, 0);
        keys.flushScreen();
        while (GameCanvas.pollKeyAction() == 0) {
            TitleScreen.sleep(100);
        }
        TitleScreen.waitForRelease(keys);
    }
}
