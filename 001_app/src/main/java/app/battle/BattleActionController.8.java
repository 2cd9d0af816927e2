package app.battle;

import current.BattleCharacter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class BattleActionController implements BattleLayout {
    public static BattleActionController instance;
    private Player bgm;
    BattleSlot[] allies;
    BattleSlot[] enemies;
    int allyCount;
    private boolean stopped;
    public int difficulty;

    private void playMusic(String str, int times) {
        if (effects.SoundSettings.musicEnabled) {
            closeMusic2();
            try {
                InputStream urlName = this.getClass().getResourceAsStream(new StringBuffer().append("/voice/battle/music/").append(str).toString());
                this.bgm = Manager.createPlayer(urlName, "audio/midi");
                this.bgm.prefetch();
                this.bgm.setLoopCount(times);
                VolumeControl volumecontrol = (VolumeControl) (((Controllable) this.bgm).getControl("VolumeControl"));
                volumecontrol.setLevel(effects.SoundSettings.getVolume());
                this.bgm.start();
                urlName.close();
                return;
            } catch (Exception ioexception) {
                System.err.println(new
                        StringBuffer().append("load background music err ").append(str).toString());
                ioexception.printStackTrace();
            }
        }
    }

    public static Sprite createSprite(Sprite sprite, String path, String imgName, int frameWidth, int frameHeight) {
        StringBuffer path1 = new StringBuffer();
        path1.append("/images/");
        path1.append(path);
        path1.append(imgName);
        Image img = null;
        Sprite sp = sprite;
        if (sprite != null) {
            return sprite;
        }
        sprite = null;
        try {
            if (frameWidth == 0 && frameHeight == 0) {
                sprite = new Sprite(Image.createImage(path1.toString()));
            } else {
                img = Image.createImage(path1.toString());
                sprite = new Sprite(img, frameWidth, frameHeight);
            }
            sp = sprite;
        } catch (Exception e) {
            sp = sprite;
            e.printStackTrace();
        }
        return sp;
    }

    private static void drawGauge(Graphics g, Sprite sprite, int value, int max, int x, int y, int v) {
        int length = value * 10000 / max * 52 / 10000;
        if (value != 0) {
            for (int px = x; px < length + x; px++) {
                if (px == x) {
                    sprite.setFrame(0);
                } else if (px == length + x - 1) {
                    sprite.setFrame(2);
                } else {
                    sprite.setFrame(1);
                }
                sprite.setPosition(px, y);
                sprite.paint(g);
            }
        }
    }

    private static int[] filledArray(int w, int h, int v) {
        int[] values = new int[w * h];
        for (int i = 0; i < values.length; i++) {
            values[i] = v;
        }
        return values;
    }

    private static int[] getFrameIndices(int column, int row) {
        switch (column) {
            case 0:
                switch (row) {
                    case 1:
                        return new int[]{0};
                    case 2:
                        return new int[]{0};
                    case 3:
                        return new int[]{0};
                    case 4:
                        return new int[]{1};
                    case 5:
                        return new int[]{0};
                    case 6:
                        return new int[]{1};
                    case 7:
                        return new int[]{0};
                    case 8:
                        return new int[]{1};
                    case 9:
                        return new int[]{2};
                    case 10:
                        return new int[]{1};
                    case 11:
                        return new int[]{0};
                    case 12:
                        return new int[]{0};
                    default:
                        break;
                }
                return null;
            case 1:
                switch (row) {
                    case 1:
                        return new int[]{0};
                    case 2:
                        return new int[]{0};
                    case 3:
                        return new int[]{0};
                    case 4:
                        return new int[]{1};
                    case 5:
                        return new int[]{0};
                    case 6:
                        return new int[]{1};
                    case 7:
                        return new int[]{0};
                    case 8:
                        return new int[]{1};
                    case 9:
                        return new int[]{2};
                    case 10:
                        return new int[]{1};
                    case 11:
                        return new int[]{0};
                    default:
                        break;
                }
                return null;
            case 2:
                switch (row) {
                    case 1:
                        return new int[]{0, 0};
                    case 2:
                        return new int[]{0, 0};
                    case 3:
                        return new int[]{0, 0};
                    case 4:
                        return new int[]{0, 0};
                    case 5:
                        return new int[]{1, 0};
                    case 6:
                        return new int[]{0, 1};
                    case 7:
                        return new int[]{1, 0};
                    case 8:
                        return new int[]{2, 1};
                    case 9:
                        return new int[]{3, 2};
                    case 10:
                        return new int[]{2, 3};
                    case 11:
                        return new int[]{1, 2};
                    case 12:
                        return new int[]{0, 1};
                    default:
                        break;
                }
                return null;
            case 3:
                switch (row) {
                    case 1:
                        return new int[]{0, 0, 0};
                    case 2:
                        return new int[]{0, 0, 0};
                    case 3:
                        return new int[]{0, 0, 0};
                    case 4:
                        return new int[]{0, 0, 0};
                    case 5:
                        return new int[]{1, 0, 0};
                    case 6:
                        return new int[]{0, 1, 0};
                    case 7:
                        return new int[]{1, 0, 1};
                    case 8:
                        return new int[]{0, 1, 0};
                    case 9:
                        return new int[]{1, 0, 1};
                    case 10:
                        return new int[]{2, 1, 0};
                    case 11:
                        return new int[]{3, 2, 1};
                    case 12:
                        return new int[]{2, 3, 2};
                    case 13:
                        return new int[]{1, 2, 3};
                    case 14:
                        return new int[]{0, 1, 2};
                    default:
                        break;
                }
                return null;
            case 4:
                switch (row) {
                    case 1:
                        return new int[]{0, 0, 0, 0};
                    case 2:
                        return new int[]{0, 0, 0, 0};
                    case 3:
                        return new int[]{0, 0, 0, 0};
                    case 4:
                        return new int[]{0, 0, 0, 0};
                    case 5:
                        return new int[]{1, 0, 0, 0};
                    case 6:
                        return new int[]{0, 1, 0, 0};
                    case 7:
                        return new int[]{1, 0, 1, 0};
                    case 8:
                        return new int[]{0, 1, 0, 1};
                    case 9:
                        return new int[]{1, 0, 1, 0};
                    case 10:
                        return new int[]{2, 1, 0, 1};
                    case 11:
                        return new int[]{3, 2, 1, 0};
                    case 12:
                        return new int[]{2, 3, 2, 1};
                    case 13:
                        return new int[]{1, 2, 3, 2};
                    case 14:
                        return new int[]{0, 1, 2, 3};
                    default:
                        break;
                }
                return null;
        }
        return null;
    }

    private static void drawNumber(Graphics g, Sprite sprite, int number, int offsetX, int offsetY, int totalDigits, int rightPadding) {
        int digit = 0;
        int spacing = 0;
        int totalDigits2 = 0;
        int n = number;
        while (true) {
            totalDigits2++;
            n /= 10;
            if (n == 0) {
                // right-aligned: the number ends at offsetX
                digit = offsetX - totalDigits2 * (sprite.getWidth() + totalDigits);
                spacing = offsetY;
                String numStr = String.valueOf(number);
                int pos = 0;
                for (int len = numStr.length(); pos < len; pos++) {
                    sprite.setFrame(Integer.valueOf(numStr.substring(pos, pos + 1)).intValue());
                    sprite.setPosition(digit + pos * (sprite.getWidth() + totalDigits), spacing);
                    sprite.paint(g);
                }
                return;
            }
        }
    }

    public final int[] loadMonsterPixels(String imagePath, int forcedColor) {
        Image image = null;
        try {
            image = Image.createImage(new StringBuffer().append("/images/battle/monster/").append(imagePath).toString());
        } catch (Exception e) {
            System.err.println("load monster err!!");
            e.printStackTrace();
        }
        int[] pixels = new int[image.getHeight() * image.getWidth()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == -1) {
                pixels[i] = 16777215;
            }
        }
        if (forcedColor == 0) {
            return pixels;
        }
        return recolor(pixels, forcedColor);
    }

    private static int[] recolor(int[] pixels, int color) {
        for (int i = 0; i < pixels.length; i++) {
            int alpha = pixels[i] >>> 24;
            if (alpha != 0) {
                pixels[i] = color;
            }

        }
        return pixels;
    }

    public static int[] fadeAlpha(int[] pixels, int amount) {
        for (int i = 0; i < pixels.length; i++) {
            int alpha = pixels[i] >>> 24;
            if (alpha != 0) {
                alpha -= amount;
                if (alpha < 0) {
                    alpha = 0;
                }
                pixels[i] = (pixels[i] & 16777215) | (alpha << 24);
            }
        }
        return pixels;
    }

    final void stopBattle() {
        for (int i = 0; i < allyCount; i++) {
            if (isStunned(allies[i]))
                allies[i].character.setStatus(1);
        }
        closeMusic2();
        stopped = true;
    }

    private void closeMusic2() {
        if (bgm != null && bgm.getState() != Player.CLOSED) {
            try {
                bgm.stop();
            } catch (MediaException ex) {
                System.err.println("music of background is field in closeMusic()!");
                ex.printStackTrace();
            }
            bgm.close();
            bgm = null;
        }
    }
    private static int pickTarget(BattleSlot[] bc) {
        int r = (random.nextInt() >>> 16) % 100 + 1;
        int target = 0;
        if (r < 40) {
            target = r % bc.length;
        } else if (r >= 40 && r < 70) {
            for (int i = 0; i < bc.length; i++) {
                if (bc[i].getState() != 2 && bc[i].character.getSpeed() > (bc[target].character).getSpeed()) {
                    target = i;
                }
            }
        } else {
            for (int i = 0; i < bc.length; i++) {
                if (bc[i].getState() != 2 && (bc[i].character.getSpeed()) < (bc[target].character).getSpeed()) {
                    target = i;
                }
            }
        }
        return target;
    }

    public static BattleCharacter loadMonsterData(int monsterId, BattleSlot bs) {
        InputStream is = instance.getClass().getResourceAsStream("/text/monster");
        if (is == null) {
            return null;
        }
        DataInputStream dis = new DataInputStream(is);
        BattleCharacter bch = new BattleCharacter();
        try {
            dis.readInt();
            while (true) {
                int id = dis.readInt();
                if (id == -1) {
                    break;
                }
                if (id == monsterId) {
                    bch.setId(id);
                    bch.name= dis.readUTF();
                    bch.setDescription(dis.readUTF());
                    bch.setHp(dis.readInt());
                    bch.setMp(dis.readInt());
                    bch.setStatus(dis.readInt());
                    bch.setDefense(dis.readInt());
                    bch.setMagic(dis.readInt());
                    bch.setLuck(dis.readInt());
                    bch.setEvade(dis.readInt());
                    bch.setHit(dis.readInt());
                    bch.setSpeed(dis.readInt());
                    bch.setResist(dis.readInt());
                    bch.setFire(dis.readInt());
                    bch.setIce(dis.readInt());
                    bch.setThunder(dis.readInt());
                    bch.setExp(dis.readInt());
                    bch.setGold(dis.readInt());
                    int g = dis.readInt();
                    int f = ((g << 1) / 3) < 1 ? 1 : ((g << 1) / 3);
                    bch.setMaxGauge(f);
                    int h = dis.readInt();
                    int i = ((h << 1) / 3) < 1 ? 1 : ((h << 1) / 3);
                    bch.setGaugeRate(i);
                    int[] stats = {dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()};
                    if (bs != null) {
                        bs.setStats(stats);
                    }
                    for (int item = 0, index = 0; item < 3; item++) {
                        int itemId = dis.readInt();
                        int count = dis.readInt();
                        if (itemId != -1) {
                            bch.getItemNames().addElement(String.valueOf(itemId));
                            bch.getItemCounts().addElement(new Integer(count));
                            if (index == 0) {
                                bch.setFirstItem(itemId);
                            }
                            index++;
                        }
                    }
                    for (int skill = 0; skill < 2; skill++) {
                        int skillId = dis.readInt();
                        int count = dis.readInt();
                        if (skillId != -1) {
                            bch.getSkillNames().addElement(String.valueOf(skillId));
                            bch.getSkillNames().addElement(String.valueOf(count));
                        }
                    }
                    break;
                }
                // skip the rest of this monster's record
                dis.readUTF();
                dis.readUTF();
                dis.skipBytes(31 << 2);
            }
        } catch (IOException ex) {
            System.err.println("dis read int err!!");
            ex.printStackTrace();
        }
        try {
            dis.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bch;
    }
}
