/*
 * Runs a modal purchase menu with three paid options and keeps the unlocks it grants in a
 * three-byte flag array that is saved to a record store. runLoop polls keys, moves the highlight
 * and, on confirm, calls purchase. purchase either returns at once for an unlock already owned or
 * requests payment. runLoop then applies the reward, saves the flags and shows a result panel for
 * a fixed number of frames, ignoring input until the panel closes. The static flags and booleans
 * are shared with the rest of the game, and loadRecord restores them from the store.
 */
package app.io;

import app.game.GameCanvas;
import app.game.TitleScreen;
import app.util.BattleReporter;

import current.RPGMIDlet;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class PurchaseScreen {
    /**
     * Set after a successful double-experience purchase in runLoop, or when loadRecord finds flag
     * 0 equal to 1; nothing here clears it.
     */
    public static boolean doubleExpBought = false;
    public static boolean doubleMoneyBought = false;

    // 相关资源&状态
    private GameCanvas owner;
    private Graphics graphics; // 屏幕 Graphics
    private Image background, cursor;
    /**
     * There are three rows 18 pixels apart: optionY runs 35, 53, 71 and cursorY runs 39, 57, 75.
     * The up and down handling keeps both in step with selected 0..2.
     */
    private int cursorX = 10, cursorY = 39, optionX = 5, optionY = 35;
    private boolean finished; // 总循环
    private boolean busy;
    private int selected = 0; // 选中项
    private Image titleImage = null;
    private Image dialogBackground = null;
    private Image[] optionImages = new Image[3];
    private boolean showResult; // 显示完成事务后结果
    /**
     * Counted down once per frame while showResult is true; with the 100 ms sleep on each pass,
     * the panel stays up for at least about 1.5 seconds.
     */
    private int resultTimer = 15; // 显示结果时长
    private boolean resultSuccess; // 成功/失败
    private Image resultImage, successImage, failImage; // 结果
    
    private static int price = 200;
    private static String codeMoney = "06"; // 购买金钱代码
    private static String codeExp = "13"; // 经验翻倍代码
    private static String codeDoubleMoney = "14"; // 金钱翻倍代码
    public static String codeNormal = "02";
    private static String codeFree = "";
    public static String codeItem = "01";
    private static String recordStoreName = "LOA_2_2_servicepay";
    /**
     * Index 0 marks double experience, index 1 double money, and index 2 the codeFree or codeItem
     * purchase. The whole array is stored as record 1, and loadRecord replaces it with the stored
     * bytes, so its length follows what was saved.
     */
    public static byte[] purchaseFlags = new byte[]{0, 0, 0};
    
    /**
     * Set by purchase when an unlock already owned is bought again, so the panel shows the
     * experience- or money-specific success image instead of the generic one; cleared when the
     * panel times out.
     */
    private static boolean expDoubled = false;
    private static boolean moneyDoubled = false;
    private static boolean resultReset = false; // 结果标志复位
    private Image expResultImage, moneyResultImage; // 收费结果
    
    public PurchaseScreen(GameCanvas owner, Graphics graphics) {
        this.owner = owner;
        this.graphics = graphics;
        this.loadImages();
    }
    
    // 加载图片
    private void loadImages() {
        // One catch covers every load, so a failure skips all later images and leaves them null.
        // Drawing a null image later throws inside runLoop's try, where the exception is only
        // printed.
        try {
            // 生成半透明的选中底条
            this.dialogBackground = Image.createImage(165, 18);
            int[] dialogRgb = new int[165 * 18];
            this.dialogBackground.getRGB(dialogRgb, 0, 165, 0, 0, 165, 18);
            // createRGBImage below is called with processAlpha true, so the alpha byte of this
            // single value is kept for every pixel of the bar.
            for (int i = 0; i < dialogRgb.length; i++)
                dialogRgb[i] = 0xAF521C08;
            
            this.dialogBackground = null;
            this.dialogBackground = Image.createRGBImage(dialogRgb, 165, 18, true);
            
            this.titleImage = Image.createImage("/images/service/buy_word.png");
            this.background = Image.createImage("/images/service/info_cmd_systembg.png");
            this.cursor = Image.createImage("/images/service/info_cursor.png");
            this.optionImages[0] = Image.createImage("/images/service/buy_money.png");
            this.optionImages[1] = Image.createImage("/images/service/buy_exp.png");
            this.optionImages[2] = Image.createImage("/images/service/buy_double_money.png");
            this.resultImage = Image.createImage("/images/service/info_result.png");
            this.successImage = Image.createImage("/images/service/info_result_success.png");
            this.expResultImage = Image.createImage("/images/service/info_result_success_EXP.png");
            this.moneyResultImage = Image.createImage("/images/service/info_result_success_MONEY.png");
            
            this.failImage = Image.createImage("/images/service/info_result_fail.png");
        } catch (Exception e) { }
    }

    // 总循环
    public final void runLoop() {
        // Each pass handles at most one key, redraws the whole screen, flushes and then sleeps 100
        // ms. While the result panel is up, keys are neither read nor cleared.
        while(!this.finished) {
            try {
                if(!this.showResult) {
                    // The mask clears bit 0 (and any bit above 23) of the polled state before the
                    // value is matched against the cases.
                    int key = GameCanvas.pollKeyAction() & 0xFFFFFE;
                    switch(key) {
                        case 2: // 上
                            this.optionY -= 18;
                            this.cursorY -= 18;
                            // The clamps stop the bar and cursor at the first and last rows, and
                            // selected is bounded separately, so position and index stay aligned.
                            if(this.optionY <= 35) this.optionY = 35;
                            if(this.cursorY <= 39) this.cursorY = 39;
                            if(this.selected > 0) this.selected--;
                            break;
                        case 64: // 下
                            this.optionY += 18;
                            this.cursorY += 18;
                            if(this.optionY >= 71) this.optionY = 71;
                            if(this.cursorY >= 75) this.cursorY = 75;
                            if(this.selected < 2) this.selected++;
                            break;
                        case 2048: // 退出
                            finished = true;
                            break;
                        case 512: // 确认购买
                            String code = "";
                            String title = "";
                            int money = price;
                            
                            switch(selected) {
                            case 0:
                                code = codeMoney;
                                title = "兑换金钱";
                                break;
                            case 1:
                                code = codeExp;
                                title = "双倍经验";
                                break;
                            case 2:
                                code = codeDoubleMoney;
                                title = "双倍金钱";
                                break;
                            case 3:
                                code = codeFree;
                                title = "游戏收费";
                                money = 600;
                                break;
                            }
                            
                            // purchase can return true without any payment when the unlock is
                            // already owned; see its early returns.
                            boolean purchased = purchase(owner, title, code, money);
                            busy = false;
                            
                            try {
                            	
                            	// 支付完成后
                            	if(purchased) {
                            		// On success the report is sent, the panel switches to success
                            		// and the matching unlock is applied. A money purchase adds
                            		// 2000 gold and is not saved; every other code rewrites the
                            		// flag record.
                            		BattleReporter.report(code, 0);
                                    showResult = true;
                                    resultSuccess = true;
                                    
                                    // 购买双倍经验
                                    if(code == codeExp && !doubleExpBought) {
                                        purchaseFlags[0] = 1;
                                        doubleExpBought = true;
                                    }
                                    
                                    // 双倍金钱
                                    if(code == codeDoubleMoney && !doubleMoneyBought) {
                                        purchaseFlags[1] = 1;
                                        PurchaseScreen.doubleMoneyBought = true;
                                    }
                                    
                                    // 购买金钱
                                    if(code == codeMoney)
                                        RPGMIDlet.instance.inventory.addGold(2000);
                                    
                                    // 游戏收费
                                    if(code == codeFree)
                                        purchaseFlags[2] = 1;
                                    
                                    // 写记录
                                    if(code != codeMoney) PurchaseScreen.saveRecord();
                                    
                                } else {
                                	
                                	// 支付失败
                                    showResult = true;
                                    // A declined or failed payment still opens the panel, but with
                                    // the fail image.
                                    resultSuccess = false;
                                }
                                
                                // This break leaves the key switch; an exception from the reward
                                // or save step is printed and also ends the case.
                                break;
                            } catch(Exception exception) {
                                exception.printStackTrace();
                                break;
                            }
                    }
                    GameCanvas.keyCode = 0;
                }
                
                // 重绘
                graphics.drawImage(TitleScreen.frameImage, 0, 0, 0);
                // Everything up to the matching negative translate is drawn relative to the screen
                // offsets; the frame image above is drawn first, at 0,0.
                graphics.translate(TitleScreen.offsetX, TitleScreen.offsetY);
                graphics.drawImage(background, 0, 0, 0);
                graphics.drawImage(dialogBackground, optionX, optionY, 0);
                graphics.drawImage(titleImage, optionX + 20, 38, 0);
                graphics.drawImage(cursor, cursorX - 5, cursorY, 0);
                // Shows the picture for the highlighted option below the menu; selected must stay
                // within 0..2, the length of optionImages.
                graphics.drawImage(optionImages[selected],
                                   20,
                                   141,
                                   0);
                
                if(showResult) { // 显示结果
                    // Example: resultTimer starts at 15, so the panel is drawn on 15 passes; on
                    // the 15th the counter reaches 0 and the reset below runs.
                    --resultTimer; // 倒计时
                    graphics.drawImage(resultImage,
                                       23,
                                       82,
                                       0);
                    if(resultSuccess)
                        if(PurchaseScreen.expDoubled) {
                            // x is 64 minus a quarter of the image width, so an 80-pixel-wide
                            // image is drawn at x 44.
                            graphics.drawImage(expResultImage,
                                               64 - expResultImage.getWidth() / 4,
                                               90,
                                               0);
                        } else if(PurchaseScreen.moneyDoubled) {
                        	// 畫錢
                            graphics.drawImage(moneyResultImage,
                                               64 - moneyResultImage.getWidth() / 4,
                                               90,
                                               0);
                        } else graphics.drawImage(successImage,
                                                  64,
                                                  90,
                                                  0);
                    else
                        graphics.drawImage(failImage,
                                           64,
                                           90,
                                           0);
                    // Closing the panel also clears the already-owned markers, so the next success
                    // picks its image afresh.
                    if(resultTimer <= 0) { 	// 定时器复位
                        resultTimer = 15;
                        showResult = false;
                        PurchaseScreen.expDoubled = false;
                        PurchaseScreen.moneyDoubled = false;
                        PurchaseScreen.resultReset = false;
                    }
                }
                
                graphics.translate(-TitleScreen.offsetX, -TitleScreen.offsetY);
            } catch(Exception e) { e.printStackTrace(); }
            
            owner.flushScreen();
            try { Thread.sleep(100L); } catch(Exception e) { }
        }
    }
    
    // 购买指定项目
    public static boolean purchase(Displayable owner, String item, String code, int money) {
        // An unlock already stored as 1 is not charged again: the call returns true at once and
        // only marks which special success image to show.
        if((purchaseFlags[0]) == 1 && code.equals(codeExp)) { // 双倍经验已购买且指定项为购买双倍经验
            expDoubled = true;
            return true;
        }
        if((purchaseFlags[1]) == 1 && code.equals(codeDoubleMoney)) { // 金钱翻倍代码已注册
            moneyDoubled = true;
            return true;
        }

        boolean confirmed = false;
        // Pending input is cleared before the payment request.
        GameCanvas.keyCode = 0;

        // Only a confirmed payment is reported and marked in the flags. The flags change in memory
        // only; purchase itself never writes the record store, and saving is left to the caller.
        if((confirmed = BattleReporter.requestPayment(RPGMIDlet.instance, owner, item, code, "05", money))) {
            BattleReporter.report(code, 0);

            if(code.equals(codeExp)) purchaseFlags[0] = 1;
            if(code.equals(codeDoubleMoney)) purchaseFlags[1] = 2;
            if(code.equals(codeItem)) purchaseFlags[2] = 1;
        }

        return confirmed;
    }
    
    // 保存
    public static void saveRecord() {
        try {
        	
        	// 打开或创建存档
        	RecordStore store = RecordStore.openRecordStore(PurchaseScreen.recordStoreName, true);
        	// A new store has no records, so the first save adds the array and it becomes record
        	// 1, since record IDs in a fresh RMS store start at 1. Later saves overwrite that
        	// record.
        	if(store.getNumRecords() == 0) {
        		
        		// 记录为空
        		store.addRecord(purchaseFlags, 0, purchaseFlags.length);
        		return;
        	}
        	
        	// 覆盖第 1 条记录
            store.setRecord(1, purchaseFlags, 0, purchaseFlags.length);
            return;
        } catch (RecordStoreFullException rsfE) { rsfE.printStackTrace(); return; }
        catch(RecordStoreNotFoundException rsnfE) { rsnfE.printStackTrace(); return; }
        catch(RecordStoreException rsE) {           rsE.printStackTrace(); return; }
    }
    
    // 读取记录
    public static void loadRecord() {
        // Opening with create set to false makes a first run, before any store exists, throw
        // RecordStoreNotFoundException. That exception is printed and the default flags stay in
        // place.
        try {
        	
        	// 打开存档
            RecordStore store = RecordStore.openRecordStore(PurchaseScreen.recordStoreName, false);
            
            // 获取第一条记录, 双倍经验与双倍金钱
            PurchaseScreen.purchaseFlags = store.getRecord(1);

            // Only a stored 1 sets the booleans; a 0 leaves them as they were, so loading never
            // clears an unlock already set in memory.
            if(PurchaseScreen.purchaseFlags[0] == 1) PurchaseScreen.doubleExpBought = true;
            if(PurchaseScreen.purchaseFlags[1] == 1) PurchaseScreen.doubleMoneyBought = true;
        } catch (RecordStoreFullException e) { e.printStackTrace(); return; }
        catch(RecordStoreNotFoundException e) {     e.printStackTrace(); return; }
        catch(RecordStoreException e) {             e.printStackTrace(); return; }
    }
}
