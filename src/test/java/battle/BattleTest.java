/*
 * Fights real battles from a new game by key presses and checks attacks, the enemy's turn, skills,
 * items, escape, auto battle, revive and the bought bonuses. The helpers read private battle
 * fields by name: state 1 with subState 0 means a member waits for a command, and states 3 and 4
 * end the battle. Each test fixes the random seed so the rolls repeat from run to run, and clears
 * the battle instance so that waits cannot see an earlier battle. After each test the paid answer
 * and both bonus switches are reset and the game returns to the title.
 */
package battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.Phone;
import app.game.TitleScreen;
import app.util.BattleReporter;
import app.util.PurchaseScreen;
import current.BattleCharacter;
import current.BattleUtil;
import current.RPGMIDlet;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BattleTest {
    /**
     * The two members of a new game's team, found by hero id after each new game.
     */
    private BattleCharacter hero;
    private BattleCharacter heroine;

    @Before
    public void newGame() {
        Phone.newGame();
        hero = RPGMIDlet.instance.party.findHero(1001002);
        heroine = RPGMIDlet.instance.party.findHero(1001003);
        // A battle left from an earlier test would satisfy waitForCommand at once.
        BattleScreen.instance = null;
        // the battle's rolls are the same in every run
        SoundManager.random.setSeed(7);
    }

    @After
    public void toTitle() {
        BattleReporter.answerPaid(false);
        PurchaseScreen.doubleExpBought = false;
        PurchaseScreen.doubleMoneyBought = false;
        Phone.toTitle();
    }

    // the elder's sparring match (team 1625002, one spider), or the challenger's (1625001, no escape)
    private void fight(boolean challenger) {
        if (challenger) {
            Phone.walkTo(6, 11);
            Phone.talk();
        } else {
            Phone.walkTo(4, 6);
            Phone.talk();
            // Answer 2 of the elder starts the sparring match; ShopTest uses answers 0 and 1 for
            // buying and selling.
            Phone.answer(2);
        }
        waitForCommand();
    }

    private static int field(String name) {
        return Phone.battleField(name);
    }

    /**
     * messageLog is private, so it is read by reflection; any failure to read it becomes an
     * AssertionError with the cause, failing the test.
     */
    private static Vector messages() {
        try {
            Field field = BattleScreen.class.getDeclaredField("messageLog");
            field.setAccessible(true);
            return (Vector) field.get(BattleScreen.instance);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void waitForCommand() {
        Phone.waitFor("a member's command", new Phone.Condition() {
            public boolean holds() {
                return BattleScreen.instance != null && BattleScreen.instance.state == 1 && field("subState") == 0;
            }
        });
    }

    // the command bar: 0 attack, 1 skill, 2 item, 3 escape, 4 auto
    private static void command(final int command) {
        // The bar has five commands and RIGHT wraps, so stepping from any cursor reaches any
        // command; e.g. from 3 to 1 takes the steps 4, 0, 1.
        while (field("menuCursor") != command) {
            final int at = field("menuCursor");
            // a short tap, as a finger's: let go a frame after the step; a key still down steps again after four frames
            Phone.hold(Phone.RIGHT, new Phone.Condition() {
                public boolean holds() {
                    int cursor = field("menuCursor");
                    int frames = field("holdTicks");
                    // The hold ends once the cursor has moved; after exactly one step it also
                    // waits until holdTicks is between 1 and 3, so the key is released before the
                    // four-frame repeat steps again.
                    return cursor != at && (cursor != (at + 1) % 5 || frames > 0 && frames <= 3);
                }
            });
            // one press, one step
            assertEquals((at + 1) % 5, field("menuCursor"));
        }
        // FIRE chooses the command the cursor now rests on.
        Phone.press(Phone.FIRE);
    }

    // every member attacks, until the battle is won or lost; then it waits for a key, its lines all written
    private static void attackUntilTheEnd() {
        // The loop ends on a win (3), a loss (4) or an offered revive; each member waiting for a
        // command attacks.
        while (BattleScreen.instance.state != 3 && BattleScreen.instance.state != 4 && field("reviveOffered") == 0) {
            if (BattleScreen.instance.state == 1 && field("subState") == 0) {
                command(0);
                // The second FIRE chooses the target of the attack.
                Phone.press(Phone.FIRE);
            }
            // A 10 ms pause between polls lets the battle run without a busy loop.
            TitleScreen.sleep(10);
        }
        Phone.waitReady();
    }

    private static void waitForState(final int state) {
        Phone.waitFor("battle state " + state, new Phone.Condition() {
            public boolean holds() {
                return BattleScreen.instance.state == state;
            }
        });
    }

    // FIRE through the victory's lines, back to the map
    private static void leaveVictory() {
        // Each FIRE moves past one line of the victory; the loop ends when the battle screen is
        // gone.
        while (Phone.showing("BattleScreen.run")) {
            Phone.press(Phone.FIRE);
        }
    }

    @Test
    public void attacksWinWithExpGoldDropsAndALevel() {
        fight(false);
        attackUntilTheEnd();
        assertEquals(3, BattleScreen.instance.state);
        Vector lines = messages();
        assertTrue(lines.contains("获得 经验值 20"));
        assertTrue(lines.contains("获得 金币 40"));
        assertTrue(lines.contains("获得 止血草"));
        // The battle's 40 gold on top of the starting 200 gives 240.
        assertEquals(240, RPGMIDlet.instance.inventory.getMoney());
        // 20 EXP: past the 10 of level 2, short of the 40 of level 3
        assertEquals(2, hero.getLevel());
        // The three starting herbs plus the one dropped give 4.
        assertEquals(4, RPGMIDlet.instance.inventory.findItem(1101001)[1]);
        leaveVictory();
        // the script goes on: the elder praises the party
        assertEquals(1, Phone.readText());
    }

    @Test
    public void theEnemyStrikesBack() {
        // With attack 1 neither member can end the fight before the spider acts.
        hero.setAttack(1);
        heroine.setAttack(1);
        fight(false);
        int before = hero.getHp() + heroine.getHp();
        // Each pass gives both members an attack; it stops once their combined HP has fallen.
        while (hero.getHp() + heroine.getHp() == before) {
            command(0);
            Phone.press(Phone.FIRE);
            command(0);
            Phone.press(Phone.FIRE);
            waitForCommand();
        }
        // The battle is still running, waiting for a command, not lost.
        assertEquals(1, BattleScreen.instance.state);
    }

    @Test
    public void aSkillSpendsItsMp() {
        hero.getSkills().addElement("1408002");
        fight(false);
        int mp = hero.getMp();
        // Skill menu, then FIRE on the skill and FIRE on its target; the heroine then attacks so
        // the round can run.
        command(1);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        command(0);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MP spent", new Phone.Condition() {
            public boolean holds() {
                return hero.getMp() < hero.getMaxMp();
            }
        });
        // The skill costs 10 MP.
        assertEquals(mp - 10, hero.getMp());
    }

    @Test
    public void anItemHealsAndIsUsedUp() {
        // 20 HP plus the herb's 50 makes 70; waiting for 60 leaves room for a hit from the spider.
        hero.setHp(20);
        fight(false);
        command(2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // The herb leaves the bag when it is picked, before the round runs: 3 become 2.
        assertEquals(2, RPGMIDlet.instance.inventory.findItem(1101001)[1]);
        command(0);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the herb's 50 HP", new Phone.Condition() {
            public boolean holds() {
                return hero.getHp() >= 60;
            }
        });
    }

    private static int herbs() {
        return RPGMIDlet.instance.inventory.findItem(1101001)[1];
    }

    // 战廷云 picks a herb for himself
    private static void pickAHerb() {
        command(2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(2, herbs());
    }

    @Test
    public void anItemPickedBeforeAnEscapeGoesBack() {
        fight(false);
        pickAHerb();
        // A first roll of 99 makes the escape fail, so the round goes on and the picked herb comes
        // back: 2 again become 3.
        SoundManager.random.setSeed(seedRolling(99));
        command(3);
        waitForCommand();
        assertEquals(3, herbs());
    }

    @Test
    public void aMemberWhoCannotActGetsNoItemBackTwice() {
        // A weak heroine keeps the battle going for two more rounds.
        heroine.setAttack(1);
        fight(false);
        pickAHerb();
        // 战廷云 cannot act from now on: the herb goes back, once
        BattleScreen.instance.party[0].getStatusEffects().addElement(new BattleUtil(4, 99, 0, 0));
        command(0);
        Phone.press(Phone.FIRE);
        waitForCommand();
        // Both checks stay at 3: the herb comes back in the first round and is not given again in
        // the second.
        assertEquals(3, herbs());
        command(0);
        Phone.press(Phone.FIRE);
        waitForCommand();
        assertEquals(3, herbs());
    }

    @Test
    public void aReviveItemRaisesTheFallen() {
        // The hero starts fallen, and the herbs are swapped for a single 1101003, so item 2 in the
        // menu is that item.
        hero.setHp(0);
        RPGMIDlet.instance.inventory.removeItem(1101001, 3);
        RPGMIDlet.instance.inventory.addItem(1101003, 1);
        fight(false);
        // 苏芷嫣 gives 战廷云 the 还魂丹
        command(2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        waitForCommand();
        // back with the 50 HP it gives, less what the spider may have taken since
        assertTrue(hero.getHp() > 0 && hero.getHp() <= 50);
        // The party cursor is back on the first member once the command ends.
        assertEquals(0, field("partyCursor"));
        // The only 1101003 held is used up, so the bag has none left.
        assertEquals(null, RPGMIDlet.instance.inventory.findItem(1101003));
    }

    @Test
    public void autoBattleFightsToTheEnd() {
        fight(false);
        command(4);
        // Auto battle must reach the win, state 3, with no further key.
        waitForState(3);
    }

    @Test
    public void aBattleRunsUnderTheMapsSnow() {
        // Talking to whoever stands at 12, 6 and reading the text first; the map afterwards is the
        // one the battle runs under.
        Phone.walkTo(12, 6);
        Phone.talk();
        Phone.readText();
        Phone.settle();
        // to the elder's side, facing him
        Phone.walkTo(5, 6);
        Phone.walkTo(4, 7);
        fight(false);
        command(4);
        waitForState(3);
    }

    @Test
    public void anEscapeThatSucceedsEndsTheBattle() {
        fight(false);
        // A first roll of 0 lets the escape succeed; escapeSucceeded is already set when the
        // command returns.
        SoundManager.random.setSeed(seedRolling(0));
        command(3);
        assertTrue(BattleScreen.instance.escapeSucceeded);
        Phone.waitFor("the map", new Phone.Condition() {
            public boolean holds() {
                return !Phone.showing("BattleScreen.run");
            }
        });
        Phone.settle();
        // After the escape the map shows no text, so the elder's script does not go on.
        assertFalse(Phone.showing("GameFlags.showText"));
    }

    @Test
    public void anEscapeThatFailsLosesTheRound() {
        fight(false);
        SoundManager.random.setSeed(seedRolling(99));
        command(3);
        assertFalse(BattleScreen.instance.escapeSucceeded);
        waitForCommand();
        assertTrue(Phone.showing("BattleScreen.run"));
    }

    @Test
    public void theChallengerForbidsEscape() {
        fight(true);
        command(3);
        // Escape is refused in this battle: it stays at a member's command and escapeSucceeded
        // stays false.
        assertEquals(1, BattleScreen.instance.state);
        assertFalse(BattleScreen.instance.escapeSucceeded);
    }

    // the seed whose first escape roll is this number of 100
    private static long seedRolling(int roll) {
        // Seeds are tried upward from 0; the roll is taken as the first nextInt of a fresh
        // java.util.Random, shifted right 16 without sign so it is not negative, modulo 100, so it
        // lies in 0 to 99.
        for (long seed = 0; ; seed++) {
            if ((new java.util.Random(seed).nextInt() >>> 16) % 100 == roll) {
                return seed;
            }
        }
    }

    private void weaken() {
        // One HP each and attack 1 make the party lose before it can win.
        hero.setHp(1);
        heroine.setHp(1);
        hero.setAttack(1);
        heroine.setAttack(1);
    }

    @Test
    public void aWipeOffersTheReviveWhichGoesUnpaidThenTheGameIsOver() {
        weaken();
        fight(false);
        attackUntilTheEnd();
        // The wipe offers the revive instead of ending the battle at once.
        assertEquals(1, field("reviveOffered"));
        // With paying unpaid, the left soft key leaves the offer open and the party at 0 HP.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, field("reviveOffered"));
        assertEquals(0, hero.getHp() + heroine.getHp());
        // Refusing the revive leads to the game-over screen, and a key there to the title.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitShowing("GameScreen.showGameOver");
        Phone.press(Phone.FIRE);
        Phone.atTitle();
    }

    @Test
    public void aPaidReviveRestoresTheParty() {
        weaken();
        BattleReporter.answerPaid(true);
        fight(false);
        attackUntilTheEnd();
        Phone.press(Phone.LEFT_SOFT);
        // Once paid, the offer is cleared and both members are back at full HP.
        assertEquals(0, field("reviveOffered"));
        assertEquals(hero.getMaxHp(), hero.getHp());
        assertEquals(heroine.getMaxHp(), heroine.getHp());
    }

    @Test
    public void boughtBonusesDoubleExpAndGold() {
        PurchaseScreen.doubleExpBought = true;
        PurchaseScreen.doubleMoneyBought = true;
        fight(false);
        attackUntilTheEnd();
        // The bought bonuses double the battle's rewards: 20 EXP become 40 and 40 gold become 80.
        assertTrue(messages().contains("获得 经验值 40"));
        assertTrue(messages().contains("获得 金币 80"));
    }
}
