package app.battle;

import current.ActionData;
import current.BattleCharacter;
import java.util.Vector;
import javax.microedition.lcdui.game.Sprite;

public final class BattleActionController implements World {
	public static BattleActionController instance;
	
	int allyCount;
	int monsterCount;
	BattleSlot[] allies, enemies;
	
	private BattleSlot activeUnit;
	private Sprite buttonSprite;
	private Sprite overlaySprite;
	private Sprite[] effectSprites;
	
	private int effectDuration;
	private int cursorX;
	ActionData canvas;
	
	int[][] attackTable;
	public int difficulty;
	
	private int effectDuration2;

	
	private void setupEffect() {
		EffectData sectionObj = new EffectData();
		
		// each entry: parameter array, effect image, overlay image
		Vector S;
		switch(this.effectDuration2) {
		case 1702001:
			sectionObj.params = new int[] {33, 14, 25, 57, 59, 7, 12, 1, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation02001.png");
			sectionObj.entries.addElement("fight02006.png");
			S = sectionObj.entries;
			break;
		case 1702002:
			sectionObj.params = new int[] {33, 57, 30, 57, 59, 24, 15, 1, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation02002.png");
			sectionObj.entries.addElement("fight02006.png");
			S = sectionObj.entries;
			break;
		case 1702003:
			sectionObj.params = new int[] {28, 29, 28, 57, 59, 11, 12, 1, 0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation02003.png");
			sectionObj.entries.addElement("fight02006.png");
			S = sectionObj.entries;
			break;
		case 1702004:
			sectionObj.params = new int[] {28, 29, 28, 57, 59, 8, 14, 1, 0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation02003.png");
			sectionObj.entries.addElement("fight02006.png");
			S = sectionObj.entries;
			break;
		case 1702005:
			sectionObj.params = new int[] {50, 57, 30, 57, 59, 26, 13, 1, 0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation02002.png");
			sectionObj.entries.addElement("fight02006.png");
			S = sectionObj.entries;
			break;
		case 1702006:
			sectionObj.params = new int[] {28, 29, 28, 57, 59, 10, 21, 1, 0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation02003.png");
			sectionObj.entries.addElement("fight02006.png");
			S = sectionObj.entries;
			break;
		case 1704001:
			sectionObj.params = new int[] {48, 69, 38, 57, 59, 30, 15, 1, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation04001.png");
			sectionObj.entries.addElement("fight03006.png");
			S = sectionObj.entries;
			break;
		case 1704002:
			sectionObj.params = new int[] {51, 23, 44, 57, 59, 7, 14, 1, 0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation04002.png");
			sectionObj.entries.addElement("fight04006.png");
			S = sectionObj.entries;
			break;
		case 1711001:
			sectionObj.params = new int[] {18, 38, 37,0, 0, 11, 9, 0, 0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation05001.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711002:
			sectionObj.params = new int[] {23, 40, 44,0, 0, 20, 22, 1, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation05002.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711003:
			sectionObj.params = new int[] {17, 39, 55,0, 0, 12, 22, 0, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation05003.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711004:
			sectionObj.params = new int[] {21, 55, 58,0, 0, 50, 25, 1, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation05004.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711005:
			sectionObj.params = new int[] {20, 56, 39,0, 0, 28, 19, 1, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation05006.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711006:
			sectionObj.params = new int[] {20, 66, 37,0, 0, 33, 18, 1, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation05007.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711010:
			sectionObj.params = new int[] {40, 51, 48, 0,0, 25, 23, 0, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation12010.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711012:
			sectionObj.params = new int[] {38, 29, 28, 0,0, 6, 12, 1, -7434241};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation02003.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711016:
			sectionObj.params = new int[] {29, 62, 32,0, 0, 22, 2, 1, 0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation12020.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711017:
			sectionObj.params = new int[] {36, 45, 33, 0,0, 15, 20, 1, -16129};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation12009.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711018:
			sectionObj.params = new int[] {38, 51, 48, 0,0, 33, 27, 1, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation12010.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711019:
			sectionObj.params = new int[] {22, 69, 38, 0,0, 30, 36, 1,0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation04001.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711022:
			sectionObj.params = new int[] {19, 57, 30, 0,0, 18, 28, 1, 0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation02002.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711023:
			sectionObj.params = new int[] {61, 29, 40, 0,0, 12, 14, 1, -8933632};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation12037.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711025 :
			sectionObj.params = new int[] {36, 90, 70,0, 0, 36, 28, 0, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation11002.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711026 :
			sectionObj.params = new int[] {33, 76, 69,0, 0, 39, 32, 0, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("animation12007.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711027 :
			sectionObj.params = new int[] {51, 74, 80,0, 0, 56, 49, 1, 0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation12023.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711030 :
			sectionObj.params = new int[] {27, 45, 33,0, 0, 21, 26, 1, 0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation12009.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711036 :
			sectionObj.params = new int[] {24, 43, 57,0, 0, 19, 29,  1, 0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation12021.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711037 :
			sectionObj.params = new int[] {61, 40, 44,0, 0, 16, 20, 1, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation05002.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711039 :
			sectionObj.params = new int[] {49, 74, 27, 0,0, 41, 13,  1, -7553025};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation12030.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711040 :
			sectionObj.params = new int[] {51, 69, 43, 0,0, 24, 14,  1, -1214062081};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation12031.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711041 :
			sectionObj.params = new int[] {35, 124, 79, 0,0, 53, 47,  1, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation12028.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711042 :
			sectionObj.params = new int[] {61,67, 93, 0,0, 32,  55,  1, -1112546817};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12005.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711047 :
			sectionObj.params = new int[] {61,  90,  107,  0,  0,  62,  80,  1,  0};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12025.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711052 :
			sectionObj.params = new int[] {38,  44,  58,  0,  0,  21,  33,  1,  -4128875,};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12049.png");
			
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711053 :
			sectionObj.params = new int[] {46,  55,  87,  0,  0,  20,  60,  1,  0};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12050.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711054 :
			sectionObj.params = new int[] {86,  55,  87,  0,  0,  20,  60,  1,  0};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12050.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711055 :
			sectionObj.params = new int[] {76,  70,  90,  0,  0,  38,  65,  1, -842090753};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12051.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711056 :
			sectionObj.params = new int[] {91,  102,  54,  0,  0,  73,  32,  1,-4856321};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12052.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711057 :
			sectionObj.params = new int[] {81,  79,  58,  0,  0,  44,  28,  1,-5053751};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12053.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711058 :
			sectionObj.params = new int[] {56,  59,  109,  0,  0,  26,  83,  1,0};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12054.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711059 :
			sectionObj.params = new int[] {81,  59,  109,  0,  0,  26,  83,  1,0};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12054.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711060 :
			sectionObj.params = new int[] {81,  72,  75,  0,  0,  39,  48,  1,0};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12055.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711061 :
			sectionObj.params = new int[] {91,  78,  103,  0,  0,  41,  70,  1,0};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12057.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711062 :
			sectionObj.params = new int[] {71,  99,  32,  0,  0,  66,  25,  1,0};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12058.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711063 :
			sectionObj.params = new int[] {61,  42,  87,  0,  0,  18,  59,  1, -5842900};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12059.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711064 :
			sectionObj.params = new int[] {76,  42,  87,  0,  0,  18,  59,  1,-4727296};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12059.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711065 :
			sectionObj.params = new int[] {71,  72,  73,  0,  0,  27,  39,  1,-1212809400};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12060.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711066 :
			sectionObj.params = new int[] {61,  140,  60,  0,  0,  89,  33,  1,0};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12012.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711067 :
			sectionObj.params = new int[] {71,  100,  89,  0,  0,  50,  58,  1,0};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12056.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711068 :
			sectionObj.params = new int[] {61,  64,  99,  0,  0,  0,  0,  1,0};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12062.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711069 :
			sectionObj.params = new int[] {81,  99,  71,  0,  0,  78,  38,  1,0};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation12061.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;
		case 1711070 :
			sectionObj.params = new int[] {46,  43,  76,  0,  0,  23,  47,  1, -2786305};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation03001.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;	
		case 1711071 :
			sectionObj.params = new int[] {81,  42,  43,  0,  0,  20,  19,  1,  -1921061};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation04003.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;	
		case 1711072 :
			sectionObj.params = new int[] {48,  43,  76,  0,  0,  20,  47,  1,  -1};
			sectionObj.entries.addElement(sectionObj.params);	
			sectionObj.entries.addElement("Animation03001.png");
			sectionObj.entries.addElement("");
			S = sectionObj.entries;
			break;	
		case 1712001:
			sectionObj.params = new int[] {41, 53, 35, 57, 59, 19, 26, 1, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation07001.png");
			sectionObj.entries.addElement("fight04002.png");
			S = sectionObj.entries;
			break;
		case 1712002:
			sectionObj.params = new int[] {51, 47, 31, 57, 59, 23, 16, 1, 0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation02006.png");
			sectionObj.entries.addElement("fight04006.png");
			S = sectionObj.entries;
			break;
		case 1712003:
			sectionObj.params = new int[] {41, 43, 76, 57, 59, 20, 47, 1, 0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation03001.png");
			sectionObj.entries.addElement("fight04006.png");
			S = sectionObj.entries;
			break;
		case 1712004:
			sectionObj.params = new int[] {81, 42, 43, 57, 59, 20, 19, 1, 0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation04003.png");
			sectionObj.entries.addElement("fight04006.png");
			S = sectionObj.entries;
			break;
		case 1712005:
			sectionObj.params = new int[] {56, 102, 52, 57, 59, 48, 29, 1, -16711936};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation07002.png");
			sectionObj.entries.addElement("fight04006.png");
			S = sectionObj.entries;
			break;
		case 1712006:
			sectionObj.params = new int[] {49, 102, 52, 57, 59, 48, 29, 1, -16711936};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation07002.png");
			sectionObj.entries.addElement("fight04006.png");
			S = sectionObj.entries;
			break;
		case 1712007:
			sectionObj.params = new int[] {61, 47, 31, 57, 59, 23, 16, 1, 0};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation02006.png");
			sectionObj.entries.addElement("fight04006.png");
			S = sectionObj.entries;
			break;
		case 1713001:
			sectionObj.params = new int[] {32, 57, 50, 57, 59, 4, 26, 1, -16731905};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation08001.png");
			sectionObj.entries.addElement("fight05002.png");
			S = sectionObj.entries;
			break;
		case 1713002:
			sectionObj.params = new int[] {71, 49, 48, 57, 59, 22, 27, 1, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation08002.png");
			sectionObj.entries.addElement("fight05006.png");
			S = sectionObj.entries;
			break;
		case 1713003:
			sectionObj.params = new int[] {76, 50, 45, 57, 59, 17, 28, 1, -65281};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation08003.png");
			sectionObj.entries.addElement("fight05006.png");
			S = sectionObj.entries;
			break;
		case 1713004:
			sectionObj.params = new int[] {99, 49, 48, 57, 59, 22, 27, 1, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation08002.png");
			sectionObj.entries.addElement("fight05006.png");
			S = sectionObj.entries;
			break;
		case 1713005:
			sectionObj.params = new int[] {82, 50, 45, 57, 59, 17, 28, 1, -65281};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation08003.png");
			sectionObj.entries.addElement("fight05006.png");
			S = sectionObj.entries;
			break;
		case 1713006:
			sectionObj.params = new int[] {81, 110, 114, 57, 59, 0, 0, 1, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation08004.png");
			sectionObj.entries.addElement("fight05006.png");
			S = sectionObj.entries;
			break;
		case 1713007:
			sectionObj.params = new int[] {46, 71, 94, 57, 59, 30, 67, 1, -1044141569};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation08005.png");
			sectionObj.entries.addElement("fight05006.png");
			S = sectionObj.entries;
			break;
		case 1713008:
			sectionObj.params = new int[] {81, 71, 94, 57, 59, 30, 67, 1, -1};
			sectionObj.entries.addElement(sectionObj.params);
			sectionObj.entries.addElement("Animation08005.png");
			sectionObj.entries.addElement("fight05006.png");
			S = sectionObj.entries;
			break;
		default:
			S = null;
			break;
		}
		Vector L = S;
		int[] effectInfo = (int[])S.elementAt(0);
		effectDuration = effectInfo[0];
		/* Effect는 애니메이션을 사용해
		 * 좌표는 타겟의 좌표가 아니라 effect의 좌표로 씀
		 */
		activeUnit.setPosition(new int[] {effectInfo[5] + World.offsetX, effectInfo[6] + World.offsetY});
		activeUnit.setFlag(effectInfo[7]);
		buttonSprite = createSprite(buttonSprite, "battle/effect/", (String)L.elementAt(1), effectInfo[1], effectInfo[2]);
		if (activeUnit.kind() == 0) {
			String container = (String)L.elementAt(2);
			if (activeUnit.mode == 2) {
				BattleCharacter activeCharacter;
				container = (activeCharacter = activeUnit.character).spriteName;
			}
			if (!container.equals("")) {
				overlaySprite = createSprite(overlaySprite, "battle/effect/", container, effectInfo[3], effectInfo[4]);
			}
		} else if (activeUnit.kind() == 1) {
			if (effectSprites == null) {
				effectSprites = new Sprite[allyCount];
			}
			switch (cursorX) {
			case 1:
				effectSprites[0] = createSprite(effectSprites[0], "battle/effect/", allies[activeUnit.targetIndex].character.spriteFile, allies[activeUnit.targetIndex].getOffsetX(), allies[activeUnit.targetIndex].getOffsetY());
				break;
			case 2:
				for (int i = 0; i < effectSprites.length; i++) {
					effectSprites[i] = createSprite(effectSprites[i], "battle/effect/", allies[i].character.spriteFile, allies[i].getOffsetX(), allies[i].getOffsetY());					
				}
				break;
			default:
				break;
			}
		}
		for (int i = 0; i < monsterCount; i++) {
			if (!isStunned(enemies[i])) {
				BattleCharacter activeCharacter;
				attackTable[i] = fadeAlpha((activeCharacter = enemies[i].character).pixels, effectInfo[8]);	// 색 바꾸기				
			}
		}
		BattleEngine.getInstance().playEffect(effectDuration2);
	}

}
