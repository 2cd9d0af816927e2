package effects;

import app.game.ItemStats;

public final class EffectData {

    public static int screenWidth = 240;
    public static int screenHeight = 320;

    static boolean playable = true;
    static boolean paused = false;

    static String gameTitle = "\u82cd\u795e\u5f55_C2_5"; // "苍神录_C2_5"
    static String liveFlag = "gameislive";

    public String label = "";
    public byte kind = 0;
    public int index = 0;
    public byte frameRate = 7;
    public byte maxFrames = 10;
    public byte columns = 4;
    public byte rows = 4;
    public boolean[] flags = new boolean[32];
    public int[] extraValues = new int[0];
    public int[] slots = new int[9];

    public short[] frameIds = { 0, 1, 70, 71, 2, 4, 73, 5, 10, 11, 12, 13, 14, 16, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 72, 32, 33, 34, 35, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 74 };

    private byte[] frameData0 = new byte[4];
    private byte[] frameData1 = new byte[5];
    private byte[] frameData70 = new byte[7];
    private byte[] frameData71 = new byte[1];
    private byte[] frameData2 = new byte[23];
    private byte[] frameData4 = new byte[19];
    private byte[] frameData73 = new byte[6];
    private byte[] frameData5 = new byte[6];
    private byte[] frameData10 = new byte[15];
    private byte[] frameData11 = new byte[9];
    private byte[] frameData12 = new byte[8];
    private byte[] frameData13 = new byte[16];
    private byte[] frameData14 = new byte[13];
    private byte[] frameData16 = new byte[7];
    private byte[] frameData18 = new byte[7];
    private byte[] frameData19 = new byte[9];
    private byte[] frameData20 = new byte[6];
    private byte[] frameData21 = new byte[11];
    private byte[] frameData22 = new byte[6];
    private byte[] frameData23 = new byte[4];
    private byte[] frameData24 = new byte[7];
    private byte[] frameData25 = new byte[6];
    private byte[] frameData26 = new byte[8];
    private byte[] frameData27 = new byte[15];
    private byte[] frameData28 = new byte[6];
    private byte[] frameData29 = new byte[17];
    private byte[] frameData30 = new byte[11];
    private byte[] frameData31 = new byte[9];
    private byte[] frameData72 = new byte[1];
    private byte[] frameData32 = new byte[7];
    private byte[] frameData33 = new byte[7];
    private byte[] frameData34 = new byte[13];
    private byte[] frameData35 = new byte[10];
    private byte[] frameData37 = new byte[12];
    private byte[] frameData38 = new byte[8];
    private byte[] frameData39 = new byte[5];
    private byte[] frameData40 = new byte[7];
    private byte[] frameData41 = new byte[9];
    private byte[] frameData42 = new byte[3];
    private byte[] frameData43 = new byte[5];
    private byte[] frameData44 = new byte[8];
    private byte[] frameData45 = new byte[6];
    private byte[] frameData46 = new byte[8];
    private byte[] frameData47 = new byte[4];
    private byte[] frameData48 = new byte[7];
    private byte[] frameData49 = new byte[6];
    private byte[] frameData50 = new byte[4];
    private byte[] frameData51 = new byte[5];
    private byte[] frameData52 = new byte[13];
    private byte[] frameData53 = new byte[10];
    private byte[] frameData54 = new byte[8];
    private byte[] frameData55 = new byte[8];
    private byte[] frameData57 = new byte[6];
    private byte[] frameData58 = new byte[6];
    private byte[] frameData59 = new byte[6];
    private byte[] frameData60 = new byte[9];
    private byte[] frameData61 = new byte[13];
    private byte[] frameData62 = new byte[4];
    private byte[] frameData63 = new byte[11];
    private byte[] frameData64 = new byte[8];
    private byte[] frameData65 = new byte[8];
    private byte[] frameData66 = new byte[6];
    private byte[] frameData67 = new byte[6];
    private byte[] frameData68 = new byte[7];
    private byte[] frameData69 = new byte[5];
    private byte[] frameData74 = new byte[1];

    public static int frameCount = 69;

    public final byte[] getFrameData(int frameIndex) {
        switch (frameIndex) {
            case 0:
                return frameData0;
            case 1:
                return frameData1;
            case 2:
                return frameData2;
            case 4:
                return frameData4;
            case 5:
                return frameData5;
            case 10:
                return frameData10;
            case 11:
                return frameData11;
            case 12:
                return frameData12;
            case 13:
                return frameData13;
            case 14:
                return frameData14;
            case 16:
                return frameData16;
            case 18:
                return frameData18;
            case 19:
                return frameData19;
            case 20:
                return frameData20;
            case 21:
                return frameData21;
            case 22:
                return frameData22;
            case 23:
                return frameData23;
            case 24:
                return frameData24;
            case 25:
                return frameData25;
            case 26:
                return frameData26;
            case 27:
                return frameData27;
            case 28:
                return frameData28;
            case 29:
                return frameData29;
            case 30:
                return frameData30;
            case 31:
                return frameData31;
            case 32:
                return frameData32;
            case 33:
                return frameData33;
            case 34:
                return frameData34;
            case 35:
                return frameData35;
            case 37:
                return frameData37;
            case 38:
                return frameData38;
            case 39:
                return frameData39;
            case 40:
                return frameData40;
            case 41:
                return frameData41;
            case 42:
                return frameData42;
            case 43:
                return frameData43;
            case 44:
                return frameData44;
            case 45:
                return frameData45;
            case 46:
                return frameData46;
            case 47:
                return frameData47;
            case 48:
                return frameData48;
            case 49:
                return frameData49;
            case 50:
                return frameData50;
            case 51:
                return frameData51;
            case 52:
                return frameData52;
            case 53:
                return frameData53;
            case 54:
                return frameData54;
            case 55:
                return frameData55;
            case 57:
                return frameData57;
            case 58:
                return frameData58;
            case 59:
                return frameData59;
            case 60:
                return frameData60;
            case 61:
                return frameData61;
            case 62:
                return frameData62;
            case 63:
                return frameData63;
            case 64:
                return frameData64;
            case 65:
                return frameData65;
            case 66:
                return frameData66;
            case 67:
                return frameData67;
            case 68:
                return frameData68;
            case 69:
                return frameData69;
            case 70:
                return frameData70;
            case 71:
                return frameData71;
            case 72:
                return frameData72;
            case 73:
                return frameData73;
            case 74:
                return frameData74;
            default:
                return null;
        }
    }

    public static ItemStats getAnimation(int animIndex) {
        switch (animIndex) {
            case 1:
                return new ItemStats("animation13002.png", 0, 2, 5, new int[] { 50, 50, 50, 50, 300 });
            case 2:
                return new ItemStats("animation13003.png", 0, 2, 5, new int[] { 50, 50, 50, 50, 300 });
            case 3:
                return new ItemStats("animation13004.png", 0, 2, 5, new int[] { 50, 50, 50, 50, 300 });
            case 4:
                return new ItemStats("animation13006.png", 0, 2, 5, new int[] { 50, 50, 50, 50, 300 });
            case 5:
                return new ItemStats("animation13007.png", 0, 2, 5, new int[] { 50, 50, 50, 50, 300 });
            case 6:
                return new ItemStats("animation13012.png", 0, 2, 5, new int[] { 50, 50, 50, 50, 300 });
            case 7:
                return new ItemStats("animation01011.png", 1, 2, 4, new int[] { 50, 50, 50, 50 });
            case 8:
                return new ItemStats("animation01016.png", 1, 2, 10, new int[] { 50, 50, 50, 50, 50, 50, 50, 50, 50, 50 });
            case 9:
                return new ItemStats("animation01028.png", 0, 1, 3, new int[] { 50, 50, 50 });
            case 10:
                return new ItemStats("animation01005.png", 1, 2, 5, new int[] { 50, 50, 50, 50, 50 });
            default:
                return null;
        }
    }
}
