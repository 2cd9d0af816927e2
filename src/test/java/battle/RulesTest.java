/*
 * Checks the battle rules of GraphicsUtil on units built from BattleEffect and BattleCharacter: a
 * critical hit doubles the damage, a miss does nothing, and an action aimed at the actor's own
 * side heals, with HP capped at the maximum. calculate works out the hit, critical and damage,
 * which the getters then read, and apply changes the target's HP. The random seed is fixed before
 * each test so the rolls repeat from run to run.
 */
package battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.Phone;
import current.BattleCharacter;

import org.junit.Before;
import org.junit.Test;

public class RulesTest {
    /**
     * JUnit builds a new test object for each test, so each test gets its own rules object.
     */
    private GraphicsUtil rules = new GraphicsUtil();

    @Before
    public void phone() {
        Phone.start();
        SoundManager.random.setSeed(3);
    }

    /**
     * Every unit has 100 of 100 HP; side 0 or 1 decides whether actor and target are on the same
     * side, and action 0 with id 1403004 is the default action.
     */
    private static BattleEffect unit(int side, int attack, int defense, int hitRate, int evasion, int critRate) {
        BattleEffect unit = new BattleEffect();
        unit.stats = new BattleCharacter();
        unit.stats.setMaxHp(100);
        unit.stats.setHp(100);
        unit.stats.setAttack(attack);
        unit.stats.setDefense(defense);
        unit.stats.setHitRate(hitRate);
        unit.stats.setEvasion(evasion);
        unit.stats.setCritRate(critRate);
        unit.setSide(side);
        unit.action = 0;
        unit.actionId = 1403004;
        return unit;
    }

    @Test
    public void aCriticalAttackDoesTwiceTheDamage() {
        BattleEffect target = unit(1, 0, 10, 0, 0, 0);
        // A hit rate of 100 against no evasion, with a crit rate of 100, makes a critical hit
        // certain.
        rules.calculate(unit(0, 20, 0, 100, 0, 100), target);
        assertTrue(rules.isHit() && rules.isCritical());
        // 20 attack less half of 10 defence, give or take a tenth, twice
        assertTrue(rules.getDamage() >= 26 && rules.getDamage() <= 34);
        rules.apply(unit(0, 20, 0, 100, 0, 100), target);
        // apply uses the damage worked out by calculate, so HP falls by exactly that amount.
        assertEquals(100 - rules.getDamage(), target.stats.getHp());
    }

    @Test
    public void aMissDoesNothing() {
        // A target with evasion 100 against an attacker with hit rate 0 is expected to be missed
        // nearly every time.
        BattleEffect target = unit(1, 0, 0, 0, 100, 0);
        int misses = 0;
        for (int i = 0; i < 20; i++) {
            rules.calculate(unit(0, 20, 0, 0, 0, 0), target);
            if (!rules.isHit()) {
                misses++;
                // A miss has zero damage, and applying it must leave HP untouched.
                assertEquals(0, rules.getDamage());
                rules.apply(unit(0, 20, 0, 0, 0, 0), target);
            }
        }
        // only one in twenty hits, at the least
        assertTrue(misses >= 15);
        // Only misses are applied, so HP stays at its full 100.
        assertEquals(100, target.stats.getHp());
    }

    @Test
    public void onTheActorsOwnSideSkillsAndItemsHeal() {
        BattleEffect friend = unit(0, 0, 0, 0, 0, 0);
        friend.stats.setHp(10);
        rules.calculate(unit(0, 20, 0, 0, 0, 0), friend);
        // On the actor's own side the attack of 20 heals: the damage is -20.
        assertEquals(-20, rules.getDamage());
        BattleEffect herb = unit(0, 0, 0, 0, 0, 0);
        herb.action = 2;
        herb.actionId = 1101001;
        rules.calculate(herb, friend);
        assertEquals(-50, rules.getDamage());
        rules.apply(herb, friend);
        // Applying the herb adds its 50 HP: 10 + 50 = 60.
        assertEquals(60, friend.stats.getHp());
        friend.stats.setHp(90);
        rules.apply(herb, friend);
        // 90 + 50 would be 140, but HP is capped at the maximum of 100.
        assertEquals(100, friend.stats.getHp());
        assertFalse(rules.isCritical());
    }
}
