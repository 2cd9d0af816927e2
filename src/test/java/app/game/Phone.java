package app.game;

import current.RPGMIDlet;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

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

/**
 * The phone for the tests: MicroEmulator without a window, record stores in memory, and the
 * game started once for the whole run from its MIDlet, as the README's start command does.
 * Keys reach the game as the canvas receives them; the tests wait for the game to react, and
 * see which screen runs from the game thread's stack.
 */
final class Phone {
    static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    // what the game asked the phone to open, and how often it asked to end
    static final Vector requests = new Vector();
    static int exits;
    // a phone whose memory is full: no record store can be made
    static boolean full;
    // how long the game took from its start to the title menu
    static long startMillis;

    private static TitleScreen title;
    private static MIDletContext ended;

    static synchronized TitleScreen start() {
        if (title == null) {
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
                    return false;
                }
            };
            Common emulator = new Common(context) {
                public void notifyDestroyed(MIDletContext midlet) {
                    exits++;
                    ended = midlet;
                }

                // the MIDlet stays, for the next test
                public void destroyMIDletContext(MIDletContext midlet) {
                }
            };
            emulator.initParams(new ArrayList(Arrays.asList(new String[]{"--appclassloader", "system",
                    "--resizableDevice", "240", "320", "current.RPGMIDlet"})),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            MemoryRecordStoreManager stores = new MemoryRecordStoreManager() {
                public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
                    if (full && create && !Arrays.asList(listRecordStores()).contains(name)) {
                        throw new RecordStoreNotFoundException("the memory is full");
                    }
                    return super.openRecordStore(name, create);
                }
            };
            stores.init(emulator);
            emulator.setRecordStoreManager(stores);
            long started = System.currentTimeMillis();
            emulator.initMIDlet(true);
            atTitle();
            startMillis = System.currentTimeMillis() - started;
            title = (TitleScreen) Display.getDisplay(RPGMIDlet.instance).getCurrent();
        }
        return title;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            TitleScreen.sleep(20);
        }
    }

    // the title menu runs, and nothing else
    static void atTitle() {
        waitFor("the title menu", new Condition() {
            public boolean holds() {
                return "2205001.mid".equals(SoundManager.soundSetting) && GameScreen.instance == null
                        && showing("TitleScreen.run") && !showing("TitleScreen.onSelect")
                        && !showing("TitleScreen.flashTitle") && !showing("TitleScreen.waitForRelease");
            }
        });
        // after an exit the phone forgets the MIDlet; the next test needs it again
        if (ended != null) {
            MIDletBridge.registerMIDletContext(ended);
            ended = null;
        }
    }

    // the game thread is in this method, named Class.method
    static boolean showing(String method) {
        StackTraceElement[] stack = gameThread().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            String name = stack[i].getClassName() + "." + stack[i].getMethodName();
            if (name.endsWith("." + method)) {
                return true;
            }
        }
        return false;
    }

    static void waitShowing(final String method) {
        waitFor(method, new Condition() {
            public boolean holds() {
                return showing(method);
            }
        });
    }

    private static Thread gameThread() {
        Thread[] threads = new Thread[Thread.activeCount() + 8];
        int n = Thread.enumerate(threads);
        for (int i = 0; i < n; i++) {
            StackTraceElement[] stack = threads[i].getStackTrace();
            if (stack.length > 1 && stack[stack.length - 2].getClassName().equals("app.game.TitleScreen")) {
                return threads[i];
            }
        }
        throw new AssertionError("the title thread is not running");
    }

    // a key that the game takes once: held until a loop has read it, or waits for it to be let go
    static void press(int key) {
        GameCanvas.keyCode = key;
        long end = System.currentTimeMillis() + 3000;
        while (GameCanvas.keyCode != 0 && !showing("TitleScreen.waitForRelease") && System.currentTimeMillis() < end) {
            TitleScreen.sleep(10);
        }
        GameCanvas.keyCode = 0;
        TitleScreen.sleep(150);
    }

    // a key held while the game walks or repeats
    static void hold(int key, Condition until) {
        GameCanvas.keyCode = key;
        try {
            waitFor("a held key to act", until);
        } finally {
            GameCanvas.keyCode = 0;
        }
        TitleScreen.sleep(150);
    }

    // a private field of the title screen: the menu and download list cursors
    static int titleField(String name) {
        try {
            Field field = TitleScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getType() == boolean.class ? (field.getBoolean(start()) ? 1 : 0) : field.getInt(start());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int menuIndex() {
        return titleField("menuIndex");
    }

    // moves the title menu cursor to an item and chooses it
    static void choose(int item) {
        start();
        while (menuIndex() != item) {
            press(menuIndex() < item ? DOWN : UP);
        }
        press(FIRE);
    }

    // a new game from the title, past the story, on the map with the hero shown
    static GameScreen newGame() {
        toTitle();
        deleteStores();
        choose(0);
        waitShowing("BaseEntity.showPicture");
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
        "GameFlags.showText", "GameFlags.choose", "BaseEntity.showPicture", "GameScreen.showTitleScreen",
        "GameScreen.runMenu", "ScriptCommand.showMessage", "ScriptCommand.showImage"};
    private static final String[] SOFT_SCREENS = {"OptionsScreen.scrollList", "OptionsScreen.showMessage",
        "PurchaseScreen.runLoop", "CharacterInfoScreen.run", "GameFlags.openShop"};

    // back to the title menu from wherever the game is
    static void toTitle() {
        start();
        GameCanvas.keyCode = 0;
        while (GameScreen.instance == null && showing("TitleScreen.onSelect")) {
            if (showing("OptionsScreen.runLoop") && !showing("OptionsScreen.scrollList") && !showing("OptionsScreen.showMessage")) {
                press(DOWN);
            }
            press(showing("TitleScreen.handleDownloadInput") || titleField("showingDownload") != 0 ? RIGHT_SOFT : FIRE);
        }
        if (GameScreen.instance != null) {
            GameScreen.instance.runMenu(true);
            while (GameScreen.instance != null) {
                int key = 0;
                for (int i = 0; i < FIRE_SCREENS.length && key == 0; i++) {
                    key = showing(FIRE_SCREENS[i]) ? FIRE : 0;
                }
                for (int i = 0; i < SOFT_SCREENS.length && key == 0; i++) {
                    key = showing(SOFT_SCREENS[i]) ? RIGHT_SOFT : 0;
                }
                if (key != 0) {
                    press(key);
                } else {
                    TitleScreen.sleep(50);
                }
            }
        }
        atTitle();
    }

    static void deleteStores() {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            try {
                RecordStore.deleteRecordStore(stores[i]);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }
}
