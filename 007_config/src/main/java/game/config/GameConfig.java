package game.config;

import app.game.ItemStats;

public final class GameConfig {
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int maxCount = 999999;
    static boolean active = true;
    static boolean paused = false;
    public static boolean loggingEnabled = false;
    static String gameName = "苍神录_C2_6";
    static String liveKey = "gameislive";
    public String label = "";
    public byte state = 0;
    public int defaultCode = 68;
    public byte widthScale = 4;
    public byte heightScale = 5;
    public byte frameCountA = 4;
    public byte frameCountB = 4;
    public boolean[] enabledFlags = new boolean[19];
    public int[] extraIds = new int[0];
    public int[] counters = new int[9];
    // Data slot indices in the order the slot fields are declared
    public short[] opcodeTable = new short[] {0, 68, 1, 75, 2, 3, 4, 5, 6, 7, 8, 9, 76, 10,
                            11, 12, 62, 13, 14, 15, 16, 17, 18, 77, 19, 20, 21, 22,
                           23, 24, 25, 26, 27, 28, 29, 30, 72, 31, 32, 33, 78, 34,
                           35, 80, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
                            48, 49, 50, 51, 52, 53, 54, 55, 56, 79, 57, 58, 59, 60,
                            61, 63, 64, 67, 65, 69, 66, 70, 71, 73, 74};
    private byte[] dataSlot0 = new byte[5];
    private byte[] dataSlot68 = new byte[1];
    private byte[] dataSlot1 = new byte[8];
    private byte[] dataSlot75 = new byte[1];
    private byte[] dataSlot2 = new byte[3];
    private byte[] dataSlot3 = new byte[6];
    private byte[] dataSlot4 = new byte[5];
    private byte[] dataSlot5 = new byte[9];
    private byte[] dataSlot6 = new byte[3];
    private byte[] dataSlot7 = new byte[7];
    private byte[] dataSlot8 = new byte[9];
    private byte[] dataSlot9 = new byte[4];
    private byte[] dataSlot76 = new byte[11];
    private byte[] dataSlot10 = new byte[7];
    private byte[] dataSlot11 = new byte[3];
    private byte[] dataSlot12 = new byte[8];
    private byte[] dataSlot62 = new byte[6];
    private byte[] dataSlot13 = new byte[4];
    private byte[] dataSlot14 = new byte[11];
    private byte[] dataSlot15 = new byte[9];
    private byte[] dataSlot16 = new byte[9];
    private byte[] dataSlot17 = new byte[3];
    private byte[] dataSlot18 = new byte[4];
    private byte[] dataSlot77 = new byte[11];
    private byte[] dataSlot19 = new byte[12];
    private byte[] dataSlot20 = new byte[4];
    private byte[] dataSlot21 = new byte[4];
    private byte[] dataSlot22 = new byte[7];
    private byte[] dataSlot23 = new byte[5];
    private byte[] dataSlot24 = new byte[6];
    private byte[] dataSlot25 = new byte[5];
    private byte[] dataSlot26 = new byte[3];
    private byte[] dataSlot27 = new byte[5];
    private byte[] dataSlot28 = new byte[6];
    private byte[] dataSlot29 = new byte[6];
    private byte[] dataSlot30 = new byte[5];
    private byte[] dataSlot72 = new byte[6];
    private byte[] dataSlot31 = new byte[10];
    private byte[] dataSlot32 = new byte[7];
    private byte[] dataSlot33 = new byte[38];
    private byte[] dataSlot78 = new byte[14];
    private byte[] dataSlot34 = new byte[6];
    private byte[] dataSlot35 = new byte[11];
    private byte[] dataSlot80 = new byte[15];
    private byte[] dataSlot36 = new byte[8];
    private byte[] dataSlot37 = new byte[7];
    private byte[] dataSlot38 = new byte[5];
    private byte[] dataSlot39 = new byte[6];
    private byte[] dataSlot40 = new byte[4];
    private byte[] dataSlot41 = new byte[8];
    private byte[] dataSlot42 = new byte[8];
    private byte[] dataSlot43 = new byte[8];
    private byte[] dataSlot44 = new byte[6];
    private byte[] dataSlot45 = new byte[5];
    private byte[] dataSlot46 = new byte[7];
    private byte[] dataSlot47 = new byte[8];
    private byte[] dataSlot48 = new byte[6];
    private byte[] dataSlot49 = new byte[4];
    private byte[] dataSlot50 = new byte[14];
    private byte[] dataSlot51 = new byte[4];
    private byte[] dataSlot52 = new byte[4];
    private byte[] dataSlot53 = new byte[24];
    private byte[] dataSlot54 = new byte[3];
    private byte[] dataSlot55 = new byte[3];
    private byte[] dataSlot56 = new byte[5];
    private byte[] dataSlot79 = new byte[6];
    private byte[] dataSlot57 = new byte[6];
    private byte[] dataSlot58 = new byte[15];
    private byte[] dataSlot59 = new byte[13];
    private byte[] dataSlot60 = new byte[4];
    private byte[] dataSlot61 = new byte[7];
    private byte[] dataSlot63 = new byte[11];
    private byte[] dataSlot64 = new byte[4];
    private byte[] dataSlot67 = new byte[5];
    private byte[] dataSlot65 = new byte[3];
    private byte[] dataSlot69 = new byte[1];
    private byte[] dataSlot66 = new byte[2];
    private byte[] dataSlot70 = new byte[1];
    private byte[] dataSlot71 = new byte[1];
    private byte[] dataSlot73 = new byte[7];
    private byte[] dataSlot74 = new byte[1];
    public static int baseSpeed = 84;

    public final byte[] getDataSlot(int index) {
        switch (index) {
            case 0:
                return dataSlot0;
            case 1:
                return dataSlot1;
            case 2:
                return dataSlot2;
            case 3:
                return dataSlot3;
            case 4:
                return dataSlot4;
            case 5:
                return dataSlot5;
            case 6:
                return dataSlot6;
            case 7:
                return dataSlot7;
            case 8:
                return dataSlot8;
            case 9:
                return dataSlot9;
            case 10:
                return dataSlot10;
            case 11:
                return dataSlot11;
            case 12:
                return dataSlot12;
            case 13:
                return dataSlot13;
            case 14:
                return dataSlot14;
            case 15:
                return dataSlot15;
            case 16:
                return dataSlot16;
            case 17:
                return dataSlot17;
            case 18:
                return dataSlot18;
            case 19:
                return dataSlot19;
            case 20:
                return dataSlot20;
            case 21:
                return dataSlot21;
            case 22:
                return dataSlot22;
            case 23:
                return dataSlot23;
            case 24:
                return dataSlot24;
            case 25:
                return dataSlot25;
            case 26:
                return dataSlot26;
            case 27:
                return dataSlot27;
            case 28:
                return dataSlot28;
            case 29:
                return dataSlot29;
            case 30:
                return dataSlot30;
            case 31:
                return dataSlot31;
            case 32:
                return dataSlot32;
            case 33:
                return dataSlot33;
            case 34:
                return dataSlot34;
            case 35:
                return dataSlot35;
            case 36:
                return dataSlot36;
            case 37:
                return dataSlot37;
            case 38:
                return dataSlot38;
            case 39:
                return dataSlot39;
            case 40:
                return dataSlot40;
            case 41:
                return dataSlot41;
            case 42:
                return dataSlot42;
            case 43:
                return dataSlot43;
            case 44:
                return dataSlot44;
            case 45:
                return dataSlot45;
            case 46:
                return dataSlot46;
            case 47:
                return dataSlot47;
            case 48:
                return dataSlot48;
            case 49:
                return dataSlot49;
            case 50:
                return dataSlot50;
            case 51:
                return dataSlot51;
            case 52:
                return dataSlot52;
            case 53:
                return dataSlot53;
            case 54:
                return dataSlot54;
            case 55:
                return dataSlot55;
            case 56:
                return dataSlot56;
            case 57:
                return dataSlot57;
            case 58:
                return dataSlot58;
            case 59:
                return dataSlot59;
            case 60:
                return dataSlot60;
            case 61:
                return dataSlot61;
            case 62:
                return dataSlot62;
            case 63:
                return dataSlot63;
            case 64:
                return dataSlot64;
            case 65:
                return dataSlot65;
            case 66:
                return dataSlot66;
            case 67:
                return dataSlot67;
            case 68:
                return dataSlot68;
            case 69:
                return dataSlot69;
            case 70:
                return dataSlot70;
            case 71:
                return dataSlot71;
            case 72:
                return dataSlot72;
            case 73:
                return dataSlot73;
            case 74:
                return dataSlot74;
            case 75:
                return dataSlot75;
            case 76:
                return dataSlot76;
            case 77:
                return dataSlot77;
            case 78:
                return dataSlot78;
            case 79:
                return dataSlot79;
            case 80:
                return dataSlot80;
            default:
                return null;
        }
    }

    public static ItemStats createAnimationClip(int index) {
        switch (index) {
            case 1:
                return new ItemStats("animation01011.png", 1, 2, 4, new int[] {50, 50, 50, 50});
            case 2:
                return new ItemStats("animation13003.png", 0, 2, 5, new int[] {50, 50, 50, 50, 300});
            case 3:
                return new ItemStats("animation13012.png", 0, 2, 5, new int[] {50, 50, 50, 50, 300});
            case 4:
                return new ItemStats("animation13006.png", 0, 2, 5, new int[] {50, 50, 50, 50, 300});
            case 5:
                return new ItemStats("animation13004.png", 0, 2, 5, new int[] {50, 50, 50, 50, 300});
            case 6:
                return new ItemStats("animation13002.png", 0, 2, 5, new int[] {50, 50, 50, 50, 300});
            case 7:
                return new ItemStats("animation13007.png", 0, 2, 5, new int[] {50, 50, 50, 50, 300});
            case 8:
                return new ItemStats("animation13005.png", 0, 2, 5, new int[] {50, 50, 50, 50, 300});
            case 9:
                return new ItemStats("animation01016.png", 1, 2, 10, new int[] {50, 50, 50, 50, 50, 50, 50, 50, 50, 50});
            case 10:
                return new ItemStats("animation01029.png", 1, 1, 4, new int[] {50, 50, 50, 50});
            case 11:
                return new ItemStats("animation01030.png", 3, 7, 4, new int[] {50, 50, 50, 50});
            case 12:
                return new ItemStats("animation01031.png", 1, 1, 3, new int[] {50, 50, 200});
            case 13:
                return new ItemStats("animation01032.png", 1, 1, 5, new int[] {50, 50, 50, 50, 50});
            default:
                return null;
        }
    }
}
