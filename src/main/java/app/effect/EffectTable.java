/*
 * Holds fixed game constants, a default starting state for the player, one byte block per map id,
 * and a lookup of effect animation specs. Each instance allocates its map blocks once in the
 * constructor, and mapState hands out those same arrays, so changes made through a returned
 * reference stay in the instance. mapIds lists the 65 ids in the same order the blocks are
 * declared, and every id in it has a case in mapState. The static animationSpec builds a new
 * ItemStats on each call, which EffectSprite uses to pick its image strip and frame timing.
 */
package app.effect;

import app.game.ItemStats;

public final class EffectTable {
    /**
     * Set to 240 by 320 in the static initializer; being public, static and not final, any code
     * may overwrite them for the whole program.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Assigned 9999999 at class load and not final, so it can change at run time.
     */
    public static int maxValue;
    /**
     * Package-private switches, assigned true and false respectively at class load.
     */
    static boolean optionEnabled;
    static boolean optionDisabled;
    /**
     * Both strings are assigned once at class load and are visible only inside this package.
     */
    static String versionName;
    static String liveTag;
    public String playerSprite;
    public int direction;
    public int mapId;
    public int tileX;
    public int tileY;
    public int speed;
    public int delay;
    public boolean[] flags;
    public int[] carriedFlags;
    public int[] spans;
    public int[] mapIds;
    private byte[] mapState1;
    private byte[] mapState2;
    private byte[] mapState3;
    private byte[] mapState4;
    private byte[] mapState5;
    private byte[] mapState34;
    private byte[] mapState68;
    private byte[] mapState72;
    private byte[] mapState6;
    private byte[] mapState7;
    private byte[] mapState8;
    private byte[] mapState9;
    private byte[] mapState10;
    private byte[] mapState11;
    private byte[] mapState12;
    private byte[] mapState13;
    private byte[] mapState14;
    private byte[] mapState15;
    private byte[] mapState35;
    private byte[] mapState16;
    private byte[] mapState17;
    private byte[] mapState18;
    private byte[] mapState19;
    private byte[] mapState20;
    private byte[] mapState21;
    private byte[] mapState22;
    private byte[] mapState23;
    private byte[] mapState36;
    private byte[] mapState24;
    private byte[] mapState25;
    private byte[] mapState26;
    private byte[] mapState27;
    private byte[] mapState37;
    private byte[] mapState28;
    private byte[] mapState29;
    private byte[] mapState31;
    private byte[] mapState32;
    private byte[] mapState66;
    private byte[] mapState69;
    private byte[] mapState70;
    private byte[] mapState71;
    private byte[] mapState33;
    private byte[] mapState45;
    private byte[] mapState48;
    private byte[] mapState49;
    private byte[] mapState39;
    private byte[] mapState40;
    private byte[] mapState41;
    private byte[] mapState42;
    private byte[] mapState62;
    private byte[] mapState46;
    private byte[] mapState47;
    private byte[] mapState63;
    private byte[] mapState44;
    private byte[] mapState50;
    private byte[] mapState51;
    private byte[] mapState52;
    private byte[] mapState53;
    private byte[] mapState54;
    private byte[] mapState55;
    private byte[] mapState56;
    private byte[] mapState58;
    private byte[] mapState59;
    private byte[] mapState57;
    private byte[] mapState73;
    /**
     * Declared after the instance fields but, like the other statics, assigned in the static
     * initializer, here to 68.
     */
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
        // These values form the starting state: an empty player sprite name, direction 0, map 73
        // at tile (4, 5), and speed and delay both 4.
        this.playerSprite = "";
        this.direction = 0;
        // Map 73 has a block in mapState, only one byte long.
        this.mapId = 73;
        this.tileX = 4;
        this.tileY = 5;
        this.speed = 4;
        this.delay = 4;
        // All 50 flags start false, since Java zero-fills a new boolean array.
        this.flags = new boolean[50];
        // Three ids, 47 to 49, are listed here; spans starts as a single zero entry.
        this.carriedFlags = new int[]{47, 48, 49};
        this.spans = new int[1];
        // Order matches the block fields and their allocations below, not numeric order; ids 30,
        // 38, 43, 60, 61, 64, 65 and 67 are absent and have no block.
        this.mapIds = new int[]{1, 2, 3, 4, 5, 34, 68, 72, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 35, 16, 17, 18, 19, 20, 21, 22, 23, 36, 24, 25, 26, 27, 37, 28, 29, 31, 32, 66, 69, 70, 71, 33, 45, 48, 49, 39, 40, 41, 42, 62, 46, 47, 63, 44, 50, 51, 52, 53, 54, 55, 56, 58, 59, 57, 73};
        // Each block is sized per map and zero-filled; sizes run from 1 byte (maps 57, 58, 59, 68,
        // 69, 71 and 73) up to 85 bytes for map 37. Only these lengths bound indexing, so the
        // block for map 1 accepts indexes 0 to 25.
        this.mapState1 = new byte[26];
        this.mapState2 = new byte[12];
        this.mapState3 = new byte[12];
        this.mapState4 = new byte[8];
        this.mapState5 = new byte[13];
        this.mapState34 = new byte[8];
        this.mapState68 = new byte[1];
        this.mapState72 = new byte[3];
        this.mapState6 = new byte[3];
        this.mapState7 = new byte[4];
        this.mapState8 = new byte[8];
        this.mapState9 = new byte[20];
        this.mapState10 = new byte[11];
        this.mapState11 = new byte[5];
        this.mapState12 = new byte[6];
        this.mapState13 = new byte[10];
        this.mapState14 = new byte[9];
        this.mapState15 = new byte[13];
        this.mapState35 = new byte[8];
        this.mapState16 = new byte[4];
        this.mapState17 = new byte[8];
        this.mapState18 = new byte[24];
        this.mapState19 = new byte[7];
        this.mapState20 = new byte[9];
        this.mapState21 = new byte[10];
        this.mapState22 = new byte[6];
        this.mapState23 = new byte[9];
        this.mapState36 = new byte[6];
        this.mapState24 = new byte[5];
        this.mapState25 = new byte[11];
        this.mapState26 = new byte[11];
        this.mapState27 = new byte[4];
        this.mapState37 = new byte[85];
        this.mapState28 = new byte[5];
        this.mapState29 = new byte[4];
        this.mapState31 = new byte[3];
        this.mapState32 = new byte[5];
        this.mapState66 = new byte[6];
        this.mapState69 = new byte[1];
        this.mapState70 = new byte[4];
        this.mapState71 = new byte[1];
        this.mapState33 = new byte[17];
        this.mapState45 = new byte[9];
        this.mapState48 = new byte[7];
        this.mapState49 = new byte[9];
        this.mapState39 = new byte[20];
        this.mapState40 = new byte[25];
        this.mapState41 = new byte[8];
        this.mapState42 = new byte[8];
        this.mapState62 = new byte[9];
        this.mapState46 = new byte[6];
        this.mapState47 = new byte[5];
        this.mapState63 = new byte[23];
        this.mapState44 = new byte[7];
        this.mapState50 = new byte[8];
        this.mapState51 = new byte[6];
        this.mapState52 = new byte[6];
        this.mapState53 = new byte[7];
        this.mapState54 = new byte[9];
        this.mapState55 = new byte[6];
        this.mapState56 = new byte[3];
        this.mapState58 = new byte[1];
        this.mapState59 = new byte[1];
        this.mapState57 = new byte[1];
        this.mapState73 = new byte[1];
    }

    // Returns the byte block registered under the given id, or null for an unknown id.
    public final byte[] mapState(int mapId) {
        // The live array is returned, not a copy, so writes through it change this instance; ids
        // of 0 or below, above 73, or gaps such as 30 give null, and callers must check for it
        // before indexing.
        switch (mapId) {
            case 1:
                return this.mapState1;
            case 2:
                return this.mapState2;
            case 3:
                return this.mapState3;
            case 4:
                return this.mapState4;
            case 5:
                return this.mapState5;
            case 6:
                return this.mapState6;
            case 7:
                return this.mapState7;
            case 8:
                return this.mapState8;
            case 9:
                return this.mapState9;
            case 10:
                return this.mapState10;
            case 11:
                return this.mapState11;
            case 12:
                return this.mapState12;
            case 13:
                return this.mapState13;
            case 14:
                return this.mapState14;
            case 15:
                return this.mapState15;
            case 16:
                return this.mapState16;
            case 17:
                return this.mapState17;
            case 18:
                return this.mapState18;
            case 19:
                return this.mapState19;
            case 20:
                return this.mapState20;
            case 21:
                return this.mapState21;
            case 22:
                return this.mapState22;
            case 23:
                return this.mapState23;
            case 24:
                return this.mapState24;
            case 25:
                return this.mapState25;
            case 26:
                return this.mapState26;
            case 27:
                return this.mapState27;
            case 28:
                return this.mapState28;
            case 29:
                return this.mapState29;
            case 31:
                return this.mapState31;
            case 32:
                return this.mapState32;
            case 33:
                return this.mapState33;
            case 34:
                return this.mapState34;
            case 35:
                return this.mapState35;
            case 36:
                return this.mapState36;
            case 37:
                return this.mapState37;
            case 39:
                return this.mapState39;
            case 40:
                return this.mapState40;
            case 41:
                return this.mapState41;
            case 42:
                return this.mapState42;
            case 44:
                return this.mapState44;
            case 45:
                return this.mapState45;
            case 46:
                return this.mapState46;
            case 47:
                return this.mapState47;
            case 48:
                return this.mapState48;
            case 49:
                return this.mapState49;
            case 50:
                return this.mapState50;
            case 51:
                return this.mapState51;
            case 52:
                return this.mapState52;
            case 53:
                return this.mapState53;
            case 54:
                return this.mapState54;
            case 55:
                return this.mapState55;
            case 56:
                return this.mapState56;
            case 57:
                return this.mapState57;
            case 58:
                return this.mapState58;
            case 59:
                return this.mapState59;
            case 62:
                return this.mapState62;
            case 63:
                return this.mapState63;
            case 66:
                return this.mapState66;
            case 68:
                return this.mapState68;
            case 69:
                return this.mapState69;
            case 70:
                return this.mapState70;
            case 71:
                return this.mapState71;
            case 72:
                return this.mapState72;
            case 73:
                return this.mapState73;
            default:
                return null;
        }
    }

    /**
     * Maps an animation id from 1 to 12 to a newly built ItemStats, and any other id to null.
     * EffectSprite appends the name given here to /images/effect/ to form the image path.
     */
    public static ItemStats animationSpec(int animId) {
        // In each case the delay array has as many entries as the number just before it; render
        // reads frameDelays[i] for every i below info.frameCount, so the two must agree.
        switch (animId) {
            case 1:
                // The ItemStats and its delay array are created anew on each call, so a caller
                // that alters them affects no other effect.
                return new ItemStats("aniamtion01009.png", 2, 2, 5, new int[]{50, 50, 50, 50, 50});
            case 2:
                return new ItemStats("animation01005.png", 1, 1, 5, new int[]{50, 50, 50, 50, 50});
            case 3:
                // Cases 3 to 7 hold their fourth frame for 500 ms, giving 700 ms per play; case 8
                // holds it for 800 ms, giving 1000 ms.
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
                // Four frames of 50 ms each play for 200 ms in all.
                return new ItemStats("animation01011.png", 1, 2, 4, new int[]{50, 50, 50, 50});
            case 10:
                // Ten frames of 50 ms each make this the longest frame count in the table, at 500
                // ms per play.
                return new ItemStats("animation01016.png", 1, 2, 10, new int[]{50, 50, 50, 50, 50, 50, 50, 50, 50, 50});
            case 11:
                return new ItemStats("aniamtion01008.png", 1, 1, 5, new int[]{50, 50, 50, 50, 50});
            case 12:
                // Nine frames: eight of 200 ms and a final one of 400 ms, 2000 ms in all.
                return new ItemStats("animation01027.png", 1, 2, 9, new int[]{200, 200, 200, 200, 200, 200, 200, 200, 400});
            default:
                return null;
        }
    }
}
