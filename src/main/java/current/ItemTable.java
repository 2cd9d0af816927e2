package current;

/**
 * The heroes' base stats: hp, attack (also speed), defense (also magic defense), crit, dodge, hit,
 * mp, mp gain, rage.
 */
public final class ItemTable {

	/**
	 * Fills base with the hero's row and returns base itself, not the new array. Unknown ids give
	 * nine zeros. A base longer than 9 makes arraycopy throw, and a shorter one takes only the
	 * first entries.
	 */
	public final int[] statsFor(int id, int[] base) {
		int[] stats;
		switch (id) {
			case 1001001:
				stats = new int[]{900, 60, 40, 10, 10, 95, 200, 10, 0};
				break;
			case 1001002:
				stats = new int[]{120, 18, 8, 5, 5, 90, 30, 2, 0};
				break;
			case 1001003:
				stats = new int[]{90, 14, 6, 5, 10, 90, 50, 3, 0};
				break;
			case 1001004:
				stats = new int[]{420, 45, 30, 8, 10, 92, 120, 6, 0};
				break;
			case 1001005:
				stats = new int[]{450, 50, 28, 8, 8, 92, 100, 5, 0};
				break;
			default:
				stats = new int[9];
		}
		System.arraycopy(stats, 0, base, 0, base.length);
		return base;
	}
}
