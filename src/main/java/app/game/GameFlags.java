package app.game;

import app.util.RequirementCheck;
import app.util.Router;
import battle.BattleScreen;
import current.Inventory;
import current.Item;
import current.ItemDatabase;
import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One page of a map event, and the interpreter that runs its script.
 * Page: byte trigger (0 action key, 1 stepping on it, 2 at once), byte flag (-1 none) and bool
 * value it needs, byte map state (-1 none) and byte value it needs, UTF sprite ("" = none shown),
 * byte facing, then the element list.
 * List: short count, then per element a byte type and its body:
 * 1 RichTextItem; 2 choice: byte options, each UTF label, int colour, list;
 * 3 shop: short items, each int item id, UTF portrait, title, owned, not owned, too many, no money
 * texts ("" = the usual text), int mode (1 buy, 2 sell), int price rate;
 * 13 EffectSprite; 37 condition: byte test, its values (0-4 two ints, 5 and 7 one int, 6 two UTF),
 * the list if it holds, the list if not; any other type a ScriptCommand, see command().
 */
public final class GameFlags implements Router {

    // a script is running
    static boolean enabled;

    private EffectGroup group;
    private int index;
    private byte trigger;
    private byte flagIndex;
    private boolean flagValue;
    private byte stateIndex;
    private byte stateValue;
    private String sprite;
    private byte facing;
    private Vector elements;
    private boolean stopped;

    GameFlags(EffectGroup group, DataInputStream in) throws IOException {
        this.group = group;
        // This is the page's position in the group's handlers, so the page must be added right
        // after it is read.
        index = group.handlers.size();
        trigger = in.readByte();
        flagIndex = in.readByte();
        flagValue = in.readBoolean();
        stateIndex = in.readByte();
        stateValue = in.readByte();
        sprite = in.readUTF();
        facing = in.readByte();
        elements = readList(in);
    }

    static Vector readList(DataInputStream in) throws IOException {
        Vector list = new Vector();
        // Elements are read in stream order, and a choice or condition reads its nested lists
        // recursively in place.
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            byte type = in.readByte();
            switch (type) {
                case 1:
                    list.addElement(new RichTextItem(in));
                    break;
                case 2: {
                    int options = in.readByte();
                    int[] sizes = new int[options];
                    Vector names = new Vector();
                    Vector colors = new Vector();
                    Vector entries = new Vector();
                    for (int j = 0; j < options; j++) {
                        names.addElement(in.readUTF());
                        colors.addElement(new Integer(in.readInt()));
                        Vector branch = readList(in);
                        // Each entry in sizes is the element count of the matching branch.
                        sizes[j] = branch.size();
                        entries.addElement(branch);
                    }
                    list.addElement(new SelectionData(sizes, names, colors, entries));
                    break;
                }
                case 3: {
                    Vector items = new Vector();
                    int itemCount = in.readShort();
                    for (int j = 0; j < itemCount; j++) {
                        items.addElement(ItemDatabase.getItem(in.readInt()));
                    }
                    // Java evaluates arguments left to right, so the six texts, the mode and the
                    // rate are read in the order the page format lists them.
                    list.addElement(new StageInfo(items, in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(),
                            in.readUTF(), in.readUTF(), in.readInt(), in.readInt()));
                    break;
                }
                case 13:
                    list.addElement(new EffectSprite(in));
                    break;
                case 37: {
                    byte test = in.readByte();
                    if (test == 6) {
                        // The key and the parameter come before the two lists.
                        String key = in.readUTF();
                        String param = in.readUTF();
                        // The first readList is the list run when the test holds, the second the
                        // one run when it does not, read in that order.
                        list.addElement(new RequirementCheck(readList(in), readList(in), key, param, test));
                    } else if (test == 5 || test == 7) {
                        int value = in.readInt();
                        list.addElement(new RequirementCheck(readList(in), readList(in), value, test));
                    } else {
                        int first = in.readInt();
                        int second = in.readInt();
                        list.addElement(new RequirementCheck(readList(in), readList(in), first, second, test));
                    }
                    break;
                }
                default:
                    // Every other type is handed to ScriptCommand, which reads its own payload.
                    list.addElement(new ScriptCommand(in, type));
            }
        }
        return list;
    }

    // false: this page does not apply now; true: it is the event's page, and runs when triggered
    public final boolean handleEvent(boolean running) {
        GameScreen screen = GameScreen.instance;
        // An index of -1 means no test. The flag must equal flagValue for this page to apply.
        if (flagIndex >= 0 && screen.settings.flags[flagIndex] != flagValue) {
            return false;
        }
        if (stateIndex >= 0 && screen.map.mapState[stateIndex] != stateValue) {
            return false;
        }
        Character controller = group.controller;
        // The sprite and facing are set only when the chosen page changes, not on every dispatch.
        if (group.selected != index) {
            group.selected = index;
            controller.spriteName = sprite;
            controller.loadSprite(sprite, 3, 4);
            controller.setDirection(facing);
            controller.setVisible(sprite.length() > 0);
            // Only action-key pages mark the controller as enabled.
            controller.enabled = trigger == 0;
        }
        Player2 player = screen.player;
        boolean triggered;
        switch (trigger) {
            case 0:
                triggered = player.interactTarget == group;
                break;
            case 1:
                // The player must have moved onto the tile. Standing on it again does not start
                // the script.
                triggered = player.moved && player.tileX == controller.tileX && player.tileY == controller.tileY;
                break;
            default:
                triggered = true;
        }
        // enabled is static, so no second script can start while one is running.
        if (running && triggered && !enabled) {
            enabled = true;
            // turn to the player who talks
            if (controller.isVisible()) {
                // The controller faces back the way the player pushed: a push down makes it face
                // up (3).
                if (player.hitDown) {
                    controller.setDirection(3);
                } else if (player.hitUp) {
                    controller.setDirection(0);
                } else if (player.hitLeft) {
                    controller.setDirection(9);
                } else if (player.hitRight) {
                    controller.setDirection(6);
                }
            }
            stopped = false;
            jumpTo(elements);
            // Cleared after the script so the same key press does not start it again.
            player.interactTarget = null;
            player.hitUp = player.hitDown = player.hitLeft = player.hitRight = false;
            TitleScreen.waitForRelease(screen.input);
            enabled = false;
        }
        // true even when not triggered, so pages below this one are not tried.
        return true;
    }

    public final void jumpTo(Vector targets) {
        // stopped ends this list and every list that encloses it, since choices and conditions
        // call jumpTo from inside it.
        for (int i = 0; i < targets.size() && !stopped; i++) {
            BaseEntity element = (BaseEntity) targets.elementAt(i);
            switch (element.kind) {
                case 1:
                    showText((RichTextItem) element);
                    break;
                case 2:
                    choose((SelectionData) element);
                    break;
                case 3:
                    openShop((StageInfo) element);
                    break;
                case 13:
                    ((EffectSprite) element).render();
                    break;
                case 37:
                    ((RequirementCheck) element).route(this);
                    break;
                default:
                    command((ScriptCommand) element);
            }
        }
    }

    // the text, a page of rows at a time, shown a letter a frame; FIRE shows the page at once, then turns it
    private void showText(RichTextItem item) {
        GameScreen screen = GameScreen.instance;
        Graphics g = screen.graphics;
        Image portrait = item.title.length() > 0 ? screen.loadCachedImage("/images/speak/" + item.title) : null;
        int textX = TitleScreen.offsetX + 6 + (portrait != null ? portrait.getWidth() + 4 : 0);
        int perRow = (TitleScreen.offsetX + screen.speakFrame.getWidth() - 6 - textX) / TitleScreen.labelWidth;
        String text = item.description;
        screen.layoutRows(item.count);
        screen.textRed = 58;
        screen.textGreen = 60;
        screen.textBlue = 39;
        // the colour where the page starts: each frame draws the page again from there
        int color = 0x3a3c27;
        TitleScreen.waitForRelease(screen.input);
        int start = 0;
        int end = 0;
        boolean hurry = false;
        // Empty text shows nothing.
        while (start < text.length()) {
            boolean full = false;
            do {
                end++;
                // A '/' and the character after it are taken together, so a page never ends
                // between them. In "a/xb", end goes 1, 3, 4.
                if (text.charAt(end - 1) == '/' && end < text.length()) {
                    end++;
                }
                g.setColor(color);
                full = item.drawRichText(text, g, portrait, textX, start, end, perRow);
                // Once FIRE is seen, letters are added within a single frame until the page fills
                // or the text ends.
                hurry = hurry || GameCanvas.pollKeyAction() == 256;
            } while (hurry && !full && end < text.length());
            screen.input.flushScreen();
            if (full || end >= text.length()) {
                Painter.drawImage(g, screen.speakWait, TitleScreen.offsetX + screen.speakFrame.getWidth() - 14, screen.textTop + screen.speakFrame.getHeight() - 14, 0);
                TitleScreen.drawFrame(g);
                screen.input.flushScreen();
                TitleScreen.waitForKey(screen.input, 256);
                TitleScreen.waitForRelease(screen.input);
                // The colour left by the last letter drawn becomes the next page's starting
                // colour, so colour changes carry across pages.
                color = g.getColor();
                start = end;
                hurry = false;
            } else {
                TitleScreen.sleep(33);
            }
        }
    }

    // the options over the text box; UP/DOWN choose, FIRE runs the chosen branch
    private void choose(SelectionData choice) {
        GameScreen screen = GameScreen.instance;
        Graphics g = screen.graphics;
        screen.layoutRows(2);
        int cursor = 0;
        TitleScreen.waitForRelease(screen.input);
        while (true) {
            screen.paintWorld();
            Painter.drawImage(g, screen.speakFrame, TitleScreen.offsetX, screen.textTop, 0);
            for (int i = 0; i < choice.names.size(); i++) {
                g.setColor(((Integer) choice.colors.elementAt(i)).intValue());
                g.drawString((String) choice.names.elementAt(i), TitleScreen.offsetX + 24, screen.textTop + 5 + i * TitleScreen.lineHeight, 0);
            }
            screen.menuSprite.setPosition(TitleScreen.offsetX + 8, screen.textTop + 7 + cursor * TitleScreen.lineHeight);
            screen.menuSprite.paint(g);
            TitleScreen.drawFrame(g);
            screen.input.flushScreen();
            int key = GameCanvas.pollKeyAction();
            if (key == 2) {
                // Adding the size keeps the remainder non-negative: with 3 options, 0 goes to 2.
                cursor = (cursor + choice.names.size() - 1) % choice.names.size();
            } else if (key == 64) {
                cursor = (cursor + 1) % choice.names.size();
            } else if (key == 256) {
                break;
            }
            // Waiting for release makes a held key move the cursor only one step.
            if (key != 0) {
                TitleScreen.waitForRelease(screen.input);
            }
            TitleScreen.sleep(50);
        }
        // FIRE is released before the branch runs, so the branch's first text is not skipped at
        // once.
        TitleScreen.waitForRelease(screen.input);
        jumpTo((Vector) choice.entries.elementAt(cursor));
    }

    // UP/DOWN pick the item, LEFT/RIGHT the number, FIRE buys or sells, the right soft key leaves
    private void openShop(StageInfo info) {
        GameScreen screen = GameScreen.instance;
        Inventory inventory = RPGMIDlet.instance.inventory;
        // A fresh Vector each time, so the element's stored list is not the one handed to
        // ShopScreen.
        Vector items = new Vector();
        for (int i = 0; i < info.items.size(); i++) {
            items.addElement(info.items.elementAt(i));
        }
        ShopScreen shop = new ShopScreen(screen.input, screen.graphics, items, info.mode, info.priceRate,
                info.portrait, info.title, info.ownedText, info.notOwnedText, info.tooManyText, info.noMoneyText);
        TitleScreen.waitForRelease(screen.input);
        // what a dialog leaves on the screen stays until the next key
        boolean held = false;
        while (shop.state) {
            int key = GameCanvas.pollKeyAction();
            // Any key clears held, including keys the switch ignores.
            held = held && key == 0;
            switch (key) {
                case 2:
                    if (shop.selectedItemY > 0) {
                        shop.selectedItemY--;
                        // The visible window is shop.rows items starting at offsetItem, and it
                        // scrolls to keep the selection inside.
                        if (shop.selectedItemY < shop.offsetItem) {
                            shop.offsetItem--;
                        }
                        shop.number = 0;
                    }
                    break;
                case 64:
                    if (shop.selectedItemY < shop.shopItems.size() - 1) {
                        shop.selectedItemY++;
                        if (shop.selectedItemY >= shop.offsetItem + shop.rows) {
                            shop.offsetItem++;
                        }
                        shop.number = 0;
                    }
                    break;
                case 4:
                    if (shop.number > 0) {
                        shop.number--;
                    }
                    break;
                case 32: {
                    // what is worn is not in the bag, and cannot be sold
                    int[] inBag = inventory.findItem(((Item) shop.shopItems.elementAt(shop.selectedItemY)).id);
                    // Buying goes up to Inventory.MAX_COUNT. Selling goes up to the count in the
                    // bag, and 0 for an item not found there.
                    if (shop.number < (shop.mode == 1 ? Inventory.MAX_COUNT : inBag == null ? 0 : inBag[1])) {
                        shop.number++;
                    }
                    break;
                }
                case 256:
                    if (shop.number > 0) {
                        if (shop.mode == 1) {
                            shop.showBuyDialog();
                        } else {
                            shop.showSaleDialog();
                        }
                        held = true;
                    }
                    break;
                case 2048:
                    shop.state = false;
                    break;
            }
            if (key != 0) {
                TitleScreen.waitForRelease(screen.input);
            }
            if (shop.state && !held) {
                if (shop.mode == 1) {
                    shop.drawShop(true);
                } else {
                    shop.drawSale(true);
                }
                screen.input.flushScreen();
            }
            TitleScreen.sleep(50);
        }
    }

    /*
     * ScriptCommand opcodes (the payload each reads is fixed by ScriptCommand):
     * 4 play music text; 5 global flag value := flag; 6 event value shown and talked to := flag;
     * 7 go to map value, tile (width, height), facing x; 8 map state value := flag (1/0);
     * 11 money: flag gains value, else spends it; 14 sprite of a character (changeSprite);
     * 18 the player turns through the frames of facing value; 20 the player may walk := flag;
     * 21 battle with team value; 22 wait value ms; 23 weather; 24 shake; 25 tint; 26 fade;
     * 27 scrolling picture, until FIRE; 36 chapter card; 39 the menu may open := flag;
     * 41 text box frame shown := flag; 42 item value, count width (below 0 takes); 44 the inn heals
     * the party; 45 end of the chapter.
     */
    private void command(ScriptCommand c) {
        GameScreen screen = GameScreen.instance;
        Inventory inventory = RPGMIDlet.instance.inventory;
        switch (c.kind) {
            case 4:
                // The current music is stopped before the new music starts.
                SoundManager.setPlaying(false, 0);
                SoundManager.playMusic(c.text, -1);
                break;
            case 5:
                screen.settings.flags[c.value] = c.flag;
                break;
            case 6:
                for (int i = 0; i < screen.map.entries.size(); i++) {
                    EffectGroup event = (EffectGroup) screen.map.entries.elementAt(i);
                    if (event.typeId == c.value) {
                        event.controller.setVisible(c.flag);
                        event.controller.enabled = c.flag;
                    }
                }
                break;
            case 7:
                teleport(c.value, c.width, c.height, c.x);
                break;
            case 8:
                // Stored as 1 or 0, matching the byte a page's map-state test compares.
                screen.map.mapState[c.value] = (byte) (c.flag ? 1 : 0);
                break;
            case 11:
                if (c.flag) {
                    inventory.addGold(c.value);
                } else {
                    inventory.spendMoney(c.value);
                }
                break;
            case 14:
                c.changeSprite();
                break;
            case 18:
                c.playFrames(screen.player);
                break;
            case 20:
                screen.followPlayer = c.flag;
                break;
            case 21:
                battle(c.value);
                break;
            case 22:
                TitleScreen.sleep(c.value);
                break;
            case 23:
                c.setWeather();
                break;
            case 24:
                c.shake();
                break;
            case 25:
                c.tintScreen();
                break;
            case 26:
                c.fadeColor();
                break;
            case 27:
                c.showImage();
                // The picture stays until FIRE, then the layers are dropped.
                TitleScreen.waitForKey(screen.input, 256);
                screen.layers = null;
                break;
            case 36:
                c.showTitle();
                break;
            case 39:
                screen.canPause = c.flag;
                break;
            case 41:
                screen.speakFrameShown = c.flag;
                break;
            case 42:
                if (c.width > 0) {
                    inventory.addItem(c.value, c.width);
                } else {
                    // A negative count removes that many: -3 removes 3. A count of 0 also takes
                    // this branch.
                    inventory.removeItem(c.value, -c.width);
                }
                break;
            case 44:
                ScriptCommand.healParty();
                break;
            case 45:
                endChapter();
                break;
        }
    }

    // a battle with a team; the script goes on after a win, ends after a flight, and a lost battle ends the game
    private void battle(int team) {
        GameScreen screen = GameScreen.instance;
        BattleScreen fight = new BattleScreen(screen.input, screen.graphics, new int[]{team});
        TitleScreen.waitForRelease(screen.input);
        fight.run();
        TitleScreen.waitForRelease(screen.input);
        if (!fight.won) {
            stopped = true;
            // A lost battle ends the script and the game.
            screen.showGameOver();
        } else {
            // A win goes on with the map music restarted, unless the fight ended by a successful
            // escape.
            stopped = fight.escapeSucceeded;
            SoundManager.playMusic(SoundManager.currentMusic, -1);
        }
    }

    // the map is left for another: the player stands at (x, y) facing the given way
    private void teleport(int mapId, int x, int y, int facing) {
        GameScreen screen = GameScreen.instance;
        Player2 old = screen.player;
        screen.textStream = screen.openTextStream(mapId);
        screen.map = new SoundManager(mapId);
        // The new map takes its saved state from the settings.
        screen.map.mapState = screen.settings.mapState(mapId);
        screen.player = new Player2(screen.map, old.spriteName);
        // The new player keeps the old sprite, speed and delay.
        screen.player.speed = old.speed;
        screen.player.delay = old.delay;
        // Tile coordinates are cast to byte, so they must lie within -128..127.
        screen.player.setLocation((byte) x, (byte) y);
        screen.player.setTilePosition(x, y);
        screen.player.setDirection(facing);
        screen.updateView();
        screen.updateEntities();
        // The text stream is live only while the new map reads its events.
        screen.textStream = null;
        // The rest of the script belongs to the map that was left, so it stops.
        stopped = true;
    }

    // the chapter is over: its record is kept for the next chapter, then the next can be downloaded
    private void endChapter() {
        GameScreen screen = GameScreen.instance;
        Image backdrop = TitleScreen.loadImage("/images/title/saveupdata.png");
        ScriptCommand.showMessage(backdrop, GameText.endChapterMessages());
        // The save shows a progress display. Its result only picks which message follows.
        boolean saved = new save.SaveManager(screen.input, screen.graphics).saveWithProgress(true, true);
        ScriptCommand.showMessage(backdrop, saved ? GameText.savedMessage() : GameText.memoryLow());
        ScriptCommand.showDownloadPrompt(backdrop, GameText.gameOverMessages());
        screen.quit(true);
        // The script stops after quitting, so no further element runs.
        stopped = true;
    }
}
