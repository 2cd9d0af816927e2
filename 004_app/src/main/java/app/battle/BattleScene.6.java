package app.battle;

import current.BattleData;
import current.Character;
import current.Inventory;
import current.LevelLoader;
import current.SkillData;
import current.SkillTable;
import java.util.Vector;
import app.util.GameCanvas;
import app.util.MessageText;
import app.util.PurchaseScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

public final class BattleScene implements GameRandom {
    public static BattleScene instance;
    private boolean musicStopped;
    private int frameCount = 0;
    byte phase;
    private byte subState;
    private byte lastSubState;
    private Vector items;
    private Vector actionQueue;
    boolean needsRedraw;
    private byte frameTick;
    int spriteCount;
    int enemyCount;
    BattleSlot[] units;
    BattleSlot[] enemies;
    Inventory inventory;
    private int cursorIndex;
    private int activeIndex;
    private int selectedIndex;
    private int actionStep;
    private String message;
    private boolean pending;
    boolean autoMode;
    public boolean fastForward;
    private boolean delayPending;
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
    int[][] frames;
    private int messageIndex;
    private Vector battleLog;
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
    private static boolean pendingStop;
    public final void gameLoop() {
        while(!this.musicStopped) {
            try {
                this.update();
                BattleScene self = this;
                int input = GameCanvas.pollKey();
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
                                                } while(isDead(scene.enemies[scene.selectedIndex]) || !((Layer) scene.enemies[scene.selectedIndex].sprite).isVisible());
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
                                                } while(isDead(scene.enemies[scene.selectedIndex]) || !((Layer) scene.enemies[scene.selectedIndex].sprite).isVisible());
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
                                                } while(isDead(scene.enemies[scene.selectedIndex]) || !((Layer) scene.enemies[scene.selectedIndex].sprite).isVisible());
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
                                                } while(isDead(scene.enemies[scene.selectedIndex]) || !((Layer) scene.enemies[scene.selectedIndex].sprite).isVisible());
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
                                                    for(scene.selectedIndex = 0; isDead(scene.enemies[scene.selectedIndex]) || !((Layer) scene.enemies[scene.selectedIndex].sprite).isVisible(); ++scene.selectedIndex) {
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
                                                    BattleSlot playerSlot = scene.units[playerIndex];
                                                    Character playerChar = playerSlot.character;
                                                    battle.actionQueue.removeAllElements();
                                                    int skillCount = playerChar.getSkillIds().size();

                                                    for(int i = 0; i < skillCount; ++i) {
                                                        new LevelLoader();
                                                        BattleData data = LevelLoader.getBattleData(Integer.parseInt((String)playerChar.getSkillIds().elementAt(i)));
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
                                                            scene.message = MessageText.getAutoModeText();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        scene.delayPending = true;
                                                        scene.fastForward = BattleReporter.canFastForward(scene.units, scene.enemies);

                                                        for(int i = 0; i < scene.spriteCount; ++i) {
                                                            (scene.units[i]).action = 3;
                                                        }

                                                        scene.setPhase((byte)2);
                                                    }
                                                    break;
                                                case 4:
                                                    scene.pending = true;

                                                    for(int i = 0; i < scene.spriteCount; ++i) {
                                                        (scene.units[i]).action = 0;
                                                        (scene.units[i]).actionId = (scene.units[i]).character.getAttackId();
                                                        (scene.units[i]).targetIndex = 0;
                                                    }

                                                    scene.setPhase((byte)2);
                                            }
                                            break;
                                        case 1:
                                            BattleSlot currentUnit;
                                            (currentUnit = scene.units[scene.activeIndex]).action = (byte)scene.cursorIndex;
                                            currentUnit.targetIndex = scene.selectedIndex;
                                            if(currentUnit.action == 2) {
                                                if(scene.skillData.targetType == 1) {
                                                    if(isDead(scene.units[scene.selectedIndex])) {
                                                        scene.message = MessageText.getInvalidTargetText();
                                                        scene.lastSubState = 3;
                                                        break;
                                                    }
                                                } else if(scene.skillData.targetType == 3 && !isDead(scene.units[scene.selectedIndex])) {
                                                    scene.message = MessageText.getInvalidTargetText();
                                                    scene.lastSubState = 3;
                                                    break;
                                                }
                                            } else if(currentUnit.action == 1) {
                                                if(scene.battleData.targetType == 1 && isDead(scene.units[scene.selectedIndex])) {
                                                    scene.message = MessageText.getInvalidTargetText();
                                                    scene.lastSubState = 2;
                                                    break;
                                                }

                                                if(scene.battleData.targetType == 3 && !isDead(scene.units[scene.selectedIndex])) {
                                                    scene.message = MessageText.getInvalidTargetText();
                                                    scene.lastSubState = 2;
                                                    break;
                                                }
                                            }

                                            if(currentUnit.action == 2) {
                                                scene.inventory.removeItem(scene.skillData.id, 1);
                                                currentUnit.actionId = scene.skillData.id;
                                                scene.skillData = null;
                                            } else if(currentUnit.action == 0) {
                                                currentUnit.actionId = currentUnit.character.getAttackId();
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
                                            } while(!isActive(scene.units[scene.activeIndex]) || isDead(scene.units[scene.activeIndex]));

                                            scene.updateLabel();
                                            scene.cursorIndex = 0;
                                            scene.needsRedraw = true;
                                            scene.frameTick = scene.subState;
                                            break;
                                        case 2:
                                            boolean canCast = false;
                                            if(scene.actionQueue.size() > 0) {
                                                BattleScene battle = scene;
                                                scene.battleData = (BattleData)battle.actionQueue.elementAt(battle.entryIndex);
                                                battle.actionStep = battle.battleData.targetType;
                                                canCast = scene.units[scene.activeIndex].character.getMp() >= scene.battleData.mpCost;
                                                if(canCast) {
                                                    scene.selectedIndex = 0;
                                                    if(scene.actionStep == 5) {
                                                        for(; isDead(scene.enemies[scene.selectedIndex]) || !((Layer) scene.enemies[scene.selectedIndex].sprite).isVisible(); ++scene.selectedIndex) {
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
                                                scene.skillData = (SkillData)battle.items.elementAt(battle.cardCursor);
                                                battle.actionStep = battle.skillData.targetType;
                                                scene.selectedIndex = 0;
                                                if(scene.actionStep == 5) {
                                                    for(; isDead(scene.enemies[scene.selectedIndex]) || !((Layer) scene.enemies[scene.selectedIndex].sprite).isVisible(); ++scene.selectedIndex) {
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
                                                if(!isActive(scene.units[scene.activeIndex]) || isDead(scene.units[scene.activeIndex])) {
                                                    ++scene.activeIndex;
                                                } else if(scene.units[scene.activeIndex].action == 2) {
                                                    SkillData cancelSkill = SkillTable.getSkillData(scene.units[scene.activeIndex].actionId);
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
                                            self.units[j].character.setHp(self.units[j].getStartHp());
                                            self.units[j].character.setMp(self.units[j].getStartMp());
                                            self.units[j].reset();
                                        }

                                        pendingStop = false;
                                        self.needsRedraw = true;
                                    }

                                    GameCanvas.keyState = 0;
                                }

                                if(input == 2048) {
                                    pendingStop = false;
                                    self.setPhase((byte)4);
                                    GameCanvas.keyState = 0;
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
                                scene.graphics.fillRect(ORIGIN_X, ORIGIN_Y + fadeRow * 10, 176, scene.elapsed);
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
                            scene.graphics.drawRGB(scene.fadeBuffer, 0, scene.snapshotWidth, ORIGIN_X, ORIGIN_Y, scene.snapshotWidth, scene.snapshotHeight, true);
                        }
                }
            } catch (Exception e) {
                System.err.println("run err!");
                e.printStackTrace();
            }

            this.canvas.flushFrame();

            try {
                Thread.sleep(33L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

}
