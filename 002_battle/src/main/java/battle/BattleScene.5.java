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
                    StageTable table = new StageTable();
                    int stageId = loader.seed;

                    Vector stageData;
                    stageLookup:
                    {
                        switch (stageId)
                        {
                        case 1625001:
                            table.entry[1] = 1525013;
                            table.entry[2] = 25;
                            table.entry[3] = 69;
                            table.entry[0] = 1;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02001.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625002:
                            table.entry[1] = 1525014;
                            table.entry[2] = 29;
                            table.entry[3] = 68;
                            table.entry[0] = 1;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02001.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625003:
                            table.entry[1] = 1525013;
                            table.entry[2] = 19;
                            table.entry[3] = 67;
                            table.entry[0] = 1;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625004:
                            table.entry[1] = 1525013;
                            table.entry[2] = 40;
                            table.entry[3] = 43;
                            table.entry[4] = 1525013;
                            table.entry[5] = 7;
                            table.entry[6] = 94;
                            table.entry[0] = 2;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625005:
                            table.entry[1] = 1525014;
                            table.entry[2] = 25;
                            table.entry[3] = 65;
                            table.entry[0] = 1;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625006:
                            table.entry[1] = 1525013;
                            table.entry[2] = 34;
                            table.entry[3] = 41;
                            table.entry[4] = 1525014;
                            table.entry[5] = 10;
                            table.entry[6] = 93;
                            table.entry[0] = 2;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625007:
                            table.entry[1] = 1525009;
                            table.entry[2] = 58;
                            table.entry[3] = 51;
                            table.entry[4] = 1525014;
                            table.entry[5] = 9;
                            table.entry[6] = 72;
                            table.entry[7] = 1525009;
                            table.entry[8] = 59;
                            table.entry[9] = 114;
                            table.entry[0] = 3;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625008:
                            table.entry[1] = 1525011;
                            table.entry[2] = 20;
                            table.entry[3] = 59;
                            table.entry[0] = 1;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625009:
                            table.entry[1] = 1525012;
                            table.entry[2] = 30;
                            table.entry[3] = 63;
                            table.entry[0] = 1;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625010:
                            table.entry[1] = 1525015;
                            table.entry[2] = 23;
                            table.entry[3] = 54;
                            table.entry[0] = 1;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625011:
                            table.entry[1] = 1525015;
                            table.entry[2] = 34;
                            table.entry[3] = 38;
                            table.entry[4] = 1525013;
                            table.entry[5] = 6;
                            table.entry[6] = 94;
                            table.entry[0] = 2;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625012:
                            table.entry[1] = 1525015;
                            table.entry[2] = 29;
                            table.entry[3] = 40;
                            table.entry[4] = 1525014;
                            table.entry[5] = 12;
                            table.entry[6] = 96;
                            table.entry[0] = 2;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625013:
                            table.entry[1] = 1525015;
                            table.entry[2] = 43;
                            table.entry[3] = 36;
                            table.entry[4] = 1525016;
                            table.entry[5] = 4;
                            table.entry[6] = 77;
                            table.entry[0] = 2;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625014:
                            table.entry[1] = 1525013;
                            table.entry[2] = 63;
                            table.entry[3] = 37;
                            table.entry[4] = 1525016;
                            table.entry[5] = 3;
                            table.entry[6] = 50;
                            table.entry[7] = 1525014;
                            table.entry[8] = 68;
                            table.entry[9] = 93;
                            table.entry[0] = 3;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625015:
                            table.entry[1] = 1525015;
                            table.entry[2] = 37;
                            table.entry[3] = 41;
                            table.entry[4] = 1525012;
                            table.entry[5] = 11;
                            table.entry[6] = 90;
                            table.entry[0] = 2;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625016:
                            table.entry[1] = 1525012;
                            table.entry[2] = 53;
                            table.entry[3] = 46;
                            table.entry[4] = 1525016;
                            table.entry[5] = 4;
                            table.entry[6] = 77;
                            table.entry[0] = 2;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625017:
                            table.entry[1] = 1525011;
                            table.entry[2] = 34;
                            table.entry[3] = 40;
                            table.entry[4] = 1525012;
                            table.entry[5] = 11;
                            table.entry[6] = 92;
                            table.entry[0] = 2;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625018:
                            table.entry[1] = 1525009;
                            table.entry[2] = 44;
                            table.entry[3] = 67;
                            table.entry[4] = 1525009;
                            table.entry[5] = 17;
                            table.entry[6] = 103;
                            table.entry[0] = 2;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625019:
                            table.entry[1] = 1525009;
                            table.entry[2] = 57;
                            table.entry[3] = 62;
                            table.entry[4] = 1525010;
                            table.entry[5] = 14;
                            table.entry[6] = 97;
                            table.entry[0] = 2;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625020:
                            table.entry[1] = 1525009;
                            table.entry[2] = 53;
                            table.entry[3] = 55;
                            table.entry[4] = 1525010;
                            table.entry[5] = 9;
                            table.entry[6] = 83;
                            table.entry[7] = 1525009;
                            table.entry[8] = 61;
                            table.entry[9] = 111;
                            table.entry[0] = 3;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625021:
                            table.entry[1] = 1525009;
                            table.entry[2] = 45;
                            table.entry[3] = 52;
                            table.entry[4] = 1525010;
                            table.entry[5] = 5;
                            table.entry[6] = 76;
                            table.entry[7] = 1525009;
                            table.entry[8] = 70;
                            table.entry[9] = 82;
                            table.entry[10] = 1525009;
                            table.entry[11] = 36;
                            table.entry[12] = 114;
                            table.entry[0] = 4;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625022:
                            table.entry[1] = 1525010;
                            table.entry[2] = 44;
                            table.entry[3] = 56;
                            table.entry[4] = 1525010;
                            table.entry[5] = 10;
                            table.entry[6] = 94;
                            table.entry[0] = 2;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625023:
                            table.entry[1] = 1525009;
                            table.entry[2] = 62;
                            table.entry[3] = 54;
                            table.entry[4] = 1525011;
                            table.entry[5] = 8;
                            table.entry[6] = 62;
                            table.entry[7] = 1525009;
                            table.entry[8] = 47;
                            table.entry[9] = 115;
                            table.entry[0] = 3;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625024:
                            table.entry[1] = 1525009;
                            table.entry[2] = 60;
                            table.entry[3] = 52;
                            table.entry[4] = 1525012;
                            table.entry[5] = 7;
                            table.entry[6] = 63;
                            table.entry[7] = 1525009;
                            table.entry[8] = 45;
                            table.entry[9] = 110;
                            table.entry[0] = 3;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625025:
                            table.entry[1] = 1525010;
                            table.entry[2] = 55;
                            table.entry[3] = 57;
                            table.entry[4] = 1525012;
                            table.entry[5] = 4;
                            table.entry[6] = 68;
                            table.entry[7] = 1525010;
                            table.entry[8] = 44;
                            table.entry[9] = 101;
                            table.entry[0] = 3;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625026:
                            table.entry[1] = 1525017;
                            table.entry[2] = 42;
                            table.entry[3] = 61;
                            table.entry[4] = 1525017;
                            table.entry[5] = 17;
                            table.entry[6] = 99;
                            table.entry[0] = 2;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625027:
                            table.entry[1] = 1525017;
                            table.entry[2] = 65;
                            table.entry[3] = 51;
                            table.entry[4] = 1525012;
                            table.entry[5] = 7;
                            table.entry[6] = 69;
                            table.entry[7] = 1525017;
                            table.entry[8] = 52;
                            table.entry[9] = 101;
                            table.entry[0] = 3;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625028:
                            table.entry[1] = 1525017;
                            table.entry[2] = 62;
                            table.entry[3] = 52;
                            table.entry[4] = 1525011;
                            table.entry[5] = 5;
                            table.entry[6] = 60;
                            table.entry[7] = 1525017;
                            table.entry[8] = 60;
                            table.entry[9] = 103;
                            table.entry[0] = 3;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625029:
                            table.entry[1] = 1525017;
                            table.entry[2] = 4;
                            table.entry[3] = 72;
                            table.entry[4] = 1525017;
                            table.entry[5] = 70;
                            table.entry[6] = 74;
                            table.entry[7] = 1525017;
                            table.entry[8] = 39;
                            table.entry[9] = 46;
                            table.entry[10] = 1525017;
                            table.entry[11] = 32;
                            table.entry[12] = 105;
                            table.entry[0] = 4;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625030:
                            table.entry[1] = 1525018;
                            table.entry[2] = 19;
                            table.entry[3] = 53;
                            table.entry[0] = 1;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625031:
                            table.entry[1] = 1525018;
                            table.entry[2] = 44;
                            table.entry[3] = 40;
                            table.entry[4] = 1525018;
                            table.entry[5] = 7;
                            table.entry[6] = 80;
                            table.entry[0] = 2;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625032:
                            table.entry[1] = 1525020;
                            table.entry[2] = 17;
                            table.entry[3] = 69;
                            table.entry[0] = 1;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625033:
                            table.entry[1] = 1525019;
                            table.entry[2] = 16;
                            table.entry[3] = 59;
                            table.entry[0] = 1;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201003.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625034:
                            table.entry[1] = 1525021;
                            table.entry[2] = 59;
                            table.entry[3] = 41;
                            table.entry[4] = 1525022;
                            table.entry[5] = 12;
                            table.entry[6] = 44;
                            table.entry[7] = 1525023;
                            table.entry[8] = 65;
                            table.entry[9] = 92;
                            table.entry[10] = 1525006;
                            table.entry[11] = 13;
                            table.entry[12] = 97;
                            table.entry[0] = 4;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201001.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625035:
                            table.entry[1] = 1525007;
                            table.entry[2] = 2;
                            table.entry[3] = 57;
                            table.entry[4] = 1525012;
                            table.entry[5] = 36;
                            table.entry[6] = 31;
                            table.entry[7] = 1525012;
                            table.entry[8] = 32;
                            table.entry[9] = 99;
                            table.entry[10] = 1525019;
                            table.entry[11] = 61;
                            table.entry[12] = 56;
                            table.entry[0] = 4;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201001.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625036:
                            table.entry[1] = 1525009;
                            table.entry[2] = 64;
                            table.entry[3] = 56;
                            table.entry[4] = 1525008;
                            table.entry[5] = 4;
                            table.entry[6] = 65;
                            table.entry[7] = 1525009;
                            table.entry[8] = 78;
                            table.entry[9] = 91;
                            table.entry[10] = 1525009;
                            table.entry[11] = 30;
                            table.entry[12] = 113;
                            table.entry[0] = 4;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201001.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625037:
                            table.entry[1] = 1525004;
                            table.entry[2] = 6;
                            table.entry[3] = 54;
                            table.entry[0] = 1;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201001.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625038:
                            table.entry[1] = 1525003;
                            table.entry[2] = -6;
                            table.entry[3] = 61;
                            table.entry[4] = 1525019;
                            table.entry[5] = 49;
                            table.entry[6] = 60;
                            table.entry[7] = 1525024;
                            table.entry[8] = 42;
                            table.entry[9] = 41;
                            table.entry[0] = 3;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201001.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625039:
                            table.entry[1] = 1525001;
                            table.entry[2] = 9;
                            table.entry[3] = 66;
                            table.entry[0] = 1;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201001.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625040:
                            table.entry[1] = 1525005;
                            table.entry[2] = 11;
                            table.entry[3] = 36;
                            table.entry[0] = 1;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201001.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625041:
                            table.entry[1] = 1525024;
                            table.entry[2] = 8;
                            table.entry[3] = 49;
                            table.entry[0] = 1;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201001.mid");
                            stageData = table.values;
                            break stageLookup;
                        case 1625042:
                            table.entry[1] = 1525025;
                            table.entry[2] = -10;
                            table.entry[3] = 50;
                            table.entry[0] = 1;
                            table.values.addElement(table.entry);
                            table.values.addElement("Background02005.png");
                            table.values.addElement("2201001.mid");
                            stageData = table.values;
                            break stageLookup;
                        default:
                            stageData = null;
                        }
                    }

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
                new StageTable();
                int eventStageId = eventScene.seed;
                Vector events = new Vector();
                EffectGroup group;
                EffectStep step;
                switch (eventStageId)
                {
                case 1625001:
                    EffectStep.reset();
                    break;
                case 1625002:
                case 1625003:
                case 1625004:
                case 1625005:
                case 1625006:
                case 1625007:
                case 1625008:
                case 1625009:
                case 1625010:
                case 1625011:
                case 1625012:
                case 1625013:
                case 1625014:
                case 1625015:
                case 1625016:
                case 1625017:
                case 1625018:
                case 1625019:
                case 1625022:
                case 1625026:
                case 1625030:
                case 1625031:
                case 1625032:
                    break;
                case 1625020:
                    EffectStep.prepare(0);
                    EffectStep.prepare(2);
                    group = new EffectGroup(0, -1, 0, -1, 0);
                    step = new EffectStep(1);
                    step.text = "剧毒蜘蛛出现！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 0;
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 2;
                    group.addStep(step);
                    events.addElement(group);
                    break;
                case 1625021:
                    EffectStep.prepare(0);
                    EffectStep.prepare(2);
                    EffectStep.prepare(3);
                    group = new EffectGroup(-1, -1, 0, 1, 80);
                    step = new EffectStep(1);
                    step.text = "剧毒蜘蛛出现！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 0;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 0;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 1, 50);
                    step = new EffectStep(1);
                    step.text = "剧毒蜘蛛出现！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 2;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 2;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 1, 20);
                    step = new EffectStep(1);
                    step.text = "剧毒蜘蛛出现！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 3;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 3;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    break;
                case 1625023:
                    EffectStep.prepare(0);
                    EffectStep.prepare(2);
                    group = new EffectGroup(1, -1, 0, -1, 0);
                    step = new EffectStep(1);
                    step.text = "剧毒蜘蛛出现！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 0;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 0;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 2;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 2;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    break;
                case 1625024:
                    EffectStep.prepare(0);
                    EffectStep.prepare(2);
                    group = new EffectGroup(-1, -1, 0, 1, 50);
                    step = new EffectStep(1);
                    step.text = "剧毒蜘蛛出现！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 0;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 0;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 2;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 2;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    break;
                case 1625025:
                    EffectStep.prepare(0);
                    EffectStep.prepare(2);
                    group = new EffectGroup(1, -1, 0, -1, 0);
                    step = new EffectStep(1);
                    step.text = "虎牙蜘蛛出现！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 0;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 0;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(2, -1, 0, -1, 0);
                    step = new EffectStep(1);
                    step.text = "虎牙蜘蛛出现！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 2;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 2;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    break;
                case 1625027:
                    EffectStep.prepare(0);
                    EffectStep.prepare(2);
                    group = new EffectGroup(-1, -1, 0, 1, 80);
                    step = new EffectStep(1);
                    step.text = "转轮魔像出现！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 0;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 0;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 1, 50);
                    step = new EffectStep(1);
                    step.text = "转轮魔像出现！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 2;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 2;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    break;
                case 1625028:
                    EffectStep.prepare(0);
                    EffectStep.prepare(2);
                    group = new EffectGroup(1, -1, 0, -1, 0);
                    step = new EffectStep(1);
                    step.text = "转轮魔像出现！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 0;
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 2;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 0;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 2;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    break;
                case 1625029:
                    EffectStep.prepare(1);
                    EffectStep.prepare(2);
                    EffectStep.prepare(3);
                    group = new EffectGroup(-1, -1, 0, 0, 50);
                    step = new EffectStep(1);
                    step.text = "转轮魔像出现！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 1;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 1;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 1, 50);
                    step = new EffectStep(1);
                    step.text = "转轮魔像出现！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 2;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 2;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 2, 50);
                    step = new EffectStep(1);
                    step.text = "转轮魔像出现！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 3;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 3;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    break;
                case 1625033:
                    EffectStep.reset();
                    break;
                case 1625034:
                    EffectStep.reset();
                    group = new EffectGroup(0, -1, 0, -1, 0);
                    step = new EffectStep(1);
                    step.text = "青：没想到躲在这里都会被发现…";
                    group.addStep(step);
                    step = new EffectStep(1);
                    step.text = "赤：你…你们会不会太过份了！壳都被你们取走了，还想怎么样！";
                    group.addStep(step);
                    events.addElement(group);
                    break;
                case 1625035:
                    EffectStep.prepare(1);
                    EffectStep.prepare(2);
                    EffectStep.prepare(3);
                    group = new EffectGroup(-1, -1, 0, 0, 80);
                    step = new EffectStep(1);
                    step.text = "拉虚大师呼叫殊仙道士！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 1;
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 2;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 1;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 2;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 0, 50);
                    step = new EffectStep(1);
                    step.text = "拉虚大师召唤巨臂魔像！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 3;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 3;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(0, -1, 0, -1, 0);
                    step = new EffectStep(1);
                    step.text = "拉虚大师：拉近天地混沌间，";
                    group.addStep(step);
                    step = new EffectStep(1);
                    step.text = "拉虚大师：真气顿开冲太虚。";
                    group.addStep(step);
                    step = new EffectStep(1);
                    step.text = "拉虚大师：吾乃拉虚大师是也！";
                    group.addStep(step);
                    step = new EffectStep(1);
                    step.text = "奇为子：怎么觉得这家伙不怎么正经…";
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 0, 70);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 0;
                    step.duration = 1;
                    step.itemId = 1402011;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 0, 40);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 0;
                    step.duration = 1;
                    step.itemId = 1402011;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 0, 20);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 0;
                    step.duration = 1;
                    step.itemId = 1402011;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    break;
                case 1625036:
                    EffectStep.prepare(0);
                    EffectStep.prepare(2);
                    EffectStep.prepare(3);
                    group = new EffectGroup(-1, -1, 0, 1, 50);
                    step = new EffectStep(1);
                    step.text = "八爪魔女：出来吧！我的孩子们！";
                    group.addStep(step);
                    step = new EffectStep(1);
                    step.text = "剧毒蜘蛛出现！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 0;
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 2;
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 3;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 0;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 2;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 3;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 1, 80);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 1;
                    step.duration = 1;
                    step.itemId = 1402011;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 1, 70);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 1;
                    step.duration = 1;
                    step.itemId = 1402008;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 1, 50);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 1;
                    step.duration = 1;
                    step.itemId = 1402065;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 1, 30);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 1;
                    step.duration = 1;
                    step.itemId = 1402011;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 1, 10);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 1;
                    step.duration = 1;
                    step.itemId = 1402055;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    break;
                case 1625037:
                    EffectStep.reset();
                    group = new EffectGroup(0, -1, 0, -1, 0);
                    step = new EffectStep(1);
                    step.text = "阎魁：哈哈！这强壮的身体！";
                    group.addStep(step);
                    step = new EffectStep(1);
                    step.text = "阎魁：瞧瞧我的真本事吧！";
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 0, 50);
                    step = new EffectStep(1);
                    step.text = "阎魁：教主！请给我神力！";
                    group.addStep(step);
                    step = new EffectStep(1);
                    step.text = "阎魁：殊仙大法！";
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 0;
                    step.duration = 1;
                    step.itemId = 1402062;
                    step.slot = -1;
                    step.loop = true;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 0;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    break;
                case 1625038:
                    EffectStep.reset();
                    EffectStep.prepare(1);
                    EffectStep.prepare(2);
                    group = new EffectGroup(0, -1, 0, -1, 0);
                    step = new EffectStep(1);
                    step.text = "咒夜：没想到会被你看穿，纳命来！";
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(1, -1, 0, -1, 0);
                    step = new EffectStep(1);
                    step.text = "咒夜：出来吧！巨臂魔像！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 1;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 1;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 1, 0);
                    step = new EffectStep(1);
                    step.text = "咒夜：可恶！再来这只看你们怎么招架！";
                    group.addStep(step);
                    step = new EffectStep(15);
                    step.target = 2;
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 1;
                    step.target = 2;
                    step.duration = 5;
                    step.slot = -1;
                    step.loop = false;
                    group.addStep(step);
                    events.addElement(group);
                    break;
                case 1625039:
                    EffectStep.reset();
                    group = new EffectGroup(0, -1, 0, -1, 0);
                    step = new EffectStep(1);
                    step.text = "教主：想把本座打回原形？哈哈！是本座让你魂飞魄散吧！";
                    group.addStep(step);
                    events.addElement(group);
                    group = new EffectGroup(-1, -1, 0, 0, 30);
                    step = new EffectStep(1);
                    step.text = "教主：你这鸟妖！是你逼本座的！见过本座原形的还没有生还者！纳命来！";
                    group.addStep(step);
                    step = new EffectStep(8);
                    step.target = 0;
                    step.monsterId = 1525002;
                    group.addStep(step);
                    events.addElement(group);
                    break;
                case 1625040:
                    EffectStep.reset();
                    group = new EffectGroup(0, -1, 0, -1, 0);
                    step = new EffectStep(1);
                    step.text = "大嘴男：咿呀！";
                    group.addStep(step);
                    step = new EffectStep(1);
                    step.text = "奇为子：竟……竟然变形了！";
                    group.addStep(step);
                    step = new EffectStep(1);
                    step.text = "歆儿：好可怕啊！前辈都是你啦！";
                    group.addStep(step);
                    step = new EffectStep(1);
                    step.text = "奇为子：我…我怎么知道他会变形！";
                    group.addStep(step);
                    events.addElement(group);
                    break;
                case 1625041:
                    EffectStep.reset();
                    break;
                case 1625042:
                    EffectStep.reset();
                    group = new EffectGroup(0, -1, 0, -1, 0);
                    step = new EffectStep(1);
                    step.text = "玄民：你到底是？！";
                    group.addStep(step);
                    step = new EffectStep(1);
                    step.text = "奇为子：你没有问的机会了。";
                    group.addStep(step);
                    step = new EffectStep(22);
                    step.amount = 0;
                    step.reward = 1001005;
                    step.duration = 1;
                    step.itemId = 1409006;
                    step.slot = -1;
                    step.loop = true;
                    group.addStep(step);
                    events.addElement(group);
                    break;
                default:
                    RPGMIDlet.game.party.reset();
                    RPGMIDlet.game.party.add(1001002);
                    RPGMIDlet.game.party.add(1001003);
                    break;
                }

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
