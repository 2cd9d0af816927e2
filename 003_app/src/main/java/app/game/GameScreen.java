package app.game;

import current.RPGMIDlet;
import save.SaveManager;

import app.ui.CharacterInfoScreen;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen {
   public static GameScreen instance;
   boolean redraw;
   int baseY = 58;
   int lineHeight = 60;
   int spacing = 39;
   public int alphaMask = 1879048192;
   public boolean paused = false;
   private boolean running = true;
   public SpriteData settings;
   public SoundManager map;
   public Player2 player;
   public Graphics graphics;
   public GameCanvas input;
   Image speakFrame;
   Image speakWait;
   int textTop;
   int row1Y;
   int row2Y;
   int row3Y;
   boolean active = true;
   Hashtable imageCache = new Hashtable();
   public int offsetX;
   public int offsetY;
   TopLeftSprite cursor;
   boolean followPlayer = true;
   boolean canPause = true;
   int[] overlayTiles;
   int[] backdrop;
   LayerManager layers;
   int layerY;
   int layerX;
   public TopLeftSprite effectSprite;
   public int[] effectFrames;
   public boolean effectActive;
   int effectTick;
   public int effectX;
   public int effectY;
   int weatherType;
   int weatherCount;
   TopLeftSprite sparkSprite;
   TopLeftSprite snowSprite;
   int[] frames;
   float[] driftSpeed;
   int[] fallSpeed;
   int[] posX;
   int[] posY;
   int baseFallSpeed;
   public TopLeftSprite menuSprite;
   public DataInputStream textStream;
   private TopLeftSprite goldSprite;
   private int[] transforms;
   private int frameTime;
   private Image meImage;

   GameScreen(GameCanvas input, Graphics graphics, TopLeftSprite menuSprite, int[] backdrop, SpriteData settings) {
      // PNG signature and IEND chunk bytes
      byte[] pngHeader = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
      byte[] pngTrailer = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
      instance = this;
      this.input = input;
      this.graphics = graphics;
      this.menuSprite = menuSprite;
      this.backdrop = backdrop;
      this.settings = settings;
      GameScreen self = this;
      TitleScreen.fillScreen(this.graphics, 0);
      self.input.flushScreen();
      Character.goldSprite = TitleScreen.loadImage("/images/man/manempty.png");
      self.speakFrame = TitleScreen.loadImage("/images/title/speakframe.png");
      self.speakWait = TitleScreen.loadImage("/images/title/speakwait.png");
      self.layoutRows(0);
      self.textStream = self.openTextStream(self.settings.counter);
      self.map = new SoundManager(self.settings.counter);
      self.map.info = self.settings.bufferAt(self.settings.counter);
      SoundManager loadedMap = self.map;
      self.player = new Player2(loadedMap, self.settings.label);
      self.player.setFrame(self.settings.type);
      self.player.initSpeed(self.settings.loopCount);
      self.player.speed = self.settings.loopCount;
      self.player.delay = self.settings.repeatCount;
      self.player.setLocation(self.settings.frameDelay, self.settings.frameCount);
      self.player.setTilePosition((int)self.settings.frameDelay, (int)self.settings.frameCount);
      self.player.setDirection((int)self.settings.type);
      self.updateView();
      self.updateEntities();
      SoundManager.playMusic(SoundManager.soundSetting, -1);

      try {
         self.textStream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      self.textStream = null;

      try {
         self.meImage = Image.createImage("/images/service/me.png");
      } catch (Exception e) {
      }
   }

   final DataInputStream openTextStream(int id) {
      return new DataInputStream(this.getClass().getResourceAsStream((new StringBuffer()).append("/text/").append(id).toString()));
   }

   final void layoutRows(int position) {
      this.textTop = TitleScreen.offsetY;
      switch(position) {
      case 0:
         this.textTop = TitleScreen.offsetY;
         break;
      case 1:
         this.textTop = (220 - this.speakFrame.getHeight()) / 2 + TitleScreen.offsetY;
         break;
      case 2:
         this.textTop = 220 + TitleScreen.offsetY - this.speakFrame.getHeight();
      }

      this.row1Y = 0 * TitleScreen.lineHeight + 5 + this.textTop;
      this.row2Y = 1 * TitleScreen.lineHeight + 5 + this.textTop;
      this.row3Y = 2 * TitleScreen.lineHeight + 5 + this.textTop;
   }

   final void render() {
      TitleScreen.fillScreen(this.graphics, 16777215);
      this.paintWorld();
      Painter.drawImage(this.graphics, this.meImage, 2 + TitleScreen.offsetX, TitleScreen.offsetY + 220 - this.meImage.getHeight() - 2, 0);
      this.input.flushScreen();
   }

   public final void paintWorld() {
      try {
         SoundManager world = this.map;
         Graphics g = this.graphics;
         int viewX = this.offsetX;
         int viewY = this.offsetY;
         int x = viewX;
         Graphics target = g;
         SoundManager current = world;

         int index;
         // advance the animated tiles of each layer
         for(index = 0; index < current.animsA.length; ++index) {
            if (current.animsA[index][5] >= current.animsA[index][4]) {
               current.animsA[index][5] = 0;
               current.layer1.setAnimatedTile(-(index + 1), current.animsA[index][current.animsA[index][6]]);
               int[] anim = current.animsA[index];
               anim[6]++;
               if (current.animsA[index][6] > 3) {
                  current.animsA[index][6] = 0;
               }
            } else {
               int[] anim = current.animsA[index];
               ++anim[5];
            }
         }

         for(index = 0; index < current.animsB.length; ++index) {
            if (current.animsB[index][5] >= current.animsB[index][4]) {
               current.animsB[index][5] = 0;
               current.layer2.setAnimatedTile(-(index + 1), current.animsB[index][current.animsB[index][6]]);
               int[] anim = current.animsB[index];
               anim[6]++;
               if (current.animsB[index][6] > 3) {
                  current.animsB[index][6] = 0;
               }
            } else {
               int[] anim = current.animsB[index];
               ++anim[5];
            }
         }

         for(index = 0; index < current.animsC.length; ++index) {
            if (current.animsC[index][5] >= current.animsC[index][4]) {
               current.animsC[index][5] = 0;
               current.layer3.setAnimatedTile(-(index + 1), current.animsC[index][current.animsC[index][6]]);
               int[] anim = current.animsC[index];
               anim[6]++;
               if (current.animsC[index][6] > 3) {
                  current.animsC[index][6] = 0;
               }
            } else {
               int[] anim = current.animsC[index];
               ++anim[5];
            }
         }

         SoundManager.updateSprites(current.sprites1);
         SoundManager.updateSprites(current.sprites2);
         SoundManager.updateSprites(current.sprites3);
         current.layer1.setPosition(x, viewY);
         current.layer1.paint(target);

         Layer sprite;
         int spriteX;
         int spriteY;
         for(index = 0; index < current.sprites1.size(); ++index) {
            sprite = (Character)current.sprites1.elementAt(index);
            spriteX = sprite.getX();
            spriteY = sprite.getY();
            sprite.setPosition(x + spriteX, viewY + spriteY);
            ((Sprite)sprite).paint(target);
            sprite.setPosition(spriteX, spriteY);
         }

         current.layer2.setPosition(x, viewY);
         current.layer2.paint(target);

         for(index = 0; index < current.sprites2.size(); ++index) {
            sprite = (Character)current.sprites2.elementAt(index);
            spriteX = sprite.getX();
            spriteY = sprite.getY();
            sprite.setPosition(x + spriteX, viewY + spriteY);
            ((Sprite)sprite).paint(target);
            sprite.setPosition(spriteX, spriteY);
         }

         current.layer3.setPosition(x, viewY);
         current.layer3.paint(target);

         for(index = 0; index < current.sprites3.size(); ++index) {
            sprite = (Character)current.sprites3.elementAt(index);
            spriteX = sprite.getX();
            spriteY = sprite.getY();
            sprite.setPosition(x + spriteX, viewY + spriteY);
            ((Sprite)sprite).paint(target);
            sprite.setPosition(spriteX, spriteY);
         }

         GameScreen self = this;
         if (this.effectSprite != null && self.effectActive && self.effectFrames != null) {
            self.effectSprite.setPosition(self.effectX + self.offsetX, self.effectY + self.offsetY);
            self.effectSprite.paint(self.graphics);
            if (self.effectFrames[self.effectSprite.getFrame()] / 30 < self.effectTick) {
               self.effectTick = 0;
               self.effectSprite.nextFrame();
            } else {
               ++self.effectTick;
            }
         }

         if (this.cursor != null) {
            this.cursor.paint(this.graphics);
         }

         if (this.layers != null) {
            this.layers.paint(this.graphics, this.layerX, this.layerY);
         }

         this.paintWeather(TitleScreen.offsetX, TitleScreen.offsetY, this.map.width, this.map.height, this.weatherCount, this.graphics, this.offsetX, this.offsetY, true);
         if (this.overlayTiles != null) {
            BaseEntity.drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, this.graphics, this.overlayTiles);
         }

         TitleScreen.drawFrame(this.graphics);
      } catch (Exception e) {
         this.input.flushScreen();
      }

   }

   final void updateView() {
      this.updateScrollY();
      this.updateScrollX();
   }

   final void updateScrollY() {
      this.offsetY = 110 - ((Layer)this.player).getY() - 16 + TitleScreen.offsetY;
      this.offsetY = Math.min(this.offsetY, TitleScreen.offsetY);
      this.offsetY = Math.max(this.offsetY, 220 - this.map.height + TitleScreen.offsetY);
   }

   final void updateScrollX() {
      this.offsetX = 88 - ((Layer)this.player).getX() - 16 + TitleScreen.offsetX;
      this.offsetX = Math.min(this.offsetX, TitleScreen.offsetX);
      this.offsetX = Math.max(this.offsetX, 176 - this.map.width + TitleScreen.offsetX);
   }

   final void runGameLoop() {
      long lastTick = 0L;
      long tickCount = 0L;
      long idleTime = 0L;

      while(this.running) {
         long frameStart = System.currentTimeMillis();
         this.render();
         GameScreen self = this;
         Player2 mover;
         if (this.followPlayer) {
            if (self.player.movingUp) {
               mover = self.player;
               mover.moveUp();
               self.player.updateMotion();
            } else if (self.player.movingDown) {
               mover = self.player;
               mover.moveDown();
               self.player.updateMotion();
            } else if (self.player.movingLeft) {
               mover = self.player;
               mover.moveLeft();
               self.player.updateMotion();
            } else if (self.player.movingRight) {
               mover = self.player;
               mover.moveRight();
               self.player.updateMotion();
            } else {
               self.player.moved = false;
               switch(GameCanvas.pollKeyAction()) {
               case 2:
                  mover = self.player;
                  mover.moveUp();
                  break;
               case 4:
                  mover = self.player;
                  mover.moveLeft();
                  break;
               case 32:
                  mover = self.player;
                  mover.moveRight();
                  break;
               case 64:
                  mover = self.player;
                  mover.moveDown();
                  break;
               case 256:
                  Player2 target = self.player;
                  Player2 actor = target;
                  EffectGroup found;
                  int index = 0;

                  // look for an interactive entry in the direction the player faces
                  search:
                  while(true) {
                     if (index >= actor.scene.entries.size()) {
                        found = null;
                        break;
                     }

                     EffectGroup entry = (EffectGroup)actor.scene.entries.elementAt(index);
                     if (entry.controller.enabled) {
                        switch(actor.direction) {
                        case 0:
                           if (entry.controller.tileX == actor.tileX && entry.controller.tileY == actor.tileY + 1) {
                              actor.hitDown = true;
                              found = entry;
                              break search;
                           }
                           break;
                        case 3:
                           if (entry.controller.tileX == actor.tileX && entry.controller.tileY == actor.tileY - 1) {
                              actor.hitUp = true;
                              found = entry;
                              break search;
                           }
                           break;
                        case 6:
                           if (entry.controller.tileY == actor.tileY && entry.controller.tileX == actor.tileX - 1) {
                              actor.hitLeft = true;
                              found = entry;
                              break search;
                           }
                           break;
                        case 9:
                           if (entry.controller.tileY == actor.tileY && entry.controller.tileX == actor.tileX + 1) {
                              actor.hitRight = true;
                              found = entry;
                              break search;
                           }
                           break;
                        default:
                           break;
                        }
                     }

                     ++index;
                  }

                  EffectGroup candidate = found;
                  if (target.interactTarget == null && candidate != null) {
                     target.interactTarget = candidate;
                  } else {
                     target.interactTarget = null;
                     target.hitUp = false;
                     target.hitDown = false;
                     target.hitLeft = false;
                     target.hitRight = false;
                     target.moved = true;
                  }

                  // wait until the key is released
                  do {
                  } while(GameCanvas.pollKeyAction() != 0);
                  break;
               case 512:
                  if (self.canPause) {
                     CharacterInfoScreen infoScreen = new CharacterInfoScreen(self.input, self.graphics);
                     TitleScreen.waitForRelease(self.input);
                     infoScreen.run();
                     TitleScreen.waitForRelease(self.input);
                     self.imageCache.clear();
                     System.gc();
                  }
                  break;
               default:
                  self.player.idle();
               }
            }
         }

         do {
            this.tickEntities();
         } while(this.redraw && !(this.redraw = false));

         long frameEnd = System.currentTimeMillis();
         long elapsed;
         // keep a frame time of about 33 ms
         if ((elapsed = frameEnd - frameStart) < 33L) {
            this.frameTime = (int)(33L - elapsed);
            TitleScreen.sleep(this.frameTime);
         } else {
            this.frameTime = (int)elapsed;
         }
      }

      BaseEntity.vibrate(5);
      TitleScreen.sleep(2000);
   }

   final void updateEntities() {
      for(int index = 0; index < this.map.entries.size(); ++index) {
         EffectGroup entry = (EffectGroup)this.map.entries.elementAt(index);
         entry.dispatchEvent(false);
      }

   }

   private void tickEntities() {
      for(int index = 0; index < this.map.entries.size(); ++index) {
         EffectGroup entry = (EffectGroup)this.map.entries.elementAt(index);
         entry.dispatchEvent(true);
      }

   }

   final void showTitleScreen() {
      Image image = null;
      SoundManager.setPlaying(false, 0);
      SoundManager.playMusic("2205005.mid", -1);

      try {
         image = Image.createImage("/images/title/gold.png");
         this.goldSprite = new TopLeftSprite(image, 16, 16);
         int count = 15;
         GameScreen self = this;
         this.driftSpeed = new float[15];
         self.fallSpeed = new int[15];
         self.posX = new int[15];
         self.posY = new int[15];
         self.frames = new int[15];
         this.transforms = new int[15];

         for(int index = 0; index < 15; ++index) {
            self.fallSpeed[index] = Math.abs(Character.random.nextInt() % 3) + 1;
            self.driftSpeed[index] = (float)(Math.abs(Character.random.nextInt() % 3) + 1);
            self.posX[index] = Character.random.nextInt() % 176 + TitleScreen.offsetX;
            self.posY[index] = Math.abs(Character.random.nextInt() % 220);
            self.frames[index] = Math.abs(Character.random.nextInt() % 5);
            self.transforms[index] = Math.abs(Character.random.nextInt() % 8);
         }

         image = Image.createImage("/images/title/over.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      TitleScreen.waitForRelease(this.input);

      while(true) {
         if (GameCanvas.pollKeyAction() != 0) {
            break;
         }

         TitleScreen.fillScreen(this.graphics, 0);
         Painter.drawImage(this.graphics, image, (176 - image.getWidth()) / 2 + TitleScreen.offsetX, (220 - image.getHeight()) / 2 + TitleScreen.offsetY, 0);
         int left = TitleScreen.offsetX;
         int top = TitleScreen.offsetY;
         int originX = left;
         int count = 15;
         int areaHeight = 220;
         int areaWidth = 176;
         int startX = 0;
         int startY = 0;
         GameScreen self = this;

         for(int index = 0; index < 15; ++index) {
            int[] ys = self.posY;
            ys[index] = (int)((float)ys[index] + self.driftSpeed[index]);
            self.posX[index] += self.fallSpeed[index];
            if (self.posX[index] > 176) {
               self.posX[index] = Character.random.nextInt() % 176;
               self.posY[index] = Character.random.nextInt() % 220;
               self.fallSpeed[index] = Math.abs(Character.random.nextInt() % 3) + 1;
               self.driftSpeed[index] = (float)(Math.abs(Character.random.nextInt() % 3) + 1);
               self.frames[index] = Math.abs(Character.random.nextInt() % 5);
            }

            switch(Math.abs(Character.random.nextInt() % 200)) {
            case 0:
               self.transforms[index] = 0;
               break;
            case 1:
               self.transforms[index] = 1;
               int[] speeds = self.fallSpeed;
               speeds[index]++;
               float[] drifts = self.driftSpeed;
               drifts[index]++;
               break;
            case 2:
               self.transforms[index] = 2;
               self.fallSpeed[index] += 2;
               self.driftSpeed[index] += 2.0F;
               break;
            case 3:
               self.transforms[index] = 3;
               self.fallSpeed[index] += 3;
               self.driftSpeed[index] += 3.0F;
               break;
            case 4:
               self.transforms[index] = 4;
               break;
            case 5:
               self.transforms[index] = 5;
               break;
            case 6:
               self.transforms[index] = 6;
               break;
            case 7:
               self.transforms[index] = 7;
            }

            self.goldSprite.setTransform(self.transforms[index]);
            self.goldSprite.setPosition(self.posX[index] + originX, self.posY[index] + top);
            self.goldSprite.setFrame(self.frames[index]);
            self.goldSprite.paint(self.graphics);
         }

         this.input.flushScreen();

         try {
            Thread.sleep(300L);
         } catch (Exception e) {
         }
      }

      this.runMenu(true);
   }

   public final void runMenu(boolean confirmed) {
      if (!confirmed) {
         String question = GameText.quitGame();
         GameScreen screen = this;
         TitleScreen.waitForRelease(this.input);
         int choice = 0;
         int questionX = (SpriteData.screenWidth - question.length() * TitleScreen.labelWidth) / 2;
         int questionY = (SpriteData.screenHeight - TitleScreen.lineHeight) / 2;
         int yesX = SpriteData.screenWidth / 2 - TitleScreen.labelWidth;
         int noX = SpriteData.screenWidth / 2 + TitleScreen.labelWidth;
         int optionY = questionY + TitleScreen.lineHeight;

         menu:
         while(true) {
            TitleScreen.fillScreen(screen.graphics, 0);
            screen.graphics.setColor(255, 255, 255);
            screen.graphics.drawString(question, questionX, questionY, 0);
            screen.graphics.drawString(GameText.yesText(), yesX, optionY, 0);
            screen.graphics.drawString(GameText.noText(), noX, optionY, 0);
            if (choice != 0) {
               screen.graphics.setColor(255, 0, 0);
               screen.graphics.drawString(GameText.yesText(), yesX, optionY, 0);
            } else {
               screen.graphics.setColor(255, 0, 0);
               screen.graphics.drawString(GameText.noText(), noX, optionY, 0);
            }

            screen.input.flushScreen();
            switch(GameCanvas.pollKeyAction()) {
            case 4:
               choice = 1;
               break;
            case 32:
               choice = 0;
               break;
            case 256:
               if (choice != 0) {
                  break menu;
               }

               return;
            }

            TitleScreen.sleep(200);
         }
      }

      this.running = false;
   }

   public final void paintWeather(int left, int top, int width, int height, int count, Graphics g, int viewX, int viewY, boolean visible) {
      switch(this.weatherType) {
      case 1: {
         int y = viewY;
         int x = viewX;
         Graphics target = g;
         int total = count;
         int areaHeight = height;
         int areaWidth = width;
         int areaTop = top;
         int areaLeft = left;
         GameScreen self = this;

         for(int index = 0; index < total; ++index) {
            self.posY[index] += self.fallSpeed[index];
            if (self.posY[index] > areaHeight + areaTop) {
               self.posX[index] = Character.random.nextInt() % areaWidth + areaLeft;
               self.posY[index] = areaTop;
               self.fallSpeed[index] = Math.abs(Character.random.nextInt() % 3) + 1;
               self.driftSpeed[index] = Character.random.nextInt() % 20;
               self.frames[index] = Math.abs(Character.random.nextInt() % 3);
            }

            float[] drifts = self.driftSpeed;
            drifts[index] = (float)((double)drifts[index] + 0.5);
            // sway sideways along a sine curve
            self.sparkSprite.setPosition((int)((double)self.posX[index] + 5.0 * Math.sin((double)self.driftSpeed[index])) + x, self.posY[index] + y);
            self.sparkSprite.setFrame(self.frames[index]);
            self.sparkSprite.paint(target);
         }
         break;
      }
      case 2: {
         int y = viewY;
         int x = viewX;
         Graphics target = g;
         int total = count;
         int areaHeight = height;
         int areaWidth = width;
         int areaTop = top;
         int areaLeft = left;
         GameScreen self = this;

         for(int index = 0; index < total; ++index) {
            self.posY[index] += self.fallSpeed[index];
            self.posX[index] = (int)((double)self.posX[index] - (double)self.driftSpeed[0]);
            if (self.posY[index] > areaHeight + areaTop) {
               self.posX[index] = Character.random.nextInt() % areaWidth + areaLeft;
               self.posY[index] = Math.abs(Character.random.nextInt() % areaHeight) + areaTop;
               self.fallSpeed[index] = self.baseFallSpeed;
               self.frames[index] = Math.abs(Character.random.nextInt() % 3);
            }

            self.snowSprite.setPosition(self.posX[index] + x, self.posY[index] + y);
            self.snowSprite.setFrame(self.frames[index]);
            self.snowSprite.paint(target);
         }
         break;
      }
      case 3: {
         int y = viewY;
         int x = viewX;
         Graphics target = g;
         int total = count;
         int areaHeight = height;
         int areaWidth = width;
         int areaTop = top;
         int areaLeft = left;
         GameScreen self = this;

         for(int index = 0; index < total; ++index) {
            self.posY[index] += self.fallSpeed[index];
            self.posX[index] = (int)((double)self.posX[index] - (double)self.driftSpeed[0]);
            if (self.posY[index] > areaHeight + areaTop) {
               self.posX[index] = Character.random.nextInt() % areaWidth + areaLeft + areaWidth / 2;
               self.posY[index] = Math.abs(Character.random.nextInt() % areaHeight) + areaTop;
               self.fallSpeed[index] = self.baseFallSpeed;
               self.frames[index] = Math.abs(Character.random.nextInt() % 3);
            }

            self.snowSprite.setPosition(self.posX[index] + x, self.posY[index] + y);
            self.snowSprite.setFrame(self.frames[index]);
            self.snowSprite.paint(target);
            // rare flash of the backdrop
            if (Character.random.nextInt() % 10000 == 0) {
               target.drawRGB(self.backdrop, 0, 1, areaLeft, areaTop, Math.min(areaWidth, 176), Math.min(areaHeight, 220), true);
            }
         }
         break;
      }
      default:
         break;
      }

   }

   public final Image loadCachedImage(String path) {
      Image image;
      if ((image = (Image)instance.imageCache.get(path)) == null) {
         image = this.loadResource(path);
         instance.imageCache.put(path, image);
      }

      return image;
   }

   private Image loadResource(String path) {
      InputStream stream = this.getClass().getResourceAsStream(path);

      try {
         return Image.createImage(stream);
      } catch (IOException e) {
         return null;
      } finally {
         try {
            stream.close();
         } catch (IOException e) {
         }
      }
   }

   public final boolean startEncounter() {
      SaveManager battle;
      return (battle = new SaveManager(this.input, this.graphics)).writeData(this.settings, (new SaveRecord(((Character)instance.player).spriteName, instance.map.mapId, ((Character)instance.player).tileX, ((Character)instance.player).tileY, (byte)((Sprite)instance.player).getFrame(), ((Character)instance.player).speed, ((Character)instance.player).delay, SoundManager.soundSetting)).toBytes(), false, true);
   }
}
