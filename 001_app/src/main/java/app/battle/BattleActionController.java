package app.battle;

import app.game.GameCanvas;
import app.game.GameScreen;
import app.game.GameText;
import app.game.OptionsScreen;
import app.game.TitleScreen;
import app.game.TopLeftSprite;
import app.util.PurchaseScreen;
import battle.ActionDataLoader;
import battle.AnimScript;
import battle.BattleDataLoader;
import battle.BattleEffect;
import battle.EffectGroup;
import battle.GraphicsUtil;
import battle.SoundManager;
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

public final class BattleActionController implements SoundManager {
    public static BattleActionController instance;
    private static final byte STATE_MENU = 1;
    private static final byte STATE_EXECUTE = 2;
    private boolean finished = false;
    private boolean stopped;
    private int[] spriteIds;
    private int[] weights;
    private int idleFrames = 0;
    byte state;
    private byte subState;
    private byte returnSubState;
    byte menuState;
    private Vector cardList;
    private Vector effectList;
    private Vector actionQueue;
    private boolean dialogueReady;
    boolean dirty;
    private byte dirtyTicks;
    int allyCount;
    int monsterCount;
    private int backgroundId;
    private Vector effectGroups;
    private GraphicsUtil battleManager;
    BattleEffect[] allies;
    BattleEffect[] enemies;
    private BattleEffect activeUnit;
    Inventory inventory;
    private TopLeftSprite attackSprite;
    private TopLeftSprite commandSelectSprite;
    private TopLeftSprite cursorSprite;
    TopLeftSprite backdropSprite;
    private TopLeftSprite mpBarSprite;
    private TopLeftSprite hpBarSprite;
    private TopLeftSprite costDigitSprite;
    private TopLeftSprite digitSprite;
    private TopLeftSprite positiveDigitSprite;
    private TopLeftSprite specialDigitSprite;
    private TopLeftSprite negativeDigitSprite;
    private TopLeftSprite missSprite;
    private TopLeftSprite statusFrameSprite;
    private TopLeftSprite panelSprite;
    private TopLeftSprite expSprite;
    private TopLeftSprite listPanelSprite;
    private TopLeftSprite itemIconSprite;
    private TopLeftSprite skillIconSprite;
    private TopLeftSprite stateIconSprite;
    private TopLeftSprite arrowSprite;
    private TopLeftSprite effectSprite;
    private TopLeftSprite singleEffectSprite;
    private TopLeftSprite[] effectSprites;
    private int effectDuration;
    private int activeIndex;
    private int activeAllyIndex;
    private int activeEnemyIndex;
    private int cursorX;
    private int cursorY;
    private String message;
    private boolean repeatable;
    boolean fleeing;
    public boolean ended;
    private boolean battleFlag;
    private boolean battleEnded;
    private long startTime;
    private long currentTime;
    private byte mode;
    Player bgm;
    private int[] highlightPixels;
    private int highlightWidth = 73;
    private int highlightHeight = 16;
    private int[] buffer;
    private int bufferWidth = 176;
    private int bufferHeight = 18;
    private int cardCursor;
    private int cardCount;
    private int cardsPerRow = 6;
    private int cardRow;
    private int pageCount;
    private int choiceIndex;
    private int hitH;
    private int itemsPerRow = 5;
    private int lineCount;
    private int fontHeight;
    Item currentSkill;
    Skill canvas;
    int cursor;
    private int elapsed;
    int[][] actionTable;
    private int countdown;
    private boolean hasMoved;
    private boolean[] allyVisible;
    private boolean[] allyFlags;
    private boolean[] bigFont;
    private boolean[] flagged;
    private boolean autoBattle;
    private int[][] damageTable;
    private int[][] digits;
    private boolean effectPending;
    private int effectCount;
    int[][] attackTable;
    public int difficulty;
    private int messageIndex;
    private Vector log;
    private int animationTick;
    private int animFrame;
    private int effectDuration2;
    public boolean stopRequested;
    public boolean active = true;
    GameCanvas screen;
    Graphics graphics;
    private int lineHeight = 0;
    private int prevPhase;
    private int[] colorBuffer;
    private int screenWidth = 176;
    private int screenHeight = 220;
    public int cameraX = 0;
    private int cameraY = 0;
    private int layoutMode;
    private int charsPerLine;
    private int fontWidth;
    private static boolean debugEnabled;
    private String bgmName;
    private Image backImage;
    private Image frontImage;
    private int scrollOffset;
    private long lastScrollTime;
    private long scrollClock;
    private int scrollPad;
    private int scrollItem;

    public BattleActionController(GameCanvas screen, Graphics graphics, int[] spriteIds) {
        this.screen = screen;
        this.graphics = graphics;
        this.spriteIds = spriteIds;
        instance = this;
        this.prevPhase = 2;
        this.backgroundId = spriteIds[(SoundManager.random.nextInt() >>> 16) % spriteIds.length];
        this.fontWidth = graphics.getFont().stringWidth(GameText.oneText());
        graphics.getFont().getHeight();
        this.layoutMode = this.computeLayoutMode();
        this.cardsPerRow = this.layoutMode == 1 ? 3 : 6;
        this.itemsPerRow = this.layoutMode == 1 ? 3 : 5;
        InputStream stream = this.getClass().getResourceAsStream("/text/set");
        if (stream == null) {
            return;
        }
        DataInputStream input = new DataInputStream(stream);

        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public BattleActionController(GameCanvas screen, Graphics graphics, int[] spriteIds, int[] weights) {
        this.screen = screen;
        this.graphics = graphics;
        this.spriteIds = spriteIds;
        this.weights = weights;
        instance = this;
        this.prevPhase = 2;
        this.backgroundId = this.pickWeightedSpriteId();
        this.fontWidth = graphics.getFont().stringWidth(GameText.oneText());
        graphics.getFont().getHeight();
        this.layoutMode = this.computeLayoutMode();
        this.cardsPerRow = this.layoutMode == 1 ? 3 : 6;
        this.itemsPerRow = this.layoutMode == 1 ? 3 : 5;
        InputStream stream = this.getClass().getResourceAsStream("/text/set");
        if (stream == null) {
            return;
        }
        DataInputStream input = new DataInputStream(stream);

        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int computeLayoutMode() {
        // count how many sample glyphs fit into one line
        for(this.charsPerLine = 0; this.charsPerLine * this.fontWidth <= 166; ++this.charsPerLine) {
        }

        --this.charsPerLine;
        return this.fontWidth << 2 > 73 ? 1 : 2;
    }

    private int pickWeightedSpriteId() {
        int total = 0;
        if (this.spriteIds.length == 1) {
            return this.spriteIds[0];
        } else {
            for(int i = 0; i < this.weights.length; ++i) {
                total += this.weights[i];
            }

            if (total == 0) {
                return this.spriteIds[0];
            } else {
                int pick = (SoundManager.random.nextInt() >>> 16) % total;
                int lower = 0;
                int upper = 0;

                for(int i = 0; i < this.weights.length; ++i) {
                    upper += this.weights[i];
                    if (lower <= pick && pick < upper) {
                        return this.spriteIds[i];
                    }

                    lower = upper;
                }

                return this.spriteIds[0];
            }
        }
    }

    private void setState(byte newState) {
        this.state = newState;
        switch (newState) {
            case 0:
                this.mode = 0;
                this.reorderTable((byte) 2);
                this.reorderTable((byte) 0);
                this.dirty = true;
                this.dirtyTicks = 0;
                break;
            case 1:
                this.activeIndex = 0;
                this.subState = 0;

                for (int i = 0; i < this.allyCount; ++i) {
                    this.allies[i].setCanAct(!BattleUtil.hasStatus(this.allies[i].getStatusEffects(), 4));
                    // no command yet this round: last round's item is not given back again
                    this.allies[i].action = 5;
                }

                for (int i = 0; i < this.monsterCount; ++i) {
                    this.enemies[i].setCanAct(!BattleUtil.hasStatus(this.enemies[i].getStatusEffects(), 4));
                }

                this.activeAllyIndex = 0;

                // skip allies that cannot act this turn
                while (!isReady(this.allies[this.activeAllyIndex]) || isStunned(this.allies[this.activeAllyIndex])) {
                    if (this.activeAllyIndex == this.allyCount - 1) {
                        this.setState((byte) 2);
                        break;
                    }

                    ++this.activeAllyIndex;
                }

                this.updateLabel();
                this.dirty = true;
                this.dirtyTicks = 0;
                break;
            case 2: {
                for (int i = 0; i < this.allyCount; ++i) {
                    this.allies[i].setCanAct(!BattleUtil.hasStatus(this.allies[i].getStatusEffects(), 4));
                    // an unused item goes back to the inventory
                    if (this.allies[i].getCondition() != 2 && this.allies[i].action == 2) {
                        Item item = ItemDatabase.getItem(this.allies[i].actionId);
                        this.inventory.addItem(item.id, 1);
                    }
                }

                for (int i = 0; i < this.monsterCount; ++i) {
                    this.enemies[i].setCanAct(!BattleUtil.hasStatus(this.enemies[i].getStatusEffects(), 4));
                }

                this.cursor = 0;

                try {
                    for (int i = 0; i < this.monsterCount; ++i) {
                        int roll = (SoundManager.random.nextInt() >>> 16) % 100 + 1;
                        if (roll <= 0) {
                            this.enemies[i].action = 3;
                        } else {
                            // choose the enemy's action by its weights
                            Vector actionWeights = this.enemies[i].stats.getActionWeights();
                            int total = 0;
                            int lower = 0;
                            int upper = 0;
                            for (int k = 0; k < actionWeights.size(); ++k) {
                                total += ((Integer) actionWeights.elementAt(k)).intValue();
                            }

                            int chosen = 0;
                            if (total != 0) {
                                int pick = (SoundManager.random.nextInt() >>> 16) % total;
                                for (int k = 0; k < actionWeights.size(); ++k) {
                                    upper += ((Integer) actionWeights.elementAt(k)).intValue();
                                    if (lower <= pick && pick < upper) {
                                        chosen = k;
                                        break;
                                    }

                                    lower = upper;
                                }
                            }

                            Skill skill = new Skill(Integer.parseInt((String) this.enemies[i].stats.getSkills().elementAt(chosen)));
                            this.enemies[i].actionId = skill.id;
                            switch (skill.targetMode) {
                                case 1:
                                    this.enemies[i].target = this.pickTarget(this.allies);
                                    break;
                                case 2:
                                    this.enemies[i].target = 0;
                                    break;
                                case 5:
                                    this.enemies[i].target = this.pickTarget(this.enemies);
                                    break;
                                case 6:
                                    this.enemies[i].target = 0;
                                    break;
                                default:
                                    break;
                            }

                            if (chosen == 0) {
                                this.enemies[i].action = 0;
                            } else {
                                this.enemies[i].action = 1;
                            }
                        }
                    }

                    int roll = (SoundManager.random.nextInt() >>> 16) % 100 + 1;
                    if (roll < 50) {
                        this.reorderTable((byte) 2);
                    } else {
                        this.reorderTable((byte) 3);
                    }

                    if (roll < 10) {
                        this.reorderTable((byte) 1);
                    } else {
                        this.reorderTable((byte) 0);
                    }

                    if (this.buffer == null) {
                        this.buffer = this.filledArray(this.bufferWidth, this.bufferHeight, 1426063360);
                    }
                } catch (Exception e) {
                    System.err.println("init fight action err!");
                    e.printStackTrace();
                }

                this.menuState = 4;
                if (this.battleEnded) {
                    this.startTime = System.currentTimeMillis();
                    this.menuState = 5;
                    if (this.ended) {
                        this.message = GameText.escapeSuccess();
                    } else {
                        this.message = GameText.escapeFail();
                        this.mode = 2;
                    }
                }
                break;
            }
            case 3: {
                if (this.log == null) {
                    this.log = new Vector();
                }

                this.log.addElement(GameText.battleWin());
                int totalExp = 0;
                int totalGold = 0;

                for (int i = 0; i < this.monsterCount; ++i) {
                    if (isStunned(this.enemies[i])) {
                        // the drop list holds item id / chance pairs
                        for (int k = 0; k < this.enemies[i].stats.getDrops().size(); k += 2) {
                            int itemId = Integer.parseInt((String) this.enemies[i].stats.getDrops().elementAt(k));
                            int chance = Integer.parseInt((String) this.enemies[i].stats.getDrops().elementAt(k + 1));
                            if ((SoundManager.random.nextInt() >>> 16) % 1000 + 1 < chance) {
                                this.log.addElement(new StringBuffer().append(GameText.obtainedPrefix()).append(ItemDatabase.getItem(itemId).name).toString());
                                this.inventory.addItem(itemId, 1);
                            }
                        }

                        if (PurchaseScreen.doubleExpBought) {
                            totalExp += this.enemies[i].stats.getExp() << 1;
                        } else {
                            totalExp += this.enemies[i].stats.getExp();
                        }

                        if (PurchaseScreen.doubleMoneyBought) {
                            totalGold += this.enemies[i].stats.getGold() << 1;
                        } else {
                            totalGold += this.enemies[i].stats.getGold();
                        }
                    }
                }

                this.log.addElement(new StringBuffer().append(GameText.obtainedPrefix()).append(GameText.expPrefix()).append(totalExp).toString());
                this.log.addElement(new StringBuffer().append(GameText.obtainedPrefix()).append(GameText.goldPrefix()).append(totalGold).toString());

                for (int i = 0; i < this.allyCount; ++i) {
                    BattleCharacter creature = this.allies[i].stats;
                    if (creature.getLevel() < creature.getMaxLevel()) {
                        creature.setExp(creature.getExp() + totalExp);
                    }

                    GraphicsUtil.addRewards(creature, this.log);
                }

                this.inventory.addGold(totalGold);
                this.messageIndex = 0;

                for (int i = 0; i < this.allyCount; ++i) {
                    if (!isStunned(this.allies[i])) {
                        this.allies[i].sprite = null;
                        this.allies[i].sprite = createSprite(this.allies[i].sprite, "battle/effect/", this.allies[i].stats.fightImage3, this.allies[i].getFrameWidth(), this.allies[i].getFrameHeight());
                        this.allies[i].sprite.setPosition(this.allies[i].getBaseX(), this.allies[i].getBaseY());
                    }
                }

                this.playMusic("2201004.mid", 1);
                this.active = true;
                break;
            }
            case 4:
                if (this.log == null) {
                    this.log = new Vector();
                }

                this.log.addElement(GameText.wipeOut());
                this.messageIndex = 0;
                this.cameraY = 0;
                if (this.colorBuffer == null) {
                    this.colorBuffer = this.filledArray(this.screenWidth, this.screenHeight, 1426063360);
                }

                this.active = false;
                break;
            default:
                break;
        }
    }

    private void updateTurnState() {
        switch (menuState) {
            case 0:
                if (actionTable[cursor][0] == 0) {
                    activeUnit = allies[actionTable[cursor][1]];
                    cursorY = 0;
                } else if (actionTable[cursor][0] == 1) {
                    activeUnit = enemies[actionTable[cursor][1]];
                    cursorY = 1;
                }
                if (activeUnit.canAct()) {
                    activeUnit.setCanAct(!BattleUtil.hasStatus(activeUnit.getStatusEffects(), 4));
                }
                if (!BattleActionController.isStunned(activeUnit) && activeUnit.sprite.isVisible()) {
                    if (BattleActionController.isReady(activeUnit)) {
                        // the current mode may keep one side from acting
                        if (cursorY == 0 ? mode != 2 : mode != 1) {
                            activeUnit.statusProcessed = false;
                            menuState = 1;
                            if (activeUnit.action == 1 || activeUnit.action == 0) {
                                canvas = new Skill(activeUnit.actionId);
                                cursorX = canvas.targetMode;
                                effectDuration2 = canvas.actionId;
                                switch (cursorX) {
                                case 1: 
                                    for (; BattleActionController.isStunned(allies[activeUnit.target]); activeUnit.target = (activeUnit.target + 1) % allyCount);
                                    break;
                                case 5: 
                                    for (; BattleActionController.isStunned(enemies[activeUnit.target]) || !enemies[activeUnit.target].sprite.isVisible(); activeUnit.target = (activeUnit.target + 1) % monsterCount);
                                    break;
                                }
                                if (canvas == null) {
                                    menuState = 2;
                                    return;
                                }
                                return;
                            }
                            if (activeUnit.action == 2) {
                                currentSkill = ItemDatabase.getItem(activeUnit.actionId);
                                cursorX = currentSkill.targetMode;
                                effectDuration2 = currentSkill.actionId;
                                switch (cursorX) {
                                case 1: 
                                    for (; BattleActionController.isStunned(allies[activeUnit.target]); activeUnit.target = (activeUnit.target + 1) % allyCount);
                                    break;
                                case 5: 
                                    for (; BattleActionController.isStunned(enemies[activeUnit.target]) || !enemies[activeUnit.target].sprite.isVisible(); activeUnit.target = (activeUnit.target + 1) % monsterCount);
                                    break;
                                }
                                if (currentSkill == null) {
                                    menuState = 2;
                                    return;
                                }
                                return;
                            }
                            if (activeUnit.action != 3) {
                                if (activeUnit.action == 5) {
                                    menuState = 2;
                                }
                                return;
                            }
                            if (cursorY == 0) {
                                menuState = 2;
                                return;
                            }
                            if (cursorY == 1) {
                                startTime = System.currentTimeMillis();
                                battleFlag = GraphicsUtil.tryEscape(allies, enemies);
                                menuState = 5;
                                if (battleFlag) {
                                    message = new StringBuffer().append(activeUnit.stats.getName()).append(GameText.escapeSuccess()).toString();
                                    attackTable[actionTable[cursor][1]] = this.loadMonsterPixels(activeUnit.stats.imageFile, 0);
                                    countdown = 5;
                                    allyVisible[actionTable[cursor][1]] = true;
                                    hasMoved = true;
                                } else {
                                    message = new StringBuffer().append(activeUnit.stats.getName()).append(GameText.escapeFail()).toString();
                                }
                                return;
                            }
                            return;
                        }
                        activeUnit.statusProcessed = false;
                        menuState = 2;
                        return;
                    }
                    activeUnit.statusProcessed = false;
                    menuState = 2;
                    return;
                }
                activeUnit.statusProcessed = false;
                menuState = 3;
                return;
            case 1: {
                if (activeUnit.action == 1) {
                    int mp = activeUnit.stats.getMp() - canvas.mpCost;
                    activeUnit.stats.setMp(mp < 0 ? 0 : mp);
                    if (actionTable[cursor][0] == 0) {
                        activeUnit.setCondition((byte)3);
                        dirty = true;
                        dirtyTicks = 0;
                    }
                }
                else if (activeUnit.action == 2) {
                    inventory.removeItem(currentSkill.id, 1);
                }
                try {
                    this.setupEffect();
                }
                catch (Exception ex) {
                    System.err.println("load effect err!!");
                    ex.printStackTrace();
                }
                this.refreshTargets();
                effectPending = false;
                break;
            }
            case 2: {
                if (hasMoved && --countdown == 0) {
                    for (int i = 0; i < allyVisible.length; ++i) {
                        boolean hasMoved_ = false;
                        allyVisible[i] = hasMoved_;
                        hasMoved = hasMoved_;
                    }
                }
                if (effectPending) {
                    boolean b = true;
                    for (int j = 0; j < effectCount; ++j) {
                        if (--damageTable[j][4] > 0) {
                            b = false;
                        }
                    }
                    if (b) {
                        effectCount = 0;
                        if (!activeUnit.statusProcessed) {
                            this.applyEffects();
                        }
                        else {
                            activeUnit.refresh();
                            if (activeUnit.getSide() == (byte)1 && BattleActionController.isStunned(activeUnit)) {
                                attackTable[actionTable[cursor][1]] = this.loadMonsterPixels(activeUnit.stats.imageFile, 0);
                                countdown = 5;
                                allyVisible[actionTable[cursor][1]] = true;
                                hasMoved = true;
                            }
                        }
                        effectPending = false;
                        dirty = true;
                        dirtyTicks = 0;
                    }
                }
                if (--effectDuration == 0) {
                    effectPending = true;
                    if (activeUnit.action == (byte)2) {
                        if (currentSkill.hpEffect == 0 && currentSkill.mpEffect == 0) {
                            effectCount = 0;
                        }
                    }
                    else if (canvas.power == 0) {
                        effectCount = 0;
                    }
                    activeUnit.refresh();
                    effectSprite = null;
                    singleEffectSprite = null;
                    effectSprites = null;
                    AnimScript.scripts = null;
                    System.gc();
                }
                if (effectDuration < 0 && !effectPending && !hasMoved) {
                    if (stopRequested) {
                        menuState = 3;
                        return;
                    }
                    if (this.isAllHidden()) {
                        this.setState((byte)3);
                        return;
                    }
                    if (this.isAllReady()) {
                        debugEnabled = true;
                        return;
                    }
                    if (!activeUnit.statusProcessed) {
                        activeUnit.statusProcessed = true;
                        // status damage, a percentage of the unit's max HP
                        int percent;
                        if ((percent = BattleUtil.getPoisonPercent(activeUnit.getStatusEffects())) != 0) {
                            int damage = activeUnit.getMaxHp() * percent / 100;
                            activeUnit.stats.setHp(activeUnit.stats.getHp() - damage);
                            effectPending = true;
                            effectCount = 1;
                            allyFlags[0] = true;
                            bigFont[0] = true;
                            autoBattle = false;
                            layoutDigits(0, damage, activeUnit.sprite, activeUnit.getSide());
                        }
                        BattleUtil.updateStatuses(activeUnit.getStatusEffects(), difficulty);
                        if (percent == 0) {
                            activeUnit.refresh();
                        }
                        return;
                    }
                    menuState = 3;
                    return;
                }
                return;
            }
            case 3: {
                if (++cursor == elapsed) {
                    ++difficulty;
                    if (!repeatable && !stopRequested) {
                        this.setState((byte)1);
                        mode = 0;
                        return;
                    }
                    this.setState((byte)2);
                    return;
                }
                menuState = 4;
                return;
            }
            case 4: {
                if (dialogueReady) {
                    for (int i = 0; i < effectGroups.size(); ++i) {
                        EffectGroup group = (EffectGroup)effectGroups.elementAt(i);
                        if (group.isActive()) {
                            boolean stillActive = false;
                            int k = 0;
                            while (k < group.parts.size()) {
                                EffectAction action = (EffectAction)group.parts.elementAt(k);
                                if (action.isActive()) {
                                    switch (action.groupIndex) {
                                    case 0: {
                                        action.requestRedraw();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 1: {
                                        action.showMessage();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 2: {
                                        action.playBattleMusic();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 3: {
                                        action.reloadBattleSprite();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 4: {
                                        action.applyStatChange();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 5: {
                                        action.playEffectOnAll();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 6: {
                                        action.adjustStatForAll();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 7: {
                                        action.adjustSecondStatForAll();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 8: {
                                        action.transitionSnapshot();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 9: {
                                        action.finishAction();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 10: {
                                        action.adjustStatForSlot();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 11: {
                                        action.adjustSecondStatForSlot();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 12: {
                                        action.updateNameList();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 13: {
                                        action.adjustTargetStat();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 15: {
                                        action.revealLayer();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 16: {
                                        action.playEffectOnSlot();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 17: {
                                        action.resetAllTargets();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 18: {
                                        action.resetSlot();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 19: {
                                        action.replaceUnit();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 20: {
                                        action.playSpriteAnimation();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 21: {
                                        action.shakeLayer();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 22: {
                                        action.applyTargetAction();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 23: {
                                        action.enableInput();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 24: {
                                        action.disableInput();
                                        action.markDone(false);
                                        break;
                                    }
                                    default:
                                        break;
                                    }
                                }
                                stillActive |= action.isActive();
                                ++k;
                            }
                            if (!stillActive) {
                                group.active = false;
                            }
                        }
                    }
                    dialogueReady = EffectGroup.hasActive(effectGroups);
                    dirty = true;
                    dirtyTicks = 0;
                }
                menuState = 0;
                if (difficulty == 0) {
                    cursor = elapsed - 1;
                    menuState = 3;
                }
                return;
            }
            case 5: {
                currentTime = System.currentTimeMillis();
                if (currentTime - startTime <= 500L) {
                    return;
                }
                if (battleEnded) {
                    if (!ended) {
                        menuState = 4;
                        battleEnded = false;
                        return;
                    }
                    for (int i = 0; i < allyCount; ++i) {
                        if (BattleActionController.isStunned(allies[i])) {
                            allies[i].stats.setHp(1);
                        }
                    }
                    this.stopBattle();
                    System.gc();
                    return;
                } else {
                    if (battleFlag) {
                        activeUnit.sprite.setVisible(false);
                    }
                    menuState = 2;
                }
                return;
            }
            default:
                return;
        }
        menuState = 2;
    }

    private void loadUnits() {
        Vector allUnits = RPGMIDlet.instance.party.roster;
        Vector<BattleCharacter> activeUnits = new Vector<BattleCharacter>();
        allyCount = 0;
        for (int i = 0; i < allUnits.size(); ++i) {
            BattleCharacter c = (BattleCharacter)allUnits.elementAt(i);
            if (c.isSelected()) {
                activeUnits.addElement(c);
            }
        }
        allyCount = activeUnits.size();

        // screen positions for a party of one to three
        int[] row;
        switch (allyCount) {
        case 1:
            row = new int[] { 122, 55 };
            break;
        case 2:
            row = new int[] { 118, 33, 131, 78 };
            break;
        case 3:
            row = new int[] { 115, 34, 121, 60, 120, 85 };
            break;
        default:
            row = null;
            break;
        }

        allies = new BattleEffect[allyCount];
        for (int i = 0; i < allyCount; ++i) {
            allies[i] = new BattleEffect();
            allies[i].stats = (BattleCharacter) activeUnits.elementAt(i);
            int monsterId = allies[i].stats.getId();
            // width, height and hit box corners per character
            int[] values;
            switch (monsterId) {
            case 1001001:
                values = new int[] { 57, 59, 0, 0, 0, 0 };
                break;
            case 1001002:
                values = new int[] { 57, 59, 20, 20, 28, 28 };
                break;
            case 1001003:
                values = new int[] { 57, 59, 20, 20, 28, 28 };
                break;
            case 1001004:
                values = new int[] { 57, 59, 20, 20, 28, 28 };
                break;
            case 1001005:
                values = new int[] { 57, 59, 20, 23, 28, 28 };
                break;
            default:
                values = null;
                break;
            }
            
            allies[i].setSide(0);
            allies[i].setBaseX(row[i * 2] + SoundManager.offsetX);
            allies[i].setBaseY(row[i * 2 + 1] + SoundManager.offsetY);
            allies[i].setBounds(new int[] { values[2] + SoundManager.offsetX, values[3] + SoundManager.offsetY, values[4] + SoundManager.offsetX, values[5] + SoundManager.offsetY });
            allies[i].setFrameWidth(values[0]);
            allies[i].setFrameHeight(values[1]);
            allies[i].refresh();
        }
    }

    private void refreshUsableItems() {
        try {
            Vector items = inventory.getItemList();
            cardList.removeAllElements();
            effectList.removeAllElements();
            for (int i = 0; i < items.size(); ++i) {
                int[] item = (int[])items.elementAt(i);
                Item data = ItemDatabase.getItem(item[0]);
                if (data.type == 5 && (data.useScene == 0 || data.useScene == 1)) {
                    cardList.addElement(data);
                    effectList.addElement(new Integer(item[1]));
                }
            }
            if (cardList.size() > 0) {
                cardCursor = 0;
                cardCount = cardList.size();
                cardRow = 0;
                pageCount = cardList.size() / cardsPerRow;
                if (cardList.size() % cardsPerRow > 0) {
                    ++pageCount;
                }
            }
        }
        catch (Exception ex) {
            for (int i = 0; i < cardList.size(); ++i) {
                System.err.println(new StringBuffer().append("vCanUseItem.elementAt(").append(i).append(") = ").append(((Item)cardList.elementAt(i)).name).toString());
            }
            System.err.println(new StringBuffer().append("iSelectItemIndex = ").append(cardCursor).toString());
            System.err.println(new StringBuffer().append("iSelectItemMax = ").append(cardCount).toString());
            System.err.println(new StringBuffer().append("iCurrItemPageNo = ").append(cardRow).toString());
            System.err.println(new StringBuffer().append("iMaxItemPageNum = ").append(pageCount).toString());
            ex.printStackTrace();
        }
    }

    private void setupEffect() {
		ActionDataLoader sectionObj = new ActionDataLoader();
		
		// each entry: parameter array, effect image, overlay image
		Vector S;
		switch(this.effectDuration2) {
		case 1702001:
			sectionObj.values = new int[] {33, 14, 25, 57, 59, 7, 12, 1, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation02001.png");
			sectionObj.entries.addElement("fight02006.png");
			S = sectionObj.entries;
			break;
		case 1702002:
			sectionObj.values = new int[] {33, 57, 30, 57, 59, 24, 15, 1, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation02002.png");
			sectionObj.entries.addElement("fight02006.png");
			S = sectionObj.entries;
			break;
		case 1702003:
			sectionObj.values = new int[] {28, 29, 28, 57, 59, 11, 12, 1, 0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation02003.png");
			sectionObj.entries.addElement("fight02006.png");
			S = sectionObj.entries;
			break;
		case 1702004:
			sectionObj.values = new int[] {28, 29, 28, 57, 59, 8, 14, 1, 0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation02003.png");
			sectionObj.entries.addElement("fight02006.png");
			S = sectionObj.entries;
			break;
		case 1702005:
			sectionObj.values = new int[] {50, 57, 30, 57, 59, 26, 13, 1, 0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation02002.png");
			sectionObj.entries.addElement("fight02006.png");
			S = sectionObj.entries;
			break;
		case 1702006:
			sectionObj.values = new int[] {28, 29, 28, 57, 59, 10, 21, 1, 0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation02003.png");
			sectionObj.entries.addElement("fight02006.png");
			S = sectionObj.entries;
			break;
		case 1704001:
			sectionObj.values = new int[] {48, 69, 38, 57, 59, 30, 15, 1, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation04001.png");
			sectionObj.entries.addElement("fight03006.png");
			S = sectionObj.entries;
			break;
		case 1704002:
			sectionObj.values = new int[] {51, 23, 44, 57, 59, 7, 14, 1, 0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation04002.png");
			sectionObj.entries.addElement("fight04006.png");
			S = sectionObj.entries;
			break;
		case 1711001:
			sectionObj.values = new int[] {18, 38, 37,0, 0, 11, 9, 0, 0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation05001.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711002:
			sectionObj.values = new int[] {23, 40, 44,0, 0, 20, 22, 1, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation05002.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711003:
			sectionObj.values = new int[] {17, 39, 55,0, 0, 12, 22, 0, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation05003.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711004:
			sectionObj.values = new int[] {21, 55, 58,0, 0, 50, 25, 1, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation05004.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711005:
			sectionObj.values = new int[] {20, 56, 39,0, 0, 28, 19, 1, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation05006.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711006:
			sectionObj.values = new int[] {20, 66, 37,0, 0, 33, 18, 1, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation05007.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711010:
			sectionObj.values = new int[] {40, 51, 48, 0,0, 25, 23, 0, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation12010.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711012:
			sectionObj.values = new int[] {38, 29, 28, 0,0, 6, 12, 1, -7434241};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation02003.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711016:
			sectionObj.values = new int[] {29, 62, 32,0, 0, 22, 2, 1, 0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation12020.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711017:
			sectionObj.values = new int[] {36, 45, 33, 0,0, 15, 20, 1, -16129};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation12009.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711018:
			sectionObj.values = new int[] {38, 51, 48, 0,0, 33, 27, 1, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation12010.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711019:
			sectionObj.values = new int[] {22, 69, 38, 0,0, 30, 36, 1,0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation04001.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711022:
			sectionObj.values = new int[] {19, 57, 30, 0,0, 18, 28, 1, 0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation02002.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711023:
			sectionObj.values = new int[] {61, 29, 40, 0,0, 12, 14, 1, -8933632};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation12037.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711025 :
			sectionObj.values = new int[] {36, 90, 70,0, 0, 36, 28, 0, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation11002.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711026 :
			sectionObj.values = new int[] {33, 76, 69,0, 0, 39, 32, 0, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("animation12007.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711027 :
			sectionObj.values = new int[] {51, 74, 80,0, 0, 56, 49, 1, 0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation12023.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711030 :
			sectionObj.values = new int[] {27, 45, 33,0, 0, 21, 26, 1, 0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation12009.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711036 :
			sectionObj.values = new int[] {24, 43, 57,0, 0, 19, 29,  1, 0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation12021.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711037 :
			sectionObj.values = new int[] {61, 40, 44,0, 0, 16, 20, 1, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation05002.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711039 :
			sectionObj.values = new int[] {49, 74, 27, 0,0, 41, 13,  1, -7553025};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation12030.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711040 :
			sectionObj.values = new int[] {51, 69, 43, 0,0, 24, 14,  1, -1214062081};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation12031.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711041 :
			sectionObj.values = new int[] {35, 124, 79, 0,0, 53, 47,  1, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation12028.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711042 :
			sectionObj.values = new int[] {61,67, 93, 0,0, 32,  55,  1, -1112546817};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12005.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711047 :
			sectionObj.values = new int[] {61,  90,  107,  0,  0,  62,  80,  1,  0};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12025.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711052 :
			sectionObj.values = new int[] {38,  44,  58,  0,  0,  21,  33,  1,  -4128875,};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12049.png");
			
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711053 :
			sectionObj.values = new int[] {46,  55,  87,  0,  0,  20,  60,  1,  0};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12050.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711054 :
			sectionObj.values = new int[] {86,  55,  87,  0,  0,  20,  60,  1,  0};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12050.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711055 :
			sectionObj.values = new int[] {76,  70,  90,  0,  0,  38,  65,  1, -842090753};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12051.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711056 :
			sectionObj.values = new int[] {91,  102,  54,  0,  0,  73,  32,  1,-4856321};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12052.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711057 :
			sectionObj.values = new int[] {81,  79,  58,  0,  0,  44,  28,  1,-5053751};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12053.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711058 :
			sectionObj.values = new int[] {56,  59,  109,  0,  0,  26,  83,  1,0};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12054.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711059 :
			sectionObj.values = new int[] {81,  59,  109,  0,  0,  26,  83,  1,0};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12054.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711060 :
			sectionObj.values = new int[] {81,  72,  75,  0,  0,  39,  48,  1,0};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12055.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711061 :
			sectionObj.values = new int[] {91,  78,  103,  0,  0,  41,  70,  1,0};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12057.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711062 :
			sectionObj.values = new int[] {71,  99,  32,  0,  0,  66,  25,  1,0};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12058.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711063 :
			sectionObj.values = new int[] {61,  42,  87,  0,  0,  18,  59,  1, -5842900};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12059.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711064 :
			sectionObj.values = new int[] {76,  42,  87,  0,  0,  18,  59,  1,-4727296};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12059.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711065 :
			sectionObj.values = new int[] {71,  72,  73,  0,  0,  27,  39,  1,-1212809400};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12060.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711066 :
			sectionObj.values = new int[] {61,  140,  60,  0,  0,  89,  33,  1,0};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12012.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711067 :
			sectionObj.values = new int[] {71,  100,  89,  0,  0,  50,  58,  1,0};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12056.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711068 :
			sectionObj.values = new int[] {61,  64,  99,  0,  0,  0,  0,  1,0};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12062.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711069 :
			sectionObj.values = new int[] {81,  99,  71,  0,  0,  78,  38,  1,0};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation12061.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711070 :
			sectionObj.values = new int[] {46,  43,  76,  0,  0,  23,  47,  1, -2786305};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation03001.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;	
		case 1711071 :
			sectionObj.values = new int[] {81,  42,  43,  0,  0,  20,  19,  1,  -1921061};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation04003.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;	
		case 1711072 :
			sectionObj.values = new int[] {48,  43,  76,  0,  0,  20,  47,  1,  -1};
			sectionObj.entries.addElement(sectionObj.values);	
			sectionObj.entries.addElement("Animation03001.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;	
		case 1712001:
			sectionObj.values = new int[] {41, 53, 35, 57, 59, 19, 26, 1, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation07001.png");
			sectionObj.entries.addElement("fight04002.png");
			S = sectionObj.entries;
			break;
		case 1712002:
			sectionObj.values = new int[] {51, 47, 31, 57, 59, 23, 16, 1, 0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation02006.png");
			sectionObj.entries.addElement("fight04006.png");
			S = sectionObj.entries;
			break;
		case 1712003:
			sectionObj.values = new int[] {41, 43, 76, 57, 59, 20, 47, 1, 0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation03001.png");
			sectionObj.entries.addElement("fight04006.png");
			S = sectionObj.entries;
			break;
		case 1712004:
			sectionObj.values = new int[] {81, 42, 43, 57, 59, 20, 19, 1, 0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation04003.png");
			sectionObj.entries.addElement("fight04006.png");
			S = sectionObj.entries;
			break;
		case 1712005:
			sectionObj.values = new int[] {56, 102, 52, 57, 59, 48, 29, 1, -16711936};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation07002.png");
			sectionObj.entries.addElement("fight04006.png");
			S = sectionObj.entries;
			break;
		case 1712006:
			sectionObj.values = new int[] {49, 102, 52, 57, 59, 48, 29, 1, -16711936};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation07002.png");
			sectionObj.entries.addElement("fight04006.png");
			S = sectionObj.entries;
			break;
		case 1712007:
			sectionObj.values = new int[] {61, 47, 31, 57, 59, 23, 16, 1, 0};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation02006.png");
			sectionObj.entries.addElement("fight04006.png");
			S = sectionObj.entries;
			break;
		case 1713001:
			sectionObj.values = new int[] {32, 57, 50, 57, 59, 4, 26, 1, -16731905};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation08001.png");
			sectionObj.entries.addElement("fight05002.png");
			S = sectionObj.entries;
			break;
		case 1713002:
			sectionObj.values = new int[] {71, 49, 48, 57, 59, 22, 27, 1, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation08002.png");
			sectionObj.entries.addElement("fight05006.png");
			S = sectionObj.entries;
			break;
		case 1713003:
			sectionObj.values = new int[] {76, 50, 45, 57, 59, 17, 28, 1, -65281};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation08003.png");
			sectionObj.entries.addElement("fight05006.png");
			S = sectionObj.entries;
			break;
		case 1713004:
			sectionObj.values = new int[] {99, 49, 48, 57, 59, 22, 27, 1, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation08002.png");
			sectionObj.entries.addElement("fight05006.png");
			S = sectionObj.entries;
			break;
		case 1713005:
			sectionObj.values = new int[] {82, 50, 45, 57, 59, 17, 28, 1, -65281};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation08003.png");
			sectionObj.entries.addElement("fight05006.png");
			S = sectionObj.entries;
			break;
		case 1713006:
			sectionObj.values = new int[] {81, 110, 114, 57, 59, 0, 0, 1, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation08004.png");
			sectionObj.entries.addElement("fight05006.png");
			S = sectionObj.entries;
			break;
		case 1713007:
			sectionObj.values = new int[] {46, 71, 94, 57, 59, 30, 67, 1, -1044141569};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation08005.png");
			sectionObj.entries.addElement("fight05006.png");
			S = sectionObj.entries;
			break;
		case 1713008:
			sectionObj.values = new int[] {81, 71, 94, 57, 59, 30, 67, 1, -1};
			sectionObj.entries.addElement(sectionObj.values);
			sectionObj.entries.addElement("Animation08005.png");
			sectionObj.entries.addElement("fight05006.png");
			S = sectionObj.entries;
			break;
		default:
			S = null;
			break;
		}
		Vector L = S;
		int[] effectInfo = (int[])S.elementAt(0);
		effectDuration = effectInfo[0];
		/* Effect는 애니메이션을 사용해
		 * 좌표는 타겟의 좌표가 아니라 effect의 좌표로 씀
		 */
		activeUnit.setEffectOffset(effectInfo[5] + SoundManager.offsetX, effectInfo[6] + SoundManager.offsetY);
		activeUnit.setEffectType(effectInfo[7]);
		effectSprite = createSprite(effectSprite, "battle/effect/", (String)L.elementAt(1), effectInfo[1], effectInfo[2]);
		if (activeUnit.getSide() == 0) {
			String container = (String)L.elementAt(2);
			if (activeUnit.action == 2) {
				BattleCharacter activeCharacter;
				container = (activeCharacter = activeUnit.stats).fightImage7;
			}
			if (!container.equals("")) {
				singleEffectSprite = createSprite(singleEffectSprite, "battle/effect/", container, effectInfo[3], effectInfo[4]);
			}
		} else if (activeUnit.getSide() == 1) {
			if (effectSprites == null) {
				effectSprites = new TopLeftSprite[allyCount];
			}
			switch (cursorX) {
			case 1:
				effectSprites[0] = createSprite(effectSprites[0], "battle/effect/", allies[activeUnit.target].stats.fightImage6, allies[activeUnit.target].getFrameWidth(), allies[activeUnit.target].getFrameHeight());
				break;
			case 2:
				for (int i = 0; i < effectSprites.length; i++) {
					effectSprites[i] = createSprite(effectSprites[i], "battle/effect/", allies[i].stats.fightImage6, allies[i].getFrameWidth(), allies[i].getFrameHeight());					
				}
				break;
			default:
				break;
			}
		}
		for (int i = 0; i < monsterCount; i++) {
			if (!isStunned(enemies[i])) {
				BattleCharacter activeCharacter;
				attackTable[i] = loadMonsterPixels((activeCharacter = enemies[i].stats).imageFile, effectInfo[8]);	// 색 바꾸기				
			}
		}
		AnimScript.getInstance().load(effectDuration2);
	}


    private void refreshTargets() {
		for (int i = 0; i < allyFlags.length; i++) {
			allyFlags[i] = false;
		}
		for (int i = 0; i < bigFont.length; i++) {
			bigFont[i] = false;
		}
		effectCount = 0;
		switch (cursorX) {
		case 1:
		case 3:
			battleManager.calculate(activeUnit, allies[activeUnit.target]);
			allyFlags[effectCount] = battleManager.isHit();
			bigFont[effectCount] = battleManager.isHit();
			autoBattle = battleManager.isCritical();
			flagged[effectCount] = battleManager.isTargetAbsent();
			layoutDigits(effectCount, battleManager.getDamage(), allies[activeUnit.target].sprite, 0);
			effectCount = 1;
			break;
		case 2:
		case 4:
			for (int i = 0; i < allyCount; i++) {
				battleManager.calculate(activeUnit, allies[i]);
				allyFlags[i] = battleManager.isHit();
				bigFont[effectCount] = battleManager.isHit();
				autoBattle = battleManager.isCritical();
				flagged[i] = battleManager.isTargetAbsent();
				if (cursorX == 2) {
					if (!isStunned(allies[i])) {
						layoutDigits(effectCount, battleManager.getDamage(), allies[i].sprite, 0);
						effectCount++;
					}
				} else if (cursorX == 4) {
					layoutDigits(effectCount, battleManager.getDamage(), allies[i].sprite, 0);
					effectCount++;
				}
			}
			break;
		case 5:
			battleManager.calculate(activeUnit, enemies[activeUnit.target]);
			allyFlags[effectCount] = battleManager.isHit();
			bigFont[effectCount] = battleManager.isHit();
			autoBattle = battleManager.isCritical();
			flagged[effectCount] = battleManager.isTargetAbsent();
			layoutDigits(effectCount, battleManager.getDamage(), enemies[activeUnit.target].sprite, 1);
			effectCount = 1;
			break;
		case 6:
			for (int i = 0; i < monsterCount; i++) {
				if (((Layer) enemies[i].sprite).isVisible()) {
					battleManager.calculate(activeUnit, enemies[i]);
					allyFlags[i] = battleManager.isHit();
					bigFont[effectCount] = battleManager.isHit();
					autoBattle = battleManager.isCritical();
					flagged[i] = battleManager.isTargetAbsent();
					layoutDigits(effectCount, battleManager.getDamage(), enemies[i].sprite, 1);
					effectCount++;
				}
			}
			break;
		default:
			break;
		}
		if (activeUnit.action == 0) {
			if (autoBattle) {
				message = GameText.criticalHit();
				return;
			}
		} else if (activeUnit.action == 1) {
			message = new Skill(activeUnit.actionId).name;
		}
	}

	// Stores the value, position and decimal digits of a number shown over the given sprite.
	private void layoutDigits(int i, int n, TopLeftSprite sprite, int n2) {
		int n3 = ((Layer) sprite).getX() + ((Layer) sprite).getWidth() / 2;
		int y = ((Layer) sprite).getY();
		damageTable[i][0] = n;
		damageTable[i][1] = n3;
		damageTable[i][2] = y;
		damageTable[i][3] = 0;
		int n4 = Math.abs(n);
		do {
			damageTable[i][3] = (damageTable[i][3] + 1);
			digits[i][damageTable[i][3]] = n4 % 10;
		} while ((n4 /= 10) > 0);
		if (bigFont[i]) {
			switch (damageTable[i][3]) {
			case 1:
				damageTable[i][4] = 12;
				break;
			case 2:
				damageTable[i][4] = 12;
				break;
			case 3:
				damageTable[i][4] = 14;
				break;
			case 4:
				damageTable[i][4] = 14;
				break;
			default:
				break;
			}
		}
		else {
			damageTable[i][4] = 12;
		}
		damageTable[i][1] += damageTable[i][3] * 7 / 2;
		if (n2 == 0) {
			damageTable[i][2] += 15;
		} else if (n2 == 1) {
			damageTable[i][2] -= (this.autoBattle ? 13 : 10);
		}
	}

	private void applyEffects() {
		switch (cursorX) {
		case 1: {
			if (allyFlags[0]) {
				battleManager.apply(activeUnit, allies[activeUnit.target]);
			}
			allies[activeUnit.target].refresh();
			break;
		}
		case 2: {
			for (int i = 0; i < allyCount; i++) {
				if (!isStunned(allies[i])) {
					if (allyFlags[i]) {
						battleManager.apply(activeUnit, allies[i]);
					}
					allies[i].refresh();
				}
			}
			break;
		}
		case 3: {
			if (isStunned(allies[activeUnit.target])) {
				if (allyFlags[0]) {
					battleManager.apply(activeUnit, allies[activeUnit.target]);
				}
				allies[activeUnit.target].refresh();
				break;
			}
			break;
		}
		case 4: {
			for (int i = 0; i < allyCount; i++) {
				if (isStunned(allies[i])) {
					if (allyFlags[i]) {
						battleManager.apply(activeUnit, allies[i]);
					}
					allies[i].refresh();
				}
			}
			break;
		}
		case 5: {
			if (allyFlags[0]) {
				battleManager.apply(activeUnit, enemies[activeUnit.target]);
			}
			enemies[activeUnit.target].refresh();
			if (isStunned(enemies[activeUnit.target])) {
				BattleCharacter character = enemies[activeUnit.target].stats;
				attackTable[activeUnit.target] = loadMonsterPixels(character.imageFile, 0);
				countdown = 5;
				allyVisible[activeUnit.target] = true;
				hasMoved = true;
			}
			break;
		}
		case 6: {
			for (int i = 0; i < monsterCount; i++) {
				if (!isStunned(enemies[i])) {
					if (allyFlags[i]) {
						battleManager.apply(activeUnit, enemies[i]);
					}
					enemies[i].refresh();
					if (isStunned(enemies[i])) {
						BattleCharacter character = enemies[i].stats;
						attackTable[i] = loadMonsterPixels(character.imageFile, 0);
						countdown = 5;
						allyVisible[i] = true;
						hasMoved = true;
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

	private boolean isAllHidden() {
		for (int i = 0; i < monsterCount; i++) {
			if (((Layer) enemies[i].sprite).isVisible()) {
				return false;
			}
		}
		return true;
	}

	private boolean isAllReady() {
		for (int i = 0; i < allyCount; i++) {
			if (!isStunned(allies[i])) {
				return false;
			}
		}
		return true;
	}

	private void tickCounter() {
		if (--animationTick == 0) {
		    animationTick = 15;
			animFrame = (animFrame + 1) % 9;
		}
	}
	private void updateLabel() {
		switch (subState) {
		case 0: {
			String name = allies[activeAllyIndex].stats.getName();
			message = new StringBuffer().append(name).append(GameText.inAction()).toString();
			break;
		}
		case 1:
			switch (cursorX) {
			case 1:
			case 3:
				String allyName = allies[activeEnemyIndex].stats.getName();
				message = new StringBuffer().append(GameText.targetLabel()).append(allyName).toString();
				break;
			case 2:
			case 4:
				message = GameText.ourSide();
				break;
			case 5:
				String enemyName = enemies[activeEnemyIndex].stats.getName();
				message = enemyName;
				break;
			case 6:
				message = GameText.enemySide();
				break;
			default:
				break;
			}
			break;
		case 2:
			if (actionQueue.size() > 0) {
				String actionName = ((Skill) this.actionQueue.elementAt(choiceIndex)).name;
				message = actionName;
			}
			break;
		case 3:
			if (cardList.size() > 0) {
				String cardName = ((Item) cardList.elementAt(cardCursor)).name;
				message = cardName;
			}
			break;
		default:
			break;
		}
	}

    /**
     * Draws the whole battle screen.
     */
    final void paint() {
        paintBackdrop();
        paintAllies();
        paintEnemies();
        paintHeader();
        if (state == STATE_MENU) {
            paintNameBox();
            graphics.setColor(16777215);
            switch (subState) {
                case 0:
                case 1:
                    graphics.drawString(message, SoundManager.messagePos[2], SoundManager.messagePos[3], 17);
                    break;
                case 2:
                case 3:
                    {
                        // messages longer than one line scroll sideways
                        int length;
                        if ((length = message.length()) <= charsPerLine) {
                            graphics.drawString(message, SoundManager.messagePos[2], SoundManager.messagePos[3], 17);
                        } else if (length - scrollOffset >= charsPerLine) {
                            graphics.drawSubstring(message, scrollOffset, charsPerLine - scrollPad,
                                    SoundManager.messagePos[2] - 80 + scrollPad * fontWidth, SoundManager.messagePos[3],
                                    20);
                        } else if (scrollOffset < length) {
                            graphics.drawSubstring(message, scrollOffset, length - scrollOffset - scrollPad,
                                    SoundManager.messagePos[2] - 80 + scrollPad * fontWidth, SoundManager.messagePos[3],
                                    20);
                        }
                        scrollClock = System.currentTimeMillis();
                        if (scrollClock - lastScrollTime > 300 + (scrollOffset == 0 ? scrollPad == 0 ? 1700 : 0 : 0)) {
                            lastScrollTime = scrollClock;
                            if (--scrollPad < 0) {
                                scrollPad = 0;
                                scrollOffset++;
                            }
                            if (scrollOffset >= length + 3) {
                                scrollOffset = 0;
                                scrollPad = charsPerLine - 1;
                            }
                        }
                        break;
                    }
                default:
                    break;
            }
        } else if (state == STATE_EXECUTE) {
            if (menuState == 2) {
                if (activeUnit.action == 0) {
                    if (autoBattle && effectDuration > 1) {
                        paintNameBox();
                        graphics.setColor(16764057);
                        graphics.drawString(message, SoundManager.messagePos[2], SoundManager.messagePos[3], 17);
                    }
                } else if (activeUnit.action == 1 && effectDuration > 1) {
                    paintNameBox();
                    graphics.setColor(16776960);
                    graphics.drawString(message, SoundManager.messagePos[2], SoundManager.messagePos[3], 17);
                }
            } else if (menuState == 5 && currentTime - startTime < 500L) {
                paintNameBox();
                graphics.setColor(16777215);
                graphics.drawString(message, SoundManager.messagePos[2], SoundManager.messagePos[3], 17);
            }
        } else if (state == 3 || state == 4) {
            paintNameBox();
            graphics.setColor(16777215);
            if (log.size() > 0 && messageIndex < log.size()) {
                graphics.drawString((String) log.elementAt(messageIndex), SoundManager.messagePos[2],
                        SoundManager.messagePos[3], 17);
            }
        }
        if (state == STATE_MENU) {
            switch (subState) {
                case 0:
                    paintCursor(allies[activeAllyIndex].sprite, false, 0, 0);
                    break;
                case 1:
                    paintCursor(allies[activeAllyIndex].sprite, true, 0, 0);
                    switch (cursorX) {
                        case 1:
                        case 3:
                            paintCursor(allies[activeEnemyIndex].sprite, false, -5, 5);
                            break;
                        case 2:
                        case 4:
                            for (int i = 0; i < allyCount; i++) {
                                paintCursor(allies[i].sprite, false, -5, 5);
                            }
                            break;
                        case 5:
                            paintCursor(enemies[activeEnemyIndex].sprite, false, 0, 15);
                            break;
                        case 6:
                            for (int i = 0; i < monsterCount; i++) {
                                if (!isStunned(enemies[i]) && enemies[i].sprite.isVisible()) {
                                    paintCursor(enemies[i].sprite, false, 0, 15);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    paintCursor(allies[activeAllyIndex].sprite, false, 0, 0);
                    break;
                case 3:
                    paintCursor(allies[activeAllyIndex].sprite, false, 0, 0);
                    break;
                default:
                    break;
            }
        }
        if (state == STATE_EXECUTE) {
            if (cursorY == 0) {
                if (effectDuration > 0) {
                    AnimScript.getInstance().play(graphics, effectDuration2, effectDuration,
                            actionTable[cursor][1], activeUnit.target, allies, enemies, singleEffectSprite,
                            effectSprite, attackTable, allyFlags);
                }
            } else if (cursorY == 1 && effectDuration > 0) {
                AnimScript.getInstance().playGroup(graphics, effectDuration, actionTable[cursor][1],
                        activeUnit.target, allies, enemies, effectSprites, effectSprite, attackTable, allyFlags);
            }
            if (effectPending) {
                for (int i = 0; i < effectCount; i++) {
                    if (bigFont[i]) {
                        int[] popup = damageTable[i];
                        int[] digitFrames = digits[i];
                        TopLeftSprite sprite = null;
                        if (popup[0] >= 0) {
                            sprite = positiveDigitSprite;
                        } else if (popup[0] < 0) {
                            sprite = negativeDigitSprite;
                        }
                        if (autoBattle) {
                            sprite = specialDigitSprite;
                        }
                        int[] offsets;
                        if ((offsets = getFrameIndices(popup[3], popup[4])) != null) {
                            for (int digit = popup[3]; digit >= 1; digit--) {
                                int width = sprite.getWidth() * digit;
                                drawNumber(graphics, sprite, digitFrames[digit], popup[1] - width,
                                        popup[2] - offsets[digit - 1] * 3, 0, 24);
                            }
                        }
                    } else {
                        int[] popup = damageTable[i];
                        int[] offsets;
                        if ((offsets = getFrameIndices(0, popup[4])) != null) {
                            missSprite.setPosition(popup[1] - missSprite.getWidth() / 2, popup[2] - offsets[0] * 3);
                            missSprite.paint(graphics);
                        }
                    }
                }
            }
            for (int i = 0; i < monsterCount; i++) {
                if (allyVisible[i]) {
                    attackTable[i] = fadeAlpha(attackTable[i], 50);
                    graphics.drawRGB(attackTable[i], 0, enemies[i].sprite.getWidth(), enemies[i].sprite.getX(),
                            enemies[i].sprite.getY(), enemies[i].sprite.getWidth(),
                            enemies[i].sprite.getHeight(), true);
                }
            }
        }
        if (dirty) {
            panelSprite.setPosition(SoundManager.stateBgX, 220 + TitleScreen.offsetY - panelSprite.getHeight());
            panelSprite.paint(graphics);
            switch (dirtyTicks) {
                case 0:
                    for (int i = 0; i < allyCount; i++) {
                        allies[i].refresh();
                        BattleCharacter data = allies[i].stats;
                        int offset = i * 60;
                        TopLeftSprite sprite = createSprite(null, "battle/", data.heroImage, 54, 29);
                        switch (allies[i].getCondition()) {
                            case 0:
                                sprite.setFrame(0);
                                break;
                            case 1:
                                sprite.setFrame(2);
                                break;
                            case 2:
                                sprite.setFrame(3);
                                break;
                            case 3:
                                sprite.setFrame(1);
                                break;
                            default:
                                break;
                        }
                        sprite.setPosition(SoundManager.partyPos[0] + offset, SoundManager.partyPos[1]);
                        sprite.paint(graphics);
                        statusFrameSprite.setPosition(SoundManager.partyPos[2] + offset, SoundManager.partyPos[3]);
                        statusFrameSprite.paint(graphics);
                        drawNumber(graphics, digitSprite, data.getHp(), SoundManager.partyPos[4] + offset,
                                SoundManager.partyPos[5], -1, 24);
                        drawNumber(graphics, digitSprite, allies[i].getMaxHp(), SoundManager.partyPos[6] + offset,
                                SoundManager.partyPos[7], -1, 24);
                        drawGauge(graphics, hpBarSprite, data.getHp(), allies[i].getMaxHp(),
                                SoundManager.partyPos[8] + offset, SoundManager.partyPos[9], 52);
                        drawNumber(graphics, digitSprite, data.getMp(), SoundManager.partyPos[10] + offset,
                                SoundManager.partyPos[11], -1, 24);
                        drawNumber(graphics, digitSprite, allies[i].getMaxMp(), SoundManager.partyPos[12] + offset,
                                SoundManager.partyPos[13], -1, 24);
                        drawGauge(graphics, mpBarSprite, data.getMp(), allies[i].getMaxMp(),
                                SoundManager.partyPos[14] + offset, SoundManager.partyPos[15], 52);
                        Vector states;
                        if ((states = allies[i].getStatusEffects()) != null) {
                            for (int j = 0; j < states.size(); j++) {
                                BattleUtil stateEntry;
                                if ((stateEntry = (BattleUtil) states.elementAt(j)) != null && stateEntry.iconFrame >= 0) {
                                    stateIconSprite.setFrame(stateEntry.iconFrame);
                                    stateIconSprite.setPosition(
                                            SoundManager.partyPos[0] + offset + j * stateIconSprite.getWidth() / 2,
                                            SoundManager.partyPos[1]);
                                    stateIconSprite.paint(graphics);
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    {
                        updateLabel();
                        panelSprite.setPosition(SoundManager.stateBgX, 220 + TitleScreen.offsetY - panelSprite.getHeight());
                        panelSprite.paint(graphics);
                        listPanelSprite.setPosition(SoundManager.mpCostX, SoundManager.mpCostY);
                        listPanelSprite.paint(graphics);
                        if (actionQueue.size() > 0) {
                            int count;
                            if (lineCount == fontHeight - 1) {
                                if (actionQueue.size() % itemsPerRow != 0) {
                                    count = actionQueue.size() % itemsPerRow;
                                } else {
                                    count = itemsPerRow;
                                }
                            } else {
                                count = itemsPerRow;
                            }
                            for (int i = 0; i < count; i++) {
                                int index = lineCount * itemsPerRow + i;
                                Skill skill = (Skill) actionQueue.elementAt(index);
                                int column = i % layoutMode;
                                int row = i / layoutMode;
                                graphics.setColor(16777215);
                                if (choiceIndex == index) {
                                    graphics.drawRGB(highlightPixels, 0, highlightWidth,
                                            SoundManager.listPos[0] + column * 88, SoundManager.listPos[1] + row * 19,
                                            highlightWidth, highlightHeight, true);
                                    drawNumber(graphics, costDigitSprite, skill.mpCost, SoundManager.listPos[6],
                                            SoundManager.listPos[7], -1, 24);
                                    graphics.setColor(16763955);
                                    if (scrollItem != choiceIndex) {
                                        scrollItem = choiceIndex;
                                        scrollOffset = 0;
                                        scrollPad = 0;
                                    }
                                }
                                skillIconSprite.setFrame(((Skill) actionQueue.elementAt(index)).icon);
                                skillIconSprite.setPosition(SoundManager.listPos[2] + column * 88,
                                        SoundManager.listPos[3] + row * 19);
                                skillIconSprite.paint(graphics);
                                if (allies[activeAllyIndex].stats.getMp() < skill.mpCost) {
                                    graphics.setColor(6710886);
                                }
                                graphics.drawString(((Skill) actionQueue.elementAt(index)).name,
                                        SoundManager.listPos[4] + column * 88, SoundManager.listPos[5] + row * 19, 20);
                            }
                            if (lineCount > 0) {
                                arrowSprite.setFrame(0);
                                arrowSprite.setPosition(SoundManager.arrowPos[0], SoundManager.arrowPos[1]);
                                arrowSprite.paint(graphics);
                            }
                            if (lineCount < fontHeight - 1) {
                                arrowSprite.setFrame(1);
                                arrowSprite.setPosition(SoundManager.arrowPos[2], SoundManager.arrowPos[3]);
                                arrowSprite.paint(graphics);
                            }
                        }
                        break;
                    }
                case 3:
                    {
                        updateLabel();
                        if (cardList.size() > 0) {
                            int count;
                            if (cardRow == pageCount - 1) {
                                if (cardList.size() % cardsPerRow != 0) {
                                    count = cardList.size() % cardsPerRow;
                                } else {
                                    count = cardsPerRow;
                                }
                            } else {
                                count = cardsPerRow;
                            }
                            for (int i = 0; i < count; i++) {
                                int index = cardRow * cardsPerRow + i;
                                int column = i % layoutMode;
                                int row = i / layoutMode;
                                graphics.setColor(16777215);
                                if (cardCursor == index) {
                                    graphics.drawRGB(highlightPixels, 0, highlightWidth,
                                            SoundManager.listPos[0] + column * 88, SoundManager.listPos[1] + row * 19,
                                            highlightWidth, highlightHeight, true);
                                    graphics.setColor(16763955);
                                    if (scrollItem != cardCursor) {
                                        scrollItem = cardCursor;
                                        scrollOffset = 0;
                                        scrollPad = 0;
                                    }
                                }
                                itemIconSprite.setFrame(((Item) cardList.elementAt(index)).type);
                                itemIconSprite.setPosition(SoundManager.listPos[2] + column * 88,
                                        SoundManager.listPos[3] + row * 19);
                                itemIconSprite.paint(graphics);
                                graphics.drawString(((Item) cardList.elementAt(index)).name,
                                        SoundManager.listPos[4] + column * 88, SoundManager.listPos[5] + row * 19, 20);
                                int itemCount = ((Integer) effectList.elementAt(index)).intValue();
                                drawNumber(graphics, digitSprite, itemCount,
                                        SoundManager.listPos[8] + column * 88 + (layoutMode == 1 ? 20 : 0),
                                        SoundManager.listPos[9] + row * 19, -1, 24);
                            }
                            if (cardRow > 0) {
                                arrowSprite.setFrame(0);
                                arrowSprite.setPosition(SoundManager.arrowPos[0], SoundManager.arrowPos[1]);
                                arrowSprite.paint(graphics);
                            }
                            if (cardRow < pageCount - 1) {
                                arrowSprite.setFrame(1);
                                arrowSprite.setPosition(SoundManager.arrowPos[2], SoundManager.arrowPos[3]);
                                arrowSprite.paint(graphics);
                            }
                        }
                        break;
                    }
                default:
                    break;
            }
            dirty = false;
        }
        if (GameScreen.instance != null) {
            GameScreen.instance.paintWeather(0, 20, 176, 100, 50, graphics, 0, 0, false);
        }
        TitleScreen.drawFrame(graphics);
        if (debugEnabled) {
            graphics.drawImage(backImage, 88 + TitleScreen.offsetX, 100 + TitleScreen.offsetY, 3);
            graphics.drawImage(frontImage, 88 + TitleScreen.offsetX, 65 + TitleScreen.offsetY, 17);
        }
    }

    /**
     * Draws the selection cursor centred above a sprite.
     */
    private void paintCursor(TopLeftSprite sprite, boolean selected, int offsetX, int yOffset) {
        int x = sprite.getX() + (sprite.getWidth() - cursorSprite.getWidth()) / 2 + offsetX;
        int y = sprite.getY() - yOffset;
        cursorSprite.setFrame(selected ? 1 : 0);
        cursorSprite.setPosition(x, y);
        cursorSprite.paint(graphics);
    }

    public final void paintBackdrop() {
        backdropSprite.paint(graphics);
    }

    /**
     * Draws the message box background.
     */
    public final void paintNameBox() {
        expSprite.setPosition(SoundManager.messagePos[0], SoundManager.messagePos[1]);
        expSprite.paint(graphics);
    }

    /**
     * Draws all allies, advancing the animation of the active ones.
     */
    public final void paintAllies() {
        for (int i = 0; i < allyCount; i++) {
            if (isReady(allies[i])) {
                allies[i].sprite.nextFrame();
            }
            allies[i].sprite.paint(graphics);
        }
    }

    /**
     * Draws all enemies and their state icons.
     */
    public final void paintEnemies() {
        int i;
        for (i = 0; i < monsterCount; i++) {
            enemies[i].sprite.paint(graphics);
        }

        for (i = 0; i < monsterCount; i++) {
            if (!isStunned(enemies[i]) && enemies[i].sprite.isVisible()) {
                Vector states = enemies[i].getStatusEffects();
                if (states != null && states.size() > 0) {
                    BattleUtil state = (BattleUtil) states.elementAt(animFrame % states.size());
                    if (state != null && state.iconFrame >= 0) {
                        stateIconSprite.setFrame(state.iconFrame);
                        stateIconSprite.setPosition(enemies[i].sprite.getX(), enemies[i].getBaseY() + (enemies[i].getFrameHeight() / 2 + animationTick) / 4);
                        stateIconSprite.paint(graphics);
                    }
                }
            }
        }
    }

    /**
     * Draws header bars and menu highlight.
     */
    final void paintHeader() {
        attackSprite.setPosition(SoundManager.commandPos[0], SoundManager.commandPos[1]);
        attackSprite.paint(graphics);
        if (state == STATE_EXECUTE) {
            graphics.drawRGB(buffer, 0, bufferWidth, SoundManager.commandPos[4], SoundManager.commandPos[5], bufferWidth, bufferHeight, true);
        } else if (state == STATE_MENU) {
            commandSelectSprite.setFrame(activeIndex);
            commandSelectSprite.setPosition(SoundManager.commandPos[2] + activeIndex * 31, SoundManager.commandPos[3]);
            commandSelectSprite.paint(graphics);
        }
    }

    /**
     * Returns true if the slot's status is 2.
     */
    private static boolean isStunned(BattleEffect ally) {
        return ally.getCondition() == 2;
    }

    /**
     * Returns true if the slot exists and is active.
     */
    private static boolean isReady(BattleEffect unit) {
        if (unit == null) {
            return false;
        } else if (!unit.canAct()) {
            return false;
        } else {
            return true;
        }
    }

    final void updateState() {
		switch (state) {
		case 0:
			{
		try{
				if(backImage==null||frontImage==null){
				backImage=  Image.createImage("/images/service/buy_confirm.png");
				 frontImage=Image.createImage("/images/service/buy_relive.png");
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
				// the battle is loaded one step per call
				switch (lineHeight) {
				case 0:
					try {
						// spawnData: [monster count, id, x, y, id, x, y, ...]; entries: spawnData, background, music
						BattleDataLoader stageData = new BattleDataLoader();
						Vector stageInfo; 
						
						switch(backgroundId){
						//第一个地点
						case 1626001:
							stageData.entry[1]=1502059;
							stageData.entry[2]=24;
							stageData.entry[3]=71;
							stageData.entry[0]=1;//怪兽的数量
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02061.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626002:
						stageData.entry[1]=1502059;
						stageData.entry[2]=40;
						stageData.entry[3]=51;
						stageData.entry[4]=1502059;
						stageData.entry[5]=14;
						stageData.entry[6]=94;
						stageData.entry[0]=2;//怪兽的数量
						stageData.values.addElement(stageData.entry);
						stageData.values.addElement("Background02061.png");
						stageData.values.addElement("2201003.mid");
						stageInfo=stageData.values;
							break;
						case 1626003:
							stageData.entry[1]=1502060;
							stageData.entry[2]=25;
							stageData.entry[3]=57;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02061.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626004:
							stageData.entry[1]=1502059;
							stageData.entry[2]=48;
							stageData.entry[3]=54;
							stageData.entry[4]=1502060;
							stageData.entry[5]=14;
							stageData.entry[6]=73;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02061.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626005:
							stageData.entry[1]=1526001;
							stageData.entry[2]=31;
							stageData.entry[3]=62;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02061.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626006:
							stageData.entry[1]=1526001;
							stageData.entry[2]=45;
							stageData.entry[3]=46;
							stageData.entry[4]=1526001;
							stageData.entry[5]=12;
							stageData.entry[6]=78;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02061.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626007:
							stageData.entry[1]=1526002;
							stageData.entry[2]=22;
							stageData.entry[3]=52;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02061.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626008:
							stageData.entry[1]=1526002;
							stageData.entry[2]=47;
							stageData.entry[3]=44;
							stageData.entry[4]=1526002;
							stageData.entry[5]=11;
							stageData.entry[6]=68;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02061.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626009:
							stageData.entry[1]=1526003;
							stageData.entry[2]=12;
							stageData.entry[3]=50;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02061.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626010:
							stageData.entry[1]=1526001;
							stageData.entry[2]=56;
							stageData.entry[3]=53;
							stageData.entry[4]=1526002;
							stageData.entry[5]=6;
							stageData.entry[6]=69;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02061.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626011:
							stageData.entry[1]=1526001;
							stageData.entry[2]=62;
							stageData.entry[3]=48;
							stageData.entry[4]=1526003;
							stageData.entry[5]=3;
							stageData.entry[6]=58;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02061.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626012:
							stageData.entry[1]=1526002;
							stageData.entry[2]=51;
							stageData.entry[3]=42;
							stageData.entry[4]=1526003;
							stageData.entry[5]=2;
							stageData.entry[6]=59;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02061.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
							
						//第二个地点
						case 1626013:
							stageData.entry[1]=1502059;
							stageData.entry[2]=24;
							stageData.entry[3]=71;
							stageData.entry[0]=1;//怪兽的数量
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02062.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626014:
						stageData.entry[1]=1502059;
						stageData.entry[2]=40;
						stageData.entry[3]=58;
						stageData.entry[4]=1502059;
						stageData.entry[5]=14;
						stageData.entry[6]=94;
						stageData.entry[0]=2;//怪兽的数量
						stageData.values.addElement(stageData.entry);
						stageData.values.addElement("Background02062.png");
						stageData.values.addElement("2201003.mid");
						stageInfo=stageData.values;
							break;
						case 1626015:
							stageData.entry[1]=1502060;
							stageData.entry[2]=25;
							stageData.entry[3]=57;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02062.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626016:
							stageData.entry[1]=1502059;
							stageData.entry[2]=49;
							stageData.entry[3]=57;
							stageData.entry[4]=1502060;
							stageData.entry[5]=14;
							stageData.entry[6]=73;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02062.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626017:
							stageData.entry[1]=1526005;
							stageData.entry[2]=28;
							stageData.entry[3]=61;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02062.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626018:
							stageData.entry[1]=1526005;
							stageData.entry[2]=44;
							stageData.entry[3]=59;
							stageData.entry[4]=1526005;
							stageData.entry[5]=9;
							stageData.entry[6]=86;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02062.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626019:
							stageData.entry[1]=1526006;
							stageData.entry[2]=20;
							stageData.entry[3]=51;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02062.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626020:
							stageData.entry[1]=1526006;
							stageData.entry[2]=42;
							stageData.entry[3]=43;
							stageData.entry[4]=1526006;
							stageData.entry[5]=7;
							stageData.entry[6]=73;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02062.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626021:
							stageData.entry[1]=1526007;
							stageData.entry[2]=9;
							stageData.entry[3]=66;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02062.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626022:
							stageData.entry[1]=1526005;
							stageData.entry[2]=53;
							stageData.entry[3]=57;
							stageData.entry[4]=1526006;
							stageData.entry[5]=7;
							stageData.entry[6]=72;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02062.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626023:
							stageData.entry[1]=1526005;
							stageData.entry[2]=52;
							stageData.entry[3]=54;
							stageData.entry[4]=1526007;
							stageData.entry[5]=8;
							stageData.entry[6]=82;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02062.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626024:
							stageData.entry[1]=1526006;
							stageData.entry[2]=43;
							stageData.entry[3]=37;
							stageData.entry[4]=1526007;
							stageData.entry[5]=5;
							stageData.entry[6]=79;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02062.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
							
							
						//第三个地点
						case 1626025:
							stageData.entry[1]=1502059;
							stageData.entry[2]=24;
							stageData.entry[3]=71;
							stageData.entry[0]=1;//怪兽的数量
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02063.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626026:
						stageData.entry[1]=1502059;
						stageData.entry[2]=42;
						stageData.entry[3]=63;
						stageData.entry[4]=1502059;
						stageData.entry[5]=14;
						stageData.entry[6]=94;
						stageData.entry[0]=2;//怪兽的数量
						stageData.values.addElement(stageData.entry);
						stageData.values.addElement("Background02063.png");
						stageData.values.addElement("2201003.mid");
						stageInfo=stageData.values;
							break;
						case 1626027:
							stageData.entry[1]=1502060;
							stageData.entry[2]=15;
							stageData.entry[3]=43;
							stageData.entry[4]=1502059;
							stageData.entry[5]=50;
							stageData.entry[6]=93;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02063.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626028:
							stageData.entry[1]=1502060;
							stageData.entry[2]=40;
							stageData.entry[3]=38;
							stageData.entry[4]=1502059;
							stageData.entry[5]=63;
							stageData.entry[6]=88;
							stageData.entry[7]=1502060;
							stageData.entry[8]=7;
							stageData.entry[9]=82;
							stageData.entry[0]=3;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02063.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626029:
							stageData.entry[1]=1502059;
							stageData.entry[2]=48;
							stageData.entry[3]=56;
							stageData.entry[4]=1526009;
							stageData.entry[5]=8;
							stageData.entry[6]=92;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02063.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626030:
							stageData.entry[1]=1526009;
							stageData.entry[2]=7;
							stageData.entry[3]=53;
							stageData.entry[4]=1502059;
							stageData.entry[5]=53;
							stageData.entry[6]=62;
							stageData.entry[7]=1526009;
							stageData.entry[8]=29;
							stageData.entry[9]=104;
							stageData.entry[0]=3;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02063.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626031:
							stageData.entry[1]=1526010;
							stageData.entry[2]=12;
							stageData.entry[3]=65;
							stageData.entry[4]=1526009;
							stageData.entry[5]=42;
							stageData.entry[6]=100;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02063.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626032:
							stageData.entry[1]=1526010;
							stageData.entry[2]=44;
							stageData.entry[3]=49;
							stageData.entry[4]=1526010;
							stageData.entry[5]=8;
							stageData.entry[6]=74;
							stageData.entry[7]=1526010;
							stageData.entry[8]=52;
							stageData.entry[9]=108;
							stageData.entry[0]=3;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02063.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626033:
							stageData.entry[1]=1526011;
							stageData.entry[2]=11;
							stageData.entry[3]=60;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02063.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626034:
							stageData.entry[1]=1526009;
							stageData.entry[2]=49;
							stageData.entry[3]=53;
							stageData.entry[4]=1526010;
							stageData.entry[5]=6;
							stageData.entry[6]=69;
							stageData.entry[7]=1526009;
							stageData.entry[8]=27;
							stageData.entry[9]=106;
							stageData.entry[0]=3;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02063.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626035:
							stageData.entry[1]=1526009;
							stageData.entry[2]=63;
							stageData.entry[3]=56;
							stageData.entry[4]=1526011;
							stageData.entry[5]=3;
							stageData.entry[6]=71;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02063.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626036:
							stageData.entry[1]=1526010;
							stageData.entry[2]=65;
							stageData.entry[3]=54;
							stageData.entry[4]=1526011;
							stageData.entry[5]=3;
							stageData.entry[6]=70;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02063.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;

							
							
						//第四个地点
						case 1626037:
							stageData.entry[1]=1502059;
							stageData.entry[2]=44;
							stageData.entry[3]=62;
							stageData.entry[4]=1502059;
							stageData.entry[5]=12;
							stageData.entry[6]=93;
							stageData.entry[0]=2;//怪兽的数量
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02064.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
								break;
						case 1626038:
						stageData.entry[1]=1502059;
						stageData.entry[2]=46;
						stageData.entry[3]=50;
						stageData.entry[4]=1502059;
						stageData.entry[5]=8;
						stageData.entry[6]=71;
						stageData.entry[7]=1502059;
						stageData.entry[8]=49;
						stageData.entry[9]=99;
						stageData.entry[0]=3;//怪兽的数量
						stageData.values.addElement(stageData.entry);
						stageData.values.addElement("Background02064.png");
						stageData.values.addElement("2201003.mid");
						stageInfo=stageData.values;
							break;
						case 1626039:
							stageData.entry[1]=1502060;
							stageData.entry[2]=47;
							stageData.entry[3]=42;
							stageData.entry[4]=1502060;
							stageData.entry[5]=11;
							stageData.entry[6]=78;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02064.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626040:
							stageData.entry[1]=1502059;
							stageData.entry[2]=55;
							stageData.entry[3]=47;
							stageData.entry[4]=1502060;
							stageData.entry[5]=7;
							stageData.entry[6]=54;
							stageData.entry[7]=1502059;
							stageData.entry[8]=41;
							stageData.entry[9]=100;
							stageData.entry[0]=3;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02064.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626041:
							stageData.entry[1]=1526015;
							stageData.entry[2]=45;
							stageData.entry[3]=53;
							stageData.entry[4]=1526015;
							stageData.entry[5]=11;
							stageData.entry[6]=88;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02064.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626042:
							stageData.entry[1]=1526015;
							stageData.entry[2]=58;
							stageData.entry[3]=40;
							stageData.entry[4]=1526015;
							stageData.entry[5]=6;
							stageData.entry[6]=63;
							stageData.entry[7]=1526015;
							stageData.entry[8]=44;
							stageData.entry[9]=89;
							stageData.entry[0]=3;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02064.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626043:
							stageData.entry[1]=1526016;
							stageData.entry[2]=47;
							stageData.entry[3]=42;
							stageData.entry[4]=1526016;
							stageData.entry[5]=8;
							stageData.entry[6]=81;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02064.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626044:
							stageData.entry[1]=1526016;
							stageData.entry[2]=19;
							stageData.entry[3]=28;
							stageData.entry[4]=1526015;
							stageData.entry[5]=61;
							stageData.entry[6]=58;
							stageData.entry[7]=1526016;
							stageData.entry[8]=6;
							stageData.entry[9]=85;
							stageData.entry[0]=3;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02064.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626045:
							stageData.entry[1]=1526017;
							stageData.entry[2]=14;
							stageData.entry[3]=52;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02064.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626046:
							stageData.entry[1]=1526015;
							stageData.entry[2]=63;
							stageData.entry[3]=39;
							stageData.entry[4]=1526016;
							stageData.entry[5]=5;
							stageData.entry[6]=58;
							stageData.entry[7]=1526015;
							stageData.entry[8]=50;
							stageData.entry[9]=90;
							stageData.entry[0]=3;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02064.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626047:
							stageData.entry[1]=1526015;
							stageData.entry[2]=68;
							stageData.entry[3]=40;
							stageData.entry[4]=1526017;
							stageData.entry[5]=-8;
							stageData.entry[6]=40;
							stageData.entry[7]=1526015;
							stageData.entry[8]=55;
							stageData.entry[9]=90;
							stageData.entry[0]=3;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02064.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
						case 1626048:
							stageData.entry[1]=1526015;
							stageData.entry[2]=62;
							stageData.entry[3]=32;
							stageData.entry[4]=1526017;
							stageData.entry[5]=-6;
							stageData.entry[6]=45;
							stageData.entry[7]=1526016;
							stageData.entry[8]=53;
							stageData.entry[9]=82;
							stageData.entry[0]=3;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02064.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;

						case 1626049:
							stageData.entry[1]=1526020;
							stageData.entry[2]=12;
							stageData.entry[3]=66;
							stageData.entry[0]=1;//怪兽的数量
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02062.png");
							stageData.values.addElement("2201001.mid");
							stageInfo=stageData.values;
							break;
						
						case 1626050:
							stageData.entry[1]=1526004;
							stageData.entry[2]=8;
							stageData.entry[3]=35;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02061.png");
							stageData.values.addElement("2201001.mid");
							stageInfo=stageData.values;
							break;
						case 1626051:
							stageData.entry[1]=1526008;
							stageData.entry[2]=2;
							stageData.entry[3]=37;
							stageData.entry[4]=1526022;
							stageData.entry[5]=11;
							stageData.entry[6]=94;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02062.png");
							stageData.values.addElement("2201001.mid");
							stageInfo=stageData.values;
							break;
						case 1626052:
							stageData.entry[1]=1526012;
							stageData.entry[2]=2;
							stageData.entry[3]=54;
							stageData.entry[4]=1526013;
							stageData.entry[5]=-16;
							stageData.entry[6]=58;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02063.png");
							stageData.values.addElement("2201001.mid");
							stageInfo=stageData.values;
							break;
						case 1626053:
							stageData.entry[1]=1526012;
							stageData.entry[2]=1;
							stageData.entry[3]=58;
							stageData.entry[4]=1526013;
							stageData.entry[5]=-14;
							stageData.entry[6]=60;
							stageData.entry[0]=2;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02063.png");
							stageData.values.addElement("2201001.mid");
							stageInfo=stageData.values;
							break;
						case 1626054:
							stageData.entry[1]=1526018;
							stageData.entry[2]=6;
							stageData.entry[3]=31;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02064.png");
							stageData.values.addElement("2201001.mid");
							stageInfo=stageData.values;
							break;
						case 1626055:
							stageData.entry[1]=1526019;
							stageData.entry[2]=8;
							stageData.entry[3]=67;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02064.png");
							stageData.values.addElement("2201001.mid");
							stageInfo=stageData.values;
							break;
						case 1626056:
							stageData.entry[1]=1526024;
							stageData.entry[2]=29;
							stageData.entry[3]=59;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02061.png");
							stageData.values.addElement("2201003.mid");
							stageInfo=stageData.values;
							break;
							
						case 1626057:
							stageData.entry[1]=1526008;
							stageData.entry[2]=5;
							stageData.entry[3]=43;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02062.png");
							stageData.values.addElement("2201001.mid");
							stageInfo=stageData.values;
							break;
						case 1626058:
							stageData.entry[1]=1526023;
							stageData.entry[2]=3;
							stageData.entry[3]=32;
							stageData.entry[0]=1;
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02064.png");
							stageData.values.addElement("2201001.mid");
							stageInfo=stageData.values;
							break;
							
						case 1626059:
							stageData.entry[1]=1526002;
							stageData.entry[2]=18;
							stageData.entry[3]=44;
							stageData.entry[0]=1;//魔物数量
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02062.png");//地点
							stageData.values.addElement("2201003.mid");//背景音乐文件
							stageInfo=stageData.values;
							break;
							
						case 1626060:
							stageData.entry[1]=1526025;
							stageData.entry[2]=5;
							stageData.entry[3]=66;
							stageData.entry[0]=1;//怪兽的数量
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02063.png");
							stageData.values.addElement("2201001.mid");
							stageInfo=stageData.values;
							break;
							
						case 1626061:
							stageData.entry[1]=1526025;
							stageData.entry[2]=5;
							stageData.entry[3]=66;
							stageData.entry[0]=1;//怪兽的数量
							stageData.values.addElement(stageData.entry);
							stageData.values.addElement("Background02064.png");
							stageData.values.addElement("2201001.mid");
							stageInfo=stageData.values;
							break;
							
						default:
							stageInfo=null;break;
						}
						int[] spawnData = (int[]) stageInfo.elementAt(0);
						String backgroundName = (String) stageInfo.elementAt(1);
						backdropSprite = createSprite(backdropSprite, "battle/background/", backgroundName, 0, 0);
						backdropSprite.setPosition(backgroundX, backgroundY);
						bgmName = (String) stageInfo.elementAt(2);
						monsterCount = spawnData[0];
						enemies = new BattleEffect[monsterCount];
						for (int i = 0; i < monsterCount; i++) {
							int monsterId = spawnData[i * 3 + 1];
							int x = spawnData[i * 3 + 2] + SoundManager.offsetX;
							int y = spawnData[i * 3 + 3] + SoundManager.offsetY;
							enemies[i] = new BattleEffect();
							enemies[i].setSide(1);
							enemies[i].stats = loadMonsterData(monsterId, enemies[i]);
							enemies[i].setBaseX(x);
							enemies[i].setBaseY(y);
							int[] bounds = enemies[i].getBounds();
							bounds[0] += SoundManager.offsetX;
							bounds[1] += SoundManager.offsetY;
							bounds[2] += SoundManager.offsetX;
							bounds[3] += SoundManager.offsetY;
							enemies[i].setBounds(bounds);
							enemies[i].refresh();
						}
					} catch (Exception e) {
						System.out.println("iMonsterTeamNo = " + backgroundId);
						System.err.println("iMonsterCount = " + monsterCount);
						e.printStackTrace();
					}
					lineHeight++;
					return;
				case 1:
					stopRequested = false;
					Vector events = new Vector();
					switch(backgroundId){
						default: 
							RPGMIDlet.instance.party.clearTeam();
							RPGMIDlet.instance.party.selectHero(1001002);
							RPGMIDlet.instance.party.selectHero(1001003);
							break;

						case 1626001:
							break;
						case 1626002:
							break;
						case 1626003:
							break;
						case 1626004:
							break;
						case 1626005:
							break;
						case 1626006:
							break;
						case 1626007:
							break;
						case 1626008:
							break;
						case 1626009:
							break;
						case 1626010:
							break;
						case 1626011:
							break;
						case 1626012:
							break;	
						case 1626013:
							break;
						case 1626014:
							break;
						case 1626015:
							break;	
						case 1626016:
							break;
						case 1626017:
							break;
						case 1626018:
							break;
						case 1626019:	
							break;
						case 1626020:
							break;
						case 1626021:
							break;
						case 1626022:
							break;
						case 1626023:	
							break;
						case 1626024:
							break;
						case 1626025:
							break;
						case 1626026:
							break;	
						case 1626027:
							break;
						case 1626028:
							break;
						case 1626029:
							break;
						case 1626030:	
							break;
						case 1626031:
							break;
						case 1626032:
							break;
						case 1626033:
							break;
						case 1626034:	
							break;
						case 1626035:
							break;
						case 1626036:
							break;		
						case 1626037:
							break;	
						case 1626038:
							break;
						case 1626039:
							break;
						case 1626040:
							break;
						case 1626041:
							break;
						case 1626042:	
							break;
						case 1626043:
							break;
						case 1626044:
							break;						
						case 1626045:
							break;
						case 1626046:	
							break;
						case 1626047:
							break;
						case 1626048:
							break;	
						case 1626049:{
							break;
						}
						
					case 1626050:
						EffectAction.activateScene();
						EffectGroup effectGroup = new EffectGroup(-1,
								-1, 0, 0, 20);
						EffectAction effectAction = new EffectAction(1);
						effectAction.messageText = "巽：媖，开启心脉，吾将传授予你术法！";
						effectGroup.addStep(effectAction);
						EffectAction effectAction2 = new EffectAction(1);
						effectAction2.messageText = "欆儿：是，前辈请赐教！";
						effectGroup.addStep(effectAction2);
						EffectAction effectAction3 = new EffectAction(12);
						effectAction3.increase = true;
						effectAction3.targetName = "1404004";
						effectAction3.groupTarget = 1001004;
						effectGroup.addStep(effectAction3);
						EffectAction effectAction4 = new EffectAction(1);
						effectAction4.messageText = "欆儿习得净风术！";
						effectGroup.addStep(effectAction4);
						events.addElement(effectGroup);
						break;
						
						case 1626051:
							EffectAction.activateScene();
							EffectAction.hideSecondLayer(1);
							EffectGroup effectGroup2 = new EffectGroup(
									0, -1, 0, -1, 0);
							EffectAction effectAction5 = new EffectAction(
									1);
							effectAction5.messageText = "坎：出来吧！水妖！";
							effectGroup2.addStep(effectAction5);
							EffectAction effectAction6 = new EffectAction(
									1);
							effectAction6.messageText = "欆儿：？";
							effectGroup2.addStep(effectAction6);
							EffectAction effectAction7 = new EffectAction(
									1);
							effectAction7.messageText = "水妖出现！";
							effectGroup2.addStep(effectAction7);
							EffectAction effectAction8 = new EffectAction(
									15);
							effectAction8.slotIndex = 1;
							effectGroup2.addStep(effectAction8);
							EffectAction effectAction9 = new EffectAction(
									1);
							effectAction9.messageText = "坎：这就是你眼中无辜的水妖！";
							effectGroup2.addStep(effectAction9);
							EffectAction effectAction10 = new EffectAction(
									1);
							effectAction10.messageText = "坎：我倒要看看你在这攻击下，是不是能保持你的善念？";
							effectGroup2.addStep(effectAction10);
							events.addElement(effectGroup2);
							
							EffectGroup effectGroup3 = new EffectGroup(
									-1, -1, 0, 1, 0);
							EffectAction effectAction11 = new EffectAction(
									1);
							effectAction11.messageText = "坎：你的善念也不过如此啊，媖。";
							effectGroup3.addStep(effectAction11);
							events.addElement(effectGroup3);
							
							EffectGroup effectGroup4 = new EffectGroup(
									-1, -1, 0, 0, 0);
							EffectAction effectAction12 = new EffectAction(
									1);
							effectAction12.messageText = "坎：做得很好，媖。";
							effectGroup4.addStep(effectAction12);
							EffectAction effectAction13 = new EffectAction(
									1);
							effectAction13.messageText = "欆儿：？";
							effectGroup4.addStep(effectAction13);
							EffectAction effectAction14 = new EffectAction(
									0);
							effectGroup4.addStep(effectAction14);
							events.addElement(effectGroup4);
							break;
						case 1626052:
							EffectAction.activateScene();
							break;
						case 1626053:
							EffectAction.activateScene();
							EffectGroup effectGroup7 = new EffectGroup(-1,
									-1, 0, 0, 0);
							EffectAction effectAction19 = new EffectAction(
									1);
							effectAction19.messageText = "艮梅：姊姊！";
							effectGroup7.addStep(effectAction19);
							EffectAction effectAction20 = new EffectAction(
									1);
							effectAction20.messageText = "奇为子：哼！不过尔尔！只会整人，没什么实力嘛！";
							effectGroup7.addStep(effectAction20);
							EffectAction effectAction21 = new EffectAction(
									1);
							effectAction21.messageText = "艮梅：可恶…！";
							effectGroup7.addStep(effectAction21);
							EffectAction effectAction22 = new EffectAction(
									1);
							effectAction22.messageText = "艮梅变身！";
							effectGroup7.addStep(effectAction22);
							EffectAction effectAction23 = new EffectAction(
									8);
							effectAction23.slotIndex = 1;
							effectAction23.battlePhase = 1526021;
							effectGroup7.addStep(effectAction23);
							events.addElement(effectGroup7);

							EffectGroup effectGroup8 = new EffectGroup(-1,
									-1, 0, 1, 0);
							EffectAction effectAction24 = new EffectAction(
									1);
							effectAction24.messageText = "艮兰：艮梅！";
							effectGroup8.addStep(effectAction24);
							EffectAction effectAction25 = new EffectAction(
									1);
							effectAction25.messageText = "奇为子：哼！爱整人嘛，这样算对你客气了！";
							effectGroup8.addStep(effectAction25);
							EffectAction effectAction26 = new EffectAction(
									1);
							effectAction26.messageText = "艮兰：可恶的家伙…！";
							effectGroup8.addStep(effectAction26);
							EffectAction effectAction27 = new EffectAction(
									1);
							effectAction27.messageText = "艮兰变身！";
							effectGroup8.addStep(effectAction27);
							EffectAction effectAction28 = new EffectAction(
									8);
							effectAction28.slotIndex = 0;
							effectAction28.battlePhase = 1526014;
							effectGroup8.addStep(effectAction28);
							events.addElement(effectGroup8);
							break;
						case 1626054:
							EffectAction.activateScene();
							break;
						case 1626055:
							EffectAction.activateScene();
							EffectGroup effectGroup9 = new EffectGroup(0,
									-1, 0, -1, 0);
							EffectAction effectAction29 = new EffectAction(
									1);
							effectAction29.messageText = "大嘴宝宝：咿呀！";
							effectGroup9.addStep(effectAction29);
							EffectAction effectAction30 = new EffectAction(
									1);
							effectAction30.messageText = "欆儿：前…前辈…！都是你啦！";
							effectGroup9.addStep(effectAction30);
							EffectAction effectAction31 = new EffectAction(
									1);
							effectAction31.messageText = "奇为子：我…我怎么知道他们脾气这么差。";
							effectGroup9.addStep(effectAction31);
							events.addElement(effectGroup9);
							EffectGroup effectGroup10 = new EffectGroup(3,
									-1, 0, -1, 0);
							EffectAction effectAction32 = new EffectAction(
									1);
							effectAction32.messageText = "大嘴宝宝：咿呀（你好）！";
							effectGroup10.addStep(effectAction32);
							events.addElement(effectGroup10);
							EffectGroup effectGroup11 = new EffectGroup(6,
									-1, 0, -1, 0);
							EffectAction effectAction33 = new EffectAction(
									1);
							effectAction33.messageText = "大嘴宝宝：咿呀（你好）！";
							effectGroup11.addStep(effectAction33);
							events.addElement(effectGroup11);
							EffectGroup effectGroup12 = new EffectGroup(9,
									-1, 0, -1, 0);
							EffectAction effectAction34 = new EffectAction(
									1);
							effectAction34.messageText = "大嘴宝宝：咿呀（你好）！";
							effectGroup12.addStep(effectAction34);
							EffectAction effectAction35 = new EffectAction(
									1);
							effectAction35.messageText = "奇为子：吵死啦！";
							effectGroup12.addStep(effectAction35);
							events.addElement(effectGroup12);
							EffectGroup effectGroup13 = new EffectGroup(12,
									-1, 0, -1, 0);
							EffectAction effectAction36 = new EffectAction(
									1);
							effectAction36.messageText = "大嘴宝宝：咿呀（你好）！";
							effectGroup13.addStep(effectAction36);
							EffectAction effectAction37 = new EffectAction(
									1);
							effectAction37.messageText = "奇为子：吵死啦！";
							effectGroup13.addStep(effectAction37);
							events.addElement(effectGroup13);
							break;
						case 1626056:
							EffectAction.activateScene();
							break;
							
						case 1626057:
							EffectAction.activateScene();
							EffectGroup effectGroupUB1 = new EffectGroup(
									0, -1, 0, -1, 0);
							EffectAction effectActionUB1 = new EffectAction(
									1);
							effectActionUB1.messageText = "坎：媖，现在将传授你返魂术。";
							effectGroupUB1.addStep(effectActionUB1);
							EffectAction effectActionUB2 = new EffectAction(
									1);
							effectActionUB2.messageText = "欆儿：请前辈赐教。";
							effectGroupUB1.addStep(effectActionUB2);
							EffectAction effectActionUB3 = new EffectAction(
									12);
							effectActionUB3.increase = true;
							effectActionUB3.targetName = "1404003";
							effectActionUB3.groupTarget = 1001004;
							effectGroupUB1.addStep(effectActionUB3);
							EffectAction effectActionUB4 = new EffectAction(
									22);
							effectActionUB4.targetType = 1;
							effectActionUB4.slotIndex = 0;
							effectActionUB4.actionType = 1;
							effectActionUB4.actionValue = 1402048;
							effectActionUB4.targetIndex = 0;
							effectActionUB4.swapTargets = true;
							effectGroupUB1.addStep(effectActionUB4);
							EffectAction effectActionUB5 = new EffectAction(
									1);
							effectActionUB5.messageText = "欆儿习得返魂术！";
							effectGroupUB1.addStep(effectActionUB5);
							EffectAction effectActionUB6 = new EffectAction(
									1);
							effectActionUB6.messageText = "欆儿：谢谢前辈指点！";
							effectGroupUB1.addStep(effectActionUB6);
							EffectAction effectActionUB7 = new EffectAction(
									0);
							effectGroupUB1.addStep(effectActionUB7);
							events.addElement(effectGroupUB1);
							break;
							
						case 1626058:
							EffectAction.activateScene();

							EffectGroup effectGroupUB21 = new EffectGroup(
									0, -1, 0, -1, 0);
							EffectAction effectActionUB21 = new EffectAction(
									1);
							effectActionUB21.messageText = "奇为子：这下糟了，就算元灵未回本体，附在因跋罗身上也够让他发挥相当实力了！";
							effectGroupUB21.addStep(effectActionUB21);
							EffectAction effectActionUB22 = new EffectAction(
									1);
							effectActionUB22.messageText = "沌颛元灵：这家伙道行不错，看我…";
							effectGroupUB21.addStep(effectActionUB22);
							EffectAction effectActionUB23 = new EffectAction(
									1);
							effectActionUB23.messageText = "沌颛元灵：呜…！你……少碍事！还想挣扎！";
							effectGroupUB21.addStep(effectActionUB23);
							EffectAction effectActionUB24 = new EffectAction(
									1);
							effectActionUB24.messageText = "坤：奇…为子！我已…控制不了自己！";
							effectGroupUB21.addStep(effectActionUB24);
							EffectAction effectActionUB25 = new EffectAction(
									1);
							effectActionUB25.messageText = "奇为子：因跋罗！";
							effectGroupUB21.addStep(effectActionUB25);
							EffectAction effectActionUB26 = new EffectAction(
									1);
							effectActionUB26.messageText = "坤：我用…仅剩的…力量…施展…神时间之术…予你…们！在…法术…消失前…尽…全力打败…沌颛元灵！";
							effectGroupUB21.addStep(effectActionUB26);
							EffectAction effectActionUB27 = new EffectAction(
									1);
							effectActionUB27.messageText = "奇为子：知道了！";
							effectGroupUB21.addStep(effectActionUB27);
							EffectAction effectActionUB28 = new EffectAction(
									22);
							effectActionUB28.targetType = 1;
							effectActionUB28.slotIndex = 0;
							effectActionUB28.actionType = 1;
							effectActionUB28.actionValue = 1402044;
							effectActionUB28.targetIndex = 0;
							effectActionUB28.swapTargets = true;
							effectGroupUB21.addStep(effectActionUB28);
							EffectAction effectActionUB29 = new EffectAction(
									6);
							effectActionUB29.increase = true;
							effectActionUB29.amount = 9999;
							effectActionUB29.applyToAll = true;
							effectActionUB29.flagEnabled = false;
							effectGroupUB21.addStep(effectActionUB29);
							EffectAction effectActionUB30 = new EffectAction(
									7);
							effectActionUB30.increase = true;
							effectActionUB30.amount = 9999;
							effectActionUB30.applyToAll = true;
							effectGroupUB21.addStep(effectActionUB30);
							EffectAction effectActionUB31 = new EffectAction(
									13);
							effectActionUB31.increase = true;
							effectActionUB31.mode = 8;
							effectActionUB31.amount = 1500;
							effectActionUB31.slotIndex = 0;
							effectGroupUB21.addStep(effectActionUB31);
							EffectAction effectActionUB32 = new EffectAction(
									22);
							effectActionUB32.targetType = 1;
							effectActionUB32.slotIndex = 0;
							effectActionUB32.actionType = 5;
							effectActionUB32.targetIndex = -1;
							effectActionUB32.swapTargets = false;
							effectGroupUB21.addStep(effectActionUB32);
							events.addElement(effectGroupUB21);
							
							EffectGroup effectGroupUB22 = new EffectGroup(
									3, -1, 0, -1, 0);
							EffectAction effectActionUB33 = new EffectAction(
									18);
							effectActionUB33.applyToAll = true;
							effectGroupUB22.addStep(effectActionUB33);
							events.addElement(effectGroupUB22);
							
							EffectGroup effectGroupUB23 = new EffectGroup(
									8, -1, 0, -1, 0);
							EffectAction effectActionUB34 = new EffectAction(
									1);
							effectActionUB34.messageText = "坤：呜…术…的时间…快结束…了…你……你们……快…啊……";
							effectGroupUB23.addStep(effectActionUB34);
							EffectAction effectActionUB35 = new EffectAction(
									1);
							effectActionUB35.messageText = "奇为子：可……可恶…！";
							effectGroupUB23.addStep(effectActionUB35);
							events.addElement(effectGroupUB23);
							
							EffectGroup effectGroupUB24 = new EffectGroup(
									4, -1, 0, -1, 0);
							EffectAction effectActionUB36 = new EffectAction(
									18);
							effectActionUB36.applyToAll = true;
							effectGroupUB24.addStep(effectActionUB36);
							events.addElement(effectGroupUB24);

							EffectGroup effectGroupUB25 = new EffectGroup(
									9, -1, 0, -1, 0);
							EffectAction effectActionUB37 = new EffectAction(
									5);
							effectActionUB37.increase = false;
							effectActionUB37.frameValue = 1901022;
							effectActionUB37.applyToAll = true;
							effectGroupUB25.addStep(effectActionUB37);
							EffectAction effectActionUB38 = new EffectAction(
									5);
							effectActionUB38.increase = false;
							effectActionUB38.frameValue = 1901023;
							effectActionUB38.applyToAll = true;
							effectGroupUB25.addStep(effectActionUB38);
							EffectAction effectActionUB39 = new EffectAction(
									6);
							effectActionUB39.increase = true;
							effectActionUB39.amount = 999;
							effectActionUB39.applyToAll = true;
							effectActionUB39.flagEnabled = false;
							effectGroupUB25.addStep(effectActionUB39);
							EffectAction effectActionUB40 = new EffectAction(
									7);
							effectActionUB40.increase = true;
							effectActionUB40.amount = 999;
							effectActionUB40.applyToAll = true;
							effectGroupUB25.addStep(effectActionUB40);
							events.addElement(effectGroupUB25);
							break;
							
						case 1626059:
							EffectGroup effectGroupUB41 = new EffectGroup(
									0, -1, 0, -1, 0);
							EffectAction effectActionUB41 = new EffectAction(
									1);
							effectActionUB41.messageText = "毅水：媖大人，小的现在传授给您的是「强攻术」，请您谨记在心。";
							effectGroupUB41.addStep(effectActionUB41);
							EffectAction effectActionUB42 = new EffectAction(
									12);
							effectActionUB42.increase = false;
							effectActionUB42.targetName = "1404002";
							effectActionUB42.groupTarget = 1001004;
							effectGroupUB41.addStep(effectActionUB42);
							EffectAction effectActionUB43 = new EffectAction(
									12);
							effectActionUB43.increase = true;
							effectActionUB43.targetName = "1404005";
							effectActionUB43.groupTarget = 1001004;
							effectGroupUB41.addStep(effectActionUB43);
							EffectAction effectActionUB44 = new EffectAction(
									22);
							effectActionUB44.targetType = 1;
							effectActionUB44.slotIndex = 0;
							effectActionUB44.actionType = 1;
							effectActionUB44.actionValue = 1402049;
							effectActionUB44.targetIndex = 0;
							effectActionUB44.swapTargets = true;
							effectGroupUB41.addStep(effectActionUB44);
							EffectAction effectActionUB45 = new EffectAction(
									1);
							effectActionUB45.messageText = "欆儿习得「强攻术」！";
							effectGroupUB41.addStep(effectActionUB45);
							effectGroupUB41.addStep(new EffectAction(0));
							events.addElement(effectGroupUB41);
							break;
							
						case 1626060:
							break;
							
						case 1626061:
							break;
					}
					effectGroups = events;
					dialogueReady = EffectGroup.hasActive(effectGroups);
					lineHeight++;
					return;
				case 2:
					loadUnits();
					lineHeight++;
					return;
				case 3:
					elapsed = allyCount + monsterCount;
					actionTable = new int[elapsed][3];
					allyVisible = new boolean[allyCount >= monsterCount ? allyCount
							: monsterCount];
					allyFlags = new boolean[allyCount >= monsterCount ? allyCount
							: monsterCount];
					bigFont = new boolean[allyCount >= monsterCount ? allyCount
							: monsterCount];
					flagged = new boolean[allyCount >= monsterCount ? allyCount
							: monsterCount];
					damageTable = new int[allyCount >= monsterCount ? allyCount
							: monsterCount][5];
					digits = new int[allyCount >= monsterCount ? allyCount
							: monsterCount][8];
					attackTable = new int[monsterCount][];
					difficulty = 0;
					animationTick = 15;
					animFrame = 0;
					setState((byte) 0);
					lineHeight++;
					return;
				case 4:
					attackSprite = createSprite(attackSprite, "battle/",
							"command_bottom.png", 0, 0);
					commandSelectSprite = createSprite(commandSelectSprite, "battle/",
							"command_select.png", 23, 12);
					cursorSprite = createSprite(cursorSprite, "battle/",
							"finger.png", 15, 14);
					hpBarSprite = createSprite(hpBarSprite, "current/",
							"bar_red.png", 1, 3);
					mpBarSprite = createSprite(mpBarSprite,
							"current/", "bar_blue.png", 1, 3);
					costDigitSprite = createSprite(costDigitSprite,
							"current/", "red_number_s.png", 7, 7);
					lineHeight++;
					return;
				case 5:
					negativeDigitSprite = createSprite(negativeDigitSprite,
							"current/", "green_number_m.png", 7, 10);
					digitSprite = createSprite(digitSprite, "current/",
							"white_number_s.png", 7, 7);
					positiveDigitSprite = createSprite(positiveDigitSprite,
							"current/", "white_number_m.png", 7, 10);
					specialDigitSprite = createSprite(
							specialDigitSprite, "current/",
							"white_number_l.png", 9, 13);
					lineHeight++;
					return;
				case 6:
					missSprite = createSprite(missSprite, "battle/",
							"miss.png", 0, 0);
					statusFrameSprite = createSprite(statusFrameSprite, "battle/",
							"bar.png", 0, 0);
					panelSprite = createSprite(panelSprite, "battle/",
							"state_bg.png", 0, 0);
					lineHeight++;
					return;
				case 7:
					expSprite = createSprite(expSprite, "battle/",
							"msg_bg.png", 0, 0);
					listPanelSprite = createSprite(listPanelSprite, "battle/",
							"mp_cost.png", 0, 0);
					stateIconSprite = createSprite(stateIconSprite, "battle/",
							"state_icon.png", 15, 20);
					lineHeight++;
					return;
				case 8:
					itemIconSprite = createSprite(itemIconSprite,
							"current/", "item_icon.png", 13, 13);
					skillIconSprite = createSprite(skillIconSprite, "current/",
							"skill_icon.png", 13, 13);
					arrowSprite = createSprite(arrowSprite, "info/",
							"info_updown.png", 11, 7);
					highlightPixels = filledArray(highlightWidth,
							highlightHeight, 0x88571F0F);
					lineHeight++;
					return;
				case 9:
					cardList = new Vector();
					effectList = new Vector();
					actionQueue = new Vector();
					battleManager = new GraphicsUtil();
					inventory = RPGMIDlet.instance.inventory;
					lineHeight++;
					return;
				case 10:
					playMusic(bgmName, -1);
					setState((byte) 2);
					return;
				default:
					return;
				}
			}
		case 1: {
			tickCounter();
			return;
		}
		case 2:
			tickCounter();
			updateTurnState();
			return;
		case 3:
			return;
		case 4:
			cameraY++;
			if(cameraY>40){
			stopBattle();
			System.gc();
			}
			return;
		default:
			return;
		}
	}


    public final void runLoop() {
        while (!this.stopped) {
            try {
                this.updateState();
                int key = GameCanvas.pollKeyAction();
                int i;
                if (++this.idleFrames > 3) {
                    switch (this.state) {
                        case 1: {
                            switch (key) {
                                default: {
                                    break;
                                }
                                case 2048: {
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 0: {
                                            if (this.activeAllyIndex > 0) {
                                                --this.activeAllyIndex;
                                                if (BattleActionController.isReady(this.allies[this.activeAllyIndex]) && !BattleActionController.isStunned(this.allies[this.activeAllyIndex])) {
                                                    if (this.allies[this.activeAllyIndex].action == 2) {
                                                        int id = ItemDatabase.getItem(this.allies[this.activeAllyIndex].actionId).id;
                                                        this.inventory.addItem(id, 1);
                                                    }
                                                } else {
                                                    ++this.activeAllyIndex;
                                                }
                                            }
                                            this.updateLabel();
                                            break;
                                        }
                                        case 1: {
                                            this.subState = this.returnSubState;
                                            this.dirty = true;
                                            this.dirtyTicks = this.subState;
                                            this.updateLabel();
                                            break;
                                        }
                                        case 2: 
                                        case 3: {
                                            this.subState = 0;
                                            this.dirty = true;
                                            this.dirtyTicks = this.subState;
                                            this.updateLabel();
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 256: {
                                    this.returnSubState = this.subState;
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 0: {
                                            switch (this.activeIndex) {
                                                default: {
                                                    break;
                                                }
                                                case 0: {
                                                    this.activeEnemyIndex = 0;
                                                    while (BattleActionController.isStunned(this.enemies[this.activeEnemyIndex]) || !((Layer) this.enemies[this.activeEnemyIndex].sprite).isVisible()) {
                                                        ++this.activeEnemyIndex;
                                                    }
                                                    this.cursorX = 5;
                                                    this.subState = 1;
                                                    this.updateLabel();
                                                    break;
                                                }
                                                case 1: {
                                                    this.subState = 2;
                                                    this.dirty = true;
                                                    this.dirtyTicks = 2;
                                                    BattleCharacter ch = this.allies[this.activeAllyIndex].stats;
                                                    this.actionQueue.removeAllElements();
                                                    int n = ch.getSkills().size();
                                                    for (i = 0; i < n; ++i) {
                                                        Skill act = new Skill(Integer.parseInt((String)ch.getSkills().elementAt(i)));
                                                        this.actionQueue.addElement(act);
                                                    }
                                                    this.hitH = this.actionQueue.size();
                                                    this.fontHeight = this.actionQueue.size() > 0 ? this.actionQueue.size() / this.itemsPerRow : 1;
                                                    if (this.actionQueue.size() % this.itemsPerRow != 0) {
                                                        ++this.fontHeight;
                                                    }
                                                    this.lineCount = 0;
                                                    this.choiceIndex = 0;
                                                    if (this.actionQueue.size() <= 0) break;
                                                    this.updateLabel();
                                                    break;
                                                }
                                                case 2: {
                                                    this.subState = 3;
                                                    this.dirty = true;
                                                    this.dirtyTicks = 3;
                                                    this.refreshUsableItems();
                                                    if (this.cardList.size() <= 0) break;
                                                    this.updateLabel();
                                                    break;
                                                }
                                                case 3: {
                                                    this.battleEnded = true;
                                                    if (this.fleeing) {
                                                        try {
                                                            this.message = GameText.cannotEscape();
                                                        }
                                                        catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        break;
                                                    }
                                                    this.battleEnded = true;
                                                    this.ended = GraphicsUtil.tryEscape(this.allies, this.enemies) == true;
                                                    for (int i2 = 0; i2 < this.allyCount; ++i2) {
                                                        // an item chosen this round goes back to the inventory
                                                        if (i2 < this.activeAllyIndex && this.allies[i2].action == 2) {
                                                            this.inventory.addItem(this.allies[i2].actionId, 1);
                                                        }
                                                        this.allies[i2].action = 3;
                                                    }
                                                    this.setState((byte)2);
                                                    break;
                                                }
                                                case 4: {
                                                    this.repeatable = true;
                                                    for (int i3 = 0; i3 < this.allyCount; ++i3) {
                                                        if (i3 < this.activeAllyIndex && this.allies[i3].action == 2) {
                                                            this.inventory.addItem(this.allies[i3].actionId, 1);
                                                        }
                                                        this.allies[i3].action = 0;
                                                        this.allies[i3].actionId = this.allies[i3].stats.getAttackSkill();
                                                        this.allies[i3].target = 0;
                                                    }
                                                    this.setState((byte)2);
                                                }
                                            }
                                            break;
                                        }
                                        case 1: {
                                            BattleEffect combatant;
                                            (combatant = this.allies[this.activeAllyIndex]).action = (byte)this.activeIndex;
                                            combatant.target = this.activeEnemyIndex;
                                            if (combatant.action == 2) {
                                                if (this.currentSkill.targetMode == 1) {
                                                    if (BattleActionController.isStunned(this.allies[this.activeEnemyIndex])) {
                                                        this.message = GameText.invalidTarget();
                                                        this.returnSubState = 3;
                                                        break;
                                                    }
                                                } else if (this.currentSkill.targetMode == 3 && !BattleActionController.isStunned(this.allies[this.activeEnemyIndex])) {
                                                    this.message = GameText.invalidTarget();
                                                    this.returnSubState = 3;
                                                    break;
                                                }
                                            } else if (combatant.action == 1) {
                                                if (this.canvas.targetMode == 1 && BattleActionController.isStunned(this.allies[this.activeEnemyIndex])) {
                                                    this.message = GameText.invalidTarget();
                                                    this.returnSubState = 2;
                                                    break;
                                                }
                                                if (this.canvas.targetMode == 3 && !BattleActionController.isStunned(this.allies[this.activeEnemyIndex])) {
                                                    this.message = GameText.invalidTarget();
                                                    this.returnSubState = 2;
                                                    break;
                                                }
                                            }
                                            if (combatant.action == 2) {
                                                this.inventory.removeItem(this.currentSkill.id, 1);
                                                combatant.actionId = this.currentSkill.id;
                                                this.currentSkill = null;
                                            } else if (combatant.action == 0) {
                                                combatant.actionId = combatant.stats.getAttackSkill();
                                            } else if (combatant.action == 1) {
                                                combatant.actionId = this.canvas.id;
                                                this.canvas = null;
                                            }
                                            do {
                                                this.subState = 0;
                                                if (this.activeAllyIndex == this.allyCount - 1) {
                                                    this.setState((byte)2);
                                                    break;
                                                }
                                                ++this.activeAllyIndex;
                                            } while (!BattleActionController.isReady(this.allies[this.activeAllyIndex]) || BattleActionController.isStunned(this.allies[this.activeAllyIndex]));
                                            this.updateLabel();
                                            this.activeIndex = 0;
                                            this.dirty = true;
                                            this.dirtyTicks = this.subState;
                                            break;
                                        }
                                        case 2: {
                                            if (this.actionQueue.size() > 0) {
                                                Skill hi = (Skill)this.actionQueue.elementAt(this.choiceIndex);
                                                this.canvas = hi;
                                                this.cursorX = hi.targetMode;
                                                if (this.allies[this.activeAllyIndex].stats.getMp() >= this.canvas.mpCost) {
                                                    this.activeEnemyIndex = 0;
                                                    if (this.cursorX == 5) {
                                                        while (BattleActionController.isStunned(this.enemies[this.activeEnemyIndex]) || !((Layer) this.enemies[this.activeEnemyIndex].sprite).isVisible()) {
                                                            ++this.activeEnemyIndex;
                                                        }
                                                    }
                                                    this.subState = 1;
                                                    this.updateLabel();
                                                    break;
                                                }
                                                break;
                                            }
                                            break;
                                        }
                                        case 3: {
                                            if (this.cardList.size() <= 0) break;
                                            this.currentSkill = (Item)this.cardList.elementAt(this.cardCursor);
                                            this.cursorX = this.currentSkill.targetMode;
                                            this.activeEnemyIndex = 0;
                                            if (this.cursorX == 5) {
                                                while (BattleActionController.isStunned(this.enemies[this.activeEnemyIndex]) || !((Layer) this.enemies[this.activeEnemyIndex].sprite).isVisible()) {
                                                    ++this.activeEnemyIndex;
                                                }
                                            }
                                            this.subState = 1;
                                            this.updateLabel();
                                            this.dirty = true;
                                            this.dirtyTicks = 0;
                                        }
                                    }
                                    break;
                                }
                                case 32: {
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 0: {
                                            if (++this.activeIndex > 4) {
                                                this.activeIndex = 0;
                                            }
                                            if (!this.battleEnded) break;
                                            this.updateLabel();
                                            this.battleEnded = false;
                                            break;
                                        }
                                        case 1: {
                                            if (this.cursorX == 5) {
                                                do {
                                                    if (++this.activeEnemyIndex <= this.monsterCount - 1) continue;
                                                    this.activeEnemyIndex = 0;
                                                } while (BattleActionController.isStunned(this.enemies[this.activeEnemyIndex]) || !((Layer) this.enemies[this.activeEnemyIndex].sprite).isVisible());
                                            } else if ((this.cursorX == 1 || this.cursorX == 3) && ++this.activeEnemyIndex > this.allyCount - 1) {
                                                this.activeEnemyIndex = 0;
                                            }
                                            this.updateLabel();
                                            break;
                                        }
                                        case 2: {
                                            ++this.choiceIndex;
                                            if (this.choiceIndex > this.hitH - 1) {
                                                this.choiceIndex = this.hitH - 1;
                                                this.lineCount = this.fontHeight - 1;
                                            } else {
                                                this.lineCount = this.choiceIndex / this.itemsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                        case 3: {
                                            ++this.cardCursor;
                                            if (this.cardCursor > this.cardCount - 1) {
                                                this.cardCursor = this.cardCount - 1;
                                                this.cardRow = this.pageCount - 1;
                                            } else {
                                                this.cardRow = this.cardCursor / this.cardsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 4: {
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 0: {
                                            if (--this.activeIndex < 0) {
                                                this.activeIndex = 4;
                                            }
                                            if (!this.battleEnded) break;
                                            this.updateLabel();
                                            this.battleEnded = false;
                                            break;
                                        }
                                        case 1: {
                                            if (this.cursorX == 5) {
                                                do {
                                                    if (--this.activeEnemyIndex >= 0) continue;
                                                    this.activeEnemyIndex = this.monsterCount - 1;
                                                } while (BattleActionController.isStunned(this.enemies[this.activeEnemyIndex]) || !((Layer) this.enemies[this.activeEnemyIndex].sprite).isVisible());
                                            } else if ((this.cursorX == 1 || this.cursorX == 3) && --this.activeEnemyIndex < 0) {
                                                this.activeEnemyIndex = this.allyCount - 1;
                                            }
                                            this.updateLabel();
                                            break;
                                        }
                                        case 2: {
                                            --this.choiceIndex;
                                            if (this.choiceIndex < 0) {
                                                this.choiceIndex = 0;
                                                this.lineCount = 0;
                                            } else {
                                                this.lineCount = this.choiceIndex / this.itemsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                        case 3: {
                                            --this.cardCursor;
                                            if (this.cardCursor < 0) {
                                                this.cardCursor = 0;
                                                this.cardRow = 0;
                                            } else {
                                                this.cardRow = this.cardCursor / this.cardsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 64: {
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 1: {
                                            if (this.cursorX == 5) {
                                                do {
                                                    if (++this.activeEnemyIndex <= this.monsterCount - 1) continue;
                                                    this.activeEnemyIndex = 0;
                                                } while (BattleActionController.isStunned(this.enemies[this.activeEnemyIndex]) || !((Layer) this.enemies[this.activeEnemyIndex].sprite).isVisible());
                                            } else if ((this.cursorX == 1 || this.cursorX == 3) && ++this.activeEnemyIndex > this.allyCount - 1) {
                                                this.activeEnemyIndex = 0;
                                            }
                                            this.updateLabel();
                                            break;
                                        }
                                        case 2: {
                                            if (this.choiceIndex > 0 && (this.choiceIndex + 1) % this.itemsPerRow == 0) {
                                                ++this.choiceIndex;
                                            } else {
                                                this.choiceIndex += this.layoutMode;
                                            }
                                            if (this.choiceIndex > this.hitH - 1) {
                                                this.choiceIndex = 0;
                                                this.lineCount = 0;
                                            } else {
                                                this.lineCount = this.choiceIndex / this.itemsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                        case 3: {
                                            this.cardCursor += this.layoutMode;
                                            if (this.cardCursor > this.cardCount - 1) {
                                                this.cardCursor = 0;
                                                this.cardRow = 0;
                                            } else {
                                                this.cardRow = this.cardCursor / this.cardsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 2: {
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 1: {
                                            if (this.cursorX == 5) {
                                                do {
                                                    if (--this.activeEnemyIndex >= 0) continue;
                                                    this.activeEnemyIndex = this.monsterCount - 1;
                                                } while (BattleActionController.isStunned(this.enemies[this.activeEnemyIndex]) || !((Layer) this.enemies[this.activeEnemyIndex].sprite).isVisible());
                                            } else if ((this.cursorX == 1 || this.cursorX == 3) && --this.activeEnemyIndex < 0) {
                                                this.activeEnemyIndex = this.allyCount - 1;
                                            }
                                            this.updateLabel();
                                            break;
                                        }
                                        case 2: {
                                            if (this.choiceIndex > 0 && this.choiceIndex % this.itemsPerRow == 0) {
                                                --this.choiceIndex;
                                            } else {
                                                this.choiceIndex -= this.layoutMode;
                                            }
                                            if (this.choiceIndex < 0) {
                                                this.choiceIndex = this.hitH - 1;
                                                this.lineCount = this.fontHeight - 1;
                                            } else {
                                                this.lineCount = this.choiceIndex / this.itemsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                        case 3: {
                                            this.cardCursor -= this.layoutMode;
                                            if (this.cardCursor < 0) {
                                                this.cardCursor = this.cardCount - 1;
                                                this.cardRow = this.pageCount - 1;
                                            } else {
                                                this.cardRow = this.cardCursor / this.cardsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (key == 2048 && this.repeatable) {
                                this.repeatable = false;
                            }
                            if (!debugEnabled) break;
                            if (key == 512 && (i = PurchaseScreen.tryPurchase(this.screen, "\u6b7b\u4ea1\u590d\u6d3b", PurchaseScreen.moneyCode, 200) ? 1 : 0) != 0) {
                                for (int i4 = 0; i4 < this.allyCount; ++i4) {
                                    this.allies[i4].stats.setHp(this.allies[i4].getMaxHp());
                                    this.allies[i4].stats.setMp(this.allies[i4].getMaxMp());
                                    this.allies[i4].refresh();
                                }
                                debugEnabled = false;
                                this.dirty = true;
                            }
                            if (key != 2048) break;
                            debugEnabled = false;
                            this.setState((byte)4);
                            break;
                        }
                        case 3: {
                            if (key == 0) break;
                            ++this.messageIndex;
                            if (this.messageIndex > this.log.size() - 1) {
                                this.stopBattle();
                                System.gc();
                            }
                            if (this.messageIndex != this.cameraX) break;
                            this.playMusic("2201005.mid", 1);
                        }
                    }
                    if (key != 0) {
                        this.idleFrames = 0;
                    }
                }
                switch (this.state) {
                    case 0: {
                        if (this.prevPhase == 1 || this.prevPhase != 2) {
                            break;
                        }
                        this.graphics.setColor(0);
                        for (i = 0; i < 22; ++i) {
                            this.graphics.fillRect(SoundManager.backgroundX, SoundManager.backgroundY + i * 10, 176, this.lineHeight);
                        }
                        break;
                    }
                    case 1: 
                    case 2: 
                    case 3: {
                        this.paint();
                        break;
                    }
                    case 4: {
                        if (this.cameraY <= 8) {
                            this.paint();
                            break;
                        }
                        if (this.cameraY % 3 != 0) break;
                        this.graphics.drawRGB(this.colorBuffer, 0, this.screenWidth, SoundManager.backgroundX, SoundManager.backgroundY, this.screenWidth, this.screenHeight, true);
                    }
                }
            }
            catch (Exception e) {
                System.err.println("run err!");
                e.printStackTrace();
            }
            this.screen.flushScreen();
            try {
                Thread.sleep(33L);
                continue;
            }
            catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }
        }
    }

    // Each row of the turn table is {side (0 ally, 1 enemy), index, speed}.
    // Mode 0 sorts by speed descending, mode 1 places everyone at random rows,
    // modes 2 and 3 vary each speed by up to 20% (allies first or enemies first).
    private void reorderTable(byte mode) {
        switch (mode) {
            default: {
                break;
            }
            case 0: {
                for (int i = 0; i < this.elapsed - 1; ++i) {
                    for (int j = 0; j < this.elapsed - 1 - i; ++j) {
                        if (this.actionTable[j][2] >= this.actionTable[j + 1][2]) continue;
                        int[] temp = this.actionTable[j];
                        this.actionTable[j] = this.actionTable[j + 1];
                        this.actionTable[j + 1] = temp;
                    }
                }
                break;
            }
            case 1: {
                for (int i = 0; i < this.elapsed; ++i) {
                    this.actionTable[i][2] = 0;
                }
                for (int i = 0; i < this.elapsed; ++i) {
                    int index;
                    for (index = (SoundManager.random.nextInt() >>> 16) % this.elapsed; this.actionTable[index][2] != 0; index = (index + 1) % this.elapsed) {
                    }
                    if (i < this.allyCount) {
                        this.actionTable[index][0] = 0;
                        this.actionTable[index][1] = i;
                        this.actionTable[index][2] = this.allies[i].getSpeed();
                        continue;
                    }
                    this.actionTable[index][0] = 1;
                    this.actionTable[index][1] = i - this.allyCount;
                    this.actionTable[index][2] = this.enemies[i - this.allyCount].getSpeed();
                }
                break;
            }
            case 2: {
                for (int i = 0; i < this.elapsed; ++i) {
                    if (i < this.allyCount) {
                        this.actionTable[i][0] = 0;
                        this.actionTable[i][1] = i;
                        this.actionTable[i][2] = this.allies[i].getSpeed();
                        this.actionTable[i][2] += this.actionTable[i][2] * ((SoundManager.random.nextInt() >>> 16) % 41 - 20) / 100;
                        continue;
                    }
                    this.actionTable[i][0] = 1;
                    this.actionTable[i][1] = i - this.allyCount;
                    this.actionTable[i][2] = this.enemies[i - this.allyCount].getSpeed();
                    this.actionTable[i][2] += this.actionTable[i][2] * ((SoundManager.random.nextInt() >>> 16) % 41 - 20) / 100;
                }
                break;
            }
            case 3: {
                for (int i = 0; i < this.elapsed; ++i) {
                    if (i < this.monsterCount) {
                        this.actionTable[i][0] = 1;
                        this.actionTable[i][1] = i;
                        this.actionTable[i][2] = this.enemies[i].getSpeed();
                        this.actionTable[i][2] += this.actionTable[i][2] * ((SoundManager.random.nextInt() >>> 16) % 41 - 20) / 100;
                        continue;
                    }
                    this.actionTable[i][0] = 0;
                    this.actionTable[i][1] = i - this.monsterCount;
                    this.actionTable[i][2] = this.allies[i - this.monsterCount].getSpeed();
                    this.actionTable[i][2] += this.actionTable[i][2] * ((SoundManager.random.nextInt() >>> 16) % 41 - 20) / 100;
                }
            }
        }
    }

    private void playMusic(String str, int times) {
        if (OptionsScreen.soundEnabled) {
            closeMusic2();
            try {
                InputStream urlName = this.getClass().getResourceAsStream(new StringBuffer().append("/voice/battle/music/").append(str).toString());
                this.bgm = Manager.createPlayer(urlName, "audio/midi");
                this.bgm.prefetch();
                this.bgm.setLoopCount(times);
                VolumeControl volumecontrol = (VolumeControl) (((Controllable) this.bgm).getControl("VolumeControl"));
                volumecontrol.setLevel(OptionsScreen.getVolume());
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

    public static TopLeftSprite createSprite(TopLeftSprite sprite, String path, String imgName, int frameWidth, int frameHeight) {
        StringBuffer path1 = new StringBuffer();
        path1.append("/images/");
        path1.append(path);
        path1.append(imgName);
        Image img = null;
        TopLeftSprite sp = sprite;
        if (sprite != null) {
            return sprite;
        }
        sprite = null;
        try {
            if (frameWidth == 0 && frameHeight == 0) {
                sprite = new TopLeftSprite(Image.createImage(path1.toString()));
            } else {
                img = Image.createImage(path1.toString());
                sprite = new TopLeftSprite(img, frameWidth, frameHeight);
            }
            sp = sprite;
        } catch (Exception e) {
            sp = sprite;
            e.printStackTrace();
        }
        return sp;
    }

    private static void drawGauge(Graphics g, TopLeftSprite sprite, int value, int max, int x, int y, int v) {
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

    private static void drawNumber(Graphics g, TopLeftSprite sprite, int number, int offsetX, int offsetY, int totalDigits, int rightPadding) {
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
                allies[i].stats.setHp(1);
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
    private static int pickTarget(BattleEffect[] bc) {
        int r = (random.nextInt() >>> 16) % 100 + 1;
        int target = 0;
        if (r < 40) {
            target = r % bc.length;
        } else if (r >= 40 && r < 70) {
            for (int i = 0; i < bc.length; i++) {
                if (bc[i].getCondition() != 2 && bc[i].stats.getHp() > (bc[target].stats).getHp()) {
                    target = i;
                }
            }
        } else {
            for (int i = 0; i < bc.length; i++) {
                if (bc[i].getCondition() != 2 && (bc[i].stats.getHp()) < (bc[target].stats).getHp()) {
                    target = i;
                }
            }
        }
        return target;
    }

    public static BattleCharacter loadMonsterData(int monsterId, BattleEffect bs) {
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
                    bch.imageFile= dis.readUTF();
                    bch.setName(dis.readUTF());
                    bch.setMaxHp(dis.readInt());
                    bch.setMaxMp(dis.readInt());
                    bch.setHp(dis.readInt());
                    bch.setAttack(dis.readInt());
                    bch.setMp(dis.readInt());
                    bch.setDefense(dis.readInt());
                    bch.setSpeed(dis.readInt());
                    bch.setHitRate(dis.readInt());
                    bch.setEvasion(dis.readInt());
                    bch.setMagicPower(dis.readInt());
                    bch.setMagicDefense(dis.readInt());
                    bch.setFireResist(dis.readInt());
                    bch.setWaterResist(dis.readInt());
                    bch.setEarthResist(dis.readInt());
                    bch.setWindResist(dis.readInt());
                    int g = dis.readInt();
                    int f = ((g << 1) / 3) < 1 ? 1 : ((g << 1) / 3);
                    bch.setExp(f);
                    int h = dis.readInt();
                    int i = ((h << 1) / 3) < 1 ? 1 : ((h << 1) / 3);
                    bch.setGold(i);
                    int[] stats = {dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()};
                    if (bs != null) {
                        bs.setBounds(stats);
                    }
                    for (int item = 0, index = 0; item < 3; item++) {
                        int itemId = dis.readInt();
                        int count = dis.readInt();
                        if (itemId != -1) {
                            bch.getSkills().addElement(String.valueOf(itemId));
                            bch.getActionWeights().addElement(new Integer(count));
                            if (index == 0) {
                                bch.setAttackSkill(itemId);
                            }
                            index++;
                        }
                    }
                    for (int skill = 0; skill < 2; skill++) {
                        int skillId = dis.readInt();
                        int count = dis.readInt();
                        if (skillId != -1) {
                            bch.getDrops().addElement(String.valueOf(skillId));
                            bch.getDrops().addElement(String.valueOf(count));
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
