package battle;

import core.Bonus;
import app.effect.GameStrings;
import app.effect.Input;
import current.Drawer;
import current.EffectTable;
import current.Flags;
import current.GameScreen;
import current.ItemEntry;
import current.ItemTable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

public final class BattleScene
implements Globals {
    public static BattleScene instance;
    private boolean ended = false;
    private boolean initialized;
    private int[] ids;
    private int[] weights;
    private int round = 0;
    byte state;
    private byte lastState;
    private byte nextState;
    byte actionState;
    private Vector effects;
    private Vector effects2;
    private Vector pendingEffects;
    private boolean dirty;
    boolean needsRedraw;
    private byte lastPhase;
    int slotCount;
    int enemyCount;
    private int seed;
    private Vector effects3;
    private Scheduler battleInfo;
    BattleUnit[] allies;
    BattleUnit[] enemies;
    private BattleUnit activeUnit;
    Drawer inventory;
    private Sprite commandBottom;
    private Sprite bottomBanner;
    private Sprite cursor;
    Sprite background;
    private Sprite barBlue;
    private Sprite barRed;
    private Sprite costIcon;
    private Sprite attackIcon;
    private Sprite defendIcon;
    private Sprite guardSprite;
    private Sprite backSprite;
    private Sprite arrow;
    private Sprite bar;
    private Sprite confirmFrame;
    private Sprite hitEffect;
    private Sprite hintSprite;
    private Sprite itemIcon;
    private Sprite shadow;
    private Sprite highlight;
    private Sprite crossHair;
    private Sprite effectSprite;
    private Sprite backSprite2;
    private Sprite[] effectSprites;
    private int countdown;
    private int actionCount;
    private int activeAllyIndex;
    private int activeEnemyIndex;
    private int actionType;
    private int drawMode;
    private String statusText;
    private boolean refreshing;
    boolean loaded;
    public boolean ended2;
    private boolean fleeing;
    private boolean actionPending;
    private long lastTickTime;
    private long currentTime;
    private byte phaseCode;
    Player player;
    private int[] cursorPixels;
    private int cellWidth = 73;
    private int cellHeight = 16;
    private int[] overlayPixels;
    private int overlayWidth = 176;
    private int overlayHeight = 18;
    private int cardIndex;
    private int cardTotal;
    private int itemsPerPage = 6;
    private int cardPage;
    private int pageCount;
    private int gridLeft;
    private int gridTop;
    private int columnSpacing = 5;
    private int currentPage;
    private int clickIndex;
    ItemEntry selectedItem;
    GameScreen display;
    int frameIndex;
    private int frameCounter;
    int[][] cellGrid;
    private int delayFrames;
    private boolean fadeIn;
    private boolean[] doneFlags;
    private boolean[] effectActive;
    private boolean[] hasTrail;
    private boolean[] activeFlags;
    private boolean autoBattle;
    private int[][] damageTable;
    private int[][] digits;
    private boolean hasTrails;
    private int outCount;
    int[][] damageTable2;
    public int selectedIndex;
    private int messageIndex;
    private Vector battleLog;
    private int expGained;
    private int actionCount2;
    private int battleStep;
    public boolean paused;
    public boolean visible = true;
    Input canvas;
    Graphics graphics;
    private int hudOffset = 0;
    private int mode;
    private int[] frameBuffer;
    private int frameWidth = 176;
    private int frameHeight = 220;
    public int cursor2 = 0;
    private int animStep = 0;
    private int fontScale;
    private int charsPerLine;
    private int charWidth;
    private static boolean debugMode;
    private String bgmName;
    private Image bannerImage;
    private Image bottomImage;
    private int scrollPos;
    private long lastScrollTime;
    private long endTime;
    private int bonusExp;
    private int bonusGold;
    public BattleScene(Input canvas, Graphics graphics, int[] ids) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.ids = ids;
        instance = this;
        this.mode = 2;
        this.seed = ids[(RANDOM.nextInt() >>> 16) % ids.length];
        this.charWidth = graphics.getFont().stringWidth(GameStrings.sampleChar());
        graphics.getFont().getHeight();
        this.fontScale = this.computeColumns();
        this.itemsPerPage = this.fontScale == 1 ? 3 : 6;
        this.columnSpacing = this.fontScale == 1 ? 3 : 5;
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

    public BattleScene(Input canvas, Graphics graphics, int[] ids, int[] weights) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.ids = ids;
        this.weights = weights;
        instance = this;
        this.mode = 2;
        this.seed = this.chooseWeighted();
        this.charWidth = graphics.getFont().stringWidth(GameStrings.sampleChar());
        graphics.getFont().getHeight();
        this.fontScale = this.computeColumns();
        this.itemsPerPage = this.fontScale == 1 ? 3 : 6;
        this.columnSpacing = this.fontScale == 1 ? 3 : 5;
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
    private int computeColumns() {
        this.charsPerLine = 0;
        do {
            if (this.charsPerLine * this.charWidth <= 166) {
                ++this.charsPerLine;
                continue;
            }
            break;
        } while (true);
        --this.charsPerLine;
        if (this.charWidth << 2 > 73) {
            return 1;
        }
        return 2;
    }

    private int chooseWeighted() {
        int n = 0;
        if (this.ids.length == 1) {
            return this.ids[0];
        }
        int n2 = 0;
        for (int i = 0; i < this.weights.length; ++i) {
            n2 += this.weights[i];
        }
        if (n2 == 0) {
            return this.ids[0];
        }
        int n3 = (RANDOM.nextInt() >>> 16) % n2;
        int n4 = 0;
        int n5 = 0;
        for (int i = 0; i < this.weights.length; ++i) {
            n4 += this.weights[i];
            if (n5 <= n3 && n3 < n4) {
                return this.ids[i];
            }
            n5 = n4;
        }
        return this.ids[0];
    }

    private void setState(byte by) {
        this.state = by;
        switch (by) {
            case 0: {
                this.phaseCode = (byte)0;
                this.reorderQueue((byte)2);
                this.reorderQueue((byte)0);
                this.needsRedraw = true;
                this.lastPhase = (byte)0;
                return;
            }
            case 1: {
                this.actionCount = 0;
                this.lastState = (byte)0;
                for (int i = 0; i < this.slotCount; ++i) {
                    this.allies[i].setEnabled(!Flags.has(this.allies[i].getStatus(), 4));
                }
                for (int i = 0; i < this.enemyCount; ++i) {
                    this.enemies[i].setEnabled(!Flags.has(this.enemies[i].getStatus(), 4));
                }
                this.activeAllyIndex = 0;
                while (!BattleScene.isActive(this.allies[this.activeAllyIndex]) || BattleScene.isStunned(this.allies[this.activeAllyIndex])) {
                    if (this.activeAllyIndex != this.slotCount - 1) {
                        ++this.activeAllyIndex;
                        continue;
                    }
                    this.setState((byte)2);
                    break;
                }
                this.updateLabel();
                this.needsRedraw = true;
                this.lastPhase = 0;
                return;
            }
            case 2: {
                int n;
                int n2;
                for (int i = 0; i < this.slotCount; ++i) {
                    this.allies[i].setEnabled(!Flags.has(this.allies[i].getStatus(), 4));
                    if (this.allies[i].getMode() == 2 || this.allies[i].actionType != 2) continue;
                    ItemEntry itemEntry = ItemTable.get(this.allies[i].actionId);
                    this.inventory.addItem(itemEntry.id, 1);
                }
                for (int i = 0; i < this.enemyCount; ++i) {
                    this.enemies[i].setEnabled(!Flags.has(this.enemies[i].getStatus(), 4));
                }
                this.frameIndex = 0;
                try {
                    for (int i = 0; i < this.enemyCount; ++i) {
                        int n3 = (RANDOM.nextInt() >>> 16) % 100 + 1;
                        if (n3 <= 0) {
                            this.enemies[i].actionType = 3;
                            continue;
                        }
                        Vector skillWeights = this.enemies[i].stats.getSkillWeights();
                        n = 0;
                        for (n2 = 0; n2 < skillWeights.size(); ++n2) {
                            n += ((Integer)skillWeights.elementAt(n2)).intValue();
                        }
                        int n5 = 0;
                        if (n != 0) {
                            int n6 = (RANDOM.nextInt() >>> 16) % n;
                            int n4 = 0;
                            int n7 = 0;
                            for (n2 = 0; n2 < skillWeights.size(); ++n2) {
                                n7 += ((Integer)skillWeights.elementAt(n2)).intValue();
                                if (n4 <= n6 && n6 < n7) {
                                    n5 = n2;
                                    break;
                                }
                                n4 = n7;
                            }
                        }
                        n2 = n5;
                        EffectTable.load();
                        GameScreen skillEntry = EffectTable.get(Integer.parseInt((String)this.enemies[i].stats.getSkillIds().elementAt(n2)));
                        this.enemies[i].actionId = skillEntry.id;
                        switch (skillEntry.targetType) {
                            case 1: {
                                this.enemies[i].targetIndex = pickTarget(this.allies);
                                break;
                            }
                            case 2: {
                                this.enemies[i].targetIndex = 0;
                                break;
                            }
                            case 5: {
                                this.enemies[i].targetIndex = pickTarget(this.enemies);
                                break;
                            }
                            case 6: {
                                this.enemies[i].targetIndex = 0;
                            }
                        }
                        if (n2 == 0) {
                            this.enemies[i].actionType = 0;
                            continue;
                        }
                        this.enemies[i].actionType = 1;
                    }
                    int n8 = (RANDOM.nextInt() >>> 16) % 100 + 1;
                    if (n8 < 50) {
                        this.reorderQueue((byte)2);
                    } else {
                        this.reorderQueue((byte)3);
                    }
                    if (n8 < 10) {
                        this.reorderQueue((byte)1);
                    } else {
                        this.reorderQueue((byte)0);
                    }
                    if (this.overlayPixels == null) {
                        this.overlayPixels = filledArray(this.overlayWidth, this.overlayHeight, 1426063360);
                    }
                }
                catch (Exception exception) {
                    System.err.println("init fight action err!");
                    exception.printStackTrace();
                }
                this.actionState = (byte)4;
                if (this.actionPending) {
                    this.lastTickTime = System.currentTimeMillis();
                    this.actionState = (byte)5;
                    if (this.ended2) {
                        this.statusText = GameStrings.escapeSuccessText();
                        return;
                    }
                    this.statusText = GameStrings.escapeFailText();
                    this.phaseCode = (byte)2;
                    return;
                }
                return;
            }
            case 3: {
                int n;
                for (int i = 0; i < this.slotCount; ++i) {
                    if (!BattleScene.isStunned(this.allies[i])) continue;
                    this.allies[i].stats.setHp(1);
                }
                if (this.battleLog == null) {
                    this.battleLog = new Vector();
                }
                this.battleLog.addElement(GameStrings.victoryText());
                n = 0;
                int n9 = 0;
                for (int i = 0; i < this.enemyCount; ++i) {
                    if (!BattleScene.isStunned(this.enemies[i])) continue;
                    for (int j = 0; j < this.enemies[i].stats.getDrops().size(); j += 2) {
                        int n10 = Integer.parseInt((String)this.enemies[i].stats.getDrops().elementAt(j));
                        int n11 = Integer.parseInt((String)this.enemies[i].stats.getDrops().elementAt(j + 1));
                        int n12 = (RANDOM.nextInt() >>> 16) % 1000 + 1;
                        if (n12 >= n11) continue;
                        this.battleLog.addElement(GameStrings.linePrefix() + ItemTable.get(n10).name);
                        this.inventory.addItem(n10, 1);
                    }
                    if (Bonus.doubleExp) {
                        n += this.enemies[i].stats.getExp() << 1;
                    } else {
                        n += this.enemies[i].stats.getExp();
                    }
                    if (Bonus.doubleMoney) {
                        n9 += this.enemies[i].stats.getMoney() << 1;
                        continue;
                    }
                    n9 += this.enemies[i].stats.getMoney();
                }
                this.battleLog.addElement(GameStrings.linePrefix() + GameStrings.expLabel() + n);
                this.battleLog.addElement(GameStrings.linePrefix() + GameStrings.moneyLabel() + n9);
                for (int i = 0; i < this.slotCount; ++i) {
                    if (this.allies[i].stats.getLevel() < this.allies[i].stats.getMaxLevel()) {
                        this.allies[i].stats.setExp(this.allies[i].stats.getExp() + n);
                    }
                    Scheduler.checkLevelUp(this.allies[i].stats, this.battleLog);
                }
                this.inventory.addMoney(n9);
                this.messageIndex = 0;
                for (int i = 0; i < this.slotCount; ++i) {
                    if (BattleScene.isStunned(this.allies[i])) continue;
                    this.allies[i].sprite = null;
                    this.allies[i].sprite = BattleScene.loadSprite(this.allies[i].sprite, "battle/effect/", this.allies[i].stats.spriteName, this.allies[i].getFrameWidth(), this.allies[i].getFrameHeight());
                    this.allies[i].sprite.setPosition(this.allies[i].getX(), this.allies[i].getY());
                }
                this.playMusic("2201004.mid", 1);
                this.visible = true;
                return;
            }
            case 4: {
                if (this.battleLog == null) {
                    this.battleLog = new Vector();
                }
                this.battleLog.addElement(GameStrings.defeatText());
                this.messageIndex = 0;
                this.animStep = 0;
                for (int i = 0; i < this.slotCount; ++i) {
                    if (!BattleScene.isStunned(this.allies[i])) continue;
                    this.allies[i].stats.setHp(1);
                }
                if (this.frameBuffer == null) {
                    this.frameBuffer = filledArray(this.frameWidth, this.frameHeight, 1426063360);
                }
                this.visible = false;
                return;
            }
        }
    }

}
