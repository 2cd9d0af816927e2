package battle;

import current.Actor;
import current.Drawer;
import current.ItemEntry;
import current.Skill;
import app.effect.FrameTimer;
import effect.Overlay;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class BattleScene implements Globals {

    public static BattleScene instance;

    byte state;

    private byte labelType;

    byte actionState;

    private Vector itemList;

    private Vector effects;

    private Vector effects2;

    boolean needsRedraw;

    private byte lastPhase;

    int slotCount;

    int enemyCount;

    BattleUnit[] allies;

    BattleUnit[] enemies;

    private BattleUnit activeUnit;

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

    private long lastTickTime;

    private long currentTime;

    private int[] cursorPixels;

    private int cellWidth = 73;

    private int cellHeight = 16;

    private int[] overlayPixels;

    private int overlayWidth = 176;

    private int overlayHeight = 18;

    private int cardIndex;

    private int itemsPerPage = 6;

    private int cardPage;

    private int pageCount;

    private int gridLeft;

    private int columnSpacing = 5;

    private int currentPage;

    private int clickIndex;

    int frameIndex;

    int[][] cellGrid;

    private boolean[] doneFlags;

    private boolean[] effectActive;

    private boolean[] hasTrail;

    private boolean autoBattle;

    private int[][] damageTable;

    private int[][] digits;

    private boolean hasTrails;

    private int outCount;

    int[][] damageTable2;

    private int messageIndex;

    private Vector battleLog;

    private int expGained;

    private int actionCount2;

    private int battleStep;

    public boolean visible = true;

    Graphics graphics;

    private int fontScale;

    private int charsPerLine;

    private int charWidth;

    private static boolean debugMode;

    private Image bannerImage;

    private Image bottomImage;

    private int scrollPos;

    private long lastScrollTime;

    private long endTime;

    private int bonusExp;

    private int bonusGold;

    final void render(){

        drawBackground();

        drawUnits();

        drawEffects();

        drawPanel();

            if(state == 1){
                drawTitle();
                graphics.setColor(0xffffff);
                switch(labelType){
                    case 0:
                    case 1:
                        graphics.drawString(statusText, Globals.statusPos[2], Globals.statusPos[3], Graphics.HCENTER | Graphics.TOP);
                        break;

                    case 2:
                    case 3:
                    {
                        // Text longer than one line scrolls in from the right, then moves along one character at a time.
                        int strLen;
                        if ((strLen = statusText.length()) <= charsPerLine) {
                            graphics.drawString(statusText, Globals.statusPos[2], Globals.statusPos[3], Graphics.HCENTER | Graphics.TOP);
                        } else if (strLen - scrollPos >= charsPerLine) {
                            graphics.drawSubstring(statusText, scrollPos, charsPerLine - bonusExp, Globals.statusPos[2] - 80 + bonusExp * charWidth, Globals.statusPos[3], Graphics.LEFT | Graphics.TOP);
                        } else if (scrollPos < strLen) {
                            graphics.drawSubstring(statusText, scrollPos, strLen - scrollPos - bonusExp, Globals.statusPos[2] - 80 + bonusExp * charWidth, Globals.statusPos[3], Graphics.LEFT | Graphics.TOP);
                        }
                        endTime = System.currentTimeMillis();
                        if (endTime - lastScrollTime > 300 + (scrollPos == 0 ? (bonusExp == 0) ? 1700 : 0 : 0)) {
                            lastScrollTime = endTime;
                            if (--bonusExp < 0) {
                                bonusExp = 0;
                                ++scrollPos;
                            }
                            if (scrollPos >= strLen + 3) {
                                scrollPos = 0;
                                bonusExp = charsPerLine - 1;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            else if(state == 2){
                // During the action-execution state, draw the label text according to the sub-state.
                if(actionState == 2){
                    if(activeUnit.selectState == 0){
                        if(autoBattle && countdown > 1){
                            drawTitle();
                            graphics.setColor(0xffcc99);
                            graphics.drawString(statusText, Globals.statusPos[2], Globals.statusPos[3], Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                    else if(activeUnit.selectState == 1 && countdown > 1){
                        drawTitle();
                        graphics.setColor(0xffff00);
                        graphics.drawString(statusText, Globals.statusPos[2], Globals.statusPos[3], Graphics.HCENTER | Graphics.TOP);
                    }
                }
                else if(actionState == 5 && currentTime - lastTickTime < 500L){
                    drawTitle();
                    graphics.setColor(0xffffff);
                    graphics.drawString(statusText, Globals.statusPos[2], Globals.statusPos[3], Graphics.HCENTER | Graphics.TOP);
                }
            } else if (state == 3 || state == 4) {

                drawTitle();
                graphics.setColor(0xffffff);
                if (battleLog.size() > 0 && messageIndex < battleLog.size()) {
                    graphics.drawString((String) battleLog.elementAt(messageIndex), Globals.statusPos[2], Globals.statusPos[3], Graphics.HCENTER | Graphics.TOP);
                }
            }
            if (state == 1) {
                switch (labelType) {
                    case 0: {
                        drawCursor(allies[activeAllyIndex].body, false, 0, 0);
                        break;
                    }
                    case 1: {
                        drawCursor(allies[activeAllyIndex].body, true, 0, 0);
                        switch (actionType) {
                            case 1:
                            case 3: {
                                drawCursor(allies[activeEnemyIndex].body, false, -5, 5);
                                break;
                            }
                            case 2:
                            case 4: {
                                for (int i2 = 0; i2 < slotCount; ++i2) {
                                    drawCursor(allies[i2].body, false, -5, 5);
                                }
                                break;
                            }
                            case 5: {
                                drawCursor(enemies[activeEnemyIndex].body, false, 0, 15);
                                break;
                            }
                            case 6: {
                                for (int i2 = 0; i2 < enemyCount; ++i2) {
                                    if (!isStunned(enemies[i2]) && ((Layer)enemies[i2].body).isVisible()) {
                                        drawCursor(enemies[i2].body, false, 0, 15);
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 2: {
                        drawCursor(allies[activeAllyIndex].body, false, 0, 0);
                        break;
                    }
                    case 3: {
                        drawCursor(allies[activeAllyIndex].body, false, 0, 0);
                        break;
                    }
                    default:
                        break;
                }
            }
            if(state == 2){
                if(drawMode == 0){
                    if(countdown > 0){
                        SpriteCache.get().draw(graphics, battleStep, countdown, cellGrid[frameIndex][1], activeUnit.level, allies, enemies, backSprite2, effectSprite, damageTable2, effectActive);
                    }
                }
                else if(drawMode == 1 && countdown > 0){
                    SpriteCache.get().draw(graphics, countdown, cellGrid[frameIndex][1], activeUnit.level, allies, enemies, effectSprites, effectSprite, damageTable2, effectActive);
                }
                if(hasTrails){
                    for(int i = 0; i < outCount; i++){
                        if(hasTrail[i]){
                            int[] entry = damageTable[i];
                            int[] digitFrames = digits[i];
                            Sprite numberSprite = null;
                            if(entry[0] >= 0){
                                numberSprite = defendIcon;
                            }
                            else if(entry[0] < 0){
                                numberSprite = backSprite;
                            }
                            if(autoBattle){
                                numberSprite = guardSprite;
                            }
                            int[] offsets;
                            if((offsets = lookupPattern(entry[3], entry[4])) != null){
                                // Digits are drawn right to left, each lifted by its own bounce offset.
                                for(int j = entry[3]; j >= 1; j--){
                                    int gap = 0;
                                    int width = ((Layer)numberSprite).getWidth() * j;
                                    paintNumber(graphics, numberSprite, digitFrames[j], entry[1] - width, entry[2] - offsets[j - 1] * 3, 0, 24);
                                }
                            }
                        }
                        else{
                            int[] entry = damageTable[i];
                            int[] offsets;
                            if((offsets = lookupPattern(0, entry[4])) != null){
                                ((Layer)arrow).setPosition(entry[1] - ((Layer)arrow).getWidth() / 2, entry[2] - offsets[0] * 3);
                                arrow.paint(graphics);
                            }
                        }
                    }
                }
                // Apply fade to killed enemies.

                for(int i = 0; i < enemyCount; i++){
                    if(doneFlags[i]){
                        damageTable2[i] = fadeAlpha(damageTable2[i], 50);
                        graphics.drawRGB(damageTable2[i], 0, ((Layer)enemies[i].body).getWidth(), ((Layer)enemies[i].body).getX(), ((Layer)enemies[i].body).getY(), ((Layer)enemies[i].body).getWidth(), ((Layer)enemies[i].body).getHeight(), true);
                    }
                }
            }

        if (needsRedraw) {
            ((Layer)confirmFrame).setPosition(frameX, frameY);
            confirmFrame.paint(graphics);
            switch (lastPhase) {
                case (0): {
                    int i = 0;
                    while (i < slotCount) {
                        allies[i].update();
                        final Actor actorAlias = allies[i].actor;
                        final int offX = i * 60;
                        // Draw the ally's portrait, its frame chosen by the unit's state.
                        Sprite portrait = loadSprite(null, "battle/", actorAlias.name, 54, 29);
                        switch (allies[i].kind()) {
                            case 0: {
                                portrait.setFrame(0);
                                break;
                            }
                            case 1: {
                                portrait.setFrame(2);
                                break;
                            }
                            case 2: {
                                portrait.setFrame(3);
                                break;
                            }
                            case 3: {
                                portrait.setFrame(1);
                                break;
                            }
                            default:
                                break;
                        }
                        ((Layer)portrait).setPosition(allyPos[0] + offX, allyPos[1]);
                        portrait.paint(graphics);
                        ((Layer)bar).setPosition(allyPos[2] + offX, allyPos[3]);
                        bar.paint(graphics);
                        paintNumber(graphics, attackIcon, actorAlias.maxHp(), allyPos[4] + offX, allyPos[5], -1, 24);
                        paintNumber(graphics, attackIcon, allies[i].hp(), allyPos[6] + offX, allyPos[7], -1, 24);
                        // Draw HP bar using barRed as the progressive fill texture.
                        paintGauge(graphics, barRed, actorAlias.maxHp(), allies[i].hp(), allyPos[8] + offX, allyPos[9], 52);
                        paintNumber(graphics, attackIcon, actorAlias.maxMp(), allyPos[10] + offX, allyPos[11], -1, 24);
                        paintNumber(graphics, attackIcon, allies[i].mp(), allyPos[12] + offX, allyPos[13], -1, 24);
                        // Draw MP bar using barBlue as the progressive fill texture.
                        paintGauge(graphics, barBlue, actorAlias.maxMp(), allies[i].mp(), allyPos[14] + offX, allyPos[15], 52);
                        // Draw buff / status icon list.
                        final Vector buffs = allies[i].drawers();
                        if (buffs != null) {
                            for (int b = 0; b < buffs.size(); b++) {
                                final Drawer buff = (Drawer)buffs.elementAt(b);
                                if (buff == null || buff.frame < 0) {
                                    continue;
                                }
                                highlight.setFrame(buff.frame);
                                ((Layer)highlight).setPosition(allyPos[0] + offX + (b * ((Layer)highlight).getWidth() / 2), allyPos[1]);
                                highlight.paint(graphics);
                            }
                        }
                        ++i;
                    }
                    break;
                }

                case (2):{
                    updateLabel();
                    ((Layer)confirmFrame).setPosition(frameX, frameY);
                    confirmFrame.paint(graphics);
                    ((Layer)hintSprite).setPosition(hintX, hintY);
                    hintSprite.paint(graphics);
                    if (effects2.size() > 0) {
                        // Number of entries on the shown page; the last page may be partly filled.
                        int onPage;
                        if (currentPage == clickIndex - 1) {
                            if (effects2.size() % columnSpacing != 0) {
                                onPage = effects2.size() % columnSpacing;
                            } else {
                                onPage = columnSpacing;
                            }
                        } else {
                            onPage = columnSpacing;
                        }
                        for (int k = 0; k < onPage; k++) {
                            int index = currentPage * columnSpacing + k;
                            Skill skill = (Skill) effects2.elementAt(index);
                            int col = k % fontScale;
                            int row = k / fontScale;
                            graphics.setColor(0xffffff);
                            if (gridLeft == index) {
                                graphics.drawRGB(cursorPixels, 0, cellWidth, gridPos[0] + col * 88, gridPos[1] + row * 19, cellWidth, cellHeight, true);
                                paintNumber(graphics, costIcon, skill.cost, gridPos[6], gridPos[7], -1, 24);
                                graphics.setColor(0xffcc33);
                                if (bonusGold != gridLeft) {
                                    bonusGold = gridLeft;
                                    scrollPos = 0;
                                    bonusExp = 0;
                                }
                            }
                            shadow.setFrame(skill.icon);
                            ((Layer)shadow).setPosition(gridPos[2] + col * 88, gridPos[3] + row * 19);
                            shadow.paint(graphics);
                            // Grey out skills the active ally cannot afford.
                            if (allies[activeAllyIndex].actor.maxMp() < skill.cost) {
                                graphics.setColor(0x666666);
                            }
                            graphics.drawString(skill.name, gridPos[4] + col * 88, gridPos[5] + row * 19, Graphics.LEFT | Graphics.TOP);
                        }
                        if (currentPage > 0) {
                            crossHair.setFrame(0);
                            ((Layer)crossHair).setPosition(arrowPos[0], arrowPos[1]);
                            crossHair.paint(graphics);
                        }
                        if (currentPage < clickIndex - 1) {
                            crossHair.setFrame(1);
                            ((Layer)crossHair).setPosition(arrowPos[2], arrowPos[3]);
                            crossHair.paint(graphics);
                        }
                    }
                    break;
                }
                case (3): {
                    updateLabel();
                    if (itemList.size() > 0) {
                        int onPage;
                        if (cardPage == pageCount - 1) {
                            if (itemList.size() % itemsPerPage != 0) {
                                onPage = itemList.size() % itemsPerPage;
                            } else {
                                onPage = itemsPerPage;
                            }
                        } else {
                            onPage = itemsPerPage;
                        }
                        for (int k = 0; k < onPage; k++) {
                            int index = cardPage * itemsPerPage + k;
                            int col = k % fontScale;
                            int row = k / fontScale;
                            graphics.setColor(0xffffff);
                            if (cardIndex == index) {
                                graphics.drawRGB(cursorPixels, 0, cellWidth, gridPos[0] + col * 88, gridPos[1] + row * 19, cellWidth, cellHeight, true);
                                graphics.setColor(0xffcc33);
                                if (bonusGold != cardIndex) {
                                    bonusGold = cardIndex;
                                    scrollPos = 0;
                                    bonusExp = 0;
                                }
                            }
                            itemIcon.setFrame(((ItemEntry) itemList.elementAt(index)).icon);
                            ((Layer)itemIcon).setPosition(gridPos[2] + col * 88, gridPos[3] + row * 19);
                            itemIcon.paint(graphics);
                            graphics.drawString(((ItemEntry) itemList.elementAt(index)).name, gridPos[4] + col * 88, gridPos[5] + row * 19, Graphics.LEFT | Graphics.TOP);
                            // Quantity held of this item.
                            int count = ((Integer) effects.elementAt(index)).intValue();
                            paintNumber(graphics, attackIcon, count, gridPos[8] + col * 88 + (fontScale == 1 ? 20 : 0), gridPos[9] + row * 19, -1, 24);
                        }
                        if (cardPage > 0) {
                            crossHair.setFrame(0);
                            ((Layer)crossHair).setPosition(arrowPos[0], arrowPos[1]);
                            crossHair.paint(graphics);
                        }
                        if (cardPage < pageCount - 1) {
                            crossHair.setFrame(1);
                            ((Layer)crossHair).setPosition(arrowPos[2], arrowPos[3]);
                            crossHair.paint(graphics);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            needsRedraw = false;
        }
        if (Overlay.instance != null) {
            Overlay.instance.draw(0, 20, 176, 100, 50, graphics, 0, 0, false);
        }
        FrameTimer.draw(graphics);
        if (debugMode) {
            graphics.drawImage(bannerImage, 88 + FrameTimer.offsetX, 100 + FrameTimer.offsetY, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(bottomImage, 88 + FrameTimer.offsetX, 65 + FrameTimer.offsetY, Graphics.HCENTER | Graphics.TOP);
        }
    }
    
    // Draw a fixed-size cursor aligned to the target body sprite.

    private void drawCursor(Sprite sprite, boolean offset, int dx, int dy){
        int x = ((Layer)sprite).getX() + (((Layer)sprite).getWidth() - ((Layer)cursor).getWidth()) / 2 + dx;
        int y = ((Layer)sprite).getY() - dy;
        cursor.setFrame(offset ? 1 : 0);
        ((Layer)cursor).setPosition(x, y);
        cursor.paint(graphics);
    }

    public final void drawBackground(){
        background.paint(graphics);
    }

    // Draw the frame behind the status label.

    public final void drawTitle(){

        ((Layer)hitEffect).setPosition(Globals.statusPos[0], Globals.statusPos[1]);
        hitEffect.paint(graphics);

    }

    public final void drawUnits(){
        for(int i = 0; i < slotCount; i++){
            if(isActive(allies[i])){
                allies[i].body.nextFrame();
            }
            allies[i].body.paint(graphics);
        }
    }

    public final void drawEffects(){
        int i = 0;
        // Draw enemy sprites.
        while(i < enemyCount){
            enemies[i].body.paint(graphics);
            i++;
        }

        int j = 0;
        // Draw one status icon per standing enemy, cycling through its list.
        while(j < enemyCount){
            if(!isStunned(enemies[j]) && (((Layer)enemies[j].body).isVisible())){
                Vector myV;
                if((myV = enemies[j].drawers()) != null && (myV.size() > 0)){
                    Drawer myD;
                    if((myD = (Drawer)myV.elementAt(actionCount2 % myV.size())) != null){
                        if(myD.frame >= 0){
                            highlight.setFrame(myD.frame);
                            ((Layer)highlight).setPosition(((Layer)enemies[j].body).getX(), enemies[j].y() + ((enemies[j].height() / 2 + expGained) / 4));
                            highlight.paint(graphics);
                        }
                    }
                }
            }
            j++;
        }
    }

    final void drawPanel(){

        ((Layer)commandBottom).setPosition(Globals.barPos[0], Globals.barPos[1]);
        commandBottom.paint(graphics);

        if(state == 2){

            graphics.drawRGB(overlayPixels, 0, overlayWidth, Globals.barPos[4], Globals.barPos[5], overlayWidth, overlayHeight, true);

        }
        else if(state == 1){

            bottomBanner.setFrame(actionCount);
            ((Layer)bottomBanner).setPosition(barPos[2] + (actionCount * 31), barPos[3]);
            bottomBanner.paint(graphics);
        }
    }

    private static boolean isStunned(BattleUnit unit){
        if(unit.kind() == 2){
            return true;
        }
        return false;
    }

    private static boolean isActive(BattleUnit unit){
        if (unit == null) {
            return false;
        }
        if(!unit.isAlive()){
            return false;
        }
        return true;
    }


}
