package battle;

import current.ItemSource;
import current.RPGMIDlet;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class BattleScene implements Globals
{
    public static BattleScene instance;

    // ===== 游戏状态 =====
    byte state;
    byte actionState;

    private int[] cursorPixels;

    private Vector itemList;
    private Vector effects;
    private Vector effects2;

    private boolean dirty;
    boolean needsRedraw;

    int slotCount;
    int enemyCount;

    private int seed;
    private Vector effects3;
    private Scheduler battleInfo;

    BattleUnit[] enemies;

    ItemSource inventory;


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


    public boolean ended2;

    private int cellWidth = 73;
    private int cellHeight = 16;

    private int frameCounter;

    int[][] cellGrid;

    private boolean[] doneFlags;

    private boolean[] effectActive;

    private boolean[] hasTrail;

    private boolean[] activeFlags;

    private int[][] damageTable;

    private int[][] digits;

    int[][] damageTable2;

    public int selectedIndex;

    private int expGained;
    private int actionCount2;

    public boolean paused;
    private int hudOffset = 0;
    private int animStep = 0;

    private String bgmName;
    private Image bannerImage;
    private Image bottomImage;

    final void update()
    {
        switch (this.state)
        {
        case 0:
            // 按步骤逐帧加载战斗资源
            BattleScene scene = this;
            switch (scene.hudOffset)
            {
            case 0:
                BattleScene loader = scene;

                try
                {
                    // 关卡配置：敌人数目、每个敌人的ID与坐标、背景图、背景音乐
                    Vector stageData = new BattleDataLoader().loadTeam(loader.seed);

                    Vector stage = stageData;
                    int[] layout = (int[])stageData.elementAt(0);
                    String backgroundFile = (String)stage.elementAt(1);
                    loader.background = loadSprite(loader.background, "battle/background/", backgroundFile, 0, 0);
                    ((Layer)loader.background).setPosition(BACKGROUND_X, BACKGROUND_Y);
                    loader.bgmName = (String)stage.elementAt(2);
                    loader.enemyCount = layout[0];
                    loader.enemies = new BattleUnit[loader.enemyCount];
                    int index = 0;


                    while (true)
                    {
                        if (index >= loader.enemyCount)
                        {
                            break;
                        }

                        // 每个敌人占三项：ID、X、Y
                        int monsterId = layout[1 + index * 3];
                        int x = layout[index * 3 + 2] + ORIGIN_X;
                        int y = layout[index * 3 + 3] + ORIGIN_Y;
                        loader.enemies[index] = new BattleUnit();
                        loader.enemies[index].setKind(1);
                        loader.enemies[index].sprite = loadMonsterData(monsterId, loader.enemies[index]);
                        loader.enemies[index].setX(x);
                        loader.enemies[index].setY(y);
                        int[] bounds = loader.enemies[index].getBounds();
                        BattleUnit unit = loader.enemies[index];
                        bounds[0] += ORIGIN_X;
                        bounds[1] += ORIGIN_Y;
                        bounds[2] += ORIGIN_X;
                        bounds[3] += ORIGIN_Y;
                        unit.setBounds(bounds);
                        loader.enemies[index].activate();
                        ++index;
                    }
                }
                catch (Exception e)
                {
                    System.err.println(new StringBuffer().append("iMonsterCount = ").append(loader.enemyCount).toString());
                    e.printStackTrace();
                }

                ++scene.hudOffset;
                break;
            case 1:
                // 战斗中触发的剧情事件
                BattleScene eventScene = scene;
                scene.paused = false;
                Vector events = new BattleDataLoader().loadEffects(eventScene.seed);

                eventScene.effects3 = events;
                eventScene.dirty = EffectGroup.checkAll(eventScene.effects3);
                ++scene.hudOffset;
                break;
            case 2:
                scene.loadSlots();
                ++scene.hudOffset;
                break;
            case 3:
                scene.frameCounter = scene.slotCount + scene.enemyCount;
                scene.cellGrid = new int[scene.frameCounter][3];
                scene.doneFlags = new boolean[scene.slotCount >= scene.enemyCount ? scene.slotCount : scene.enemyCount];
                scene.effectActive = new boolean[scene.slotCount >= scene.enemyCount ? scene.slotCount : scene.enemyCount];
                scene.hasTrail = new boolean[scene.slotCount >= scene.enemyCount ? scene.slotCount : scene.enemyCount];
                scene.activeFlags = new boolean[scene.slotCount >= scene.enemyCount ? scene.slotCount : scene.enemyCount];
                scene.damageTable = new int[scene.slotCount >= scene.enemyCount ? scene.slotCount : scene.enemyCount][5];
                scene.digits = new int[scene.slotCount >= scene.enemyCount ? scene.slotCount : scene.enemyCount][8];
                scene.damageTable2 = new int[scene.enemyCount][];
                scene.selectedIndex = 0;
                scene.expGained = 15;
                scene.actionCount2 = 0;
                scene.setState((byte)0);
                ++scene.hudOffset;
                break;
            case 4:
                scene.commandBottom = loadSprite(scene.commandBottom, "battle/", "command_bottom.png", 0, 0);
                scene.bottomBanner = loadSprite(scene.bottomBanner, "battle/", "command_select.png", 23, 12);
                scene.cursor = loadSprite(scene.cursor, "battle/", "finger.png", 15, 14);
                scene.barRed = loadSprite(scene.barRed, "current/", "bar_red.png", 1, 3);
                scene.barBlue = loadSprite(scene.barBlue, "current/", "bar_blue.png", 1, 3);
                scene.costIcon = loadSprite(scene.costIcon, "current/", "red_number_s.png", 7, 7);
                ++scene.hudOffset;
                break;
            case 5:
                scene.backSprite = loadSprite(scene.backSprite, "current/", "green_number_m.png", 7, 10);
                scene.attackIcon = loadSprite(scene.attackIcon, "current/", "white_number_s.png", 7, 7);
                scene.defendIcon = loadSprite(scene.defendIcon, "current/", "white_number_m.png", 7, 10);
                scene.guardSprite = loadSprite(scene.guardSprite, "current/", "white_number_l.png", 9, 13);
                ++scene.hudOffset;
                break;
            case 6:
                scene.arrow = loadSprite(scene.arrow, "battle/", "miss.png", 0, 0);
                scene.bar = loadSprite(scene.bar, "battle/", "bar.png", 0, 0);
                scene.confirmFrame = loadSprite(scene.confirmFrame, "battle/", "state_bg.png", 0, 0);
                ++scene.hudOffset;
                break;
            case 7:
                scene.hitEffect = loadSprite(scene.hitEffect, "battle/", "msg_bg.png", 0, 0);
                scene.hintSprite = loadSprite(scene.hintSprite, "battle/", "mp_cost.png", 0, 0);
                scene.highlight = loadSprite(scene.highlight, "battle/", "state_icon.png", 15, 20);
                ++scene.hudOffset;
                break;
            case 8:
                scene.itemIcon = loadSprite(scene.itemIcon, "current/", "item_icon.png", 13, 13);
                scene.shadow = loadSprite(scene.shadow, "current/", "skill_icon.png", 13, 13);
                scene.crossHair = loadSprite(scene.crossHair, "info/", "info_updown.png", 11, 7);
                scene.cursorPixels = filledArray(scene.cellWidth, scene.cellHeight, -2007556337);
                ++scene.hudOffset;
                break;
            case 9:
                scene.itemList = new Vector();
                scene.effects = new Vector();
                scene.effects2 = new Vector();
                scene.battleInfo = new Scheduler();
                scene.inventory = RPGMIDlet.game.items;
                ++scene.hudOffset;
                break;
            case 10:
                scene.playMusic(scene.bgmName, -1);
                scene.setState((byte)2);
                break;
            default:
                break;
            }

            try
            {
                scene.bannerImage = Image.createImage("/images/service/buy_confirm.png");
                scene.bottomImage = Image.createImage("/images/service/buy_relive.png");
                break;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return;
            }
        case 1:
            advanceFrame();
            return;
        case 2:
            advanceFrame();
            updateState();
            return;
        case 3:
            return;
        case 4:
            if (++animStep > 40)
            {
                pause();
                System.gc();
            }
            break;
        default:
            break;
        }
    }
}
