/*
 * Runs one turn-based battle: it loads a stage piece by piece, lets the player give each party
 * member a command, then plays every unit's action in a speed-ordered turn table with effect
 * animations, damage numbers and scripted event steps, and ends on a reward list or a wipe-out
 * fade. runLoop drives it, each 33 ms tick calling updateState, handling one key by state and
 * sub-state, painting and flushing the canvas. The methods share fields: state, subState and phase
 * pick the behaviour, allies and enemies hold the units, and turnOrder and turnIndex name the
 * actor. Menu and execute code rely on what the load steps built.
 */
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
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The class implements SoundManager, and its static random generator, screen offsets and position
 * tables are used both through the interface name and unqualified.
 */
public final class BattleActionController implements SoundManager {
    /**
     * Both constructors set this before doing anything else. loadMonsterData reads it to open its
     * resource, so a controller must exist before monster data is loaded.
     */
    public static BattleActionController instance;
    /**
     * Only the two interactive states have names. The other state values stay numeric: 0 while
     * loading, 3 after a victory and 4 after a wipe-out.
     */
    private static final byte STATE_MENU = 1;
    private static final byte STATE_EXECUTE = 2;
    private boolean debugKeysEnabled = false;
    /**
     * Stays false until stopBattle sets it. runLoop finishes the tick that sees it set and then
     * exits.
     */
    private boolean battleEnded;
    /**
     * Candidate stage numbers. One of them becomes teamNo, which selects the monster layout in
     * load step 0 and the scripted events in load step 1.
     */
    private int[] teamIds;
    /**
     * Weights run parallel to teamIds. They are used only by the four-argument constructor,
     * through pickTeamId.
     */
    private int[] teamWeights;
    /**
     * Counts ticks since the last handled key. Input is acted on only once this passes 3, and any
     * non-zero key resets it, so at most one key is handled every four ticks.
     */
    private int holdTicks = 0;
    /**
     * Top-level battle state. setState stores it first and then runs the entry work for that
     * state.
     */
    byte state;
    /**
     * Menu sub-state: 0 is the command bar, 1 is choosing a target, 2 is the skill list and 3 is
     * the item list.
     */
    private byte subState;
    /**
     * The sub-state to return to when backing out of target choice. It is saved on every confirm
     * key and set back to the list when a target is rejected.
     */
    private byte prevSubState;
    /**
     * Step within STATE_EXECUTE: 0 chooses the actor, 1 starts its action, 2 animates and resolves
     * it, 3 moves to the next turn, 4 runs scripted events and 5 holds a timed escape message.
     */
    byte phase;
    /**
     * Battle-usable items rebuilt by refreshUsableItems. usableItemCounts holds each item's held
     * count at the same index.
     */
    private Vector usableItems;
    private Vector usableItemCounts;
    private Vector skillList;
    /**
     * True while any scripted event group is still active. Phase 4 walks the groups only while
     * this is set.
     */
    private boolean effectsPending;
    /**
     * Set whenever the bottom panel must be repainted. paint draws the panel once per setting and
     * then clears it; drawPhase picks the party status (0), the skill list (2) or the item list
     * (3).
     */
    boolean needRedraw;
    private byte drawPhase;
    /**
     * Sizes of the allies and enemies arrays. turnCount is their sum, and every per-unit array is
     * sized from them in load step 3.
     */
    int allyCount;
    int monsterCount;
    /**
     * The chosen stage number; see teamIds.
     */
    private int teamNo;
    /**
     * Scripted EffectGroup list built in load step 1 for the chosen stage.
     */
    private Vector effectGroups;
    /**
     * One shared instance does the combat maths. calculate runs per target in
     * prepareDamageDisplay, its query methods are read straight after, and apply runs later in
     * applyEffects.
     */
    private GraphicsUtil actionSelector;
    /**
     * Unit slots for the party and the monsters. turnOrder column 1 indexes into these, and so do
     * the per-unit flags.
     */
    BattleEffect[] allies;
    BattleEffect[] enemies;
    /**
     * The unit whose turn is running, set in phase 0 from the current turnOrder row.
     */
    private BattleEffect activeUnit;
    /**
     * Taken from the game in load step 9. Refunds on entering STATE_EXECUTE need it, which is why
     * that state is entered only at step 10.
     */
    Inventory inventory;
    private TopLeftSprite commandBarSprite;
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
    private TopLeftSprite messageBoxSprite;
    private TopLeftSprite listPanelSprite;
    private TopLeftSprite itemIconSprite;
    private TopLeftSprite skillIconSprite;
    private TopLeftSprite stateIconSprite;
    private TopLeftSprite arrowSprite;
    /**
     * Effect image for the current action. This field, targetEffectSprite and effectSprites are
     * nulled when the animation ends, so that createSprite loads the next action's images instead
     * of handing these back.
     */
    private TopLeftSprite effectSprite;
    private TopLeftSprite targetEffectSprite;
    /**
     * Overlay sprites per ally, used only when a monster acts. A single-target action fills slot 0
     * only; a whole-party action fills every slot.
     */
    private TopLeftSprite[] effectSprites;
    /**
     * Frames left in the current action animation, taken from the effect table. Phase 2 counts it
     * down past zero, and the end-of-animation work runs on the tick it is exactly zero.
     */
    private int actionFrames;
    /**
     * The highlighted command, 0 to 4. On confirm it is stored as the ally's action code: 0 attack
     * skill, 1 chosen skill, 2 item, 3 escape, 4 auto.
     */
    private int menuCursor;
    /**
     * The party member whose command is being chosen.
     */
    private int partyCursor;
    /**
     * An index into allies for target modes 1 to 4, or into enemies for modes 5 and 6.
     */
    private int targetCursor;
    /**
     * How an action picks its targets: 1 one ally, 2 all allies, 3 one fallen ally, 4 all fallen
     * allies, 5 one enemy, 6 all enemies. Modes 1 to 4 always use the allies array and modes 5 and
     * 6 the enemies array, whichever side acts.
     */
    private int targetMode;
    /**
     * 0 when an ally acts and 1 when a monster acts. paint uses it to choose the animation call.
     */
    private int actorSide;
    private String message;
    /**
     * Set by the auto command. While it is set, each round's end goes straight back into
     * STATE_EXECUTE with the same commands instead of opening the menu.
     */
    private boolean autoBattle;
    /**
     * When this is true, the escape command only shows a message.
     */
    boolean escapeDisabled;
    /**
     * Outcome of the party's escape, rolled when the command is chosen. monsterEscaped is the same
     * result for the acting monster, and escapeAttempt marks that the party picked escape.
     */
    public boolean escapeSucceeded;
    private boolean monsterEscaped;
    private boolean escapeAttempt;
    /**
     * Start time and latest sample of the phase 5 timer. The message shows for 500 ms.
     */
    private long actionStartTime;
    private long actionNowTime;
    /**
     * The side that sits out the rest of this round: 2 skips allies, 1 skips monsters and 0 skips
     * no one. A failed party escape sets 2.
     */
    private byte skippedSide;
    Player bgm;
    /**
     * ARGB fill drawn behind the highlighted list entry, highlightWidth by highlightHeight pixels.
     * It is created in load step 8.
     */
    private int[] highlightPixels;
    private int highlightWidth = 73;
    private int highlightHeight = 16;
    /**
     * Fill drawn over the command bar while actions run. It is created on the first entry to
     * STATE_EXECUTE and then reused.
     */
    private int[] fadeBuffer;
    private int fadeWidth = 176;
    private int fadeHeight = 18;
    /**
     * Item list cursor as an index into usableItems, plus the page shown and the page count.
     * itemsPerPage is 3 with one column and 6 with two.
     */
    private int itemCursorIndex;
    private int itemCount;
    private int itemsPerPage = 6;
    private int itemPage;
    private int itemPageCount;
    /**
     * Skill list cursor, page and page count. There are 3 skills per page with one column and 5
     * with two.
     */
    private int skillCursorIndex;
    private int skillCount;
    private int skillsPerPage = 5;
    private int skillPage;
    private int skillPageCount;
    /**
     * The item or skill picked in a list, waiting for a target in the menu. Phase 0 loads it again
     * for the acting unit, and phases 1 and 2 read it.
     */
    Item pendingItem;
    Skill pendingSkill;
    /**
     * The row of turnOrder being run. turnCount rows make one round.
     */
    int turnIndex;
    private int turnCount;
    /**
     * Rows of {side, index, speed}, rebuilt by reorderTable at every round start.
     */
    int[][] turnOrder;
    /**
     * Ticks left on a monster flash. When it reaches zero, phase 2 clears every hitFlash flag.
     */
    private int flashTimer;
    private boolean effectActive;
    /**
     * Per monster: while set, paint draws that monster's fading pixel copy from unitPixels.
     */
    private boolean[] hitFlash;
    /**
     * damageShown is stored per target unit and decides whether apply runs for it. damageHit is
     * stored per number row and chooses digits or the miss sprite. damageDisplayed keeps
     * isTargetAbsent per unit.
     */
    private boolean[] damageShown;
    private boolean[] damageHit;
    private boolean[] damageDisplayed;
    /**
     * Critical flag of the last target calculated. It picks the large digit sprite and the
     * critical message.
     */
    private boolean actionCritical;
    /**
     * Per number row: value, x, y, digit count and frames left.
     */
    private int[][] damageRows;
    /**
     * Per number row: decimal digits, least significant at index 1. Index 0 is not used, so the
     * eight slots hold up to seven digits.
     */
    private int[][] damageDigits;
    /**
     * True while numbers are on screen. It is also the gate phase 2 waits on before applying
     * results.
     */
    private boolean damageReady;
    private int damageCount;
    /**
     * Per monster ARGB copy of its image, recolored for the current action or faded during a
     * flash.
     */
    int[][] unitPixels;
    /**
     * Rounds completed so far. Round 0 only runs the opening events before the first menu appears.
     */
    public int battleRound;
    /**
     * Reward or wipe-out text lines; messageIndex is the line on screen.
     */
    private int messageIndex;
    private Vector messageLog;
    /**
     * blinkTimer counts 15 ticks down. blinkFrame then cycles 0 to 8 and chooses which status icon
     * of a monster is shown.
     */
    private int blinkTimer;
    private int blinkFrame;
    /**
     * Animation id of the current action. It is the key for the effect table and for AnimScript.
     */
    private int actionId;
    /**
     * When set, phase 2 ends the turn early and the round end goes to STATE_EXECUTE instead of the
     * menu. Load step 1 clears it.
     */
    public boolean battleAbort;
    public boolean won = true;
    GameCanvas gameCanvas;
    Graphics graphics;
    /**
     * The next load step. State 0 runs one step per tick, and the loading stripes grow with this
     * value.
     */
    private int loadStep = 0;
    /**
     * Both constructors set this to 2. State 0 draws its loading stripes only when it is 2.
     */
    private int mode;
    /**
     * Overlay fill for the wipe-out fade. It is drawn every third tick after the eighth.
     */
    private int[] snapshotPixels;
    private int snapshotWidth = 176;
    private int snapshotHeight = 220;
    /**
     * The message index at which the level-up music plays during the reward list.
     */
    public int levelUpMessageIndex = 0;
    private int snapshotFrames = 0;
    /**
     * Grid columns for the skill and item lists, glyphs per message line, and the width of the
     * sample glyph text. All three come from the constructor's measuring step.
     */
    private int listColumns;
    private int charsPerLine;
    private int fontWidth;
    /**
     * Static, so the offer survives across controller instances. It is set when the party is
     * defeated, painted as a dialog, and cleared by the revive purchase or by declining.
     */
    private static boolean reviveOffered;
    private String bgmName;
    /**
     * Dialog images for the revive offer, loaded on the first load tick.
     */
    private Image reviveBackImg;
    private Image reviveImg;
    /**
     * Horizontal scroll of a long list label: scrollOffset is the first character shown, scrollPad
     * the blank glyph slots before it, and scrollItem the list entry they belong to.
     */
    private int scrollOffset;
    private long lastScrollTime;
    private long scrollClock;
    private int scrollPad;
    private int scrollItem;

    /**
     * Builds a controller for one battle and picks teamNo uniformly from teamIds; state 0 does all
     * the loading later. (nextInt() >>> 16) gives 0 to 65535, so with three ids a roll of 40000
     * picks index 40000 % 3 = 1.
     */
    public BattleActionController(GameCanvas gameCanvas, Graphics graphics, int[] teamIds) {
        this.gameCanvas = gameCanvas;
        this.graphics = graphics;
        this.teamIds = teamIds;
        instance = this;
        this.mode = 2;
        // An unsigned shift keeps the roll non-negative before the modulo.
        this.teamNo = teamIds[(SoundManager.random.nextInt() >>> 16) % teamIds.length];
        this.fontWidth = graphics.getFont().stringWidth(GameText.oneText());
        // computeListColumns also fills charsPerLine, so fontWidth must be measured first.
        this.listColumns = this.computeListColumns();
        // One column shows 3 items or 3 skills per page; two columns show 6 items or 5 skills.
        this.itemsPerPage = this.listColumns == 1 ? 3 : 6;
        this.skillsPerPage = this.listColumns == 1 ? 3 : 5;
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

    /**
     * Same as the other constructor, but teamNo is picked by the weights in teamWeights.
     * teamWeights must be stored before pickTeamId runs.
     */
    public BattleActionController(GameCanvas gameCanvas, Graphics graphics, int[] teamIds, int[] teamWeights) {
        this.gameCanvas = gameCanvas;
        this.graphics = graphics;
        this.teamIds = teamIds;
        this.teamWeights = teamWeights;
        instance = this;
        this.mode = 2;
        this.teamNo = this.pickTeamId();
        this.fontWidth = graphics.getFont().stringWidth(GameText.oneText());
        this.listColumns = this.computeListColumns();
        this.itemsPerPage = this.listColumns == 1 ? 3 : 6;
        this.skillsPerPage = this.listColumns == 1 ? 3 : 5;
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

    /**
     * Fills charsPerLine with the most sample-glyph widths that fit in 166 pixels, and returns the
     * list column count: 1 when four glyphs are wider than the 73-pixel highlight, otherwise 2.
     * With fontWidth 12 the loop stops at 14 (168 > 166), leaving 13, and 48 <= 73 gives 2
     * columns.
     */
    private int computeListColumns() {
        // count how many sample glyphs fit into one line
        for(this.charsPerLine = 0; this.charsPerLine * this.fontWidth <= 166; ++this.charsPerLine) {
        }

        // The loop exits one past the last count that fits.
        --this.charsPerLine;
        return this.fontWidth << 2 > 73 ? 1 : 2;
    }

    /**
     * Weighted pick: a roll in 0..total-1 falls into the band from the sum of the earlier weights
     * up to that sum plus the own weight. Weights {3, 1} give a total of 4; rolls 0 to 2 choose
     * the first id and roll 3 the second. A single id skips the weights, and a zero total falls
     * back to the first id.
     */
    private int pickTeamId() {
        int total = 0;
        if (this.teamIds.length == 1) {
            return this.teamIds[0];
        } else {
            for(int i = 0; i < this.teamWeights.length; ++i) {
                total += this.teamWeights[i];
            }

            if (total == 0) {
                return this.teamIds[0];
            } else {
                // Same unsigned roll as the plain constructor, reduced to the weight total.
                int pick = (SoundManager.random.nextInt() >>> 16) % total;
                int lower = 0;
                int upper = 0;

                for(int i = 0; i < this.teamWeights.length; ++i) {
                    upper += this.teamWeights[i];
                    // A half-open band, so a roll equal to the upper edge belongs to the next id.
                    if (lower <= pick && pick < upper) {
                        return this.teamIds[i];
                    }

                    lower = upper;
                }

                return this.teamIds[0];
            }
        }
    }

    /**
     * Stores the new state and runs its entry work. 0 builds the first turn table; STATE_MENU
     * resets the menu for the first ready ally; STATE_EXECUTE returns reserved items, picks
     * monster actions, reorders the turns and handles an escape; 3 collects rewards; 4 starts the
     * wipe-out fade.
     */
    private void setState(byte newState) {
        this.state = newState;
        switch (newState) {
            case 0:
                // Entry to state 0 happens during load step 3, after turnOrder is allocated.
                this.skippedSide = 0;
                // Mode 2 fills the rows allies first with jittered speeds, then mode 0 sorts them
                // fastest first. The sort keeps ties in fill order.
                this.reorderTable((byte) 2);
                this.reorderTable((byte) 0);
                this.needRedraw = true;
                this.drawPhase = 0;
                break;
            case STATE_MENU:
                this.menuCursor = 0;
                this.subState = 0;

                for (int i = 0; i < this.allyCount; ++i) {
                    // canAct is cleared for any unit carrying status 4.
                    this.allies[i].setCanAct(!BattleUtil.hasStatus(this.allies[i].getStatusEffects(), 4));
                    // no command yet this round: last round's item is not given back again
                    this.allies[i].action = 5;
                }

                // Monsters get the same canAct refresh at the start of the menu.
                for (int i = 0; i < this.monsterCount; ++i) {
                    this.enemies[i].setCanAct(!BattleUtil.hasStatus(this.enemies[i].getStatusEffects(), 4));
                }

                // Command choice starts at the first party member; the loop below moves past those
                // who cannot act.
                this.partyCursor = 0;

                // skip allies that cannot act this turn
                while (!isReady(this.allies[this.partyCursor]) || isDead(this.allies[this.partyCursor])) {
                    if (this.partyCursor == this.allyCount - 1) {
                        // If every remaining ally is unable to act, the round runs without the
                        // menu. This case still updates the label and redraw flags afterwards.
                        this.setState(STATE_EXECUTE);
                        break;
                    }

                    ++this.partyCursor;
                }

                // Sub-state 0 shows the current ally's name with the command prompt.
                this.updateLabel();
                this.needRedraw = true;
                this.drawPhase = 0;
                break;
            case STATE_EXECUTE: {
                // On entering STATE_EXECUTE, canAct is recomputed for everybody before any turn
                // runs.
                for (int i = 0; i < this.allyCount; ++i) {
                    this.allies[i].setCanAct(!BattleUtil.hasStatus(this.allies[i].getStatusEffects(), 4));
                    // an unused item goes back to the inventory
                    if (this.allies[i].getCondition() != 2 && this.allies[i].action == 2) {
                        // The item was taken from the inventory when the command was confirmed,
                        // and phase 1 takes it again when it is used, so returning it here makes
                        // the net cost one. An ally who has already fallen gets nothing back.
                        Item item = ItemDatabase.getItem(this.allies[i].actionId);
                        this.inventory.addItem(item.id, 1);
                    }
                }

                // Monsters are refreshed the same way before their actions are chosen.
                for (int i = 0; i < this.monsterCount; ++i) {
                    this.enemies[i].setCanAct(!BattleUtil.hasStatus(this.enemies[i].getStatusEffects(), 4));
                }

                // Turns start from the first row of the new table.
                this.turnIndex = 0;

                // Any failure while choosing monster actions or orders is printed, and the round
                // still starts in phase 4.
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
                            // Every weight is summed so that one roll can be mapped onto the
                            // bands.
                            for (int k = 0; k < actionWeights.size(); ++k) {
                                total += ((Integer) actionWeights.elementAt(k)).intValue();
                            }

                            // Index into the monster's skill list. It stays 0 when all weights are
                            // zero.
                            int chosen = 0;
                            if (total != 0) {
                                // Weights {60, 30, 10} give a total of 100. A roll of 75 passes
                                // the first band [0, 60) and lands in [60, 90), choosing skill
                                // index 1.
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

                            // Skills are stored as id strings in the same order as the weights.
                            Skill skill = new Skill(Integer.parseInt((String) this.enemies[i].stats.getSkills().elementAt(chosen)));
                            this.enemies[i].actionId = skill.id;
                            // Mode 1 aims at one party member and mode 5 at one monster, each
                            // chosen by pickTarget. Modes 2 and 6 hit a whole side, so target 0 is
                            // only a placeholder.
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

                            // loadMonsterData makes the first listed skill the monster's attack
                            // skill, so index 0 runs as action 0 and any other index as action 1.
                            if (chosen == 0) {
                                this.enemies[i].action = 0;
                            } else {
                                this.enemies[i].action = 1;
                            }
                        }
                    }

                    // One roll sets both orderings: below 50 allies are listed first, otherwise
                    // monsters are. Below 10 the table is then shuffled instead of sorted by
                    // speed, so a roll of 7 gives a random table.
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

                    // The command-bar overlay is made once and reused every round.
                    if (this.fadeBuffer == null) {
                        this.fadeBuffer = this.filledArray(this.fadeWidth, this.fadeHeight, 1426063360);
                    }
                } catch (Exception e) {
                    System.err.println("init fight action err!");
                    e.printStackTrace();
                }

                // Each round begins in phase 4, so scripted events get a chance before the first
                // actor moves.
                this.phase = 4;
                // The escape result was rolled when the command was chosen, and phase 5 shows it
                // for 500 ms. On failure the party loses its turns for this round.
                if (this.escapeAttempt) {
                    this.actionStartTime = System.currentTimeMillis();
                    this.phase = 5;
                    if (this.escapeSucceeded) {
                        this.message = GameText.escapeSuccess();
                    } else {
                        this.message = GameText.escapeFail();
                        this.skippedSide = 2;
                    }
                }
                break;
            }
            case 3: {
                // The log is created on first use. State 3 then shows one line per key press.
                if (this.messageLog == null) {
                    this.messageLog = new Vector();
                }

                this.messageLog.addElement(GameText.battleWin());
                int totalExp = 0;
                int totalGold = 0;

                // Rewards come only from monsters whose condition is fallen, so a monster that
                // escaped gives none.
                for (int i = 0; i < this.monsterCount; ++i) {
                    if (isDead(this.enemies[i])) {
                        // the drop list holds item id / chance pairs
                        for (int k = 0; k < this.enemies[i].stats.getDrops().size(); k += 2) {
                            int itemId = Integer.parseInt((String) this.enemies[i].stats.getDrops().elementAt(k));
                            int chance = Integer.parseInt((String) this.enemies[i].stats.getDrops().elementAt(k + 1));
                            // A roll of 1 to 1000 must be below the chance. A chance of 250 drops
                            // on rolls 1 to 249, which is a 249 in 1000 rate.
                            if ((SoundManager.random.nextInt() >>> 16) % 1000 + 1 < chance) {
                                // Each drop adds a log line and one copy of the item to the
                                // inventory.
                                this.messageLog.addElement(new StringBuffer().append(GameText.obtainedPrefix()).append(ItemDatabase.getItem(itemId).name).toString());
                                this.inventory.addItem(itemId, 1);
                            }
                        }

                        // Purchased boosts double the experience and gold for each monster,
                        // applied before the totals are summed.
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

                // The experience and gold totals get one log line each, after the drop lines.
                this.messageLog.addElement(new StringBuffer().append(GameText.obtainedPrefix()).append(GameText.expPrefix()).append(totalExp).toString());
                this.messageLog.addElement(new StringBuffer().append(GameText.obtainedPrefix()).append(GameText.goldPrefix()).append(totalGold).toString());

                for (int i = 0; i < this.allyCount; ++i) {
                    BattleCharacter creature = this.allies[i].stats;
                    // Members already at their max level get no experience.
                    if (creature.getLevel() < creature.getMaxLevel()) {
                        creature.setExp(creature.getExp() + totalExp);
                    }

                    // Each member and the log are passed to GraphicsUtil.addRewards after the
                    // experience is set.
                    GraphicsUtil.addRewards(creature, this.messageLog);
                }

                this.inventory.addGold(totalGold);
                // The reward list starts at its first line.
                this.messageIndex = 0;

                // Standing members switch to their fightImage3 sprite for the victory screen.
                for (int i = 0; i < this.allyCount; ++i) {
                    if (!isDead(this.allies[i])) {
                        // createSprite returns a non-null sprite unchanged, so the old one is
                        // dropped first to force the new image to load.
                        this.allies[i].sprite = null;
                        this.allies[i].sprite = createSprite(this.allies[i].sprite, "battle/effect/", this.allies[i].stats.fightImage3, this.allies[i].getFrameWidth(), this.allies[i].getFrameHeight());
                        this.allies[i].sprite.setPosition(this.allies[i].getBaseX(), this.allies[i].getBaseY());
                    }
                }

                // A loop count of 1 plays the victory music once.
                this.playMusic("2201004.mid", 1);
                this.won = true;
                break;
            }
            case 4:
                // A wipe-out shows its line, then state 4 runs the fade for 40 ticks before
                // stopping the battle.
                if (this.messageLog == null) {
                    this.messageLog = new Vector();
                }

                this.messageLog.addElement(GameText.wipeOut());
                this.messageIndex = 0;
                this.snapshotFrames = 0;
                if (this.snapshotPixels == null) {
                    // The fade fill is built once and reused if the state is entered again.
                    this.snapshotPixels = this.filledArray(this.snapshotWidth, this.snapshotHeight, 1426063360);
                }

                this.won = false;
                break;
            default:
                break;
        }
    }

    /**
     * Advances the execute state one step per tick according to phase. Phase 0 picks the actor
     * from turnOrder[turnIndex] and decides whether it acts; 1 pays costs and loads the effect; 2
     * plays the animation, shows numbers and applies results and status damage; 3 moves to the
     * next row or round; 4 runs scripted events; 5 holds an escape message. Only phase 1 leaves
     * the switch, reaching the final phase = 2.
     */
    private void updateTurnState() {
        switch (phase) {
            case 0:
                // Column 0 gives the side and column 1 the index within that side.
                if (turnOrder[turnIndex][0] == 0) {
                    activeUnit = allies[turnOrder[turnIndex][1]];
                    actorSide = 0;
                } else if (turnOrder[turnIndex][0] == 1) {
                    activeUnit = enemies[turnOrder[turnIndex][1]];
                    actorSide = 1;
                }
                // canAct is only recomputed while it is true, so a unit that cannot act stays that
                // way for the round.
                if (activeUnit.canAct()) {
                    activeUnit.setCanAct(!BattleUtil.hasStatus(activeUnit.getStatusEffects(), 4));
                }
                // Fallen or hidden units go straight to phase 3 without any status processing.
                if (!BattleActionController.isDead(activeUnit) && activeUnit.sprite.isVisible()) {
                    if (BattleActionController.isReady(activeUnit)) {
                        // the side that sits out this round does not act
                        if (actorSide == 0 ? skippedSide != 2 : skippedSide != 1) {
                            // Cleared so that phase 2 runs this unit's status damage once after
                            // its action.
                            activeUnit.statusProcessed = false;
                            phase = 1;
                            // Actions 0 and 1 both run a skill: the attack skill or a chosen one.
                            if (activeUnit.action == 1 || activeUnit.action == 0) {
                                // Mode and animation id come from the skill definition, not from
                                // the menu.
                                pendingSkill = new Skill(activeUnit.actionId);
                                targetMode = pendingSkill.targetMode;
                                actionId = pendingSkill.actionId;
                                // A single target that fell after the command was given is
                                // replaced by the next living one, wrapping around. With three
                                // allies and target 1 fallen, target 2 is tried next.
                                switch (targetMode) {
                                case 1: 
                                    for (; BattleActionController.isDead(allies[activeUnit.target]); activeUnit.target = (activeUnit.target + 1) % allyCount);
                                    break;
                                // A monster target must also still be visible.
                                case 5: 
                                    for (; BattleActionController.isDead(enemies[activeUnit.target]) || !enemies[activeUnit.target].sprite.isVisible(); activeUnit.target = (activeUnit.target + 1) % monsterCount);
                                    break;
                                }
                                if (pendingSkill == null) {
                                    phase = 2;
                                    return;
                                }
                                return;
                            }
                            // Items get the same target correction as skills.
                            if (activeUnit.action == 2) {
                                pendingItem = ItemDatabase.getItem(activeUnit.actionId);
                                targetMode = pendingItem.targetMode;
                                actionId = pendingItem.actionId;
                                switch (targetMode) {
                                case 1: 
                                    for (; BattleActionController.isDead(allies[activeUnit.target]); activeUnit.target = (activeUnit.target + 1) % allyCount);
                                    break;
                                case 5: 
                                    for (; BattleActionController.isDead(enemies[activeUnit.target]) || !enemies[activeUnit.target].sprite.isVisible(); activeUnit.target = (activeUnit.target + 1) % monsterCount);
                                    break;
                                }
                                if (pendingItem == null) {
                                    phase = 2;
                                    return;
                                }
                                return;
                            }
                            // Action 5 means no command was given this round, so only status
                            // processing follows.
                            if (activeUnit.action != 3) {
                                if (activeUnit.action == 5) {
                                    phase = 2;
                                }
                                return;
                            }
                            // A party escape is handled as a whole when STATE_EXECUTE starts, so
                            // each ally's own turn only runs status processing.
                            if (actorSide == 0) {
                                phase = 2;
                                return;
                            }
                            if (actorSide == 1) {
                                // A monster escape is rolled now and its result shows for 500 ms
                                // in phase 5. On success its pixels flash for five ticks and phase
                                // 5 hides its sprite.
                                actionStartTime = System.currentTimeMillis();
                                monsterEscaped = GraphicsUtil.tryEscape(allies, enemies);
                                phase = 5;
                                if (monsterEscaped) {
                                    // The message is the monster's name followed by the shared
                                    // success or failure text.
                                    message = new StringBuffer().append(activeUnit.stats.getName()).append(GameText.escapeSuccess()).toString();
                                    unitPixels[turnOrder[turnIndex][1]] = this.loadMonsterPixels(activeUnit.stats.imageFile, 0);
                                    flashTimer = 5;
                                    hitFlash[turnOrder[turnIndex][1]] = true;
                                    effectActive = true;
                                } else {
                                    message = new StringBuffer().append(activeUnit.stats.getName()).append(GameText.escapeFail()).toString();
                                }
                                return;
                            }
                            return;
                        }
                        activeUnit.statusProcessed = false;
                        phase = 2;
                        return;
                    }
                    activeUnit.statusProcessed = false;
                    phase = 2;
                    return;
                }
                activeUnit.statusProcessed = false;
                phase = 3;
                return;
            case 1: {
                if (activeUnit.action == 1) {
                    // The skill's MP cost is paid here, clamped at zero.
                    int mp = activeUnit.stats.getMp() - pendingSkill.mpCost;
                    activeUnit.stats.setMp(mp < 0 ? 0 : mp);
                    // A party member who used a skill shows condition 3 in the status panel (face
                    // frame 1), so the panel is redrawn.
                    if (turnOrder[turnIndex][0] == 0) {
                        activeUnit.setCondition((byte)3);
                        needRedraw = true;
                        drawPhase = 0;
                    }
                }
                else if (activeUnit.action == 2) {
                    // This is the second removal of the item; see the return made on entering
                    // STATE_EXECUTE.
                    inventory.removeItem(pendingItem.id, 1);
                }
                try {
                    // A failure while loading the effect is printed, and the turn goes on to the
                    // damage step.
                    this.loadActionEffect();
                }
                catch (Exception ex) {
                    System.err.println("load effect err!!");
                    ex.printStackTrace();
                }
                // Numbers and hit results are computed now but kept hidden until the animation
                // ends.
                this.prepareDamageDisplay();
                damageReady = false;
                break;
            }
            case 2: {
                // Flash countdown: five ticks after a monster falls or escapes, every flash flag
                // is cleared.
                if (effectActive && --flashTimer == 0) {
                    for (int i = 0; i < hitFlash.length; ++i) {
                        hitFlash[i] = false;
                        effectActive = false;
                    }
                }
                // While numbers are showing, each row counts its frames down. When all have run
                // out, the first pass applies the action and a later pass, after status damage,
                // only refreshes the actor.
                if (damageReady) {
                    boolean numbersDone = true;
                    for (int j = 0; j < damageCount; ++j) {
                        if (--damageRows[j][4] > 0) {
                            numbersDone = false;
                        }
                    }
                    if (numbersDone) {
                        damageCount = 0;
                        // statusProcessed is still false, so these numbers came from the action
                        // and its effects are applied now.
                        if (!activeUnit.statusProcessed) {
                            this.applyEffects();
                        }
                        else {
                            activeUnit.refresh();
                            // A monster killed by its own status damage gets the same fall flash
                            // as one killed by an attack.
                            if (activeUnit.getSide() == 1 && BattleActionController.isDead(activeUnit)) {
                                unitPixels[turnOrder[turnIndex][1]] = this.loadMonsterPixels(activeUnit.stats.imageFile, 0);
                                flashTimer = 5;
                                hitFlash[turnOrder[turnIndex][1]] = true;
                                effectActive = true;
                            }
                        }
                        // Numbers are hidden and the panel is flagged so the new HP and MP values
                        // get drawn.
                        damageReady = false;
                        needRedraw = true;
                        drawPhase = 0;
                    }
                }
                // This runs on the tick the animation ends: the numbers appear, but actions with
                // no HP or MP effect, or with zero power, show none.
                if (--actionFrames == 0) {
                    damageReady = true;
                    if (activeUnit.action == 2) {
                        if (pendingItem.hpEffect == 0 && pendingItem.mpEffect == 0) {
                            damageCount = 0;
                        }
                    }
                    else if (pendingSkill.power == 0) {
                        damageCount = 0;
                    }
                    // Effect images and scripts are released. The nulls also make createSprite
                    // load fresh images for the next action.
                    activeUnit.refresh();
                    effectSprite = null;
                    targetEffectSprite = null;
                    effectSprites = null;
                    AnimScript.scripts = null;
                    System.gc();
                }
                // This waits until the animation is over and no numbers or flash remain. A unit
                // that did not act enters phase 2 with actionFrames already below zero from the
                // previous action, so it comes straight here.
                if (actionFrames < 0 && !damageReady && !effectActive) {
                    // An abort skips the status step and ends the turn.
                    if (battleAbort) {
                        phase = 3;
                        return;
                    }
                    // Victory is judged by sprite visibility, so a monster hidden by escape counts
                    // as gone.
                    if (this.isAllHidden()) {
                        this.setState((byte)3);
                        return;
                    }
                    // A defeated party raises the revive offer and stays in phase 2. The key
                    // handler then either revives everyone or moves to state 4.
                    if (this.isPartyDefeated()) {
                        reviveOffered = true;
                        return;
                    }
                    if (!activeUnit.statusProcessed) {
                        // The status step runs once per turn: percentage damage first, then the
                        // status timers advance for this round.
                        activeUnit.statusProcessed = true;
                        // status damage, a percentage of the unit's max HP
                        int percent;
                        if ((percent = BattleUtil.getPoisonPercent(activeUnit.getStatusEffects())) != 0) {
                            // With max HP 240 and 5 percent, 12 HP is lost and shown as one number
                            // over the actor.
                            int damage = activeUnit.getMaxHp() * percent / 100;
                            activeUnit.stats.setHp(activeUnit.stats.getHp() - damage);
                            damageReady = true;
                            damageCount = 1;
                            damageShown[0] = true;
                            damageHit[0] = true;
                            actionCritical = false;
                            layoutDigits(0, damage, activeUnit.sprite, activeUnit.getSide());
                        }
                        // Status timers are updated with the current round number, whether or not
                        // damage was dealt.
                        BattleUtil.updateStatuses(activeUnit.getStatusEffects(), battleRound);
                        // Without damage the actor is refreshed now. With damage, the refresh
                        // waits until the numbers finish.
                        if (percent == 0) {
                            activeUnit.refresh();
                        }
                        return;
                    }
                    // With status handled, the turn moves on to the next row.
                    phase = 3;
                    return;
                }
                return;
            }
            case 3: {
                // Reaching the end of the table completes a round.
                if (++turnIndex == turnCount) {
                    ++battleRound;
                    // The menu opens again unless auto battle or an abort keeps the same commands
                    // running.
                    if (!autoBattle && !battleAbort) {
                        this.setState(STATE_MENU);
                        // setState for STATE_MENU does not clear the skipped side, so it is
                        // cleared here.
                        skippedSide = 0;
                        return;
                    }
                    this.setState(STATE_EXECUTE);
                    return;
                }
                // Scripted events are checked before every turn.
                phase = 4;
                return;
            }
            case 4: {
                // Every active step of every active group runs once through the method matching
                // its kind. A group with no step still active afterwards is switched off.
                if (effectsPending) {
                    for (int i = 0; i < effectGroups.size(); ++i) {
                        EffectGroup group = (EffectGroup)effectGroups.elementAt(i);
                        if (group.isActive()) {
                            boolean stillActive = false;
                            int k = 0;
                            while (k < group.parts.size()) {
                                EffectAction action = (EffectAction)group.parts.elementAt(k);
                                if (action.isActive()) {
                                    switch (action.kind) {
                                    case 0: {
                                        action.endBattle();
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
                                        action.reloadBackground();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 4: {
                                        action.changeHeroStat();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 5: {
                                        action.changeAllyStatus();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 6: {
                                        action.changeAllyHp();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 7: {
                                        action.changeAllyMp();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 8: {
                                        action.transformEnemy();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 9: {
                                        action.returnHeldItem();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 10: {
                                        action.changeEnemyHp();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 11: {
                                        action.changeEnemyMp();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 12: {
                                        action.changeSkill();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 13: {
                                        action.changeEnemyStat();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 15: {
                                        action.revealEnemy();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 16: {
                                        action.changeEnemyStatus();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 17: {
                                        action.resetAllies();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 18: {
                                        action.resetEnemies();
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
                                        action.requestAbort();
                                        action.markDone(false);
                                        break;
                                    }
                                    case 24: {
                                        action.cancelAbort();
                                        action.markDone(false);
                                        break;
                                    }
                                    default:
                                        break;
                                    }
                                }
                                // The group stays active if any of its steps is still active after
                                // running.
                                stillActive |= action.isActive();
                                ++k;
                            }
                            if (!stillActive) {
                                group.active = false;
                            }
                        }
                    }
                    // Recomputed so that later turns skip the walk once every group is done.
                    effectsPending = EffectGroup.hasActive(effectGroups);
                    needRedraw = true;
                    drawPhase = 0;
                }
                phase = 0;
                // No one acts in round 0. Jumping to the last row lets phase 3 finish the round,
                // so the first menu opens in round 1, after the opening events.
                if (battleRound == 0) {
                    turnIndex = turnCount - 1;
                    phase = 3;
                }
                return;
            }
            case 5: {
                // Holds the escape message on screen for at least 500 ms.
                actionNowTime = System.currentTimeMillis();
                if (actionNowTime - actionStartTime <= 500L) {
                    return;
                }
                if (escapeAttempt) {
                    // A failed party escape continues the round. Allies have skippedSide 2, so
                    // they do nothing.
                    if (!escapeSucceeded) {
                        phase = 4;
                        escapeAttempt = false;
                        return;
                    }
                    // A successful escape leaves fallen members with 1 HP before the battle stops.
                    for (int i = 0; i < allyCount; ++i) {
                        if (BattleActionController.isDead(allies[i])) {
                            allies[i].stats.setHp(1);
                        }
                    }
                    this.stopBattle();
                    System.gc();
                    return;
                } else {
                    // A monster that escaped disappears once its message has shown.
                    if (monsterEscaped) {
                        activeUnit.sprite.setVisible(false);
                    }
                    phase = 2;
                }
                return;
            }
            default:
                return;
        }
        // Only phase 1 reaches this line, because it is the one case that breaks.
        phase = 2;
    }

    /**
     * Builds allies from the selected roster members in roster order. Each gets a fixed screen
     * position by party size and a per-hero frame size and hit box, all moved by the screen
     * offsets.
     */
    private void loadUnits() {
        Vector allUnits = RPGMIDlet.instance.party.roster;
        Vector<BattleCharacter> activeUnits = new Vector<BattleCharacter>();
        allyCount = 0;
        // Only roster members marked selected take part in the battle.
        for (int i = 0; i < allUnits.size(); ++i) {
            BattleCharacter c = (BattleCharacter)allUnits.elementAt(i);
            if (c.isSelected()) {
                activeUnits.addElement(c);
            }
        }
        allyCount = activeUnits.size();

        // screen positions for a party of one to three
        int[] row;
        // Pairs of x and y per member. In a party of two, the second member stands at 131, 78
        // before offsets.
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
            allies[i].stats = activeUnits.elementAt(i);
            int heroId = allies[i].stats.getId();
            // width, height and hit box corners per character
            int[] values;
            switch (heroId) {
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
            
            // Side 0 marks a party member for the getSide checks in phase 2 and in
            // loadActionEffect.
            allies[i].setSide(0);
            allies[i].setBaseX(row[i * 2] + SoundManager.offsetX);
            allies[i].setBaseY(row[i * 2 + 1] + SoundManager.offsetY);
            // Hit box corners get the same screen offset as the position.
            allies[i].setBounds(new int[] { values[2] + SoundManager.offsetX, values[3] + SoundManager.offsetY, values[4] + SoundManager.offsetX, values[5] + SoundManager.offsetY });
            allies[i].setFrameWidth(values[0]);
            allies[i].setFrameHeight(values[1]);
            // Refreshed once so the unit starts with its condition and sprite in step with its
            // stats.
            allies[i].refresh();
        }
    }

    /**
     * Rebuilds the battle item list. Inventory entries are {item id, count} pairs, kept when the
     * item is type 5 and usable in scene 0 or 1. Cursor and paging reset only when something is
     * usable; the page count is rounded up, so 7 items at 6 per page give 2 pages.
     */
    private void refreshUsableItems() {
        try {
            Vector items = inventory.getItemList();
            // Both vectors are cleared together so their indices stay paired.
            usableItems.removeAllElements();
            usableItemCounts.removeAllElements();
            for (int i = 0; i < items.size(); ++i) {
                int[] item = (int[])items.elementAt(i);
                Item data = ItemDatabase.getItem(item[0]);
                // Only items of type 5 that are usable in scene 0 or 1 appear in the battle list.
                if (data.type == 5 && (data.useScene == 0 || data.useScene == 1)) {
                    usableItems.addElement(data);
                    usableItemCounts.addElement(new Integer(item[1]));
                }
            }
            if (usableItems.size() > 0) {
                itemCursorIndex = 0;
                itemCount = usableItems.size();
                itemPage = 0;
                itemPageCount = usableItems.size() / itemsPerPage;
                if (usableItems.size() % itemsPerPage > 0) {
                    ++itemPageCount;
                }
            }
        }
        catch (Exception ex) {
            // On failure the list and cursor state are printed for diagnosis.
            for (int i = 0; i < usableItems.size(); ++i) {
                System.err.println(new StringBuffer().append("vCanUseItem.elementAt(").append(i).append(") = ").append(((Item)usableItems.elementAt(i)).name).toString());
            }
            System.err.println(new StringBuffer().append("iSelectItemIndex = ").append(itemCursorIndex).toString());
            System.err.println(new StringBuffer().append("iSelectItemMax = ").append(itemCount).toString());
            System.err.println(new StringBuffer().append("iCurrItemPageNo = ").append(itemPage).toString());
            System.err.println(new StringBuffer().append("iMaxItemPageNum = ").append(itemPageCount).toString());
            ex.printStackTrace();
        }
    }

    /**
     * Looks up actionId in a fixed effect table and prepares what the animation needs: frame
     * count, effect offset and type on the actor, the effect sprite, overlay sprites, monster
     * pixel copies and AnimScript data. Each values row reads: frames, effect frame width and
     * height, overlay frame width and height, effect x and y, effect type, and monster recolor (0
     * keeps the image).
     */
    private void loadActionEffect() {
		ActionDataLoader effectData = new ActionDataLoader();
		
		// each entry: parameter array, effect image, overlay image
		Vector effect;
		switch(this.actionId) {
		case 1702001:
			// Rows with a 57 by 59 overlay use a second image cut like a party member frame, the
			// size loadUnits gives every hero.
			effectData.values = new int[] {33, 14, 25, 57, 59, 7, 12, 1, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation02001.png");
			effectData.entries.addElement("fight02006.png");
			effect = effectData.entries;
			break;
		case 1702002:
			effectData.values = new int[] {33, 57, 30, 57, 59, 24, 15, 1, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation02002.png");
			effectData.entries.addElement("fight02006.png");
			effect = effectData.entries;
			break;
		case 1702003:
			effectData.values = new int[] {28, 29, 28, 57, 59, 11, 12, 1, 0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation02003.png");
			effectData.entries.addElement("fight02006.png");
			effect = effectData.entries;
			break;
		case 1702004:
			effectData.values = new int[] {28, 29, 28, 57, 59, 8, 14, 1, 0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation02003.png");
			effectData.entries.addElement("fight02006.png");
			effect = effectData.entries;
			break;
		case 1702005:
			effectData.values = new int[] {50, 57, 30, 57, 59, 26, 13, 1, 0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation02002.png");
			effectData.entries.addElement("fight02006.png");
			effect = effectData.entries;
			break;
		case 1702006:
			effectData.values = new int[] {28, 29, 28, 57, 59, 10, 21, 1, 0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation02003.png");
			effectData.entries.addElement("fight02006.png");
			effect = effectData.entries;
			break;
		case 1704001:
			effectData.values = new int[] {48, 69, 38, 57, 59, 30, 15, 1, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation04001.png");
			effectData.entries.addElement("fight03006.png");
			effect = effectData.entries;
			break;
		case 1704002:
			effectData.values = new int[] {51, 23, 44, 57, 59, 7, 14, 1, 0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation04002.png");
			effectData.entries.addElement("fight04006.png");
			effect = effectData.entries;
			break;
		case 1711001:
			// An empty overlay name means no overlay sprite is made for a party actor.
			effectData.values = new int[] {18, 38, 37,0, 0, 11, 9, 0, 0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation05001.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711002:
			effectData.values = new int[] {23, 40, 44,0, 0, 20, 22, 1, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation05002.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711003:
			effectData.values = new int[] {17, 39, 55,0, 0, 12, 22, 0, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation05003.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711004:
			effectData.values = new int[] {21, 55, 58,0, 0, 50, 25, 1, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation05004.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711005:
			effectData.values = new int[] {20, 56, 39,0, 0, 28, 19, 1, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation05006.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711006:
			effectData.values = new int[] {20, 66, 37,0, 0, 33, 18, 1, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation05007.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711010:
			effectData.values = new int[] {40, 51, 48, 0,0, 25, 23, 0, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation12010.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711012:
			effectData.values = new int[] {38, 29, 28, 0,0, 6, 12, 1, -7434241};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation02003.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711016:
			effectData.values = new int[] {29, 62, 32,0, 0, 22, 2, 1, 0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation12020.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711017:
			effectData.values = new int[] {36, 45, 33, 0,0, 15, 20, 1, -16129};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation12009.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711018:
			effectData.values = new int[] {38, 51, 48, 0,0, 33, 27, 1, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation12010.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711019:
			effectData.values = new int[] {22, 69, 38, 0,0, 30, 36, 1,0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation04001.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711022:
			effectData.values = new int[] {19, 57, 30, 0,0, 18, 28, 1, 0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation02002.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711023:
			effectData.values = new int[] {61, 29, 40, 0,0, 12, 14, 1, -8933632};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation12037.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711025 :
			effectData.values = new int[] {36, 90, 70,0, 0, 36, 28, 0, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation11002.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711026 :
			effectData.values = new int[] {33, 76, 69,0, 0, 39, 32, 0, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("animation12007.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711027 :
			effectData.values = new int[] {51, 74, 80,0, 0, 56, 49, 1, 0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation12023.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711030 :
			effectData.values = new int[] {27, 45, 33,0, 0, 21, 26, 1, 0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation12009.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711036 :
			effectData.values = new int[] {24, 43, 57,0, 0, 19, 29,  1, 0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation12021.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711037 :
			effectData.values = new int[] {61, 40, 44,0, 0, 16, 20, 1, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation05002.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711039 :
			effectData.values = new int[] {49, 74, 27, 0,0, 41, 13,  1, -7553025};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation12030.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711040 :
			effectData.values = new int[] {51, 69, 43, 0,0, 24, 14,  1, -1214062081};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation12031.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711041 :
			effectData.values = new int[] {35, 124, 79, 0,0, 53, 47,  1, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation12028.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711042 :
			effectData.values = new int[] {61,67, 93, 0,0, 32,  55,  1, -1112546817};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12005.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711047 :
			effectData.values = new int[] {61,  90,  107,  0,  0,  62,  80,  1,  0};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12025.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711052 :
			effectData.values = new int[] {38,  44,  58,  0,  0,  21,  33,  1,  -4128875,};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12049.png");
			
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711053 :
			effectData.values = new int[] {46,  55,  87,  0,  0,  20,  60,  1,  0};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12050.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711054 :
			effectData.values = new int[] {86,  55,  87,  0,  0,  20,  60,  1,  0};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12050.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711055 :
			effectData.values = new int[] {76,  70,  90,  0,  0,  38,  65,  1, -842090753};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12051.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711056 :
			effectData.values = new int[] {91,  102,  54,  0,  0,  73,  32,  1,-4856321};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12052.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711057 :
			effectData.values = new int[] {81,  79,  58,  0,  0,  44,  28,  1,-5053751};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12053.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711058 :
			effectData.values = new int[] {56,  59,  109,  0,  0,  26,  83,  1,0};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12054.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711059 :
			effectData.values = new int[] {81,  59,  109,  0,  0,  26,  83,  1,0};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12054.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711060 :
			effectData.values = new int[] {81,  72,  75,  0,  0,  39,  48,  1,0};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12055.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711061 :
			effectData.values = new int[] {91,  78,  103,  0,  0,  41,  70,  1,0};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12057.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711062 :
			effectData.values = new int[] {71,  99,  32,  0,  0,  66,  25,  1,0};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12058.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711063 :
			effectData.values = new int[] {61,  42,  87,  0,  0,  18,  59,  1, -5842900};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12059.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711064 :
			effectData.values = new int[] {76,  42,  87,  0,  0,  18,  59,  1,-4727296};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12059.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711065 :
			effectData.values = new int[] {71,  72,  73,  0,  0,  27,  39,  1,-1212809400};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12060.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711066 :
			effectData.values = new int[] {61,  140,  60,  0,  0,  89,  33,  1,0};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12012.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711067 :
			effectData.values = new int[] {71,  100,  89,  0,  0,  50,  58,  1,0};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12056.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711068 :
			effectData.values = new int[] {61,  64,  99,  0,  0,  0,  0,  1,0};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12062.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711069 :
			effectData.values = new int[] {81,  99,  71,  0,  0,  78,  38,  1,0};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation12061.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;
		case 1711070 :
			effectData.values = new int[] {46,  43,  76,  0,  0,  23,  47,  1, -2786305};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation03001.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;	
		case 1711071 :
			effectData.values = new int[] {81,  42,  43,  0,  0,  20,  19,  1,  -1921061};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation04003.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;	
		case 1711072 :
			effectData.values = new int[] {48,  43,  76,  0,  0,  20,  47,  1,  -1};
			effectData.entries.addElement(effectData.values);	
			effectData.entries.addElement("Animation03001.png");
			effectData.entries.addElement("");
			effect = effectData.entries;
			break;	
		case 1712001:
			effectData.values = new int[] {41, 53, 35, 57, 59, 19, 26, 1, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation07001.png");
			effectData.entries.addElement("fight04002.png");
			effect = effectData.entries;
			break;
		case 1712002:
			effectData.values = new int[] {51, 47, 31, 57, 59, 23, 16, 1, 0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation02006.png");
			effectData.entries.addElement("fight04006.png");
			effect = effectData.entries;
			break;
		case 1712003:
			effectData.values = new int[] {41, 43, 76, 57, 59, 20, 47, 1, 0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation03001.png");
			effectData.entries.addElement("fight04006.png");
			effect = effectData.entries;
			break;
		case 1712004:
			effectData.values = new int[] {81, 42, 43, 57, 59, 20, 19, 1, 0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation04003.png");
			effectData.entries.addElement("fight04006.png");
			effect = effectData.entries;
			break;
		case 1712005:
			effectData.values = new int[] {56, 102, 52, 57, 59, 48, 29, 1, -16711936};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation07002.png");
			effectData.entries.addElement("fight04006.png");
			effect = effectData.entries;
			break;
		case 1712006:
			effectData.values = new int[] {49, 102, 52, 57, 59, 48, 29, 1, -16711936};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation07002.png");
			effectData.entries.addElement("fight04006.png");
			effect = effectData.entries;
			break;
		case 1712007:
			effectData.values = new int[] {61, 47, 31, 57, 59, 23, 16, 1, 0};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation02006.png");
			effectData.entries.addElement("fight04006.png");
			effect = effectData.entries;
			break;
		case 1713001:
			effectData.values = new int[] {32, 57, 50, 57, 59, 4, 26, 1, -16731905};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation08001.png");
			effectData.entries.addElement("fight05002.png");
			effect = effectData.entries;
			break;
		case 1713002:
			effectData.values = new int[] {71, 49, 48, 57, 59, 22, 27, 1, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation08002.png");
			effectData.entries.addElement("fight05006.png");
			effect = effectData.entries;
			break;
		case 1713003:
			effectData.values = new int[] {76, 50, 45, 57, 59, 17, 28, 1, -65281};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation08003.png");
			effectData.entries.addElement("fight05006.png");
			effect = effectData.entries;
			break;
		case 1713004:
			effectData.values = new int[] {99, 49, 48, 57, 59, 22, 27, 1, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation08002.png");
			effectData.entries.addElement("fight05006.png");
			effect = effectData.entries;
			break;
		case 1713005:
			effectData.values = new int[] {82, 50, 45, 57, 59, 17, 28, 1, -65281};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation08003.png");
			effectData.entries.addElement("fight05006.png");
			effect = effectData.entries;
			break;
		case 1713006:
			effectData.values = new int[] {81, 110, 114, 57, 59, 0, 0, 1, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation08004.png");
			effectData.entries.addElement("fight05006.png");
			effect = effectData.entries;
			break;
		case 1713007:
			effectData.values = new int[] {46, 71, 94, 57, 59, 30, 67, 1, -1044141569};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation08005.png");
			effectData.entries.addElement("fight05006.png");
			effect = effectData.entries;
			break;
		case 1713008:
			effectData.values = new int[] {81, 71, 94, 57, 59, 30, 67, 1, -1};
			effectData.entries.addElement(effectData.values);
			effectData.entries.addElement("Animation08005.png");
			effectData.entries.addElement("fight05006.png");
			effect = effectData.entries;
			break;
		default:
			// An id not in the table leaves effect null, so the read below throws; phase 1 catches
			// the exception and prints it.
			effect = null;
			break;
		}
		int[] effectInfo = (int[])effect.elementAt(0);
		// The frame count drives phase 2, whose animation ends when this counts down to zero.
		actionFrames = effectInfo[0];
		/* Effect는 애니메이션을 사용해
		 * 좌표는 타겟의 좌표가 아니라 effect의 좌표로 씀
		 */
		activeUnit.setEffectOffset(effectInfo[5] + SoundManager.offsetX, effectInfo[6] + SoundManager.offsetY);
		activeUnit.setEffectType(effectInfo[7]);
		// createSprite keeps an existing sprite, which is why phase 2 nulls effectSprite after
		// each action.
		effectSprite = createSprite(effectSprite, "battle/effect/", (String)effect.elementAt(1), effectInfo[1], effectInfo[2]);
		if (activeUnit.getSide() == 0) {
			String overlayImage = (String)effect.elementAt(2);
			// An ally using an item shows its own fightImage7 instead of the table's overlay.
			if (activeUnit.action == 2) {
				overlayImage = activeUnit.stats.fightImage7;
			}
			if (!overlayImage.equals("")) {
				targetEffectSprite = createSprite(targetEffectSprite, "battle/effect/", overlayImage, effectInfo[3], effectInfo[4]);
			}
		} else if (activeUnit.getSide() == 1) {
			// Phase 2 nulls this array after each animation, so a new one is made for every
			// monster action.
			if (effectSprites == null) {
				effectSprites = new TopLeftSprite[allyCount];
			}
			// A single-target monster action puts the victim's fightImage6 in slot 0; a
			// whole-party action fills one slot per member.
			switch (targetMode) {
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
		// Every living monster gets a fresh pixel copy, recolored with the row's last value unless
		// that value is 0.
		for (int i = 0; i < monsterCount; i++) {
			if (!isDead(enemies[i])) {
				unitPixels[i] = loadMonsterPixels(enemies[i].stats.imageFile, effectInfo[8]);	// 색 바꾸기				
			}
		}
		AnimScript.getInstance().load(actionId);
	}


    /**
     * Runs the hit and damage calculation for every target of the action before the animation
     * starts. It stores flags per unit and one number row per shown target, then sets the label
     * text.
     */
    private void prepareDamageDisplay() {
		// Flags from the previous action are cleared first.
		for (int i = 0; i < damageShown.length; i++) {
			damageShown[i] = false;
		}
		for (int i = 0; i < damageHit.length; i++) {
			damageHit[i] = false;
		}
		damageCount = 0;
		switch (targetMode) {
		// A single ally target, standing or fallen, uses row 0.
		case 1:
		case 3:
			actionSelector.calculate(activeUnit, allies[activeUnit.target]);
			damageShown[damageCount] = actionSelector.isHit();
			damageHit[damageCount] = actionSelector.isHit();
			actionCritical = actionSelector.isCritical();
			damageDisplayed[damageCount] = actionSelector.isTargetAbsent();
			layoutDigits(damageCount, actionSelector.getDamage(), allies[activeUnit.target].sprite, 0);
			damageCount = 1;
			break;
		// damageShown and damageDisplayed are stored by ally index for applyEffects, while
		// damageHit and number rows are stored by row. Mode 2 gives a row only to standing allies;
		// mode 4 gives one to every ally.
		case 2:
		case 4:
			for (int i = 0; i < allyCount; i++) {
				actionSelector.calculate(activeUnit, allies[i]);
				damageShown[i] = actionSelector.isHit();
				damageHit[damageCount] = actionSelector.isHit();
				actionCritical = actionSelector.isCritical();
				damageDisplayed[i] = actionSelector.isTargetAbsent();
				if (targetMode == 2) {
					if (!isDead(allies[i])) {
						layoutDigits(damageCount, actionSelector.getDamage(), allies[i].sprite, 0);
						damageCount++;
					}
				} else if (targetMode == 4) {
					layoutDigits(damageCount, actionSelector.getDamage(), allies[i].sprite, 0);
					damageCount++;
				}
			}
			break;
		case 5:
			// A single monster target also uses row 0, with numbers placed on the monster side.
			actionSelector.calculate(activeUnit, enemies[activeUnit.target]);
			damageShown[damageCount] = actionSelector.isHit();
			damageHit[damageCount] = actionSelector.isHit();
			actionCritical = actionSelector.isCritical();
			damageDisplayed[damageCount] = actionSelector.isTargetAbsent();
			layoutDigits(damageCount, actionSelector.getDamage(), enemies[activeUnit.target].sprite, 1);
			damageCount = 1;
			break;
		// Only visible monsters are calculated and get a row.
		case 6:
			for (int i = 0; i < monsterCount; i++) {
				if (enemies[i].sprite.isVisible()) {
					actionSelector.calculate(activeUnit, enemies[i]);
					damageShown[i] = actionSelector.isHit();
					damageHit[damageCount] = actionSelector.isHit();
					actionCritical = actionSelector.isCritical();
					damageDisplayed[i] = actionSelector.isTargetAbsent();
					layoutDigits(damageCount, actionSelector.getDamage(), enemies[i].sprite, 1);
					damageCount++;
				}
			}
			break;
		default:
			break;
		}
		// A critical normal attack shows the critical text and a skill shows its name; any other
		// action keeps the last message.
		if (activeUnit.action == 0) {
			if (actionCritical) {
				message = GameText.criticalHit();
				return;
			}
		} else if (activeUnit.action == 1) {
			message = new Skill(activeUnit.actionId).name;
		}
	}

	// Stores the value, position and decimal digits of a number shown over the given sprite.
	private void layoutDigits(int row, int value, TopLeftSprite sprite, int side) {
		// x starts at the sprite's horizontal centre and y at its top.
		int x = sprite.getX() + sprite.getWidth() / 2;
		int y = sprite.getY();
		damageRows[row][0] = value;
		damageRows[row][1] = x;
		damageRows[row][2] = y;
		damageRows[row][3] = 0;
		int rest = Math.abs(value);
		// Digits are stored least significant first from index 1. -123 gives digits 3, 2 and 1
		// with a count of 3; the sign stays only in the value.
		do {
			damageRows[row][3] = (damageRows[row][3] + 1);
			damageDigits[row][damageRows[row][3]] = rest % 10;
		} while ((rest /= 10) > 0);
		// Frames on screen: 12 for one or two digits, 14 for three or four, and 12 for a miss.
		if (damageHit[row]) {
			switch (damageRows[row][3]) {
			case 1:
				damageRows[row][4] = 12;
				break;
			case 2:
				damageRows[row][4] = 12;
				break;
			case 3:
				damageRows[row][4] = 14;
				break;
			case 4:
				damageRows[row][4] = 14;
				break;
			default:
				break;
			}
		}
		else {
			damageRows[row][4] = 12;
		}
		// paint draws digit k at x minus k digit widths, so x moves right by half the number's
		// width at 7 pixels a digit. Three digits add 21 / 2 = 10, which centres the number.
		damageRows[row][1] += damageRows[row][3] * 7 / 2;
		// Party numbers sit 15 pixels below the sprite top. Monster numbers sit above it, 3 pixels
		// higher for the taller critical digits.
		if (side == 0) {
			damageRows[row][2] += 15;
		} else if (side == 1) {
			damageRows[row][2] -= (this.actionCritical ? 13 : 10);
		}
	}

	/**
	 * Applies the stored calculation to each target that prepareDamageDisplay flagged, once the
	 * numbers have finished, and refreshes those units. Modes 3 and 4 apply only to fallen allies.
	 * A monster that falls here gets a flash drawn from a fresh, unrecolored pixel copy.
	 */
	private void applyEffects() {
		switch (targetMode) {
		case 1: {
			if (damageShown[0]) {
				actionSelector.apply(activeUnit, allies[activeUnit.target]);
			}
			allies[activeUnit.target].refresh();
			break;
		}
		case 2: {
			for (int i = 0; i < allyCount; i++) {
				if (!isDead(allies[i])) {
					if (damageShown[i]) {
						actionSelector.apply(activeUnit, allies[i]);
					}
					allies[i].refresh();
				}
			}
			break;
		}
		case 3: {
			// A mode 3 action changes its target only if that ally is fallen at this point.
			if (isDead(allies[activeUnit.target])) {
				if (damageShown[0]) {
					actionSelector.apply(activeUnit, allies[activeUnit.target]);
				}
				allies[activeUnit.target].refresh();
				break;
			}
			break;
		}
		case 4: {
			for (int i = 0; i < allyCount; i++) {
				// Mode 4 reaches every fallen ally.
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
			if (isDead(enemies[activeUnit.target])) {
				BattleCharacter character = enemies[activeUnit.target].stats;
				// The fresh copy without recolor is what paint fades during the five-tick flash.
				unitPixels[activeUnit.target] = loadMonsterPixels(character.imageFile, 0);
				flashTimer = 5;
				hitFlash[activeUnit.target] = true;
				effectActive = true;
			}
			break;
		}
		case 6: {
			for (int i = 0; i < monsterCount; i++) {
				if (!isDead(enemies[i])) {
					// Monsters already fallen before this action are skipped entirely.
					if (damageShown[i]) {
						actionSelector.apply(activeUnit, enemies[i]);
					}
					enemies[i].refresh();
					if (isDead(enemies[i])) {
						BattleCharacter character = enemies[i].stats;
						unitPixels[i] = loadMonsterPixels(character.imageFile, 0);
						flashTimer = 5;
						hitFlash[i] = true;
						effectActive = true;
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Victory test used in phase 2: true when no monster sprite is visible, which includes the
	 * case of no monsters at all.
	 */
	private boolean isAllHidden() {
		for (int i = 0; i < monsterCount; i++) {
			if (enemies[i].sprite.isVisible()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when every ally is fallen; with no allies at all it is also true.
	 */
	private boolean isPartyDefeated() {
		for (int i = 0; i < allyCount; i++) {
			if (!isDead(allies[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Every 15 ticks blinkFrame moves on, wrapping after 8. A monster with three statuses then
	 * shows icon 0, 1, 2, 0 and so on.
	 */
	private void advanceBlinkTimer() {
		if (--blinkTimer == 0) {
		    blinkTimer = 15;
			blinkFrame = (blinkFrame + 1) % 9;
		}
	}
	/**
	 * Sets message for the menu: the acting ally's name in sub-state 0, the target or side in
	 * sub-state 1, and the highlighted entry's name in the lists. An empty list leaves the message
	 * unchanged.
	 */
	private void updateLabel() {
		switch (subState) {
		case 0: {
			String name = allies[partyCursor].stats.getName();
			message = new StringBuffer().append(name).append(GameText.inAction()).toString();
			break;
		}
		case 1:
			switch (targetMode) {
			case 1:
			case 3:
				// Ally targets show the name after a prefix, while a monster target shows its name
				// alone.
				String allyName = allies[targetCursor].stats.getName();
				message = new StringBuffer().append(GameText.targetLabel()).append(allyName).toString();
				break;
			case 2:
			case 4:
				message = GameText.ourSide();
				break;
			case 5:
				message = enemies[targetCursor].stats.getName();
				break;
			case 6:
				message = GameText.enemySide();
				break;
			default:
				break;
			}
			break;
		case 2:
			if (skillList.size() > 0) {
				message = ((Skill) this.skillList.elementAt(skillCursorIndex)).name;
			}
			break;
		case 3:
			if (usableItems.size() > 0) {
				message = ((Item) usableItems.elementAt(itemCursorIndex)).name;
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
        // Layers from back to front: backdrop, allies, monsters, command bar, then messages,
        // cursors, animations and numbers, the status panel when flagged, weather, frame and the
        // revive dialog.
        paintBackdrop();
        paintAllies();
        paintEnemies();
        paintCommandBar();
        if (state == STATE_MENU) {
            paintMessageBox();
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
                        // Short labels are drawn centred. Longer ones draw a window of
                        // charsPerLine glyphs starting at scrollOffset, shifted right by scrollPad
                        // blank slots.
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
                        // Every 300 ms the pad shrinks by one, and once it is zero the window
                        // moves one character. At the very start, with offset and pad both zero,
                        // it waits 2000 ms. Three characters past the end it restarts with the pad
                        // at charsPerLine - 1, so the text slides back in from the right.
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
            if (phase == 2) {
                // During an action, the message box appears only for a critical attack or a skill,
                // and only while more than one frame of animation remains.
                if (activeUnit.action == 0) {
                    if (actionCritical && actionFrames > 1) {
                        paintMessageBox();
                        graphics.setColor(16764057);
                        graphics.drawString(message, SoundManager.messagePos[2], SoundManager.messagePos[3], 17);
                    }
                } else if (activeUnit.action == 1 && actionFrames > 1) {
                    paintMessageBox();
                    graphics.setColor(16776960);
                    graphics.drawString(message, SoundManager.messagePos[2], SoundManager.messagePos[3], 17);
                }
            } else if (phase == 5 && actionNowTime - actionStartTime < 500L) {
                paintMessageBox();
                graphics.setColor(16777215);
                graphics.drawString(message, SoundManager.messagePos[2], SoundManager.messagePos[3], 17);
            }
        } else if (state == 3 || state == 4) {
            paintMessageBox();
            graphics.setColor(16777215);
            // Reward and wipe-out lines show one at a time, indexed by messageIndex.
            if (messageLog.size() > 0 && messageIndex < messageLog.size()) {
                graphics.drawString((String) messageLog.elementAt(messageIndex), SoundManager.messagePos[2],
                        SoundManager.messagePos[3], 17);
            }
        }
        // The cursor marks the ally being commanded. During target choice that cursor uses the
        // selected frame, and every target in the mode gets one too.
        if (state == STATE_MENU) {
            switch (subState) {
                case 0:
                    paintCursor(allies[partyCursor].sprite, false, 0, 0);
                    break;
                case 1:
                    paintCursor(allies[partyCursor].sprite, true, 0, 0);
                    switch (targetMode) {
                        case 1:
                        case 3:
                            paintCursor(allies[targetCursor].sprite, false, -5, 5);
                            break;
                        case 2:
                        case 4:
                            for (int i = 0; i < allyCount; i++) {
                                paintCursor(allies[i].sprite, false, -5, 5);
                            }
                            break;
                        case 5:
                            paintCursor(enemies[targetCursor].sprite, false, 0, 15);
                            break;
                        case 6:
                            for (int i = 0; i < monsterCount; i++) {
                                // When a whole side of monsters is targeted, fallen or hidden ones
                                // get no cursor.
                                if (!isDead(enemies[i]) && enemies[i].sprite.isVisible()) {
                                    paintCursor(enemies[i].sprite, false, 0, 15);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    paintCursor(allies[partyCursor].sprite, false, 0, 0);
                    break;
                case 3:
                    paintCursor(allies[partyCursor].sprite, false, 0, 0);
                    break;
                default:
                    break;
            }
        }
        if (state == STATE_EXECUTE) {
            // Party actions use play with the overlay sprite; monster actions use playGroup with
            // the per-ally overlays.
            if (actorSide == 0) {
                if (actionFrames > 0) {
                    AnimScript.getInstance().play(graphics, actionId, actionFrames,
                            turnOrder[turnIndex][1], activeUnit.target, allies, enemies, targetEffectSprite,
                            effectSprite, unitPixels, damageShown);
                }
            } else if (actorSide == 1 && actionFrames > 0) {
                AnimScript.getInstance().playGroup(graphics, actionFrames, turnOrder[turnIndex][1],
                        activeUnit.target, allies, enemies, effectSprites, effectSprite, unitPixels, damageShown);
            }
            // Each number row is drawn with per-digit heights from getFrameIndices. A null result,
            // meaning frames outside the table, draws nothing on that tick.
            if (damageReady) {
                for (int i = 0; i < damageCount; i++) {
                    if (damageHit[i]) {
                        int[] popup = damageRows[i];
                        int[] digitFrames = damageDigits[i];
                        TopLeftSprite sprite = null;
                        // The sign picks the digit set, but a critical always uses the large set.
                        if (popup[0] >= 0) {
                            sprite = positiveDigitSprite;
                        } else if (popup[0] < 0) {
                            sprite = negativeDigitSprite;
                        }
                        if (actionCritical) {
                            sprite = specialDigitSprite;
                        }
                        int[] offsets;
                        if ((offsets = getFrameIndices(popup[3], popup[4])) != null) {
                            // Digit k sits k sprite widths left of the popup x and is raised by
                            // its offset times 3 pixels. Two digits with 9 frames left get offsets
                            // {3, 2}, lifting the units digit 9 pixels and the tens digit 6.
                            for (int digit = popup[3]; digit >= 1; digit--) {
                                int width = sprite.getWidth() * digit;
                                drawNumber(graphics, sprite, digitFrames[digit], popup[1] - width,
                                        popup[2] - offsets[digit - 1] * 3, 0, 24);
                            }
                        }
                    } else {
                        int[] popup = damageRows[i];
                        int[] offsets;
                        if ((offsets = getFrameIndices(0, popup[4])) != null) {
                            // A miss shows one centred sprite, raised like a single digit.
                            missSprite.setPosition(popup[1] - missSprite.getWidth() / 2, popup[2] - offsets[0] * 3);
                            missSprite.paint(graphics);
                        }
                    }
                }
            }
            // Flashing monsters lose 50 alpha per painted tick, changed in place, so a fully
            // opaque pixel is gone after six ticks: 255, 205, 155, 105, 55, 5, 0.
            for (int i = 0; i < monsterCount; i++) {
                if (hitFlash[i]) {
                    unitPixels[i] = fadeAlpha(unitPixels[i], 50);
                    graphics.drawRGB(unitPixels[i], 0, enemies[i].sprite.getWidth(), enemies[i].sprite.getX(),
                            enemies[i].sprite.getY(), enemies[i].sprite.getWidth(),
                            enemies[i].sprite.getHeight(), true);
                }
            }
        }
        // The bottom panel is redrawn only when flagged. drawPhase 0 shows each ally's face, HP
        // and MP numbers, gauges and status icons, with members 60 pixels apart.
        if (needRedraw) {
            panelSprite.setPosition(SoundManager.stateBgX, 220 + TitleScreen.offsetY - panelSprite.getHeight());
            panelSprite.paint(graphics);
            switch (drawPhase) {
                case 0:
                    for (int i = 0; i < allyCount; i++) {
                        allies[i].refresh();
                        BattleCharacter data = allies[i].stats;
                        int offset = i * 60;
                        // Passing null makes createSprite load the face image again on every
                        // redraw.
                        TopLeftSprite sprite = createSprite(null, "battle/", data.heroImage, 54, 29);
                        // Conditions 0, 1, 2 and 3 map to face frames 0, 2, 3 and 1.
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
                        // Gauges use the current value against the unit's max, scaled by drawGauge
                        // to 52 pixels.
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
                                    // Status icons overlap, stepping half an icon width from the
                                    // face's left edge.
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
                        // The label is refreshed so the message box matches the highlighted entry.
                        updateLabel();
                        panelSprite.setPosition(SoundManager.stateBgX, 220 + TitleScreen.offsetY - panelSprite.getHeight());
                        panelSprite.paint(graphics);
                        listPanelSprite.setPosition(SoundManager.mpCostX, SoundManager.mpCostY);
                        listPanelSprite.paint(graphics);
                        if (skillList.size() > 0) {
                            int count;
                            // The last page shows the remainder: 7 skills at 5 per page put 2 on
                            // page 1, while an exact multiple shows a full page.
                            if (skillPage == skillPageCount - 1) {
                                if (skillList.size() % skillsPerPage != 0) {
                                    count = skillList.size() % skillsPerPage;
                                } else {
                                    count = skillsPerPage;
                                }
                            } else {
                                count = skillsPerPage;
                            }
                            for (int i = 0; i < count; i++) {
                                // Entries fill the grid row by row. With 2 columns, entry i goes
                                // to column i % 2 and row i / 2, spaced 88 and 19 pixels apart.
                                int index = skillPage * skillsPerPage + i;
                                Skill skill = (Skill) skillList.elementAt(index);
                                int column = i % listColumns;
                                int row = i / listColumns;
                                graphics.setColor(16777215);
                                // The highlighted entry gets the highlight fill, its MP cost, a
                                // different text colour, and a scroll reset when the highlight has
                                // moved to it.
                                if (skillCursorIndex == index) {
                                    graphics.drawRGB(highlightPixels, 0, highlightWidth,
                                            SoundManager.listPos[0] + column * 88, SoundManager.listPos[1] + row * 19,
                                            highlightWidth, highlightHeight, true);
                                    drawNumber(graphics, costDigitSprite, skill.mpCost, SoundManager.listPos[6],
                                            SoundManager.listPos[7], -1, 24);
                                    graphics.setColor(16763955);
                                    if (scrollItem != skillCursorIndex) {
                                        scrollItem = skillCursorIndex;
                                        scrollOffset = 0;
                                        scrollPad = 0;
                                    }
                                }
                                skillIconSprite.setFrame(((Skill) skillList.elementAt(index)).icon);
                                skillIconSprite.setPosition(SoundManager.listPos[2] + column * 88,
                                        SoundManager.listPos[3] + row * 19);
                                skillIconSprite.paint(graphics);
                                // Skills costing more MP than the ally has are drawn in another
                                // colour.
                                if (allies[partyCursor].stats.getMp() < skill.mpCost) {
                                    graphics.setColor(6710886);
                                }
                                graphics.drawString(((Skill) skillList.elementAt(index)).name,
                                        SoundManager.listPos[4] + column * 88, SoundManager.listPos[5] + row * 19, 20);
                            }
                            // Arrows appear only when a previous or next page exists.
                            if (skillPage > 0) {
                                arrowSprite.setFrame(0);
                                arrowSprite.setPosition(SoundManager.arrowPos[0], SoundManager.arrowPos[1]);
                                arrowSprite.paint(graphics);
                            }
                            if (skillPage < skillPageCount - 1) {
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
                        // The item list follows the same paging and grid rules as the skill list,
                        // with itemsPerPage entries per page.
                        if (usableItems.size() > 0) {
                            int count;
                            if (itemPage == itemPageCount - 1) {
                                if (usableItems.size() % itemsPerPage != 0) {
                                    count = usableItems.size() % itemsPerPage;
                                } else {
                                    count = itemsPerPage;
                                }
                            } else {
                                count = itemsPerPage;
                            }
                            for (int i = 0; i < count; i++) {
                                int index = itemPage * itemsPerPage + i;
                                int column = i % listColumns;
                                int row = i / listColumns;
                                graphics.setColor(16777215);
                                if (itemCursorIndex == index) {
                                    graphics.drawRGB(highlightPixels, 0, highlightWidth,
                                            SoundManager.listPos[0] + column * 88, SoundManager.listPos[1] + row * 19,
                                            highlightWidth, highlightHeight, true);
                                    graphics.setColor(16763955);
                                    if (scrollItem != itemCursorIndex) {
                                        scrollItem = itemCursorIndex;
                                        scrollOffset = 0;
                                        scrollPad = 0;
                                    }
                                }
                                // Item icons are picked by the item's type.
                                itemIconSprite.setFrame(((Item) usableItems.elementAt(index)).type);
                                itemIconSprite.setPosition(SoundManager.listPos[2] + column * 88,
                                        SoundManager.listPos[3] + row * 19);
                                itemIconSprite.paint(graphics);
                                graphics.drawString(((Item) usableItems.elementAt(index)).name,
                                        SoundManager.listPos[4] + column * 88, SoundManager.listPos[5] + row * 19, 20);
                                int held = ((Integer) usableItemCounts.elementAt(index)).intValue();
                                drawNumber(graphics, digitSprite, itemCount,
                                        SoundManager.listPos[8] + column * 88 + (listColumns == 1 ? 20 : 0),
                                        SoundManager.listPos[9] + row * 19, -1, 24);
                            }
                            if (itemPage > 0) {
                                arrowSprite.setFrame(0);
                                arrowSprite.setPosition(SoundManager.arrowPos[0], SoundManager.arrowPos[1]);
                                arrowSprite.paint(graphics);
                            }
                            if (itemPage < itemPageCount - 1) {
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
            needRedraw = false;
        }
        if (GameScreen.instance != null) {
            GameScreen.instance.paintWeather(0, 20, 176, 100, 50, graphics, 0, 0, false);
        }
        TitleScreen.drawFrame(graphics);
        // The revive dialog draws over everything while the offer is open.
        if (reviveOffered) {
            graphics.drawImage(reviveBackImg, 88 + TitleScreen.offsetX, 100 + TitleScreen.offsetY, 3);
            graphics.drawImage(reviveImg, 88 + TitleScreen.offsetX, 65 + TitleScreen.offsetY, 17);
        }
    }

    /**
     * Draws the selection cursor centred above a sprite.
     */
    private void paintCursor(TopLeftSprite sprite, boolean selected, int offsetX, int offsetY) {
        // Centres the cursor over the sprite, then moves it by offsetX and raises it by offsetY;
        // selected uses frame 1.
        int x = sprite.getX() + (sprite.getWidth() - cursorSprite.getWidth()) / 2 + offsetX;
        int y = sprite.getY() - offsetY;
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
    public final void paintMessageBox() {
        messageBoxSprite.setPosition(SoundManager.messagePos[0], SoundManager.messagePos[1]);
        messageBoxSprite.paint(graphics);
    }

    /**
     * Draws all allies, advancing the animation of the active ones.
     */
    public final void paintAllies() {
        // Only units that can act advance their animation frame; the others hold their current
        // frame.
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
        // All bodies are drawn first so the icons sit on top of every monster.
        for (i = 0; i < monsterCount; i++) {
            enemies[i].sprite.paint(graphics);
        }

        for (i = 0; i < monsterCount; i++) {
            if (!isDead(enemies[i]) && enemies[i].sprite.isVisible()) {
                Vector states = enemies[i].getStatusEffects();
                if (states != null && states.size() > 0) {
                    // One status icon shows at a time, chosen by blinkFrame. Its y follows
                    // blinkTimer: with frame height 60 and blinkTimer 15, the icon sits (30 + 15)
                    // / 4 = 11 pixels below the base y.
                    BattleUtil state = (BattleUtil) states.elementAt(blinkFrame % states.size());
                    if (state != null && state.iconFrame >= 0) {
                        stateIconSprite.setFrame(state.iconFrame);
                        stateIconSprite.setPosition(enemies[i].sprite.getX(), enemies[i].getBaseY() + (enemies[i].getFrameHeight() / 2 + blinkTimer) / 4);
                        stateIconSprite.paint(graphics);
                    }
                }
            }
        }
    }

    /**
     * Draws header bars and menu highlight.
     */
    final void paintCommandBar() {
        // While actions run, the fade fill covers the command row. In the menu, the highlight
        // frame and its x follow menuCursor at 31 pixels per command.
        commandBarSprite.setPosition(SoundManager.commandPos[0], SoundManager.commandPos[1]);
        commandBarSprite.paint(graphics);
        if (state == STATE_EXECUTE) {
            graphics.drawRGB(fadeBuffer, 0, fadeWidth, SoundManager.commandPos[4], SoundManager.commandPos[5], fadeWidth, fadeHeight, true);
        } else if (state == STATE_MENU) {
            commandSelectSprite.setFrame(menuCursor);
            commandSelectSprite.setPosition(SoundManager.commandPos[2] + menuCursor * 31, SoundManager.commandPos[3]);
            commandSelectSprite.paint(graphics);
        }
    }

    /**
     * Returns true if the slot's status is 2.
     */
    private static boolean isDead(BattleEffect unit) {
        return unit.getCondition() == 2;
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
		// Per-tick state work. State 0 loads one piece per call in loadStep order, since later
		// steps use what earlier ones built: step 3 needs both unit arrays, and step 10's item
		// returns need the inventory from step 9. The menu only advances the blink timer,
		// execution also runs updateTurnState, state 3 waits for keys, and state 4 stops the
		// battle after 40 ticks.
		switch (state) {
		case 0:
			{
		try{
				// Revive dialog images are loaded once and kept for later battles of this
				// controller.
				if(reviveBackImg==null||reviveImg==null){
				reviveBackImg=  Image.createImage("/images/service/buy_confirm.png");
				 reviveImg=Image.createImage("/images/service/buy_relive.png");
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
				// the battle is loaded one step per call
				switch (loadStep) {
				case 0:
					try {
						// spawnData: [monster count, id, x, y, id, x, y, ...]; entries: spawnData, background, music
						BattleDataLoader stageData = new BattleDataLoader();
						Vector stageInfo; 
						
						// Each case fills the spawn array and names a background and a music file.
						// Stage numbers not listed leave stageInfo null.
						switch(teamNo){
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
						// Spawn entries are triples after the count: monster id, x and y.
						int[] spawnData = (int[]) stageInfo.elementAt(0);
						String backgroundName = (String) stageInfo.elementAt(1);
						// The background loads as a single frame because both frame sizes are 0.
						backdropSprite = createSprite(backdropSprite, "battle/background/", backgroundName, 0, 0);
						backdropSprite.setPosition(backgroundX, backgroundY);
						// The music name is kept until load step 10 starts playback.
						bgmName = (String) stageInfo.elementAt(2);
						monsterCount = spawnData[0];
						// The monster count from the spawn array sizes enemies and every later
						// per-monster array.
						enemies = new BattleEffect[monsterCount];
						for (int i = 0; i < monsterCount; i++) {
							int monsterId = spawnData[i * 3 + 1];
							int x = spawnData[i * 3 + 2] + SoundManager.offsetX;
							int y = spawnData[i * 3 + 3] + SoundManager.offsetY;
							enemies[i] = new BattleEffect();
							enemies[i].setSide(1);
							// Bounds come from the monster data file and are moved by the screen
							// offset after loading, so loadMonsterData must run first.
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
						System.out.println("iMonsterTeamNo = " + teamNo);
						System.err.println("iMonsterCount = " + monsterCount);
						e.printStackTrace();
					}
					loadStep++;
					return;
				case 1:
					// Every battle starts with the abort flag cleared.
					battleAbort = false;
					Vector events = new Vector();
					// Stage numbers outside the listed ones reset the party to two fixed heroes;
					// listed ones keep the party, and some add events. Steps of kind 1 run
					// showMessage, 12 changeSkill, 15 revealEnemy, 22 applyTargetAction and 0
					// endBattle, as mapped in phase 4.
					switch(teamNo){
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
						// This stage calls forbidEscape and builds one group whose steps run in
						// the order they are added.
						EffectAction.forbidEscape();
						EffectGroup effectGroup = new EffectGroup(-1,
								-1, 0, 0, 20);
						EffectAction effectAction = new EffectAction(1);
						effectAction.text = "巽：媖，开启心脉，吾将传授予你术法！";
						effectGroup.addStep(effectAction);
						EffectAction effectAction2 = new EffectAction(1);
						effectAction2.text = "欆儿：是，前辈请赐教！";
						effectGroup.addStep(effectAction2);
						// Kind 12 runs changeSkill for hero 1001004, with increase true and this
						// skill id.
						EffectAction effectAction3 = new EffectAction(12);
						effectAction3.increase = true;
						effectAction3.skillId = "1404004";
						effectAction3.heroId = 1001004;
						effectGroup.addStep(effectAction3);
						EffectAction effectAction4 = new EffectAction(1);
						effectAction4.text = "欆儿习得净风术！";
						effectGroup.addStep(effectAction4);
						events.addElement(effectGroup);
						break;
						
						case 1626051:
							EffectAction.forbidEscape();
							EffectAction.hideSecondEnemy(1);
							EffectGroup effectGroup2 = new EffectGroup(
									0, -1, 0, -1, 0);
							EffectAction effectAction5 = new EffectAction(
									1);
							effectAction5.text = "坎：出来吧！水妖！";
							effectGroup2.addStep(effectAction5);
							EffectAction effectAction6 = new EffectAction(
									1);
							effectAction6.text = "欆儿：？";
							effectGroup2.addStep(effectAction6);
							EffectAction effectAction7 = new EffectAction(
									1);
							effectAction7.text = "水妖出现！";
							effectGroup2.addStep(effectAction7);
							EffectAction effectAction8 = new EffectAction(
									15);
							// Kind 15 runs revealEnemy for enemy 1.
							effectAction8.enemyIndex = 1;
							effectGroup2.addStep(effectAction8);
							EffectAction effectAction9 = new EffectAction(
									1);
							effectAction9.text = "坎：这就是你眼中无辜的水妖！";
							effectGroup2.addStep(effectAction9);
							EffectAction effectAction10 = new EffectAction(
									1);
							effectAction10.text = "坎：我倒要看看你在这攻击下，是不是能保持你的善念？";
							effectGroup2.addStep(effectAction10);
							events.addElement(effectGroup2);
							
							EffectGroup effectGroup3 = new EffectGroup(
									-1, -1, 0, 1, 0);
							EffectAction effectAction11 = new EffectAction(
									1);
							effectAction11.text = "坎：你的善念也不过如此啊，媖。";
							effectGroup3.addStep(effectAction11);
							events.addElement(effectGroup3);
							
							EffectGroup effectGroup4 = new EffectGroup(
									-1, -1, 0, 0, 0);
							EffectAction effectAction12 = new EffectAction(
									1);
							effectAction12.text = "坎：做得很好，媖。";
							effectGroup4.addStep(effectAction12);
							EffectAction effectAction13 = new EffectAction(
									1);
							effectAction13.text = "欆儿：？";
							effectGroup4.addStep(effectAction13);
							EffectAction effectAction14 = new EffectAction(
									0);
							// Kind 0 runs endBattle as the last step of this group.
							effectGroup4.addStep(effectAction14);
							events.addElement(effectGroup4);
							break;
						case 1626052:
							EffectAction.forbidEscape();
							break;
						case 1626053:
							EffectAction.forbidEscape();
							EffectGroup effectGroup7 = new EffectGroup(-1,
									-1, 0, 0, 0);
							EffectAction effectAction19 = new EffectAction(
									1);
							effectAction19.text = "艮梅：姊姊！";
							effectGroup7.addStep(effectAction19);
							EffectAction effectAction20 = new EffectAction(
									1);
							effectAction20.text = "奇为子：哼！不过尔尔！只会整人，没什么实力嘛！";
							effectGroup7.addStep(effectAction20);
							EffectAction effectAction21 = new EffectAction(
									1);
							effectAction21.text = "艮梅：可恶…！";
							effectGroup7.addStep(effectAction21);
							EffectAction effectAction22 = new EffectAction(
									1);
							effectAction22.text = "艮梅变身！";
							effectGroup7.addStep(effectAction22);
							EffectAction effectAction23 = new EffectAction(
									8);
							// Kind 8 runs transformEnemy, turning enemy 1 into monster 1526021.
							effectAction23.enemyIndex = 1;
							effectAction23.monsterId = 1526021;
							effectGroup7.addStep(effectAction23);
							events.addElement(effectGroup7);

							EffectGroup effectGroup8 = new EffectGroup(-1,
									-1, 0, 1, 0);
							EffectAction effectAction24 = new EffectAction(
									1);
							effectAction24.text = "艮兰：艮梅！";
							effectGroup8.addStep(effectAction24);
							EffectAction effectAction25 = new EffectAction(
									1);
							effectAction25.text = "奇为子：哼！爱整人嘛，这样算对你客气了！";
							effectGroup8.addStep(effectAction25);
							EffectAction effectAction26 = new EffectAction(
									1);
							effectAction26.text = "艮兰：可恶的家伙…！";
							effectGroup8.addStep(effectAction26);
							EffectAction effectAction27 = new EffectAction(
									1);
							effectAction27.text = "艮兰变身！";
							effectGroup8.addStep(effectAction27);
							EffectAction effectAction28 = new EffectAction(
									8);
							// The second transform step targets enemy 0 with another monster id.
							effectAction28.enemyIndex = 0;
							effectAction28.monsterId = 1526014;
							effectGroup8.addStep(effectAction28);
							events.addElement(effectGroup8);
							break;
						case 1626054:
							EffectAction.forbidEscape();
							break;
						case 1626055:
							EffectAction.forbidEscape();
							EffectGroup effectGroup9 = new EffectGroup(0,
									-1, 0, -1, 0);
							EffectAction effectAction29 = new EffectAction(
									1);
							effectAction29.text = "大嘴宝宝：咿呀！";
							effectGroup9.addStep(effectAction29);
							EffectAction effectAction30 = new EffectAction(
									1);
							effectAction30.text = "欆儿：前…前辈…！都是你啦！";
							effectGroup9.addStep(effectAction30);
							EffectAction effectAction31 = new EffectAction(
									1);
							effectAction31.text = "奇为子：我…我怎么知道他们脾气这么差。";
							effectGroup9.addStep(effectAction31);
							events.addElement(effectGroup9);
							EffectGroup effectGroup10 = new EffectGroup(3,
									-1, 0, -1, 0);
							EffectAction effectAction32 = new EffectAction(
									1);
							effectAction32.text = "大嘴宝宝：咿呀（你好）！";
							effectGroup10.addStep(effectAction32);
							events.addElement(effectGroup10);
							EffectGroup effectGroup11 = new EffectGroup(6,
									-1, 0, -1, 0);
							EffectAction effectAction33 = new EffectAction(
									1);
							effectAction33.text = "大嘴宝宝：咿呀（你好）！";
							effectGroup11.addStep(effectAction33);
							events.addElement(effectGroup11);
							EffectGroup effectGroup12 = new EffectGroup(9,
									-1, 0, -1, 0);
							EffectAction effectAction34 = new EffectAction(
									1);
							effectAction34.text = "大嘴宝宝：咿呀（你好）！";
							effectGroup12.addStep(effectAction34);
							EffectAction effectAction35 = new EffectAction(
									1);
							effectAction35.text = "奇为子：吵死啦！";
							effectGroup12.addStep(effectAction35);
							events.addElement(effectGroup12);
							EffectGroup effectGroup13 = new EffectGroup(12,
									-1, 0, -1, 0);
							EffectAction effectAction36 = new EffectAction(
									1);
							effectAction36.text = "大嘴宝宝：咿呀（你好）！";
							effectGroup13.addStep(effectAction36);
							EffectAction effectAction37 = new EffectAction(
									1);
							effectAction37.text = "奇为子：吵死啦！";
							effectGroup13.addStep(effectAction37);
							events.addElement(effectGroup13);
							break;
						case 1626056:
							EffectAction.forbidEscape();
							break;
							
						case 1626057:
							EffectAction.forbidEscape();
							EffectGroup effectGroup14 = new EffectGroup(
									0, -1, 0, -1, 0);
							EffectAction effectAction38 = new EffectAction(
									1);
							effectAction38.text = "坎：媖，现在将传授你返魂术。";
							effectGroup14.addStep(effectAction38);
							EffectAction effectAction39 = new EffectAction(
									1);
							effectAction39.text = "欆儿：请前辈赐教。";
							effectGroup14.addStep(effectAction39);
							EffectAction effectAction40 = new EffectAction(
									12);
							effectAction40.increase = true;
							effectAction40.skillId = "1404003";
							effectAction40.heroId = 1001004;
							effectGroup14.addStep(effectAction40);
							// Kind 22 runs applyTargetAction with the side, enemy index, action,
							// action id and target fields set below.
							EffectAction effectAction41 = new EffectAction(
									22);
							effectAction41.side = 1;
							effectAction41.enemyIndex = 0;
							effectAction41.action = 1;
							effectAction41.actionId = 1402048;
							effectAction41.targetIndex = 0;
							effectAction41.actsAtOnce = true;
							effectGroup14.addStep(effectAction41);
							EffectAction effectAction42 = new EffectAction(
									1);
							effectAction42.text = "欆儿习得返魂术！";
							effectGroup14.addStep(effectAction42);
							EffectAction effectAction43 = new EffectAction(
									1);
							effectAction43.text = "欆儿：谢谢前辈指点！";
							effectGroup14.addStep(effectAction43);
							EffectAction effectAction44 = new EffectAction(
									0);
							effectGroup14.addStep(effectAction44);
							events.addElement(effectGroup14);
							break;
							
						case 1626058:
							EffectAction.forbidEscape();

							EffectGroup effectGroup15 = new EffectGroup(
									0, -1, 0, -1, 0);
							EffectAction effectAction45 = new EffectAction(
									1);
							effectAction45.text = "奇为子：这下糟了，就算元灵未回本体，附在因跋罗身上也够让他发挥相当实力了！";
							effectGroup15.addStep(effectAction45);
							EffectAction effectAction46 = new EffectAction(
									1);
							effectAction46.text = "沌颛元灵：这家伙道行不错，看我…";
							effectGroup15.addStep(effectAction46);
							EffectAction effectAction47 = new EffectAction(
									1);
							effectAction47.text = "沌颛元灵：呜…！你……少碍事！还想挣扎！";
							effectGroup15.addStep(effectAction47);
							EffectAction effectAction48 = new EffectAction(
									1);
							effectAction48.text = "坤：奇…为子！我已…控制不了自己！";
							effectGroup15.addStep(effectAction48);
							EffectAction effectAction49 = new EffectAction(
									1);
							effectAction49.text = "奇为子：因跋罗！";
							effectGroup15.addStep(effectAction49);
							EffectAction effectAction50 = new EffectAction(
									1);
							effectAction50.text = "坤：我用…仅剩的…力量…施展…神时间之术…予你…们！在…法术…消失前…尽…全力打败…沌颛元灵！";
							effectGroup15.addStep(effectAction50);
							EffectAction effectAction51 = new EffectAction(
									1);
							effectAction51.text = "奇为子：知道了！";
							effectGroup15.addStep(effectAction51);
							EffectAction effectAction52 = new EffectAction(
									22);
							effectAction52.side = 1;
							effectAction52.enemyIndex = 0;
							effectAction52.action = 1;
							effectAction52.actionId = 1402044;
							effectAction52.targetIndex = 0;
							effectAction52.actsAtOnce = true;
							effectGroup15.addStep(effectAction52);
							// Kinds 6 and 7 run changeAllyHp and changeAllyMp by 9999 on every
							// ally.
							EffectAction effectAction53 = new EffectAction(
									6);
							effectAction53.increase = true;
							effectAction53.amount = 9999;
							effectAction53.allTargets = true;
							effectAction53.showFrame = false;
							effectGroup15.addStep(effectAction53);
							EffectAction effectAction54 = new EffectAction(
									7);
							effectAction54.increase = true;
							effectAction54.amount = 9999;
							effectAction54.allTargets = true;
							effectGroup15.addStep(effectAction54);
							// Kind 13 runs changeEnemyStat on enemy 0, with stat 8 and amount
							// 1500.
							EffectAction effectAction55 = new EffectAction(
									13);
							effectAction55.increase = true;
							effectAction55.stat = 8;
							effectAction55.amount = 1500;
							effectAction55.enemyIndex = 0;
							effectGroup15.addStep(effectAction55);
							EffectAction effectAction56 = new EffectAction(
									22);
							effectAction56.side = 1;
							effectAction56.enemyIndex = 0;
							effectAction56.action = 5;
							effectAction56.targetIndex = -1;
							effectAction56.actsAtOnce = false;
							effectGroup15.addStep(effectAction56);
							events.addElement(effectGroup15);
							
							EffectGroup effectGroup16 = new EffectGroup(
									3, -1, 0, -1, 0);
							// Kind 18 runs resetEnemies with allTargets set.
							EffectAction effectAction57 = new EffectAction(
									18);
							effectAction57.allTargets = true;
							effectGroup16.addStep(effectAction57);
							events.addElement(effectGroup16);
							
							EffectGroup effectGroup17 = new EffectGroup(
									8, -1, 0, -1, 0);
							EffectAction effectAction58 = new EffectAction(
									1);
							effectAction58.text = "坤：呜…术…的时间…快结束…了…你……你们……快…啊……";
							effectGroup17.addStep(effectAction58);
							EffectAction effectAction59 = new EffectAction(
									1);
							effectAction59.text = "奇为子：可……可恶…！";
							effectGroup17.addStep(effectAction59);
							events.addElement(effectGroup17);
							
							EffectGroup effectGroup18 = new EffectGroup(
									4, -1, 0, -1, 0);
							EffectAction effectAction60 = new EffectAction(
									18);
							effectAction60.allTargets = true;
							effectGroup18.addStep(effectAction60);
							events.addElement(effectGroup18);

							EffectGroup effectGroup19 = new EffectGroup(
									9, -1, 0, -1, 0);
							// Kind 5 runs changeAllyStatus with increase false for each listed
							// status, on every ally.
							EffectAction effectAction61 = new EffectAction(
									5);
							effectAction61.increase = false;
							effectAction61.status = 1901022;
							effectAction61.allTargets = true;
							effectGroup19.addStep(effectAction61);
							EffectAction effectAction62 = new EffectAction(
									5);
							effectAction62.increase = false;
							effectAction62.status = 1901023;
							effectAction62.allTargets = true;
							effectGroup19.addStep(effectAction62);
							EffectAction effectAction63 = new EffectAction(
									6);
							effectAction63.increase = true;
							effectAction63.amount = 999;
							effectAction63.allTargets = true;
							effectAction63.showFrame = false;
							effectGroup19.addStep(effectAction63);
							EffectAction effectAction64 = new EffectAction(
									7);
							effectAction64.increase = true;
							effectAction64.amount = 999;
							effectAction64.allTargets = true;
							effectGroup19.addStep(effectAction64);
							events.addElement(effectGroup19);
							break;
							
						case 1626059:
							EffectGroup effectGroup20 = new EffectGroup(
									0, -1, 0, -1, 0);
							EffectAction effectAction65 = new EffectAction(
									1);
							effectAction65.text = "毅水：媖大人，小的现在传授给您的是「强攻术」，请您谨记在心。";
							effectGroup20.addStep(effectAction65);
							// Kind 12 runs twice on hero 1001004: first with increase false for
							// one skill id, then with increase true for another.
							EffectAction effectAction66 = new EffectAction(
									12);
							effectAction66.increase = false;
							effectAction66.skillId = "1404002";
							effectAction66.heroId = 1001004;
							effectGroup20.addStep(effectAction66);
							EffectAction effectAction67 = new EffectAction(
									12);
							effectAction67.increase = true;
							effectAction67.skillId = "1404005";
							effectAction67.heroId = 1001004;
							effectGroup20.addStep(effectAction67);
							EffectAction effectAction68 = new EffectAction(
									22);
							effectAction68.side = 1;
							effectAction68.enemyIndex = 0;
							effectAction68.action = 1;
							effectAction68.actionId = 1402049;
							effectAction68.targetIndex = 0;
							effectAction68.actsAtOnce = true;
							effectGroup20.addStep(effectAction68);
							EffectAction effectAction69 = new EffectAction(
									1);
							effectAction69.text = "欆儿习得「强攻术」！";
							effectGroup20.addStep(effectAction69);
							// A bare kind 0 step closes the group by running endBattle.
							effectGroup20.addStep(new EffectAction(0));
							events.addElement(effectGroup20);
							break;
							
						case 1626060:
							break;
							
						case 1626061:
							break;
					}
					// Groups are installed and effectsPending is set so phase 4 walks them from
					// round 0.
					effectGroups = events;
					effectsPending = EffectGroup.hasActive(effectGroups);
					loadStep++;
					return;
				case 2:
					// The party is built after step 1, which may have reselected heroes.
					loadUnits();
					loadStep++;
					return;
				case 3:
					// Per-unit arrays use the larger side so they can be indexed by either allies
					// or monsters.
					turnCount = allyCount + monsterCount;
					turnOrder = new int[turnCount][3];
					hitFlash = new boolean[allyCount >= monsterCount ? allyCount
							: monsterCount];
					damageShown = new boolean[allyCount >= monsterCount ? allyCount
							: monsterCount];
					damageHit = new boolean[allyCount >= monsterCount ? allyCount
							: monsterCount];
					damageDisplayed = new boolean[allyCount >= monsterCount ? allyCount
							: monsterCount];
					damageRows = new int[allyCount >= monsterCount ? allyCount
							: monsterCount][5];
					// Eight digit slots per row, since layoutDigits writes from index 1.
					damageDigits = new int[allyCount >= monsterCount ? allyCount
							: monsterCount][8];
					// Monster pixel copies are filled lazily by loadActionEffect and applyEffects.
					unitPixels = new int[monsterCount][];
					battleRound = 0;
					blinkTimer = 15;
					blinkFrame = 0;
					// State 0 entry builds the first turn table now that turnOrder and both unit
					// arrays exist.
					setState((byte) 0);
					loadStep++;
					return;
				case 4:
					// Frame sizes of 0 and 0 load an image as one frame; any other size cuts it
					// into frames of that size.
					commandBarSprite = createSprite(commandBarSprite, "battle/",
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
					loadStep++;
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
					loadStep++;
					return;
				case 6:
					missSprite = createSprite(missSprite, "battle/",
							"miss.png", 0, 0);
					statusFrameSprite = createSprite(statusFrameSprite, "battle/",
							"bar.png", 0, 0);
					panelSprite = createSprite(panelSprite, "battle/",
							"state_bg.png", 0, 0);
					loadStep++;
					return;
				case 7:
					messageBoxSprite = createSprite(messageBoxSprite, "battle/",
							"msg_bg.png", 0, 0);
					listPanelSprite = createSprite(listPanelSprite, "battle/",
							"mp_cost.png", 0, 0);
					stateIconSprite = createSprite(stateIconSprite, "battle/",
							"state_icon.png", 15, 20);
					loadStep++;
					return;
				case 8:
					itemIconSprite = createSprite(itemIconSprite,
							"current/", "item_icon.png", 13, 13);
					skillIconSprite = createSprite(skillIconSprite, "current/",
							"skill_icon.png", 13, 13);
					arrowSprite = createSprite(arrowSprite, "info/",
							"info_updown.png", 11, 7);
					// The highlight fill is built once at its fixed size.
					highlightPixels = filledArray(highlightWidth,
							highlightHeight, 0x88571F0F);
					loadStep++;
					return;
				case 9:
					usableItems = new Vector();
					usableItemCounts = new Vector();
					skillList = new Vector();
					// The combat calculator and list vectors must exist before the menu first
					// runs.
					actionSelector = new GraphicsUtil();
					inventory = RPGMIDlet.instance.inventory;
					loadStep++;
					return;
				case 10:
					// A loop count of -1 loops the stage music. There is no loadStep++ here
					// because STATE_EXECUTE replaces state 0, starting in phase 4 with round 0's
					// events.
					playMusic(bgmName, -1);
					setState(STATE_EXECUTE);
					return;
				default:
					return;
				}
			}
		case STATE_MENU: {
			advanceBlinkTimer();
			return;
		}
		case STATE_EXECUTE:
			advanceBlinkTimer();
			// The blink timer runs before the turn step so icons keep cycling during animations.
			updateTurnState();
			return;
		case 3:
			return;
		case 4:
			// After 40 ticks of the fade, the battle stops.
			snapshotFrames++;
			if(snapshotFrames>40){
			stopBattle();
			System.gc();
			}
			return;
		default:
			return;
		}
	}


    /**
     * Runs the battle until stopBattle sets battleEnded. Each tick updates state, reads a key
     * action, handles it when the hold gap allows, paints by state, flushes the canvas and sleeps
     * 33 ms. An exception inside a tick is printed and the loop goes on with the next tick.
     */
    public final void runLoop() {
        while (!this.battleEnded) {
            try {
                this.updateState();
                // A key is read every tick, but it is acted on only when the gap below allows.
                int key = GameCanvas.pollKeyAction();
                int i;
                if (++this.holdTicks > 3) {
                    switch (this.state) {
                        case STATE_MENU: {
                            switch (key) {
                                default: {
                                    break;
                                }
                                // Key 2048 backs out one level in the menu.
                                case 2048: {
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 0: {
                                            // Steps back to the previous ally only if that ally
                                            // can act and is standing. Their reserved item goes
                                            // back to the inventory, because confirming again will
                                            // take it again; otherwise the cursor returns to where
                                            // it was.
                                            if (this.partyCursor > 0) {
                                                --this.partyCursor;
                                                if (BattleActionController.isReady(this.allies[this.partyCursor]) && !BattleActionController.isDead(this.allies[this.partyCursor])) {
                                                    if (this.allies[this.partyCursor].action == 2) {
                                                        int id = ItemDatabase.getItem(this.allies[this.partyCursor].actionId).id;
                                                        this.inventory.addItem(id, 1);
                                                    }
                                                } else {
                                                    ++this.partyCursor;
                                                }
                                            }
                                            this.updateLabel();
                                            break;
                                        }
                                        case 1: {
                                            // Goes back from target choice to the command bar or
                                            // to the list it came from.
                                            this.subState = this.prevSubState;
                                            this.needRedraw = true;
                                            this.drawPhase = this.subState;
                                            this.updateLabel();
                                            break;
                                        }
                                        case 2: 
                                        case 3: {
                                            this.subState = 0;
                                            this.needRedraw = true;
                                            this.drawPhase = this.subState;
                                            this.updateLabel();
                                            break;
                                        }
                                    }
                                    break;
                                }
                                // Key 256 confirms. prevSubState remembers which sub-state target
                                // choice was entered from.
                                case 256: {
                                    this.prevSubState = this.subState;
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 0: {
                                            switch (this.menuCursor) {
                                                default: {
                                                    break;
                                                }
                                                case 0: {
                                                    // The attack command aims at the first standing,
                                                    // visible monster.
                                                    this.targetCursor = 0;
                                                    while (BattleActionController.isDead(this.enemies[this.targetCursor]) || !this.enemies[this.targetCursor].sprite.isVisible()) {
                                                        ++this.targetCursor;
                                                    }
                                                    this.targetMode = 5;
                                                    this.subState = 1;
                                                    this.updateLabel();
                                                    break;
                                                }
                                                case 1: {
                                                    this.subState = 2;
                                                    this.needRedraw = true;
                                                    this.drawPhase = 2;
                                                    BattleCharacter hero = this.allies[this.partyCursor].stats;
                                                    this.skillList.removeAllElements();
                                                    // The list is rebuilt from the hero's skill ids
                                                    // every time it opens.
                                                    int count = hero.getSkills().size();
                                                    for (i = 0; i < count; ++i) {
                                                        Skill skill = new Skill(Integer.parseInt((String)hero.getSkills().elementAt(i)));
                                                        this.skillList.addElement(skill);
                                                    }
                                                    this.skillCount = this.skillList.size();
                                                    // The page count is rounded up: 7 skills at 5 per
                                                    // page give 1, then 2. An empty list keeps 1 page.
                                                    this.skillPageCount = this.skillList.size() > 0 ? this.skillList.size() / this.skillsPerPage : 1;
                                                    if (this.skillList.size() % this.skillsPerPage != 0) {
                                                        ++this.skillPageCount;
                                                    }
                                                    this.skillPage = 0;
                                                    this.skillCursorIndex = 0;
                                                    if (this.skillList.size() <= 0) break;
                                                    this.updateLabel();
                                                    break;
                                                }
                                                case 2: {
                                                    this.subState = 3;
                                                    this.needRedraw = true;
                                                    this.drawPhase = 3;
                                                    this.refreshUsableItems();
                                                    // An empty item list stays open showing nothing, and
                                                    // its label keeps the last text.
                                                    if (this.usableItems.size() <= 0) break;
                                                    this.updateLabel();
                                                    break;
                                                }
                                                case 3: {
                                                    // escapeAttempt stays set even when escape is
                                                    // blocked; moving the command cursor clears it.
                                                    this.escapeAttempt = true;
                                                    if (this.escapeDisabled) {
                                                        try {
                                                            this.message = GameText.cannotEscape();
                                                        }
                                                        catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        break;
                                                    }
                                                    this.escapeAttempt = true;
                                                    // The outcome is rolled now and shown when
                                                    // STATE_EXECUTE starts. Every ally's command becomes
                                                    // escape.
                                                    this.escapeSucceeded = GraphicsUtil.tryEscape(this.allies, this.enemies);
                                                    for (int i2 = 0; i2 < this.allyCount; ++i2) {
                                                        // an item chosen this round goes back to the inventory
                                                        if (i2 < this.partyCursor && this.allies[i2].action == 2) {
                                                            this.inventory.addItem(this.allies[i2].actionId, 1);
                                                        }
                                                        this.allies[i2].action = 3;
                                                    }
                                                    this.setState(STATE_EXECUTE);
                                                    break;
                                                }
                                                case 4: {
                                                    // Auto battle: every ally attacks target 0 with its
                                                    // attack skill, and items already reserved by
                                                    // earlier allies are returned. Phase 0 moves a
                                                    // fallen target on to the next standing one.
                                                    this.autoBattle = true;
                                                    for (int i3 = 0; i3 < this.allyCount; ++i3) {
                                                        if (i3 < this.partyCursor && this.allies[i3].action == 2) {
                                                            this.inventory.addItem(this.allies[i3].actionId, 1);
                                                        }
                                                        this.allies[i3].action = 0;
                                                        this.allies[i3].actionId = this.allies[i3].stats.getAttackSkill();
                                                        this.allies[i3].target = 0;
                                                    }
                                                    this.setState(STATE_EXECUTE);
                                                }
                                            }
                                            break;
                                        }
                                        case 1: {
                                            BattleEffect member = this.allies[this.partyCursor];
                                            // The menu position doubles as the action code.
                                            member.action = (byte)this.menuCursor;
                                            member.target = this.targetCursor;
                                            if (member.action == 2) {
                                                // Mode 1 needs a standing ally and mode 3 a fallen
                                                // one. A wrong target shows a message and keeps
                                                // target choice open, with back leading to the list.
                                                if (this.pendingItem.targetMode == 1) {
                                                    if (BattleActionController.isDead(this.allies[this.targetCursor])) {
                                                        this.message = GameText.invalidTarget();
                                                        this.prevSubState = 3;
                                                        break;
                                                    }
                                                } else if (this.pendingItem.targetMode == 3 && !BattleActionController.isDead(this.allies[this.targetCursor])) {
                                                    this.message = GameText.invalidTarget();
                                                    this.prevSubState = 3;
                                                    break;
                                                }
                                            } else if (member.action == 1) {
                                                if (this.pendingSkill.targetMode == 1 && BattleActionController.isDead(this.allies[this.targetCursor])) {
                                                    this.message = GameText.invalidTarget();
                                                    this.prevSubState = 2;
                                                    break;
                                                }
                                                if (this.pendingSkill.targetMode == 3 && !BattleActionController.isDead(this.allies[this.targetCursor])) {
                                                    this.message = GameText.invalidTarget();
                                                    this.prevSubState = 2;
                                                    break;
                                                }
                                            }
                                            // The item is taken from the inventory now.
                                            // STATE_EXECUTE returns it before use so phase 1 can
                                            // take it again.
                                            if (member.action == 2) {
                                                this.inventory.removeItem(this.pendingItem.id, 1);
                                                member.actionId = this.pendingItem.id;
                                                this.pendingItem = null;
                                            } else if (member.action == 0) {
                                                member.actionId = member.stats.getAttackSkill();
                                            } else if (member.action == 1) {
                                                member.actionId = this.pendingSkill.id;
                                                this.pendingSkill = null;
                                            }
                                            // Moves to the next ally who can act and is standing;
                                            // after the last one the round runs.
                                            do {
                                                this.subState = 0;
                                                if (this.partyCursor == this.allyCount - 1) {
                                                    this.setState(STATE_EXECUTE);
                                                    break;
                                                }
                                                ++this.partyCursor;
                                            } while (!BattleActionController.isReady(this.allies[this.partyCursor]) || BattleActionController.isDead(this.allies[this.partyCursor]));
                                            this.updateLabel();
                                            // The command cursor starts on the first command for
                                            // the next ally.
                                            this.menuCursor = 0;
                                            this.needRedraw = true;
                                            this.drawPhase = this.subState;
                                            break;
                                        }
                                        case 2: {
                                            // A skill can be selected only with enough MP;
                                            // otherwise the key does nothing.
                                            if (this.skillList.size() > 0) {
                                                this.pendingSkill = (Skill)this.skillList.elementAt(this.skillCursorIndex);
                                                this.targetMode = this.pendingSkill.targetMode;
                                                if (this.allies[this.partyCursor].stats.getMp() >= this.pendingSkill.mpCost) {
                                                    this.targetCursor = 0;
                                                    // For a monster target, the cursor starts on the
                                                    // first standing, visible monster.
                                                    if (this.targetMode == 5) {
                                                        while (BattleActionController.isDead(this.enemies[this.targetCursor]) || !this.enemies[this.targetCursor].sprite.isVisible()) {
                                                            ++this.targetCursor;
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
                                            // Items have no cost check, only a non-empty list.
                                            if (this.usableItems.size() <= 0) break;
                                            this.pendingItem = (Item)this.usableItems.elementAt(this.itemCursorIndex);
                                            this.targetMode = this.pendingItem.targetMode;
                                            this.targetCursor = 0;
                                            if (this.targetMode == 5) {
                                                while (BattleActionController.isDead(this.enemies[this.targetCursor]) || !this.enemies[this.targetCursor].sprite.isVisible()) {
                                                    ++this.targetCursor;
                                                }
                                            }
                                            this.subState = 1;
                                            this.updateLabel();
                                            this.needRedraw = true;
                                            this.drawPhase = 0;
                                        }
                                    }
                                    break;
                                }
                                // Key 32 steps forward: to the next command (wrapping from 4 to
                                // 0), the next target (wrapping), or the next list entry (clamped
                                // at the end).
                                case 32: {
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 0: {
                                            if (++this.menuCursor > 4) {
                                                this.menuCursor = 0;
                                            }
                                            // Moving off the escape command clears the attempt
                                            // flag and restores the label.
                                            if (!this.escapeAttempt) break;
                                            this.updateLabel();
                                            this.escapeAttempt = false;
                                            break;
                                        }
                                        case 1: {
                                            // Monster targets wrap and skip fallen or hidden ones.
                                            // Ally targets cycle only in the single-ally modes.
                                            if (this.targetMode == 5) {
                                                do {
                                                    if (++this.targetCursor <= this.monsterCount - 1) continue;
                                                    this.targetCursor = 0;
                                                } while (BattleActionController.isDead(this.enemies[this.targetCursor]) || !this.enemies[this.targetCursor].sprite.isVisible());
                                            } else if ((this.targetMode == 1 || this.targetMode == 3) && ++this.targetCursor > this.allyCount - 1) {
                                                this.targetCursor = 0;
                                            }
                                            this.updateLabel();
                                            break;
                                        }
                                        case 2: {
                                            ++this.skillCursorIndex;
                                            if (this.skillCursorIndex > this.skillCount - 1) {
                                                this.skillCursorIndex = this.skillCount - 1;
                                                this.skillPage = this.skillPageCount - 1;
                                            } else {
                                                // The page follows the cursor: index 5 at 5 per page
                                                // is page 1.
                                                this.skillPage = this.skillCursorIndex / this.skillsPerPage;
                                            }
                                            this.needRedraw = true;
                                            break;
                                        }
                                        case 3: {
                                            ++this.itemCursorIndex;
                                            if (this.itemCursorIndex > this.itemCount - 1) {
                                                this.itemCursorIndex = this.itemCount - 1;
                                                this.itemPage = this.itemPageCount - 1;
                                            } else {
                                                this.itemPage = this.itemCursorIndex / this.itemsPerPage;
                                            }
                                            this.needRedraw = true;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                // Key 4 mirrors key 32 backwards: the command wraps from 0 to 4
                                // and list cursors clamp at 0.
                                case 4: {
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 0: {
                                            if (--this.menuCursor < 0) {
                                                this.menuCursor = 4;
                                            }
                                            if (!this.escapeAttempt) break;
                                            this.updateLabel();
                                            this.escapeAttempt = false;
                                            break;
                                        }
                                        case 1: {
                                            if (this.targetMode == 5) {
                                                do {
                                                    if (--this.targetCursor >= 0) continue;
                                                    this.targetCursor = this.monsterCount - 1;
                                                } while (BattleActionController.isDead(this.enemies[this.targetCursor]) || !this.enemies[this.targetCursor].sprite.isVisible());
                                            } else if ((this.targetMode == 1 || this.targetMode == 3) && --this.targetCursor < 0) {
                                                this.targetCursor = this.allyCount - 1;
                                            }
                                            this.updateLabel();
                                            break;
                                        }
                                        case 2: {
                                            --this.skillCursorIndex;
                                            if (this.skillCursorIndex < 0) {
                                                this.skillCursorIndex = 0;
                                                this.skillPage = 0;
                                            } else {
                                                this.skillPage = this.skillCursorIndex / this.skillsPerPage;
                                            }
                                            this.needRedraw = true;
                                            break;
                                        }
                                        case 3: {
                                            --this.itemCursorIndex;
                                            if (this.itemCursorIndex < 0) {
                                                this.itemCursorIndex = 0;
                                                this.itemPage = 0;
                                            } else {
                                                this.itemPage = this.itemCursorIndex / this.itemsPerPage;
                                            }
                                            this.needRedraw = true;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                // Key 64 moves one grid row forward in the lists, wrapping to the
                                // first entry past the end, and moves forward like key 32 in
                                // target choice.
                                case 64: {
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 1: {
                                            if (this.targetMode == 5) {
                                                do {
                                                    if (++this.targetCursor <= this.monsterCount - 1) continue;
                                                    this.targetCursor = 0;
                                                } while (BattleActionController.isDead(this.enemies[this.targetCursor]) || !this.enemies[this.targetCursor].sprite.isVisible());
                                            } else if ((this.targetMode == 1 || this.targetMode == 3) && ++this.targetCursor > this.allyCount - 1) {
                                                this.targetCursor = 0;
                                            }
                                            this.updateLabel();
                                            break;
                                        }
                                        case 2: {
                                            // The last slot of a skill page moves one entry onto
                                            // the next page; other slots jump by the column count.
                                            // With 5 per page and 2 columns, index 4 goes to 5 and
                                            // index 2 goes to 4.
                                            if (this.skillCursorIndex > 0 && (this.skillCursorIndex + 1) % this.skillsPerPage == 0) {
                                                ++this.skillCursorIndex;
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
                                        }
                                        case 3: {
                                            // Item pages hold an even count in two columns, so a
                                            // plain jump by the column count stays aligned.
                                            this.itemCursorIndex += this.listColumns;
                                            if (this.itemCursorIndex > this.itemCount - 1) {
                                                this.itemCursorIndex = 0;
                                                this.itemPage = 0;
                                            } else {
                                                this.itemPage = this.itemCursorIndex / this.itemsPerPage;
                                            }
                                            this.needRedraw = true;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                // Key 2 moves one grid row back, wrapping to the last entry below
                                // zero, and moves backward like key 4 in target choice.
                                case 2: {
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 1: {
                                            if (this.targetMode == 5) {
                                                do {
                                                    if (--this.targetCursor >= 0) continue;
                                                    this.targetCursor = this.monsterCount - 1;
                                                } while (BattleActionController.isDead(this.enemies[this.targetCursor]) || !this.enemies[this.targetCursor].sprite.isVisible());
                                            } else if ((this.targetMode == 1 || this.targetMode == 3) && --this.targetCursor < 0) {
                                                this.targetCursor = this.allyCount - 1;
                                            }
                                            this.updateLabel();
                                            break;
                                        }
                                        case 2: {
                                            // The first slot of a later skill page steps back one
                                            // entry to the previous page; other slots jump back a
                                            // row. Index 5 goes to 4, and index 7 goes to 5.
                                            if (this.skillCursorIndex > 0 && this.skillCursorIndex % this.skillsPerPage == 0) {
                                                --this.skillCursorIndex;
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
                                        }
                                        case 3: {
                                            this.itemCursorIndex -= this.listColumns;
                                            if (this.itemCursorIndex < 0) {
                                                this.itemCursorIndex = this.itemCount - 1;
                                                this.itemPage = this.itemPageCount - 1;
                                            } else {
                                                this.itemPage = this.itemCursorIndex / this.itemsPerPage;
                                            }
                                            this.needRedraw = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case STATE_EXECUTE: {
                            // Key 2048 during execution ends auto battle, so the menu returns at
                            // the next round end.
                            if (key == 2048 && this.autoBattle) {
                                this.autoBattle = false;
                            }
                            // Revive offer: key 512 tries a purchase with a price argument of 200,
                            // and on success restores every ally to full HP and MP. Key 2048
                            // declines and switches to the wipe-out state.
                            if (!reviveOffered) break;
                            if (key == 512 && (i = PurchaseScreen.tryPurchase(this.gameCanvas, "\u6b7b\u4ea1\u590d\u6d3b", PurchaseScreen.moneyCode, 200) ? 1 : 0) != 0) {
                                for (int i4 = 0; i4 < this.allyCount; ++i4) {
                                    this.allies[i4].stats.setHp(this.allies[i4].getMaxHp());
                                    this.allies[i4].stats.setMp(this.allies[i4].getMaxMp());
                                    this.allies[i4].refresh();
                                }
                                reviveOffered = false;
                                this.needRedraw = true;
                            }
                            if (key != 2048) break;
                            reviveOffered = false;
                            this.setState((byte)4);
                            break;
                        }
                        case 3: {
                            // Any key advances the reward log; past the last line the battle
                            // stops.
                            if (key == 0) break;
                            ++this.messageIndex;
                            if (this.messageIndex > this.messageLog.size() - 1) {
                                this.stopBattle();
                                System.gc();
                            }
                            // The level-up music plays when the log reaches levelUpMessageIndex.
                            if (this.messageIndex != this.levelUpMessageIndex) break;
                            this.playMusic("2201005.mid", 1);
                        }
                    }
                    // Only a real key restarts the hold gap.
                    if (key != 0) {
                        this.holdTicks = 0;
                    }
                }
                switch (this.state) {
                    case 0: {
                        // Loading paints 22 stripes 10 pixels apart, each loadStep pixels tall, so
                        // by step 10 they cover all 220 rows. This happens only when mode is 2.
                        if (this.mode == 1 || this.mode != 2) {
                            break;
                        }
                        this.graphics.setColor(0);
                        for (i = 0; i < 22; ++i) {
                            this.graphics.fillRect(SoundManager.backgroundX, SoundManager.backgroundY + i * 10, 176, this.loadStep);
                        }
                        break;
                    }
                    case STATE_MENU: 
                    case STATE_EXECUTE: 
                    case 3: {
                        this.paint();
                        break;
                    }
                    case 4: {
                        // For the first eight wipe-out ticks the screen paints normally. After
                        // that, every third tick lays snapshotPixels over the screen with alpha,
                        // building up the fade.
                        if (this.snapshotFrames <= 8) {
                            this.paint();
                            break;
                        }
                        if (this.snapshotFrames % 3 != 0) break;
                        this.graphics.drawRGB(this.snapshotPixels, 0, this.snapshotWidth, SoundManager.backgroundX, SoundManager.backgroundY, this.snapshotWidth, this.snapshotHeight, true);
                    }
                }
            }
            catch (Exception e) {
                System.err.println("run err!");
                e.printStackTrace();
            }
            // The canvas is flushed even after a failed tick.
            this.gameCanvas.flushScreen();
            try {
                // A 33 ms sleep gives roughly 30 ticks per second. An interrupt just starts the
                // next tick.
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
                // Bubble sort, fastest first. It swaps only when the next row is strictly faster,
                // so equal speeds keep their fill order.
                for (int i = 0; i < this.turnCount - 1; ++i) {
                    for (int j = 0; j < this.turnCount - 1 - i; ++j) {
                        if (this.turnOrder[j][2] >= this.turnOrder[j + 1][2]) continue;
                        int[] temp = this.turnOrder[j];
                        this.turnOrder[j] = this.turnOrder[j + 1];
                        this.turnOrder[j + 1] = temp;
                    }
                }
                break;
            }
            case 1: {
                // A speed of 0 marks a free row while units are placed.
                for (int i = 0; i < this.turnCount; ++i) {
                    this.turnOrder[i][2] = 0;
                }
                for (int i = 0; i < this.turnCount; ++i) {
                    int index;
                    // Each unit starts at a random row and probes forward, wrapping, to the first
                    // free row. With four rows and rows 1 and 2 taken, a start at row 1 lands on
                    // row 3.
                    for (index = (SoundManager.random.nextInt() >>> 16) % this.turnCount; this.turnOrder[index][2] != 0; index = (index + 1) % this.turnCount) {
                    }
                    if (i < this.allyCount) {
                        this.turnOrder[index][0] = 0;
                        this.turnOrder[index][1] = i;
                        this.turnOrder[index][2] = this.allies[i].getSpeed();
                        continue;
                    }
                    this.turnOrder[index][0] = 1;
                    this.turnOrder[index][1] = i - this.allyCount;
                    this.turnOrder[index][2] = this.enemies[i - this.allyCount].getSpeed();
                }
                break;
            }
            case 2: {
                for (int i = 0; i < this.turnCount; ++i) {
                    if (i < this.allyCount) {
                        this.turnOrder[i][0] = 0;
                        this.turnOrder[i][1] = i;
                        this.turnOrder[i][2] = this.allies[i].getSpeed();
                        // Speed varies by -20 to +20 percent, truncated toward zero: speed 50 with
                        // +13 becomes 50 + 650 / 100 = 56.
                        this.turnOrder[i][2] += this.turnOrder[i][2] * ((SoundManager.random.nextInt() >>> 16) % 41 - 20) / 100;
                        continue;
                    }
                    this.turnOrder[i][0] = 1;
                    this.turnOrder[i][1] = i - this.allyCount;
                    this.turnOrder[i][2] = this.enemies[i - this.allyCount].getSpeed();
                    this.turnOrder[i][2] += this.turnOrder[i][2] * ((SoundManager.random.nextInt() >>> 16) % 41 - 20) / 100;
                }
                break;
            }
            case 3: {
                // Same jitter, but with monsters filling the first rows.
                for (int i = 0; i < this.turnCount; ++i) {
                    if (i < this.monsterCount) {
                        this.turnOrder[i][0] = 1;
                        this.turnOrder[i][1] = i;
                        this.turnOrder[i][2] = this.enemies[i].getSpeed();
                        this.turnOrder[i][2] += this.turnOrder[i][2] * ((SoundManager.random.nextInt() >>> 16) % 41 - 20) / 100;
                        continue;
                    }
                    this.turnOrder[i][0] = 0;
                    this.turnOrder[i][1] = i - this.monsterCount;
                    this.turnOrder[i][2] = this.allies[i - this.monsterCount].getSpeed();
                    this.turnOrder[i][2] += this.turnOrder[i][2] * ((SoundManager.random.nextInt() >>> 16) % 41 - 20) / 100;
                }
            }
        }
    }

    /**
     * Replaces the current music with a MIDI file from /voice/battle/music/. A loopCount of 1
     * plays once and -1 loops. With sound off nothing is touched, and a load failure is printed.
     */
    private void playMusic(String fileName, int loopCount) {
        if (OptionsScreen.soundEnabled) {
            stopMusic();
            try {
                InputStream stream = this.getClass().getResourceAsStream(new StringBuffer().append("/voice/battle/music/").append(fileName).toString());
                this.bgm = Manager.createPlayer(stream, "audio/midi");
                this.bgm.prefetch();
                this.bgm.setLoopCount(loopCount);
                // Volume is taken from the options screen each time music starts.
                VolumeControl volume = (VolumeControl) this.bgm.getControl("VolumeControl");
                volume.setLevel(OptionsScreen.getVolume());
                this.bgm.start();
                // The stream is closed once the player has prefetched and started.
                stream.close();
                return;
            } catch (Exception e) {
                System.err.println(new
                        StringBuffer().append("load background music err ").append(fileName).toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the given sprite untouched when it is not null, so callers that want a new image
     * null their field first. Otherwise it loads /images/ + path + imgName, as one frame when both
     * frame sizes are 0 or cut into frames otherwise. A load failure prints the error and returns
     * null.
     */
    public static TopLeftSprite createSprite(TopLeftSprite sprite, String path, String imgName, int frameWidth, int frameHeight) {
        StringBuffer fullPath = new StringBuffer();
        fullPath.append("/images/");
        fullPath.append(path);
        fullPath.append(imgName);
        Image img = null;
        if (sprite != null) {
            return sprite;
        }
        try {
            if (frameWidth == 0 && frameHeight == 0) {
                sprite = new TopLeftSprite(Image.createImage(fullPath.toString()));
            } else {
                img = Image.createImage(fullPath.toString());
                sprite = new TopLeftSprite(img, frameWidth, frameHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sprite;
    }

    /**
     * Draws a bar of one-pixel columns whose length is value over max scaled to 52 pixels, with
     * end frames at each side and middle frames between. 150 of 200 gives 150 * 10000 / 200 =
     * 7500, then 7500 * 52 / 10000 = 39 columns. A value of 0 draws nothing.
     */
    private static void drawGauge(Graphics g, TopLeftSprite sprite, int value, int max, int x, int y, int maxLength) {
        // Scaling through 10000 first keeps two decimal places of the ratio in integer maths.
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

    /**
     * Returns a new array of width * height copies of value, used for the fixed overlay fills.
     */
    private static int[] filledArray(int width, int height, int value) {
        int[] values = new int[width * height];
        for (int i = 0; i < values.length; i++) {
            values[i] = value;
        }
        return values;
    }

    /**
     * Per-digit vertical offsets for a number popup, by digit count (the column, 0 for a miss) and
     * frames left (the row); paint multiplies them by 3. Rows outside a table return null, so
     * nothing is drawn on those ticks. The values rise and fall so wider numbers ripple digit by
     * digit.
     */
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

    /**
     * Draws a non-negative number right-aligned at offsetX, one sprite frame per decimal digit,
     * each step being the sprite width plus gap. 123 with 7-pixel digits and gap -1 starts at
     * offsetX - 18 and draws at offsets -18, -12 and -6.
     */
    private static void drawNumber(Graphics g, TopLeftSprite sprite, int number, int offsetX, int offsetY, int gap, int anchor) {
        int left = 0;
        int digitCount = 0;
        int rest = number;
        while (true) {
            // Counts the digits, at least one, so 0 draws a single digit.
            digitCount++;
            rest /= 10;
            if (rest == 0) {
                // right-aligned: the number ends at offsetX
                left = offsetX - digitCount * (sprite.getWidth() + gap);
                String numStr = String.valueOf(number);
                int pos = 0;
                for (int len = numStr.length(); pos < len; pos++) {
                    // Each character of the decimal string selects the matching sprite frame.
                    sprite.setFrame(Integer.valueOf(numStr.substring(pos, pos + 1)).intValue());
                    sprite.setPosition(left + pos * (sprite.getWidth() + gap), offsetY);
                    sprite.paint(g);
                }
                return;
            }
        }
    }

    /**
     * Reads a monster image into an ARGB array. Pixels equal to -1 get the same value with the top
     * byte cleared, which drawRGB with alpha processing shows as transparent. The rest are
     * recolored when forcedColor is not 0. Each call loads a new array, so recoloring or fading
     * one copy never touches another.
     */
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

    /**
     * Replaces every pixel with non-zero alpha by color, in place, and keeps transparent pixels,
     * so the image becomes a flat silhouette of that value.
     */
    private static int[] recolor(int[] pixels, int color) {
        for (int i = 0; i < pixels.length; i++) {
            int alpha = pixels[i] >>> 24;
            if (alpha != 0) {
                pixels[i] = color;
            }

        }
        return pixels;
    }

    /**
     * Lowers the alpha of each non-transparent pixel by amount, floored at 0, and keeps the RGB
     * bits. It works in place and returns the same array; alpha 120 with amount 50 becomes 70.
     */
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

    /**
     * Ends the battle: fallen members are raised to 1 HP, the music stops, and runLoop exits after
     * this tick.
     */
    final void stopBattle() {
        for (int i = 0; i < allyCount; i++) {
            if (isDead(allies[i]))
                allies[i].stats.setHp(1);
        }
        stopMusic();
        battleEnded = true;
    }

    /**
     * Stops and closes the player unless it is already closed. A stop failure is printed, but
     * close still runs.
     */
    private void stopMusic() {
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
    /**
     * Monster target choice with a roll of 1 to 100. Below 40 it picks index roll % count; 40 to
     * 69 picks the standing unit with the most HP; 70 and up picks the one with the least. With
     * three units, a roll of 25 picks index 1. A fallen pick is moved on in phase 0.
     */
    private static int pickTarget(BattleEffect[] units) {
        int roll = (random.nextInt() >>> 16) % 100 + 1;
        int target = 0;
        if (roll < 40) {
            target = roll % units.length;
        } else if (roll >= 40 && roll < 70) {
            for (int i = 0; i < units.length; i++) {
                // Comparisons start from index 0 whatever that unit's state.
                if (units[i].getCondition() != 2 && units[i].stats.getHp() > units[target].stats.getHp()) {
                    target = i;
                }
            }
        } else {
            for (int i = 0; i < units.length; i++) {
                if (units[i].getCondition() != 2 && units[i].stats.getHp() < units[target].stats.getHp()) {
                    target = i;
                }
            }
        }
        return target;
    }

    /**
     * Scans /text/monster for monsterId and fills a BattleCharacter from its record, also setting
     * the unit's bounds. The file starts with one int, then records headed by their id, and ends
     * at id -1. Experience and gold are scaled to two thirds with a minimum of 1: 10 gives 20 / 3
     * = 6, and 1 gives 1. A missing file returns null; an id not found returns an empty character.
     */
    public static BattleCharacter loadMonsterData(int monsterId, BattleEffect unit) {
        InputStream is = instance.getClass().getResourceAsStream("/text/monster");
        if (is == null) {
            return null;
        }
        DataInputStream dis = new DataInputStream(is);
        BattleCharacter monster = new BattleCharacter();
        try {
            // The leading int is read and discarded.
            dis.readInt();
            while (true) {
                int id = dis.readInt();
                if (id == -1) {
                    break;
                }
                if (id == monsterId) {
                    monster.setId(id);
                    monster.imageFile= dis.readUTF();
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
                    int exp = dis.readInt();
                    int scaledExp = ((exp << 1) / 3) < 1 ? 1 : ((exp << 1) / 3);
                    monster.setExp(scaledExp);
                    int gold = dis.readInt();
                    int scaledGold = ((gold << 1) / 3) < 1 ? 1 : ((gold << 1) / 3);
                    monster.setGold(scaledGold);
                    // Bounds are stored in file order and moved by the screen offset later, in
                    // load step 0.
                    int[] bounds = {dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()};
                    if (unit != null) {
                        unit.setBounds(bounds);
                    }
                    // Three skill slots, each an id and a weight, with -1 marking an empty slot.
                    // The first filled slot becomes the attack skill, which setState relies on
                    // when it treats skill index 0 as a plain attack.
                    for (int slot = 0, index = 0; slot < 3; slot++) {
                        int skillId = dis.readInt();
                        int weight = dis.readInt();
                        if (skillId != -1) {
                            monster.getSkills().addElement(String.valueOf(skillId));
                            monster.getActionWeights().addElement(new Integer(weight));
                            if (index == 0) {
                                monster.setAttackSkill(skillId);
                            }
                            index++;
                        }
                    }
                    // Two drop slots stored as id and chance strings, read back in pairs on
                    // victory.
                    for (int slot = 0; slot < 2; slot++) {
                        int itemId = dis.readInt();
                        int chance = dis.readInt();
                        if (itemId != -1) {
                            monster.getDrops().addElement(String.valueOf(itemId));
                            monster.getDrops().addElement(String.valueOf(chance));
                        }
                    }
                    break;
                }
                // skip the rest of this monster's record
                dis.readUTF();
                dis.readUTF();
                // Skips the 31 ints after the two strings: 15 stats, experience, gold, 4 bounds, 6
                // skill ints and 4 drop ints, 124 bytes in all.
                dis.skipBytes(31 << 2);
            }
        } catch (IOException ex) {
            System.err.println("dis read int err!!");
            ex.printStackTrace();
        }
        // The stream is closed on every path that opened it, whether or not the monster was found.
        try {
            dis.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return monster;
    }
}
