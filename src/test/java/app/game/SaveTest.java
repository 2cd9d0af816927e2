/*
 * Checks the save stores: what a new game writes, the message and exit when storage is full, that
 * continuing restores the position, music, flags, money, items and party, and the messages for a
 * save that cannot be written or read. Phone.full makes storage act as full, and Phone.exits
 * counts how often the MIDlet exits. Each test sets up its own game or title state; the shared
 * after-step clears the full-storage switch and returns to the title, so later tests can write
 * again.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import current.BattleCharacter;
import current.RPGMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class SaveTest {

    @After
    public void toTitle() {
        // Without this reset, every later test that saves would fail as if memory were full.
        Phone.full = false;
        Phone.toTitle();
    }

    @Test
    public void aNewGameMakesTheSaveStores() throws Exception {
        Phone.newGame();
        RecordStore save = RecordStore.openRecordStore("myRPG", false);
        // party 1-6, progress 7, header 8, flags 9, counters 10, thirteen maps 11-23, status 24
        assertEquals(24, save.getNumRecords());
        // The status record, 24, starts with a 0 byte in a fresh save.
        assertEquals(0, save.getRecord(24)[0]);
        // The header fields are read in the order they are written: a UTF string, an int, then two
        // bytes; reading them in another order would misread the record.
        DataInputStream header = new DataInputStream(new ByteArrayInputStream(save.getRecord(8)));
        assertEquals("", header.readUTF());
        assertEquals(0, header.readInt());
        assertEquals(4, header.readByte());
        assertEquals(8, header.readByte());
        save.closeRecordStore();
        // The other two stores are checked only for having at least eight records.
        assertTrue(RecordStore.openRecordStore("uprms", false).getNumRecords() >= 8);
        assertTrue(RecordStore.openRecordStore("initrms", false).getNumRecords() >= 8);
    }

    @Test
    public void aFullMemoryShowsTheMessageAndExits() {
        Phone.toTitle();
        Phone.deleteStores();
        // The exit counter is cleared so the check counts only this test's exit.
        Phone.exits = 0;
        Phone.full = true;
        // Entry 0 of the title menu starts a new game, which must write the save and so meets the
        // full storage.
        Phone.choose(0);
        Phone.waitShowing("TitleScreen.waitForKey");
        // The MIDlet must not exit before the message has been seen and a key pressed.
        assertEquals(0, Phone.exits);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the exit", new Phone.Condition() {
            public boolean holds() {
                return Phone.exits == 1;
            }
        });
    }

    @Test
    public void continueBringsBackWhatWasSaved() {
        Phone.newGame();
        // the guard takes a toll and a herb, and remembers it
        Phone.walkTo(8, 6);
        Phone.talk();
        Phone.settle();
        BattleCharacter hero = RPGMIDlet.instance.party.findHero(1001002);
        // The HP is changed after the talk, so the later check at 50 shows that the save stores
        // the hero's current HP.
        hero.setHp(50);
        // Menu entry 3, five steps down, then FIRE, is the save command, as
        // aSaveThatCannotBeWrittenSaysSo also uses.
        Phone.openMenu(3);
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.settle();
        Phone.toTitle();
        // Entry 1 of the title menu continues from the save.
        Phone.choose(1);
        Phone.waitFor("the saved map", new Phone.Condition() {
            public boolean holds() {
                // The map loop must be showing with no effect running, or the player's fields may
                // still be changing.
                return GameScreen.instance != null && Phone.showing("GameScreen.runGameLoop") && !Phone.showing("BaseEntity.setEffect");
            }
        });
        GameScreen screen = GameScreen.instance;
        assertEquals(8, screen.player.tileX);
        assertEquals(6, screen.player.tileY);
        assertEquals(3, screen.player.direction);
        assertEquals("character01005.png", screen.player.spriteName);
        assertEquals("2205002.mid", SoundManager.currentMusic);
        assertTrue(screen.settings.flags[0]);
        assertEquals(1, screen.map.mapState[0]);
        // 200 at the start less the guard's toll of 10 gives 190, and the three starting herbs
        // less the one taken leave 2.
        assertEquals(190, RPGMIDlet.instance.inventory.getMoney());
        assertEquals(2, RPGMIDlet.instance.inventory.findItem(1101001)[1]);
        assertEquals(2, RPGMIDlet.instance.party.team.size());
        assertEquals(50, RPGMIDlet.instance.party.findHero(1001002).getHp());
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSo() {
        Phone.newGame();
        Phone.openMenu(3);
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        // Storage is made full only after the menu has been reached, so that only the save itself
        // fails to write.
        Phone.full = true;
        Phone.press(Phone.FIRE);
        // "记忆空间不足" under the menu, until a key
        Phone.waitShown("the message", 0xffff00, 4, 200, 80, 14);
    }

    @Test
    public void aSaveThatCannotBeReadIsNotContinued() throws Exception {
        Phone.newGame();
        Phone.toTitle();
        // the progress record cut short
        RecordStore save = RecordStore.openRecordStore("myRPG", false);
        // The progress record, 7, is replaced by two bytes, too short to be read as a save.
        save.setRecord(7, new byte[]{0, 0}, 0, 2);
        save.closeRecordStore();
        continueSaysThereIsNoRecord();
    }

    @Test
    public void continueWithoutASaveSaysSo() {
        Phone.toTitle();
        Phone.deleteStores();
        continueSaysThereIsNoRecord();
    }

    private static void continueSaysThereIsNoRecord() {
        Phone.choose(1);
        // "记录档不存在！" in red, until a key
        Phone.waitShown("the message", 0xff0000, 20, 100, 136, 20);
        // No game screen may be created from a save that is missing or cannot be read.
        assertNull(GameScreen.instance);
        Phone.press(Phone.FIRE);
        // After a key the title menu must come back, ready for another choice.
        Phone.atTitle();
    }
}
