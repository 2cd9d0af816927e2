package app.battle;

import current.BattleData;
import current.LevelLoader;
import current.SkillData;
import java.util.Vector;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import app.util.MessageText;

public final class BattleScene implements GameRandom {
    public static BattleScene instance;

    /** Current compact panel/input substate. */
    private byte subState;
    private Vector items;
    private Vector actionQueue;
    int spriteCount;
    // Battlefield element display data.
    int enemyCount;
    private HitResolver commandQueue;
    Unit[] units;
    Unit[] enemies;
    private Unit currentUnit;
    private int activeIndex;
    private int selectedIndex;
    private int actionStep;
    private String message;
    private int cardCursor;
    private int entryIndex;
    int actionCount;
    int[][] actionTable;
    private int delayFrames;
    private boolean delayActive;

    // Parallel arrays indexed by target slot.
    private boolean[] actedFlags;
    private boolean[] hitFlags;
    private boolean[] critFlags;
    private boolean[] bounceFlags;
    private boolean above;

    // Damage-number layouts and their digit values.
    private int[][] effectTimers;
    private int[][] damageTable;
    private int effectCount;
    int[][] frames;
    public int round;
    private int animTick;
    private int frameIndex;
    public boolean visible = true;

    private void prepareLabels() {
        // Resolve the current action against its targets and lay out the damage numbers.
        for (int i = 0; i < hitFlags.length; i++) {
            hitFlags[i] = false;
        }
        for (int i = 0; i < critFlags.length; i++) {
            critFlags[i] = false;
        }
        effectCount = 0;
        switch (actionStep) {
            case 1:
            case 3:
                commandQueue.setTarget(currentUnit, units[currentUnit.slot]);
                hitFlags[effectCount] = commandQueue.isHit();
                critFlags[effectCount] = commandQueue.isHit();
                above = commandQueue.isAbove();
                bounceFlags[effectCount] = commandQueue.isBounce();
                layoutDigits(effectCount, commandQueue.damage(), units[currentUnit.slot].sprite, 0);
                effectCount = 1;
                break;
            case 2:
            case 4:
                for (int i = 0; i < spriteCount; i++) {
                    commandQueue.setTarget(currentUnit, units[i]);
                    hitFlags[i] = commandQueue.isHit();
                    critFlags[effectCount] = commandQueue.isHit();
                    above = commandQueue.isAbove();
                    bounceFlags[i] = commandQueue.isBounce();
                    if (actionStep == 2) {
                        if (!isDefeated(units[i])) {
                            layoutDigits(effectCount, commandQueue.damage(), units[i].sprite, 0);
                            effectCount++;
                        }
                    } else if (actionStep == 4) {
                        layoutDigits(effectCount, commandQueue.damage(), units[i].sprite, 0);
                        effectCount++;
                    }
                }
                break;
            case 5:
                commandQueue.setTarget(currentUnit, enemies[currentUnit.slot]);
                hitFlags[effectCount] = commandQueue.isHit();
                critFlags[effectCount] = commandQueue.isHit();
                above = commandQueue.isAbove();
                bounceFlags[effectCount] = commandQueue.isBounce();
                layoutDigits(effectCount, commandQueue.damage(), enemies[currentUnit.slot].sprite, 1);
                effectCount = 1;
                break;
            case 6:
                for (int i = 0; i < enemyCount; i++) {
                    if (((Layer) enemies[i].sprite).isVisible()) {
                        commandQueue.setTarget(currentUnit, enemies[i]);
                        hitFlags[i] = commandQueue.isHit();
                        critFlags[effectCount] = commandQueue.isHit();
                        above = commandQueue.isAbove();
                        bounceFlags[i] = commandQueue.isBounce();
                        layoutDigits(effectCount, commandQueue.damage(), enemies[i].sprite, 1);
                        effectCount++;
                    }
                }
                break;
        }
        if (currentUnit.kind == 0) {
            if (above) {
                message = MessageText.emptyMessage();
            }
        } else if (currentUnit.kind == 1) {
            message = new LevelLoader().findSkill(currentUnit.skillId).title;
        }
    }

    /**
     * Position a damage number over one target sprite and split its value
     * into digits; the digit count and crit flag choose the glyph size.
     */
    private void layoutDigits(int i, int j, Sprite sprite, int k) {
        int x = ((Layer) sprite).getX() + ((Layer) sprite).getWidth() / 2;
        int y = ((Layer) sprite).getY();

        effectTimers[i][0] = j;
        effectTimers[i][1] = x;
        effectTimers[i][2] = y;
        effectTimers[i][3] = 0;
        int n = Math.abs(j);

        do {
            effectTimers[i][3]++;
            damageTable[i][effectTimers[i][3]] = n % 10;
        } while ((n /= 10) > 0);

        if (critFlags[i]) {
            switch (effectTimers[i][3]) {
                case 1:
                    effectTimers[i][4] = 12;
                    break;
                case 2:
                    effectTimers[i][4] = 12;
                    break;
                case 3:
                    effectTimers[i][4] = 14;
                    break;
                case 4:
                    effectTimers[i][4] = 14;
                    break;
            }
        } else {
            effectTimers[i][4] = 12;
        }
        effectTimers[i][1] += (effectTimers[i][3] * 7) / 2;
        if (k == 0) {
            effectTimers[i][2] += 15;
            return;
        }
        if (k == 1) {
            effectTimers[i][2] -= above ? 13 : 10;
        }
    }

    private void applyHits() {
        switch (actionStep) {
            case 1:
                if (hitFlags[0]) {
                    commandQueue.applyHit(currentUnit, units[currentUnit.slot]);
                }
                units[currentUnit.slot].finishAction();
                break;
            case 2:
                for (int i = 0; i < spriteCount; i++) {
                    if (!isDefeated(units[i])) {
                        if (hitFlags[i]) {
                            commandQueue.applyHit(currentUnit, units[i]);
                        }
                        units[i].finishAction();
                    }
                }
                break;
            case 3:
                if (isDefeated(units[currentUnit.slot])) {
                    units[currentUnit.slot].finishAction();
                }
                break;
            case 4:
                for (int i = 0; i < spriteCount; i++) {
                    if (isDefeated(units[i])) {
                        units[i].finishAction();
                    }
                }
                break;
            case 5:
                if (hitFlags[0]) {
                    commandQueue.applyHit(currentUnit, enemies[currentUnit.slot]);
                }
                enemies[currentUnit.slot].finishAction();
                if (isDefeated(enemies[currentUnit.slot])) {
                    frames[currentUnit.slot] = fadeAlpha(

                            enemies[currentUnit.slot].character.frames, 0);
                    delayFrames = 5;
                    actedFlags[currentUnit.slot] = true;
                    delayActive = true;
                }
                break;
            case 6:
                for (int i = 0; i < enemyCount; i++) {
                    if (!isDefeated(enemies[i])) {
                        if (hitFlags[i]) {
                            commandQueue.applyHit(currentUnit, enemies[i]);
                        }
                        enemies[i].finishAction();
                        if (isDefeated(enemies[i])) {
                            frames[i] = fadeAlpha(
                                    enemies[i].character.frames, 0);
                            delayFrames = 5;
                            actedFlags[i] = true;
                            delayActive = true;
                        }
                    }
                }
                break;
        }
    }

    private boolean noLayerVisible() {
        for (int i = 0; i < enemyCount; i++) {
            if (((Layer) enemies[i].sprite).isVisible()) {
                return false;
            }
        }
        return true;
    }

    private boolean allSpritesDone() {
        for (int i = 0; i < spriteCount; i++) {
            if (!isDefeated(units[i])) {
                return false;
            }
        }

        return true;
    }

    private void advanceFrame() {
        if (--animTick == 0) {
            animTick = 15;
            frameIndex = (frameIndex + 1) % 9;
        }
    }

    private void updateLabel() {
        switch (subState) {
            case 0:
                message = units[activeIndex].character.getName() + MessageText.suffixText();
                break;
            case 1:
                switch (actionStep) {
                    case 1:
                    case 3:
                        message = MessageText.prefixText() + units[selectedIndex].character.getName();
                        break;
                    case 2:
                    case 4:
                        message = MessageText.allyMessage();
                        break;
                    case 5:
                        message = enemies[selectedIndex].character.getName();
                        break;
                    case 6:
                        message = MessageText.enemyMessage();
                        break;
                }
                break;
            case 2:
                if (actionQueue.size() > 0) {
                    message = ((BattleData) actionQueue.elementAt(entryIndex)).text;
                }
                break;
            case 3:
                if (items.size() > 0) {
                    message = ((SkillData) items.elementAt(cardCursor)).name;
                }
                break;
        }
    }

}
