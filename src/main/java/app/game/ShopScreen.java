/*
 * Runs a shop's buy or sell screen: it draws a scrolling list of items, the party's portraits with
 * the attack or defense change each member would get from the selected item, a scrolling
 * description, the held count and a yes/no confirmation, then applies the trade to the inventory.
 * drawShop and drawSale paint one frame and, while doing so, store the highlighted row in
 * selectedItem and held. blitRole, blitItemDescription and the dialogs read that state afterwards,
 * so a draw call must come first. showBuyDialog and showSaleDialog poll keys in their own loops,
 * redrawing and flushing every 100 ms until the confirm key. Selling the last item sets state to
 * false.
 */
package app.game;

import current.BattleCharacter;
import current.Item;
import current.ItemDatabase;
import current.RPGMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * 商店購買、出售界面管理類。
 * 負責顯示商店界面、處理物品選擇、購買與出售邏輯。
 */
public final class ShopScreen {

	/** 商店物品列表。 */
	Vector shopItems;
	/** 商店最多表列幾行 */
	int rows = 5;
	/** 單行的行高 */
	private int rowH = 18;
	/** 標題和金錢 */
	private int title_posX = 6 + TitleScreen.offsetX;
	private int title_posY = 2 + TitleScreen.offsetY;
	private int money_posX = 160 + TitleScreen.offsetX;
	private int money_posY = 8 + TitleScreen.offsetY;
	/** 捲軸箭頭。 */
	private int scrollTop_posX = 158 + TitleScreen.offsetX;
	private int scrollTop_posY = 58 + TitleScreen.offsetY;
	private int scrollDown_posX = 158 + TitleScreen.offsetX;
	private int scrollDown_posY = 152 + TitleScreen.offsetY;
	/** 隊友人物圖像。 */
	private int man_posX = 6 + TitleScreen.offsetX;
	private int man_posY = 27 + TitleScreen.offsetY;
	/** 品項icon。 */
	private int itemIcon_posX = 7 + TitleScreen.offsetX;
	/** 商店列表基本高度。 */
	private int base_posY = 65 + TitleScreen.offsetY;
	/** 物品價格X座標。 */
	private int price_posX = 130 + TitleScreen.offsetX;
	/** 價格座標。 */
	private int price_posY = 68 + TitleScreen.offsetY;
	/** 物品說明文字x座標。 */
	private int description_posX = 6 + TitleScreen.offsetX;
	/** 物品說明文字y座標。 */
	private int description_posY = 156 + TitleScreen.offsetY;
	/** 說明對話框的座標。 */
	private int speakFrame_posX = 5;
	/**
	 * Unlike the other positions, the dialogue frame coordinates get no TitleScreen offset because
	 * the layer manager adds the offset when it paints.
	 */
	private int speakFrame_posY = 181;

	/** 模式：1 購買、2 出售。 */
	int mode;

	/** 畫面繪圖物件。 */
	private Graphics g;
	/** 隊友資料。 */
	private BattleCharacter[] member;
	/** 隊伍成員列表。 */
	private Vector team;
	/** 商店游標。 */
	private TopLeftSprite cursorImage;
	/** 隊友圖像。 */
	private TopLeftSprite role1, role2, role3;
	/** 隊友屬性。 */
	private TopLeftSprite atk, def;
	/** 價錢框。 */
	private TopLeftSprite moneyFrame;
	/** 選取的物品。 */
	private Item selectedItem;
	/** 捲軸箭頭。 */
	private TopLeftSprite scrollArrow;
	/** 增減圖示。 */
	private TopLeftSprite add, del;
	/** 物品使用中。 */
	private TopLeftSprite itemUsing;
	/** 數量左右箭頭。 */
	private TopLeftSprite arrowImage;
	/** 說明列左右兩側圖示。 */
	private Image rightArrow, leftArrow;
	/** 金錢數字圖像。 */
	private TopLeftSprite numbers;
	/** 增減數值的數字圖像。 */
	private TopLeftSprite enableAddNumbers, enableDelNumbers;
	/** 物品說明對話框 */
	private TopLeftSprite speakFrame;
	/** 購買背景圖。 */
	private TopLeftSprite buyback;
	/** Icon */
	private TopLeftSprite icon;
	/** 是/否游標。 */
	private TopLeftSprite yesno;

	/** 捲軸起始編號與選取的物品編號。 */
	int offsetItem, selectedItemY;
	/** 價格倍率。 */
	private int price;
	/** 狀態。 */
	boolean state = true;
	/** 對話訊息。 */
	private char[] ownedMessage = GameText.itemOwnedMessage(),
			notOwnedMessage = GameText.noItemMessage(), buyFailedMessage = GameText.tooManyItemsMessage(),
			noMoneyMessage = GameText.noMoneyMessage();
	/** 商品賣完時的訊息。 */
	private String exitText = GameText.pressAnyKeyToExit();
	/** 數字字元。 */
	private char[] numStr = GameText.digitChars();
	/** 是/否文字。 */
	private String yes = GameText.yesText(), no = GameText.noText();
	/** 說明文字。 */
	private String buyword = GameText.buyConfirm(),
			sellword = GameText.sellConfirm();
	/** 說明文字輸出的座標。 */
	private int strX = 52 + TitleScreen.offsetX,
			strY = 180 + TitleScreen.offsetY;
	/** 是否選取Y，否座標。 */
	private int Y_posX = 92 + TitleScreen.offsetX,
			N_posX = 132 + TitleScreen.offsetX,
			XY_posY = 199 + TitleScreen.offsetY;
	/** Y選取的游標調整座標。 */
	private int Yarrow_posX = 70 + TitleScreen.offsetX,
			Narrow_posX = 112 + TitleScreen.offsetX;
	/** 背包中選取物品的編號與數量。 */
	int[] held = new int[2];
	/** 單行最多字數 */
	private int maxWord;
	/** ownedMessage 中 '/' 之後的位置。 */
	private int len;
	/** 螢幕緩衝層。 */
	private LayerManager layers = new LayerManager();
	/** 呈現遊戲畫面。 */
	GameCanvas gc;
	/** 物品需要購買幾個的數量。 */
	int number;
	/** 物品說明一行可顯示的字數。 */
	private int descLineChars = (GameScreen.instance.speakFrame.getWidth() - 8) / TitleScreen.labelWidth;
	/** 說明文字捲動的x座標。 */
	private int deltaX = description_posX;
	/** 內容的x座標。 */
	private int textX;
	
	
	/**
	 * 建構子
	 */
	public ShopScreen(GameCanvas canvas, Graphics g, Vector items, int shopmode, int price,
			String portrait, String title, String owned, String notOwned, String buyFailed, String noMoney) {
		this.gc = canvas;
		this.g = g;
		this.shopItems = items;
		this.mode = shopmode;
		this.price = price;
		// loadImages reads speakFrameName to pick the dialogue frame image, so these assignments
		// must happen before it runs.
		this.speakFrameName = portrait;
		this.shopname = title;
		// An empty override string keeps the GameText default. Messages are kept as char arrays
		// because drawMessage slices them with drawChars and drawShop writes digits into
		// ownedMessage in place.
		if (!owned.equals(""))
			ownedMessage = owned.toCharArray(); //持有數量
		if (!notOwned.equals(""))
			notOwnedMessage = notOwned.toCharArray(); //未持有
		if (!buyFailed.equals(""))
			buyFailedMessage = buyFailed.toCharArray(); //購買失敗
		if (!noMoney.equals(""))
			noMoneyMessage = noMoney.toCharArray(); //錢不足
		// maxWord and textX need the dialogue frame's width, so they can only be computed after
		// loadImages has created speakFrame. Example: a 40-pixel frame with labelWidth 12 gives
		// maxWord (176-40-8)/12 = 10 and textX offsetX + 40 + (176-40-120)/2 = offsetX + 48.
		loadImages();
		/** 依照說明框大小計算出可顯示字元串長 */
		maxWord = (176 - speakFrame.getWidth() - 8)
				/ TitleScreen.labelWidth;
		/** 將內容放在說明框旁置中 */
		textX = TitleScreen.offsetX + speakFrame.getWidth()
				+ (176
						- speakFrame.getWidth() - maxWord * TitleScreen.labelWidth)
				/ 2;
	}

	/**
	 * 讀圖片方法。
	 */
	private void loadImages() {
		// 數字圖像
		Image numbers = TitleScreen.loadImage("/images/transaction/number_money.png");
		// The money digit image is a strip of ten equal frames, so frame n shows digit n.
		this.numbers = new TopLeftSprite(numbers, numbers.getWidth() / 10,
				numbers.getHeight());

		// 選取列游標
		Image cursor = TitleScreen.loadImage("/images/transaction/cursor.png");
		this.cursorImage = new TopLeftSprite(cursor,
				cursor.getWidth(), cursor.getHeight());
		this.cursorImage.setPosition(TitleScreen.offsetX, base_posY);
 
		// 是/否游標圖像
		Image yesno = TitleScreen.loadImage("/images/transaction/yesnocursor.png");
		this.yesno = new TopLeftSprite(yesno,
				yesno.getWidth(), yesno.getHeight());

		// icon圖像
		Image icon = TitleScreen.loadImage("/images/transaction/icon.png");
		// Six icon frames, chosen later by item.type for each list row.
		this.icon = new TopLeftSprite(icon, icon.getWidth() / 6,
				icon.getHeight());

		// 價錢框
		Image moneyframe = TitleScreen.loadImage("/images/transaction/money_frame.png");
		this.moneyFrame = new TopLeftSprite(moneyframe,
				moneyframe.getWidth(), moneyframe.getHeight());
		this.moneyFrame.setPosition(116 + TitleScreen.offsetX,
				3 + TitleScreen.offsetY);

		 
		// 說明對話框圖像
		Image frame = TitleScreen.loadImage("/images/speak/" + speakFrameName);
		this.speakFrame = new TopLeftSprite(frame,
				frame.getWidth(), frame.getHeight());
		speakFrame.setPosition(speakFrame_posX, speakFrame_posY);

		// 捲軸圖像
		Image arrow = TitleScreen.loadImage("/images/transaction/arrow.png");
		// The arrow image holds two frames. scrollArrow uses frame 0 above the list and frame 1
		// below it. arrowImage shares the same image rotated 90 degrees to mark the quantity
		// control sideways.
		this.scrollArrow = new TopLeftSprite(arrow, arrow.getWidth() / 2,
				arrow.getHeight());
		this.arrowImage = new TopLeftSprite(arrow, arrow.getWidth() / 2,
				arrow.getHeight());
		arrowImage.setTransform(Sprite.TRANS_ROT90);

		// 攻防圖像
		Image attack = TitleScreen.loadImage("/images/transaction/atk.png");
		this.atk = new TopLeftSprite(attack, attack.getWidth(),
				attack.getHeight());

		Image defense = TitleScreen.loadImage("/images/transaction/def.png");
		this.def = new TopLeftSprite(defense, defense.getWidth(),
				defense.getHeight());

		Image addImage = TitleScreen.loadImage("/images/transaction/add.png");
		this.add = new TopLeftSprite(addImage, addImage.getWidth(),
				addImage.getHeight());

		Image delImage = TitleScreen.loadImage("/images/transaction/del.png");
		this.del = new TopLeftSprite(delImage, delImage.getWidth(),
				delImage.getHeight());

		Image imageUsing = TitleScreen.loadImage("/images/transaction/equipment_using.png");
		this.itemUsing = new TopLeftSprite(imageUsing,
				imageUsing.getWidth(), imageUsing.getHeight());

		// 隊友列表
		team = RPGMIDlet.instance.party.team;
		 
		
		// A portrait is loaded for each party member in team order, into slots for up to three.
		// Each body sheet is cut into 3 columns by 4 rows and, with no frame set, its first frame
		// is shown. Portraits sit 56 pixels apart.
		member = new BattleCharacter[3];
		for (int i = 0; i < team.size(); i++) {
			member[i] = (BattleCharacter) team.elementAt(i);
			Image role = TitleScreen.loadImage("/images/man/" + member[i].getBodyImage()); 
			switch (i) {
			case 0:
				this.role1 = new TopLeftSprite(role,
						role.getWidth() / 3, role.getHeight() / 4);
				this.role1.setPosition(man_posX, man_posY);
				break;
			case 1:
				this.role2 = new TopLeftSprite(role,
						role.getWidth() / 3, role.getHeight() / 4);
				this.role2.setPosition(man_posX + 56, man_posY);
				break;
			case 2:
				this.role3 = new TopLeftSprite(role,
						role.getWidth() / 3, role.getHeight() / 4);
				this.role3.setPosition(man_posX + 112, man_posY);
				break;
			}
		}
		
		

		//購買背景
		Image buyBackground = TitleScreen.loadImage("/images/transaction/buybackground.png");
		this.buyback = new TopLeftSprite(buyBackground, buyBackground.getWidth(),
				buyBackground.getHeight());

		// Two more ten-frame digit strips: one for gains and one for losses in drawNegNumberImage.
		Image enableNumImage = TitleScreen.loadImage("/images/transaction/number_addability.png");
		this.enableAddNumbers = new TopLeftSprite(enableNumImage,
				enableNumImage.getWidth() / 10, enableNumImage.getHeight());
		Image disableNumImage = TitleScreen.loadImage("/images/transaction/number_delability.png");
		this.enableDelNumbers = new TopLeftSprite(disableNumImage,
				disableNumImage.getWidth() / 10, disableNumImage.getHeight());

		rightArrow = TitleScreen.loadImage("/images/transaction/x168y154.png");
		leftArrow = TitleScreen.loadImage("/images/transaction/x0y154.png");
		 
	 

		// The view window covers 176 by 220 pixels. In a LayerManager the first appended layer is
		// painted on top, so the dialogue frame appears over the background.
		layers.setViewWindow(0, 0, 176, 220);
		layers.append(speakFrame); // 說明對話框
		layers.append(buyback); // 背景框
	}

	/** 說明對話框圖檔名稱 */
	private String speakFrameName;
	/** 商店標題 */
	private String shopname;
	/**
	 * 畫商店標題與金錢。
	 */
	private void blitDescriptionImage() {
		// The shop title is drawn in white at the top, followed by the frame behind the money
		// total and the player's money, whose digits run leftwards from money_posX.
		g.setColor(0xffffff);
		g.drawString(shopname, title_posX, title_posY, 0);

		// 錢
		moneyFrame.paint(g);
		drawNumberImage(RPGMIDlet.instance.inventory.getMoney(), money_posX, money_posY);
	}

	/** 商店內容的人員圖示。 */
	private void blitRoleImage() {
		// Only members that were loaded get a portrait. numberX is where each member's attack or
		// defense change is drawn, 56 pixels apart like the portraits.
		if (role1 != null) { // 隊友圖像
			blitRole(role1, 0, 54);
		}

		if (role2 != null) {
			blitRole(role2, 1, 110);
		}

		if (role3 != null) {
			blitRole(role3, 2, 166);
		}
	}

	/**
	 * 隊友人物介面圖。 顯示每個人裝備選取物品時攻擊、防禦的增減。
	 * 
	 * @param role
	 *            人物
	 * @param index
	 *            第幾個人
	 * @param numberX
	 *            增減數值的x座標。
	 */
	private void blitRole(TopLeftSprite role, int index, int numberX) {
		// The attack and defense icons sit right of the portrait, with defense 7 pixels below the
		// bottom of the attack icon. Both are drawn even when no item is selected.
		BattleCharacter target;
		// 人物圖像
		role.paint(g);

		// 攻擊力，防禦力
		atk.setPosition(role.getX() + role.getWidth(), role.getY());
		atk.paint(g);
		def.setPosition(role.getX() + role.getWidth(), role.getY()
				+ atk.getHeight() + 7);
		def.paint(g);

		// No numbers are shown without a selection or for type 5 items, which have no equipment
		// slot in the switch below.
		if (selectedItem == null || selectedItem.type == 5) {
			return;
		}

		// 检查可不可以用
		int job = member[index].getRank();
		// A member only gets numbers when their rank appears in the item's jobs list.
		boolean usable = false;
		Item item = selectedItem;
		for (int i = 0; i < item.jobs.length; i++) {
			if (job == item.jobs[i]) {
				usable = true;
				break;
			}
		}
		if (!usable) {
			return;
		}

		// The item type picks the equipment slot directly: types 0 to 4 read slot 0 to 4 of the
		// member's equipment, and ItemDatabase turns that id into the item currently worn.
		int addition = 0;
		Item oldItem = null;
		target = member[index];

		// 把之前的装备拿出来
		switch (selectedItem.type) {
		case 0:
			oldItem = ItemDatabase.getItem(target.getEquipment()[0]);
			break;
		case 1:
			oldItem = ItemDatabase.getItem(target.getEquipment()[1]);
			break;
		case 2:
			oldItem = ItemDatabase.getItem(target.getEquipment()[2]);
			break;
		case 3:
			oldItem = ItemDatabase.getItem(target.getEquipment()[3]);
			break;
		case 4:
			oldItem = ItemDatabase.getItem(target.getEquipment()[4]);
			break;
		}

		// 攻擊
		if (selectedItem.type == 0) {
			// Type 0 compares attack and every other type compares defense. Example: a new weapon
			// with attack 12 over a worn one with attack 8 draws +4 at numberX plus offsetX, y 32.
			// Defense changes use y 50.
			if (oldItem != null) {
				addition = oldItem.attack;
				if (oldItem.id != selectedItem.id) { //不一樣，畫攻擊力增減
					drawNegNumberImage(selectedItem.attack - addition,
							numberX + TitleScreen.offsetX, 32
									+ TitleScreen.offsetY);
				} else { //相同物品，標示使用中
					itemUsing.setPosition(
							atk.getX() + atk.getWidth(), atk.getY());
					itemUsing.paint(g);

					// When the member already wears this item, the in-use mark is drawn and held
					// is adjusted. If the inventory has none, held becomes this item with count 1;
					// otherwise, in buy mode, each wearer adds one. held was reloaded from the
					// inventory just before the portraits were drawn, so the count shown includes
					// worn copies.
					if (held[0] == 0) { 
						held[0] = oldItem.id;
						held[1] = 1;
					} else {
						if(mode == SHOP_BUY)
							held[1]++;
					}
				}
			} else { // 沒有裝備，畫攻擊力增加量
				drawNegNumberImage(selectedItem.attack,
						numberX + TitleScreen.offsetX, 32
								+ TitleScreen.offsetY);
			}
		} else {
			// 防禦力
			if (oldItem != null) {
				addition = oldItem.defense;
				if (oldItem.id == selectedItem.id) { //相同物品，標示使用中
					itemUsing.setPosition(
							def.getX() + def.getWidth(), def.getY());
					itemUsing.paint(g);
					if (held[0] == 0) {  
						held[0] = oldItem.id;
						held[1] = 1;
					} else { 
						if(mode == SHOP_BUY)
							held[1]++;
					}
				} else { //不一樣，畫防禦力增減
					drawNegNumberImage(selectedItem.defense - addition,
							numberX + TitleScreen.offsetX, 50
									+ TitleScreen.offsetY);
				}
			} else { //沒有裝備，畫防禦力增加量
				drawNegNumberImage(selectedItem.defense,
						numberX + TitleScreen.offsetX, 50
								+ TitleScreen.offsetY);
			}
		}
	}

	/**
	 * Values of mode. drawMessage uses them to choose which screen to repaint beneath a message.
	 */
	private static final int SHOP_BUY = 1; //購買
	private static final int SHOP_SELL = 2; //出售

	/**
	 * 畫選取列的游標與數量。
	 * 
	 * @param row
	 *            第幾列。
	 */
	private void blitCursorImage(int row) {
		// Each row sits rowH (18) pixels below the previous one, so row 2 puts the cursor at
		// base_posY + 36.
		cursorImage.setPosition(TitleScreen.offsetX,
				base_posY + row * rowH);
		cursorImage.paint(g);

		// The quantity control is drawn right to left. The frame 0 arrow goes 5 pixels from the
		// right edge, then the quantity with its last digit just left of that arrow, then the
		// frame 1 arrow one arrow width and one digit width further left.
		arrowImage.setFrame(0);
		arrowImage.setPosition(176 - arrowImage.getWidth()
				- 5 + TitleScreen.offsetX,
				base_posY + row * rowH + 1);
		arrowImage.paint(g);

		drawNumberImage(number, 176 - arrowImage.getWidth()
				- numbers.getWidth() - 5 + TitleScreen.offsetX,
				base_posY + row * rowH + 3);

		arrowImage.setFrame(1);
		arrowImage.setPosition(176 - (arrowImage.getWidth() << 1)
				- numbers.getWidth() - 5 + TitleScreen.offsetX,
				base_posY + row * rowH + 1);
		arrowImage.paint(g);
	}

	 
	/**
	 * 畫物品說明文字，太長時捲動。
	 */
	private void blitItemDescription() {
		if (selectedItem == null) {
			return;
		}
		g.setColor(0xffffff);
		// A description longer than one line slides left 3 pixels per frame. Once it has moved
		// past -(length × labelWidth), it restarts at the right of the line. Example: 20
		// characters with labelWidth 12 restart after deltaX drops below -240, at description_posX
		// + 12 × descLineChars. Shorter texts stay fixed at description_posX.
		if (selectedItem.description.length() > descLineChars) {
			//說明太長時向左捲動
			deltaX -= 3;
			if (deltaX < -selectedItem.description.length()
					* TitleScreen.labelWidth) {
				deltaX = description_posX + TitleScreen.labelWidth
						* descLineChars;
			}
		} else {
			deltaX = description_posX;
		}
		g.drawString(selectedItem.description, deltaX, description_posY, 0);
		
		// 兩側圖示
		Painter.drawImage(g, rightArrow,
				TitleScreen.offsetX + 168,
				TitleScreen.offsetY + 154,
				0);
		 
		Painter.drawImage(g, leftArrow, TitleScreen.offsetX,
				TitleScreen.offsetY + 154,
				0);

		blitArrowImage();
	}

	/**
	 * 畫捲動箭頭。
	 */
	private void blitArrowImage() {
		// The up arrow shows only when rows are hidden above, and the down arrow only when items
		// remain past the visible window. Example: 8 items, 5 rows and offsetItem 3 give 3 + 5 =
		// 8, so only the up arrow appears.
		if (offsetItem > 0) {
			scrollArrow.setPosition(scrollTop_posX, scrollTop_posY);
			scrollArrow.setFrame(0);
			scrollArrow.paint(g);
		}

		if ((offsetItem + rows) < shopItems.size()) {
			scrollArrow.setPosition(scrollDown_posX, scrollDown_posY);
			scrollArrow.setFrame(1);
			scrollArrow.paint(g);
		}
	}

	/**
	 * 畫購買畫面。
	 * @param buy  是否顯示持有數量訊息。
	 * 
	 */
	public final void drawShop(boolean buy) {
		// Layers are painted first so everything after lands on the background and dialogue frame.
		layers.paint(g, TitleScreen.offsetX,
				TitleScreen.offsetY);

		// 内容上方的图像
		blitDescriptionImage();

		// At most rows items are drawn, starting at offsetItem, the first visible index.
		int size = Math.min(shopItems.size(), rows);

		// 商店物品列表
		for (int i = 0; i < size; i++) {
			Item item = (Item) shopItems.elementAt(offsetItem + i);

			// 是否选定的物品
			if (selectedItemY == offsetItem + i) {
				// The row whose absolute index equals selectedItemY is drawn in yellow with the
				// cursor. It becomes selectedItem, and its held count is refreshed. This must
				// happen before blitRoleImage and blitItemDescription, which read both.
				g.setColor(0xEEFB04);
				blitCursorImage(i);

				selectedItem = item;
				this.loadHeldCount();
			} else {
				g.setColor(0xffffff);
			}

			// Icons come from the six-frame strip by item type. The buy price shown is item.price
			// times the shop multiplier, e.g. 15 × 2 = 30.
			icon.setFrame(item.type);
			icon.setPosition(itemIcon_posX, base_posY + rowH * i);
			icon.paint(g);

			// 商店价格
			drawNumberImage(item.price * price, price_posX, price_posY
					+ rowH * i);

			//物品名稱
			g.drawString(item.name, itemIcon_posX
					+ icon.getWidth(), base_posY
					+ rowH * i, 0);
		}

		// 繪製隊友的圖像
		blitRoleImage();

		// 物品说明
		blitItemDescription();

		// 捲軸箭號
		blitArrowImage();

		 
		if (buy) {
			g.setColor(0xffffff);
			//持有數量文字
			for (int i = 0; i < ownedMessage.length; i++) {
				// len ends as one past the last '/' in the message.
				if (ownedMessage[i] == '/') {
					len = i + 1;
				}
			}
			 
			// The slash and the character after it are reset to numStr[10] each time, clearing
			// digits left from the previous count.
			ownedMessage[len - 1] = numStr[10];
			ownedMessage[len] = numStr[10];
 
			if (held[0] != 0 ) {
				int rest = held[1];
				int offset = 0;
				// Digits are written from the ones place leftwards, ending at index len. With
				// held[1] = 12, '2' goes to len and '1' to the slash position. A count of zero
				// writes nothing.
				while (rest > 0) {
					int digit = rest % 10;
					ownedMessage[len - offset] = numStr[digit];
					rest -= digit;
					rest /= 10;
					offset++;
				}
				// drawMessage repaints the screen underneath with the flag false, so it does not
				// re-enter this branch.
				drawMessage(ownedMessage, maxWord);
				 
			} else { 
				drawMessage(notOwnedMessage, maxWord);
			}
		}

		// 外框
		TitleScreen.drawFrame(g);
	}

	/**
	 * 使用者購買資訊。
	 */
	public final void showBuyDialog() {
		// Waits until no key is held, so the key that opened the dialog is not taken as a choice.
		do {
		} while (GameCanvas.pollKeyAction() != 0);
		int key = GameCanvas.pollKeyAction();
		int yesSelected = 0;
		// 256 確定
		while (key != 256) {
			key = GameCanvas.pollKeyAction();

			//商店畫面背景，購買說明文字
			drawShop(false);
			g.setColor(0xffffff);
			g.drawString(buyword, strX, strY, 0); 
			g.drawString(yes, Y_posX, XY_posY, 0);
			g.drawString(no, N_posX, XY_posY, 0);

			// YN选择框：4 選是、32 選否
			switch (key) {
			case 4:
				yesSelected = 1;
				break;
			case 32:
				yesSelected = 0;
				break;
			}
			// The chosen word is redrawn in red over its white copy, and the yes/no cursor moves
			// beside it.
			if (yesSelected != 0) {
				g.setColor(0xAD1919);
				//yes或者no
				g.drawString(yes, Y_posX, XY_posY, 0);

				yesno.setPosition(Yarrow_posX,
						XY_posY);
			} else {
				g.setColor(0xAD1919);
				g.drawString(no, N_posX, XY_posY, 0);
				yesno.setPosition(Narrow_posX,
						XY_posY);
			}
			yesno.paint(g);
			// Each pass flushes the frame and sleeps 100 ms, so keys are polled roughly ten times
			// a second.
			gc.flushScreen();
			TitleScreen.sleep(100);
		}

		// 购买物品 
		if (yesSelected != 0) {
			// 錢夠才購買，否則顯示錢不足
			int cost = selectedItem.price * number * price;

			// The full cost is item price × quantity × multiplier, e.g. 10 × 3 × 2 = 60. addItem
			// returns how many were actually added, and the charge is recomputed for that count.
			// If only 2 fit, 40 is spent and the buy-failed message shows. Nothing is charged when
			// none fit.
			if (cost <= RPGMIDlet.instance.inventory.getMoney()) {
				int count = RPGMIDlet.instance.inventory.addItem(selectedItem.id,
						number);

				cost = selectedItem.price * count * price;

				if (count < number) {
					if (count > 0) {
						RPGMIDlet.instance.inventory.spendMoney(cost); 
					}
					drawMessage(buyFailedMessage, maxWord);
				} else {
					RPGMIDlet.instance.inventory.spendMoney(cost); 
					// On a full purchase, the held count is reloaded before the screen is redrawn
					// with the owned message.
					loadHeldCount();
					drawShop(true);
				}
			} else {
				drawMessage(noMoneyMessage, maxWord);
			}
		} else {
			drawShop(true);
		}

		// After the result is shown, it waits again for all keys to be released so the confirm
		// press does not carry into the next screen.
		gc.flushScreen();
		TitleScreen.sleep(100);
		do {
		} while (GameCanvas.pollKeyAction() != 0);
	}

	/**
	 * 讀取背包中選取物品的編號與數量。
	 */
	private void loadHeldCount() {
		// findItem gives the inventory entry as {id, count}, or null when the item is not held. In
		// that case held becomes {0, 0}, and the draw methods treat id 0 as not owned.
		int[] item = RPGMIDlet.instance.inventory.findItem(selectedItem.id);
		if (item != null) {
			held[0] = item[0];
			held[1] = item[1];
		} else {
			held[0] = 0;
			held[1] = 0;
		}
	}

	/**
	 * 画增加或减少的数字。
	 * 
	 * @param num
	 *            号码。
	 * @param x
	 *            x座標。
	 * @param y
	 *            y座標。
	 */
	private void drawNegNumberImage(int num, int x, int y) {
		// Zero and gains use the add digit strip and the add image. Losses use the del strip and
		// del image with the absolute value. Digits run leftwards from x one digit width per step,
		// and the sign image goes one step left of the highest digit. Example: -4 draws 4 at x and
		// the del image at x minus one digit width.
		if (num >= 0) {
			enableAddNumbers.setPosition(x, y);
			if (num == 0) {
				enableAddNumbers.setFrame(0);
				enableAddNumbers.paint(g);
				enableAddNumbers.move(-numbers.getWidth(), 0);
			}
			while (num > 0) {
				int digit = num % 10;
				enableAddNumbers.setFrame(digit);
				enableAddNumbers.paint(g);
				enableAddNumbers.move(-numbers.getWidth(), 0);
				// Subtracting the digit before dividing gives the same result as plain division,
				// so 305 yields 5, 0, 3.
				num -= digit;
				num /= 10;
			}
			add.setPosition(enableAddNumbers.getX(), y);
			add.paint(g);
		} else { // number < 0
			enableDelNumbers.setPosition(x, y);

			int number = Math.abs(num);
			while (number > 0) {
				int digit = number % 10;

				enableDelNumbers.setFrame(digit);
				enableDelNumbers.paint(g);
				enableDelNumbers.move(-numbers.getWidth(), 0);

				number -= digit;
				number /= 10;
			}

			del.setPosition(enableDelNumbers.getX(), y);
			del.paint(g);
		}
	}

	/**
	 * 画数字。
	 * 
	 * @param num
	 *            号码。
	 * @param x
	 *            x座標。
	 * @param y
	 *            y座標。
	 */
	private void drawNumberImage(int num, int x, int y) {
		// Digits are painted from x leftwards, least significant first, so x is the position of
		// the rightmost digit. 305 paints 5 at x, 0 at x minus one width and 3 at x minus two.
		// Zero paints a single 0, and a negative number paints nothing.
		numbers.setPosition(x, y);
		if (num == 0) {
			numbers.setFrame(0);
			numbers.paint(g);
		}
		while (num > 0) {
			int digit = num % 10;
			numbers.setFrame(digit);
			numbers.paint(g);
			numbers.move(-numbers.getWidth(), 0);
			num -= digit;
			num /= 10;
		}
	}

	/**
	 * 畫出售畫面。
	 * @param sell  是否顯示持有數量訊息。
	 */
	public final void drawSale(boolean sell) {
		// Same layout as drawShop; only the price shown differs.
		layers.paint(g, TitleScreen.offsetX,
				TitleScreen.offsetY);

		// 内容上方的图像
		blitDescriptionImage();

		int size = Math.min(shopItems.size(), rows);

		// 出售物品列表
		for (int i = 0; i < size; i++) {
			Item item = (Item) shopItems.elementAt(offsetItem + i);

			// 是否选定的物品
			if (selectedItemY == offsetItem + i) {
				g.setColor(0xEEFB04);
				blitCursorImage(i);

				selectedItem = item;
				this.loadHeldCount();
			} else {
				g.setColor(0xffffff);
			}

			// The sell price is item.price divided by the multiplier with integer division, e.g.
			// 15 / 2 = 7.
			icon.setFrame(item.type);
			icon.setPosition(itemIcon_posX, base_posY + rowH * i);
			icon.paint(g);

			// 出售价格
			drawNumberImage(item.price / price, price_posX, price_posY
					+ rowH * i);

			//物品名稱
			g.drawString(item.name, itemIcon_posX
					+ icon.getWidth(), base_posY
					+ rowH * i, 0);
		}

		// 繪製隊友的圖像
		blitRoleImage();

		// 物品说明
		blitItemDescription();

		// 捲軸箭號
		blitArrowImage();

		// Same in-place held count message as in drawShop.
		if (sell) {
			g.setColor(0xffffff);
			//持有數量文字
			for (int i = 0; i < ownedMessage.length; i++) {
				if (ownedMessage[i] == '/') {
					len = i + 1;
				}
			}

			ownedMessage[len - 1] = numStr[10];
			ownedMessage[len] = numStr[10];

			if (held[0] != 0) {
				int rest = held[1];
				int offset = 0;
				while (rest > 0) {
					int digit = rest % 10;
					ownedMessage[len - offset] = numStr[digit];
					rest -= digit;
					rest /= 10;
					offset++;
				}
				drawMessage(ownedMessage, maxWord);
			} else {
				drawMessage(notOwnedMessage, maxWord);
			}
		}

		// 外框
		TitleScreen.drawFrame(g);
	}

	/**
	 * 出售確認對話。
	 */
	public final void showSaleDialog() {
		// Same key handling as showBuyDialog: it waits for release, then loops until 256, with 4
		// for yes and 32 for no.
		do {
		} while (GameCanvas.pollKeyAction() != 0);
		int key = GameCanvas.pollKeyAction();
		int yesSelected = 0;
		// 256 確定
		while (key != 256) {
			key = GameCanvas.pollKeyAction();

			drawSale(false);
			g.setColor(0xffffff);
			g.drawString(sellword, strX, strY, 0);

			g.drawString(yes, Y_posX, XY_posY, 0);
			g.drawString(no, N_posX, XY_posY, 0);

			// YN选择框：4 選是、32 選否
			switch (key) {
			case 4:
				yesSelected = 1;
				break;
			case 32:
				yesSelected = 0;
				break;
			}

			if (yesSelected != 0) {
				g.setColor(0xAD1919);

				g.drawString(yes, Y_posX, XY_posY, 0);

				yesno.setPosition(Yarrow_posX,
						XY_posY);
			} else {
				g.setColor(0xAD1919);

				g.drawString(no, N_posX, XY_posY, 0);

				yesno.setPosition(Narrow_posX,
						XY_posY);
			}
			yesno.paint(g);
			gc.flushScreen();
			TitleScreen.sleep(100);
		}

		// select Yes销售物品
		if (yesSelected != 0) {
			 
			// Gold is paid as the unit sell price times quantity, e.g. 15 / 2 × 3 = 21, and is
			// added before removeItem is called.
			RPGMIDlet.instance.inventory.addGold(
					selectedItem.price / price * number);
			 
			// When removeItem returns true, the row at selectedItemY is dropped from the list, and
			// both the selection and the scroll offset step back by one, clamped at 0.
			// selectedItem is cleared so the next draw picks the new row. Otherwise the held count
			// is reloaded.
			if (RPGMIDlet.instance.inventory.removeItem(selectedItem.id,
					number)) {
				shopItems.removeElementAt(selectedItemY); //商品清單。
				selectedItemY -= 1;
				if (selectedItemY < 0) {
					selectedItemY = 0;
				}
				offsetItem--;
				if (offsetItem < 0) {
					offsetItem = 0;
				}

				selectedItem = null;
			} else {
				// 重新讀取持有數量
				loadHeldCount();
			}

			// The quantity resets after every confirmed sale.
			number = 0;
		}

		// 畫出售畫面
		drawSale(true);
		gc.flushScreen();
		TitleScreen.sleep(100);
		TitleScreen.waitForRelease(gc);

		// 全部賣完
		if (shopItems.size() == 0) {
			// Once the list is empty, the exit text is shown and any key press ends the shop by
			// setting state to false.
			drawMessage(exitText.toCharArray(), maxWord);

			gc.flushScreen();
			// 等待按鍵
			while (GameCanvas.pollKeyAction() == 0) {
				TitleScreen.sleep(100);
			}

			state = false;
			return;
		}
	}

	/**
	 * 在框内画出訊息文字。
	 * 
	 * @param block
	 *            字元数组。
	 * @param charsPerLine
	 *            每行字数。
	 */
	private void drawMessage(char[] block, int charsPerLine) {
		// The line count rounds up: 25 characters at 10 per line gives 3 lines of 10, 10 and 5,
		// drawn from textX at strY, strY + 18 and strY + 36.
		int lineCount = (int) Math.ceil((double) block.length
				/ charsPerLine);
		// 先畫底層畫面
		switch (mode) {
		// The screen underneath is repainted with the flag false, so drawShop(true) and
		// drawSale(true) can call this without looping back into themselves. A mode other than 1
		// or 2 repaints nothing.
		case SHOP_BUY:
			drawShop(false);
			break;
		case SHOP_SELL:
			drawSale(false);
			break;
		}
		// 逐行畫出文字
		for (int i = 0; i < lineCount; i++) {

			g.setColor(0xffffff);
			g.drawChars(block, i * charsPerLine, Math.min(
					block.length - i * charsPerLine,
					charsPerLine), textX, strY
					+ i * rowH, 0);
		}
	}
}
