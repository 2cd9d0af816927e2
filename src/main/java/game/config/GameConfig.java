/*
 * Holds game-wide settings and the mutable per-session player and map state in one class. Static
 * fields carry the screen size, limits and switches, and are shared by every instance. Instance
 * fields store the player's map, tile position, movement values and flags, plus one small byte
 * array per map. mapState resolves a map id to that map's array through a switch, and
 * animationSpec builds a new ItemStats description for an animation id. Both lookups return null
 * for ids they do not handle, so callers must check the result before using it.
 */
package game.config;

import app.game.ItemStats;

/**
 * Static fields here are shared by all instances, while every other field is held separately by
 * each GameConfig object.
 */
public final class GameConfig {
    /**
     * Width and height are public, static and non-final, so any code can reassign them at runtime
     * and every reader sees the new value.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int maxCount = 999999;
    /**
     * Package-private, so only classes in game.config can read or flip these two switches
     * directly.
     */
    static boolean active = true;
    static boolean paused = false;
    /**
     * Off by default; being public and static, one assignment anywhere changes it for all readers.
     */
    public static boolean loggingEnabled = false;
    static String gameName = "苍神录_C2_6";
    static String liveKey = "gameislive";
    /**
     * Starts empty rather than null, so string operations on it do not throw before it is
     * assigned.
     */
    public String playerSprite = "";
    public byte direction = 0;
    /**
     * The starting map is 68, which has an entry in mapState and maps to a one-byte array.
     */
    public int mapId = 68;
    /**
     * Tile coordinates are bytes, so each one can only hold values from -128 to 127.
     */
    public byte tileX = 4;
    public byte tileY = 5;
    public byte speed = 4;
    public byte delay = 4;
    /**
     * All 19 entries start false, and valid indices run from 0 to 18.
     */
    public boolean[] flags = new boolean[19];
    /**
     * Zero-length until it is replaced, so any index into it throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] carriedFlags = new int[0];
    /**
     * Nine int slots, all zero at construction.
     */
    public int[] spans = new int[9];
    // Map ids in the order the map state fields are declared
    public short[] mapIds = new short[] {0, 68, 1, 75, 2, 3, 4, 5, 6, 7, 8, 9, 76, 10,
                            11, 12, 62, 13, 14, 15, 16, 17, 18, 77, 19, 20, 21, 22,
                           23, 24, 25, 26, 27, 28, 29, 30, 72, 31, 32, 33, 78, 34,
                           35, 80, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
                            48, 49, 50, 51, 52, 53, 54, 55, 56, 79, 57, 58, 59, 60,
                            61, 63, 64, 67, 65, 69, 66, 70, 71, 73, 74};
    /**
     * Each array has a fixed length, from 1 byte for maps such as 68 and 75 up to 38 bytes for map
     * 33, and indexing past that length throws. mapIds holds 81 entries, and each id from 0 to 80
     * appears exactly once.
     */
    private byte[] mapState0 = new byte[5];
    private byte[] mapState68 = new byte[1];
    private byte[] mapState1 = new byte[8];
    private byte[] mapState75 = new byte[1];
    private byte[] mapState2 = new byte[3];
    private byte[] mapState3 = new byte[6];
    private byte[] mapState4 = new byte[5];
    private byte[] mapState5 = new byte[9];
    private byte[] mapState6 = new byte[3];
    private byte[] mapState7 = new byte[7];
    private byte[] mapState8 = new byte[9];
    private byte[] mapState9 = new byte[4];
    private byte[] mapState76 = new byte[11];
    private byte[] mapState10 = new byte[7];
    private byte[] mapState11 = new byte[3];
    private byte[] mapState12 = new byte[8];
    private byte[] mapState62 = new byte[6];
    private byte[] mapState13 = new byte[4];
    private byte[] mapState14 = new byte[11];
    private byte[] mapState15 = new byte[9];
    private byte[] mapState16 = new byte[9];
    private byte[] mapState17 = new byte[3];
    private byte[] mapState18 = new byte[4];
    private byte[] mapState77 = new byte[11];
    private byte[] mapState19 = new byte[12];
    private byte[] mapState20 = new byte[4];
    private byte[] mapState21 = new byte[4];
    private byte[] mapState22 = new byte[7];
    private byte[] mapState23 = new byte[5];
    private byte[] mapState24 = new byte[6];
    private byte[] mapState25 = new byte[5];
    private byte[] mapState26 = new byte[3];
    private byte[] mapState27 = new byte[5];
    private byte[] mapState28 = new byte[6];
    private byte[] mapState29 = new byte[6];
    private byte[] mapState30 = new byte[5];
    private byte[] mapState72 = new byte[6];
    private byte[] mapState31 = new byte[10];
    private byte[] mapState32 = new byte[7];
    private byte[] mapState33 = new byte[38];
    private byte[] mapState78 = new byte[14];
    private byte[] mapState34 = new byte[6];
    private byte[] mapState35 = new byte[11];
    private byte[] mapState80 = new byte[15];
    private byte[] mapState36 = new byte[8];
    private byte[] mapState37 = new byte[7];
    private byte[] mapState38 = new byte[5];
    private byte[] mapState39 = new byte[6];
    private byte[] mapState40 = new byte[4];
    private byte[] mapState41 = new byte[8];
    private byte[] mapState42 = new byte[8];
    private byte[] mapState43 = new byte[8];
    private byte[] mapState44 = new byte[6];
    private byte[] mapState45 = new byte[5];
    private byte[] mapState46 = new byte[7];
    private byte[] mapState47 = new byte[8];
    private byte[] mapState48 = new byte[6];
    private byte[] mapState49 = new byte[4];
    private byte[] mapState50 = new byte[14];
    private byte[] mapState51 = new byte[4];
    private byte[] mapState52 = new byte[4];
    private byte[] mapState53 = new byte[24];
    private byte[] mapState54 = new byte[3];
    private byte[] mapState55 = new byte[3];
    private byte[] mapState56 = new byte[5];
    private byte[] mapState79 = new byte[6];
    private byte[] mapState57 = new byte[6];
    private byte[] mapState58 = new byte[15];
    private byte[] mapState59 = new byte[13];
    private byte[] mapState60 = new byte[4];
    private byte[] mapState61 = new byte[7];
    private byte[] mapState63 = new byte[11];
    private byte[] mapState64 = new byte[4];
    private byte[] mapState67 = new byte[5];
    private byte[] mapState65 = new byte[3];
    private byte[] mapState69 = new byte[1];
    private byte[] mapState66 = new byte[2];
    private byte[] mapState70 = new byte[1];
    private byte[] mapState71 = new byte[1];
    private byte[] mapState73 = new byte[7];
    private byte[] mapState74 = new byte[1];
    /**
     * Declared after the instance fields but static, so a single value is shared by every instance
     * and can be changed by any caller.
     */
    public static int baseSpeed = 84;

    /**
     * Returns the live array held by this object, not a copy, so bytes written through the result
     * change this instance's stored map state. For example, mapState(33) yields the 38-byte array,
     * and the next call with 33 sees the same writes.
     */
    public final byte[] mapState(int mapId) {
        // Selects a field directly by numeric id, so the order of entries in mapIds has no effect
        // on which array is returned.
        switch (mapId) {
            case 0:
                return mapState0;
            case 1:
                return mapState1;
            case 2:
                return mapState2;
            case 3:
                return mapState3;
            case 4:
                return mapState4;
            case 5:
                return mapState5;
            case 6:
                return mapState6;
            case 7:
                return mapState7;
            case 8:
                return mapState8;
            case 9:
                return mapState9;
            case 10:
                return mapState10;
            case 11:
                return mapState11;
            case 12:
                return mapState12;
            case 13:
                return mapState13;
            case 14:
                return mapState14;
            case 15:
                return mapState15;
            case 16:
                return mapState16;
            case 17:
                return mapState17;
            case 18:
                return mapState18;
            case 19:
                return mapState19;
            case 20:
                return mapState20;
            case 21:
                return mapState21;
            case 22:
                return mapState22;
            case 23:
                return mapState23;
            case 24:
                return mapState24;
            case 25:
                return mapState25;
            case 26:
                return mapState26;
            case 27:
                return mapState27;
            case 28:
                return mapState28;
            case 29:
                return mapState29;
            case 30:
                return mapState30;
            case 31:
                return mapState31;
            case 32:
                return mapState32;
            case 33:
                return mapState33;
            case 34:
                return mapState34;
            case 35:
                return mapState35;
            case 36:
                return mapState36;
            case 37:
                return mapState37;
            case 38:
                return mapState38;
            case 39:
                return mapState39;
            case 40:
                return mapState40;
            case 41:
                return mapState41;
            case 42:
                return mapState42;
            case 43:
                return mapState43;
            case 44:
                return mapState44;
            case 45:
                return mapState45;
            case 46:
                return mapState46;
            case 47:
                return mapState47;
            case 48:
                return mapState48;
            case 49:
                return mapState49;
            case 50:
                return mapState50;
            case 51:
                return mapState51;
            case 52:
                return mapState52;
            case 53:
                return mapState53;
            case 54:
                return mapState54;
            case 55:
                return mapState55;
            case 56:
                return mapState56;
            case 57:
                return mapState57;
            case 58:
                return mapState58;
            case 59:
                return mapState59;
            case 60:
                return mapState60;
            case 61:
                return mapState61;
            case 62:
                return mapState62;
            case 63:
                return mapState63;
            case 64:
                return mapState64;
            case 65:
                return mapState65;
            case 66:
                return mapState66;
            case 67:
                return mapState67;
            case 68:
                return mapState68;
            case 69:
                return mapState69;
            case 70:
                return mapState70;
            case 71:
                return mapState71;
            case 72:
                return mapState72;
            case 73:
                return mapState73;
            case 74:
                return mapState74;
            case 75:
                return mapState75;
            case 76:
                return mapState76;
            case 77:
                return mapState77;
            case 78:
                return mapState78;
            case 79:
                return mapState79;
            case 80:
                return mapState80;
            // Any id below 0 or above 80, such as 81 or -1, falls through to here.
            default:
                // Callers get null instead of an exception, so indexing the result without a null
                // check raises NullPointerException.
                return null;
        }
    }

    /**
     * Static and builds a new ItemStats on every call, so two calls with the same id return
     * separate objects. In every case shown, the fourth argument equals the length of the int
     * array: 4 for id 1, 5 for ids 2 through 8, and 10 for id 9.
     */
    public static ItemStats animationSpec(int animId) {
        switch (animId) {
            // Id 0 has no case, so valid ids start at 1 and run up to 13.
            case 1:
                return new ItemStats("animation01011.png", 1, 2, 4, new int[] {50, 50, 50, 50});
            case 2:
                // Ids 2 through 8 pass the same numbers and the same five-entry array. Only the
                // image file name differs, and each of these arrays ends in 300 after four entries
                // of 50.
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
                // This is the longest array, with ten equal entries of 50, and the fourth argument
                // is 10 to match.
                return new ItemStats("animation01016.png", 1, 2, 10, new int[] {50, 50, 50, 50, 50, 50, 50, 50, 50, 50});
            case 10:
                return new ItemStats("animation01029.png", 1, 1, 4, new int[] {50, 50, 50, 50});
            case 11:
                // This is the only case whose second and third arguments are 3 and 7. Every other
                // case uses 0 or 1 and then 1 or 2.
                return new ItemStats("animation01030.png", 3, 7, 4, new int[] {50, 50, 50, 50});
            case 12:
                // Three entries, with 200 in the last slot instead of 50, so the fourth argument
                // is 3.
                return new ItemStats("animation01031.png", 1, 1, 3, new int[] {50, 50, 200});
            case 13:
                return new ItemStats("animation01032.png", 1, 1, 5, new int[] {50, 50, 50, 50, 50});
            // Ids outside 1 to 13 return null, so callers must handle a missing spec before
            // reading its fields.
            default:
                return null;
        }
    }
}
