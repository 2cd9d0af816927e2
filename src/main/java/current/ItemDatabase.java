/*
 * Builds a new Item on each call from a fixed switch over the id, so each caller gets its own
 * object. Every item gets jobs {1}. Fields a case leaves unset keep Java's defaults, so type stays
 * 0 (weapon) for the two swords and the knife, and useScene stays 0 for all but 1101003.
 */
package current;

/**
 * The item table: an id gives its item, an empty slot (0) or an unknown id gives null.
 */
public final class ItemDatabase {

	public static Item getItem(int id) {
		Item item = new Item();
		item.id = id;
		item.jobs = new int[]{1};
		switch (id) {
			case 1101001:
				item.name = "止血草";	item.description = "恢复一名队友50点体力";
				item.type = 5;	item.targetMode = 1;	item.actionId = 1705009;	item.hpEffect = 50;	item.price = 10;
				break;
			case 1101002:
				item.name = "清心丹";	item.description = "恢复一名队友30点法力";
				item.type = 5;	item.targetMode = 1;	item.actionId = 1705009;	item.mpEffect = 30;	item.price = 30;
				break;
			case 1101003:
				// useScene 1 limits this item to battle.
				item.name = "还魂丹";	item.description = "救活一名倒下的队友";	item.useScene = 1;
				item.type = 5;	item.targetMode = 3;	item.actionId = 1705009;	item.hpEffect = 50;	item.price = 50;
				break;
			case 1201015:
				item.name = "青锋剑";	item.description = "普通的铁剑";	item.attack = 8;	item.price = 80;
				break;
			case 1201016:
				// The only item with a level requirement, set to 3.
				item.name = "龙泉剑";	item.description = "三级以上方可使用的名剑";	item.attack = 20;	item.level = 3;	item.price = 300;
				break;
			case 1202012:
				item.name = "柳叶刀";	item.description = "轻巧的短刀";	item.attack = 6;	item.price = 60;
				break;
			case 1303019:
				item.name = "布头巾";	item.type = 1;	item.description = "粗布头巾";	item.defense = 2;	item.price = 20;
				break;
			case 1304022:
				item.name = "皮甲";	item.type = 2;	item.description = "鞣制的皮甲";	item.defense = 5;	item.price = 50;
				break;
			case 1304023:
				item.name = "布衣";	item.type = 2;	item.description = "结实的布衣";	item.defense = 4;	item.price = 40;
				break;
			case 1301008:
				item.name = "玉佩";	item.type = 3;	item.description = "护身的玉佩";	item.defense = 1;	item.price = 30;
				break;
			case 1302006:
				item.name = "铜戒";	item.type = 4;	item.description = "普通的铜戒指";	item.defense = 1;	item.price = 20;
				break;
			case 1302007:
				item.name = "银戒";	item.type = 4;	item.description = "普通的银戒指";	item.defense = 2;	item.price = 40;
				break;
			default:
				// Any id not listed, including 0, returns null rather than an empty item.
				item = null;
		}
		return item;
	}
}
