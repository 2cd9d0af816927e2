/*
 * Runs the title sequence and main menu on its own thread, and from the menu starts or resumes a
 * game, shows a download list, opens the options screen or exits. The constructor makes the canvas
 * current, and initLayers loads the images, the particle state and the stored sound settings. run
 * shows two splash images, starts the menu music and then loops, drawing layers, falling gold
 * particles and the frame while running is true. onSelect acts on menuIndex; the game paths build
 * fresh state with initGame and hand control to a blocking GameScreen loop, after which initLayers
 * rebuilds what releaseResources dropped. All drawing goes to the shared back buffer and is pushed
 * with flushScreen, and input comes from pollKeyAction.
 */
package app.game;

import current.GameState;
import current.Inventory;
import current.RPGMIDlet;
import save.SaveManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class TitleScreen extends GameCanvas implements Runnable {

    /**
     * Highlighted menu entry, 0 to 5; run wraps it at both ends and onSelect dispatches on it.
     */
    private int menuIndex = 0;
    
    private TopLeftSprite titleLayer;
    private TopLeftSprite selectLayer;
    private TopLeftSprite textLayer;
    private TopLeftSprite stateLayer;
    private TopLeftSprite pushKeyLayer;
    private TopLeftSprite goldSprite;
    /**
     * Flipped on every updateCursor call so the cursor shifts one pixel right, then one left, on
     * alternate frames.
     */
    private boolean swayFlip;
    private boolean running = true;
    private int particleCount;
    private LayerManager layerManager;
    /**
     * Border image drawn by drawFrame; initLayers sets it, along with offsetX and offsetY, only
     * when the screen is larger than 176x220.
     */
    public static Image frameImage;
    /**
     * Offsets that centre the 176x220 play area, e.g. on a 240x320 screen (240-176)/2 = 32 and
     * (320-220)/2 = 50; on smaller screens they keep their previous value, 0 on first start.
     */
    public static int offsetX;
    public static int offsetY;
    private Graphics graphics = GameCanvas.backBufferGraphics();
    /**
     * Per-particle state held in parallel arrays, each of length particleCount and indexed by
     * particle number.
     */
    private int[] frameIndex;
    private float[] fallSpeed;
    private int[] speedX;
    private int[] posX;
    private int[] posY;
    private int[] transform;
    public static int labelWidth;
    public static int lineHeight;
    /**
     * Pixel buffer passed to GameScreen and cleared and drawn by flashTitle.
     */
    private int[] backdrop;
    private SpriteData gameData;
    private SaveManager recordHelper;
    /**
     * Keeps the download-list loop in onSelect going until handleDownloadInput clears it.
     */
    private boolean showingDownload;
    /**
     * Selected row of the download list, kept within 0 to 10 so it always indexes resourceIds.
     */
    private int downloadIndex = 0;
    static int textRows;
    private Image downloadBackground = null;
    private Image stateImage = null;
    private Image backImage = null;
    /**
     * Eleven ids, one per download-list row; the selected one is put into the download request.
     */
    public static String[] resourceIds = {
        "MA2009021700003",
        "MA2009021700004",
        "MA2009021700005",
        "MA2009021700006",
        "MA2009021700007",
        "MA2009021700008",
        "MA2009021700009",
        "MA2009021700010",
        "MA2009021700011",
        "MA2009021700012",
        "MA2009021700013"
    };
    /**
     * Store whose record 1 holds soundSettings; initLayers creates it if needed and saveSound
     * rewrites it.
     */
    private static String recordStoreName = "soundrms";
    // byte 0: sound on (1) or off (0), byte 1: volume
    private static byte[] soundSettings = new byte[]{1, 30};

    /**
     * Takes over the display and loads everything the menu needs; run is not started here.
     */
    public TitleScreen() {
        setFullScreenMode(true);
        final Display currentDisplay = Display.getDisplay(RPGMIDlet.instance);
        currentDisplay.setCurrent(this);
        initLayers();
    }

    private void initLayers() {
        // Images for the download list; if a load fails the remaining fields stay null and the
        // error is ignored.
        try {
            backImage = Image.createImage("/images/service/back.png");
            stateImage = Image.createImage("/images/title/state.png");
            downloadBackground = Image.createImage("/images/title/downloadbg.png");
        } catch (IOException ignored) {
        }
        textRows = 3;
        this.graphics.setClip(0, 0, SpriteData.screenWidth, SpriteData.screenHeight);
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.graphics.setFont(font);
        lineHeight = 17;
        // labelWidth is the width of one digit glyph in the bold small font set just above.
        labelWidth = font.charWidth(GameText.digitZero);
        try {
            if (SpriteData.screenWidth > 176 && SpriteData.screenHeight > 220) {
                frameImage = Image.createImage("/images/title/frame320.png");
                offsetX = (SpriteData.screenWidth - 176) / 2;
                offsetY = (SpriteData.screenHeight - 220) / 2;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The same array is handed to GameScreen and reused by flashTitle.
        this.backdrop = new int[440];
        this.particleCount = 15;
        this.recordHelper = new SaveManager(this, this.graphics);
        this.titleLayer = loadLayer("/images/title/title.png", 1, 1);
        this.selectLayer = loadLayer("/images/title/select.png", 1, 1);
        this.selectLayer.setPosition(115, 147);
        this.textLayer = loadLayer("/images/title/text.png", 1, 6);
        this.stateLayer = loadLayer("/images/title/state.png", 1, 1);
        this.pushKeyLayer = loadLayer("/images/title/pushanykey.png", 1, 1);
        this.pushKeyLayer.setPosition(115, 208);
        this.pushKeyLayer.setVisible(false);
        // The gold sheet is cut into five frames across, matching the 0 to 4 range of frameIndex.
        this.goldSprite = loadLayer("/images/title/gold.png", 5, 1);
        final int particleCount;
        // The local copy of the count sizes all six particle arrays identically.
        this.fallSpeed = new float[particleCount = this.particleCount];
        this.speedX = new int[particleCount];
        this.posX = new int[particleCount];
        this.posY = new int[particleCount];
        this.frameIndex = new int[particleCount];
        this.transform = new int[particleCount];
        for (int n = 0; n < particleCount; ++n) {
            this.speedX[n] = Math.abs(Character.random.nextInt() % 3) + 1;
            this.fallSpeed[n] = (float) (Math.abs(Character.random.nextInt() % 3) + 1);
            // posX is not passed through Math.abs, so a particle can start left of the area,
            // anywhere from -175 to 175; posY is 0 to 219.
            this.posX[n] = Character.random.nextInt() % 176;
            this.posY[n] = Math.abs(Character.random.nextInt() % 220);
            this.frameIndex[n] = Math.abs(Character.random.nextInt() % 5);
            this.transform[n] = Math.abs(Character.random.nextInt() % 8);
        }
        // LayerManager paints index 0 on top, so this order puts pushKeyLayer over everything and
        // titleLayer at the back; goldSprite is not added and is painted on its own in run.
        this.layerManager = new LayerManager();
        this.layerManager.setViewWindow(0, 0, 176, 220);
        this.layerManager.append(this.pushKeyLayer);
        this.layerManager.append(this.stateLayer);
        this.layerManager.append(this.textLayer);
        this.layerManager.append(this.selectLayer);
        this.layerManager.append(this.titleLayer);
        // On first run the store is created and filled with the defaults; record 1 is then read
        // back so soundSettings and the OptionsScreen values match what is stored.
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(TitleScreen.recordStoreName, true);
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(TitleScreen.soundSettings, 0, TitleScreen.soundSettings.length);
            }
            if ((TitleScreen.soundSettings = recordStore.getRecord(1))[0] == 1) {
                OptionsScreen.soundEnabled = true;
            } else {
                OptionsScreen.soundEnabled = false;
            }
            OptionsScreen.volume = TitleScreen.soundSettings[1];
            recordStore.closeRecordStore();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Plays the splash images, then runs the menu loop on the calling thread; onSelect may block
     * inside it for a whole game.
     */
    public final void run() {
        final Layer logoLayer = loadLayer("/images/title/e7play.png", 19, 1);
        Image logo = null;
        Image partnerLogo = null;
        try {
            partnerLogo = Image.createImage("/images/title/QQlogo.png");
            logo = Image.createImage("/images/title/logo2.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        logoLayer.setPosition(30 + offsetX, 87 + offsetY);
        // Each splash stays up for 15 frames of 100 ms, about 1.5 s, over a fill that covers the
        // play area plus both margins, e.g. 240x320 with offsets 32 and 50.
        for (int i = 0; i < 15; ++i) {
            graphics.setColor(16553484);
            graphics.fillRect(0, 0, (offsetX << 1) + 176, (offsetY << 1) + 220);
            Painter.drawImage(graphics, partnerLogo, ((offsetX << 1) + 176) / 2, ((offsetY << 1) + 220) / 2, 3);
            flushScreen();
            sleep(100);
        }
        for (int i = 0; i < 15; ++i) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, (offsetX << 1) + 176, (offsetY << 1) + 220);
            Painter.drawImage(graphics, logo, ((offsetX << 1) + 176) / 2, ((offsetY << 1) + 220) / 2, 3);
            flushScreen();
            sleep(100);
        }
        sleep(1000);
        SoundManager.setPlaying(false, 0);
        SoundManager.playMusic("2205001.mid", -1);
        // Waits until any key held during the splash is released, so it does not act on the menu.
        waitForRelease(this);
        pushKeyLayer.setVisible(false);
        selectLayer.setVisible(true);
        textLayer.setVisible(true);
        stateLayer.setVisible(true);
        updateCursor();
        while (running) {
            // Each frame clears, paints the layers shifted into the centred area, moves and paints
            // the particles, overlays the frame, flushes, then handles one key.
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            layerManager.paint(graphics, TitleScreen.offsetX, TitleScreen.offsetY);
            // falling gold particles
            for (int i = 0; i < particleCount; ++i) {
                posY[i] = (int) (posY[i] + fallSpeed[i]);
                posX[i] += speedX[i];
                // A particle respawns only after drifting past x 176; one that has fallen below
                // the area keeps moving until it also crosses the right edge.
                if (posX[i] > 176) {
                    posX[i] = Character.random.nextInt() % 176;
                    // The new y is not passed through Math.abs, so it can be negative and the
                    // particle re-enters from above.
                    posY[i] = Character.random.nextInt() % 220;
                    speedX[i] = Math.abs(Character.random.nextInt() % 3) + 1;
                    fallSpeed[i] = (float) (Math.abs(Character.random.nextInt() % 3) + 1);
                    frameIndex[i] = Math.abs(Character.random.nextInt() % 5);
                }
                // A roll of 0 to 199 changes the transform only for values 0 to 7, about 4% of
                // frames; rolls 1 to 3 also raise both speeds by the roll value, and the boost
                // lasts until the particle respawns.
                switch (Math.abs(Character.random.nextInt() % 200)) {
                    case 0: {
                        transform[i] = 0;
                        break;
                    }
                    case 1: {
                        transform[i] = 1;
                        ++speedX[i];
                        fallSpeed[i] += 1.0f;
                        break;
                    }
                    case 2: {
                        transform[i] = 2;
                        speedX[i] += 2;
                        fallSpeed[i] += 2.0f;
                        break;
                    }
                    case 3: {
                        transform[i] = 3;
                        speedX[i] += 3;
                        fallSpeed[i] += 3.0f;
                        break;
                    }
                    case 4: {
                        transform[i] = 4;
                        break;
                    }
                    case 5: {
                        transform[i] = 5;
                        break;
                    }
                    case 6: {
                        transform[i] = 6;
                        break;
                    }
                    case 7: {
                        transform[i] = 7;
                        break;
                    }
                }
                goldSprite.setTransform(transform[i]);
                goldSprite.setPosition(posX[i] + offsetX, posY[i] + offsetY);
                goldSprite.setFrame(frameIndex[i]);
                goldSprite.paint(graphics);
            }
            drawFrame(graphics);
            flushScreen();
            // Up and down wrap over six entries, e.g. up at 0 goes to 5 and down at 5 goes to 0;
            // FIRE runs the selection.
            switch (pollKeyAction()) {
                case 2: {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 5;
                    }
                    break;
                }
                case 64: {
                    menuIndex++;
                    if (menuIndex > 5) {
                        menuIndex = 0;
                    }
                    break;
                }
                case 256: {
                    onSelect();
                    break;
                }
            }
            updateCursor();
            // Clearing keyCode means a held direction moves the cursor only once, until the next
            // key press event sets it again.
            keyCode = 0;
            sleep(100);
        }
    }

    /**
     * Case 0 creates the save records and starts a game, 1 loads a saved one, 2 shows the download
     * list, 3 makes a platform request and exits, 4 opens options, and 5 exits.
     */
    private void onSelect() {
        switch (menuIndex) {
            case 0: {
                initGame();
                final Image saveImage = loadImage("/images/title/saveupdata.png");
                final SaveManager saveManager = new SaveManager(this, graphics);
                // A null sprite name is replaced with an empty string before the save record is
                // built from gameData.
                if (gameData.playerSprite == null) {
                    gameData.playerSprite = "";
                }
                final byte[] saveRecord = new SaveRecord(gameData.playerSprite, gameData.mapId, gameData.tileX, gameData.tileY, gameData.direction, gameData.speed, gameData.delay, "").toBytes();
                // Each of the three save parts is written only if its check fails; all three are
                // checked again below before the game starts.
                if (!saveManager.hasUpgradeData(false)) {
                    saveManager.saveWithProgress(true, false);
                }
                if (!saveManager.hasValidSaveData(false)) {
                    saveManager.writeData(gameData, saveRecord, true, false);
                }
                if (!saveManager.hasValidInitData(false)) {
                    saveManager.copyToInitStore(saveManager.openSaveStore(), true);
                }
                // the save could not be created: show the message and quit
                if (!(saveManager.hasUpgradeData(false) && saveManager.hasValidSaveData(false) && saveManager.hasValidInitData(false))) {
                    final String[] lines = GameText.memoryLow();
                    waitForRelease(this);
                    Painter.drawImage(graphics, saveImage, TitleScreen.offsetX, TitleScreen.offsetY, 0);
                    graphics.setColor(255, 255, 255);
                    for (int i = 0; i < lines.length; ++i) {
                        graphics.drawString(lines[i], TitleScreen.offsetX, TitleScreen.offsetY + 30 + TitleScreen.lineHeight * i, 0);
                    }
                    flushScreen();
                    waitForKey(this, 256);
                    waitForRelease(this);
                    RPGMIDlet.instance.exit();
                }
                // Frees the menu assets before the game allocates its own; initLayers reloads them
                // once the game loop returns.
                releaseResources();
                SoundManager.setPlaying(false, 0);
                final GameScreen gameScreen = new GameScreen(this, graphics, stateLayer, backdrop, gameData);
                // Reads flag progress through recordHelper's own store, after GameScreen has been
                // built from gameData.
                loadProgress();
                BaseEntity.showPicture("/images/title/story.png");
                try {
                    BaseEntity.setEffect(10, 587202560);
                } catch (Exception ex) {
                }
                // Blocks until the game ends; then the static instance is cleared, the title is
                // rebuilt, the music restarted and flashTitle played before the menu loop resumes.
                gameScreen.runGameLoop();
                GameScreen.instance = null;
                initLayers();
                SoundManager.setPlaying(false, 0);
                SoundManager.playMusic("2205001.mid", -1);
                flashTitle();
                return;
            }
            case 1: {
                initGame();
                final SaveManager saveManager = new SaveManager(this, graphics);
                // Because of the short-circuit, loadSlots runs only when a valid save exists, and
                // both must pass to continue.
                if (saveManager.hasValidSaveData(true) && saveManager.loadSlots(saveManager.openSaveStore())) {
                    releaseResources();
                    SoundManager.setPlaying(false, 0);
                    final RecordStore store = saveManager.openSaveStore();
                    // Records 8, 9, 10 and 11 onward are read from one open store, which is closed
                    // once after all four loads.
                    loadSave(store, 8);
                    loadFlags(store, 9);
                    loadScores(store, 10);
                    loadMapStates(store, 11);
                    SaveManager.closeStore(store);
                    final GameScreen gameScreen = new GameScreen(this, graphics, stateLayer, backdrop, gameData);
                    BaseEntity.playEffect(5);
                    gameScreen.runGameLoop();
                    GameScreen.instance = null;
                    initLayers();
                    SoundManager.setPlaying(false, 0);
                    SoundManager.playMusic("2205001.mid", -1);
                    flashTitle();
                    break;
                }
                // Without a usable save, the message is redrawn until any key action is reported,
                // then control returns to the menu.
                waitForRelease(this);
                while (pollKeyAction() == 0) {
                    graphics.setColor(255, 0, 0);
                    graphics.drawString(GameText.recordMissing(), TitleScreen.offsetX + 88, TitleScreen.offsetY + 110, 65);
                    flushScreen();
                }
                return;
            }
            case 2: {
                this.showingDownload = true;
                while (this.showingDownload) {
                    graphics.setColor(0);
                    graphics.fillRect(TitleScreen.offsetX, TitleScreen.offsetY, 176, 220);
                    graphics.setColor(16777215);
                    Painter.drawImage(graphics, downloadBackground, TitleScreen.offsetX + 20, TitleScreen.offsetY + 10, 0);
                    // The highlight sits 14 pixels lower per row, 10 pixels below the area top,
                    // e.g. row 3 at offsetY + 52.
                    Painter.drawImage(graphics, stateImage, TitleScreen.offsetX, TitleScreen.offsetY + downloadIndex * 14 + 10, 0);
                    // The back image is placed at the bottom right of the play area with a 2-pixel
                    // margin.
                    Painter.drawImage(graphics, backImage, TitleScreen.offsetX + 176 - backImage.getWidth() - 2, TitleScreen.offsetY + 220 - backImage.getHeight() - 2, 0);
                    handleDownloadInput();
                    flushScreen();
                    sleep(100);
                }
                return;
            }
            case 3:
                // On success the app exits; if the request throws, control simply returns to the
                // menu.
                try {
                    RPGMIDlet.instance.platformRequest("http://portal.example/forward.jsp?from=kjavagame&bid=4");
                    RPGMIDlet.instance.exit();
                    return;
                } catch (Exception ex2) {
                    return;
                }
            case 4:
                // The options loop runs on this thread; the menu resumes when it returns.
                new OptionsScreen(this.stateLayer, this, this.graphics).runLoop();
                return;
            case 5:
                RPGMIDlet.instance.exit();
                break;
            default:
                break;
        }
    }

    /**
     * Up and down move downloadIndex within 0 to 10, 2048 closes the list, and FIRE builds the
     * request from the selected id plus the Brand and Term application properties, then exits. If
     * the request throws, the error is printed and the list stays open.
     */
    private void handleDownloadInput() {
        final int key = pollKeyAction();
        if (key == 2) {
            if (downloadIndex > 0) {
                --downloadIndex;
            } else {
                downloadIndex = 0;
            }
        }
        if (key == 64) {
            if (downloadIndex < 10) {
                ++downloadIndex;
            } else {
                downloadIndex = 10;
            }
        }
        if (key == 2048) {
            showingDownload = false;
        }
        if (key == 256) {
            try {
                final String brand = RPGMIDlet.instance.getAppProperty("Brand");
                final String series = RPGMIDlet.instance.getAppProperty("Term");
                final String url = "http://download.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=" + resourceIds[downloadIndex] + "&chargeMethod=S&feeType=F&brand=" + brand + "&series=" + series;
                RPGMIDlet.instance.platformRequest(url);
                showingDownload = false;
                RPGMIDlet.instance.exit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Every case does the same thing: show text frame menuIndex and place it, and the cursor just
     * left of selectLayer, menuIndex*12 pixels down, e.g. entry 3 at y 147 + 36 = 183. An index
     * outside 0 to 5 leaves both where they were.
     */
    private void updateCursor() {
        textLayer.setVisible(true);
        switch (menuIndex) {
            case 0: {
                textLayer.setFrame(menuIndex);
                stateLayer.setPosition(selectLayer.getX() - stateLayer.getWidth(), selectLayer.getY() + menuIndex * 12);
                textLayer.setPosition(selectLayer.getX(), selectLayer.getY());
                break;
            }
            case 1: {
                textLayer.setFrame(menuIndex);
                stateLayer.setPosition(selectLayer.getX() - stateLayer.getWidth(), selectLayer.getY() + menuIndex * 12);
                textLayer.setPosition(selectLayer.getX(), selectLayer.getY() + menuIndex * 12);
                break;
            }
            case 2: {
                textLayer.setFrame(menuIndex);
                stateLayer.setPosition(selectLayer.getX() - stateLayer.getWidth(), selectLayer.getY() + menuIndex * 12);
                textLayer.setPosition(selectLayer.getX(), selectLayer.getY() + menuIndex * 12);
                break;
            }
            case 3: {
                textLayer.setFrame(menuIndex);
                stateLayer.setPosition(selectLayer.getX() - stateLayer.getWidth(), selectLayer.getY() + menuIndex * 12);
                textLayer.setPosition(selectLayer.getX(), selectLayer.getY() + menuIndex * 12);
                break;
            }
            case 4: {
                textLayer.setFrame(menuIndex);
                stateLayer.setPosition(selectLayer.getX() - stateLayer.getWidth(), selectLayer.getY() + menuIndex * 12);
                textLayer.setPosition(selectLayer.getX(), selectLayer.getY() + menuIndex * 12);
                break;
            }
            case 5: {
                textLayer.setFrame(menuIndex);
                stateLayer.setPosition(selectLayer.getX() - stateLayer.getWidth(), selectLayer.getY() + menuIndex * 12);
                textLayer.setPosition(selectLayer.getX(), selectLayer.getY() + menuIndex * 12);
                break;
            }
        }
        // The sway is applied after positioning, so the cursor sits one pixel off its base,
        // alternating right and left each frame.
        if (swayFlip) {
            swayFlip = false;
            stateLayer.move(1, 0);
        } else {
            swayFlip = true;
            stateLayer.move(-1, 0);
        }
    }

    /**
     * Replaces the inventory, game data and game state, so both game paths in onSelect start from
     * fresh objects.
     */
    private void initGame() {
        GameFlags.enabled = false;
        RPGMIDlet.instance.inventory = new Inventory();
        this.gameData = new SpriteData();
        RPGMIDlet.instance.gameState = new GameState();
        RPGMIDlet.instance.gameState.start(1);
    }

    /**
     * Drops the menu references so System.gc can reclaim them; stateLayer and frameImage are kept
     * because GameScreen and drawFrame still use them.
     */
    private void releaseResources() {
        this.layerManager = null;
        this.titleLayer = null;
        this.selectLayer = null;
        this.textLayer = null;
        this.pushKeyLayer = null;
        this.goldSprite = null;
        this.frameIndex = null;
        this.fallSpeed = null;
        this.speedX = null;
        this.posX = null;
        this.posY = null;
        this.transform = null;
        this.downloadBackground = null;
        this.stateImage = null;
        this.backImage = null;
        System.gc();
    }

    /**
     * Draws five frames; frame i applies the overlay 5 - i times, so the first frame gets five
     * passes and the last gets one.
     */
    private void flashTitle() {
        BaseEntity.fillPixels(this.backdrop, 0);
        this.titleLayer.setPosition(TitleScreen.offsetX, TitleScreen.offsetY);
        for (int i = 0; i < 5; ++i) {
            drawFrame(this.graphics);
            this.titleLayer.paint(this.graphics);
            for (int j = i; j < 5; ++j) {
                BaseEntity.drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, this.graphics, this.backdrop);
            }
            this.flushScreen();
            sleep(100);
        }
        // The layer goes back to 0,0 because LayerManager adds the offsets itself when it paints.
        this.titleLayer.setPosition(0, 0);
    }

    // record 8 holds the save header
    private void loadSave(final RecordStore recordStore, final int recordId) {
        // Fields are read in write order: a UTF sprite name, an int map id, five bytes, then a UTF
        // music name. If reading fails partway, whatever the new SaveRecord holds for the rest is
        // still copied into gameData.
        final SaveRecord saveRecord = new SaveRecord();
        try {
            final byte[] record = recordStore.getRecord(8);
            try {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                saveRecord.spriteName = dataInputStream.readUTF();
                saveRecord.mapId = dataInputStream.readInt();
                saveRecord.tileX = dataInputStream.readByte();
                saveRecord.tileY = dataInputStream.readByte();
                saveRecord.direction = dataInputStream.readByte();
                saveRecord.speed = dataInputStream.readByte();
                saveRecord.delay = dataInputStream.readByte();
                saveRecord.music = dataInputStream.readUTF();
                dataInputStream.close();
                byteArrayInputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.gameData.playerSprite = saveRecord.spriteName;
            this.gameData.direction = saveRecord.direction;
            this.gameData.mapId = saveRecord.mapId;
            this.gameData.tileX = saveRecord.tileX;
            this.gameData.tileY = saveRecord.tileY;
            this.gameData.speed = saveRecord.speed;
            this.gameData.delay = saveRecord.delay;
            SoundManager.currentMusic = saveRecord.music;
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads one byte per flag from record 9; a zero byte sets a flag only if its index appears in
     * carriedFlags, e.g. a zero at index 3 sets flags[3] only when 3 is carried. This opens and
     * closes its own store.
     */
    private void loadProgress() {
        final RecordStore store = this.recordHelper.openSaveStore();
        try {
            final byte[] record = store.getRecord(9);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int i = 0; i < this.gameData.flags.length; ++i) {
                if (dataInputStream.readByte() == 0) {
                    for (int j = 0; j < this.gameData.carriedFlags.length; ++j) {
                        if (i == this.gameData.carriedFlags[j]) {
                            this.gameData.flags[i] = true;
                        }
                    }
                }
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SaveManager.closeStore(store);
    }

    /**
     * Same record layout as loadProgress, but every flag whose byte is zero is set; nonzero bytes
     * leave a flag as it was rather than clearing it.
     */
    private void loadFlags(final RecordStore recordStore, final int recordId) {
        try {
            final byte[] record = recordStore.getRecord(9);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int i = 0; i < this.gameData.flags.length; ++i) {
                if (dataInputStream.readByte() == 0) {
                    this.gameData.flags[i] = true;
                }
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One int per spans entry; a record that is too short throws at end of stream, the error is
     * printed, and later entries stay unchanged.
     */
    private void loadScores(final RecordStore recordStore, final int recordId) {
        try {
            final byte[] record = recordStore.getRecord(10);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int i = 0; i < this.gameData.spans.length; ++i) {
                final int value = dataInputStream.readInt();
                this.gameData.spans[i] = value;
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // buffers are stored one per record, starting at record 11
    private void loadMapStates(final RecordStore recordStore, final int recordId) {
        // stored counts only the maps that have a state buffer, so those maps read consecutive
        // records: with buffers for maps 0 and 2 they read records 11 and 12. Bytes are copied
        // into the existing buffer up to its length.
        int stored = 0;
        try {
            for (int i = 0; i < this.gameData.mapIds.length; ++i) {
                final byte[] state;
                if ((state = this.gameData.mapState(this.gameData.mapIds[i])) != null) {
                    final byte[] record = recordStore.getRecord(stored + 11);
                    for (int j = 0; j < state.length; ++j) {
                        state[j] = record[j];
                    }
                    ++stored;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports the SpriteData size rather than the platform's; run uses these to clear the screen
     * each frame.
     */
    public final int getWidth() {
        return SpriteData.screenWidth;
    }

    public final int getHeight() {
        return SpriteData.screenHeight;
    }

    /**
     * Does nothing on screens where initLayers loaded no frame.
     */
    public static void drawFrame(final Graphics graphics) {
        if (TitleScreen.frameImage != null) {
            Painter.drawImage(graphics, TitleScreen.frameImage, 0, 0, 0);
        }
    }

    public static Image loadImage(final String path) {
        try {
            return Image.createImage(path);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Each frame is the image divided by columns and rows, e.g. the text sheet cut 1 by 6 gives
     * six stacked frames, one per menu entry.
     */
    private static TopLeftSprite loadLayer(final String path, final int columns, final int rows) {
        final Image image = loadImage(path);
        return new TopLeftSprite(image, image.getWidth() / columns, image.getHeight() / rows);
    }

    /**
     * Spins without sleeping until no action is reported; because polling clears FIRE, only a held
     * direction or one of the raw-code groups keeps it waiting.
     */
    public static void waitForRelease(final GameCanvas gameCanvas) {
        while (GameCanvas.pollKeyAction() != 0) {
        }
    }

    /**
     * Waits for release first, so an already held key does not count, then polls every 100 ms
     * until exactly that action value arrives.
     */
    public static void waitForKey(final GameCanvas gameCanvas, final int key) {
        waitForRelease(gameCanvas);
        while (GameCanvas.pollKeyAction() != key) {
            sleep(100);
        }
    }

    public static void sleep(final int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills only the centred 176x220 area, leaving the margins that drawFrame covers untouched.
     */
    public static void fillScreen(final Graphics graphics, final int color) {
        graphics.setColor(color);
        graphics.fillRect(TitleScreen.offsetX, TitleScreen.offsetY, 176, 220);
    }

    /**
     * Updates the in-memory settings, then rewrites record 1 without creating the store; if that
     * fails, the error is ignored and only the in-memory copy changes.
     */
    public static void saveSound(final boolean soundOn, final byte volume) {
        if (soundOn) {
            TitleScreen.soundSettings[0] = 1;
        } else {
            TitleScreen.soundSettings[0] = 0;
        }
        TitleScreen.soundSettings[1] = volume;
        try {
            final RecordStore recordStore = RecordStore.openRecordStore(TitleScreen.recordStoreName, false);
            recordStore.setRecord(1, TitleScreen.soundSettings, 0, TitleScreen.soundSettings.length);
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }
}
