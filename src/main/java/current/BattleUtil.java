package current;

import java.util.Vector;

/**
 * A status effect on a fighter, and the rules over a fighter's list of them.
 * Types: 1 poison (loses percent of max HP each turn), 2 death, 3 a stat changed to percent
 * (index 0 max HP, 1 max MP, 2 defense, 3 speed, 4 attack), 4 cannot act.
 */
public final class BattleUtil {
	public int type;
	// 状态持续到这一回合结束
	public int endRound;
	public int percent;
	public int stat;
	// 状态图标的帧：一种状态一帧
	public int iconFrame;

	public BattleUtil(int type, int endRound, int percent, int stat) {
		this.type = type;
		this.endRound = endRound;
		this.percent = percent;
		this.stat = stat;
		// Type 1 uses frame 0.
		this.iconFrame = type - 1;
	}

	public static boolean hasStatus(Vector effects, int type) {
		for (int i = 0; i < effects.size(); i++) {
			if (((BattleUtil) effects.elementAt(i)).type == type) {
				return true;
			}
		}
		return false;
	}

	public static boolean isDead(Vector effects) {
		return hasStatus(effects, 2);
	}

	// 身上有任何状态
	public static boolean isActive(Vector effects) {
		return effects.size() > 0;
	}

	// 各项属性的百分比
	public static int[] getModifiers(Vector effects) {
		int[] modifiers = {100, 100, 100, 100, 100};
		for (int i = 0; i < effects.size(); i++) {
			BattleUtil effect = (BattleUtil) effects.elementAt(i);
			if (effect.type == 3) {
				// Changes multiply: two 50 percent changes to one stat give 25. A stat outside
				// 0..4 throws.
				modifiers[effect.stat] = modifiers[effect.stat] * effect.percent / 100;
			}
		}
		return modifiers;
	}

	public static int getPoisonPercent(Vector effects) {
		int percent = 0;
		for (int i = 0; i < effects.size(); i++) {
			BattleUtil effect = (BattleUtil) effects.elementAt(i);
			if (effect.type == 1) {
				// Poisons add up, so two of 10 make 20.
				percent += effect.percent;
			}
		}
		return percent;
	}

	// 去掉与加上的状态，加上的持续三回合
	public static void apply(Vector effects, int[] removed, int[] added) {
		// Walks backwards so that removing an element does not skip the next one. A null list is
		// skipped.
		for (int i = effects.size() - 1; removed != null && i >= 0; i--) {
			for (int j = 0; j < removed.length; j++) {
				if (((BattleUtil) effects.elementAt(i)).type == removed[j]) {
					effects.removeElementAt(i);
					break;
				}
			}
		}
		for (int j = 0; added != null && j < added.length; j++) {
			if (!hasStatus(effects, added[j])) {
				// A type already present is neither added again nor renewed. Poison takes 10, the
				// others 50, with stat 4.
				effects.addElement(new BattleUtil(added[j], battle.BattleScreen.instance.battleRound + 3, added[j] == 1 ? 10 : 50, 4));
			}
		}
	}

	// 去掉已到期的状态
	public static void updateStatuses(Vector effects, int round) {
		for (int i = effects.size() - 1; i >= 0; i--) {
			// An effect ending at this round is removed now.
			if (((BattleUtil) effects.elementAt(i)).endRound <= round) {
				effects.removeElementAt(i);
			}
		}
	}
}
