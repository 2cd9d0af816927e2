/*
 * Drives the game end to end through the Phone helper. Each test walks the player to a tile,
 * presses keys and waits for named screens, then checks the map, the party, the inventory or pixel
 * colours on screen. @Before gives every test a fresh GameScreen from Phone.newGame, and @After
 * returns to the title. Several checks rest on the scripted map: the tiles where characters stand,
 * and the values each conversation leaves in mapState.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import current.BattleCharacter;
import current.Inventory;
import current.RPGMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MapTest {
    /**
     * Colours that Phone.shows looks for. RED is the colour of the red text passage. GRASS is the
     * colour expected in the 176x140 area at the top of the map.
     */
    private static final int RED = 0xcc3333, GRASS = 0x5a8a3a;
    private GameScreen screen;

    @Before
    public void newGame() {
        screen = Phone.newGame();
    }

    @After
    public void toTitle() {
        Phone.toTitle();
    }

    @Test
    public void aNewGameShowsTheStoryThenTheMapWithTheParty() {
        // GameState.start put two heroes in the party, plus 200 gold and three of item 1101001.
        // The start tile is (4, 8) on map 0.
        assertEquals(0, screen.map.mapId);
        assertEquals(4, screen.player.tileX);
        assertEquals(8, screen.player.tileY);
        assertEquals(2, RPGMIDlet.instance.party.team.size());
        BattleCharacter hero = (BattleCharacter) RPGMIDlet.instance.party.team.elementAt(0);
        assertTrue(hero.getHp() > 0 && hero.getAttack() > 0);
        assertEquals(200, RPGMIDlet.instance.inventory.getMoney());
        assertEquals(3, RPGMIDlet.instance.inventory.findItem(1101001)[1]);
    }

    @Test
    public void walkingStopsAtWallsAndCharactersAndTheViewFollows() {
        // The view offsets shrink as the map scrolls right or down, so a smaller offset after the
        // walk shows that the view followed.
        int viewX = screen.offsetX;
        int viewY = screen.offsetY;
        Phone.walkTo(12, 6);
        assertTrue(screen.offsetX < viewX);
        // the sorcerer stands above
        Phone.push(Phone.UP);
        Phone.settle();
        assertEquals(6, screen.player.tileY);
        // Pushing up into the sorcerer only turns the player: direction becomes 3 and tileY stays
        // at 6.
        assertEquals(3, screen.player.direction);
        Phone.walkTo(12, 16);
        assertTrue(screen.offsetY < viewY);
        Phone.walkTo(18, 16);
        Phone.push(Phone.DOWN);
        Phone.settle();
        Phone.push(Phone.RIGHT);
        Phone.settle();
        assertEquals(18, screen.player.tileX);
        assertEquals(16, screen.player.tileY);
        Phone.walkTo(1, 16);
        Phone.push(Phone.LEFT);
        Phone.settle();
        assertEquals(1, screen.player.tileX);
        assertEquals(screen.map.width, 320);
        // Back at the left edge, the view offset returns to TitleScreen.offsetX, so the view does
        // not scroll past the map's start.
        assertEquals(TitleScreen.offsetX, screen.offsetX);
    }

    @Test
    public void talkingShowsTheTextPageByPage() {
        Phone.walkTo(4, 6);
        Phone.press(Phone.FIRE);
        Phone.waitShowing("GameFlags.showText");
        // the first row keeps the text colour while the red passage below it types
        while (!Phone.showing("TitleScreen.waitForKey")) {
            assertFalse(Phone.shows(RED, 30, 0, 151, 176, 15));
        }
        // Once the screen waits for a key, red shows in the taller 51-px band from y 151, though
        // not in the 15-px band checked while typing.
        assertTrue(Phone.shows(RED, 30, 0, 151, 176, 51));
        assertTrue(Phone.readText() >= 2);
        Phone.waitShowing("GameFlags.choose");
    }

    @Test
    public void aChoiceRunsTheChosenBranch() {
        Phone.walkTo(4, 6);
        Phone.talk();
        // Answer 3 gives one page and no shop, and answer 0 opens the shop.
        Phone.answer(3);
        assertEquals(1, Phone.readText());
        assertFalse(Phone.showing("GameFlags.openShop"));
        Phone.settle();
        Phone.talk();
        Phone.answer(0);
        Phone.waitShowing("GameFlags.openShop");
    }

    @Test
    public void conditionsTakeTollFromTheRichAndHerbsFromTheCarrier() {
        Phone.walkTo(8, 6);
        Phone.talk();
        Phone.settle();
        // With 200 gold and three herbs, the guard takes 10 gold and one herb, leaving 190 and 2.
        // Talking to him again leaves the money at 190.
        assertEquals(190, RPGMIDlet.instance.inventory.getMoney());
        assertEquals(2, RPGMIDlet.instance.inventory.findItem(1101001)[1]);
        // the guard has done his part: he says something else now
        assertEquals(1, screen.map.mapState[0]);
        Phone.talk();
        Phone.settle();
        assertEquals(190, RPGMIDlet.instance.inventory.getMoney());
    }

    @Test
    public void conditionsGiveHerbsToThePoor() {
        Inventory inventory = RPGMIDlet.instance.inventory;
        // Spending 150 leaves 50, and removing all three herbs drops the entry. The herb the guard
        // then gives makes a new entry with count 1, while the money stays at 50.
        inventory.spendMoney(150);
        inventory.removeItem(1101001, 3);
        Phone.walkTo(8, 6);
        Phone.talk();
        Phone.settle();
        assertEquals(50, inventory.getMoney());
        assertEquals(1, inventory.findItem(1101001)[1]);
    }

    @Test
    public void theSorcerersAnimationAndScreenEffectsPlay() {
        Phone.walkTo(12, 6);
        Phone.talk();
        Phone.readText();
        Phone.settle();
        assertNotNull(screen.effectSprite);
        assertEquals(1, screen.weatherType);
        // The sorcerer's animation leaves effectSprite set, weather type 1 and a count of 50.
        assertEquals(50, screen.weatherCount);
        // in his true form he changes the weather: a storm darkens the map by half
        Phone.talk();
        Phone.answer(1);
        Phone.settle();
        assertEquals(3, screen.weatherType);
        Phone.waitFor("the map darkened by half", new Phone.Condition() {
            public boolean holds() {
                // GRASS >> 1 & 0x7f7f7f halves each colour byte. The shift moves each byte's low
                // bit into the top of the byte below, and the mask clears that bit, so 0x5a8a3a
                // becomes 0x2d451d.
                return Phone.shows(GRASS >> 1 & 0x7f7f7f, 2, 0, 0, 176, 140);
            }
        });
        assertFalse(Phone.shows(GRASS, 0, 0, 176, 140));
        // rain falls straight down
        Phone.talk();
        Phone.answer(0);
        Phone.settle();
        assertEquals(2, screen.weatherType);
        assertEquals(0f, screen.driftSpeed[0], 0f);
        // a clear sky leaves the map as it is
        Phone.talk();
        Phone.answer(2);
        Phone.settle();
        assertEquals(0, screen.weatherType);
        Phone.waitShown("the map as it is", GRASS, 0, 0, 176, 140);
    }

    @Test
    public void theInnHealsThePartyForTwenty() {
        BattleCharacter hero = RPGMIDlet.instance.party.findHero(1001002);
        // The hero starts at 10 HP and 0 MP, so the checks show that the inn fills both. The price
        // of 20 takes the money from 200 to 180.
        hero.setHp(10);
        hero.setMp(0);
        Phone.walkTo(15, 6);
        Phone.talk();
        Phone.answer(0);
        assertEquals(1, Phone.readText());
        assertEquals(hero.getMaxHp(), hero.getHp());
        assertEquals(hero.getMaxMp(), hero.getMp());
        assertEquals(180, RPGMIDlet.instance.inventory.getMoney());
    }

    @Test
    public void theTrainerChecksSkillLevelAttackAndDefenceOfTheHero() {
        BattleCharacter hero = RPGMIDlet.instance.party.findHero(1001002);
        Phone.walkTo(10, 11);
        // each of the four short, the others met; then all met
        int[][] tries = {{0, 2, 21, 10}, {1, 1, 21, 10}, {1, 2, 20, 10}, {1, 2, 21, 9}, {1, 2, 21, 10}};
        for (int i = 0; i < tries.length; i++) {
            hero.getSkills().removeAllElements();
            if (tries[i][0] == 1) {
                hero.getSkills().addElement("1408002");
            }
            hero.setLevel(tries[i][1]);
            hero.setAttack(tries[i][2]);
            hero.setDefense(tries[i][3]);
            Phone.press(Phone.FIRE);
            Phone.readAll();
            assertEquals(i == tries.length - 1 ? 1 : 0, screen.map.mapState[2]);
        }
    }

    @Test
    public void theHermitEndsTheChapterOnceTheChallengerIsBeaten() throws Exception {
        Phone.walkTo(18, 8);
        Phone.push(Phone.DOWN);
        Phone.settle();
        assertEquals(1, screen.map.mapId);
        // the menu is locked here
        Phone.push(Phone.LEFT_SOFT);
        Phone.settle();
        assertFalse(Phone.showing("CharacterInfoScreen.run"));
        Phone.walkTo(5, 4);
        Phone.press(Phone.FIRE);
        Phone.readAll();
        assertTrue(Phone.showing("GameScreen.runGameLoop"));
        // With flags[2] set, spending 77 of the 200 gold leaves 123, which is the third int of
        // record 7 once the chapter ends.
        screen.settings.flags[2] = true;
        RPGMIDlet.instance.inventory.spendMoney(77);
        Phone.talk();
        Phone.waitShowing("ScriptCommand.showMessage");
        Phone.press(Phone.FIRE);
        Phone.waitShowing("ScriptCommand.showMessage");
        Phone.press(Phone.FIRE);
        Phone.waitShowing("ScriptCommand.showDownloadPrompt");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.atTitle();
        // the chapter's record, for the next chapter: progress, scenes, then the money
        DataInputStream progress = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("uprms", false).getRecord(7)));
        progress.readInt();
        progress.readInt();
        assertEquals(123, progress.readInt());
    }

    @Test
    public void aStepOnTheWayLeadsToAnotherMapAndBack() {
        Phone.walkTo(18, 8);
        Phone.push(Phone.DOWN);
        Phone.settle();
        // Stepping down from (18, 8) leads to map 1 at (5, 11), and stepping down from there
        // returns to map 0 at (17, 9).
        assertEquals(1, screen.map.mapId);
        assertEquals(5, screen.player.tileX);
        assertEquals(11, screen.player.tileY);
        Phone.push(Phone.DOWN);
        Phone.settle();
        assertEquals(0, screen.map.mapId);
        assertEquals(17, screen.player.tileX);
        assertEquals(9, screen.player.tileY);
    }
}
