package app.battle;

import app.util.GameCanvas;
import app.util.MessageText;
import app.util.PurchaseScreen;
import current.BattleData;
import current.Flags;
import current.Inventory;
import current.LevelLoader;
import current.SkillData;
import current.SkillTable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

// The battle screen: its fighters, phases and drawing state.
public final class BattleScene implements GameRandom {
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
   private BattleReporter commandQueue;
   BattleSlot[] units;
   BattleSlot[] enemies;
   private BattleSlot currentUnit;
   Inventory inventory;
   private Sprite background;
   private Sprite commandSelect;
   private Sprite cursorSprite;
   Sprite background2;
   private Sprite attackSprite;
   private Sprite barRed;
   private Sprite cursorHighlight;
   private Sprite digitSprite;
   private Sprite escapeSprite;
   private Sprite defendSprite;
   private Sprite backSprite;
   private Sprite hiddenSprite;
   private Sprite bar;
   private Sprite panelSprite;
   private Sprite arrowSprite;
   private Sprite dialogSprite;
   private Sprite gaugeSprite;
   private Sprite skillIcon;
   private Sprite bannerSprite;
   private Sprite infoUpDown;
   private Sprite effectSprite;
   private Sprite overlaySprite;
   private Sprite[] effectFrames;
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
   SkillData skillData;
   BattleData battleData;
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
   private int barWidth2;
   private long lastScrollTime;
   private long endMillis;
   private int pageIndex;
   private int lastSelected;

   public BattleScene(GameCanvas canvas, Graphics g, int[] spawnIds) {
      this.canvas = canvas;
      this.graphics = g;
      this.spawnIds = spawnIds;
      instance = this;
      this.difficulty = 2;
      this.backgroundId = spawnIds[(GameRandom.RANDOM.nextInt() >>> 16) % spawnIds.length];
      this.charWidth = g.getFont().stringWidth(MessageText.getSampleText());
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
      this.charWidth = g.getFont().stringWidth(MessageText.getSampleText());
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
            int pick = (GameRandom.RANDOM.nextInt() >>> 16) % total;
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
      BattleSlot[] unitRef;
      BattleSlot[] enemyRef;
      SkillData skill;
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
            this.units[roll].setFlag(!Flags.isSet(this.units[roll].getId(), 4));
         }

         for(roll = 0; roll < this.enemyCount; ++roll) {
            this.enemies[roll].setFlag(!Flags.isSet(this.enemies[roll].getId(), 4));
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
            this.units[roll].setFlag(!Flags.isSet(this.units[roll].getId(), 4));
            if (this.units[roll].getMode() != 2 && this.units[roll].state == 2) {
               skill = SkillTable.find(this.units[roll].skillId);
               this.inventory.add(skill.id, 1);
            }
         }

         for(roll = 0; roll < this.enemyCount; ++roll) {
            this.enemies[roll].setFlag(!Flags.isSet(this.enemies[roll].getId(), 4));
         }

         this.actionCount2 = 0;

         try {
            for(roll = 0; roll < this.enemyCount; ++roll) {
               enemyRef = this.enemies;
               unitRef = this.units;
               int z = (GameRandom.RANDOM.nextInt() >>> 16) % 100 + 1;
               if (z <= 0) {
                  enemyRef[roll].state = 3;
               } else {
                  // Each enemy picks one of its skills by weight.
                  Vector vv = enemyRef[roll].character.getSpawnWeights();
                  int total = 0;
                  int lower = 0;
                  int upper = 0;

                  for(int i = 0; i < vv.size(); ++i) {
                     total += ((Integer)vv.elementAt(i)).intValue();
                  }

                  int ri = 0;
                  if (total != 0) {
                     int pick = (GameRandom.RANDOM.nextInt() >>> 16) % total;

                     for(int i = 0; i < vv.size(); ++i) {
                        upper += ((Integer)vv.elementAt(i)).intValue();
                        if (lower <= pick && pick < upper) {
                           ri = i;
                           break;
                        }

                        lower = upper;
                     }
                  }

                  new LevelLoader();
                  BattleData tt = LevelLoader.load(Integer.parseInt((String)enemyRef[roll].character.getSkillIds().elementAt(ri)));
                  enemyRef[roll].skillId = tt.id;

                  switch(tt.kind) {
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
                     enemyRef[roll].state = 0;
                  } else {
                     enemyRef[roll].state = 1;
                  }
               }
            }

            if ((roll = (GameRandom.RANDOM.nextInt() >>> 16) % 100 + 1) < 50) {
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
               this.message = MessageText.getFastForwardText();
            } else {
               this.message = MessageText.getNormalText();
               this.battleState = 2;
            }

            return;
         }
         break;
      case 3:
         for(roll = 0; roll < this.spriteCount; ++roll) {
            if (isDefeated(this.units[roll])) {
               this.units[roll].character.setState(1);
            }
         }

         if (this.battleLog == null) {
            this.battleLog = new Vector();
         }

         this.battleLog.addElement(MessageText.getRoundStartText());
         int canUpgrade = 0;
         int levelUpCount = 0;

         for(int i = 0; i < this.enemyCount; ++i) {
            if (isDefeated(this.enemies[i])) {
               // The drop table holds pairs of item id and chance per thousand.
               for(int iloop = 0; iloop < this.enemies[i].character.getDropTable().size(); iloop += 2) {
                  int j = Integer.parseInt((String)this.enemies[i].character.getDropTable().elementAt(iloop));
                  int dropChance = Integer.parseInt((String)this.enemies[i].character.getDropTable().elementAt(iloop + 1));
                  int per = (GameRandom.RANDOM.nextInt() >>> 16) % 1000 + 1;
                  if (per < dropChance) {
                     this.battleLog.addElement(new StringBuffer().append(MessageText.getLogPrefix()).append(SkillTable.find(j).name).toString());
                     this.inventory.add(j, 1);
                  }
               }

               if (PurchaseScreen.doubleExpBought) {
                  canUpgrade += this.enemies[i].character.getPower() << 1;
               } else {
                  canUpgrade += this.enemies[i].character.getPower();
               }

               if (PurchaseScreen.doubleMoneyBought) {
                  levelUpCount += this.enemies[i].character.getYield() << 1;
               } else {
                  levelUpCount += this.enemies[i].character.getYield();
               }
            }
         }

         this.battleLog.addElement(new StringBuffer().append(MessageText.getLogPrefix()).append(MessageText.getAttackText()).append(canUpgrade).toString());
         this.battleLog.addElement(new StringBuffer().append(MessageText.getLogPrefix()).append(MessageText.getDefenseText()).append(levelUpCount).toString());

         for(int i = 0; i < this.spriteCount; ++i) {
            if (this.units[i].character.getCurrentHp() < this.units[i].character.getMaxHp()) {
               this.units[i].character.setCurrentHp(this.units[i].character.getPower() + canUpgrade);
            }

            BattleReporter.report(this.units[i].character, this.battleLog);
         }

         this.inventory.addGold(levelUpCount);
         this.messageIndex = 0;

         for(roll = 0; roll < this.spriteCount; ++roll) {
            if (!isDefeated(this.units[roll])) {
               this.units[roll].sprite = null;
               this.units[roll].sprite = loadSprite(this.units[roll].sprite, "battle/effect/", this.units[roll].character.effectName, this.units[roll].frameWidth(), this.units[roll].frameHeight());
               this.units[roll].sprite.setPosition(this.units[roll].getX(), this.units[roll].getY());
            }
         }

         this.playBackgroundMusic("2201004.mid", 1);
         this.visible = true;
         return;
      case 4:
         if (this.battleLog == null) {
            this.battleLog = new Vector();
         }

         this.battleLog.addElement(MessageText.getBattleStartText());
         this.messageIndex = 0;
         this.fadeStep = 0;

         for(roll = 0; roll < this.spriteCount; ++roll) {
            if (isDefeated(this.units[roll])) {
               this.units[roll].character.setState(1);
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

}
