/*
 * Checks the in-game menu's status, items, equipment and system pages by pressing keys through
 * Phone and reading the game's state afterwards. Before each test, newGame leaves the title,
 * deletes the saves and starts a new game on the map; the fields then take that game's inventory
 * and first party member. After each test, toTitle brings the game back to the title menu so the
 * next test can start again.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import current.BattleCharacter;
import current.Inventory;
import current.RPGMIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    private Inventory inventory;
    private BattleCharacter hero;

    @Before
    public void newGame() {
        Phone.newGame();
        inventory = RPGMIDlet.instance.inventory;
        hero = (BattleCharacter) RPGMIDlet.instance.party.team.elementAt(0);
    }

    @After
    public void toTitle() {
        Phone.toTitle();
    }

    @Test
    public void theMenuOpensOnEachMembersStatusAndCloses() {
        Phone.openMenu(0);
        // White text in two bands 60 pixels apart shows the status lines of two members.
        Phone.waitShown("the first member's lines", 0xffffff, 16, 30, 150, 14);
        Phone.waitShown("the second member's lines", 0xffffff, 16, 90, 150, 14);
        Phone.press(Phone.RIGHT_SOFT);
        // The map has to be waiting for keys again before the menu can be taken as closed.
        Phone.settle();
        assertFalse(Phone.showing("CharacterInfoScreen.run"));
    }

    @Test
    public void anItemHealsTheChosenMemberAndIsUsedUp() {
        hero.setHp(10);
        Phone.openMenu(1);
        // The first FIRE picks the item and the second picks the member, so HP goes from 10 to 60.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(60, hero.getHp());
        assertEquals(2, inventory.findItem(1101001)[1]);
    }

    @Test
    public void weaponsGoOnAndOffAndNotBelowTheirLevel() {
        inventory.addItem(1202012, 1);
        inventory.addItem(1201016, 1);
        int attack = hero.getAttack();
        Phone.openMenu(2);
        // the weapon slot of the first member: the knife (8 attack for 6)
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // With the knife giving 8 and this weapon 6, attack drops by 2.
        assertEquals(attack - 2, hero.getAttack());
        assertEquals(1202012, hero.getEquipment()[0]);
        assertEquals(1, inventory.findItem(1201015)[1]);
        assertNull(inventory.findItem(1202012));
        // the famous sword, first in the bag now, needs level 3
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // Without level 3 the choice changes neither the slot nor the attack.
        Phone.press(Phone.FIRE);
        assertEquals(1202012, hero.getEquipment()[0]);
        assertEquals(attack - 2, hero.getAttack());
        // taking it off: the last line
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(0, hero.getEquipment()[0]);
        // With no weapon, attack is 8 below the knife's value, and the weapon goes back to the
        // bag.
        assertEquals(attack - 8, hero.getAttack());
        assertEquals(1, inventory.findItem(1202012)[1]);
    }

    @Test
    public void musicAndVolumeAreSetAsInTheOptions() {
        boolean sound = OptionsScreen.soundEnabled;
        OptionsScreen.volume = 30;
        Phone.openMenu(3);
        Phone.press(Phone.FIRE);
        assertEquals(!sound, OptionsScreen.soundEnabled);
        // A second FIRE restores the sound setting, so the test leaves it as it found it.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        // Each step changes the volume by 10: 30, then 40, then back to 30.
        Phone.press(Phone.RIGHT);
        assertEquals(40, OptionsScreen.volume);
        Phone.press(Phone.LEFT);
        assertEquals(30, OptionsScreen.volume);
        assertEquals(sound, OptionsScreen.soundEnabled);
    }

    @Test
    public void keyHelpCreditsAndServiceInfoOpenAndClose() {
        Phone.openMenu(3);
        Phone.openPages();
        // After the last page closes, the menu is still open.
        assertTrue(Phone.showing("CharacterInfoScreen.run"));
    }

    @Test
    public void quittingGoesBackToTheTitle() {
        Phone.openMenu(3);
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitShowing("GameScreen.quit");
        // push holds LEFT until the dialog has read it once, since the key moves the dialog's
        // choice before FIRE confirms it.
        Phone.push(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.atTitle();
    }
}
