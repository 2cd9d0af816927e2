/*
 * Shows a six-row settings menu on a 176x220 area shifted by TitleScreen's offsets, and runs a
 * blocking loop that polls keys and repaints about every 100 ms until the last row is chosen. Up
 * and down move a wrapping selection whose index sets the cursor height. Fire on a row toggles
 * sound, opens one of two scrolling text viewers or a message page, or leaves. Left and right on
 * the volume row change the shared static volume with a step that grows on repeated presses, push
 * it to the music player's VolumeControl when one was bound at construction, and save it. The
 * static members let other code set sound and volume without an instance.
 */
package app.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/*
 * Options screen.
 * Allows toggling sound, adjusting volume, and viewing text pages.
 */
public final class OptionsScreen
{
    /**
     * Shared volume level, kept within 0..100 by the handlers below and saved as a byte through
     * TitleScreen.saveSound; both the bar width and the VolumeControl read it.
     */
    static public int volume = 30;
    static public boolean soundEnabled = true;
    static public boolean vibrateOn = true;
    /**
     * Number of menu rows; the up/down wrap and the cursor table for rows 0 to 5 both rely on it
     * being 6.
     */
    private int itemCount = 6;
    private int selectedIndex = 0;
    private TopLeftSprite menuLayer;
    private TopLeftSprite titleLayer;
    private TopLeftSprite cursorLayer;
    private TopLeftSprite arrowLayer;
    /**
     * The scroll arrows sit at x 163 near the right edge, the up arrow at y 35 beside the first
     * text row and the down arrow at y 209 near the bottom.
     */
    private int arrowUpX = 163;
    private int arrowUpY = 35;
    private int arrowDownX = 163;
    private int arrowDownY = 209;

    /**
     * Cleared only by choosing row 5; runLoop returns once it is false.
     */
    private boolean running = true;
    private Graphics graphics;
    private TitleScreen display;
    /**
     * Stays 0 until the first pass of runLoop sets it from the selection, so initLayers places the
     * cursor at the top.
     */
    private int cursorY;
    private LayerManager layers = new LayerManager();
    private VolumeControl volumeControl;
    /**
     * Consecutive presses in one direction grow the step: from volume 30, three left presses use
     * steps 1, 2, 3 and give 29, 27, 24; a press the other way resets this counter to 0.
     */
    private int volumeDownStep = 0;
    private int volumeUpStep = 0;
    /**
     * Labels are fetched once, when the screen is built.
     */
    private String soundLabel = GameText.music();
    private String volumeLabel = GameText.volumeLabel();
    private String serviceLabel = GameText.serviceInfo();
    private String creditsLabel = GameText.creditsLabel();
    private String helpLabel = GameText.helpLabel();
    private String backLabel = GameText.backToMenu();
    private Image backImage = null;

    // Constructor for the options screen.
    public OptionsScreen(TopLeftSprite menuLayer, TitleScreen display, Graphics graphics)
    {
        this.display = display;
        this.graphics = graphics;
        this.menuLayer = menuLayer;

        // If a music player exists, bind its volume control.
        if(SoundManager.musicPlayer != null)
        {
            // Bound only if music exists at this moment; when it is null, left and right still
            // change and save the volume but no player is adjusted.
            this.volumeControl = (VolumeControl)SoundManager.musicPlayer.getControl("VolumeControl");
        }

        TitleScreen.waitForRelease(this.display);
        this.initLayers();
    }

    // Creates and initializes all image layers for the options screen.
    private void initLayers()
    {
        try
        {
            // Create the title background.
            Image saveUpdateImage = Image.createImage("/images/title/saveupdata.png");
            this.titleLayer = new TopLeftSprite(saveUpdateImage);

            // Create the cursor layer.
            Image cursorImage = Image.createImage("/images/title/systemcursor.png");
            this.cursorLayer = new TopLeftSprite(cursorImage);

            // Create the scroll arrow layer.
            Image arrowImage = Image.createImage("/images/transaction/arrow.png");
            // The arrow image is cut into 11x7 frames; the viewers use frame 0 for the up arrow
            // and frame 1 for the down arrow.
            this.arrowLayer = new TopLeftSprite(arrowImage, 11, 7);

            // The window covers the whole 176x220 area; paint later places it at
            // TitleScreen.offsetX/offsetY.
            this.layers.setViewWindow(0, 0, 176, 220);
            // LayerManager draws lower indexes in front, so this append order puts the menu
            // highlight above the cursor and leaves the title image underneath as background.
            this.layers.append(this.menuLayer);
            this.layers.append(this.cursorLayer);
            this.layers.append(this.titleLayer);

            this.cursorLayer.setPosition(0, this.cursorY);
            this.menuLayer.setPosition(20, this.cursorY + 2);

            // If an earlier image fails to load, the catch skips this and the other remaining
            // assignments, so those fields keep their previous values.
            this.backImage = Image.createImage("/images/service/back.png");
        }
        catch(IOException error)
        {
            error.printStackTrace();
        }
    }

    // Main loop for the options screen.
    public final void runLoop()
    {
        while(this.running)
        {
            // A result of 0 means no key; each case below matches one code.
            int key = GameCanvas.pollKeyAction();

            switch(key)
            {
                case 0x002:
                {
                    // UP arrow: move selection up.
                    this.selectedIndex = this.selectedIndex - 1;
                    if(this.selectedIndex < 0)
                    {
                        // Wraps from the first row to the last (0 to 5); DOWN wraps 5 back to 0
                        // through the modulo.
                        this.selectedIndex = this.itemCount - 1;
                    }
                }
                break;

                case 0x100:
                {
                    // FIRE button: select menu item.
                    switch(this.selectedIndex)
                    {
                        case 0:
                        {
                            // Toggle sound on/off.
                            setSoundEnabled(soundEnabled = !soundEnabled);
                        }
                        break;

                        // There is no case for row 1, so fire on the volume row does nothing; that
                        // row reacts only to left and right.
                        case 2:
                        {
                            // Display the colored text scroller.
                            String[] helpLines = GameText.keyHelp();
                            int[] helpColors = GameText.colorPalette();
                            // The colored viewer indexes helpColors by line number, so the palette
                            // needs at least as many entries as helpLines.
                            this.scrollList(helpLines, helpColors);
                        }
                        break;

                        case 3:
                        {
                            // Plain text scroller.
                            this.scrollList(GameText.publisherInfo());
                        }
                        break;

                        case 4:
                        {
                            // Show message page.
                            this.showMessage(GameText.aboutInfo(), 6);
                        }
                        break;

                        // The loop still finishes this pass and draws one more frame before the
                        // while test ends it.
                        case 5:
                        {
                            // Exit options.
                            this.running = false;
                        }
                        break;
                    }

                    // Wait for key release.
                    while(GameCanvas.pollKeyAction() != 0) {}
                }
                break;

                case 0x040:
                {
                    // DOWN arrow: move selection down.
                    this.selectedIndex = (this.selectedIndex + 1) % this.itemCount;
                }
                break;

                case 0x004:
                {
                    // LEFT arrow: decrease volume.
                    if(this.selectedIndex == 1)
                    {
                        // Resetting the opposite counter makes a change of direction start again
                        // at step 1.
                        this.volumeUpStep = 0;
                        this.volumeDownStep = this.volumeDownStep + 1;
                        volume = volume - this.volumeDownStep;

                        if(this.volumeControl != null)
                        {
                            // VolumeControl.setLevel clamps to 0..100 and getLevel reads back the
                            // level actually set, so with a player the value is already in range
                            // here.
                            this.volumeControl.setLevel(volume);
                            volume = this.volumeControl.getLevel();
                        }

                        // Without a player this is the only lower bound; for example volume 2 with
                        // step 4 gives -2, clamped to 0.
                        if(volume < 0)
                        {
                            volume = 0;
                        }

                        // Saved after every press; the byte cast keeps every value in 0..100
                        // intact.
                        TitleScreen.saveSound(soundEnabled, (byte)volume);
                    }
                }
                break;

                case 0x020:
                {
                    // RIGHT arrow: increase volume.
                    if(this.selectedIndex == 1)
                    {
                        this.volumeDownStep = 0;
                        this.volumeUpStep = this.volumeUpStep + 1;
                        volume = volume + this.volumeUpStep;

                        if(this.volumeControl != null)
                        {
                            this.volumeControl.setLevel(volume);
                            volume = this.volumeControl.getLevel();
                        }

                        // Without a player this is the only upper bound; for example 98 with step
                        // 5 gives 103, clamped to 100.
                        if(volume > 100)
                        {
                            volume = 100;
                        }

                        TitleScreen.saveSound(soundEnabled, (byte)volume);
                    }
                }
                break;
            }

            GameCanvas.keyCode = 0;
            this.titleLayer.setPosition(0, 0);

            // Set cursor Y position based on which menu item is selected.
            switch(this.selectedIndex)
            {
                // Rows are 18 px apart from 79, matching the label positions drawn below: y = 79 +
                // 18 * index.
                case 0: this.cursorY = 79;  break;
                case 1: this.cursorY = 97;  break;
                case 2: this.cursorY = 115; break;
                case 3: this.cursorY = 133; break;
                case 4: this.cursorY = 151; break;
                case 5: this.cursorY = 169; break;
            }

            // Draw white background.
            this.graphics.setColor(0xFF, 0xFF, 0xFF);
            // Filling the whole area first erases the previous frame before layers and text go on
            // top.
            this.graphics.fillRect(0, 0, 176, 220);

            this.cursorLayer.setPosition(0, this.cursorY);
            // The highlight sits 20 px right of the cursor and 2 px lower.
            this.menuLayer.setPosition(20, this.cursorY + 2);

            // The offset arguments place the view window's top left at the TitleScreen offsets, so
            // layer positions stay relative to the menu area.
            this.layers.paint(this.graphics, TitleScreen.offsetX, TitleScreen.offsetY);

            // Draw menu item labels.
            this.graphics.drawString(this.soundLabel, 41 + TitleScreen.offsetX, 79 + TitleScreen.offsetY, 0);

            // Display current sound state: ON or OFF.
            if(soundEnabled)
            {
                // ON and OFF at x 115 line up with the left edge of the volume bar.
                this.graphics.drawString("ON", 115 + TitleScreen.offsetX, 79 + TitleScreen.offsetY, 0);
            }
            else
            {
                this.graphics.drawString("OFF", 115 + TitleScreen.offsetX, 79 + TitleScreen.offsetY, 0);
            }

            this.graphics.drawString(this.volumeLabel, 41 + TitleScreen.offsetX, 97 + TitleScreen.offsetY, 0);

            // Draw volume progress bar background.
            this.graphics.setColor(0x483A0E);
            // Outline and fill share the same 50x7 box at (115, 102); the fill is drawn second and
            // covers the outline.
            this.graphics.drawRect(115 + TitleScreen.offsetX, 102 + TitleScreen.offsetY, 50, 7);
            this.graphics.setColor(0x560F0F);
            this.graphics.fillRect(115 + TitleScreen.offsetX, 102 + TitleScreen.offsetY, 50, 7);

            // Draw volume fill level.
            this.graphics.setColor(0xE8CA6E);
            // Scales 0..100 to 0..50 px with integer division; volume 30 fills 15 px and 55 fills
            // 27.
            this.graphics.fillRect(115 + TitleScreen.offsetX, 102 + TitleScreen.offsetY, volume * 50 / 100, 7);

            // Switches back to white for the remaining labels, since the bar left another color
            // set.
            this.graphics.setColor(0xFF, 0xFF, 0xFF);
            this.graphics.drawString(this.helpLabel, 41 + TitleScreen.offsetX, 115 + TitleScreen.offsetY, 0);
            this.graphics.drawString(this.creditsLabel, 41 + TitleScreen.offsetX, 133 + TitleScreen.offsetY, 0);
            this.graphics.drawString(this.serviceLabel, 41 + TitleScreen.offsetX, 151 + TitleScreen.offsetY, 0);
            this.graphics.drawString(this.backLabel, 41 + TitleScreen.offsetX, 169 + TitleScreen.offsetY, 0);

            TitleScreen.drawFrame(this.graphics);
            this.display.flushScreen();
            // Gives about ten passes per second.
            TitleScreen.sleep(100);
        }
    }

    // Displays a simple message and waits for user acknowledgement.
    public void showMessage(String[] messageLines, int messageHeight)
    {
        // Drain any pending key presses.
        while(GameCanvas.pollKeyAction() != 0) {}

        boolean looping = true;
        // titleLayer is painted directly here rather than through the LayerManager, so it needs
        // absolute coordinates that include the offsets.
        this.titleLayer.setPosition(TitleScreen.offsetX, TitleScreen.offsetY);

        while(looping)
        {
            this.titleLayer.paint(this.graphics);

            // The key is read after the background is painted, so even a closing key lets this
            // frame's text and image finish before the loop test.
            int key = GameCanvas.pollKeyAction();
            switch(key)
            {
                case 0x100:
                    // Fire and 0x800 both close the page; every other code is ignored.
                    looping = false;
                    break;

                case 0x800:
                    looping = false;
                    break;

                default:
                    break;
            }

            // Render message text.
            int yOffset = 0;
            for(int i = 0; i < messageLines.length; i++)
            {
                // Each line drops by TitleScreen.lineHeight from y 36; every line is drawn, with
                // no scrolling.
                this.graphics.drawString(messageLines[i], 5 + TitleScreen.offsetX, 36 + TitleScreen.lineHeight * yOffset + TitleScreen.offsetY, 0);
                yOffset++;
            }

            // Draw back image in bottom-right corner.
            Painter.drawImage(this.graphics, this.backImage, TitleScreen.offsetX + 176 - this.backImage.getWidth() - 1, TitleScreen.offsetY + 220 - this.backImage.getHeight() - 2, 0);

            TitleScreen.drawFrame(this.graphics);
            this.display.flushScreen();

            // An interrupted sleep is ignored and the loop goes on.
            try { Thread.sleep(100L); } catch(Exception error) {}
        }
    }

    /*
     * Scrollable list viewer for text drawn in the current color.
     */
    public void scrollList(String[] lines)
    {
        // Drains keys so one still held from the caller, such as the fire press that opened the
        // viewer, is not read as the first command.
        while(GameCanvas.pollKeyAction() != 0) {}

        int scrollOffset = 0;
        int lineSpacing = TitleScreen.lineHeight;
        int totalLines = lines.length;
        // Page size is how many rows fit in 185 px, capped at the line count; with lineHeight 16
        // that is 11 rows, so 20 lines let the offset reach 9.
        int visibleLines = Math.min(185 / lineSpacing, totalLines);
        boolean looping = true;

        this.titleLayer.setPosition(TitleScreen.offsetX, TitleScreen.offsetY);

        while(looping)
        {
            int key = GameCanvas.pollKeyAction();
            this.titleLayer.paint(this.graphics);

            switch(key)
            {
                case 0x002:
                {
                    // Scroll up.
                    scrollOffset--;
                    // Clamps at the top line.
                    if(scrollOffset < 0)
                    {
                        scrollOffset = 0;
                    }
                }
                break;

                case 0x040:
                {
                    // Scroll down.
                    scrollOffset++;
                    // Undoes the step if it would run past the last line, keeping the offset
                    // within 0..totalLines-visibleLines; when all lines fit, visibleLines equals
                    // totalLines and down never moves.
                    if(scrollOffset + visibleLines > totalLines)
                    {
                        scrollOffset--;
                    }
                }
                break;

                case 0x100:
                {
                    // Exit.
                    looping = false;
                }
                break;

                case 0x800:
                {
                    looping = false;
                }
                break;
            }

            // Render visible lines with scroll offset.
            int renderY = 0;
            // Draws from the offset to the end of the array, one row per line.
            for(int i = scrollOffset; i < totalLines; i++)
            {
                // Centers each line assuming every char is labelWidth wide: 10 chars at width 12
                // start at (176-120)/2 = 28; rows start at y 35.
                this.graphics.drawString(lines[i], (176 - lines[i].length() * TitleScreen.labelWidth) / 2 + TitleScreen.offsetX, renderY * lineSpacing + TitleScreen.offsetY + 35, 0);
                renderY++;
            }

            // Draw down scroll arrow.
            if(scrollOffset + visibleLines < totalLines)
            {
                // The down arrow shows only while lines remain below the page, and the up arrow
                // only when the offset is above 0.
                this.arrowLayer.setPosition(TitleScreen.offsetX + this.arrowDownX, TitleScreen.offsetY + this.arrowDownY);
                this.arrowLayer.setFrame(1);
                this.arrowLayer.paint(this.graphics);
            }

            // Draw up scroll arrow.
            if(scrollOffset > 0)
            {
                this.arrowLayer.setPosition(TitleScreen.offsetX + this.arrowUpX, TitleScreen.offsetY + this.arrowUpY);
                this.arrowLayer.setFrame(0);
                this.arrowLayer.paint(this.graphics);
            }

            TitleScreen.drawFrame(this.graphics);
            this.display.flushScreen();

            // An interrupted sleep is ignored and the loop goes on.
            try { Thread.sleep(100L); } catch(Exception error) {}
        }
    }

    /*
     * Scrollable list viewer with a color per line.
     */
    public void scrollList(String[] lines, int[] colors)
    {
        while(GameCanvas.pollKeyAction() != 0) {}

        int scrollOffset = 0;
        int lineSpacing = TitleScreen.lineHeight;
        int totalLines = lines.length;
        // Same page size rule as the plain viewer.
        int visibleLines = Math.min(185 / lineSpacing, totalLines);
        boolean looping = true;

        this.titleLayer.setPosition(TitleScreen.offsetX, TitleScreen.offsetY);

        while(looping)
        {
            int key = GameCanvas.pollKeyAction();
            this.titleLayer.paint(this.graphics);

            switch(key)
            {
                case 0x002:
                {
                    // Scroll up.
                    scrollOffset--;
                    if(scrollOffset < 0)
                    {
                        scrollOffset = 0;
                    }
                }
                break;

                case 0x100:
                {
                    // Exit.
                    looping = false;
                }
                break;

                case 0x800:
                {
                    looping = false;
                }
                break;

                case 0x040:
                {
                    // Scroll down.
                    scrollOffset++;
                    if(scrollOffset + visibleLines > totalLines)
                    {
                        scrollOffset--;
                    }
                }
                break;
            }

            // Render visible lines with scroll offset.
            int renderY = 0;
            for(int i = scrollOffset; i < totalLines; i++)
            {
                // colors must hold an entry for each index reached, so it needs at least
                // lines.length entries; values are 0xRRGGBB ints.
                this.graphics.setColor(colors[i]);
                this.graphics.drawString(lines[i], (176 - lines[i].length() * TitleScreen.labelWidth) / 2 + TitleScreen.offsetX, renderY * lineSpacing + TitleScreen.offsetY + 35, 0);
                renderY++;
            }

            // Draw down scroll arrow.
            if(scrollOffset + visibleLines < totalLines)
            {
                this.arrowLayer.setPosition(TitleScreen.offsetX + this.arrowDownX, TitleScreen.offsetY + this.arrowDownY);
                this.arrowLayer.setFrame(1);
                this.arrowLayer.paint(this.graphics);
            }

            // Draw up scroll arrow.
            if(scrollOffset > 0)
            {
                this.arrowLayer.setPosition(TitleScreen.offsetX + this.arrowUpX, TitleScreen.offsetY + this.arrowUpY);
                this.arrowLayer.setFrame(0);
                this.arrowLayer.paint(this.graphics);
            }

            // Unlike the plain viewer, this one draws TitleScreen.frameImage at 0,0 itself when it
            // is set, instead of calling drawFrame.
            if(TitleScreen.frameImage != null)
            {
                Painter.drawImage(this.graphics, TitleScreen.frameImage, 0, 0, 0);
            }

            this.display.flushScreen();
            // Same 100 ms pacing as the menu loop.
            TitleScreen.sleep(100);
        }
    }

    /**
     * Stores the flag, saves it with the current volume, then starts or stops music through
     * SoundManager; row 0 of the menu calls it with the toggled value.
     */
    public static void setSoundEnabled(boolean soundFlag)
    {
        soundEnabled = soundFlag;
        TitleScreen.saveSound(soundEnabled, (byte)volume);

        if(soundEnabled)
        {
            SoundManager.setPlaying(true, -1);
        }
        else
        {
            SoundManager.setPlaying(false, 0);
        }
    }

    /**
     * Sets the shared volume from outside the menu: with a player the level goes through its
     * VolumeControl and is read back, otherwise it is clamped to 0..100 here, e.g.
     * applyVolume(null, 150) stores 100; either way it is saved.
     */
    public static void applyVolume(Player player, int volumeLevel)
    {
        volume = volumeLevel;

        if(player != null)
        {
            VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
            volumeControl.setLevel(volume);
            volume = volumeControl.getLevel();
        }
        else
        {
            if(volumeLevel > 100)
            {
                volume = 100;
            }

            if(volumeLevel < 0)
            {
                volume = 0;
            }
        }
        TitleScreen.saveSound(soundEnabled, (byte)volume);
    }

    /**
     * Returns the shared level, which the setters above keep within 0..100.
     */
    public static int getVolume()
    {
        return volume;
    }
}
