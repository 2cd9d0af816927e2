package battle;

import current.Actor;
import current.Drawer;
import current.GameScreen;
import current.ItemEntry;
import current.ItemSource;
import current.ListTools;
import current.RPGMIDlet;
import current.SkillBook;
import current.SkillTable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import app.effect.GameStrings;

public final class BattleState implements BattleConstants {
    public static BattleState instance;
    byte state;
    private Vector itemList;
    private Vector effects;
    private boolean dirty;
    boolean needsRedraw;
    private byte lastPhase;
    int allyCount;
    int enemyCount;
    private Vector effects3;
    BattleSlot[] slots;
    BattleSlot[] slots2;
    private BattleSlot activeUnit;
    ItemSource inventory;
    private Sprite effectSprite;
    private Sprite backSprite2;
    private Sprite[] effectSprites;
    private int countdown;
    private int actionType;
    private int drawMode;
    private String statusText;
    private boolean refreshing;
    boolean enabled;
    public boolean keepPartyAlive;
    private boolean fleeing;
    private boolean actionPending;
    private long lastTickTime;
    private long currentTime;
    private byte phaseCode;
    private int cardIndex;
    private int cardTotal;
    private int itemsPerPage = 6;
    private int cardPage;
    private int pageCount;
    ItemEntry backgroundLayer;
    GameScreen display;
    int turnIndex;
    private int frameCounter;
    int[][] turnOrder;
    private int delayFrames;
    private boolean fadeIn;
    private boolean[] doneFlags;
    private boolean[] effectActive;
    private boolean[] hasTrail;
    private boolean autoBattle;
    private int[][] damageTable;
    private boolean hasTrails;
    private int outCount;
    int[][] patterns;
    public int round;
    private int battleStep;
    public boolean forceEnd;
    public boolean visible = true;
    Graphics graphics;
    private static boolean debugMode;

    private void updateState() {
        int closestAlly;
        switch (state) {
        case 0:
            // pick the unit whose turn it is: column 0 is the side, column 1 the index
            if (turnOrder[turnIndex][0] == 0) {
                activeUnit = slots[turnOrder[turnIndex][1]];
                drawMode = 0;
            } else if (turnOrder[turnIndex][0] == 1) {
                activeUnit = slots2[turnOrder[turnIndex][1]];
                drawMode = 1;
            }
            if (activeUnit.hasStatus()) {
                activeUnit.setCanAct(!Drawer.hasFlag(activeUnit.getStatusFlags(), 4));
            }
            if (!isStunned(activeUnit) && activeUnit.sprite.isVisible()) {
                if (isActive(activeUnit) && (drawMode == 0 ? phaseCode != 2 : phaseCode != 1)) {
                    activeUnit.turnFinished = false;
                    state = 1;
                    if (activeUnit.actionKind == 1 || activeUnit.actionKind == 0) {
                        SkillBook.load();
                        display = SkillBook.get(activeUnit.actionId);
                        actionType = display.effectType;
                        battleStep = display.animationId;
                        // move the target on to the next one still standing
                        switch (actionType) {
                        case 1:
                            while (isStunned(slots[activeUnit.targetIndex])) {
                                activeUnit.targetIndex = (activeUnit.targetIndex + 1) % allyCount;
                            }
                            break;
                        case 5:
                            while (true) {
                                if (!isStunned(slots2[activeUnit.targetIndex]) && slots2[activeUnit.targetIndex].sprite.isVisible()) {
                                    break;
                                }
                                activeUnit.targetIndex = (activeUnit.targetIndex + 1) % enemyCount;
                            }
                            break;
                        default:
                            break;
                        }
                        if (display == null) {
                            state = 2;
                            return;
                        }
                        return;
                    }
                    if (activeUnit.actionKind == 2) {
                        backgroundLayer = SkillTable.get(activeUnit.actionId);
                        actionType = backgroundLayer.effectType;
                        battleStep = backgroundLayer.animationId;
                        switch (actionType) {
                        case 1:
                            while (isStunned(slots[activeUnit.targetIndex])) {
                                activeUnit.targetIndex = (activeUnit.targetIndex + 1) % allyCount;
                            }
                            break;
                        case 5:
                            while (true) {
                                if (!isStunned(slots2[activeUnit.targetIndex]) && slots2[activeUnit.targetIndex].sprite.isVisible()) {
                                    break;
                                }
                                activeUnit.targetIndex = (activeUnit.targetIndex + 1) % enemyCount;
                            }
                            break;
                        default:
                            break;
                        }
                        if (backgroundLayer == null) {
                            state = 2;
                            return;
                        }
                        return;
                    }
                    if (activeUnit.actionKind == 3) {
                        if (drawMode == 0) {
                            state = 2;
                            return;
                        }
                        if (drawMode == 1) {
                            lastTickTime = System.currentTimeMillis();
                            fleeing = ActionSelector.tryEscape(slots, slots2);
                            state = 5;
                            if (fleeing) {
                                statusText = activeUnit.actor.getName() + GameStrings.fledText();
                                patterns[turnOrder[turnIndex][1]] = lookupPattern(activeUnit.actor.pattern, 0);
                                delayFrames = 5;
                                doneFlags[turnOrder[turnIndex][1]] = true;
                                fadeIn = true;
                                return;
                            }
                            statusText = activeUnit.actor.getName() + GameStrings.fleeFailedText();
                            return;
                        }
                        return;
                    }
                    if (activeUnit.actionKind == 5) {
                        state = 2;
                        return;
                    }
                    return;
                }
                activeUnit.turnFinished = false;
                state = 2;
                return;
            }
            activeUnit.turnFinished = false;
            state = 3;
            return;
        case 1:
            if (activeUnit.actionKind == 1) {
                if ((closestAlly = activeUnit.actor.getMp() - display.mpCost) < 0) {
                    closestAlly = 0;
                }
                activeUnit.actor.setMp(closestAlly);
                if (turnOrder[turnIndex][0] == 0) {
                    activeUnit.setPose((byte) 3);
                    needsRedraw = true;
                    lastPhase = 0;
                }
            } else if (activeUnit.actionKind == 2) {
                inventory.removeItem(backgroundLayer.id, 1);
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
                    if (!activeUnit.turnFinished) {
                        applyActions();
                    } else {
                        activeUnit.refresh();
                        if (activeUnit.getSide() == 1 && isStunned(activeUnit)) {
                            patterns[turnOrder[turnIndex][1]] = lookupPattern(activeUnit.actor.pattern, 0);
                            delayFrames = 5;
                            doneFlags[turnOrder[turnIndex][1]] = true;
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
                if (activeUnit.actionKind == 2) {
                    if (backgroundLayer.hpEffect == 0 && backgroundLayer.mpEffect == 0) {
                        outCount = 0;
                    }
                } else if (display.power == 0) {
                    outCount = 0;
                }
                activeUnit.refresh();
                effectSprite = null;
                backSprite2 = null;
                effectSprites = null;
                BattleRenderer.cache = null;
                System.gc();
            }
            if (countdown < 0 && !hasTrails && !fadeIn) {
                if (forceEnd) {
                    state = 3;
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
                if (!activeUnit.turnFinished) {
                    // after acting, the unit takes its status damage once
                    activeUnit.turnFinished = true;
                    if ((closestAlly = Drawer.getDamagePercent(activeUnit.status)) != 0) {
                        int damage = activeUnit.getMaxHp() * closestAlly / 100;
                        activeUnit.actor.setHp(activeUnit.actor.getHp() - damage);
                        hasTrails = true;
                        outCount = 1;
                        effectActive[0] = true;
                        hasTrail[0] = true;
                        autoBattle = false;
                        layoutNumber(0, damage, activeUnit.sprite, activeUnit.getSide());
                    }
                    Drawer.advance(activeUnit.status, round);
                    if (closestAlly == 0) {
                        activeUnit.refresh();
                    }
                    return;
                }
                state = 3;
                return;
            }
            return;
        case 3:
            turnIndex++;
            if (turnIndex == frameCounter) {
                ++round;
                if (refreshing || forceEnd) {
                    setState((byte) 2);
                    return;
                }
                setState((byte) 1);
                phaseCode = 0;
                return;
            }
            state = 4;
            return;
        case 4:
            if (dirty) {
                for (int i = 0; i < effects3.size(); i++) {
                    EffectGroup effectGroup;
                    if ((effectGroup = (EffectGroup) effects3.elementAt(i)).isActive()) {
                        effectGroup = (EffectGroup) effects3.elementAt(i);
                        boolean active = false;
                        for (int effectNo = 0; effectNo < effectGroup.steps.size(); effectNo++) {
                            EffectStep effectStep;
                            if ((effectStep = (EffectStep) effectGroup.steps.elementAt(effectNo)).isPending()) {
                                switch (effectStep.type) {
                                case 0:
                                    effectStep.runType0();
                                    effectStep.setPending(false);
                                    break;
                                case 1:
                                    effectStep.runType1();
                                    effectStep.setPending(false);
                                    break;
                                case 2:
                                    effectStep.runType2();
                                    effectStep.setPending(false);
                                    break;
                                case 3:
                                    effectStep.runType3();
                                    effectStep.setPending(false);
                                    break;
                                case 4:
                                    effectStep.runType4();
                                    effectStep.setPending(false);
                                    break;
                                case 5:
                                    effectStep.runType5();
                                    effectStep.setPending(false);
                                    break;
                                case 6:
                                    effectStep.runType6();
                                    effectStep.setPending(false);
                                    break;
                                case 7:
                                    effectStep.runType7();
                                    effectStep.setPending(false);
                                    break;
                                case 8:
                                    effectStep.runType8();
                                    effectStep.setPending(false);
                                    break;
                                case 9:
                                    effectStep.runType9();
                                    effectStep.setPending(false);
                                    break;
                                case 10:
                                    effectStep.runType10();
                                    effectStep.setPending(false);
                                    break;
                                case 11:
                                    effectStep.runType11();
                                    effectStep.setPending(false);
                                    break;
                                case 12:
                                    effectStep.runType12();
                                    effectStep.setPending(false);
                                    break;
                                case 13:
                                    effectStep.runType13();
                                    effectStep.setPending(false);
                                    break;
                                case 15:
                                    effectStep.runType15();
                                    effectStep.setPending(false);
                                    break;
                                case 16:
                                    effectStep.runType16();
                                    effectStep.setPending(false);
                                    break;
                                case 17:
                                    effectStep.runType17();
                                    effectStep.setPending(false);
                                    break;
                                case 18:
                                    effectStep.runType18();
                                    effectStep.setPending(false);
                                    break;
                                case 19:
                                    effectStep.runType19();
                                    effectStep.setPending(false);
                                    break;
                                case 20:
                                    effectStep.runType20();
                                    effectStep.setPending(false);
                                    break;
                                case 21:
                                    effectStep.runType21();
                                    effectStep.setPending(false);
                                    break;
                                case 22:
                                    effectStep.runType22();
                                    effectStep.setPending(false);
                                    break;
                                case 23:
                                    effectStep.runType23();
                                    effectStep.setPending(false);
                                    break;
                                case 24:
                                    effectStep.runType24();
                                    effectStep.setPending(false);
                                    break;
                                default:
                                    break;
                                }
                            }
                            active |= effectStep.isPending();
                        }
                        if (!active) {
                            effectGroup.active = false;
                        }
                    }
                }
                dirty = EffectGroup.anyActive(effects3);
                needsRedraw = true;
                lastPhase = 0;
            }
            state = 0;
            if (round == 0) {
                turnIndex = frameCounter - 1;
                state = 3;
                return;
            }
            return;
        case 5:
            currentTime = System.currentTimeMillis();
            if (currentTime - lastTickTime > 500L) {
                if (actionPending) {
                    if (keepPartyAlive) {
                        for (int i = 0; i < allyCount; i++) {
                            if (isStunned(slots[i])) {
                                slots[i].actor.setHp(1);
                            }
                        }
                        pause();
                        System.gc();
                        return;
                    }
                    state = 4;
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
        state = 2;
    }

    private void loadSlots() {
        Vector actorList = RPGMIDlet.instance.party.members;
        Vector aliveActors = new Vector<>();
        this.allyCount = 0;
        for (int i = 0; i < actorList.size(); i++) {
            if (((Actor) actorList.elementAt(i)).isAlive()) {
                aliveActors.addElement((Actor) actorList.elementAt(i));
            }
        }
        this.allyCount = aliveActors.size();
        new ListTools();
        // screen position (x, y) of each party member, by party size
        int[] unitData;
        switch (this.allyCount) {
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
        this.slots = new BattleSlot[this.allyCount];
        for (int i = 0; i < this.allyCount; i++) {
            this.slots[i] = new BattleSlot();
            this.slots[i].actor = (Actor) aliveActors.elementAt(i);
            int[] unitStats = this.slots[i].actor.getBattleData();
            this.slots[i].setFrame(0);
            this.slots[i].setX(unitData[i * 2] + ORIGIN_X);
            this.slots[i].setY(unitData[i * 2 + 1] + ORIGIN_Y);
            this.slots[i].setBounds(new int[]{unitStats[2] + ORIGIN_X, unitStats[3] + ORIGIN_Y, unitStats[4] + ORIGIN_X, unitStats[5] + ORIGIN_Y});
            this.slots[i].setWidth(unitStats[0]);
            this.slots[i].setHeight(unitStats[1]);
            this.slots[i].refresh();
        }
    }

    private void loadUsableItems() {
        try {
            Vector itemEntries = inventory.getItems();
            itemList.removeAllElements();
            effects.removeAllElements();
            for (int i = 0; i < itemEntries.size(); i++) {
                int[] entry = (int[]) itemEntries.elementAt(i);
                ItemEntry ie;
                if ((ie = SkillTable.get(entry[0])).category == 5 && (ie.usage == 0 || ie.usage == 1)) {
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
                System.err.println(new StringBuffer().append("vCanUseItem.elementAt(").append(i).append(") = ").append(((ItemEntry) itemList.elementAt(i)).name).toString());
            }
            System.err.println(new StringBuffer().append("iSelectItemIndex = ").append(cardIndex).toString());
            System.err.println(new StringBuffer().append("iSelectItemMax = ").append(cardTotal).toString());
            System.err.println(new StringBuffer().append("iCurrItemPageNo = ").append(cardPage).toString());
            System.err.println(new StringBuffer().append("iMaxItemPageNum = ").append(pageCount).toString());
            e.printStackTrace();
        }
    }
}
