package app.battle;

import current.BattleData;
import current.Character;
import current.Flags;
import current.SkillData;
import util.Popup;
import app.util.Viewport;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

public final class BattleScene implements GameContext {
    public static BattleScene instance;
    byte phase;
    private byte subState;
    byte actionState;
    private Vector items;
    private Vector effects;
    private Vector actionQueue;
    boolean needsRedraw;
    private byte frameTick;
    int spriteCount;
    int enemyCount;
    BattleSlot[] units;
    BattleSlot[] enemies;
    private BattleSlot currentUnit;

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

    private long lastTime;
    private long currentTime;
    Player music;
    private int[] damageValues;

    private int cellWidth = 73;
    private int cellHeight = 16;
    private int[] barPixels;

    private int barWidth = 176;
    private int barHeight = 18;

    private int cardCursor;
    private int cardColumns = 6;
    private int cardRow;
    private int pageCount;

    private int entryIndex;
    private int perPage = 5;
    private int currentPage;
    private int pageTotal;

    int actionCount2;
    int[][] actionTable;
    private boolean[] actedFlags;
    private boolean[] hitFlags;
    private boolean[] critFlags;
    private boolean above;

    private int[][] effectTimers;
    private int[][] damageTable;
    private boolean hasEffects;
    private int effectCount;

    int[][] frames;

    private int messageIndex;
    private Vector battleLog;
    private int animTick;
    private int frameIndex;
    private int effectTick;
    public boolean visible = true;
    Graphics graphics;
    private int fontSizeClass;
    private int charsPerLine;
    private int charWidth;

    private static boolean pendingStop;
    private Image backImage;
    private Image buyReliveImage;
    private int pageIndex;
    private long lastScrollTime;
    private long endMillis;
    private int scrollShift;
    private int lastSelected;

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
                    battle.graphics.drawString(battle.message, MESSAGE_LAYOUT[2], MESSAGE_LAYOUT[3], 17);
                    break;
                case 2:
                case 3:
                    // Text longer than a line scrolls through as a marquee, pausing at its start
                    int length;
                    if ((length = battle.message.length()) <= battle.charsPerLine) {
                        battle.graphics.drawString(battle.message, MESSAGE_LAYOUT[2], MESSAGE_LAYOUT[3], 17);
                    } else if (length - battle.pageIndex >= battle.charsPerLine) {
                        battle.graphics.drawSubstring(battle.message, battle.pageIndex,
                                battle.charsPerLine - battle.scrollShift,
                                MESSAGE_LAYOUT[2] - 80 + battle.scrollShift * battle.charWidth, MESSAGE_LAYOUT[3], 20);
                    } else if (battle.pageIndex < length) {
                        battle.graphics.drawSubstring(battle.message, battle.pageIndex,
                                length - battle.pageIndex - battle.scrollShift,
                                MESSAGE_LAYOUT[2] - 80 + battle.scrollShift * battle.charWidth, MESSAGE_LAYOUT[3], 20);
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
                if (battle.currentUnit.side == 0) {
                    if (battle.above && battle.aliveCount > 1) {
                        battle.drawTitle();
                        battle.graphics.setColor(16764057);
                        battle.graphics.drawString(battle.message, MESSAGE_LAYOUT[2], MESSAGE_LAYOUT[3], 17);
                    }
                } else if (battle.currentUnit.side == 1 && battle.aliveCount > 1) {
                    battle.drawTitle();
                    battle.graphics.setColor(16776960);
                    battle.graphics.drawString(battle.message, MESSAGE_LAYOUT[2], MESSAGE_LAYOUT[3], 17);
                }
            } else if (battle.actionState == 5 && battle.currentTime - battle.lastTime < 500L) {
                battle.drawTitle();
                battle.graphics.setColor(16777215);
                battle.graphics.drawString(battle.message, MESSAGE_LAYOUT[2], MESSAGE_LAYOUT[3], 17);
            }
        } else if (battle.phase == 3 || battle.phase == 4) {
            battle.drawTitle();
            battle.graphics.setColor(16777215);
            if (battle.battleLog.size() > 0 && battle.messageIndex < battle.battleLog.size()) {
                battle.graphics.drawString((String) battle.battleLog.elementAt(battle.messageIndex),
                        MESSAGE_LAYOUT[2], MESSAGE_LAYOUT[3], 17);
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
                    EffectManager.instance().drawAttackEffect(battle3.graphics, battle3.effectTick, battle3.aliveCount,
                            battle3.actionTable[battle3.actionCount2][1],
                            battle3.currentUnit.targetIndex, battle3.units, battle3.enemies, battle3.overlaySprite,
                            battle3.effectSprite, battle3.frames, battle3.hitFlags);
            } else if (battle3.rowCount == 1 && battle3.aliveCount > 0) {
                EffectManager.instance().drawSkillEffect(battle3.graphics, battle3.aliveCount,
                        battle3.actionTable[battle3.actionCount2][1], battle3.currentUnit.targetIndex, battle3.units,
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
                        Sprite sprite = null;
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
            ((Layer) panelSprite).setPosition(PANEL_X, PANEL_Y);
            panelSprite.paint(graphics);
            switch (frameTick) {
                case 0:
                    for (int i = 0; i < spriteCount; i++) {
                        int idx = i;
                        BattleScene self = this;
                        units[idx].refresh();
                        Character ch = self.units[idx].character;
                        int offset = idx * 60;
                        Object none = null;
                        Character chAlias = ch;
                        Sprite sprite = loadSprite(null, "battle/", ch.imageName, 54, 29);
                        switch (self.units[idx].getState()) {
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
                        ((Layer) sprite).setPosition(STATUS_LAYOUT[0] + offset, STATUS_LAYOUT[1]);
                        sprite.paint(self.graphics);
                        ((Layer) self.bar).setPosition(STATUS_LAYOUT[2] + offset, STATUS_LAYOUT[3]);
                        self.bar.paint(self.graphics);
                        paintNumber(self.graphics, self.digitSprite, ch.getHp(), STATUS_LAYOUT[4] + offset,
                                STATUS_LAYOUT[5], -1, 24);
                        paintNumber(self.graphics, self.digitSprite, self.units[idx].getMaxHp(),
                                STATUS_LAYOUT[6] + offset, STATUS_LAYOUT[7], -1, 24);
                        paintBar(self.graphics, self.barRed, ch.getHp(), self.units[idx].getMaxHp(),
                                STATUS_LAYOUT[8] + offset, STATUS_LAYOUT[9], 52);
                        paintNumber(self.graphics, self.digitSprite, ch.getMp(), STATUS_LAYOUT[10] + offset,
                                STATUS_LAYOUT[11], -1, 24);
                        paintNumber(self.graphics, self.digitSprite, self.units[idx].getMaxMp(),
                                STATUS_LAYOUT[12] + offset, STATUS_LAYOUT[13], -1, 24);
                        paintBar(self.graphics, self.attackSprite, ch.getMp(), self.units[idx].getMaxMp(),
                                STATUS_LAYOUT[14] + offset, STATUS_LAYOUT[15], 52);
                        Vector flagList;
                        if ((flagList = self.units[idx].getStatusEffects()) != null)
                            for (int k = 0; k < flagList.size(); k++) {
                                Flags flag;
                                if ((flag = (Flags) flagList.elementAt(k)) != null && flag.iconFrame >= 0) {
                                    self.bannerSprite.setFrame(flag.iconFrame);
                                    ((Layer) self.bannerSprite).setPosition(
                                            STATUS_LAYOUT[0] + offset + k * ((Layer) self.bannerSprite).getWidth() / 2,
                                            STATUS_LAYOUT[1]);
                                    self.bannerSprite.paint(self.graphics);
                                }
                            }
                    }
                    break;
                case 2:
                    updateLabel();
                    BattleScene self = this;
                    ((Layer) panelSprite).setPosition(PANEL_X, PANEL_Y);
                    self.panelSprite.paint(self.graphics);
                    ((Layer) self.dialogSprite).setPosition(DIALOG_X, DIALOG_Y);
                    self.dialogSprite.paint(self.graphics);
                    if (self.actionQueue.size() > 0) {
                        Graphics gw = self.graphics;
                        Vector vector = self.actionQueue;
                        Sprite icon = self.skillIcon;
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
                        Sprite sprite = icon;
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
                                BattleData g1 = (BattleData) vector1.elementAt(index);
                                int col = k % cols;
                                int row = k / cols;
                                graphics.setColor(16777215);
                                if (sel == index) {
                                    graphics.drawRGB(scene.damageValues, 0, scene.cellWidth,
                                            LIST_LAYOUT[0] + col * colStep, LIST_LAYOUT[1] + row * rowStep,
                                            scene.cellWidth, scene.cellHeight, true);
                                    paintNumber(graphics, scene.cursorHighlight, g1.cost, LIST_LAYOUT[6],
                                            LIST_LAYOUT[7], -1, 24);
                                    graphics.setColor(16763955);
                                    if (scene.lastSelected != sel) {
                                        scene.lastSelected = sel;
                                        scene.pageIndex = 0;
                                        scene.scrollShift = 0;
                                    }
                                }
                                sprite.setFrame(((BattleData) vector1.elementAt(index)).iconFrame);
                                ((Layer) sprite).setPosition(LIST_LAYOUT[2] + col * colStep,
                                        LIST_LAYOUT[3] + row * rowStep);
                                sprite.paint(graphics);
                                if (scene.units[scene.activeIndex].character.getMp() < g1.cost)
                                    graphics.setColor(6710886);
                                graphics.drawString(((BattleData) vector1.elementAt(index)).name,
                                        LIST_LAYOUT[4] + col * colStep, LIST_LAYOUT[5] + row * rowStep, 20);
                            }
                            if (pg > 0) {
                                scene.infoUpDown.setFrame(0);
                                ((Layer) scene.infoUpDown).setPosition(ARROW_LAYOUT[0], ARROW_LAYOUT[1]);
                                scene.infoUpDown.paint(graphics);
                            }
                            if (pg < pages - 1) {
                                scene.infoUpDown.setFrame(1);
                                ((Layer) scene.infoUpDown).setPosition(ARROW_LAYOUT[2], ARROW_LAYOUT[3]);
                                scene.infoUpDown.paint(graphics);
                            }
                        }
                    }
                    break;
                case 3:
                    updateLabel();
                    Graphics gw = graphics;
                    Vector vector = items;
                    Sprite gaugeSprite = BattleScene.this.gaugeSprite;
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
                    Sprite sprite = gaugeSprite;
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
                                        LIST_LAYOUT[0] + col * colStep, LIST_LAYOUT[1] + row * rowStep,
                                        scene.cellWidth, scene.cellHeight, true);
                                graphics.setColor(16763955);
                                if (scene.lastSelected != selected) {
                                    scene.lastSelected = selected;
                                    scene.pageIndex = 0;
                                    scene.scrollShift = 0;
                                }
                            }
                            sprite.setFrame(((SkillData) vector1.elementAt(index)).iconFrame);
                            ((Layer) sprite).setPosition(LIST_LAYOUT[2] + col * colStep,
                                    LIST_LAYOUT[3] + row * rowStep);
                            sprite.paint(graphics);
                            graphics.drawString(((SkillData) vector1.elementAt(index)).name,
                                    LIST_LAYOUT[4] + col * colStep, LIST_LAYOUT[5] + row * rowStep, 20);
                            int intValue = (Integer) (Integer) scene.effects.elementAt(index);
                            paintNumber(graphics, scene.digitSprite, intValue,
                                    LIST_LAYOUT[8] + col * colStep + (cols == 1 ? 20 : 0),
                                    LIST_LAYOUT[9] + row * rowStep, -1, 24);
                        }
                        if (row0 > 0) {
                            scene.infoUpDown.setFrame(0);
                            ((Layer) scene.infoUpDown).setPosition(ARROW_LAYOUT[0], ARROW_LAYOUT[1]);
                            scene.infoUpDown.paint(graphics);
                        }
                        if (row0 < rows - 1) {
                            scene.infoUpDown.setFrame(1);
                            ((Layer) scene.infoUpDown).setPosition(ARROW_LAYOUT[2], ARROW_LAYOUT[3]);
                            scene.infoUpDown.paint(graphics);
                        }
                    }
                    break;
            }
            needsRedraw = false;
        }
        if (Popup.active != null)
            Popup.active.draw(0, 20, 176, 100, 50, graphics, 0, 0, false);
        Viewport.paint(graphics);
        if (pendingStop) {
            graphics.drawImage(backImage, 88 + Viewport.offsetX, 100 + Viewport.offsetY, 3);
            graphics.drawImage(buyReliveImage, 88 + Viewport.offsetX, 65 + Viewport.offsetY, 17);
        }
    }

    private void drawMarker(Sprite sprite, boolean z, int dx, int dy) {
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
        ((Layer) arrowSprite).setPosition(MESSAGE_LAYOUT[0], MESSAGE_LAYOUT[1]);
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
            Flags flag;
            if (!isDefeated(enemies[i]) && ((Layer) enemies[i].sprite).isVisible()
                    && (flagList = enemies[i].getStatusEffects()) != null && flagList.size() > 0)
                if ((flag = (Flags) flagList.elementAt(frameIndex % flagList.size())) != null
                        && flag.iconFrame >= 0) {
                    bannerSprite.setFrame(flag.iconFrame);
                    ((Layer) bannerSprite).setPosition(((Layer) enemies[i].sprite).getX(),
                            enemies[i].getTop() + (enemies[i].getHeight() / 2 + animTick) / 4);
                    bannerSprite.paint(graphics);
                }
        }
    }

    final void drawHeader() {
        ((Layer) background).setPosition(HEADER_LAYOUT[0], HEADER_LAYOUT[1]);
        background.paint(graphics);
        if (phase == 2) {
            graphics.drawRGB(barPixels, 0, barWidth, HEADER_LAYOUT[4], HEADER_LAYOUT[5], barWidth, barHeight, true);
            return;
        }
        if (phase == 1) {
            commandSelect.setFrame(cursorIndex);
            ((Layer) commandSelect).setPosition(HEADER_LAYOUT[2] + cursorIndex * 31, HEADER_LAYOUT[3]);
            commandSelect.paint(graphics);
        }
    }

    private static boolean isDefeated(BattleSlot slot1) {
        if (slot1.getState() == 2) {
            return true;
        }
        return false;
    }

    private static boolean isActive(BattleSlot slot1){
    	if(slot1 == null)
    		return false;
    	if(!slot1.isAnimating())
    		return false;
    	return true;
    }
}
