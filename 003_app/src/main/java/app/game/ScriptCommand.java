package app.game;

import current.BattleStats;
import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.midlet.MIDlet;

public final class ScriptCommand extends BaseEntity {

    int value;

    int width;

    int height;

    int x;

    int y;

    private int extra;

    boolean flag;

    String text;

    ScriptCommand(DataInputStream in, byte type) {
        opcode = type;
        try {
            switch (opcode) {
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

    static void updateAll() {
        for (int i = 0; i < RPGMIDlet.instance.party.members.size(); i++) {
            BattleStats role = (BattleStats) RPGMIDlet.instance.party.members.elementAt(i);
            role.setHp(role.getMaxHp(0));
            role.setMp(role.getMaxMp());
        }
    }

    final void showImage() {
        String imageName = text;
        int pos = value;
        int width = this.width;
        int height = this.height;
        int x = Display2.originX + this.x;
        int y = Display2.originY + this.y;
        int delay = extra;

        final Graphics g = GameScreen.instance.graphics;
        final Keys keys = GameScreen.instance.input;
        GameScreen.instance.layers = new LayerManager();
        GameScreen.instance.layerY = y;
        GameScreen.instance.layerX = x;
        try {
            Image image = Image.createImage("/images/showimage/" + imageName);
            Layer spacer = new FrameSprite(image);
            GameScreen.instance.layers.append(spacer);
            int offset = spacer.getHeight() - height;
            // 画出边框
            g.setColor(87, 31, 15);
            g.drawRect(x, y, width, height);
            g.setColor(226, 217, 186);
            g.drawRect(x + 1, y + 1, width - 2, height - 2);

            switch (pos) {
                case 0:
                    GameScreen.instance.layers.setViewWindow(0, 0, width, height);
                    while (spacer.getY() > -offset) {
                        GameScreen.instance.layers.paint(GameScreen.instance.graphics, x,
                                y);
                        spacer.move(0, -1);
                        Display2.sleep(delay);
                        keys.flush();
                    }
                    break;
                case 1:
                    GameScreen.instance.layers.setViewWindow(0, offset, width, height);
                    while (spacer.getY() < offset) {
                        GameScreen.instance.layers.paint(GameScreen.instance.graphics, x,
                                y);
                        spacer.move(0, 1);
                        Display2.sleep(delay);
                        keys.flush();
                    }
                    break;
                default:
                    break;
            }
        } catch (IOException ex) {
        }
    }

    final void tintScreen() {
        int red = width;
        int green = height;
        int blue = x;
        int round = y;
        // 每次叠加的透明度
        int alpha = 255 / round;
        int targetColor = red << 16 | green << 8 | blue | (alpha << 24);
        fillPixels(GameScreen.instance.backdrop, targetColor);
        // 每帧 渐变
        for (int i = 0; i < round; i++) {
            GameScreen.instance.paintWorld();
            for (int j = i; j < round; j++) {
                drawOverlay(Display2.originX, Display2.originY, GameScreen.instance.graphics,
                                        GameScreen.instance.backdrop);
            }
            GameScreen.instance.input.flush();
            Display2.sleep(30);
        }
    }

    final void fadeColor() {
        int targetAlpha = value;
        int red = width;
        int green = height;
        int blue = x;
        int round = y;
        int[] temp = new int[GameScreen.instance.backdrop.length];
        int sourceColor = red << 16 | green << 8 | blue;
        int dest = red << 16 | green << 8 | blue;
        sourceColor |= (targetAlpha / round) << 24;
        targetAlpha <<= 24;
        dest |= targetAlpha;
        fillPixels(GameScreen.instance.backdrop, sourceColor);
        fillPixels(temp, dest);
        for (int i = 0; i < round; i++) {
            drawOverlay(Display2.originX, Display2.originY, GameScreen.instance.graphics, GameScreen.instance.backdrop);
            GameScreen.instance.input.flush();
            Display2.sleep(100);
        }
        GameScreen.instance.overlayTiles = temp;
    }

    final void setWeather() {
        int count = value;
        int speed = width;
        int weather = height;
        GameScreen.instance.weatherType = weather;
        try {
            if (weather == 0) {
                GameScreen.instance.sparkSprite = null;
                GameScreen.instance.snowSprite = null;
                GameScreen.instance.frames = null;
                GameScreen.instance.fallSpeed = null;
                GameScreen.instance.driftSpeed = null;
                GameScreen.instance.posX = null;
                GameScreen.instance.posY = null;
            } else if (weather == 1) {
                Image img = Image.createImage("/images/effect/snow.png");
                GameScreen.instance.sparkSprite = new FrameSprite(img, 16, 16);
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
                            % GameScreen.instance.map.pixelWidth + Display2.originX;
                    GameScreen.instance.posY[i] = Math.abs(Character.random.nextInt()
                            % GameScreen.instance.map.pixelHeight);
                    GameScreen.instance.frames[i] = Math.abs(Character.random.nextInt() % 3);
                }
            } else if (weather == 2) {
                Image img = Image.createImage("/images/effect/rain.png");
                GameScreen.instance.snowSprite = new FrameSprite(img, 16, 16);
                GameScreen.instance.weatherCount = count;
                GameScreen.instance.baseFallSpeed = speed;
                GameScreen.instance.frames = new int[count];
                GameScreen.instance.fallSpeed = new int[count];
                GameScreen.instance.posX = new int[count];
                GameScreen.instance.posY = new int[count];
                for (int i = 0; i < count; i++) {
                    GameScreen.instance.posX[i] = Character.random.nextInt()
                            % GameScreen.instance.map.pixelWidth + Display2.originX;
                    GameScreen.instance.posY[i] = Character.random.nextInt()
                            % GameScreen.instance.map.pixelHeight;
                    GameScreen.instance.fallSpeed[i] = speed;
                }
            } else if (weather == 3) {
                for (int i = 0; i < GameScreen.instance.backdrop.length; i++) {
                    GameScreen.instance.backdrop[i] = 0x88ffffff;
                }
                Image img = Image.createImage("/images/effect/rain.png");
                GameScreen.instance.snowSprite = new FrameSprite(img, 16, 16);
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
                            % GameScreen.instance.map.pixelWidth + Display2.originX;
                    GameScreen.instance.posY[i] = Character.random.nextInt()
                            % GameScreen.instance.map.pixelHeight;
                    GameScreen.instance.fallSpeed[i] = speed;
                }
            }
        } catch (IOException ex) {
        }
    }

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
            Display2.clear(GameScreen.instance.graphics, 0);
            GameScreen.instance.paintWorld();
            GameScreen.instance.input.flush();
            Display2.sleep(delay);
            GameScreen.instance.offsetX = offset;
        }
    }

    final void setText() {
        int character = value;
        int Direction = width;
        String Mirror = text;
        for (int i = 0; i < GameScreen.instance.map.entities.size(); i++) {
            EffectGroup npc = (EffectGroup) GameScreen.instance.map.entities.elementAt(i);
            if (character == -1) {
                if (Mirror == null) {
                    ((Character) GameScreen.instance.player).spriteName = "";
                    ((Character) GameScreen.instance.player).loadSprite(((Character) GameScreen.instance.player).spriteName,
                            3, 4);
                } else {
                    ((Character) GameScreen.instance.player).spriteName = Mirror;
                    ((Character) GameScreen.instance.player).loadSprite(((Character) GameScreen.instance.player).spriteName,
                            3, 4);
                    ((Character) GameScreen.instance.player).setFrame(Direction);
                    ((Character) GameScreen.instance.player).setDirection(Direction);
                }
                GameScreen.instance.render();
                return;
            }
            if (npc.typeId == character) {
                if (Mirror == null) {
                    npc.controller.spriteName = Mirror;
                    npc.controller.loadSprite(npc.controller.spriteName, 3, 4);
                } else {
                    npc.controller.spriteName = Mirror;
                    npc.controller.loadSprite(npc.controller.spriteName, 3, 4);
                    npc.controller.setFrame(Direction);
                    npc.controller.setDirection(Direction);
                }
                GameScreen.instance.render();
                return;
            }
        }
    }

    final void playFrames(FrameSprite character) {
        int Direction = value;
        switch (Direction) {
            case 0:
                for (int i = 0; i < Character.downFrames.length; i++) {
                    character.setFrame(Character.downFrames[i]);
                    GameScreen.instance.render();
                    Display2.sleep(50);
                }
                break;
            case 3:
                for (int i = 0; i < Character.leftFrames.length; i++) {
                    character.setFrame(Character.leftFrames[i]);
                    GameScreen.instance.render();
                    Display2.sleep(50);
                }
                break;
            case 6:
                for (int i = 0; i < Character.rightFrames.length; i++) {
                    character.setFrame(Character.rightFrames[i]);
                    GameScreen.instance.render();
                    Display2.sleep(50);
                }
                break;
            case 9:
                for (int i = 0; i < Character.upFrames.length; i++) {
                    character.setFrame(Character.upFrames[i]);
                    GameScreen.instance.render();
                    Display2.sleep(50);
                }
                break;
        }
    }

    static void showDownloadPrompt(Image backdrop, String[] data) {
        Image me = null, back = null;
        try {
            me = Image.createImage("/images/service/me.png");
            back = Image.createImage("/images/service/back.png");
        } catch (Exception ex) {
        }

        final Keys keys = GameScreen.instance.input;
        Display2.resetKeys(keys);
        GraphicsUtil.drawImage(GameScreen.instance.graphics, backdrop, Display2.originX, Display2.originY, 0);
        GameScreen.instance.graphics
                .setColor(255, 255, 255);
        for (int i = 0; i < data.length; i++) {
            GameScreen.instance.graphics.drawString(data[i], Display2.originX + 4, Display2.originY
                    + 30 + (i * Display2.lineHeight), 0);
        }
        GraphicsUtil.drawImage(GameScreen.instance.graphics, me, Display2.originX + 2, Display2.originY
                + 220 - me.getHeight() - 2, 0);
        GraphicsUtil.drawImage(GameScreen.instance.graphics, back, Display2.originX
                + 176 - 2 - back.getWidth(), Display2.originY
                + 220 - me.getHeight() - 2, 0);
        keys.flush();
        boolean isLoading = true;
        boolean isRun = false;
        while (isLoading) {
            int keyState = Keys.pollKey();
            if (keyState == 512 || keyState == 256) {
                try {
                    String brand = ((MIDlet) RPGMIDlet.instance).getAppProperty("Brand");
                    String series = ((MIDlet) RPGMIDlet.instance).getAppProperty("Term");
                    String domain = "http://csg13.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=" + Display2.resourceIds[1]
                            + "&chargeMethod=S&feeType=F&brand=" + brand + "&series=" + series;
                    ((MIDlet) RPGMIDlet.instance).platformRequest(domain);
                    isLoading = false;
                    isRun = true;
                } catch (Exception e) {
                }

            }
            if (keyState == 2048) {
                isLoading = false;
            }
            Display2.sleep(100);
        }
        if (isRun) {
            RPGMIDlet.instance.exit();
        }
        Display2.resetKeys(keys);
    }

    final void showTitle() {
        int y = Display2.originY;
        try {
            Image cloudImage = Image.createImage("/images/title/cloud.png");
            FrameSprite cloudA = new FrameSprite(cloudImage);
            cloudA.setPosition(Display2.originX, y + 42);
            FrameSprite cloudB = new FrameSprite(cloudImage);
            cloudB.setPosition(cloudA.getX() + cloudA.getWidth(), y + 42);
            Image frame = Image.createImage("/images/title/frame.png");
            Image logo = Image.createImage("/images/title/logo.png");

            fillPixels(GameScreen.instance.backdrop, 0x15000000);
            Keys keys = GameScreen.instance.input;
            Display2.resetKeys(keys);

            for (int i = 0; i < 5; i++) {
                Display2.clear(GameScreen.instance.graphics, 0xffffff);
                drawCloud(cloudA, cloudB, frame, logo, y + 42);
                //画遮罩
                for (int j = i; j < 5; j++) {
                    drawOverlay(Display2.originX, Display2.originY, GameScreen.instance.graphics,
                                            GameScreen.instance.backdrop);
                }
                keys.flush();
                Display2.sleep(100);
            }
            Display2.clear(GameScreen.instance.graphics, 0xffffff);
            drawCloud(cloudA, cloudB, frame, logo, y + 42);
            keys.flush();
            Display2.waitForKey(keys, 256);
            fillPixels(GameScreen.instance.backdrop, 0x55000000);
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < i; j++) {
                    drawOverlay(Display2.originX, Display2.originY, GameScreen.instance.graphics,
                                            GameScreen.instance.backdrop);
                }
                keys.flush();
                Display2.sleep(33);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        System.gc();
        Display2.resetKeys(GameScreen.instance.input);
    }

    private static void drawCloud(FrameSprite cloudA, FrameSprite cloudB, Image frame, Image logo,
            int y) {
        if (cloudA.getX() > 176 + Display2.originX) {
            cloudA.setPosition(cloudB.getX() - cloudA.getWidth(), y);
        }
        if (cloudB.getX() > 176 + Display2.originX) {
            cloudB.setPosition(cloudA.getX() - cloudB.getWidth(), y);
        }
        cloudA.move(1, 0);
        cloudB.move(1, 0);

        cloudA.paint(GameScreen.instance.graphics);
        cloudB.paint(GameScreen.instance.graphics);
        GraphicsUtil.drawImage(GameScreen.instance.graphics, frame, Display2.originX, Display2.originY, 0);
        GraphicsUtil.drawImage(GameScreen.instance.graphics, logo, Display2.originX + 3, y + 18, 0);
        Display2.finishPaint(GameScreen.instance.graphics);
    }

    static void showMessage(Image backdrop, String[] data) {
        Keys keys = GameScreen.instance.input;
        Display2.resetKeys(keys);
        GraphicsUtil.drawImage(GameScreen.instance.graphics, backdrop, Display2.originX, Display2.originY, 0);
        GameScreen.instance.graphics
                .setColor(255, 255, 255);
        for (int i = 0; i < data.length; i++) {
            GameScreen.instance.graphics.drawString(data[i], Display2.originX + 4, Display2.originY
                    + 30 + (i * Display2.lineHeight), 0);
        }
        GraphicsUtil.drawImage(GameScreen.instance.graphics, GameScreen.instance.speakWait,
                Display2.originX + 162, Display2.originY
                + 150, 0);
        keys.flush();
        while (Keys.pollKey() == 0) {
            Display2.sleep(100);
        }
        Display2.resetKeys(keys);
    }
}
