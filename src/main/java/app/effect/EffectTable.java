package app.effect;

import app.game.ItemStats;

public final class EffectTable {
    public static int screenWidth;
    public static int screenHeight;
    public static int maxValue;
    static boolean optionEnabled;
    static boolean optionDisabled;
    static String versionName;
    static String liveTag;
    public String text;
    public int index;
    public int anchor;
    public int width;
    public int height;
    public int columns;
    public int rows;
    public boolean[] flags;
    public int[] slotIds;
    public int[] counters;
    public int[] sequenceIds;
    private byte[] dataForId1;
    private byte[] dataForId2;
    private byte[] dataForId3;
    private byte[] dataForId4;
    private byte[] dataForId5;
    private byte[] dataForId34;
    private byte[] dataForId68;
    private byte[] dataForId72;
    private byte[] dataForId6;
    private byte[] dataForId7;
    private byte[] dataForId8;
    private byte[] dataForId9;
    private byte[] dataForId10;
    private byte[] dataForId11;
    private byte[] dataForId12;
    private byte[] dataForId13;
    private byte[] dataForId14;
    private byte[] dataForId15;
    private byte[] dataForId35;
    private byte[] dataForId16;
    private byte[] dataForId17;
    private byte[] dataForId18;
    private byte[] dataForId19;
    private byte[] dataForId20;
    private byte[] dataForId21;
    private byte[] dataForId22;
    private byte[] dataForId23;
    private byte[] dataForId36;
    private byte[] dataForId24;
    private byte[] dataForId25;
    private byte[] dataForId26;
    private byte[] dataForId27;
    private byte[] frameTable;
    private byte[] dataForId28;
    private byte[] dataForId29;
    private byte[] dataForId31;
    private byte[] dataForId32;
    private byte[] dataForId66;
    private byte[] dataForId69;
    private byte[] dataForId70;
    private byte[] dataForId71;
    private byte[] dataForId33;
    private byte[] dataForId45;
    private byte[] dataForId48;
    private byte[] dataForId49;
    private byte[] dataForId39;
    private byte[] dataForId40;
    private byte[] dataForId41;
    private byte[] dataForId42;
    private byte[] dataForId62;
    private byte[] dataForId46;
    private byte[] dataForId47;
    private byte[] dataForId63;
    private byte[] dataForId44;
    private byte[] dataForId50;
    private byte[] dataForId51;
    private byte[] dataForId52;
    private byte[] dataForId53;
    private byte[] dataForId54;
    private byte[] dataForId55;
    private byte[] dataForId56;
    private byte[] dataForId58;
    private byte[] dataForId59;
    private byte[] dataForId57;
    private byte[] dataForId73;
    public static int baseSpeed;

    static {
        screenWidth = 240;
        screenHeight = 320;
        maxValue = 9999999;
        optionEnabled = true;
        optionDisabled = false;
        versionName = "\u82cd\u795e\u5f55_C2_4";
        liveTag = "gameislive";
        baseSpeed = 68;
    }

    public EffectTable() {
        this.text = "";
        this.index = 0;
        this.anchor = 73;
        this.width = 4;
        this.height = 5;
        this.columns = 4;
        this.rows = 4;
        this.flags = new boolean[50];
        this.slotIds = new int[]{47, 48, 49};
        this.counters = new int[1];
        this.sequenceIds = new int[]{1, 2, 3, 4, 5, 34, 68, 72, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 35, 16, 17, 18, 19, 20, 21, 22, 23, 36, 24, 25, 26, 27, 37, 28, 29, 31, 32, 66, 69, 70, 71, 33, 45, 48, 49, 39, 40, 41, 42, 62, 46, 47, 63, 44, 50, 51, 52, 53, 54, 55, 56, 58, 59, 57, 73};
        this.dataForId1 = new byte[26];
        this.dataForId2 = new byte[12];
        this.dataForId3 = new byte[12];
        this.dataForId4 = new byte[8];
        this.dataForId5 = new byte[13];
        this.dataForId34 = new byte[8];
        this.dataForId68 = new byte[1];
        this.dataForId72 = new byte[3];
        this.dataForId6 = new byte[3];
        this.dataForId7 = new byte[4];
        this.dataForId8 = new byte[8];
        this.dataForId9 = new byte[20];
        this.dataForId10 = new byte[11];
        this.dataForId11 = new byte[5];
        this.dataForId12 = new byte[6];
        this.dataForId13 = new byte[10];
        this.dataForId14 = new byte[9];
        this.dataForId15 = new byte[13];
        this.dataForId35 = new byte[8];
        this.dataForId16 = new byte[4];
        this.dataForId17 = new byte[8];
        this.dataForId18 = new byte[24];
        this.dataForId19 = new byte[7];
        this.dataForId20 = new byte[9];
        this.dataForId21 = new byte[10];
        this.dataForId22 = new byte[6];
        this.dataForId23 = new byte[9];
        this.dataForId36 = new byte[6];
        this.dataForId24 = new byte[5];
        this.dataForId25 = new byte[11];
        this.dataForId26 = new byte[11];
        this.dataForId27 = new byte[4];
        this.frameTable = new byte[85];
        this.dataForId28 = new byte[5];
        this.dataForId29 = new byte[4];
        this.dataForId31 = new byte[3];
        this.dataForId32 = new byte[5];
        this.dataForId66 = new byte[6];
        this.dataForId69 = new byte[1];
        this.dataForId70 = new byte[4];
        this.dataForId71 = new byte[1];
        this.dataForId33 = new byte[17];
        this.dataForId45 = new byte[9];
        this.dataForId48 = new byte[7];
        this.dataForId49 = new byte[9];
        this.dataForId39 = new byte[20];
        this.dataForId40 = new byte[25];
        this.dataForId41 = new byte[8];
        this.dataForId42 = new byte[8];
        this.dataForId62 = new byte[9];
        this.dataForId46 = new byte[6];
        this.dataForId47 = new byte[5];
        this.dataForId63 = new byte[23];
        this.dataForId44 = new byte[7];
        this.dataForId50 = new byte[8];
        this.dataForId51 = new byte[6];
        this.dataForId52 = new byte[6];
        this.dataForId53 = new byte[7];
        this.dataForId54 = new byte[9];
        this.dataForId55 = new byte[6];
        this.dataForId56 = new byte[3];
        this.dataForId58 = new byte[1];
        this.dataForId59 = new byte[1];
        this.dataForId57 = new byte[1];
        this.dataForId73 = new byte[1];
    }

    // Returns the byte block registered under the given id, or null for an unknown id.
    public final byte[] getBuffer(int effectId) {
        switch (effectId) {
            case 1:
                return this.dataForId1;
            case 2:
                return this.dataForId2;
            case 3:
                return this.dataForId3;
            case 4:
                return this.dataForId4;
            case 5:
                return this.dataForId5;
            case 6:
                return this.dataForId6;
            case 7:
                return this.dataForId7;
            case 8:
                return this.dataForId8;
            case 9:
                return this.dataForId9;
            case 10:
                return this.dataForId10;
            case 11:
                return this.dataForId11;
            case 12:
                return this.dataForId12;
            case 13:
                return this.dataForId13;
            case 14:
                return this.dataForId14;
            case 15:
                return this.dataForId15;
            case 16:
                return this.dataForId16;
            case 17:
                return this.dataForId17;
            case 18:
                return this.dataForId18;
            case 19:
                return this.dataForId19;
            case 20:
                return this.dataForId20;
            case 21:
                return this.dataForId21;
            case 22:
                return this.dataForId22;
            case 23:
                return this.dataForId23;
            case 24:
                return this.dataForId24;
            case 25:
                return this.dataForId25;
            case 26:
                return this.dataForId26;
            case 27:
                return this.dataForId27;
            case 28:
                return this.dataForId28;
            case 29:
                return this.dataForId29;
            case 31:
                return this.dataForId31;
            case 32:
                return this.dataForId32;
            case 33:
                return this.dataForId33;
            case 34:
                return this.dataForId34;
            case 35:
                return this.dataForId35;
            case 36:
                return this.dataForId36;
            case 37:
                return this.frameTable;
            case 39:
                return this.dataForId39;
            case 40:
                return this.dataForId40;
            case 41:
                return this.dataForId41;
            case 42:
                return this.dataForId42;
            case 44:
                return this.dataForId44;
            case 45:
                return this.dataForId45;
            case 46:
                return this.dataForId46;
            case 47:
                return this.dataForId47;
            case 48:
                return this.dataForId48;
            case 49:
                return this.dataForId49;
            case 50:
                return this.dataForId50;
            case 51:
                return this.dataForId51;
            case 52:
                return this.dataForId52;
            case 53:
                return this.dataForId53;
            case 54:
                return this.dataForId54;
            case 55:
                return this.dataForId55;
            case 56:
                return this.dataForId56;
            case 57:
                return this.dataForId57;
            case 58:
                return this.dataForId58;
            case 59:
                return this.dataForId59;
            case 62:
                return this.dataForId62;
            case 63:
                return this.dataForId63;
            case 66:
                return this.dataForId66;
            case 68:
                return this.dataForId68;
            case 69:
                return this.dataForId69;
            case 70:
                return this.dataForId70;
            case 71:
                return this.dataForId71;
            case 72:
                return this.dataForId72;
            case 73:
                return this.dataForId73;
            default:
                return null;
        }
    }

    public static ItemStats getAnimation(int type) {
        switch (type) {
            case 1:
                return new ItemStats("aniamtion01009.png", 2, 2, 5, new int[]{50, 50, 50, 50, 50});
            case 2:
                return new ItemStats("animation01005.png", 1, 1, 5, new int[]{50, 50, 50, 50, 50});
            case 3:
                return new ItemStats("animation13004.png", 0, 2, 5, new int[]{50, 50, 50, 500, 50});
            case 4:
                return new ItemStats("animation13006.png", 0, 2, 5, new int[]{50, 50, 50, 500, 50});
            case 5:
                return new ItemStats("animation13007.png", 0, 2, 5, new int[]{50, 50, 50, 500, 50});
            case 6:
                return new ItemStats("animation13002.png", 0, 2, 5, new int[]{50, 50, 50, 500, 50});
            case 7:
                return new ItemStats("animation13012.png", 0, 2, 5, new int[]{50, 50, 50, 500, 50});
            case 8:
                return new ItemStats("animation13003.png", 0, 2, 5, new int[]{50, 50, 50, 800, 50});
            case 9:
                return new ItemStats("animation01011.png", 1, 2, 4, new int[]{50, 50, 50, 50});
            case 10:
                return new ItemStats("animation01016.png", 1, 2, 10, new int[]{50, 50, 50, 50, 50, 50, 50, 50, 50, 50});
            case 11:
                return new ItemStats("aniamtion01008.png", 1, 1, 5, new int[]{50, 50, 50, 50, 50});
            case 12:
                return new ItemStats("animation01027.png", 1, 2, 9, new int[]{200, 200, 200, 200, 200, 200, 200, 200, 400});
            default:
                return null;
        }
    }
}
