package app.battle;

import current.Character;
import current.Flags;
import current.Inventory;
import current.ItemTable;
import current.LevelLoader;
import current.RPGMIDlet;
import current.SkillData;
import current.SkillTable;
import app.util.MessageText;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

// 戰鬥場景：行動狀態機、我方單位佈署與戰鬥中可用道具列表
public final class BattleScene implements BattleConfig {
   public static BattleScene instance;
   Graphics g;
   byte actionState = 0;
   private Vector items;
   private Vector effects;

   private boolean finished;

   boolean needsRedraw;

   private byte redrawPhase;

   int spriteCount, enemyCount;

   private Vector actionGroups;

   Unit[] units, enemies;
   private Unit currentUnit;
   Inventory city;

   private Sprite effectSprite, overlaySprite;

   private Sprite[] effectFrames;

   private int faded, actionStep, rowCount;
   private String message;

   private boolean pending;
   boolean local;
   public boolean reviveParty;
   private boolean skipEnabled, delayPending;
   private long lastTime, currentTime;

   private byte battleState;

   Player music;

   private int cardCursor, cardCount, cardColumns = 6,

      cardRow,

      pageCount;

   SkillData skillData;
   current.BattleData battleData;

   int actionCount2;
   private int actionCount;
   int actionTable[][];
   private int delayFrames;

   private boolean delayActive;

   private boolean[] actedFlags;

   private boolean[] hitFlags;

   private boolean[] critFlags;
   private boolean above;

   private int[][] effectTimers;

   private boolean hasEffects;

   private int effectCount;

   int[][] frames;

   public int round;
   private int dropCount;
   public boolean exitRequested;
   public boolean visible = true;
   private static boolean pendingStop;
   public static boolean autoMode2 = false;

   private void runStateMachine() {
      switch (this.actionState) {
         case 0: //選取行動單位與目標
            if (this.actionTable[this.actionCount2][0] == 0) { //主角
               this.currentUnit = this.units[this.actionTable[this.actionCount2][1]];
               this.rowCount = 0;
            } else if (this.actionTable[this.actionCount2][0] == 1) { //敵人
               this.currentUnit = this.enemies[this.actionTable[this.actionCount2][1]];
               this.rowCount = 1;
            }
            if (this.currentUnit.checksStatus()) {
               this.currentUnit.setCanAct(!Flags.hasStatus(currentUnit.statusMask(), 4));
            }

            if (isDefeated(this.currentUnit) ||
                  !this.currentUnit.sprite.isVisible()) {
               this.currentUnit.statusProcessed = false;
               this.actionState = 3;
               return;
            } else if (!isActive(this.currentUnit) ||
                  (this.rowCount == 0 ? this.battleState == 2: this.battleState == 1)) {
               this.currentUnit.statusProcessed = false;
               actionState = 2;
               return;
            } else {
               this.currentUnit.statusProcessed = false;
               this.actionState = 1;
            }
            if (this.currentUnit.actionType == 0 || this.currentUnit.actionType == 1) {
               //選取攻擊範圍
               new LevelLoader();
               battleData = LevelLoader.load(this.currentUnit.actionId);
               this.actionStep = this.battleData.targetType;
               this.dropCount = battleData.effectCode;
               switch (this.actionStep) {
                  case 1:
                     //找尋未倒下的我方單位
                     while (this.isDefeated(this.units[this.currentUnit.targetIndex])) {
                        this.currentUnit.targetIndex = (this.currentUnit.targetIndex + 1) %
                              this.spriteCount;
                     }
                     break;
                  case 5:
                     //找尋未倒下且可見的敵方單位
                     while (this.isDefeated(this.enemies[this.currentUnit.targetIndex]) || !this.enemies[this.currentUnit.targetIndex].sprite.isVisible()) {
                        this.currentUnit.targetIndex = (this.currentUnit.targetIndex + 1) %
                              this.enemyCount;
                     }
                     break;
               }
               if (this.battleData == null) {
                  this.actionState = 2;
                  return;
               }
            } else if (this.currentUnit.actionType == 2) { //使用道具
               //選取攻擊範圍
               skillData = SkillTable.get(this.currentUnit.actionId);
               this.actionStep = this.skillData.targetType;
               this.dropCount = skillData.effectCode;
               switch (this.actionStep) {
                  case 1:
                     //找尋未倒下的我方單位
                     while (this.isDefeated(this.units[this.currentUnit.targetIndex])) {
                        this.currentUnit.targetIndex = (this.currentUnit.targetIndex + 1) %
                              this.spriteCount;
                     }
                     break;
                  case 5:
                     //找尋未倒下且可見的敵方單位
                     while (this.isDefeated(this.enemies[this.currentUnit.targetIndex]) || !this.enemies[this.currentUnit.targetIndex].sprite.isVisible()) {
                        this.currentUnit.targetIndex = (this.currentUnit.targetIndex + 1) %
                              this.enemyCount;
                     }
                     break;
               }
               if (this.skillData == null) {
                  this.actionState = 2;
                  return;
               }
            } else if (this.currentUnit.actionType == 3) {
               if (this.rowCount == 0) { //主角直接略過
                  this.actionState = 2;
                  return;
               } else if (this.rowCount == 1) { //敵人進行判定，結果於狀態 5 處理
                  this.lastTime = System.currentTimeMillis();
                  this.skipEnabled = EscapeRoll.attempt(this.units, this.enemies);
                  this.actionState = 5;
                  if (this.skipEnabled) {
                     this.message = this.currentUnit.character.getName() + MessageText.successText();
                     this.frames[this.actionTable[this.actionCount2][1]] =
                           this.fadeAlpha(currentUnit.character.imageData, 0);
                     this.delayFrames = 5;
                     this.actedFlags[this.actionTable[this.actionCount2][1]] =
                           true;
                     this.delayActive = true;
                     return;
                  }
                  this.message = this.currentUnit.character.getName() + MessageText.failureText();
                  return;
               }
            } else if (this.currentUnit.actionType == 5) {
               this.actionState = 2;
               return;
            }
            return;
         case 1: //執行單位動作
            if (this.currentUnit.actionType == 1) {
               int mem = this.currentUnit.character.getMp() - battleData.mpCost;
               this.currentUnit.character.setMp(mem < 0 ? 0 : mem);
               if (this.actionTable[this.actionCount2][0] == 0) {
                  this.currentUnit.setAnimation((byte) 3);
                  this.needsRedraw = true;
                  this.redrawPhase = 0;
               }
            } else if (this.currentUnit.actionType == 2) {
               //扣除道具
               this.city.removeItem(skillData.id, 1);
            }
            try {
               this.loadEffect();
            } catch (Exception ex8) {
               System.err.println("load effect err!!");
               ex8.printStackTrace();
            }
            this.prepareLabels();
            this.hasEffects = false;
            break;
         case 2: //等待效果播放完畢
            if (this.delayActive) { //倒數計時
               if ( --this.delayFrames == 0) {
                  for (int i = 0; i < this.actedFlags.length; ++i) {
                     this.actedFlags[i] = false;
                     this.delayActive = this.actedFlags[i];
                  }
               }
            }
            if (this.hasEffects) { //執行數值顯示效果
               boolean allDone = true;

               for (int i = 0; i < this.effectCount; ++i) {
                  if ( -- (this.effectTimers[i][4]) > 0) {
                     allDone = false;
                  }
               }
               if (allDone) {
                  this.effectCount = 0;
                  if (!this.currentUnit.statusProcessed) {
                     applyHits();
                  } else {
                     currentUnit.refresh();
                     if (currentUnit.side() == 1 && isDefeated(currentUnit)) {
                        this.frames[this.actionTable[this.actionCount2][1]] =
                              this.fadeAlpha(currentUnit.character.imageData, 0);

                        this.delayFrames = 5;
                        this.actedFlags[this.actionTable[this.actionCount2][1]] =
                              true;
                        this.delayActive = true;
                     }
                  }
                  this.hasEffects = false;
                  this.needsRedraw = true;
                  this.redrawPhase = 0;
               }
            }
            if (--this.faded == 0) {
               this.hasEffects = true;
               if (this.currentUnit.actionType == 2) {
                  if ( (skillData).primaryValue == 0 && (skillData).secondaryValue == 0) {
                     this.effectCount = 0;
                  }
               } else if ((battleData).power == 0) {
                  this.effectCount = 0;
               }
               this.currentUnit.refresh();
               this.effectSprite = this.overlaySprite = null;
               this.effectFrames = null;
               EffectManager.cache = null;
               System.gc();
            }
            if (this.faded < 0 && !this.hasEffects && !delayActive) {
               if (this.exitRequested) {
                  this.actionState = 3;
                  return;
               }
               if (this.noLayerVisible()) {
                  setPhase((byte) 3);
                  return;
               }
               if (this.allSpritesDone()) {
                  if (!BattleScene.autoMode2) {
                     BattleScene.pendingStop = true;
                  }
                  else {
                     setPhase((byte) 4);
                  }
                  return;
               }
               if (!this.currentUnit.statusProcessed) {
                  currentUnit.statusProcessed = true;
                  int poison;
                  if ( (poison = Flags.damagePercent(currentUnit.statuses)) != 0) {
                     int r = currentUnit.maxHp() * poison / 100;
                     currentUnit.character.setHp(currentUnit.character.getHp() - r);

                     hasEffects = true;
                     effectCount = 1;
                     hitFlags[0] = true;
                     critFlags[0] = true;
                     above = false;
                     layoutDigits(0, r, currentUnit.sprite, currentUnit.side());
                  }
                  Flags.advance(this.currentUnit.statuses, round);
                  if (poison == 0) {
                     currentUnit.refresh();
                  }
                  return;
               }

               this.actionState = 3;
               return;
            }
            break;
         case 3: //進入下一單位
            if (++ (this.actionCount2) ==
                this.actionCount) {
               ++this.round;
               if (!this.pending && !this.exitRequested) {
                 setPhase((byte) 1);
                  this.battleState = 0;
               } else {
                  setPhase((byte) 2);
               }
               return;
            } else {
               actionState = 4;
               return;
            }
         case 4: //執行指令
            if (finished) {
               ActionGroup actionGroup;
               int i;
               for (i = 0; i < this.actionGroups.size(); ++i) {
                  if ( (actionGroup = (ActionGroup)this.actionGroups.elementAt(i)).
                      isPending()) { //群組尚有待執行事件
                     ActionGroup group = actionGroup;
                     boolean anyEnabled = false;

                     for (int j = 0; j < group.events.size(); ++j) {
                        BattleScene2 battleEvent = (BattleScene2)group.events.
                              elementAt(j);
                        if (battleEvent.isEnabled()) {
                           switch (battleEvent.type) {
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
                                 battleEvent.reloadCursor();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 4:
                                 battleEvent.addMoney();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 5:
                                 battleEvent.showHitEffects();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 6:
                                 battleEvent.reduceHp();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 7:
                                 battleEvent.reduceMp();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 8:
                                 battleEvent.fadeOutBattle();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 9:
                                 battleEvent.applyItemEffect();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 10:
                                 battleEvent.refreshEnemies();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 11:
                                 battleEvent.refreshEnemyMp();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 12:
                                 battleEvent.toggleStatus();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 13:
                                 battleEvent.addExperience();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 15:
                                 battleEvent.fadeInScreen();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 16:
                                 battleEvent.showEnemyEffects();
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
                                 battleEvent.applySkill();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 23:
                                 battleEvent.enableSkip();
                                 battleEvent.setEnabled(false);
                                 break;
                              case 24:
                                 battleEvent.disableSkip();
                                 battleEvent.setEnabled(false);
                           }
                        }
                        anyEnabled |= battleEvent.isEnabled();
                     }
                     if (!anyEnabled) {
                        group.pending = false;
                     }
                  }
               }

               this.finished = ActionGroup.hasPending(this.actionGroups);
               this.needsRedraw = true;
               this.redrawPhase = 0;
            }
            this.actionState = 0;
            if (this.round == 0) {
               this.actionCount2 = this.actionCount -
                                   1;
               this.actionState = 3;
               return;
            }
            return;
         case 5: //等待 500 毫秒後處理判定結果
            currentTime = System.currentTimeMillis();
            if (currentTime - lastTime > 500) {
               if (delayPending) {
                  if (reviveParty) {
                     for (int i = 0; i < spriteCount; i++) {
                        if (isDefeated(units[i])) {
                           units[i].character.setHp(1);
                        }
                     }
                     stopMusic();
                     System.gc();
                     return;
                  } else {
                     actionState = 4;
                     delayPending = false;
                  }
                  return;
               } else if (skipEnabled) {
                  this.currentUnit.sprite.setVisible(false);
               }
               break;
            }
            return;
         default:
            return;
      }
      actionState = 2;
   }

   private void initUnits() {
      Vector character = RPGMIDlet.instance.game.party; //取得目前已有的角色
      Vector aliveCharacter;
      aliveCharacter = new Vector();
      this.spriteCount = 0;
      for (int i = 0; i < character.size(); i++) { //排除無法出戰的角色
         Character c = (Character)character.elementAt(i);
         if (c.isAvailable()) {
            aliveCharacter.addElement(c);
         }
      }
      this.spriteCount = aliveCharacter.size();

      int[] offsets2;
      int[] offsets;
      new ItemTable();
      switch (spriteCount) {
         case 1:
            offsets2 = new int[]{122, 55};
            break;
         case 2:
            offsets2 = new int[]{118, 33, 131, 78};
            break;
         case 3:
            offsets2 = new int[]{115, 34, 121, 60, 120, 85};
            break;
         default:
            offsets2 = null;
            break;
      }
      units = new Unit[spriteCount];
      //佈署單位
      for (int i = 0; i < spriteCount; ++i) {
         units[i] = new Unit();
         units[i].character = (Character)aliveCharacter.elementAt(i);

         new ItemTable();
         switch (units[i].character.getId()) {
            case 1001001:
               offsets = new int[]{57, 59, 0, 0, 0, 0};
               break;
            case 1001002:
               offsets = new int[]{57, 59, 20, 20, 28, 28};
               break;
            case 1001003:
               offsets = new int[]{57, 59, 20, 20, 28, 28};
               break;
            default:
               offsets = null;
               break;
         }

         units[i].setOrientation(0);
         units[i].setX(offsets2[i * 2] + ORIGIN_X);
         units[i].setY(offsets2[i * 2 + 1] + ORIGIN_Y);
         units[i].setBounds(new int[]{offsets[2] + ORIGIN_X, offsets[3] + ORIGIN_Y,
                              offsets[4] + ORIGIN_X, offsets[5] + ORIGIN_Y}); //矩形範圍
         units[i].setFrameWidth(offsets[0]);
         units[i].setFrameHeight(offsets[1]);
         units[i].refresh();

      }
   }
   private void refreshUsableItems() { //取得戰鬥中可以使用的道具
      try {
         Vector mItems = city.getItems();
         this.items.removeAllElements();
         this.effects.removeAllElements();
         for (int i = 0; i < mItems.size(); ++i) {
            int[] item = (int[])mItems.elementAt(i);
            SkillData skill = SkillTable.get(item[0]); //取得道具效果
            if (skill.category == 5) { //戰鬥中可用的道具
               if (skill.usage == 0 || skill.usage == 1) {
                  this.items.addElement(skill);
                  this.effects.addElement(new Integer(item[1]));
               }
            }
         }

         if (this.items.size() > 0) {
            this.cardCursor = 0;
            this.cardCount = this.items.size();
            this.cardRow = 0;
            this.pageCount = this.items.size() /
                             this.cardColumns;
            if (this.items.size() % this.cardColumns > 0) {
               ++this.pageCount;
            }
         }
      } catch (Exception ex2) {
         for (int i = 0; i < this.items.size(); ++i) {
            System.err.println("vCanUseItem.elementAt(" + i + ") = " +
                               ( (SkillData)this.items.elementAt(i)).name);
         }
         System.err.println("iSelectItemIndex = " + this.cardCursor);
         System.err.println("iSelectItemMax = " + this.cardCount);
         System.err.println("iCurrItemPageNo = " + this.cardRow);
         System.err.println("iMaxItemPageNum = " + this.pageCount);
         ex2.printStackTrace();
      }
   }
}
