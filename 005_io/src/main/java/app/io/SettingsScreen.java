package app.io;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SettingsScreen {
    private int optionCount = 6;
    private int selectedIndex = 0;
    private Sprite playerSprite;
    private Sprite menuSprite; // 翻页箭头
    
    private Sprite saveSprite;
    private Sprite cursorSprite;
    private int upArrowX = 163, upArrowY = 35, downArrowX = 163, downArrowY = 209;

    private boolean running = true;

    private Graphics graphics;
    private Renderer canvas;
    private int cursorPosY; // 指向光标位置
    private LayerManager layers = new LayerManager();
    private VolumeControl volumeControl;
    public static int volume = 80;

    private int pressCount = 0, repeatCount = 0;

    private String toggleLabel = Strings.soundLabel();
    private String volumeLabel = Strings.volumeLabel();
    private String itemLabel5 = Strings.itemLabel5();
    private String itemLabel4 = Strings.itemLabel4();
    private String itemLabel3 = Strings.itemLabel3();
    private String itemLabel6 = Strings.itemLabel6();
    public static boolean soundOn = true;
    private Image backImage;
    
    SettingsScreen(Sprite playerSprite,
                   Renderer canvas,
                   Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.playerSprite = playerSprite;
        if(SoundManager.musicPlayer != null)
            this.volumeControl = (VolumeControl)((Controllable)SoundManager.musicPlayer).getControl("VolumeControl");
        Renderer.register(this.canvas);
        this.initSprites();
    }

    private void initSprites() {
        try {
            Image saveBg = Image.createImage("/images/title/saveupdata.png");
            this.saveSprite = new Sprite(saveBg);
            Image cursorBg = Image.createImage("/images/title/systemcursor.png");
            this.cursorSprite = new Sprite(cursorBg);
            this.menuSprite = new Sprite(Image.createImage("/images/transaction/arrow.png"), 11, 7);
            this.layers.setViewWindow(0, 0, 176, 220);
            this.layers.append(this.playerSprite);
            this.layers.append(this.cursorSprite);
            this.layers.append(this.saveSprite);
            this.cursorSprite.setPosition(0, this.cursorPosY);
            this.playerSprite.setPosition(20, this.cursorPosY + 2);
            this.backImage = Image.createImage("/images/service/back.png");
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public final void runLoop() {
        while(this.running) {
            int key;

            switch(key = GameScreen.pollKeys()) {
            case 2: // 上
                if(--this.selectedIndex < 0) this.selectedIndex = this.optionCount - 1;
                break;
            case 64: // 下
                this.selectedIndex = (this.selectedIndex + 1) % this.optionCount;
                break;
            case 4: // 左: 音量
                if(this.selectedIndex == 1) {
                    this.repeatCount = 0;

                    this.volume -= ++pressCount;
                    if(this.volumeControl != null) {
                        this.volumeControl.setLevel(this.volume);
                        this.volume = this.volumeControl.getLevel();
                    }
                    if(this.volume < 0) this.volume = 0;

                    Renderer.saveVolume(soundOn, (byte)this.volume);
                }
                break;
            case 32: // 右: 音量
                if(this.selectedIndex == 1) {
                    this.pressCount = 0;

                    this.volume += ++repeatCount;
                    if(this.volumeControl != null) {
                        this.volumeControl.setLevel(this.volume);
                        this.volume = this.volumeControl.getLevel();
                    }
                    if(this.volume > 100) this.volume = 100;

                    Renderer.saveVolume(soundOn, (byte)this.volume);
                }
                break;
            case 256: // 选项处理
                switch(this.selectedIndex) {
                case 0: // 声音开关
                    setSound(soundOn = !soundOn);
                    break;
                case 2:
                    String[] inventoryItems;

                    String[] itemsList = Strings.menuItems();
                    int[] itemsColor = Strings.menuColors();

                    inventoryItems = itemsList;
                    
                    while(GameScreen.pollKeys() != 0);
                    
                        int menuSelect = 0;
                        int lineHeight = Renderer.lineHeight;
                        int menuSize = inventoryItems.length; // 列表项目
                        int textCount = Math.min(185 / lineHeight, menuSize); // 可见行数
                        int i;
                        boolean paintMenu = true;
                        this.saveSprite.setPosition(Renderer.offsetX, Renderer.offsetY);

                        while(paintMenu) {
                            int k = GameScreen.pollKeys();
                            this.saveSprite.paint(this.graphics);

                            switch(k) {
                            case 2:
                                --menuSelect;
                                if(menuSelect < 0) {
                                    menuSelect = 0;
                                }
                                break;
                            case 64:
                                ++menuSelect;
                                if(menuSelect + textCount > menuSize) {
                                    --menuSelect;
                                }
                                break;
                            case 256:
                                paintMenu = false;
                                break;
                            case 2048:
                                paintMenu = false;
                            }

                            int j = 0;

                            for(i = menuSelect; i < menuSize; ++i) {
                                this.graphics.setColor(itemsColor[i]);
                                this.graphics.drawString(inventoryItems[i], (176 - inventoryItems[i].length() * Renderer.charWidth) / 2 + Renderer.offsetX, lineHeight * j + Renderer.offsetY + 35, 0);
                                ++j;
                            }

                            if(menuSelect + textCount < menuSize) {
                                this.menuSprite.setPosition(Renderer.offsetX + this.downArrowX, Renderer.offsetY + this.downArrowY);
                                this.menuSprite.setFrame(1);
                                this.menuSprite.paint(graphics);
                            }

                            if(menuSelect > 0) {
                                this.menuSprite.setPosition(Renderer.offsetX + this.upArrowX, Renderer.offsetY + this.upArrowY);
                                this.menuSprite.setFrame(0);
                                this.menuSprite.paint(graphics);
                            }

                            if(Renderer.screenBuffer != null) this.graphics.drawImage(Renderer.screenBuffer,
                                                                                      0,
                                                                                      0,
                                                                                      0);
                            ((GameScreen) canvas).update();
                            
                            Renderer.delay(50);
                        }

                    break;
                case 3:
                    String[] areaInfo = Strings.helpLines();
                    showList(areaInfo);
                    break;
                case 4:
                    String[] storyText = Strings.messageLines();
                    showMessageList(storyText, 70);
                    break;
                case 5: // 退出
                    this.running = false;
                }
                
                while(GameScreen.pollKeys() != 0);
            }
            GameScreen.clearKeys();
            this.saveSprite.setPosition(0, 0);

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
            this.graphics.fillRect(0, 0, 176, 220);
            this.cursorSprite.setPosition(0, this.cursorPosY);
            this.playerSprite.setPosition(20, this.cursorPosY + 2);
            this.layers.paint(this.graphics, Renderer.offsetX, Renderer.offsetY);

            // 绘制标签
            this.graphics.drawString(this.toggleLabel, 41 + Renderer.offsetX, 79 + Renderer.offsetY, 0);
            if(soundOn)
                this.graphics.drawString("ON",
                                         115 + Renderer.offsetX,
                                         79 + Renderer.offsetY,
                                         0);
            else
                this.graphics.drawString("OFF",
                                         115 + Renderer.offsetX,
                                         79 + Renderer.offsetY,
                                         0);
            this.graphics.drawString(this.volumeLabel,
                                     41 + Renderer.offsetX,
                                     97 + Renderer.offsetY,
                                     0);

            // 音量控制器
            this.graphics.setColor(4733454);
            this.graphics.drawRect(115 + Renderer.offsetX, 102 + Renderer.offsetY, 50, 7);
            this.graphics.setColor(5639951);
            this.graphics.fillRect(115 + Renderer.offsetX, 102 + Renderer.offsetY, 50, 7);
            this.graphics.setColor(15256174);
            this.graphics.fillRect(115 + Renderer.offsetX, 102 + Renderer.offsetY, this.volume * 50 / 100, 7);

            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString(this.itemLabel3, 41 + Renderer.offsetX, 115 + Renderer.offsetY, 0);
            this.graphics.drawString(this.itemLabel4, 41 + Renderer.offsetX, 133 + Renderer.offsetY, 0);
            this.graphics.drawString(this.itemLabel5, 41 + Renderer.offsetX, 151 + Renderer.offsetY, 0);
            this.graphics.drawString(this.itemLabel6, 41 + Renderer.offsetX, 169 + Renderer.offsetY, 0);

            Renderer.flush(graphics);
            ((GameScreen) canvas).update();

            Renderer.delay(100);
        }
    }

    private void showMessageList(String[] inventoryItems, int lineSpacing) {
        String[] itemsList = inventoryItems;

        
        while(GameScreen.pollKeys() != 0);
        
            int menuSelect = 0;
            int lineHeight = Renderer.lineHeight;
            int menuSize = itemsList.length; // 列表项目
            int textCount = Math.min(185 / lineHeight, menuSize); // 可见行数
            int i;
            boolean paintMenu = true;
            this.saveSprite.setPosition(Renderer.offsetX, Renderer.offsetY);

            while(paintMenu) {
                int k = GameScreen.pollKeys();
                this.saveSprite.paint(this.graphics);

                switch(k) {
                case 2:
                    --menuSelect;
                    if(menuSelect < 0) {
                        menuSelect = 0;
                    }
                    break;
                case 64:
                    ++menuSelect;
                    if(menuSelect + textCount > menuSize) {
                        --menuSelect;
                    }
                    break;
                case 256:
                    paintMenu = false;
                    break;
                case 2048:
                    paintMenu = false;
                }

                int j = 0;

                for(i = menuSelect; i < menuSize; ++i) {
                    this.graphics.drawString(itemsList[i], 5 + Renderer.offsetX, 30 + Renderer.lineHeight * j + Renderer.offsetY + 10, 0);
                    ++j;
                }

                if(menuSelect + textCount < menuSize) {
                    this.menuSprite.setPosition(Renderer.offsetX + this.downArrowX, Renderer.offsetY + this.downArrowY);
                    this.menuSprite.setFrame(1);
                    this.menuSprite.paint(this.graphics);
                }

                if(menuSelect > 0) {
                    this.menuSprite.setPosition(Renderer.offsetX + this.upArrowX, Renderer.offsetY + this.upArrowY);
                    this.menuSprite.setFrame(0);
                    this.menuSprite.paint(this.graphics);
                }

                this.graphics.drawImage(this.backImage,
                                        Renderer.offsetX + 176 - this.backImage.getWidth() - 1,
                                        Renderer.offsetY + 220 - this.backImage.getHeight() - 2,
                                        0);
                Renderer.flush(graphics);
                ((GameScreen) canvas).update();

                try   {
                    Thread.sleep(50L);
                } catch(Exception e) { }
            }
    }

    private void showList(String[] inventoryItems) {
        String[] itemsCopy = inventoryItems;

        while(GameScreen.pollKeys() != 0);
        	
            int selIndex = 0;
            int lineHeight = Renderer.lineHeight;
            int totalItems = itemsCopy.length; // 列表项目
            int visibleItems = Math.min(185 / lineHeight, totalItems); // 可见行数
            boolean menuActive = true;
            this.saveSprite.setPosition(Renderer.offsetX,
            		                   Renderer.offsetY);

            while(menuActive) {
                int key = GameScreen.pollKeys();
                this.saveSprite.paint(this.graphics);

                switch(key) {
                case 2:
                    --selIndex;
                    if(selIndex < 0) {
                    	selIndex = 0;
                    }
                    break;
                case 64:
                    ++selIndex;
                    if(selIndex + visibleItems > totalItems) {
                        --selIndex;
                    }
                    break;
                case 256:
                	menuActive = false;
                    break;
                case 2048:
                	menuActive = false;
                }

                int offset = 0;

                for(int i = selIndex; i < totalItems; ++i) {
                    this.graphics.drawString(itemsCopy[i],
                                             (176 - itemsCopy[i].length() * Renderer.charWidth) / 2 + Renderer.offsetX,
                                             offset * lineHeight + Renderer.offsetY + 35,
                                             0);
                    offset++;
                }

                if(selIndex + visibleItems < totalItems) {
                    this.menuSprite.setPosition(Renderer.offsetX + this.downArrowX, Renderer.offsetY + this.downArrowY);
                    this.menuSprite.setFrame(1);
                    this.menuSprite.paint(this.graphics);
                }

                if(selIndex > 0) {
                    this.menuSprite.setPosition(Renderer.offsetX + this.upArrowX, Renderer.offsetY + this.upArrowY);
                    this.menuSprite.setFrame(0);
                    this.menuSprite.paint(this.graphics);
                }

                Renderer.flush(this.graphics);
                ((GameScreen) this.canvas).update();
                
                try   {
                    Thread.sleep(50L);
                } catch(Exception e) { }
            }
    }

    public static void setSound(boolean on) {
        soundOn = on;
        Renderer.saveVolume(on, (byte)volume);

        if(soundOn) SoundManager.play(SoundManager.musicTrack, -1);
        else        SoundManager.stop();
    }

    public static void setVolume(Player player, int level) {
        volume = level;
        Renderer.saveVolume(soundOn, (byte)volume);
        if(player != null) {
            VolumeControl volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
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
