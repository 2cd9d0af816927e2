/*
 * Runs one turn-based battle, from loading through to the win, defeat or escape that ends it. Each
 * pass of gameLoop calls update, handles at most one key action, paints according to state,
 * flushes the screen and sleeps 33 ms. update loads one step per call while state is 0 and
 * otherwise drives runStateMachine, whose phase field walks one unit at a time through target
 * choice, animation, damage numbers and the move to the next row of turnOrder. setState switches
 * between loading, command entry, action rounds, victory messages and the defeat fade, and does
 * the setup for each, such as enemy skill picks, turn ordering and rewards. Command entry fills
 * each party member's action, actionId and target, which setState(2) and phase 0 read back, and
 * the scripted event groups built for the chosen stage run in phase 4 before every unit acts.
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

// The battle screen: its fighters, phases and drawing state.
public final class BattleScene implements SoundManager {
   /**
    * Both constructors set this to the newest scene. The static loadMonsterData goes through it to
    * reach the class for resource lookups, so a scene must exist before monster data is read.
    */
   public static BattleScene instance;
   private boolean debugKeysEnabled = false;
   /**
    * Set only by endBattle. gameLoop keeps iterating until it becomes true, so setting it is the
    * one way out of the loop.
    */
   private boolean battleEnded;
   /**
    * Candidate stage ids. The chosen one becomes teamNo and selects a case in both the stage table
    * and the script table inside update.
    */
   private int[] teamIds;
   /**
    * Relative weights matching teamIds by index. Only the four-argument constructor sets it, and
    * only pickTeamId reads it.
    */
   private int[] teamWeights;
   /**
    * Frames since the last non-zero key action was handled. gameLoop ignores input until this
    * exceeds 3, which gives a short delay between presses.
    */
   private int holdTicks = 0;
   /**
    * Top-level state: 0 loading, 1 command entry, 2 running actions, 3 victory messages, 4 defeat
    * fade. setState changes it and runs the setup for the new value; update, render and gameLoop
    * all switch on it.
    */
   byte state;
   /**
    * Step inside command entry: 0 the five-entry command bar, 1 target choice, 2 skill list, 3
    * item list. render, updateLabel and the key handler all switch on it, so a new step needs a
    * case in each.
    */
   private byte subState;
   /**
    * Saved on each confirm press so that backing out of target choice returns to the list (2 or 3)
    * or the command bar (0) it came from. An invalid target rewrites it so back returns to the
    * right list.
    */
   private byte prevSubState;
   /**
    * Step of runStateMachine within state 2: 0 pick unit and target, 1 start its action, 2 wait
    * for animation and numbers, 3 advance turnIndex, 4 run scripted event groups, 5 wait 500 ms
    * for an escape result.
    */
   byte phase;
   /**
    * Items the party may use in battle, parallel by index with usableItemCounts;
    * refreshUsableItems rebuilds both when the item list is opened.
    */
   private Vector usableItems;
   private Vector usableItemCounts;
   /**
    * Skills of the member now entering commands, rebuilt from that hero's skill ids each time the
    * skill list is opened.
    */
   private Vector skillList;
   /**
    * True while effectList still holds an active group. Phase 4 walks the groups only when this is
    * set, then recomputes it.
    */
   private boolean effectsPending;
   /**
    * Requests a repaint of the status panel. render draws the panel only on frames where this is
    * set and clears it afterwards.
    */
   boolean needRedraw;
   /**
    * What the status panel shows when redrawn: 0 party HP and MP, 2 the skill list, 3 the item
    * list.
    */
   private byte drawPhase;
   int partySize;
   int monsterCount;
   /**
    * Stage id picked from teamIds; update matches it against the stage table in loading step 0 and
    * the script table in step 1.
    */
   private int teamNo;
   /**
    * Scripted event groups for this stage, built in loading step 1 and run in phase 4.
    */
   private Vector effectList;
   /**
    * Works out and applies action results: prepareDamageDisplay calls calculate for each target,
    * and applyPendingAction calls apply once the numbers have finished.
    */
   private GraphicsUtil actionSelector;
   BattleEffect[] party;
   BattleEffect[] monsters;
   /**
    * The unit whose turnOrder row is running. Phase 0 sets it, and the later phases, loadEffect
    * and prepareDamageDisplay read its action, actionId and target.
    */
   private BattleEffect activeUnit;
   Inventory inventory;
   /**
    * Sprite fields stay null until loading steps 4 to 8 fill them. loadSprite returns a non-null
    * sprite unchanged, so a field must be nulled before a new image can be loaded into it.
    */
   private TopLeftSprite commandBarImg;
   private TopLeftSprite commandSelectImg;
   private TopLeftSprite fingerImg;
   TopLeftSprite backgroundImg;
   private TopLeftSprite barBlueImg;
   private TopLeftSprite barRedImg;
   /**
    * Digit sheets: drawNumber uses a digit's value as the frame number, so frame n of each sheet
    * must show digit n.
    */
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
   /**
    * Images of the running animation; phase 2 nulls both when actionFrames reaches 0 so loadEffect
    * can load the next action's images.
    */
   private TopLeftSprite actionEffectImg;
   private TopLeftSprite targetEffectImg;
   /**
    * Hit images for an enemy's action, one slot per party member. loadEffect fills them and phase
    * 2 drops the array when the animation ends.
    */
   private TopLeftSprite[] multiEffectImgs;
   /**
    * Frames left in the current action's animation, taken from slot 0 of the effect table. Phase 2
    * decrements it each frame, shows the numbers when it reaches 0, and moves on once it is
    * negative and nothing else is pending.
    */
   private int actionFrames;
   /**
    * Command bar position 0 to 4. When a target is confirmed the value is stored as the action
    * code, so 0 attack, 1 skill and 2 item must stay in that order.
    */
   private int menuCursor;
   private int partyCursor;
   private int targetCursor;
   /**
    * Target shape of the pending skill or item: 1 one living ally, 2 all living allies, 3 one
    * fallen ally, 4 all fallen allies, 5 one monster, 6 all visible monsters. Modes 1 to 4 index
    * party and 5 and 6 index monsters, whoever the actor is.
    */
   private int targetMode;
   /**
    * Side of activeUnit, 0 party and 1 enemy. It selects the animation call in render and the side
    * test for skipped turns in phase 0.
    */
   private int actorSide;
   private String messageText;
   private boolean autoBattle;
   /**
    * When true the escape command only shows a refusal message and command entry stays open.
    */
   boolean escapeDisabled;
   /**
    * Result of the party's escape roll, decided when the command is chosen and acted on in phase 5
    * after the 500 ms message.
    */
   public boolean escapeSucceeded;
   /**
    * Result of an enemy's escape roll; phase 5 hides that enemy's sprite when it is true.
    */
   private boolean monsterEscaped;
   /**
    * Set when the party picks escape; setState(2) then goes to phase 5 instead of running turns.
    * Moving along the command bar clears it.
    */
   private boolean escapeAttempt;
   /**
    * Start of the 500 ms message pause in phase 5. actionNowTime holds the latest clock reading,
    * which render also compares against it.
    */
   private long actionStartTime;
   private long actionNowTime;
   /**
    * Which side loses its turns this round: 0 none, 2 the party after a failed escape; phase 0
    * also tests 1 for enemies. setState(0) and the start of each command entry reset it to 0.
    */
   private byte skippedSide;
   /**
    * MIDI player for the current music. playMusic replaces it and stopMusic closes and clears it.
    */
   Player bgmPlayer;
   /**
    * Translucent fill drawn behind the highlighted list entry, highlightWidth by highlightHeight
    * pixels, built in loading step 8.
    */
   private int[] selectHighlightPixels;
   private int highlightWidth = 73;
   private int highlightHeight = 16;
   /**
    * Translucent strip drawn over the command bar while actions run; created on the first entry to
    * state 2 and kept.
    */
   private int[] fadeBuffer;
   private int fadeWidth = 176;
   private int fadeHeight = 18;
   /**
    * Item cursor as an index into usableItems. The key handler keeps itemPage equal to
    * itemCursorIndex / itemsPerPage.
    */
   private int itemCursorIndex;
   private int itemCount;
   /**
    * Entries per item page: 6 in two columns or 3 in one, so a page is three full rows either way.
    */
   private int itemsPerPage = 6;
   private int itemPage;
   private int itemPageCount;
   /**
    * Skill cursor and paging, kept in step like the item fields. A skill page holds 5 entries in
    * two columns, leaving its last row with one cell.
    */
   private int skillCursorIndex;
   private int skillCount;
   private int skillsPerPage = 5;
   private int skillPage;
   private int skillPageCount;
   /**
    * Item chosen in the item list and waiting for a target. In phase 0 it is reloaded from the
    * acting unit's actionId before the action runs.
    */
   Item pendingItem;
   /**
    * Skill chosen in the skill list, or in phase 0 the skill rebuilt from the acting unit's
    * actionId. Phases 1 and 2 read its mpCost and power.
    */
   Skill pendingSkill;
   /**
    * Row of turnOrder now acting; it runs from 0 to turnCount - 1 within a round.
    */
   int turnIndex;
   private int turnCount;
   /**
    * One row per combatant. buildTurnOrder fills and orders the rows, and phase 0 reads the side
    * and index of row turnIndex to find the actor.
    */
   int[][] turnOrder;
   /**
    * Frames left in the monster death or escape flash. Phase 2 clears every hitFlash entry when it
    * reaches 0.
    */
   private int flashTimer;
   /**
    * True while a flash runs. Phase 2 waits for it to end before checking the outcome or moving
    * on.
    */
   private boolean effectActive;
   /**
    * Per monster index, whether render draws that monster's fading pixel copy this frame.
    */
   private boolean[] hitFlash;
   /**
    * Per target, whether the calculation hit. applyPendingAction applies results only where this
    * is set; group modes index it by unit, single-target modes use slot 0.
    */
   private boolean[] damageShown;
   /**
    * Per damage row, whether render draws digits (true) or the miss image (false).
    */
   private boolean[] damageHit;
   private boolean[] damageDisplayed;
   /**
    * Critical flag from the latest calculation; it selects the large digit sheet and the critical
    * message.
    */
   private boolean actionCritical;
   /**
    * Rows of {value, x, y, digit count, frames left} filled by addDamageNumber. Phase 2 counts the
    * last field down, and render uses it with the digit count to choose the rise pattern.
    */
   private int[][] damageRows;
   /**
    * Digits of each damage value, least significant at index 1 and upward. Index 0 is not used, so
    * eight slots hold up to seven digits.
    */
   private int[][] damageDigits;
   /**
    * True while a finished animation's numbers are on screen. It is set when actionFrames reaches
    * 0 or when poison damage is shown.
    */
   private boolean damageReady;
   /**
    * Damage rows in use for this action. At 0 nothing is drawn and the countdown in phase 2
    * finishes on the next frame.
    */
   private int damageCount;
   /**
    * ARGB copies of each monster's image. They are reloaded per action because tinting and fading
    * change them in place.
    */
   int[][] unitPixels;
   /**
    * Completed rounds. It is 0 during the opening round, in which only scripted events run, and it
    * is passed to BattleUtil.updateStatuses.
    */
   public int battleRound;
   /**
    * Index into messageLog of the line shown in states 3 and 4.
    */
   private int messageIndex;
   /**
    * Lines shown after a battle ends. Victory appends the win line, drops, experience, gold and
    * whatever addRewards adds.
    */
   private Vector messageLog;
   /**
    * Counts 15 frames down to 1 between steps of blinkFrame. drawMonsters also uses it to bob
    * status icons.
    */
   private int blinkTimer;
   /**
    * Steps once per 15 frames through 0 to 8 and picks which of an enemy's status icons is shown.
    */
   private int blinkFrame;
   /**
    * Animation id taken from the pending skill or item; loadEffect and AnimScript look it up.
    */
   private int actionId;
   /**
    * When set, phase 2 skips the outcome checks and phase 3 keeps starting rounds without command
    * entry.
    */
   public boolean battleAbort;
   /**
    * Cleared by the defeat state and set again on victory.
    */
   public boolean won = true;
   GameCanvas gameCanvas;
   Graphics graphics;
   private int loadStep = 0;
   /**
    * Both constructors set this to 2, which makes gameLoop draw the loading curtain in state 0.
    */
   private int mode;
   /**
    * Translucent full-screen buffer drawn again and again during the defeat fade.
    */
   private int[] snapshotPixels;
   private int snapshotWidth = 176;
   private int snapshotHeight = 220;
   /**
    * messageLog index at which the victory messages play the level-up jingle.
    */
   public int levelUpMessageIndex = 0;
   /**
    * Frames spent in the defeat state; the scene ends once it passes 40.
    */
   private int snapshotFrames = 0;
   /**
    * Columns in the skill and item lists: 2, or 1 when four characters are wider than a 73-pixel
    * cell.
    */
   private int listColumns;
   /**
    * Characters that fit on a 166-pixel line; the marquee scrolls any text longer than this.
    */
   private int visibleChars;
   /**
    * Width in pixels of GameText.oneText() in the current font, used as one character's width.
    */
   private int charWidth;
   /**
    * Static while set, render draws the revive prompt and key 512 or 2048 answers it. Phase 2 sets
    * it when the party falls.
    */
   private static boolean reviveOffered;
   /**
    * When set, a party wipe goes straight to the defeat state without the revive prompt. endBattle
    * clears it for the next battle.
    */
   public static boolean skipReviveOffer = false;
   /**
    * Holds the third entry of the stage data, the music file played when loading finishes.
    */
   private String backgroundName;
   private Image reviveBackImg;
   private Image reviveImg;
   /**
    * Marquee position: scrollOffset is the first character drawn and scrollCharOffset the number
    * of blank character cells before it. scrollLastTime is the moment of the last step.
    */
   private int scrollOffset;
   private long scrollLastTime;
   private long scrollNow;
   private int scrollCharOffset;
   /**
    * Last list index the marquee was reset for, so scrolling restarts only when the highlight
    * actually moves.
    */
   private int lastItemIndex;

   /**
    * Picks the stage uniformly from teamIds and sizes the list paging from the font. Images, units
    * and scripts are loaded later by update while state is 0.
    */
   public BattleScene(GameCanvas gameCanvas, Graphics g, int[] teamIds) {
      this.gameCanvas = gameCanvas;
      this.graphics = g;
      this.teamIds = teamIds;
      instance = this;
      this.mode = 2;
      // (nextInt() >>> 16) lies in 0 to 65535, so the remainder is a valid index; with three ids a
      // draw of 65534 gives index 2.
      this.teamNo = teamIds[(SoundManager.random.nextInt() >>> 16) % teamIds.length];
      // One character's width decides how many fit per message line and whether list entries fit
      // in two columns.
      this.charWidth = g.getFont().stringWidth(GameText.oneText());
      g.getFont().getHeight();
      this.listColumns = this.computeListColumns();
      // Three rows per item page: 3 entries in one column, 6 in two.
      this.itemsPerPage = this.listColumns == 1 ? 3 : 6;
      // Skill pages hold 5 in two columns, so their third row has one cell; the key handler steps
      // around that half row.
      this.skillsPerPage = this.listColumns == 1 ? 3 : 5;
      InputStream is;
      if ((is = this.getClass().getResourceAsStream("/text/set")) != null) {
         DataInputStream dis = new DataInputStream(is);

         try {
            dis.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Same setup as the three-argument constructor, except that the stage is drawn by weight
    * through pickTeamId.
    */
   public BattleScene(GameCanvas gameCanvas, Graphics g, int[] teamIds, int[] teamWeights) {
      this.gameCanvas = gameCanvas;
      this.graphics = g;
      this.teamIds = teamIds;
      // pickTeamId reads the weights when more than one id is given, so they are stored before it
      // runs.
      this.teamWeights = teamWeights;
      instance = this;
      this.mode = 2;
      this.teamNo = this.pickTeamId();
      this.charWidth = g.getFont().stringWidth(GameText.oneText());
      g.getFont().getHeight();
      this.listColumns = this.computeListColumns();
      this.itemsPerPage = this.listColumns == 1 ? 3 : 6;
      this.skillsPerPage = this.listColumns == 1 ? 3 : 5;
      InputStream is;
      if ((is = this.getClass().getResourceAsStream("/text/set")) != null) {
         DataInputStream dis = new DataInputStream(is);

         try {
            dis.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   // Counts the characters that fit on a 166-pixel line; wide fonts give class 1.
   private int computeListColumns() {
      this.visibleChars = 0;

      // Finds the largest n with n * charWidth <= 166. With charWidth 12 the loop stops at 14,
      // since 168 > 166, and the decrement leaves 13.
      while(this.visibleChars * this.charWidth <= 166) {
         ++this.visibleChars;
      }

      this.visibleChars--;
      // Four characters against a 73-pixel list cell: width 12 gives 48 and two columns, width 19
      // gives 76 and one column.
      return this.charWidth << 2 > 73 ? 1 : 2;
   }

   /**
    * Weighted draw over teamIds using teamWeights; teamIds needs an entry for each weight. A
    * single id is returned without reading the weights.
    */
   private int pickTeamId() {
      if (this.teamIds.length == 1) {
         return this.teamIds[0];
      } else {
         int total = 0;

         for(int i = 0; i < this.teamWeights.length; ++i) {
            total += this.teamWeights[i];
         }

         // A zero total would make the remainder below divide by zero, so the first id is returned
         // instead.
         if (total == 0) {
            return this.teamIds[0];
         } else {
            // pick falls in [0, total) and each id owns the interval [lower, upper) of cumulative
            // weight. With weights {3, 1}, picks 0 to 2 give the first id and 3 gives the second.
            int pick = (SoundManager.random.nextInt() >>> 16) % total;
            int lower = 0;
            int upper = 0;

            for(int i = 0; i < this.teamWeights.length; ++i) {
               upper += this.teamWeights[i];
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
    * Enters a new top-level state and runs its setup. Some cases call setState again, so the code
    * after a nested call still runs with the newer state already in place.
    */
   private void setState(byte newState) {
      this.state = newState;
      int slot;
      BattleEffect[] unitRef;
      BattleEffect[] enemyRef;
      Item skill;
      switch(newState) {
      // Initial order at load: speeds with random jitter, party listed first, then sorted so the
      // highest weight acts first.
      case 0:
         this.skippedSide = 0;
         this.buildTurnOrder((byte)2);
         this.buildTurnOrder((byte)0);
         this.needRedraw = true;
         this.drawPhase = 0;
         return;
      // Command entry clears every member's command and starts at the first member who can act.
      case 1:
         this.menuCursor = 0;
         this.subState = 0;

         // Status code 4 blocks acting; canAct is recomputed for both sides at the start of
         // command entry.
         for(slot = 0; slot < this.partySize; ++slot) {
            this.party[slot].setCanAct(!BattleUtil.hasStatus(this.party[slot].getStatusEffects(), 4));
            // no command yet this round: last round's item is not given back again
            this.party[slot].action = 5;
         }

         for(slot = 0; slot < this.monsterCount; ++slot) {
            this.monsters[slot].setCanAct(!BattleUtil.hasStatus(this.monsters[slot].getStatusEffects(), 4));
         }

         this.partyCursor = 0;

         // Skips members who cannot act or have fallen. If the last member is skipped too, nobody
         // can take commands and the round starts at once through setState(2).
         while(!isActive(this.party[this.partyCursor]) || isDead(this.party[this.partyCursor])) {
            if (this.partyCursor == this.partySize - 1) {
               this.setState((byte)2);
               break;
            }

            ++this.partyCursor;
         }

         // Also runs after the nested setState(2) above, so the label is then set for the last
         // member.
         this.updateLabel();
         this.needRedraw = true;
         this.drawPhase = 0;
         return;
      // Start of an action round: re-evaluates who may act, lets each enemy pick a skill and
      // target, builds the turn order and enters phase 4 so scripted events run before the first
      // unit.
      case 2:
         for(slot = 0; slot < this.partySize; ++slot) {
            this.party[slot].setCanAct(!BattleUtil.hasStatus(this.party[slot].getStatusEffects(), 4));
            // Balances item counts for living members: the item left the inventory when the
            // command was confirmed and leaves again in phase 1 when used, so one is added back
            // here, making the net cost one item.
            if (this.party[slot].getCondition() != 2 && this.party[slot].action == 2) {
               skill = ItemDatabase.getItem(this.party[slot].actionId);
               this.inventory.addItem(skill.id, 1);
            }
         }

         for(slot = 0; slot < this.monsterCount; ++slot) {
            this.monsters[slot].setCanAct(!BattleUtil.hasStatus(this.monsters[slot].getStatusEffects(), 4));
         }

         // turnIndex restarts at the head of the new order.
         this.turnIndex = 0;

         try {
            for(slot = 0; slot < this.monsterCount; ++slot) {
               enemyRef = this.monsters;
               unitRef = this.party;
               int roll = (SoundManager.random.nextInt() >>> 16) % 100 + 1;
               if (roll <= 0) {
                  enemyRef[slot].action = 3;
               } else {
                  // Each enemy picks one of its skills by weight.
                  Vector weights = enemyRef[slot].stats.getActionWeights();
                  // Weighted pick over the enemy's skills, the same cumulative-interval walk as
                  // pickTeamId. With weights {70, 30}, picks 0 to 69 choose skill 0 and 70 to 99
                  // skill 1; all-zero weights keep skill 0.
                  int total = 0;
                  int lower = 0;
                  int upper = 0;

                  for(int i = 0; i < weights.size(); ++i) {
                     total += ((Integer)weights.elementAt(i)).intValue();
                  }

                  int chosen = 0;
                  if (total != 0) {
                     int pick = (SoundManager.random.nextInt() >>> 16) % total;

                     for(int i = 0; i < weights.size(); ++i) {
                        upper += ((Integer)weights.elementAt(i)).intValue();
                        if (lower <= pick && pick < upper) {
                           chosen = i;
                           break;
                        }

                        lower = upper;
                     }
                  }

                  // Skill ids are kept as strings and parsed here. chosen indexes both the weight
                  // list and the skill list, which loadMonsterData fills in step with each other.
                  Skill monsterSkill = new Skill(Integer.parseInt((String)enemyRef[slot].stats.getSkills().elementAt(chosen)));
                  enemyRef[slot].actionId = monsterSkill.id;

                  // Target by the skill's target mode: single-ally skills aim at a party member
                  // chosen by chooseTarget, single-monster skills at a monster; modes 2 and 6 set
                  // index 0 and other modes leave target unchanged. Phase 0 later moves a single
                  // target off fallen units.
                  switch(monsterSkill.targetMode) {
                  case 1:
                     enemyRef[slot].target = chooseTarget(unitRef);
                     break;
                  case 2:
                     enemyRef[slot].target = 0;
                     break;
                  case 3:
                  case 4:
                  default:
                     break;
                  case 5:
                     enemyRef[slot].target = chooseTarget(enemyRef);
                     break;
                  case 6:
                     enemyRef[slot].target = 0;
                  }

                  // Skill 0 is the first skill in the data, which loadMonsterData also records as
                  // the attack skill, so it counts as a plain attack (0). Any other choice is a
                  // skill (1), which costs MP and shows its name.
                  if (chosen == 0) {
                     enemyRef[slot].action = 0;
                  } else {
                     enemyRef[slot].action = 1;
                  }
               }
            }

            // One roll from 1 to 100 decides both listing and sorting. Below 50 the party is
            // listed first, otherwise the monsters; because the bubble sort swaps only strictly
            // smaller weights, ties keep this listing order.
            if ((slot = (SoundManager.random.nextInt() >>> 16) % 100 + 1) < 50) {
               this.buildTurnOrder((byte)2);
            } else {
               this.buildTurnOrder((byte)3);
            }

            // Below 10, nine of the hundred values, the jittered order is replaced by a random
            // placement that is not sorted; otherwise the list is sorted by weight.
            if (slot < 10) {
               this.buildTurnOrder((byte)1);
            } else {
               this.buildTurnOrder((byte)0);
            }

            // Created on first use and kept for later rounds.
            if (this.fadeBuffer == null) {
               this.fadeBuffer = createFilledPixels(this.fadeWidth, this.fadeHeight, 1426063360);
            }
         } catch (Exception e) {
            System.err.println("init fight action err!");
            e.printStackTrace();
         }

         // Phase 4 runs pending scripted event groups before phase 0 picks the first unit.
         this.phase = 4;
         // After the escape command the round shows the result in phase 5 instead. A failed escape
         // marks the party to lose its turns when the round continues.
         if (this.escapeAttempt) {
            this.actionStartTime = System.currentTimeMillis();
            this.phase = 5;
            if (this.escapeSucceeded) {
               this.messageText = GameText.escapeSuccess();
            } else {
               this.messageText = GameText.escapeFail();
               this.skippedSide = 2;
            }

            return;
         }
         break;
      // Victory: fallen members come back with 1 HP, then drops, experience and gold are added and
      // the result lines queued for display.
      case 3:
         for(slot = 0; slot < this.partySize; ++slot) {
            if (isDead(this.party[slot])) {
               this.party[slot].stats.setHp(1);
            }
         }

         if (this.messageLog == null) {
            this.messageLog = new Vector();
         }

         this.messageLog.addElement(GameText.battleWin());
         int totalExp = 0;
         int totalGold = 0;

         for(int i = 0; i < this.monsterCount; ++i) {
            if (isDead(this.monsters[i])) {
               // The drop table holds pairs of item id and chance per thousand.
               for(int k = 0; k < this.monsters[i].stats.getDrops().size(); k += 2) {
                  // Drop entries come in pairs of item id and chance. The roll runs from 1 to 1000
                  // and must be strictly below the chance, so a chance of 100 succeeds on 99 of
                  // 1000 rolls.
                  int j = Integer.parseInt((String)this.monsters[i].stats.getDrops().elementAt(k));
                  int dropChance = Integer.parseInt((String)this.monsters[i].stats.getDrops().elementAt(k + 1));
                  int roll = (SoundManager.random.nextInt() >>> 16) % 1000 + 1;
                  if (roll < dropChance) {
                     this.messageLog.addElement(new StringBuffer().append(GameText.obtainedPrefix()).append(ItemDatabase.getItem(j).name).toString());
                     this.inventory.addItem(j, 1);
                  }
               }

               // Purchased boosts double experience and gold by shifting left one bit.
               if (PurchaseScreen.doubleExpBought) {
                  totalExp += this.monsters[i].stats.getExp() << 1;
               } else {
                  totalExp += this.monsters[i].stats.getExp();
               }

               if (PurchaseScreen.doubleMoneyBought) {
                  totalGold += this.monsters[i].stats.getGold() << 1;
               } else {
                  totalGold += this.monsters[i].stats.getGold();
               }
            }
         }

         this.messageLog.addElement(new StringBuffer().append(GameText.obtainedPrefix()).append(GameText.expPrefix()).append(totalExp).toString());
         this.messageLog.addElement(new StringBuffer().append(GameText.obtainedPrefix()).append(GameText.goldPrefix()).append(totalGold).toString());

         // Members already at their maximum level get no experience; addRewards still runs for
         // each member with the shared log.
         for(int i = 0; i < this.partySize; ++i) {
            if (this.party[i].stats.getLevel() < this.party[i].stats.getMaxLevel()) {
               this.party[i].stats.setExp(this.party[i].stats.getExp() + totalExp);
            }

            GraphicsUtil.addRewards(this.party[i].stats, this.messageLog);
         }

         // Gold goes to the shared inventory once, not per member.
         this.inventory.addGold(totalGold);
         this.messageIndex = 0;

         // Living members switch to their fightImage3 sprite. The field is nulled first because
         // loadSprite hands back a non-null sprite unchanged.
         for(slot = 0; slot < this.partySize; ++slot) {
            if (!isDead(this.party[slot])) {
               this.party[slot].sprite = null;
               this.party[slot].sprite = loadSprite(this.party[slot].sprite, "battle/effect/", this.party[slot].stats.fightImage3, this.party[slot].getFrameWidth(), this.party[slot].getFrameHeight());
               this.party[slot].sprite.setPosition(this.party[slot].getBaseX(), this.party[slot].getBaseY());
            }
         }

         // Loop count 1 plays the victory music once.
         this.playMusic("2201004.mid", 1);
         this.won = true;
         return;
      // Defeat: fallen members are set to 1 HP, the wipe-out line is queued and the translucent
      // overlay prepared for the fade that update and gameLoop run.
      case 4:
         if (this.messageLog == null) {
            this.messageLog = new Vector();
         }

         this.messageLog.addElement(GameText.wipeOut());
         this.messageIndex = 0;
         // snapshotFrames restarts here so the fade counts its 40 frames from the moment of
         // defeat.
         this.snapshotFrames = 0;

         for(slot = 0; slot < this.partySize; ++slot) {
            if (isDead(this.party[slot])) {
               this.party[slot].stats.setHp(1);
            }
         }

         if (this.snapshotPixels == null) {
            this.snapshotPixels = createFilledPixels(this.snapshotWidth, this.snapshotHeight, 1426063360);
         }

         this.won = false;
         break;
      default:
         break;
      }

   }

   /**
    * Advances the action round by one step per frame while state is 2. The phase field carries the
    * position between calls, and a case that breaks instead of returning lands in phase 2.
    */
   private void runStateMachine() {
      switch (this.phase) {
         case 0: //選取行動單位與目標
            if (this.turnOrder[this.turnIndex][0] == 0) { //主角
               this.activeUnit = this.party[this.turnOrder[this.turnIndex][1]];
               this.actorSide = 0;
            } else if (this.turnOrder[this.turnIndex][0] == 1) { //敵人
               this.activeUnit = this.monsters[this.turnOrder[this.turnIndex][1]];
               this.actorSide = 1;
            }
            // A unit that could act at round start is checked again, so a blocking status gained
            // earlier in the round stops it now.
            if (this.activeUnit.canAct()) {
               this.activeUnit.setCanAct(!BattleUtil.hasStatus(activeUnit.getStatusEffects(), 4));
            }

            // Fallen or hidden units are skipped outright. statusProcessed is reset for each unit
            // at the start of its turn.
            if (isDead(this.activeUnit) ||
                  !this.activeUnit.sprite.isVisible()) {
               this.activeUnit.statusProcessed = false;
               this.phase = 3;
               return;
            } else if (!isActive(this.activeUnit) ||
                  (this.actorSide == 0 ? this.skippedSide == 2: this.skippedSide == 1)) {
               // Units unable to act, or on a side losing its turns, go straight to phase 2 with
               // statusProcessed false, so their status effects such as poison still run there.
               this.activeUnit.statusProcessed = false;
               phase = 2;
               return;
            } else {
               this.activeUnit.statusProcessed = false;
               this.phase = 1;
            }
            // Attacks and skills rebuild the skill from actionId to learn its target mode and
            // animation id. A chosen single target that has fallen since, or a hidden monster, is
            // replaced by the next eligible unit.
            if (this.activeUnit.action == 0 || this.activeUnit.action == 1) {
               //選取攻擊範圍
               pendingSkill = new Skill(this.activeUnit.actionId);
               this.targetMode = this.pendingSkill.targetMode;
               this.actionId = pendingSkill.actionId;
               switch (this.targetMode) {
                  case 1:
                     //找尋未倒下的我方單位
                     while (this.isDead(this.party[this.activeUnit.target])) {
                        // Moves to the next member, wrapping round: with three members and target
                        // 2 fallen, 2 becomes (2 + 1) % 3 = 0.
                        this.activeUnit.target = (this.activeUnit.target + 1) %
                              this.partySize;
                     }
                     break;
                  case 5:
                     //找尋未倒下且可見的敵方單位
                     while (this.isDead(this.monsters[this.activeUnit.target]) || !this.monsters[this.activeUnit.target].sprite.isVisible()) {
                        this.activeUnit.target = (this.activeUnit.target + 1) %
                              this.monsterCount;
                     }
                     break;
               }
               if (this.pendingSkill == null) {
                  this.phase = 2;
                  return;
               }
            } else if (this.activeUnit.action == 2) { //使用道具
               //選取攻擊範圍
               pendingItem = ItemDatabase.getItem(this.activeUnit.actionId);
               // Items follow the same path using the item's target mode and animation id.
               this.targetMode = this.pendingItem.targetMode;
               this.actionId = pendingItem.actionId;
               switch (this.targetMode) {
                  case 1:
                     //找尋未倒下的我方單位
                     while (this.isDead(this.party[this.activeUnit.target])) {
                        this.activeUnit.target = (this.activeUnit.target + 1) %
                              this.partySize;
                     }
                     break;
                  case 5:
                     //找尋未倒下且可見的敵方單位
                     while (this.isDead(this.monsters[this.activeUnit.target]) || !this.monsters[this.activeUnit.target].sprite.isVisible()) {
                        this.activeUnit.target = (this.activeUnit.target + 1) %
                              this.monsterCount;
                     }
                     break;
               }
               if (this.pendingItem == null) {
                  this.phase = 2;
                  return;
               }
            } else if (this.activeUnit.action == 3) {
               // Action 3 is escape. The party's escape was already rolled when chosen, so a
               // member holding this action does nothing here.
               if (this.actorSide == 0) { //主角直接略過
                  this.phase = 2;
                  return;
               } else if (this.actorSide == 1) { //敵人進行判定，結果於狀態 5 處理
                  this.actionStartTime = System.currentTimeMillis();
                  // An enemy rolls its own escape now; the result message shows for 500 ms in
                  // phase 5.
                  this.monsterEscaped = GraphicsUtil.tryEscape(this.party, this.monsters);
                  this.phase = 5;
                  if (this.monsterEscaped) {
                     this.messageText = this.activeUnit.stats.getName() + GameText.escapeSuccess();
                     // On success the monster's plain image is reloaded and the flash started,
                     // fading it out before phase 5 hides the sprite.
                     this.unitPixels[this.turnOrder[this.turnIndex][1]] =
                           this.loadMonsterPixels(activeUnit.stats.imageFile, 0);
                     this.flashTimer = 5;
                     this.hitFlash[this.turnOrder[this.turnIndex][1]] =
                           true;
                     this.effectActive = true;
                     return;
                  }
                  this.messageText = this.activeUnit.stats.getName() + GameText.escapeFail();
                  return;
               }
            } else if (this.activeUnit.action == 5) {
               this.phase = 2;
               return;
            }
            return;
         case 1: //執行單位動作
            // MP is paid when the skill starts, floored at 0. Party members also switch to
            // condition 3, which the status panel shows as portrait frame 1, and the panel is
            // repainted.
            if (this.activeUnit.action == 1) {
               int mp = this.activeUnit.stats.getMp() - pendingSkill.mpCost;
               this.activeUnit.stats.setMp(mp < 0 ? 0 : mp);
               if (this.turnOrder[this.turnIndex][0] == 0) {
                  this.activeUnit.setCondition((byte) 3);
                  this.needRedraw = true;
                  this.drawPhase = 0;
               }
            } else if (this.activeUnit.action == 2) {
               //扣除道具
               this.inventory.removeItem(pendingItem.id, 1);
            }
            // A failure while loading the animation is printed and the round carries on into the
            // damage calculation.
            try {
               this.loadEffect();
            } catch (Exception ex8) {
               System.err.println("load effect err!!");
               ex8.printStackTrace();
            }
            // Results are computed now but held back: damageReady false keeps the numbers hidden
            // until actionFrames reaches 0 in phase 2.
            this.prepareDamageDisplay();
            this.damageReady = false;
            break;
         case 2: //等待效果播放完畢
            // The flash ends after flashTimer frames, clearing the flag of every monster at once.
            if (this.effectActive) { //倒數計時
               if ( --this.flashTimer == 0) {
                  for (int i = 0; i < this.hitFlash.length; ++i) {
                     this.hitFlash[i] = false;
                     this.effectActive = this.hitFlash[i];
                  }
               }
            }
            // Each row counts down its own frames. The result is applied only when every row has
            // finished, so HP changes after the numbers have played.
            if (this.damageReady) { //執行數值顯示效果
               boolean allDone = true;

               for (int i = 0; i < this.damageCount; ++i) {
                  if ( -- this.damageRows[i][4] > 0) {
                     allDone = false;
                  }
               }
               if (allDone) {
                  this.damageCount = 0;
                  // On the first pass the action's result is applied. When statusProcessed is
                  // already true, the numbers just shown were poison damage, which was subtracted
                  // earlier, so only the refresh and a possible death flash remain.
                  if (!this.activeUnit.statusProcessed) {
                     applyPendingAction();
                  } else {
                     activeUnit.refresh();
                     if (activeUnit.getSide() == 1 && isDead(activeUnit)) {
                        this.unitPixels[this.turnOrder[this.turnIndex][1]] =
                              this.loadMonsterPixels(activeUnit.stats.imageFile, 0);

                        this.flashTimer = 5;
                        this.hitFlash[this.turnOrder[this.turnIndex][1]] =
                              true;
                        this.effectActive = true;
                     }
                  }
                  this.damageReady = false;
                  this.needRedraw = true;
                  this.drawPhase = 0;
               }
            }
            // actionFrames reaching 0 ends the animation and shows the numbers; items with no HP
            // or MP effect and skills with zero power show none.
            if (--this.actionFrames == 0) {
               this.damageReady = true;
               if (this.activeUnit.action == 2) {
                  if ( pendingItem.hpEffect == 0 && pendingItem.mpEffect == 0) {
                     this.damageCount = 0;
                  }
               } else if (pendingSkill.power == 0) {
                  this.damageCount = 0;
               }
               this.activeUnit.refresh();
               // Frees the animation images and scripts. Because the fields are now null,
               // loadEffect loads fresh ones for the next action.
               this.actionEffectImg = this.targetEffectImg = null;
               this.multiEffectImgs = null;
               AnimScript.scripts = null;
               System.gc();
            }
            // Once animation, numbers and flash are done, checks run in order: abort, all monsters
            // gone, party wiped out, status upkeep for the actor, and finally the next unit.
            if (this.actionFrames < 0 && !this.damageReady && !effectActive) {
               if (this.battleAbort) {
                  this.phase = 3;
                  return;
               }
               // Victory is tested before defeat, so if the last monster and the last member fall
               // in the same action the battle counts as won.
               if (this.isFieldClear()) {
                  setState((byte) 3);
                  return;
               }
               if (this.isPartyDefeated()) {
                  // The revive prompt stays up while phase 2 repeats this check each frame;
                  // gameLoop's key handling answers it.
                  if (!BattleScene.skipReviveOffer) {
                     BattleScene.reviveOffered = true;
                  }
                  else {
                     setState((byte) 4);
                  }
                  return;
               }
               // Status upkeep runs once per turn. It may show poison as a number and return; the
               // next time round statusProcessed is true and the unit hands over to phase 3.
               if (!this.activeUnit.statusProcessed) {
                  activeUnit.statusProcessed = true;
                  int poison;
                  if ( (poison = BattleUtil.getPoisonPercent(activeUnit.getStatusEffects())) != 0) {
                     // Poison takes a percentage of maximum HP, rounded down: 10 percent of 250 is
                     // 25.
                     int damage = activeUnit.getMaxHp() * poison / 100;
                     activeUnit.stats.setHp(activeUnit.stats.getHp() - damage);

                     // Reuses the damage display with one row, so phase 2 counts the number down
                     // before moving on.
                     damageReady = true;
                     damageCount = 1;
                     damageShown[0] = true;
                     damageHit[0] = true;
                     actionCritical = false;
                     addDamageNumber(0, damage, activeUnit.sprite, activeUnit.getSide());
                  }
                  // Status durations are updated for the actor with the current round number.
                  BattleUtil.updateStatuses(this.activeUnit.getStatusEffects(), battleRound);
                  // With poison the refresh waits until the number has finished.
                  if (poison == 0) {
                     activeUnit.refresh();
                  }
                  return;
               }

               this.phase = 3;
               return;
            }
            break;
         case 3: //進入下一單位
            // The round ends when turnIndex reaches turnCount: battleRound grows and command entry
            // opens, unless auto battle or an abort keeps rounds running.
            if (++ this.turnIndex ==
                this.turnCount) {
               ++this.battleRound;
               if (!this.autoBattle && !this.battleAbort) {
                 setState((byte) 1);
                  this.skippedSide = 0;
               } else {
                  setState((byte) 2);
               }
               return;
            } else {
               // Before each unit, phase 4 gives scripted events a chance to run.
               phase = 4;
               return;
            }
         case 4: //執行指令
            // Runs each enabled event of every active group once, in list order, and disables it.
            // A group with no enabled event left is marked inactive.
            if (effectsPending) {
               EffectGroup actionGroup;
               int i;
               for (i = 0; i < this.effectList.size(); ++i) {
                  if ( (actionGroup = (EffectGroup)this.effectList.elementAt(i)).isActive()) { //群組尚有待執行事件
                     EffectGroup group = actionGroup;
                     boolean anyEnabled = false;

                     for (int j = 0; j < group.parts.size(); ++j) {
                        BattleScene2 battleEvent = (BattleScene2)group.parts.
                              elementAt(j);
                        // Events are dispatched by kind to BattleScene2 methods. A kind with no
                        // case here stays enabled and keeps its group active.
                        if (battleEvent.isEnabled()) {
                           switch (battleEvent.kind) {
                              case 0:
                                 battleEvent.endBattle();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 1:
                                 battleEvent.showMessage();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 2:
                                 battleEvent.playBattleMusic();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 3:
                                 battleEvent.reloadBackground();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 4:
                                 battleEvent.changeMaxHp();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 5:
                                 battleEvent.changeAllyStatus();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 6:
                                 battleEvent.changeAllyHp();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 7:
                                 battleEvent.changeAllyMp();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 8:
                                 battleEvent.transformEnemy();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 9:
                                 battleEvent.returnHeldItem();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 10:
                                 battleEvent.changeEnemyHp();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 11:
                                 battleEvent.changeEnemyMp();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 12:
                                 battleEvent.changeSkill();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 13:
                                 battleEvent.changeEnemyMaxHp();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 15:
                                 battleEvent.revealEnemy();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 16:
                                 battleEvent.changeEnemyStatus();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 17:
                                 battleEvent.resetAllies();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 18:
                                 battleEvent.resetEnemies();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 19:
                                 battleEvent.replaceCharacter();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 20:
                                 battleEvent.playAnimation();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 21:
                                 battleEvent.shakeScreen();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 22:
                                 battleEvent.executeAction();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 23:
                                 battleEvent.requestAbort();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 24:
                                 battleEvent.cancelAbort();
                                 battleEvent.setEnabled(false);
                           }
                        }
                        anyEnabled |= battleEvent.isEnabled();
                     }
                     if (!anyEnabled) {
                        group.active = false;
                     }
                  }
               }

               // Recomputed so later turns skip the walk once no group is active; the panel is
               // repainted for whatever the events changed.
               this.effectsPending = EffectGroup.hasActive(this.effectList);
               this.needRedraw = true;
               this.drawPhase = 0;
            }
            this.phase = 0;
            // The opening round, battleRound 0, only runs scripted events: turnIndex jumps to the
            // last row so phase 3 ends the round on the next frame, battleRound becomes 1 and
            // command entry opens.
            if (this.battleRound == 0) {
               this.turnIndex = this.turnCount -
                                   1;
               this.phase = 3;
               return;
            }
            return;
         case 5: //等待 500 毫秒後處理判定結果
            actionNowTime = System.currentTimeMillis();
            // Waits 500 ms so the escape message can be read; render shows it only within that
            // window.
            if (actionNowTime - actionStartTime > 500) {
               if (escapeAttempt) {
                  if (escapeSucceeded) {
                     // A successful party escape brings fallen members back to 1 HP before ending
                     // the scene.
                     for (int i = 0; i < partySize; i++) {
                        if (isDead(party[i])) {
                           party[i].stats.setHp(1);
                        }
                     }
                     endBattle();
                     System.gc();
                     return;
                  } else {
                     // A failed escape continues the round from phase 4. setState set skippedSide
                     // to 2, so party members lose their turns.
                     phase = 4;
                     escapeAttempt = false;
                  }
                  return;
               } else if (monsterEscaped) {
                  this.activeUnit.sprite.setVisible(false);
               }
               break;
            }
            return;
         default:
            return;
      }
      // Cases that break rather than return continue in phase 2.
      phase = 2;
   }

   /**
    * Builds party from the roster members marked selected, in roster order, at fixed screen
    * positions for one to three members and with frame data for three known hero ids.
    */
   private void initUnits() {
      Vector character = RPGMIDlet.instance.party.roster; //取得目前已有的角色
      Vector aliveCharacter;
      aliveCharacter = new Vector();
      this.partySize = 0;
      // Only selected roster members fight; partySize is their count.
      for (int i = 0; i < character.size(); i++) { //排除無法出戰的角色
         BattleCharacter c = (BattleCharacter)character.elementAt(i);
         if (c.isSelected()) {
            aliveCharacter.addElement(c);
         }
      }
      this.partySize = aliveCharacter.size();

      // x, y pairs per member; layouts exist for one, two and three members only.
      int[] positions;
      int[] battleData;
      switch (partySize) {
         case 1:
            positions = new int[]{122, 55};
            break;
         case 2:
            positions = new int[]{118, 33, 131, 78};
            break;
         case 3:
            positions = new int[]{115, 34, 121, 60, 120, 85};
            break;
         default:
            positions = null;
            break;
      }
      party = new BattleEffect[partySize];
      //佈署單位
      for (int i = 0; i < partySize; ++i) {
         party[i] = new BattleEffect();
         party[i].stats = (BattleCharacter)aliveCharacter.elementAt(i);

         // {frame width, frame height, bounds x1, y1, x2, y2} per hero id; other ids have no
         // entry.
         switch (party[i].stats.getId()) {
            case 1001001:
               battleData = new int[]{57, 59, 0, 0, 0, 0};
               break;
            case 1001002:
               battleData = new int[]{57, 59, 20, 20, 28, 28};
               break;
            case 1001003:
               battleData = new int[]{57, 59, 20, 20, 28, 28};
               break;
            default:
               battleData = null;
               break;
         }

         // Positions and bounds are shifted by offsetX and offsetY, constants that reach this
         // class through SoundManager since it declares none of its own.
         party[i].setSide(0);
         party[i].setBaseX(positions[i * 2] + offsetX);
         party[i].setBaseY(positions[i * 2 + 1] + offsetY);
         party[i].setBounds(new int[]{battleData[2] + offsetX, battleData[3] + offsetY,
                              battleData[4] + offsetX, battleData[5] + offsetY}); //矩形範圍
         party[i].setFrameWidth(battleData[0]);
         party[i].setFrameHeight(battleData[1]);
         party[i].refresh();

      }
   }
   /**
    * Rebuilds usableItems and usableItemCounts from the inventory and resets the item cursor and
    * page count. With nothing usable the cursor fields keep their old values.
    */
   private void refreshUsableItems() { //取得戰鬥中可以使用的道具
      try {
         // Inventory entries are {item id, count} arrays.
         Vector mItems = inventory.getItemList();
         this.usableItems.removeAllElements();
         this.usableItemCounts.removeAllElements();
         for (int i = 0; i < mItems.size(); ++i) {
            int[] item = (int[])mItems.elementAt(i);
            Item skill = ItemDatabase.getItem(item[0]); //取得道具效果
            // Listed items are type 5 with use scene 0 or 1.
            if (skill.type == 5) { //戰鬥中可用的道具
               if (skill.useScene == 0 || skill.useScene == 1) {
                  this.usableItems.addElement(skill);
                  this.usableItemCounts.addElement(new Integer(item[1]));
               }
            }
         }

         if (this.usableItems.size() > 0) {
            this.itemCursorIndex = 0;
            this.itemCount = this.usableItems.size();
            this.itemPage = 0;
            // Page count rounds up: 7 items at 6 per page give 7 / 6 = 1, plus one for the
            // remainder, so 2 pages.
            this.itemPageCount = this.usableItems.size() /
                             this.itemsPerPage;
            if (this.usableItems.size() % this.itemsPerPage > 0) {
               ++this.itemPageCount;
            }
         }
      } catch (Exception ex2) {
         // On failure the list and cursor state are printed for diagnosis.
         for (int i = 0; i < this.usableItems.size(); ++i) {
            System.err.println("vCanUseItem.elementAt(" + i + ") = " +
                               ( (Item)this.usableItems.elementAt(i)).name);
         }
         System.err.println("iSelectItemIndex = " + this.itemCursorIndex);
         System.err.println("iSelectItemMax = " + this.itemCount);
         System.err.println("iCurrItemPageNo = " + this.itemPage);
         System.err.println("iMaxItemPageNum = " + this.itemPageCount);
         ex2.printStackTrace();
      }
   }

    /**
     * Looks up actionId in a fixed table of animation settings, loads the effect image, hit images
     * and fresh monster pixel copies, then loads the animation script.
     */
    private void loadEffect() {
        ActionDataLoader effect = new ActionDataLoader();
        // holds the parameter array, then the effect image and the hit image
        Vector entries = effect.entries;
        // Parameter slots as read below: [0] animation frames, [1] and [2] effect frame size, [3]
        // and [4] hit frame size, [5] and [6] effect offset, [7] effect type, [8] tint for monster
        // copies, where 0 leaves them untinted.
        switch (actionId) {
            case 1702001:
                effect.values = new int[]{33, 14, 25, 57, 59, 7, 12, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation02001.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1702002:
                effect.values = new int[]{33, 57, 30, 57, 59, 24, 15, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation02002.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1702003:
                effect.values = new int[]{28, 29, 28, 57, 59, 8, 8, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation02003.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1702004:
                effect.values = new int[]{28, 29, 28, 57, 59, 8, 14, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation02003.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1702005:
                effect.values = new int[]{50, 57, 30, 57, 59, 26, 13, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation02002.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1702006:
                effect.values = new int[]{28, 29, 28, 57, 59, 10, 21, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation02003.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1704001:
                effect.values = new int[]{48, 69, 38, 57, 59, 30, 15, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation04001.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1705001:
                // An empty hit image name means no hit image is loaded for party actions.
                effect.values = new int[]{24, 116, 64, 57, 59, 22, 50, 0, -103};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation06001.png");
                effect.entries.addElement("");
                break;
            case 1705002:
                effect.values = new int[]{25, 88, 83, 57, 59, 11, 68, 0, -103};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation06002.png");
                effect.entries.addElement("");
                break;
            case 1705003:
                effect.values = new int[]{51, 171, 70, 57, 59, 64, 51, 0, -65536};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("animation06003.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1705004:
                effect.values = new int[]{46, 152, 83, 57, 59, 62, 70, 0, -6120961};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("animation06004.png");
                effect.entries.addElement("fight02002.png");
                break;
            case 1705009:
                effect.values = new int[]{26, 39, 55, 57, 59, 19, 27, 0, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation05009.png");
                effect.entries.addElement("fight02002.png");
                break;
            case 1705010:
                effect.values = new int[]{34, 72, 40, 57, 59, 24, 25, 1, -1241513985};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation05010.png");
                effect.entries.addElement("fight03002.png");
                break;
            case 1708001:
                effect.values = new int[]{22, 80, 61, 57, 59, 30, 40, 1, -2821900};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation09001.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708002:
                effect.values = new int[]{22, 73, 82, 57, 59, 21, 58, 1, -2821900};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation09002.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708003:
                effect.values = new int[]{49, 59, 84, 57, 59, 30, 63, 1, -5392641};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("animation09003.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708004:
                effect.values = new int[]{34, 124, 79, 57, 59, 95, 58, 1, -113};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("animation09004.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708005:
                effect.values = new int[]{39, 73, 82, 57, 59, 8, 48, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation09002.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708006:
                effect.values = new int[]{88, 59, 84, 57, 59, 30, 63, 1, -16730113};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("animation09003.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708007:
                effect.values = new int[]{51, 81, 73, 57, 59, 30, 46, 1, -20657};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation09006.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708008:
                effect.values = new int[]{46, 68, 145, 57, 59, 36, 119, 1, -10141};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation09005.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708009:
                effect.values = new int[]{51, 58, 54, 57, 59, 25, 53, 1, -16730369};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12032.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708010:
                effect.values = new int[]{51, 58, 145, 57, 59, 25, 119, 1, -16764929};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12033.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1709001:
                effect.values = new int[]{26, 46, 48, 57, 59, 26, 28, 1, -1426128896};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation10001.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1709002:
                effect.values = new int[]{37, 101, 76, 57, 59, 43, 54, 1, -1426128896};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation10002.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1709003:
                effect.values = new int[]{42, 115, 102, 57, 59, 63, 79, 1, -5505024};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("animation10004.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1709005:
                effect.values = new int[]{48, 154, 54, 57, 59, 71, 34, 1, -65536};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("animation10005.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1709006:
                effect.values = new int[]{69, 115, 102, 57, 59, 54, 78, 1, -65536};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("animation10004.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1710001:
                effect.values = new int[]{31, 90, 54, 57, 59, 50, 27, 1, -1430308353};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation11001.png");
                effect.entries.addElement("fight03002.png");
                break;
            case 1710002:
                effect.values = new int[]{40, 90, 70, 57, 59, 50, 35, 1, -1430308353};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation11002.png");
                effect.entries.addElement("fight03002.png");
                break;
            case 1710003:
                effect.values = new int[]{48, 140, 73, 57, 59, 31, 39, 1, -1987841};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation11003.png");
                effect.entries.addElement("fight03002.png");
                break;
            case 1710004:
                effect.values = new int[]{50, 120, 68, 57, 59, 57, 42, 1, -86};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("animation11004.png");
                effect.entries.addElement("fight03002.png");
                break;
            case 1710005:
                effect.values = new int[]{51, 108, 87, 57, 59, 33, 55, 1, -65536};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("animation11005.png");
                effect.entries.addElement("fight03002.png");
                break;
            case 1710006:
                effect.values = new int[]{77, 42, 145, 57, 59, 19, 119, 1, -65536};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12024.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1710007:
                effect.values = new int[]{52, 109, 55, 57, 59, 1, 29, 1, -65536};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation10006.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1711001:
                // From here the entries give a 0 by 0 hit frame and an empty hit image name, while
                // the entries above give the 57 by 59 frame that initUnits also gives the heroes.
                effect.values = new int[]{18, 38, 37, 0, 0, 11, 9, 0, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation05001.png");
                effect.entries.addElement("");
                break;
            case 1711002:
                effect.values = new int[]{23, 40, 44, 0, 0, 20, 22, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation05002.png");
                effect.entries.addElement("");
                break;
            case 1711003:
                effect.values = new int[]{17, 39, 55, 0, 0, 12, 22, 0, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation05003.png");
                effect.entries.addElement("");
                break;
            case 1711004:
                effect.values = new int[]{21, 55, 58, 0, 0, 50, 25, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation05004.png");
                effect.entries.addElement("");
                break;
            case 1711005:
                effect.values = new int[]{20, 56, 39, 0, 0, 28, 19, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation05006.png");
                effect.entries.addElement("");
                break;
            case 1711006:
                effect.values = new int[]{20, 66, 37, 0, 0, 33, 18, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation05007.png");
                effect.entries.addElement("");
                break;
            case 1711008:
                effect.values = new int[]{31, 66, 37, 0, 0, 33, 18, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation05007.png");
                effect.entries.addElement("");
                break;
            case 1711010:
                effect.values = new int[]{40, 51, 48, 0, 0, 25, 23, 0, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12010.png");
                effect.entries.addElement("");
                break;
            case 1711011:
                effect.values = new int[]{45, 23, 23, 0, 0, 8, 19, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation02004.png");
                effect.entries.addElement("");
                break;
            case 1711012:
                effect.values = new int[]{38, 29, 28, 0, 0, 6, 12, 1, -7434241};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation02003.png");
                effect.entries.addElement("");
                break;
            case 1711013:
                effect.values = new int[]{39, 74, 40, 0, 0, 48, 21, 1, -1426063361};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation05005.png");
                effect.entries.addElement("");
                break;
            case 1711014:
                effect.values = new int[]{35, 101, 76, 0, 0, 44, 45, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12027.png");
                effect.entries.addElement("");
                break;
            case 1711015:
                effect.values = new int[]{35, 124, 79, 0, 0, 53, 47, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12028.png");
                effect.entries.addElement("");
                break;
            case 1711016:
                effect.values = new int[]{29, 62, 32, 0, 0, 22, 2, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12020.png");
                effect.entries.addElement("");
                break;
            case 1711017:
                effect.values = new int[]{36, 45, 33, 0, 0, 15, 20, 1, -16129};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12009.png");
                effect.entries.addElement("");
                break;
            case 1711018:
                effect.values = new int[]{38, 51, 48, 0, 0, 33, 27, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12010.png");
                effect.entries.addElement("");
                break;
            case 1711019:
                effect.values = new int[]{22, 69, 38, 0, 0, 30, 36, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation04001.png");
                effect.entries.addElement("");
                break;
            case 1711020:
                effect.values = new int[]{35, 73, 45, 0, 0, 54, 26, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12003.png");
                effect.entries.addElement("");
                break;
            case 1711021:
                effect.values = new int[]{28, 46, 48, 0, 0, 31, 18, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation10001.png");
                effect.entries.addElement("");
                break;
            case 1711022:
                effect.values = new int[]{19, 57, 30, 0, 0, 18, 28, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation02002.png");
                effect.entries.addElement("");
                break;
            case 1711023:
                effect.values = new int[]{61, 29, 40, 0, 0, 12, 6, 1, -8933632};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12037.png");
                effect.entries.addElement("");
                break;
            case 1711025:
                effect.values = new int[]{36, 90, 70, 0, 0, 36, 28, 0, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation11002.png");
                effect.entries.addElement("");
                break;
            case 1711026:
                effect.values = new int[]{33, 76, 69, 0, 0, 39, 32, 0, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("animation12007.png");
                effect.entries.addElement("");
                break;
            case 1711028:
                effect.values = new int[]{92, 102, 114, 0, 0, 0, 0, 0, -1910529};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12006.png");
                effect.entries.addElement("");
                break;
            case 1711029:
                effect.values = new int[]{44, 50, 49, 0, 0, 25, 16, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12026.png");
                effect.entries.addElement("");
                break;
            case 1711030:
                effect.values = new int[]{27, 45, 33, 0, 0, 21, 26, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12009.png");
                effect.entries.addElement("");
                break;
            case 1711032:
                effect.values = new int[]{26, 37, 47, 0, 0, 17, 23, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12017.png");
                effect.entries.addElement("");
                break;
            case 1711033:
                effect.values = new int[]{23, 36, 32, 0, 0, 17, 14, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12018.png");
                effect.entries.addElement("");
                break;
            case 1711034:
                effect.values = new int[]{30, 61, 29, 0, 0, 45, 10, 1, -412416};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12019.png");
                effect.entries.addElement("");
                break;
            case 1711036:
                effect.values = new int[]{24, 43, 57, 0, 0, 19, 29, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12021.png");
                effect.entries.addElement("");
                break;
            case 1711037:
                effect.values = new int[]{61, 40, 44, 0, 0, 16, 20, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation05002.png");
                effect.entries.addElement("");
                break;
            case 1711038:
                effect.values = new int[]{56, 50, 49, 0, 0, 26, 21, 1, -11965};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12029.png");
                effect.entries.addElement("");
                break;
            case 1711039:
                effect.values = new int[]{49, 74, 27, 0, 0, 46, 13, 1, -7553025};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12030.png");
                effect.entries.addElement("");
                break;
            case 1711040:
                effect.values = new int[]{51, 69, 43, 0, 0, 24, 14, 1, -1214062081};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12031.png");
                effect.entries.addElement("");
                break;
            case 1711041:
                effect.values = new int[]{69, 58, 54, 0, 0, 22, 31, 1, -1627336542};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12032.png");
                effect.entries.addElement("");
                break;
            case 1711042:
                effect.values = new int[]{95, 58, 145, 0, 0, 23, 107, 1, -16723806};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12033.png");
                effect.entries.addElement("");
                break;
            case 1711043:
                effect.values = new int[]{36, 43, 57, 0, 0, 17, 26, 1, -14033};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12034.png");
                effect.entries.addElement("");
                break;
            case 1711044:
                // Slot 8 of 0 leaves the monster copies untinted during this effect.
                effect.values = new int[]{68, 106, 60, 0, 0, 0, 0, 0, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12035.png");
                effect.entries.addElement("");
                break;
            case 1711045:
                effect.values = new int[]{37, 37, 131, 0, 0, 13, 98, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12036.png");
                effect.entries.addElement("");
                break;
            case 1711046:
                effect.values = new int[]{76, 68, 145, 0, 0, 34, 111, 1, -6099713};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation09005.png");
                effect.entries.addElement("");
                break;
            case 1711047:
                effect.values = new int[]{79, 81, 73, 0, 0, 35, 32, 1, -20700};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation09006.png");
                effect.entries.addElement("");
                break;
            case 1711048:
                effect.values = new int[]{75, 37, 131, 0, 0, 17, 98, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12036.png");
                effect.entries.addElement("");
                break;
            case 1711049:
                effect.values = new int[]{75, 37, 131, 0, 0, 17, 98, 1, -1};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12036.png");
                effect.entries.addElement("");
                break;
            case 1711050:
                effect.values = new int[]{76, 101, 76, 0, 0, 44, 45, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12027.png");
                effect.entries.addElement("");
                break;
            case 1711051:
                effect.values = new int[]{46, 130, 70, 0, 0, 71, 31, 1, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation12014.png");
                effect.entries.addElement("");
                break;
            case 1711052:
                effect.values = new int[]{51, 109, 114, 0, 0, 0, 0, 0, 0};
                effect.entries.addElement(effect.values);
                effect.entries.addElement("Animation08001.png");
                effect.entries.addElement("");
                break;
            // An id not in the table leaves entries null, so the read below throws and phase 1
            // catches and prints it.
            default:
                entries = null;
                break;
        }

        int[] params = (int[]) entries.elementAt(0);
        // Sets the animation length that phase 2 counts down.
        actionFrames = params[0];
        // Effect offsets are shifted by the screen offsets like unit positions.
        activeUnit.setEffectOffset(params[5] + offsetX, params[6] + offsetY);
        activeUnit.setEffectType(params[7]);
        // actionEffectImg was nulled at the end of the previous animation, so loadSprite creates
        // it fresh here.
        actionEffectImg = loadSprite(actionEffectImg, "battle/effect/", (String) entries.elementAt(1), params[1], params[2]);

        if (activeUnit.getSide() == 0) {
            String imagePath = (String) entries.elementAt(2);

            // Items use the hero's own fightImage7 as the hit image instead of the table's.
            if (activeUnit.action == 2) {
                imagePath = activeUnit.stats.fightImage7;
            }

            // An empty name skips loading and leaves targetEffectImg null.
            if (!imagePath.equals("")) {
                targetEffectImg = loadSprite(targetEffectImg, "battle/effect/", imagePath, params[3], params[4]);
            }
        } else if (activeUnit.getSide() == 1) {
            // Enemy actions show each party member's fightImage6 in that member's frame size. A
            // single-ally action uses slot 0, a whole-party action fills one slot per member, and
            // other modes load none.
            if (multiEffectImgs == null) {
                multiEffectImgs = new TopLeftSprite[partySize];
            }

            switch (targetMode) {
                case 1: {
                    BattleEffect target = party[activeUnit.target];
                    multiEffectImgs[0] = loadSprite(multiEffectImgs[0], "battle/effect/", target.stats.fightImage6, target.getFrameWidth(), target.getFrameHeight());
                    break;
                }
                case 2: {
                    for (int i1 = 0; i1 < multiEffectImgs.length; i1++) {
                        multiEffectImgs[i1] = loadSprite(multiEffectImgs[i1], "battle/effect/", party[i1].stats.fightImage6, party[i1].getFrameWidth(), party[i1].getFrameHeight());
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // Living monsters get a fresh pixel copy, tinted when slot 8 is non-zero, because earlier
        // tinting or fading changed the old copies in place.
        for (int i2 = 0; i2 < monsterCount; i2++) {
            if (!isDead(monsters[i2])) {
                unitPixels[i2] = loadMonsterPixels(monsters[i2].stats.imageFile, params[8]);
            }
        }

        // Phase 2 clears AnimScript.scripts when the animation ends, and this load supplies the
        // script for the new action.
        AnimScript.getInstance().load(actionId);
    }

    /**
     * Paints one frame: the scene, then the message and pointers for the state, the running
     * animation with damage numbers and death flashes, the status panel when requested, and
     * overlays. Later items cover earlier ones.
     */
    final void render() {
        drawBackground();
        drawParty();
        drawMonsters();
        drawCommandBar();
        // In command entry the box holds the member's prompt, the target name, or the highlighted
        // skill's description or item's name.
        if (this.state == 1) {
            this.drawMessageBox();
            this.graphics.setColor(16777215);
            switch (this.subState) {
                case 0:
                case 1:
                    // Anchor 17 is Graphics.HCENTER | TOP, so messagePos[2] is the horizontal
                    // centre of the text.
                    this.graphics.drawString(this.messageText, messagePos[2], messagePos[3], 17);
                    break;
                case 2:
                case 3:
                    // Text longer than a line scrolls through as a marquee, pausing at its start
                    int length;
                    if ((length = this.messageText.length()) <= this.visibleChars) {
                        this.graphics.drawString(this.messageText, messagePos[2], messagePos[3], 17);
                    } else if (length - this.scrollOffset >= this.visibleChars) {
                        // Draws from scrollOffset, shortened by the blank cells at the left. x
                        // starts 80 pixels left of the centre and moves one character width per
                        // blank cell; anchor 20 is TOP | LEFT.
                        this.graphics.drawSubstring(this.messageText, this.scrollOffset,
                                this.visibleChars - this.scrollCharOffset,
                                messagePos[2] - 80 + this.scrollCharOffset * this.charWidth, messagePos[3], 20);
                    } else if (this.scrollOffset < length) {
                        // Near the end fewer than visibleChars remain, so only the tail is drawn.
                        this.graphics.drawSubstring(this.messageText, this.scrollOffset,
                                length - this.scrollOffset - this.scrollCharOffset,
                                messagePos[2] - 80 + this.scrollCharOffset * this.charWidth, messagePos[3], 20);
                    }
                    // A marquee step every 300 ms, with 1700 ms more when both offsets are 0, so
                    // text sitting fully at its start pauses for 2 seconds.
                    this.scrollNow = System.currentTimeMillis();
                    if (this.scrollNow - this.scrollLastTime > 300
                            + (this.scrollOffset == 0 ? this.scrollCharOffset == 0 ? 1700 : 0 : 0)) {
                        this.scrollLastTime = this.scrollNow;
                        // Blank cells shrink first, sliding the text in from the right; once none
                        // remain each step drops one leading character. After a wrap
                        // scrollCharOffset is visibleChars - 1, so a single character shows at the
                        // right and the rest follow.
                        if (--this.scrollCharOffset < 0) {
                            this.scrollCharOffset = 0;
                            this.scrollOffset++;
                        }
                        // scrollOffset runs 3 past the end, leaving three empty steps before the
                        // text comes back in from the right.
                        if (this.scrollOffset >= length + 3) {
                            this.scrollOffset = 0;
                            this.scrollCharOffset = this.visibleChars - 1;
                        }
                    }
            }
        } else if (this.state == 2) {
            // During an action the box shows the critical message for a critical attack, or the
            // skill name for a skill, while more than one animation frame is left.
            if (this.phase == 2) {
                if (this.activeUnit.action == 0) {
                    if (this.actionCritical && this.actionFrames > 1) {
                        this.drawMessageBox();
                        this.graphics.setColor(16764057);
                        this.graphics.drawString(this.messageText, messagePos[2], messagePos[3], 17);
                    }
                } else if (this.activeUnit.action == 1 && this.actionFrames > 1) {
                    this.drawMessageBox();
                    this.graphics.setColor(16776960);
                    this.graphics.drawString(this.messageText, messagePos[2], messagePos[3], 17);
                }
            } else if (this.phase == 5 && this.actionNowTime - this.actionStartTime < 500L) {
                this.drawMessageBox();
                this.graphics.setColor(16777215);
                this.graphics.drawString(this.messageText, messagePos[2], messagePos[3], 17);
            }
        } else if (this.state == 3 || this.state == 4) {
            // States 3 and 4 show the current line of messageLog while lines remain.
            this.drawMessageBox();
            this.graphics.setColor(16777215);
            if (this.messageLog.size() > 0 && this.messageIndex < this.messageLog.size()) {
                this.graphics.drawString((String) this.messageLog.elementAt(this.messageIndex),
                        messagePos[2], messagePos[3], 17);
            }
        }
        // Pointers: the member being commanded is marked, with the selected frame during target
        // choice, and target pointers follow targetMode.
        if (this.state == 1) {
            switch (this.subState) {
                case 0:
                    this.drawFinger(this.party[this.partyCursor].sprite, false, 0, 0);
                    break;
                case 1:
                    this.drawFinger(this.party[this.partyCursor].sprite, true, 0, 0);
                    // Group modes point at every party member, or at every living visible monster
                    // for mode 6.
                    switch (this.targetMode) {
                        case 1:
                        case 3:
                            this.drawFinger(this.party[this.targetCursor].sprite, false, -5, 5);
                            break;
                        case 2:
                        case 4:
                            for (int i = 0; i < this.partySize; i++)
                                this.drawFinger(this.party[i].sprite, false, -5, 5);
                            break;
                        case 5:
                            this.drawFinger(this.monsters[this.targetCursor].sprite, false, 0, 15);
                            break;
                        case 6:
                            for (int i = 0; i < this.monsterCount; i++)
                                if (!isDead(this.monsters[i])
                                        && this.monsters[i].sprite.isVisible())
                                    this.drawFinger(this.monsters[i].sprite, false, 0, 15);
                            break;
                    }
                    break;
                case 2:
                    this.drawFinger(this.party[this.partyCursor].sprite, false, 0, 0);
                    break;
                case 3:
                    this.drawFinger(this.party[this.partyCursor].sprite, false, 0, 0);
            }
        }
        // Party actions play the single-target animation with the table's hit image; enemy actions
        // use playGroup with per-member hit images.
        if (this.state == 2) {
            if (this.actorSide == 0) {
                if (this.actionFrames > 0)
                    AnimScript.getInstance().play(this.graphics, this.actionId, this.actionFrames,
                            this.turnOrder[this.turnIndex][1],
                            this.activeUnit.target, this.party, this.monsters, this.targetEffectImg,
                            this.actionEffectImg, this.unitPixels, this.damageShown);
            } else if (this.actorSide == 1 && this.actionFrames > 0) {
                AnimScript.getInstance().playGroup(this.graphics, this.actionFrames,
                        this.turnOrder[this.turnIndex][1], this.activeUnit.target, this.party,
                        this.monsters, this.multiEffectImgs, this.actionEffectImg, this.unitPixels, this.damageShown);
            }
            // Floating numbers rise along the slot pattern; a hidden marker is shown for misses
            if (this.damageReady)
                for (int i = 0; i < this.damageCount; i++) {
                    // Digits use the large sheet on a critical, the green sheet for negative
                    // values and the medium white sheet otherwise.
                    if (this.damageHit[i]) {
                        int[] info = this.damageRows[i];
                        int[] digits = this.damageDigits[i];
                        TopLeftSprite sprite = null;
                        if (info[0] >= 0) {
                            sprite = this.whiteNumberMediumImg;
                        } else if (info[0] < 0) {
                            sprite = this.greenNumberImg;
                        }
                        if (this.actionCritical)
                            sprite = this.whiteNumberLargeImg;
                        int[] pattern;
                        // The rise pattern is chosen by digit count and frames left; outside the
                        // table nothing is drawn that frame. Digit k, 1 being the ones, is drawn k
                        // widths left of x and raised 3 pixels per step of pattern[k - 1]: for 125
                        // with 14 frames left, {0, 1, 2} raises the hundreds 6 pixels and leaves
                        // the ones level.
                        if ((pattern = getFrameIndices(info[3], info[4])) != null)
                            for (int k = info[3]; k >= 1; k--) {
                                int offset = sprite.getWidth() * k;
                                drawNumber(this.graphics, sprite, digits[k], info[1] - offset,
                                        info[2] - pattern[k - 1] * 3, 0, 24);
                            }
                        continue;
                    }
                    int[] info = this.damageRows[i];
                    int[] pattern;
                    // A miss uses the one-entry pattern of formation 0 and centres the miss image
                    // on x.
                    if ((pattern = getFrameIndices(0, info[4])) != null) {
                        this.missImg.setPosition(
                                info[1] - this.missImg.getWidth() / 2,
                                info[2] - pattern[0] * 3);
                        this.missImg.paint(this.graphics);
                    }
                }
            // A flashing monster is drawn from its pixel copy with alpha lowered by 50 per frame;
            // from full opacity 255 falls to 5 over the five frames of flashTimer.
            for (int i = 0; i < this.monsterCount; i++)
                if (this.hitFlash[i]) {
                    this.unitPixels[i] = fadePixels(this.unitPixels[i], 50);
                    this.graphics.drawRGB(this.unitPixels[i], 0,
                            this.monsters[i].sprite.getWidth(),
                            this.monsters[i].sprite.getX(),
                            this.monsters[i].sprite.getY(),
                            this.monsters[i].sprite.getWidth(),
                            this.monsters[i].sprite.getHeight(), true);
                }
        }
        // The status panel is painted only when needRedraw is set and then left as drawn until the
        // next request.
        if (needRedraw) {
            stateBgImg.setPosition(stateBgX, 220 + TitleScreen.offsetY - stateBgImg.getHeight());
            stateBgImg.paint(graphics);
            switch (drawPhase) {
                case 0:
                    // Each member's column sits 60 pixels right of the previous one; partyPos
                    // holds the base positions of portrait, frame, numbers and bars.
                    for (int i = 0; i < partySize; i++) {
                        party[i].refresh();
                        BattleCharacter ch = this.party[i].stats;
                        int offset = i * 60;
                        TopLeftSprite sprite = loadSprite(null, "battle/", ch.heroImage, 54, 29);
                        // Condition picks the portrait frame: 0 to frame 0, 1 to 2, 2 (fallen) to
                        // 3, and 3 (after casting) to 1.
                        switch (this.party[i].getCondition()) {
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
                        }
                        sprite.setPosition(partyPos[0] + offset, partyPos[1]);
                        sprite.paint(this.graphics);
                        this.barImg.setPosition(partyPos[2] + offset, partyPos[3]);
                        this.barImg.paint(this.graphics);
                        drawNumber(this.graphics, this.whiteNumberSmallImg, ch.getHp(), partyPos[4] + offset,
                                partyPos[5], -1, 24);
                        drawNumber(this.graphics, this.whiteNumberSmallImg, this.party[i].getMaxHp(),
                                partyPos[6] + offset, partyPos[7], -1, 24);
                        // HP and MP bars are scaled to at most 52 pixels by drawHpBar.
                        drawHpBar(this.graphics, this.barRedImg, ch.getHp(), this.party[i].getMaxHp(),
                                partyPos[8] + offset, partyPos[9], 52);
                        drawNumber(this.graphics, this.whiteNumberSmallImg, ch.getMp(), partyPos[10] + offset,
                                partyPos[11], -1, 24);
                        drawNumber(this.graphics, this.whiteNumberSmallImg, this.party[i].getMaxMp(),
                                partyPos[12] + offset, partyPos[13], -1, 24);
                        drawHpBar(this.graphics, this.barBlueImg, ch.getMp(), this.party[i].getMaxMp(),
                                partyPos[14] + offset, partyPos[15], 52);
                        Vector flagList;
                        if ((flagList = this.party[i].getStatusEffects()) != null)
                            for (int k = 0; k < flagList.size(); k++) {
                                BattleUtil flag;
                                // Only statuses with an icon frame are drawn, each shifted half an
                                // icon width from the previous one so they overlap.
                                if ((flag = (BattleUtil) flagList.elementAt(k)) != null && flag.iconFrame >= 0) {
                                    this.stateIconImg.setFrame(flag.iconFrame);
                                    this.stateIconImg.setPosition(
                                            partyPos[0] + offset + k * this.stateIconImg.getWidth() / 2,
                                            partyPos[1]);
                                    this.stateIconImg.paint(this.graphics);
                                }
                            }
                    }
                    break;
                // Skill list: the MP cost label first, then the current page of skills with
                // highlight, icon and name.
                case 2:
                    updateLabel();
                    stateBgImg.setPosition(stateBgX, 220 + TitleScreen.offsetY - stateBgImg.getHeight());
                    this.stateBgImg.paint(this.graphics);
                    this.mpCostImg.setPosition(mpCostX, mpCostY);
                    this.mpCostImg.paint(this.graphics);
                    if (this.skillList.size() > 0) {
                        Graphics g = this.graphics;
                        Vector list = this.skillList;
                        TopLeftSprite icon = this.skillIconImg;
                        int selected = this.skillCursorIndex;
                        int page = this.skillPage;
                        int perPage = this.skillsPerPage;
                        int pageCount = this.skillPageCount;
                        int columns = this.listColumns;
                        int rowStep = 19;
                        int colStep = 88;
                        if (list.size() > 0) {
                            // The last page may hold fewer entries than a full one
                            int count;
                            if (page == pageCount - 1) {
                                if (list.size() % perPage != 0) {
                                    count = list.size() % perPage;
                                } else {
                                    count = perPage;
                                }
                            } else {
                                count = perPage;
                            }
                            // With 7 skills at 5 per page, page 1 is the last and holds 7 % 5 = 2
                            // entries; with exactly 10 the last page holds a full 5.
                            for (int k = 0; k < count; k++) {
                                int index = page * perPage + k;
                                Skill skill = (Skill) list.elementAt(index);
                                // Entries fill rows left to right: with two columns, k = 3 lands
                                // in column 1 of row 1, 88 pixels right and 19 down.
                                int col = k % columns;
                                int row = k / columns;
                                g.setColor(16777215);
                                if (selected == index) {
                                    g.drawRGB(this.selectHighlightPixels, 0, this.highlightWidth,
                                            listPos[0] + col * colStep, listPos[1] + row * rowStep,
                                            this.highlightWidth, this.highlightHeight, true);
                                    // The cost shown is that of the highlighted skill only.
                                    drawNumber(g, this.redNumberImg, skill.mpCost, listPos[6],
                                            listPos[7], -1, 24);
                                    g.setColor(16763955);
                                    // The highlight moved, so the marquee restarts at the start of
                                    // the new description.
                                    if (this.lastItemIndex != selected) {
                                        this.lastItemIndex = selected;
                                        this.scrollOffset = 0;
                                        this.scrollCharOffset = 0;
                                    }
                                }
                                icon.setFrame(((Skill) list.elementAt(index)).icon);
                                icon.setPosition(listPos[2] + col * colStep,
                                        listPos[3] + row * rowStep);
                                icon.paint(g);
                                // Skills the member cannot afford are drawn in a different colour;
                                // the confirm key also refuses them.
                                if (this.party[this.partyCursor].stats.getMp() < skill.mpCost)
                                    g.setColor(6710886);
                                g.drawString(((Skill) list.elementAt(index)).name,
                                        listPos[4] + col * colStep, listPos[5] + row * rowStep, 20);
                            }
                            // Arrows show when there are pages before or after this one.
                            if (page > 0) {
                                this.infoUpDownImg.setFrame(0);
                                this.infoUpDownImg.setPosition(arrowPos[0], arrowPos[1]);
                                this.infoUpDownImg.paint(g);
                            }
                            if (page < pageCount - 1) {
                                this.infoUpDownImg.setFrame(1);
                                this.infoUpDownImg.setPosition(arrowPos[2], arrowPos[3]);
                                this.infoUpDownImg.paint(g);
                            }
                        }
                    }
                    break;
                // Item list: the same layout as skills, with the held count beside each name and
                // the icon frame taken from the item type.
                case 3:
                    updateLabel();
                    Graphics g = graphics;
                    Vector list = usableItems;
                    TopLeftSprite icon = this.itemIconImg;
                    int selected = this.itemCursorIndex;
                    int page = this.itemPage;
                    int perPage = this.itemsPerPage;
                    int pageCount = this.itemPageCount;
                    int columns = this.listColumns;
                    int rowStep = 19;
                    int colStep = 88;
                    if (list.size() > 0) {
                        int count;
                        if (page == pageCount - 1) {
                            if (list.size() % perPage != 0) {
                                count = list.size() % perPage;
                            } else {
                                count = perPage;
                            }
                        } else {
                            count = perPage;
                        }
                        for (int k = 0; k < count; k++) {
                            int index = page * perPage + k;
                            int col = k % columns;
                            int row = k / columns;
                            g.setColor(16777215);
                            if (selected == index) {
                                g.drawRGB(this.selectHighlightPixels, 0, this.highlightWidth,
                                        listPos[0] + col * colStep, listPos[1] + row * rowStep,
                                        this.highlightWidth, this.highlightHeight, true);
                                g.setColor(16763955);
                                if (this.lastItemIndex != selected) {
                                    this.lastItemIndex = selected;
                                    this.scrollOffset = 0;
                                    this.scrollCharOffset = 0;
                                }
                            }
                            icon.setFrame(((Item) list.elementAt(index)).type);
                            icon.setPosition(listPos[2] + col * colStep,
                                    listPos[3] + row * rowStep);
                            icon.paint(g);
                            g.drawString(((Item) list.elementAt(index)).name,
                                    listPos[4] + col * colStep, listPos[5] + row * rowStep, 20);
                            int held = ((Integer) this.usableItemCounts.elementAt(index)).intValue();
                            // In one-column layout the count sits 20 pixels further right.
                            drawNumber(g, this.whiteNumberSmallImg, held,
                                    listPos[8] + col * colStep + (columns == 1 ? 20 : 0),
                                    listPos[9] + row * rowStep, -1, 24);
                        }
                        if (page > 0) {
                            this.infoUpDownImg.setFrame(0);
                            this.infoUpDownImg.setPosition(arrowPos[0], arrowPos[1]);
                            this.infoUpDownImg.paint(g);
                        }
                        if (page < pageCount - 1) {
                            this.infoUpDownImg.setFrame(1);
                            this.infoUpDownImg.setPosition(arrowPos[2], arrowPos[3]);
                            this.infoUpDownImg.paint(g);
                        }
                    }
                    break;
            }
            needRedraw = false;
        }
        // Weather and frame overlays go on top of the battle, and the revive prompt last so
        // nothing covers it.
        if (GameScreen.instance != null)
            GameScreen.instance.paintWeather(0, 20, 176, 100, 50, graphics, 0, 0, false);
        TitleScreen.drawFrame(graphics);
        // Anchor 3 centres the backing image on its point; the inner image is centred horizontally
        // with its top at the given y.
        if (reviveOffered) {
            graphics.drawImage(reviveBackImg, 88 + TitleScreen.offsetX, 100 + TitleScreen.offsetY, 3);
            graphics.drawImage(reviveImg, 88 + TitleScreen.offsetX, 65 + TitleScreen.offsetY, 17);
        }
    }

    /**
     * Centres the pointer horizontally over the sprite, shifted by offsetX, and places it offsetY
     * pixels above the sprite's top. Frame 1 marks the member being commanded.
     */
    private void drawFinger(TopLeftSprite sprite, boolean selected, int offsetX, int offsetY) {
        int x = sprite.getX() + (sprite.getWidth() - 
                fingerImg.getWidth()) / 2 + offsetX;
        int y = sprite.getY() - offsetY;
        fingerImg.setFrame(selected ? 1 : 0);
        fingerImg.setPosition(x, y);
        fingerImg.paint(graphics);
    }

    public final void drawBackground() {
        backgroundImg.paint(graphics);
    }

    /**
     * The box uses messagePos[0] and [1]; the text inside uses messagePos[2] and [3].
     */
    public final void drawMessageBox() {
        msgBgImg.setPosition(messagePos[0], messagePos[1]);
        msgBgImg.paint(graphics);
    }

    /**
     * Only members able to act advance their animation frame; the others are painted on a still
     * frame.
     */
    public final void drawParty() {
        for (int i = 0; i < partySize; i++) {
            if (isActive(party[i]))
                party[i].sprite.nextFrame();
            party[i].sprite.paint(graphics);
        }
    }

    /**
     * Paints every monster sprite, then status icons over the living, visible ones.
     */
    public final void drawMonsters() {
        for (int i = 0; i < monsterCount; i++)
            monsters[i].sprite.paint(graphics);
        // Living enemies cycle through the icons of their status effects
        for (int i = 0; i < monsterCount; i++) {
            Vector flagList;
            BattleUtil flag;
            // One status icon at a time: blinkFrame % list size picks it, so with two statuses
            // they alternate every 15 frames.
            if (!isDead(monsters[i]) && monsters[i].sprite.isVisible()
                    && (flagList = monsters[i].getStatusEffects()) != null && flagList.size() > 0)
                if ((flag = (BattleUtil) flagList.elementAt(blinkFrame % flagList.size())) != null
                        && flag.iconFrame >= 0) {
                    stateIconImg.setFrame(flag.iconFrame);
                    // The icon bobs with blinkTimer: with frameHeight 60 the offset falls from (30
                    // + 15) / 4 = 11 to (30 + 1) / 4 = 7 over each 15-frame cycle.
                    stateIconImg.setPosition(monsters[i].sprite.getX(),
                            monsters[i].getBaseY() + (monsters[i].getFrameHeight() / 2 + blinkTimer) / 4);
                    stateIconImg.paint(graphics);
                }
        }
    }

    /**
     * The bar is painted first; while actions run the translucent strip covers it, and in command
     * entry the highlight frame moves 31 pixels per entry.
     */
    final void drawCommandBar() {
        commandBarImg.setPosition(commandPos[0], commandPos[1]);
        commandBarImg.paint(graphics);
        if (state == 2) {
            graphics.drawRGB(fadeBuffer, 0, fadeWidth, commandPos[4], commandPos[5], fadeWidth, fadeHeight, true);
            return;
        }
        if (state == 1) {
            commandSelectImg.setFrame(menuCursor);
            commandSelectImg.setPosition(commandPos[2] + menuCursor * 31, commandPos[3]);
            commandSelectImg.paint(graphics);
        }
    }

    /**
     * Condition 2 marks a fallen unit; HP itself is not checked.
     */
    private static boolean isDead(BattleEffect unit) {
        if (unit.getCondition() == 2) {
            return true;
        }
        return false;
    }

    /**
     * A null unit counts as unable to act.
     */
    private static boolean isActive(BattleEffect unit){
    	if(unit == null)
    		return false;
    	if(!unit.canAct())
    		return false;
    	return true;
    }

    /**
     * Advances the scene by one frame without painting: loading runs one step per call in state 0,
     * the defeat fade counts frames in state 4, and states 1 and 2 advance the icon blink, with
     * state 2 also running the action round.
     */
    final void update() {
        switch (this.state) {
        case 0:
            // 分步加载战斗资源，每次调用推进一步
            switch (this.loadStep) {
                // Step 0 reads the stage table for teamNo: monster count and placements,
                // background and music, then creates the monsters.
                case 0:

                    try
                    {
                        BattleDataLoader stageData = new BattleDataLoader();
                        int stageId = this.teamNo;
                        Vector stageInfo;

                        // header[0] 为怪物数量，之后每三个一组：怪物编号、x、y
                        switch(stageId) {
                        // Each case gives the count, then a monster id with x and y for each
                        // monster, then the background image and the music file.
                        case 1624001:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502074;
                            stageData.entry[2] = 19;
                            stageData.entry[3] = 47;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201001.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624002:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502074;
                            stageData.entry[2] = 19;
                            stageData.entry[3] = 47;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201001.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624003:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502075;
                            stageData.entry[2] = 19;
                            stageData.entry[3] = 52;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201001.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624004:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502075;
                            stageData.entry[2] = 19;
                            stageData.entry[3] = 52;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201001.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624005:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502077;
                            stageData.entry[2] = 28;
                            stageData.entry[3] = 38;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201001.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624006:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502077;
                            stageData.entry[2] = 28;
                            stageData.entry[3] = 38;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201001.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624007:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502076;
                            stageData.entry[2] = 16;
                            stageData.entry[3] = 65;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201001.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624008:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502079;
                            stageData.entry[2] = 15;
                            stageData.entry[3] = 70;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201001.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624009:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502059;
                            stageData.entry[2] = 24;
                            stageData.entry[3] = 71;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624010:
                            // Two monsters use six placement values after the count.
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502059;
                            stageData.entry[2] = 40;
                            stageData.entry[3] = 51;
                            stageData.entry[4] = 1502059;
                            stageData.entry[5] = 14;
                            stageData.entry[6] = 94;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624011:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502060;
                            stageData.entry[2] = 25;
                            stageData.entry[3] = 57;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624012:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502060;
                            stageData.entry[2] = 47;
                            stageData.entry[3] = 35;
                            stageData.entry[4] = 1502060;
                            stageData.entry[5] = 12;
                            stageData.entry[6] = 78;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624013:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502059;
                            stageData.entry[2] = 50;
                            stageData.entry[3] = 47;
                            stageData.entry[4] = 1502060;
                            stageData.entry[5] = 14;
                            stageData.entry[6] = 73;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624014:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502061;
                            stageData.entry[2] = 34;
                            stageData.entry[3] = 72;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624015:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502061;
                            stageData.entry[2] = 44;
                            stageData.entry[3] = 53;
                            stageData.entry[4] = 1502061;
                            stageData.entry[5] = 7;
                            stageData.entry[6] = 90;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624016:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502062;
                            stageData.entry[2] = 24;
                            stageData.entry[3] = 65;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624017:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502062;
                            stageData.entry[2] = 40;
                            stageData.entry[3] = 44;
                            stageData.entry[4] = 1502062;
                            stageData.entry[5] = 8;
                            stageData.entry[6] = 90;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624018:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502063;
                            stageData.entry[2] = 25;
                            stageData.entry[3] = 72;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624019:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502062;
                            stageData.entry[2] = 8;
                            stageData.entry[3] = 49;
                            stageData.entry[4] = 1502061;
                            stageData.entry[5] = 49;
                            stageData.entry[6] = 92;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624020:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502061;
                            stageData.entry[2] = 46;
                            stageData.entry[3] = 49;
                            stageData.entry[4] = 1502063;
                            stageData.entry[5] = 10;
                            stageData.entry[6] = 81;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624021:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502062;
                            stageData.entry[2] = 54;
                            stageData.entry[3] = 66;
                            stageData.entry[4] = 1502063;
                            stageData.entry[5] = 8;
                            stageData.entry[6] = 76;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624022:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502064;
                            stageData.entry[2] = 30;
                            stageData.entry[3] = 79;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624023:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502064;
                            stageData.entry[2] = 41;
                            stageData.entry[3] = 54;
                            stageData.entry[4] = 1502064;
                            stageData.entry[5] = 13;
                            stageData.entry[6] = 92;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624024:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502065;
                            stageData.entry[2] = 30;
                            stageData.entry[3] = 65;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624025:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502065;
                            stageData.entry[2] = 45;
                            stageData.entry[3] = 44;
                            stageData.entry[4] = 1502065;
                            stageData.entry[5] = 11;
                            stageData.entry[6] = 83;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624026:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502066;
                            stageData.entry[2] = 25;
                            stageData.entry[3] = 66;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624027:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502064;
                            stageData.entry[2] = 51;
                            stageData.entry[3] = 53;
                            stageData.entry[4] = 1502065;
                            stageData.entry[5] = 11;
                            stageData.entry[6] = 78;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624028:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502064;
                            stageData.entry[2] = 58;
                            stageData.entry[3] = 74;
                            stageData.entry[4] = 1502066;
                            stageData.entry[5] = 11;
                            stageData.entry[6] = 67;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624029:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502065;
                            stageData.entry[2] = 49;
                            stageData.entry[3] = 59;
                            stageData.entry[4] = 1502066;
                            stageData.entry[5] = 5;
                            stageData.entry[6] = 76;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624030:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502070;
                            stageData.entry[2] = 13;
                            stageData.entry[3] = 45;
                            stageData.entry[4] = 1502070;
                            stageData.entry[5] = 39;
                            stageData.entry[6] = 86;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624031:
                            // Three monsters fill entry indexes 1 to 9.
                            stageData.entry[0] = 3;
                            stageData.entry[1] = 1502070;
                            stageData.entry[2] = 43;
                            stageData.entry[3] = 32;
                            stageData.entry[4] = 1502070;
                            stageData.entry[5] = 2;
                            stageData.entry[6] = 73;
                            stageData.entry[7] = 1502070;
                            stageData.entry[8] = 57;
                            stageData.entry[9] = 87;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624032:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502071;
                            stageData.entry[2] = 7;
                            stageData.entry[3] = 52;
                            stageData.entry[4] = 1502070;
                            stageData.entry[5] = 49;
                            stageData.entry[6] = 75;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624033:
                            stageData.entry[0] = 3;
                            stageData.entry[1] = 1502071;
                            stageData.entry[2] = 52;
                            stageData.entry[3] = 29;
                            stageData.entry[4] = 1502070;
                            stageData.entry[5] = 5;
                            stageData.entry[6] = 64;
                            stageData.entry[7] = 1502071;
                            stageData.entry[8] = 56;
                            stageData.entry[9] = 87;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624034:
                            stageData.entry[0] = 3;
                            stageData.entry[1] = 1502070;
                            stageData.entry[2] = 64;
                            stageData.entry[3] = 23;
                            stageData.entry[4] = 1502072;
                            stageData.entry[5] = 7;
                            stageData.entry[6] = 57;
                            stageData.entry[7] = 1502071;
                            stageData.entry[8] = 67;
                            stageData.entry[9] = 89;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624035:
                            stageData.entry[0] = 3;
                            stageData.entry[1] = 1502071;
                            stageData.entry[2] = 5;
                            stageData.entry[3] = 42;
                            stageData.entry[4] = 1502070;
                            stageData.entry[5] = 60;
                            stageData.entry[6] = 53;
                            stageData.entry[7] = 1502071;
                            stageData.entry[8] = 31;
                            stageData.entry[9] = 86;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624036:
                            stageData.entry[0] = 3;
                            stageData.entry[1] = 1502070;
                            stageData.entry[2] = 60;
                            stageData.entry[3] = 29;
                            stageData.entry[4] = 1502072;
                            stageData.entry[5] = 4;
                            stageData.entry[6] = 62;
                            stageData.entry[7] = 1502070;
                            stageData.entry[8] = 66;
                            stageData.entry[9] = 89;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624037:
                            stageData.entry[0] = 3;
                            stageData.entry[1] = 1502071;
                            stageData.entry[2] = 62;
                            stageData.entry[3] = 20;
                            stageData.entry[4] = 1502072;
                            stageData.entry[5] = 3;
                            stageData.entry[6] = 61;
                            stageData.entry[7] = 1502071;
                            stageData.entry[8] = 67;
                            stageData.entry[9] = 87;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624038:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502067;
                            stageData.entry[2] = 50;
                            stageData.entry[3] = 41;
                            stageData.entry[4] = 1502067;
                            stageData.entry[5] = 13;
                            stageData.entry[6] = 81;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624039:
                            stageData.entry[0] = 3;
                            stageData.entry[1] = 1502067;
                            stageData.entry[2] = 48;
                            stageData.entry[3] = 26;
                            stageData.entry[4] = 1502067;
                            stageData.entry[5] = 6;
                            stageData.entry[6] = 58;
                            stageData.entry[7] = 1502067;
                            stageData.entry[8] = 56;
                            stageData.entry[9] = 93;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624040:
                            stageData.entry[0] = 2;
                            stageData.entry[1] = 1502068;
                            stageData.entry[2] = 47;
                            stageData.entry[3] = 38;
                            stageData.entry[4] = 1502068;
                            stageData.entry[5] = 17;
                            stageData.entry[6] = 85;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624041:
                            stageData.entry[0] = 3;
                            stageData.entry[1] = 1502068;
                            stageData.entry[2] = 51;
                            stageData.entry[3] = 32;
                            stageData.entry[4] = 1502068;
                            stageData.entry[5] = 5;
                            stageData.entry[6] = 64;
                            stageData.entry[7] = 1502068;
                            stageData.entry[8] = 57;
                            stageData.entry[9] = 92;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624042:
                            stageData.entry[0] = 3;
                            stageData.entry[1] = 1502067;
                            stageData.entry[2] = 49;
                            stageData.entry[3] = 31;
                            stageData.entry[4] = 1502069;
                            stageData.entry[5] = 6;
                            stageData.entry[6] = 56;
                            stageData.entry[7] = 1502068;
                            stageData.entry[8] = 64;
                            stageData.entry[9] = 93;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624043:
                            stageData.entry[0] = 3;
                            stageData.entry[1] = 1502067;
                            stageData.entry[2] = 58;
                            stageData.entry[3] = 29;
                            stageData.entry[4] = 1502068;
                            stageData.entry[5] = 8;
                            stageData.entry[6] = 56;
                            stageData.entry[7] = 1502067;
                            stageData.entry[8] = 46;
                            stageData.entry[9] = 93;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624044:
                            stageData.entry[0] = 3;
                            stageData.entry[1] = 1502067;
                            stageData.entry[2] = 61;
                            stageData.entry[3] = 32;
                            stageData.entry[4] = 1502069;
                            stageData.entry[5] = 6;
                            stageData.entry[6] = 49;
                            stageData.entry[7] = 1502067;
                            stageData.entry[8] = 43;
                            stageData.entry[9] = 92;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624045:
                            stageData.entry[0] = 3;
                            stageData.entry[1] = 1502068;
                            stageData.entry[2] = 59;
                            stageData.entry[3] = 46;
                            stageData.entry[4] = 1502069;
                            stageData.entry[5] = 5;
                            stageData.entry[6] = 54;
                            stageData.entry[7] = 1502068;
                            stageData.entry[8] = 44;
                            stageData.entry[9] = 97;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624046:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502078;
                            stageData.entry[2] = 11;
                            stageData.entry[3] = 65;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201001.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624047:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502073;
                            stageData.entry[2] = 13;
                            stageData.entry[3] = 79;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201001.mid");
                            stageInfo = stageData.values;
                            break;
                        case 1624048:
                            stageData.entry[0] = 1;
                            stageData.entry[1] = 1502080;
                            stageData.entry[2] = 26;
                            stageData.entry[3] = 59;
                            stageData.values.addElement(stageData.entry);
                            stageData.values.addElement("Background02004.png");
                            stageData.values.addElement("2201002.mid");
                            stageInfo = stageData.values;
                            break;
                        // An unknown stage id leaves stageInfo null; the resulting exception is
                        // printed and loading goes on without monsters.
                        default:
                            stageInfo = null;
                            break;
                        }

                        int[] monsterData = (int[])stageInfo.elementAt(0);
                        String backgroundFile = (String)stageInfo.elementAt(1);
                        // Frame size 0, 0 loads the whole background as one frame.
                        this.backgroundImg = loadSprite(this.backgroundImg, "battle/background/", backgroundFile, 0, 0);
                        this.backgroundImg.setPosition(backgroundX, backgroundY);
                        // The music name is kept and played when loading finishes.
                        this.backgroundName = (String)stageInfo.elementAt(2);
                        int count = monsterData[0];
                        this.monsterCount = count;
                        this.monsters = new BattleEffect[count];

                        for (int index = 0; index < this.monsterCount; ++index)
                        {
                            // Monster i reads slots 3i + 1 to 3i + 3; with two monsters the second
                            // uses slots 4, 5 and 6.
                            int monsterId = monsterData[index * 3 + 1];
                            int x = monsterData[index * 3 + 2] + offsetX;
                            int y = monsterData[index * 3 + 3] + offsetY;
                            this.monsters[index] = new BattleEffect();
                            this.monsters[index].setSide(1);
                            // loadMonsterData also sets this unit's bounds from the data file;
                            // they are shifted by the screen offsets just below.
                            this.monsters[index].stats = loadMonsterData(monsterId, this.monsters[index]);
                            this.monsters[index].setBaseX(x);
                            this.monsters[index].setBaseY(y);
                            // bounds and adjusted are the same array, so the offsets are added in
                            // place before it is stored back.
                            int[] bounds = this.monsters[index].getBounds();
                            int[] adjusted = bounds;
                            bounds[0] += offsetX;
                            adjusted[1] += offsetY;
                            adjusted[2] += offsetX;
                            adjusted[3] += offsetY;
                            this.monsters[index].setBounds(adjusted);
                            this.monsters[index].refresh();
                        }
                    }
                    catch (Exception e)
                    {
                        System.err.println("iMonsterCount = " + this.monsterCount);
                        e.printStackTrace();
                    }
                    // Loading moves to the next step whether or not this one failed.
                    this.loadStep++;
                    break;
                // Step 1 builds the scripted event groups for the stage. Each step object's kind
                // matches a dispatch case in phase 4.
                case 1:
                    this.battleAbort = false;

                    int stageId = this.teamNo;
                    Vector groups = new Vector();

                    switch (stageId) {
                    case 1624001:
                    {
                        // Scripted stages call BattleScene2.forbidEscape before building their
                        // groups.
                        BattleScene2.forbidEscape();
                        // Groups take five constructor values that EffectGroup interprets; the
                        // steps added to a group run in the order added once it is active.
                        EffectGroup group = new EffectGroup(1, -1, 0, -1, 0);
                        // Kind 1 steps show the text set on them.
                        BattleScene2 command = new BattleScene2(1);
                        command.text = "\u4e7e\uff1a\u6ce8\u610f\u4e86\uff0c\u543e\u5c06\u4ee5\u5929\u5a01\u9707\u6444\u6c5d\u5fc3\u2026\u5c0f\u5b50\u63a5\u62db\uff01";
                        group.addStep(command);
                        // Kind 22 steps run an action for enemy 0 with the given action code,
                        // action id and target index. The next kind 22 step gives it action 5, the
                        // code used elsewhere for no command.
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402021;
                        command.targetIndex = 0;
                        command.actsAtOnce = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u4e7e\uff1a\u5c0f\u5b50\u4e0d\u9519\uff0c\u5c0f\u5a03\u513f\u53ef\u522b\u5206\u5fc3\uff0c\u6c5d\u7b49\u63a5\u62db\uff01";
                        group.addStep(command);
                        groups.addElement(group);
                        // The remaining groups of this stage each hold a single kind 22 step for
                        // enemy 0 and differ only in the last constructor value and the action id.
                        group = new EffectGroup(-1, -1, 0, 0, 30);
                        command = new BattleScene2(1);
                        command.text = "\u4e7e\uff1a\u4ee5\u5fc3\u4e4b\u5ff5\u6c89\u5bc2\u8eab\u5fc3\uff0c\u6d1e\u660e\u4e07\u7269\u4e4b\u5ff5\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u4e7e\uff1a\u4e07\u7269\u7686\u7a7a\uff0c\u4ee5\u5fc3\u52a8\u4e4b\uff0c\u4ee5\u5ff5\u5524\u4e4b\u3002";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u4e7e\uff1a\u5929\u4e4b\u529b\uff0c\u5373\u4e3a\u6c5d\u4e4b\u67aa\u3002";
                        group.addStep(command);
                        // Kind 12 steps call changeSkill for hero 1001002; this pair passes
                        // increase false with one skill id and true with another.
                        command = new BattleScene2(12);
                        command.increase = false;
                        command.skillId = "1406008";
                        command.heroId = 1001002;
                        group.addStep(command);
                        command = new BattleScene2(12);
                        command.increase = true;
                        command.skillId = "1406011";
                        command.heroId = 1001002;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\u5b66\u4f1a\u4e86\u6280\u80fd\u300c\u5929\u5a01\u9707\u6444\u300d\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\uff1a\u591a\u8c22\u524d\u8f88\u6307\u6559\u3002";
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 80);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402021;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 70);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402021;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 60);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402021;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 50);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402021;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 40);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402021;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 20);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402020;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 10);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402020;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624002:
                    {
                        BattleScene2.forbidEscape();
                        EffectGroup group = new EffectGroup(1, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(1);
                        command.text = "\u4e7e\uff1a\u73b0\u5728\u5c06\u4f20\u6388\u543e\u4e4b\u7edd\u5b66\u65bc\u6c5d\uff0c\u52a1\u4ee5\u8eab\u5fc3\u7075\u5f7b\u5e95\u4f53\u4f1a\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\uff1a\u665a\u8f88\u8bda\u5fc3\u5019\u6559\uff01";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402020;
                        command.targetIndex = -1;
                        command.actsAtOnce = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u4e7e\uff1a\u6c5d\u8eab\u4e0a\u5929\u4e4b\u529b\u5df2\u6709\u8fdb\u5c55\uff0c\u5b7a\u5b50\u53ef\u6559\u4e5f\u3002";
                        group.addStep(command);
                        command = new BattleScene2(12);
                        command.increase = false;
                        command.skillId = "1406009";
                        command.heroId = 1001002;
                        group.addStep(command);
                        command = new BattleScene2(12);
                        command.increase = true;
                        command.skillId = "1406012";
                        command.heroId = 1001002;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\u5b66\u4f1a\u4e86\u6280\u80fd\u300c\u4e7e\u5764\u5929\u5149\u300d\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\uff1a\u591a\u8c22\u524d\u8f88\u3002";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u4e7e\uff1a\u5929\u4e4b\u529b\u65bc\u6c5d\u8eab\u624e\u6839\uff0c\u4eca\u540e\u5c06\u968f\u6c5d\u4e4b\u8fdb\u5883\u518d\u6b21\u6709\u6240\u7a81\u7834\u3002\u543e\u53ea\u80fd\u52a9\u6c5d\u81f3\u6b64\u3002";
                        group.addStep(command);
                        // A kind 0 step dispatches to endBattle on the step object.
                        group.addStep(new BattleScene2(0));
                        groups.addElement(group);
                        break;
                    }
                    case 1624003:
                    {
                        BattleScene2.forbidEscape();
                        EffectGroup group = new EffectGroup(-1, -1, 0, 0, 70);
                        BattleScene2 command = new BattleScene2(1);
                        command.text = "\u5151\uff1a\u5c0f\u5b50\uff0c\u4ed4\u7ec6\u770b\u6e05\u695a\u8fd9\u62db\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\uff1a\uff01\uff1f";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402027;
                        command.targetIndex = 0;
                        command.actsAtOnce = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 50);
                        command = new BattleScene2(1);
                        command.text = "\u5151\uff1a\u8fd8\u4e0d\u660e\u767d\uff0c\u5c0f\u5b50\u518d\u770b\u4e00\u6b21\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\uff1a\u524d\u8f88\uff0c\u8bf7\u8d50\u6559\uff01";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402027;
                        command.targetIndex = 0;
                        command.actsAtOnce = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\uff1a\u5514\uff01";
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 20);
                        command = new BattleScene2(1);
                        command.text = "\u5151\uff1a\u5c0f\u5b50\u9c81\u949d\uff0c\u52a1\u4ee5\u5fc3\u5ff5\u4f53\u4f1a\u6b64\u62db\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\uff1a\uff01";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402027;
                        command.targetIndex = 0;
                        command.actsAtOnce = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\uff1a\u6211\u660e\u767d\u4e86\uff01";
                        group.addStep(command);
                        command = new BattleScene2(12);
                        command.increase = false;
                        command.skillId = "1406010";
                        command.heroId = 1001002;
                        group.addStep(command);
                        command = new BattleScene2(12);
                        command.increase = true;
                        command.skillId = "1406013";
                        command.heroId = 1001002;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\u5b66\u4f1a\u4e86\u6280\u80fd\u300c\u6cfd\u7834\u65a9\u300d\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\uff1a\u591a\u8c22\u524d\u8f88\u6307\u70b9\uff01";
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 60);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402027;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 40);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402027;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 30);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402027;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 15);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402028;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 8);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402028;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624004:
                    {
                        BattleScene2.forbidEscape();
                        EffectGroup group = new EffectGroup(1, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(1);
                        command.text = "\u5151\uff1a\u6ce8\u610f\u4e86\uff0c\u770b\u6e05\u6b64\u62db\uff01";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402028;
                        command.targetIndex = -1;
                        command.actsAtOnce = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\uff1a\uff01";
                        group.addStep(command);
                        command = new BattleScene2(12);
                        command.increase = true;
                        command.skillId = "1406014";
                        command.heroId = 1001002;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\u5b66\u4f1a\u4e86\u6280\u80fd\u300c\u6012\u6c34\u704c\u9876\u300d\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u5151\uff1a\u597d\u5c0f\u5b50\u5012\u662f\u6ca1\u8ba9\u6211\u5931\u671b\uff0c\u54c8\u54c8\u54c8\uff5e";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\uff1a\u591a\u8c22\u524d\u8f88\u63d0\u70b9\uff01";
                        group.addStep(command);
                        group.addStep(new BattleScene2(0));
                        groups.addElement(group);
                        break;
                    }
                    case 1624005:
                    {
                        BattleScene2.forbidEscape();
                        EffectGroup group = new EffectGroup(1, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(1);
                        command.text = "\u9707\uff1a\u5c0f\u5a03\u513f\uff0c\u975e\u543e\u72e0\u5fc3\uff0c\u53ea\u602a\u4f60\u751f\u4e0d\u9022\u65f6\u3002";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\uff1a\u524d\u8f88\uff0c\u4f4f\u624b\u554a\uff5e";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(2, -1, 0, -1, 0);
                        command = new BattleScene2(1);
                        command.text = "\u9707\uff1a\u4e3a\u4e86\u5a32\u4f0f\uff0c\u53ea\u597d\u5c06\u4f60\u8840\u796d\u3002";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\uff1a\u524d\u8f88\uff01";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402042;
                        command.targetIndex = 1;
                        command.actsAtOnce = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(3, -1, 0, -1, 0);
                        // Kind 23 and kind 24 steps dispatch to requestAbort and cancelAbort,
                        // around this group's messages.
                        command = new BattleScene2(23);
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\uff1a\u524d\u8f88\uff0c\u82e5\u975e\u8981\u4ee5\u8840\u796d\u4e4b\u624d\u80fd\u7834\u9664\u9635\u6cd5\uff0c\u90a3\u5c31\u4ee5\u665a\u8f88\u7684\u8840\u796d\u4e4b\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u9707\uff1a\u4f60\uff1f\uff01";
                        group.addStep(command);
                        group.addStep(new BattleScene2(0));
                        command = new BattleScene2(24);
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(0, -1, 0, -1, 0);
                        command = new BattleScene2(1);
                        command.text = "\u9707\uff1a\u543c\uff5e\uff5e\uff5e\uff01";
                        group.addStep(command);
                        // Kind 21 shakes the screen using the delay, count and distance set on the
                        // step.
                        command = new BattleScene2(21);
                        command.shakeDelay = 33L;
                        command.shakeCount = 50;
                        command.shakeDistance = 3;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u82cf\u82b7\u5ae3\uff1a\u5514\uff01\u597d\u5de8\u5927\u7684\u543c\u58f0\uff01";
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    // This stage has no text, only groups of single kind 22 steps using action ids
                    // 1402033 and 1402034.
                    case 1624006:
                    {
                        BattleScene2.forbidEscape();
                        EffectGroup group = new EffectGroup(-1, -1, 0, 0, 80);
                        BattleScene2 command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402033;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 70);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402034;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 60);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402033;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 50);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402034;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 40);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402033;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 30);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402034;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 20);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402034;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 10);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402034;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624007:
                    {
                        BattleScene2.forbidEscape();
                        EffectGroup group = new EffectGroup(-1, -1, 0, 0, 80);
                        BattleScene2 command = new BattleScene2(1);
                        command.text = "\u79bb\uff1a\u5c0f\u5b50\u6ce8\u610f\u4e86\uff0c\u5927\u7237\u6211\u8981\u51fa\u62db\u4e86\u3002";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402037;
                        command.targetIndex = 0;
                        command.actsAtOnce = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.text = "\u6218\u5ef7\u4e91\uff1a\u5514\u2026\u2026";
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 40);
                        command = new BattleScene2(1);
                        command.text = "\u79bb\uff1a\u5c0f\u5b50\u4e0d\u9519\uff0c\u5927\u7237\u6211\u8981\u8ba4\u771f\u4e86\uff0c\u6ce8\u610f\uff01";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402038;
                        command.targetIndex = -1;
                        command.actsAtOnce = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 70);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402038;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 60);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402038;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 50);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402038;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 30);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402038;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 20);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402038;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 10);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402038;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    // A single group with one text step.
                    case 1624008:
                    {
                        BattleScene2.forbidEscape();
                        EffectGroup group = new EffectGroup(0, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(1);
                        command.text = "\u6cfd\u59ec\uff1a\u62ff\u51fa\u4f60\u7684\u5b9e\u529b\u6765\u5427\uff0c\u4f0f\uff01";
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624047:
                    {
                        BattleScene2.forbidEscape();
                        EffectGroup group = new EffectGroup(-1, -1, 0, 0, 80);
                        BattleScene2 command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402020;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 60);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402028;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 40);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402038;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 20);
                        command = new BattleScene2(22);
                        command.side = 1;
                        command.enemyIndex = (byte)0;
                        command.action = 1;
                        command.actionId = 1402042;
                        command.targetIndex = -1;
                        command.actsAtOnce = false;
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624048:
                    {
                        EffectGroup group = new EffectGroup(0, -1, 0, -1, 0);
                        // Kind 16 changes an enemy's status, here status 1901021 on enemy 0 with
                        // increase true. This stage does not call forbidEscape.
                        BattleScene2 command = new BattleScene2(16);
                        command.increase = true;
                        command.status = 1901021;
                        command.enemyIndex = (byte)0;
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    default:
                        // A stage id not listed resets the team to heroes 1001002 and 1001003,
                        // then falls through to the unscripted stages, which add no groups.
                        RPGMIDlet.instance.party.clearTeam();
                        RPGMIDlet.instance.party.selectHero(1001002);
                        RPGMIDlet.instance.party.selectHero(1001003);
                    case 1624009:
                    case 1624010:
                    case 1624011:
                    case 1624012:
                    case 1624013:
                    case 1624014:
                    case 1624015:
                    case 1624016:
                    case 1624017:
                    case 1624018:
                    case 1624019:
                    case 1624020:
                    case 1624021:
                    case 1624022:
                    case 1624023:
                    case 1624024:
                    case 1624025:
                    case 1624026:
                    case 1624027:
                    case 1624028:
                    case 1624029:
                    case 1624030:
                    case 1624031:
                    case 1624032:
                    case 1624033:
                    case 1624034:
                    case 1624035:
                    case 1624036:
                    case 1624037:
                    case 1624038:
                    case 1624039:
                    case 1624040:
                    case 1624041:
                    case 1624042:
                    case 1624043:
                    case 1624044:
                    case 1624045:
                    case 1624046:
                        break;
                    }

                    // The list is stored even when no groups were built.
                    this.effectList = groups;
                    this.effectsPending = EffectGroup.hasActive(this.effectList);
                    this.loadStep++;
                    break;

                // Step 2 builds the party. It must come after step 0 because step 3 needs both
                // partySize and monsterCount.
                case 2:
                    this.initUnits();
                    this.loadStep++;
                    break;

                case 3:
                    // One turnOrder row per combatant.
                    this.turnCount = this.partySize + this.monsterCount;
                    this.turnOrder = new int[this.turnCount][3];
                    // Damage and flash arrays are sized to the larger side because group modes
                    // index them by party or by monster index.
                    this.hitFlash = new boolean[this.partySize >= this.monsterCount? this.partySize : this.monsterCount];
                    this.damageShown = new boolean[this.partySize >= this.monsterCount? this.partySize : this.monsterCount];
                    this.damageHit = new boolean[this.partySize >= this.monsterCount? this.partySize : this.monsterCount];
                    this.damageDisplayed = new boolean[this.partySize >= this.monsterCount? this.partySize : this.monsterCount];
                    this.damageRows = new int[this.partySize >= this.monsterCount? this.partySize : this.monsterCount][5];
                    // Eight digit slots with index 0 unused.
                    this.damageDigits = new int[this.partySize >= this.monsterCount? this.partySize : this.monsterCount][8];
                    this.unitPixels = new int[this.monsterCount][];
                    this.battleRound = 0;
                    // Starts the icon blink cycle at 15 frames.
                    this.blinkTimer = 15;
                    this.blinkFrame = 0;
                    // Builds the initial turn order now that party and monsters exist.
                    this.setState((byte) 0);
                    this.loadStep++;
                    break;

                // Steps 4 to 8 load the interface images a few per frame; the two numbers are
                // frame width and height, with 0, 0 meaning one whole-image frame.
                case 4:
                    this.commandBarImg = loadSprite(this.commandBarImg, "battle/", "command_bottom.png", 0, 0);
                    this.commandSelectImg = loadSprite(this.commandSelectImg, "battle/", "command_select.png", 23, 12);
                    this.fingerImg = loadSprite(this.fingerImg, "battle/", "finger.png", 15, 14);
                    this.barRedImg = loadSprite(this.barRedImg, "current/", "bar_red.png", 1, 3);
                    this.barBlueImg = loadSprite(this.barBlueImg, "current/", "bar_blue.png", 1, 3);
                    this.redNumberImg = loadSprite(this.redNumberImg, "current/", "red_number_s.png", 7, 7);
                    this.loadStep++;
                    break;

                case 5:
                    this.greenNumberImg = loadSprite(this.greenNumberImg, "current/", "green_number_m.png", 7, 10);
                    this.whiteNumberSmallImg = loadSprite(this.whiteNumberSmallImg, "current/", "white_number_s.png", 7, 7);
                    this.whiteNumberMediumImg = loadSprite(this.whiteNumberMediumImg, "current/", "white_number_m.png", 7, 10);
                    this.whiteNumberLargeImg = loadSprite(this.whiteNumberLargeImg, "current/", "white_number_l.png", 9, 13);
                    this.loadStep++;
                    break;

                case 6:
                    this.missImg = loadSprite(this.missImg, "battle/", "miss.png", 0, 0);
                    this.barImg = loadSprite(this.barImg, "battle/", "bar.png", 0, 0);
                    this.stateBgImg = loadSprite(this.stateBgImg, "battle/", "state_bg.png", 0, 0);
                    this.loadStep++;
                    break;

                case 7:
                    this.msgBgImg = loadSprite(this.msgBgImg, "battle/", "msg_bg.png", 0, 0);
                    this.mpCostImg = loadSprite(this.mpCostImg, "battle/", "mp_cost.png", 0, 0);
                    this.stateIconImg = loadSprite(this.stateIconImg, "battle/", "state_icon.png", 15, 20);
                    this.loadStep++;
                    break;

                case 8:
                    this.itemIconImg = loadSprite(this.itemIconImg, "current/", "item_icon.png", 13, 13);
                    this.skillIconImg = loadSprite(this.skillIconImg, "current/", "skill_icon.png", 13, 13);
                    this.infoUpDownImg = loadSprite(this.infoUpDownImg, "info/", "info_updown.png", 11, 7);
                    // Highlight buffer of 73 by 16 pixels filled with one translucent ARGB value.
                    this.selectHighlightPixels = createFilledPixels(this.highlightWidth, this.highlightHeight, 0x88571F0F);
                    this.loadStep++;
                    break;

                case 9:
                    this.usableItems = new Vector();
                    this.usableItemCounts = new Vector();
                    this.skillList = new Vector();
                    this.actionSelector = new GraphicsUtil();
                    // The scene works on the shared inventory, so items and gold change for the
                    // whole game.
                    this.inventory = RPGMIDlet.instance.inventory;
                    this.loadStep++;
                    break;

                // Last step: music starts looping (count -1) and setState(2) opens the first
                // round. loadStep stays 10, but state is no longer 0, so the step does not repeat.
                case 10:
                    this.playMusic(this.backgroundName, -1);
                    this.setState((byte) 2);
                    break;

                default: break;
            }

            // Runs after each loading step, so the two revive prompt images are loaded again on
            // every loading frame.
            try {
                reviveBackImg = Image.createImage("/images/service/buy_confirm.png");
                reviveImg = Image.createImage("/images/service/buy_relive.png");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            break;
        case 3:
            break;
        // Defeat: after 40 frames the scene ends, while gameLoop paints the fade.
        case 4:
            // 计数超过 40 后停止并回收内存
            this.snapshotFrames++;
            int step = this.snapshotFrames;
            if (step > 40) {
                this.endBattle();
                System.gc();
            }
            break;
        // Command entry only advances the icon blink here; keys are handled in gameLoop.
        case 1:
            this.advanceBlinkTimer();
            break;
        case 2:
            this.advanceBlinkTimer();
            this.runStateMachine();
            break;
        }
    }

    /**
     * Runs the scene until endBattle sets battleEnded. Each pass updates, handles at most one key
     * action, paints by state, flushes the screen and sleeps 33 ms, about 30 frames a second; an
     * exception inside a pass is printed and the loop continues.
     */
    public final void gameLoop() {
        while(!this.battleEnded) {
            try {
                this.update();
                // Polled on every pass, so a key arriving during the hold-off is read and dropped.
                int input = GameCanvas.pollKeyAction();
                // input is ignored until a few frames have passed since the last key press
                if(++this.holdTicks > 3) {
                    // Key actions as used below: 2 and 64 move a row up and down, 4 and 32 move
                    // left and right, 256 confirms, 2048 backs out, and 512 buys the revive.
                    switch(this.state) {
                        case 0:
                        default:
                            break;
                        case 1:
                            switch(input) {
                                case 2:
                                    switch(this.subState) {
                                        case 1:
                                            // Moving between monster targets skips fallen and
                                            // hidden monsters and wraps from the first to the
                                            // last; party targets wrap without a check.
                                            if(this.targetMode == 5) {
                                                do {
                                                    --this.targetCursor;
                                                    if(this.targetCursor < 0) {
                                                        this.targetCursor = this.monsterCount - 1;
                                                    }
                                                } while(isDead(this.monsters[this.targetCursor]) || !this.monsters[this.targetCursor].sprite.isVisible());
                                            } else if(this.targetMode == 1 || this.targetMode == 3) {
                                                --this.targetCursor;
                                                if(this.targetCursor < 0) {
                                                    this.targetCursor = this.partySize - 1;
                                                }
                                            }

                                            this.updateLabel();
                                            break;
                                        case 2:
                                            // In two columns a 5-entry skill page ends on a half
                                            // row, so moving up from the first entry of a page
                                            // steps back one, to the last entry of the previous
                                            // page, instead of a full row; index 5 goes to 4.
                                            if(this.skillCursorIndex > 0 && this.skillCursorIndex % this.skillsPerPage == 0) {
                                                --this.skillCursorIndex;
                                            } else {
                                                this.skillCursorIndex -= this.listColumns;
                                            }

                                            // Going above the top wraps to the last skill and last
                                            // page; otherwise the page follows the index.
                                            if(this.skillCursorIndex < 0) {
                                                this.skillCursorIndex = this.skillCount - 1;
                                                this.skillPage = this.skillPageCount - 1;
                                            } else {
                                                this.skillPage = this.skillCursorIndex / this.skillsPerPage;
                                            }

                                            this.needRedraw = true;
                                            break;
                                        case 3:
                                            // Item pages hold whole rows, 6 entries in 2 columns
                                            // or 3 in 1, so a row step never splits a row across
                                            // pages.
                                            this.itemCursorIndex -= this.listColumns;
                                            if(this.itemCursorIndex < 0) {
                                                this.itemCursorIndex = this.itemCount - 1;
                                                this.itemPage = this.itemPageCount - 1;
                                            } else {
                                                this.itemPage = this.itemCursorIndex / this.itemsPerPage;
                                            }

                                            this.needRedraw = true;
                                    }
                                    break;
                                // Left on the command bar wraps from 0 to 4.
                                case 4:
                                    switch(this.subState) {
                                        case 0:
                                            --this.menuCursor;
                                            if(this.menuCursor < 0) {
                                                this.menuCursor = 4;
                                            }

                                            // Leaving the escape entry clears escapeAttempt and
                                            // restores the member's prompt over any refusal text.
                                            if(this.escapeAttempt) {
                                                this.updateLabel();
                                                this.escapeAttempt = false;
                                            }
                                            break;
                                        case 1:
                                            if(this.targetMode == 5) {
                                                do {
                                                    --this.targetCursor;
                                                    if(this.targetCursor < 0) {
                                                        this.targetCursor = this.monsterCount - 1;
                                                    }
                                                } while(isDead(this.monsters[this.targetCursor]) || !this.monsters[this.targetCursor].sprite.isVisible());
                                            } else if(this.targetMode == 1 || this.targetMode == 3) {
                                                --this.targetCursor;
                                                if(this.targetCursor < 0) {
                                                    this.targetCursor = this.partySize - 1;
                                                }
                                            }

                                            this.updateLabel();
                                            break;
                                        // Left and right in the lists step one entry and stop at
                                        // the ends instead of wrapping.
                                        case 2:
                                            --this.skillCursorIndex;
                                            if(this.skillCursorIndex < 0) {
                                                this.skillCursorIndex = 0;
                                                this.skillPage = 0;
                                            } else {
                                                this.skillPage = this.skillCursorIndex / this.skillsPerPage;
                                            }

                                            this.needRedraw = true;
                                            break;
                                        case 3:
                                            --this.itemCursorIndex;
                                            if(this.itemCursorIndex < 0) {
                                                this.itemCursorIndex = 0;
                                                this.itemPage = 0;
                                            } else {
                                                this.itemPage = this.itemCursorIndex / this.itemsPerPage;
                                            }

                                            this.needRedraw = true;
                                    }
                                    break;
                                // Right mirrors left: the command bar wraps from 4 to 0 and
                                // targets move forward with the same skipping.
                                case 32:
                                    switch(this.subState) {
                                        case 0:
                                            ++this.menuCursor;
                                            if(this.menuCursor > 4) {
                                                this.menuCursor = 0;
                                            }

                                            if(this.escapeAttempt) {
                                                this.updateLabel();
                                                this.escapeAttempt = false;
                                            }
                                            break;
                                        case 1:
                                            if(this.targetMode == 5) {
                                                do {
                                                    ++this.targetCursor;
                                                    if(this.targetCursor > this.monsterCount - 1) {
                                                        this.targetCursor = 0;
                                                    }
                                                } while(isDead(this.monsters[this.targetCursor]) || !this.monsters[this.targetCursor].sprite.isVisible());
                                            } else if(this.targetMode == 1 || this.targetMode == 3) {
                                                ++this.targetCursor;
                                                if(this.targetCursor > this.partySize - 1) {
                                                    this.targetCursor = 0;
                                                }
                                            }

                                            this.updateLabel();
                                            break;
                                        case 2:
                                            ++this.skillCursorIndex;
                                            if(this.skillCursorIndex > this.skillCount - 1) {
                                                this.skillCursorIndex = this.skillCount - 1;
                                                this.skillPage = this.skillPageCount - 1;
                                            } else {
                                                this.skillPage = this.skillCursorIndex / this.skillsPerPage;
                                            }

                                            this.needRedraw = true;
                                            break;
                                        case 3:
                                            ++this.itemCursorIndex;
                                            if(this.itemCursorIndex > this.itemCount - 1) {
                                                this.itemCursorIndex = this.itemCount - 1;
                                                this.itemPage = this.itemPageCount - 1;
                                            } else {
                                                this.itemPage = this.itemCursorIndex / this.itemsPerPage;
                                            }

                                            this.needRedraw = true;
                                    }
                                    break;
                                case 64:
                                    switch(this.subState) {
                                        case 1:
                                            if(this.targetMode == 5) {
                                                do {
                                                    ++this.targetCursor;
                                                    if(this.targetCursor > this.monsterCount - 1) {
                                                        this.targetCursor = 0;
                                                    }
                                                } while(isDead(this.monsters[this.targetCursor]) || !this.monsters[this.targetCursor].sprite.isVisible());
                                            } else if(this.targetMode == 1 || this.targetMode == 3) {
                                                ++this.targetCursor;
                                                if(this.targetCursor > this.partySize - 1) {
                                                    this.targetCursor = 0;
                                                }
                                            }

                                            this.updateLabel();
                                            break;
                                        case 2:
                                            // Down at the last entry of a page steps one onto the
                                            // next page; with 5 per page, index 4 goes to 5. Past
                                            // the end it wraps to the first skill.
                                            if(this.skillCursorIndex > 0 && (this.skillCursorIndex + 1) % this.skillsPerPage == 0) {
                                                ++this.skillCursorIndex;
                                            } else {
                                                this.skillCursorIndex += this.listColumns;
                                            }

                                            if(this.skillCursorIndex > this.skillCount - 1) {
                                                this.skillCursorIndex = 0;
                                                this.skillPage = 0;
                                            } else {
                                                this.skillPage = this.skillCursorIndex / this.skillsPerPage;
                                            }

                                            this.needRedraw = true;
                                            break;
                                        case 3:
                                            // Item rows line up with pages, so a plain row step is
                                            // enough; past the end it wraps to the start.
                                            this.itemCursorIndex += this.listColumns;
                                            if(this.itemCursorIndex > this.itemCount - 1) {
                                                this.itemCursorIndex = 0;
                                                this.itemPage = 0;
                                            } else {
                                                this.itemPage = this.itemCursorIndex / this.itemsPerPage;
                                            }

                                            this.needRedraw = true;
                                    }
                                    break;
                                case 256:
                                    // Remembers where confirm was pressed so back from target
                                    // choice can return there.
                                    this.prevSubState = this.subState;
                                    switch(this.subState) {
                                        case 0:
                                            switch(this.menuCursor) {
                                                case 0:
                                                    // A plain attack starts aimed at the first living,
                                                    // visible monster.
                                                    for(this.targetCursor = 0; isDead(this.monsters[this.targetCursor]) || !this.monsters[this.targetCursor].sprite.isVisible(); ++this.targetCursor) {
                                                        ;
                                                    }

                                                    this.targetMode = 5;
                                                    this.subState = 1;
                                                    this.updateLabel();
                                                    break;
                                                // Skill list: rebuilt from the member's skill ids,
                                                // paged and shown in the status panel.
                                                case 1:
                                                    this.subState = 2;
                                                    this.needRedraw = true;
                                                    this.drawPhase = 2;
                                                    BattleCharacter hero = this.party[this.partyCursor].stats;
                                                    this.skillList.removeAllElements();
                                                    int count = hero.getSkills().size();

                                                    for(int i = 0; i < count; ++i) {
                                                        Skill data = new Skill(Integer.parseInt((String)hero.getSkills().elementAt(i)));
                                                        this.skillList.addElement(data);
                                                    }

                                                    this.skillCount = this.skillList.size();
                                                    // Page count: 7 skills give 7 / 5 = 1 plus one for
                                                    // the remainder, 2 pages; an empty list still counts
                                                    // as one page.
                                                    this.skillPageCount = this.skillList.size() > 0 ? this.skillList.size() / this.skillsPerPage : 1;
                                                    if(this.skillList.size() % this.skillsPerPage != 0) {
                                                        ++this.skillPageCount;
                                                    }

                                                    this.skillPage = 0;
                                                    this.skillCursorIndex = 0;
                                                    if(this.skillList.size() > 0) {
                                                        this.updateLabel();
                                                    }
                                                    break;
                                                // Item list: refreshed from the inventory and shown
                                                // in the status panel.
                                                case 2:
                                                    this.subState = 3;
                                                    this.needRedraw = true;
                                                    this.drawPhase = 3;
                                                    this.refreshUsableItems();
                                                    if(this.usableItems.size() > 0) {
                                                        this.updateLabel();
                                                    }
                                                    break;
                                                // Escape is decided at once by
                                                // GraphicsUtil.tryEscape; every member gets action 3
                                                // and the round starts, where phase 5 shows the
                                                // result.
                                                case 3:
                                                    this.escapeAttempt = true;
                                                    // With escape disabled only the refusal text is
                                                    // shown and command entry stays open.
                                                    if(this.escapeDisabled) {
                                                        try {
                                                            this.messageText = GameText.cannotEscape();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        this.escapeAttempt = true;
                                                        this.escapeSucceeded = GraphicsUtil.tryEscape(this.party, this.monsters);

                                                        // Members already commanded, below partyCursor, who
                                                        // chose an item get it back, since it was taken on
                                                        // confirmation and action 3 keeps setState(2) from
                                                        // returning it.
                                                        for(int i = 0; i < this.partySize; ++i) {
                                                            // an item chosen this round goes back to the inventory
                                                            if (i < this.partyCursor && this.party[i].action == 2) {
                                                                this.inventory.addItem(this.party[i].actionId, 1);
                                                            }
                                                            this.party[i].action = 3;
                                                        }

                                                        this.setState((byte)2);
                                                    }
                                                    break;
                                                // Auto battle: every member attacks with its attack
                                                // skill aimed at index 0, which phase 0 moves off
                                                // fallen units; rounds then repeat without command
                                                // entry until the back key turns it off.
                                                case 4:
                                                    this.autoBattle = true;

                                                    for(int i = 0; i < this.partySize; ++i) {
                                                        if (i < this.partyCursor && this.party[i].action == 2) {
                                                            this.inventory.addItem(this.party[i].actionId, 1);
                                                        }
                                                        this.party[i].action = 0;
                                                        this.party[i].actionId = this.party[i].stats.getAttackSkill();
                                                        this.party[i].target = 0;
                                                    }

                                                    this.setState((byte)2);
                                            }
                                            break;
                                        // Confirming a target stores the command; the action is
                                        // menuCursor, so 0 attack, 1 skill, 2 item.
                                        case 1:
                                            BattleEffect member = this.party[this.partyCursor];
                                            member.action = (byte)this.menuCursor;
                                            member.target = this.targetCursor;
                                            if(member.action == 2) {
                                                // Items and skills check the target: mode 1 needs a
                                                // living member and mode 3 a fallen one. A wrong
                                                // choice shows a message and stays in target choice,
                                                // with back returning to the list.
                                                if(this.pendingItem.targetMode == 1) {
                                                    if(isDead(this.party[this.targetCursor])) {
                                                        this.messageText = GameText.invalidTarget();
                                                        this.prevSubState = 3;
                                                        break;
                                                    }
                                                } else if(this.pendingItem.targetMode == 3 && !isDead(this.party[this.targetCursor])) {
                                                    this.messageText = GameText.invalidTarget();
                                                    this.prevSubState = 3;
                                                    break;
                                                }
                                            } else if(member.action == 1) {
                                                if(this.pendingSkill.targetMode == 1 && isDead(this.party[this.targetCursor])) {
                                                    this.messageText = GameText.invalidTarget();
                                                    this.prevSubState = 2;
                                                    break;
                                                }

                                                if(this.pendingSkill.targetMode == 3 && !isDead(this.party[this.targetCursor])) {
                                                    this.messageText = GameText.invalidTarget();
                                                    this.prevSubState = 2;
                                                    break;
                                                }
                                            }

                                            // The item leaves the inventory on confirmation;
                                            // setState(2), escape, auto battle and the back key
                                            // each add it back in the cases they handle.
                                            if(member.action == 2) {
                                                this.inventory.removeItem(this.pendingItem.id, 1);
                                                member.actionId = this.pendingItem.id;
                                                this.pendingItem = null;
                                            } else if(member.action == 0) {
                                                member.actionId = member.stats.getAttackSkill();
                                            } else if(member.action == 1) {
                                                member.actionId = this.pendingSkill.id;
                                                this.pendingSkill = null;
                                            }

                                            // Moves to the next member able to act; after the last
                                            // one the round starts, and the lines after the loop
                                            // still run with subState 0.
                                            do {
                                                this.subState = 0;
                                                if(this.partyCursor == this.partySize - 1) {
                                                    this.setState((byte)2);
                                                    break;
                                                }

                                                ++this.partyCursor;
                                            } while(!isActive(this.party[this.partyCursor]) || isDead(this.party[this.partyCursor]));

                                            this.updateLabel();
                                            this.menuCursor = 0;
                                            this.needRedraw = true;
                                            // drawPhase equals subState here, 0, which restores
                                            // the party panel.
                                            this.drawPhase = this.subState;
                                            break;
                                        case 2:
                                            boolean canCast = false;
                                            if(this.skillList.size() > 0) {
                                                this.pendingSkill = (Skill)this.skillList.elementAt(this.skillCursorIndex);
                                                this.targetMode = this.pendingSkill.targetMode;
                                                // A skill without enough MP cannot be chosen; the
                                                // key then does nothing.
                                                canCast = this.party[this.partyCursor].stats.getMp() >= this.pendingSkill.mpCost;
                                                if(canCast) {
                                                    this.targetCursor = 0;
                                                    // Single-monster skills start on the first living,
                                                    // visible monster; other modes start at index 0.
                                                    if(this.targetMode == 5) {
                                                        for(; isDead(this.monsters[this.targetCursor]) || !this.monsters[this.targetCursor].sprite.isVisible(); ++this.targetCursor) {
                                                            ;
                                                        }
                                                    }

                                                    this.subState = 1;
                                                    this.updateLabel();
                                                }
                                            }
                                            break;
                                        case 3:
                                            if(this.usableItems.size() > 0) {
                                                this.pendingItem = (Item)this.usableItems.elementAt(this.itemCursorIndex);
                                                this.targetMode = this.pendingItem.targetMode;
                                                this.targetCursor = 0;
                                                if(this.targetMode == 5) {
                                                    for(; isDead(this.monsters[this.targetCursor]) || !this.monsters[this.targetCursor].sprite.isVisible(); ++this.targetCursor) {
                                                        ;
                                                    }
                                                }

                                                this.subState = 1;
                                                this.updateLabel();
                                                this.needRedraw = true;
                                                // The panel goes back to party status so members can
                                                // be seen while choosing a target.
                                                this.drawPhase = 0;
                                            }
                                    }
                                    break;
                                case 2048:
                                    switch(this.subState) {
                                        case 0:
                                            // Back on the command bar returns to the previous
                                            // member if that member can act; an item they had
                                            // queued goes back to the inventory, as it will be
                                            // chosen again.
                                            if(this.partyCursor > 0) {
                                                --this.partyCursor;
                                                if(!isActive(this.party[this.partyCursor]) || isDead(this.party[this.partyCursor])) {
                                                    ++this.partyCursor;
                                                } else if(this.party[this.partyCursor].action == 2) {
                                                    Item cancelled = ItemDatabase.getItem(this.party[this.partyCursor].actionId);
                                                    this.inventory.addItem(cancelled.id, 1);
                                                }
                                            }

                                            this.updateLabel();
                                            break;
                                        // From target choice, back returns to where confirm was
                                        // pressed.
                                        case 1:
                                            this.subState = this.prevSubState;
                                            this.needRedraw = true;
                                            this.drawPhase = this.subState;
                                            this.updateLabel();
                                            break;
                                        case 2:
                                        case 3:
                                            this.subState = 0;
                                            this.needRedraw = true;
                                            this.drawPhase = this.subState;
                                            this.updateLabel();
                                    }
                            }
                            break;
                        // During actions, back turns auto battle off; phase 3 then opens command
                        // entry at the end of the round.
                        case 2:
                            if(input == 2048 && this.autoBattle) {
                                this.autoBattle = false;
                            }

                            if(reviveOffered) {
                                if(input == 512) {
                                    // A successful purchase restores full HP and MP to every
                                    // member, and phase 2's next check finds the party alive and
                                    // carries on.
                                    if(PurchaseScreen.tryPurchase(this.gameCanvas, "\u6b7b\u4ea1\u590d\u6d3b", PurchaseScreen.moneyCode, 200)) {
                                        for(int j = 0; j < this.partySize; ++j) {
                                            this.party[j].stats.setHp(this.party[j].getMaxHp());
                                            this.party[j].stats.setMp(this.party[j].getMaxMp());
                                            this.party[j].refresh();
                                        }

                                        reviveOffered = false;
                                        this.needRedraw = true;
                                    }

                                    // Clears the raw key so this press does not carry over.
                                    GameCanvas.keyCode = 0;
                                }

                                // Declining the revive moves to the defeat state.
                                if(input == 2048) {
                                    reviveOffered = false;
                                    this.setState((byte)4);
                                    GameCanvas.keyCode = 0;
                                }
                            }
                            break;
                        // Any key advances the victory messages; stepping past the last line ends
                        // the battle.
                        case 3:
                            if(input != 0) {
                                if(++this.messageIndex > this.messageLog.size() - 1) {
                                    this.endBattle();
                                    System.gc();
                                }

                                // The level-up jingle plays when the log reaches
                                // levelUpMessageIndex.
                                if(this.messageIndex == this.levelUpMessageIndex) {
                                    this.playMusic("2201005.mid", 1);
                                }
                            }
                    }

                    // Only a real key press restarts the hold-off.
                    if(input != 0) {
                        this.holdTicks = 0;
                    }
                }

                // Painting by state: loading draws a curtain, states 1 to 3 render the scene, and
                // defeat renders for 8 frames before the fade takes over.
                switch(this.state) {
                    case 0:
                        if(mode != 1 && this.mode == 2) {
                            this.graphics.setColor(0);

                            // 22 bars spaced 10 pixels apart grow one pixel taller per loading
                            // step; at step 10 they cover the full 220-pixel height.
                            for(int fadeRow = 0; fadeRow < 22; ++fadeRow) {
                                this.graphics.fillRect(backgroundX, backgroundY + fadeRow * 10, 176, this.loadStep);
                            }
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        this.render();
                        break;
                    case 4:
                        if(this.snapshotFrames <= 8) {
                            this.render();
                            break;
                        }

                        // Every third frame the translucent overlay is laid over the last picture
                        // again, so its effect builds up until the scene ends.
                        if(this.snapshotFrames % 3 == 0) {
                            this.graphics.drawRGB(this.snapshotPixels, 0, this.snapshotWidth, backgroundX, backgroundY, this.snapshotWidth, this.snapshotHeight, true);
                        }
                }
            } catch (Exception e) {
                System.err.println("run err!");
                e.printStackTrace();
            }

            // Flushed even after an exception so the screen keeps updating.
            this.gameCanvas.flushScreen();

            try {
                Thread.sleep(33L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }


   // Each turnOrder row is {side (0 = unit, 1 = enemy), index, weight}.
   private void buildTurnOrder(byte mode) {
      // Mode 0 sorts, mode 1 places units at random, and modes 2 and 3 fill rows in listing order
      // with speed jitter, party first in 2 and monsters first in 3.
      switch(mode) {
      case 0:
         // bubble sort by weight, highest first
         for(int pass = 0; pass < this.turnCount - 1; ++pass) {
            for(int j = 0; j < this.turnCount - 1 - pass; ++j) {
               // Swaps only when strictly smaller, so equal weights keep their listed order.
               if(this.turnOrder[j][2] < this.turnOrder[j + 1][2]) {
                  int[] row = this.turnOrder[j];
                  this.turnOrder[j] = this.turnOrder[j + 1];
                  this.turnOrder[j + 1] = row;
               }
            }
         }
         return;
      case 1:
         // Weights are zeroed first because a zero weight marks a free slot for the probing below.
         for(int i = 0; i < this.turnCount; ++i) {
            this.turnOrder[i][2] = 0;
         }

         for(int i = 0; i < this.turnCount; ++i) {
            int slot;
            // find a free slot starting at a random position
            for(slot = (random.nextInt() >>> 16) % this.turnCount; this.turnOrder[slot][2] != 0; slot = (slot + 1) % this.turnCount) {
               ;
            }

            // Indexes below partySize are party members; the rest map to monsters at i -
            // partySize.
            if(i < this.partySize) {
               this.turnOrder[slot][0] = 0;
               this.turnOrder[slot][1] = i;
               this.turnOrder[slot][2] = this.party[i].getSpeed();
            } else {
               this.turnOrder[slot][0] = 1;
               this.turnOrder[slot][1] = i - this.partySize;
               this.turnOrder[slot][2] = this.monsters[i - this.partySize].getSpeed();
            }
         }
         return;
      case 2:
         for(int i = 0; i < this.turnCount; ++i) {
            if(i < this.partySize) {
               this.turnOrder[i][0] = 0;
               this.turnOrder[i][1] = i;
               this.turnOrder[i][2] = this.party[i].getSpeed();
               // Jitter of -20 to +20 percent, truncated toward zero: speed 50 with +12 gives 50 +
               // 600 / 100 = 56, and speed 7 with -20 gives 7 - 1 = 6.
               this.turnOrder[i][2] += this.turnOrder[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
            } else {
               this.turnOrder[i][0] = 1;
               this.turnOrder[i][1] = i - this.partySize;
               this.turnOrder[i][2] = this.monsters[i - this.partySize].getSpeed();
               this.turnOrder[i][2] += this.turnOrder[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
            }
         }
         return;
      // Same as mode 2 with monsters listed first.
      case 3:
         for(int i = 0; i < this.turnCount; ++i) {
            if(i < this.monsterCount) {
               this.turnOrder[i][0] = 1;
               this.turnOrder[i][1] = i;
               this.turnOrder[i][2] = this.monsters[i].getSpeed();
               this.turnOrder[i][2] += this.turnOrder[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
            } else {
               this.turnOrder[i][0] = 0;
               this.turnOrder[i][1] = i - this.monsterCount;
               this.turnOrder[i][2] = this.party[i - this.monsterCount].getSpeed();
               this.turnOrder[i][2] += this.turnOrder[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Replaces the current music with a MIDI resource from /voice/battle/music/, and does nothing
    * while sound is off. A loopCount of -1 repeats without end and 1 plays once.
    */
   private void playMusic(String file, int loopCount) {
      if(OptionsScreen.soundEnabled) {
         this.stopMusic();

         try {
            InputStream in = this.getClass().getResourceAsStream("/voice/battle/music/" + file);
            this.bgmPlayer = Manager.createPlayer(in, "audio/midi");
            this.bgmPlayer.prefetch();
            this.bgmPlayer.setLoopCount(loopCount);
            // Volume comes from the options setting.
            VolumeControl vc = (VolumeControl) this.bgmPlayer.getControl("VolumeControl");
            vc.setLevel(OptionsScreen.getVolume());
            this.bgmPlayer.start();
            // The stream is closed once the player has prefetched and started.
            in.close();
         } catch (Exception e) {
            System.err.println("load background music err " + file);
            e.printStackTrace();
            // On any failure the partly built player is closed.
            this.stopMusic();
         }
      }
   }

   /**
    * Returns sprite unchanged when it is non-null, without loading. Otherwise loads /images/ + dir
    * + name, as one whole-image frame when both frame sizes are 0 or as a frame sheet otherwise,
    * and returns null if the image cannot be created.
    */
   public static TopLeftSprite loadSprite(TopLeftSprite sprite, String dir, String name, int frameWidth, int frameHeight) {
      StringBuffer fullPath = new StringBuffer();
      fullPath.append("/images/");
      fullPath.append(dir);
      fullPath.append(name);
      if(sprite != null) {
         return sprite;
      } else {
         TopLeftSprite created = null;

         try {
            if(frameWidth == 0 && frameHeight == 0) {
               created = new TopLeftSprite(Image.createImage(fullPath.toString()));
            } else {
               created = new TopLeftSprite(Image.createImage(fullPath.toString()), frameWidth, frameHeight);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         return created;
      }
   }

   // Draws a bar up to 52 pixels wide, scaled by value / maxValue.
   private static void drawHpBar(Graphics g, TopLeftSprite sprite, int value, int maxValue, int x, int y, int maxLength) {
      // Scaled through 10000 to keep precision in integers: 75 of 200 gives 750000 / 200 = 3750,
      // times 52 is 195000, and over 10000 is 19 pixels.
      int length = value * 10000 / maxValue * 52 / 10000;
      // A value of 0 draws nothing.
      if(value != 0) {
         for(int i = x; i < length + x; ++i) {
            // Drawn one pixel column at a time: frame 0 for the first column, 2 for the last and 1
            // in between.
            if(i == x) {
               sprite.setFrame(0);
            } else if(i == length + x - 1) {
               sprite.setFrame(2);
            } else {
               sprite.setFrame(1);
            }

            sprite.setPosition(i, y);
            sprite.paint(g);
         }
      }

   }

   /**
    * Returns a new w * h ARGB buffer filled with one value, used for drawRGB overlays.
    */
   private static int[] createFilledPixels(int w, int h, int fill) {
      int[] data = new int[w * h];

      for(int i = 0; i < data.length; ++i) {
         data[i] = fill;
      }

      return data;
   }

   /**
    * Rise pattern for a damage number: formation is the digit count (0 for a miss), cell the
    * frames left, and each value raises one digit by that many 3-pixel steps. Cells outside a
    * table return null, and nothing is drawn that frame.
    */
   private static int[] getFrameIndices(int formation, int cell) {
      switch(formation) {
      case 0:
         switch(cell) {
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
            return null;
         }
      case 1:
         switch(cell) {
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
            return null;
         }
      // Two digits count down from cell 12: the tens digit (second value) rises first with the
      // ones a step behind, both peak around cells 10 and 9, and they settle to 0 by cell 4.
      case 2:
         switch(cell) {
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
            return null;
         }
      // Three and four digits run for 14 frames, as addDamageNumber sets, with the highest digit
      // leading the rise.
      case 3:
         switch(cell) {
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
            return null;
         }
      case 4:
         switch(cell) {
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
            return null;
         }
      // Five or more digits have no pattern and are not drawn.
      default:
         return null;
      }
   }

   // Draws value right-aligned at rightEdge, one sprite frame per digit.
   private static void drawNumber(Graphics g, TopLeftSprite sprite, int value, int rightEdge, int y, int charSpacing, int anchor) {
      // Counts digits by repeated division; 0 still counts as one digit.
      int digits = 0;
      int rest = value;

      do {
         ++digits;
      } while((rest /= 10) != 0);

      // Right-aligns by stepping back one digit width plus spacing per digit: 120 with 7-pixel
      // digits and spacing -1 starts 18 pixels left of rightEdge, with digits at -18, -12 and -6.
      int startX = rightEdge - digits * (sprite.getWidth() + charSpacing);
      String text = String.valueOf(value);
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         // Each character's digit value is used as the sprite frame.
         sprite.setFrame(Integer.valueOf(text.substring(i, i + 1)).intValue());
         sprite.setPosition(startX + i * (sprite.getWidth() + charSpacing), y);
         sprite.paint(g);
      }

   }

   /**
    * Returns a fresh ARGB copy of a monster image with opaque white made transparent, tinted when
    * tint is non-zero. Callers load a new copy whenever the old one has been faded or tinted.
    */
   public final int[] loadMonsterPixels(String name, int tint) {
      Image image = null;

      try {
         image = Image.createImage("/images/battle/monster/" + name);
      } catch (Exception e) {
         System.err.println("load monster err!!");
         e.printStackTrace();
      }

      int[] argb = new int[image.getHeight() * image.getWidth()];
      image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

      // opaque white becomes transparent
      for(int i = 0; i < argb.length; ++i) {
         int pixel = argb[i];
         if(pixel == 0xffffffff) {
            argb[i] = 0x00ffffff;
         }
      }

      // A tint of 0 returns the copy as it is.
      return tint == 0?argb:tintPixels(argb, tint);
   }

   /**
    * Replaces every pixel with non-zero alpha by newRgb, alpha included, turning the image into a
    * one-value silhouette; transparent pixels stay as they are.
    */
   private static int[] tintPixels(int[] argb, int newRgb) {
      for(int i = 0; i < argb.length; ++i) {
         int alpha = argb[i] >>> 24;
         if(alpha != 0) {
            argb[i] = newRgb;
         }
      }

      return argb;
   }

   /**
    * Lowers the alpha of visible pixels by step in place, stopping at 0 and keeping the colour.
    * Fully transparent pixels are untouched, and repeated calls keep fading the same array.
    */
   public static int[] fadePixels(int[] argb, int step) {
      for(int i = 0; i < argb.length; ++i) {
         int alpha = argb[i] >>> 24;
         if(alpha != 0) {
            alpha -= step;
            if(alpha < 0) {
               alpha = 0;
            }

            argb[i] = argb[i] & 0xFFFFFF | alpha << 24;
         }
      }

      return argb;
   }

   /**
    * Ends the scene: music stops, the revive skip flag is reset for the next battle, and gameLoop
    * exits after the current pass.
    */
   final void endBattle() {
      this.stopMusic();
      skipReviveOffer = false;
      this.battleEnded = true;
   }

   /**
    * Stops and closes the player if it is not already closed, then drops it; a stop failure is
    * printed and the player is still closed.
    */
   private void stopMusic() {
      if(this.bgmPlayer != null && this.bgmPlayer.getState() != Player.CLOSED) {
         try {
            this.bgmPlayer.stop();
         } catch (MediaException e) {
            System.err.println("music of background is field in closeMusic()!");
            e.printStackTrace();
         }

         this.bgmPlayer.close();
         this.bgmPlayer = null;
      }

   }

   // Picks a random target, the one with the highest hp, or the one with the lowest hp.
   private static int chooseTarget(BattleEffect[] candidates) {
      int target = 0;
      // roll is 1 to 100: below 40 a random index, 40 to 69 the highest-HP unit, 70 and up the
      // lowest-HP unit.
      int roll = (random.nextInt() >>> 16) % 100 + 1;
      if(roll < 40) {
         // roll % length: with three candidates, roll 25 picks index 1; fallen units are not
         // excluded here.
         target = roll % candidates.length;
      } else if(roll >= 40 && roll < 70) {
         // The scans start from index 0 and move only to units that have not fallen, keeping the
         // earlier unit on ties.
         for(int i = 0; i < candidates.length; ++i) {
            if(candidates[i].getCondition() != 2 && candidates[i].stats.getHp() > candidates[target].stats.getHp()) {
               target = i;
            }
         }
      } else {
         for(int i = 0; i < candidates.length; ++i) {
            if(candidates[i].getCondition() != 2 && candidates[i].stats.getHp() < candidates[target].stats.getHp()) {
               target = i;
            }
         }
      }

      return target;
   }

   /**
    * Scans the /text/monster stream for monsterId and builds a BattleCharacter from its record,
    * also setting the unit's bounds. Returns null without the resource, and a character with
    * default values if no record matches.
    */
   public static BattleCharacter loadMonsterData(int monsterId, BattleEffect unit) {
      InputStream in = instance.getClass().getResourceAsStream("/text/monster");
      if(in == null) {
         return null;
      } else {
         DataInputStream dis = new DataInputStream(in);
         BattleCharacter monster = new BattleCharacter();

         try {
            // The leading int is skipped.
            dis.readInt();

            int id;
            // Records follow until an id of -1.
            while((id = dis.readInt()) != -1) {
               if(id == monsterId) {
                  monster.setId(id);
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
                  // Experience and gold are scaled to two thirds, rounding down, with a floor of
                  // 1: 10 becomes 6, and 1 becomes 0 and then 1.
                  int exp = dis.readInt();
                  int scaledExp = exp * 2 / 3;
                  if(scaledExp < 1) {
                     scaledExp = 1;
                  }

                  monster.setExp(scaledExp);
                  int gold = dis.readInt();
                  int scaledGold = gold * 2 / 3;
                  if(scaledGold < 1) {
                     scaledGold = 1;
                  }

                  monster.setGold(scaledGold);
                  int[] bounds = new int[]{dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()};
                  if(unit != null) {
                     unit.setBounds(bounds);
                  }

                  int found = 0;

                  // Three skill slots of {id, weight}; id -1 marks an empty slot. The first filled
                  // slot becomes the attack skill, which the enemy AI treats as a plain attack.
                  for(int i = 0; i < 3; ++i) {
                     int skillId = dis.readInt();
                     int weight = dis.readInt();
                     if(skillId != -1) {
                        monster.getSkills().addElement(String.valueOf(skillId));
                        monster.getActionWeights().addElement(new Integer(weight));
                        if(found == 0) {
                           monster.setAttackSkill(skillId);
                        }

                        ++found;
                     }
                  }

                  // Two drop slots of {item id, chance}, stored as string pairs that the victory
                  // code reads two at a time.
                  for(int i = 0; i < 2; ++i) {
                     int itemId = dis.readInt();
                     int chance = dis.readInt();
                     if(itemId != -1) {
                        monster.getDrops().addElement(String.valueOf(itemId));
                        monster.getDrops().addElement(String.valueOf(chance));
                     }
                  }
                  break;
               }

               // skip the rest of a non-matching record
               dis.readUTF();
               dis.readUTF();
               // A skipped record is two strings plus 124 bytes: 15 stats, experience, gold, 4
               // bounds, 3 skill pairs and 2 drop pairs make 31 ints of 4 bytes.
               dis.skipBytes(124);
            }
         } catch (IOException e) {
            System.err.println("dis read int err!!");
            e.printStackTrace();
         }

         try {
            dis.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         // A read error is printed above and the partly filled character is still returned.
         return monster;
      }
   }


    /**
     * Computes the current action's result for each target through actionSelector and lays out one
     * damage row per shown number; applyPendingAction applies the results later.
     */
    private void prepareDamageDisplay() {
        // Resolve the current action against its targets and lay out the damage numbers.
        for (int i = 0; i < damageShown.length; i++) {
            damageShown[i] = false;
        }
        for (int i = 0; i < damageHit.length; i++) {
            damageHit[i] = false;
        }
        // Flags and the row count start clear for each action.
        damageCount = 0;
        switch (targetMode) {
            case 1:
            case 3:
                // Single-target modes use row and flag slot 0.
                actionSelector.calculate(activeUnit, party[activeUnit.target]);
                damageShown[damageCount] = actionSelector.isHit();
                damageHit[damageCount] = actionSelector.isHit();
                actionCritical = actionSelector.isCritical();
                // damageDisplayed records isTargetAbsent for the target.
                damageDisplayed[damageCount] = actionSelector.isTargetAbsent();
                addDamageNumber(damageCount, actionSelector.getDamage(), party[activeUnit.target].sprite, 0);
                damageCount = 1;
                break;
            case 2:
            case 4:
                for (int i = 0; i < partySize; i++) {
                    actionSelector.calculate(activeUnit, party[i]);
                    damageShown[i] = actionSelector.isHit();
                    damageHit[damageCount] = actionSelector.isHit();
                    actionCritical = actionSelector.isCritical();
                    damageDisplayed[i] = actionSelector.isTargetAbsent();
                    // Mode 2 shows numbers only for living members; mode 4 shows one for every
                    // member.
                    if (targetMode == 2) {
                        if (!isDead(party[i])) {
                            addDamageNumber(damageCount, actionSelector.getDamage(), party[i].sprite, 0);
                            damageCount++;
                        }
                    } else if (targetMode == 4) {
                        addDamageNumber(damageCount, actionSelector.getDamage(), party[i].sprite, 0);
                        damageCount++;
                    }
                }
                break;
            case 5:
                actionSelector.calculate(activeUnit, monsters[activeUnit.target]);
                damageShown[damageCount] = actionSelector.isHit();
                damageHit[damageCount] = actionSelector.isHit();
                actionCritical = actionSelector.isCritical();
                damageDisplayed[damageCount] = actionSelector.isTargetAbsent();
                addDamageNumber(damageCount, actionSelector.getDamage(), monsters[activeUnit.target].sprite, 1);
                damageCount = 1;
                break;
            case 6:
                for (int i = 0; i < monsterCount; i++) {
                    // Mode 6 covers visible monsters. damageShown stays indexed by monster so
                    // applyPendingAction can match it, while the rows are packed from 0.
                    if (monsters[i].sprite.isVisible()) {
                        actionSelector.calculate(activeUnit, monsters[i]);
                        damageShown[i] = actionSelector.isHit();
                        damageHit[damageCount] = actionSelector.isHit();
                        actionCritical = actionSelector.isCritical();
                        damageDisplayed[i] = actionSelector.isTargetAbsent();
                        addDamageNumber(damageCount, actionSelector.getDamage(), monsters[i].sprite, 1);
                        damageCount++;
                    }
                }
                break;
        }
        // Attacks show a message only on a critical; skills show their name.
        if (activeUnit.action == 0) {
            if (actionCritical) {
                messageText = GameText.criticalHit();
            }
        } else if (activeUnit.action == 1) {
            messageText = new Skill(activeUnit.actionId).name;
        }
    }

    /**
     * Position a damage number over one target sprite and split its value
     * into digits; the digit count and crit flag choose the glyph size.
     */
    private void addDamageNumber(int i, int j, TopLeftSprite sprite, int k) {
        // Anchors the number at the sprite's horizontal centre and top.
        int x = sprite.getX() + sprite.getWidth() / 2;
        int y = sprite.getY();

        damageRows[i][0] = j;
        damageRows[i][1] = x;
        damageRows[i][2] = y;
        damageRows[i][3] = 0;
        // Digits come from the absolute value; the sign only selects the digit sheet in render.
        int n = Math.abs(j);

        // Stores digits from index 1 upward: 125 gives [1] = 5, [2] = 2, [3] = 1 and a count of 3.
        do {
            damageRows[i][3]++;
            damageDigits[i][damageRows[i][3]] = n % 10;
        } while ((n /= 10) > 0);

        // Hits with one or two digits get 12 frames and three or four get 14, matching the tables
        // in getFrameIndices; a miss gets 12.
        if (damageHit[i]) {
            switch (damageRows[i][3]) {
                case 1:
                    damageRows[i][4] = 12;
                    break;
                case 2:
                    damageRows[i][4] = 12;
                    break;
                case 3:
                    damageRows[i][4] = 14;
                    break;
                case 4:
                    damageRows[i][4] = 14;
                    break;
            }
        } else {
            damageRows[i][4] = 12;
        }
        // Shifts right by half the run of 7-pixel digits, because render draws digit k at k widths
        // left of x; three digits move it 10 pixels.
        damageRows[i][1] += (damageRows[i][3] * 7) / 2;
        // Side 0 (party) numbers sit 15 pixels below the sprite's top; side 1 (monster) numbers
        // sit 10 pixels above it, or 13 for the taller critical digits.
        if (k == 0) {
            damageRows[i][2] += 15;
            return;
        }
        if (k == 1) {
            damageRows[i][2] -= actionCritical ? 13 : 10;
        }
    }

    /**
     * Applies the stored result to each target that was hit, refreshes it, and starts the death
     * flash for any monster it kills.
     */
    private void applyPendingAction() {
        switch (targetMode) {
            // Modes 1 and 5 read flag slot 0, matching the single-target layout of
            // prepareDamageDisplay.
            case 1:
                if (damageShown[0]) {
                    actionSelector.apply(activeUnit, party[activeUnit.target]);
                }
                party[activeUnit.target].refresh();
                break;
            case 2:
                for (int i = 0; i < partySize; i++) {
                    if (!isDead(party[i])) {
                        if (damageShown[i]) {
                            actionSelector.apply(activeUnit, party[i]);
                        }
                        party[i].refresh();
                    }
                }
                break;
            // Modes 3 and 4 affect fallen members only.
            case 3:
                if (isDead(party[activeUnit.target])) {
                    if (damageShown[0]) {
                        actionSelector.apply(activeUnit, party[activeUnit.target]);
                    }
                    party[activeUnit.target].refresh();
                }
                break;
            case 4:
                for (int i = 0; i < partySize; i++) {
                    if (isDead(party[i])) {
                        if (damageShown[i]) {
                            actionSelector.apply(activeUnit, party[i]);
                        }
                        party[i].refresh();
                    }
                }
                break;
            case 5:
                if (damageShown[0]) {
                    actionSelector.apply(activeUnit, monsters[activeUnit.target]);
                }
                monsters[activeUnit.target].refresh();
                // A killed monster's plain image is reloaded for the fade, and the flash runs for
                // 5 frames.
                if (isDead(monsters[activeUnit.target])) {
                    unitPixels[activeUnit.target] = loadMonsterPixels(

                            monsters[activeUnit.target].stats.imageFile, 0);
                    flashTimer = 5;
                    hitFlash[activeUnit.target] = true;
                    effectActive = true;
                }
                break;
            case 6:
                for (int i = 0; i < monsterCount; i++) {
                    if (!isDead(monsters[i])) {
                        if (damageShown[i]) {
                            actionSelector.apply(activeUnit, monsters[i]);
                        }
                        monsters[i].refresh();
                        if (isDead(monsters[i])) {
                            unitPixels[i] = loadMonsterPixels(
                                    monsters[i].stats.imageFile, 0);
                            flashTimer = 5;
                            hitFlash[i] = true;
                            effectActive = true;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Judges by sprite visibility rather than HP, so an escaped monster counts as gone.
     */
    private boolean isFieldClear() {
        for (int i = 0; i < monsterCount; i++) {
            if (monsters[i].sprite.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every member has fallen; an empty party counts as well.
     */
    private boolean isPartyDefeated() {
        for (int i = 0; i < partySize; i++) {
            if (!isDead(party[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Every 15 frames blinkFrame steps through 0 to 8. With two statuses the icons go 0, 1, ...
     * and show icon 0 at both 8 and the following 0, so the first icon stays up twice as long
     * there.
     */
    private void advanceBlinkTimer() {
        if (--blinkTimer == 0) {
            blinkTimer = 15;
            blinkFrame = (blinkFrame + 1) % 9;
        }
    }

    /**
     * Sets messageText for command entry from subState: the member's prompt, the target's name or
     * side label, or the highlighted skill's description or item's name. An empty list leaves the
     * text unchanged.
     */
    private void updateLabel() {
        switch (subState) {
            case 0:
                messageText = party[partyCursor].stats.getName() + GameText.inAction();
                break;
            case 1:
                switch (targetMode) {
                    case 1:
                    case 3:
                        messageText = GameText.targetLabel() + party[targetCursor].stats.getName();
                        break;
                    case 2:
                    case 4:
                        messageText = GameText.ourSide();
                        break;
                    case 5:
                        messageText = monsters[targetCursor].stats.getName();
                        break;
                    case 6:
                        messageText = GameText.enemySide();
                        break;
                }
                break;
            case 2:
                if (skillList.size() > 0) {
                    messageText = ((Skill) skillList.elementAt(skillCursorIndex)).description;
                }
                break;
            case 3:
                if (usableItems.size() > 0) {
                    messageText = ((Item) usableItems.elementAt(itemCursorIndex)).name;
                }
                break;
        }
    }

}
