package app.battle;

import effects.Display;
import effects.LocalizedText;
import effects.Settings;
import current.ActionData;
import current.BattleCharacter;
import current.EnemyData;
import current.Inventory;
import current.ItemDb;
import current.ItemRegistry;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

// Battle controller: main loop with the menu input handling for commands, skills and items,
// and the turn order table.
public final class BattleActionController implements BattleLayout {
    public static BattleActionController instance;
    private boolean stopped;
    private int idleFrames = 0;
    byte state;
    private byte subState;
    private byte returnSubState;
    private Vector cardList;
    private Vector actionQueue;
    boolean dirty;
    private byte dirtyTicks;
    int allyCount;
    int monsterCount;
    BattleSlot[] allies;
    BattleSlot[] enemies;
    Inventory inventory;
    private int activeIndex;
    private int activeAllyIndex;
    private int activeEnemyIndex;
    private int cursorX;
    private String message;
    private boolean repeatable;
    boolean fleeing;
    public boolean ended;
    private boolean battleEnded;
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
    EnemyData currentSkill;
    ActionData canvas;
    private int elapsed;
    int[][] actionTable;
    int[][] attackTable;
    private int messageIndex;
    private Vector log;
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
    private static boolean debugEnabled;

    public final void runLoop() {
        while (!this.stopped) {
            try {
                this.updateState();
                int key = Display.pollKeys();
                int i;
                if (++this.idleFrames > 3) {
                    switch (this.state) {
                        case 1: {
                            switch (key) {
                                default: {
                                    break;
                                }
                                case 2048: {
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 0: {
                                            if (this.activeAllyIndex > 0) {
                                                --this.activeAllyIndex;
                                                if (BattleActionController.isReady(this.allies[this.activeAllyIndex]) && !BattleActionController.isStunned(this.allies[this.activeAllyIndex])) {
                                                    if (this.allies[this.activeAllyIndex].state == 2) {
                                                        int id = ItemRegistry.find(this.allies[this.activeAllyIndex].itemId).id;
                                                        this.inventory.remove(id, 1);
                                                    }
                                                } else {
                                                    ++this.activeAllyIndex;
                                                }
                                            }
                                            this.updateLabel();
                                            break;
                                        }
                                        case 1: {
                                            this.subState = this.returnSubState;
                                            this.dirty = true;
                                            this.dirtyTicks = this.subState;
                                            this.updateLabel();
                                            break;
                                        }
                                        case 2: 
                                        case 3: {
                                            this.subState = 0;
                                            this.dirty = true;
                                            this.dirtyTicks = this.subState;
                                            this.updateLabel();
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 256: {
                                    this.returnSubState = this.subState;
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 0: {
                                            switch (this.activeIndex) {
                                                default: {
                                                    break;
                                                }
                                                case 0: {
                                                    this.activeEnemyIndex = 0;
                                                    while (BattleActionController.isStunned(this.enemies[this.activeEnemyIndex]) || !((Layer) this.enemies[this.activeEnemyIndex].layer).isVisible()) {
                                                        ++this.activeEnemyIndex;
                                                    }
                                                    this.cursorX = 5;
                                                    this.subState = 1;
                                                    this.updateLabel();
                                                    break;
                                                }
                                                case 1: {
                                                    this.subState = 2;
                                                    this.dirty = true;
                                                    this.dirtyTicks = 2;
                                                    BattleCharacter ch = this.allies[this.activeAllyIndex].character;
                                                    this.actionQueue.removeAllElements();
                                                    int n = ch.getItemIds().size();
                                                    for (i = 0; i < n; ++i) {
                                                        ItemDb.ensureLoaded();
                                                        ActionData act = ItemDb.getAction(Integer.parseInt((String)ch.getItemIds().elementAt(i)));
                                                        this.actionQueue.addElement(act);
                                                    }
                                                    this.hitH = this.actionQueue.size();
                                                    this.fontHeight = this.actionQueue.size() > 0 ? this.actionQueue.size() / this.itemsPerRow : 1;
                                                    if (this.actionQueue.size() % this.itemsPerRow != 0) {
                                                        ++this.fontHeight;
                                                    }
                                                    this.lineCount = 0;
                                                    this.choiceIndex = 0;
                                                    if (this.actionQueue.size() <= 0) break;
                                                    this.updateLabel();
                                                    break;
                                                }
                                                case 2: {
                                                    this.subState = 3;
                                                    this.dirty = true;
                                                    this.dirtyTicks = 3;
                                                    this.refreshUsableItems();
                                                    if (this.cardList.size() <= 0) break;
                                                    this.updateLabel();
                                                    break;
                                                }
                                                case 3: {
                                                    this.battleEnded = true;
                                                    if (this.fleeing) {
                                                        try {
                                                            this.message = LocalizedText.getText();
                                                        }
                                                        catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        break;
                                                    }
                                                    this.battleEnded = true;
                                                    this.ended = BattleManager.isBattleOver(this.allies, this.enemies) == true;
                                                    for (int i2 = 0; i2 < this.allyCount; ++i2) {
                                                        this.allies[i2].state = 3;
                                                    }
                                                    this.setState((byte)2);
                                                    break;
                                                }
                                                case 4: {
                                                    this.repeatable = true;
                                                    for (int i3 = 0; i3 < this.allyCount; ++i3) {
                                                        this.allies[i3].state = 0;
                                                        this.allies[i3].itemId = this.allies[i3].character.getDefaultItemId();
                                                        this.allies[i3].targetIndex = 0;
                                                    }
                                                    this.setState((byte)2);
                                                }
                                            }
                                            break;
                                        }
                                        case 1: {
                                            BattleSlot combatant;
                                            (combatant = this.allies[this.activeAllyIndex]).state = (byte)this.activeIndex;
                                            combatant.targetIndex = this.activeEnemyIndex;
                                            if (combatant.state == 2) {
                                                if (this.currentSkill.targetType == 1) {
                                                    if (BattleActionController.isStunned(this.allies[this.activeEnemyIndex])) {
                                                        this.message = LocalizedText.getHint();
                                                        this.returnSubState = 3;
                                                        break;
                                                    }
                                                } else if (this.currentSkill.targetType == 3 && !BattleActionController.isStunned(this.allies[this.activeEnemyIndex])) {
                                                    this.message = LocalizedText.getHint();
                                                    this.returnSubState = 3;
                                                    break;
                                                }
                                            } else if (combatant.state == 1) {
                                                if (this.canvas.targetType == 1 && BattleActionController.isStunned(this.allies[this.activeEnemyIndex])) {
                                                    this.message = LocalizedText.getHint();
                                                    this.returnSubState = 2;
                                                    break;
                                                }
                                                if (this.canvas.targetType == 3 && !BattleActionController.isStunned(this.allies[this.activeEnemyIndex])) {
                                                    this.message = LocalizedText.getHint();
                                                    this.returnSubState = 2;
                                                    break;
                                                }
                                            }
                                            if (combatant.state == 2) {
                                                this.inventory.add(this.currentSkill.id, 1);
                                                combatant.itemId = this.currentSkill.id;
                                                this.currentSkill = null;
                                            } else if (combatant.state == 0) {
                                                combatant.itemId = combatant.character.getDefaultItemId();
                                            } else if (combatant.state == 1) {
                                                combatant.itemId = this.canvas.id;
                                                this.canvas = null;
                                            }
                                            do {
                                                this.subState = 0;
                                                if (this.activeAllyIndex == this.allyCount - 1) {
                                                    this.setState((byte)2);
                                                    break;
                                                }
                                                ++this.activeAllyIndex;
                                            } while (!BattleActionController.isReady(this.allies[this.activeAllyIndex]) || BattleActionController.isStunned(this.allies[this.activeAllyIndex]));
                                            this.updateLabel();
                                            this.activeIndex = 0;
                                            this.dirty = true;
                                            this.dirtyTicks = this.subState;
                                            break;
                                        }
                                        case 2: {
                                            if (this.actionQueue.size() > 0) {
                                                ActionData hi = (ActionData)this.actionQueue.elementAt(this.choiceIndex);
                                                this.canvas = hi;
                                                this.cursorX = hi.targetType;
                                                if (this.allies[this.activeAllyIndex].character.getLevel() >= this.canvas.requiredLevel) {
                                                    this.activeEnemyIndex = 0;
                                                    if (this.cursorX == 5) {
                                                        while (BattleActionController.isStunned(this.enemies[this.activeEnemyIndex]) || !((Layer) this.enemies[this.activeEnemyIndex].layer).isVisible()) {
                                                            ++this.activeEnemyIndex;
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
                                            if (this.cardList.size() <= 0) break;
                                            this.currentSkill = (EnemyData)this.cardList.elementAt(this.cardCursor);
                                            this.cursorX = this.currentSkill.targetType;
                                            this.activeEnemyIndex = 0;
                                            if (this.cursorX == 5) {
                                                while (BattleActionController.isStunned(this.enemies[this.activeEnemyIndex]) || !((Layer) this.enemies[this.activeEnemyIndex].layer).isVisible()) {
                                                    ++this.activeEnemyIndex;
                                                }
                                            }
                                            this.subState = 1;
                                            this.updateLabel();
                                            this.dirty = true;
                                            this.dirtyTicks = 0;
                                        }
                                    }
                                    break;
                                }
                                case 32: {
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 0: {
                                            if (++this.activeIndex > 4) {
                                                this.activeIndex = 0;
                                            }
                                            if (!this.battleEnded) break;
                                            this.updateLabel();
                                            this.battleEnded = false;
                                            break;
                                        }
                                        case 1: {
                                            if (this.cursorX == 5) {
                                                do {
                                                    if (++this.activeEnemyIndex <= this.monsterCount - 1) continue;
                                                    this.activeEnemyIndex = 0;
                                                } while (BattleActionController.isStunned(this.enemies[this.activeEnemyIndex]) || !((Layer) this.enemies[this.activeEnemyIndex].layer).isVisible());
                                            } else if ((this.cursorX == 1 || this.cursorX == 3) && ++this.activeEnemyIndex > this.allyCount - 1) {
                                                this.activeEnemyIndex = 0;
                                            }
                                            this.updateLabel();
                                            break;
                                        }
                                        case 2: {
                                            ++this.choiceIndex;
                                            if (this.choiceIndex > this.hitH - 1) {
                                                this.choiceIndex = this.hitH - 1;
                                                this.lineCount = this.fontHeight - 1;
                                            } else {
                                                this.lineCount = this.choiceIndex / this.itemsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                        case 3: {
                                            ++this.cardCursor;
                                            if (this.cardCursor > this.cardCount - 1) {
                                                this.cardCursor = this.cardCount - 1;
                                                this.cardRow = this.pageCount - 1;
                                            } else {
                                                this.cardRow = this.cardCursor / this.cardsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 4: {
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 0: {
                                            if (--this.activeIndex < 0) {
                                                this.activeIndex = 4;
                                            }
                                            if (!this.battleEnded) break;
                                            this.updateLabel();
                                            this.battleEnded = false;
                                            break;
                                        }
                                        case 1: {
                                            if (this.cursorX == 5) {
                                                do {
                                                    if (--this.activeEnemyIndex >= 0) continue;
                                                    this.activeEnemyIndex = this.monsterCount - 1;
                                                } while (BattleActionController.isStunned(this.enemies[this.activeEnemyIndex]) || !((Layer) this.enemies[this.activeEnemyIndex].layer).isVisible());
                                            } else if ((this.cursorX == 1 || this.cursorX == 3) && --this.activeEnemyIndex < 0) {
                                                this.activeEnemyIndex = this.allyCount - 1;
                                            }
                                            this.updateLabel();
                                            break;
                                        }
                                        case 2: {
                                            --this.choiceIndex;
                                            if (this.choiceIndex < 0) {
                                                this.choiceIndex = 0;
                                                this.lineCount = 0;
                                            } else {
                                                this.lineCount = this.choiceIndex / this.itemsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                        case 3: {
                                            --this.cardCursor;
                                            if (this.cardCursor < 0) {
                                                this.cardCursor = 0;
                                                this.cardRow = 0;
                                            } else {
                                                this.cardRow = this.cardCursor / this.cardsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 64: {
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 1: {
                                            if (this.cursorX == 5) {
                                                do {
                                                    if (++this.activeEnemyIndex <= this.monsterCount - 1) continue;
                                                    this.activeEnemyIndex = 0;
                                                } while (BattleActionController.isStunned(this.enemies[this.activeEnemyIndex]) || !((Layer) this.enemies[this.activeEnemyIndex].layer).isVisible());
                                            } else if ((this.cursorX == 1 || this.cursorX == 3) && ++this.activeEnemyIndex > this.allyCount - 1) {
                                                this.activeEnemyIndex = 0;
                                            }
                                            this.updateLabel();
                                            break;
                                        }
                                        case 2: {
                                            if (this.choiceIndex > 0 && (this.choiceIndex + 1) % this.itemsPerRow == 0) {
                                                ++this.choiceIndex;
                                            } else {
                                                this.choiceIndex += this.layoutMode;
                                            }
                                            if (this.choiceIndex > this.hitH - 1) {
                                                this.choiceIndex = 0;
                                                this.lineCount = 0;
                                            } else {
                                                this.lineCount = this.choiceIndex / this.itemsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                        case 3: {
                                            this.cardCursor += this.layoutMode;
                                            if (this.cardCursor > this.cardCount - 1) {
                                                this.cardCursor = 0;
                                                this.cardRow = 0;
                                            } else {
                                                this.cardRow = this.cardCursor / this.cardsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 2: {
                                    switch (this.subState) {
                                        default: {
                                            break;
                                        }
                                        case 1: {
                                            if (this.cursorX == 5) {
                                                do {
                                                    if (--this.activeEnemyIndex >= 0) continue;
                                                    this.activeEnemyIndex = this.monsterCount - 1;
                                                } while (BattleActionController.isStunned(this.enemies[this.activeEnemyIndex]) || !((Layer) this.enemies[this.activeEnemyIndex].layer).isVisible());
                                            } else if ((this.cursorX == 1 || this.cursorX == 3) && --this.activeEnemyIndex < 0) {
                                                this.activeEnemyIndex = this.allyCount - 1;
                                            }
                                            this.updateLabel();
                                            break;
                                        }
                                        case 2: {
                                            if (this.choiceIndex > 0 && this.choiceIndex % this.itemsPerRow == 0) {
                                                --this.choiceIndex;
                                            } else {
                                                this.choiceIndex -= this.layoutMode;
                                            }
                                            if (this.choiceIndex < 0) {
                                                this.choiceIndex = this.hitH - 1;
                                                this.lineCount = this.fontHeight - 1;
                                            } else {
                                                this.lineCount = this.choiceIndex / this.itemsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                        case 3: {
                                            this.cardCursor -= this.layoutMode;
                                            if (this.cardCursor < 0) {
                                                this.cardCursor = this.cardCount - 1;
                                                this.cardRow = this.pageCount - 1;
                                            } else {
                                                this.cardRow = this.cardCursor / this.cardsPerRow;
                                            }
                                            this.dirty = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (key == 2048 && this.repeatable) {
                                this.repeatable = false;
                            }
                            if (!debugEnabled) break;
                            if (key == 512 && (i = Settings.confirm(this.screen, "\u6b7b\u4ea1\u590d\u6d3b", Settings.confirmLabel, 200) ? 1 : 0) != 0) {
                                for (int i4 = 0; i4 < this.allyCount; ++i4) {
                                    this.allies[i4].character.setHp(this.allies[i4].getHp());
                                    this.allies[i4].character.setMp(this.allies[i4].getMp());
                                    this.allies[i4].reset();
                                }
                                debugEnabled = false;
                                this.dirty = true;
                            }
                            if (key != 2048) break;
                            debugEnabled = false;
                            this.setState((byte)4);
                            break;
                        }
                        case 3: {
                            if (key == 0) break;
                            ++this.messageIndex;
                            if (this.messageIndex > this.log.size() - 1) {
                                this.stopBattle();
                                System.gc();
                            }
                            if (this.messageIndex != this.cameraX) break;
                            this.playMusic("2201005.mid", 1);
                        }
                    }
                    if (key != 0) {
                        this.idleFrames = 0;
                    }
                }
                switch (this.state) {
                    case 0: {
                        if (this.prevPhase == 1 || this.prevPhase != 2) {
                            break;
                        }
                        this.graphics.setColor(0);
                        for (i = 0; i < 22; ++i) {
                            this.graphics.fillRect(BattleLayout.ORIGIN_X, BattleLayout.ORIGIN_Y + i * 10, 176, this.lineHeight);
                        }
                        break;
                    }
                    case 1: 
                    case 2: 
                    case 3: {
                        this.render();
                        break;
                    }
                    case 4: {
                        if (this.cameraY <= 8) {
                            this.render();
                            break;
                        }
                        if (this.cameraY % 3 != 0) break;
                        this.graphics.drawRGB(this.colorBuffer, 0, this.screenWidth, BattleLayout.ORIGIN_X, BattleLayout.ORIGIN_Y, this.screenWidth, this.screenHeight, true);
                    }
                }
            }
            catch (Exception e) {
                System.err.println("run err!");
                e.printStackTrace();
            }
            this.screen.flush();
            try {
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
                for (int i = 0; i < this.elapsed - 1; ++i) {
                    for (int j = 0; j < this.elapsed - 1 - i; ++j) {
                        if (this.actionTable[j][2] >= this.actionTable[j + 1][2]) continue;
                        int[] temp = this.actionTable[j];
                        this.actionTable[j] = this.actionTable[j + 1];
                        this.actionTable[j + 1] = temp;
                    }
                }
                break;
            }
            case 1: {
                for (int i = 0; i < this.elapsed; ++i) {
                    this.actionTable[i][2] = 0;
                }
                for (int i = 0; i < this.elapsed; ++i) {
                    int index;
                    for (index = (BattleLayout.RANDOM.nextInt() >>> 16) % this.elapsed; this.actionTable[index][2] != 0; index = (index + 1) % this.elapsed) {
                    }
                    if (i < this.allyCount) {
                        this.actionTable[index][0] = 0;
                        this.actionTable[index][1] = i;
                        this.actionTable[index][2] = this.allies[i].getSpeed();
                        continue;
                    }
                    this.actionTable[index][0] = 1;
                    this.actionTable[index][1] = i - this.allyCount;
                    this.actionTable[index][2] = this.enemies[i - this.allyCount].getSpeed();
                }
                break;
            }
            case 2: {
                for (int i = 0; i < this.elapsed; ++i) {
                    if (i < this.allyCount) {
                        this.actionTable[i][0] = 0;
                        this.actionTable[i][1] = i;
                        this.actionTable[i][2] = this.allies[i].getSpeed();
                        this.actionTable[i][2] += this.actionTable[i][2] * ((BattleLayout.RANDOM.nextInt() >>> 16) % 41 - 20) / 100;
                        continue;
                    }
                    this.actionTable[i][0] = 1;
                    this.actionTable[i][1] = i - this.allyCount;
                    this.actionTable[i][2] = this.enemies[i - this.allyCount].getSpeed();
                    this.actionTable[i][2] += this.actionTable[i][2] * ((BattleLayout.RANDOM.nextInt() >>> 16) % 41 - 20) / 100;
                }
                break;
            }
            case 3: {
                for (int i = 0; i < this.elapsed; ++i) {
                    if (i < this.monsterCount) {
                        this.actionTable[i][0] = 1;
                        this.actionTable[i][1] = i;
                        this.actionTable[i][2] = this.enemies[i].getSpeed();
                        this.actionTable[i][2] += this.actionTable[i][2] * ((BattleLayout.RANDOM.nextInt() >>> 16) % 41 - 20) / 100;
                        continue;
                    }
                    this.actionTable[i][0] = 0;
                    this.actionTable[i][1] = i - this.monsterCount;
                    this.actionTable[i][2] = this.allies[i - this.monsterCount].getSpeed();
                    this.actionTable[i][2] += this.actionTable[i][2] * ((BattleLayout.RANDOM.nextInt() >>> 16) % 41 - 20) / 100;
                }
            }
        }
    }
}
