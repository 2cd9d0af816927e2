/*
 * Keeps the party's gold and a list of {id, count} arrays, one per item id, with each count capped
 * at MAX_COUNT. findItem returns the live array, so callers read or change the count in place.
 */
package current;

import java.util.Vector;

/**
 * The party's money and items; each item is an int[]{id, count}.
 */
public final class Inventory {
	// 每种道具最多持有的数量
	public static final int MAX_COUNT = 99;
	private Vector items = new Vector();
	private int money;

	public final Vector getItemList() {
		return items;
	}

	public final int getItemCount() {
		return items.size();
	}

	// 找不到时返回 null
	public final int[] findItem(int id) {
		for (int i = 0; i < items.size(); i++) {
			int[] item = (int[]) items.elementAt(i);
			if (item[0] == id) {
				return item;
			}
		}
		return null;
	}

	// 返回实际放入的数量
	public final int addItem(int id, int count) {
		int[] item = findItem(id);
		if (item == null) {
			item = new int[]{id, 0};
			items.addElement(item);
		}
		// With 97 held, adding 5 puts in 2 and returns 2. A new id gets its entry before the cap
		// is applied.
		int added = Math.min(count, MAX_COUNT - item[1]);
		item[1] += added;
		return added;
	}

	// 道具用完时返回 true
	public final boolean removeItem(int id, int count) {
		int[] item = findItem(id);
		if (item == null) {
			return false;
		}
		// Removing 3 of 3 drops the entry and returns true, and findItem then gives null.
		item[1] -= count;
		if (item[1] <= 0) {
			items.removeElement(item);
			return true;
		}
		return false;
	}

	public final int getMoney() {
		return money;
	}

	public final void addGold(int amount) {
		money += amount;
	}

	// 钱不够时不扣
	public final void spendMoney(int amount) {
		if (amount <= money) {
			money -= amount;
		}
	}
}
