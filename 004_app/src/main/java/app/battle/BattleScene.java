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
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// The battle screen: its fighters, phases and drawing state.
public final class BattleScene implements SoundManager {
   public static BattleScene instance;
   private boolean initialized = false;
   private boolean musicStopped;
   private int[] spawnIds;
   private int[] spawnWeights;
   private int frameCount = 0;
   byte phase;
   private byte subState;
   private byte lastSubState;
   byte actionState;
   private Vector items;
   private Vector effects;
   private Vector actionQueue;
   private boolean finished;
   boolean needsRedraw;
   private byte frameTick;
   int spriteCount;
   int enemyCount;
   private int backgroundId;
   private Vector actionGroups;
   private GraphicsUtil commandQueue;
   BattleEffect[] units;
   BattleEffect[] enemies;
   private BattleEffect currentUnit;
   Inventory inventory;
   private TopLeftSprite background;
   private TopLeftSprite commandSelect;
   private TopLeftSprite cursorSprite;
   TopLeftSprite background2;
   private TopLeftSprite attackSprite;
   private TopLeftSprite barRed;
   private TopLeftSprite cursorHighlight;
   private TopLeftSprite digitSprite;
   private TopLeftSprite escapeSprite;
   private TopLeftSprite defendSprite;
   private TopLeftSprite backSprite;
   private TopLeftSprite hiddenSprite;
   private TopLeftSprite bar;
   private TopLeftSprite panelSprite;
   private TopLeftSprite arrowSprite;
   private TopLeftSprite dialogSprite;
   private TopLeftSprite gaugeSprite;
   private TopLeftSprite skillIcon;
   private TopLeftSprite bannerSprite;
   private TopLeftSprite infoUpDown;
   private TopLeftSprite effectSprite;
   private TopLeftSprite overlaySprite;
   private TopLeftSprite[] effectFrames;
   private int aliveCount;
   private int cursorIndex;
   private int activeIndex;
   private int selectedIndex;
   private int actionStep;
   private int rowCount;
   private String message;
   private boolean pending;
   boolean autoMode;
   public boolean fastForward;
   private boolean skipEnabled;
   private boolean delayPending;
   private long lastTime;
   private long currentTime;
   private byte battleState;
   Player music;
   private int[] damageValues;
   private int cellWidth = 73;
   private int cellHeight = 16;
   private int[] barPixels;
   private int barWidth = 176;
   private int barHeight = 18;
   private int cardCursor;
   private int cardCount;
   private int cardColumns = 6;
   private int cardRow;
   private int pageCount;
   private int entryIndex;
   private int itemCount;
   private int perPage = 5;
   private int currentPage;
   private int pageTotal;
   Item skillData;
   Skill battleData;
   int actionCount2;
   private int actionCount;
   int[][] actionTable;
   private int delayFrames;
   private boolean delayActive;
   private boolean[] actedFlags;
   private boolean[] hitFlags;
   private boolean[] critFlags;
   private boolean[] bounceFlags;
   private boolean above;
   private int[][] effectTimers;
   private int[][] damageTable;
   private boolean hasEffects;
   private int effectCount;
   int[][] frames;
   public int round;
   private int messageIndex;
   private Vector battleLog;
   private int animTick;
   private int frameIndex;
   private int dropCount;
   public boolean exitRequested;
   public boolean visible = true;
   GameCanvas canvas;
   Graphics graphics;
   private int elapsed = 0;
   private int difficulty;
   private int[] fadeBuffer;
   private int snapshotWidth = 176;
   private int snapshotHeight = 220;
   public int fadeLevel = 0;
   private int fadeStep = 0;
   private int fontSizeClass;
   private int charsPerLine;
   private int charWidth;
   private static boolean pendingStop;
   public static boolean autoMode2 = false;
   private String stageName;
   private Image backImage;
   private Image buyReliveImage;
   private int pageIndex;
   private long lastScrollTime;
   private long endMillis;
   private int scrollShift;
   private int lastSelected;

   public BattleScene(GameCanvas canvas, Graphics g, int[] spawnIds) {
      this.canvas = canvas;
      this.graphics = g;
      this.spawnIds = spawnIds;
      instance = this;
      this.difficulty = 2;
      this.backgroundId = spawnIds[(SoundManager.random.nextInt() >>> 16) % spawnIds.length];
      this.charWidth = g.getFont().stringWidth(GameText.oneText());
      g.getFont().getHeight();
      this.fontSizeClass = this.measureFontSize();
      this.cardColumns = this.fontSizeClass == 1 ? 3 : 6;
      this.perPage = this.fontSizeClass == 1 ? 3 : 5;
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

   public BattleScene(GameCanvas canvas, Graphics g, int[] spawnIds, int[] spawnWeights) {
      this.canvas = canvas;
      this.graphics = g;
      this.spawnIds = spawnIds;
      this.spawnWeights = spawnWeights;
      instance = this;
      this.difficulty = 2;
      this.backgroundId = this.pickWeightedSpawnId();
      this.charWidth = g.getFont().stringWidth(GameText.oneText());
      g.getFont().getHeight();
      this.fontSizeClass = this.measureFontSize();
      this.cardColumns = this.fontSizeClass == 1 ? 3 : 6;
      this.perPage = this.fontSizeClass == 1 ? 3 : 5;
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
   private int measureFontSize() {
      this.charsPerLine = 0;

      while(this.charsPerLine * this.charWidth <= 166) {
         ++this.charsPerLine;
      }

      this.charsPerLine--;
      return this.charWidth << 2 > 73 ? 1 : 2;
   }

   private int pickWeightedSpawnId() {
      if (this.spawnIds.length == 1) {
         return this.spawnIds[0];
      } else {
         int total = 0;

         for(int i = 0; i < this.spawnWeights.length; ++i) {
            total += this.spawnWeights[i];
         }

         if (total == 0) {
            return this.spawnIds[0];
         } else {
            int pick = (SoundManager.random.nextInt() >>> 16) % total;
            int lower = 0;
            int upper = 0;

            for(int i = 0; i < this.spawnWeights.length; ++i) {
               upper += this.spawnWeights[i];
               if (lower <= pick && pick < upper) {
                  return this.spawnIds[i];
               }

               lower = upper;
            }

            return this.spawnIds[0];
         }
      }
   }

   private void setPhase(byte newState) {
      this.phase = newState;
      int roll;
      BattleEffect[] unitRef;
      BattleEffect[] enemyRef;
      Item skill;
      switch(newState) {
      case 0:
         this.battleState = 0;
         this.arrangeSlots((byte)2);
         this.arrangeSlots((byte)0);
         this.needsRedraw = true;
         this.frameTick = 0;
         return;
      case 1:
         this.cursorIndex = 0;
         this.subState = 0;

         for(roll = 0; roll < this.spriteCount; ++roll) {
            this.units[roll].setCanAct(!BattleUtil.hasStatus(this.units[roll].getStatusEffects(), 4));
            // no command yet this round: last round's item is not given back again
            this.units[roll].action = 5;
         }

         for(roll = 0; roll < this.enemyCount; ++roll) {
            this.enemies[roll].setCanAct(!BattleUtil.hasStatus(this.enemies[roll].getStatusEffects(), 4));
         }

         this.activeIndex = 0;

         while(!isActive(this.units[this.activeIndex]) || isDefeated(this.units[this.activeIndex])) {
            if (this.activeIndex == this.spriteCount - 1) {
               this.setPhase((byte)2);
               break;
            }

            ++this.activeIndex;
         }

         this.updateLabel();
         this.needsRedraw = true;
         this.frameTick = 0;
         return;
      case 2:
         for(roll = 0; roll < this.spriteCount; ++roll) {
            this.units[roll].setCanAct(!BattleUtil.hasStatus(this.units[roll].getStatusEffects(), 4));
            if (this.units[roll].getCondition() != 2 && this.units[roll].action == 2) {
               skill = ItemDatabase.getItem(this.units[roll].actionId);
               this.inventory.addItem(skill.id, 1);
            }
         }

         for(roll = 0; roll < this.enemyCount; ++roll) {
            this.enemies[roll].setCanAct(!BattleUtil.hasStatus(this.enemies[roll].getStatusEffects(), 4));
         }

         this.actionCount2 = 0;

         try {
            for(roll = 0; roll < this.enemyCount; ++roll) {
               enemyRef = this.enemies;
               unitRef = this.units;
               int z = (SoundManager.random.nextInt() >>> 16) % 100 + 1;
               if (z <= 0) {
                  enemyRef[roll].action = 3;
               } else {
                  // Each enemy picks one of its skills by weight.
                  Vector vv = enemyRef[roll].stats.getActionWeights();
                  int total = 0;
                  int lower = 0;
                  int upper = 0;

                  for(int i = 0; i < vv.size(); ++i) {
                     total += ((Integer)vv.elementAt(i)).intValue();
                  }

                  int ri = 0;
                  if (total != 0) {
                     int pick = (SoundManager.random.nextInt() >>> 16) % total;

                     for(int i = 0; i < vv.size(); ++i) {
                        upper += ((Integer)vv.elementAt(i)).intValue();
                        if (lower <= pick && pick < upper) {
                           ri = i;
                           break;
                        }

                        lower = upper;
                     }
                  }

                  Skill tt = new Skill(Integer.parseInt((String)enemyRef[roll].stats.getSkills().elementAt(ri)));
                  enemyRef[roll].actionId = tt.id;

                  switch(tt.targetMode) {
                  case 1:
                     enemyRef[roll].target = pickTarget(unitRef);
                     break;
                  case 2:
                     enemyRef[roll].target = 0;
                     break;
                  case 3:
                  case 4:
                  default:
                     break;
                  case 5:
                     enemyRef[roll].target = pickTarget(enemyRef);
                     break;
                  case 6:
                     enemyRef[roll].target = 0;
                  }

                  if (ri == 0) {
                     enemyRef[roll].action = 0;
                  } else {
                     enemyRef[roll].action = 1;
                  }
               }
            }

            if ((roll = (SoundManager.random.nextInt() >>> 16) % 100 + 1) < 50) {
               this.arrangeSlots((byte)2);
            } else {
               this.arrangeSlots((byte)3);
            }

            if (roll < 10) {
               this.arrangeSlots((byte)1);
            } else {
               this.arrangeSlots((byte)0);
            }

            if (this.barPixels == null) {
               this.barPixels = filledIntArray(this.barWidth, this.barHeight, 1426063360);
            }
         } catch (Exception e) {
            System.err.println("init fight action err!");
            e.printStackTrace();
         }

         this.actionState = 4;
         if (this.delayPending) {
            this.lastTime = System.currentTimeMillis();
            this.actionState = 5;
            if (this.fastForward) {
               this.message = GameText.escapeSuccess();
            } else {
               this.message = GameText.escapeFail();
               this.battleState = 2;
            }

            return;
         }
         break;
      case 3:
         for(roll = 0; roll < this.spriteCount; ++roll) {
            if (isDefeated(this.units[roll])) {
               this.units[roll].stats.setHp(1);
            }
         }

         if (this.battleLog == null) {
            this.battleLog = new Vector();
         }

         this.battleLog.addElement(GameText.battleWin());
         int canUpgrade = 0;
         int levelUpCount = 0;

         for(int i = 0; i < this.enemyCount; ++i) {
            if (isDefeated(this.enemies[i])) {
               // The drop table holds pairs of item id and chance per thousand.
               for(int iloop = 0; iloop < this.enemies[i].stats.getDrops().size(); iloop += 2) {
                  int j = Integer.parseInt((String)this.enemies[i].stats.getDrops().elementAt(iloop));
                  int dropChance = Integer.parseInt((String)this.enemies[i].stats.getDrops().elementAt(iloop + 1));
                  int per = (SoundManager.random.nextInt() >>> 16) % 1000 + 1;
                  if (per < dropChance) {
                     this.battleLog.addElement(new StringBuffer().append(GameText.obtainedPrefix()).append(ItemDatabase.getItem(j).name).toString());
                     this.inventory.addItem(j, 1);
                  }
               }

               if (PurchaseScreen.doubleExpBought) {
                  canUpgrade += this.enemies[i].stats.getExp() << 1;
               } else {
                  canUpgrade += this.enemies[i].stats.getExp();
               }

               if (PurchaseScreen.doubleMoneyBought) {
                  levelUpCount += this.enemies[i].stats.getGold() << 1;
               } else {
                  levelUpCount += this.enemies[i].stats.getGold();
               }
            }
         }

         this.battleLog.addElement(new StringBuffer().append(GameText.obtainedPrefix()).append(GameText.expPrefix()).append(canUpgrade).toString());
         this.battleLog.addElement(new StringBuffer().append(GameText.obtainedPrefix()).append(GameText.goldPrefix()).append(levelUpCount).toString());

         for(int i = 0; i < this.spriteCount; ++i) {
            if (this.units[i].stats.getLevel() < this.units[i].stats.getMaxLevel()) {
               this.units[i].stats.setExp(this.units[i].stats.getExp() + canUpgrade);
            }

            GraphicsUtil.addRewards(this.units[i].stats, this.battleLog);
         }

         this.inventory.addGold(levelUpCount);
         this.messageIndex = 0;

         for(roll = 0; roll < this.spriteCount; ++roll) {
            if (!isDefeated(this.units[roll])) {
               this.units[roll].sprite = null;
               this.units[roll].sprite = loadSprite(this.units[roll].sprite, "battle/effect/", this.units[roll].stats.fightImage3, this.units[roll].getFrameWidth(), this.units[roll].getFrameHeight());
               this.units[roll].sprite.setPosition(this.units[roll].getBaseX(), this.units[roll].getBaseY());
            }
         }

         this.playBackgroundMusic("2201004.mid", 1);
         this.visible = true;
         return;
      case 4:
         if (this.battleLog == null) {
            this.battleLog = new Vector();
         }

         this.battleLog.addElement(GameText.wipeOut());
         this.messageIndex = 0;
         this.fadeStep = 0;

         for(roll = 0; roll < this.spriteCount; ++roll) {
            if (isDefeated(this.units[roll])) {
               this.units[roll].stats.setHp(1);
            }
         }

         if (this.fadeBuffer == null) {
            this.fadeBuffer = filledIntArray(this.snapshotWidth, this.snapshotHeight, 1426063360);
         }

         this.visible = false;
         break;
      default:
         break;
      }

   }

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
            if (this.currentUnit.canAct()) {
               this.currentUnit.setCanAct(!BattleUtil.hasStatus(currentUnit.getStatusEffects(), 4));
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
            if (this.currentUnit.action == 0 || this.currentUnit.action == 1) {
               //選取攻擊範圍
               battleData = new Skill(this.currentUnit.actionId);
               this.actionStep = this.battleData.targetMode;
               this.dropCount = battleData.actionId;
               switch (this.actionStep) {
                  case 1:
                     //找尋未倒下的我方單位
                     while (this.isDefeated(this.units[this.currentUnit.target])) {
                        this.currentUnit.target = (this.currentUnit.target + 1) %
                              this.spriteCount;
                     }
                     break;
                  case 5:
                     //找尋未倒下且可見的敵方單位
                     while (this.isDefeated(this.enemies[this.currentUnit.target]) || !this.enemies[this.currentUnit.target].sprite.isVisible()) {
                        this.currentUnit.target = (this.currentUnit.target + 1) %
                              this.enemyCount;
                     }
                     break;
               }
               if (this.battleData == null) {
                  this.actionState = 2;
                  return;
               }
            } else if (this.currentUnit.action == 2) { //使用道具
               //選取攻擊範圍
               skillData = ItemDatabase.getItem(this.currentUnit.actionId);
               this.actionStep = this.skillData.targetMode;
               this.dropCount = skillData.actionId;
               switch (this.actionStep) {
                  case 1:
                     //找尋未倒下的我方單位
                     while (this.isDefeated(this.units[this.currentUnit.target])) {
                        this.currentUnit.target = (this.currentUnit.target + 1) %
                              this.spriteCount;
                     }
                     break;
                  case 5:
                     //找尋未倒下且可見的敵方單位
                     while (this.isDefeated(this.enemies[this.currentUnit.target]) || !this.enemies[this.currentUnit.target].sprite.isVisible()) {
                        this.currentUnit.target = (this.currentUnit.target + 1) %
                              this.enemyCount;
                     }
                     break;
               }
               if (this.skillData == null) {
                  this.actionState = 2;
                  return;
               }
            } else if (this.currentUnit.action == 3) {
               if (this.rowCount == 0) { //主角直接略過
                  this.actionState = 2;
                  return;
               } else if (this.rowCount == 1) { //敵人進行判定，結果於狀態 5 處理
                  this.lastTime = System.currentTimeMillis();
                  this.skipEnabled = GraphicsUtil.tryEscape(this.units, this.enemies);
                  this.actionState = 5;
                  if (this.skipEnabled) {
                     this.message = this.currentUnit.stats.getName() + GameText.escapeSuccess();
                     this.frames[this.actionTable[this.actionCount2][1]] =
                           this.loadMonsterImage(currentUnit.stats.imageFile, 0);
                     this.delayFrames = 5;
                     this.actedFlags[this.actionTable[this.actionCount2][1]] =
                           true;
                     this.delayActive = true;
                     return;
                  }
                  this.message = this.currentUnit.stats.getName() + GameText.escapeFail();
                  return;
               }
            } else if (this.currentUnit.action == 5) {
               this.actionState = 2;
               return;
            }
            return;
         case 1: //執行單位動作
            if (this.currentUnit.action == 1) {
               int mem = this.currentUnit.stats.getMp() - battleData.mpCost;
               this.currentUnit.stats.setMp(mem < 0 ? 0 : mem);
               if (this.actionTable[this.actionCount2][0] == 0) {
                  this.currentUnit.setCondition((byte) 3);
                  this.needsRedraw = true;
                  this.frameTick = 0;
               }
            } else if (this.currentUnit.action == 2) {
               //扣除道具
               this.inventory.removeItem(skillData.id, 1);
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
                     if (currentUnit.getSide() == 1 && isDefeated(currentUnit)) {
                        this.frames[this.actionTable[this.actionCount2][1]] =
                              this.loadMonsterImage(currentUnit.stats.imageFile, 0);

                        this.delayFrames = 5;
                        this.actedFlags[this.actionTable[this.actionCount2][1]] =
                              true;
                        this.delayActive = true;
                     }
                  }
                  this.hasEffects = false;
                  this.needsRedraw = true;
                  this.frameTick = 0;
               }
            }
            if (--this.aliveCount == 0) {
               this.hasEffects = true;
               if (this.currentUnit.action == 2) {
                  if ( (skillData).hpEffect == 0 && (skillData).mpEffect == 0) {
                     this.effectCount = 0;
                  }
               } else if ((battleData).power == 0) {
                  this.effectCount = 0;
               }
               this.currentUnit.refresh();
               this.effectSprite = this.overlaySprite = null;
               this.effectFrames = null;
               AnimScript.scripts = null;
               System.gc();
            }
            if (this.aliveCount < 0 && !this.hasEffects && !delayActive) {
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
                  if ( (poison = BattleUtil.getPoisonPercent(currentUnit.getStatusEffects())) != 0) {
                     int r = currentUnit.getMaxHp() * poison / 100;
                     currentUnit.stats.setHp(currentUnit.stats.getHp() - r);

                     hasEffects = true;
                     effectCount = 1;
                     hitFlags[0] = true;
                     critFlags[0] = true;
                     above = false;
                     layoutDigits(0, r, currentUnit.sprite, currentUnit.getSide());
                  }
                  BattleUtil.updateStatuses(this.currentUnit.getStatusEffects(), round);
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
               EffectGroup actionGroup;
               int i;
               for (i = 0; i < this.actionGroups.size(); ++i) {
                  if ( (actionGroup = (EffectGroup)this.actionGroups.elementAt(i)).isActive()) { //群組尚有待執行事件
                     EffectGroup group = actionGroup;
                     boolean anyEnabled = false;

                     for (int j = 0; j < group.parts.size(); ++j) {
                        BattleScene2 battleEvent = (BattleScene2)group.parts.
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
                                 battleEvent.changeMaxHp();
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
                        group.active = false;
                     }
                  }
               }

               this.finished = EffectGroup.hasActive(this.actionGroups);
               this.needsRedraw = true;
               this.frameTick = 0;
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
                  if (fastForward) {
                     for (int i = 0; i < spriteCount; i++) {
                        if (isDefeated(units[i])) {
                           units[i].stats.setHp(1);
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
      Vector character = RPGMIDlet.instance.party.roster; //取得目前已有的角色
      Vector aliveCharacter;
      aliveCharacter = new Vector();
      this.spriteCount = 0;
      for (int i = 0; i < character.size(); i++) { //排除無法出戰的角色
         BattleCharacter c = (BattleCharacter)character.elementAt(i);
         if (c.isSelected()) {
            aliveCharacter.addElement(c);
         }
      }
      this.spriteCount = aliveCharacter.size();

      int[] offsets2;
      int[] offsets;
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
      units = new BattleEffect[spriteCount];
      //佈署單位
      for (int i = 0; i < spriteCount; ++i) {
         units[i] = new BattleEffect();
         units[i].stats = (BattleCharacter)aliveCharacter.elementAt(i);

         switch (units[i].stats.getId()) {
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

         units[i].setSide(0);
         units[i].setBaseX(offsets2[i * 2] + offsetX);
         units[i].setBaseY(offsets2[i * 2 + 1] + offsetY);
         units[i].setBounds(new int[]{offsets[2] + offsetX, offsets[3] + offsetY,
                              offsets[4] + offsetX, offsets[5] + offsetY}); //矩形範圍
         units[i].setFrameWidth(offsets[0]);
         units[i].setFrameHeight(offsets[1]);
         units[i].refresh();

      }
   }
   private void refreshUsableItems() { //取得戰鬥中可以使用的道具
      try {
         Vector mItems = inventory.getItemList();
         this.items.removeAllElements();
         this.effects.removeAllElements();
         for (int i = 0; i < mItems.size(); ++i) {
            int[] item = (int[])mItems.elementAt(i);
            Item skill = ItemDatabase.getItem(item[0]); //取得道具效果
            if (skill.type == 5) { //戰鬥中可用的道具
               if (skill.useScene == 0 || skill.useScene == 1) {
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
                               ( (Item)this.items.elementAt(i)).name);
         }
         System.err.println("iSelectItemIndex = " + this.cardCursor);
         System.err.println("iSelectItemMax = " + this.cardCount);
         System.err.println("iCurrItemPageNo = " + this.cardRow);
         System.err.println("iMaxItemPageNum = " + this.pageCount);
         ex2.printStackTrace();
      }
   }

    private void loadEffect() {
        ActionDataLoader effect = new ActionDataLoader();
        // holds the parameter array, then the effect image and the hit image
        Vector entries = effect.entries;
        switch (dropCount) {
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
            default:
                entries = null;
                break;
        }

        int[] params = (int[]) entries.elementAt(0);
        aliveCount = params[0];
        currentUnit.setEffectOffset(params[5] + offsetX, params[6] + offsetY);
        currentUnit.setEffectType(params[7]);
        effectSprite = loadSprite(effectSprite, "battle/effect/", (String) entries.elementAt(1), params[1], params[2]);

        if (currentUnit.getSide() == 0) {
            String imagePath = (String) entries.elementAt(2);

            if (currentUnit.action == 2) {
                imagePath = currentUnit.stats.fightImage7;
            }

            if (!imagePath.equals("")) {
                overlaySprite = loadSprite(overlaySprite, "battle/effect/", imagePath, params[3], params[4]);
            }
        } else if (currentUnit.getSide() == 1) {
            if (effectFrames == null) {
                effectFrames = new TopLeftSprite[spriteCount];
            }

            switch (actionStep) {
                case 1: {
                    BattleEffect target = units[currentUnit.target];
                    effectFrames[0] = loadSprite(effectFrames[0], "battle/effect/", target.stats.fightImage6, target.getFrameWidth(), target.getFrameHeight());
                    break;
                }
                case 2: {
                    for (int i1 = 0; i1 < effectFrames.length; i1++) {
                        effectFrames[i1] = loadSprite(effectFrames[i1], "battle/effect/", units[i1].stats.fightImage6, units[i1].getFrameWidth(), units[i1].getFrameHeight());
                    }
                    break;
                }
                default:
                    break;
            }
        }

        for (int i2 = 0; i2 < enemyCount; i2++) {
            if (!isDefeated(enemies[i2])) {
                frames[i2] = loadMonsterImage(enemies[i2].stats.imageFile, params[8]);
            }
        }

        AnimScript.getInstance().load(dropCount);
    }

    final void render() {
        drawTerrain();
        drawUnits();
        drawEnemies();
        drawHeader();
        BattleScene battle = this;
        if (battle.phase == 1) {
            battle.drawTitle();
            battle.graphics.setColor(16777215);
            switch (battle.subState) {
                case 0:
                case 1:
                    battle.graphics.drawString(battle.message, messagePos[2], messagePos[3], 17);
                    break;
                case 2:
                case 3:
                    // Text longer than a line scrolls through as a marquee, pausing at its start
                    int length;
                    if ((length = battle.message.length()) <= battle.charsPerLine) {
                        battle.graphics.drawString(battle.message, messagePos[2], messagePos[3], 17);
                    } else if (length - battle.pageIndex >= battle.charsPerLine) {
                        battle.graphics.drawSubstring(battle.message, battle.pageIndex,
                                battle.charsPerLine - battle.scrollShift,
                                messagePos[2] - 80 + battle.scrollShift * battle.charWidth, messagePos[3], 20);
                    } else if (battle.pageIndex < length) {
                        battle.graphics.drawSubstring(battle.message, battle.pageIndex,
                                length - battle.pageIndex - battle.scrollShift,
                                messagePos[2] - 80 + battle.scrollShift * battle.charWidth, messagePos[3], 20);
                    }
                    battle.endMillis = System.currentTimeMillis();
                    if (battle.endMillis - battle.lastScrollTime > 300
                            + (battle.pageIndex == 0 ? battle.scrollShift == 0 ? 1700 : 0 : 0)) {
                        battle.lastScrollTime = battle.endMillis;
                        if (--battle.scrollShift < 0) {
                            battle.scrollShift = 0;
                            battle.pageIndex++;
                        }
                        if (battle.pageIndex >= length + 3) {
                            battle.pageIndex = 0;
                            battle.scrollShift = battle.charsPerLine - 1;
                        }
                    }
            }
        } else if (battle.phase == 2) {
            if (battle.actionState == 2) {
                if (battle.currentUnit.action == 0) {
                    if (battle.above && battle.aliveCount > 1) {
                        battle.drawTitle();
                        battle.graphics.setColor(16764057);
                        battle.graphics.drawString(battle.message, messagePos[2], messagePos[3], 17);
                    }
                } else if (battle.currentUnit.action == 1 && battle.aliveCount > 1) {
                    battle.drawTitle();
                    battle.graphics.setColor(16776960);
                    battle.graphics.drawString(battle.message, messagePos[2], messagePos[3], 17);
                }
            } else if (battle.actionState == 5 && battle.currentTime - battle.lastTime < 500L) {
                battle.drawTitle();
                battle.graphics.setColor(16777215);
                battle.graphics.drawString(battle.message, messagePos[2], messagePos[3], 17);
            }
        } else if (battle.phase == 3 || battle.phase == 4) {
            battle.drawTitle();
            battle.graphics.setColor(16777215);
            if (battle.battleLog.size() > 0 && battle.messageIndex < battle.battleLog.size()) {
                battle.graphics.drawString((String) battle.battleLog.elementAt(battle.messageIndex),
                        messagePos[2], messagePos[3], 17);
            }
        }
        BattleScene battle1 = this;
        if (battle1.phase == 1) {
            switch (battle1.subState) {
                case 0:
                    battle1.drawMarker(battle1.units[battle1.activeIndex].sprite, false, 0, 0);
                    break;
                case 1:
                    battle1.drawMarker(battle1.units[battle1.activeIndex].sprite, true, 0, 0);
                    switch (battle1.actionStep) {
                        case 1:
                        case 3:
                            battle1.drawMarker(battle1.units[battle1.selectedIndex].sprite, false, -5, 5);
                            break;
                        case 2:
                        case 4:
                            for (int i = 0; i < battle1.spriteCount; i++)
                                battle1.drawMarker(battle1.units[i].sprite, false, -5, 5);
                            break;
                        case 5:
                            battle1.drawMarker(battle1.enemies[battle1.selectedIndex].sprite, false, 0, 15);
                            break;
                        case 6:
                            for (int i = 0; i < battle1.enemyCount; i++)
                                if (!isDefeated(battle1.enemies[i])
                                        && ((Layer) battle1.enemies[i].sprite).isVisible())
                                    battle1.drawMarker(battle1.enemies[i].sprite, false, 0, 15);
                            break;
                    }
                    break;
                case 2:
                    battle1.drawMarker(battle1.units[battle1.activeIndex].sprite, false, 0, 0);
                    break;
                case 3:
                    battle1.drawMarker(battle1.units[battle1.activeIndex].sprite, false, 0, 0);
            }
        }
        BattleScene battle3 = this;
        if (battle3.phase == 2) {
            if (battle3.rowCount == 0) {
                if (battle3.aliveCount > 0)
                    AnimScript.getInstance().play(battle3.graphics, battle3.dropCount, battle3.aliveCount,
                            battle3.actionTable[battle3.actionCount2][1],
                            battle3.currentUnit.target, battle3.units, battle3.enemies, battle3.overlaySprite,
                            battle3.effectSprite, battle3.frames, battle3.hitFlags);
            } else if (battle3.rowCount == 1 && battle3.aliveCount > 0) {
                AnimScript.getInstance().playGroup(battle3.graphics, battle3.aliveCount,
                        battle3.actionTable[battle3.actionCount2][1], battle3.currentUnit.target, battle3.units,
                        battle3.enemies, battle3.effectFrames, battle3.effectSprite, battle3.frames, battle3.hitFlags);
            }
            // Floating numbers rise along the slot pattern; a hidden marker is shown for misses
            if (battle3.hasEffects)
                for (int i = 0; i < battle3.effectCount; i++) {
                    if (battle3.critFlags[i]) {
                        int[] info = battle3.effectTimers[i];
                        int[] slots = battle3.damageTable[i];
                        int[] info2 = info;
                        BattleScene scene = battle3;
                        TopLeftSprite sprite = null;
                        if (info2[0] >= 0) {
                            sprite = scene.escapeSprite;
                        } else if (info2[0] < 0) {
                            sprite = scene.backSprite;
                        }
                        if (scene.above)
                            sprite = scene.defendSprite;
                        int[] pattern;
                        if ((pattern = getSlotPattern(info2[3], info2[4])) != null)
                            for (int k = info2[3]; k >= 1; k--) {
                                int pad = 0;
                                int offset = ((Layer) sprite).getWidth() * k;
                                paintNumber(scene.graphics, sprite, slots[k], info2[1] - offset,
                                        info2[2] - pattern[k - 1] * 3, 0, 24);
                            }
                        continue;
                    }
                    int[] info = battle3.effectTimers[i];
                    BattleScene scene = battle3;
                    int[] pattern;
                    if ((pattern = getSlotPattern(0, info[4])) != null) {
                        ((Layer) scene.hiddenSprite).setPosition(
                                info[1] - ((Layer) scene.hiddenSprite).getWidth() / 2,
                                info[2] - pattern[0] * 3);
                        scene.hiddenSprite.paint(scene.graphics);
                    }
                }
            for (int i = 0; i < battle3.enemyCount; i++)
                if (battle3.actedFlags[i]) {
                    battle3.frames[i] = fadeAlpha(battle3.frames[i], 50);
                    battle3.graphics.drawRGB(battle3.frames[i], 0,
                            ((Layer) battle3.enemies[i].sprite).getWidth(),
                            ((Layer) battle3.enemies[i].sprite).getX(),
                            ((Layer) battle3.enemies[i].sprite).getY(),
                            ((Layer) battle3.enemies[i].sprite).getWidth(),
                            ((Layer) battle3.enemies[i].sprite).getHeight(), true);
                }
        }
        if (needsRedraw) {
            ((Layer) panelSprite).setPosition(stateBgX, 220 + TitleScreen.offsetY - ((Layer) panelSprite).getHeight());
            panelSprite.paint(graphics);
            switch (frameTick) {
                case 0:
                    for (int i = 0; i < spriteCount; i++) {
                        int idx = i;
                        BattleScene self = this;
                        units[idx].refresh();
                        BattleCharacter ch = self.units[idx].stats;
                        int offset = idx * 60;
                        Object none = null;
                        BattleCharacter chAlias = ch;
                        TopLeftSprite sprite = loadSprite(null, "battle/", ch.heroImage, 54, 29);
                        switch (self.units[idx].getCondition()) {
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
                        ((Layer) sprite).setPosition(partyPos[0] + offset, partyPos[1]);
                        sprite.paint(self.graphics);
                        ((Layer) self.bar).setPosition(partyPos[2] + offset, partyPos[3]);
                        self.bar.paint(self.graphics);
                        paintNumber(self.graphics, self.digitSprite, ch.getHp(), partyPos[4] + offset,
                                partyPos[5], -1, 24);
                        paintNumber(self.graphics, self.digitSprite, self.units[idx].getMaxHp(),
                                partyPos[6] + offset, partyPos[7], -1, 24);
                        paintBar(self.graphics, self.barRed, ch.getHp(), self.units[idx].getMaxHp(),
                                partyPos[8] + offset, partyPos[9], 52);
                        paintNumber(self.graphics, self.digitSprite, ch.getMp(), partyPos[10] + offset,
                                partyPos[11], -1, 24);
                        paintNumber(self.graphics, self.digitSprite, self.units[idx].getMaxMp(),
                                partyPos[12] + offset, partyPos[13], -1, 24);
                        paintBar(self.graphics, self.attackSprite, ch.getMp(), self.units[idx].getMaxMp(),
                                partyPos[14] + offset, partyPos[15], 52);
                        Vector flagList;
                        if ((flagList = self.units[idx].getStatusEffects()) != null)
                            for (int k = 0; k < flagList.size(); k++) {
                                BattleUtil flag;
                                if ((flag = (BattleUtil) flagList.elementAt(k)) != null && flag.iconFrame >= 0) {
                                    self.bannerSprite.setFrame(flag.iconFrame);
                                    ((Layer) self.bannerSprite).setPosition(
                                            partyPos[0] + offset + k * ((Layer) self.bannerSprite).getWidth() / 2,
                                            partyPos[1]);
                                    self.bannerSprite.paint(self.graphics);
                                }
                            }
                    }
                    break;
                case 2:
                    updateLabel();
                    BattleScene self = this;
                    ((Layer) panelSprite).setPosition(stateBgX, 220 + TitleScreen.offsetY - ((Layer) panelSprite).getHeight());
                    self.panelSprite.paint(self.graphics);
                    ((Layer) self.dialogSprite).setPosition(mpCostX, mpCostY);
                    self.dialogSprite.paint(self.graphics);
                    if (self.actionQueue.size() > 0) {
                        Graphics gw = self.graphics;
                        Vector vector = self.actionQueue;
                        TopLeftSprite icon = self.skillIcon;
                        int entry = self.entryIndex;
                        int page = self.currentPage;
                        int perPage = self.perPage;
                        int pageTotal = self.pageTotal;
                        int fontClass = self.fontSizeClass;
                        int rowStep = 19;
                        int colStep = 88;
                        int cols = fontClass;
                        int pages = pageTotal;
                        int per = perPage;
                        int pg = page;
                        int sel = entry;
                        TopLeftSprite sprite = icon;
                        Vector vector1 = vector;
                        Graphics graphics = gw;
                        BattleScene scene = self;
                        if (vector1.size() > 0) {
                            // The last page may hold fewer entries than a full one
                            int count;
                            if (pg == pages - 1) {
                                if (vector1.size() % per != 0) {
                                    count = vector1.size() % per;
                                } else {
                                    count = per;
                                }
                            } else {
                                count = per;
                            }
                            for (int k = 0; k < count; k++) {
                                int index = pg * per + k;
                                Skill g1 = (Skill) vector1.elementAt(index);
                                int col = k % cols;
                                int row = k / cols;
                                graphics.setColor(16777215);
                                if (sel == index) {
                                    graphics.drawRGB(scene.damageValues, 0, scene.cellWidth,
                                            listPos[0] + col * colStep, listPos[1] + row * rowStep,
                                            scene.cellWidth, scene.cellHeight, true);
                                    paintNumber(graphics, scene.cursorHighlight, g1.mpCost, listPos[6],
                                            listPos[7], -1, 24);
                                    graphics.setColor(16763955);
                                    if (scene.lastSelected != sel) {
                                        scene.lastSelected = sel;
                                        scene.pageIndex = 0;
                                        scene.scrollShift = 0;
                                    }
                                }
                                sprite.setFrame(((Skill) vector1.elementAt(index)).icon);
                                ((Layer) sprite).setPosition(listPos[2] + col * colStep,
                                        listPos[3] + row * rowStep);
                                sprite.paint(graphics);
                                if (scene.units[scene.activeIndex].stats.getMp() < g1.mpCost)
                                    graphics.setColor(6710886);
                                graphics.drawString(((Skill) vector1.elementAt(index)).name,
                                        listPos[4] + col * colStep, listPos[5] + row * rowStep, 20);
                            }
                            if (pg > 0) {
                                scene.infoUpDown.setFrame(0);
                                ((Layer) scene.infoUpDown).setPosition(arrowPos[0], arrowPos[1]);
                                scene.infoUpDown.paint(graphics);
                            }
                            if (pg < pages - 1) {
                                scene.infoUpDown.setFrame(1);
                                ((Layer) scene.infoUpDown).setPosition(arrowPos[2], arrowPos[3]);
                                scene.infoUpDown.paint(graphics);
                            }
                        }
                    }
                    break;
                case 3:
                    updateLabel();
                    Graphics gw = graphics;
                    Vector vector = items;
                    TopLeftSprite gaugeSprite = BattleScene.this.gaugeSprite;
                    int cursor = BattleScene.this.cardCursor;
                    int row0 = BattleScene.this.cardRow;
                    int colsTotal = BattleScene.this.cardColumns;
                    int rowsTotal = BattleScene.this.pageCount;
                    int fontClass = BattleScene.this.fontSizeClass;
                    int rowStep = 19;
                    int colStep = 88;
                    int cols = fontClass;
                    int rows = rowsTotal;
                    int perRow = colsTotal;
                    int selected = cursor;
                    TopLeftSprite sprite = gaugeSprite;
                    Vector vector1 = vector;
                    Graphics graphics = gw;
                    BattleScene scene = BattleScene.this;
                    if (vector1.size() > 0) {
                        int count;
                        if (row0 == rows - 1) {
                            if (vector1.size() % perRow != 0) {
                                count = vector1.size() % perRow;
                            } else {
                                count = perRow;
                            }
                        } else {
                            count = perRow;
                        }
                        for (int k = 0; k < count; k++) {
                            int index = row0 * perRow + k;
                            int col = k % cols;
                            int row = k / cols;
                            graphics.setColor(16777215);
                            if (selected == index) {
                                graphics.drawRGB(scene.damageValues, 0, scene.cellWidth,
                                        listPos[0] + col * colStep, listPos[1] + row * rowStep,
                                        scene.cellWidth, scene.cellHeight, true);
                                graphics.setColor(16763955);
                                if (scene.lastSelected != selected) {
                                    scene.lastSelected = selected;
                                    scene.pageIndex = 0;
                                    scene.scrollShift = 0;
                                }
                            }
                            sprite.setFrame(((Item) vector1.elementAt(index)).type);
                            ((Layer) sprite).setPosition(listPos[2] + col * colStep,
                                    listPos[3] + row * rowStep);
                            sprite.paint(graphics);
                            graphics.drawString(((Item) vector1.elementAt(index)).name,
                                    listPos[4] + col * colStep, listPos[5] + row * rowStep, 20);
                            int intValue = (Integer) (Integer) scene.effects.elementAt(index);
                            paintNumber(graphics, scene.digitSprite, intValue,
                                    listPos[8] + col * colStep + (cols == 1 ? 20 : 0),
                                    listPos[9] + row * rowStep, -1, 24);
                        }
                        if (row0 > 0) {
                            scene.infoUpDown.setFrame(0);
                            ((Layer) scene.infoUpDown).setPosition(arrowPos[0], arrowPos[1]);
                            scene.infoUpDown.paint(graphics);
                        }
                        if (row0 < rows - 1) {
                            scene.infoUpDown.setFrame(1);
                            ((Layer) scene.infoUpDown).setPosition(arrowPos[2], arrowPos[3]);
                            scene.infoUpDown.paint(graphics);
                        }
                    }
                    break;
            }
            needsRedraw = false;
        }
        if (GameScreen.instance != null)
            GameScreen.instance.paintWeather(0, 20, 176, 100, 50, graphics, 0, 0, false);
        TitleScreen.drawFrame(graphics);
        if (pendingStop) {
            graphics.drawImage(backImage, 88 + TitleScreen.offsetX, 100 + TitleScreen.offsetY, 3);
            graphics.drawImage(buyReliveImage, 88 + TitleScreen.offsetX, 65 + TitleScreen.offsetY, 17);
        }
    }

    private void drawMarker(TopLeftSprite sprite, boolean z, int dx, int dy) {
        int x = ((Layer) sprite).getX() + (((Layer) sprite).getWidth() - 
                ((Layer) cursorSprite).getWidth()) / 2 + dx;
        int y = ((Layer) sprite).getY() - dy;
        cursorSprite.setFrame(z ? 1 : 0);
        ((Layer) cursorSprite).setPosition(x, y);
        cursorSprite.paint(graphics);
    }

    public final void drawTerrain() {
        background2.paint(graphics);
    }

    public final void drawTitle() {
        ((Layer) arrowSprite).setPosition(messagePos[0], messagePos[1]);
        arrowSprite.paint(graphics);
    }

    public final void drawUnits() {
        for (int i = 0; i < spriteCount; i++) {
            if (isActive(units[i]))
                units[i].sprite.nextFrame();
            units[i].sprite.paint(graphics);
        }
    }

    public final void drawEnemies() {
        for (int i = 0; i < enemyCount; i++)
            enemies[i].sprite.paint(graphics);
        // Living enemies cycle through the icons of their status effects
        for (int i = 0; i < enemyCount; i++) {
            Vector flagList;
            BattleUtil flag;
            if (!isDefeated(enemies[i]) && ((Layer) enemies[i].sprite).isVisible()
                    && (flagList = enemies[i].getStatusEffects()) != null && flagList.size() > 0)
                if ((flag = (BattleUtil) flagList.elementAt(frameIndex % flagList.size())) != null
                        && flag.iconFrame >= 0) {
                    bannerSprite.setFrame(flag.iconFrame);
                    ((Layer) bannerSprite).setPosition(((Layer) enemies[i].sprite).getX(),
                            enemies[i].getBaseY() + (enemies[i].getFrameHeight() / 2 + animTick) / 4);
                    bannerSprite.paint(graphics);
                }
        }
    }

    final void drawHeader() {
        ((Layer) background).setPosition(commandPos[0], commandPos[1]);
        background.paint(graphics);
        if (phase == 2) {
            graphics.drawRGB(barPixels, 0, barWidth, commandPos[4], commandPos[5], barWidth, barHeight, true);
            return;
        }
        if (phase == 1) {
            commandSelect.setFrame(cursorIndex);
            ((Layer) commandSelect).setPosition(commandPos[2] + cursorIndex * 31, commandPos[3]);
            commandSelect.paint(graphics);
        }
    }

    private static boolean isDefeated(BattleEffect slot1) {
        if (slot1.getCondition() == 2) {
            return true;
        }
        return false;
    }

    private static boolean isActive(BattleEffect slot1){
    	if(slot1 == null)
    		return false;
    	if(!slot1.canAct())
    		return false;
    	return true;
    }

    final void update() {
        switch (this.phase) {
        case 0:
            // 分步加载战斗资源，每次调用推进一步
            switch (this.elapsed) {
                case 0:
                    BattleScene scene = this;

                    try
                    {
                        BattleDataLoader stageData = new BattleDataLoader();
                        int stageId = this.backgroundId;
                        Vector stageInfo;

                        // header[0] 为怪物数量，之后每三个一组：怪物编号、x、y
                        switch(stageId) {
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
                        default:
                            stageInfo = null;
                            break;
                        }

                        int[] monsterData = (int[])stageInfo.elementAt(0);
                        String backgroundFile = (String)stageInfo.elementAt(1);
                        scene.background2 = loadSprite(scene.background2, "battle/background/", backgroundFile, 0, 0);
                        ((Layer)scene.background2).setPosition(backgroundX, backgroundY);
                        scene.stageName = (String)stageInfo.elementAt(2);
                        int count = monsterData[0];
                        scene.enemyCount = count;
                        scene.enemies = new BattleEffect[count];

                        for (int index = 0; index < scene.enemyCount; ++index)
                        {
                            int monsterId = monsterData[index * 3 + 1];
                            int x = monsterData[index * 3 + 2] + offsetX;
                            int y = monsterData[index * 3 + 3] + offsetY;
                            scene.enemies[index] = new BattleEffect();
                            scene.enemies[index].setSide(1);
                            scene.enemies[index].stats = loadMonsterData(monsterId, scene.enemies[index]);
                            scene.enemies[index].setBaseX(x);
                            scene.enemies[index].setBaseY(y);
                            int[] bounds = scene.enemies[index].getBounds();
                            int[] adjusted = bounds;
                            bounds[0] += offsetX;
                            adjusted[1] += offsetY;
                            adjusted[2] += offsetX;
                            adjusted[3] += offsetY;
                            scene.enemies[index].setBounds(adjusted);
                            scene.enemies[index].refresh();
                        }
                    }
                    catch (Exception e)
                    {
                        System.err.println("iMonsterCount = " + scene.enemyCount);
                        e.printStackTrace();
                    }
                    this.elapsed++;
                    break;
                case 1:
                    this.exitRequested = false;

                    int stageId = this.backgroundId;
                    Vector groups = new Vector();

                    switch (stageId) {
                    case 1624001:
                    {
                        BattleScene2.disableAllFlags();
                        EffectGroup group = new EffectGroup(1, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u6ce8\u610f\u4e86\uff0c\u543e\u5c06\u4ee5\u5929\u5a01\u9707\u6444\u6c5d\u5fc3\u2026\u5c0f\u5b50\u63a5\u62db\uff01";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402021;
                        command.targetIndex = 0;
                        command.directRun = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u5c0f\u5b50\u4e0d\u9519\uff0c\u5c0f\u5a03\u513f\u53ef\u522b\u5206\u5fc3\uff0c\u6c5d\u7b49\u63a5\u62db\uff01";
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 30);
                        command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u4ee5\u5fc3\u4e4b\u5ff5\u6c89\u5bc2\u8eab\u5fc3\uff0c\u6d1e\u660e\u4e07\u7269\u4e4b\u5ff5\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u4e07\u7269\u7686\u7a7a\uff0c\u4ee5\u5fc3\u52a8\u4e4b\uff0c\u4ee5\u5ff5\u5524\u4e4b\u3002";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u5929\u4e4b\u529b\uff0c\u5373\u4e3a\u6c5d\u4e4b\u67aa\u3002";
                        group.addStep(command);
                        command = new BattleScene2(12);
                        command.enemyTurn = false;
                        command.name = "1406008";
                        command.ownerId = 1001002;
                        group.addStep(command);
                        command = new BattleScene2(12);
                        command.enemyTurn = true;
                        command.name = "1406011";
                        command.ownerId = 1001002;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\u5b66\u4f1a\u4e86\u6280\u80fd\u300c\u5929\u5a01\u9707\u6444\u300d\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u591a\u8c22\u524d\u8f88\u6307\u6559\u3002";
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 80);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402021;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 70);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402021;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 60);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402021;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 50);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402021;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 40);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402021;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 20);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402020;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 10);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402020;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624002:
                    {
                        BattleScene2.disableAllFlags();
                        EffectGroup group = new EffectGroup(1, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u73b0\u5728\u5c06\u4f20\u6388\u543e\u4e4b\u7edd\u5b66\u65bc\u6c5d\uff0c\u52a1\u4ee5\u8eab\u5fc3\u7075\u5f7b\u5e95\u4f53\u4f1a\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u665a\u8f88\u8bda\u5fc3\u5019\u6559\uff01";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402020;
                        command.targetIndex = -1;
                        command.directRun = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u6c5d\u8eab\u4e0a\u5929\u4e4b\u529b\u5df2\u6709\u8fdb\u5c55\uff0c\u5b7a\u5b50\u53ef\u6559\u4e5f\u3002";
                        group.addStep(command);
                        command = new BattleScene2(12);
                        command.enemyTurn = false;
                        command.name = "1406009";
                        command.ownerId = 1001002;
                        group.addStep(command);
                        command = new BattleScene2(12);
                        command.enemyTurn = true;
                        command.name = "1406012";
                        command.ownerId = 1001002;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\u5b66\u4f1a\u4e86\u6280\u80fd\u300c\u4e7e\u5764\u5929\u5149\u300d\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u591a\u8c22\u524d\u8f88\u3002";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u5929\u4e4b\u529b\u65bc\u6c5d\u8eab\u624e\u6839\uff0c\u4eca\u540e\u5c06\u968f\u6c5d\u4e4b\u8fdb\u5883\u518d\u6b21\u6709\u6240\u7a81\u7834\u3002\u543e\u53ea\u80fd\u52a9\u6c5d\u81f3\u6b64\u3002";
                        group.addStep(command);
                        group.addStep(new BattleScene2(0));
                        groups.addElement(group);
                        break;
                    }
                    case 1624003:
                    {
                        BattleScene2.disableAllFlags();
                        EffectGroup group = new EffectGroup(-1, -1, 0, 0, 70);
                        BattleScene2 command = new BattleScene2(1);
                        command.message = "\u5151\uff1a\u5c0f\u5b50\uff0c\u4ed4\u7ec6\u770b\u6e05\u695a\u8fd9\u62db\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\uff01\uff1f";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402027;
                        command.targetIndex = 0;
                        command.directRun = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 50);
                        command = new BattleScene2(1);
                        command.message = "\u5151\uff1a\u8fd8\u4e0d\u660e\u767d\uff0c\u5c0f\u5b50\u518d\u770b\u4e00\u6b21\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u524d\u8f88\uff0c\u8bf7\u8d50\u6559\uff01";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402027;
                        command.targetIndex = 0;
                        command.directRun = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u5514\uff01";
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 20);
                        command = new BattleScene2(1);
                        command.message = "\u5151\uff1a\u5c0f\u5b50\u9c81\u949d\uff0c\u52a1\u4ee5\u5fc3\u5ff5\u4f53\u4f1a\u6b64\u62db\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\uff01";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402027;
                        command.targetIndex = 0;
                        command.directRun = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u6211\u660e\u767d\u4e86\uff01";
                        group.addStep(command);
                        command = new BattleScene2(12);
                        command.enemyTurn = false;
                        command.name = "1406010";
                        command.ownerId = 1001002;
                        group.addStep(command);
                        command = new BattleScene2(12);
                        command.enemyTurn = true;
                        command.name = "1406013";
                        command.ownerId = 1001002;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\u5b66\u4f1a\u4e86\u6280\u80fd\u300c\u6cfd\u7834\u65a9\u300d\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u591a\u8c22\u524d\u8f88\u6307\u70b9\uff01";
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 60);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402027;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 40);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402027;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 30);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402027;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 15);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402028;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 8);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402028;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624004:
                    {
                        BattleScene2.disableAllFlags();
                        EffectGroup group = new EffectGroup(1, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(1);
                        command.message = "\u5151\uff1a\u6ce8\u610f\u4e86\uff0c\u770b\u6e05\u6b64\u62db\uff01";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402028;
                        command.targetIndex = -1;
                        command.directRun = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\uff01";
                        group.addStep(command);
                        command = new BattleScene2(12);
                        command.enemyTurn = true;
                        command.name = "1406014";
                        command.ownerId = 1001002;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\u5b66\u4f1a\u4e86\u6280\u80fd\u300c\u6012\u6c34\u704c\u9876\u300d\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u5151\uff1a\u597d\u5c0f\u5b50\u5012\u662f\u6ca1\u8ba9\u6211\u5931\u671b\uff0c\u54c8\u54c8\u54c8\uff5e";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u591a\u8c22\u524d\u8f88\u63d0\u70b9\uff01";
                        group.addStep(command);
                        group.addStep(new BattleScene2(0));
                        groups.addElement(group);
                        break;
                    }
                    case 1624005:
                    {
                        BattleScene2.disableAllFlags();
                        EffectGroup group = new EffectGroup(1, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(1);
                        command.message = "\u9707\uff1a\u5c0f\u5a03\u513f\uff0c\u975e\u543e\u72e0\u5fc3\uff0c\u53ea\u602a\u4f60\u751f\u4e0d\u9022\u65f6\u3002";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u524d\u8f88\uff0c\u4f4f\u624b\u554a\uff5e";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(2, -1, 0, -1, 0);
                        command = new BattleScene2(1);
                        command.message = "\u9707\uff1a\u4e3a\u4e86\u5a32\u4f0f\uff0c\u53ea\u597d\u5c06\u4f60\u8840\u796d\u3002";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u524d\u8f88\uff01";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402042;
                        command.targetIndex = 1;
                        command.directRun = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(3, -1, 0, -1, 0);
                        command = new BattleScene2(23);
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u524d\u8f88\uff0c\u82e5\u975e\u8981\u4ee5\u8840\u796d\u4e4b\u624d\u80fd\u7834\u9664\u9635\u6cd5\uff0c\u90a3\u5c31\u4ee5\u665a\u8f88\u7684\u8840\u796d\u4e4b\uff01";
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u9707\uff1a\u4f60\uff1f\uff01";
                        group.addStep(command);
                        group.addStep(new BattleScene2(0));
                        command = new BattleScene2(24);
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(0, -1, 0, -1, 0);
                        command = new BattleScene2(1);
                        command.message = "\u9707\uff1a\u543c\uff5e\uff5e\uff5e\uff01";
                        group.addStep(command);
                        command = new BattleScene2(21);
                        command.shakeDelay = 33L;
                        command.shakeCount = 50;
                        command.shakeDistance = 3;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u82cf\u82b7\u5ae3\uff1a\u5514\uff01\u597d\u5de8\u5927\u7684\u543c\u58f0\uff01";
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624006:
                    {
                        BattleScene2.disableAllFlags();
                        EffectGroup group = new EffectGroup(-1, -1, 0, 0, 80);
                        BattleScene2 command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402033;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 70);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402034;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 60);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402033;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 50);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402034;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 40);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402033;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 30);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402034;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 20);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402034;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 10);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402034;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624007:
                    {
                        BattleScene2.disableAllFlags();
                        EffectGroup group = new EffectGroup(-1, -1, 0, 0, 80);
                        BattleScene2 command = new BattleScene2(1);
                        command.message = "\u79bb\uff1a\u5c0f\u5b50\u6ce8\u610f\u4e86\uff0c\u5927\u7237\u6211\u8981\u51fa\u62db\u4e86\u3002";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402037;
                        command.targetIndex = 0;
                        command.directRun = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u5514\u2026\u2026";
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 40);
                        command = new BattleScene2(1);
                        command.message = "\u79bb\uff1a\u5c0f\u5b50\u4e0d\u9519\uff0c\u5927\u7237\u6211\u8981\u8ba4\u771f\u4e86\uff0c\u6ce8\u610f\uff01";
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = true;
                        group.addStep(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 70);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 60);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 50);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 30);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 20);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 10);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624008:
                    {
                        BattleScene2.disableAllFlags();
                        EffectGroup group = new EffectGroup(0, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(1);
                        command.message = "\u6cfd\u59ec\uff1a\u62ff\u51fa\u4f60\u7684\u5b9e\u529b\u6765\u5427\uff0c\u4f0f\uff01";
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624047:
                    {
                        BattleScene2.disableAllFlags();
                        EffectGroup group = new EffectGroup(-1, -1, 0, 0, 80);
                        BattleScene2 command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402020;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 60);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402028;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 40);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        group = new EffectGroup(-1, -1, 0, 0, 20);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402042;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624048:
                    {
                        EffectGroup group = new EffectGroup(0, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(16);
                        command.enemyTurn = true;
                        command.value = 1901021;
                        command.unitCount = (byte)0;
                        group.addStep(command);
                        groups.addElement(group);
                        break;
                    }
                    default:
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

                    this.actionGroups = groups;
                    this.finished = EffectGroup.hasActive(this.actionGroups);
                    this.elapsed++;
                    break;

                case 2:
                    this.initUnits();
                    this.elapsed++;
                    break;

                case 3:
                    this.actionCount = this.spriteCount + this.enemyCount;
                    this.actionTable = new int[this.actionCount][3];
                    this.actedFlags = new boolean[this.spriteCount >= this.enemyCount? this.spriteCount : this.enemyCount];
                    this.hitFlags = new boolean[this.spriteCount >= this.enemyCount? this.spriteCount : this.enemyCount];
                    this.critFlags = new boolean[this.spriteCount >= this.enemyCount? this.spriteCount : this.enemyCount];
                    this.bounceFlags = new boolean[this.spriteCount >= this.enemyCount? this.spriteCount : this.enemyCount];
                    this.effectTimers = new int[this.spriteCount >= this.enemyCount? this.spriteCount : this.enemyCount][5];
                    this.damageTable = new int[this.spriteCount >= this.enemyCount? this.spriteCount : this.enemyCount][8];
                    this.frames = new int[this.enemyCount][];
                    this.round = 0;
                    this.animTick = 15;
                    this.frameIndex = 0;
                    this.setPhase((byte) 0);
                    this.elapsed++;
                    break;

                case 4:
                    this.background = loadSprite(this.background, "battle/", "command_bottom.png", 0, 0);
                    this.commandSelect = loadSprite(this.commandSelect, "battle/", "command_select.png", 23, 12);
                    this.cursorSprite = loadSprite(this.cursorSprite, "battle/", "finger.png", 15, 14);
                    this.barRed = loadSprite(this.barRed, "current/", "bar_red.png", 1, 3);
                    this.attackSprite = loadSprite(this.attackSprite, "current/", "bar_blue.png", 1, 3);
                    this.cursorHighlight = loadSprite(this.cursorHighlight, "current/", "red_number_s.png", 7, 7);
                    this.elapsed++;
                    break;

                case 5:
                    this.backSprite = loadSprite(this.backSprite, "current/", "green_number_m.png", 7, 10);
                    this.digitSprite = loadSprite(this.digitSprite, "current/", "white_number_s.png", 7, 7);
                    this.escapeSprite = loadSprite(this.escapeSprite, "current/", "white_number_m.png", 7, 10);
                    this.defendSprite = loadSprite(this.defendSprite, "current/", "white_number_l.png", 9, 13);
                    this.elapsed++;
                    break;

                case 6:
                    this.hiddenSprite = loadSprite(this.hiddenSprite, "battle/", "miss.png", 0, 0);
                    this.bar = loadSprite(this.bar, "battle/", "bar.png", 0, 0);
                    this.panelSprite = loadSprite(this.panelSprite, "battle/", "state_bg.png", 0, 0);
                    this.elapsed++;
                    break;

                case 7:
                    this.arrowSprite = loadSprite(this.arrowSprite, "battle/", "msg_bg.png", 0, 0);
                    this.dialogSprite = loadSprite(this.dialogSprite, "battle/", "mp_cost.png", 0, 0);
                    this.bannerSprite = loadSprite(this.bannerSprite, "battle/", "state_icon.png", 15, 20);
                    this.elapsed++;
                    break;

                case 8:
                    this.gaugeSprite = loadSprite(this.gaugeSprite, "current/", "item_icon.png", 13, 13);
                    this.skillIcon = loadSprite(this.skillIcon, "current/", "skill_icon.png", 13, 13);
                    this.infoUpDown = loadSprite(this.infoUpDown, "info/", "info_updown.png", 11, 7);
                    this.damageValues = filledIntArray(this.cellWidth, this.cellHeight, 0x88571F0F);
                    this.elapsed++;
                    break;

                case 9:
                    this.items = new Vector();
                    this.effects = new Vector();
                    this.actionQueue = new Vector();
                    this.commandQueue = new GraphicsUtil();
                    this.inventory = RPGMIDlet.instance.inventory;
                    this.elapsed++;
                    break;

                case 10:
                    this.playBackgroundMusic(this.stageName, -1);
                    this.setPhase((byte) 2);
                    break;

                default: break;
            }

            try {
                backImage = Image.createImage("/images/service/buy_confirm.png");
                buyReliveImage = Image.createImage("/images/service/buy_relive.png");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            break;
        case 3:
            break;
        case 4:
            // 计数超过 40 后停止并回收内存
            this.fadeStep++;
            int step = this.fadeStep;
            if (step > 40) {
                this.stopMusic();
                System.gc();
            }
            break;
        case 1:
            this.advanceFrame();
            break;
        case 2:
            this.advanceFrame();
            this.runStateMachine();
            break;
        }
    }

    public final void gameLoop() {
        while(!this.musicStopped) {
            try {
                this.update();
                BattleScene self = this;
                int input = GameCanvas.pollKeyAction();
                // input is ignored until a few frames have passed since the last key press
                if(++self.frameCount > 3) {
                    switch(self.phase) {
                        case 0:
                        default:
                            break;
                        case 1:
                            int key = input;
                            BattleScene scene = self;
                            switch(key) {
                                case 2:
                                    switch(scene.subState) {
                                        case 1:
                                            if(scene.actionStep == 5) {
                                                do {
                                                    --scene.selectedIndex;
                                                    if(scene.selectedIndex < 0) {
                                                        scene.selectedIndex = scene.enemyCount - 1;
                                                    }
                                                } while(isDefeated(scene.enemies[scene.selectedIndex]) || !((Layer) scene.enemies[scene.selectedIndex].sprite).isVisible());
                                            } else if(scene.actionStep == 1 || scene.actionStep == 3) {
                                                --scene.selectedIndex;
                                                if(scene.selectedIndex < 0) {
                                                    scene.selectedIndex = scene.spriteCount - 1;
                                                }
                                            }

                                            scene.updateLabel();
                                            break;
                                        case 2:
                                            if(scene.entryIndex > 0 && scene.entryIndex % scene.perPage == 0) {
                                                --scene.entryIndex;
                                            } else {
                                                scene.entryIndex -= scene.fontSizeClass;
                                            }

                                            if(scene.entryIndex < 0) {
                                                scene.entryIndex = scene.itemCount - 1;
                                                scene.currentPage = scene.pageTotal - 1;
                                            } else {
                                                scene.currentPage = scene.entryIndex / scene.perPage;
                                            }

                                            scene.needsRedraw = true;
                                            break;
                                        case 3:
                                            scene.cardCursor -= scene.fontSizeClass;
                                            if(scene.cardCursor < 0) {
                                                scene.cardCursor = scene.cardCount - 1;
                                                scene.cardRow = scene.pageCount - 1;
                                            } else {
                                                scene.cardRow = scene.cardCursor / scene.cardColumns;
                                            }

                                            scene.needsRedraw = true;
                                    }
                                    break;
                                case 4:
                                    switch(scene.subState) {
                                        case 0:
                                            --scene.cursorIndex;
                                            if(scene.cursorIndex < 0) {
                                                scene.cursorIndex = 4;
                                            }

                                            if(scene.delayPending) {
                                                scene.updateLabel();
                                                scene.delayPending = false;
                                            }
                                            break;
                                        case 1:
                                            if(scene.actionStep == 5) {
                                                do {
                                                    --scene.selectedIndex;
                                                    if(scene.selectedIndex < 0) {
                                                        scene.selectedIndex = scene.enemyCount - 1;
                                                    }
                                                } while(isDefeated(scene.enemies[scene.selectedIndex]) || !((Layer) scene.enemies[scene.selectedIndex].sprite).isVisible());
                                            } else if(scene.actionStep == 1 || scene.actionStep == 3) {
                                                --scene.selectedIndex;
                                                if(scene.selectedIndex < 0) {
                                                    scene.selectedIndex = scene.spriteCount - 1;
                                                }
                                            }

                                            scene.updateLabel();
                                            break;
                                        case 2:
                                            --scene.entryIndex;
                                            if(scene.entryIndex < 0) {
                                                scene.entryIndex = 0;
                                                scene.currentPage = 0;
                                            } else {
                                                scene.currentPage = scene.entryIndex / scene.perPage;
                                            }

                                            scene.needsRedraw = true;
                                            break;
                                        case 3:
                                            --scene.cardCursor;
                                            if(scene.cardCursor < 0) {
                                                scene.cardCursor = 0;
                                                scene.cardRow = 0;
                                            } else {
                                                scene.cardRow = scene.cardCursor / scene.cardColumns;
                                            }

                                            scene.needsRedraw = true;
                                    }
                                    break;
                                case 32:
                                    switch(scene.subState) {
                                        case 0:
                                            ++scene.cursorIndex;
                                            if(scene.cursorIndex > 4) {
                                                scene.cursorIndex = 0;
                                            }

                                            if(scene.delayPending) {
                                                scene.updateLabel();
                                                scene.delayPending = false;
                                            }
                                            break;
                                        case 1:
                                            if(scene.actionStep == 5) {
                                                do {
                                                    ++scene.selectedIndex;
                                                    if(scene.selectedIndex > scene.enemyCount - 1) {
                                                        scene.selectedIndex = 0;
                                                    }
                                                } while(isDefeated(scene.enemies[scene.selectedIndex]) || !((Layer) scene.enemies[scene.selectedIndex].sprite).isVisible());
                                            } else if(scene.actionStep == 1 || scene.actionStep == 3) {
                                                ++scene.selectedIndex;
                                                if(scene.selectedIndex > scene.spriteCount - 1) {
                                                    scene.selectedIndex = 0;
                                                }
                                            }

                                            scene.updateLabel();
                                            break;
                                        case 2:
                                            ++scene.entryIndex;
                                            if(scene.entryIndex > scene.itemCount - 1) {
                                                scene.entryIndex = scene.itemCount - 1;
                                                scene.currentPage = scene.pageTotal - 1;
                                            } else {
                                                scene.currentPage = scene.entryIndex / scene.perPage;
                                            }

                                            scene.needsRedraw = true;
                                            break;
                                        case 3:
                                            ++scene.cardCursor;
                                            if(scene.cardCursor > scene.cardCount - 1) {
                                                scene.cardCursor = scene.cardCount - 1;
                                                scene.cardRow = scene.pageCount - 1;
                                            } else {
                                                scene.cardRow = scene.cardCursor / scene.cardColumns;
                                            }

                                            scene.needsRedraw = true;
                                    }
                                    break;
                                case 64:
                                    switch(scene.subState) {
                                        case 1:
                                            if(scene.actionStep == 5) {
                                                do {
                                                    ++scene.selectedIndex;
                                                    if(scene.selectedIndex > scene.enemyCount - 1) {
                                                        scene.selectedIndex = 0;
                                                    }
                                                } while(isDefeated(scene.enemies[scene.selectedIndex]) || !((Layer) scene.enemies[scene.selectedIndex].sprite).isVisible());
                                            } else if(scene.actionStep == 1 || scene.actionStep == 3) {
                                                ++scene.selectedIndex;
                                                if(scene.selectedIndex > scene.spriteCount - 1) {
                                                    scene.selectedIndex = 0;
                                                }
                                            }

                                            scene.updateLabel();
                                            break;
                                        case 2:
                                            if(scene.entryIndex > 0 && (scene.entryIndex + 1) % scene.perPage == 0) {
                                                ++scene.entryIndex;
                                            } else {
                                                scene.entryIndex += scene.fontSizeClass;
                                            }

                                            if(scene.entryIndex > scene.itemCount - 1) {
                                                scene.entryIndex = 0;
                                                scene.currentPage = 0;
                                            } else {
                                                scene.currentPage = scene.entryIndex / scene.perPage;
                                            }

                                            scene.needsRedraw = true;
                                            break;
                                        case 3:
                                            scene.cardCursor += scene.fontSizeClass;
                                            if(scene.cardCursor > scene.cardCount - 1) {
                                                scene.cardCursor = 0;
                                                scene.cardRow = 0;
                                            } else {
                                                scene.cardRow = scene.cardCursor / scene.cardColumns;
                                            }

                                            scene.needsRedraw = true;
                                    }
                                    break;
                                case 256:
                                    scene.lastSubState = scene.subState;
                                    switch(scene.subState) {
                                        case 0:
                                            switch(scene.cursorIndex) {
                                                case 0:
                                                    for(scene.selectedIndex = 0; isDefeated(scene.enemies[scene.selectedIndex]) || !((Layer) scene.enemies[scene.selectedIndex].sprite).isVisible(); ++scene.selectedIndex) {
                                                        ;
                                                    }

                                                    scene.actionStep = 5;
                                                    scene.subState = 1;
                                                    scene.updateLabel();
                                                    break;
                                                case 1:
                                                    scene.subState = 2;
                                                    scene.needsRedraw = true;
                                                    scene.frameTick = 2;
                                                    int playerIndex = scene.activeIndex;
                                                    BattleScene battle = scene;
                                                    BattleEffect playerSlot = scene.units[playerIndex];
                                                    BattleCharacter playerChar = playerSlot.stats;
                                                    battle.actionQueue.removeAllElements();
                                                    int skillCount = playerChar.getSkills().size();

                                                    for(int i = 0; i < skillCount; ++i) {
                                                        Skill data = new Skill(Integer.parseInt((String)playerChar.getSkills().elementAt(i)));
                                                        battle.actionQueue.addElement(data);
                                                    }

                                                    battle.itemCount = battle.actionQueue.size();
                                                    battle.pageTotal = battle.actionQueue.size() > 0 ? battle.actionQueue.size() / battle.perPage : 1;
                                                    if(battle.actionQueue.size() % battle.perPage != 0) {
                                                        ++battle.pageTotal;
                                                    }

                                                    battle.currentPage = 0;
                                                    battle.entryIndex = 0;
                                                    if(scene.actionQueue.size() > 0) {
                                                        scene.updateLabel();
                                                    }
                                                    break;
                                                case 2:
                                                    scene.subState = 3;
                                                    scene.needsRedraw = true;
                                                    scene.frameTick = 3;
                                                    scene.refreshUsableItems();
                                                    if(scene.items.size() > 0) {
                                                        scene.updateLabel();
                                                    }
                                                    break;
                                                case 3:
                                                    scene.delayPending = true;
                                                    if(scene.autoMode) {
                                                        try {
                                                            scene.message = GameText.cannotEscape();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        scene.delayPending = true;
                                                        scene.fastForward = GraphicsUtil.tryEscape(scene.units, scene.enemies);

                                                        for(int i = 0; i < scene.spriteCount; ++i) {
                                                            // an item chosen this round goes back to the inventory
                                                            if (i < scene.activeIndex && (scene.units[i]).action == 2) {
                                                                scene.inventory.addItem((scene.units[i]).actionId, 1);
                                                            }
                                                            (scene.units[i]).action = 3;
                                                        }

                                                        scene.setPhase((byte)2);
                                                    }
                                                    break;
                                                case 4:
                                                    scene.pending = true;

                                                    for(int i = 0; i < scene.spriteCount; ++i) {
                                                        if (i < scene.activeIndex && (scene.units[i]).action == 2) {
                                                            scene.inventory.addItem((scene.units[i]).actionId, 1);
                                                        }
                                                        (scene.units[i]).action = 0;
                                                        (scene.units[i]).actionId = (scene.units[i]).stats.getAttackSkill();
                                                        (scene.units[i]).target = 0;
                                                    }

                                                    scene.setPhase((byte)2);
                                            }
                                            break;
                                        case 1:
                                            BattleEffect currentUnit;
                                            (currentUnit = scene.units[scene.activeIndex]).action = (byte)scene.cursorIndex;
                                            currentUnit.target = scene.selectedIndex;
                                            if(currentUnit.action == 2) {
                                                if(scene.skillData.targetMode == 1) {
                                                    if(isDefeated(scene.units[scene.selectedIndex])) {
                                                        scene.message = GameText.invalidTarget();
                                                        scene.lastSubState = 3;
                                                        break;
                                                    }
                                                } else if(scene.skillData.targetMode == 3 && !isDefeated(scene.units[scene.selectedIndex])) {
                                                    scene.message = GameText.invalidTarget();
                                                    scene.lastSubState = 3;
                                                    break;
                                                }
                                            } else if(currentUnit.action == 1) {
                                                if(scene.battleData.targetMode == 1 && isDefeated(scene.units[scene.selectedIndex])) {
                                                    scene.message = GameText.invalidTarget();
                                                    scene.lastSubState = 2;
                                                    break;
                                                }

                                                if(scene.battleData.targetMode == 3 && !isDefeated(scene.units[scene.selectedIndex])) {
                                                    scene.message = GameText.invalidTarget();
                                                    scene.lastSubState = 2;
                                                    break;
                                                }
                                            }

                                            if(currentUnit.action == 2) {
                                                scene.inventory.removeItem(scene.skillData.id, 1);
                                                currentUnit.actionId = scene.skillData.id;
                                                scene.skillData = null;
                                            } else if(currentUnit.action == 0) {
                                                currentUnit.actionId = currentUnit.stats.getAttackSkill();
                                            } else if(currentUnit.action == 1) {
                                                currentUnit.actionId = scene.battleData.id;
                                                scene.battleData = null;
                                            }

                                            do {
                                                scene.subState = 0;
                                                if(scene.activeIndex == scene.spriteCount - 1) {
                                                    scene.setPhase((byte)2);
                                                    break;
                                                }

                                                ++scene.activeIndex;
                                            } while(!isActive(scene.units[scene.activeIndex]) || isDefeated(scene.units[scene.activeIndex]));

                                            scene.updateLabel();
                                            scene.cursorIndex = 0;
                                            scene.needsRedraw = true;
                                            scene.frameTick = scene.subState;
                                            break;
                                        case 2:
                                            boolean canCast = false;
                                            if(scene.actionQueue.size() > 0) {
                                                BattleScene battle = scene;
                                                scene.battleData = (Skill)battle.actionQueue.elementAt(battle.entryIndex);
                                                battle.actionStep = battle.battleData.targetMode;
                                                canCast = scene.units[scene.activeIndex].stats.getMp() >= scene.battleData.mpCost;
                                                if(canCast) {
                                                    scene.selectedIndex = 0;
                                                    if(scene.actionStep == 5) {
                                                        for(; isDefeated(scene.enemies[scene.selectedIndex]) || !((Layer) scene.enemies[scene.selectedIndex].sprite).isVisible(); ++scene.selectedIndex) {
                                                            ;
                                                        }
                                                    }

                                                    scene.subState = 1;
                                                    scene.updateLabel();
                                                }
                                            }
                                            break;
                                        case 3:
                                            if(scene.items.size() > 0) {
                                                BattleScene battle = scene;
                                                scene.skillData = (Item)battle.items.elementAt(battle.cardCursor);
                                                battle.actionStep = battle.skillData.targetMode;
                                                scene.selectedIndex = 0;
                                                if(scene.actionStep == 5) {
                                                    for(; isDefeated(scene.enemies[scene.selectedIndex]) || !((Layer) scene.enemies[scene.selectedIndex].sprite).isVisible(); ++scene.selectedIndex) {
                                                        ;
                                                    }
                                                }

                                                scene.subState = 1;
                                                scene.updateLabel();
                                                scene.needsRedraw = true;
                                                scene.frameTick = 0;
                                            }
                                    }
                                    break;
                                case 2048:
                                    switch(scene.subState) {
                                        case 0:
                                            if(scene.activeIndex > 0) {
                                                --scene.activeIndex;
                                                if(!isActive(scene.units[scene.activeIndex]) || isDefeated(scene.units[scene.activeIndex])) {
                                                    ++scene.activeIndex;
                                                } else if(scene.units[scene.activeIndex].action == 2) {
                                                    Item cancelSkill = ItemDatabase.getItem(scene.units[scene.activeIndex].actionId);
                                                    scene.inventory.addItem(cancelSkill.id, 1);
                                                }
                                            }

                                            scene.updateLabel();
                                            break;
                                        case 1:
                                            scene.subState = scene.lastSubState;
                                            scene.needsRedraw = true;
                                            scene.frameTick = scene.subState;
                                            scene.updateLabel();
                                            break;
                                        case 2:
                                        case 3:
                                            scene.subState = 0;
                                            scene.needsRedraw = true;
                                            scene.frameTick = scene.subState;
                                            scene.updateLabel();
                                    }
                            }
                            break;
                        case 2:
                            if(input == 2048 && self.pending) {
                                self.pending = false;
                            }

                            if(pendingStop) {
                                if(input == 512) {
                                    if(PurchaseScreen.tryPurchase(self.canvas, "\u6b7b\u4ea1\u590d\u6d3b", PurchaseScreen.moneyCode, 200)) {
                                        for(int j = 0; j < self.spriteCount; ++j) {
                                            self.units[j].stats.setHp(self.units[j].getMaxHp());
                                            self.units[j].stats.setMp(self.units[j].getMaxMp());
                                            self.units[j].refresh();
                                        }

                                        pendingStop = false;
                                        self.needsRedraw = true;
                                    }

                                    GameCanvas.keyCode = 0;
                                }

                                if(input == 2048) {
                                    pendingStop = false;
                                    self.setPhase((byte)4);
                                    GameCanvas.keyCode = 0;
                                }
                            }
                            break;
                        case 3:
                            if(input != 0) {
                                if(++self.messageIndex > self.battleLog.size() - 1) {
                                    self.stopMusic();
                                    System.gc();
                                }

                                if(self.messageIndex == self.fadeLevel) {
                                    self.playBackgroundMusic("2201005.mid", 1);
                                }
                            }
                    }

                    if(input != 0) {
                        self.frameCount = 0;
                    }
                }

                switch(this.phase) {
                    case 0:
                        BattleScene scene = this;
                        if(difficulty != 1 && scene.difficulty == 2) {
                            scene.graphics.setColor(0);

                            for(int fadeRow = 0; fadeRow < 22; ++fadeRow) {
                                scene.graphics.fillRect(backgroundX, backgroundY + fadeRow * 10, 176, scene.elapsed);
                            }
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        this.render();
                        break;
                    case 4:
                        scene = this;
                        if(this.fadeStep <= 8) {
                            this.render();
                            break;
                        }

                        if(scene.fadeStep % 3 == 0) {
                            scene.graphics.drawRGB(scene.fadeBuffer, 0, scene.snapshotWidth, backgroundX, backgroundY, scene.snapshotWidth, scene.snapshotHeight, true);
                        }
                }
            } catch (Exception e) {
                System.err.println("run err!");
                e.printStackTrace();
            }

            this.canvas.flushScreen();

            try {
                Thread.sleep(33L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }


   // Each actionTable row is {side (0 = unit, 1 = enemy), index, weight}.
   private void arrangeSlots(byte mode) {
      switch(mode) {
      case 0:
         // bubble sort by weight, highest first
         for(int pass = 0; pass < this.actionCount - 1; ++pass) {
            for(int j = 0; j < this.actionCount - 1 - pass; ++j) {
               if(this.actionTable[j][2] < this.actionTable[j + 1][2]) {
                  int[] row = this.actionTable[j];
                  this.actionTable[j] = this.actionTable[j + 1];
                  this.actionTable[j + 1] = row;
               }
            }
         }
         return;
      case 1:
         for(int i = 0; i < this.actionCount; ++i) {
            this.actionTable[i][2] = 0;
         }

         for(int i = 0; i < this.actionCount; ++i) {
            int slot;
            // find a free slot starting at a random position
            for(slot = (random.nextInt() >>> 16) % this.actionCount; this.actionTable[slot][2] != 0; slot = (slot + 1) % this.actionCount) {
               ;
            }

            if(i < this.spriteCount) {
               this.actionTable[slot][0] = 0;
               this.actionTable[slot][1] = i;
               this.actionTable[slot][2] = this.units[i].getSpeed();
            } else {
               this.actionTable[slot][0] = 1;
               this.actionTable[slot][1] = i - this.spriteCount;
               this.actionTable[slot][2] = this.enemies[i - this.spriteCount].getSpeed();
            }
         }
         return;
      case 2:
         for(int i = 0; i < this.actionCount; ++i) {
            if(i < this.spriteCount) {
               this.actionTable[i][0] = 0;
               this.actionTable[i][1] = i;
               this.actionTable[i][2] = this.units[i].getSpeed();
               this.actionTable[i][2] += this.actionTable[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
            } else {
               this.actionTable[i][0] = 1;
               this.actionTable[i][1] = i - this.spriteCount;
               this.actionTable[i][2] = this.enemies[i - this.spriteCount].getSpeed();
               this.actionTable[i][2] += this.actionTable[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
            }
         }
         return;
      case 3:
         for(int i = 0; i < this.actionCount; ++i) {
            if(i < this.enemyCount) {
               this.actionTable[i][0] = 1;
               this.actionTable[i][1] = i;
               this.actionTable[i][2] = this.enemies[i].getSpeed();
               this.actionTable[i][2] += this.actionTable[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
            } else {
               this.actionTable[i][0] = 0;
               this.actionTable[i][1] = i - this.enemyCount;
               this.actionTable[i][2] = this.units[i - this.enemyCount].getSpeed();
               this.actionTable[i][2] += this.actionTable[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
            }
         }
         break;
      default:
         break;
      }

   }

   private void playBackgroundMusic(String file, int loopCount) {
      if(OptionsScreen.soundEnabled) {
         this.closeMusic2();

         try {
            InputStream in = this.getClass().getResourceAsStream("/voice/battle/music/" + file);
            this.music = Manager.createPlayer(in, "audio/midi");
            this.music.prefetch();
            this.music.setLoopCount(loopCount);
            VolumeControl vc = (VolumeControl) this.music.getControl("VolumeControl");
            vc.setLevel(OptionsScreen.getVolume());
            this.music.start();
            in.close();
         } catch (Exception e) {
            System.err.println("load background music err " + file);
            e.printStackTrace();
            this.closeMusic2();
         }
      }
   }

   public static TopLeftSprite loadSprite(TopLeftSprite base, String dir, String name, int w, int h) {
      StringBuffer pathBuf = new StringBuffer();
      pathBuf.append("/images/");
      pathBuf.append(dir);
      pathBuf.append(name);
      if(base != null) {
         return base;
      } else {
         TopLeftSprite created = null;

         try {
            if(w == 0 && h == 0) {
               created = new TopLeftSprite(Image.createImage(pathBuf.toString()));
            } else {
               created = new TopLeftSprite(Image.createImage(pathBuf.toString()), w, h);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         return created;
      }
   }

   // Draws a bar up to 52 pixels wide, scaled by value / maxValue.
   private static void paintBar(Graphics g, TopLeftSprite sprite, int value, int maxValue, int x, int y, int direction) {
      int length = value * 10000 / maxValue * 52 / 10000;
      if(value != 0) {
         for(int i = x; i < length + x; ++i) {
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

   private static int[] filledIntArray(int w, int h, int fill) {
      int[] data = new int[w * h];

      for(int i = 0; i < data.length; ++i) {
         data[i] = fill;
      }

      return data;
   }

   private static int[] getSlotPattern(int formation, int cell) {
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
      default:
         return null;
      }
   }

   // Draws value right-aligned at rightEdge, one sprite frame per digit.
   private static void paintNumber(Graphics g, TopLeftSprite sprite, int value, int rightEdge, int y, int charSpacing, int paintMode) {
      int digits = 0;
      int tmp = value;

      do {
         ++digits;
      } while((tmp /= 10) != 0);

      int startX = rightEdge - digits * (sprite.getWidth() + charSpacing);
      int posY = y;
      String text = String.valueOf(value);
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         sprite.setFrame(Integer.valueOf(text.substring(i, i + 1)).intValue());
         sprite.setPosition(startX + i * (sprite.getWidth() + charSpacing), posY);
         sprite.paint(g);
      }

   }

   public final int[] loadMonsterImage(String name, int colorIdx) {
      Image raw = null;

      try {
         raw = Image.createImage("/images/battle/monster/" + name);
      } catch (Exception e) {
         System.err.println("load monster err!!");
         e.printStackTrace();
      }

      int[] argb = new int[raw.getHeight() * raw.getWidth()];
      raw.getRGB(argb, 0, raw.getWidth(), 0, 0, raw.getWidth(), raw.getHeight());

      // opaque white becomes transparent
      for(int i = 0; i < argb.length; ++i) {
         int pixel = argb[i];
         if(pixel == 0xffffffff) {
            argb[i] = 0x00ffffff;
         }
      }

      return colorIdx == 0?argb:recolorOpaque(argb, colorIdx);
   }

   private static int[] recolorOpaque(int[] argb, int newRgb) {
      for(int i = 0; i < argb.length; ++i) {
         int alpha = argb[i] >>> 24;
         if(alpha != 0) {
            argb[i] = newRgb;
         }
      }

      return argb;
   }

   public static int[] fadeAlpha(int[] argb, int step) {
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

   final void stopMusic() {
      this.closeMusic2();
      autoMode2 = false;
      this.musicStopped = true;
   }

   private void closeMusic2() {
      if(this.music != null && this.music.getState() != 0) {
         try {
            this.music.stop();
         } catch (MediaException e) {
            System.err.println("music of background is field in closeMusic()!");
            e.printStackTrace();
         }

         this.music.close();
         this.music = null;
      }

   }

   // Picks a random target, the one with the highest hp, or the one with the lowest hp.
   private static int pickTarget(BattleEffect[] candidates) {
      int target = 0;
      int roll = (random.nextInt() >>> 16) % 100 + 1;
      if(roll < 40) {
         target = roll % candidates.length;
      } else if(roll >= 40 && roll < 70) {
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

   public static BattleCharacter loadMonsterData(int monsterId, BattleEffect out) {
      InputStream in = instance.getClass().getResourceAsStream("/text/monster");
      if(in == null) {
         return null;
      } else {
         DataInputStream dis = new DataInputStream(in);
         BattleCharacter mdata = new BattleCharacter();

         try {
            dis.readInt();

            int id;
            while((id = dis.readInt()) != -1) {
               if(id == monsterId) {
                  mdata.setId(id);
                  String name = dis.readUTF();
                  mdata.imageFile = name;
                  mdata.setName(dis.readUTF());
                  mdata.setMaxHp(dis.readInt());
                  mdata.setMaxMp(dis.readInt());
                  mdata.setHp(dis.readInt());
                  mdata.setAttack(dis.readInt());
                  mdata.setMp(dis.readInt());
                  mdata.setDefense(dis.readInt());
                  mdata.setSpeed(dis.readInt());
                  mdata.setHitRate(dis.readInt());
                  mdata.setEvasion(dis.readInt());
                  mdata.setMagicPower(dis.readInt());
                  mdata.setMagicDefense(dis.readInt());
                  mdata.setFireResist(dis.readInt());
                  mdata.setWaterResist(dis.readInt());
                  mdata.setEarthResist(dis.readInt());
                  mdata.setWindResist(dis.readInt());
                  int originspeed = dis.readInt();
                  int speed = originspeed * 2 / 3;
                  if(speed < 1) {
                     speed = 1;
                  }

                  mdata.setExp(speed);
                  int attackspeed = dis.readInt();
                  int atspeed = attackspeed * 2 / 3;
                  if(atspeed < 1) {
                     atspeed = 1;
                  }

                  mdata.setGold(atspeed);
                  int[] tt = new int[]{dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()};
                  if(out != null) {
                     out.setBounds(tt);
                  }

                  int amount = 0;

                  for(int i = 0; i < 3; ++i) {
                     int idv = dis.readInt();
                     int idn = dis.readInt();
                     if(idv != -1) {
                        mdata.getSkills().addElement(String.valueOf(idv));
                        mdata.getActionWeights().addElement(new Integer(idn));
                        if(amount == 0) {
                           mdata.setAttackSkill(idv);
                        }

                        ++amount;
                     }
                  }

                  for(int i = 0; i < 2; ++i) {
                     int idv = dis.readInt();
                     int idn = dis.readInt();
                     if(idv != -1) {
                        mdata.getDrops().addElement(String.valueOf(idv));
                        mdata.getDrops().addElement(String.valueOf(idn));
                     }
                  }
                  break;
               }

               // skip the rest of a non-matching record
               dis.readUTF();
               dis.readUTF();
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

         return mdata;
      }
   }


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
                commandQueue.calculate(currentUnit, units[currentUnit.target]);
                hitFlags[effectCount] = commandQueue.isHit();
                critFlags[effectCount] = commandQueue.isHit();
                above = commandQueue.isCritical();
                bounceFlags[effectCount] = commandQueue.isTargetAbsent();
                layoutDigits(effectCount, commandQueue.getDamage(), units[currentUnit.target].sprite, 0);
                effectCount = 1;
                break;
            case 2:
            case 4:
                for (int i = 0; i < spriteCount; i++) {
                    commandQueue.calculate(currentUnit, units[i]);
                    hitFlags[i] = commandQueue.isHit();
                    critFlags[effectCount] = commandQueue.isHit();
                    above = commandQueue.isCritical();
                    bounceFlags[i] = commandQueue.isTargetAbsent();
                    if (actionStep == 2) {
                        if (!isDefeated(units[i])) {
                            layoutDigits(effectCount, commandQueue.getDamage(), units[i].sprite, 0);
                            effectCount++;
                        }
                    } else if (actionStep == 4) {
                        layoutDigits(effectCount, commandQueue.getDamage(), units[i].sprite, 0);
                        effectCount++;
                    }
                }
                break;
            case 5:
                commandQueue.calculate(currentUnit, enemies[currentUnit.target]);
                hitFlags[effectCount] = commandQueue.isHit();
                critFlags[effectCount] = commandQueue.isHit();
                above = commandQueue.isCritical();
                bounceFlags[effectCount] = commandQueue.isTargetAbsent();
                layoutDigits(effectCount, commandQueue.getDamage(), enemies[currentUnit.target].sprite, 1);
                effectCount = 1;
                break;
            case 6:
                for (int i = 0; i < enemyCount; i++) {
                    if (((Layer) enemies[i].sprite).isVisible()) {
                        commandQueue.calculate(currentUnit, enemies[i]);
                        hitFlags[i] = commandQueue.isHit();
                        critFlags[effectCount] = commandQueue.isHit();
                        above = commandQueue.isCritical();
                        bounceFlags[i] = commandQueue.isTargetAbsent();
                        layoutDigits(effectCount, commandQueue.getDamage(), enemies[i].sprite, 1);
                        effectCount++;
                    }
                }
                break;
        }
        if (currentUnit.action == 0) {
            if (above) {
                message = GameText.criticalHit();
            }
        } else if (currentUnit.action == 1) {
            message = new Skill(currentUnit.actionId).name;
        }
    }

    /**
     * Position a damage number over one target sprite and split its value
     * into digits; the digit count and crit flag choose the glyph size.
     */
    private void layoutDigits(int i, int j, TopLeftSprite sprite, int k) {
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
                    commandQueue.apply(currentUnit, units[currentUnit.target]);
                }
                units[currentUnit.target].refresh();
                break;
            case 2:
                for (int i = 0; i < spriteCount; i++) {
                    if (!isDefeated(units[i])) {
                        if (hitFlags[i]) {
                            commandQueue.apply(currentUnit, units[i]);
                        }
                        units[i].refresh();
                    }
                }
                break;
            case 3:
                if (isDefeated(units[currentUnit.target])) {
                    if (hitFlags[0]) {
                        commandQueue.apply(currentUnit, units[currentUnit.target]);
                    }
                    units[currentUnit.target].refresh();
                }
                break;
            case 4:
                for (int i = 0; i < spriteCount; i++) {
                    if (isDefeated(units[i])) {
                        if (hitFlags[i]) {
                            commandQueue.apply(currentUnit, units[i]);
                        }
                        units[i].refresh();
                    }
                }
                break;
            case 5:
                if (hitFlags[0]) {
                    commandQueue.apply(currentUnit, enemies[currentUnit.target]);
                }
                enemies[currentUnit.target].refresh();
                if (isDefeated(enemies[currentUnit.target])) {
                    frames[currentUnit.target] = loadMonsterImage(

                            enemies[currentUnit.target].stats.imageFile, 0);
                    delayFrames = 5;
                    actedFlags[currentUnit.target] = true;
                    delayActive = true;
                }
                break;
            case 6:
                for (int i = 0; i < enemyCount; i++) {
                    if (!isDefeated(enemies[i])) {
                        if (hitFlags[i]) {
                            commandQueue.apply(currentUnit, enemies[i]);
                        }
                        enemies[i].refresh();
                        if (isDefeated(enemies[i])) {
                            frames[i] = loadMonsterImage(
                                    enemies[i].stats.imageFile, 0);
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
                message = units[activeIndex].stats.getName() + GameText.inAction();
                break;
            case 1:
                switch (actionStep) {
                    case 1:
                    case 3:
                        message = GameText.targetLabel() + units[selectedIndex].stats.getName();
                        break;
                    case 2:
                    case 4:
                        message = GameText.ourSide();
                        break;
                    case 5:
                        message = enemies[selectedIndex].stats.getName();
                        break;
                    case 6:
                        message = GameText.enemySide();
                        break;
                }
                break;
            case 2:
                if (actionQueue.size() > 0) {
                    message = ((Skill) actionQueue.elementAt(entryIndex)).description;
                }
                break;
            case 3:
                if (items.size() > 0) {
                    message = ((Item) items.elementAt(cardCursor)).name;
                }
                break;
        }
    }

}
