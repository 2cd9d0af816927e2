package app.battle;

import current.Bits;
import current.Item;
import current.Skill;
import current.UnitData;
import effects.MessageOverlay;
import effects.ScreenShake;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Battle screen controller.
 */
public final class BattleActionController implements BattleLayout {
    private static final byte STATE_MENU = 1;
    private static final byte STATE_EXECUTE = 2;

    public static BattleActionController instance;
    byte state;
    private byte commandType;
    byte subState;
    private Vector itemList;
    private Vector itemCounts;
    private Vector skillList;
    boolean dirty;
    private byte panelMode;
    int allyCount;
    int monsterCount;
    BattleSlot[] allies;
    BattleSlot[] enemies;
    private BattleSlot activeUnit;
    private Sprite attackSprite;
    private Sprite commandSelectSprite;
    private Sprite cursorSprite;
    Sprite backdropSprite;
    private Sprite mpBarSprite;
    private Sprite hpBarSprite;
    private Sprite costDigitSprite;
    private Sprite digitSprite;
    private Sprite positiveDigitSprite;
    private Sprite specialDigitSprite;
    private Sprite negativeDigitSprite;
    private Sprite missSprite;
    private Sprite statusFrameSprite;
    private Sprite panelSprite;
    private Sprite expSprite;
    private Sprite listPanelSprite;
    private Sprite itemIconSprite;
    private Sprite skillIconSprite;
    private Sprite stateIconSprite;
    private Sprite arrowSprite;
    private Sprite effectSprite;
    private Sprite singleEffectSprite;
    private Sprite[] effectSprites;
    private int effectStep;
    private int activeIndex;
    private int activeAllyIndex;
    private int targetIndex;
    private int targetMode;
    private int effectType;
    private String message;
    private long startTime;
    private long currentTime;
    private int[] highlightPixels;
    private int highlightWidth = 73;
    private int highlightHeight = 16;
    private int[] buffer;
    private int bufferWidth = 176;
    private int bufferHeight = 18;
    private int itemCursor;
    private int itemsPerPage = 6;
    private int itemPage;
    private int itemPageCount;
    private int skillCursor;
    private int skillsPerPage = 5;
    private int skillPage;
    private int skillPageCount;
    int actionIndex;
    int[][] actionTable;
    private boolean[] fadingEnemies;
    private boolean[] enemyFlags;
    private boolean[] popupIsNumber;
    private boolean specialHit;
    private int[][] damageTable;
    private int[][] digits;
    private boolean popupsVisible;
    private int popupCount;
    int[][] enemyPixels;
    private int messageIndex;
    private Vector log;
    private int animationTick;
    private int animFrame;
    private int effectTick;
    public boolean active = true;
    Graphics graphics;
    private int layoutMode;
    private int charsPerLine;
    private int fontWidth;
    private static boolean debugEnabled;
    private Image backImage;
    private Image frontImage;
    private int scrollOffset;
    private long lastScrollTime;
    private long scrollClock;
    private int scrollPad;
    private int scrollItem;

    /**
     * Draws the whole battle screen.
     */
    final void paint() {
        paintBackdrop();
        paintAllies();
        paintEnemies();
        paintHeader();
        if (state == STATE_MENU) {
            paintNameBox();
            graphics.setColor(16777215);
            switch (commandType) {
                case 0:
                case 1:
                    graphics.drawString(message, BattleLayout.MESSAGE_POS[2], BattleLayout.MESSAGE_POS[3], 17);
                    break;
                case 2:
                case 3:
                    {
                        // messages longer than one line scroll sideways
                        int length;
                        if ((length = message.length()) <= charsPerLine) {
                            graphics.drawString(message, BattleLayout.MESSAGE_POS[2], BattleLayout.MESSAGE_POS[3], 17);
                        } else if (length - scrollOffset >= charsPerLine) {
                            graphics.drawSubstring(message, scrollOffset, charsPerLine - scrollPad,
                                    BattleLayout.MESSAGE_POS[2] - 80 + scrollPad * fontWidth, BattleLayout.MESSAGE_POS[3],
                                    20);
                        } else if (scrollOffset < length) {
                            graphics.drawSubstring(message, scrollOffset, length - scrollOffset - scrollPad,
                                    BattleLayout.MESSAGE_POS[2] - 80 + scrollPad * fontWidth, BattleLayout.MESSAGE_POS[3],
                                    20);
                        }
                        scrollClock = System.currentTimeMillis();
                        if (scrollClock - lastScrollTime > 300 + (scrollOffset == 0 ? scrollPad == 0 ? 1700 : 0 : 0)) {
                            lastScrollTime = scrollClock;
                            if (--scrollPad < 0) {
                                scrollPad = 0;
                                scrollOffset++;
                            }
                            if (scrollOffset >= length + 3) {
                                scrollOffset = 0;
                                scrollPad = charsPerLine - 1;
                            }
                        }
                        break;
                    }
                default:
                    break;
            }
        } else if (state == STATE_EXECUTE) {
            if (subState == 2) {
                if (activeUnit.kind == 0) {
                    if (specialHit && effectStep > 1) {
                        paintNameBox();
                        graphics.setColor(16764057);
                        graphics.drawString(message, BattleLayout.MESSAGE_POS[2], BattleLayout.MESSAGE_POS[3], 17);
                    }
                } else if (activeUnit.kind == 1 && effectStep > 1) {
                    paintNameBox();
                    graphics.setColor(16776960);
                    graphics.drawString(message, BattleLayout.MESSAGE_POS[2], BattleLayout.MESSAGE_POS[3], 17);
                }
            } else if (subState == 5 && currentTime - startTime < 500L) {
                paintNameBox();
                graphics.setColor(16777215);
                graphics.drawString(message, BattleLayout.MESSAGE_POS[2], BattleLayout.MESSAGE_POS[3], 17);
            }
        } else if (state == 3 || state == 4) {
            paintNameBox();
            graphics.setColor(16777215);
            if (log.size() > 0 && messageIndex < log.size()) {
                graphics.drawString((String) log.elementAt(messageIndex), BattleLayout.MESSAGE_POS[2],
                        BattleLayout.MESSAGE_POS[3], 17);
            }
        }
        if (state == STATE_MENU) {
            switch (commandType) {
                case 0:
                    paintCursor(allies[activeAllyIndex].sprite, false, 0, 0);
                    break;
                case 1:
                    paintCursor(allies[activeAllyIndex].sprite, true, 0, 0);
                    switch (targetMode) {
                        case 1:
                        case 3:
                            paintCursor(allies[targetIndex].sprite, false, -5, 5);
                            break;
                        case 2:
                        case 4:
                            for (int i = 0; i < allyCount; i++) {
                                paintCursor(allies[i].sprite, false, -5, 5);
                            }
                            break;
                        case 5:
                            paintCursor(enemies[targetIndex].sprite, false, 0, 15);
                            break;
                        case 6:
                            for (int i = 0; i < monsterCount; i++) {
                                if (!isStunned(enemies[i]) && enemies[i].sprite.isVisible()) {
                                    paintCursor(enemies[i].sprite, false, 0, 15);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    paintCursor(allies[activeAllyIndex].sprite, false, 0, 0);
                    break;
                case 3:
                    paintCursor(allies[activeAllyIndex].sprite, false, 0, 0);
                    break;
                default:
                    break;
            }
        }
        if (state == STATE_EXECUTE) {
            if (effectType == 0) {
                if (effectStep > 0) {
                    BattleAnimator.getInstance().paintAnimation(graphics, effectTick, effectStep,
                            actionTable[actionIndex][1], activeUnit.target, allies, enemies, singleEffectSprite,
                            effectSprite, enemyPixels, enemyFlags);
                }
            } else if (effectType == 1 && effectStep > 0) {
                BattleAnimator.getInstance().paintAnimationFrames(graphics, effectStep, actionTable[actionIndex][1],
                        activeUnit.target, allies, enemies, effectSprites, effectSprite, enemyPixels, enemyFlags);
            }
            if (popupsVisible) {
                for (int i = 0; i < popupCount; i++) {
                    if (popupIsNumber[i]) {
                        int[] popup = damageTable[i];
                        int[] digitFrames = digits[i];
                        Sprite sprite = null;
                        if (popup[0] >= 0) {
                            sprite = positiveDigitSprite;
                        } else if (popup[0] < 0) {
                            sprite = negativeDigitSprite;
                        }
                        if (specialHit) {
                            sprite = specialDigitSprite;
                        }
                        int[] offsets;
                        if ((offsets = getFrameIndices(popup[3], popup[4])) != null) {
                            for (int digit = popup[3]; digit >= 1; digit--) {
                                int width = sprite.getWidth() * digit;
                                drawNumber(graphics, sprite, digitFrames[digit], popup[1] - width,
                                        popup[2] - offsets[digit - 1] * 3, 0, 24);
                            }
                        }
                    } else {
                        int[] popup = damageTable[i];
                        int[] offsets;
                        if ((offsets = getFrameIndices(0, popup[4])) != null) {
                            missSprite.setPosition(popup[1] - missSprite.getWidth() / 2, popup[2] - offsets[0] * 3);
                            missSprite.paint(graphics);
                        }
                    }
                }
            }
            for (int i = 0; i < monsterCount; i++) {
                if (fadingEnemies[i]) {
                    enemyPixels[i] = fadeAlpha(enemyPixels[i], 50);
                    graphics.drawRGB(enemyPixels[i], 0, enemies[i].sprite.getWidth(), enemies[i].sprite.getX(),
                            enemies[i].sprite.getY(), enemies[i].sprite.getWidth(),
                            enemies[i].sprite.getHeight(), true);
                }
            }
        }
        if (dirty) {
            panelSprite.setPosition(BattleLayout.PANEL_X, BattleLayout.PANEL_Y);
            panelSprite.paint(graphics);
            switch (panelMode) {
                case 0:
                    for (int i = 0; i < allyCount; i++) {
                        allies[i].refresh();
                        UnitData data = allies[i].data;
                        int offset = i * 60;
                        Sprite sprite = createSprite(null, "battle/", data.imageName, 54, 29);
                        switch (allies[i].getStatus()) {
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
                                break;
                            default:
                                break;
                        }
                        sprite.setPosition(BattleLayout.STATUS_POS[0] + offset, BattleLayout.STATUS_POS[1]);
                        sprite.paint(graphics);
                        statusFrameSprite.setPosition(BattleLayout.STATUS_POS[2] + offset, BattleLayout.STATUS_POS[3]);
                        statusFrameSprite.paint(graphics);
                        drawNumber(graphics, digitSprite, data.getHp(), BattleLayout.STATUS_POS[4] + offset,
                                BattleLayout.STATUS_POS[5], -1, 24);
                        drawNumber(graphics, digitSprite, allies[i].getMaxHp(), BattleLayout.STATUS_POS[6] + offset,
                                BattleLayout.STATUS_POS[7], -1, 24);
                        drawBar(graphics, hpBarSprite, data.getHp(), allies[i].getMaxHp(),
                                BattleLayout.STATUS_POS[8] + offset, BattleLayout.STATUS_POS[9], 52);
                        drawNumber(graphics, digitSprite, data.getMp(), BattleLayout.STATUS_POS[10] + offset,
                                BattleLayout.STATUS_POS[11], -1, 24);
                        drawNumber(graphics, digitSprite, allies[i].getMaxMp(), BattleLayout.STATUS_POS[12] + offset,
                                BattleLayout.STATUS_POS[13], -1, 24);
                        drawBar(graphics, mpBarSprite, data.getMp(), allies[i].getMaxMp(),
                                BattleLayout.STATUS_POS[14] + offset, BattleLayout.STATUS_POS[15], 52);
                        Vector states;
                        if ((states = allies[i].getStates()) != null) {
                            for (int j = 0; j < states.size(); j++) {
                                Bits stateEntry;
                                if ((stateEntry = (Bits) states.elementAt(j)) != null && stateEntry.iconFrame >= 0) {
                                    stateIconSprite.setFrame(stateEntry.iconFrame);
                                    stateIconSprite.setPosition(
                                            BattleLayout.STATUS_POS[0] + offset + j * stateIconSprite.getWidth() / 2,
                                            BattleLayout.STATUS_POS[1]);
                                    stateIconSprite.paint(graphics);
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    {
                        prepareListPage();
                        panelSprite.setPosition(BattleLayout.PANEL_X, BattleLayout.PANEL_Y);
                        panelSprite.paint(graphics);
                        listPanelSprite.setPosition(BattleLayout.LIST_PANEL_X, BattleLayout.LIST_PANEL_Y);
                        listPanelSprite.paint(graphics);
                        if (skillList.size() > 0) {
                            int count;
                            if (skillPage == skillPageCount - 1) {
                                if (skillList.size() % skillsPerPage != 0) {
                                    count = skillList.size() % skillsPerPage;
                                } else {
                                    count = skillsPerPage;
                                }
                            } else {
                                count = skillsPerPage;
                            }
                            for (int i = 0; i < count; i++) {
                                int index = skillPage * skillsPerPage + i;
                                Skill skill = (Skill) skillList.elementAt(index);
                                int column = i % layoutMode;
                                int row = i / layoutMode;
                                graphics.setColor(16777215);
                                if (skillCursor == index) {
                                    graphics.drawRGB(highlightPixels, 0, highlightWidth,
                                            BattleLayout.LIST_POS[0] + column * 88, BattleLayout.LIST_POS[1] + row * 19,
                                            highlightWidth, highlightHeight, true);
                                    drawNumber(graphics, costDigitSprite, skill.mpCost, BattleLayout.LIST_POS[6],
                                            BattleLayout.LIST_POS[7], -1, 24);
                                    graphics.setColor(16763955);
                                    if (scrollItem != skillCursor) {
                                        scrollItem = skillCursor;
                                        scrollOffset = 0;
                                        scrollPad = 0;
                                    }
                                }
                                skillIconSprite.setFrame(((Skill) skillList.elementAt(index)).icon);
                                skillIconSprite.setPosition(BattleLayout.LIST_POS[2] + column * 88,
                                        BattleLayout.LIST_POS[3] + row * 19);
                                skillIconSprite.paint(graphics);
                                if (allies[activeAllyIndex].data.getMp() < skill.mpCost) {
                                    graphics.setColor(6710886);
                                }
                                graphics.drawString(((Skill) skillList.elementAt(index)).name,
                                        BattleLayout.LIST_POS[4] + column * 88, BattleLayout.LIST_POS[5] + row * 19, 20);
                            }
                            if (skillPage > 0) {
                                arrowSprite.setFrame(0);
                                arrowSprite.setPosition(BattleLayout.PAGE_ARROW_POS[0], BattleLayout.PAGE_ARROW_POS[1]);
                                arrowSprite.paint(graphics);
                            }
                            if (skillPage < skillPageCount - 1) {
                                arrowSprite.setFrame(1);
                                arrowSprite.setPosition(BattleLayout.PAGE_ARROW_POS[2], BattleLayout.PAGE_ARROW_POS[3]);
                                arrowSprite.paint(graphics);
                            }
                        }
                        break;
                    }
                case 3:
                    {
                        prepareListPage();
                        if (itemList.size() > 0) {
                            int count;
                            if (itemPage == itemPageCount - 1) {
                                if (itemList.size() % itemsPerPage != 0) {
                                    count = itemList.size() % itemsPerPage;
                                } else {
                                    count = itemsPerPage;
                                }
                            } else {
                                count = itemsPerPage;
                            }
                            for (int i = 0; i < count; i++) {
                                int index = itemPage * itemsPerPage + i;
                                int column = i % layoutMode;
                                int row = i / layoutMode;
                                graphics.setColor(16777215);
                                if (itemCursor == index) {
                                    graphics.drawRGB(highlightPixels, 0, highlightWidth,
                                            BattleLayout.LIST_POS[0] + column * 88, BattleLayout.LIST_POS[1] + row * 19,
                                            highlightWidth, highlightHeight, true);
                                    graphics.setColor(16763955);
                                    if (scrollItem != itemCursor) {
                                        scrollItem = itemCursor;
                                        scrollOffset = 0;
                                        scrollPad = 0;
                                    }
                                }
                                itemIconSprite.setFrame(((Item) itemList.elementAt(index)).icon);
                                itemIconSprite.setPosition(BattleLayout.LIST_POS[2] + column * 88,
                                        BattleLayout.LIST_POS[3] + row * 19);
                                itemIconSprite.paint(graphics);
                                graphics.drawString(((Item) itemList.elementAt(index)).name,
                                        BattleLayout.LIST_POS[4] + column * 88, BattleLayout.LIST_POS[5] + row * 19, 20);
                                int itemCount = ((Integer) itemCounts.elementAt(index)).intValue();
                                drawNumber(graphics, digitSprite, itemCount,
                                        BattleLayout.LIST_POS[8] + column * 88 + (layoutMode == 1 ? 20 : 0),
                                        BattleLayout.LIST_POS[9] + row * 19, -1, 24);
                            }
                            if (itemPage > 0) {
                                arrowSprite.setFrame(0);
                                arrowSprite.setPosition(BattleLayout.PAGE_ARROW_POS[0], BattleLayout.PAGE_ARROW_POS[1]);
                                arrowSprite.paint(graphics);
                            }
                            if (itemPage < itemPageCount - 1) {
                                arrowSprite.setFrame(1);
                                arrowSprite.setPosition(BattleLayout.PAGE_ARROW_POS[2], BattleLayout.PAGE_ARROW_POS[3]);
                                arrowSprite.paint(graphics);
                            }
                        }
                        break;
                    }
                default:
                    break;
            }
            dirty = false;
        }
        if (MessageOverlay.instance != null) {
            MessageOverlay.instance.paint(0, 20, 176, 100, 50, graphics, 0, 0, false);
        }
        ScreenShake.apply(graphics);
        if (debugEnabled) {
            graphics.drawImage(backImage, 88 + ScreenShake.offsetX, 100 + ScreenShake.offsetY, 3);
            graphics.drawImage(frontImage, 88 + ScreenShake.offsetX, 65 + ScreenShake.offsetY, 17);
        }
    }

    /**
     * Draws the selection cursor centred above a sprite.
     */
    private void paintCursor(Sprite sprite, boolean selected, int offsetX, int yOffset) {
        int x = sprite.getX() + (sprite.getWidth() - cursorSprite.getWidth()) / 2 + offsetX;
        int y = sprite.getY() - yOffset;
        cursorSprite.setFrame(selected ? 1 : 0);
        cursorSprite.setPosition(x, y);
        cursorSprite.paint(graphics);
    }

    public final void paintBackdrop() {
        backdropSprite.paint(graphics);
    }

    /**
     * Draws the message box background.
     */
    public final void paintNameBox() {
        expSprite.setPosition(BattleLayout.MESSAGE_POS[0], BattleLayout.MESSAGE_POS[1]);
        expSprite.paint(graphics);
    }

    /**
     * Draws all allies, advancing the animation of the active ones.
     */
    public final void paintAllies() {
        for (int i = 0; i < allyCount; i++) {
            if (isReady(allies[i])) {
                allies[i].sprite.nextFrame();
            }
            allies[i].sprite.paint(graphics);
        }
    }

    /**
     * Draws all enemies and their state icons.
     */
    public final void paintEnemies() {
        int i;
        for (i = 0; i < monsterCount; i++) {
            enemies[i].sprite.paint(graphics);
        }

        for (i = 0; i < monsterCount; i++) {
            if (!isStunned(enemies[i]) && enemies[i].sprite.isVisible()) {
                Vector states = enemies[i].getStates();
                if (states != null && states.size() > 0) {
                    Bits state = (Bits) states.elementAt(animFrame % states.size());
                    if (state != null && state.iconFrame >= 0) {
                        stateIconSprite.setFrame(state.iconFrame);
                        stateIconSprite.setPosition(enemies[i].sprite.getX(), enemies[i].getBaseY() + (enemies[i].getHeight() / 2 + animationTick) / 4);
                        stateIconSprite.paint(graphics);
                    }
                }
            }
        }
    }

    /**
     * Draws header bars and menu highlight.
     */
    final void paintHeader() {
        attackSprite.setPosition(BattleLayout.HEADER_POS[0], BattleLayout.HEADER_POS[1]);
        attackSprite.paint(graphics);
        if (state == STATE_EXECUTE) {
            graphics.drawRGB(buffer, 0, bufferWidth, BattleLayout.HEADER_POS[4], BattleLayout.HEADER_POS[5], bufferWidth, bufferHeight, true);
        } else if (state == STATE_MENU) {
            commandSelectSprite.setFrame(activeIndex);
            commandSelectSprite.setPosition(BattleLayout.HEADER_POS[2] + activeIndex * 31, BattleLayout.HEADER_POS[3]);
            commandSelectSprite.paint(graphics);
        }
    }

    /**
     * Returns true if the slot's status is 2.
     */
    private static boolean isStunned(BattleSlot ally) {
        return ally.getStatus() == 2;
    }

    /**
     * Returns true if the slot exists and is active.
     */
    private static boolean isReady(BattleSlot unit) {
        if (unit == null) {
            return false;
        } else if (!unit.isActive()) {
            return false;
        } else {
            return true;
        }
    }
}
