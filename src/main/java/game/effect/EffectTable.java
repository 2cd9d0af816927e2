/*
 * Holds the game's starting settings, one zero-filled int array per data id, and the table of
 * effect animations. Static fields are globals shared by every caller, while the start position,
 * flags and data arrays belong to each instance. mapState maps an id to its array. animationSpec
 * builds a new ItemStats that gives an effect's image strip, tile offsets, frame count and
 * per-frame delays, which EffectPlayer reads when it loads and plays an effect.
 */
package game.effect;

import app.game.ItemStats;

// 效果数据表：全局参数、各编号对应的数据数组以及特效资源描述
public final class EffectTable {
    // ── 全局参数 ──
    static int screenWidth  = 240;
    static int screenHeight = 320;
    /**
     * Public and static, so any class can read and change it through EffectTable.maxScore.
     */
    public static int  maxScore     = 999999;
    static boolean  soundEnabled = true;
    /**
     * It has no initializer, so it starts false like any static boolean.
     */
    static boolean  pauseFlag;
    static String   titleKey    = "苍神录_C2_2";
    static String   gameKey     = "gameislive";

    public String playerSprite = "";

    public int  direction       =  0;
    public int  mapId     = 62;
    public int  tileX     =  5;
    public int  tileY    =  9;
    public int speed  =  4;
    public int delay  =  4;
    /**
     * Valid indices run from 0 to 37; the three ids in carriedFlags are the last three of these.
     */
    public boolean[] flags = new boolean[38];
    public int[] carriedFlags = {35, 36, 37};
    /**
     * Holds a single element, which is zero at start.
     */
    public int[] spans = new int[1];
    /** 数据数组编号的排列顺序 */
    public int[] mapIds = {
        0,  2,  3,  4,   1,  5,  7, 66, 67, 51,
        8,  9, 12, 13,  16, 17, 18, 14, 52, 15,
       19, 20, 22, 53,  23, 25, 55, 61, 21,  24,
       10, 26, 48, 60,  27, 40, 41, 42, 43, 28,
       30, 31, 32, 33,  29, 34, 35, 36, 37, 39,
       11, 44, 45, 46,  47, 57, 56, 49, 62, 50,
       58, 59
    };

    // ── 各编号对应的数据数组 ──
    private int[] mapState0  = new int[17];
    /**
     * Each array is zero-filled at construction and keeps its fixed length; sizes differ per id,
     * from 1 up to 19 for id 1.
     */
    private int[] mapState2  = new int[5];
    private int[] mapState3  = new int[4];
    private int[] mapState4  = new int[3];
    private int[] mapState1  = new int[19];
    private int[] mapState5  = new int[4];
    private int[] mapState7  = new int[16];
    private int[] mapState66 = new int[16];
    private int[] mapState67 = new int[16];
    private int[] mapState51 = new int[6];
    private int[] mapState8  = new int[14];
    private int[] mapState9  = new int[10];
    private int[] mapState12 = new int[9];
    private int[] mapState13 = new int[12];
    private int[] mapState16 = new int[3];
    private int[] mapState17 = new int[4];
    private int[] mapState18 = new int[4];
    private int[] mapState14 = new int[7];
    private int[] mapState52 = new int[8];
    private int[] mapState15 = new int[11];
    private int[] mapState19 = new int[4];
    private int[] mapState20 = new int[10];
    private int[] mapState22 = new int[5];
    private int[] mapState53 = new int[6];
    private int[] mapState23 = new int[11];
    private int[] mapState25 = new int[3];
    private int[] mapState55 = new int[11];
    /**
     * Ids 61, 49, 62 and 59 each get only a single slot.
     */
    private int[] mapState61 = new int[1];
    private int[] mapState21 = new int[5];
    private int[] mapState24 = new int[10];
    private int[] mapState10 = new int[7];
    private int[] mapState26 = new int[18];
    private int[] mapState48 = new int[3];
    private int[] mapState60 = new int[9];
    private int[] mapState27 = new int[9];
    private int[] mapState40 = new int[8];
    private int[] mapState41 = new int[3];
    private int[] mapState42 = new int[6];
    private int[] mapState43 = new int[4];
    private int[] mapState28 = new int[12];
    private int[] mapState30 = new int[10];
    private int[] mapState31 = new int[4];
    private int[] mapState32 = new int[4];
    private int[] mapState33 = new int[4];
    private int[] mapState29 = new int[10];
    private int[] mapState34 = new int[14];
    private int[] mapState35 = new int[3];
    private int[] mapState36 = new int[3];
    private int[] mapState37 = new int[4];
    private int[] mapState39 = new int[4];
    private int[] mapState11 = new int[6];
    private int[] mapState44 = new int[5];
    private int[] mapState45 = new int[4];
    private int[] mapState46 = new int[5];
    private int[] mapState47 = new int[13];
    private int[] mapState57 = new int[6];
    private int[] mapState56 = new int[10];
    private int[] mapState49 = new int[1];
    private int[] mapState62 = new int[1];
    private int[] mapState50 = new int[6];
    private int[] mapState58 = new int[9];
    private int[] mapState59 = new int[1];

    // 按编号返回对应的数据数组，未定义的编号返回 null
    public final int[] mapState(int mapId) {
        // The same array object is returned on every call, so values written into it stay in this
        // table.
        switch (mapId) {
            case  0: return mapState0;
            case  1: return mapState1;
            case  2: return mapState2;
            case  3: return mapState3;
            case  4: return mapState4;
            case  5: return mapState5;
            case  7: return mapState7;
            case  8: return mapState8;
            case  9: return mapState9;
            case 10: return mapState10;
            case 11: return mapState11;
            case 12: return mapState12;
            case 13: return mapState13;
            case 14: return mapState14;
            case 15: return mapState15;
            case 16: return mapState16;
            case 17: return mapState17;
            case 18: return mapState18;
            case 19: return mapState19;
            case 20: return mapState20;
            case 21: return mapState21;
            case 22: return mapState22;
            case 23: return mapState23;
            case 24: return mapState24;
            case 25: return mapState25;
            case 26: return mapState26;
            case 27: return mapState27;
            case 28: return mapState28;
            case 29: return mapState29;
            case 30: return mapState30;
            case 31: return mapState31;
            case 32: return mapState32;
            case 33: return mapState33;
            case 34: return mapState34;
            case 35: return mapState35;
            case 36: return mapState36;
            case 37: return mapState37;
            case 39: return mapState39;
            case 40: return mapState40;
            case 41: return mapState41;
            case 42: return mapState42;
            case 43: return mapState43;
            case 44: return mapState44;
            case 45: return mapState45;
            case 46: return mapState46;
            case 47: return mapState47;
            case 48: return mapState48;
            case 49: return mapState49;
            case 50: return mapState50;
            case 51: return mapState51;
            case 52: return mapState52;
            case 53: return mapState53;
            case 55: return mapState55;
            case 56: return mapState56;
            case 57: return mapState57;
            case 58: return mapState58;
            case 59: return mapState59;
            case 60: return mapState60;
            case 61: return mapState61;
            case 62: return mapState62;
            case  66: return mapState66;
            case  67: return mapState67;
            // Ids 6, 38, 54 and 63 to 65 land here, as does any negative id or any id above 67.
            default: return null;
        }
    }

    // 效果编号 → ItemStats
    //   参数: 资源文件名, x 偏移, y 偏移, 帧数, 各帧间隔
    public static ItemStats animationSpec(int animId) {
        // Each call allocates a new ItemStats, so each call returns a separate object.
        switch (animId) {
            // Each delay array has as many entries as the frame count, and render indexes it once
            // per frame; here the six delays add up to 1750 ms, and offsets 0,2 lift the effect by
            // 16 pixels.
            case 1: return new ItemStats("animation01018.png",0,2,6, new int[]{500,300,300,300,50,300});
            case 2: return new ItemStats("animation01019.png",0,0,4, new int[]{50,100,100,100});
            case 3: return new ItemStats("animation01020.png",0,0,5, new int[]{100,100,100,100,100});
            case 4: return new ItemStats("animation01021.png",0,1,7, new int[]{100,100,100,100,100,100,100});
            case 5: return new ItemStats("animation01022.png",0,1,7, new int[]{50,100,100,100,100,100,100});
            // Offsets 1,2 make render shift this ten-frame effect 16 pixels left and 16 pixels up,
            // and it runs for 500 ms.
            case 6: return new ItemStats("animation01016.png",1,2,10, new int[]{50,50,50,50,50,50,50,50,50,50});
            case 7: return new ItemStats("animation01023.png",0,0,5, new int[]{100,100,100,100,100});
            // Ids 8 to 15 differ only in their image file: same offsets, five frames, 400 ms in
            // total.
            case 8: return new ItemStats("animation13004.png",0,2,5, new int[]{50,50,50,50,200});
            case 9: return new ItemStats("animation13002.png",0,2,5, new int[]{50,50,50,50,200});
            case 10: return new ItemStats("animation13003.png",0,2,5, new int[]{50,50,50,50,200});
            case 11: return new ItemStats("animation13005.png",0,2,5, new int[]{50,50,50,50,200});
            case 12: return new ItemStats("animation13006.png",0,2,5, new int[]{50,50,50,50,200});
            case 13: return new ItemStats("animation13007.png",0,2,5, new int[]{50,50,50,50,200});
            case 14: return new ItemStats("animation13008.png",0,2,5, new int[]{50,50,50,50,200});
            case 15: return new ItemStats("animation13012.png",0,2,5, new int[]{50,50,50,50,200});
            // Covers id 0, negative ids and any id above 15.
            default: return null;
        }
    }

    /**
     * Static, so one value is shared by every instance, separate from the per-instance speed
     * field.
     */
    public static int defaultSpeed = 65;
}
