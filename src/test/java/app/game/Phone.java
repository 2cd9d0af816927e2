package app.game;

import battle.BattleScreen;
import current.RPGMIDlet;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/**
 * The phone for the tests: MicroEmulator without a window, record stores in memory, and the
 * game started once for the whole run from its MIDlet, as the README's start command does.
 * Keys reach the game as the canvas receives them; the tests wait for the game to react, and
 * see which screen runs from the game thread's stack.
 */
public final class Phone {
    /**
     * Canvas game actions written straight into GameCanvas.keyCode, the value the game's loops
     * read.
     */
    public static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
    /**
     * The soft keys have no Canvas game action, so these raw codes are written the same way.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    // what the game asked the phone to open, and how often it asked to end
    static final Vector requests = new Vector();
    /**
     * Counts notifyDestroyed calls. The MIDlet itself is never torn down.
     */
    public static int exits;
    // a phone whose memory is full: no record store can be made, no record written
    public static boolean full;
    // how long the game took from its start to the title menu
    public static long startMillis;

    private static TitleScreen title;

    /**
     * Synchronized, and only the first call builds the emulator, so one game serves every test
     * class in the run.
     */
    public static synchronized TitleScreen start() {
        if (title == null) {
            // Set before any AWT class loads, so no window is ever opened.
            System.setProperty("java.awt.headless", "true");
            EmulatorContext context = new EmulatorContext() {
                private DisplayComponent display = new NoUiDisplayComponent();
                private InputMethod input = new J2SEInputMethod();
                private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return display;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public InputStream getResourceAsStream(String name) {
                    return Phone.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    requests.addElement(url);
                    // Each request is only recorded. Returning false tells the MIDlet it need not
                    // exit for the request to be served.
                    return false;
                }
            };
            Common emulator = new Common(context) {
                public void notifyDestroyed(MIDletContext midlet) {
                    exits++;
                }

                // the MIDlet stays, for the next test
                public void destroyMIDletContext(MIDletContext midlet) {
                }
            };
            // With the system class loader, the game's classes are the ones the tests load, so
            // statics such as RPGMIDlet.instance and GameCanvas.keyCode are shared.
            emulator.initParams(new ArrayList(Arrays.asList(new String[]{"--appclassloader", "system",
                    "--resizableDevice", "240", "320", "current.RPGMIDlet"})),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            MemoryRecordStoreManager stores = new MemoryRecordStoreManager() {
                public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
                    // When full, only the making of a new store fails; stores that exist still
                    // open.
                    if (full && create && !Arrays.asList(listRecordStores()).contains(name)) {
                        throw new RecordStoreNotFoundException("the memory is full");
                    }
                    return super.openRecordStore(name, create);
                }

                public int getSizeAvailable(RecordStoreImpl store) {
                    // Zero space left makes every record write fail.
                    return full ? 0 : super.getSizeAvailable(store);
                }
            };
            stores.init(emulator);
            emulator.setRecordStoreManager(stores);
            // an exit makes the phone forget the MIDlet; the game goes on for the next test
            try {
                Field contexts = MIDletBridge.class.getDeclaredField("midletContexts");
                contexts.setAccessible(true);
                // The current contexts are copied first, so the running MIDlet stays registered
                // and cannot be removed.
                contexts.set(null, new HashMap((Map) contexts.get(null)) {
                    public Object remove(Object midlet) {
                        return null;
                    }
                });
            } catch (Exception e) {
                // A renamed or missing field in MicroEmulator stops the run here.
                throw new AssertionError(e);
            }
            long started = System.currentTimeMillis();
            emulator.initMIDlet(true);
            atTitle();
            // Measured up to the point where atTitle sees the title menu running.
            startMillis = System.currentTimeMillis() - started;
            title = (TitleScreen) Display.getDisplay(RPGMIDlet.instance).getCurrent();
        }
        return title;
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, Condition condition) {
        // Polls every 10 ms and gives up after 20 seconds, naming what it waited for.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            TitleScreen.sleep(10);
        }
    }

    // the title menu runs, and nothing else
    public static void atTitle() {
        waitFor("the title menu", new Condition() {
            public boolean holds() {
                // The title menu is known by its music, the absence of a GameScreen, and no
                // submenu, flash or key release on the stack.
                return "2205001.mid".equals(SoundManager.currentMusic) && GameScreen.instance == null
                        && showing("TitleScreen.run") && !showing("TitleScreen.onSelect")
                        && !showing("TitleScreen.flashTitle") && !showing("TitleScreen.waitForRelease");
            }
        });
    }

    // the game thread is in this method, named Class.method
    public static boolean showing(String method) {
        StackTraceElement[] stack = gameThread().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            String name = stack[i].getClassName() + "." + stack[i].getMethodName();
            // Matching on "." plus the name keeps "TitleScreen.run" from matching a class whose
            // name merely ends in TitleScreen.
            if (name.endsWith("." + method)) {
                return true;
            }
        }
        return false;
    }

    public static void waitShowing(final String method) {
        waitFor(method, new Condition() {
            public boolean holds() {
                return showing(method);
            }
        });
    }

    private static Thread game;

    private static Thread gameThread() {
        if (game != null && game.isAlive()) {
            return game;
        }
        // The 8 spare slots hold threads started between the count and the enumeration, which
        // would otherwise be cut off.
        Thread[] threads = new Thread[Thread.activeCount() + 8];
        int n = Thread.enumerate(threads);
        for (int i = 0; i < n; i++) {
            StackTraceElement[] stack = threads[i].getStackTrace();
            // The frame just above the outermost one is the Runnable's run, so this finds the
            // thread running TitleScreen. It is cached while alive.
            if (stack.length > 1 && stack[stack.length - 2].getClassName().equals("app.game.TitleScreen")) {
                return game = threads[i];
            }
        }
        throw new AssertionError("the title thread is not running");
    }

    // the screens' loops that sleep, then read the keys before anything else waits for their release
    private static final String[] KEY_LOOPS = {"TitleScreen.run", "TitleScreen.waitForKey", "OptionsScreen.runLoop",
        "OptionsScreen.showMessage", "OptionsScreen.scrollList", "GameScreen.runGameLoop", "GameScreen.quit",
        "GameScreen.showGameOver", "GameFlags.showText", "GameFlags.choose", "GameFlags.openShop",
        "ShopScreen.showBuyDialog", "ShopScreen.showSaleDialog", "CharacterInfoScreen.run",
        "CharacterInfoScreen.chooseMember", "CharacterInfoScreen.equip", "PurchaseScreen.runLoop",
        "ScriptCommand.showDownloadPrompt", "ScriptCommand.showMessage"};

    // where the game thread runs its own code: the innermost of its methods, past sleeping, drawing and key reading
    private static String where(StackTraceElement[] stack) {
        for (int i = 0; i < stack.length; i++) {
            String type = stack[i].getClassName();
            String name = type.substring(type.lastIndexOf('.') + 1) + "." + stack[i].getMethodName();
            boolean own = type.startsWith("app.") || type.startsWith("battle.") || type.startsWith("current.") || type.startsWith("save.");
            // Canvas, painter and sleep frames are skipped, so the result is the loop that called
            // them.
            if (own && !type.equals("app.game.GameCanvas") && !type.equals("app.game.Painter") && !name.equals("TitleScreen.sleep")) {
                return name;
            }
        }
        // Returned when none of the game's own classes are on the stack.
        return "";
    }

    /*
     * The game waits for a key: it sleeps in a loop that reads the keys next; the title's own loops
     * (the download list, the missing save's message) read them at once; a battle reads them every
     * frame and takes one once more than three frames have passed since the last.
     */
    private static boolean ready(StackTraceElement[] stack) {
        String where = where(stack);
        if (where.equals("BattleScreen.run")) {
            return battleField("holdTicks") > 3;
        }
        // An innermost frame in java.lang.Thread means Thread.sleep. A thread blocked in
        // Object.wait does not count as asleep.
        boolean asleep = stack.length > 0 && stack[0].getClassName().equals("java.lang.Thread");
        // onSelect counts as ready even while awake, because the title's own loops read keys at
        // once.
        return where.equals("TitleScreen.onSelect") || asleep && Arrays.asList(KEY_LOOPS).contains(where);
    }

    // the game waits for a key in this loop
    private static boolean readyIn(String loop) {
        StackTraceElement[] stack = gameThread().getStackTrace();
        return ready(stack) && where(stack).equals(loop);
    }

    // waits until the game waits for a key; the loop that will read it
    public static String waitReady() {
        // A one-element array carries the loop name out of the anonymous class.
        final String[] loop = new String[1];
        waitFor("the game to wait for a key", new Condition() {
            public boolean holds() {
                StackTraceElement[] stack = gameThread().getStackTrace();
                loop[0] = where(stack);
                return ready(stack);
            }
        });
        return loop[0];
    }

    public static int battleField(String name) {
        try {
            Field field = BattleScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(BattleScreen.instance);
            // Boolean fields read as 1 or 0; any other field must be numeric.
            return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Number) value).intValue();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // how often the game thread has slept or waited: each screen's loop does so once or twice a frame
    private static long waits() {
        // Thread.sleep and Object.wait both add to this count, so it rises with each frame.
        return ManagementFactory.getThreadMXBean().getThreadInfo(gameThread().getId()).getWaitedCount();
    }

    /*
     * A key that the game takes once, pressed when the game waits for it: held until a loop has
     * taken it (FIRE is gone once read, some loops clear every key, most wait for it to be let go,
     * a battle starts counting its frames again); once let go, the game has done what the key asks
     * when it has left the method that read it, or waits for the next key in a later wait than the
     * first it is seen waiting in (some loops sleep once more before they act).
     */
    public static void press(int key) {
        // The reader is taken before the key is set, so the key is only held while a loop waits
        // for it.
        final String reader = waitReady();
        final boolean battle = reader.equals("BattleScreen.run");
        GameCanvas.keyCode = key;
        try {
            waitFor("the game to take the key " + key, new Condition() {
                public boolean holds() {
                    // Taken once the loop clears the code, asks for release, or a battle resets
                    // its frame count to 3 or less.
                    return GameCanvas.keyCode == 0 || showing("TitleScreen.waitForRelease")
                            || battle && BattleScreen.instance != null && battleField("holdTicks") <= 3;
                }
            });
        } finally {
            // Cleared even on a timeout, so no key stays held into the next test.
            GameCanvas.keyCode = 0;
        }
        final long[] first = {-1};
        waitFor("the game to do what the key asks", new Condition() {
            public boolean holds() {
                // Leaving the reading method means the key has been acted on.
                if (!showing(reader)) {
                    return true;
                }
                // a wait that holds while the stack is read is the one the stack shows
                long waited = waits();
                StackTraceElement[] stack = gameThread().getStackTrace();
                if (waits() != waited || !ready(stack)) {
                    return false;
                }
                if (first[0] < 0) {
                    first[0] = waited;
                }
                // The first wait seen may be the same sleep the key was read in; only a later
                // ready wait shows the key was handled.
                return waited > first[0];
            }
        });
    }

    // a key held from when the game waits for it, while the game walks or repeats
    public static void hold(int key, Condition until) {
        // Unlike press, this holds the key until the condition holds, however many times it is
        // read.
        waitReady();
        GameCanvas.keyCode = key;
        try {
            waitFor("a held key to act", until);
        } finally {
            GameCanvas.keyCode = 0;
        }
    }

    // a key held until the game has read it at least once, whatever it does with it
    public static void push(int key) {
        waitReady();
        GameCanvas.keyCode = key;
        final long waited = waits();
        try {
            // a sleeping loop wakes, reads the key, and waits at least twice more before it reads again
            waitFor("the key to be read", new Condition() {
                public boolean holds() {
                    return waits() >= waited + 2;
                }
            });
        } finally {
            GameCanvas.keyCode = 0;
        }
    }

    // the player walks along x, then along y, to the tile
    public static void walkTo(final int x, final int y) {
        // Each axis ends with settle, so the next hold starts from a standing player. A blocked
        // path times out after 20 seconds.
        final Player2 player = GameScreen.instance.player;
        if (player.tileX != x) {
            hold(player.tileX < x ? RIGHT : LEFT, new Condition() {
                public boolean holds() {
                    return player.tileX == x;
                }
            });
            settle();
        }
        if (player.tileY != y) {
            hold(player.tileY < y ? DOWN : UP, new Condition() {
                public boolean holds() {
                    return player.tileY == y;
                }
            });
            settle();
        }
    }

    // the player stands still on a tile, no script runs, and the map waits for a key
    public static void settle() {
        waitFor("the player to stand", new Condition() {
            public boolean holds() {
                Player2 player = GameScreen.instance.player;
                // GameFlags.enabled means a script is running, so movement done and script done
                // are both required.
                return !player.movingUp && !player.movingDown && !player.movingLeft && !player.movingRight && !GameFlags.enabled
                        && readyIn("GameScreen.runGameLoop");
            }
        });
    }

    // FIRE on each page of the texts shown, until no text is left; how many pages there were
    public static int readText() {
        waitShowing("GameFlags.showText");
        int pages = 0;
        while (showing("GameFlags.showText")) {
            // FIRE only once the page waits for a key; while it still types, the loop just sleeps.
            if (showing("TitleScreen.waitForKey")) {
                press(FIRE);
                pages++;
            } else {
                TitleScreen.sleep(20);
            }
        }
        return pages;
    }

    // FIRE on each page of a script that ends in text, until it is over
    public static void readAll() {
        waitShowing("GameFlags.showText");
        // Goes on while a script runs, through every page and message, not just the first text.
        while (GameFlags.enabled) {
            if (showing("TitleScreen.waitForKey")) {
                press(FIRE);
            } else {
                TitleScreen.sleep(20);
            }
        }
    }

    // talks to the character that the player faces, and reads what it says first
    public static int talk() {
        press(FIRE);
        return readText();
    }

    // from a choice, the option at this place in the list
    public static void answer(int option) {
        waitShowing("GameFlags.choose");
        for (int i = 0; i < option; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    // whether a colour shows in a part of the screen the game draws
    public static boolean shows(int color, int x, int y, int width, int height) {
        return shows(color, 0, x, y, width, height);
    }

    // the same, each of red, green and blue within a margin
    public static boolean shows(int color, int margin, int x, int y, int width, int height) {
        int[] pixels = screen(x, y, width, height);
        for (int i = 0; i < pixels.length; i++) {
            boolean near = true;
            for (int shift = 0; shift < 24; shift += 8) {
                // Only the low 24 bits are compared, so alpha never matters.
                near &= Math.abs((pixels[i] >> shift & 0xff) - (color >> shift & 0xff)) <= margin;
            }
            if (near) {
                return true;
            }
        }
        return false;
    }

    // the pixels of a part of the play area, read when the game waits for a key and draws nothing
    public static int[] screen(int x, int y, int width, int height) {
        // Waiting for a key first means the frame is complete and nothing draws into the back
        // buffer during the read.
        waitReady();
        try {
            Field field = GameCanvas.class.getDeclaredField("backBuffer");
            field.setAccessible(true);
            int[] pixels = new int[width * height];
            ((Image) field.get(null)).getRGB(pixels, 0, width, TitleScreen.offsetX + x, TitleScreen.offsetY + y, width, height);
            return pixels;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void waitShown(final String what, final int color, final int x, final int y, final int width, final int height) {
        waitFor(what, new Condition() {
            public boolean holds() {
                return shows(color, x, y, width, height);
            }
        });
    }

    // opens the in-game menu on one of its pages: 0 status, 1 items, 2 equipment, 3 system, 4 paid services
    public static void openMenu(int page) {
        press(LEFT_SOFT);
        waitShowing("CharacterInfoScreen.run");
        for (int i = 0; i < page; i++) {
            press(RIGHT);
        }
    }

    // from the music line of the options: key help, credits and service info open with FIRE and close with FIRE
    public static void openPages() {
        press(DOWN);
        String[] pages = {"OptionsScreen.scrollList", "OptionsScreen.scrollList", "OptionsScreen.showMessage"};
        for (int i = 0; i < pages.length; i++) {
            press(DOWN);
            press(FIRE);
            waitShowing(pages[i]);
            press(FIRE);
            if (showing(pages[i])) {
                throw new AssertionError(pages[i] + " stays open");
            }
        }
    }

    // a private field of the title screen: the menu and download list cursors
    public static int titleField(String name) {
        try {
            Field field = TitleScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            // A boolean field reads as 1 or 0.
            return field.getType() == boolean.class ? (field.getBoolean(start()) ? 1 : 0) : field.getInt(start());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static int menuIndex() {
        return titleField("menuIndex");
    }

    // moves the title menu cursor to an item and chooses it
    public static void choose(int item) {
        start();
        while (menuIndex() != item) {
            // One step at a time, reading the cursor again after each press.
            press(menuIndex() < item ? DOWN : UP);
        }
        press(FIRE);
    }

    // a new game from the title, past the story, on the map with the hero shown
    public static GameScreen newGame() {
        toTitle();
        // The saves are removed before choosing, so the new game starts with no earlier progress.
        deleteStores();
        choose(0);
        waitShowing("BaseEntity.showPicture");
        press(FIRE);
        waitFor("the chapter card", new Condition() {
            public boolean holds() {
                return showing("ScriptCommand.showTitle") && showing("TitleScreen.waitForKey");
            }
        });
        press(FIRE);
        waitFor("the map", new Condition() {
            public boolean holds() {
                return showing("GameScreen.runGameLoop") && !showing("BaseEntity.setEffect") && !GameFlags.enabled
                        && "character01005.png".equals(GameScreen.instance.player.spriteName);
            }
        });
        return GameScreen.instance;
    }

    // screens left with FIRE, and those left with the right soft key
    private static final String[] FIRE_SCREENS = {"ShopScreen.showBuyDialog", "ShopScreen.showSaleDialog",
        "GameFlags.showText", "GameFlags.choose", "BaseEntity.showPicture", "GameScreen.showGameOver",
        "GameScreen.quit", "ScriptCommand.showMessage", "ScriptCommand.showImage", "ScriptCommand.showTitle"};
    private static final String[] SOFT_SCREENS = {"OptionsScreen.scrollList", "OptionsScreen.showMessage",
        "PurchaseScreen.runLoop", "CharacterInfoScreen.run", "GameFlags.openShop", "ScriptCommand.showDownloadPrompt"};

    // back to the title menu from wherever the game is
    public static void toTitle() {
        start();
        GameCanvas.keyCode = 0;
        // Backs out of title submenus, such as options or the download list, until the plain menu
        // runs.
        while (GameScreen.instance == null && showing("TitleScreen.onSelect")) {
            if (showing("OptionsScreen.runLoop") && !showing("OptionsScreen.scrollList") && !showing("OptionsScreen.showMessage")) {
                press(DOWN);
            }
            // The download list is left with the right soft key; other title submenus are left
            // with FIRE.
            press(showing("TitleScreen.handleDownloadInput") || titleField("showingDownload") != 0 ? RIGHT_SOFT : FIRE);
        }
        if (GameScreen.instance != null) {
            // Asks the game to quit, then clears whatever screen it still shows until
            // GameScreen.instance is null, allowing up to 60 seconds.
            GameScreen.instance.quit(true);
            long end = System.currentTimeMillis() + 60000;
            while (GameScreen.instance != null) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the game does not go back to the title");
                }
                int key = 0;
                // the innermost screen that waits for a key
                StackTraceElement[] stack = gameThread().getStackTrace();
                // Scans from the innermost frame and stops at the first known screen. If one frame
                // is in both lists, the soft key wins.
                for (int i = 0; i < stack.length && key == 0; i++) {
                    String name = stack[i].getClassName() + "." + stack[i].getMethodName();
                    for (int j = 0; j < FIRE_SCREENS.length; j++) {
                        key = name.endsWith("." + FIRE_SCREENS[j]) ? FIRE : key;
                    }
                    for (int j = 0; j < SOFT_SCREENS.length; j++) {
                        key = name.endsWith("." + SOFT_SCREENS[j]) ? RIGHT_SOFT : key;
                    }
                }
                if (showing("BattleScreen.run")) {
                    // the battle ends where it is
                    try {
                        // A battle is ended through its private endBattle rather than played out.
                        Method endBattle = BattleScreen.class.getDeclaredMethod("endBattle", new Class[0]);
                        endBattle.setAccessible(true);
                        endBattle.invoke(BattleScreen.instance, new Object[0]);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                    TitleScreen.sleep(100);
                } else if (key != 0) {
                    press(key);
                } else {
                    TitleScreen.sleep(50);
                }
            }
        }
        atTitle();
    }

    // the saves and the paid services are forgotten; the sound settings stay
    public static void deleteStores() {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (!stores[i].equals("soundrms")) {
                try {
                    RecordStore store = RecordStore.openRecordStore(stores[i], false);
                    try {
                        // Open calls stack up, and a store cannot be deleted while any stays open.
                        // Closing until NotOpen undoes them all, including the open above.
                        while (true) {
                            store.closeRecordStore();
                        }
                    } catch (RecordStoreNotOpenException closed) {
                        RecordStore.deleteRecordStore(stores[i]);
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
