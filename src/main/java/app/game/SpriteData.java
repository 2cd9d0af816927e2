/*
 * Holds default player, movement and sound settings plus one byte array per map id 0 to 12.
 * mapState returns the same array object on every call, so whatever a caller writes into it stays
 * in this object, and ids outside 0 to 12 give null. animationSpec builds a new ItemStats on each
 * call from a fixed table for ids 1 to 13 and returns null for any other id.
 */
package app.game;

/**
 * SpriteData 類別，提供動畫資源的索引與預設遊戲常數設定。
 * animationSpec 可根據索引回傳對應的 ItemStats 資料。
 */
public final class SpriteData {

	public String playerSprite = "";
	public byte direction = 0;
	public int mapId = 0;
	public byte tileX = 4;
	public byte tileY = 8;
	public byte speed = 4;
	public byte delay = 4;
	public boolean[] flags = new boolean[6];
	public int[] carriedFlags = new int[0];
	public int[] spans = new int[1];

	/**
	 * mapIds lists the same 0 to 12 range that mapState accepts.
	 */
	public short[] mapIds
			= new short[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
	/**
	 * Each map's array has a fixed size, and mapState returns these arrays without copying them.
	 */
	private byte[] mapState0 = new byte[5];
	private byte[] mapState1 = new byte[1];
	private byte[] mapState2 = new byte[5];
	private byte[] mapState3 = new byte[1];
	private byte[] mapState4 = new byte[7];
	private byte[] mapState5 = new byte[17];
	private byte[] mapState6 = new byte[24];
	private byte[] mapState7 = new byte[4];
	private byte[] mapState8 = new byte[10];
	private byte[] mapState9 = new byte[12];
	private byte[] mapState10 = new byte[9];
	private byte[] mapState11 = new byte[3];
	private byte[] mapState12 = new byte[1];

	static boolean debug = false;

	static boolean enabledMusic = true;
	/**
	 * Static settings are shared by all instances; the screen defaults to 240 by 320 with 16-pixel
	 * tiles.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static int currentSelection = 0;
	public static int tileSize = 16;
	public static String sfxName = "";
	public static String text = "";

	/**
	 * 依據索引取得對應的位元資料陣列。
	 *
	 * @param frameIdx  索引
	 * @return 對應的位元陣列（若無則為 null）
	 */
	public final byte[] mapState(int mapId) {
		// Unknown ids leave state null, so callers need to check the result before indexing it.
		byte[] state = null;
		switch (mapId) {
			case 0:
				state = mapState0;
				break;
			case 1:
				state = mapState1;
				break;
			case 2:
				state = mapState2;
				break;
			case 3:
				state = mapState3;
				break;
			case 4:
				state = mapState4;
				break;
			case 5:
				state = mapState5;
				break;
			case 6:
				state = mapState6;
				break;
			case 7:
				state = mapState7;
				break;
			case 8:
				state = mapState8;
				break;
			case 9:
				state = mapState9;
				break;
			case 10:
				state = mapState10;
				break;
			case 11:
				state = mapState11;
				break;
			case 12:
				state = mapState12;
				break;
		}
		return state;
	}

	/**
	 * 依據索引取得對應的動畫資訊。
	 *
	 * @param animId  動畫索引
	 * @return ItemStats 物件（若無對應則為 null）
	 */
	public static ItemStats animationSpec(int animId) {
		// Each entry passes an image file name, two integers, and a count equal to the length of
		// the array that follows, whose entries are all 50.
		ItemStats spec = null;
		switch (animId) {
			case 1:
				spec = new ItemStats("aniamtion01008.png", 1, 1, 5,
						new int[]{50, 50, 50, 50, 50});
				break;
			case 2:
				spec = new ItemStats("aniamtion01009.png", 2, 2, 5,
						new int[]{50, 50, 50, 50, 50});
				break;
			case 3:
				spec = new ItemStats("animation01003.png", 2, 4, 5,
						new int[]{50, 50, 50, 50, 50});
				break;
			case 4:
				spec = new ItemStats("animation01010.png", 4, 2, 5,
						new int[]{50, 50, 50, 50, 50});
				break;
			case 5:
				spec = new ItemStats("animation01013.png", 2, 3, 6,
						new int[]{50, 50, 50, 50, 50, 50});
				break;
			case 6:
				spec = new ItemStats("animation01014.png", 1, 1, 6,
						new int[]{50, 50, 50, 50, 50, 50});
				break;
			case 7:
				spec = new ItemStats("animation01015.png", 1, 1, 9,
						new int[]{50, 50, 50, 50, 50, 50, 50, 50, 50});
				break;
			case 8:
				spec = new ItemStats("animation13003.png", 0, 2, 5,
						new int[]{50, 50, 50, 50, 50});
				break;
			case 9:
				spec = new ItemStats("animation13005.png", 0, 2, 5,
						new int[]{50, 50, 50, 50, 50});
				break;
			case 10:
				spec = new ItemStats("animation13006.png", 0, 2, 5,
						new int[]{50, 50, 50, 50, 50});
				break;
			case 11:
				spec = new ItemStats("animation13007.png", 0, 2, 5,
						new int[]{50, 50, 50, 50, 50});
				break;
			case 12:
				spec = new ItemStats("animation13012.png", 0, 2, 5,
						new int[]{50, 50, 50, 50, 50});
				break;
			case 13:
                spec = new ItemStats("rain.png", 0, 2, 5,
                        new int[]{50, 50, 50, 50, 50});
                break;
		}
		return spec;
	}

}
