package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import current.BattleCharacter;
import current.Inventory;
import current.RPGMIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MapTest {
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
        int viewX = screen.offsetX;
        int viewY = screen.offsetY;
        Phone.walkTo(12, 6);
        assertTrue(screen.offsetX < viewX);
        // the sorcerer stands above
        Phone.push(Phone.UP, 500);
        assertEquals(6, screen.player.tileY);
        assertEquals(3, screen.player.direction);
        Phone.walkTo(12, 16);
        assertTrue(screen.offsetY < viewY);
        Phone.walkTo(18, 16);
        Phone.push(Phone.DOWN, 500);
        Phone.push(Phone.RIGHT, 500);
        assertEquals(18, screen.player.tileX);
        assertEquals(16, screen.player.tileY);
        Phone.walkTo(1, 16);
        Phone.push(Phone.LEFT, 500);
        assertEquals(1, screen.player.tileX);
        assertEquals(screen.map.width, 320);
        assertEquals(TitleScreen.offsetX, screen.offsetX);
    }

    @Test
    public void talkingShowsTheTextPageByPage() {
        Phone.walkTo(4, 6);
        assertTrue(Phone.talk() >= 2);
        Phone.waitShowing("GameFlags.choose");
    }

    @Test
    public void aChoiceRunsTheChosenBranch() {
        Phone.walkTo(4, 6);
        Phone.talk();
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
        assertEquals(190, RPGMIDlet.instance.inventory.getMoney());
        assertEquals(2, RPGMIDlet.instance.inventory.findItem(1101001)[1]);
        // the guard has done his part: he says something else now
        assertEquals(1, screen.map.info[0]);
        Phone.talk();
        Phone.settle();
        assertEquals(190, RPGMIDlet.instance.inventory.getMoney());
    }

    @Test
    public void conditionsGiveHerbsToThePoor() {
        Inventory inventory = RPGMIDlet.instance.inventory;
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
        assertEquals(20, screen.weatherCount);
    }

    @Test
    public void aStepOnTheWayLeadsToAnotherMapAndBack() {
        Phone.walkTo(18, 8);
        Phone.push(Phone.DOWN, 200);
        assertEquals(1, screen.map.mapId);
        assertEquals(5, screen.player.tileX);
        assertEquals(11, screen.player.tileY);
        Phone.push(Phone.DOWN, 200);
        assertEquals(0, screen.map.mapId);
        assertEquals(17, screen.player.tileX);
        assertEquals(9, screen.player.tileY);
    }
}
