package current;

/**
 * An item: type 0-4 is the equipment slot (weapon, head, body, accessory, ring), 5 a usable item.
 */
public final class Item {
	public int id;
	public int type;
	// 使用场合：0 随时，1 仅战斗，2 仅地图
	public int useScene;
	public int targetMode;
	public int actionId;
	/**
	 * In battle a positive value heals, because GraphicsUtil turns it into negative damage.
	 */
	public int hpEffect;
	public int mpEffect;
	public int price;
	public int attack;
	public int defense;
	// 装备所需等级
	public int level;
	public int[] jobs;
	public String name;
	public String description;
}
