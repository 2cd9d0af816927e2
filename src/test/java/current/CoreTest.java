/*
 * Checks the core model without a running game: item stacks in Inventory with their limit and
 * removal, spending money, picking the battle team from HeroRoster, and the poison, modifier and
 * stop effects of BattleUtil as they wear off. Each test builds its own objects, so nothing is
 * shared between them.
 */
package current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class CoreTest {

    @Test
    public void itemsStackUpToTheirLimitAndGoWhenUsedUp() {
        Inventory inventory = new Inventory();
        // addItem returns how many were actually added.
        assertEquals(3, inventory.addItem(1101001, 3));
        assertEquals(2, inventory.addItem(1101001, 2));
        assertEquals(1, inventory.getItemCount());
        assertEquals(5, inventory.findItem(1101001)[1]);
        // With 5 held and a limit of 99, only 94 of the 100 fit.
        assertEquals(94, inventory.addItem(1101001, 100));
        // After taking 98 of 99, one remains and removeItem returns false; taking the last returns
        // true and removes the entry, so findItem gives null.
        assertFalse(inventory.removeItem(1101001, 98));
        assertTrue(inventory.removeItem(1101001, 1));
        assertNull(inventory.findItem(1101001));
        assertFalse(inventory.removeItem(1101001, 1));
    }

    @Test
    public void spendingMoreThanIsHeldTakesNothing() {
        Inventory inventory = new Inventory();
        inventory.addGold(50);
        // Spending more than is held takes nothing; spending exactly all of it leaves 0.
        inventory.spendMoney(60);
        assertEquals(50, inventory.getMoney());
        inventory.spendMoney(50);
        assertEquals(0, inventory.getMoney());
    }

    @Test
    public void theTeamTakesThreeHeroesOfTheRoster() {
        HeroRoster party = new HeroRoster();
        for (int i = 2; i <= 5; i++) {
            party.addHero(i);
        }
        // Adding hero 2 again does not grow the roster past four.
        party.addHero(2);
        assertEquals(4, party.roster.size());
        for (int id = 1001002; id <= 1001005; id++) {
            // All four are selected in turn, but the team holds three, so the fourth, 1001005, is
            // not selected.
            party.selectHero(id);
        }
        assertEquals(3, party.team.size());
        assertFalse(party.findHero(1001005).isSelected());
        party.clearTeam();
        assertEquals(0, party.team.size());
        party.findHero(1001004).setSelected(true);
        // refreshTeam rebuilds the team from the selected flags, so the one hero marked comes
        // first.
        party.refreshTeam();
        assertEquals(party.findHero(1001004), party.team.elementAt(0));
        BattleCharacter hero = party.findHero(1001002);
        assertEquals(hero.getMaxHp(), hero.getHp());
        // A new hero starts at level 1 with full HP and a positive attack.
        assertTrue(hero.getHp() > 0 && hero.getAttack() > 0 && hero.getLevel() == 1);
    }

    @Test
    public void statusEffectsPoisonWeakenStopAndWearOff() {
        Vector effects = new Vector();
        effects.addElement(new BattleUtil(1, 3, 10, 0));
        effects.addElement(new BattleUtil(1, 5, 5, 0));
        effects.addElement(new BattleUtil(3, 5, 50, 4));
        effects.addElement(new BattleUtil(4, 4, 0, 0));
        // The two poisons add up: 10 + 5 = 15 percent.
        assertEquals(15, BattleUtil.getPoisonPercent(effects));
        // The type 3 effect puts its 50 in slot 4 of the modifiers, while slot 0 stays at the base
        // 100.
        assertEquals(50, BattleUtil.getModifiers(effects)[4]);
        assertEquals(100, BattleUtil.getModifiers(effects)[0]);
        assertTrue(BattleUtil.hasStatus(effects, 4));
        assertFalse(BattleUtil.isDead(effects));
        BattleUtil.updateStatuses(effects, 3);
        // After the call with 3, the three-turn poison has gone and only the five-turn one's 5
        // remains.
        assertEquals(5, BattleUtil.getPoisonPercent(effects));
        BattleUtil.updateStatuses(effects, 4);
        // After the call with 4, the four-turn stop has gone too.
        assertFalse(BattleUtil.hasStatus(effects, 4));
        BattleUtil.updateStatuses(effects, 5);
        // After the call with 5, no effect is left active.
        assertFalse(BattleUtil.isActive(effects));
    }
}
