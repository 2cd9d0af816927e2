package battle;

import app.effect.GameStrings;
import current.EffectTable;
import current.GameScreen;
import current.ItemEntry;
import java.util.Vector;
import javax.microedition.lcdui.game.Sprite;

public final class BattleScene implements BattleConstants {

    // ── 静态实例 ──
    public static BattleScene instance;

    // ── 成员变量 ──
    private ActionSelector battleInfo;
    BattleUnit[] allies;
    private byte labelType;
    private BattleUnit activeUnit;
    private int activeAllyIndex;
    private int activeEnemyIndex;
    private int cardIndex;
    private int actionCount2;
    private boolean[] activeFlags;
    private int actionType;
    public boolean visible = true;

    private Vector effects2;
    int slotCount;
    private int delayFrames;
    int frameIndex;
    public int selectedIndex;
    private int expGained;
    BattleUnit[] enemies;
    private boolean autoBattle;
    private String statusText;
    private int outCount;
    private boolean fadeIn;
    private boolean[] hasTrail;
    private boolean[] effectActive;
    int[][] cellGrid;
    private int[][] damageTable;
    int enemyCount;
    int[][] damageTable2;
    private int[][] digits;
    private Vector itemList;
    private boolean[] doneFlags;

    private int gridLeft;

    /** 数据收集：将战场上的伤害列表填充到 damageTable/digits/effectActive/hasTrail */
    private void rebuildEntries() {
        // 先清空
        for (int i = 0; i < effectActive.length; i++) {
            effectActive[i] = false;
        }
        for (int i = 0; i < hasTrail.length; i++) {
            hasTrail[i] = false;
        }
        outCount = 0;

        switch (actionType) {
            case 1:
            case 3: {
                // 我方单体 — 单条目
                battleInfo.evaluate(activeUnit, allies[activeUnit.targetIndex]);
                effectActive[outCount] = battleInfo.isEffective();
                hasTrail[outCount] = battleInfo.isEffective();
                autoBattle = battleInfo.isSpecial();
                activeFlags[outCount] = battleInfo.isFlagged();
                layoutNumber(outCount, battleInfo.getValue(), allies[activeUnit.targetIndex].sprite, 0);
                outCount = 1;
                break;
            }
            case 2:
            case 4: {
                // 我方全体（可能跳过气绝）
                for (int i = 0; i < slotCount; i++) {
                    battleInfo.evaluate(activeUnit, allies[i]);
                    effectActive[i] = battleInfo.isEffective();
                    // hasTrail 按输出序号索引，供 layoutNumber 读取
                    hasTrail[outCount] = battleInfo.isEffective();
                    autoBattle = battleInfo.isSpecial();
                    activeFlags[i] = battleInfo.isFlagged();
                    if (actionType == 2) {
                        if (!isStunned(allies[i])) {
                            layoutNumber(outCount, battleInfo.getValue(), allies[i].sprite, 0);
                            outCount++;
                        }
                    } else if (actionType == 4) {
                        layoutNumber(outCount, battleInfo.getValue(), allies[i].sprite, 0);
                        outCount++;
                    }
                }
                break;
            }
            case 5: {
                // 敌方单体
                battleInfo.evaluate(activeUnit, enemies[activeUnit.targetIndex]);
                effectActive[outCount] = battleInfo.isEffective();
                hasTrail[outCount] = battleInfo.isEffective();
                autoBattle = battleInfo.isSpecial();
                activeFlags[outCount] = battleInfo.isFlagged();
                layoutNumber(outCount, battleInfo.getValue(), enemies[activeUnit.targetIndex].sprite, 1);
                outCount = 1;
                break;
            }
            case 6: {
                // 敌方全体（跳过不可见）
                for (int i = 0; i < enemyCount; i++) {
                    if (enemies[i].sprite.isVisible()) {
                        battleInfo.evaluate(activeUnit, enemies[i]);
                        effectActive[i] = battleInfo.isEffective();
                        // hasTrail 按输出序号索引，供 layoutNumber 读取
                        hasTrail[outCount] = battleInfo.isEffective();
                        autoBattle = battleInfo.isSpecial();
                        activeFlags[i] = battleInfo.isFlagged();
                        layoutNumber(outCount, battleInfo.getValue(), enemies[i].sprite, 1);
                        outCount++;
                    }
                }
                break;
            }
        }

        // 填充状态标签
        if (activeUnit.side == 0) {
            // 我方 — 默认说明文字
            if (autoBattle) {
                statusText = GameStrings.specialText();
            }
        } else if (activeUnit.side == 1) {
            // 敌方
            EffectTable.init();
            statusText = EffectTable.get(activeUnit.actionId).name;
        }
    }

    /**
     * 构建单条伤害数字的屏幕坐标（targetType：0=我方，1=敌方）
     */
    private void layoutNumber(int index, int value, Sprite sprite, int targetType) {
        int cx = sprite.getX() + sprite.getWidth() / 2;
        int top = sprite.getY();

        damageTable[index][0] = value;
        damageTable[index][1] = cx;
        damageTable[index][2] = top;
        damageTable[index][3] = 0;

        int absValue = Math.abs(value);
        do {
            damageTable[index][3]++;
            digits[index][damageTable[index][3]] = absValue % 10;
        } while ((absValue /= 10) > 0);

        if (hasTrail[index]) {
            switch (damageTable[index][3]) {
                case 1: damageTable[index][4] = 12; break;
                case 2: damageTable[index][4] = 12; break;
                case 3: damageTable[index][4] = 14; break;
                case 4: damageTable[index][4] = 14; break;
            }
        } else {
            damageTable[index][4] = 12;
        }

        damageTable[index][1] += damageTable[index][3] * 7 / 2;
        if (targetType == 0) {
            damageTable[index][2] += 15;
        } else if (targetType == 1) {
            damageTable[index][2] -= (autoBattle ? 13 : 10);
        }
    }

    /**
     * 将行动应用到目标
     */
    private void applyActions() {
        switch (actionType) {
            case 1: {
                if (effectActive[0]) {
                    battleInfo.apply(activeUnit, allies[activeUnit.targetIndex]);
                }
                allies[activeUnit.targetIndex].update();
                break;
            }
            case 2: {
                for (int i = 0; i < slotCount; i++) {
                    if (!isStunned(allies[i])) {
                        if (effectActive[i]) {
                            battleInfo.apply(activeUnit, allies[i]);
                        }
                        allies[i].update();
                    }
                }
                break;
            }
            case 3: {
                if (isStunned(allies[activeUnit.targetIndex])) {
                    allies[activeUnit.targetIndex].update();
                }
                break;
            }
            case 4: {
                for (int i = 0; i < slotCount; i++) {
                    if (isStunned(allies[i])) {
                        allies[i].update();
                    }
                }
                break;
            }
            case 5: {
                if (effectActive[0]) {
                    battleInfo.apply(activeUnit, enemies[activeUnit.targetIndex]);
                }
                enemies[activeUnit.targetIndex].update();
                // 敌方单体行动后的气绝检测
                if (isStunned(enemies[activeUnit.targetIndex])) {
                    damageTable2[activeUnit.targetIndex] =
                        lookupPattern(enemies[activeUnit.targetIndex].data.typeId, 0);
                    delayFrames = 5;
                    doneFlags[activeUnit.targetIndex] = true;
                    fadeIn = true;
                }
                break;
            }
            case 6: {
                for (int i = 0; i < enemyCount; i++) {
                    if (!isStunned(enemies[i])) {
                        if (effectActive[i]) {
                            battleInfo.apply(activeUnit, enemies[i]);
                        }
                        enemies[i].update();
                        // 逐目标气绝检测
                        if (isStunned(enemies[i])) {
                            damageTable2[i] = lookupPattern(enemies[i].data.typeId, 0);
                            delayFrames = 5;
                            doneFlags[i] = true;
                            fadeIn = true;
                        }
                    }
                }
                break;
            }
        }
    }

    /** 所有敌人精灵是否不可见 */
    private boolean allLayersHidden() {
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].sprite.isVisible()) return false;
        }
        return true;
    }

    /** 所有我方精灵是否已失去战斗能力 */
    private boolean allSpritesHidden() {
        for (int i = 0; i < slotCount; i++) {
            if (!isStunned(allies[i])) return false;
        }
        return true;
    }

    /** 递减 expGained，归零时重置为 15 并使 actionCount2 前进 */
    private void advanceFrame() {
        if (--expGained == 0) {
            expGained = 15;
            actionCount2 = (actionCount2 + 1) % 9;
        }
    }

    /** 根据 labelType 更新状态文字标签 */
    private void updateLabel() {
        switch (labelType) {
            case 0:
                statusText = allies[activeAllyIndex].data.getName() + GameStrings.turnSuffix();
                break;
            case 1:
                switch (actionType) {
                    case 1:
                    case 3:
                        statusText = GameStrings.targetPrefix() + allies[activeEnemyIndex].data.getName();
                        break;
                    case 2:
                    case 4:
                        statusText = GameStrings.allAlliesText();
                        break;
                    case 5:
                        statusText = enemies[activeEnemyIndex].data.getName();
                        break;
                    case 6:
                        statusText = GameStrings.allEnemiesText();
                        break;
                }
                break;
            case 2:
                if (effects2.size() > 0) {
                    statusText = ((GameScreen) effects2.elementAt(gridLeft)).text;
                }
                break;
            case 3:
                if (itemList.size() > 0) {
                    statusText = ((ItemEntry) itemList.elementAt(cardIndex)).description;
                }
                break;
        }
    }

}
