package app.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/*
 * Options screen.
 * Allows toggling sound, adjusting volume, and viewing text pages.
 */
public final class OptionsScreen
{
    static public int volume = 30;
    static public boolean soundEnabled = true;
    private int itemCount = 6;
    private int selectedIndex = 0;
    private FrameSprite menuLayer;
    private FrameSprite titleLayer;
    private FrameSprite cursorLayer;
    private FrameSprite arrowLayer;
    private int arrowUpX = 163;
    private int arrowUpY = 35;
    private int arrowDownX = 163;
    private int arrowDownY = 209;

    private boolean running = true;
    private Graphics graphics;
    private Display2 display;
    private int cursorY;
    private LayerManager layers = new LayerManager();
    private VolumeControl volumeControl;
    private int repeatCount = 0;
    private int stepCount = 0;
    private String soundLabel = Strings.getSoundLabel();
    private String volumeLabel = Strings.getVolumeLabel();
    private String fifthLabel = Strings.getFifthLabel();
    private String fourthLabel = Strings.getFourthLabel();
    private String thirdLabel = Strings.getThirdLabel();
    private String sixthLabel = Strings.getSixthLabel();
    private Image backImage = null;

    // Constructor for the options screen.
    OptionsScreen(FrameSprite menuLayer, Display2 display, Graphics graphics)
    {
        this.display = display;
        this.graphics = graphics;
        this.menuLayer = menuLayer;

        // If a music player exists, bind its volume control.
        if(SoundManager.musicPlayer != null)
        {
            this.volumeControl = (VolumeControl)((Controllable)SoundManager.musicPlayer).getControl("VolumeControl");
        }

        Display2.register(this.display);
        this.initLayers();
    }

    // Creates and initializes all image layers for the options screen.
    private void initLayers()
    {
        try
        {
            // Create the title background.
            Image saveUpdateImage = Image.createImage("/images/title/saveupdata.png");
            this.titleLayer = new FrameSprite(saveUpdateImage);

            // Create the cursor layer.
            Image cursorImage = Image.createImage("/images/title/systemcursor.png");
            this.cursorLayer = new FrameSprite(cursorImage);

            // Create the scroll arrow layer.
            Image arrowImage = Image.createImage("/images/transaction/arrow.png");
            this.arrowLayer = new FrameSprite(arrowImage, 11, 7);

            this.layers.setViewWindow(0, 0, 176, 220);
            this.layers.append(this.menuLayer);
            this.layers.append(this.cursorLayer);
            this.layers.append(this.titleLayer);

            this.cursorLayer.setPosition(0, this.cursorY);
            this.menuLayer.setPosition(20, this.cursorY + 2);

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
            int key = Keys.pollKey();

            switch(key)
            {
                case 0x002:
                {
                    // UP arrow: move selection up.
                    this.selectedIndex = this.selectedIndex - 1;
                    if(this.selectedIndex < 0)
                    {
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

                        case 2:
                        {
                            // Display the colored text scroller.
                            String[] creditLines = Strings.getColoredLines();
                            int[] creditColors = Strings.getLineColors();
                            this.scrollList(creditLines, creditColors);
                        }
                        break;

                        case 3:
                        {
                            // Plain text scroller.
                            this.scrollList(Strings.getPageLines());
                        }
                        break;

                        case 4:
                        {
                            // Show message page.
                            this.showMessage(Strings.getMessageLines(), 6);
                        }
                        break;

                        case 5:
                        {
                            // Exit options.
                            this.running = false;
                        }
                        break;
                    }

                    // Wait for key release.
                    while(Keys.pollKey() != 0) {}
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
                        this.stepCount = 0;
                        this.repeatCount = this.repeatCount + 1;
                        volume = volume - this.repeatCount;

                        if(this.volumeControl != null)
                        {
                            this.volumeControl.setLevel(volume);
                            volume = this.volumeControl.getLevel();
                        }

                        if(volume < 0)
                        {
                            volume = 0;
                        }

                        Display2.saveSound(soundEnabled, (byte)volume);
                    }
                }
                break;

                case 0x020:
                {
                    // RIGHT arrow: increase volume.
                    if(this.selectedIndex == 1)
                    {
                        this.repeatCount = 0;
                        this.stepCount = this.stepCount + 1;
                        volume = volume + this.stepCount;

                        if(this.volumeControl != null)
                        {
                            this.volumeControl.setLevel(volume);
                            volume = this.volumeControl.getLevel();
                        }

                        if(volume > 100)
                        {
                            volume = 100;
                        }

                        Display2.saveSound(soundEnabled, (byte)volume);
                    }
                }
                break;
            }

            Keys.keyCode = 0;
            this.titleLayer.setPosition(0, 0);

            // Set cursor Y position based on which menu item is selected.
            switch(this.selectedIndex)
            {
                case 0: this.cursorY = 79;  break;
                case 1: this.cursorY = 97;  break;
                case 2: this.cursorY = 115; break;
                case 3: this.cursorY = 133; break;
                case 4: this.cursorY = 151; break;
                case 5: this.cursorY = 169; break;
            }

            // Draw white background.
            this.graphics.setColor(0xFF, 0xFF, 0xFF);
            this.graphics.fillRect(0, 0, 176, 220);

            this.cursorLayer.setPosition(0, this.cursorY);
            this.menuLayer.setPosition(20, this.cursorY + 2);

            this.layers.paint(this.graphics, Display2.originX, Display2.originY);

            // Draw menu item labels.
            this.graphics.drawString(this.soundLabel, 41 + Display2.originX, 79 + Display2.originY, 0);

            // Display current sound state: ON or OFF.
            if(soundEnabled)
            {
                this.graphics.drawString("ON", 115 + Display2.originX, 79 + Display2.originY, 0);
            }
            else
            {
                this.graphics.drawString("OFF", 115 + Display2.originX, 79 + Display2.originY, 0);
            }

            this.graphics.drawString(this.volumeLabel, 41 + Display2.originX, 97 + Display2.originY, 0);

            // Draw volume progress bar background.
            this.graphics.setColor(0x483A0E);
            this.graphics.drawRect(115 + Display2.originX, 102 + Display2.originY, 50, 7);
            this.graphics.setColor(0x560F0F);
            this.graphics.fillRect(115 + Display2.originX, 102 + Display2.originY, 50, 7);

            // Draw volume fill level.
            this.graphics.setColor(0xE8CA6E);
            this.graphics.fillRect(115 + Display2.originX, 102 + Display2.originY, volume * 50 / 100, 7);

            this.graphics.setColor(0xFF, 0xFF, 0xFF);
            this.graphics.drawString(this.thirdLabel, 41 + Display2.originX, 115 + Display2.originY, 0);
            this.graphics.drawString(this.fourthLabel, 41 + Display2.originX, 133 + Display2.originY, 0);
            this.graphics.drawString(this.fifthLabel, 41 + Display2.originX, 151 + Display2.originY, 0);
            this.graphics.drawString(this.sixthLabel, 41 + Display2.originX, 169 + Display2.originY, 0);

            Display2.flush(this.graphics);
            this.display.refresh();
            Display2.sleep(100);
        }
    }

    // Displays a simple message and waits for user acknowledgement.
    private void showMessage(String[] messageLines, int messageHeight)
    {
        // Drain any pending key presses.
        while(Keys.pollKey() != 0) {}

        boolean looping = true;
        this.titleLayer.setPosition(Display2.originX, Display2.originY);

        while(looping)
        {
            this.titleLayer.paint(this.graphics);

            int key = Keys.pollKey();
            switch(key)
            {
                case 0x100:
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
                this.graphics.drawString(messageLines[i], 5 + Display2.originX, 36 + Display2.lineHeight * yOffset + Display2.originY, 0);
                yOffset++;
            }

            // Draw back image in bottom-right corner.
            GraphicsUtil.drawImage(this.graphics, this.backImage, Display2.originX + 176 - this.backImage.getWidth() - 1, Display2.originY + 220 - this.backImage.getHeight() - 2, 0);

            Display2.flush(this.graphics);
            this.display.refresh();

            try { Thread.sleep(100L); } catch(Exception error) {}
        }
    }

    /*
     * Scrollable list viewer for text drawn in the current color.
     */
    private void scrollList(String[] lines)
    {
        while(Keys.pollKey() != 0) {}

        int scrollOffset = 0;
        int lineSpacing = Display2.lineHeight;
        int totalLines = lines.length;
        int visibleLines = Math.min(185 / lineSpacing, totalLines);
        boolean looping = true;

        this.titleLayer.setPosition(Display2.originX, Display2.originY);

        while(looping)
        {
            int key = Keys.pollKey();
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
            for(int i = scrollOffset; i < totalLines; i++)
            {
                this.graphics.drawString(lines[i], (176 - lines[i].length() * Display2.charWidth) / 2 + Display2.originX, renderY * lineSpacing + Display2.originY + 35, 0);
                renderY++;
            }

            // Draw down scroll arrow.
            if(scrollOffset + visibleLines < totalLines)
            {
                this.arrowLayer.setPosition(Display2.originX + this.arrowDownX, Display2.originY + this.arrowDownY);
                this.arrowLayer.setFrame(1);
                this.arrowLayer.paint(this.graphics);
            }

            // Draw up scroll arrow.
            if(scrollOffset > 0)
            {
                this.arrowLayer.setPosition(Display2.originX + this.arrowUpX, Display2.originY + this.arrowUpY);
                this.arrowLayer.setFrame(0);
                this.arrowLayer.paint(this.graphics);
            }

            Display2.flush(this.graphics);
            this.display.refresh();

            try { Thread.sleep(100L); } catch(Exception error) {}
        }
    }

    /*
     * Scrollable list viewer with a color per line.
     */
    private void scrollList(String[] lines, int[] colors)
    {
        while(Keys.pollKey() != 0) {}

        int scrollOffset = 0;
        int lineSpacing = Display2.lineHeight;
        int totalLines = lines.length;
        int visibleLines = Math.min(185 / lineSpacing, totalLines);
        boolean looping = true;

        this.titleLayer.setPosition(Display2.originX, Display2.originY);

        while(looping)
        {
            int key = Keys.pollKey();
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
                this.graphics.setColor(colors[i]);
                this.graphics.drawString(lines[i], (176 - lines[i].length() * Display2.charWidth) / 2 + Display2.originX, renderY * lineSpacing + Display2.originY + 35, 0);
                renderY++;
            }

            // Draw down scroll arrow.
            if(scrollOffset + visibleLines < totalLines)
            {
                this.arrowLayer.setPosition(Display2.originX + this.arrowDownX, Display2.originY + this.arrowDownY);
                this.arrowLayer.setFrame(1);
                this.arrowLayer.paint(this.graphics);
            }

            // Draw up scroll arrow.
            if(scrollOffset > 0)
            {
                this.arrowLayer.setPosition(Display2.originX + this.arrowUpX, Display2.originY + this.arrowUpY);
                this.arrowLayer.setFrame(0);
                this.arrowLayer.paint(this.graphics);
            }

            if(Display2.overlay != null)
            {
                GraphicsUtil.drawImage(this.graphics, Display2.overlay, 0, 0, 0);
            }

            ((Keys)this.display).refresh();
            Display2.sleep(100);
        }
    }

    public static void setSoundEnabled(boolean soundFlag)
    {
        soundEnabled = soundFlag;
        Display2.saveSound(soundEnabled, (byte)volume);

        if(soundEnabled)
        {
            SoundManager.play(SoundManager.titleMusic, -1);
        }
        else
        {
            SoundManager.stop();
        }
    }

    public static void applyVolume(Player player, int volumeLevel)
    {
        volume = volumeLevel;
        Display2.saveSound(soundEnabled, (byte)volume);

        if(player != null)
        {
            VolumeControl volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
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
    }

    public static int getVolume()
    {
        return volume;
    }
}
