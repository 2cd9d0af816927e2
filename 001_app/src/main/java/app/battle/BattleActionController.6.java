package app.battle;

import current.RPGMIDlet;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BattleActionController implements BattleLayout {
	public static BattleActionController instance = null;

	private int highlightWidth = 73;

	private int cellSize = 16;

	private Vector effectList;
	public boolean stopRequested;
	public boolean ended;
	private Vector cardList;
	boolean dirty;
	int cursor;
	// current loading step
	private int lineHeight = 0;
	private int elapsed;
	private int cameraY = 0;
	Sprite backdropSprite;
	Combatant[] enemies;
	private Sprite attackSprite;
	private Sprite commandSelectSprite;
	private Sprite cursorSprite;
	private Sprite enemyMarkerSprite;
	private Sprite menuSprite;
	private Sprite allyMarkerSprite;
	private Sprite allyHighlightSprite;
	private Sprite blueBarSprite;
	private Sprite barSprite;
	private Sprite barSprite2;
	private Sprite itemSprite;
	private Sprite expSprite;
	private Sprite mpCostSprite;
	private Sprite itemIconSprite;
	private Sprite arrowSprite;
	private Sprite mpSprite;
	private Sprite stateIconSprite;
	private Sprite iconSprite;
	private Sprite escapeSprite;
	/*战斗的背景音乐文件名*/
	private String bgmName;
	private int backgroundId;
	private int animationTick;
	private int animFrame;

	int monsterCount;
	int allyCount;
	byte state;
	byte menuState;
	int[][] actionTable;
	private int[][] digits;
	private Vector actionQueue;
	private boolean dialogueReady;
	private boolean[] allyVisible;
	private boolean[] bigFont;
	private boolean[] allyFlags;
	boolean fleeing;
	public int difficulty2;
	private boolean[] flagged;
	private Vector effectGroups;
	private int[][] effectSlots;
	int[][] attackTable;
	private int[] highlightPixels;
	current.ActionData canvas;
	private BattleManager battleManager;
	current.Inventory inventory;
	private Image backImage;
	private Image frontImage;
	current.EnemyData currentSkill;

	final void updateState() {
		switch (state) {
		case 0:
			{
		try{
				if(backImage==null||frontImage==null){
				backImage=  Image.createImage("/images/service/buy_confirm.png");
				 frontImage=Image.createImage("/images/service/buy_relive.png");
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
				// the battle is loaded one step per call
				switch (lineHeight) {
				case 0:
					try {
						// spawnData: [monster count, id, x, y, id, x, y, ...]; entries: spawnData, background, music
						StageData stageData = new StageData();
						Vector stageInfo; 
						
						switch(backgroundId){
						//第一个地点
						case 1626001:
							stageData.spawnData[1]=1502059;
							stageData.spawnData[2]=24;
							stageData.spawnData[3]=71;
							stageData.spawnData[0]=1;//怪兽的数量
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02061.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626002:
						stageData.spawnData[1]=1502059;
						stageData.spawnData[2]=40;
						stageData.spawnData[3]=51;
						stageData.spawnData[4]=1502059;
						stageData.spawnData[5]=14;
						stageData.spawnData[6]=94;
						stageData.spawnData[0]=2;//怪兽的数量
						stageData.entries.addElement(stageData.spawnData);
						stageData.entries.addElement("Background02061.png");
						stageData.entries.addElement("2201003.mid");
						stageInfo=stageData.entries;
							break;
						case 1626003:
							stageData.spawnData[1]=1502060;
							stageData.spawnData[2]=25;
							stageData.spawnData[3]=57;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02061.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626004:
							stageData.spawnData[1]=1502059;
							stageData.spawnData[2]=48;
							stageData.spawnData[3]=54;
							stageData.spawnData[4]=1502060;
							stageData.spawnData[5]=14;
							stageData.spawnData[6]=73;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02061.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626005:
							stageData.spawnData[1]=1526001;
							stageData.spawnData[2]=31;
							stageData.spawnData[3]=62;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02061.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626006:
							stageData.spawnData[1]=1526001;
							stageData.spawnData[2]=45;
							stageData.spawnData[3]=46;
							stageData.spawnData[4]=1526001;
							stageData.spawnData[5]=12;
							stageData.spawnData[6]=78;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02061.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626007:
							stageData.spawnData[1]=1526002;
							stageData.spawnData[2]=22;
							stageData.spawnData[3]=52;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02061.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626008:
							stageData.spawnData[1]=1526002;
							stageData.spawnData[2]=47;
							stageData.spawnData[3]=44;
							stageData.spawnData[4]=1526002;
							stageData.spawnData[5]=11;
							stageData.spawnData[6]=68;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02061.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626009:
							stageData.spawnData[1]=1526003;
							stageData.spawnData[2]=12;
							stageData.spawnData[3]=50;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02061.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626010:
							stageData.spawnData[1]=1526001;
							stageData.spawnData[2]=56;
							stageData.spawnData[3]=53;
							stageData.spawnData[4]=1526002;
							stageData.spawnData[5]=6;
							stageData.spawnData[6]=69;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02061.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626011:
							stageData.spawnData[1]=1526001;
							stageData.spawnData[2]=62;
							stageData.spawnData[3]=48;
							stageData.spawnData[4]=1526003;
							stageData.spawnData[5]=3;
							stageData.spawnData[6]=58;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02061.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626012:
							stageData.spawnData[1]=1526002;
							stageData.spawnData[2]=51;
							stageData.spawnData[3]=42;
							stageData.spawnData[4]=1526003;
							stageData.spawnData[5]=2;
							stageData.spawnData[6]=59;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02061.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
							
						//第二个地点
						case 1626013:
							stageData.spawnData[1]=1502059;
							stageData.spawnData[2]=24;
							stageData.spawnData[3]=71;
							stageData.spawnData[0]=1;//怪兽的数量
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02062.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626014:
						stageData.spawnData[1]=1502059;
						stageData.spawnData[2]=40;
						stageData.spawnData[3]=58;
						stageData.spawnData[4]=1502059;
						stageData.spawnData[5]=14;
						stageData.spawnData[6]=94;
						stageData.spawnData[0]=2;//怪兽的数量
						stageData.entries.addElement(stageData.spawnData);
						stageData.entries.addElement("Background02062.png");
						stageData.entries.addElement("2201003.mid");
						stageInfo=stageData.entries;
							break;
						case 1626015:
							stageData.spawnData[1]=1502060;
							stageData.spawnData[2]=25;
							stageData.spawnData[3]=57;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02062.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626016:
							stageData.spawnData[1]=1502059;
							stageData.spawnData[2]=49;
							stageData.spawnData[3]=57;
							stageData.spawnData[4]=1502060;
							stageData.spawnData[5]=14;
							stageData.spawnData[6]=73;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02062.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626017:
							stageData.spawnData[1]=1526005;
							stageData.spawnData[2]=28;
							stageData.spawnData[3]=61;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02062.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626018:
							stageData.spawnData[1]=1526005;
							stageData.spawnData[2]=44;
							stageData.spawnData[3]=59;
							stageData.spawnData[4]=1526005;
							stageData.spawnData[5]=9;
							stageData.spawnData[6]=86;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02062.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626019:
							stageData.spawnData[1]=1526006;
							stageData.spawnData[2]=20;
							stageData.spawnData[3]=51;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02062.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626020:
							stageData.spawnData[1]=1526006;
							stageData.spawnData[2]=42;
							stageData.spawnData[3]=43;
							stageData.spawnData[4]=1526006;
							stageData.spawnData[5]=7;
							stageData.spawnData[6]=73;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02062.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626021:
							stageData.spawnData[1]=1526007;
							stageData.spawnData[2]=9;
							stageData.spawnData[3]=66;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02062.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626022:
							stageData.spawnData[1]=1526005;
							stageData.spawnData[2]=53;
							stageData.spawnData[3]=57;
							stageData.spawnData[4]=1526006;
							stageData.spawnData[5]=7;
							stageData.spawnData[6]=72;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02062.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626023:
							stageData.spawnData[1]=1526005;
							stageData.spawnData[2]=52;
							stageData.spawnData[3]=54;
							stageData.spawnData[4]=1526007;
							stageData.spawnData[5]=8;
							stageData.spawnData[6]=82;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02062.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626024:
							stageData.spawnData[1]=1526006;
							stageData.spawnData[2]=43;
							stageData.spawnData[3]=37;
							stageData.spawnData[4]=1526007;
							stageData.spawnData[5]=5;
							stageData.spawnData[6]=79;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02062.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
							
							
						//第三个地点
						case 1626025:
							stageData.spawnData[1]=1502059;
							stageData.spawnData[2]=24;
							stageData.spawnData[3]=71;
							stageData.spawnData[0]=1;//怪兽的数量
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02063.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626026:
						stageData.spawnData[1]=1502059;
						stageData.spawnData[2]=42;
						stageData.spawnData[3]=63;
						stageData.spawnData[4]=1502059;
						stageData.spawnData[5]=14;
						stageData.spawnData[6]=94;
						stageData.spawnData[0]=2;//怪兽的数量
						stageData.entries.addElement(stageData.spawnData);
						stageData.entries.addElement("Background02063.png");
						stageData.entries.addElement("2201003.mid");
						stageInfo=stageData.entries;
							break;
						case 1626027:
							stageData.spawnData[1]=1502060;
							stageData.spawnData[2]=15;
							stageData.spawnData[3]=43;
							stageData.spawnData[4]=1502059;
							stageData.spawnData[5]=50;
							stageData.spawnData[6]=93;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02063.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626028:
							stageData.spawnData[1]=1502060;
							stageData.spawnData[2]=40;
							stageData.spawnData[3]=38;
							stageData.spawnData[4]=1502059;
							stageData.spawnData[5]=63;
							stageData.spawnData[6]=88;
							stageData.spawnData[7]=1502060;
							stageData.spawnData[8]=7;
							stageData.spawnData[9]=82;
							stageData.spawnData[0]=3;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02063.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626029:
							stageData.spawnData[1]=1502059;
							stageData.spawnData[2]=48;
							stageData.spawnData[3]=56;
							stageData.spawnData[4]=1526009;
							stageData.spawnData[5]=8;
							stageData.spawnData[6]=92;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02063.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626030:
							stageData.spawnData[1]=1526009;
							stageData.spawnData[2]=7;
							stageData.spawnData[3]=53;
							stageData.spawnData[4]=1502059;
							stageData.spawnData[5]=53;
							stageData.spawnData[6]=62;
							stageData.spawnData[7]=1526009;
							stageData.spawnData[8]=29;
							stageData.spawnData[9]=104;
							stageData.spawnData[0]=3;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02063.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626031:
							stageData.spawnData[1]=1526010;
							stageData.spawnData[2]=12;
							stageData.spawnData[3]=65;
							stageData.spawnData[4]=1526009;
							stageData.spawnData[5]=42;
							stageData.spawnData[6]=100;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02063.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626032:
							stageData.spawnData[1]=1526010;
							stageData.spawnData[2]=44;
							stageData.spawnData[3]=49;
							stageData.spawnData[4]=1526010;
							stageData.spawnData[5]=8;
							stageData.spawnData[6]=74;
							stageData.spawnData[7]=1526010;
							stageData.spawnData[8]=52;
							stageData.spawnData[9]=108;
							stageData.spawnData[0]=3;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02063.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626033:
							stageData.spawnData[1]=1526011;
							stageData.spawnData[2]=11;
							stageData.spawnData[3]=60;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02063.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626034:
							stageData.spawnData[1]=1526009;
							stageData.spawnData[2]=49;
							stageData.spawnData[3]=53;
							stageData.spawnData[4]=1526010;
							stageData.spawnData[5]=6;
							stageData.spawnData[6]=69;
							stageData.spawnData[7]=1526009;
							stageData.spawnData[8]=27;
							stageData.spawnData[9]=106;
							stageData.spawnData[0]=3;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02063.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626035:
							stageData.spawnData[1]=1526009;
							stageData.spawnData[2]=63;
							stageData.spawnData[3]=56;
							stageData.spawnData[4]=1526011;
							stageData.spawnData[5]=3;
							stageData.spawnData[6]=71;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02063.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626036:
							stageData.spawnData[1]=1526010;
							stageData.spawnData[2]=65;
							stageData.spawnData[3]=54;
							stageData.spawnData[4]=1526011;
							stageData.spawnData[5]=3;
							stageData.spawnData[6]=70;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02063.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;

							
							
						//第四个地点
						case 1626037:
							stageData.spawnData[1]=1502059;
							stageData.spawnData[2]=44;
							stageData.spawnData[3]=62;
							stageData.spawnData[4]=1502059;
							stageData.spawnData[5]=12;
							stageData.spawnData[6]=93;
							stageData.spawnData[0]=2;//怪兽的数量
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02064.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
								break;
						case 1626038:
						stageData.spawnData[1]=1502059;
						stageData.spawnData[2]=46;
						stageData.spawnData[3]=50;
						stageData.spawnData[4]=1502059;
						stageData.spawnData[5]=8;
						stageData.spawnData[6]=71;
						stageData.spawnData[7]=1502059;
						stageData.spawnData[8]=49;
						stageData.spawnData[9]=99;
						stageData.spawnData[0]=3;//怪兽的数量
						stageData.entries.addElement(stageData.spawnData);
						stageData.entries.addElement("Background02064.png");
						stageData.entries.addElement("2201003.mid");
						stageInfo=stageData.entries;
							break;
						case 1626039:
							stageData.spawnData[1]=1502060;
							stageData.spawnData[2]=47;
							stageData.spawnData[3]=42;
							stageData.spawnData[4]=1502060;
							stageData.spawnData[5]=11;
							stageData.spawnData[6]=78;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02064.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626040:
							stageData.spawnData[1]=1502059;
							stageData.spawnData[2]=55;
							stageData.spawnData[3]=47;
							stageData.spawnData[4]=1502060;
							stageData.spawnData[5]=7;
							stageData.spawnData[6]=54;
							stageData.spawnData[7]=1502059;
							stageData.spawnData[8]=41;
							stageData.spawnData[9]=100;
							stageData.spawnData[0]=3;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02064.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626041:
							stageData.spawnData[1]=1526015;
							stageData.spawnData[2]=45;
							stageData.spawnData[3]=53;
							stageData.spawnData[4]=1526015;
							stageData.spawnData[5]=11;
							stageData.spawnData[6]=88;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02064.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626042:
							stageData.spawnData[1]=1526015;
							stageData.spawnData[2]=58;
							stageData.spawnData[3]=40;
							stageData.spawnData[4]=1526015;
							stageData.spawnData[5]=6;
							stageData.spawnData[6]=63;
							stageData.spawnData[7]=1526015;
							stageData.spawnData[8]=44;
							stageData.spawnData[9]=89;
							stageData.spawnData[0]=3;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02064.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626043:
							stageData.spawnData[1]=1526016;
							stageData.spawnData[2]=47;
							stageData.spawnData[3]=42;
							stageData.spawnData[4]=1526016;
							stageData.spawnData[5]=8;
							stageData.spawnData[6]=81;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02064.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626044:
							stageData.spawnData[1]=1526016;
							stageData.spawnData[2]=19;
							stageData.spawnData[3]=28;
							stageData.spawnData[4]=1526015;
							stageData.spawnData[5]=61;
							stageData.spawnData[6]=58;
							stageData.spawnData[7]=1526016;
							stageData.spawnData[8]=6;
							stageData.spawnData[9]=85;
							stageData.spawnData[0]=3;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02064.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626045:
							stageData.spawnData[1]=1526017;
							stageData.spawnData[2]=14;
							stageData.spawnData[3]=52;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02064.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626046:
							stageData.spawnData[1]=1526015;
							stageData.spawnData[2]=63;
							stageData.spawnData[3]=39;
							stageData.spawnData[4]=1526016;
							stageData.spawnData[5]=5;
							stageData.spawnData[6]=58;
							stageData.spawnData[7]=1526015;
							stageData.spawnData[8]=50;
							stageData.spawnData[9]=90;
							stageData.spawnData[0]=3;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02064.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626047:
							stageData.spawnData[1]=1526015;
							stageData.spawnData[2]=68;
							stageData.spawnData[3]=40;
							stageData.spawnData[4]=1526017;
							stageData.spawnData[5]=-8;
							stageData.spawnData[6]=40;
							stageData.spawnData[7]=1526015;
							stageData.spawnData[8]=55;
							stageData.spawnData[9]=90;
							stageData.spawnData[0]=3;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02064.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
						case 1626048:
							stageData.spawnData[1]=1526015;
							stageData.spawnData[2]=62;
							stageData.spawnData[3]=32;
							stageData.spawnData[4]=1526017;
							stageData.spawnData[5]=-6;
							stageData.spawnData[6]=45;
							stageData.spawnData[7]=1526016;
							stageData.spawnData[8]=53;
							stageData.spawnData[9]=82;
							stageData.spawnData[0]=3;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02064.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;

						case 1626049:
							stageData.spawnData[1]=1526020;
							stageData.spawnData[2]=12;
							stageData.spawnData[3]=66;
							stageData.spawnData[0]=1;//怪兽的数量
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02062.png");
							stageData.entries.addElement("2201001.mid");
							stageInfo=stageData.entries;
							break;
						
						case 1626050:
							stageData.spawnData[1]=1526004;
							stageData.spawnData[2]=8;
							stageData.spawnData[3]=35;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02061.png");
							stageData.entries.addElement("2201001.mid");
							stageInfo=stageData.entries;
							break;
						case 1626051:
							stageData.spawnData[1]=1526008;
							stageData.spawnData[2]=2;
							stageData.spawnData[3]=37;
							stageData.spawnData[4]=1526022;
							stageData.spawnData[5]=11;
							stageData.spawnData[6]=94;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02062.png");
							stageData.entries.addElement("2201001.mid");
							stageInfo=stageData.entries;
							break;
						case 1626052:
							stageData.spawnData[1]=1526012;
							stageData.spawnData[2]=2;
							stageData.spawnData[3]=54;
							stageData.spawnData[4]=1526013;
							stageData.spawnData[5]=-16;
							stageData.spawnData[6]=58;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02063.png");
							stageData.entries.addElement("2201001.mid");
							stageInfo=stageData.entries;
							break;
						case 1626053:
							stageData.spawnData[1]=1526012;
							stageData.spawnData[2]=1;
							stageData.spawnData[3]=58;
							stageData.spawnData[4]=1526013;
							stageData.spawnData[5]=-14;
							stageData.spawnData[6]=60;
							stageData.spawnData[0]=2;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02063.png");
							stageData.entries.addElement("2201001.mid");
							stageInfo=stageData.entries;
							break;
						case 1626054:
							stageData.spawnData[1]=1526018;
							stageData.spawnData[2]=6;
							stageData.spawnData[3]=31;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02064.png");
							stageData.entries.addElement("2201001.mid");
							stageInfo=stageData.entries;
							break;
						case 1626055:
							stageData.spawnData[1]=1526019;
							stageData.spawnData[2]=8;
							stageData.spawnData[3]=67;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02064.png");
							stageData.entries.addElement("2201001.mid");
							stageInfo=stageData.entries;
							break;
						case 1626056:
							stageData.spawnData[1]=1526024;
							stageData.spawnData[2]=29;
							stageData.spawnData[3]=59;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02061.png");
							stageData.entries.addElement("2201003.mid");
							stageInfo=stageData.entries;
							break;
							
						case 1626057:
							stageData.spawnData[1]=1526008;
							stageData.spawnData[2]=5;
							stageData.spawnData[3]=43;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02062.png");
							stageData.entries.addElement("2201001.mid");
							stageInfo=stageData.entries;
							break;
						case 1626058:
							stageData.spawnData[1]=1526023;
							stageData.spawnData[2]=3;
							stageData.spawnData[3]=32;
							stageData.spawnData[0]=1;
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02064.png");
							stageData.entries.addElement("2201001.mid");
							stageInfo=stageData.entries;
							break;
							
						case 1626059:
							stageData.spawnData[1]=1526002;
							stageData.spawnData[2]=18;
							stageData.spawnData[3]=44;
							stageData.spawnData[0]=1;//魔物数量
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02062.png");//地点
							stageData.entries.addElement("2201003.mid");//背景音乐文件
							stageInfo=stageData.entries;
							break;
							
						case 1626060:
							stageData.spawnData[1]=1526025;
							stageData.spawnData[2]=5;
							stageData.spawnData[3]=66;
							stageData.spawnData[0]=1;//怪兽的数量
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02063.png");
							stageData.entries.addElement("2201001.mid");
							stageInfo=stageData.entries;
							break;
							
						case 1626061:
							stageData.spawnData[1]=1526025;
							stageData.spawnData[2]=5;
							stageData.spawnData[3]=66;
							stageData.spawnData[0]=1;//怪兽的数量
							stageData.entries.addElement(stageData.spawnData);
							stageData.entries.addElement("Background02064.png");
							stageData.entries.addElement("2201001.mid");
							stageInfo=stageData.entries;
							break;
							
						default:
							stageInfo=null;break;
						}
						int[] spawnData = (int[]) stageInfo.elementAt(0);
						String backgroundName = (String) stageInfo.elementAt(1);
						backdropSprite = createSprite(backdropSprite, "battle/background/", backgroundName, 0, 0);
						backdropSprite.setPosition(BACKGROUND_X, BACKGROUND_Y);
						bgmName = (String) stageInfo.elementAt(2);
						monsterCount = spawnData[0];
						enemies = new Combatant[monsterCount];
						for (int i = 0; i < monsterCount; i++) {
							int monsterId = spawnData[i * 3 + 1];
							int x = spawnData[i * 3 + 2] + FIELD_X;
							int y = spawnData[i * 3 + 3] + FIELD_Y;
							enemies[i] = new Combatant();
							enemies[i].setTeam(1);
							enemies[i].monster = loadMonster(monsterId, enemies[i]);
							enemies[i].setX(x);
							enemies[i].setY(y);
							int[] bounds = enemies[i].getBounds();
							bounds[0] += FIELD_X;
							bounds[1] += FIELD_Y;
							bounds[2] += FIELD_X;
							bounds[3] += FIELD_Y;
							enemies[i].setBounds(bounds);
							enemies[i].refresh();
						}
					} catch (Exception e) {
						System.out.println("iMonsterTeamNo = " + backgroundId);
						System.err.println("iMonsterCount = " + monsterCount);
						e.printStackTrace();
					}
					lineHeight++;
					return;
				case 1:
					stopRequested = false;
					new StageData();
					Vector events = new Vector();
					switch(backgroundId){
						default: 
							RPGMIDlet.instance.resManager.reset();
							RPGMIDlet.instance.resManager.load(1001002);
							RPGMIDlet.instance.resManager.load(1001003);
							break;

						case 1626001:
							break;
						case 1626002:
							break;
						case 1626003:
							break;
						case 1626004:
							break;
						case 1626005:
							break;
						case 1626006:
							break;
						case 1626007:
							break;
						case 1626008:
							break;
						case 1626009:
							break;
						case 1626010:
							break;
						case 1626011:
							break;
						case 1626012:
							break;	
						case 1626013:
							break;
						case 1626014:
							break;
						case 1626015:
							break;	
						case 1626016:
							break;
						case 1626017:
							break;
						case 1626018:
							break;
						case 1626019:	
							break;
						case 1626020:
							break;
						case 1626021:
							break;
						case 1626022:
							break;
						case 1626023:	
							break;
						case 1626024:
							break;
						case 1626025:
							break;
						case 1626026:
							break;	
						case 1626027:
							break;
						case 1626028:
							break;
						case 1626029:
							break;
						case 1626030:	
							break;
						case 1626031:
							break;
						case 1626032:
							break;
						case 1626033:
							break;
						case 1626034:	
							break;
						case 1626035:
							break;
						case 1626036:
							break;		
						case 1626037:
							break;	
						case 1626038:
							break;
						case 1626039:
							break;
						case 1626040:
							break;
						case 1626041:
							break;
						case 1626042:	
							break;
						case 1626043:
							break;
						case 1626044:
							break;						
						case 1626045:
							break;
						case 1626046:	
							break;
						case 1626047:
							break;
						case 1626048:
							break;	
						case 1626049:{
							break;
						}
						
					case 1626050:
						EffectAction.activateScene();
						EffectGroup effectGroup = new EffectGroup(-1,
								-1, 0, 0, 20);
						EffectAction effectAction = new EffectAction(1);
						effectAction.messageText = "巽：媖，开启心脉，吾将传授予你术法！";
						effectGroup.addAction(effectAction);
						EffectAction effectAction2 = new EffectAction(1);
						effectAction2.messageText = "欆儿：是，前辈请赐教！";
						effectGroup.addAction(effectAction2);
						EffectAction effectAction3 = new EffectAction(12);
						effectAction3.increase = true;
						effectAction3.targetName = "1404004";
						effectAction3.groupId = 1001004;
						effectGroup.addAction(effectAction3);
						EffectAction effectAction4 = new EffectAction(1);
						effectAction4.messageText = "欆儿习得净风术！";
						effectGroup.addAction(effectAction4);
						events.addElement(effectGroup);
						break;
						
						case 1626051:
							EffectAction.activateScene();
							EffectAction.hideSecondLayer(1);
							EffectGroup effectGroup2 = new EffectGroup(
									0, -1, 0, -1, 0);
							EffectAction effectAction5 = new EffectAction(
									1);
							effectAction5.messageText = "坎：出来吧！水妖！";
							effectGroup2.addAction(effectAction5);
							EffectAction effectAction6 = new EffectAction(
									1);
							effectAction6.messageText = "欆儿：？";
							effectGroup2.addAction(effectAction6);
							EffectAction effectAction7 = new EffectAction(
									1);
							effectAction7.messageText = "水妖出现！";
							effectGroup2.addAction(effectAction7);
							EffectAction effectAction8 = new EffectAction(
									15);
							effectAction8.slotIndex = 1;
							effectGroup2.addAction(effectAction8);
							EffectAction effectAction9 = new EffectAction(
									1);
							effectAction9.messageText = "坎：这就是你眼中无辜的水妖！";
							effectGroup2.addAction(effectAction9);
							EffectAction effectAction10 = new EffectAction(
									1);
							effectAction10.messageText = "坎：我倒要看看你在这攻击下，是不是能保持你的善念？";
							effectGroup2.addAction(effectAction10);
							events.addElement(effectGroup2);
							
							EffectGroup effectGroup3 = new EffectGroup(
									-1, -1, 0, 1, 0);
							EffectAction effectAction11 = new EffectAction(
									1);
							effectAction11.messageText = "坎：你的善念也不过如此啊，媖。";
							effectGroup3.addAction(effectAction11);
							events.addElement(effectGroup3);
							
							EffectGroup effectGroup4 = new EffectGroup(
									-1, -1, 0, 0, 0);
							EffectAction effectAction12 = new EffectAction(
									1);
							effectAction12.messageText = "坎：做得很好，媖。";
							effectGroup4.addAction(effectAction12);
							EffectAction effectAction13 = new EffectAction(
									1);
							effectAction13.messageText = "欆儿：？";
							effectGroup4.addAction(effectAction13);
							EffectAction effectAction14 = new EffectAction(
									0);
							effectGroup4.addAction(effectAction14);
							events.addElement(effectGroup4);
							break;
						case 1626052:
							EffectAction.activateScene();
							break;
						case 1626053:
							EffectAction.activateScene();
							EffectGroup effectGroup7 = new EffectGroup(-1,
									-1, 0, 0, 0);
							EffectAction effectAction19 = new EffectAction(
									1);
							effectAction19.messageText = "艮梅：姊姊！";
							effectGroup7.addAction(effectAction19);
							EffectAction effectAction20 = new EffectAction(
									1);
							effectAction20.messageText = "奇为子：哼！不过尔尔！只会整人，没什么实力嘛！";
							effectGroup7.addAction(effectAction20);
							EffectAction effectAction21 = new EffectAction(
									1);
							effectAction21.messageText = "艮梅：可恶…！";
							effectGroup7.addAction(effectAction21);
							EffectAction effectAction22 = new EffectAction(
									1);
							effectAction22.messageText = "艮梅变身！";
							effectGroup7.addAction(effectAction22);
							EffectAction effectAction23 = new EffectAction(
									8);
							effectAction23.slotIndex = 1;
							effectAction23.battlePhase = 1526021;
							effectGroup7.addAction(effectAction23);
							events.addElement(effectGroup7);

							EffectGroup effectGroup8 = new EffectGroup(-1,
									-1, 0, 1, 0);
							EffectAction effectAction24 = new EffectAction(
									1);
							effectAction24.messageText = "艮兰：艮梅！";
							effectGroup8.addAction(effectAction24);
							EffectAction effectAction25 = new EffectAction(
									1);
							effectAction25.messageText = "奇为子：哼！爱整人嘛，这样算对你客气了！";
							effectGroup8.addAction(effectAction25);
							EffectAction effectAction26 = new EffectAction(
									1);
							effectAction26.messageText = "艮兰：可恶的家伙…！";
							effectGroup8.addAction(effectAction26);
							EffectAction effectAction27 = new EffectAction(
									1);
							effectAction27.messageText = "艮兰变身！";
							effectGroup8.addAction(effectAction27);
							EffectAction effectAction28 = new EffectAction(
									8);
							effectAction28.slotIndex = 0;
							effectAction28.battlePhase = 1526014;
							effectGroup8.addAction(effectAction28);
							events.addElement(effectGroup8);
							break;
						case 1626054:
							EffectAction.activateScene();
							break;
						case 1626055:
							EffectAction.activateScene();
							EffectGroup effectGroup9 = new EffectGroup(0,
									-1, 0, -1, 0);
							EffectAction effectAction29 = new EffectAction(
									1);
							effectAction29.messageText = "大嘴宝宝：咿呀！";
							effectGroup9.addAction(effectAction29);
							EffectAction effectAction30 = new EffectAction(
									1);
							effectAction30.messageText = "欆儿：前…前辈…！都是你啦！";
							effectGroup9.addAction(effectAction30);
							EffectAction effectAction31 = new EffectAction(
									1);
							effectAction31.messageText = "奇为子：我…我怎么知道他们脾气这么差。";
							effectGroup9.addAction(effectAction31);
							events.addElement(effectGroup9);
							EffectGroup effectGroup10 = new EffectGroup(3,
									-1, 0, -1, 0);
							EffectAction effectAction32 = new EffectAction(
									1);
							effectAction32.messageText = "大嘴宝宝：咿呀（你好）！";
							effectGroup10.addAction(effectAction32);
							events.addElement(effectGroup10);
							EffectGroup effectGroup11 = new EffectGroup(6,
									-1, 0, -1, 0);
							EffectAction effectAction33 = new EffectAction(
									1);
							effectAction33.messageText = "大嘴宝宝：咿呀（你好）！";
							effectGroup11.addAction(effectAction33);
							events.addElement(effectGroup11);
							EffectGroup effectGroup12 = new EffectGroup(9,
									-1, 0, -1, 0);
							EffectAction effectAction34 = new EffectAction(
									1);
							effectAction34.messageText = "大嘴宝宝：咿呀（你好）！";
							effectGroup12.addAction(effectAction34);
							EffectAction effectAction35 = new EffectAction(
									1);
							effectAction35.messageText = "奇为子：吵死啦！";
							effectGroup12.addAction(effectAction35);
							events.addElement(effectGroup12);
							EffectGroup effectGroup13 = new EffectGroup(12,
									-1, 0, -1, 0);
							EffectAction effectAction36 = new EffectAction(
									1);
							effectAction36.messageText = "大嘴宝宝：咿呀（你好）！";
							effectGroup13.addAction(effectAction36);
							EffectAction effectAction37 = new EffectAction(
									1);
							effectAction37.messageText = "奇为子：吵死啦！";
							effectGroup13.addAction(effectAction37);
							events.addElement(effectGroup13);
							break;
						case 1626056:
							EffectAction.activateScene();
							break;
							
						case 1626057:
							EffectAction.activateScene();
							EffectGroup effectGroupUB1 = new EffectGroup(
									0, -1, 0, -1, 0);
							EffectAction effectActionUB1 = new EffectAction(
									1);
							effectActionUB1.messageText = "坎：媖，现在将传授你返魂术。";
							effectGroupUB1.addAction(effectActionUB1);
							EffectAction effectActionUB2 = new EffectAction(
									1);
							effectActionUB2.messageText = "欆儿：请前辈赐教。";
							effectGroupUB1.addAction(effectActionUB2);
							EffectAction effectActionUB3 = new EffectAction(
									12);
							effectActionUB3.increase = true;
							effectActionUB3.targetName = "1404003";
							effectActionUB3.groupId = 1001004;
							effectGroupUB1.addAction(effectActionUB3);
							EffectAction effectActionUB4 = new EffectAction(
									22);
							effectActionUB4.targetType = 1;
							effectActionUB4.slotIndex = 0;
							effectActionUB4.actionType = 1;
							effectActionUB4.actionValue = 1402048;
							effectActionUB4.targetIndex = 0;
							effectActionUB4.swapTargets = true;
							effectGroupUB1.addAction(effectActionUB4);
							EffectAction effectActionUB5 = new EffectAction(
									1);
							effectActionUB5.messageText = "欆儿习得返魂术！";
							effectGroupUB1.addAction(effectActionUB5);
							EffectAction effectActionUB6 = new EffectAction(
									1);
							effectActionUB6.messageText = "欆儿：谢谢前辈指点！";
							effectGroupUB1.addAction(effectActionUB6);
							EffectAction effectActionUB7 = new EffectAction(
									0);
							effectGroupUB1.addAction(effectActionUB7);
							events.addElement(effectGroupUB1);
							break;
							
						case 1626058:
							EffectAction.activateScene();

							EffectGroup effectGroupUB21 = new EffectGroup(
									0, -1, 0, -1, 0);
							EffectAction effectActionUB21 = new EffectAction(
									1);
							effectActionUB21.messageText = "奇为子：这下糟了，就算元灵未回本体，附在因跋罗身上也够让他发挥相当实力了！";
							effectGroupUB21.addAction(effectActionUB21);
							EffectAction effectActionUB22 = new EffectAction(
									1);
							effectActionUB22.messageText = "沌颛元灵：这家伙道行不错，看我…";
							effectGroupUB21.addAction(effectActionUB22);
							EffectAction effectActionUB23 = new EffectAction(
									1);
							effectActionUB23.messageText = "沌颛元灵：呜…！你……少碍事！还想挣扎！";
							effectGroupUB21.addAction(effectActionUB23);
							EffectAction effectActionUB24 = new EffectAction(
									1);
							effectActionUB24.messageText = "坤：奇…为子！我已…控制不了自己！";
							effectGroupUB21.addAction(effectActionUB24);
							EffectAction effectActionUB25 = new EffectAction(
									1);
							effectActionUB25.messageText = "奇为子：因跋罗！";
							effectGroupUB21.addAction(effectActionUB25);
							EffectAction effectActionUB26 = new EffectAction(
									1);
							effectActionUB26.messageText = "坤：我用…仅剩的…力量…施展…神时间之术…予你…们！在…法术…消失前…尽…全力打败…沌颛元灵！";
							effectGroupUB21.addAction(effectActionUB26);
							EffectAction effectActionUB27 = new EffectAction(
									1);
							effectActionUB27.messageText = "奇为子：知道了！";
							effectGroupUB21.addAction(effectActionUB27);
							EffectAction effectActionUB28 = new EffectAction(
									22);
							effectActionUB28.targetType = 1;
							effectActionUB28.slotIndex = 0;
							effectActionUB28.actionType = 1;
							effectActionUB28.actionValue = 1402044;
							effectActionUB28.targetIndex = 0;
							effectActionUB28.swapTargets = true;
							effectGroupUB21.addAction(effectActionUB28);
							EffectAction effectActionUB29 = new EffectAction(
									6);
							effectActionUB29.increase = true;
							effectActionUB29.amount = 9999;
							effectActionUB29.applyToAll = true;
							effectActionUB29.flagEnabled = false;
							effectGroupUB21.addAction(effectActionUB29);
							EffectAction effectActionUB30 = new EffectAction(
									7);
							effectActionUB30.increase = true;
							effectActionUB30.amount = 9999;
							effectActionUB30.applyToAll = true;
							effectGroupUB21.addAction(effectActionUB30);
							EffectAction effectActionUB31 = new EffectAction(
									13);
							effectActionUB31.increase = true;
							effectActionUB31.mode = 8;
							effectActionUB31.amount = 1500;
							effectActionUB31.slotIndex = 0;
							effectGroupUB21.addAction(effectActionUB31);
							EffectAction effectActionUB32 = new EffectAction(
									22);
							effectActionUB32.targetType = 1;
							effectActionUB32.slotIndex = 0;
							effectActionUB32.actionType = 5;
							effectActionUB32.targetIndex = -1;
							effectActionUB32.swapTargets = false;
							effectGroupUB21.addAction(effectActionUB32);
							events.addElement(effectGroupUB21);
							
							EffectGroup effectGroupUB22 = new EffectGroup(
									3, -1, 0, -1, 0);
							EffectAction effectActionUB33 = new EffectAction(
									18);
							effectActionUB33.applyToAll = true;
							effectGroupUB22.addAction(effectActionUB33);
							events.addElement(effectGroupUB22);
							
							EffectGroup effectGroupUB23 = new EffectGroup(
									8, -1, 0, -1, 0);
							EffectAction effectActionUB34 = new EffectAction(
									1);
							effectActionUB34.messageText = "坤：呜…术…的时间…快结束…了…你……你们……快…啊……";
							effectGroupUB23.addAction(effectActionUB34);
							EffectAction effectActionUB35 = new EffectAction(
									1);
							effectActionUB35.messageText = "奇为子：可……可恶…！";
							effectGroupUB23.addAction(effectActionUB35);
							events.addElement(effectGroupUB23);
							
							EffectGroup effectGroupUB24 = new EffectGroup(
									4, -1, 0, -1, 0);
							EffectAction effectActionUB36 = new EffectAction(
									18);
							effectActionUB36.applyToAll = true;
							effectGroupUB24.addAction(effectActionUB36);
							events.addElement(effectGroupUB24);

							EffectGroup effectGroupUB25 = new EffectGroup(
									9, -1, 0, -1, 0);
							EffectAction effectActionUB37 = new EffectAction(
									5);
							effectActionUB37.increase = false;
							effectActionUB37.frameValue = 1901022;
							effectActionUB37.applyToAll = true;
							effectGroupUB25.addAction(effectActionUB37);
							EffectAction effectActionUB38 = new EffectAction(
									5);
							effectActionUB38.increase = false;
							effectActionUB38.frameValue = 1901023;
							effectActionUB38.applyToAll = true;
							effectGroupUB25.addAction(effectActionUB38);
							EffectAction effectActionUB39 = new EffectAction(
									6);
							effectActionUB39.increase = true;
							effectActionUB39.amount = 999;
							effectActionUB39.applyToAll = true;
							effectActionUB39.flagEnabled = false;
							effectGroupUB25.addAction(effectActionUB39);
							EffectAction effectActionUB40 = new EffectAction(
									7);
							effectActionUB40.increase = true;
							effectActionUB40.amount = 999;
							effectActionUB40.applyToAll = true;
							effectGroupUB25.addAction(effectActionUB40);
							events.addElement(effectGroupUB25);
							break;
							
						case 1626059:
							EffectGroup effectGroupUB41 = new EffectGroup(
									0, -1, 0, -1, 0);
							EffectAction effectActionUB41 = new EffectAction(
									1);
							effectActionUB41.messageText = "毅水：媖大人，小的现在传授给您的是「强攻术」，请您谨记在心。";
							effectGroupUB41.addAction(effectActionUB41);
							EffectAction effectActionUB42 = new EffectAction(
									12);
							effectActionUB42.increase = false;
							effectActionUB42.targetName = "1404002";
							effectActionUB42.groupId = 1001004;
							effectGroupUB41.addAction(effectActionUB42);
							EffectAction effectActionUB43 = new EffectAction(
									12);
							effectActionUB43.increase = true;
							effectActionUB43.targetName = "1404005";
							effectActionUB43.groupId = 1001004;
							effectGroupUB41.addAction(effectActionUB43);
							EffectAction effectActionUB44 = new EffectAction(
									22);
							effectActionUB44.targetType = 1;
							effectActionUB44.slotIndex = 0;
							effectActionUB44.actionType = 1;
							effectActionUB44.actionValue = 1402049;
							effectActionUB44.targetIndex = 0;
							effectActionUB44.swapTargets = true;
							effectGroupUB41.addAction(effectActionUB44);
							EffectAction effectActionUB45 = new EffectAction(
									1);
							effectActionUB45.messageText = "欆儿习得「强攻术」！";
							effectGroupUB41.addAction(effectActionUB45);
							effectGroupUB41.addAction(new EffectAction(0));
							events.addElement(effectGroupUB41);
							break;
							
						case 1626060:
							break;
							
						case 1626061:
							break;
					}
					effectGroups = events;
					dialogueReady = EffectGroup.prepareAll(effectGroups);
					lineHeight++;
					return;
				case 2:
					loadUnits();
					lineHeight++;
					return;
				case 3:
					elapsed = allyCount + monsterCount;
					actionTable = new int[elapsed][3];
					allyVisible = new boolean[allyCount >= monsterCount ? allyCount
							: monsterCount];
					allyFlags = new boolean[allyCount >= monsterCount ? allyCount
							: monsterCount];
					bigFont = new boolean[allyCount >= monsterCount ? allyCount
							: monsterCount];
					flagged = new boolean[allyCount >= monsterCount ? allyCount
							: monsterCount];
					effectSlots = new int[allyCount >= monsterCount ? allyCount
							: monsterCount][5];
					digits = new int[allyCount >= monsterCount ? allyCount
							: monsterCount][8];
					attackTable = new int[monsterCount][];
					difficulty2 = 0;
					animationTick = 15;
					animFrame = 0;
					setState((byte) 0);
					lineHeight++;
					return;
				case 4:
					attackSprite = createSprite(attackSprite, "battle/",
							"command_bottom.png", 0, 0);
					commandSelectSprite = createSprite(commandSelectSprite, "battle/",
							"command_select.png", 23, 12);
					cursorSprite = createSprite(cursorSprite, "battle/",
							"finger.png", 15, 14);
					itemSprite = createSprite(itemSprite, "current/",
							"bar_red.png", 1, 3);
					blueBarSprite = createSprite(blueBarSprite,
							"current/", "bar_blue.png", 1, 3);
					escapeSprite = createSprite(escapeSprite,
							"current/", "red_number_s.png", 7, 7);
					lineHeight++;
					return;
				case 5:
					enemyMarkerSprite = createSprite(enemyMarkerSprite,
							"current/", "green_number_m.png", 7, 10);
					menuSprite = createSprite(menuSprite, "current/",
							"white_number_s.png", 7, 7);
					allyMarkerSprite = createSprite(allyMarkerSprite,
							"current/", "white_number_m.png", 7, 10);
					allyHighlightSprite = createSprite(
							allyHighlightSprite, "current/",
							"white_number_l.png", 9, 13);
					lineHeight++;
					return;
				case 6:
					barSprite = createSprite(barSprite, "battle/",
							"miss.png", 0, 0);
					barSprite2 = createSprite(barSprite2, "battle/",
							"bar.png", 0, 0);
					mpSprite = createSprite(mpSprite, "battle/",
							"state_bg.png", 0, 0);
					lineHeight++;
					return;
				case 7:
					expSprite = createSprite(expSprite, "battle/",
							"msg_bg.png", 0, 0);
					mpCostSprite = createSprite(mpCostSprite, "battle/",
							"mp_cost.png", 0, 0);
					stateIconSprite = createSprite(stateIconSprite, "battle/",
							"state_icon.png", 15, 20);
					lineHeight++;
					return;
				case 8:
					itemIconSprite = createSprite(itemIconSprite,
							"current/", "item_icon.png", 13, 13);
					arrowSprite = createSprite(arrowSprite, "current/",
							"skill_icon.png", 13, 13);
					iconSprite = createSprite(iconSprite, "info/",
							"info_updown.png", 11, 7);
					highlightPixels = filledArray(highlightWidth,
							cellSize, 0x88571F0F);
					lineHeight++;
					return;
				case 9:
					cardList = new Vector();
					effectList = new Vector();
					actionQueue = new Vector();
					battleManager = new BattleManager();
					inventory = RPGMIDlet.instance.inventory;
					lineHeight++;
					return;
				case 10:
					playMusic(bgmName, -1);
					setState((byte) 2);
					return;
				default:
					return;
				}
			}
		case 1: {
			tickCounter();
			return;
		}
		case 2:
			tickCounter();
			updateState2();
			return;
		case 3:
			return;
		case 4:
			cameraY++;
			if(cameraY>40){
			stopBattle();
			System.gc();
			}
			return;
		default:
			return;
		}
	}

}
