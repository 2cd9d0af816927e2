package battle;

import app.game.GameCanvas;
import app.game.GameScreen;
import app.game.GameText;
import app.game.OptionsScreen;
import app.game.TitleScreen;
import app.game.TopLeftSprite;
import app.util.PurchaseScreen;
import current.BattleCharacter;
import current.BattleUtil;
import current.Inventory;
import current.Item;
import current.ItemDatabase;
import current.RPGMIDlet;
import current.Skill;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class BattleScene
implements SoundManager {
    public static BattleScene instance;
    private static final byte ST_MENU = 0;
    private static final byte ST_SELECT = 1;
    private static final byte ST_ANIMATION = 2;
    private static final byte ST_DIALOGUE = 3;
    private static final byte ST_LOAD = 4;
    private boolean ended = false;
    private boolean initialized;
    private int[] ids;
    private int[] weights;
    private int round = 0;
    byte state;
    private byte labelType;
    private byte lastState;
    private byte nextState;
    byte actionState;
    private Vector effects;
    private Vector effects2;
    private Vector itemList;
    private boolean dirty;
    boolean needsRedraw;
    private byte lastPhase;
    int slotCount;
    int enemyCount;
    private int seed;
    private Vector effects3;
    private GraphicsUtil battleInfo;
    BattleEffect[] allies;
    BattleEffect[] enemies;
    private BattleEffect activeUnit;
    Inventory inventory;
    private TopLeftSprite commandBottom;
    private TopLeftSprite bottomBanner;
    private TopLeftSprite cursor;
    TopLeftSprite background;
    private TopLeftSprite barBlue;
    private TopLeftSprite barRed;
    private TopLeftSprite costIcon;
    private TopLeftSprite attackIcon;
    private TopLeftSprite defendIcon;
    private TopLeftSprite guardSprite;
    private TopLeftSprite backSprite;
    private TopLeftSprite arrow;
    private TopLeftSprite bar;
    private TopLeftSprite confirmFrame;
    private TopLeftSprite hitEffect;
    private TopLeftSprite hintSprite;
    private TopLeftSprite itemIcon;
    private TopLeftSprite shadow;
    private TopLeftSprite highlight;
    private TopLeftSprite crossHair;
    private TopLeftSprite effectSprite;
    private TopLeftSprite backSprite2;
    private TopLeftSprite[] effectSprites;
    private int countdown;
    private int actionCount;
    private int activeAllyIndex;
    private int activeEnemyIndex;
    private int actionType;
    private int drawMode;
    private String statusText;
    private boolean refreshing;
    boolean loaded;
    public boolean ended2;
    private boolean fleeing;
    private boolean actionPending;
    private long lastTickTime;
    private long currentTime;
    private byte phaseCode;
    Player bgmPlayer;
    private int[] cursorPixels;
    private int cellWidth = 73;
    private int cellHeight = 16;
    private int[] overlayPixels;
    private int overlayWidth = 176;
    private int overlayHeight = 18;
    private int cardIndex;
    private int cardTotal;
    private int itemsPerPage = 6;
    private int cardPage;
    private int pageCount;
    private int gridLeft;
    private int gridTop;
    private int columnSpacing = 5;
    private int currentPage;
    private int clickIndex;
    Item selectedItem;
    Skill display;
    int frameIndex;
    private int frameCounter;
    int[][] cellGrid;
    private int delayFrames;
    private boolean fadeIn;
    private boolean[] doneFlags;
    private boolean[] effectActive;
    private boolean[] hasTrail;
    private boolean[] activeFlags;
    private boolean autoBattle;
    private int[][] damageTable;
    private int[][] digits;
    private boolean hasTrails;
    private int outCount;
    int[][] damageTable2;
    public int selectedIndex;
    private int messageIndex;
    private Vector battleLog;
    private int expGained;
    private int actionCount2;
    private int battleStep;
    public boolean paused;
    public boolean visible = true;
    GameCanvas canvas;
    Graphics graphics;
    private int hudOffset = 0;
    private int mode;
    private int[] frameBuffer;
    private int frameWidth = 176;
    private int frameHeight = 220;
    public int cursor2 = 0;
    private int animStep = 0;
    private int fontScale;
    private int charsPerLine;
    private int charWidth;
    private static boolean debugMode;
    private String bgmName;
    private Image bannerImage;
    private Image bottomImage;
    private int scrollPos;
    private long lastScrollTime;
    private long endTime;
    private int bonusExp;
    private int bonusGold;
    public BattleScene(GameCanvas canvas, Graphics graphics, int[] ids) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.ids = ids;
        instance = this;
        this.mode = 2;
        this.seed = ids[(random.nextInt() >>> 16) % ids.length];
        this.charWidth = graphics.getFont().stringWidth(GameText.oneText());
        graphics.getFont().getHeight();
        this.fontScale = this.computeColumns();
        this.itemsPerPage = this.fontScale == 1 ? 3 : 6;
        this.columnSpacing = this.fontScale == 1 ? 3 : 5;
        // the settings resource is only opened and closed again
        InputStream inputStream = this.getClass().getResourceAsStream("/text/set");
        if (inputStream == null) {
            return;
        }
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            dataInputStream.close();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    public BattleScene(GameCanvas canvas, Graphics graphics, int[] ids, int[] weights) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.ids = ids;
        this.weights = weights;
        instance = this;
        this.mode = 2;
        this.seed = this.chooseWeighted();
        this.charWidth = graphics.getFont().stringWidth(GameText.oneText());
        graphics.getFont().getHeight();
        this.fontScale = this.computeColumns();
        this.itemsPerPage = this.fontScale == 1 ? 3 : 6;
        this.columnSpacing = this.fontScale == 1 ? 3 : 5;
        // the settings resource is only opened and closed again
        InputStream inputStream = this.getClass().getResourceAsStream("/text/set");
        if (inputStream == null) {
            return;
        }
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            dataInputStream.close();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    // counts the characters fitting in a line and picks a one- or two-column layout
    private int computeColumns() {
        this.charsPerLine = 0;
        do {
            if (this.charsPerLine * this.charWidth <= 166) {
                ++this.charsPerLine;
                continue;
            }
            break;
        } while (true);
        --this.charsPerLine;
        if (this.charWidth << 2 > 73) {
            return 1;
        }
        return 2;
    }

    private int chooseWeighted() {
        int n = 0;
        if (this.ids.length == 1) {
            return this.ids[0];
        }
        int n2 = 0;
        for (int i = 0; i < this.weights.length; ++i) {
            n2 += this.weights[i];
        }
        if (n2 == 0) {
            return this.ids[0];
        }
        int n3 = (random.nextInt() >>> 16) % n2;
        int n4 = 0;
        int n5 = 0;
        for (int i = 0; i < this.weights.length; ++i) {
            n4 += this.weights[i];
            if (n5 <= n3 && n3 < n4) {
                return this.ids[i];
            }
            n5 = n4;
        }
        return this.ids[0];
    }

    private void setState(byte by) {
        this.state = by;
        switch (by) {
            case 0: {
                this.phaseCode = (byte)0;
                this.reorderQueue((byte)2);
                this.reorderQueue((byte)0);
                this.needsRedraw = true;
                this.lastPhase = (byte)0;
                return;
            }
            case 1: {
                this.actionCount = 0;
                this.labelType = (byte)0;
                for (int i = 0; i < this.slotCount; ++i) {
                    this.allies[i].setCanAct(!BattleUtil.hasStatus(this.allies[i].getStatusEffects(), 4));
                    // no command yet this round: last round's item is not given back again
                    this.allies[i].action = 5;
                }
                for (int i = 0; i < this.enemyCount; ++i) {
                    this.enemies[i].setCanAct(!BattleUtil.hasStatus(this.enemies[i].getStatusEffects(), 4));
                }
                this.activeAllyIndex = 0;
                while (!BattleScene.isActive(this.allies[this.activeAllyIndex]) || BattleScene.isStunned(this.allies[this.activeAllyIndex])) {
                    if (this.activeAllyIndex != this.slotCount - 1) {
                        ++this.activeAllyIndex;
                        continue;
                    }
                    this.setState((byte)2);
                    break;
                }
                this.updateLabel();
                this.needsRedraw = true;
                this.lastPhase = 0;
                return;
            }
            case 2: {
                int n;
                int n2;
                for (int i = 0; i < this.slotCount; ++i) {
                    this.allies[i].setCanAct(!BattleUtil.hasStatus(this.allies[i].getStatusEffects(), 4));
                    if (this.allies[i].getCondition() == 2 || this.allies[i].action != 2) continue;
                    Item itemEntry = ItemDatabase.getItem(this.allies[i].actionId);
                    this.inventory.addItem(itemEntry.id, 1);
                }
                for (int i = 0; i < this.enemyCount; ++i) {
                    this.enemies[i].setCanAct(!BattleUtil.hasStatus(this.enemies[i].getStatusEffects(), 4));
                }
                this.frameIndex = 0;
                try {
                    for (int i = 0; i < this.enemyCount; ++i) {
                        int n3 = (random.nextInt() >>> 16) % 100 + 1;
                        if (n3 <= 0) {
                            this.enemies[i].action = 3;
                            continue;
                        }
                        Vector skillWeights = this.enemies[i].stats.getActionWeights();
                        n = 0;
                        for (n2 = 0; n2 < skillWeights.size(); ++n2) {
                            n += ((Integer)skillWeights.elementAt(n2)).intValue();
                        }
                        int n5 = 0;
                        if (n != 0) {
                            int n6 = (random.nextInt() >>> 16) % n;
                            int n4 = 0;
                            int n7 = 0;
                            for (n2 = 0; n2 < skillWeights.size(); ++n2) {
                                n7 += ((Integer)skillWeights.elementAt(n2)).intValue();
                                if (n4 <= n6 && n6 < n7) {
                                    n5 = n2;
                                    break;
                                }
                                n4 = n7;
                            }
                        }
                        n2 = n5;
                        Skill skillEntry = new Skill(Integer.parseInt((String)this.enemies[i].stats.getSkills().elementAt(n2)));
                        this.enemies[i].actionId = skillEntry.id;
                        switch (skillEntry.targetMode) {
                            case 1: {
                                this.enemies[i].target = pickTarget(this.allies);
                                break;
                            }
                            case 2: {
                                this.enemies[i].target = 0;
                                break;
                            }
                            case 5: {
                                this.enemies[i].target = pickTarget(this.enemies);
                                break;
                            }
                            case 6: {
                                this.enemies[i].target = 0;
                            }
                        }
                        if (n2 == 0) {
                            this.enemies[i].action = 0;
                            continue;
                        }
                        this.enemies[i].action = 1;
                    }
                    int n8 = (random.nextInt() >>> 16) % 100 + 1;
                    if (n8 < 50) {
                        this.reorderQueue((byte)2);
                    } else {
                        this.reorderQueue((byte)3);
                    }
                    if (n8 < 10) {
                        this.reorderQueue((byte)1);
                    } else {
                        this.reorderQueue((byte)0);
                    }
                    if (this.overlayPixels == null) {
                        this.overlayPixels = filledArray(this.overlayWidth, this.overlayHeight, 1426063360);
                    }
                }
                catch (Exception exception) {
                    System.err.println("init fight action err!");
                    exception.printStackTrace();
                }
                this.actionState = (byte)4;
                if (this.actionPending) {
                    this.lastTickTime = System.currentTimeMillis();
                    this.actionState = (byte)5;
                    if (this.ended2) {
                        this.statusText = GameText.escapeSuccess();
                        return;
                    }
                    this.statusText = GameText.escapeFail();
                    this.phaseCode = (byte)2;
                    return;
                }
                return;
            }
            case 3: {
                int n;
                for (int i = 0; i < this.slotCount; ++i) {
                    if (!BattleScene.isStunned(this.allies[i])) continue;
                    this.allies[i].stats.setHp(1);
                }
                if (this.battleLog == null) {
                    this.battleLog = new Vector();
                }
                this.battleLog.addElement(GameText.battleWin());
                n = 0;
                int n9 = 0;
                for (int i = 0; i < this.enemyCount; ++i) {
                    if (!BattleScene.isStunned(this.enemies[i])) continue;
                    for (int j = 0; j < this.enemies[i].stats.getDrops().size(); j += 2) {
                        int n10 = Integer.parseInt((String)this.enemies[i].stats.getDrops().elementAt(j));
                        int n11 = Integer.parseInt((String)this.enemies[i].stats.getDrops().elementAt(j + 1));
                        int n12 = (random.nextInt() >>> 16) % 1000 + 1;
                        if (n12 >= n11) continue;
                        this.battleLog.addElement(GameText.obtainedPrefix() + ItemDatabase.getItem(n10).name);
                        this.inventory.addItem(n10, 1);
                    }
                    if (PurchaseScreen.doubleExpBought) {
                        n += this.enemies[i].stats.getExp() << 1;
                    } else {
                        n += this.enemies[i].stats.getExp();
                    }
                    if (PurchaseScreen.doubleMoneyBought) {
                        n9 += this.enemies[i].stats.getGold() << 1;
                        continue;
                    }
                    n9 += this.enemies[i].stats.getGold();
                }
                this.battleLog.addElement(GameText.obtainedPrefix() + GameText.expPrefix() + n);
                this.battleLog.addElement(GameText.obtainedPrefix() + GameText.goldPrefix() + n9);
                for (int i = 0; i < this.slotCount; ++i) {
                    if (this.allies[i].stats.getLevel() < this.allies[i].stats.getMaxLevel()) {
                        this.allies[i].stats.setExp(this.allies[i].stats.getExp() + n);
                    }
                    GraphicsUtil.addRewards(this.allies[i].stats, this.battleLog);
                }
                this.inventory.addGold(n9);
                this.messageIndex = 0;
                for (int i = 0; i < this.slotCount; ++i) {
                    if (BattleScene.isStunned(this.allies[i])) continue;
                    this.allies[i].sprite = null;
                    this.allies[i].sprite = BattleScene.loadSprite(this.allies[i].sprite, "battle/effect/", this.allies[i].stats.fightImage3, this.allies[i].getFrameWidth(), this.allies[i].getFrameHeight());
                    this.allies[i].sprite.setPosition(this.allies[i].getBaseX(), this.allies[i].getBaseY());
                }
                this.playMusic("2201004.mid", 1);
                this.visible = true;
                return;
            }
            case 4: {
                if (this.battleLog == null) {
                    this.battleLog = new Vector();
                }
                this.battleLog.addElement(GameText.wipeOut());
                this.messageIndex = 0;
                this.animStep = 0;
                for (int i = 0; i < this.slotCount; ++i) {
                    if (!BattleScene.isStunned(this.allies[i])) continue;
                    this.allies[i].stats.setHp(1);
                }
                if (this.frameBuffer == null) {
                    this.frameBuffer = filledArray(this.frameWidth, this.frameHeight, 1426063360);
                }
                this.visible = false;
                return;
            }
        }
    }

	// Each effect entry holds the values { countdown, effect width, effect height, second width,
	// second height, x offset, y offset, flag, colour }, the effect image and the second image.
	private void loadEffect ()
	{
		Vector list = new ActionDataLoader().load(battleStep);

		int[] effectData = (int[]) list.elementAt(0);
		countdown = effectData[0];
		activeUnit.setEffectOffset(effectData[5] + offsetX, effectData[6] + offsetY);
		
		activeUnit.setEffectType(effectData[7]);

		effectSprite = this.loadSprite(effectSprite, "battle/effect/", (String) list.elementAt(1), effectData[1], effectData[2]);

		if (activeUnit.getSide() == 0)
		{
			String effect2 = (String) list.elementAt(2);
			
			if (activeUnit.action == 2)
			effect2 = activeUnit.stats.fightImage7;
			
			if (!effect2.equals(""))
			{
				backSprite2 = this.loadSprite(backSprite2, "battle/effect/", effect2, effectData[3], effectData[4]);
			}
		}

		else if (activeUnit.getSide() == 1)
		{
			if (effectSprites == null)
				effectSprites = new TopLeftSprite[slotCount];
			switch (actionType)
			{
			case 1:
				effectSprites[0] = this.loadSprite(effectSprites[0],
						"battle/effect/", allies[activeUnit.target].stats.fightImage6,
						allies[activeUnit.target].getFrameWidth(),
						allies[activeUnit.target].getFrameHeight());
				break;
			case 2:
				for (int i = 0; i < effectSprites.length; i++)
				{
					effectSprites[i] = this.loadSprite(effectSprites[i],
							"battle/effect/", allies[i].stats.fightImage6,
							allies[i].getFrameWidth(), allies[i].getFrameHeight());
				}
				break;
			}
		}

		for (int i = 0; i < this.enemyCount; i++)
		{
			if (isStunned(this.enemies[i]))
				continue;

			damageTable2[i] = loadMonsterPixels(enemies[i].stats.imageFile, effectData[8]);
		}

		AnimScript.getInstance().load(this.battleStep);
	}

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
                battleInfo.calculate(activeUnit, allies[activeUnit.target]);
                effectActive[outCount] = battleInfo.isHit();
                hasTrail[outCount] = battleInfo.isHit();
                autoBattle = battleInfo.isCritical();
                activeFlags[outCount] = battleInfo.isTargetAbsent();
                layoutNumber(outCount, battleInfo.getDamage(), allies[activeUnit.target].sprite, 0);
                outCount = 1;
                break;
            }
            case 2:
            case 4: {
                // 我方全体（可能跳过气绝）
                for (int i = 0; i < slotCount; i++) {
                    battleInfo.calculate(activeUnit, allies[i]);
                    effectActive[i] = battleInfo.isHit();
                    // hasTrail 按输出序号索引，供 layoutNumber 读取
                    hasTrail[outCount] = battleInfo.isHit();
                    autoBattle = battleInfo.isCritical();
                    activeFlags[i] = battleInfo.isTargetAbsent();
                    if (actionType == 2) {
                        if (!isStunned(allies[i])) {
                            layoutNumber(outCount, battleInfo.getDamage(), allies[i].sprite, 0);
                            outCount++;
                        }
                    } else if (actionType == 4) {
                        layoutNumber(outCount, battleInfo.getDamage(), allies[i].sprite, 0);
                        outCount++;
                    }
                }
                break;
            }
            case 5: {
                // 敌方单体
                battleInfo.calculate(activeUnit, enemies[activeUnit.target]);
                effectActive[outCount] = battleInfo.isHit();
                hasTrail[outCount] = battleInfo.isHit();
                autoBattle = battleInfo.isCritical();
                activeFlags[outCount] = battleInfo.isTargetAbsent();
                layoutNumber(outCount, battleInfo.getDamage(), enemies[activeUnit.target].sprite, 1);
                outCount = 1;
                break;
            }
            case 6: {
                // 敌方全体（跳过不可见）
                for (int i = 0; i < enemyCount; i++) {
                    if (enemies[i].sprite.isVisible()) {
                        battleInfo.calculate(activeUnit, enemies[i]);
                        effectActive[i] = battleInfo.isHit();
                        // hasTrail 按输出序号索引，供 layoutNumber 读取
                        hasTrail[outCount] = battleInfo.isHit();
                        autoBattle = battleInfo.isCritical();
                        activeFlags[i] = battleInfo.isTargetAbsent();
                        layoutNumber(outCount, battleInfo.getDamage(), enemies[i].sprite, 1);
                        outCount++;
                    }
                }
                break;
            }
        }

        // 填充状态标签
        if (activeUnit.action == 0) {
            // 我方 — 默认说明文字
            if (autoBattle) {
                statusText = GameText.criticalHit();
            }
        } else if (activeUnit.action == 1) {
            // 敌方
            statusText = new Skill(activeUnit.actionId).name;
        }
    }

    /**
     * 构建单条伤害数字的屏幕坐标（targetType：0=我方，1=敌方）
     */
    private void layoutNumber(int index, int value, TopLeftSprite sprite, int targetType) {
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
                    battleInfo.apply(activeUnit, allies[activeUnit.target]);
                }
                allies[activeUnit.target].refresh();
                break;
            }
            case 2: {
                for (int i = 0; i < slotCount; i++) {
                    if (!isStunned(allies[i])) {
                        if (effectActive[i]) {
                            battleInfo.apply(activeUnit, allies[i]);
                        }
                        allies[i].refresh();
                    }
                }
                break;
            }
            case 3: {
                if (isStunned(allies[activeUnit.target])) {
                    if (effectActive[0]) {
                        battleInfo.apply(activeUnit, allies[activeUnit.target]);
                    }
                    allies[activeUnit.target].refresh();
                }
                break;
            }
            case 4: {
                for (int i = 0; i < slotCount; i++) {
                    if (isStunned(allies[i])) {
                        if (effectActive[i]) {
                            battleInfo.apply(activeUnit, allies[i]);
                        }
                        allies[i].refresh();
                    }
                }
                break;
            }
            case 5: {
                if (effectActive[0]) {
                    battleInfo.apply(activeUnit, enemies[activeUnit.target]);
                }
                enemies[activeUnit.target].refresh();
                // 敌方单体行动后的气绝检测
                if (isStunned(enemies[activeUnit.target])) {
                    damageTable2[activeUnit.target] =
                        loadMonsterPixels(enemies[activeUnit.target].stats.imageFile, 0);
                    delayFrames = 5;
                    doneFlags[activeUnit.target] = true;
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
                        enemies[i].refresh();
                        // 逐目标气绝检测
                        if (isStunned(enemies[i])) {
                            damageTable2[i] = loadMonsterPixels(enemies[i].stats.imageFile, 0);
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
                statusText = allies[activeAllyIndex].stats.getName() + GameText.inAction();
                break;
            case 1:
                switch (actionType) {
                    case 1:
                    case 3:
                        statusText = GameText.targetLabel() + allies[activeEnemyIndex].stats.getName();
                        break;
                    case 2:
                    case 4:
                        statusText = GameText.ourSide();
                        break;
                    case 5:
                        statusText = enemies[activeEnemyIndex].stats.getName();
                        break;
                    case 6:
                        statusText = GameText.enemySide();
                        break;
                }
                break;
            case 2:
                if (effects2.size() > 0) {
                    statusText = ((Skill) effects2.elementAt(gridLeft)).description;
                }
                break;
            case 3:
                if (itemList.size() > 0) {
                    statusText = ((Item) itemList.elementAt(cardIndex)).description;
                }
                break;
        }
    }

    final void render(){

        drawBackground();

        drawUnits();

        drawEffects();

        drawPanel();

            if(state == 1){
                drawTitle();
                graphics.setColor(0xffffff);
                switch(labelType){
                    case 0:
                    case 1:
                        graphics.drawString(statusText, SoundManager.messagePos[2], SoundManager.messagePos[3], Graphics.HCENTER | Graphics.TOP);
                        break;

                    case 2:
                    case 3:
                    {
                        // Text longer than one line scrolls in from the right, then moves along one character at a time.
                        int strLen;
                        if ((strLen = statusText.length()) <= charsPerLine) {
                            graphics.drawString(statusText, SoundManager.messagePos[2], SoundManager.messagePos[3], Graphics.HCENTER | Graphics.TOP);
                        } else if (strLen - scrollPos >= charsPerLine) {
                            graphics.drawSubstring(statusText, scrollPos, charsPerLine - bonusExp, SoundManager.messagePos[2] - 80 + bonusExp * charWidth, SoundManager.messagePos[3], Graphics.LEFT | Graphics.TOP);
                        } else if (scrollPos < strLen) {
                            graphics.drawSubstring(statusText, scrollPos, strLen - scrollPos - bonusExp, SoundManager.messagePos[2] - 80 + bonusExp * charWidth, SoundManager.messagePos[3], Graphics.LEFT | Graphics.TOP);
                        }
                        endTime = System.currentTimeMillis();
                        if (endTime - lastScrollTime > 300 + (scrollPos == 0 ? (bonusExp == 0) ? 1700 : 0 : 0)) {
                            lastScrollTime = endTime;
                            if (--bonusExp < 0) {
                                bonusExp = 0;
                                ++scrollPos;
                            }
                            if (scrollPos >= strLen + 3) {
                                scrollPos = 0;
                                bonusExp = charsPerLine - 1;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            else if(state == 2){
                // During the action-execution state, draw the label text according to the sub-state.
                if(actionState == 2){
                    if(activeUnit.action == 0){
                        if(autoBattle && countdown > 1){
                            drawTitle();
                            graphics.setColor(0xffcc99);
                            graphics.drawString(statusText, SoundManager.messagePos[2], SoundManager.messagePos[3], Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                    else if(activeUnit.action == 1 && countdown > 1){
                        drawTitle();
                        graphics.setColor(0xffff00);
                        graphics.drawString(statusText, SoundManager.messagePos[2], SoundManager.messagePos[3], Graphics.HCENTER | Graphics.TOP);
                    }
                }
                else if(actionState == 5 && currentTime - lastTickTime < 500L){
                    drawTitle();
                    graphics.setColor(0xffffff);
                    graphics.drawString(statusText, SoundManager.messagePos[2], SoundManager.messagePos[3], Graphics.HCENTER | Graphics.TOP);
                }
            } else if (state == 3 || state == 4) {

                drawTitle();
                graphics.setColor(0xffffff);
                if (battleLog.size() > 0 && messageIndex < battleLog.size()) {
                    graphics.drawString((String) battleLog.elementAt(messageIndex), SoundManager.messagePos[2], SoundManager.messagePos[3], Graphics.HCENTER | Graphics.TOP);
                }
            }
            if (state == 1) {
                switch (labelType) {
                    case 0: {
                        drawCursor(allies[activeAllyIndex].sprite, false, 0, 0);
                        break;
                    }
                    case 1: {
                        drawCursor(allies[activeAllyIndex].sprite, true, 0, 0);
                        switch (actionType) {
                            case 1:
                            case 3: {
                                drawCursor(allies[activeEnemyIndex].sprite, false, -5, 5);
                                break;
                            }
                            case 2:
                            case 4: {
                                for (int i2 = 0; i2 < slotCount; ++i2) {
                                    drawCursor(allies[i2].sprite, false, -5, 5);
                                }
                                break;
                            }
                            case 5: {
                                drawCursor(enemies[activeEnemyIndex].sprite, false, 0, 15);
                                break;
                            }
                            case 6: {
                                for (int i2 = 0; i2 < enemyCount; ++i2) {
                                    if (!isStunned(enemies[i2]) && ((Layer)enemies[i2].sprite).isVisible()) {
                                        drawCursor(enemies[i2].sprite, false, 0, 15);
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 2: {
                        drawCursor(allies[activeAllyIndex].sprite, false, 0, 0);
                        break;
                    }
                    case 3: {
                        drawCursor(allies[activeAllyIndex].sprite, false, 0, 0);
                        break;
                    }
                    default:
                        break;
                }
            }
            if(state == 2){
                if(drawMode == 0){
                    if(countdown > 0){
                        AnimScript.getInstance().play(graphics, battleStep, countdown, cellGrid[frameIndex][1], activeUnit.target, allies, enemies, backSprite2, effectSprite, damageTable2, effectActive);
                    }
                }
                else if(drawMode == 1 && countdown > 0){
                    AnimScript.getInstance().playGroup(graphics, countdown, cellGrid[frameIndex][1], activeUnit.target, allies, enemies, effectSprites, effectSprite, damageTable2, effectActive);
                }
                if(hasTrails){
                    for(int i = 0; i < outCount; i++){
                        if(hasTrail[i]){
                            int[] entry = damageTable[i];
                            int[] digitFrames = digits[i];
                            TopLeftSprite numberSprite = null;
                            if(entry[0] >= 0){
                                numberSprite = defendIcon;
                            }
                            else if(entry[0] < 0){
                                numberSprite = backSprite;
                            }
                            if(autoBattle){
                                numberSprite = guardSprite;
                            }
                            int[] offsets;
                            if((offsets = lookupPattern(entry[3], entry[4])) != null){
                                // Digits are drawn right to left, each lifted by its own bounce offset.
                                for(int j = entry[3]; j >= 1; j--){
                                    int gap = 0;
                                    int width = ((Layer)numberSprite).getWidth() * j;
                                    paintNumber(graphics, numberSprite, digitFrames[j], entry[1] - width, entry[2] - offsets[j - 1] * 3, 0, 24);
                                }
                            }
                        }
                        else{
                            int[] entry = damageTable[i];
                            int[] offsets;
                            if((offsets = lookupPattern(0, entry[4])) != null){
                                ((Layer)arrow).setPosition(entry[1] - ((Layer)arrow).getWidth() / 2, entry[2] - offsets[0] * 3);
                                arrow.paint(graphics);
                            }
                        }
                    }
                }
                // Apply fade to killed enemies.

                for(int i = 0; i < enemyCount; i++){
                    if(doneFlags[i]){
                        damageTable2[i] = fadeAlpha(damageTable2[i], 50);
                        graphics.drawRGB(damageTable2[i], 0, ((Layer)enemies[i].sprite).getWidth(), ((Layer)enemies[i].sprite).getX(), ((Layer)enemies[i].sprite).getY(), ((Layer)enemies[i].sprite).getWidth(), ((Layer)enemies[i].sprite).getHeight(), true);
                    }
                }
            }

        if (needsRedraw) {
            ((Layer)confirmFrame).setPosition(stateBgX, 220 + TitleScreen.offsetY - ((Layer)confirmFrame).getHeight());
            confirmFrame.paint(graphics);
            switch (lastPhase) {
                case (0): {
                    int i = 0;
                    while (i < slotCount) {
                        allies[i].updateStats();
                        final BattleCharacter actorAlias = allies[i].stats;
                        final int offX = i * 60;
                        // Draw the ally's portrait, its frame chosen by the unit's state.
                        TopLeftSprite portrait = loadSprite(null, "battle/", actorAlias.heroImage, 54, 29);
                        switch (allies[i].getCondition()) {
                            case 0: {
                                portrait.setFrame(0);
                                break;
                            }
                            case 1: {
                                portrait.setFrame(2);
                                break;
                            }
                            case 2: {
                                portrait.setFrame(3);
                                break;
                            }
                            case 3: {
                                portrait.setFrame(1);
                                break;
                            }
                            default:
                                break;
                        }
                        ((Layer)portrait).setPosition(partyPos[0] + offX, partyPos[1]);
                        portrait.paint(graphics);
                        ((Layer)bar).setPosition(partyPos[2] + offX, partyPos[3]);
                        bar.paint(graphics);
                        paintNumber(graphics, attackIcon, actorAlias.getHp(), partyPos[4] + offX, partyPos[5], -1, 24);
                        paintNumber(graphics, attackIcon, allies[i].getMaxHp(), partyPos[6] + offX, partyPos[7], -1, 24);
                        // Draw HP bar using barRed as the progressive fill texture.
                        paintGauge(graphics, barRed, actorAlias.getHp(), allies[i].getMaxHp(), partyPos[8] + offX, partyPos[9], 52);
                        paintNumber(graphics, attackIcon, actorAlias.getMp(), partyPos[10] + offX, partyPos[11], -1, 24);
                        paintNumber(graphics, attackIcon, allies[i].getMaxMp(), partyPos[12] + offX, partyPos[13], -1, 24);
                        // Draw MP bar using barBlue as the progressive fill texture.
                        paintGauge(graphics, barBlue, actorAlias.getMp(), allies[i].getMaxMp(), partyPos[14] + offX, partyPos[15], 52);
                        // Draw buff / status icon list.
                        final Vector buffs = allies[i].getStatusEffects();
                        if (buffs != null) {
                            for (int b = 0; b < buffs.size(); b++) {
                                final BattleUtil buff = (BattleUtil)buffs.elementAt(b);
                                if (buff == null || buff.iconFrame < 0) {
                                    continue;
                                }
                                highlight.setFrame(buff.iconFrame);
                                ((Layer)highlight).setPosition(partyPos[0] + offX + (b * ((Layer)highlight).getWidth() / 2), partyPos[1]);
                                highlight.paint(graphics);
                            }
                        }
                        ++i;
                    }
                    break;
                }

                case (2):{
                    updateLabel();
                    ((Layer)confirmFrame).setPosition(stateBgX, 220 + TitleScreen.offsetY - ((Layer)confirmFrame).getHeight());
                    confirmFrame.paint(graphics);
                    ((Layer)hintSprite).setPosition(mpCostX, mpCostY);
                    hintSprite.paint(graphics);
                    if (effects2.size() > 0) {
                        // Number of entries on the shown page; the last page may be partly filled.
                        int onPage;
                        if (currentPage == clickIndex - 1) {
                            if (effects2.size() % columnSpacing != 0) {
                                onPage = effects2.size() % columnSpacing;
                            } else {
                                onPage = columnSpacing;
                            }
                        } else {
                            onPage = columnSpacing;
                        }
                        for (int k = 0; k < onPage; k++) {
                            int index = currentPage * columnSpacing + k;
                            Skill skill = (Skill) effects2.elementAt(index);
                            int col = k % fontScale;
                            int row = k / fontScale;
                            graphics.setColor(0xffffff);
                            if (gridLeft == index) {
                                graphics.drawRGB(cursorPixels, 0, cellWidth, listPos[0] + col * 88, listPos[1] + row * 19, cellWidth, cellHeight, true);
                                paintNumber(graphics, costIcon, skill.mpCost, listPos[6], listPos[7], -1, 24);
                                graphics.setColor(0xffcc33);
                                if (bonusGold != gridLeft) {
                                    bonusGold = gridLeft;
                                    scrollPos = 0;
                                    bonusExp = 0;
                                }
                            }
                            shadow.setFrame(skill.icon);
                            ((Layer)shadow).setPosition(listPos[2] + col * 88, listPos[3] + row * 19);
                            shadow.paint(graphics);
                            // Grey out skills the active ally cannot afford.
                            if (allies[activeAllyIndex].stats.getMp() < skill.mpCost) {
                                graphics.setColor(0x666666);
                            }
                            graphics.drawString(skill.name, listPos[4] + col * 88, listPos[5] + row * 19, Graphics.LEFT | Graphics.TOP);
                        }
                        if (currentPage > 0) {
                            crossHair.setFrame(0);
                            ((Layer)crossHair).setPosition(arrowPos[0], arrowPos[1]);
                            crossHair.paint(graphics);
                        }
                        if (currentPage < clickIndex - 1) {
                            crossHair.setFrame(1);
                            ((Layer)crossHair).setPosition(arrowPos[2], arrowPos[3]);
                            crossHair.paint(graphics);
                        }
                    }
                    break;
                }
                case (3): {
                    updateLabel();
                    if (itemList.size() > 0) {
                        int onPage;
                        if (cardPage == pageCount - 1) {
                            if (itemList.size() % itemsPerPage != 0) {
                                onPage = itemList.size() % itemsPerPage;
                            } else {
                                onPage = itemsPerPage;
                            }
                        } else {
                            onPage = itemsPerPage;
                        }
                        for (int k = 0; k < onPage; k++) {
                            int index = cardPage * itemsPerPage + k;
                            int col = k % fontScale;
                            int row = k / fontScale;
                            graphics.setColor(0xffffff);
                            if (cardIndex == index) {
                                graphics.drawRGB(cursorPixels, 0, cellWidth, listPos[0] + col * 88, listPos[1] + row * 19, cellWidth, cellHeight, true);
                                graphics.setColor(0xffcc33);
                                if (bonusGold != cardIndex) {
                                    bonusGold = cardIndex;
                                    scrollPos = 0;
                                    bonusExp = 0;
                                }
                            }
                            itemIcon.setFrame(((Item) itemList.elementAt(index)).type);
                            ((Layer)itemIcon).setPosition(listPos[2] + col * 88, listPos[3] + row * 19);
                            itemIcon.paint(graphics);
                            graphics.drawString(((Item) itemList.elementAt(index)).name, listPos[4] + col * 88, listPos[5] + row * 19, Graphics.LEFT | Graphics.TOP);
                            // Quantity held of this item.
                            int count = ((Integer) effects.elementAt(index)).intValue();
                            paintNumber(graphics, attackIcon, count, listPos[8] + col * 88 + (fontScale == 1 ? 20 : 0), listPos[9] + row * 19, -1, 24);
                        }
                        if (cardPage > 0) {
                            crossHair.setFrame(0);
                            ((Layer)crossHair).setPosition(arrowPos[0], arrowPos[1]);
                            crossHair.paint(graphics);
                        }
                        if (cardPage < pageCount - 1) {
                            crossHair.setFrame(1);
                            ((Layer)crossHair).setPosition(arrowPos[2], arrowPos[3]);
                            crossHair.paint(graphics);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            needsRedraw = false;
        }
        if (GameScreen.instance != null) {
            GameScreen.instance.paintWeather(0, 20, 176, 100, 50, graphics, 0, 0, false);
        }
        TitleScreen.drawFrame(graphics);
        if (debugMode) {
            graphics.drawImage(bannerImage, 88 + TitleScreen.offsetX, 100 + TitleScreen.offsetY, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(bottomImage, 88 + TitleScreen.offsetX, 65 + TitleScreen.offsetY, Graphics.HCENTER | Graphics.TOP);
        }
    }
    
    // Draw a fixed-size cursor aligned to the target body sprite.

    private void drawCursor(TopLeftSprite sprite, boolean offset, int dx, int dy){
        int x = ((Layer)sprite).getX() + (((Layer)sprite).getWidth() - ((Layer)cursor).getWidth()) / 2 + dx;
        int y = ((Layer)sprite).getY() - dy;
        cursor.setFrame(offset ? 1 : 0);
        ((Layer)cursor).setPosition(x, y);
        cursor.paint(graphics);
    }

    public final void drawBackground(){
        background.paint(graphics);
    }

    // Draw the frame behind the status label.

    public final void drawTitle(){

        ((Layer)hitEffect).setPosition(SoundManager.messagePos[0], SoundManager.messagePos[1]);
        hitEffect.paint(graphics);

    }

    public final void drawUnits(){
        for(int i = 0; i < slotCount; i++){
            if(isActive(allies[i])){
                allies[i].sprite.nextFrame();
            }
            allies[i].sprite.paint(graphics);
        }
    }

    public final void drawEffects(){
        int i = 0;
        // Draw enemy sprites.
        while(i < enemyCount){
            enemies[i].sprite.paint(graphics);
            i++;
        }

        int j = 0;
        // Draw one status icon per standing enemy, cycling through its list.
        while(j < enemyCount){
            if(!isStunned(enemies[j]) && (((Layer)enemies[j].sprite).isVisible())){
                Vector myV;
                if((myV = enemies[j].getStatusEffects()) != null && (myV.size() > 0)){
                    BattleUtil myD;
                    if((myD = (BattleUtil)myV.elementAt(actionCount2 % myV.size())) != null){
                        if(myD.iconFrame >= 0){
                            highlight.setFrame(myD.iconFrame);
                            ((Layer)highlight).setPosition(((Layer)enemies[j].sprite).getX(), enemies[j].getBaseY() + ((enemies[j].getFrameHeight() / 2 + expGained) / 4));
                            highlight.paint(graphics);
                        }
                    }
                }
            }
            j++;
        }
    }

    final void drawPanel(){

        ((Layer)commandBottom).setPosition(SoundManager.commandPos[0], SoundManager.commandPos[1]);
        commandBottom.paint(graphics);

        if(state == 2){

            graphics.drawRGB(overlayPixels, 0, overlayWidth, SoundManager.commandPos[4], SoundManager.commandPos[5], overlayWidth, overlayHeight, true);

        }
        else if(state == 1){

            bottomBanner.setFrame(actionCount);
            ((Layer)bottomBanner).setPosition(commandPos[2] + (actionCount * 31), commandPos[3]);
            bottomBanner.paint(graphics);
        }
    }

    private static boolean isStunned(BattleEffect unit){
        if(unit.getCondition() == 2){
            return true;
        }
        return false;
    }

    private static boolean isActive(BattleEffect unit){
        if (unit == null) {
            return false;
        }
        if(!unit.canAct()){
            return false;
        }
        return true;
    }

    final void update()
    {
        switch (this.state)
        {
        case 0:
            // 按步骤逐帧加载战斗资源
            BattleScene scene = this;
            switch (scene.hudOffset)
            {
            case 0:
                BattleScene loader = scene;

                try
                {
                    // 关卡配置：敌人数目、每个敌人的ID与坐标、背景图、背景音乐
                    Vector stageData = new BattleDataLoader().loadTeam(loader.seed);

                    Vector stage = stageData;
                    int[] layout = (int[])stageData.elementAt(0);
                    String backgroundFile = (String)stage.elementAt(1);
                    loader.background = loadSprite(loader.background, "battle/background/", backgroundFile, 0, 0);
                    ((Layer)loader.background).setPosition(backgroundX, backgroundY);
                    loader.bgmName = (String)stage.elementAt(2);
                    loader.enemyCount = layout[0];
                    loader.enemies = new BattleEffect[loader.enemyCount];
                    int index = 0;


                    while (true)
                    {
                        if (index >= loader.enemyCount)
                        {
                            break;
                        }

                        // 每个敌人占三项：ID、X、Y
                        int monsterId = layout[1 + index * 3];
                        int x = layout[index * 3 + 2] + offsetX;
                        int y = layout[index * 3 + 3] + offsetY;
                        loader.enemies[index] = new BattleEffect();
                        loader.enemies[index].setSide(1);
                        loader.enemies[index].stats = loadMonsterData(monsterId, loader.enemies[index]);
                        loader.enemies[index].setBaseX(x);
                        loader.enemies[index].setBaseY(y);
                        int[] bounds = loader.enemies[index].getBounds();
                        BattleEffect unit = loader.enemies[index];
                        bounds[0] += offsetX;
                        bounds[1] += offsetY;
                        bounds[2] += offsetX;
                        bounds[3] += offsetY;
                        unit.setBounds(bounds);
                        loader.enemies[index].refresh();
                        ++index;
                    }
                }
                catch (Exception e)
                {
                    System.err.println(new StringBuffer().append("iMonsterCount = ").append(loader.enemyCount).toString());
                    e.printStackTrace();
                }

                ++scene.hudOffset;
                break;
            case 1:
                // 战斗中触发的剧情事件
                BattleScene eventScene = scene;
                scene.paused = false;
                Vector events = new BattleDataLoader().loadEffects(eventScene.seed);

                eventScene.effects3 = events;
                eventScene.dirty = EffectGroup.hasActive(eventScene.effects3);
                ++scene.hudOffset;
                break;
            case 2:
                scene.loadSlots();
                ++scene.hudOffset;
                break;
            case 3:
                scene.frameCounter = scene.slotCount + scene.enemyCount;
                scene.cellGrid = new int[scene.frameCounter][3];
                scene.doneFlags = new boolean[scene.slotCount >= scene.enemyCount ? scene.slotCount : scene.enemyCount];
                scene.effectActive = new boolean[scene.slotCount >= scene.enemyCount ? scene.slotCount : scene.enemyCount];
                scene.hasTrail = new boolean[scene.slotCount >= scene.enemyCount ? scene.slotCount : scene.enemyCount];
                scene.activeFlags = new boolean[scene.slotCount >= scene.enemyCount ? scene.slotCount : scene.enemyCount];
                scene.damageTable = new int[scene.slotCount >= scene.enemyCount ? scene.slotCount : scene.enemyCount][5];
                scene.digits = new int[scene.slotCount >= scene.enemyCount ? scene.slotCount : scene.enemyCount][8];
                scene.damageTable2 = new int[scene.enemyCount][];
                scene.selectedIndex = 0;
                scene.expGained = 15;
                scene.actionCount2 = 0;
                scene.setState((byte)0);
                ++scene.hudOffset;
                break;
            case 4:
                scene.commandBottom = loadSprite(scene.commandBottom, "battle/", "command_bottom.png", 0, 0);
                scene.bottomBanner = loadSprite(scene.bottomBanner, "battle/", "command_select.png", 23, 12);
                scene.cursor = loadSprite(scene.cursor, "battle/", "finger.png", 15, 14);
                scene.barRed = loadSprite(scene.barRed, "current/", "bar_red.png", 1, 3);
                scene.barBlue = loadSprite(scene.barBlue, "current/", "bar_blue.png", 1, 3);
                scene.costIcon = loadSprite(scene.costIcon, "current/", "red_number_s.png", 7, 7);
                ++scene.hudOffset;
                break;
            case 5:
                scene.backSprite = loadSprite(scene.backSprite, "current/", "green_number_m.png", 7, 10);
                scene.attackIcon = loadSprite(scene.attackIcon, "current/", "white_number_s.png", 7, 7);
                scene.defendIcon = loadSprite(scene.defendIcon, "current/", "white_number_m.png", 7, 10);
                scene.guardSprite = loadSprite(scene.guardSprite, "current/", "white_number_l.png", 9, 13);
                ++scene.hudOffset;
                break;
            case 6:
                scene.arrow = loadSprite(scene.arrow, "battle/", "miss.png", 0, 0);
                scene.bar = loadSprite(scene.bar, "battle/", "bar.png", 0, 0);
                scene.confirmFrame = loadSprite(scene.confirmFrame, "battle/", "state_bg.png", 0, 0);
                ++scene.hudOffset;
                break;
            case 7:
                scene.hitEffect = loadSprite(scene.hitEffect, "battle/", "msg_bg.png", 0, 0);
                scene.hintSprite = loadSprite(scene.hintSprite, "battle/", "mp_cost.png", 0, 0);
                scene.highlight = loadSprite(scene.highlight, "battle/", "state_icon.png", 15, 20);
                ++scene.hudOffset;
                break;
            case 8:
                scene.itemIcon = loadSprite(scene.itemIcon, "current/", "item_icon.png", 13, 13);
                scene.shadow = loadSprite(scene.shadow, "current/", "skill_icon.png", 13, 13);
                scene.crossHair = loadSprite(scene.crossHair, "info/", "info_updown.png", 11, 7);
                scene.cursorPixels = filledArray(scene.cellWidth, scene.cellHeight, -2007556337);
                ++scene.hudOffset;
                break;
            case 9:
                scene.itemList = new Vector();
                scene.effects = new Vector();
                scene.effects2 = new Vector();
                scene.battleInfo = new GraphicsUtil();
                scene.inventory = RPGMIDlet.instance.inventory;
                ++scene.hudOffset;
                break;
            case 10:
                scene.playMusic(scene.bgmName, -1);
                scene.setState((byte)2);
                break;
            default:
                break;
            }

            try
            {
                scene.bannerImage = Image.createImage("/images/service/buy_confirm.png");
                scene.bottomImage = Image.createImage("/images/service/buy_relive.png");
                break;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return;
            }
        case 1:
            advanceFrame();
            return;
        case 2:
            advanceFrame();
            updateState();
            return;
        case 3:
            return;
        case 4:
            if (++animStep > 40)
            {
                pause();
                System.gc();
            }
            break;
        default:
            break;
        }
    }

    // Main loop: polls the keys (acting only after a short repeat delay), handles them for the
    // current state, draws, flushes and then sleeps for one frame.
    public final void runLoop() {
        while (!this.ended) {
            try {
                this.update();
                BattleScene scene = this;
                int input = GameCanvas.pollKeyAction();
                if (++scene.round > 3) {
                    switch (scene.state) {
                        case ST_SELECT:
                            int key = input;
                            BattleScene self = scene;
                            switch (key) {
                                case 4:
                                    switch (self.labelType) {
                                        case 0:
                                            if (--self.actionCount < 0) {
                                                self.actionCount = 4;
                                            }
                                            if (self.actionPending) {
                                                self.updateLabel();
                                                self.actionPending = false;
                                                break;
                                            }
                                            break;
                                        case 1:
                                            if (self.actionType == 5) {
                                                do {
                                                    self.activeEnemyIndex--;
                                                    if (self.activeEnemyIndex < 0) {
                                                        self.activeEnemyIndex = self.enemyCount - 1;
                                                    }
                                                } while (isStunned(self.enemies[self.activeEnemyIndex])
                                                        || !((Layer) self.enemies[self.activeEnemyIndex].sprite)
                                                                .isVisible());
                                            } else if (self.actionType == 1 || self.actionType == 3) {
                                                self.activeEnemyIndex--;
                                                if (self.activeEnemyIndex < 0) {
                                                    self.activeEnemyIndex = self.slotCount - 1;
                                                }
                                            }
                                            self.updateLabel();
                                            break;
                                        case 2:
                                            self.gridLeft--;
                                            if (self.gridLeft < 0) {
                                                self.gridLeft = 0;
                                                self.currentPage = 0;
                                            } else {
                                                self.currentPage = self.gridLeft / self.columnSpacing;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        case 3:
                                            self.cardIndex--;
                                            if (self.cardIndex < 0) {
                                                self.cardIndex = 0;
                                                self.cardPage = 0;
                                            } else {
                                                self.cardPage = self.cardIndex / self.itemsPerPage;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 32:
                                    switch (self.labelType) {
                                        case 0:
                                            self.actionCount++;
                                            if (self.actionCount > 4) {
                                                self.actionCount = 0;
                                            }
                                            if (self.actionPending) {
                                                self.updateLabel();
                                                self.actionPending = false;
                                                break;
                                            }
                                            break;
                                        case 1:
                                            if (self.actionType == 5) {
                                                do {
                                                    self.activeEnemyIndex++;
                                                    if (self.activeEnemyIndex > self.enemyCount - 1) {
                                                        self.activeEnemyIndex = 0;
                                                    }
                                                } while (isStunned(self.enemies[self.activeEnemyIndex])
                                                        || !((Layer) self.enemies[self.activeEnemyIndex].sprite)
                                                                .isVisible());
                                            } else if (self.actionType == 1 || self.actionType == 3) {
                                                self.activeEnemyIndex++;
                                                if (self.activeEnemyIndex > self.slotCount - 1) {
                                                    self.activeEnemyIndex = 0;
                                                }
                                            }
                                            self.updateLabel();
                                            break;
                                        case 2:
                                            self.gridLeft++;
                                            if (self.gridLeft > self.gridTop - 1) {
                                                self.gridLeft = self.gridTop - 1;
                                                self.currentPage = self.clickIndex - 1;
                                            } else {
                                                self.currentPage = self.gridLeft / self.columnSpacing;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        case 3:
                                            self.cardIndex++;
                                            if (self.cardIndex > self.cardTotal - 1) {
                                                self.cardIndex = self.cardTotal - 1;
                                                self.cardPage = self.pageCount - 1;
                                            } else {
                                                self.cardPage = self.cardIndex / self.itemsPerPage;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 64:
                                    switch (self.labelType) {
                                        case 1:
                                            if (self.actionType == 5) {
                                                do {
                                                    self.activeEnemyIndex++;
                                                    if (self.activeEnemyIndex > self.enemyCount - 1) {
                                                        self.activeEnemyIndex = 0;
                                                    }
                                                } while (isStunned(self.enemies[self.activeEnemyIndex])
                                                        || !((Layer) self.enemies[self.activeEnemyIndex].sprite)
                                                                .isVisible());
                                            } else if (self.actionType == 1 || self.actionType == 3) {
                                                self.activeEnemyIndex++;
                                                if (self.activeEnemyIndex > self.slotCount - 1) {
                                                    self.activeEnemyIndex = 0;
                                                }
                                            }
                                            self.updateLabel();
                                            break;
                                        case 2:
                                            if (self.gridLeft > 0
                                                    && (self.gridLeft + 1) % self.columnSpacing == 0) {
                                                self.gridLeft++;
                                            } else {
                                                self.gridLeft += self.fontScale;
                                            }
                                            if (self.gridLeft > self.gridTop - 1) {
                                                self.gridLeft = 0;
                                                self.currentPage = 0;
                                            } else {
                                                self.currentPage = self.gridLeft / self.columnSpacing;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        case 3:
                                            self.cardIndex += self.fontScale;
                                            if (self.cardIndex > self.cardTotal - 1) {
                                                self.cardIndex = 0;
                                                self.cardPage = 0;
                                            } else {
                                                self.cardPage = self.cardIndex / self.itemsPerPage;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (self.labelType) {
                                        case 1:
                                            if (self.actionType == 5) {
                                                do {
                                                    self.activeEnemyIndex--;
                                                    if (self.activeEnemyIndex < 0) {
                                                        self.activeEnemyIndex = self.enemyCount - 1;
                                                    }
                                                } while (isStunned(self.enemies[self.activeEnemyIndex])
                                                        || !((Layer) self.enemies[self.activeEnemyIndex].sprite)
                                                                .isVisible());
                                            } else if (self.actionType == 1 || self.actionType == 3) {
                                                self.activeEnemyIndex--;
                                                if (self.activeEnemyIndex < 0) {
                                                    self.activeEnemyIndex = self.slotCount - 1;
                                                }
                                            }
                                            self.updateLabel();
                                            break;
                                        case 2:
                                            if (self.gridLeft > 0 && self.gridLeft % self.columnSpacing == 0) {
                                                self.gridLeft--;
                                            } else {
                                                self.gridLeft -= self.fontScale;
                                            }
                                            if (self.gridLeft < 0) {
                                                self.gridLeft = self.gridTop - 1;
                                                self.currentPage = self.clickIndex - 1;
                                            } else {
                                                self.currentPage = self.gridLeft / self.columnSpacing;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        case 3:
                                            self.cardIndex -= self.fontScale;
                                            if (self.cardIndex < 0) {
                                                self.cardIndex = self.cardTotal - 1;
                                                self.cardPage = self.pageCount - 1;
                                            } else {
                                                self.cardPage = self.cardIndex / self.itemsPerPage;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 256:
                                    self.lastState = self.labelType;
                                    switch (self.labelType) {
                                        case 0:
                                            switch (self.actionCount) {
                                                case 0:
                                                    self.activeEnemyIndex = 0;
                                                    while (isStunned(self.enemies[self.activeEnemyIndex])
                                                            || !((Layer) self.enemies[self.activeEnemyIndex].sprite)
                                                                    .isVisible()) {
                                                        self.activeEnemyIndex++;
                                                    }
                                                    self.actionType = 5;
                                                    self.labelType = 1;
                                                    self.updateLabel();
                                                    break;
                                                case 1:
                                                    self.labelType = 2;
                                                    self.needsRedraw = true;
                                                    self.lastPhase = 2;
                                                    int ally = self.activeAllyIndex;
                                                    BattleScene other = self;
                                                    BattleCharacter actor = self.allies[ally].stats;
                                                    other.effects2.removeAllElements();
                                                    int size = actor.getSkills().size();
                                                    for (int idx = 0; idx < size; idx++) {
                                                        Skill screen = new Skill(Integer.parseInt(
                                                                (String) actor.getSkills().elementAt(idx)));
                                                        other.effects2.addElement(screen);
                                                    }
                                                    other.gridTop = other.effects2.size();
                                                    other.clickIndex = other.effects2.size() > 0
                                                            ? other.effects2.size() / other.columnSpacing : 1;
                                                    if (other.effects2.size() % other.columnSpacing != 0) {
                                                        other.clickIndex++;
                                                    }
                                                    other.currentPage = 0;
                                                    other.gridLeft = 0;
                                                    if (scene.effects2.size() > 0) {
                                                        scene.updateLabel();
                                                        break;
                                                    }
                                                    break;
                                                case 2:
                                                    self.labelType = 3;
                                                    self.needsRedraw = true;
                                                    self.lastPhase = 3;
                                                    self.loadUsableItems();
                                                    if (self.itemList.size() > 0) {
                                                        self.updateLabel();
                                                        break;
                                                    }
                                                    break;
                                                case 3:
                                                    self.actionPending = true;
                                                    if (self.loaded) {
                                                        try {
                                                            self.statusText = GameText.cannotEscape();
                                                            break;
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                            break;
                                                        }
                                                    }
                                                    self.actionPending = true;
                                                    self.ended2 = GraphicsUtil.tryEscape(self.allies, self.enemies);
                                                    for (int idx = 0; idx < self.slotCount; idx++) {
                                                        // an item chosen this round goes back to the inventory
                                                        if (idx < self.activeAllyIndex && self.allies[idx].action == 2) {
                                                            self.inventory.addItem(self.allies[idx].actionId, 1);
                                                        }
                                                        self.allies[idx].action = 3;
                                                    }
                                                    self.setState(ST_ANIMATION);
                                                    break;
                                                case 4:
                                                    self.refreshing = true;
                                                    for (int idx = 0; idx < self.slotCount; idx++) {
                                                        if (idx < self.activeAllyIndex && self.allies[idx].action == 2) {
                                                            self.inventory.addItem(self.allies[idx].actionId, 1);
                                                        }
                                                        self.allies[idx].action = 0;
                                                        self.allies[idx].actionId = self.allies[idx].stats.getAttackSkill();
                                                        self.allies[idx].target = 0;
                                                    }
                                                    self.setState(ST_ANIMATION);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 1:
                                            BattleEffect unit;
                                            (unit = self.allies[self.activeAllyIndex]).action = (byte) self.actionCount;
                                            unit.target = self.activeEnemyIndex;
                                            if (unit.action == 2) {
                                                if (self.selectedItem.targetMode == 1) {
                                                    if (isStunned(self.allies[self.activeEnemyIndex])) {
                                                        self.statusText = GameText.invalidTarget();
                                                        self.lastState = 3;
                                                        break;
                                                    }
                                                } else if (self.selectedItem.targetMode == 3
                                                        && !isStunned(self.allies[self.activeEnemyIndex])) {
                                                    self.statusText = GameText.invalidTarget();
                                                    self.lastState = 3;
                                                    break;
                                                }
                                            } else if (unit.action == 1) {
                                                if (self.display.targetMode == 1) {
                                                    if (isStunned(self.allies[self.activeEnemyIndex])) {
                                                        self.statusText = GameText.invalidTarget();
                                                        self.lastState = 2;
                                                        break;
                                                    }
                                                } else if (self.display.targetMode == 3
                                                        && !isStunned(self.allies[self.activeEnemyIndex])) {
                                                    self.statusText = GameText.invalidTarget();
                                                    self.lastState = 2;
                                                    break;
                                                }
                                            }
                                            if (unit.action == 2) {
                                                self.inventory.removeItem(self.selectedItem.id, 1);
                                                unit.actionId = self.selectedItem.id;
                                                self.selectedItem = null;
                                            } else if (unit.action == 0) {
                                                unit.actionId = unit.stats.getAttackSkill();
                                            } else if (unit.action == 1) {
                                                unit.actionId = self.display.id;
                                                self.display = null;
                                            }
                                            do {
                                                self.labelType = 0;
                                                if (self.activeAllyIndex == self.slotCount - 1) {
                                                    self.setState(ST_ANIMATION);
                                                    break;
                                                } else {
                                                    self.activeAllyIndex++;
                                                }
                                            } while (!isActive(self.allies[self.activeAllyIndex])
                                                    || isStunned(self.allies[self.activeAllyIndex]));
                                            self.updateLabel();
                                            self.actionCount = 0;
                                            self.needsRedraw = true;
                                            self.lastPhase = self.labelType;
                                            break;
                                        case 2:
                                            if (self.effects2.size() > 0) {
                                                self.display = (Skill) self.effects2.elementAt(self.gridLeft);
                                                self.actionType = self.display.targetMode;
                                                if (scene.allies[scene.activeAllyIndex].stats.getMp() >= scene.display.mpCost) {
                                                    self.activeEnemyIndex = 0;
                                                    if (self.actionType == 5) {
                                                        while (isStunned(self.enemies[self.activeEnemyIndex])
                                                                || !((Layer) self.enemies[self.activeEnemyIndex].sprite)
                                                                        .isVisible()) {
                                                            self.activeEnemyIndex++;
                                                        }
                                                    }
                                                    self.labelType = 1;
                                                    self.updateLabel();
                                                    break;
                                                }
                                                break;
                                            }
                                            break;
                                        case 3:
                                            if (self.itemList.size() > 0) {
                                                self.selectedItem = (Item) self.itemList
                                                        .elementAt(self.cardIndex);
                                                self.actionType = self.selectedItem.targetMode;
                                                self.activeEnemyIndex = 0;
                                                if (self.actionType == 5) {
                                                    while (isStunned(self.enemies[self.activeEnemyIndex])
                                                            || !((Layer) self.enemies[self.activeEnemyIndex].sprite)
                                                                    .isVisible()) {
                                                        self.activeEnemyIndex++;
                                                    }
                                                }
                                                self.labelType = 1;
                                                self.updateLabel();
                                                self.needsRedraw = true;
                                                self.lastPhase = 0;
                                                break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2048:
                                    switch (self.labelType) {
                                        case 0:
                                            if (self.activeAllyIndex > 0) {
                                                self.activeAllyIndex--;
                                                if (isActive(self.allies[self.activeAllyIndex])
                                                        && !isStunned(self.allies[self.activeAllyIndex])) {
                                                    if (self.allies[self.activeAllyIndex].action == 2) {
                                                        Item entry = ItemDatabase
                                                                .getItem(self.allies[self.activeAllyIndex].actionId);
                                                        self.inventory.addItem(entry.id, 1);
                                                    }
                                                } else {
                                                    self.activeAllyIndex++;
                                                }
                                            }
                                            self.updateLabel();
                                            break;
                                        case 1:
                                            self.labelType = self.lastState;
                                            self.needsRedraw = true;
                                            self.lastPhase = self.labelType;
                                            self.updateLabel();
                                            break;
                                        case 2:
                                        case 3:
                                            self.labelType = 0;
                                            self.needsRedraw = true;
                                            self.lastPhase = self.labelType;
                                            self.updateLabel();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case ST_ANIMATION:
                            if (input == 2048) {
                                if (scene.refreshing) {
                                    scene.refreshing = false;
                                }
                            }
                            if (BattleScene.debugMode) {
                                if (input == 512) {
                                    if (PurchaseScreen.tryPurchase(scene.canvas, "\u6b7b\u4ea1\u590d\u6d3b", PurchaseScreen.moneyCode, 200)) {
                                        for (int i = 0; i < scene.slotCount; i++) {
                                            scene.allies[i].stats.setHp(scene.allies[i].getMaxHp());
                                            scene.allies[i].stats.setMp(scene.allies[i].getMaxMp());
                                            scene.allies[i].refresh();
                                        }
                                        BattleScene.debugMode = false;
                                        scene.needsRedraw = true;
                                    }
                                    GameCanvas.keyCode = 0;
                                }
                                if (input == 2048) {
                                    BattleScene.debugMode = false;
                                    scene.setState(ST_LOAD);
                                    GameCanvas.keyCode = 0;
                                }
                            }
                            break;
                        case ST_DIALOGUE:
                            if (input != 0) {
                                if (++scene.messageIndex > scene.battleLog.size() - 1) {
                                    scene.pause();
                                    System.gc();
                                }
                                if (scene.messageIndex == scene.cursor2) {
                                    scene.playMusic("2201005.mid", 1);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    if (input != 0) {
                        scene.round = 0;
                    }
                }
                switch (this.state) {
                    case ST_MENU:
                        BattleScene self = this;
                        if (mode != 1
                                && self.mode == 2) {
                            self.graphics.setColor(0);
                            for (int i = 0; i < 22; i++) {
                                self.graphics.fillRect(SoundManager.backgroundX, SoundManager.backgroundY + i * 10, 176,
                                        self.hudOffset);
                            }
                        }
                        break;
                    case ST_SELECT:
                    case ST_ANIMATION:
                    case ST_DIALOGUE:
                        this.render();
                        break;
                    case ST_LOAD:
                        self = this;
                        if (self.animStep > 8) {
                            if (self.animStep % 3 == 0) {
                                self.graphics.drawRGB(self.frameBuffer, 0, self.frameWidth, SoundManager.backgroundX,
                                        SoundManager.backgroundY, self.frameWidth, self.frameHeight, true);
                            }
                            break;
                        } else {
                            self.render();
                            break;
                        }
                    default:
                        break;
                }
            } catch (Exception ex) {
                System.err.println("run err!");
                ex.printStackTrace();
            }
            canvas.flushScreen();
            try {
                Thread.sleep(33L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    private void reorderQueue(byte type)
    {
	int i;
        switch(type)
        {
        case 2: // '\002'
            for(i = 0; i < frameCounter; i++)
                if(i < slotCount)
                {
                    cellGrid[i][0] = 0;
                    cellGrid[i][1] = i;
                    cellGrid[i][2] = allies[i].getSpeed();
                    cellGrid[i][2] += (cellGrid[i][2] * (((random.nextInt() >>> 16) % 41 - 20)) / 100);
                } else
                {
                    cellGrid[i][0] = 1;
                    cellGrid[i][1] = i - slotCount;
                    cellGrid[i][2] = enemies[i - slotCount].getSpeed();
                    cellGrid[i][2] += (cellGrid[i][2] *  (((random.nextInt() >>> 16) % 41 - 20)) / 100);
                }

            break;

        case 0: // '\0'
            for(i = 0; i < frameCounter - 1; i++)
            {
                for(int j2 = 0; j2 < frameCounter - 1 - i; j2++)
                    if(cellGrid[j2][2] < cellGrid[j2 + 1][2])
                    {
                        int t[] = cellGrid[j2];
                        cellGrid[j2] = cellGrid[j2 + 1];
                        cellGrid[j2 + 1] = t;
                    }

            }

            break;

        case 1: // '\001'
            for(i = 0; i < frameCounter; i++)
                cellGrid[i][2] = 0;

            for(i = 0; i < frameCounter; i++)
            {
                int index;
                for(index = (random.nextInt() >>> 16) % frameCounter; cellGrid[index][2] != 0; index = (index + 1) % frameCounter);
                if(i < slotCount)
                {
                    cellGrid[index][0] = 0;
                    cellGrid[index][1] = i;
                    cellGrid[index][2] = allies[i].getSpeed();
                } else
                {
                    cellGrid[index][0] = 1;
                    cellGrid[index][1] = i - slotCount;
                    cellGrid[index][2] = enemies[i - slotCount].getSpeed();
                }
            }

            break;

        case 3: // '\003'
            for(i = 0; i < frameCounter; i++)
                if(i < enemyCount)
                {
                    cellGrid[i][0] = 1;
                    cellGrid[i][1] = i;
                    cellGrid[i][2] = enemies[i].getSpeed();
                    cellGrid[i][2] += (cellGrid[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100);
                } else
                {
                	cellGrid[i][0] = 0;
                	cellGrid[i][1] = i - enemyCount;
                	cellGrid[i][2] = allies[i - enemyCount].getSpeed();
                	cellGrid[i][2] += (cellGrid[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100);
                }

            break;
        }
        return;
    }

    private void playMusic(String s, int loop)
    {
        if(OptionsScreen.soundEnabled)
        {
            closeMusic2();
            try
            {
                InputStream is = getClass().getResourceAsStream("/voice/battle/music/" + s);
                bgmPlayer = Manager.createPlayer(is, "audio/midi");
                bgmPlayer.prefetch();
                bgmPlayer.setLoopCount(loop);
                VolumeControl vc = (VolumeControl)((Controllable)bgmPlayer).getControl("VolumeControl");
                vc.setLevel(OptionsScreen.getVolume());
                bgmPlayer.start();
                is.close();
            }
            catch(Exception e)
            {
                System.err.println((new StringBuffer()).append("load background music err ").append(s).toString());
                e.printStackTrace();
            }            
        }
    }
    
    public static TopLeftSprite loadSprite(TopLeftSprite s, String folder, String file, int width, int height)
    {
        StringBuffer buf;
        (buf = new StringBuffer()).append("/images/");
        buf.append(folder);
        buf.append(file);
        if(s != null)
            return s;
        s = null;
        try
        {
            if(width == 0 && height == 0)
                s = new TopLeftSprite(Image.createImage(buf.toString()));
            else
                s = new TopLeftSprite(Image.createImage(buf.toString()), width, height);
        }
        catch(Exception e)
        {
            Exception e3 = e;
            e.printStackTrace();
        }
        return s;
    }
    
    private static void paintGauge(Graphics g, TopLeftSprite s, int cur, int max, int x, int y,int drawable_width)
    {
        // gauge is always drawn 52 pixels wide at full value
        cur = cur * 10000 / max * 52 / 10000;
        if(cur == 0)
            return;
        for(max = x; max < cur + x; max++)
        {
            if(max == x)
                s.setFrame(0);
            else
            if(max == (cur + x) - 1)
                s.setFrame(2);
            else
                s.setFrame(1);
            ((Layer)s).setPosition(max, y);
            s.paint(g);
        }
    }
    
    private static int[] filledArray(int w, int h, int c)
    {
    	int[]p=new int[w*h];
    	for(int i=0; i<p.length; ++i)p[i]=c;
    	return p;
    }
    
    private static int[] lookupPattern(int patternIndex, int index)
    {
        switch(patternIndex)
        {
        case 0: // '\0'
            switch(index)
            {
            case 1: // '\001'
                return new int[] {
                    0
                };

            case 2: // '\002'
                return new int[] {
                    0
                };

            case 3: // '\003'
                return new int[] {
                    0
                };

            case 4: // '\004'
                return new int[] {
                    1
                };

            case 5: // '\005'
                return new int[] {
                    0
                };

            case 6: // '\006'
                return new int[] {
                    1
                };

            case 7: // '\007'
                return new int[] {
                    0
                };

            case 8: // '\b'
                return new int[] {
                    1
                };

            case 9: // '\t'
                return new int[] {
                    2
                };

            case 10: // '\n'
                return new int[] {
                    1
                };

            case 11: // '\013'
                return new int[] {
                    0
                };

            case 12: // '\f'
                return new int[] {
                    0
                };

            default:
                return null;
            }

        case 1: // '\001'
            switch(index)
            {
            case 1: // '\001'
                return new int[] {
                    0
                };

            case 2: // '\002'
                return new int[] {
                    0
                };

            case 3: // '\003'
                return new int[] {
                    0
                };

            case 4: // '\004'
                return new int[] {
                    1
                };

            case 5: // '\005'
                return new int[] {
                    0
                };

            case 6: // '\006'
                return new int[] {
                    1
                };

            case 7: // '\007'
                return new int[] {
                    0
                };

            case 8: // '\b'
                return new int[] {
                    1
                };

            case 9: // '\t'
                return new int[] {
                    2
                };

            case 10: // '\n'
                return new int[] {
                    1
                };

            case 11: // '\013'
                return new int[] {
                    0
                };
            }
            return null;

        case 2: // '\002'
            switch(index)
            {
            case 1: // '\001'
                return new int[] {
                    0, 0
                };

            case 2: // '\002'
                return new int[] {
                    0, 0
                };

            case 3: // '\003'
                return new int[] {
                    0, 0
                };

            case 4: // '\004'
                return new int[] {
                    0, 0
                };

            case 5: // '\005'
                return new int[] {
                    1, 0
                };

            case 6: // '\006'
                return new int[] {
                    0, 1
                };

            case 7: // '\007'
                return new int[] {
                    1, 0
                };

            case 8: // '\b'
                return new int[] {
                    2, 1
                };

            case 9: // '\t'
                return new int[] {
                    3, 2
                };

            case 10: // '\n'
                return new int[] {
                    2, 3
                };

            case 11: // '\013'
                return new int[] {
                    1, 2
                };

            case 12: // '\f'
                return new int[] {
                    0, 1
                };
            }
            return null;

        case 3: // '\003'
            switch(index)
            {
            case 1: // '\001'
                return new int[] {
                    0, 0, 0
                };

            case 2: // '\002'
                return new int[] {
                    0, 0, 0
                };

            case 3: // '\003'
                return new int[] {
                    0, 0, 0
                };

            case 4: // '\004'
                return new int[] {
                    0, 0, 0
                };

            case 5: // '\005'
                return new int[] {
                    1, 0, 0
                };

            case 6: // '\006'
                return new int[] {
                    0, 1, 0
                };

            case 7: // '\007'
                return new int[] {
                    1, 0, 1
                };

            case 8: // '\b'
                return new int[] {
                    0, 1, 0
                };

            case 9: // '\t'
                return new int[] {
                    1, 0, 1
                };

            case 10: // '\n'
                return new int[] {
                    2, 1, 0
                };

            case 11: // '\013'
                return new int[] {
                    3, 2, 1
                };

            case 12: // '\f'
                return new int[] {
                    2, 3, 2
                };

            case 13: // '\r'
                return new int[] {
                    1, 2, 3
                };

            case 14: // '\016'
                return new int[] {
                    0, 1, 2
                };
            }
            return null;

        case 4: // '\004'
            switch(index)
            {
            case 1: // '\001'
                return new int[] {
                    0, 0, 0, 0
                };

            case 2: // '\002'
                return new int[] {
                    0, 0, 0, 0
                };

            case 3: // '\003'
                return new int[] {
                    0, 0, 0, 0
                };

            case 4: // '\004'
                return new int[] {
                    0, 0, 0, 0
                };

            case 5: // '\005'
                return new int[] {
                    1, 0, 0, 0
                };

            case 6: // '\006'
                return new int[] {
                    0, 1, 0, 0
                };

            case 7: // '\007'
                return new int[] {
                    1, 0, 1, 0
                };

            case 8: // '\b'
                return new int[] {
                    0, 1, 0, 1
                };

            case 9: // '\t'
                return new int[] {
                    1, 0, 1, 0
                };

            case 10: // '\n'
                return new int[] {
                    2, 1, 0, 1
                };

            case 11: // '\013'
                return new int[] {
                    3, 2, 1, 0
                };

            case 12: // '\f'
                return new int[] {
                    2, 3, 2, 1
                };

            case 13: // '\r'
                return new int[] {
                    1, 2, 3, 2
                };

            case 14: // '\016'
                return new int[] {
                    0, 1, 2, 3
                };
            }
            return null;
        }
        return null;
    }
    
    private static void paintNumber(Graphics g, TopLeftSprite s, int num, int desX, int desY, int interval,int c)
    {
        // i ends up as the number of digits of num
        int i = 1,t = 0;
        for(int c2 = num; (c2 /= 10) != 0;)
            i++;

        desX -= i * (s.getWidth() + interval);
        desY = desY;
        String num2 = String.valueOf(num);
        i = 0;
        int c3 = num2.length();
        while(i < c3)
        {
            s.setFrame(Integer.valueOf(num2.substring(i, i + 1)).intValue());
            s.setPosition(desX + i * (interval + s.getWidth()), desY);
            s.paint(g);
            i++;
        }
    }
    
    public final int[] loadMonsterPixels(String s, int col)
    {
        Image img = null;
        try
        {
            img = Image.createImage("/images/battle/monster/" + s);
        }
        catch(Exception e) {
        	System.err.println("load monster err!!");
            e.printStackTrace();
        }
        int monster[] = new int[img.getHeight() * img.getWidth()];
        img.getRGB(monster, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for(int i = 0; i < monster.length; i++)
            if(monster[i] == -1)
                monster[i] = 0xffffff;
        return col != 0 ? tintPixels(monster, col) : monster;
    }
    
    private static int[] tintPixels(int pixels[], int col)
    {
        for(int i = 0; i < pixels.length; i++)
        {
            int alpha;
            if((alpha = pixels[i] >>> 24) != 0)
                pixels[i]=col;
        }
        return pixels;
    }    
    
    public static int[] fadeAlpha(int pixels[], int amount)
    {
        for(int i = 0; i < pixels.length; i++)
        {
            int alpha;
            if((alpha = pixels[i] >>> 24) != 0)
            {
                if((alpha -= amount) < 0)
                    alpha = 0;
                pixels[i] = pixels[i] & 0xffffff | alpha << 24;
            }
        }
        return pixels;
    }    
    
    //后处理
    final void pause()
    {
        closeMusic2();
        ended = true;
    }    

    private void closeMusic2()
    {
        if(bgmPlayer != null && bgmPlayer.getState() != 0)
        {
            try
            {
                bgmPlayer.stop();
            }
            catch(MediaException e)
            {
                System.err.println("music of background is field in closeMusic()!");
                e.printStackTrace();
            }
            bgmPlayer.close();
            bgmPlayer = null;
        }
    }
    
    
    private static int pickTarget(BattleEffect p[])
    {
        int tar = 0;
        int rand = ((random.nextInt() >>> 16) % 100) + 1;
        if(rand < 40)
            tar = rand % p.length;
        else
        if(rand >= 40 && rand < 70)
        {
            tar = 0;
            for(int i = 0; i < p.length; i++)
                if(!(p[i].getCondition() ==2) && p[i].stats.getHp() > p[tar].stats.getHp())
                    tar = i;

        } else
        {
            tar = 0;
            for(int i = 0; i < p.length; i++)
                if(!(p[i].getCondition() ==2) && p[i].stats.getHp() < p[tar].stats.getHp())
                    tar = i;

        }
        return tar;
    }
    
    public static current.BattleCharacter loadMonsterData(int id, BattleEffect bu)
    {
        InputStream is;
        if((is = instance.getClass().getResourceAsStream("/text/monster")) == null)
        {
            return null;
        }
        DataInputStream dis = new DataInputStream(is);
        current.BattleCharacter m = new current.BattleCharacter();
        
        try
        {
            dis.readInt();
            for(int i = 0; (i = dis.readInt()) != -1;)
            {
                if(i == id)
                {
                    m.setId(i);
                    String s1 = dis.readUTF();
                    m.imageFile = s1;
                    m.setName(dis.readUTF());
                    m.setMaxHp(dis.readInt());
                    m.setMaxMp(dis.readInt());
                    m.setHp(dis.readInt());
                    m.setAttack(dis.readInt());
                    m.setMp(dis.readInt());
                    m.setDefense(dis.readInt());
                    m.setSpeed(dis.readInt());
                    m.setHitRate(dis.readInt());
                    m.setEvasion(dis.readInt());
                    m.setMagicPower(dis.readInt());
                    m.setMagicDefense(dis.readInt());
                    m.setFireResist(dis.readInt());
                    m.setWaterResist(dis.readInt());
                    m.setEarthResist(dis.readInt());
                    m.setWindResist(dis.readInt());
                    int i1;
                    if((i1 = (dis.readInt() << 1) / 3) < 1)
                        i1 = 1;
                    m.setExp(i1);
                    int i2;
                    if((i2 = (dis.readInt() << 1) / 3) < 1)
                        i2 = 1;
                    m.setGold(i2);
                    int bt[] = new int[4];
                    bt[0] = dis.readInt();
                    bt[1] = dis.readInt();
                    bt[2] = dis.readInt();
                    bt[3] = dis.readInt();
                    if(bu != null)
                        bu.setBounds(bt);
                    i1 = 0;
                    for(i2 = 0; i2 < 3; i2++)
                    {
                        int skillID = dis.readInt();
                        int rate = dis.readInt();
                        if(skillID != -1)
                        {
                            m.getSkills().addElement(skillID + "");
                            m.getActionWeights().addElement(new Integer(rate));
                            if(i1 == 0)
                                m.setAttackSkill(skillID);
                            i1++;
                        }
                    }

                    for(i2 = 0; i2 < 2; i2++)
                    {
                        int itemID = dis.readInt();
                        int rate = dis.readInt();
                        if(itemID != -1)
                        {
                            m.getDrops().addElement(itemID + "");
                            m.getDrops().addElement(rate + "");
                        }
                    }

                    break;
                }
                dis.readUTF();
                dis.readUTF();
                dis.skipBytes(0x7c);
            }
        }
        catch(IOException e)
        {
            System.err.println("dis read int err!!");
            e.printStackTrace();
        }
        try
        {
            dis.close();
        }
        catch(IOException e)
        {
            IOException ioexception = e;
            e.printStackTrace();
        }
        return m;
    }

    private void updateState() {
        int closestAlly;
        switch (actionState) {
        case 0:
            // pick the unit whose turn it is: column 0 is the side, column 1 the index
            if (cellGrid[frameIndex][0] == 0) {
                activeUnit = allies[cellGrid[frameIndex][1]];
                drawMode = 0;
            } else if (cellGrid[frameIndex][0] == 1) {
                activeUnit = enemies[cellGrid[frameIndex][1]];
                drawMode = 1;
            }
            if (activeUnit.canAct()) {
                activeUnit.setCanAct(!BattleUtil.hasStatus(activeUnit.getStatusEffects(), 4));
            }
            if (!isStunned(activeUnit) && activeUnit.sprite.isVisible()) {
                if (isActive(activeUnit) && (drawMode == 0 ? phaseCode != 2 : phaseCode != 1)) {
                    activeUnit.statusProcessed = false;
                    actionState = 1;
                    if (activeUnit.action == 1 || activeUnit.action == 0) {
                        display = new Skill(activeUnit.actionId);
                        actionType = display.targetMode;
                        battleStep = display.actionId;
                        // move the target on to the next one still standing
                        switch (actionType) {
                        case 1:
                            while (isStunned(allies[activeUnit.target])) {
                                activeUnit.target = (activeUnit.target + 1) % slotCount;
                            }
                            break;
                        case 5:
                            while (true) {
                                if (!isStunned(enemies[activeUnit.target]) && enemies[activeUnit.target].sprite.isVisible()) {
                                    break;
                                }
                                activeUnit.target = (activeUnit.target + 1) % enemyCount;
                            }
                            break;
                        default:
                            break;
                        }
                        if (display == null) {
                            actionState = 2;
                            return;
                        }
                        return;
                    }
                    if (activeUnit.action == 2) {
                        selectedItem = ItemDatabase.getItem(activeUnit.actionId);
                        actionType = selectedItem.targetMode;
                        battleStep = selectedItem.actionId;
                        switch (actionType) {
                        case 1:
                            while (isStunned(allies[activeUnit.target])) {
                                activeUnit.target = (activeUnit.target + 1) % slotCount;
                            }
                            break;
                        case 5:
                            while (true) {
                                if (!isStunned(enemies[activeUnit.target]) && enemies[activeUnit.target].sprite.isVisible()) {
                                    break;
                                }
                                activeUnit.target = (activeUnit.target + 1) % enemyCount;
                            }
                            break;
                        default:
                            break;
                        }
                        if (selectedItem == null) {
                            actionState = 2;
                            return;
                        }
                        return;
                    }
                    if (activeUnit.action == 3) {
                        if (drawMode == 0) {
                            actionState = 2;
                            return;
                        }
                        if (drawMode == 1) {
                            lastTickTime = System.currentTimeMillis();
                            fleeing = GraphicsUtil.tryEscape(allies, enemies);
                            actionState = 5;
                            if (fleeing) {
                                statusText = activeUnit.stats.getName() + GameText.escapeSuccess();
                                damageTable2[cellGrid[frameIndex][1]] = loadMonsterPixels(activeUnit.stats.imageFile, 0);
                                delayFrames = 5;
                                doneFlags[cellGrid[frameIndex][1]] = true;
                                fadeIn = true;
                                return;
                            }
                            statusText = activeUnit.stats.getName() + GameText.escapeFail();
                            return;
                        }
                        return;
                    }
                    if (activeUnit.action == 5) {
                        actionState = 2;
                        return;
                    }
                    return;
                }
                activeUnit.statusProcessed = false;
                actionState = 2;
                return;
            }
            activeUnit.statusProcessed = false;
            actionState = 3;
            return;
        case 1:
            if (activeUnit.action == 1) {
                if ((closestAlly = activeUnit.stats.getMp() - display.mpCost) < 0) {
                    closestAlly = 0;
                }
                activeUnit.stats.setMp(closestAlly);
                if (cellGrid[frameIndex][0] == 0) {
                    activeUnit.setCondition((byte) 3);
                    needsRedraw = true;
                    lastPhase = 0;
                }
            } else if (activeUnit.action == 2) {
                inventory.removeItem(selectedItem.id, 1);
            }
            try {
                loadEffect();
            } catch (Exception ex) {
                System.err.println("load effect err!!");
                ex.printStackTrace();
            }
            rebuildEntries();
            hasTrails = false;
            break;
        case 2:
            if (fadeIn) {
                delayFrames--;
                if (delayFrames == 0) {
                    for (int i = 0; i < doneFlags.length; i++) {
                        doneFlags[i] = false;
                        fadeIn = doneFlags[i];
                    }
                }
            }
            if (hasTrails) {
                boolean allDone = true;
                for (int i = 0; i < outCount; i++) {
                    if (--damageTable[i][4] > 0) {
                        allDone = false;
                    }
                }
                if (allDone) {
                    outCount = 0;
                    if (!activeUnit.statusProcessed) {
                        applyActions();
                    } else {
                        activeUnit.refresh();
                        if (activeUnit.getSide() == 1 && isStunned(activeUnit)) {
                            damageTable2[cellGrid[frameIndex][1]] = loadMonsterPixels(activeUnit.stats.imageFile, 0);
                            delayFrames = 5;
                            doneFlags[cellGrid[frameIndex][1]] = true;
                            fadeIn = true;
                        }
                    }
                    hasTrails = false;
                    needsRedraw = true;
                    lastPhase = 0;
                }
            }
            countdown--;
            if (countdown == 0) {
                hasTrails = true;
                if (activeUnit.action == 2) {
                    if (selectedItem.hpEffect == 0 && selectedItem.mpEffect == 0) {
                        outCount = 0;
                    }
                } else if (display.power == 0) {
                    outCount = 0;
                }
                activeUnit.refresh();
                effectSprite = null;
                backSprite2 = null;
                effectSprites = null;
                AnimScript.scripts = null;
                System.gc();
            }
            if (countdown < 0 && !hasTrails && !fadeIn) {
                if (paused) {
                    actionState = 3;
                    return;
                }
                if (allLayersHidden()) {
                    setState((byte) 3);
                    return;
                }
                if (allSpritesHidden()) {
                    debugMode = true;
                    return;
                }
                if (!activeUnit.statusProcessed) {
                    // after acting, the unit takes its status damage once
                    activeUnit.statusProcessed = true;
                    if ((closestAlly = BattleUtil.getPoisonPercent(activeUnit.statusEffects)) != 0) {
                        int damage = activeUnit.getMaxHp() * closestAlly / 100;
                        activeUnit.stats.setHp(activeUnit.stats.getHp() - damage);
                        hasTrails = true;
                        outCount = 1;
                        effectActive[0] = true;
                        hasTrail[0] = true;
                        autoBattle = false;
                        layoutNumber(0, damage, activeUnit.sprite, activeUnit.getSide());
                    }
                    BattleUtil.updateStatuses(activeUnit.statusEffects, selectedIndex);
                    if (closestAlly == 0) {
                        activeUnit.refresh();
                    }
                    return;
                }
                actionState = 3;
                return;
            }
            return;
        case 3:
            frameIndex++;
            if (frameIndex == frameCounter) {
                ++selectedIndex;
                if (refreshing || paused) {
                    setState((byte) 2);
                    return;
                }
                setState((byte) 1);
                phaseCode = 0;
                return;
            }
            actionState = 4;
            return;
        case 4:
            if (dirty) {
                for (int i = 0; i < effects3.size(); i++) {
                    EffectGroup effectGroup;
                    if ((effectGroup = (EffectGroup) effects3.elementAt(i)).isActive()) {
                        effectGroup = (EffectGroup) effects3.elementAt(i);
                        boolean active = false;
                        for (int effectNo = 0; effectNo < effectGroup.parts.size(); effectNo++) {
                            EffectStep effectStep;
                            if ((effectStep = (EffectStep) effectGroup.parts.elementAt(effectNo)).isEnabled()) {
                                switch (effectStep.kind) {
                                case 0:
                                    effectStep.pauseScene();
                                    effectStep.disable(false);
                                    break;
                                case 1:
                                    effectStep.splitText();
                                    effectStep.disable(false);
                                    break;
                                case 2:
                                    effectStep.changeMusic();
                                    effectStep.disable(false);
                                    break;
                                case 3:
                                    effectStep.reloadBackground();
                                    effectStep.disable(false);
                                    break;
                                case 4:
                                    effectStep.addLevel();
                                    effectStep.disable(false);
                                    break;
                                case 5:
                                    effectStep.drawAllies();
                                    effectStep.disable(false);
                                    break;
                                case 6:
                                    effectStep.refreshAllies();
                                    effectStep.disable(false);
                                    break;
                                case 7:
                                    effectStep.restoreAllies();
                                    effectStep.disable(false);
                                    break;
                                case 8:
                                    effectStep.fadeInMonster();
                                    effectStep.disable(false);
                                    break;
                                case 9:
                                    effectStep.applyItem();
                                    effectStep.disable(false);
                                    break;
                                case 10:
                                    effectStep.refreshEnemies();
                                    effectStep.disable(false);
                                    break;
                                case 11:
                                    effectStep.restoreEnemies();
                                    effectStep.disable(false);
                                    break;
                                case 12:
                                    effectStep.toggleEntry();
                                    effectStep.disable(false);
                                    break;
                                case 13:
                                    effectStep.addExperience();
                                    effectStep.disable(false);
                                    break;
                                case 15:
                                    effectStep.revealSlot();
                                    effectStep.disable(false);
                                    break;
                                case 16:
                                    effectStep.drawEnemies();
                                    effectStep.disable(false);
                                    break;
                                case 17:
                                    effectStep.resetAllies();
                                    effectStep.disable(false);
                                    break;
                                case 18:
                                    effectStep.resetEnemies();
                                    effectStep.disable(false);
                                    break;
                                case 19:
                                    effectStep.replaceActor();
                                    effectStep.disable(false);
                                    break;
                                case 20:
                                    effectStep.playSprite();
                                    effectStep.disable(false);
                                    break;
                                case 21:
                                    effectStep.shakeLayer();
                                    effectStep.disable(false);
                                    break;
                                case 22:
                                    effectStep.executeAction();
                                    effectStep.disable(false);
                                    break;
                                case 23:
                                    effectStep.pauseUpdates();
                                    effectStep.disable(false);
                                    break;
                                case 24:
                                    effectStep.resumeUpdates();
                                    effectStep.disable(false);
                                    break;
                                default:
                                    break;
                                }
                            }
                            active |= effectStep.isEnabled();
                        }
                        if (!active) {
                            effectGroup.active = false;
                        }
                    }
                }
                dirty = EffectGroup.hasActive(effects3);
                needsRedraw = true;
                lastPhase = 0;
            }
            actionState = 0;
            if (selectedIndex == 0) {
                frameIndex = frameCounter - 1;
                actionState = 3;
                return;
            }
            return;
        case 5:
            currentTime = System.currentTimeMillis();
            if (currentTime - lastTickTime > 500L) {
                if (actionPending) {
                    if (ended2) {
                        for (int i = 0; i < slotCount; i++) {
                            if (isStunned(allies[i])) {
                                allies[i].stats.setHp(1);
                            }
                        }
                        pause();
                        System.gc();
                        return;
                    }
                    actionState = 4;
                    actionPending = false;
                    return;
                }
                if (fleeing) {
                    activeUnit.sprite.setVisible(false);
                }
            } else {
                return;
            }
            break;
        default:
            return;
        }
        actionState = 2;
    }

    private void loadSlots() {
        Vector actorList = RPGMIDlet.instance.party.roster;
        Vector aliveActors = new Vector();
        this.slotCount = 0;
        for (int i = 0; i < actorList.size(); i++) {
            if (((BattleCharacter) actorList.elementAt(i)).isSelected()) {
                aliveActors.addElement((BattleCharacter) actorList.elementAt(i));
            }
        }
        this.slotCount = aliveActors.size();
        // screen position (x, y) of each party member, by party size
        int[] unitData;
        switch (this.slotCount) {
        case 1:
            unitData = new int[]{122, 55};
            break;
        case 2:
            unitData = new int[]{118, 33, 131, 78};
            break;
        case 3:
            unitData = new int[]{115, 34, 121, 60, 120, 85};
            break;
        default:
            unitData = null;
            break;
        }
        this.allies = new BattleEffect[this.slotCount];
        for (int i = 0; i < this.slotCount; i++) {
            this.allies[i] = new BattleEffect();
            this.allies[i].stats = (BattleCharacter) aliveActors.elementAt(i);
            int[] unitStats = this.allies[i].stats.getBattleData();
            this.allies[i].setSide(0);
            this.allies[i].setBaseX(unitData[i * 2] + offsetX);
            this.allies[i].setBaseY(unitData[i * 2 + 1] + offsetY);
            this.allies[i].setBounds(new int[]{unitStats[2] + offsetX, unitStats[3] + offsetY, unitStats[4] + offsetX, unitStats[5] + offsetY});
            this.allies[i].setFrameWidth(unitStats[0]);
            this.allies[i].setFrameHeight(unitStats[1]);
            this.allies[i].refresh();
        }
    }

    private void loadUsableItems() {
        try {
            Vector itemEntries = inventory.getItemList();
            itemList.removeAllElements();
            effects.removeAllElements();
            for (int i = 0; i < itemEntries.size(); i++) {
                int[] entry = (int[]) itemEntries.elementAt(i);
                Item ie;
                if ((ie = ItemDatabase.getItem(entry[0])).type == 5 && (ie.useScene == 0 || ie.useScene == 1)) {
                    itemList.addElement(ie);
                    effects.addElement(new Integer(entry[1]));
                }
            }
            if (itemList.size() > 0) {
                cardIndex = 0;
                cardTotal = itemList.size();
                cardPage = 0;
                pageCount = itemList.size() / itemsPerPage;
                if (itemList.size() % itemsPerPage > 0) {
                    pageCount++;
                }
            }
        } catch (Exception e) {
            for (int i = 0; i < itemList.size(); i++) {
                System.err.println(new StringBuffer().append("vCanUseItem.elementAt(").append(i).append(") = ").append(((Item) itemList.elementAt(i)).name).toString());
            }
            System.err.println(new StringBuffer().append("iSelectItemIndex = ").append(cardIndex).toString());
            System.err.println(new StringBuffer().append("iSelectItemMax = ").append(cardTotal).toString());
            System.err.println(new StringBuffer().append("iCurrItemPageNo = ").append(cardPage).toString());
            System.err.println(new StringBuffer().append("iMaxItemPageNum = ").append(pageCount).toString());
            e.printStackTrace();
        }
    }
}
