package app.battle;

import current.ActionData;
import current.BattleCharacter;
import current.Bits;
import current.EnemyData;
import current.Inventory;
import current.ItemDb;
import current.ItemRegistry;
import current.ItemTable;
import current.RPGMIDlet;
import effects.LocalizedText;
import java.util.Vector;
import javax.microedition.lcdui.game.Sprite;

/**
 * Battle screen controller: runs the turn state machine and sets up the party.
 */
public final class BattleActionController implements BattleLayout {

    /** Current battle state. */
    byte menuState;
    public static BattleActionController instance;
    private Vector cardList, effectList;
    private boolean dialogueReady;
    boolean dirty;
    private byte dirtyTicks;
    /** Allies count and monsters count. */
    int allyCount, monsterCount;
    private Vector effectGroups;
    /** Allies and enemies participants. */
    BattleSlot[] allies, enemies;
    /** Currently activated battle unit. */
    private BattleSlot activeUnit;
    Inventory inventory;
    private Sprite buttonSprite, overlaySprite;
    private Sprite[] effectSprites;
    private int effectDuration;
    private int cursorX, cursorY;
    private String message;
    private boolean repeatable;
    boolean fleeing;
    public boolean ended;
    private boolean allUnitsReady;
    private boolean battleEnded;
    private long startTime, currentTime;
    private byte mode;
    private int cardCursor;
    private int cardCount;
    private int cardsPerRow = 6;
    private int cardRow;
    private int pageCount;
    EnemyData currentSkill;
    ActionData canvas;
    /** Action queue cursor. */
    int cursor;
    private int elapsed;
    int[][] actionTable;
    private int countdown;
    private boolean hasMoved;
    private boolean[] allyVisible;
    private boolean[] allyFlags;
    private boolean[] bigFont;
    private boolean autoBattle;
    private int[][] damageTable;
    private boolean effectPending;
    private int effectCount;
    int[][] attackTable;
    public int difficulty;
    private int effectDuration2;
    public boolean stopRequested;
    public boolean active = true;
    public int cameraX = 0;
    private static boolean debugEnabled;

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
                if (activeUnit.isStatusLocked()) {
                    activeUnit.setStatusLocked(!Bits.has(activeUnit.getStatusFlags(), 4));
                }
                if (!BattleActionController.isStunned(activeUnit) && activeUnit.sprite.isVisible()) {
                    if (BattleActionController.isReady(activeUnit)) {
                        // the current mode may keep one side from acting
                        if (cursorY == 0 ? mode != 2 : mode != 1) {
                            activeUnit.statusApplied = false;
                            menuState = 1;
                            if (activeUnit.actionType == 1 || activeUnit.actionType == 0) {
                                ItemDb.ensureLoaded();
                                canvas = ItemDb.get(activeUnit.actionId);
                                cursorX = canvas.targetType;
                                effectDuration2 = canvas.effectTime;
                                switch (cursorX) {
                                case 1: 
                                    for (; BattleActionController.isStunned(allies[activeUnit.targetIndex]); activeUnit.targetIndex = (activeUnit.targetIndex + 1) % allyCount);
                                    break;
                                case 5: 
                                    for (; BattleActionController.isStunned(enemies[activeUnit.targetIndex]) || !enemies[activeUnit.targetIndex].sprite.isVisible(); activeUnit.targetIndex = (activeUnit.targetIndex + 1) % monsterCount);
                                    break;
                                }
                                if (canvas == null) {
                                    menuState = 2;
                                    return;
                                }
                                return;
                            }
                            if (activeUnit.actionType == 2) {
                                currentSkill = ItemRegistry.get(activeUnit.actionId);
                                cursorX = currentSkill.targetType;
                                effectDuration2 = currentSkill.effectTime;
                                switch (cursorX) {
                                case 1: 
                                    for (; BattleActionController.isStunned(allies[activeUnit.targetIndex]); activeUnit.targetIndex = (activeUnit.targetIndex + 1) % allyCount);
                                    break;
                                case 5: 
                                    for (; BattleActionController.isStunned(enemies[activeUnit.targetIndex]) || !enemies[activeUnit.targetIndex].sprite.isVisible(); activeUnit.targetIndex = (activeUnit.targetIndex + 1) % monsterCount);
                                    break;
                                }
                                if (currentSkill == null) {
                                    menuState = 2;
                                    return;
                                }
                                return;
                            }
                            if (activeUnit.actionType != 3) {
                                if (activeUnit.actionType == 5) {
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
                                allUnitsReady = BattleManager.tryEscape(allies, enemies);
                                menuState = 5;
                                if (allUnitsReady) {
                                    message = new StringBuffer().append(activeUnit.character.getName()).append(LocalizedText.escapeSuccessText()).toString();
                                    attackTable[actionTable[cursor][1]] = this.fadeAlpha(activeUnit.character.colors, 0);
                                    countdown = 5;
                                    allyVisible[actionTable[cursor][1]] = true;
                                    hasMoved = true;
                                } else {
                                    message = new StringBuffer().append(activeUnit.character.getName()).append(LocalizedText.escapeFailText()).toString();
                                }
                                return;
                            }
                            return;
                        }
                        activeUnit.statusApplied = false;
                        menuState = 2;
                        return;
                    }
                    activeUnit.statusApplied = false;
                    menuState = 2;
                    return;
                }
                activeUnit.statusApplied = false;
                menuState = 3;
                return;
            case 1: {
                if (activeUnit.actionType == 1) {
                    int mp = activeUnit.character.getMp() - canvas.mpCost;
                    activeUnit.character.setMp(mp < 0 ? 0 : mp);
                    if (actionTable[cursor][0] == 0) {
                        activeUnit.setAnimation((byte)3);
                        dirty = true;
                        dirtyTicks = 0;
                    }
                }
                else if (activeUnit.actionType == 2) {
                    inventory.remove(currentSkill.id, 1);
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
                        if (!activeUnit.statusApplied) {
                            this.applyEffects();
                        }
                        else {
                            activeUnit.refresh();
                            if (activeUnit.getSide() == (byte)1 && BattleActionController.isStunned(activeUnit)) {
                                attackTable[actionTable[cursor][1]] = this.fadeAlpha(activeUnit.character.colors, 0);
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
                    if (activeUnit.actionType == (byte)2) {
                        if (currentSkill.hpAmount == 0 && currentSkill.mpAmount == 0) {
                            effectCount = 0;
                        }
                    }
                    else if (canvas.hitCount == 0) {
                        effectCount = 0;
                    }
                    activeUnit.refresh();
                    buttonSprite = null;
                    overlaySprite = null;
                    effectSprites = null;
                    BattleEngine.effectCache = null;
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
                    if (!activeUnit.statusApplied) {
                        activeUnit.statusApplied = true;
                        // status damage, a percentage of the unit's max HP
                        int percent;
                        if ((percent = Bits.damagePercent(activeUnit.statusEffects)) != 0) {
                            int damage = activeUnit.getMaxHp() * percent / 100;
                            activeUnit.character.setHp(activeUnit.character.getHp() - damage);
                            effectPending = true;
                            effectCount = 1;
                            allyFlags[0] = true;
                            bigFont[0] = true;
                            autoBattle = false;
                            showDamage(0, damage, activeUnit.sprite, activeUnit.getSide());
                        }
                        Bits.update(activeUnit.statusEffects, difficulty);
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
                            while (k < group.actions.size()) {
                                EffectAction action = (EffectAction)group.actions.elementAt(k);
                                if (action.isActive()) {
                                    switch (action.index) {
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
                    dialogueReady = EffectGroup.anyActive(effectGroups);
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
                            allies[i].character.setHp(1);
                        }
                    }
                    this.stopBattle();
                    System.gc();
                    return;
                } else {
                    if (allUnitsReady) {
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
        Vector allUnits = RPGMIDlet.instance.game.characters;
        Vector<BattleCharacter> activeUnits = new Vector<BattleCharacter>();
        allyCount = 0;
        for (int i = 0; i < allUnits.size(); ++i) {
            BattleCharacter c = (BattleCharacter)allUnits.elementAt(i);
            if (c.isInParty()) {
                activeUnits.addElement(c);
            }
        }
        allyCount = activeUnits.size();

        new ItemTable();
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

        allies = new BattleSlot[allyCount];
        for (int i = 0; i < allyCount; ++i) {
            allies[i] = new BattleSlot();
            allies[i].character = (BattleCharacter) activeUnits.elementAt(i);
            int monsterId = allies[i].character.getId();
            new ItemTable();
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
            
            allies[i].setFacing(0);
            allies[i].setX(row[i * 2] + ORIGIN_X);
            allies[i].setY(row[i * 2 + 1] + ORIGIN_Y);
            allies[i].setHitBox(new int[] { values[2] + ORIGIN_X, values[3] + ORIGIN_Y, values[4] + ORIGIN_X, values[5] + ORIGIN_Y });
            allies[i].setWidth(values[0]);
            allies[i].setHeight(values[1]);
            allies[i].refresh();
        }
    }

    private void refreshUsableItems() {
        try {
            Vector items = inventory.getItems();
            cardList.removeAllElements();
            effectList.removeAllElements();
            for (int i = 0; i < items.size(); ++i) {
                int[] item = (int[])items.elementAt(i);
                EnemyData data = ItemRegistry.get(item[0]);
                if (data.type == 5 && (data.usage == 0 || data.usage == 1)) {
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
                System.err.println(new StringBuffer().append("vCanUseItem.elementAt(").append(i).append(") = ").append(((EnemyData)cardList.elementAt(i)).name).toString());
            }
            System.err.println(new StringBuffer().append("iSelectItemIndex = ").append(cardCursor).toString());
            System.err.println(new StringBuffer().append("iSelectItemMax = ").append(cardCount).toString());
            System.err.println(new StringBuffer().append("iCurrItemPageNo = ").append(cardRow).toString());
            System.err.println(new StringBuffer().append("iMaxItemPageNum = ").append(pageCount).toString());
            ex.printStackTrace();
        }
    }
}
