/*
 * Runs the in-game map screen of a MIDP game: setup loads the map named in the saved settings,
 * places the player and dispatches an initial event to every map entry, then runGameLoop repeats
 * render, input handling and entity ticks at about 33 ms per frame until quit clears the running
 * flag. Rendering draws three tile layers, each followed by its sprite list, then effect, cursor,
 * extra layers, weather, overlay and frame. The scroll offsets that updateView derives from the
 * player position are shared by all this drawing. The same per-particle arrays serve both the
 * weather drawing and the game-over coin animation. A static instance gives other code access to
 * the active screen.
 */
package app.game;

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
   /**
    * Set to the newest screen by the constructor; loadCachedImage and saveGame read through it
    * rather than through this.
    */
   public static GameScreen instance;
   /**
    * When an entity tick sets this, the game loop runs the entity ticks again in the same frame
    * and clears the flag.
    */
   boolean redraw;
   int textRed = 58;
   int textGreen = 60;
   int textBlue = 39;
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
   boolean speakFrameShown = true;
   /**
    * Maps a resource path to its Image; cleared after the character info screen returns.
    */
   Hashtable imageCache = new Hashtable();
   /**
    * Pixel offset added to map coordinates to get screen coordinates; set by updateScrollX and
    * updateScrollY and used by all world drawing.
    */
   public int offsetX;
   public int offsetY;
   TopLeftSprite cursor;
   /**
    * While false, the game loop skips all movement and key handling but still ticks entities.
    */
   boolean followPlayer = true;
   boolean canPause = true;
   int[] overlayPixels;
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
   /**
    * Selects the particle style in paintWeather: 1 snow, 2 rain, 3 rain with backdrop flashes; any
    * other value draws nothing.
    */
   int weatherType;
   int weatherCount;
   TopLeftSprite snowSprite;
   TopLeftSprite rainSprite;
   /**
    * Per-particle state indexed 0..count-1, shared by paintWeather and showGameOver, so they must
    * hold at least weatherCount entries whenever weather is drawn.
    */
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
      instance = this;
      this.input = input;
      this.graphics = graphics;
      this.menuSprite = menuSprite;
      this.backdrop = backdrop;
      this.settings = settings;
      TitleScreen.fillScreen(this.graphics, 0);
      this.input.flushScreen();
      Character.emptySprite = TitleScreen.loadImage("/images/man/manempty.png");
      this.speakFrame = TitleScreen.loadImage("/images/title/speakframe.png");
      this.speakWait = TitleScreen.loadImage("/images/title/speakwait.png");
      this.layoutRows(0);
      // The text stream stays open through map, player and entity setup and is closed and cleared
      // once the first events have been dispatched.
      this.textStream = this.openTextStream(this.settings.mapId);
      this.map = new SoundManager(this.settings.mapId);
      this.map.mapState = this.settings.mapState(this.settings.mapId);
      this.player = new Player2(this.map, this.settings.playerSprite);
      this.player.setFrame(this.settings.direction);
      this.player.initSpeed(this.settings.speed);
      this.player.speed = this.settings.speed;
      this.player.delay = this.settings.delay;
      // The player gets both a location and a tile position from the same saved coordinates, so
      // its pixel and tile state agree at start.
      this.player.setLocation(this.settings.tileX, this.settings.tileY);
      this.player.setTilePosition((int)this.settings.tileX, (int)this.settings.tileY);
      this.player.setDirection((int)this.settings.direction);
      // The view must be computed after the player is placed, because the scroll offsets derive
      // from the player's position.
      this.updateView();
      this.updateEntities();
      SoundManager.playMusic(SoundManager.currentMusic, -1);

      try {
         this.textStream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.textStream = null;

      try {
         // A missing or unreadable marker image is silently ignored, which leaves meImage null.
         this.meImage = Image.createImage("/images/service/me.png");
      } catch (Exception e) {
      }
   }

   final DataInputStream openTextStream(int id) {
      // Resources are named by the bare id under /text/, for example id 12 opens "/text/12".
      return new DataInputStream(this.getClass().getResourceAsStream((new StringBuffer()).append("/text/").append(id).toString()));
   }

   /**
    * Chooses where the three-line text box sits on the 220-pixel-high screen: 0 at the top, 1
    * vertically centred, 2 flush with the bottom; any other value keeps the top.
    */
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

      // Rows are one lineHeight apart with a 5-pixel inset; with a lineHeight of 16 and textTop 0
      // they land at 5, 21 and 37.
      this.row1Y = 0 * TitleScreen.lineHeight + 5 + this.textTop;
      this.row2Y = 1 * TitleScreen.lineHeight + 5 + this.textTop;
      this.row3Y = 2 * TitleScreen.lineHeight + 5 + this.textTop;
   }

   final void render() {
      // Clears to white before painting, then draws the marker image 2 pixels in from the
      // bottom-left corner and pushes the frame to the display.
      TitleScreen.fillScreen(this.graphics, 16777215);
      this.paintWorld();
      Painter.drawImage(this.graphics, this.meImage, 2 + TitleScreen.offsetX, TitleScreen.offsetY + 220 - this.meImage.getHeight() - 2, 0);
      this.input.flushScreen();
   }

   /**
    * Paints one frame of the world; any exception thrown while painting is caught and only the
    * screen flush is done, so a bad frame never ends the game loop.
    */
   public final void paintWorld() {
      try {
         SoundManager world = this.map;
         Graphics g = this.graphics;
         int viewX = this.offsetX;
         int viewY = this.offsetY;

         int index;
         // advance the animated tiles of each layer
         for(index = 0; index < world.animsA.length; ++index) {
            // Each animation row holds four tile indices in slots 0-3, a period in slot 4, a tick
            // counter in slot 5 and the current slot in slot 6; with period 2 the counter runs 0,
            // 1, 2, so the tile changes every third frame, and the slot wraps from 3 back to 0.
            if (world.animsA[index][5] >= world.animsA[index][4]) {
               world.animsA[index][5] = 0;
               // Animated tile n of a layer is addressed by the negative index -(n+1), so row 0
               // drives tile -1.
               world.layer1.setAnimatedTile(-(index + 1), world.animsA[index][world.animsA[index][6]]);
               int[] anim = world.animsA[index];
               anim[6]++;
               if (world.animsA[index][6] > 3) {
                  world.animsA[index][6] = 0;
               }
            } else {
               int[] anim = world.animsA[index];
               ++anim[5];
            }
         }

         for(index = 0; index < world.animsB.length; ++index) {
            if (world.animsB[index][5] >= world.animsB[index][4]) {
               world.animsB[index][5] = 0;
               world.layer2.setAnimatedTile(-(index + 1), world.animsB[index][world.animsB[index][6]]);
               int[] anim = world.animsB[index];
               anim[6]++;
               if (world.animsB[index][6] > 3) {
                  world.animsB[index][6] = 0;
               }
            } else {
               int[] anim = world.animsB[index];
               ++anim[5];
            }
         }

         for(index = 0; index < world.animsC.length; ++index) {
            if (world.animsC[index][5] >= world.animsC[index][4]) {
               world.animsC[index][5] = 0;
               world.layer3.setAnimatedTile(-(index + 1), world.animsC[index][world.animsC[index][6]]);
               int[] anim = world.animsC[index];
               anim[6]++;
               if (world.animsC[index][6] > 3) {
                  world.animsC[index][6] = 0;
               }
            } else {
               int[] anim = world.animsC[index];
               ++anim[5];
            }
         }

         SoundManager.updateSprites(world.sprites1);
         SoundManager.updateSprites(world.sprites2);
         SoundManager.updateSprites(world.sprites3);
         // Tile layers are moved to the view offset before painting, and each layer's sprites are
         // painted right after it so they appear between that layer and the next.
         world.layer1.setPosition(viewX, viewY);
         world.layer1.paint(g);

         Layer sprite;
         int spriteX;
         int spriteY;
         for(index = 0; index < world.sprites1.size(); ++index) {
            sprite = (Character)world.sprites1.elementAt(index);
            spriteX = sprite.getX();
            spriteY = sprite.getY();
            // Sprites keep their positions in map coordinates; the view offset is added only for
            // the paint call and then undone.
            sprite.setPosition(viewX + spriteX, viewY + spriteY);
            ((Sprite)sprite).paint(g);
            sprite.setPosition(spriteX, spriteY);
         }

         world.layer2.setPosition(viewX, viewY);
         world.layer2.paint(g);

         for(index = 0; index < world.sprites2.size(); ++index) {
            sprite = (Character)world.sprites2.elementAt(index);
            spriteX = sprite.getX();
            spriteY = sprite.getY();
            sprite.setPosition(viewX + spriteX, viewY + spriteY);
            ((Sprite)sprite).paint(g);
            sprite.setPosition(spriteX, spriteY);
         }

         world.layer3.setPosition(viewX, viewY);
         world.layer3.paint(g);

         for(index = 0; index < world.sprites3.size(); ++index) {
            sprite = (Character)world.sprites3.elementAt(index);
            spriteX = sprite.getX();
            spriteY = sprite.getY();
            sprite.setPosition(viewX + spriteX, viewY + spriteY);
            ((Sprite)sprite).paint(g);
            sprite.setPosition(spriteX, spriteY);
         }

         // The effect is drawn only while it is active and has its sprite and per-frame timing
         // array set.
         if (this.effectSprite != null && this.effectActive && this.effectFrames != null) {
            this.effectSprite.setPosition(this.effectX + this.offsetX, this.effectY + this.offsetY);
            this.effectSprite.paint(this.graphics);
            // A frame's duration is its value divided by 30 in paint ticks; a value of 300 gives
            // 10, so the counter climbs from 0 to 11 and the frame advances on the twelfth paint.
            if (this.effectFrames[this.effectSprite.getFrame()] / 30 < this.effectTick) {
               this.effectTick = 0;
               this.effectSprite.nextFrame();
            } else {
               ++this.effectTick;
            }
         }

         if (this.cursor != null) {
            this.cursor.paint(this.graphics);
         }

         if (this.layers != null) {
            this.layers.paint(this.graphics, this.layerX, this.layerY);
         }

         // Weather uses the screen's top-left as its origin and the map size as its spawn area,
         // and is drawn in map coordinates shifted by the view offset.
         this.paintWeather(TitleScreen.offsetX, TitleScreen.offsetY, this.map.width, this.map.height, this.weatherCount, this.graphics, this.offsetX, this.offsetY, true);
         if (this.overlayPixels != null) {
            BaseEntity.drawOverlay(TitleScreen.offsetX, TitleScreen.offsetY, this.graphics, this.overlayPixels);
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

   /**
    * Centres the player 110 pixels down, less 16, then clamps so the view neither passes the map's
    * top nor its bottom; with player y 300, map height 640 and screen top 0 the offset is -206,
    * and player y 50 gives 44, which is clamped to 0.
    */
   final void updateScrollY() {
      this.offsetY = 110 - this.player.getY() - 16 + TitleScreen.offsetY;
      this.offsetY = Math.min(this.offsetY, TitleScreen.offsetY);
      // The lower clamp is applied last, so it wins when the map is shorter than the 220-pixel
      // screen.
      this.offsetY = Math.max(this.offsetY, 220 - this.map.height + TitleScreen.offsetY);
   }

   final void updateScrollX() {
      // Same rule as the vertical case, using 88 pixels and the 176-pixel screen width.
      this.offsetX = 88 - this.player.getX() - 16 + TitleScreen.offsetX;
      this.offsetX = Math.min(this.offsetX, TitleScreen.offsetX);
      this.offsetX = Math.max(this.offsetX, 176 - this.map.width + TitleScreen.offsetX);
   }

   final void runGameLoop() {

      // Each frame renders first and then handles input, so what was just drawn reflects the state
      // before this frame's movement.
      while(this.running) {
         long frameStart = System.currentTimeMillis();
         this.render();
         if (this.followPlayer) {
            // A step already in progress is continued in its direction before any new key is read;
            // keys are polled only when the player is standing still.
            if (this.player.movingUp) {
               this.player.moveUp();
               this.player.updateMotion();
            } else if (this.player.movingDown) {
               this.player.moveDown();
               this.player.updateMotion();
            } else if (this.player.movingLeft) {
               this.player.moveLeft();
               this.player.updateMotion();
            } else if (this.player.movingRight) {
               this.player.moveRight();
               this.player.updateMotion();
            } else {
               this.player.moved = false;
               switch(GameCanvas.pollKeyAction()) {
               case 2:
                  this.player.moveUp();
                  break;
               case 4:
                  this.player.moveLeft();
                  break;
               case 32:
                  this.player.moveRight();
                  break;
               case 64:
                  this.player.moveDown();
                  break;
               // Fire looks for an enabled entry on the tile next to the player in its facing
               // direction; facing 0 checks the tile below, 3 above, 6 to the left and 9 to the
               // right.
               case 256:
                  Player2 player = this.player;
                  EffectGroup found;
                  int index = 0;

                  // look for an interactive entry in the direction the player faces
                  search:
                  while(true) {
                     // The search ends with no target once every entry has been checked; only the
                     // first matching entry is used.
                     if (index >= player.scene.entries.size()) {
                        found = null;
                        break;
                     }

                     EffectGroup entry = (EffectGroup)player.scene.entries.elementAt(index);
                     if (entry.controller.enabled) {
                        switch(player.direction) {
                        case 0:
                           if (entry.controller.tileX == player.tileX && entry.controller.tileY == player.tileY + 1) {
                              player.hitDown = true;
                              found = entry;
                              break search;
                           }
                           break;
                        case 3:
                           if (entry.controller.tileX == player.tileX && entry.controller.tileY == player.tileY - 1) {
                              player.hitUp = true;
                              found = entry;
                              break search;
                           }
                           break;
                        case 6:
                           if (entry.controller.tileY == player.tileY && entry.controller.tileX == player.tileX - 1) {
                              player.hitLeft = true;
                              found = entry;
                              break search;
                           }
                           break;
                        case 9:
                           if (entry.controller.tileY == player.tileY && entry.controller.tileX == player.tileX + 1) {
                              player.hitRight = true;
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

                  // Fire toggles interaction: with no current target it locks onto the found
                  // entry, otherwise it clears the target and every hit flag and marks the player
                  // as moved.
                  if (player.interactTarget == null && found != null) {
                     player.interactTarget = found;
                  } else {
                     player.interactTarget = null;
                     player.hitUp = false;
                     player.hitDown = false;
                     player.hitLeft = false;
                     player.hitRight = false;
                     player.moved = true;
                  }

                  // wait until the key is released
                  do {
                  } while(GameCanvas.pollKeyAction() != 0);
                  break;
               case 512:
                  if (this.canPause) {
                     // The info screen runs modally inside this frame; waiting for key release
                     // before and after keeps the opening key from acting on it or on the map
                     // afterwards.
                     CharacterInfoScreen infoScreen = new CharacterInfoScreen(this.input, this.graphics);
                     TitleScreen.waitForRelease(this.input);
                     infoScreen.run();
                     TitleScreen.waitForRelease(this.input);
                     this.imageCache.clear();
                     // Cached images are dropped and a collection is requested once the info
                     // screen returns.
                     System.gc();
                  }
                  break;
               default:
                  // Any other key state, including no key, puts the player into its idle state.
                  this.player.idle();
               }
            }
         }

         // Runs the entity ticks once, then again each time a tick has set redraw; the assignment
         // inside the condition clears the flag before the next pass.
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

      // Once running is cleared the device vibrates and the loop pauses for two seconds before
      // returning.
      BaseEntity.vibrate(5);
      TitleScreen.sleep(2000);
   }

   final void updateEntities() {
      for(int index = 0; index < this.map.entries.size(); ++index) {
         EffectGroup entry = (EffectGroup)this.map.entries.elementAt(index);
         // Entries get false on this first pass and true on the per-frame passes in tickEntities.
         entry.dispatchEvent(false);
      }

   }

   private void tickEntities() {
      for(int index = 0; index < this.map.entries.size(); ++index) {
         EffectGroup entry = (EffectGroup)this.map.entries.elementAt(index);
         entry.dispatchEvent(true);
      }

   }

   /**
    * Shows the game-over picture over 15 drifting gold coins until any key is pressed, then ends
    * the game loop by calling quit without asking.
    */
   final void showGameOver() {
      Image image = null;
      SoundManager.setPlaying(false, 0);
      SoundManager.playMusic("2205005.mid", -1);

      try {
         image = Image.createImage("/images/title/gold.png");
         // The coin image is cut into 16x16 frames; each coin gets random speeds of 1 to 3, a
         // start frame of 0 to 4 and one of eight transforms.
         this.goldSprite = new TopLeftSprite(image, 16, 16);
         this.driftSpeed = new float[15];
         this.fallSpeed = new int[15];
         this.posX = new int[15];
         this.posY = new int[15];
         this.frames = new int[15];
         this.transforms = new int[15];

         for(int index = 0; index < 15; ++index) {
            this.fallSpeed[index] = Math.abs(Character.random.nextInt() % 3) + 1;
            this.driftSpeed[index] = (float)(Math.abs(Character.random.nextInt() % 3) + 1);
            this.posX[index] = Character.random.nextInt() % 176 + TitleScreen.offsetX;
            this.posY[index] = Math.abs(Character.random.nextInt() % 220);
            this.frames[index] = Math.abs(Character.random.nextInt() % 5);
            this.transforms[index] = Math.abs(Character.random.nextInt() % 8);
         }

         image = Image.createImage("/images/title/over.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Waiting for release first keeps the key that led here from dismissing the screen at once.
      TitleScreen.waitForRelease(this.input);

      while(true) {
         if (GameCanvas.pollKeyAction() != 0) {
            break;
         }

         TitleScreen.fillScreen(this.graphics, 0);
         Painter.drawImage(this.graphics, image, (176 - image.getWidth()) / 2 + TitleScreen.offsetX, (220 - image.getHeight()) / 2 + TitleScreen.offsetY, 0);
         int left = TitleScreen.offsetX;
         int top = TitleScreen.offsetY;

         for(int index = 0; index < 15; ++index) {
            int[] ys = this.posY;
            // Here fallSpeed moves a coin right and driftSpeed moves it down; a coin is respawned
            // with new speeds and a new frame once its x passes 176, while its y is never checked.
            ys[index] = (int)((float)ys[index] + this.driftSpeed[index]);
            this.posX[index] += this.fallSpeed[index];
            if (this.posX[index] > 176) {
               this.posX[index] = Character.random.nextInt() % 176;
               this.posY[index] = Character.random.nextInt() % 220;
               this.fallSpeed[index] = Math.abs(Character.random.nextInt() % 3) + 1;
               this.driftSpeed[index] = (float)(Math.abs(Character.random.nextInt() % 3) + 1);
               this.frames[index] = Math.abs(Character.random.nextInt() % 5);
            }

            // Each coin has a 1 in 200 chance per frame of a new transform from 0 to 7, and
            // choices 1 to 3 also raise both of its speeds by that amount.
            switch(Math.abs(Character.random.nextInt() % 200)) {
            case 0:
               this.transforms[index] = 0;
               break;
            case 1:
               this.transforms[index] = 1;
               int[] speeds = this.fallSpeed;
               speeds[index]++;
               float[] drifts = this.driftSpeed;
               drifts[index]++;
               break;
            case 2:
               this.transforms[index] = 2;
               this.fallSpeed[index] += 2;
               this.driftSpeed[index] += 2.0F;
               break;
            case 3:
               this.transforms[index] = 3;
               this.fallSpeed[index] += 3;
               this.driftSpeed[index] += 3.0F;
               break;
            case 4:
               this.transforms[index] = 4;
               break;
            case 5:
               this.transforms[index] = 5;
               break;
            case 6:
               this.transforms[index] = 6;
               break;
            case 7:
               this.transforms[index] = 7;
            }

            this.goldSprite.setTransform(this.transforms[index]);
            this.goldSprite.setPosition(this.posX[index] + left, this.posY[index] + top);
            this.goldSprite.setFrame(this.frames[index]);
            this.goldSprite.paint(this.graphics);
         }

         this.input.flushScreen();

         try {
            // The coin screen updates about three times a second.
            Thread.sleep(300L);
         } catch (Exception e) {
         }
      }

      this.quit(true);
   }

   /**
    * With confirmed false this shows a yes/no prompt first and returns without stopping the loop
    * if no is chosen; with true it stops at once.
    */
   public final void quit(boolean confirmed) {
      if (!confirmed) {
         String question = GameText.quitGame();
         TitleScreen.waitForRelease(this.input);
         int choice = 0;
         int questionX = (SpriteData.screenWidth - question.length() * TitleScreen.labelWidth) / 2;
         int questionY = (SpriteData.screenHeight - TitleScreen.lineHeight) / 2;
         int yesX = SpriteData.screenWidth / 2 - TitleScreen.labelWidth;
         int noX = SpriteData.screenWidth / 2 + TitleScreen.labelWidth;
         int optionY = questionY + TitleScreen.lineHeight;

         menu:
         while(true) {
            TitleScreen.fillScreen(this.graphics, 0);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString(question, questionX, questionY, 0);
            this.graphics.drawString(GameText.yesText(), yesX, optionY, 0);
            this.graphics.drawString(GameText.noText(), noX, optionY, 0);
            // Choice 0 highlights no, which is the default; the chosen word is redrawn in red over
            // its white copy.
            if (choice != 0) {
               this.graphics.setColor(255, 0, 0);
               this.graphics.drawString(GameText.yesText(), yesX, optionY, 0);
            } else {
               this.graphics.setColor(255, 0, 0);
               this.graphics.drawString(GameText.noText(), noX, optionY, 0);
            }

            this.input.flushScreen();
            switch(GameCanvas.pollKeyAction()) {
            // Left selects yes and right selects no; fire on no returns straight away, while fire
            // on yes leaves the menu and clears running.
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

            // The prompt polls keys every 200 ms, so a held key is not read again on every pass.
            TitleScreen.sleep(200);
         }
      }

      this.running = false;
   }

   public final void paintWeather(int left, int top, int width, int height, int count, Graphics g, int viewX, int viewY, boolean visible) {
      switch(this.weatherType) {
      case 1: {

         // Snow drops fall 1 to 3 pixels a frame and restart at the top, with a new column, speed
         // and frame, once below the bottom edge.
         for(int index = 0; index < count; ++index) {
            this.posY[index] += this.fallSpeed[index];
            if (this.posY[index] > height + top) {
               this.posX[index] = Character.random.nextInt() % width + left;
               this.posY[index] = top;
               this.fallSpeed[index] = Math.abs(Character.random.nextInt() % 3) + 1;
               this.driftSpeed[index] = Character.random.nextInt() % 20;
               this.frames[index] = Math.abs(Character.random.nextInt() % 3);
            }

            float[] drifts = this.driftSpeed;
            // For snow, driftSpeed is a phase that grows by 0.5 per frame; its sine sways the drop
            // up to 5 pixels either side of its column.
            drifts[index] = (float)((double)drifts[index] + 0.5);
            // sway sideways along a sine curve
            this.snowSprite.setPosition((int)((double)this.posX[index] + 5.0 * Math.sin((double)this.driftSpeed[index])) + viewX, this.posY[index] + viewY);
            this.snowSprite.setFrame(this.frames[index]);
            this.snowSprite.paint(g);
         }
         break;
      }
      case 2: {

         for(int index = 0; index < count; ++index) {
            this.posY[index] += this.fallSpeed[index];
            // Every rain drop shifts left by the first drop's driftSpeed, so all drops share one
            // wind speed.
            this.posX[index] = (int)((double)this.posX[index] - (double)this.driftSpeed[0]);
            if (this.posY[index] > height + top) {
               this.posX[index] = Character.random.nextInt() % width + left;
               this.posY[index] = Math.abs(Character.random.nextInt() % height) + top;
               // Respawned drops start at a random height rather than at the top and always take
               // baseFallSpeed.
               this.fallSpeed[index] = this.baseFallSpeed;
               this.frames[index] = Math.abs(Character.random.nextInt() % 3);
            }

            this.rainSprite.setPosition(this.posX[index] + viewX, this.posY[index] + viewY);
            this.rainSprite.setFrame(this.frames[index]);
            this.rainSprite.paint(g);
         }
         break;
      }
      case 3: {

         for(int index = 0; index < count; ++index) {
            this.posY[index] += this.fallSpeed[index];
            this.posX[index] = (int)((double)this.posX[index] - (double)this.driftSpeed[0]);
            if (this.posY[index] > height + top) {
               // This variant spawns drops half a width further right, so their leftward drift
               // carries them across the area.
               this.posX[index] = Character.random.nextInt() % width + left + width / 2;
               this.posY[index] = Math.abs(Character.random.nextInt() % height) + top;
               this.fallSpeed[index] = this.baseFallSpeed;
               this.frames[index] = Math.abs(Character.random.nextInt() % 3);
            }

            this.rainSprite.setPosition(this.posX[index] + viewX, this.posY[index] + viewY);
            this.rainSprite.setFrame(this.frames[index]);
            this.rainSprite.paint(g);
            // rare flash of the backdrop
            if (Character.random.nextInt() % 10000 == 0) {
               g.drawRGB(this.backdrop, 0, 1, left, top, Math.min(width, 176), Math.min(height, 220), true);
            }
         }
         break;
      }
      default:
         break;
      }

   }

   /**
    * Loads an image at most once per path; later calls with the same path return the cached object
    * until the cache is cleared.
    */
   public final Image loadCachedImage(String path) {
      Image image;
      if ((image = (Image)instance.imageCache.get(path)) == null) {
         image = this.loadResource(path);
         instance.imageCache.put(path, image);
      }

      return image;
   }

   /**
    * Returns null when the image cannot be decoded from the stream; the stream is closed in every
    * case.
    */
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

   public final boolean saveGame() {
      // Packs the player's sprite name, map id, tile position, facing frame, speed and delay
      // together with the current music into a record, and returns whatever the save manager's
      // write reports.
      return new SaveManager(this.input, this.graphics).writeData(this.settings, (new SaveRecord(instance.player.spriteName, instance.map.mapId, instance.player.tileX, instance.player.tileY, (byte)instance.player.getFrame(), instance.player.speed, instance.player.delay, SoundManager.currentMusic)).toBytes(), false, true);
   }
}
