package battle;

import app.game.TopLeftSprite;
import current.BattleCharacter;
import current.BattleUtil;

import java.util.Vector;

public final class BattleEffect {
    public TopLeftSprite sprite;
    public int[] pixels;
    private int frameW, frameH, battleSide;
    private boolean active = true;
    private int[] values = {0, 0, 0, 0};
    private int posX = 0, posY = 0;
    private int[] range = new int[2];
    private int kind;
    public BattleCharacter stats;
    private byte state;
    boolean enabled = true;
    TopLeftSprite portrait = null;

    public void refresh() {
        updateStats();
        byte oldState = state;
        StringBuffer sb = new StringBuffer();
        if (current.BattleUtil.isDead(statusEffects)) {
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
                statusEffects.removeAllElements();
            } else {
                state = 1;
            }
        }
        if (current.BattleUtil.isActive(statusEffects)) {
            state = 1;
        }

        if (battleSide == 0) {
            sb.append("effect" + "/");
            switch (state) {
                case 0:
                    sb.append(stats.fightImage1);
                    break;

                case 1:
                    sb.append(stats.fightImage4);
                    break;

                case 2:
                    sb.append(stats.fightImage5);
                    break;

                default:
            }
        } else {
            sb.append("monster" + "/");
            sb.append(stats.imageFile);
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

    public byte action = 5;
    // the target and the skill or item of this turn's command
    public int target;
    public int actionId;
    // the statuses have taken their turn
    public boolean statusProcessed;
    int width, height;
    Vector statusEffects = new Vector();
    boolean dead = false;

    public void updateStats() {
        stats.setHp(Math.max(Math.min(stats.getHp(), getMaxHp()), 0));
        stats.setMp(Math.max(Math.min(stats.getMp(), getMaxMp()), 0));
    }

    public int[] getBounds() {
        return values;
    }

    public int getMaxHp() {
        int[] t = current.BattleUtil.getModifiers(statusEffects);
        return (stats.getMaxHp() * t[0]) / 100;
    }

    public int getMaxMp() {
        int[] t = current.BattleUtil.getModifiers(statusEffects);
        return (stats.getMaxMp() * t[1]) / 100;
    }

    // the turn order: the faster first
    public int getSpeed() {
        return stats.getSpeed() * current.BattleUtil.getModifiers(statusEffects)[3] / 100 + 1;
    }

    public int getMaxPower() {
        int[] t = current.BattleUtil.getModifiers(statusEffects);
        return (stats.getAttack() * t[4]) / 100;
    }

    public void setFrameHeight(int h) {
        frameH = h;
    }

    public void setFrameWidth(int w) {
        frameW = w;
    }

    public int getFrameHeight() {
        return frameH;
    }

    public int getFrameWidth() {
        return frameW;
    }

    public void setSide(int s) {
        battleSide = s;
    }

    public int getSide() {
        return battleSide;
    }

    public void setCanAct(boolean s) {
        active = s;
    }

    public boolean canAct() {
        return active;
    }

    public void setEffectType(int s) {
        kind = s;
    }

    public int getKind() {
        return kind;
    }

    public void setBounds(int[] s) {
        values = s;
    }

    public int getValue(int i) {
        return values[i];
    }

    public void setEffectOffset(int s0, int s1) {
        range[0] = s0;
        range[1] = s1;
    }

    public int getRange(int i) {
        return range[i];
    }

    public void setCondition(byte s) {
        state = s;
    }

    public int getCondition() {
        return state;
    }

    public void setBaseX(int s) {
        posX = s;
    }

    public void setBaseY(int s) {
        posY = s;
    }

    public int getBaseX() {
        return posX;
    }

    public int getBaseY() {
        return posY;
    }

    public Vector getStatusEffects() {
        return statusEffects;
    }

}
