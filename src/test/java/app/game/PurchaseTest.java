/*
 * Drives the purchase screen by key presses and checks what each of its three paid options changes
 * in money, bonus switches and stored flags. Before each test the static purchase state is
 * cleared, a new game starts, and menu entry 4 is confirmed until the purchase loop shows.
 * BattleReporter.answerPaid decides whether a purchase counts as paid; tests that buy set it to
 * true first, and it is set back to unpaid after each test.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.BattleReporter;
import app.util.PurchaseScreen;
import current.RPGMIDlet;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PurchaseTest {

    @Before
    public void openServices() {
        // These fields are static and outlive a test, so each test starts with no option bought;
        // the three flag bytes are summed in unpaidNothingChanges.
        PurchaseScreen.flags = new byte[]{0, 0, 0};
        PurchaseScreen.doubleExpBought = false;
        PurchaseScreen.doubleMoneyBought = false;
        Phone.newGame();
        Phone.openMenu(4);
        Phone.press(Phone.FIRE);
        Phone.waitShowing("PurchaseScreen.runLoop");
    }

    @After
    public void toTitle() {
        // Paying is set back to unpaid so the next test, here or in BattleTest, starts unpaid.
        BattleReporter.answerPaid(false);
        Phone.toTitle();
    }

    // the option on the row, bought with the left soft key; the result shows
    private void buy(int row) {
        // The cursor starts on row 0, so row presses of DOWN reach the option.
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void theOptionsAreChosenAndLeft() {
        // The same area is checked each time, with a different colour per option, so the colour
        // shows which option the cursor is on.
        Phone.waitShown("the money option", 0x90c090, 20, 141, 20, 10);
        Phone.press(Phone.DOWN);
        Phone.waitShown("the double EXP option", 0x9090d0, 20, 141, 20, 10);
        Phone.press(Phone.DOWN);
        Phone.waitShown("the double money option", 0xd0b060, 20, 141, 20, 10);
        // The right soft key leaves the screen; the wait needs the purchase loop gone and the
        // character menu back.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the menu", new Phone.Condition() {
            public boolean holds() {
                return !Phone.showing("PurchaseScreen.runLoop") && Phone.showing("CharacterInfoScreen.run");
            }
        });
    }

    @Test
    public void unpaidNothingChanges() {
        buy(0);
        Phone.waitShown("the failure", 0xc03030, 64, 90, 20, 10);
        // A new game holds 200 money, so an unpaid purchase leaves it unchanged and sets no flag.
        assertEquals(200, RPGMIDlet.instance.inventory.getMoney());
        assertEquals(0, PurchaseScreen.flags[0] + PurchaseScreen.flags[1] + PurchaseScreen.flags[2]);
    }

    @Test
    public void paidMoneyArrives() {
        BattleReporter.answerPaid(true);
        buy(0);
        Phone.waitShown("the success", 0x30c030, 64, 90, 20, 10);
        // The money option adds 2000: 200 at the start plus 2000 gives 2200.
        assertEquals(2200, RPGMIDlet.instance.inventory.getMoney());
    }

    @Test
    public void paidDoubleExpAndMoneyAreKept() throws Exception {
        BattleReporter.answerPaid(true);
        buy(1);
        Phone.waitShown("the success", 0x30c030, 64, 90, 20, 10);
        // The cursor stays on row 1 after the first purchase, so one more DOWN reaches row 2, the
        // double money option.
        buy(1);
        Phone.waitFor("the second purchase", new Phone.Condition() {
            public boolean holds() {
                return PurchaseScreen.doubleMoneyBought;
            }
        });
        assertTrue(PurchaseScreen.doubleExpBought);
        // Record 1 of this store holds the flags, one byte per option: byte 0 is double EXP, byte
        // 1 is double money.
        byte[] kept = RecordStore.openRecordStore("LOA_2_4_servicepay", false).getRecord(1);
        assertEquals(1, kept[0]);
        assertEquals(1, kept[1]);
        // The switch is cleared and read back from the store, which shows that the purchase
        // survives without the in-memory state.
        PurchaseScreen.doubleExpBought = false;
        PurchaseScreen.loadFlags();
        assertTrue(PurchaseScreen.doubleExpBought);
    }
}
