/*
 * Shows a six-row settings menu and handles the sound toggle, volume, three scrolling text viewers
 * and leaving the menu. runLoop polls one key per pass, updates selectedIndex or the volume, and
 * then redraws. The selected index picks a row y, the cursor and menu sprites move there, and the
 * LayerManager paints them under the labels and the volume bar. Choosing a viewer row runs a
 * nested loop that owns the screen until select or back is pressed, after which the menu loop
 * resumes. Sound state and volume live in statics and are saved through TitleScreen.saveSound on
 * every change.
 */
package app.io;

import app.game.GameCanvas;
import app.game.GameText;
import app.game.SoundManager;
import app.game.TitleScreen;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SettingsScreen {
    /**
     * Rows are indexed 0..5; up wraps from 0 to 5, and down wraps from 5 to 0 through the modulo.
     */
    private int optionCount = 6;
    private int selectedIndex = 0;
    private Sprite menuSprite;
    private Sprite arrowSprite; // 翻页箭头
    
    private Sprite titleSprite;
    private Sprite cursorSprite;
    /**
     * Screen positions, before the offsets are added, where the text viewers draw their scroll
     * arrows.
     */
    private int upArrowX = 163, upArrowY = 35, downArrowX = 163, downArrowY = 209;

    private boolean running = true;

    private Graphics graphics;
    private TitleScreen canvas;
    /**
     * Starts at 0 and is recomputed from selectedIndex on every pass as 79 plus 18 per row.
     */
    private int cursorPosY; // 指向光标位置
    private LayerManager layers = new LayerManager();
    private VolumeControl volumeControl;
    /**
     * Kept within 0..100 by the VolumeControl read-back or by the explicit clamps, and saved as a
     * byte.
     */
    public static int volume = 80;

    /**
     * Acceleration counters for left and right presses on the volume row; each is reset only when
     * the opposite direction is pressed.
     */
    private int volumeDownStep = 0, volumeUpStep = 0;

    private String toggleLabel = GameText.music();
    private String volumeLabel = GameText.volumeLabel();
    private String serviceLabel = GameText.serviceInfo();
    private String creditsLabel = GameText.creditsLabel();
    private String helpLabel = GameText.helpLabel();
    private String backLabel = GameText.backToMenu();
    public static boolean soundOn = true;
    private Image backImage;
    
    SettingsScreen(Sprite menuSprite,
                   TitleScreen canvas,
                   Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.menuSprite = menuSprite;
        // Without a music player there is no VolumeControl, and volume changes only adjust and
        // save the number.
        if(SoundManager.musicPlayer != null)
            this.volumeControl = (VolumeControl)SoundManager.musicPlayer.getControl("VolumeControl");
        TitleScreen.waitForRelease(this.canvas);
        this.initSprites();
    }

    private void initSprites() {
        try {
            Image titleImage = Image.createImage("/images/title/saveupdata.png");
            this.titleSprite = new Sprite(titleImage);
            Image cursorImage = Image.createImage("/images/title/systemcursor.png");
            this.cursorSprite = new Sprite(cursorImage);
            this.arrowSprite = new Sprite(Image.createImage("/images/transaction/arrow.png"), 11, 7);
            // The view window matches the 176 by 220 screen; the offsets are applied when the
            // layers are painted.
            this.layers.setViewWindow(0, 0, 176, 220);
            this.layers.append(this.menuSprite);
            this.layers.append(this.cursorSprite);
            this.layers.append(this.titleSprite);
            // These positions use cursorPosY before runLoop has set it; every pass moves both
            // sprites again.
            this.cursorSprite.setPosition(0, this.cursorPosY);
            this.menuSprite.setPosition(20, this.cursorPosY + 2);
            this.backImage = Image.createImage("/images/service/back.png");
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public final void runLoop() {
        // Each pass handles one key, redraws the full menu and sleeps 100 ms; the loop ends only
        // when row 5 is chosen.
        while(this.running) {
            int key;

            switch(key = GameCanvas.pollKeyAction()) {
            case 2: // 上
                if(--this.selectedIndex < 0) this.selectedIndex = this.optionCount - 1;
                break;
            case 64: // 下
                this.selectedIndex = (this.selectedIndex + 1) % this.optionCount;
                break;
            case 4: // 左: 音量
                // Left and right act only on the volume row.
                if(this.selectedIndex == 1) {
                    this.volumeUpStep = 0;

                    // Example: starting from 80, three left presses in a row give 79, 77 and 74.
                    this.volume -= ++volumeDownStep;
                    if(this.volumeControl != null) {
                        // VolumeControl.setLevel clamps to 0..100, and getLevel reads back the
                        // level actually applied, so volume follows the player; the clamp below
                        // covers the case with no control.
                        this.volumeControl.setLevel(this.volume);
                        this.volume = this.volumeControl.getLevel();
                    }
                    if(this.volume < 0) this.volume = 0;

                    // The byte cast keeps the value intact because volume lies within 0..100 at
                    // this point.
                    TitleScreen.saveSound(soundOn, (byte)this.volume);
                }
                break;
            case 32: // 右: 音量
                if(this.selectedIndex == 1) {
                    this.volumeDownStep = 0;

                    this.volume += ++volumeUpStep;
                    if(this.volumeControl != null) {
                        this.volumeControl.setLevel(this.volume);
                        this.volume = this.volumeControl.getLevel();
                    }
                    if(this.volume > 100) this.volume = 100;

                    TitleScreen.saveSound(soundOn, (byte)this.volume);
                }
                break;
            case 256: // 选项处理
                switch(this.selectedIndex) {
                case 0: // 声音开关
                    // The flipped value is passed on, which also saves it and starts or stops the
                    // music.
                    setSound(soundOn = !soundOn);
                    break;
                case 2:
                    String[] lines;

                    // colorPalette must have at least as many entries as keyHelp has lines,
                    // because colors[i] is read for each drawn line.
                    String[] help = GameText.keyHelp();
                    int[] colors = GameText.colorPalette();

                    lines = help;
                    
                    while(GameCanvas.pollKeyAction() != 0);
                    
                        // The drain just before waits until no key is reported, so the select
                        // press that opened the viewer does not close it at once.
                        int topLine = 0;
                        int lineHeight = TitleScreen.lineHeight;
                        int lineCount = lines.length; // 列表项目
                        // Example: with a lineHeight of 16, 185 / 16 gives 11 visible lines, or
                        // fewer if the text is shorter.
                        int visibleLines = Math.min(185 / lineHeight, lineCount); // 可见行数
                        int i;
                        boolean showing = true;
                        this.titleSprite.setPosition(TitleScreen.offsetX, TitleScreen.offsetY);

                        while(showing) {
                            int k = GameCanvas.pollKeyAction();
                            // The title image is painted first on each pass, as the backdrop that
                            // covers the previous frame.
                            this.titleSprite.paint(this.graphics);

                            switch(k) {
                            case 2:
                                --topLine;
                                if(topLine < 0) {
                                    topLine = 0;
                                }
                                break;
                            case 64:
                                ++topLine;
                                // Scrolling down stops once the last line is in view, so topLine
                                // never exceeds lineCount minus visibleLines.
                                if(topLine + visibleLines > lineCount) {
                                    --topLine;
                                }
                                break;
                            case 256:
                                showing = false;
                                break;
                            case 2048:
                                showing = false;
                            }

                            int j = 0;

                            // Drawing runs from topLine to the last line, and each line takes its
                            // color from the palette entry with the same index.
                            for(i = topLine; i < lineCount; ++i) {
                                this.graphics.setColor(colors[i]);
                                // Lines are centred by character count: with labelWidth 12, a
                                // 10-character line starts at (176 - 120) / 2 = 28, plus offsetX.
                                this.graphics.drawString(lines[i], (176 - lines[i].length() * TitleScreen.labelWidth) / 2 + TitleScreen.offsetX, lineHeight * j + TitleScreen.offsetY + 35, 0);
                                ++j;
                            }

                            // The down arrow (frame 1) shows while lines remain below; the up
                            // arrow (frame 0) shows once the view has scrolled.
                            if(topLine + visibleLines < lineCount) {
                                this.arrowSprite.setPosition(TitleScreen.offsetX + this.downArrowX, TitleScreen.offsetY + this.downArrowY);
                                this.arrowSprite.setFrame(1);
                                this.arrowSprite.paint(graphics);
                            }

                            if(topLine > 0) {
                                this.arrowSprite.setPosition(TitleScreen.offsetX + this.upArrowX, TitleScreen.offsetY + this.upArrowY);
                                this.arrowSprite.setFrame(0);
                                this.arrowSprite.paint(graphics);
                            }

                            // The frame image is drawn last, so it sits over the text and arrows.
                            if(TitleScreen.frameImage != null) this.graphics.drawImage(TitleScreen.frameImage,
                                                                                      0,
                                                                                      0,
                                                                                      0);
                            canvas.flushScreen();
                            
                            // The viewer waits 50 ms between passes, half the menu loop's delay.
                            TitleScreen.sleep(50);
                        }

                    break;
                case 3:
                    String[] publisherLines = GameText.publisherInfo();
                    // Row 3 uses the centred list viewer; row 4 below uses the left-aligned viewer
                    // with a back image.
                    showList(publisherLines);
                    break;
                case 4:
                    String[] aboutLines = GameText.aboutInfo();
                    showMessageList(aboutLines, 70);
                    break;
                case 5: // 退出
                    this.running = false;
                }
                
                while(GameCanvas.pollKeyAction() != 0);
            }
            // The drain just before keeps a held select key from retriggering; keyCode is then
            // cleared for the next pass.
            GameCanvas.keyCode = 0;
            // The viewers move titleSprite to the screen offsets to paint it directly, but
            // LayerManager adds the offsets itself, so the sprite goes back to 0,0 before the
            // layers are painted.
            this.titleSprite.setPosition(0, 0);

            // Example: selectedIndex 3 gives 79 + 3 * 18 = 133, the y of the fourth label.
            switch(this.selectedIndex) {
            case 0:
            	this.cursorPosY = 79; // 声音开关
                break;
            case 1:
            	this.cursorPosY = 97; // 音量控制
                break;
            case 2:
            	this.cursorPosY = 115;
                break;
            case 3:
            	this.cursorPosY = 133;
                break;
            case 4:
            	this.cursorPosY = 151;
                break;
            case 5:
            	this.cursorPosY = 169;
                break;
            }

            this.graphics.setColor(255, 255, 255);
            // The full screen is cleared before the layers and text are painted on each pass.
            this.graphics.fillRect(0, 0, 176, 220);
            this.cursorSprite.setPosition(0, this.cursorPosY);
            this.menuSprite.setPosition(20, this.cursorPosY + 2);
            this.layers.paint(this.graphics, TitleScreen.offsetX, TitleScreen.offsetY);

            // 绘制标签
            this.graphics.drawString(this.toggleLabel, 41 + TitleScreen.offsetX, 79 + TitleScreen.offsetY, 0);
            if(soundOn)
                this.graphics.drawString("ON",
                                         115 + TitleScreen.offsetX,
                                         79 + TitleScreen.offsetY,
                                         0);
            else
                this.graphics.drawString("OFF",
                                         115 + TitleScreen.offsetX,
                                         79 + TitleScreen.offsetY,
                                         0);
            this.graphics.drawString(this.volumeLabel,
                                     41 + TitleScreen.offsetX,
                                     97 + TitleScreen.offsetY,
                                     0);

            // 音量控制器
            this.graphics.setColor(4733454);
            this.graphics.drawRect(115 + TitleScreen.offsetX, 102 + TitleScreen.offsetY, 50, 7);
            this.graphics.setColor(5639951);
            this.graphics.fillRect(115 + TitleScreen.offsetX, 102 + TitleScreen.offsetY, 50, 7);
            this.graphics.setColor(15256174);
            // The filled part scales the 50-pixel bar by volume: 80 gives 40 pixels, and 0 gives
            // an empty bar.
            this.graphics.fillRect(115 + TitleScreen.offsetX, 102 + TitleScreen.offsetY, this.volume * 50 / 100, 7);

            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString(this.helpLabel, 41 + TitleScreen.offsetX, 115 + TitleScreen.offsetY, 0);
            this.graphics.drawString(this.creditsLabel, 41 + TitleScreen.offsetX, 133 + TitleScreen.offsetY, 0);
            this.graphics.drawString(this.serviceLabel, 41 + TitleScreen.offsetX, 151 + TitleScreen.offsetY, 0);
            this.graphics.drawString(this.backLabel, 41 + TitleScreen.offsetX, 169 + TitleScreen.offsetY, 0);

            // The frame goes on after all labels, and then the buffer is flushed.
            TitleScreen.drawFrame(graphics);
            canvas.flushScreen();

            TitleScreen.sleep(100);
        }
    }

    /**
     * A left-aligned scrolling viewer: lines start at x 5 and at y 40 plus the line offset, with a
     * back image in the bottom-right corner. It returns when select or back is pressed.
     */
    private void showMessageList(String[] lines, int lineSpacing) {

        
        while(GameCanvas.pollKeyAction() != 0);
        
            int topLine = 0;
            int lineHeight = TitleScreen.lineHeight;
            int lineCount = lines.length; // 列表项目
            int visibleLines = Math.min(185 / lineHeight, lineCount); // 可见行数
            int i;
            boolean showing = true;
            this.titleSprite.setPosition(TitleScreen.offsetX, TitleScreen.offsetY);

            while(showing) {
                int k = GameCanvas.pollKeyAction();
                this.titleSprite.paint(this.graphics);

                switch(k) {
                case 2:
                    --topLine;
                    if(topLine < 0) {
                        topLine = 0;
                    }
                    break;
                case 64:
                    ++topLine;
                    if(topLine + visibleLines > lineCount) {
                        --topLine;
                    }
                    break;
                case 256:
                    showing = false;
                    break;
                case 2048:
                    showing = false;
                }

                int j = 0;

                for(i = topLine; i < lineCount; ++i) {
                    this.graphics.drawString(lines[i], 5 + TitleScreen.offsetX, 30 + TitleScreen.lineHeight * j + TitleScreen.offsetY + 10, 0);
                    ++j;
                }

                if(topLine + visibleLines < lineCount) {
                    this.arrowSprite.setPosition(TitleScreen.offsetX + this.downArrowX, TitleScreen.offsetY + this.downArrowY);
                    this.arrowSprite.setFrame(1);
                    this.arrowSprite.paint(this.graphics);
                }

                if(topLine > 0) {
                    this.arrowSprite.setPosition(TitleScreen.offsetX + this.upArrowX, TitleScreen.offsetY + this.upArrowY);
                    this.arrowSprite.setFrame(0);
                    this.arrowSprite.paint(this.graphics);
                }

                // x is 176 minus the image width minus 1, so a 30-pixel-wide image sits at 145
                // plus offsetX.
                this.graphics.drawImage(this.backImage,
                                        TitleScreen.offsetX + 176 - this.backImage.getWidth() - 1,
                                        TitleScreen.offsetY + 220 - this.backImage.getHeight() - 2,
                                        0);
                TitleScreen.drawFrame(graphics);
                canvas.flushScreen();

                try   {
                    Thread.sleep(50L);
                } catch(Exception e) { }
            }
    }

    /**
     * A centred scrolling viewer with the same scroll limits and arrows as the others, but without
     * per-line colors or a back image; it returns on select or back.
     */
    private void showList(String[] lines) {

        while(GameCanvas.pollKeyAction() != 0);
        	
            int topLine = 0;
            int lineHeight = TitleScreen.lineHeight;
            int lineCount = lines.length; // 列表项目
            int visibleLines = Math.min(185 / lineHeight, lineCount); // 可见行数
            boolean showing = true;
            this.titleSprite.setPosition(TitleScreen.offsetX,
            		                   TitleScreen.offsetY);

            while(showing) {
                int key = GameCanvas.pollKeyAction();
                this.titleSprite.paint(this.graphics);

                switch(key) {
                case 2:
                    --topLine;
                    if(topLine < 0) {
                    	topLine = 0;
                    }
                    break;
                case 64:
                    ++topLine;
                    if(topLine + visibleLines > lineCount) {
                        --topLine;
                    }
                    break;
                case 256:
                	showing = false;
                    break;
                case 2048:
                	showing = false;
                }

                int offset = 0;

                for(int i = topLine; i < lineCount; ++i) {
                    this.graphics.drawString(lines[i],
                                             (176 - lines[i].length() * TitleScreen.labelWidth) / 2 + TitleScreen.offsetX,
                                             offset * lineHeight + TitleScreen.offsetY + 35,
                                             0);
                    offset++;
                }

                if(topLine + visibleLines < lineCount) {
                    this.arrowSprite.setPosition(TitleScreen.offsetX + this.downArrowX, TitleScreen.offsetY + this.downArrowY);
                    this.arrowSprite.setFrame(1);
                    this.arrowSprite.paint(this.graphics);
                }

                if(topLine > 0) {
                    this.arrowSprite.setPosition(TitleScreen.offsetX + this.upArrowX, TitleScreen.offsetY + this.upArrowY);
                    this.arrowSprite.setFrame(0);
                    this.arrowSprite.paint(this.graphics);
                }

                TitleScreen.drawFrame(this.graphics);
                this.canvas.flushScreen();
                
                try   {
                    Thread.sleep(50L);
                } catch(Exception e) { }
            }
    }

    /**
     * Saves the new state with the current volume before starting or stopping the music player.
     */
    public static void setSound(boolean on) {
        soundOn = on;
        TitleScreen.saveSound(on, (byte)volume);

        if(soundOn) SoundManager.setPlaying(true, -1);
        else        SoundManager.setPlaying(false, 0);
    }

    /**
     * Stores and saves the level. With a player, the level is applied through VolumeControl and
     * the clamped value is read back; without one, it is clamped to 0..100 by hand.
     */
    public static void setVolume(Player player, int level) {
        volume = level;
        TitleScreen.saveSound(soundOn, (byte)volume);
        if(player != null) {
            VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
            volumeControl.setLevel(volume);
            volume = volumeControl.getLevel();
        } else {
            if(level > 100) volume = 100;
            if(level < 0) volume = 0;
        }
    }

    public static int getVolume() {
        return volume;
    }
}
