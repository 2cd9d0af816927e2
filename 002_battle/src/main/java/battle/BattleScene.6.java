package battle;

import app.effect.GameStrings;
import app.effect.Input;
import engine.Prompt;
import current.Actor;
import current.EffectTable;
import current.GameScreen;
import current.ItemEntry;
import current.ItemSource;
import current.SkillTable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

// Battle screen: command input, turn setup and drawing of the current state.
public final class BattleScene implements BattleConstants {
    public static BattleScene instance;

    private static final byte ST_MENU = 0;

    private static final byte ST_SELECT = 1;

    private static final byte ST_ANIMATION = 2;

    private static final byte ST_DIALOGUE = 3;

    private static final byte ST_LOAD = 4;

    private boolean ended;

    private int round = 0;

    byte state;

    private byte labelType;

    private byte lastState;

    private Vector itemList;

    private Vector effects2;

    boolean needsRedraw;

    private byte lastPhase;

    int slotCount;

    int enemyCount;

    BattleUnit[] allies;

    BattleUnit[] enemies;

    ItemSource inventory;

    private int actionCount;

    private int activeAllyIndex;

    private int activeEnemyIndex;

    private int actionType;

    private String statusText;

    private boolean refreshing;

    boolean loaded;

    public boolean ended2;

    private boolean actionPending;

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

    ItemEntry backgroundLayer;

    GameScreen display;

    int[][] damageTable2;

    private int messageIndex;

    private Vector battleLog;

    public boolean visible = true;

    Input canvas;

    Graphics graphics;

    private int mode;

    private int fontScale;

    // Main loop: polls the keys (acting only after a short repeat delay), handles them for the
    // current state, draws, flushes and then sleeps for one frame.
    public final void runLoop() {
        while (!this.ended) {
            try {
                this.update();
                BattleScene scene = this;
                int input = Input.pollKeys();
                if (++scene.round > 3) {
                    switch (scene.state) {
                        case ST_SELECT:
                            int key = input;
                            BattleScene self = scene;
                            switch (key) {
                                case 4:
                                    switch (self.labelType) {
                                        case 0:
                                            if (--self.actionCount < 0) {
                                                self.actionCount = 4;
                                            }
                                            if (self.actionPending) {
                                                self.updateLabel();
                                                self.actionPending = false;
                                                break;
                                            }
                                            break;
                                        case 1:
                                            if (self.actionType == 5) {
                                                do {
                                                    self.activeEnemyIndex--;
                                                    if (self.activeEnemyIndex < 0) {
                                                        self.activeEnemyIndex = self.enemyCount - 1;
                                                    }
                                                } while (isStunned(self.enemies[self.activeEnemyIndex])
                                                        || !((Layer) self.enemies[self.activeEnemyIndex].layer)
                                                                .isVisible());
                                            } else if (self.actionType == 1 || self.actionType == 3) {
                                                self.activeEnemyIndex--;
                                                if (self.activeEnemyIndex < 0) {
                                                    self.activeEnemyIndex = self.slotCount - 1;
                                                }
                                            }
                                            self.updateLabel();
                                            break;
                                        case 2:
                                            self.gridLeft--;
                                            if (self.gridLeft < 0) {
                                                self.gridLeft = 0;
                                                self.clickIndex = 0;
                                            } else {
                                                self.clickIndex = self.gridLeft / self.columnSpacing;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        case 3:
                                            self.cardIndex--;
                                            if (self.cardIndex < 0) {
                                                self.cardIndex = 0;
                                                self.cardPage = 0;
                                            } else {
                                                self.cardPage = self.cardIndex / self.itemsPerPage;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 32:
                                    switch (self.labelType) {
                                        case 0:
                                            self.actionCount++;
                                            if (self.actionCount > 4) {
                                                self.actionCount = 0;
                                            }
                                            if (self.actionPending) {
                                                self.updateLabel();
                                                self.actionPending = false;
                                                break;
                                            }
                                            break;
                                        case 1:
                                            if (self.actionType == 5) {
                                                do {
                                                    self.activeEnemyIndex++;
                                                    if (self.activeEnemyIndex > self.enemyCount - 1) {
                                                        self.activeEnemyIndex = 0;
                                                    }
                                                } while (isStunned(self.enemies[self.activeEnemyIndex])
                                                        || !((Layer) self.enemies[self.activeEnemyIndex].layer)
                                                                .isVisible());
                                            } else if (self.actionType == 1 || self.actionType == 3) {
                                                self.activeEnemyIndex++;
                                                if (self.activeEnemyIndex > self.slotCount - 1) {
                                                    self.activeEnemyIndex = 0;
                                                }
                                            }
                                            self.updateLabel();
                                            break;
                                        case 2:
                                            self.gridLeft++;
                                            if (self.gridLeft > self.gridTop - 1) {
                                                self.gridLeft = self.gridTop - 1;
                                                self.clickIndex = self.currentPage - 1;
                                            } else {
                                                self.clickIndex = self.gridLeft / self.columnSpacing;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        case 3:
                                            self.cardIndex++;
                                            if (self.cardIndex > self.cardTotal - 1) {
                                                self.cardIndex = self.cardTotal - 1;
                                                self.cardPage = self.pageCount - 1;
                                            } else {
                                                self.cardPage = self.cardIndex / self.itemsPerPage;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 64:
                                    switch (self.labelType) {
                                        case 1:
                                            if (self.actionType == 5) {
                                                do {
                                                    self.activeEnemyIndex++;
                                                    if (self.activeEnemyIndex > self.enemyCount - 1) {
                                                        self.activeEnemyIndex = 0;
                                                    }
                                                } while (isStunned(self.enemies[self.activeEnemyIndex])
                                                        || !((Layer) self.enemies[self.activeEnemyIndex].layer)
                                                                .isVisible());
                                            } else if (self.actionType == 1 || self.actionType == 3) {
                                                self.activeEnemyIndex++;
                                                if (self.activeEnemyIndex > self.slotCount - 1) {
                                                    self.activeEnemyIndex = 0;
                                                }
                                            }
                                            self.updateLabel();
                                            break;
                                        case 2:
                                            if (self.gridLeft > 0
                                                    && (self.gridLeft + 1) % self.columnSpacing == 0) {
                                                self.gridLeft++;
                                            } else {
                                                self.gridLeft += self.fontScale;
                                            }
                                            if (self.gridLeft > self.gridTop - 1) {
                                                self.gridLeft = 0;
                                                self.clickIndex = 0;
                                            } else {
                                                self.clickIndex = self.gridLeft / self.columnSpacing;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        case 3:
                                            self.cardIndex += self.fontScale;
                                            if (self.cardIndex > self.cardTotal - 1) {
                                                self.cardIndex = 0;
                                                self.cardPage = 0;
                                            } else {
                                                self.cardPage = self.cardIndex / self.itemsPerPage;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (self.labelType) {
                                        case 1:
                                            if (self.actionType == 5) {
                                                do {
                                                    self.activeEnemyIndex--;
                                                    if (self.activeEnemyIndex < 0) {
                                                        self.activeEnemyIndex = self.enemyCount - 1;
                                                    }
                                                } while (isStunned(self.enemies[self.activeEnemyIndex])
                                                        || !((Layer) self.enemies[self.activeEnemyIndex].layer)
                                                                .isVisible());
                                            } else if (self.actionType == 1 || self.actionType == 3) {
                                                self.activeEnemyIndex--;
                                                if (self.activeEnemyIndex < 0) {
                                                    self.activeEnemyIndex = self.slotCount - 1;
                                                }
                                            }
                                            self.updateLabel();
                                            break;
                                        case 2:
                                            if (self.gridLeft > 0 && self.gridLeft % self.columnSpacing == 0) {
                                                self.gridLeft--;
                                            } else {
                                                self.gridLeft -= self.fontScale;
                                            }
                                            if (self.gridLeft < 0) {
                                                self.gridLeft = self.gridTop - 1;
                                                self.clickIndex = self.currentPage - 1;
                                            } else {
                                                self.clickIndex = self.gridLeft / self.columnSpacing;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        case 3:
                                            self.cardIndex -= self.fontScale;
                                            if (self.cardIndex < 0) {
                                                self.cardIndex = self.cardTotal - 1;
                                                self.cardPage = self.pageCount - 1;
                                            } else {
                                                self.cardPage = self.cardIndex / self.itemsPerPage;
                                            }
                                            self.needsRedraw = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 256:
                                    self.lastState = self.labelType;
                                    switch (self.labelType) {
                                        case 0:
                                            switch (self.actionCount) {
                                                case 0:
                                                    self.activeEnemyIndex = 0;
                                                    while (isStunned(self.enemies[self.activeEnemyIndex])
                                                            || !((Layer) self.enemies[self.activeEnemyIndex].layer)
                                                                    .isVisible()) {
                                                        self.activeEnemyIndex++;
                                                    }
                                                    self.actionType = 5;
                                                    self.labelType = 1;
                                                    self.updateLabel();
                                                    break;
                                                case 1:
                                                    self.labelType = 2;
                                                    self.needsRedraw = true;
                                                    self.lastPhase = 2;
                                                    int ally = self.activeAllyIndex;
                                                    BattleScene other = self;
                                                    Actor actor = self.allies[ally].actor;
                                                    other.effects2.removeAllElements();
                                                    int size = actor.skills().size();
                                                    for (int idx = 0; idx < size; idx++) {
                                                        EffectTable.ensureLoaded();
                                                        GameScreen screen = EffectTable.find(Integer.parseInt(
                                                                (String) actor.skills().elementAt(idx)));
                                                        other.effects2.addElement(screen);
                                                    }
                                                    other.gridTop = other.effects2.size();
                                                    other.currentPage = other.effects2.size() > 0
                                                            ? other.effects2.size() / other.columnSpacing : 1;
                                                    if (other.effects2.size() % other.columnSpacing != 0) {
                                                        other.currentPage++;
                                                    }
                                                    other.clickIndex = 0;
                                                    other.gridLeft = 0;
                                                    if (scene.effects2.size() > 0) {
                                                        scene.updateLabel();
                                                        break;
                                                    }
                                                    break;
                                                case 2:
                                                    self.labelType = 3;
                                                    self.needsRedraw = true;
                                                    self.lastPhase = 3;
                                                    self.loadUsableItems();
                                                    if (self.itemList.size() > 0) {
                                                        self.updateLabel();
                                                        break;
                                                    }
                                                    break;
                                                case 3:
                                                    self.actionPending = true;
                                                    if (self.loaded) {
                                                        try {
                                                            self.statusText = GameStrings.loadingText();
                                                            break;
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                            break;
                                                        }
                                                    }
                                                    self.actionPending = true;
                                                    self.ended2 = Scheduler.isOver(self.allies, self.enemies);
                                                    for (int idx = 0; idx < self.slotCount; idx++) {
                                                        self.allies[idx].action = 3;
                                                    }
                                                    self.setState(ST_ANIMATION);
                                                    break;
                                                case 4:
                                                    self.refreshing = true;
                                                    for (int idx = 0; idx < self.slotCount; idx++) {
                                                        self.allies[idx].action = 0;
                                                        self.allies[idx].itemId = self.allies[idx].actor.currentItem();
                                                        self.allies[idx].target = 0;
                                                    }
                                                    self.setState(ST_ANIMATION);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 1:
                                            BattleUnit unit;
                                            (unit = self.allies[self.activeAllyIndex]).action = (byte) self.actionCount;
                                            unit.target = self.activeEnemyIndex;
                                            if (unit.action == 2) {
                                                if (self.backgroundLayer.targetType == 1) {
                                                    if (isStunned(self.allies[self.activeEnemyIndex])) {
                                                        self.statusText = GameStrings.invalidText();
                                                        self.lastState = 3;
                                                        break;
                                                    }
                                                } else if (self.backgroundLayer.targetType == 3
                                                        && !isStunned(self.allies[self.activeEnemyIndex])) {
                                                    self.statusText = GameStrings.invalidText();
                                                    self.lastState = 3;
                                                    break;
                                                }
                                            } else if (unit.action == 1) {
                                                if (self.display.kind == 1) {
                                                    if (isStunned(self.allies[self.activeEnemyIndex])) {
                                                        self.statusText = GameStrings.invalidText();
                                                        self.lastState = 2;
                                                        break;
                                                    }
                                                } else if (self.display.kind == 3
                                                        && !isStunned(self.allies[self.activeEnemyIndex])) {
                                                    self.statusText = GameStrings.invalidText();
                                                    self.lastState = 2;
                                                    break;
                                                }
                                            }
                                            if (unit.action == 2) {
                                                self.inventory.remove(self.backgroundLayer.id, 1);
                                                unit.itemId = self.backgroundLayer.id;
                                                self.backgroundLayer = null;
                                            } else if (unit.action == 0) {
                                                unit.itemId = unit.actor.currentItem();
                                            } else if (unit.action == 1) {
                                                unit.itemId = self.display.id;
                                                self.display = null;
                                            }
                                            do {
                                                self.labelType = 0;
                                                if (self.activeAllyIndex == self.slotCount - 1) {
                                                    self.setState(ST_ANIMATION);
                                                    break;
                                                } else {
                                                    self.activeAllyIndex++;
                                                }
                                            } while (!isActive(self.allies[self.activeAllyIndex])
                                                    || isStunned(self.allies[self.activeAllyIndex]));
                                            self.updateLabel();
                                            self.actionCount = 0;
                                            self.needsRedraw = true;
                                            self.lastPhase = self.labelType;
                                            break;
                                        case 2:
                                            if (self.effects2.size() > 0) {
                                                self.display = (GameScreen) self.effects2.elementAt(self.gridLeft);
                                                self.actionType = self.display.kind;
                                                if (scene.allies[scene.activeAllyIndex].actor
                                                        .level() >= scene.display.level) {
                                                    self.activeEnemyIndex = 0;
                                                    if (self.actionType == 5) {
                                                        while (isStunned(self.enemies[self.activeEnemyIndex])
                                                                || !((Layer) self.enemies[self.activeEnemyIndex].layer)
                                                                        .isVisible()) {
                                                            self.activeEnemyIndex++;
                                                        }
                                                    }
                                                    self.labelType = 1;
                                                    self.updateLabel();
                                                    break;
                                                }
                                                break;
                                            }
                                            break;
                                        case 3:
                                            if (self.itemList.size() > 0) {
                                                self.backgroundLayer = (ItemEntry) self.itemList
                                                        .elementAt(self.cardIndex);
                                                self.actionType = self.backgroundLayer.targetType;
                                                self.activeEnemyIndex = 0;
                                                if (self.actionType == 5) {
                                                    while (isStunned(self.enemies[self.activeEnemyIndex])
                                                            || !((Layer) self.enemies[self.activeEnemyIndex].layer)
                                                                    .isVisible()) {
                                                        self.activeEnemyIndex++;
                                                    }
                                                }
                                                self.labelType = 1;
                                                self.updateLabel();
                                                self.needsRedraw = true;
                                                self.lastPhase = 0;
                                                break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2048:
                                    switch (self.labelType) {
                                        case 0:
                                            if (self.activeAllyIndex > 0) {
                                                self.activeAllyIndex--;
                                                if (isActive(self.allies[self.activeAllyIndex])
                                                        && !isStunned(self.allies[self.activeAllyIndex])) {
                                                    if (self.allies[self.activeAllyIndex].action == 2) {
                                                        ItemEntry entry = SkillTable
                                                                .find(self.allies[self.activeAllyIndex].itemId);
                                                        self.inventory.add(entry.id, 1);
                                                    }
                                                } else {
                                                    self.activeAllyIndex++;
                                                }
                                            }
                                            self.updateLabel();
                                            break;
                                        case 1:
                                            self.labelType = self.lastState;
                                            self.needsRedraw = true;
                                            self.lastPhase = self.labelType;
                                            self.updateLabel();
                                            break;
                                        case 2:
                                        case 3:
                                            self.labelType = 0;
                                            self.needsRedraw = true;
                                            self.lastPhase = self.labelType;
                                            self.updateLabel();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case ST_ANIMATION:
                            if (input == 2048) {
                                if (scene.refreshing) {
                                    scene.refreshing = false;
                                }
                            }
                            if (BattleScene.debugMode) {
                                if (input == 512) {
                                    if (Prompt.ask(scene.canvas, "\u6b7b\u4ea1\u590d\u6d3b", Prompt.STYLE, 200)) {
                                        for (int i = 0; i < scene.slotCount; i++) {
                                            scene.allies[i].actor.setHp(scene.allies[i].hp());
                                            scene.allies[i].actor.setMp(scene.allies[i].mp());
                                            scene.allies[i].refresh();
                                        }
                                        BattleScene.debugMode = false;
                                        scene.needsRedraw = true;
                                    }
                                    Input.lastKey = 0;
                                }
                                if (input == 2048) {
                                    BattleScene.debugMode = false;
                                    scene.setState(ST_LOAD);
                                    Input.lastKey = 0;
                                }
                            }
                            break;
                        case ST_DIALOGUE:
                            if (input != 0) {
                                if (++scene.messageIndex > scene.battleLog.size() - 1) {
                                    scene.pause();
                                    System.gc();
                                }
                                if (scene.messageIndex == scene.cursor2) {
                                    scene.playMusic("2201005.mid", 1);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    if (input != 0) {
                        scene.round = 0;
                    }
                }
                switch (this.state) {
                    case ST_MENU:
                        BattleScene self = this;
                        if (mode != 1
                                && self.mode == 2) {
                            self.graphics.setColor(0);
                            for (int i = 0; i < 22; i++) {
                                self.graphics.fillRect(BattleConstants.FRAME_X, BattleConstants.FRAME_Y + i * 10, 176,
                                        self.hudOffset);
                            }
                        }
                        break;
                    case ST_SELECT:
                    case ST_ANIMATION:
                    case ST_DIALOGUE:
                        this.render();
                        break;
                    case ST_LOAD:
                        self = this;
                        if (self.animStep > 8) {
                            if (self.animStep % 3 == 0) {
                                self.graphics.drawRGB(self.frameBuffer, 0, self.frameWidth, BattleConstants.FRAME_X,
                                        BattleConstants.FRAME_Y, self.frameWidth, self.frameHeight, true);
                            }
                            break;
                        } else {
                            self.render();
                            break;
                        }
                    default:
                        break;
                }
            } catch (Exception ex) {
                System.err.println("run err!");
                ex.printStackTrace();
            }
            canvas.flush();
            try {
                Thread.sleep(33L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    private int[] frameBuffer;

    private int frameWidth = 176;

    private int frameHeight = 220;

    private int hudOffset = 0;

    public int cursor2 = 0;

    private int animStep = 0;

    private static boolean debugMode;
}
