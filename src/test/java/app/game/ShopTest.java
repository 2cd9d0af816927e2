package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import current.BattleCharacter;
import current.Inventory;
import current.RPGMIDlet;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ShopTest {
    private static final int HERB = 1101001;
    private Inventory inventory;

    @Before
    public void newGame() {
        Phone.newGame();
        inventory = RPGMIDlet.instance.inventory;
    }

    @After
    public void toTitle() {
        Phone.toTitle();
    }

    // the elder's shop: 0 buys at twice the price, 1 sells at half
    private void openShop(int option) {
        Phone.walkTo(4, 6);
        Phone.talk();
        Phone.answer(option);
        Phone.waitShowing("GameFlags.openShop");
    }

    // this many of the item on the row, then yes in the dialog
    private void deal(int row, int number) {
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.DOWN);
        }
        for (int i = 0; i < number; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        Phone.push(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the dialog to close", new Phone.Condition() {
            public boolean holds() {
                return !Phone.showing("ShopScreen.showBuyDialog") && !Phone.showing("ShopScreen.showSaleDialog");
            }
        });
    }

    @Test
    public void buyingOneAndSeveralCostsThePriceShown() {
        openShop(0);
        deal(0, 1);
        // One herb at twice its price of 10 costs 20: 200 - 20 = 180. The herbs go from 3 to 4.
        assertEquals(180, inventory.getMoney());
        assertEquals(4, inventory.findItem(HERB)[1]);
        // Two of the next item cost 120 together: 180 - 120 = 60.
        deal(1, 2);
        assertEquals(60, inventory.getMoney());
        assertEquals(2, inventory.findItem(1101002)[1]);
    }

    @Test
    public void sellingPaysHalf() {
        openShop(1);
        deal(0, 1);
        // Selling pays half of 10: 200 + 5 = 205. The herbs go from 3 to 2.
        assertEquals(205, inventory.getMoney());
        assertEquals(2, inventory.findItem(HERB)[1]);
    }

    @Test
    public void tooLittleMoneyBuysNothingAndSaysSoUntilTheNextKey() {
        openShop(0);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.RIGHT);
        int[] shop = Phone.screen(0, 0, 176, 220);
        // The quantity was already set to one above, so no more RIGHT presses are needed.
        deal(0, 0);
        assertEquals(200, inventory.getMoney());
        assertNull(inventory.findItem(1201016));
        // the message stays over the shop, which waits for a key, until a key
        assertFalse(Arrays.equals(shop, Phone.screen(0, 0, 176, 220)));
        // The first key clears the message. LEFT and RIGHT together leave the quantity at one, so
        // the screen matches the snapshot.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.RIGHT);
        assertTrue(Arrays.equals(shop, Phone.screen(0, 0, 176, 220)));
    }

    @Test
    public void pastTheMostOneCanHoldOnlyWhatFitsIsBoughtAndPaid() {
        // 3 + 95 = 98, so of two herbs only one fits under 99, and only that one is paid for: 200
        // - 20 = 180.
        inventory.addItem(HERB, 95);
        openShop(0);
        deal(0, 2);
        assertEquals(99, inventory.findItem(HERB)[1]);
        assertEquals(180, inventory.getMoney());
    }

    @Test
    public void whatOneHasNoneOfOrWearsCannotBeSold() {
        openShop(1);
        // 清心丹, none in the bag, and 青锋剑, which 战廷云 wears
        for (int row = 1; row <= 2; row++) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.RIGHT);
            Phone.press(Phone.FIRE);
            assertFalse(Phone.showing("ShopScreen.showSaleDialog"));
            assertEquals(200, inventory.getMoney());
        }
        // The sword that could not be sold is still worn.
        assertEquals(1201015, RPGMIDlet.instance.party.findHero(1001002).getEquipment()[0]);
    }

    @Test
    public void equipmentShowsEachMembersChange() {
        openShop(0);
        // a sword stronger than both members' weapons: two green gains on the attack line
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.waitShown("a gain for the first member", 0x40ff40, 48, 32, 8, 7);
        Phone.waitShown("a gain for the second member", 0x40ff40, 104, 32, 8, 7);
        // body armour: the first member wears it, the second gains defence
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.waitShown("the worn mark", 0xffffff, 18, 40, 40, 12);
        Phone.waitShown("a defence gain for the second member", 0x40ff40, 104, 50, 8, 7);
    }

    @Test
    public void eachWearerCountsOnceInWhatIsHeld() {
        // 苏芷嫣 wears a 青锋剑 as 战廷云 does: two held, none in the bag
        BattleCharacter heroine = RPGMIDlet.instance.party.findHero(1001003);
        heroine.setEquip(0, 1201015);
        openShop(0);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // A snapshot of the held count with two worn and none in the bag.
        int[] twoWorn = Phone.screen(40, 175, 136, 40);
        // one worn and one in the bag: two held as well
        heroine.setEquip(0, 1202012);
        inventory.addItem(1201015, 1);
        // Moving off the row and back redraws it with the changed equipment.
        Phone.press(Phone.UP);
        Phone.press(Phone.DOWN);
        assertTrue(Arrays.equals(twoWorn, Phone.screen(40, 175, 136, 40)));
    }

    @Test
    public void leavingGoesBackToTheMap() {
        openShop(0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.settle();
        assertFalse(Phone.showing("GameFlags.openShop"));
        // The player moving shows that the map takes keys again.
        Phone.walkTo(5, 6);
        assertEquals(5, GameScreen.instance.player.tileX);
        assertTrue(Phone.showing("GameScreen.runGameLoop"));
    }
}
