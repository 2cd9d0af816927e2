package battle;

import java.util.Vector;

/**
 * A battle event: its steps run once, when the round comes (round, -1 any), or when a member
 * (member slot, -1 none) or an enemy (enemy slot, -1 none) is down to a share of its HP (percent).
 */
public final class EffectGroup {
    public Vector parts = new Vector();
    public boolean active = true;
    private int round;
    private int member;
    private int enemy;
    private int percent;

    // the third value of the event scripts is always 0 and means nothing here
    public EffectGroup(int round, int member, int unused, int enemy, int percent) {
        this.round = round;
        this.member = member;
        this.enemy = enemy;
        this.percent = percent;
    }

    public final void addStep(Object step) {
        parts.addElement(step);
    }

    public final boolean isActive() {
        BattleScreen battle = BattleScreen.instance;
        // Every condition must hold. A negative round, member or enemy drops that condition, and a
        // slot at or past the current count makes the group inactive.
        return active && (round < 0 || battle.battleRound == round)
                && (member < 0 || member < battle.partySize && isWeak(battle.party[member]))
                && (enemy < 0 || enemy < battle.monsterCount && isWeak(battle.monsters[enemy]));
    }

    private boolean isWeak(BattleEffect unit) {
        // The sides are cross-multiplied so no division rounds: HP 30 of 120 at percent 25 gives
        // 3000 <= 3000, so the unit counts as weak.
        return unit.stats.getHp() * 100 <= unit.getMaxHp() * percent;
    }

    public static boolean hasActive(Vector groups) {
        for (int i = 0; i < groups.size(); i++) {
            if (((EffectGroup) groups.elementAt(i)).active) {
                return true;
            }
        }
        return false;
    }
}
