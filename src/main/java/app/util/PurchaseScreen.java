/*
 * Runs a blocking shop screen where the player moves a highlight over three paid options, confirms
 * one, and then sees a result panel for a fixed number of frames. runLoop polls keys and hands the
 * confirmed option to tryPurchase. tryPurchase either switches on a bonus already recorded in the
 * static flags array or charges through BattleReporter.requestPayment. On success runLoop grants
 * gold or marks flags and writes them to a record store with saveFlags. loadFlags reads that
 * record back into flags and the bought markers, which are public static state shared with the
 * rest of the game.
 */
package app.util;

import app.game.GameCanvas;
import app.game.TitleScreen;
import current.RPGMIDlet;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class PurchaseScreen {
   private GameCanvas parent;
   private Graphics graphics;
   private Image background;
   private Image cursor;
   /**
    * The cursor and the highlight move together in steps of 18 pixels. The highlight is clamped to
    * 35..71 and the cursor to 39..75, giving three rows that line up with selected 0 to 2.
    */
   private int cursorX;
   private int cursorY;
   private int boxX;
   private int boxY;
   /**
    * Set only by the exit key; ends runLoop after the current frame.
    */
   private boolean finished;
   private boolean purchasing;
   private int selected;
   private Image titleImage;
   private Image blankImage;
   private Image[] optionImages;
   /**
    * While true, key handling is skipped and the result panel is drawn until resultTimer counts
    * down.
    */
   private boolean showingResult;
   private int resultTimer;
   private boolean resultOk;
   private Image resultImage;
   private Image successImage;
   private Image failImage;
   /**
    * Price used for every row the screen offers.
    */
   private static int cost;
   private static String exchangeMoneyId;
   private static String doubleExpId;
   private static String doubleMoneyId;
   public static String moneyCode;
   private static String gameFeeId;
   public static String feeCode;
   private static String recordStoreName;
   /**
    * Purchase state that is saved as a single three-byte record: index 0 is set for double
    * experience, index 1 for double money and index 2 for the fee purchase.
    */
   public static byte[] flags;
   /**
    * Set by tryPurchase when an owned bonus is switched on again; they pick the bonus-specific
    * success image and are cleared when the result panel closes.
    */
   private static boolean expBonusActive;
   private static boolean moneyBonusActive;
   private static boolean feeActive;
   /**
    * In-memory markers of bought bonuses, set from flags by loadFlags or by runLoop after a paid
    * purchase; nothing in this class clears them.
    */
   public static boolean doubleExpBought;
   public static boolean doubleMoneyBought;
   private Image expSuccessImage;
   private Image moneySuccessImage;

   /**
    * Starts on the first row with the result panel hidden, a 15-frame result timer and every image
    * loaded up front.
    */
   public PurchaseScreen(GameCanvas canvas, Graphics graphics) {
      this.cursorX = 10;
      this.cursorY = 39;
      this.boxX = 5;
      this.boxY = 35;
      this.selected = 0;
      this.titleImage = null;
      this.blankImage = null;
      this.optionImages = new Image[3];
      this.resultTimer = 15;
      this.parent = canvas;
      this.graphics = graphics;
      this.loadImages();
   }

   /**
    * Builds a 165 by 18 highlight bar from a pixel array (165 × 18 = 2970 entries), then loads the
    * remaining images from resources. A failure stops loading at that image and is ignored, so the
    * images after it stay null.
    */
   private void loadImages() {
      try {
         this.blankImage = Image.createImage(165, 18);
         int[] pixels = new int[2970];
         this.blankImage.getRGB(pixels, 0, 165, 0, 0, 165, 18);

         // fill the selection bar with a translucent colour
         for(int index = 0; index < pixels.length; ++index) {
            pixels[index] = -1353573368;
         }

         this.blankImage = null;
         // The alpha flag is true so the per-pixel alpha in the fill colour is kept when the bar
         // is drawn over the background.
         this.blankImage = Image.createRGBImage(pixels, 165, 18, true);
         this.titleImage = Image.createImage("/images/service/buy_word.png");
         this.background = Image.createImage("/images/service/info_cmd_systembg.png");
         this.cursor = Image.createImage("/images/service/info_cursor.png");
         this.optionImages[0] = Image.createImage("/images/service/buy_money.png");
         this.optionImages[1] = Image.createImage("/images/service/buy_exp.png");
         this.optionImages[2] = Image.createImage("/images/service/buy_double_money.png");
         this.resultImage = Image.createImage("/images/service/info_result.png");
         this.successImage = Image.createImage("/images/service/info_result_success.png");
         this.expSuccessImage = Image.createImage("/images/service/info_result_success_EXP.png");
         this.moneySuccessImage = Image.createImage("/images/service/info_result_success_MONEY.png");
         this.failImage = Image.createImage("/images/service/info_result_fail.png");
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Blocks the calling thread until the exit key is read. Each pass handles at most one key
    * action, draws the frame, flushes it through the parent canvas and sleeps 100 ms. The 15-frame
    * result panel therefore lasts at least about 1.5 seconds.
    */
   public final void runLoop() {
      while(!this.finished) {
         String purchaseId;
         String purchaseName;
         int price;
         try {
            if (!this.showingResult) {
               int unused = 0;
               // bit 0 and the bits above 23 of the key state are ignored
               switch(GameCanvas.pollKeyAction() & 0xfffffe) {
               // Moves up one row; the clamps keep highlight, cursor and selection on row 0 when
               // the key is pressed repeatedly.
               case 2:
                  this.boxY -= 18;
                  this.cursorY -= 18;
                  if (this.boxY <= 35) {
                     this.boxY = 35;
                  }

                  if (this.cursorY <= 39) {
                     this.cursorY = 39;
                  }

                  if (this.selected > 0) {
                     --this.selected;
                  }
                  break;
               // Moves down one row, clamped at row 2: boxY 35 + 2 × 18 = 71 and cursorY 39 + 2 ×
               // 18 = 75.
               case 64:
                  this.boxY += 18;
                  this.cursorY += 18;
                  if (this.boxY >= 71) {
                     this.boxY = 71;
                  }

                  if (this.cursorY >= 75) {
                     this.cursorY = 75;
                  }

                  if (this.selected < 2) {
                     ++this.selected;
                  }
                  break;
               // Confirms the highlighted row: the row picks the product id and display name, and
               // the price defaults to cost.
               case 512:
                  purchaseId = "";
                  purchaseName = "";
                  price = cost;
                  switch(this.selected) {
                  case 0:
                     purchaseId = exchangeMoneyId;
                     purchaseName = "兑换金钱";
                     break;
                  case 1:
                     purchaseId = doubleExpId;
                     purchaseName = "双倍经验";
                     break;
                  case 2:
                     purchaseId = doubleMoneyId;
                     purchaseName = "双倍金钱";
                     break;
                  case 3:
                     purchaseId = gameFeeId;
                     purchaseName = "游戏收费";
                     price = 600;
                  }

                  // The result only decides whether the success or the fail panel is shown and
                  // which rewards are applied.
                  boolean paid = tryPurchase(this.parent, purchaseName, purchaseId, price);
                  this.purchasing = false;

                  try {
                     if (paid) {
                        BattleReporter.report(purchaseId, 0);
                        this.showingResult = true;
                        this.resultOk = true;
                        // The ids are compared by reference, which matches because purchaseId was
                        // assigned from these same static fields. The bought marker keeps a repeat
                        // purchase from marking again.
                        if (purchaseId == doubleExpId && !doubleExpBought) {
                           flags[0] = 1;
                           doubleExpBought = true;
                        }

                        if (purchaseId == doubleMoneyId && !doubleMoneyBought) {
                           flags[1] = 1;
                           doubleMoneyBought = true;
                        }

                        // Gold is granted on every successful exchange; gold is not part of flags,
                        // so this product skips saveFlags.
                        if (purchaseId == exchangeMoneyId) {
                           RPGMIDlet.instance.inventory.addGold(2000);
                        }

                        if (purchaseId == gameFeeId) {
                           flags[2] = 1;
                        }

                        if (purchaseId != exchangeMoneyId) {
                           saveFlags();
                        }
                     } else {
                        this.showingResult = true;
                        this.resultOk = false;
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
                  break;
               case 2048:
                  this.finished = true;
                  break;
               default:
               }

               // Clearing the key code keeps the same press from being handled again on the next
               // pass.
               GameCanvas.keyCode = 0;
            }

            // The frame image is drawn before the translate, so it stays at the screen origin
            // while the shop is drawn relative to the title screen offset.
            this.graphics.drawImage(TitleScreen.frameImage, 0, 0, 0);
            this.graphics.translate(TitleScreen.offsetX, TitleScreen.offsetY);
            this.graphics.drawImage(this.background, 0, 0, 0);
            this.graphics.drawImage(this.blankImage, this.boxX, this.boxY, 0);
            this.graphics.drawImage(this.titleImage, this.boxX + 20, 38, 0);
            this.graphics.drawImage(this.cursor, this.cursorX - 5, this.cursorY, 0);
            // Preview image of the highlighted row, drawn near the bottom of the box.
            this.graphics.drawImage(this.optionImages[this.selected], 20, 141, 0);
            if (this.showingResult) {
               --this.resultTimer;
               this.graphics.drawImage(this.resultImage, 23, 82, 0);
               // A re-enabled owned bonus shows its own success image; a new purchase shows the
               // plain one.
               if (this.resultOk) {
                  if (expBonusActive) {
                     this.graphics.drawImage(this.expSuccessImage, 64 - this.expSuccessImage.getWidth() / 4, 90, 0);
                  } else if (moneyBonusActive) {
                     this.graphics.drawImage(this.moneySuccessImage, 64 - this.moneySuccessImage.getWidth() / 4, 90, 0);
                  } else {
                     this.graphics.drawImage(this.successImage, 64, 90, 0);
                  }
               } else {
                  this.graphics.drawImage(this.failImage, 64, 90, 0);
               }

               // At zero the timer is reset to 15 and the panel hidden, so key handling resumes on
               // the next pass.
               if (this.resultTimer <= 0) {
                  this.resultTimer = 15;
                  this.showingResult = false;
                  expBonusActive = false;
                  moneyBonusActive = false;
                  feeActive = false;
               }
            }

            this.graphics.translate(-TitleScreen.offsetX, -TitleScreen.offsetY);
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Called outside the try, so a frame is still pushed when drawing throws.
         this.parent.flushScreen();

         try {
            Thread.sleep(100L);
         } catch (Exception e) {
            ;
         }
      }

   }

   /**
    * Returns true without charging when flags already record the double-experience or double-money
    * bonus, and switches on the matching active flag. Otherwise it calls requestPayment with "07"
    * and the price, and on success reports the id and marks flags. It does not save; runLoop calls
    * saveFlags afterwards. id must not be null once the owned checks fail. Example: the second row
    * with flags[0] == 0 charges 200 and sets flags[0] to 1.
    */
   public static boolean tryPurchase(Displayable screen, String name, String id, int price) {
      // already bought bonuses only need to be switched on again
      if (flags[0] == 1 && id.equals(doubleExpId)) {
         expBonusActive = true;
         return true;
      } else if (flags[1] == 1 && id.equals(doubleMoneyId)) {
         moneyBonusActive = true;
         return true;
      } else {
         int attempts = 0;
         GameCanvas.keyCode = 0;
         boolean paid;
         if (paid = BattleReporter.requestPayment(RPGMIDlet.instance, screen, name, id, "07", price)) {
            BattleReporter.report(id, 0);
            if (id.equals(doubleExpId)) {
               flags[0] = 1;
            }

            if (id.equals(doubleMoneyId)) {
               flags[1] = 2;
            }

            if (id.equals(feeCode)) {
               flags[2] = 1;
            }
         }

         return paid;
      }
   }

   /**
    * Keeps flags as the store's only record: adds it when the store is empty and overwrites record
    * 1 otherwise. Store errors are printed and dropped.
    */
   public static void saveFlags() {
      try {
         RecordStore store;
         if ((store = RecordStore.openRecordStore(recordStoreName, true)).getNumRecords() == 0) {
            store.addRecord(flags, 0, flags.length);
         } else {
            store.setRecord(1, flags, 0, flags.length);
         }
      } catch (RecordStoreFullException e) {
         ((Throwable)e).printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         ((Throwable)e).printStackTrace();
      } catch (RecordStoreException e) {
         ((Throwable)e).printStackTrace();
      }

   }

   /**
    * Opens the store without creating it, so before the first save it throws
    * RecordStoreNotFoundException. That exception is printed and flags keep their current values.
    * Only a stored value of 1 sets a bought marker, and a marker is never cleared here.
    */
   public static void loadFlags() {
      try {
         RecordStore store = RecordStore.openRecordStore(recordStoreName, false);
         flags = store.getRecord(1);
         if (flags[0] == 1) {
            doubleExpBought = true;
         }

         if (flags[1] == 1) {
            doubleMoneyBought = true;
         }
      } catch (RecordStoreFullException e) {
         ((Throwable)e).printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         ((Throwable)e).printStackTrace();
      } catch (RecordStoreException e) {
         ((Throwable)e).printStackTrace();
      }

   }

   static {
      // Defaults: a 200 price for each row and all three flags at zero until loadFlags or a
      // purchase changes them.
      cost = 200;
      exchangeMoneyId = "06";
      doubleExpId = "13";
      doubleMoneyId = "14";
      moneyCode = "02";
      gameFeeId = "";
      feeCode = "01";
      recordStoreName = "LOA_2_4_servicepay";
      flags = new byte[]{0, 0, 0};
      expBonusActive = false;
      moneyBonusActive = false;
      feeActive = false;
      doubleExpBought = false;
      doubleMoneyBought = false;
   }
}
