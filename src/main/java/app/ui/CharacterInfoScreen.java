/*
 * Runs the in-game menu as a blocking loop. run polls a key every 50 ms, redraws the whole screen
 * through draw, and passes FIRE to act. act hands off to chooseMember, equip, system or a purchase
 * screen, each with its own nested poll-and-draw loop. All loops share the fields page, row,
 * member, choices, choice and message, and draw reads every one of them. A nested loop therefore
 * changes them to alter the picture (chooseMember moves page 1 to 0, equip fills choices) and
 * restores them before it returns. Party and bag come from RPGMIDlet.instance; sound, save and
 * quit go through OptionsScreen and GameScreen.instance.
 */
package app.ui;

import app.game.GameCanvas;
import app.game.GameScreen;
import app.game.GameText;
import app.game.OptionsScreen;
import app.game.Painter;
import app.game.SoundManager;
import app.game.TitleScreen;
import app.game.TopLeftSprite;
import app.util.PurchaseScreen;
import current.BattleCharacter;
import current.Inventory;
import current.Item;
import current.ItemDatabase;
import current.RPGMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game menu, opened with the left soft key on the map. LEFT/RIGHT choose a page:
 * 0 status, 1 items, 2 equipment, 3 system, 4 paid services; UP/DOWN a row, FIRE acts,
 * the right soft key goes back and closes the menu. On the equipment page FIRE picks the member,
 * then puts the next item of the slot's kind from the bag on, or takes it off after the last one.
 */
public final class CharacterInfoScreen {

    private GameCanvas input;
    private Graphics graphics;
    private Image background;
    private Image cursor;
    private TopLeftSprite pages;
    /**
     * Page 0 to 4 in the tab order; row is the cursor on that page, kept by run within 0 to
     * rows()-1.
     */
    private int page;
    private int row;
    // the member chosen on the equipment page, or to use an item on
    private int member;
    /**
     * One line shown low on the screen; run clears it on every key press, so a hint or error lasts
     * until the next key.
     */
    private String message;
    // the items that may go on the chosen slot, and the cursor among them and "take off"
    private Vector choices;
    private int choice;
    /**
     * Cleared by the right soft key or by the quit option on the system page; either way run's
     * loop ends.
     */
    private boolean running = true;

    public CharacterInfoScreen(GameCanvas input, Graphics graphics) {
        this.input = input;
        this.graphics = graphics;
        background = TitleScreen.loadImage("/images/info/info_cmd_systembg.png");
        cursor = TitleScreen.loadImage("/images/info/info_cursor.png");
        Image tabs = TitleScreen.loadImage("/images/info/info_cmd.png");
        // The tab strip is cut into five equal frames, one per page; a 200-pixel-wide strip gives
        // 40-pixel tabs.
        pages = new TopLeftSprite(tabs, tabs.getWidth() / 5, tabs.getHeight());
    }

    public void run() {
        while (running) {
            draw();
            // 0 means no key is down; the loop then only redraws and sleeps.
            int key = GameCanvas.pollKeyAction();
            if (key != 0) {
                message = null;
                if (key == 2048) {
                    running = false;
                } else if (key == 4 || key == 32) {
                    if (page == 3 && row == 1) {
                        // On the second system row, LEFT and RIGHT change the volume by 10 instead
                        // of the page.
                        OptionsScreen.applyVolume(SoundManager.musicPlayer, OptionsScreen.volume + (key == 4 ? -10 : 10));
                    } else {
                        // Adding 4 modulo 5 steps back without going negative: LEFT on page 0
                        // gives (0+4)%5=4, and RIGHT on page 4 gives 0. row resets because each
                        // page has its own row count.
                        page = (page + (key == 4 ? 4 : 1)) % 5;
                        row = 0;
                    }
                } else if (key == 2) {
                    row = Math.max(row - 1, 0);
                } else if (key == 64) {
                    // rows() is at least 1, so this never pushes row below 0.
                    row = Math.min(row + 1, rows() - 1);
                } else if (key == 256) {
                    act();
                }
                // Waiting for release makes one press act once instead of repeating every 50 ms.
                TitleScreen.waitForRelease(input);
            }
            TitleScreen.sleep(50);
        }
    }

    private Vector team() {
        return RPGMIDlet.instance.party.team;
    }

    private int rows() {
        switch (page) {
            case 1:
                // An empty bag still counts one row, so row-1 in run never goes negative.
                return Math.max(RPGMIDlet.instance.inventory.getItemCount(), 1);
            case 2:
                return 5;
            case 3:
                return GameText.menuOptions().length;
            default:
                return 1;
        }
    }

    private void act() {
        Inventory inventory = RPGMIDlet.instance.inventory;
        // With an empty bag, FIRE on the items page does nothing.
        if (page == 1 && inventory.getItemCount() > 0) {
            int[] owned = (int[]) inventory.getItemList().elementAt(row);
            Item item = ItemDatabase.getItem(owned[0]);
            // Only type 5 items are used from this menu; any other item shows a hint built from
            // five text parts.
            if (item.type != 5) {
                message = GameText.equipHint(0) + GameText.equipHint(1) + GameText.equipHint(2) + GameText.equipHint(3) + GameText.equipHint(4);
            } else if (item.useScene != 1 && chooseMember(GameText.useOnWhom())) {
                BattleCharacter target = (BattleCharacter) team().elementAt(member);
                // Healing is capped at the maximum: HP 80 of 100 with hpEffect 50 gives min(130,
                // 100) = 100.
                target.setHp(Math.min(target.getHp() + item.hpEffect, target.getMaxHp()));
                target.setMp(Math.min(target.getMp() + item.mpEffect, target.getMaxMp()));
                inventory.removeItem(item.id, 1);
                // Using the last copy removes a bag entry, so row is clamped: with three entries
                // and row 2, emptying the last one moves row to 1.
                row = Math.min(row, rows() - 1);
            }
        } else if (page == 2 && chooseMember(null)) {
            equip(row);
        } else if (page == 3) {
            system(row);
        } else if (page == 4) {
            new PurchaseScreen(input, graphics).runLoop();
        }
    }

    // UP/DOWN choose a member of the team, FIRE takes it, the right soft key gives up
    private boolean chooseMember(String question) {
        // Remembers the page so both exits can restore it.
        int shown = page;
        // an item is given to a member chosen on the status page
        if (page == 1) {
            page = 0;
        }
        TitleScreen.waitForRelease(input);
        while (true) {
            message = question;
            draw();
            // On the status page the cursor steps 60 pixels per member, matching the 60-pixel
            // blocks draw uses; on other pages it stays at the first block.
            Painter.drawImage(graphics, cursor, TitleScreen.offsetX + 4, TitleScreen.offsetY + 34 + (page == 0 ? member * 60 : 0), 0);
            input.flushScreen();
            int key = GameCanvas.pollKeyAction();
            if (key == 2) {
                member = Math.max(member - 1, 0);
            } else if (key == 64) {
                member = Math.min(member + 1, team().size() - 1);
            } else if (key == 256 || key == 2048) {
                TitleScreen.waitForRelease(input);
                message = null;
                page = shown;
                // True only for FIRE; the right soft key gives up.
                return key == 256;
            }
            if (key != 0) {
                TitleScreen.waitForRelease(input);
            }
            TitleScreen.sleep(50);
        }
    }

    // the items of the slot's kind in the bag, then taking the worn one off; FIRE puts the chosen one on
    private void equip(int slot) {
        Inventory inventory = RPGMIDlet.instance.inventory;
        BattleCharacter target = (BattleCharacter) team().elementAt(member);
        // draw shows choices beside the slots while it is non-null, so this loop's picture
        // includes the list.
        choices = new Vector();
        Vector items = inventory.getItemList();
        for (int i = 0; i < items.size(); i++) {
            Item item = ItemDatabase.getItem(((int[]) items.elementAt(i))[0]);
            // A slot index equals the item type it takes, so type 5 usable items never appear
            // here.
            if (item.type == slot) {
                choices.addElement(item);
            }
        }
        choice = 0;
        int key = 0;
        while (key != 256 && key != 2048) {
            draw();
            key = GameCanvas.pollKeyAction();
            if (key == 2) {
                choice = Math.max(choice - 1, 0);
            } else if (key == 64) {
                // The bound is size, not size-1: the extra position is "take off". With two
                // matching items, choice ranges 0 to 2.
                choice = Math.min(choice + 1, choices.size());
            }
            if (key != 0) {
                TitleScreen.waitForRelease(input);
            }
            TitleScreen.sleep(50);
        }
        Vector list = choices;
        // Cleared before either return so draw stops showing the list.
        choices = null;
        if (key == 2048) {
            return;
        }
        // A position past the items means take off, leaving next null.
        Item next = choice < list.size() ? (Item) list.elementAt(choice) : null;
        // The level check comes before anything is removed, so a refusal leaves stats, slot and
        // bag as they were.
        if (next != null && next.level > target.getLevel()) {
            message = GameText.levelTooLow();
            return;
        }
        // The worn item's bonuses come off and it returns to the bag before the new one goes on.
        // Attack 30 with +5 worn and +8 chosen becomes 25, then 33.
        Item worn = ItemDatabase.getItem(target.getEquipment()[slot]);
        if (worn != null) {
            target.setAttack(target.getAttack() - worn.attack);
            target.setDefense(target.getDefense() - worn.defense);
            inventory.addItem(worn.id, 1);
        }
        // The slot is emptied even when only taking off.
        target.setEquip(slot, 0);
        if (next != null) {
            target.setAttack(target.getAttack() + next.attack);
            target.setDefense(target.getDefense() + next.defense);
            target.setEquip(slot, next.id);
            inventory.removeItem(next.id, 1);
        }
    }

    private void system(int option) {
        GameScreen screen = GameScreen.instance;
        // input is cast to TitleScreen here, so a GameCanvas of any other class would throw
        // ClassCastException.
        OptionsScreen options = new OptionsScreen(screen.menuSprite, (TitleScreen) input, graphics);
        // Row 1, the volume, has no case; it changes with LEFT and RIGHT in run.
        switch (option) {
            case 0:
                OptionsScreen.setSoundEnabled(!OptionsScreen.soundEnabled);
                break;
            case 2:
                options.scrollList(GameText.keyHelp(), GameText.colorPalette());
                break;
            case 3:
                options.scrollList(GameText.publisherInfo());
                break;
            case 4:
                options.showMessage(GameText.aboutInfo(), 6);
                break;
            case 5:
                if (!screen.saveGame()) {
                    // On a failed save, the first line of the low-memory text shows as the
                    // message.
                    message = GameText.memoryLow()[0];
                }
                break;
            case 6:
                screen.quit(false);
                // Quitting the game also ends this menu's loop.
                running = false;
                break;
        }
    }

    private void draw() {
        int x = TitleScreen.offsetX;
        int y = TitleScreen.offsetY;
        Graphics g = graphics;
        TitleScreen.fillScreen(g, 0);
        Painter.drawImage(g, background, x, y, 0);
        for (int i = 0; i < 5; i++) {
            pages.setFrame(i);
            // Tabs are spaced by frame width plus 2; the current one sits 4 pixels higher than the
            // rest.
            pages.setPosition(x + 4 + i * (pages.getWidth() + 2), y + (i == page ? 2 : 6));
            pages.paint(g);
        }
        g.setColor(0xffffff);
        int top = y + 30;
        int line = TitleScreen.lineHeight;
        Vector team = team();
        switch (page) {
            case 0:
            // The paid-services page shows the same party block as the status page behind the
            // purchase screen.
            case 4:
                for (int i = 0; i < team.size(); i++) {
                    BattleCharacter c = (BattleCharacter) team.elementAt(i);
                    int rowY = top + i * 60;
                    g.drawString(c.getName() + "  Lv " + c.getLevel() + "  EXP " + c.getExp(), x + 16, rowY, 0);
                    g.drawString("HP " + c.getHp() + "/" + c.getMaxHp() + "  MP " + c.getMp() + "/" + c.getMaxMp(), x + 16, rowY + line, 0);
                    g.drawString("ATK " + c.getAttack() + "  DEF " + c.getDefense(), x + 16, rowY + line * 2, 0);
                }
                break;
            case 1: {
                Vector items = RPGMIDlet.instance.inventory.getItemList();
                if (items.size() == 0) {
                    g.drawString(GameText.none(), x + 16, top, 0);
                }
                // A nine-line window that keeps row visible: row 12 gives first 4, showing entries
                // 4 to 12 with the cursor on the last line; rows 0 to 8 start at 0.
                int first = Math.max(0, row - 8);
                for (int i = first; i < items.size() && i < first + 9; i++) {
                    int[] owned = (int[]) items.elementAt(i);
                    g.drawString(ItemDatabase.getItem(owned[0]).name + " x" + owned[1], x + 16, top + (i - first) * line, 0);
                }
                Painter.drawImage(g, cursor, x + 4, top + (row - first) * line + 4, 0);
                break;
            }
            case 2: {
                // Shows the member last chosen; member keeps its value between openings of this
                // page.
                BattleCharacter c = (BattleCharacter) team.elementAt(member);
                g.drawString(c.getName() + "  ATK " + c.getAttack() + "  DEF " + c.getDefense(), x + 16, top, 0);
                for (int i = 0; i < 5; i++) {
                    Item item = ItemDatabase.getItem(c.getEquipment()[i]);
                    g.drawString(item == null ? GameText.none() : item.name, x + 16, top + (i + 1) * line, 0);
                }
                // row+1 because the first line holds the name and stats.
                Painter.drawImage(g, cursor, x + 4, top + (row + 1) * line + 4, 0);
                if (choices != null) {
                    // <= draws one more line after the items, the take-off entry.
                    for (int i = 0; i <= choices.size(); i++) {
                        String name = i < choices.size() ? ((Item) choices.elementAt(i)).name : GameText.unequip();
                        g.drawString(name, x + 110, top + (i + 1) * line, 0);
                    }
                    Painter.drawImage(g, cursor, x + 100, top + (choice + 1) * line + 4, 0);
                }
                break;
            }
            case 3: {
                String[] options = GameText.menuOptions();
                for (int i = 0; i < options.length; i++) {
                    g.drawString(options[i], x + 16, top + i * line, 0);
                }
                g.drawString(OptionsScreen.soundEnabled ? "ON" : "OFF", x + 110, top, 0);
                // The bar is half the volume wide; volume 60 draws 30 pixels.
                g.fillRect(x + 110, top + line + 5, OptionsScreen.volume / 2, 7);
                Painter.drawImage(g, cursor, x + 4, top + row * line + 4, 0);
                break;
            }
        }
        if (message != null) {
            g.setColor(0xffff00);
            g.drawString(message, x + 4, y + 200, 0);
        }
        TitleScreen.drawFrame(g);
        // chooseMember draws its own cursor after this flush and flushes again, so that cursor
        // lies over a finished frame.
        input.flushScreen();
    }
}
