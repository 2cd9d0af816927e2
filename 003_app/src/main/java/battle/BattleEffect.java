package battle;

import app.FrameSprite;
import current.BattleStats;
import current.BattleUtil;

import java.util.Vector;

public final class BattleEffect {
    public FrameSprite sprite;
    public int[] params;
    private int frameW, frameH, battleSide;
    private boolean active = true;
    private int[] values = {0, 0, 0, 0};
    private int posX = 0, posY = 0;
    private int[] range = new int[2];
    private int kind;
    public BattleStats stats;
    private byte state;
    boolean enabled = true;
    FrameSprite fallback = null;

    public void updateEffect() {
        clampStats();
        byte oldState = state;
        StringBuffer sb = new StringBuffer();
        if (current.BattleUtil.isDead(targets)) {
            stats.setHp(0);
        }
        if (dead) {
            if (stats.getHp() <= 0) {
                stats.setHp(1);
            }
        }
        // 0: healthy, 1: wounded (a third of max HP or less), 2: down
        if (stats.getHp() > getMaxHp() / 3) {
            state = 0;
        } else {
            if (stats.getHp() <= 0) {
                if (battleSide == 1) {
                    sprite.setVisible(false);
                }
                state = 2;
                targets.removeAllElements();
            } else {
                state = 1;
            }
        }
        if (current.BattleUtil.isActive(targets)) {
            state = 1;
        }

        if (battleSide == 0) {
            sb.append("effect" + "/");
            switch (state) {
                case 0:
                    sb.append(stats.normalImage);
                    break;

                case 1:
                    sb.append(stats.hurtImage);
                    break;

                case 2:
                    sb.append(stats.downImage);
                    break;

                default:
            }
        } else {
            sb.append("monster" + "/");
            sb.append(stats.monsterImage);
        }
        if (battleSide == 0) {
            if (oldState != state) {
                sprite = null;
            }
        }
        sprite = BattleScreen.loadSprite(sprite, "battle/", sb.toString(), frameW, frameH);
        sprite.setPosition(posX, posY);
        if (battleSide == 0) {
            if (state == 0) {
                sprite.setFrameSequence(BattleEffect.fastFrames);
            } else if (state == 1) {
                sprite.setFrameSequence(BattleEffect.slowFrames);
            }
        }
    }

    private static int[] fastFrames = {
        0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3
    };

    private static int[] slowFrames = {
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1
    };

    byte phase = 5;
    int width, height;
    Vector targets = new Vector();
    boolean dead = false;

    public void clampStats() {
        stats.setHp(Math.max(Math.min(stats.getHp(), getMaxHp()), 0));
        stats.setMp(Math.max(Math.min(stats.getMp(), getMaxMp()), 0));
    }

    public int[] getValues() {
        return values;
    }

    public int getMaxHp() {
        int[] t = current.BattleUtil.getModifiers(targets);
        return (stats.getBaseMaxHp(battleSide) * t[0]) / 100;
    }

    public int getMaxMp() {
        int[] t = current.BattleUtil.getModifiers(targets);
        return (stats.getBaseMaxMp() * t[1]) / 100;
    }

    public int getMaxPower() {
        int[] t = current.BattleUtil.getModifiers(targets);
        return (stats.getBasePower() * t[4]) / 100;
    }

    public void setFrameH(int h) {
        frameH = h;
    }

    public void setFrameW(int w) {
        frameW = w;
    }

    public int getFrameH() {
        return frameH;
    }

    public int getFrameW() {
        return frameW;
    }

    public void setBattleSide(int s) {
        battleSide = s;
    }

    public int getBattleSide() {
        return battleSide;
    }

    public void setActive(boolean s) {
        active = s;
    }

    public boolean isActive() {
        return active;
    }

    public void setKind(int s) {
        kind = s;
    }

    public int getKind() {
        return kind;
    }

    public void setValues(int[] s) {
        values = s;
    }

    public int getValue(int i) {
        return values[i];
    }

    public void setRange(int s0, int s1) {
        range[0] = s0;
        range[1] = s1;
    }

    public int getRange(int i) {
        return range[i];
    }

    public void setState(byte s) {
        state = s;
    }

    public int getState() {
        return state;
    }

    public void setPosX(int s) {
        posX = s;
    }

    public void setPosY(int s) {
        posY = s;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public Vector getTargets() {
        return targets;
    }

}
