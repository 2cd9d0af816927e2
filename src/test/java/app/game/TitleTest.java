/*
 * Checks the title screen: the logos before the title music and menu, the cursor wrapping over six
 * entries, the download list and the more-games link (each records one request and then exits),
 * the sound options kept in the sound store, the help pages, and exit. Before each test the game
 * returns to the title and the recorded requests and exit count are cleared, so each test's
 * assertions count only its own actions.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class TitleTest {

    @Before
    public void atTitle() {
        Phone.toTitle();
        // Requests from earlier tests would otherwise be counted in size() and elementAt(0).
        Phone.requests.removeAllElements();
        Phone.exits = 0;
    }

    @Test
    public void theLogosComeBeforeTheTitleMusicAndMenu() {
        // two logos of 15 frames of 100 ms, then a second's pause
        assertTrue(Phone.startMillis >= 4000);
        assertEquals("2205001.mid", SoundManager.currentMusic);
        // The title frame image must be loaded and placed at 32, 50 by the time the menu shows.
        assertTrue(TitleScreen.frameImage != null && TitleScreen.offsetX == 32 && TitleScreen.offsetY == 50);
    }

    @Test
    public void theCursorWrapsUpAndDown() {
        int at = Phone.menuIndex();
        Phone.press(Phone.UP);
        // The menu has six entries, so UP from entry 0 wraps to (0 + 5) % 6 = 5.
        assertEquals((at + 5) % 6, Phone.menuIndex());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Two presses of DOWN from at - 1 land on at + 1, wrapping from 5 to 0.
        assertEquals((at + 1) % 6, Phone.menuIndex());
    }

    @Test
    public void theDownloadListOpensTheChosenLinkThenExits() {
        Phone.choose(2);
        Phone.waitShowing("TitleScreen.onSelect");
        // DOWN is held until the list reaches index 3 and UP until it comes back to 2, which
        // checks both directions; FIRE then opens link 2.
        Phone.hold(Phone.DOWN, new Phone.Condition() {
            public boolean holds() {
                return Phone.titleField("downloadIndex") == 3;
            }
        });
        Phone.hold(Phone.UP, new Phone.Condition() {
            public boolean holds() {
                return Phone.titleField("downloadIndex") == 2;
            }
        });
        Phone.press(Phone.FIRE);
        Phone.atTitle();
        assertEquals(1, Phone.requests.size());
        // The one request must be the link of the entry chosen, recognised by its resId.
        assertTrue(((String) Phone.requests.elementAt(0)).indexOf("resId=MA2009021700005&") > 0);
        assertEquals(1, Phone.exits);
    }

    @Test
    public void theDownloadListGoesBack() {
        Phone.choose(2);
        Phone.waitShowing("TitleScreen.onSelect");
        Phone.hold(Phone.RIGHT_SOFT, new Phone.Condition() {
            public boolean holds() {
                return !Phone.showing("TitleScreen.onSelect");
            }
        });
        Phone.atTitle();
        // Going back opens no link, and the cursor stays on the download entry, 2.
        assertEquals(0, Phone.requests.size());
        assertEquals(2, Phone.menuIndex());
    }

    @Test
    public void moreGamesOpensThePortalThenExits() {
        Phone.choose(3);
        Phone.atTitle();
        assertEquals("http://portal.example/forward.jsp?from=kjavagame&bid=4", Phone.requests.elementAt(0));
        assertEquals(1, Phone.exits);
    }

    @Test
    public void musicOnOffIsKeptInTheSoundStore() throws Exception {
        Phone.choose(4);
        Phone.waitShowing("OptionsScreen.runLoop");
        boolean before = OptionsScreen.soundEnabled;
        Phone.press(Phone.FIRE);
        assertEquals(!before, OptionsScreen.soundEnabled);
        // The byte is stored after the toggle: 1 when sound is now on, 0 when it is now off.
        assertEquals(before ? 0 : 1, RecordStore.openRecordStore("soundrms", false).getRecord(1)[0]);
        Phone.press(Phone.FIRE);
        assertEquals(before, OptionsScreen.soundEnabled);
        // UP from the first row wraps to the "back to the menu" row that leaveOptions needs.
        Phone.press(Phone.UP);
        leaveOptions();
    }

    @Test
    public void volumeIsKeptInTheSoundStore() throws Exception {
        Phone.choose(4);
        Phone.waitShowing("OptionsScreen.runLoop");
        Phone.press(Phone.DOWN);
        int before = OptionsScreen.volume;
        // each press in a row steps one further
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        // The first LEFT steps one and the second two, three in all, and byte 1 of record 1 keeps
        // the new volume.
        assertEquals(before - 3, OptionsScreen.volume);
        assertEquals(before - 3, RecordStore.openRecordStore("soundrms", false).getRecord(1)[1]);
        Phone.press(Phone.RIGHT);
        // A press in the other direction starts again at one step: before - 3 + 1 = before - 2.
        assertEquals(before - 2, OptionsScreen.volume);
        Phone.press(Phone.UP);
        // Two presses of UP from row 1 reach the "back to the menu" row.
        Phone.press(Phone.UP);
        leaveOptions();
    }

    @Test
    public void keyHelpCreditsAndServiceInfoOpenAndClose() {
        Phone.choose(4);
        Phone.waitShowing("OptionsScreen.runLoop");
        Phone.openPages();
        // After the pages, DOWN moves to the "back to the menu" row before leaving.
        Phone.press(Phone.DOWN);
        leaveOptions();
    }

    // on "back to the menu"
    private void leaveOptions() {
        Phone.press(Phone.FIRE);
        Phone.atTitle();
    }

    @Test
    public void exitEndsTheMidlet() {
        Phone.choose(5);
        Phone.atTitle();
        assertEquals(1, Phone.exits);
    }
}
