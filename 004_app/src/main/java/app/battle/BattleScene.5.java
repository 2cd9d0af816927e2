package app.battle;

import current.BattleData;
import current.Inventory;
import current.RPGMIDlet;
import current.SkillData;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

public final class BattleScene implements BattleConfig
{
    public static BattleScene instance;
    byte phase;
    byte actionState;
    private Vector items;
    private Vector effects;
    private Vector actionQueue;
    private boolean finished;
    boolean needsRedraw;
    int spriteCount;
    int enemyCount;
    private int backgroundId;
    private Vector actionGroups;
    private BattleRules commandQueue;
    Unit[] enemies;
    Inventory inventory;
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
    boolean autoMode;
    Player music;
    private int[] damageValues;
    private int cellWidth = 73;
    private int cellHeight = 16;
    SkillData skillData;
    BattleData battleData;
    private int actionCount;
    int[][] actionTable;
    private boolean[] actedFlags;
    private boolean[] hitFlags;
    private boolean[] critFlags;
    private boolean[] bounceFlags;
    private int[][] effectTimers;
    private int[][] damageTable;
    int[][] frames;
    public int round;
    private int animTick;
    private int frameIndex;
    public boolean exitRequested;
    private int elapsed = 0;
    private int fadeStep = 0;
    private String stageName;
    private Image backImage;
    private Image buyReliveImage;

    final void update() {
        switch (this.phase) {
        case 0:
            // 分步加载战斗资源，每次调用推进一步
            switch (this.elapsed) {
                case 0:
                    BattleScene scene = this;

                    try
                    {
                        StageData stageData = new StageData();
                        int stageId = this.backgroundId;
                        Vector stageInfo;

                        // header[0] 为怪物数量，之后每三个一组：怪物编号、x、y
                        switch(stageId) {
                        case 1624001:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502074;
                            stageData.header[2] = 19;
                            stageData.header[3] = 47;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201001.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624002:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502074;
                            stageData.header[2] = 19;
                            stageData.header[3] = 47;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201001.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624003:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502075;
                            stageData.header[2] = 19;
                            stageData.header[3] = 52;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201001.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624004:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502075;
                            stageData.header[2] = 19;
                            stageData.header[3] = 52;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201001.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624005:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502077;
                            stageData.header[2] = 28;
                            stageData.header[3] = 38;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201001.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624006:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502077;
                            stageData.header[2] = 28;
                            stageData.header[3] = 38;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201001.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624007:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502076;
                            stageData.header[2] = 16;
                            stageData.header[3] = 65;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201001.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624008:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502079;
                            stageData.header[2] = 15;
                            stageData.header[3] = 70;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201001.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624009:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502059;
                            stageData.header[2] = 24;
                            stageData.header[3] = 71;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624010:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502059;
                            stageData.header[2] = 40;
                            stageData.header[3] = 51;
                            stageData.header[4] = 1502059;
                            stageData.header[5] = 14;
                            stageData.header[6] = 94;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624011:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502060;
                            stageData.header[2] = 25;
                            stageData.header[3] = 57;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624012:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502060;
                            stageData.header[2] = 47;
                            stageData.header[3] = 35;
                            stageData.header[4] = 1502060;
                            stageData.header[5] = 12;
                            stageData.header[6] = 78;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624013:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502059;
                            stageData.header[2] = 50;
                            stageData.header[3] = 47;
                            stageData.header[4] = 1502060;
                            stageData.header[5] = 14;
                            stageData.header[6] = 73;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624014:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502061;
                            stageData.header[2] = 34;
                            stageData.header[3] = 72;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624015:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502061;
                            stageData.header[2] = 44;
                            stageData.header[3] = 53;
                            stageData.header[4] = 1502061;
                            stageData.header[5] = 7;
                            stageData.header[6] = 90;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624016:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502062;
                            stageData.header[2] = 24;
                            stageData.header[3] = 65;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624017:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502062;
                            stageData.header[2] = 40;
                            stageData.header[3] = 44;
                            stageData.header[4] = 1502062;
                            stageData.header[5] = 8;
                            stageData.header[6] = 90;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624018:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502063;
                            stageData.header[2] = 25;
                            stageData.header[3] = 72;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624019:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502062;
                            stageData.header[2] = 8;
                            stageData.header[3] = 49;
                            stageData.header[4] = 1502061;
                            stageData.header[5] = 49;
                            stageData.header[6] = 92;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624020:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502061;
                            stageData.header[2] = 46;
                            stageData.header[3] = 49;
                            stageData.header[4] = 1502063;
                            stageData.header[5] = 10;
                            stageData.header[6] = 81;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624021:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502062;
                            stageData.header[2] = 54;
                            stageData.header[3] = 66;
                            stageData.header[4] = 1502063;
                            stageData.header[5] = 8;
                            stageData.header[6] = 76;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624022:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502064;
                            stageData.header[2] = 30;
                            stageData.header[3] = 79;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624023:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502064;
                            stageData.header[2] = 41;
                            stageData.header[3] = 54;
                            stageData.header[4] = 1502064;
                            stageData.header[5] = 13;
                            stageData.header[6] = 92;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624024:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502065;
                            stageData.header[2] = 30;
                            stageData.header[3] = 65;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624025:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502065;
                            stageData.header[2] = 45;
                            stageData.header[3] = 44;
                            stageData.header[4] = 1502065;
                            stageData.header[5] = 11;
                            stageData.header[6] = 83;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624026:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502066;
                            stageData.header[2] = 25;
                            stageData.header[3] = 66;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624027:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502064;
                            stageData.header[2] = 51;
                            stageData.header[3] = 53;
                            stageData.header[4] = 1502065;
                            stageData.header[5] = 11;
                            stageData.header[6] = 78;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624028:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502064;
                            stageData.header[2] = 58;
                            stageData.header[3] = 74;
                            stageData.header[4] = 1502066;
                            stageData.header[5] = 11;
                            stageData.header[6] = 67;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624029:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502065;
                            stageData.header[2] = 49;
                            stageData.header[3] = 59;
                            stageData.header[4] = 1502066;
                            stageData.header[5] = 5;
                            stageData.header[6] = 76;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624030:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502070;
                            stageData.header[2] = 13;
                            stageData.header[3] = 45;
                            stageData.header[4] = 1502070;
                            stageData.header[5] = 39;
                            stageData.header[6] = 86;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624031:
                            stageData.header[0] = 3;
                            stageData.header[1] = 1502070;
                            stageData.header[2] = 43;
                            stageData.header[3] = 32;
                            stageData.header[4] = 1502070;
                            stageData.header[5] = 2;
                            stageData.header[6] = 73;
                            stageData.header[7] = 1502070;
                            stageData.header[8] = 57;
                            stageData.header[9] = 87;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624032:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502071;
                            stageData.header[2] = 7;
                            stageData.header[3] = 52;
                            stageData.header[4] = 1502070;
                            stageData.header[5] = 49;
                            stageData.header[6] = 75;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624033:
                            stageData.header[0] = 3;
                            stageData.header[1] = 1502071;
                            stageData.header[2] = 52;
                            stageData.header[3] = 29;
                            stageData.header[4] = 1502070;
                            stageData.header[5] = 5;
                            stageData.header[6] = 64;
                            stageData.header[7] = 1502071;
                            stageData.header[8] = 56;
                            stageData.header[9] = 87;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624034:
                            stageData.header[0] = 3;
                            stageData.header[1] = 1502070;
                            stageData.header[2] = 64;
                            stageData.header[3] = 23;
                            stageData.header[4] = 1502072;
                            stageData.header[5] = 7;
                            stageData.header[6] = 57;
                            stageData.header[7] = 1502071;
                            stageData.header[8] = 67;
                            stageData.header[9] = 89;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624035:
                            stageData.header[0] = 3;
                            stageData.header[1] = 1502071;
                            stageData.header[2] = 5;
                            stageData.header[3] = 42;
                            stageData.header[4] = 1502070;
                            stageData.header[5] = 60;
                            stageData.header[6] = 53;
                            stageData.header[7] = 1502071;
                            stageData.header[8] = 31;
                            stageData.header[9] = 86;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624036:
                            stageData.header[0] = 3;
                            stageData.header[1] = 1502070;
                            stageData.header[2] = 60;
                            stageData.header[3] = 29;
                            stageData.header[4] = 1502072;
                            stageData.header[5] = 4;
                            stageData.header[6] = 62;
                            stageData.header[7] = 1502070;
                            stageData.header[8] = 66;
                            stageData.header[9] = 89;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624037:
                            stageData.header[0] = 3;
                            stageData.header[1] = 1502071;
                            stageData.header[2] = 62;
                            stageData.header[3] = 20;
                            stageData.header[4] = 1502072;
                            stageData.header[5] = 3;
                            stageData.header[6] = 61;
                            stageData.header[7] = 1502071;
                            stageData.header[8] = 67;
                            stageData.header[9] = 87;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624038:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502067;
                            stageData.header[2] = 50;
                            stageData.header[3] = 41;
                            stageData.header[4] = 1502067;
                            stageData.header[5] = 13;
                            stageData.header[6] = 81;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624039:
                            stageData.header[0] = 3;
                            stageData.header[1] = 1502067;
                            stageData.header[2] = 48;
                            stageData.header[3] = 26;
                            stageData.header[4] = 1502067;
                            stageData.header[5] = 6;
                            stageData.header[6] = 58;
                            stageData.header[7] = 1502067;
                            stageData.header[8] = 56;
                            stageData.header[9] = 93;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624040:
                            stageData.header[0] = 2;
                            stageData.header[1] = 1502068;
                            stageData.header[2] = 47;
                            stageData.header[3] = 38;
                            stageData.header[4] = 1502068;
                            stageData.header[5] = 17;
                            stageData.header[6] = 85;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624041:
                            stageData.header[0] = 3;
                            stageData.header[1] = 1502068;
                            stageData.header[2] = 51;
                            stageData.header[3] = 32;
                            stageData.header[4] = 1502068;
                            stageData.header[5] = 5;
                            stageData.header[6] = 64;
                            stageData.header[7] = 1502068;
                            stageData.header[8] = 57;
                            stageData.header[9] = 92;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624042:
                            stageData.header[0] = 3;
                            stageData.header[1] = 1502067;
                            stageData.header[2] = 49;
                            stageData.header[3] = 31;
                            stageData.header[4] = 1502069;
                            stageData.header[5] = 6;
                            stageData.header[6] = 56;
                            stageData.header[7] = 1502068;
                            stageData.header[8] = 64;
                            stageData.header[9] = 93;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624043:
                            stageData.header[0] = 3;
                            stageData.header[1] = 1502067;
                            stageData.header[2] = 58;
                            stageData.header[3] = 29;
                            stageData.header[4] = 1502068;
                            stageData.header[5] = 8;
                            stageData.header[6] = 56;
                            stageData.header[7] = 1502067;
                            stageData.header[8] = 46;
                            stageData.header[9] = 93;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624044:
                            stageData.header[0] = 3;
                            stageData.header[1] = 1502067;
                            stageData.header[2] = 61;
                            stageData.header[3] = 32;
                            stageData.header[4] = 1502069;
                            stageData.header[5] = 6;
                            stageData.header[6] = 49;
                            stageData.header[7] = 1502067;
                            stageData.header[8] = 43;
                            stageData.header[9] = 92;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624045:
                            stageData.header[0] = 3;
                            stageData.header[1] = 1502068;
                            stageData.header[2] = 59;
                            stageData.header[3] = 46;
                            stageData.header[4] = 1502069;
                            stageData.header[5] = 5;
                            stageData.header[6] = 54;
                            stageData.header[7] = 1502068;
                            stageData.header[8] = 44;
                            stageData.header[9] = 97;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624046:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502078;
                            stageData.header[2] = 11;
                            stageData.header[3] = 65;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201001.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624047:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502073;
                            stageData.header[2] = 13;
                            stageData.header[3] = 79;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201001.mid");
                            stageInfo = stageData.entries;
                            break;
                        case 1624048:
                            stageData.header[0] = 1;
                            stageData.header[1] = 1502080;
                            stageData.header[2] = 26;
                            stageData.header[3] = 59;
                            stageData.entries.addElement(stageData.header);
                            stageData.entries.addElement("Background02004.png");
                            stageData.entries.addElement("2201002.mid");
                            stageInfo = stageData.entries;
                            break;
                        default:
                            stageInfo = null;
                            break;
                        }

                        int[] monsterData = (int[])stageInfo.elementAt(0);
                        String backgroundFile = (String)stageInfo.elementAt(1);
                        scene.background2 = loadSprite(scene.background2, "battle/background/", backgroundFile, 0, 0);
                        ((Layer)scene.background2).setPosition(originX, originY);
                        scene.stageName = (String)stageInfo.elementAt(2);
                        int count = monsterData[0];
                        scene.enemyCount = count;
                        scene.enemies = new Unit[count];

                        for (int index = 0; index < scene.enemyCount; ++index)
                        {
                            int monsterId = monsterData[index * 3 + 1];
                            int x = monsterData[index * 3 + 2] + offsetX;
                            int y = monsterData[index * 3 + 3] + offsetY;
                            scene.enemies[index] = new Unit();
                            scene.enemies[index].setType((byte)1);
                            scene.enemies[index].sprite = loadMonsterData(monsterId, scene.enemies[index]);
                            scene.enemies[index].setX(x);
                            scene.enemies[index].setY(y);
                            int[] bounds = scene.enemies[index].getBounds();
                            int[] adjusted = bounds;
                            bounds[0] += offsetX;
                            adjusted[1] += offsetY;
                            adjusted[2] += offsetX;
                            adjusted[3] += offsetY;
                            scene.enemies[index].setBounds(adjusted);
                            scene.enemies[index].reset();
                        }
                    }
                    catch (Exception e)
                    {
                        System.err.println("iMonsterCount = " + scene.enemyCount);
                        e.printStackTrace();
                    }
                    this.elapsed++;
                    break;
                case 1:
                    this.exitRequested = false;
                    new StageData();

                    int stageId = this.backgroundId;
                    Vector groups = new Vector();

                    switch (stageId) {
                    case 1624001:
                    {
                        BattleScene2.disableAllFlags();
                        ActionGroup group = new ActionGroup(1, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u6ce8\u610f\u4e86\uff0c\u543e\u5c06\u4ee5\u5929\u5a01\u9707\u6444\u6c5d\u5fc3\u2026\u5c0f\u5b50\u63a5\u62db\uff01";
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402021;
                        command.targetIndex = 0;
                        command.directRun = true;
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u5c0f\u5b50\u4e0d\u9519\uff0c\u5c0f\u5a03\u513f\u53ef\u522b\u5206\u5fc3\uff0c\u6c5d\u7b49\u63a5\u62db\uff01";
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 30);
                        command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u4ee5\u5fc3\u4e4b\u5ff5\u6c89\u5bc2\u8eab\u5fc3\uff0c\u6d1e\u660e\u4e07\u7269\u4e4b\u5ff5\uff01";
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u4e07\u7269\u7686\u7a7a\uff0c\u4ee5\u5fc3\u52a8\u4e4b\uff0c\u4ee5\u5ff5\u5524\u4e4b\u3002";
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u5929\u4e4b\u529b\uff0c\u5373\u4e3a\u6c5d\u4e4b\u67aa\u3002";
                        group.add(command);
                        command = new BattleScene2(12);
                        command.enemyTurn = false;
                        command.name = "1406008";
                        command.ownerId = 1001002;
                        group.add(command);
                        command = new BattleScene2(12);
                        command.enemyTurn = true;
                        command.name = "1406011";
                        command.ownerId = 1001002;
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\u5b66\u4f1a\u4e86\u6280\u80fd\u300c\u5929\u5a01\u9707\u6444\u300d\uff01";
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u591a\u8c22\u524d\u8f88\u6307\u6559\u3002";
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 80);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402021;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 70);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402021;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 60);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402021;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 50);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402021;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 40);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402021;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 20);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402020;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 10);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402020;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624002:
                    {
                        BattleScene2.disableAllFlags();
                        ActionGroup group = new ActionGroup(1, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u73b0\u5728\u5c06\u4f20\u6388\u543e\u4e4b\u7edd\u5b66\u65bc\u6c5d\uff0c\u52a1\u4ee5\u8eab\u5fc3\u7075\u5f7b\u5e95\u4f53\u4f1a\uff01";
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u665a\u8f88\u8bda\u5fc3\u5019\u6559\uff01";
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402020;
                        command.targetIndex = -1;
                        command.directRun = true;
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u6c5d\u8eab\u4e0a\u5929\u4e4b\u529b\u5df2\u6709\u8fdb\u5c55\uff0c\u5b7a\u5b50\u53ef\u6559\u4e5f\u3002";
                        group.add(command);
                        command = new BattleScene2(12);
                        command.enemyTurn = false;
                        command.name = "1406009";
                        command.ownerId = 1001002;
                        group.add(command);
                        command = new BattleScene2(12);
                        command.enemyTurn = true;
                        command.name = "1406012";
                        command.ownerId = 1001002;
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\u5b66\u4f1a\u4e86\u6280\u80fd\u300c\u4e7e\u5764\u5929\u5149\u300d\uff01";
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u591a\u8c22\u524d\u8f88\u3002";
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u4e7e\uff1a\u5929\u4e4b\u529b\u65bc\u6c5d\u8eab\u624e\u6839\uff0c\u4eca\u540e\u5c06\u968f\u6c5d\u4e4b\u8fdb\u5883\u518d\u6b21\u6709\u6240\u7a81\u7834\u3002\u543e\u53ea\u80fd\u52a9\u6c5d\u81f3\u6b64\u3002";
                        group.add(command);
                        group.add(new BattleScene2(0));
                        groups.addElement(group);
                        break;
                    }
                    case 1624003:
                    {
                        BattleScene2.disableAllFlags();
                        ActionGroup group = new ActionGroup(-1, -1, 0, 0, 70);
                        BattleScene2 command = new BattleScene2(1);
                        command.message = "\u5151\uff1a\u5c0f\u5b50\uff0c\u4ed4\u7ec6\u770b\u6e05\u695a\u8fd9\u62db\uff01";
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\uff01\uff1f";
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402027;
                        command.targetIndex = 0;
                        command.directRun = true;
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 50);
                        command = new BattleScene2(1);
                        command.message = "\u5151\uff1a\u8fd8\u4e0d\u660e\u767d\uff0c\u5c0f\u5b50\u518d\u770b\u4e00\u6b21\uff01";
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u524d\u8f88\uff0c\u8bf7\u8d50\u6559\uff01";
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402027;
                        command.targetIndex = 0;
                        command.directRun = true;
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u5514\uff01";
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 20);
                        command = new BattleScene2(1);
                        command.message = "\u5151\uff1a\u5c0f\u5b50\u9c81\u949d\uff0c\u52a1\u4ee5\u5fc3\u5ff5\u4f53\u4f1a\u6b64\u62db\uff01";
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\uff01";
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402027;
                        command.targetIndex = 0;
                        command.directRun = true;
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u6211\u660e\u767d\u4e86\uff01";
                        group.add(command);
                        command = new BattleScene2(12);
                        command.enemyTurn = false;
                        command.name = "1406010";
                        command.ownerId = 1001002;
                        group.add(command);
                        command = new BattleScene2(12);
                        command.enemyTurn = true;
                        command.name = "1406013";
                        command.ownerId = 1001002;
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\u5b66\u4f1a\u4e86\u6280\u80fd\u300c\u6cfd\u7834\u65a9\u300d\uff01";
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u591a\u8c22\u524d\u8f88\u6307\u70b9\uff01";
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 60);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402027;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 40);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402027;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 30);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402027;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 15);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402028;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 8);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402028;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624004:
                    {
                        BattleScene2.disableAllFlags();
                        ActionGroup group = new ActionGroup(1, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(1);
                        command.message = "\u5151\uff1a\u6ce8\u610f\u4e86\uff0c\u770b\u6e05\u6b64\u62db\uff01";
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402028;
                        command.targetIndex = -1;
                        command.directRun = true;
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\uff01";
                        group.add(command);
                        command = new BattleScene2(12);
                        command.enemyTurn = true;
                        command.name = "1406014";
                        command.ownerId = 1001002;
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\u5b66\u4f1a\u4e86\u6280\u80fd\u300c\u6012\u6c34\u704c\u9876\u300d\uff01";
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u5151\uff1a\u597d\u5c0f\u5b50\u5012\u662f\u6ca1\u8ba9\u6211\u5931\u671b\uff0c\u54c8\u54c8\u54c8\uff5e";
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u591a\u8c22\u524d\u8f88\u63d0\u70b9\uff01";
                        group.add(command);
                        group.add(new BattleScene2(0));
                        groups.addElement(group);
                        break;
                    }
                    case 1624005:
                    {
                        BattleScene2.disableAllFlags();
                        ActionGroup group = new ActionGroup(1, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(1);
                        command.message = "\u9707\uff1a\u5c0f\u5a03\u513f\uff0c\u975e\u543e\u72e0\u5fc3\uff0c\u53ea\u602a\u4f60\u751f\u4e0d\u9022\u65f6\u3002";
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u524d\u8f88\uff0c\u4f4f\u624b\u554a\uff5e";
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(2, -1, 0, -1, 0);
                        command = new BattleScene2(1);
                        command.message = "\u9707\uff1a\u4e3a\u4e86\u5a32\u4f0f\uff0c\u53ea\u597d\u5c06\u4f60\u8840\u796d\u3002";
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u524d\u8f88\uff01";
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402042;
                        command.targetIndex = 1;
                        command.directRun = true;
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(3, -1, 0, -1, 0);
                        command = new BattleScene2(23);
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u524d\u8f88\uff0c\u82e5\u975e\u8981\u4ee5\u8840\u796d\u4e4b\u624d\u80fd\u7834\u9664\u9635\u6cd5\uff0c\u90a3\u5c31\u4ee5\u665a\u8f88\u7684\u8840\u796d\u4e4b\uff01";
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u9707\uff1a\u4f60\uff1f\uff01";
                        group.add(command);
                        group.add(new BattleScene2(0));
                        command = new BattleScene2(24);
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(0, -1, 0, -1, 0);
                        command = new BattleScene2(1);
                        command.message = "\u9707\uff1a\u543c\uff5e\uff5e\uff5e\uff01";
                        group.add(command);
                        command = new BattleScene2(21);
                        command.shakeDelay = 33L;
                        command.shakeCount = 50;
                        command.shakeDistance = 3;
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u82cf\u82b7\u5ae3\uff1a\u5514\uff01\u597d\u5de8\u5927\u7684\u543c\u58f0\uff01";
                        group.add(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624006:
                    {
                        BattleScene2.disableAllFlags();
                        ActionGroup group = new ActionGroup(-1, -1, 0, 0, 80);
                        BattleScene2 command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402033;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 70);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402034;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 60);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402033;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 50);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402034;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 40);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402033;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 30);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402034;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 20);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402034;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 10);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402034;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624007:
                    {
                        BattleScene2.disableAllFlags();
                        ActionGroup group = new ActionGroup(-1, -1, 0, 0, 80);
                        BattleScene2 command = new BattleScene2(1);
                        command.message = "\u79bb\uff1a\u5c0f\u5b50\u6ce8\u610f\u4e86\uff0c\u5927\u7237\u6211\u8981\u51fa\u62db\u4e86\u3002";
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402037;
                        command.targetIndex = 0;
                        command.directRun = true;
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        command = new BattleScene2(1);
                        command.message = "\u6218\u5ef7\u4e91\uff1a\u5514\u2026\u2026";
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 40);
                        command = new BattleScene2(1);
                        command.message = "\u79bb\uff1a\u5c0f\u5b50\u4e0d\u9519\uff0c\u5927\u7237\u6211\u8981\u8ba4\u771f\u4e86\uff0c\u6ce8\u610f\uff01";
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = true;
                        group.add(command);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 5;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 70);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 60);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 50);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 30);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 20);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 10);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624008:
                    {
                        BattleScene2.disableAllFlags();
                        ActionGroup group = new ActionGroup(0, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(1);
                        command.message = "\u6cfd\u59ec\uff1a\u62ff\u51fa\u4f60\u7684\u5b9e\u529b\u6765\u5427\uff0c\u4f0f\uff01";
                        group.add(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624047:
                    {
                        BattleScene2.disableAllFlags();
                        ActionGroup group = new ActionGroup(-1, -1, 0, 0, 80);
                        BattleScene2 command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402020;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 60);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402028;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 40);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402038;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        group = new ActionGroup(-1, -1, 0, 0, 20);
                        command = new BattleScene2(22);
                        command.targetType = 1;
                        command.unitCount = (byte)0;
                        command.action = 1;
                        command.active = 1402042;
                        command.targetIndex = -1;
                        command.directRun = false;
                        group.add(command);
                        groups.addElement(group);
                        break;
                    }
                    case 1624048:
                    {
                        ActionGroup group = new ActionGroup(0, -1, 0, -1, 0);
                        BattleScene2 command = new BattleScene2(16);
                        command.enemyTurn = true;
                        command.value = 1901021;
                        command.unitCount = (byte)0;
                        group.add(command);
                        groups.addElement(group);
                        break;
                    }
                    default:
                        RPGMIDlet.instance.pet.clear();
                        RPGMIDlet.instance.pet.add(1001002);
                        RPGMIDlet.instance.pet.add(1001003);
                    case 1624009:
                    case 1624010:
                    case 1624011:
                    case 1624012:
                    case 1624013:
                    case 1624014:
                    case 1624015:
                    case 1624016:
                    case 1624017:
                    case 1624018:
                    case 1624019:
                    case 1624020:
                    case 1624021:
                    case 1624022:
                    case 1624023:
                    case 1624024:
                    case 1624025:
                    case 1624026:
                    case 1624027:
                    case 1624028:
                    case 1624029:
                    case 1624030:
                    case 1624031:
                    case 1624032:
                    case 1624033:
                    case 1624034:
                    case 1624035:
                    case 1624036:
                    case 1624037:
                    case 1624038:
                    case 1624039:
                    case 1624040:
                    case 1624041:
                    case 1624042:
                    case 1624043:
                    case 1624044:
                    case 1624045:
                    case 1624046:
                        break;
                    }

                    this.actionGroups = groups;
                    this.finished = ActionGroup.hasActions(this.actionGroups);
                    this.elapsed++;
                    break;

                case 2:
                    this.initUnits();
                    this.elapsed++;
                    break;

                case 3:
                    this.actionCount = this.spriteCount + this.enemyCount;
                    this.actionTable = new int[this.actionCount][3];
                    this.actedFlags = new boolean[this.spriteCount >= this.enemyCount? this.spriteCount : this.enemyCount];
                    this.hitFlags = new boolean[this.spriteCount >= this.enemyCount? this.spriteCount : this.enemyCount];
                    this.critFlags = new boolean[this.spriteCount >= this.enemyCount? this.spriteCount : this.enemyCount];
                    this.bounceFlags = new boolean[this.spriteCount >= this.enemyCount? this.spriteCount : this.enemyCount];
                    this.effectTimers = new int[this.spriteCount >= this.enemyCount? this.spriteCount : this.enemyCount][5];
                    this.damageTable = new int[this.spriteCount >= this.enemyCount? this.spriteCount : this.enemyCount][8];
                    this.frames = new int[this.enemyCount][];
                    this.round = 0;
                    this.animTick = 15;
                    this.frameIndex = 0;
                    this.setPhase((byte) 0);
                    this.elapsed++;
                    break;

                case 4:
                    this.background = loadSprite(this.background, "battle/", "command_bottom.png", 0, 0);
                    this.commandSelect = loadSprite(this.commandSelect, "battle/", "command_select.png", 23, 12);
                    this.cursorSprite = loadSprite(this.cursorSprite, "battle/", "finger.png", 15, 14);
                    this.barRed = loadSprite(this.barRed, "current/", "bar_red.png", 1, 3);
                    this.attackSprite = loadSprite(this.attackSprite, "current/", "bar_blue.png", 1, 3);
                    this.cursorHighlight = loadSprite(this.cursorHighlight, "current/", "red_number_s.png", 7, 7);
                    this.elapsed++;
                    break;

                case 5:
                    this.backSprite = loadSprite(this.backSprite, "current/", "green_number_m.png", 7, 10);
                    this.digitSprite = loadSprite(this.digitSprite, "current/", "white_number_s.png", 7, 7);
                    this.escapeSprite = loadSprite(this.escapeSprite, "current/", "white_number_m.png", 7, 10);
                    this.defendSprite = loadSprite(this.defendSprite, "current/", "white_number_l.png", 9, 13);
                    this.elapsed++;
                    break;

                case 6:
                    this.hiddenSprite = loadSprite(this.hiddenSprite, "battle/", "miss.png", 0, 0);
                    this.bar = loadSprite(this.bar, "battle/", "bar.png", 0, 0);
                    this.panelSprite = loadSprite(this.panelSprite, "battle/", "state_bg.png", 0, 0);
                    this.elapsed++;
                    break;

                case 7:
                    this.arrowSprite = loadSprite(this.arrowSprite, "battle/", "msg_bg.png", 0, 0);
                    this.dialogSprite = loadSprite(this.dialogSprite, "battle/", "mp_cost.png", 0, 0);
                    this.bannerSprite = loadSprite(this.bannerSprite, "battle/", "state_icon.png", 15, 20);
                    this.elapsed++;
                    break;

                case 8:
                    this.gaugeSprite = loadSprite(this.gaugeSprite, "current/", "item_icon.png", 13, 13);
                    this.skillIcon = loadSprite(this.skillIcon, "current/", "skill_icon.png", 13, 13);
                    this.infoUpDown = loadSprite(this.infoUpDown, "info/", "info_updown.png", 11, 7);
                    this.damageValues = filledIntArray(this.cellWidth, this.cellHeight, 0x88571F0F);
                    this.elapsed++;
                    break;

                case 9:
                    this.items = new Vector();
                    this.effects = new Vector();
                    this.actionQueue = new Vector();
                    this.commandQueue = new BattleRules();
                    this.inventory = RPGMIDlet.instance.inventory;
                    this.elapsed++;
                    break;

                case 10:
                    this.playBackgroundMusic(this.stageName, -1);
                    this.setPhase((byte) 2);
                    break;

                default: break;
            }

            try {
                backImage = Image.createImage("/images/service/buy_confirm.png");
                buyReliveImage = Image.createImage("/images/service/buy_relive.png");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            break;
        case 3:
            break;
        case 4:
            // 计数超过 40 后停止并回收内存
            this.fadeStep++;
            int step = this.fadeStep;
            if (step > 40) {
                this.stopMusic();
                System.gc();
            }
            break;
        case 1:
            this.advanceFrame();
            break;
        case 2:
            this.advanceFrame();
            this.runStateMachine();
            break;
        }
    }
}
