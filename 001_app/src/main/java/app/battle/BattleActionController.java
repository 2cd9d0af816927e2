package app.battle;

import effects.Display;
import effects.LocalizedText;
import effects.Settings;
import current.ActionData;
import current.Bits;
import current.Creature;
import current.Inventory;
import current.ItemData;
import current.ItemDb;
import current.ItemRegistry;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

public final class BattleActionController implements BattleLayout {
    public static BattleActionController instance;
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
    private BattleManager battleManager;
    BattleUnit[] allies;
    BattleUnit[] enemies;
    private BattleUnit activeUnit;
    Inventory inventory;
    private Sprite attackSprite;
    private Sprite commandSelectSprite;
    private Sprite cursorSprite;
    Sprite backdropSprite;
    private Sprite blueBarSprite;
    private Sprite itemSprite;
    private Sprite escapeSprite;
    private Sprite menuSprite;
    private Sprite allyMarkerSprite;
    private Sprite allyHighlightSprite;
    private Sprite enemyMarkerSprite;
    private Sprite barSprite;
    private Sprite barSprite2;
    private Sprite mpSprite;
    private Sprite expSprite;
    private Sprite mpCostSprite;
    private Sprite itemIconSprite;
    private Sprite arrowSprite;
    private Sprite stateIconSprite;
    private Sprite iconSprite;
    private Sprite buttonSprite;
    private Sprite overlaySprite;
    private Sprite[] effectSprites;
    private int effectDuration;
    private int activeIndex;
    private int activeAllyIndex;
    private int activeEnemyIndex;
    private int cursorX;
    private int cursorY;
    private String message;
    private boolean repeatable;
    boolean allUnitsReady;
    public boolean ended;
    private boolean battleFlag;
    private boolean battleEnded;
    private long startTime;
    private long currentTime;
    private byte mode;
    Player bgm;
    private int[] highlightPixels;
    private int highlightWidth = 73;
    private int cellSize = 16;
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
    ItemData currentSkill;
    ActionData canvas;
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
    Display screen;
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
    private int cursorIndex;
    private long lastInputTime;
    private long lastRenderTime;
    private int offsetX;
    private int lastListIndex;

    public BattleActionController(Display screen, Graphics graphics, int[] spriteIds) {
        this.screen = screen;
        this.graphics = graphics;
        this.spriteIds = spriteIds;
        instance = this;
        this.prevPhase = 2;
        this.backgroundId = spriteIds[(BattleLayout.RANDOM.nextInt() >>> 16) % spriteIds.length];
        this.fontWidth = graphics.getFont().stringWidth(LocalizedText.sampleGlyph());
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

    public BattleActionController(Display screen, Graphics graphics, int[] spriteIds, int[] weights) {
        this.screen = screen;
        this.graphics = graphics;
        this.spriteIds = spriteIds;
        this.weights = weights;
        instance = this;
        this.prevPhase = 2;
        this.backgroundId = this.pickWeightedSpriteId();
        this.fontWidth = graphics.getFont().stringWidth(LocalizedText.sampleGlyph());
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
                int pick = (BattleLayout.RANDOM.nextInt() >>> 16) % total;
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
                    this.allies[i].setEnabled(!Bits.isSet(this.allies[i].getFlags(), 4));
                }

                for (int i = 0; i < this.monsterCount; ++i) {
                    this.enemies[i].setEnabled(!Bits.isSet(this.enemies[i].getFlags(), 4));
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
                    this.allies[i].setEnabled(!Bits.isSet(this.allies[i].getFlags(), 4));
                    // an unused item goes back to the inventory
                    if (this.allies[i].getStatus() != 2 && this.allies[i].action == 2) {
                        ItemData item = ItemRegistry.get(this.allies[i].actionId);
                        this.inventory.addItem(item.id, 1);
                    }
                }

                for (int i = 0; i < this.monsterCount; ++i) {
                    this.enemies[i].setEnabled(!Bits.isSet(this.enemies[i].getFlags(), 4));
                }

                this.cursor = 0;

                try {
                    for (int i = 0; i < this.monsterCount; ++i) {
                        int roll = (BattleLayout.RANDOM.nextInt() >>> 16) % 100 + 1;
                        if (roll <= 0) {
                            this.enemies[i].action = 3;
                        } else {
                            // choose the enemy's action by its weights
                            Vector actionWeights = this.enemies[i].creature.getActionWeights();
                            int total = 0;
                            int lower = 0;
                            int upper = 0;
                            for (int k = 0; k < actionWeights.size(); ++k) {
                                total += ((Integer) actionWeights.elementAt(k)).intValue();
                            }

                            int chosen = 0;
                            if (total != 0) {
                                int pick = (BattleLayout.RANDOM.nextInt() >>> 16) % total;
                                for (int k = 0; k < actionWeights.size(); ++k) {
                                    upper += ((Integer) actionWeights.elementAt(k)).intValue();
                                    if (lower <= pick && pick < upper) {
                                        chosen = k;
                                        break;
                                    }

                                    lower = upper;
                                }
                            }

                            ItemDb.init();
                            ActionData skill = ItemDb.find(Integer.parseInt((String) this.enemies[i].creature.getActionIds().elementAt(chosen)));
                            this.enemies[i].actionId = skill.id;
                            switch (skill.targetType) {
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

                    int roll = (BattleLayout.RANDOM.nextInt() >>> 16) % 100 + 1;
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
                        this.message = LocalizedText.endedMessage();
                    } else {
                        this.message = LocalizedText.ongoingMessage();
                        this.mode = 2;
                    }
                }
                break;
            }
            case 3: {
                if (this.log == null) {
                    this.log = new Vector();
                }

                this.log.addElement(LocalizedText.victoryTitle());
                int totalExp = 0;
                int totalGold = 0;

                for (int i = 0; i < this.monsterCount; ++i) {
                    if (isStunned(this.enemies[i])) {
                        // the drop list holds item id / chance pairs
                        for (int k = 0; k < this.enemies[i].creature.getDrops().size(); k += 2) {
                            int itemId = Integer.parseInt((String) this.enemies[i].creature.getDrops().elementAt(k));
                            int chance = Integer.parseInt((String) this.enemies[i].creature.getDrops().elementAt(k + 1));
                            if ((BattleLayout.RANDOM.nextInt() >>> 16) % 1000 + 1 < chance) {
                                this.log.addElement(new StringBuffer().append(LocalizedText.listPrefix()).append(ItemRegistry.get(itemId).name).toString());
                                this.inventory.addItem(itemId, 1);
                            }
                        }

                        if (Settings.doubleX) {
                            totalExp += this.enemies[i].creature.getExp() << 1;
                        } else {
                            totalExp += this.enemies[i].creature.getExp();
                        }

                        if (Settings.doubleB) {
                            totalGold += this.enemies[i].creature.getGold() << 1;
                        } else {
                            totalGold += this.enemies[i].creature.getGold();
                        }
                    }
                }

                this.log.addElement(new StringBuffer().append(LocalizedText.listPrefix()).append(LocalizedText.expLabel()).append(totalExp).toString());
                this.log.addElement(new StringBuffer().append(LocalizedText.listPrefix()).append(LocalizedText.goldLabel()).append(totalGold).toString());

                for (int i = 0; i < this.allyCount; ++i) {
                    Creature creature = this.allies[i].creature;
                    if (creature.getLevel() < creature.getMaxLevel()) {
                        creature.setExp(creature.getExp() + totalExp);
                    }

                    BattleManager.checkLevelUp(creature, this.log);
                }

                this.inventory.addGold(totalGold);
                this.messageIndex = 0;

                for (int i = 0; i < this.allyCount; ++i) {
                    if (!isStunned(this.allies[i])) {
                        this.allies[i].sprite = null;
                        this.allies[i].sprite = createSprite(this.allies[i].sprite, "battle/effect/", this.allies[i].creature.spriteName, this.allies[i].getFrameWidth(), this.allies[i].getFrameHeight());
                        this.allies[i].sprite.setPosition(this.allies[i].getX(), this.allies[i].getY());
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

                this.log.addElement(LocalizedText.defeatTitle());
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
}
