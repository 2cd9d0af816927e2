/*
 * Holds one combatant's battle state: its character stats, a vector of status effects, a sprite,
 * and its screen position and bounds. Each derived stat scales the base stat by a percentage that
 * BattleUtil.getModifiers computes from the status effects. refresh first clamps HP and MP through
 * updateStats. It then applies the death and undying rules and sorts the combatant into a
 * condition. From side and condition it builds the image path, reloads the sprite and picks its
 * animation.
 */
package battle;

import app.game.TopLeftSprite;
import current.BattleCharacter;
import current.BattleUtil;

import java.util.Vector;

public final class BattleEffect {
    public TopLeftSprite sprite;
    public int[] pixels;
    private int frameWidth, frameHeight, side;
    private boolean active = true;
    private int[] bounds = {0, 0, 0, 0};
    private int baseX = 0, baseY = 0;
    private int[] effectOffset = new int[2];
    private int effectType;
    public BattleCharacter stats;
    private byte condition;
    boolean enabled = true;
    TopLeftSprite portrait = null;

    /**
     * Call this after HP, MP or status effects change; the sprite and condition are only brought
     * up to date here.
     */
    public void refresh() {
        updateStats();
        byte oldCondition = condition;
        StringBuffer sb = new StringBuffer();
        // The death check runs before the undying check, so an undying combatant that a status
        // would kill is set back to 1 HP.
        if (BattleUtil.isDead(statusEffects)) {
            stats.setHp(0);
        }
        if (undying) {
            if (stats.getHp() <= 0) {
                stats.setHp(1);
            }
        }
        // 0: healthy, 1: wounded (a third of max HP or less), 2: down
        if (stats.getHp() > getMaxHp() / 3) {
            // The test is strictly greater: with max HP 90 the cut is 30, so HP 31 counts as
            // healthy while HP 30 is already wounded.
            condition = 0;
        } else {
            if (stats.getHp() <= 0) {
                if (side == 1) {
                    sprite.setVisible(false);
                }
                condition = 2;
                // A downed combatant loses every status, so none of them carries on scaling its
                // stats.
                statusEffects.removeAllElements();
            } else {
                condition = 1;
            }
        }
        // This runs last, so it can move a downed combatant back to condition 1.
        if (BattleUtil.isActive(statusEffects)) {
            condition = 1;
        }

        if (side == 0) {
            sb.append("effect" + "/");
            switch (condition) {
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
        if (side == 0) {
            // Dropping the sprite makes loadSprite receive null instead of the old sprite. Side 1
            // keeps its sprite, since its image path does not depend on condition.
            if (oldCondition != condition) {
                sprite = null;
            }
        }
        sprite = BattleScreen.loadSprite(sprite, "battle/", sb.toString(), frameWidth, frameHeight);
        sprite.setPosition(baseX, baseY);
        // Condition 2 gets no frame sequence here, so the sprite keeps whatever loadSprite set up.
        if (side == 0) {
            if (condition == 0) {
                sprite.setFrameSequence(BattleEffect.fastFrames);
            } else if (condition == 1) {
                sprite.setFrameSequence(BattleEffect.slowFrames);
            }
        }
    }

    /**
     * Shows four frames, each held for four ticks.
     */
    private static int[] fastFrames = {
        0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3
    };

    /**
     * Shows two frames, each held for eight ticks, for the wounded look.
     */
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
    boolean undying = false;

    public void updateStats() {
        // Clamps into 0 to the modified maximum, so a drop in max HP from a status also cuts
        // current HP.
        stats.setHp(Math.max(Math.min(stats.getHp(), getMaxHp()), 0));
        stats.setMp(Math.max(Math.min(stats.getMp(), getMaxMp()), 0));
    }

    public int[] getBounds() {
        return bounds;
    }

    /**
     * Modifiers are percentages and the division truncates: a base of 95 with modifier 50 gives
     * 4750 / 100 = 47.
     */
    public int getMaxHp() {
        int[] modifiers = BattleUtil.getModifiers(statusEffects);
        return (stats.getMaxHp() * modifiers[0]) / 100;
    }

    public int getMaxMp() {
        int[] modifiers = BattleUtil.getModifiers(statusEffects);
        return (stats.getMaxMp() * modifiers[1]) / 100;
    }

    // the turn order: the faster first
    public int getSpeed() {
        // The +1 keeps a zero base speed at 1. A base of 40 with modifier 150 gives 60 + 1 = 61.
        return stats.getSpeed() * BattleUtil.getModifiers(statusEffects)[3] / 100 + 1;
    }

    public int getAttack() {
        int[] modifiers = BattleUtil.getModifiers(statusEffects);
        return (stats.getAttack() * modifiers[4]) / 100;
    }

    public void setFrameHeight(int height) {
        frameHeight = height;
    }

    public void setFrameWidth(int width) {
        frameWidth = width;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public int getSide() {
        return side;
    }

    public void setCanAct(boolean canAct) {
        active = canAct;
    }

    public boolean canAct() {
        return active;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public int getEffectType() {
        return effectType;
    }

    /**
     * Stores the caller's array itself, so later changes to it show through getBound.
     */
    public void setBounds(int[] bounds) {
        this.bounds = bounds;
    }

    public int getBound(int index) {
        return bounds[index];
    }

    public void setEffectOffset(int x, int y) {
        effectOffset[0] = x;
        effectOffset[1] = y;
    }

    public int getEffectOffset(int index) {
        return effectOffset[index];
    }

    public void setCondition(byte condition) {
        this.condition = condition;
    }

    public int getCondition() {
        return condition;
    }

    public void setBaseX(int x) {
        baseX = x;
    }

    public void setBaseY(int y) {
        baseY = y;
    }

    public int getBaseX() {
        return baseX;
    }

    public int getBaseY() {
        return baseY;
    }

    /**
     * Returns the live vector, so callers that add or remove statuses change what refresh and the
     * modifiers see.
     */
    public Vector getStatusEffects() {
        return statusEffects;
    }

}
