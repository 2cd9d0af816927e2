package game.effect;

import app.game.ItemStats;

// 效果数据表：全局参数、各编号对应的数据数组以及特效资源描述
public final class EffectTable {
    // ── 全局参数 ──
    static int screenWidth  = 240;
    static int screenHeight = 320;
    public static int  maxScore     = 999999;
    static boolean  soundEnabled = true;
    static boolean  pauseFlag;
    static String   titleKey    = "苍神录_C2_2";
    static String   gameKey     = "gameislive";

    public String label = "";

    public int  cursor       =  0;
    public int  maxFrame     = 62;
    public int  rows     =  5;
    public int  columns    =  9;
    public int minLevel  =  4;
    public int level  =  4;
    public boolean[] flags = new boolean[38];
    public int[] extraIds = {35, 36, 37};
    public int[] scratch = new int[1];
    /** 数据数组编号的排列顺序 */
    public int[] ids = {
        0,  2,  3,  4,   1,  5,  7, 66, 67, 51,
        8,  9, 12, 13,  16, 17, 18, 14, 52, 15,
       19, 20, 22, 53,  23, 25, 55, 61, 21,  24,
       10, 26, 48, 60,  27, 40, 41, 42, 43, 28,
       30, 31, 32, 33,  29, 34, 35, 36, 37, 39,
       11, 44, 45, 46,  47, 57, 56, 49, 62, 50,
       58, 59
    };

    // ── 各编号对应的数据数组 ──
    private int[] table0  = new int[17];
    private int[] table2  = new int[5];
    private int[] table3  = new int[4];
    private int[] table4  = new int[3];
    private int[] table1  = new int[19];
    private int[] table5  = new int[4];
    private int[] table7  = new int[16];
    private int[] table66 = new int[16];
    private int[] table67 = new int[16];
    private int[] table51 = new int[6];
    private int[] table8  = new int[14];
    private int[] table9  = new int[10];
    private int[] table12 = new int[9];
    private int[] table13 = new int[12];
    private int[] table16 = new int[3];
    private int[] table17 = new int[4];
    private int[] table18 = new int[4];
    private int[] table14 = new int[7];
    private int[] table52 = new int[8];
    private int[] table15 = new int[11];
    private int[] table19 = new int[4];
    private int[] table20 = new int[10];
    private int[] table22 = new int[5];
    private int[] table53 = new int[6];
    private int[] table23 = new int[11];
    private int[] table25 = new int[3];
    private int[] table55 = new int[11];
    private int[] table61 = new int[1];
    private int[] table21 = new int[5];
    private int[] table24 = new int[10];
    private int[] table10 = new int[7];
    private int[] table26 = new int[18];
    private int[] table48 = new int[3];
    private int[] table60 = new int[9];
    private int[] table27 = new int[9];
    private int[] table40 = new int[8];
    private int[] table41 = new int[3];
    private int[] table42 = new int[6];
    private int[] table43 = new int[4];
    private int[] table28 = new int[12];
    private int[] table30 = new int[10];
    private int[] table31 = new int[4];
    private int[] table32 = new int[4];
    private int[] table33 = new int[4];
    private int[] table29 = new int[10];
    private int[] table34 = new int[14];
    private int[] table35 = new int[3];
    private int[] table36 = new int[3];
    private int[] table37 = new int[4];
    private int[] table39 = new int[4];
    private int[] table11 = new int[6];
    private int[] table44 = new int[5];
    private int[] table45 = new int[4];
    private int[] table46 = new int[5];
    private int[] table47 = new int[13];
    private int[] table57 = new int[6];
    private int[] table56 = new int[10];
    private int[] table49 = new int[1];
    private int[] table62 = new int[1];
    private int[] table50 = new int[6];
    private int[] table58 = new int[9];
    private int[] table59 = new int[1];

    // 按编号返回对应的数据数组，未定义的编号返回 null
    public final int[] tableFor(int effectId) {
        switch (effectId) {
            case  0: return table0;
            case  1: return table1;
            case  2: return table2;
            case  3: return table3;
            case  4: return table4;
            case  5: return table5;
            case  7: return table7;
            case  8: return table8;
            case  9: return table9;
            case 10: return table10;
            case 11: return table11;
            case 12: return table12;
            case 13: return table13;
            case 14: return table14;
            case 15: return table15;
            case 16: return table16;
            case 17: return table17;
            case 18: return table18;
            case 19: return table19;
            case 20: return table20;
            case 21: return table21;
            case 22: return table22;
            case 23: return table23;
            case 24: return table24;
            case 25: return table25;
            case 26: return table26;
            case 27: return table27;
            case 28: return table28;
            case 29: return table29;
            case 30: return table30;
            case 31: return table31;
            case 32: return table32;
            case 33: return table33;
            case 34: return table34;
            case 35: return table35;
            case 36: return table36;
            case 37: return table37;
            case 39: return table39;
            case 40: return table40;
            case 41: return table41;
            case 42: return table42;
            case 43: return table43;
            case 44: return table44;
            case 45: return table45;
            case 46: return table46;
            case 47: return table47;
            case 48: return table48;
            case 49: return table49;
            case 50: return table50;
            case 51: return table51;
            case 52: return table52;
            case 53: return table53;
            case 55: return table55;
            case 56: return table56;
            case 57: return table57;
            case 58: return table58;
            case 59: return table59;
            case 60: return table60;
            case 61: return table61;
            case 62: return table62;
            case  66: return table66;
            case  67: return table67;
            default: return null;
        }
    }

    // 效果编号 → ItemStats
    //   参数: 资源文件名, x 偏移, y 偏移, 帧数, 各帧间隔
    public static ItemStats createEffect(int id) {
        switch (id) {
            case 1: return new ItemStats("animation01018.png",0,2,6, new int[]{500,300,300,300,50,300});
            case 2: return new ItemStats("animation01019.png",0,0,4, new int[]{50,100,100,100});
            case 3: return new ItemStats("animation01020.png",0,0,5, new int[]{100,100,100,100,100});
            case 4: return new ItemStats("animation01021.png",0,1,7, new int[]{100,100,100,100,100,100,100});
            case 5: return new ItemStats("animation01022.png",0,1,7, new int[]{50,100,100,100,100,100,100});
            case 6: return new ItemStats("animation01016.png",1,2,10, new int[]{50,50,50,50,50,50,50,50,50,50});
            case 7: return new ItemStats("animation01023.png",0,0,5, new int[]{100,100,100,100,100});
            case 8: return new ItemStats("animation13004.png",0,2,5, new int[]{50,50,50,50,200});
            case 9: return new ItemStats("animation13002.png",0,2,5, new int[]{50,50,50,50,200});
            case 10: return new ItemStats("animation13003.png",0,2,5, new int[]{50,50,50,50,200});
            case 11: return new ItemStats("animation13005.png",0,2,5, new int[]{50,50,50,50,200});
            case 12: return new ItemStats("animation13006.png",0,2,5, new int[]{50,50,50,50,200});
            case 13: return new ItemStats("animation13007.png",0,2,5, new int[]{50,50,50,50,200});
            case 14: return new ItemStats("animation13008.png",0,2,5, new int[]{50,50,50,50,200});
            case 15: return new ItemStats("animation13012.png",0,2,5, new int[]{50,50,50,50,200});
            default: return null;
        }
    }

    public static int defaultSpeed = 65;
}
