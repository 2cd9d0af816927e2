/*
 * Runs one turn-based battle from loading to result. runLoop drives each frame: update advances
 * resource loading or the per-turn phase machine, then key codes are handled for the current
 * state, then render draws the scene. The state values are loading 0, command menu 1, execution 2,
 * victory 3 and defeat 4, and setState does each state's entry work: building the turn table,
 * resetting cursors, choosing enemy moves and tallying rewards. In execution, updateState moves
 * each turn through a phase counter: pick the actor, load its effect and work out damage, play
 * frames, count down the numbers, apply results and status damage, then run scripted effects
 * before the next turn. Fields such as turnOrder, activeUnit, targetMode and the damage arrays are
 * written by one phase and read by render and by later phases, so that order has to hold.
 */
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
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The screen-position tables (messagePos, commandPos, partyPos, listPos, arrowPos), backgroundX/Y,
 * offsetX/Y, stateBgX, mpCostX/Y and the random generator are used here without being declared in
 * this class, so they come from SoundManager or an interface it extends.
 */
public final class BattleScene
implements SoundManager {
    /**
     * Each constructor sets this to the newest scene, and the static loadMonsterData reaches class
     * resources through it, so a scene must be built before monster data is read.
     */
    public static BattleScene instance;
    /**
     * These values match the literal 0–4 cases in setState and update, so renumbering one means
     * changing those switches too.
     */
    private static final byte STATE_LOADING = 0;
    private static final byte STATE_MENU = 1;
    private static final byte STATE_EXECUTE = 2;
    private static final byte STATE_VICTORY = 3;
    private static final byte STATE_DEFEAT = 4;
    /**
     * Set only by endBattle; runLoop checks it once per frame, so the loop finishes the frame in
     * progress (flush and sleep) before it stops.
     */
    private boolean battleEnded = false;
    private boolean debugKeysEnabled;
    /**
     * Parallel arrays: teamWeights[i] is the relative chance of teamIds[i] in pickTeamId.
     */
    private int[] teamIds;
    private int[] teamWeights;
    /**
     * Counts frames since the last handled key; input is acted on only once this passes 3, and any
     * non-zero input resets it.
     */
    private int holdTicks = 0;
    byte state;
    /**
     * 0 is the command bar, 1 target selection, 2 the skill list and 3 the item list; render,
     * updateLabel and the key handler all switch on it.
     */
    private byte subState;
    /**
     * The list (2 or 3) that target selection was entered from, so the back key in subState 1 can
     * return to it.
     */
    private byte prevSubState;
    private byte nextState;
    /**
     * Per-turn step in updateState: 0 choose actor, 1 load effect and damage, 2 play frames and
     * apply, 3 next turn, 4 scripted effects, 5 timed escape message.
     */
    byte phase;
    /**
     * Parallel to usableItems: entry i holds the quantity held of the item at index i.
     */
    private Vector usableItemCounts;
    private Vector skillList;
    private Vector usableItems;
    /**
     * True while any EffectGroup in effectList is still active; phase 4 runs effects only while it
     * is set and recomputes it afterwards.
     */
    private boolean effectsPending;
    /**
     * The status panel is drawn only on frames where this is true and is cleared after drawing, so
     * every change to HP, MP, conditions or a list cursor has to set it.
     */
    boolean needRedraw;
    /**
     * Layout of the status panel: 0 the party, 2 the skill list, 3 the item list; it is set to the
     * same value as subState when a list opens or closes.
     */
    private byte drawPhase;
    int partySize;
    int monsterCount;
    /**
     * Team id used by the stage and event loaders; picked once in the constructor.
     */
    private int teamNo;
    private Vector effectList;
    /**
     * Works out hit, critical and damage for one actor–target pair in prepareDamageDisplay and
     * applies that result in applyPendingAction.
     */
    private GraphicsUtil actionSelector;
    BattleEffect[] allies;
    BattleEffect[] enemies;
    /**
     * The unit whose turn updateState is running; loadEffect, prepareDamageDisplay and render all
     * read it.
     */
    private BattleEffect activeUnit;
    Inventory inventory;
    private TopLeftSprite commandBarImg;
    private TopLeftSprite commandSelectImg;
    private TopLeftSprite fingerImg;
    TopLeftSprite backgroundImg;
    private TopLeftSprite barBlueImg;
    private TopLeftSprite barRedImg;
    private TopLeftSprite redNumberImg;
    private TopLeftSprite whiteNumberSmallImg;
    private TopLeftSprite whiteNumberMediumImg;
    private TopLeftSprite whiteNumberLargeImg;
    private TopLeftSprite greenNumberImg;
    private TopLeftSprite missImg;
    private TopLeftSprite barImg;
    private TopLeftSprite stateBgImg;
    private TopLeftSprite msgBgImg;
    private TopLeftSprite mpCostImg;
    private TopLeftSprite itemIconImg;
    private TopLeftSprite skillIconImg;
    private TopLeftSprite stateIconImg;
    private TopLeftSprite infoUpDownImg;
    private TopLeftSprite actionEffectImg;
    private TopLeftSprite targetEffectImg;
    /**
     * One sprite slot per ally for an enemy actor's hit images; made lazily in loadEffect and
     * dropped after each action.
     */
    private TopLeftSprite[] multiEffectImgs;
    /**
     * Frames left in the current action's animation; reaching 0 reveals the damage numbers, and a
     * negative value means the animation is over.
     */
    private int actionFrames;
    private int menuCursor;
    private int partyCursor;
    private int targetCursor;
    /**
     * 1 one ally, 2 all allies, 3 one fallen ally, 4 all fallen allies, 5 one enemy, 6 all
     * enemies, as applyPendingAction treats them.
     */
    private int targetMode;
    /**
     * Side of activeUnit (0 allies, 1 enemies); render picks the single-target or group animation
     * player by it.
     */
    private int actorSide;
    private String messageText;
    /**
     * While set, every round re-enters execution with each ally attacking, and the command menu is
     * skipped.
     */
    private boolean autoBattle;
    boolean escapeDisabled;
    public boolean escapeSucceeded;
    private boolean monsterEscaped;
    private boolean escapeAttempt;
    /**
     * Start and current time of the phase 5 message; the message is drawn for the first 500 ms and
     * then phase 5 resolves.
     */
    private long actionStartTime;
    private long actionNowTime;
    /**
     * 2 makes every ally's turn skipped in phase 0 (set after a failed party escape), 1 would skip
     * enemies; it is cleared at the end of the round.
     */
    private byte skippedSide;
    /**
     * Current MIDI player; stopMusic closes it before any new track starts.
     */
    Player bgmPlayer;
    /**
     * Pre-filled ARGB block drawn with alpha behind the selected list entry, sized highlightWidth
     * by highlightHeight.
     */
    private int[] selectHighlightPixels;
    private int highlightWidth = 73;
    private int highlightHeight = 16;
    /**
     * Translucent block drawn over the command bar during execution; made on the first entry into
     * execution and kept.
     */
    private int[] fadeBuffer;
    private int fadeWidth = 176;
    private int fadeHeight = 18;
    /**
     * Item list paging: cursor index into usableItems, entry count, entries per page, shown page
     * and page count.
     */
    private int itemCursorIndex;
    private int itemCount;
    /**
     * Overwritten in the constructor: 3 entries per page for a one-column layout, 6 for two
     * columns.
     */
    private int itemsPerPage = 6;
    private int itemPage;
    private int itemPageCount;
    private int skillCursorIndex;
    private int skillCount;
    private int skillsPerPage = 5;
    private int skillPage;
    private int skillPageCount;
    /**
     * Item or skill chosen in the menu and waiting for a target; updateState also reloads them
     * from the actor's command each turn.
     */
    Item pendingItem;
    Skill pendingSkill;
    /**
     * Row of turnOrder whose unit is acting; runs from 0 to turnCount, where reaching turnCount
     * ends the round.
     */
    int turnIndex;
    private int turnCount;
    /**
     * One row per unit: { side (0 ally, 1 enemy), index within that side, speed used for ordering
     * }.
     */
    int[][] turnOrder;
    /**
     * Frames left for the death fade; when it reaches 0 in phase 2, every hitFlash entry and
     * effectActive are cleared.
     */
    private int flashTimer;
    private boolean effectActive;
    /**
     * Per enemy: true while render fades its pixels out after it falls or escapes.
     */
    private boolean[] hitFlash;
    /**
     * Whether each target was hit, by unit index in the all-allies and all-enemies modes and at
     * slot 0 for single targets; applyPendingAction reads it to decide whether to apply.
     */
    private boolean[] damageShown;
    /**
     * Hit flag by output slot (0..damageCount-1), read by render to choose between digits and the
     * miss image.
     */
    private boolean[] damageHit;
    /**
     * Per-target value from actionSelector.isTargetAbsent, indexed like damageShown.
     */
    private boolean[] damageDisplayed;
    private boolean actionCritical;
    /**
     * One row per shown number: { value, x, y, digit count, countdown frames }; the countdown also
     * chooses the bounce offsets.
     */
    private int[][] damageRows;
    /**
     * Digits of each number, least significant at index 1 up to the digit count; eight columns
     * leave room for seven digits.
     */
    private int[][] damageDigits;
    /**
     * Set when the animation ends so render shows the numbers and phase 2 counts them down;
     * cleared once they have been applied.
     */
    private boolean damageReady;
    private int damageCount;
    /**
     * ARGB pixels for each enemy image, used for the tinted flash during an action and for the
     * fade when it leaves.
     */
    int[][] unitPixels;
    /**
     * Incremented each time the turn table is exhausted; round 0 only runs scripted effects before
     * the first menu.
     */
    public int battleRound;
    /**
     * Index of the shown entry in messageLog on the victory or defeat screen.
     */
    private int messageIndex;
    /**
     * Victory or defeat messages shown one per key press; made lazily and added to by setState and
     * GraphicsUtil.addRewards.
     */
    private Vector messageLog;
    /**
     * blinkTimer counts 15 frames down to 1; each time it runs out blinkFrame steps through 0..8.
     */
    private int blinkTimer;
    private int blinkFrame;
    /**
     * Effect and animation id of the current action, passed to ActionDataLoader and AnimScript.
     */
    private int actionId;
    public boolean battleAbort;
    /**
     * Result flag: set true on victory and false on defeat.
     */
    public boolean won = true;
    GameCanvas gameCanvas;
    Graphics graphics;
    /**
     * Next resource-loading step (0–10) run by update in the loading state; also the height of the
     * black bars drawn while loading.
     */
    private int loadStep = 0;
    /**
     * Set to 2 by both constructors; the loading screen draws its bars only in mode 2.
     */
    private int mode;
    /**
     * Full-screen translucent block drawn repeatedly over the defeat screen.
     */
    private int[] snapshotPixels;
    private int snapshotWidth = 176;
    private int snapshotHeight = 220;
    /**
     * Message index at which the level-up tune plays on the victory screen.
     */
    public int levelUpMessageIndex = 0;
    /**
     * Frames since defeat began; render switches to the overlay after 8, and update ends the
     * battle after 40.
     */
    private int snapshotFrames = 0;
    /**
     * Columns in the skill and item lists (1 or 2), chosen from font width by computeListColumns.
     */
    private int listColumns;
    private int visibleChars;
    private int charWidth;
    /**
     * Static, so an offer still open is seen by the next scene; while set, render draws the revive
     * dialog and the execution keys answer it.
     */
    private static boolean reviveOffered;
    private String bgmName;
    private Image reviveBackImg;
    private Image reviveImg;
    /**
     * Marquee state for long descriptions: first character shown, time of the last step, current
     * time and blank cells still before the text.
     */
    private int scrollOffset;
    private long scrollLastTime;
    private long scrollNow;
    private int scrollCharOffset;
    /**
     * Last list index the marquee was reset for; a different selected index restarts scrolling.
     */
    private int lastItemIndex;
    /**
     * Builds a scene for a uniformly chosen team; resources are loaded later, step by step, in
     * update.
     */
    public BattleScene(GameCanvas gameCanvas, Graphics graphics, int[] teamIds) {
        this.gameCanvas = gameCanvas;
        this.graphics = graphics;
        this.teamIds = teamIds;
        instance = this;
        this.mode = 2;
        // nextInt() >>> 16 leaves a value from 0 to 65535, so the remainder is always a valid
        // index; with 3 teams and 40000, 40000 % 3 picks team 1.
        this.teamNo = teamIds[(random.nextInt() >>> 16) % teamIds.length];
        // Width of one sample string from GameText, used as the character width for the marquee
        // and column layout.
        this.charWidth = graphics.getFont().stringWidth(GameText.oneText());
        graphics.getFont().getHeight();
        // The page sizes depend on the column count: a wide font gives one column of 3 entries,
        // otherwise 6 items or 5 skills in two columns.
        this.listColumns = this.computeListColumns();
        this.itemsPerPage = this.listColumns == 1 ? 3 : 6;
        this.skillsPerPage = this.listColumns == 1 ? 3 : 5;
        // the settings resource is only opened and closed again
        InputStream inputStream = this.getClass().getResourceAsStream("/text/set");
        // Missing resource ends the constructor early; nothing after this point sets any field.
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

    /**
     * Same as the first constructor except that the team is a weighted pick; teamWeights must be
     * as long as teamIds unless there is only one id.
     */
    public BattleScene(GameCanvas gameCanvas, Graphics graphics, int[] teamIds, int[] teamWeights) {
        this.gameCanvas = gameCanvas;
        this.graphics = graphics;
        this.teamIds = teamIds;
        this.teamWeights = teamWeights;
        instance = this;
        this.mode = 2;
        // Weighted choice through pickTeamId instead of the uniform pick.
        this.teamNo = this.pickTeamId();
        this.charWidth = graphics.getFont().stringWidth(GameText.oneText());
        graphics.getFont().getHeight();
        this.listColumns = this.computeListColumns();
        this.itemsPerPage = this.listColumns == 1 ? 3 : 6;
        this.skillsPerPage = this.listColumns == 1 ? 3 : 5;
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
    private int computeListColumns() {
        // Counts up until count × charWidth passes 166 px, then steps back one; with a 12 px
        // character, 13 × 12 = 156 fits and 14 × 12 = 168 does not, so visibleChars ends at 13.
        this.visibleChars = 0;
        do {
            if (this.visibleChars * this.charWidth <= 166) {
                ++this.visibleChars;
                continue;
            }
            break;
        } while (true);
        --this.visibleChars;
        // One column when four characters are wider than the 73 px highlight; a 19 px font gives
        // 76 > 73 and one column, a 12 px font gives 48 and two.
        if (this.charWidth << 2 > 73) {
            return 1;
        }
        return 2;
    }

    /**
     * Picks a team id with chance proportional to its weight; a single id is returned without
     * reading the weights.
     */
    private int pickTeamId() {
        if (this.teamIds.length == 1) {
            return this.teamIds[0];
        }
        int total = 0;
        for (int i = 0; i < this.teamWeights.length; ++i) {
            total += this.teamWeights[i];
        }
        // All weights zero falls back to the first team.
        if (total == 0) {
            return this.teamIds[0];
        }
        // Draws a number in 0..total-1 and finds the band [lower, upper) it falls in; with weights
        // {1, 3} and pick 2, band 0 is [0, 1) and band 1 is [1, 4), so teamIds[1] is returned.
        int pick = (random.nextInt() >>> 16) % total;
        int upper = 0;
        int lower = 0;
        for (int i = 0; i < this.teamWeights.length; ++i) {
            upper += this.teamWeights[i];
            // Bands are contiguous, so a pick below total always lands in one; the final return
            // covers only the fall-through.
            if (lower <= pick && pick < upper) {
                return this.teamIds[i];
            }
            lower = upper;
        }
        return this.teamIds[0];
    }

    /**
     * Enters a state and does its entry work; callers change state only through here, except that
     * update and updateState leave phase handling to updateState.
     */
    private void setState(byte newState) {
        this.state = newState;
        switch (newState) {
            // Loading entry: fill the turn table allies-first with speed jitter and sort it, so
            // allies and enemies must exist (load steps 0 and 2) before this runs in step 3.
            case 0: {
                this.skippedSide = (byte)0;
                this.buildTurnOrder((byte)2);
                this.buildTurnOrder((byte)0);
                this.needRedraw = true;
                this.drawPhase = (byte)0;
                return;
            }
            case 1: {
                // Menu entry: cursors back to the start and each unit's ability to act recomputed
                // from status code 4.
                this.menuCursor = 0;
                this.subState = (byte)0;
                for (int i = 0; i < this.partySize; ++i) {
                    this.allies[i].setCanAct(!BattleUtil.hasStatus(this.allies[i].getStatusEffects(), 4));
                    // no command yet this round: last round's item is not given back again
                    this.allies[i].action = 5;
                }
                for (int i = 0; i < this.monsterCount; ++i) {
                    this.enemies[i].setCanAct(!BattleUtil.hasStatus(this.enemies[i].getStatusEffects(), 4));
                }
                this.partyCursor = 0;
                // Moves the command cursor to the first ally able to act and standing; if none is,
                // execution starts straight away.
                while (!BattleScene.isActive(this.allies[this.partyCursor]) || BattleScene.isDead(this.allies[this.partyCursor])) {
                    if (this.partyCursor != this.partySize - 1) {
                        ++this.partyCursor;
                        continue;
                    }
                    this.setState((byte)2);
                    break;
                }
                this.updateLabel();
                this.needRedraw = true;
                this.drawPhase = 0;
                return;
            }
            case 2: {
                int total;
                int k;
                // Execution entry: recompute who can act, put back held items, pick every enemy's
                // move, and build the turn order.
                for (int i = 0; i < this.partySize; ++i) {
                    this.allies[i].setCanAct(!BattleUtil.hasStatus(this.allies[i].getStatusEffects(), 4));
                    // An item was taken from the inventory when chosen in the menu; each standing
                    // ally with an item command gets one back here, and phase 1 of updateState
                    // takes it again when the item is actually used.
                    if (this.allies[i].getCondition() == 2 || this.allies[i].action != 2) continue;
                    Item itemEntry = ItemDatabase.getItem(this.allies[i].actionId);
                    this.inventory.addItem(itemEntry.id, 1);
                }
                for (int i = 0; i < this.monsterCount; ++i) {
                    this.enemies[i].setCanAct(!BattleUtil.hasStatus(this.enemies[i].getStatusEffects(), 4));
                }
                // Turns start again from the top of the table.
                this.turnIndex = 0;
                try {
                    for (int i = 0; i < this.monsterCount; ++i) {
                        int roll = (random.nextInt() >>> 16) % 100 + 1;
                        if (roll <= 0) {
                            this.enemies[i].action = 3;
                            continue;
                        }
                        // Weighted pick of one of the monster's skills, as in pickTeamId; with
                        // weights {60, 30, 10} and pick 75, band [60, 90) chooses skill 1; if all
                        // weights are 0 the first skill is used.
                        Vector skillWeights = this.enemies[i].stats.getActionWeights();
                        total = 0;
                        for (k = 0; k < skillWeights.size(); ++k) {
                            total += ((Integer)skillWeights.elementAt(k)).intValue();
                        }
                        int chosen = 0;
                        if (total != 0) {
                            int pick = (random.nextInt() >>> 16) % total;
                            int lower = 0;
                            int upper = 0;
                            for (k = 0; k < skillWeights.size(); ++k) {
                                upper += ((Integer)skillWeights.elementAt(k)).intValue();
                                if (lower <= pick && pick < upper) {
                                    chosen = k;
                                    break;
                                }
                                lower = upper;
                            }
                        }
                        k = chosen;
                        // getSkills and getActionWeights are parallel lists filled by
                        // loadMonsterData, so index k picks the skill id that goes with the chosen
                        // weight.
                        Skill skillEntry = new Skill(Integer.parseInt((String)this.enemies[i].stats.getSkills().elementAt(k)));
                        this.enemies[i].actionId = skillEntry.id;
                        // Target by the skill's target mode: one random ally through chooseTarget,
                        // one unit of the enemies' own array, or index 0 for whole-group modes 2
                        // and 6.
                        switch (skillEntry.targetMode) {
                            case 1: {
                                this.enemies[i].target = chooseTarget(this.allies);
                                break;
                            }
                            case 2: {
                                this.enemies[i].target = 0;
                                break;
                            }
                            case 5: {
                                this.enemies[i].target = chooseTarget(this.enemies);
                                break;
                            }
                            case 6: {
                                this.enemies[i].target = 0;
                            }
                        }
                        // The first skill in the list is the one loadMonsterData made the attack
                        // skill, so index 0 is a plain attack (action 0) and any other index is a
                        // skill (action 1).
                        if (k == 0) {
                            this.enemies[i].action = 0;
                            continue;
                        }
                        this.enemies[i].action = 1;
                    }
                    // One roll shapes the order: below 50 allies are listed first, otherwise
                    // enemies; the bubble sort only swaps strictly faster units, so this decides
                    // ties. Below 10 the sorted order is replaced by a random one.
                    int roll = (random.nextInt() >>> 16) % 100 + 1;
                    if (roll < 50) {
                        this.buildTurnOrder((byte)2);
                    } else {
                        this.buildTurnOrder((byte)3);
                    }
                    // Roll 1–9 places units randomly by buildTurnOrder(1) and leaves them
                    // unsorted; 10–100 sorts by jittered speed.
                    if (roll < 10) {
                        this.buildTurnOrder((byte)1);
                    } else {
                        this.buildTurnOrder((byte)0);
                    }
                    // Made on the first entry into execution and kept for the rest of the battle.
                    if (this.fadeBuffer == null) {
                        this.fadeBuffer = createFilledPixels(this.fadeWidth, this.fadeHeight, 1426063360);
                    }
                }
                catch (Exception exception) {
                    System.err.println("init fight action err!");
                    exception.printStackTrace();
                }
                // Phase 4 runs scripted effects before the first actor of the round is chosen.
                this.phase = (byte)4;
                // An escape chosen from the menu is already decided; phase 5 shows the result for
                // 500 ms before it takes effect.
                if (this.escapeAttempt) {
                    this.actionStartTime = System.currentTimeMillis();
                    this.phase = (byte)5;
                    if (this.escapeSucceeded) {
                        this.messageText = GameText.escapeSuccess();
                        return;
                    }
                    this.messageText = GameText.escapeFail();
                    // A failed escape costs the party its turns this round: phase 0 skips every
                    // ally while skippedSide is 2.
                    this.skippedSide = (byte)2;
                    return;
                }
                return;
            }
            case 3: {
                int totalExp;
                // Victory entry: fallen allies come back at 1 HP before rewards are handed out.
                for (int i = 0; i < this.partySize; ++i) {
                    if (!BattleScene.isDead(this.allies[i])) continue;
                    this.allies[i].stats.setHp(1);
                }
                // The log may already hold messages from an earlier state entry, so it is created
                // only once.
                if (this.messageLog == null) {
                    this.messageLog = new Vector();
                }
                this.messageLog.addElement(GameText.battleWin());
                totalExp = 0;
                int totalGold = 0;
                for (int i = 0; i < this.monsterCount; ++i) {
                    if (!BattleScene.isDead(this.enemies[i])) continue;
                    // Drops are stored as pairs of strings (item id, chance out of 1000), so the
                    // index steps by 2.
                    for (int j = 0; j < this.enemies[i].stats.getDrops().size(); j += 2) {
                        int itemId = Integer.parseInt((String)this.enemies[i].stats.getDrops().elementAt(j));
                        int chance = Integer.parseInt((String)this.enemies[i].stats.getDrops().elementAt(j + 1));
                        // Roll 1..1000 and drop when roll < chance: a chance of 250 drops on rolls
                        // 1–249, 249 in 1000.
                        int roll = (random.nextInt() >>> 16) % 1000 + 1;
                        if (roll >= chance) continue;
                        this.messageLog.addElement(GameText.obtainedPrefix() + ItemDatabase.getItem(itemId).name);
                        this.inventory.addItem(itemId, 1);
                    }
                    // Purchased doubling is a left shift: 35 exp becomes 70.
                    if (PurchaseScreen.doubleExpBought) {
                        totalExp += this.enemies[i].stats.getExp() << 1;
                    } else {
                        totalExp += this.enemies[i].stats.getExp();
                    }
                    if (PurchaseScreen.doubleMoneyBought) {
                        totalGold += this.enemies[i].stats.getGold() << 1;
                        continue;
                    }
                    totalGold += this.enemies[i].stats.getGold();
                }
                this.messageLog.addElement(GameText.obtainedPrefix() + GameText.expPrefix() + totalExp);
                this.messageLog.addElement(GameText.obtainedPrefix() + GameText.goldPrefix() + totalGold);
                for (int i = 0; i < this.partySize; ++i) {
                    // Experience is added only below the level cap, but GraphicsUtil.addRewards is
                    // still called for every ally with the shared log.
                    if (this.allies[i].stats.getLevel() < this.allies[i].stats.getMaxLevel()) {
                        this.allies[i].stats.setExp(this.allies[i].stats.getExp() + totalExp);
                    }
                    GraphicsUtil.addRewards(this.allies[i].stats, this.messageLog);
                }
                // Gold is added once for the whole party.
                this.inventory.addGold(totalGold);
                this.messageIndex = 0;
                for (int i = 0; i < this.partySize; ++i) {
                    if (BattleScene.isDead(this.allies[i])) continue;
                    // The sprite is set to null first because loadSprite returns any non-null
                    // sprite unchanged; only then does it load the victory image.
                    this.allies[i].sprite = null;
                    this.allies[i].sprite = BattleScene.loadSprite(this.allies[i].sprite, "battle/effect/", this.allies[i].stats.fightImage3, this.allies[i].getFrameWidth(), this.allies[i].getFrameHeight());
                    this.allies[i].sprite.setPosition(this.allies[i].getBaseX(), this.allies[i].getBaseY());
                }
                // Loop count 1 plays the victory tune once instead of looping.
                this.playMusic("2201004.mid", 1);
                this.won = true;
                return;
            }
            case 4: {
                // Defeat entry: one message, frame counter reset, fallen allies back at 1 HP,
                // result flag cleared.
                if (this.messageLog == null) {
                    this.messageLog = new Vector();
                }
                this.messageLog.addElement(GameText.wipeOut());
                this.messageIndex = 0;
                this.snapshotFrames = 0;
                for (int i = 0; i < this.partySize; ++i) {
                    if (!BattleScene.isDead(this.allies[i])) continue;
                    this.allies[i].stats.setHp(1);
                }
                // Made on the first defeat and reused.
                if (this.snapshotPixels == null) {
                    this.snapshotPixels = createFilledPixels(this.snapshotWidth, this.snapshotHeight, 1426063360);
                }
                this.won = false;
                return;
            }
        }
    }

	// Each effect entry holds the values { action frames, effect width, effect height, second width,
	// second height, x offset, y offset, flag, colour }, the effect image and the second image.
	private void loadEffect ()
	{
		// Loads the current actionId's effect data, sprites, tinted monster pixels and animation
		// script; updateState phase 1 calls it, and phase 2 drops these images again when the
		// animation ends.
		Vector list = new ActionDataLoader().load(actionId);

		// The first list entry is the value array, the second the effect image name, the third the
		// second image name.
		int[] effectData = (int[]) list.elementAt(0);
		actionFrames = effectData[0];
		// Effect position is shifted by the same screen offset as the units.
		activeUnit.setEffectOffset(effectData[5] + offsetX, effectData[6] + offsetY);
		
		activeUnit.setEffectType(effectData[7]);

		// loadSprite keeps an existing sprite, so this loads a new image only because the field
		// was set to null after the previous action.
		actionEffectImg = this.loadSprite(actionEffectImg, "battle/effect/", (String) list.elementAt(1), effectData[1], effectData[2]);

		// Allied actors draw one second image; an item user's own fightImage7 replaces the one
		// from the effect data.
		if (activeUnit.getSide() == 0)
		{
			String overlayImage = (String) list.elementAt(2);
			
			if (activeUnit.action == 2)
			overlayImage = activeUnit.stats.fightImage7;
			
			// An empty name means the action has no second image.
			if (!overlayImage.equals(""))
			{
				targetEffectImg = this.loadSprite(targetEffectImg, "battle/effect/", overlayImage, effectData[3], effectData[4]);
			}
		}

		else if (activeUnit.getSide() == 1)
		{
			// Enemy actors draw a hit image on each ally they strike, one slot per ally.
			if (multiEffectImgs == null)
				multiEffectImgs = new TopLeftSprite[partySize];
			switch (targetMode)
			{
			// Single-ally target: only slot 0 is filled, with the target ally's image.
			case 1:
				multiEffectImgs[0] = this.loadSprite(multiEffectImgs[0],
						"battle/effect/", allies[activeUnit.target].stats.fightImage6,
						allies[activeUnit.target].getFrameWidth(),
						allies[activeUnit.target].getFrameHeight());
				break;
			// All allies: every slot gets that ally's own image.
			case 2:
				for (int i = 0; i < multiEffectImgs.length; i++)
				{
					multiEffectImgs[i] = this.loadSprite(multiEffectImgs[i],
							"battle/effect/", allies[i].stats.fightImage6,
							allies[i].getFrameWidth(), allies[i].getFrameHeight());
				}
				break;
			}
		}

		// Standing monsters get pixels tinted with the colour in effectData[8]; a colour of 0
		// leaves them untinted.
		for (int i = 0; i < this.monsterCount; i++)
		{
			if (isDead(this.enemies[i]))
				continue;

			unitPixels[i] = loadMonsterPixels(enemies[i].stats.imageFile, effectData[8]);
		}

		// The animation script for the same id is loaded last and released through
		// AnimScript.scripts in updateState.
		AnimScript.getInstance().load(this.actionId);
	}

    /** 数据收集：将战场上的伤害列表填充到 damageRows/damageDigits/damageShown/damageHit */
    private void prepareDamageDisplay() {
        // 先清空
        for (int i = 0; i < damageShown.length; i++) {
            // Clears every hit flag first, because the group modes skip some indices and stale
            // flags would otherwise decide what is applied.
            damageShown[i] = false;
        }
        for (int i = 0; i < damageHit.length; i++) {
            damageHit[i] = false;
        }
        // damageCount becomes the number of numbers render will draw and phase 2 will count down.
        damageCount = 0;

        // Single-target modes use slot 0 only; group modes calculate each unit in turn and add one
        // number per shown target.
        switch (targetMode) {
            case 1:
            case 3: {
                // 我方单体 — 单条目
                actionSelector.calculate(activeUnit, allies[activeUnit.target]);
                // The hit flag goes into both arrays at slot 0, which for a single target is both
                // its unit index and its output slot.
                damageShown[damageCount] = actionSelector.isHit();
                damageHit[damageCount] = actionSelector.isHit();
                actionCritical = actionSelector.isCritical();
                damageDisplayed[damageCount] = actionSelector.isTargetAbsent();
                addDamageNumber(damageCount, actionSelector.getDamage(), allies[activeUnit.target].sprite, 0);
                // A single target always produces one entry, hit or miss.
                damageCount = 1;
                break;
            }
            case 2:
            case 4: {
                // 我方全体（可能跳过气绝）
                for (int i = 0; i < partySize; i++) {
                    // Every ally is calculated, including fallen ones, so damageShown lines up
                    // with ally indices for applyPendingAction.
                    actionSelector.calculate(activeUnit, allies[i]);
                    damageShown[i] = actionSelector.isHit();
                    // hasTrail 按输出序号索引，供 layoutNumber 读取
                    damageHit[damageCount] = actionSelector.isHit();
                    actionCritical = actionSelector.isCritical();
                    damageDisplayed[i] = actionSelector.isTargetAbsent();
                    // Mode 2 shows numbers only for standing allies, mode 4 for all; with three
                    // allies and ally 1 fallen, mode 2 fills slots 0 and 1 for allies 0 and 2 and
                    // damageCount becomes 2.
                    if (targetMode == 2) {
                        if (!isDead(allies[i])) {
                            addDamageNumber(damageCount, actionSelector.getDamage(), allies[i].sprite, 0);
                            damageCount++;
                        }
                    } else if (targetMode == 4) {
                        // Mode 4 shows a number for every ally, standing or fallen.
                        addDamageNumber(damageCount, actionSelector.getDamage(), allies[i].sprite, 0);
                        damageCount++;
                    }
                }
                break;
            }
            case 5: {
                // 敌方单体
                actionSelector.calculate(activeUnit, enemies[activeUnit.target]);
                damageShown[damageCount] = actionSelector.isHit();
                damageHit[damageCount] = actionSelector.isHit();
                actionCritical = actionSelector.isCritical();
                damageDisplayed[damageCount] = actionSelector.isTargetAbsent();
                addDamageNumber(damageCount, actionSelector.getDamage(), enemies[activeUnit.target].sprite, 1);
                damageCount = 1;
                break;
            }
            case 6: {
                // 敌方全体（跳过不可见）
                for (int i = 0; i < monsterCount; i++) {
                    // Hidden enemies are neither calculated nor numbered, so their damageShown
                    // stays false and applyPendingAction only refreshes them.
                    if (enemies[i].sprite.isVisible()) {
                        actionSelector.calculate(activeUnit, enemies[i]);
                        damageShown[i] = actionSelector.isHit();
                        // hasTrail 按输出序号索引，供 layoutNumber 读取
                        damageHit[damageCount] = actionSelector.isHit();
                        // actionCritical is overwritten for each target, so in group modes the
                        // last calculated target decides the critical display.
                        actionCritical = actionSelector.isCritical();
                        damageDisplayed[i] = actionSelector.isTargetAbsent();
                        addDamageNumber(damageCount, actionSelector.getDamage(), enemies[i].sprite, 1);
                        damageCount++;
                    }
                }
                break;
            }
        }

        // 填充状态标签
        if (activeUnit.action == 0) {
            // 我方 — 默认说明文字
            if (actionCritical) {
                // Attacks set the label only on a critical hit; otherwise the previous text stays
                // and render does not show it.
                messageText = GameText.criticalHit();
            }
        } else if (activeUnit.action == 1) {
            // 敌方
            messageText = new Skill(activeUnit.actionId).name;
        }
    }

    /**
     * 构建单条伤害数字的屏幕坐标（targetType：0=我方，1=敌方）
     */
    private void addDamageNumber(int index, int value, TopLeftSprite sprite, int side) {
        // A number starts at the horizontal centre and top edge of the target sprite.
        int x = sprite.getX() + sprite.getWidth() / 2;
        int y = sprite.getY();

        // Sign is kept in the value so render can tell damage (white) from healing (green).
        damageRows[index][0] = value;
        damageRows[index][1] = x;
        damageRows[index][2] = y;
        damageRows[index][3] = 0;

        // Digits are peeled off least significant first into slots 1..n; 345 gives slot 1 = 5, 2 =
        // 4, 3 = 3 and a count of 3, and 0 still gives one digit.
        int rest = Math.abs(value);
        do {
            damageRows[index][3]++;
            damageDigits[index][damageRows[index][3]] = rest % 10;
        } while ((rest /= 10) > 0);

        // The countdown lasts 12 frames for one or two digits and for a miss, and 14 for three or
        // four; the count and countdown also select the bounce pattern in getFrameIndices.
        if (damageHit[index]) {
            switch (damageRows[index][3]) {
                case 1: damageRows[index][4] = 12; break;
                case 2: damageRows[index][4] = 12; break;
                case 3: damageRows[index][4] = 14; break;
                case 4: damageRows[index][4] = 14; break;
            }
        } else {
            damageRows[index][4] = 12;
        }

        // Moves the anchor right by half the digits' width at 7 px each, since render draws digits
        // leftwards from it: 3 digits add 21 / 2 = 10 px.
        damageRows[index][1] += damageRows[index][3] * 7 / 2;
        // Numbers on allies sit 15 px below the sprite top; numbers on enemies sit above it, 13 px
        // for the larger critical digits and 10 otherwise.
        if (side == 0) {
            damageRows[index][2] += 15;
        } else if (side == 1) {
            damageRows[index][2] -= (actionCritical ? 13 : 10);
        }
    }

    /**
     * 将行动应用到目标
     */
    private void applyPendingAction() {
        // Applies the result worked out in prepareDamageDisplay once the numbers have finished
        // counting down; units are refreshed even on a miss.
        switch (targetMode) {
            case 1: {
                // Single ally: applied only if hit.
                if (damageShown[0]) {
                    actionSelector.apply(activeUnit, allies[activeUnit.target]);
                }
                allies[activeUnit.target].refresh();
                break;
            }
            case 2: {
                for (int i = 0; i < partySize; i++) {
                    if (!isDead(allies[i])) {
                        if (damageShown[i]) {
                            actionSelector.apply(activeUnit, allies[i]);
                        }
                        allies[i].refresh();
                    }
                }
                break;
            }
            // Mode 3 acts only if the chosen ally is fallen at this moment; a standing ally is
            // left unchanged.
            case 3: {
                if (isDead(allies[activeUnit.target])) {
                    if (damageShown[0]) {
                        actionSelector.apply(activeUnit, allies[activeUnit.target]);
                    }
                    allies[activeUnit.target].refresh();
                }
                break;
            }
            // Mode 4 applies only to allies that are fallen now, skipping those who stand.
            case 4: {
                for (int i = 0; i < partySize; i++) {
                    if (isDead(allies[i])) {
                        if (damageShown[i]) {
                            actionSelector.apply(activeUnit, allies[i]);
                        }
                        allies[i].refresh();
                    }
                }
                break;
            }
            case 5: {
                if (damageShown[0]) {
                    actionSelector.apply(activeUnit, enemies[activeUnit.target]);
                }
                enemies[activeUnit.target].refresh();
                // 敌方单体行动后的气绝检测
                if (isDead(enemies[activeUnit.target])) {
                    // A monster that falls gets untinted pixels and a 5-frame fade.
                    unitPixels[activeUnit.target] =
                        loadMonsterPixels(enemies[activeUnit.target].stats.imageFile, 0);
                    flashTimer = 5;
                    hitFlash[activeUnit.target] = true;
                    effectActive = true;
                }
                break;
            }
            case 6: {
                // Fallen enemies are skipped entirely, so they are not hit again.
                for (int i = 0; i < monsterCount; i++) {
                    if (!isDead(enemies[i])) {
                        // Enemies hidden during prepareDamageDisplay kept damageShown false and
                        // are only refreshed here.
                        if (damageShown[i]) {
                            actionSelector.apply(activeUnit, enemies[i]);
                        }
                        enemies[i].refresh();
                        // 逐目标气绝检测
                        if (isDead(enemies[i])) {
                            unitPixels[i] = loadMonsterPixels(enemies[i].stats.imageFile, 0);
                            flashTimer = 5;
                            hitFlash[i] = true;
                            effectActive = true;
                        }
                    }
                }
                break;
            }
        }
    }

    /** 所有敌人精灵是否不可见 */
    private boolean isFieldClear() {
        // Victory is judged only by sprite visibility, so an enemy counts as gone once its sprite
        // is hidden, as phase 5 does for one that escapes.
        for (int i = 0; i < monsterCount; i++) {
            if (enemies[i].sprite.isVisible()) return false;
        }
        return true;
    }

    /** 所有我方精灵是否已失去战斗能力 */
    private boolean isPartyDefeated() {
        // True only if every ally has condition 2.
        for (int i = 0; i < partySize; i++) {
            if (!isDead(allies[i])) return false;
        }
        return true;
    }

    /** 递减 expGained，归零时重置为 15 并使 actionCount2 前进 */
    private void advanceBlinkTimer() {
        // Every 15 frames blinkFrame steps through 0..8; drawMonsters uses blinkFrame modulo the
        // status count to rotate icons, so with two statuses frame 5 shows the second.
        if (--blinkTimer == 0) {
            blinkTimer = 15;
            blinkFrame = (blinkFrame + 1) % 9;
        }
    }

    /** 根据 subState 更新状态文字标签 */
    private void updateLabel() {
        // Text depends on the current cursors, so each caller must move the cursor before calling
        // this.
        switch (subState) {
            case 0:
                messageText = allies[partyCursor].stats.getName() + GameText.inAction();
                break;
            case 1:
                switch (targetMode) {
                    case 1:
                    case 3:
                        messageText = GameText.targetLabel() + allies[targetCursor].stats.getName();
                        break;
                    case 2:
                    case 4:
                        messageText = GameText.ourSide();
                        break;
                    case 5:
                        messageText = enemies[targetCursor].stats.getName();
                        break;
                    case 6:
                        messageText = GameText.enemySide();
                        break;
                }
                break;
            case 2:
                // With an empty list the previous text stays.
                if (skillList.size() > 0) {
                    messageText = ((Skill) skillList.elementAt(skillCursorIndex)).description;
                }
                break;
            case 3:
                if (usableItems.size() > 0) {
                    messageText = ((Item) usableItems.elementAt(itemCursorIndex)).description;
                }
                break;
        }
    }

    /**
     * Draws in layers: background, units, command bar, then the message, the cursors, animations,
     * damage numbers and fades, the status panel on redraw frames, and the weather, frame and
     * revive dialog on top.
     */
    final void render(){

        // Both the background and the units are drawn again on every frame.
        drawBackground();

        drawParty();

        drawMonsters();

        drawCommandBar();

            // The menu label is drawn every frame; its content depends on the sub-state.
            if(state == 1){
                drawMessageBox();
                graphics.setColor(0xffffff);
                // Command and target labels are short and centred, while skill and item
                // descriptions may need to scroll.
                switch(subState){
                    case 0:
                    case 1:
                        graphics.drawString(messageText, SoundManager.messagePos[2], SoundManager.messagePos[3], Graphics.HCENTER | Graphics.TOP);
                        break;

                    case 2:
                    case 3:
                    {
                        // Text longer than one line scrolls in from the right, then moves along one character at a time.
                        int strLen;
                        // Three cases: text that fits is centred; while enough characters remain,
                        // a full window of visibleChars from scrollOffset is drawn; near the end
                        // only the remaining tail is drawn.
                        if ((strLen = messageText.length()) <= visibleChars) {
                            graphics.drawString(messageText, SoundManager.messagePos[2], SoundManager.messagePos[3], Graphics.HCENTER | Graphics.TOP);
                        } else if (strLen - scrollOffset >= visibleChars) {
                            graphics.drawSubstring(messageText, scrollOffset, visibleChars - scrollCharOffset, SoundManager.messagePos[2] - 80 + scrollCharOffset * charWidth, SoundManager.messagePos[3], Graphics.LEFT | Graphics.TOP);
                        } else if (scrollOffset < strLen) {
                            graphics.drawSubstring(messageText, scrollOffset, strLen - scrollOffset - scrollCharOffset, SoundManager.messagePos[2] - 80 + scrollCharOffset * charWidth, SoundManager.messagePos[3], Graphics.LEFT | Graphics.TOP);
                        }
                        // Scrolling is timed by the clock, not by frame count.
                        scrollNow = System.currentTimeMillis();
                        // Each step waits 300 ms, and a text sitting at its very start waits 2000
                        // ms, so a new description pauses before it starts moving.
                        if (scrollNow - scrollLastTime > 300 + (scrollOffset == 0 ? (scrollCharOffset == 0) ? 1700 : 0 : 0)) {
                            scrollLastTime = scrollNow;
                            // Blank cells before the text go first, one per step; only then does
                            // scrollOffset drop one leading character per step.
                            if (--scrollCharOffset < 0) {
                                scrollCharOffset = 0;
                                ++scrollOffset;
                            }
                            // Three steps after the last character has gone, the text wraps and
                            // enters again from the right edge, one blank cell short of the full
                            // line.
                            if (scrollOffset >= strLen + 3) {
                                scrollOffset = 0;
                                scrollCharOffset = visibleChars - 1;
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
                if(phase == 2){
                    // Attack labels appear only on a critical hit, skill names for any skill, and
                    // neither on the last animation frame.
                    if(activeUnit.action == 0){
                        if(actionCritical && actionFrames > 1){
                            drawMessageBox();
                            graphics.setColor(0xffcc99);
                            graphics.drawString(messageText, SoundManager.messagePos[2], SoundManager.messagePos[3], Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                    else if(activeUnit.action == 1 && actionFrames > 1){
                        drawMessageBox();
                        graphics.setColor(0xffff00);
                        graphics.drawString(messageText, SoundManager.messagePos[2], SoundManager.messagePos[3], Graphics.HCENTER | Graphics.TOP);
                    }
                }
                else if(phase == 5 && actionNowTime - actionStartTime < 500L){
                    // The escape result is shown only for the first 500 ms of phase 5.
                    drawMessageBox();
                    graphics.setColor(0xffffff);
                    graphics.drawString(messageText, SoundManager.messagePos[2], SoundManager.messagePos[3], Graphics.HCENTER | Graphics.TOP);
                }
            } else if (state == 3 || state == 4) {

                // On the result screens the current log entry is shown, or nothing once the index
                // passes the end.
                drawMessageBox();
                graphics.setColor(0xffffff);
                // The index check keeps the last key press from reading past the log.
                if (messageLog.size() > 0 && messageIndex < messageLog.size()) {
                    graphics.drawString((String) messageLog.elementAt(messageIndex), SoundManager.messagePos[2], SoundManager.messagePos[3], Graphics.HCENTER | Graphics.TOP);
                }
            }
            // Cursors: the acting ally is marked, and in target selection every valid target too.
            if (state == 1) {
                switch (subState) {
                    case 0: {
                        drawFinger(allies[partyCursor].sprite, false, 0, 0);
                        break;
                    }
                    case 1: {
                        // The actor's cursor uses frame 1 while a target is picked; target cursors
                        // are shifted by the given offsets.
                        drawFinger(allies[partyCursor].sprite, true, 0, 0);
                        switch (targetMode) {
                            case 1:
                            case 3: {
                                drawFinger(allies[targetCursor].sprite, false, -5, 5);
                                break;
                            }
                            case 2:
                            case 4: {
                                for (int i2 = 0; i2 < partySize; ++i2) {
                                    drawFinger(allies[i2].sprite, false, -5, 5);
                                }
                                break;
                            }
                            case 5: {
                                // Enemy cursors sit 15 px above the sprite top; for mode 6 only
                                // standing, visible enemies are marked.
                                drawFinger(enemies[targetCursor].sprite, false, 0, 15);
                                break;
                            }
                            case 6: {
                                for (int i2 = 0; i2 < monsterCount; ++i2) {
                                    if (!isDead(enemies[i2]) && enemies[i2].sprite.isVisible()) {
                                        drawFinger(enemies[i2].sprite, false, 0, 15);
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
                        drawFinger(allies[partyCursor].sprite, false, 0, 0);
                        break;
                    }
                    case 3: {
                        drawFinger(allies[partyCursor].sprite, false, 0, 0);
                        break;
                    }
                    default:
                        break;
                }
            }
            // Animation, damage numbers and death fades are drawn only during execution.
            if(state == 2){
                // Allied actors use the single-actor player with a second image; enemy actors use
                // the group player with a hit image per ally.
                if(actorSide == 0){
                    if(actionFrames > 0){
                        AnimScript.getInstance().play(graphics, actionId, actionFrames, turnOrder[turnIndex][1], activeUnit.target, allies, enemies, targetEffectImg, actionEffectImg, unitPixels, damageShown);
                    }
                }
                else if(actorSide == 1 && actionFrames > 0){
                    AnimScript.getInstance().playGroup(graphics, actionFrames, turnOrder[turnIndex][1], activeUnit.target, allies, enemies, multiEffectImgs, actionEffectImg, unitPixels, damageShown);
                }
                // Numbers appear once the animation has ended and until the countdown has run out.
                if(damageReady){
                    for(int i = 0; i < damageCount; i++){
                        if(damageHit[i]){
                            int[] entry = damageRows[i];
                            int[] digitFrames = damageDigits[i];
                            TopLeftSprite numberSprite = null;
                            // Damage uses white digits, healing (a negative value) green, and a
                            // critical always the large white set.
                            if(entry[0] >= 0){
                                numberSprite = whiteNumberMediumImg;
                            }
                            else if(entry[0] < 0){
                                numberSprite = greenNumberImg;
                            }
                            if(actionCritical){
                                numberSprite = whiteNumberLargeImg;
                            }
                            int[] offsets;
                            // No pattern for this digit count and frame means nothing is drawn for
                            // that number on this frame.
                            if((offsets = getFrameIndices(entry[3], entry[4])) != null){
                                // Digits are drawn right to left, each lifted by its own bounce offset.
                                for(int j = entry[3]; j >= 1; j--){
                                    int gap = 0;
                                    int width = numberSprite.getWidth() * j;
                                    // Digit j sits j sprite-widths left of the anchor and rises 3
                                    // px per bounce step; with two digits and countdown 8, pattern
                                    // {2, 1} lifts the rightmost by 6 px and the other by 3.
                                    drawNumber(graphics, numberSprite, digitFrames[j], entry[1] - width, entry[2] - offsets[j - 1] * 3, 0, 24);
                                }
                            }
                        }
                        else{
                            // A miss shows one image with the single-value bounce pattern.
                            int[] entry = damageRows[i];
                            int[] offsets;
                            if((offsets = getFrameIndices(0, entry[4])) != null){
                                // The miss image is centred on the anchor.
                                missImg.setPosition(entry[1] - missImg.getWidth() / 2, entry[2] - offsets[0] * 3);
                                missImg.paint(graphics);
                            }
                        }
                    }
                }
                // Apply fade to killed enemies.

                for(int i = 0; i < monsterCount; i++){
                    // Fading enemies lose 50 alpha per drawn frame, so an opaque pixel at 255 is
                    // down to 5 after five frames, matching the 5-frame flashTimer.
                    if(hitFlash[i]){
                        // The faded pixels are stored back, so each frame continues from the last
                        // one.
                        unitPixels[i] = fadePixels(unitPixels[i], 50);
                        graphics.drawRGB(unitPixels[i], 0, enemies[i].sprite.getWidth(), enemies[i].sprite.getX(), enemies[i].sprite.getY(), enemies[i].sprite.getWidth(), enemies[i].sprite.getHeight(), true);
                    }
                }
            }

        // The status panel is drawn only on frames that asked for it; on other frames whatever was
        // drawn there before is left as it was.
        if (needRedraw) {
            stateBgImg.setPosition(stateBgX, 220 + TitleScreen.offsetY - stateBgImg.getHeight());
            stateBgImg.paint(graphics);
            // drawPhase picks the layout: party status, skill list or item list.
            switch (drawPhase) {
                case 0: {
                    int i = 0;
                    while (i < partySize) {
                        allies[i].updateStats();
                        final BattleCharacter character = allies[i].stats;
                        final int offset = i * 60;
                        // Draw the ally's portrait, its frame chosen by the unit's state.
                        TopLeftSprite portrait = loadSprite(null, "battle/", character.heroImage, 54, 29);
                        // Portrait frame by condition: 0 gives frame 0, 1 frame 2, 2 (fallen)
                        // frame 3, and 3 (set when an ally casts a skill) frame 1.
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
                        portrait.setPosition(partyPos[0] + offset, partyPos[1]);
                        portrait.paint(graphics);
                        barImg.setPosition(partyPos[2] + offset, partyPos[3]);
                        barImg.paint(graphics);
                        // Numbers are right-aligned at the given x with a gap of -1, so
                        // neighbouring digits overlap by one pixel.
                        drawNumber(graphics, whiteNumberSmallImg, character.getHp(), partyPos[4] + offset, partyPos[5], -1, 24);
                        drawNumber(graphics, whiteNumberSmallImg, allies[i].getMaxHp(), partyPos[6] + offset, partyPos[7], -1, 24);
                        // Draw HP bar using barRedImg as the progressive fill texture.
                        drawHpBar(graphics, barRedImg, character.getHp(), allies[i].getMaxHp(), partyPos[8] + offset, partyPos[9], 52);
                        drawNumber(graphics, whiteNumberSmallImg, character.getMp(), partyPos[10] + offset, partyPos[11], -1, 24);
                        drawNumber(graphics, whiteNumberSmallImg, allies[i].getMaxMp(), partyPos[12] + offset, partyPos[13], -1, 24);
                        // Draw MP bar using barBlueImg as the progressive fill texture.
                        drawHpBar(graphics, barBlueImg, character.getMp(), allies[i].getMaxMp(), partyPos[14] + offset, partyPos[15], 52);
                        // Draw buff / status icon list.
                        final Vector buffs = allies[i].getStatusEffects();
                        // Icons with a negative frame are skipped, and each icon sits half an icon
                        // width right of the one before it.
                        if (buffs != null) {
                            for (int j = 0; j < buffs.size(); j++) {
                                final BattleUtil buff = (BattleUtil)buffs.elementAt(j);
                                if (buff == null || buff.iconFrame < 0) {
                                    continue;
                                }
                                stateIconImg.setFrame(buff.iconFrame);
                                // Half-width steps make neighbouring icons overlap.
                                stateIconImg.setPosition(partyPos[0] + offset + (j * stateIconImg.getWidth() / 2), partyPos[1]);
                                stateIconImg.paint(graphics);
                            }
                        }
                        ++i;
                    }
                    break;
                }

                case 2:{
                    // The label is refreshed so it matches the skill under the cursor.
                    updateLabel();
                    stateBgImg.setPosition(stateBgX, 220 + TitleScreen.offsetY - stateBgImg.getHeight());
                    stateBgImg.paint(graphics);
                    mpCostImg.setPosition(mpCostX, mpCostY);
                    mpCostImg.paint(graphics);
                    // An empty skill list draws only the background and cost box.
                    if (skillList.size() > 0) {
                        // Number of entries on the shown page; the last page may be partly filled.
                        int onPage;
                        // With 12 skills and 5 per page, the last page holds 12 % 5 = 2 entries; a
                        // page with no remainder is full.
                        if (skillPage == skillPageCount - 1) {
                            if (skillList.size() % skillsPerPage != 0) {
                                onPage = skillList.size() % skillsPerPage;
                            } else {
                                onPage = skillsPerPage;
                            }
                        } else {
                            onPage = skillsPerPage;
                        }
                        // Entries flow left to right and then down: entry k sits at column k %
                        // listColumns and row k / listColumns, 88 px per column and 19 px per row.
                        for (int k = 0; k < onPage; k++) {
                            int index = skillPage * skillsPerPage + k;
                            Skill skill = (Skill) skillList.elementAt(index);
                            int col = k % listColumns;
                            int row = k / listColumns;
                            graphics.setColor(0xffffff);
                            // The selected entry gets the highlight, its MP cost in red and gold
                            // text.
                            if (skillCursorIndex == index) {
                                graphics.drawRGB(selectHighlightPixels, 0, highlightWidth, listPos[0] + col * 88, listPos[1] + row * 19, highlightWidth, highlightHeight, true);
                                drawNumber(graphics, redNumberImg, skill.mpCost, listPos[6], listPos[7], -1, 24);
                                graphics.setColor(0xffcc33);
                                // A change of selection restarts the marquee at the first
                                // character with no blank cells.
                                if (lastItemIndex != skillCursorIndex) {
                                    lastItemIndex = skillCursorIndex;
                                    scrollOffset = 0;
                                    scrollCharOffset = 0;
                                }
                            }
                            skillIconImg.setFrame(skill.icon);
                            skillIconImg.setPosition(listPos[2] + col * 88, listPos[3] + row * 19);
                            skillIconImg.paint(graphics);
                            // Grey out skills the active ally cannot afford.
                            if (allies[partyCursor].stats.getMp() < skill.mpCost) {
                                graphics.setColor(0x666666);
                            }
                            graphics.drawString(skill.name, listPos[4] + col * 88, listPos[5] + row * 19, Graphics.LEFT | Graphics.TOP);
                        }
                        // Up arrow when an earlier page exists, down arrow when a later one does.
                        if (skillPage > 0) {
                            infoUpDownImg.setFrame(0);
                            infoUpDownImg.setPosition(arrowPos[0], arrowPos[1]);
                            infoUpDownImg.paint(graphics);
                        }
                        if (skillPage < skillPageCount - 1) {
                            infoUpDownImg.setFrame(1);
                            infoUpDownImg.setPosition(arrowPos[2], arrowPos[3]);
                            infoUpDownImg.paint(graphics);
                        }
                    }
                    break;
                }
                case 3: {
                    updateLabel();
                    // Same paging as the skill list, with a quantity instead of an MP cost.
                    if (usableItems.size() > 0) {
                        int onPage;
                        if (itemPage == itemPageCount - 1) {
                            if (usableItems.size() % itemsPerPage != 0) {
                                onPage = usableItems.size() % itemsPerPage;
                            } else {
                                onPage = itemsPerPage;
                            }
                        } else {
                            onPage = itemsPerPage;
                        }
                        // Entries are laid out in the same grid as the skills.
                        for (int k = 0; k < onPage; k++) {
                            int index = itemPage * itemsPerPage + k;
                            int col = k % listColumns;
                            int row = k / listColumns;
                            graphics.setColor(0xffffff);
                            if (itemCursorIndex == index) {
                                graphics.drawRGB(selectHighlightPixels, 0, highlightWidth, listPos[0] + col * 88, listPos[1] + row * 19, highlightWidth, highlightHeight, true);
                                graphics.setColor(0xffcc33);
                                if (lastItemIndex != itemCursorIndex) {
                                    lastItemIndex = itemCursorIndex;
                                    scrollOffset = 0;
                                    scrollCharOffset = 0;
                                }
                            }
                            // Item type chooses the icon frame.
                            itemIconImg.setFrame(((Item) usableItems.elementAt(index)).type);
                            itemIconImg.setPosition(listPos[2] + col * 88, listPos[3] + row * 19);
                            itemIconImg.paint(graphics);
                            graphics.drawString(((Item) usableItems.elementAt(index)).name, listPos[4] + col * 88, listPos[5] + row * 19, Graphics.LEFT | Graphics.TOP);
                            // Quantity held of this item.
                            int count = ((Integer) usableItemCounts.elementAt(index)).intValue();
                            // In one-column layout the count is moved 20 px right.
                            drawNumber(graphics, whiteNumberSmallImg, count, listPos[8] + col * 88 + (listColumns == 1 ? 20 : 0), listPos[9] + row * 19, -1, 24);
                        }
                        if (itemPage > 0) {
                            infoUpDownImg.setFrame(0);
                            infoUpDownImg.setPosition(arrowPos[0], arrowPos[1]);
                            infoUpDownImg.paint(graphics);
                        }
                        if (itemPage < itemPageCount - 1) {
                            infoUpDownImg.setFrame(1);
                            infoUpDownImg.setPosition(arrowPos[2], arrowPos[3]);
                            infoUpDownImg.paint(graphics);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Cleared here, so the panel is drawn once for each request.
            needRedraw = false;
        }
        // Weather from the map screen, when one exists, is drawn over the battle.
        if (GameScreen.instance != null) {
            GameScreen.instance.paintWeather(0, 20, 176, 100, 50, graphics, 0, 0, false);
        }
        // The screen frame is drawn after everything above.
        TitleScreen.drawFrame(graphics);
        // The revive dialog is drawn last so it covers everything else.
        if (reviveOffered) {
            graphics.drawImage(reviveBackImg, 88 + TitleScreen.offsetX, 100 + TitleScreen.offsetY, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(reviveImg, 88 + TitleScreen.offsetX, 65 + TitleScreen.offsetY, Graphics.HCENTER | Graphics.TOP);
        }
    }
    
    // Draw a fixed-size cursor aligned to the target body sprite.

    private void drawFinger(TopLeftSprite sprite, boolean selected, int offsetX, int offsetY){
        // The cursor is centred horizontally on the sprite and raised by offsetY; frame 1 is used
        // for the acting ally while a target is picked.
        int x = sprite.getX() + (sprite.getWidth() - fingerImg.getWidth()) / 2 + offsetX;
        int y = sprite.getY() - offsetY;
        fingerImg.setFrame(selected ? 1 : 0);
        fingerImg.setPosition(x, y);
        fingerImg.paint(graphics);
    }

    /**
     * The background sprite is drawn every frame as the base layer.
     */
    public final void drawBackground(){
        backgroundImg.paint(graphics);
    }

    // Draw the frame behind the status label.

    public final void drawMessageBox(){

        // The message box sits at the first two messagePos entries; the text goes at the last two.
        msgBgImg.setPosition(SoundManager.messagePos[0], SoundManager.messagePos[1]);
        msgBgImg.paint(graphics);

    }

    /**
     * Only units able to act are animated; others keep their frame but are still drawn.
     */
    public final void drawParty(){
        for(int i = 0; i < partySize; i++){
            // A stunned or missing unit does not move on to its next frame.
            if(isActive(allies[i])){
                allies[i].sprite.nextFrame();
            }
            allies[i].sprite.paint(graphics);
        }
    }

    /**
     * Every enemy sprite is painted each frame, then one status icon per standing, visible enemy.
     */
    public final void drawMonsters(){
        int i = 0;
        // Draw enemy sprites.
        while(i < monsterCount){
            // Sprites are painted regardless of state; hidden ones are handled by the sprite's own
            // visibility.
            enemies[i].sprite.paint(graphics);
            i++;
        }

        int j = 0;
        // Draw one status icon per standing enemy, cycling through its list.
        while(j < monsterCount){
            // Fallen or hidden enemies get no icon.
            if(!isDead(enemies[j]) && enemies[j].sprite.isVisible()){
                Vector states;
                if((states = enemies[j].getStatusEffects()) != null && (states.size() > 0)){
                    BattleUtil status;
                    // blinkFrame modulo the list size rotates through the statuses, one step every
                    // 15 frames.
                    if((status = (BattleUtil)states.elementAt(blinkFrame % states.size())) != null){
                        if(status.iconFrame >= 0){
                            stateIconImg.setFrame(status.iconFrame);
                            // The icon bobs: its y moves with blinkTimer / 4, so it shifts up to
                            // about 3 px over the 15-frame cycle.
                            stateIconImg.setPosition(enemies[j].sprite.getX(), enemies[j].getBaseY() + ((enemies[j].getFrameHeight() / 2 + blinkTimer) / 4));
                            stateIconImg.paint(graphics);
                        }
                    }
                }
            }
            j++;
        }
    }

    /**
     * The command bar is drawn every frame; execution dims it, and the menu highlights the current
     * command.
     */
    final void drawCommandBar(){

        commandBarImg.setPosition(SoundManager.commandPos[0], SoundManager.commandPos[1]);
        commandBarImg.paint(graphics);

        // During execution the translucent block covers the commands.
        if(state == 2){

            graphics.drawRGB(fadeBuffer, 0, fadeWidth, SoundManager.commandPos[4], SoundManager.commandPos[5], fadeWidth, fadeHeight, true);

        }
        else if(state == 1){

            // Commands are 31 px apart, and the highlight frame equals the command index: command
            // 3 is drawn at commandPos[2] + 93.
            commandSelectImg.setFrame(menuCursor);
            commandSelectImg.setPosition(commandPos[2] + (menuCursor * 31), commandPos[3]);
            commandSelectImg.paint(graphics);
        }
    }

    /**
     * Condition 2 is the only fallen condition used throughout this class.
     */
    private static boolean isDead(BattleEffect unit){
        if(unit.getCondition() == 2){
            return true;
        }
        return false;
    }

    /**
     * Null units count as unable to act.
     */
    private static boolean isActive(BattleEffect unit){
        if (unit == null) {
            return false;
        }
        if(!unit.canAct()){
            return false;
        }
        return true;
    }

    /**
     * Per-frame logic, called by runLoop before keys are read and the screen is drawn.
     */
    final void update()
    {
        // Loading runs one step per frame, the menu only animates, execution runs updateState, and
        // defeat counts frames to its end.
        switch (this.state)
        {
        case 0:
            // 按步骤逐帧加载战斗资源
            switch (this.loadStep)
            {
            // Step 0: stage layout, background, music name and enemies.
            case 0:

                try
                {
                    // 关卡配置：敌人数目、每个敌人的ID与坐标、背景图、背景音乐
                    Vector stageData = new BattleDataLoader().loadTeam(this.teamNo);

                    // The stage vector holds the layout array, the background file name and the
                    // music file name.
                    Vector stage = stageData;
                    // Layout is [count, id0, x0, y0, id1, x1, y1, ...]; enemy 1, for example, uses
                    // layout[4], layout[5] and layout[6].
                    int[] layout = (int[])stageData.elementAt(0);
                    String backgroundFile = (String)stage.elementAt(1);
                    this.backgroundImg = loadSprite(this.backgroundImg, "battle/background/", backgroundFile, 0, 0);
                    this.backgroundImg.setPosition(backgroundX, backgroundY);
                    this.bgmName = (String)stage.elementAt(2);
                    // The enemy array is sized from the layout count before it is filled.
                    this.monsterCount = layout[0];
                    this.enemies = new BattleEffect[this.monsterCount];
                    int index = 0;


                    // Builds each enemy in layout order.
                    while (true)
                    {
                        if (index >= this.monsterCount)
                        {
                            break;
                        }

                        // 每个敌人占三项：ID、X、Y
                        int monsterId = layout[1 + index * 3];
                        // Positions are shifted by the screen offset.
                        int x = layout[index * 3 + 2] + offsetX;
                        int y = layout[index * 3 + 3] + offsetY;
                        // Each enemy is a fresh unit on side 1 with stats read from the monster
                        // file.
                        this.enemies[index] = new BattleEffect();
                        this.enemies[index].setSide(1);
                        // loadMonsterData also stores the hit bounds on the unit, which are
                        // shifted just below.
                        this.enemies[index].stats = loadMonsterData(monsterId, this.enemies[index]);
                        this.enemies[index].setBaseX(x);
                        this.enemies[index].setBaseY(y);
                        // The bounds from the file get the screen offset added to all four values
                        // and are set back.
                        int[] bounds = this.enemies[index].getBounds();
                        BattleEffect unit = this.enemies[index];
                        bounds[0] += offsetX;
                        bounds[1] += offsetY;
                        bounds[2] += offsetX;
                        bounds[3] += offsetY;
                        unit.setBounds(bounds);
                        // refresh is called once the unit is fully set up.
                        this.enemies[index].refresh();
                        ++index;
                    }
                }
                catch (Exception e)
                {
                    // If loading fails, the error and count are printed and loading carries on
                    // with the enemies built so far.
                    System.err.println(new StringBuffer().append("iMonsterCount = ").append(this.monsterCount).toString());
                    e.printStackTrace();
                }

                // Each step runs on its own frame, so the loading bars advance between steps.
                ++this.loadStep;
                break;
            case 1:
                // 战斗中触发的剧情事件
                this.battleAbort = false;
                // Step 1: scripted battle events for the same team; effectsPending records whether
                // any is active.
                Vector events = new BattleDataLoader().loadEffects(this.teamNo);

                this.effectList = events;
                // Phase 4 runs the events only while this flag is set.
                this.effectsPending = EffectGroup.hasActive(this.effectList);
                ++this.loadStep;
                break;
            case 2:
                // Step 2: allies from the selected roster members.
                this.buildPlayerParty();
                ++this.loadStep;
                break;
            case 3:
                // Step 3 needs both sides: one turn row per unit, and per-target arrays sized to
                // the larger side so every group mode stays in range.
                this.turnCount = this.partySize + this.monsterCount;
                this.turnOrder = new int[this.turnCount][3];
                // With 3 allies and 2 enemies each array has 3 entries.
                this.hitFlash = new boolean[this.partySize >= this.monsterCount ? this.partySize : this.monsterCount];
                this.damageShown = new boolean[this.partySize >= this.monsterCount ? this.partySize : this.monsterCount];
                this.damageHit = new boolean[this.partySize >= this.monsterCount ? this.partySize : this.monsterCount];
                this.damageDisplayed = new boolean[this.partySize >= this.monsterCount ? this.partySize : this.monsterCount];
                this.damageRows = new int[this.partySize >= this.monsterCount ? this.partySize : this.monsterCount][5];
                // Eight digit slots: index 0 unused, up to seven digits.
                this.damageDigits = new int[this.partySize >= this.monsterCount ? this.partySize : this.monsterCount][8];
                // Monster pixels are loaded lazily in loadEffect and applyPendingAction.
                this.unitPixels = new int[this.monsterCount][];
                this.battleRound = 0;
                // The blink cycle starts at 15 frames and frame 0.
                this.blinkTimer = 15;
                this.blinkFrame = 0;
                // setState(0) fills and sorts the first turn table from both sides.
                this.setState((byte)0);
                ++this.loadStep;
                break;
            case 4:
                // Steps 4–8 load fixed interface images, a few per frame; the sizes given are
                // frame sizes for sprite sheets, and 0, 0 means the whole image.
                this.commandBarImg = loadSprite(this.commandBarImg, "battle/", "command_bottom.png", 0, 0);
                this.commandSelectImg = loadSprite(this.commandSelectImg, "battle/", "command_select.png", 23, 12);
                this.fingerImg = loadSprite(this.fingerImg, "battle/", "finger.png", 15, 14);
                this.barRedImg = loadSprite(this.barRedImg, "current/", "bar_red.png", 1, 3);
                this.barBlueImg = loadSprite(this.barBlueImg, "current/", "bar_blue.png", 1, 3);
                this.redNumberImg = loadSprite(this.redNumberImg, "current/", "red_number_s.png", 7, 7);
                ++this.loadStep;
                break;
            case 5:
                this.greenNumberImg = loadSprite(this.greenNumberImg, "current/", "green_number_m.png", 7, 10);
                this.whiteNumberSmallImg = loadSprite(this.whiteNumberSmallImg, "current/", "white_number_s.png", 7, 7);
                this.whiteNumberMediumImg = loadSprite(this.whiteNumberMediumImg, "current/", "white_number_m.png", 7, 10);
                this.whiteNumberLargeImg = loadSprite(this.whiteNumberLargeImg, "current/", "white_number_l.png", 9, 13);
                ++this.loadStep;
                break;
            case 6:
                this.missImg = loadSprite(this.missImg, "battle/", "miss.png", 0, 0);
                this.barImg = loadSprite(this.barImg, "battle/", "bar.png", 0, 0);
                this.stateBgImg = loadSprite(this.stateBgImg, "battle/", "state_bg.png", 0, 0);
                ++this.loadStep;
                break;
            case 7:
                this.msgBgImg = loadSprite(this.msgBgImg, "battle/", "msg_bg.png", 0, 0);
                this.mpCostImg = loadSprite(this.mpCostImg, "battle/", "mp_cost.png", 0, 0);
                this.stateIconImg = loadSprite(this.stateIconImg, "battle/", "state_icon.png", 15, 20);
                ++this.loadStep;
                break;
            case 8:
                this.itemIconImg = loadSprite(this.itemIconImg, "current/", "item_icon.png", 13, 13);
                this.skillIconImg = loadSprite(this.skillIconImg, "current/", "skill_icon.png", 13, 13);
                this.infoUpDownImg = loadSprite(this.infoUpDownImg, "info/", "info_updown.png", 11, 7);
                // Pre-filled highlight block for the selected list entry.
                this.selectHighlightPixels = createFilledPixels(this.highlightWidth, this.highlightHeight, -2007556337);
                ++this.loadStep;
                break;
            case 9:
                this.usableItems = new Vector();
                this.usableItemCounts = new Vector();
                this.skillList = new Vector();
                this.actionSelector = new GraphicsUtil();
                // Inventory is shared with the rest of the game, so item changes here are kept
                // after the battle.
                this.inventory = RPGMIDlet.instance.inventory;
                ++this.loadStep;
                break;
            case 10:
                // Step 10 starts the stage music with loop count -1, which repeats it, and enters
                // execution.
                this.playMusic(this.bgmName, -1);
                // Execution at round 0 runs the scripted effects only; phase 4 then jumps to the
                // end of the table and phase 3 opens the command menu for round 1. The enemy moves
                // picked here are not used.
                this.setState((byte)2);
                break;
            default:
                break;
            }

            // Runs on every loading frame after that frame's step; the break leaves update, and a
            // load failure returns early.
            try
            {
                this.reviveBackImg = Image.createImage("/images/service/buy_confirm.png");
                this.reviveImg = Image.createImage("/images/service/buy_relive.png");
                break;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return;
            }
        case 1:
            // The menu only drives the blink cycle; all menu changes come from keys.
            advanceBlinkTimer();
            return;
        case 2:
            advanceBlinkTimer();
            // Execution advances one updateState phase per frame.
            updateState();
            return;
        case 3:
            // Victory waits for keys.
            return;
        case 4:
            // Defeat runs 40 frames and then ends the battle.
            if (++snapshotFrames > 40)
            {
                endBattle();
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
        // Each frame does update, then keys, then drawing, flush and a 33 ms sleep; any exception
        // is printed and the loop goes on.
        while (!this.battleEnded) {
            try {
                this.update();
                // Keys are polled every frame, even when they are ignored.
                int input = GameCanvas.pollKeyAction();
                // After a handled key the next three frames are ignored, about 130 ms at 33 ms per
                // frame, which limits how fast a held key repeats.
                if (++this.holdTicks > 3) {
                    // Key codes are handled by state: the menu for commands and lists, execution
                    // for auto-battle and the revive dialog, victory for the message log.
                    switch (this.state) {
                        case STATE_MENU:
                            switch (input) {
                                // Code 4 steps back: command cursor left, previous target, or
                                // previous list entry.
                                case 4:
                                    switch (this.subState) {
                                        case 0:
                                            // Five commands (0–4) wrap around.
                                            if (--this.menuCursor < 0) {
                                                this.menuCursor = 4;
                                            }
                                            // Leaving the escape command after a refused escape
                                            // puts back the normal label.
                                            if (this.escapeAttempt) {
                                                this.updateLabel();
                                                this.escapeAttempt = false;
                                                break;
                                            }
                                            break;
                                        case 1:
                                            // Enemy targets cycle backwards, skipping fallen or
                                            // hidden enemies; ally targets cycle without skipping,
                                            // and validity is checked on confirm.
                                            if (this.targetMode == 5) {
                                                do {
                                                    this.targetCursor--;
                                                    if (this.targetCursor < 0) {
                                                        this.targetCursor = this.monsterCount - 1;
                                                    }
                                                } while (isDead(this.enemies[this.targetCursor])
                                                        || !this.enemies[this.targetCursor].sprite
                                                                .isVisible());
                                            } else if (this.targetMode == 1 || this.targetMode == 3) {
                                                // Ally targets wrap from the first to the last ally.
                                                this.targetCursor--;
                                                if (this.targetCursor < 0) {
                                                    this.targetCursor = this.partySize - 1;
                                                }
                                            }
                                            this.updateLabel();
                                            break;
                                        case 2:
                                            // One entry back, stopping at 0 with no wrap; the page
                                            // follows the cursor.
                                            this.skillCursorIndex--;
                                            if (this.skillCursorIndex < 0) {
                                                this.skillCursorIndex = 0;
                                                this.skillPage = 0;
                                            } else {
                                                this.skillPage = this.skillCursorIndex / this.skillsPerPage;
                                            }
                                            this.needRedraw = true;
                                            break;
                                        case 3:
                                            // Items behave like skills: one back, stopping at 0.
                                            this.itemCursorIndex--;
                                            if (this.itemCursorIndex < 0) {
                                                this.itemCursorIndex = 0;
                                                this.itemPage = 0;
                                            } else {
                                                this.itemPage = this.itemCursorIndex / this.itemsPerPage;
                                            }
                                            this.needRedraw = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                // Code 32 steps forward: command cursor right, next target, or
                                // next entry, stopping at the last.
                                case 32:
                                    switch (this.subState) {
                                        case 0:
                                            this.menuCursor++;
                                            if (this.menuCursor > 4) {
                                                this.menuCursor = 0;
                                            }
                                            if (this.escapeAttempt) {
                                                this.updateLabel();
                                                this.escapeAttempt = false;
                                                break;
                                            }
                                            break;
                                        case 1:
                                            if (this.targetMode == 5) {
                                                do {
                                                    this.targetCursor++;
                                                    if (this.targetCursor > this.monsterCount - 1) {
                                                        this.targetCursor = 0;
                                                    }
                                                } while (isDead(this.enemies[this.targetCursor])
                                                        || !this.enemies[this.targetCursor].sprite
                                                                .isVisible());
                                            } else if (this.targetMode == 1 || this.targetMode == 3) {
                                                this.targetCursor++;
                                                if (this.targetCursor > this.partySize - 1) {
                                                    this.targetCursor = 0;
                                                }
                                            }
                                            this.updateLabel();
                                            break;
                                        case 2:
                                            // Stops at the last skill and shows the last page.
                                            this.skillCursorIndex++;
                                            if (this.skillCursorIndex > this.skillCount - 1) {
                                                this.skillCursorIndex = this.skillCount - 1;
                                                this.skillPage = this.skillPageCount - 1;
                                            } else {
                                                this.skillPage = this.skillCursorIndex / this.skillsPerPage;
                                            }
                                            this.needRedraw = true;
                                            break;
                                        case 3:
                                            this.itemCursorIndex++;
                                            if (this.itemCursorIndex > this.itemCount - 1) {
                                                this.itemCursorIndex = this.itemCount - 1;
                                                this.itemPage = this.itemPageCount - 1;
                                            } else {
                                                this.itemPage = this.itemCursorIndex / this.itemsPerPage;
                                            }
                                            this.needRedraw = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                // Code 64 moves one row down in lists and to the next target; past
                                // the end the list wraps to the first entry.
                                case 64:
                                    switch (this.subState) {
                                        case 1:
                                            if (this.targetMode == 5) {
                                                do {
                                                    this.targetCursor++;
                                                    if (this.targetCursor > this.monsterCount - 1) {
                                                        this.targetCursor = 0;
                                                    }
                                                } while (isDead(this.enemies[this.targetCursor])
                                                        || !this.enemies[this.targetCursor].sprite
                                                                .isVisible());
                                            } else if (this.targetMode == 1 || this.targetMode == 3) {
                                                this.targetCursor++;
                                                if (this.targetCursor > this.partySize - 1) {
                                                    this.targetCursor = 0;
                                                }
                                            }
                                            this.updateLabel();
                                            break;
                                        case 2:
                                            // At the last entry of a page the cursor moves by one
                                            // instead of a row, so with 2 columns and 5 per page,
                                            // index 4 goes to 5 on the next page while index 2
                                            // goes to 4.
                                            if (this.skillCursorIndex > 0
                                                    && (this.skillCursorIndex + 1) % this.skillsPerPage == 0) {
                                                this.skillCursorIndex++;
                                            } else {
                                                this.skillCursorIndex += this.listColumns;
                                            }
                                            if (this.skillCursorIndex > this.skillCount - 1) {
                                                this.skillCursorIndex = 0;
                                                this.skillPage = 0;
                                            } else {
                                                this.skillPage = this.skillCursorIndex / this.skillsPerPage;
                                            }
                                            this.needRedraw = true;
                                            break;
                                        case 3:
                                            // Items step by a whole row; past the end they wrap to
                                            // the first entry.
                                            this.itemCursorIndex += this.listColumns;
                                            if (this.itemCursorIndex > this.itemCount - 1) {
                                                this.itemCursorIndex = 0;
                                                this.itemPage = 0;
                                            } else {
                                                this.itemPage = this.itemCursorIndex / this.itemsPerPage;
                                            }
                                            this.needRedraw = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                // Code 2 moves one row up in lists and to the previous target;
                                // below the start the list wraps to the last entry.
                                case 2:
                                    switch (this.subState) {
                                        case 1:
                                            if (this.targetMode == 5) {
                                                do {
                                                    this.targetCursor--;
                                                    if (this.targetCursor < 0) {
                                                        this.targetCursor = this.monsterCount - 1;
                                                    }
                                                } while (isDead(this.enemies[this.targetCursor])
                                                        || !this.enemies[this.targetCursor].sprite
                                                                .isVisible());
                                            } else if (this.targetMode == 1 || this.targetMode == 3) {
                                                this.targetCursor--;
                                                if (this.targetCursor < 0) {
                                                    this.targetCursor = this.partySize - 1;
                                                }
                                            }
                                            this.updateLabel();
                                            break;
                                        case 2:
                                            // At the first entry of a page the cursor moves back
                                            // by one, so with 5 per page index 5 goes to 4 on the
                                            // previous page.
                                            if (this.skillCursorIndex > 0 && this.skillCursorIndex % this.skillsPerPage == 0) {
                                                this.skillCursorIndex--;
                                            } else {
                                                this.skillCursorIndex -= this.listColumns;
                                            }
                                            if (this.skillCursorIndex < 0) {
                                                this.skillCursorIndex = this.skillCount - 1;
                                                this.skillPage = this.skillPageCount - 1;
                                            } else {
                                                this.skillPage = this.skillCursorIndex / this.skillsPerPage;
                                            }
                                            this.needRedraw = true;
                                            break;
                                        case 3:
                                            // Items step back a whole row and wrap to the last
                                            // entry.
                                            this.itemCursorIndex -= this.listColumns;
                                            if (this.itemCursorIndex < 0) {
                                                this.itemCursorIndex = this.itemCount - 1;
                                                this.itemPage = this.itemPageCount - 1;
                                            } else {
                                                this.itemPage = this.itemCursorIndex / this.itemsPerPage;
                                            }
                                            this.needRedraw = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                // Code 256 commits the current choice.
                                case 256:
                                    // Saved before subState changes, so backing out of target
                                    // selection returns to the list it came from.
                                    this.prevSubState = this.subState;
                                    switch (this.subState) {
                                        case 0:
                                            switch (this.menuCursor) {
                                                case 0:
                                                    // Attack: the first standing, visible enemy becomes
                                                    // the target, in single-enemy mode.
                                                    this.targetCursor = 0;
                                                    while (isDead(this.enemies[this.targetCursor])
                                                            || !this.enemies[this.targetCursor].sprite
                                                                    .isVisible()) {
                                                        this.targetCursor++;
                                                    }
                                                    // Target mode 5 is the single-enemy mode.
                                                    this.targetMode = 5;
                                                    this.subState = 1;
                                                    this.updateLabel();
                                                    break;
                                                case 1:
                                                    this.subState = 2;
                                                    this.needRedraw = true;
                                                    this.drawPhase = 2;
                                                    // Skills: the list is rebuilt from the acting hero's
                                                    // skill ids each time it opens.
                                                    BattleCharacter hero = this.allies[this.partyCursor].stats;
                                                    this.skillList.removeAllElements();
                                                    int size = hero.getSkills().size();
                                                    for (int idx = 0; idx < size; idx++) {
                                                        Skill skill = new Skill(Integer.parseInt(
                                                                (String) hero.getSkills().elementAt(idx)));
                                                        this.skillList.addElement(skill);
                                                    }
                                                    this.skillCount = this.skillList.size();
                                                    // Page count is rounded up: 12 skills at 5 per page
                                                    // give 2 pages plus 1 for the remainder, 3 in all;
                                                    // an empty list counts as one page.
                                                    this.skillPageCount = this.skillList.size() > 0
                                                            ? this.skillList.size() / this.skillsPerPage : 1;
                                                    // A partly filled last page adds one to the count.
                                                    if (this.skillList.size() % this.skillsPerPage != 0) {
                                                        this.skillPageCount++;
                                                    }
                                                    this.skillPage = 0;
                                                    this.skillCursorIndex = 0;
                                                    if (this.skillList.size() > 0) {
                                                        this.updateLabel();
                                                        break;
                                                    }
                                                    break;
                                                case 2:
                                                    this.subState = 3;
                                                    this.needRedraw = true;
                                                    this.drawPhase = 3;
                                                    // Items: the usable list is rebuilt from the
                                                    // inventory.
                                                    this.loadUsableItems();
                                                    if (this.usableItems.size() > 0) {
                                                        this.updateLabel();
                                                        break;
                                                    }
                                                    break;
                                                case 3:
                                                    // Escape: when the battle forbids it, only a message
                                                    // is shown and the menu stays open.
                                                    this.escapeAttempt = true;
                                                    // While refused, escapeAttempt stays set until the
                                                    // cursor moves off the command.
                                                    if (this.escapeDisabled) {
                                                        try {
                                                            this.messageText = GameText.cannotEscape();
                                                            break;
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                            break;
                                                        }
                                                    }
                                                    this.escapeAttempt = true;
                                                    // The outcome is rolled now; setState(2) shows it
                                                    // and phase 5 acts on it.
                                                    this.escapeSucceeded = GraphicsUtil.tryEscape(this.allies, this.enemies);
                                                    // Items taken by allies already given commands this
                                                    // round go back, then every ally is set to the
                                                    // escape action.
                                                    for (int idx = 0; idx < this.partySize; idx++) {
                                                        // an item chosen this round goes back to the inventory
                                                        if (idx < this.partyCursor && this.allies[idx].action == 2) {
                                                            // All allies become action 3 below, so setState(2)
                                                            // does not hand these items back a second time.
                                                            this.inventory.addItem(this.allies[idx].actionId, 1);
                                                        }
                                                        this.allies[idx].action = 3;
                                                    }
                                                    this.setState(STATE_EXECUTE);
                                                    break;
                                                case 4:
                                                    // Auto battle: every ally attacks with its attack
                                                    // skill, with the same item refund.
                                                    this.autoBattle = true;
                                                    for (int idx = 0; idx < this.partySize; idx++) {
                                                        if (idx < this.partyCursor && this.allies[idx].action == 2) {
                                                            this.inventory.addItem(this.allies[idx].actionId, 1);
                                                        }
                                                        this.allies[idx].action = 0;
                                                        // Target 0 is moved on to the first standing enemy
                                                        // in phase 0 of each turn.
                                                        this.allies[idx].actionId = this.allies[idx].stats.getAttackSkill();
                                                        this.allies[idx].target = 0;
                                                    }
                                                    this.setState(STATE_EXECUTE);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        // Confirming a target stores the command on the acting
                                        // ally.
                                        case 1:
                                            BattleEffect unit;
                                            (unit = this.allies[this.partyCursor]).action = (byte) this.menuCursor;
                                            // The command index from the bar becomes the action: 0
                                            // attack, 1 skill, 2 item.
                                            unit.target = this.targetCursor;
                                            // Items and skills aimed at one ally need a standing
                                            // ally in mode 1 and a fallen one in mode 3; an
                                            // invalid choice shows a message and stays in target
                                            // selection.
                                            if (unit.action == 2) {
                                                if (this.pendingItem.targetMode == 1) {
                                                    if (isDead(this.allies[this.targetCursor])) {
                                                        this.messageText = GameText.invalidTarget();
                                                        this.prevSubState = 3;
                                                        break;
                                                    }
                                                } else if (this.pendingItem.targetMode == 3
                                                        && !isDead(this.allies[this.targetCursor])) {
                                                    this.messageText = GameText.invalidTarget();
                                                    this.prevSubState = 3;
                                                    break;
                                                }
                                            } else if (unit.action == 1) {
                                                if (this.pendingSkill.targetMode == 1) {
                                                    if (isDead(this.allies[this.targetCursor])) {
                                                        this.messageText = GameText.invalidTarget();
                                                        this.prevSubState = 2;
                                                        break;
                                                    }
                                                } else if (this.pendingSkill.targetMode == 3
                                                        && !isDead(this.allies[this.targetCursor])) {
                                                    this.messageText = GameText.invalidTarget();
                                                    this.prevSubState = 2;
                                                    break;
                                                }
                                            }
                                            // Item use takes the item from the inventory now;
                                            // backing up to this ally or escaping gives it back.
                                            if (unit.action == 2) {
                                                // Exactly one unit of the item is removed.
                                                this.inventory.removeItem(this.pendingItem.id, 1);
                                                unit.actionId = this.pendingItem.id;
                                                this.pendingItem = null;
                                            } else if (unit.action == 0) {
                                                unit.actionId = unit.stats.getAttackSkill();
                                            } else if (unit.action == 1) {
                                                unit.actionId = this.pendingSkill.id;
                                                this.pendingSkill = null;
                                            }
                                            // Moves to the next ally able to act and standing;
                                            // after the last ally execution starts. With three
                                            // allies and ally 1 stunned, cursor 0 moves straight
                                            // to 2.
                                            do {
                                                this.subState = 0;
                                                if (this.partyCursor == this.partySize - 1) {
                                                    this.setState(STATE_EXECUTE);
                                                    break;
                                                } else {
                                                    this.partyCursor++;
                                                }
                                            } while (!isActive(this.allies[this.partyCursor])
                                                    || isDead(this.allies[this.partyCursor]));
                                            this.updateLabel();
                                            this.menuCursor = 0;
                                            this.needRedraw = true;
                                            // drawPhase takes subState's value, 0, so the panel
                                            // shows the party again.
                                            this.drawPhase = this.subState;
                                            break;
                                        case 2:
                                            // Skills that cost more MP than the ally has are not
                                            // accepted; the key does nothing and the list stays
                                            // open.
                                            if (this.skillList.size() > 0) {
                                                this.pendingSkill = (Skill) this.skillList.elementAt(this.skillCursorIndex);
                                                this.targetMode = this.pendingSkill.targetMode;
                                                // Enough MP leads to target selection, starting from
                                                // the first standing, visible enemy when the skill
                                                // aims at one.
                                                if (this.allies[this.partyCursor].stats.getMp() >= this.pendingSkill.mpCost) {
                                                    this.targetCursor = 0;
                                                    if (this.targetMode == 5) {
                                                        while (isDead(this.enemies[this.targetCursor])
                                                                || !this.enemies[this.targetCursor].sprite
                                                                        .isVisible()) {
                                                            this.targetCursor++;
                                                        }
                                                    }
                                                    this.subState = 1;
                                                    this.updateLabel();
                                                    break;
                                                }
                                                break;
                                            }
                                            break;
                                        case 3:
                                            // Items need no MP check; the panel switches back to
                                            // the party for target selection.
                                            if (this.usableItems.size() > 0) {
                                                this.pendingItem = (Item) this.usableItems
                                                        .elementAt(this.itemCursorIndex);
                                                this.targetMode = this.pendingItem.targetMode;
                                                this.targetCursor = 0;
                                                if (this.targetMode == 5) {
                                                    while (isDead(this.enemies[this.targetCursor])
                                                            || !this.enemies[this.targetCursor].sprite
                                                                    .isVisible()) {
                                                        this.targetCursor++;
                                                    }
                                                }
                                                this.subState = 1;
                                                this.updateLabel();
                                                this.needRedraw = true;
                                                // Party layout is shown while a target is chosen.
                                                this.drawPhase = 0;
                                                break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                // Code 2048 steps back one level.
                                case 2048:
                                    switch (this.subState) {
                                        case 0:
                                            // On the command bar, back goes to the previous ally
                                            // and returns the item it had chosen; an ally who
                                            // cannot act blocks the move.
                                            if (this.partyCursor > 0) {
                                                this.partyCursor--;
                                                if (isActive(this.allies[this.partyCursor])
                                                        && !isDead(this.allies[this.partyCursor])) {
                                                    // The refund matches the removal made when that
                                                    // ally's item was confirmed.
                                                    if (this.allies[this.partyCursor].action == 2) {
                                                        Item entry = ItemDatabase
                                                                .getItem(this.allies[this.partyCursor].actionId);
                                                        this.inventory.addItem(entry.id, 1);
                                                    }
                                                } else {
                                                    this.partyCursor++;
                                                }
                                            }
                                            this.updateLabel();
                                            break;
                                        case 1:
                                            // From target selection, back returns to the list that
                                            // was open before.
                                            this.subState = this.prevSubState;
                                            this.needRedraw = true;
                                            this.drawPhase = this.subState;
                                            this.updateLabel();
                                            break;
                                        case 2:
                                        case 3:
                                            // From a list, back returns to the command bar.
                                            this.subState = 0;
                                            this.needRedraw = true;
                                            this.drawPhase = this.subState;
                                            this.updateLabel();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case STATE_EXECUTE:
                            // Back during execution ends auto battle; the change takes effect when
                            // the round ends.
                            if (input == 2048) {
                                if (this.autoBattle) {
                                    this.autoBattle = false;
                                }
                            }
                            // While the revive offer is open, code 512 tries the purchase and 2048
                            // declines it and leads to defeat.
                            if (BattleScene.reviveOffered) {
                                // A successful purchase restores full HP and MP to every ally and
                                // closes the dialog; phase 2 then sees a standing party and goes
                                // on.
                                if (input == 512) {
                                    if (PurchaseScreen.tryPurchase(this.gameCanvas, "\u6b7b\u4ea1\u590d\u6d3b", PurchaseScreen.moneyCode, 200)) {
                                        for (int i = 0; i < this.partySize; i++) {
                                            this.allies[i].stats.setHp(this.allies[i].getMaxHp());
                                            this.allies[i].stats.setMp(this.allies[i].getMaxMp());
                                            this.allies[i].refresh();
                                        }
                                        BattleScene.reviveOffered = false;
                                        this.needRedraw = true;
                                    }
                                    // The key code is cleared so the same press is not handled
                                    // again.
                                    GameCanvas.keyCode = 0;
                                }
                                // Declining closes the offer and enters the defeat state.
                                if (input == 2048) {
                                    BattleScene.reviveOffered = false;
                                    this.setState(STATE_DEFEAT);
                                    GameCanvas.keyCode = 0;
                                }
                            }
                            break;
                        case STATE_VICTORY:
                            // Any key shows the next message; passing the last one ends the
                            // battle.
                            if (input != 0) {
                                if (++this.messageIndex > this.messageLog.size() - 1) {
                                    this.endBattle();
                                    System.gc();
                                }
                                // The level-up tune plays when the message index reaches
                                // levelUpMessageIndex.
                                if (this.messageIndex == this.levelUpMessageIndex) {
                                    this.playMusic("2201005.mid", 1);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Only a handled non-zero key starts the lockout again.
                    if (input != 0) {
                        this.holdTicks = 0;
                    }
                }
                // Drawing by state: the loading screen, the full scene, or the defeat overlay.
                switch (this.state) {
                    case STATE_LOADING:
                        // Loading draws 22 black strips 10 px apart whose height equals loadStep,
                        // so by step 10 they cover the 220 px screen.
                        if (mode != 1
                                && this.mode == 2) {
                            this.graphics.setColor(0);
                            // At step 4 each strip is 4 px high, leaving 6 px gaps.
                            for (int i = 0; i < 22; i++) {
                                this.graphics.fillRect(SoundManager.backgroundX, SoundManager.backgroundY + i * 10, 176,
                                        this.loadStep);
                            }
                        }
                        break;
                    case STATE_MENU:
                    case STATE_EXECUTE:
                    case STATE_VICTORY:
                        this.render();
                        break;
                    case STATE_DEFEAT:
                        // After 8 frames of defeat, the translucent snapshot is laid on every
                        // third frame instead of a full redraw.
                        if (this.snapshotFrames > 8) {
                            if (this.snapshotFrames % 3 == 0) {
                                this.graphics.drawRGB(this.snapshotPixels, 0, this.snapshotWidth, SoundManager.backgroundX,
                                        SoundManager.backgroundY, this.snapshotWidth, this.snapshotHeight, true);
                            }
                            break;
                        } else {
                            this.render();
                            break;
                        }
                    default:
                        break;
                }
            } catch (Exception ex) {
                System.err.println("run err!");
                ex.printStackTrace();
            }
            // The screen is flushed every frame, and the 33 ms sleep gives about 30 frames per
            // second.
            gameCanvas.flushScreen();
            try {
                // The sleep gives the frame its pace; an interruption is printed and the loop goes
                // on.
                Thread.sleep(33L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    /**
     * Builds or reorders the turn table: 2 fills allies first, 3 enemies first (both with speed
     * jitter), 0 sorts by speed, 1 places units at random.
     */
    private void buildTurnOrder(byte order)
    {
	int i;
        switch(order)
        {
        // Allies take rows 0..partySize-1 and enemies the rest.
        case 2:
            for(i = 0; i < turnCount; i++)
                if(i < partySize)
                {
                    turnOrder[i][0] = 0;
                    turnOrder[i][1] = i;
                    turnOrder[i][2] = allies[i].getSpeed();
                    // Speed is jittered by -20% to +20%: a value of -20 on speed 50 gives 50 + 50
                    // × -20 / 100 = 40.
                    turnOrder[i][2] += (turnOrder[i][2] * (((random.nextInt() >>> 16) % 41 - 20)) / 100);
                } else
                {
                    turnOrder[i][0] = 1;
                    turnOrder[i][1] = i - partySize;
                    turnOrder[i][2] = enemies[i - partySize].getSpeed();
                    turnOrder[i][2] += (turnOrder[i][2] *  (((random.nextInt() >>> 16) % 41 - 20)) / 100);
                }

            break;

        // Bubble sort, fastest first; it swaps only when the later row is strictly faster, so
        // equal speeds keep the order of the fill before it.
        case 0:
            for(i = 0; i < turnCount - 1; i++)
            {
                for(int j2 = 0; j2 < turnCount - 1 - i; j2++)
                    if(turnOrder[j2][2] < turnOrder[j2 + 1][2])
                    {
                        // Whole rows are swapped, so side, index and speed stay together; speeds
                        // 30, 50, 40 end up as 50, 40, 30.
                        int t[] = turnOrder[j2];
                        turnOrder[j2] = turnOrder[j2 + 1];
                        turnOrder[j2 + 1] = t;
                    }

            }

            break;

        // Random placement: the speed column is zeroed first so that zero marks a free row.
        case 1:
            // Every row starts free.
            for(i = 0; i < turnCount; i++)
                turnOrder[i][2] = 0;

            for(i = 0; i < turnCount; i++)
            {
                int index;
                // Starts at a random row and steps forward, wrapping, to the next free row; the
                // raw speed written there marks it taken.
                for(index = (random.nextInt() >>> 16) % turnCount; turnOrder[index][2] != 0; index = (index + 1) % turnCount);
                if(i < partySize)
                {
                    turnOrder[index][0] = 0;
                    turnOrder[index][1] = i;
                    turnOrder[index][2] = allies[i].getSpeed();
                } else
                {
                    turnOrder[index][0] = 1;
                    turnOrder[index][1] = i - partySize;
                    turnOrder[index][2] = enemies[i - partySize].getSpeed();
                }
            }

            break;

        // Same fill as order 2 but enemies first, so they win ties in the sort that follows.
        case 3:
            for(i = 0; i < turnCount; i++)
                if(i < monsterCount)
                {
                    turnOrder[i][0] = 1;
                    turnOrder[i][1] = i;
                    turnOrder[i][2] = enemies[i].getSpeed();
                    turnOrder[i][2] += (turnOrder[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100);
                } else
                {
                	turnOrder[i][0] = 0;
                	turnOrder[i][1] = i - monsterCount;
                	turnOrder[i][2] = allies[i - monsterCount].getSpeed();
                	turnOrder[i][2] += (turnOrder[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100);
                }

            break;
        }
        return;
    }

    /**
     * Plays a track from the battle music folder with the given loop count (-1 repeats, 1 plays
     * once), only while sound is enabled in options.
     */
    private void playMusic(String fileName, int loop)
    {
        // With sound off the current track is left alone and nothing new starts.
        if(OptionsScreen.soundEnabled)
        {
            // The previous player is stopped and closed first, so only one track plays.
            stopMusic();
            try
            {
                InputStream stream = getClass().getResourceAsStream("/voice/battle/music/" + fileName);
                bgmPlayer = Manager.createPlayer(stream, "audio/midi");
                bgmPlayer.prefetch();
                // Loop count is set after prefetch and before start.
                bgmPlayer.setLoopCount(loop);
                VolumeControl volume = (VolumeControl)bgmPlayer.getControl("VolumeControl");
                volume.setLevel(OptionsScreen.getVolume());
                bgmPlayer.start();
                stream.close();
            }
            catch(Exception e)
            {
                System.err.println((new StringBuffer()).append("load background music err ").append(fileName).toString());
                e.printStackTrace();
            }            
        }
    }
    
    /**
     * Loads an image from /images/ + path + name into a sprite unless the given sprite already
     * exists, in which case that sprite is returned as it is.
     */
    public static TopLeftSprite loadSprite(TopLeftSprite sprite, String path, String imgName, int width, int height)
    {
        StringBuffer fullPath = new StringBuffer();
        fullPath.append("/images/");
        fullPath.append(path);
        fullPath.append(imgName);
        // Callers that need a fresh image must pass null or clear their field first, as loadEffect
        // and the victory entry do.
        if(sprite != null)
            return sprite;
        try
        {
            // Width and height of 0 mean the whole image as one frame; otherwise the image is cut
            // into frames of that size. A failed load returns the sprite as it was, null here.
            if(width == 0 && height == 0)
                sprite = new TopLeftSprite(Image.createImage(fullPath.toString()));
            else
                sprite = new TopLeftSprite(Image.createImage(fullPath.toString()), width, height);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return sprite;
    }
    
    /**
     * Draws a gauge one pixel column at a time: frame 0 for the first column, frame 2 for the
     * last, frame 1 between.
     */
    private static void drawHpBar(Graphics g, TopLeftSprite sprite, int value, int max, int x, int y,int maxLength)
    {
        // gauge is always drawn 52 pixels wide at full value
        value = value * 10000 / max * 52 / 10000;
        // A value that rounds down to 0 px draws nothing.
        if(value == 0)
            return;
        // Columns run from x to x + width - 1, and the max parameter is reused as the column
        // counter; 30 of 120 HP gives 30 × 10000 / 120 = 2500, then 2500 × 52 / 10000 = 13 px.
        for(max = x; max < value + x; max++)
        {
            // A 1 px gauge shows only the left cap.
            if(max == x)
                sprite.setFrame(0);
            else
            if(max == (value + x) - 1)
                sprite.setFrame(2);
            else
                sprite.setFrame(1);
            sprite.setPosition(max, y);
            sprite.paint(g);
        }
    }
    
    /**
     * Returns width × height pixels all set to one ARGB colour, for drawRGB with alpha.
     */
    private static int[] createFilledPixels(int width, int height, int color)
    {
    	int[]pixels=new int[width*height];
    	for(int i=0; i<pixels.length; ++i)pixels[i]=color;
    	return pixels;
    }
    
    /**
     * Returns per-digit bounce steps for a number with patternIndex digits (0 for the miss image)
     * at the given countdown frame, or null when that frame has no entry and nothing is drawn.
     */
    private static int[] getFrameIndices(int patternIndex, int index)
    {
        switch(patternIndex)
        {
        // Miss image: one value per frame for countdowns 1–12.
        case 0:
            switch(index)
            {
            case 1:
                return new int[] {
                    0
                };

            case 2:
                return new int[] {
                    0
                };

            case 3:
                return new int[] {
                    0
                };

            case 4:
                return new int[] {
                    1
                };

            case 5:
                return new int[] {
                    0
                };

            case 6:
                return new int[] {
                    1
                };

            case 7:
                return new int[] {
                    0
                };

            case 8:
                return new int[] {
                    1
                };

            case 9:
                return new int[] {
                    2
                };

            case 10:
                return new int[] {
                    1
                };

            case 11:
                return new int[] {
                    0
                };

            case 12:
                return new int[] {
                    0
                };

            default:
                return null;
            }

        // One digit: countdowns 1–11; the starting countdown of 12 has no entry, so a one-digit
        // number first appears a frame later.
        case 1:
            switch(index)
            {
            case 1:
                return new int[] {
                    0
                };

            case 2:
                return new int[] {
                    0
                };

            case 3:
                return new int[] {
                    0
                };

            case 4:
                return new int[] {
                    1
                };

            case 5:
                return new int[] {
                    0
                };

            case 6:
                return new int[] {
                    1
                };

            case 7:
                return new int[] {
                    0
                };

            case 8:
                return new int[] {
                    1
                };

            case 9:
                return new int[] {
                    2
                };

            case 10:
                return new int[] {
                    1
                };

            case 11:
                return new int[] {
                    0
                };
            }
            return null;

        // Two digits: countdowns 1–12, one step per digit, ordered from the rightmost digit
        // leftwards.
        case 2:
            switch(index)
            {
            case 1:
                return new int[] {
                    0, 0
                };

            case 2:
                return new int[] {
                    0, 0
                };

            case 3:
                return new int[] {
                    0, 0
                };

            case 4:
                return new int[] {
                    0, 0
                };

            case 5:
                return new int[] {
                    1, 0
                };

            case 6:
                return new int[] {
                    0, 1
                };

            case 7:
                return new int[] {
                    1, 0
                };

            case 8:
                return new int[] {
                    2, 1
                };

            case 9:
                return new int[] {
                    3, 2
                };

            case 10:
                return new int[] {
                    2, 3
                };

            case 11:
                return new int[] {
                    1, 2
                };

            case 12:
                return new int[] {
                    0, 1
                };
            }
            return null;

        // Three digits: countdowns 1–14, matching the 14-frame countdown given to three-digit
        // numbers.
        case 3:
            switch(index)
            {
            case 1:
                return new int[] {
                    0, 0, 0
                };

            case 2:
                return new int[] {
                    0, 0, 0
                };

            case 3:
                return new int[] {
                    0, 0, 0
                };

            case 4:
                return new int[] {
                    0, 0, 0
                };

            case 5:
                return new int[] {
                    1, 0, 0
                };

            case 6:
                return new int[] {
                    0, 1, 0
                };

            case 7:
                return new int[] {
                    1, 0, 1
                };

            case 8:
                return new int[] {
                    0, 1, 0
                };

            case 9:
                return new int[] {
                    1, 0, 1
                };

            case 10:
                return new int[] {
                    2, 1, 0
                };

            case 11:
                return new int[] {
                    3, 2, 1
                };

            case 12:
                return new int[] {
                    2, 3, 2
                };

            case 13:
                return new int[] {
                    1, 2, 3
                };

            case 14:
                return new int[] {
                    0, 1, 2
                };
            }
            return null;

        // Four digits: countdowns 1–14; at 12 the steps are {2, 3, 2, 1}, so render lifts the
        // digits 6, 9, 6 and 3 px from right to left.
        case 4:
            switch(index)
            {
            case 1:
                return new int[] {
                    0, 0, 0, 0
                };

            case 2:
                return new int[] {
                    0, 0, 0, 0
                };

            case 3:
                return new int[] {
                    0, 0, 0, 0
                };

            case 4:
                return new int[] {
                    0, 0, 0, 0
                };

            case 5:
                return new int[] {
                    1, 0, 0, 0
                };

            case 6:
                return new int[] {
                    0, 1, 0, 0
                };

            case 7:
                return new int[] {
                    1, 0, 1, 0
                };

            case 8:
                return new int[] {
                    0, 1, 0, 1
                };

            case 9:
                return new int[] {
                    1, 0, 1, 0
                };

            case 10:
                return new int[] {
                    2, 1, 0, 1
                };

            case 11:
                return new int[] {
                    3, 2, 1, 0
                };

            case 12:
                return new int[] {
                    2, 3, 2, 1
                };

            case 13:
                return new int[] {
                    1, 2, 3, 2
                };

            case 14:
                return new int[] {
                    0, 1, 2, 3
                };
            }
            return null;
        }
        return null;
    }
    
    /**
     * Draws a number right-aligned so it ends at x, digit by digit from sprite frames 0–9, with
     * gap added between digits.
     */
    private static void drawNumber(Graphics g, TopLeftSprite sprite, int number, int x, int y, int gap,int anchor)
    {
        // i ends up as the number of digits of num
        int i = 1,t = 0;
        // Dividing until the quotient is 0 counts the digits: 345 → 34 → 3 → 0 gives 3, and 0
        // gives 1.
        for(int rest = number; (rest /= 10) != 0;)
            i++;

        // x moves left by the full width: 345 with 7 px digits and gap -1 starts 18 px left of x,
        // with digits at x-18, x-12 and x-6.
        x -= i * (sprite.getWidth() + gap);
        // Digits are taken from the decimal string, left to right.
        String digits = String.valueOf(number);
        i = 0;
        int length = digits.length();
        while(i < length)
        {
            // Each character's numeric value is the frame index in the digit sheet.
            sprite.setFrame(Integer.valueOf(digits.substring(i, i + 1)).intValue());
            sprite.setPosition(x + i * (gap + sprite.getWidth()), y);
            sprite.paint(g);
            i++;
        }
    }
    
    /**
     * Reads a monster image's ARGB pixels for drawRGB; opaque white becomes transparent, and a
     * non-zero tint turns every remaining visible pixel into a flat silhouette of that colour.
     */
    public final int[] loadMonsterPixels(String fileName, int tint)
    {
        Image image = null;
        try
        {
            image = Image.createImage("/images/battle/monster/" + fileName);
        }
        catch(Exception e) {
        	System.err.println("load monster err!!");
            e.printStackTrace();
        }
        // The array is sized from the image so it can be drawn with the sprite's own width.
        int pixels[] = new int[image.getHeight() * image.getWidth()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // -1 is opaque white (0xFFFFFFFF); replacing it with 0x00FFFFFF keeps the colour but makes
        // it fully transparent, so tinting skips it too.
        for(int i = 0; i < pixels.length; i++)
            if(pixels[i] == -1)
                pixels[i] = 0xffffff;
        // The same array is tinted in place and returned.
        return tint != 0 ? tintPixels(pixels, tint) : pixels;
    }
    
    /**
     * Writes the given colour, alpha included, over every pixel that is not fully transparent; the
     * array is changed in place.
     */
    private static int[] tintPixels(int pixels[], int color)
    {
        for(int i = 0; i < pixels.length; i++)
        {
            int alpha;
            // The alpha byte is the top 8 bits; transparent pixels are left as they are.
            if((alpha = pixels[i] >>> 24) != 0)
                pixels[i]=color;
        }
        return pixels;
    }    
    
    /**
     * Lowers the alpha of every visible pixel by amount, not below 0, keeping the colour; the
     * array is changed in place and returned.
     */
    public static int[] fadePixels(int pixels[], int amount)
    {
        for(int i = 0; i < pixels.length; i++)
        {
            int alpha;
            if((alpha = pixels[i] >>> 24) != 0)
            {
                if((alpha -= amount) < 0)
                    alpha = 0;
                // An alpha of 128 faded by 50 becomes 78 with the same RGB.
                pixels[i] = pixels[i] & 0xffffff | alpha << 24;
            }
        }
        return pixels;
    }    
    
    //后处理
    final void endBattle()
    {
        // Music stops before the loop is told to end, so no track runs on after the battle.
        stopMusic();
        // runLoop stops after the frame in progress.
        battleEnded = true;
    }    

    /**
     * Stops and closes the current player and clears the field; an already closed or missing
     * player is skipped.
     */
    private void stopMusic()
    {
        // A player is closed only once, because the state is checked first.
        if(bgmPlayer != null && bgmPlayer.getState() != Player.CLOSED)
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
            // Closing follows stop even if stop failed.
            bgmPlayer.close();
            bgmPlayer = null;
        }
    }
    
    
    /**
     * Picks a target index for an enemy move: roll 1–39 picks by remainder, 40–69 the highest HP,
     * 70–100 the lowest HP among standing units.
     */
    private static int chooseTarget(BattleEffect units[])
    {
        int target = 0;
        int roll = ((random.nextInt() >>> 16) % 100) + 1;
        // The remainder pick can land on a fallen unit; phase 0 then moves single-ally and
        // single-enemy targets on to the next standing one. With 3 units and roll 25, 25 % 3 = 1.
        if(roll < 40)
            target = roll % units.length;
        else
        if(roll >= 40 && roll < 70)
        {
            // Search starts at index 0 whether or not that unit stands, and only standing units
            // can replace it.
            target = 0;
            for(int i = 0; i < units.length; i++)
                if(!(units[i].getCondition() ==2) && units[i].stats.getHp() > units[target].stats.getHp())
                    target = i;

        } else
        {
            // Lowest-HP search, with the same starting rule.
            target = 0;
            for(int i = 0; i < units.length; i++)
                if(!(units[i].getCondition() ==2) && units[i].stats.getHp() < units[target].stats.getHp())
                    target = i;

        }
        return target;
    }
    
    /**
     * Reads one monster record by id from the monster file, fills a new character with stats,
     * skills and drops, and sets its hit bounds on the given unit; a missing file returns null.
     */
    public static current.BattleCharacter loadMonsterData(int monsterId, BattleEffect unit)
    {
        InputStream is;
        // The static method reaches resources through the current scene instance.
        if((is = instance.getClass().getResourceAsStream("/text/monster")) == null)
        {
            return null;
        }
        DataInputStream dis = new DataInputStream(is);
        current.BattleCharacter monster = new current.BattleCharacter();
        
        try
        {
            // The first int is read and skipped before the records start.
            dis.readInt();
            // Each record starts with its id; an id of -1 ends the file, and an id that is never
            // found leaves an empty character.
            for(int i = 0; (i = dis.readInt()) != -1;)
            {
                // A matching record is read field by field in file order, and the order must match
                // the writer exactly.
                if(i == monsterId)
                {
                    monster.setId(i);
                    monster.imageFile = dis.readUTF();
                    monster.setName(dis.readUTF());
                    monster.setMaxHp(dis.readInt());
                    monster.setMaxMp(dis.readInt());
                    monster.setHp(dis.readInt());
                    monster.setAttack(dis.readInt());
                    monster.setMp(dis.readInt());
                    monster.setDefense(dis.readInt());
                    monster.setSpeed(dis.readInt());
                    monster.setHitRate(dis.readInt());
                    monster.setEvasion(dis.readInt());
                    monster.setMagicPower(dis.readInt());
                    monster.setMagicDefense(dis.readInt());
                    monster.setFireResist(dis.readInt());
                    monster.setWaterResist(dis.readInt());
                    monster.setEarthResist(dis.readInt());
                    monster.setWindResist(dis.readInt());
                    int i1;
                    // Experience and gold are stored at two thirds of the file value, at least 1:
                    // 10 gives 20 / 3 = 6, and 1 gives 0, which is raised to 1.
                    if((i1 = (dis.readInt() << 1) / 3) < 1)
                        i1 = 1;
                    monster.setExp(i1);
                    int i2;
                    if((i2 = (dis.readInt() << 1) / 3) < 1)
                        i2 = 1;
                    monster.setGold(i2);
                    // Bounds are left, top, right, bottom as stored; the caller adds the screen
                    // offset.
                    int bounds[] = new int[4];
                    bounds[0] = dis.readInt();
                    bounds[1] = dis.readInt();
                    bounds[2] = dis.readInt();
                    bounds[3] = dis.readInt();
                    if(unit != null)
                        unit.setBounds(bounds);
                    // Up to three (skill, weight) pairs; -1 marks an empty slot, and kept skills
                    // and weights stay parallel for setState's weighted pick.
                    i1 = 0;
                    for(i2 = 0; i2 < 3; i2++)
                    {
                        int skillID = dis.readInt();
                        int weight = dis.readInt();
                        if(skillID != -1)
                        {
                            monster.getSkills().addElement(skillID + "");
                            monster.getActionWeights().addElement(new Integer(weight));
                            // The first kept skill becomes the attack skill, which setState treats
                            // as a plain attack when chosen.
                            if(i1 == 0)
                                monster.setAttackSkill(skillID);
                            i1++;
                        }
                    }

                    // Up to two (item, chance) drops, stored as string pairs; -1 marks an empty
                    // slot.
                    for(i2 = 0; i2 < 2; i2++)
                    {
                        int itemID = dis.readInt();
                        int chance = dis.readInt();
                        if(itemID != -1)
                        {
                            monster.getDrops().addElement(itemID + "");
                            monster.getDrops().addElement(chance + "");
                        }
                    }

                    break;
                }
                // A record that does not match skips its two strings and then 124 bytes, the 31
                // ints a matching record reads after its strings.
                dis.readUTF();
                dis.readUTF();
                // Any change to the record layout has to change this byte count as well.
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
        // Returned whether or not the id was found.
        return monster;
    }

    /**
     * Runs one phase of the current turn per call; the phase number is stored in phase, so each
     * turn spreads over many frames.
     */
    private void updateState() {
        int closestAlly;
        // Phases 1 and 5 fall through to the end of the method and continue in phase 2 on the next
        // frame.
        switch (phase) {
        // Phase 0 chooses the actor from the current turn row and prepares its command.
        case 0:
            // pick the unit whose turn it is: column 0 is the side, column 1 the index
            if (turnOrder[turnIndex][0] == 0) {
                activeUnit = allies[turnOrder[turnIndex][1]];
                actorSide = 0;
            } else if (turnOrder[turnIndex][0] == 1) {
                activeUnit = enemies[turnOrder[turnIndex][1]];
                actorSide = 1;
            }
            // Status code 4 can stop a unit that could act at the start of the round.
            if (activeUnit.canAct()) {
                activeUnit.setCanAct(!BattleUtil.hasStatus(activeUnit.getStatusEffects(), 4));
            }
            // Fallen or hidden units skip straight to the next turn, with no status damage.
            if (!isDead(activeUnit) && activeUnit.sprite.isVisible()) {
                // Units that cannot act, or whose side is skipped after a failed escape, go to
                // phase 2, which finds no frames left and goes straight to the status step.
                if (isActive(activeUnit) && (actorSide == 0 ? skippedSide != 2 : skippedSide != 1)) {
                    activeUnit.statusProcessed = false;
                    phase = 1;
                    // Attacks and skills share one path: both load the skill by id for its target
                    // mode and animation id.
                    if (activeUnit.action == 1 || activeUnit.action == 0) {
                        pendingSkill = new Skill(activeUnit.actionId);
                        targetMode = pendingSkill.targetMode;
                        actionId = pendingSkill.actionId;
                        // move the target on to the next one still standing
                        switch (targetMode) {
                        // Single-ally targets move on while the ally is fallen; single-enemy
                        // targets move on past fallen or hidden enemies. Whole-group modes keep
                        // index 0.
                        case 1:
                            while (isDead(allies[activeUnit.target])) {
                                activeUnit.target = (activeUnit.target + 1) % partySize;
                            }
                            break;
                        case 5:
                            while (true) {
                                if (!isDead(enemies[activeUnit.target]) && enemies[activeUnit.target].sprite.isVisible()) {
                                    break;
                                }
                                activeUnit.target = (activeUnit.target + 1) % monsterCount;
                            }
                            break;
                        default:
                            break;
                        }
                        // A freshly built skill is never null, so this path returns with phase 1
                        // set.
                        if (pendingSkill == null) {
                            phase = 2;
                            return;
                        }
                        return;
                    }
                    // Item commands follow the same retargeting with the item's own target mode
                    // and animation id.
                    if (activeUnit.action == 2) {
                        pendingItem = ItemDatabase.getItem(activeUnit.actionId);
                        targetMode = pendingItem.targetMode;
                        actionId = pendingItem.actionId;
                        switch (targetMode) {
                        case 1:
                            while (isDead(allies[activeUnit.target])) {
                                activeUnit.target = (activeUnit.target + 1) % partySize;
                            }
                            break;
                        case 5:
                            while (true) {
                                if (!isDead(enemies[activeUnit.target]) && enemies[activeUnit.target].sprite.isVisible()) {
                                    break;
                                }
                                activeUnit.target = (activeUnit.target + 1) % monsterCount;
                            }
                            break;
                        default:
                            break;
                        }
                        if (pendingItem == null) {
                            phase = 2;
                            return;
                        }
                        return;
                    }
                    // Escape: the party's escape was resolved before the round started, so an ally
                    // just ends its turn; an enemy rolls its own escape and shows the result for
                    // 500 ms.
                    if (activeUnit.action == 3) {
                        // The ally's turn goes straight to phase 2 and then the status step.
                        if (actorSide == 0) {
                            phase = 2;
                            return;
                        }
                        // The roll uses both sides, as the party's escape does.
                        if (actorSide == 1) {
                            actionStartTime = System.currentTimeMillis();
                            monsterEscaped = GraphicsUtil.tryEscape(allies, enemies);
                            phase = 5;
                            if (monsterEscaped) {
                                messageText = activeUnit.stats.getName() + GameText.escapeSuccess();
                                // An escaping monster starts the same 5-frame fade as a fallen
                                // one; phase 5 hides its sprite after the message.
                                unitPixels[turnOrder[turnIndex][1]] = loadMonsterPixels(activeUnit.stats.imageFile, 0);
                                flashTimer = 5;
                                hitFlash[turnOrder[turnIndex][1]] = true;
                                effectActive = true;
                                return;
                            }
                            messageText = activeUnit.stats.getName() + GameText.escapeFail();
                            return;
                        }
                        return;
                    }
                    // Action 5 means no command was given this round, so the turn only runs the
                    // status step.
                    if (activeUnit.action == 5) {
                        phase = 2;
                        return;
                    }
                    return;
                }
                // Units that cannot act still get their status step, so statusProcessed is
                // cleared.
                activeUnit.statusProcessed = false;
                phase = 2;
                return;
            }
            // A fallen or hidden unit moves straight on without a status step.
            activeUnit.statusProcessed = false;
            phase = 3;
            return;
        // Phase 1 pays the cost, loads the effect and works out damage, then continues in phase 2.
        case 1:
            if (activeUnit.action == 1) {
                // MP cost is paid here and cannot go below 0: 4 MP minus a cost of 6 leaves 0.
                if ((closestAlly = activeUnit.stats.getMp() - pendingSkill.mpCost) < 0) {
                    closestAlly = 0;
                }
                activeUnit.stats.setMp(closestAlly);
                // An allied caster's condition becomes 3, which changes its portrait frame, and
                // the panel is redrawn.
                if (turnOrder[turnIndex][0] == 0) {
                    activeUnit.setCondition((byte) 3);
                    needRedraw = true;
                    drawPhase = 0;
                }
            } else if (activeUnit.action == 2) {
                // The item removed here is the one setState(2) gave back at the start of
                // execution, so exactly one unit is used.
                inventory.removeItem(pendingItem.id, 1);
            }
            // A failed effect load is printed, and damage is still worked out, so the turn goes on
            // without graphics.
            try {
                loadEffect();
            } catch (Exception ex) {
                System.err.println("load effect err!!");
                ex.printStackTrace();
            }
            // Damage is known before the animation plays but is applied only after the numbers
            // finish.
            prepareDamageDisplay();
            damageReady = false;
            break;
        // Phase 2 runs fades, counts down damage numbers, ends the animation and then settles the
        // turn.
        case 2:
            // When the 5-frame fade ends, every flag is cleared and effectActive ends false.
            if (effectActive) {
                flashTimer--;
                if (flashTimer == 0) {
                    // Every hitFlash entry is cleared, even for enemies that were not fading.
                    for (int i = 0; i < hitFlash.length; i++) {
                        hitFlash[i] = false;
                        effectActive = hitFlash[i];
                    }
                }
            }
            // Each number's countdown drops by one per frame; when every number reaches 0, the
            // result is applied.
            if (damageReady) {
                boolean allDone = true;
                for (int i = 0; i < damageCount; i++) {
                    // Countdowns start at 12 or 14 in addDamageNumber.
                    if (--damageRows[i][4] > 0) {
                        allDone = false;
                    }
                }
                // With no numbers, allDone stays true and the result is applied at once.
                if (allDone) {
                    damageCount = 0;
                    // Before the status step the action's result is applied; after it the poison
                    // damage already taken is shown, and an enemy killed by it starts its fade.
                    if (!activeUnit.statusProcessed) {
                        applyPendingAction();
                    } else {
                        // The unit is refreshed after poison damage so its condition matches the
                        // new HP.
                        activeUnit.refresh();
                        if (activeUnit.getSide() == 1 && isDead(activeUnit)) {
                            unitPixels[turnOrder[turnIndex][1]] = loadMonsterPixels(activeUnit.stats.imageFile, 0);
                            flashTimer = 5;
                            hitFlash[turnOrder[turnIndex][1]] = true;
                            effectActive = true;
                        }
                    }
                    damageReady = false;
                    needRedraw = true;
                    drawPhase = 0;
                }
            }
            // Once past 0 the counter keeps going negative, which the settling check below relies
            // on.
            actionFrames--;
            if (actionFrames == 0) {
                damageReady = true;
                // Items with no HP or MP effect and skills with 0 power show no numbers, so only
                // the animation plays.
                if (activeUnit.action == 2) {
                    if (pendingItem.hpEffect == 0 && pendingItem.mpEffect == 0) {
                        damageCount = 0;
                    }
                } else if (pendingSkill.power == 0) {
                    damageCount = 0;
                }
                // Per-action images and the script are dropped so the next action's loadSprite
                // calls load new images.
                activeUnit.refresh();
                // Clearing these fields is what makes loadEffect load the next action's images.
                actionEffectImg = null;
                targetEffectImg = null;
                multiEffectImgs = null;
                AnimScript.scripts = null;
                System.gc();
            }
            // The turn settles only when the animation is over, no numbers are waiting and no fade
            // is running.
            if (actionFrames < 0 && !damageReady && !effectActive) {
                // The checks run in this order: a scripted abort, then victory, then the party
                // being down.
                if (battleAbort) {
                    phase = 3;
                    return;
                }
                // Victory is checked before defeat, so the last blow of a mutual wipe-out counts
                // as a win.
                if (isFieldClear()) {
                    setState((byte) 3);
                    return;
                }
                // A fallen party opens the revive offer; the phase stays 2, so this repeats each
                // frame until the player buys or declines.
                if (isPartyDefeated()) {
                    reviveOffered = true;
                    return;
                }
                // The status step runs once per turn; it is marked done before the poison damage
                // goes through the same countdown and refresh path.
                if (!activeUnit.statusProcessed) {
                    // after acting, the unit takes its status damage once
                    activeUnit.statusProcessed = true;
                    // Poison percent of max HP is taken off: max HP 200 at 5% loses 10.
                    if ((closestAlly = BattleUtil.getPoisonPercent(activeUnit.statusEffects)) != 0) {
                        // Poison damage can push HP below 0; refresh after the countdown sets the
                        // condition.
                        int damage = activeUnit.getMaxHp() * closestAlly / 100;
                        activeUnit.stats.setHp(activeUnit.stats.getHp() - damage);
                        damageReady = true;
                        damageCount = 1;
                        damageShown[0] = true;
                        damageHit[0] = true;
                        actionCritical = false;
                        addDamageNumber(0, damage, activeUnit.sprite, activeUnit.getSide());
                    }
                    // Status durations are updated with the current round number.
                    BattleUtil.updateStatuses(activeUnit.statusEffects, battleRound);
                    // Without poison there is no countdown, so the unit is refreshed here instead.
                    if (closestAlly == 0) {
                        activeUnit.refresh();
                    }
                    return;
                }
                // Status step already done: the turn is over.
                phase = 3;
                return;
            }
            return;
        // Phase 3 moves to the next row; the end of the table ends the round.
        case 3:
            turnIndex++;
            // The round ends when every row has had its turn.
            if (turnIndex == turnCount) {
                ++battleRound;
                // Auto battle and a scripted abort go straight into the next execution round
                // without the menu.
                if (autoBattle || battleAbort) {
                    setState((byte) 2);
                    return;
                }
                // Otherwise the command menu opens for the new round, and the skip left by a
                // failed escape is cleared.
                setState((byte) 1);
                skippedSide = 0;
                return;
            }
            // Between turns, phase 4 runs scripted effects before the next actor is chosen.
            phase = 4;
            return;
        // Phase 4 runs enabled steps of active effect groups, each step once, then turns the group
        // off when no step is still enabled.
        case 4:
            // Effects are skipped entirely once none are pending.
            if (effectsPending) {
                for (int i = 0; i < effectList.size(); i++) {
                    EffectGroup effectGroup;
                    // Only groups still marked active are processed.
                    if ((effectGroup = (EffectGroup) effectList.elementAt(i)).isActive()) {
                        effectGroup = (EffectGroup) effectList.elementAt(i);
                        boolean active = false;
                        // Every enabled step runs its kind's handler and is disabled; a kind with
                        // no case stays enabled.
                        for (int effectNo = 0; effectNo < effectGroup.parts.size(); effectNo++) {
                            EffectStep effectStep;
                            if ((effectStep = (EffectStep) effectGroup.parts.elementAt(effectNo)).isEnabled()) {
                                switch (effectStep.kind) {
                                case 0:
                                    effectStep.endBattle();
                                    effectStep.disable(false);
                                    break;
                                case 1:
                                    effectStep.showMessage();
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
                                    effectStep.changeHeroStat();
                                    effectStep.disable(false);
                                    break;
                                case 5:
                                    effectStep.changeAllyStatus();
                                    effectStep.disable(false);
                                    break;
                                case 6:
                                    effectStep.changeAllyHp();
                                    effectStep.disable(false);
                                    break;
                                case 7:
                                    effectStep.changeAllyMp();
                                    effectStep.disable(false);
                                    break;
                                case 8:
                                    effectStep.transformEnemy();
                                    effectStep.disable(false);
                                    break;
                                case 9:
                                    effectStep.returnHeldItem();
                                    effectStep.disable(false);
                                    break;
                                case 10:
                                    effectStep.changeEnemyHp();
                                    effectStep.disable(false);
                                    break;
                                case 11:
                                    effectStep.changeEnemyMp();
                                    effectStep.disable(false);
                                    break;
                                case 12:
                                    effectStep.changeSkill();
                                    effectStep.disable(false);
                                    break;
                                case 13:
                                    effectStep.changeEnemyStat();
                                    effectStep.disable(false);
                                    break;
                                case 15:
                                    effectStep.revealEnemy();
                                    effectStep.disable(false);
                                    break;
                                case 16:
                                    effectStep.changeEnemyStatus();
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
                                    effectStep.requestAbort();
                                    effectStep.disable(false);
                                    break;
                                case 24:
                                    effectStep.cancelAbort();
                                    effectStep.disable(false);
                                    break;
                                default:
                                    break;
                                }
                            }
                            // A group stays active while any of its steps is still enabled.
                            active |= effectStep.isEnabled();
                        }
                        // When no step in the group is still enabled, the group is marked
                        // inactive.
                        if (!active) {
                            effectGroup.active = false;
                        }
                    }
                }
                // The pending flag is recomputed and the party panel redrawn, since effects may
                // change HP, MP or status.
                effectsPending = EffectGroup.hasActive(effectList);
                needRedraw = true;
                drawPhase = 0;
            }
            // Back to choosing the next actor.
            phase = 0;
            // Round 0 has no actions: it jumps to the last row so phase 3 ends the round and opens
            // the first menu.
            if (battleRound == 0) {
                turnIndex = turnCount - 1;
                phase = 3;
                return;
            }
            return;
        // Phase 5 waits 500 ms while the escape message shows, then acts on it.
        case 5:
            actionNowTime = System.currentTimeMillis();
            // Until 500 ms have passed the method returns and the phase stays 5.
            if (actionNowTime - actionStartTime > 500L) {
                // A party escape ends the battle on success, reviving fallen allies at 1 HP; on
                // failure turns go on with every ally skipped.
                if (escapeAttempt) {
                    if (escapeSucceeded) {
                        // Fallen allies come back at 1 HP before the battle ends.
                        for (int i = 0; i < partySize; i++) {
                            if (isDead(allies[i])) {
                                allies[i].stats.setHp(1);
                            }
                        }
                        endBattle();
                        System.gc();
                        return;
                    }
                    // A failed escape goes on through phase 4 like the start of any turn, with
                    // escapeAttempt cleared.
                    phase = 4;
                    escapeAttempt = false;
                    return;
                }
                // An escaped monster's sprite is hidden, which isFieldClear counts as gone.
                if (monsterEscaped) {
                    activeUnit.sprite.setVisible(false);
                }
            } else {
                return;
            }
            break;
        default:
            return;
        }
        // Phases 1 and 5 reach here and continue in phase 2.
        phase = 2;
    }

    /**
     * Builds the allied units from selected roster members, in roster order, placed by party size.
     */
    private void buildPlayerParty() {
        Vector actorList = RPGMIDlet.instance.party.roster;
        Vector aliveActors = new Vector();
        this.partySize = 0;
        // Only selected members take part.
        for (int i = 0; i < actorList.size(); i++) {
            if (((BattleCharacter) actorList.elementAt(i)).isSelected()) {
                aliveActors.addElement((BattleCharacter) actorList.elementAt(i));
            }
        }
        // The party size fixes the layout below and every ally array.
        this.partySize = aliveActors.size();
        // screen position (x, y) of each party member, by party size
        int[] unitData;
        // Screen positions (x, y) for one, two or three allies.
        switch (this.partySize) {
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
        this.allies = new BattleEffect[this.partySize];
        for (int i = 0; i < this.partySize; i++) {
            this.allies[i] = new BattleEffect();
            this.allies[i].stats = (BattleCharacter) aliveActors.elementAt(i);
            // Battle data is { frame width, frame height, left, top, right, bottom }; the bounds
            // get the screen offset added.
            int[] unitStats = this.allies[i].stats.getBattleData();
            this.allies[i].setSide(0);
            this.allies[i].setBaseX(unitData[i * 2] + offsetX);
            this.allies[i].setBaseY(unitData[i * 2 + 1] + offsetY);
            // The bounds are shifted by the same screen offset as the position.
            this.allies[i].setBounds(new int[]{unitStats[2] + offsetX, unitStats[3] + offsetY, unitStats[4] + offsetX, unitStats[5] + offsetY});
            this.allies[i].setFrameWidth(unitStats[0]);
            this.allies[i].setFrameHeight(unitStats[1]);
            this.allies[i].refresh();
        }
    }

    /**
     * Rebuilds the usable item list from the inventory and resets its paging; a failure prints the
     * list and paging fields.
     */
    private void loadUsableItems() {
        try {
            Vector itemEntries = inventory.getItemList();
            usableItems.removeAllElements();
            usableItemCounts.removeAllElements();
            for (int i = 0; i < itemEntries.size(); i++) {
                int[] entry = (int[]) itemEntries.elementAt(i);
                Item item;
                // Inventory entries are { item id, count }; only type 5 items with use scene 0 or
                // 1 are listed, with counts kept in the parallel vector.
                if ((item = ItemDatabase.getItem(entry[0])).type == 5 && (item.useScene == 0 || item.useScene == 1)) {
                    usableItems.addElement(item);
                    usableItemCounts.addElement(new Integer(entry[1]));
                }
            }
            if (usableItems.size() > 0) {
                itemCursorIndex = 0;
                itemCount = usableItems.size();
                itemPage = 0;
                // Page count is rounded up: 7 items at 6 per page give 2 pages. An empty list
                // leaves the paging fields as they were; drawing and labels check the list size
                // first.
                itemPageCount = usableItems.size() / itemsPerPage;
                if (usableItems.size() % itemsPerPage > 0) {
                    itemPageCount++;
                }
            }
        } catch (Exception e) {
            // On failure, the items gathered so far and the paging fields are printed.
            for (int i = 0; i < usableItems.size(); i++) {
                System.err.println(new StringBuffer().append("vCanUseItem.elementAt(").append(i).append(") = ").append(((Item) usableItems.elementAt(i)).name).toString());
            }
            System.err.println(new StringBuffer().append("iSelectItemIndex = ").append(itemCursorIndex).toString());
            System.err.println(new StringBuffer().append("iSelectItemMax = ").append(itemCount).toString());
            System.err.println(new StringBuffer().append("iCurrItemPageNo = ").append(itemPage).toString());
            System.err.println(new StringBuffer().append("iMaxItemPageNum = ").append(itemPageCount).toString());
            e.printStackTrace();
        }
    }
}
