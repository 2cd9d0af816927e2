package app.battle;

import effects.LocalizedText;
import current.ActionData;
import current.BattleCharacter;
import current.EnemyData;
import current.ItemDb;
import java.util.Vector;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class BattleActionController implements BattleLayout
{
	public static BattleActionController instance;
	private byte subState;
	private Vector cardList;
	private Vector actionQueue;
	int allyCount;
	int monsterCount;
	private BattleManager battleManager;
	Combatant[] allies;
	Combatant[] enemies;
	private Combatant activeUnit;
	private int activeAllyIndex;
	private int activeEnemyIndex;
	private int cursorX;
	private String message;
	private int cardCursor;
	private int choiceIndex;
	int phase;
	int[][] slotPositions;
	private int countdown;
	private boolean hasMoved;
	private boolean[] allyVisible;
	private boolean[] allyFlags;
	private boolean[] bigFont;
	private boolean[] flagged;
	private boolean autoBattle;
	private int[][] damageTable;
	private int[][] digits;
	private int effectCount;
	int[][] attackTable;
	public int outcome;
	private int animationTick;
	private int animFrame;
	public boolean enabled = true;

	private void refreshTargets() {
		for (int i = 0; i < allyFlags.length; i++) {
			allyFlags[i] = false;
		}
		for (int i = 0; i < bigFont.length; i++) {
			bigFont[i] = false;
		}
		effectCount = 0;
		switch (cursorX) {
		case 1:
		case 3:
			battleManager.prepare(activeUnit, allies[activeUnit.targetIndex]);
			allyFlags[effectCount] = battleManager.isEffective();
			bigFont[effectCount] = battleManager.isEffective();
			autoBattle = battleManager.isCritical();
			flagged[effectCount] = battleManager.isFlagged();
			layoutDigits(effectCount, battleManager.getDamage(), allies[activeUnit.targetIndex].sprite, 0);
			effectCount = 1;
			break;
		case 2:
		case 4:
			for (int i = 0; i < allyCount; i++) {
				battleManager.prepare(activeUnit, allies[i]);
				allyFlags[i] = battleManager.isEffective();
				bigFont[effectCount] = battleManager.isEffective();
				autoBattle = battleManager.isCritical();
				flagged[i] = battleManager.isFlagged();
				if (cursorX == 2) {
					if (!isStunned(allies[i])) {
						layoutDigits(effectCount, battleManager.getDamage(), allies[i].sprite, 0);
						effectCount++;
					}
				} else if (cursorX == 4) {
					layoutDigits(effectCount, battleManager.getDamage(), allies[i].sprite, 0);
					effectCount++;
				}
			}
			break;
		case 5:
			battleManager.prepare(activeUnit, enemies[activeUnit.targetIndex]);
			allyFlags[effectCount] = battleManager.isEffective();
			bigFont[effectCount] = battleManager.isEffective();
			autoBattle = battleManager.isCritical();
			flagged[effectCount] = battleManager.isFlagged();
			layoutDigits(effectCount, battleManager.getDamage(), enemies[activeUnit.targetIndex].sprite, 1);
			effectCount = 1;
			break;
		case 6:
			for (int i = 0; i < monsterCount; i++) {
				if (((Layer) enemies[i].sprite).isVisible()) {
					battleManager.prepare(activeUnit, enemies[i]);
					allyFlags[i] = battleManager.isEffective();
					bigFont[effectCount] = battleManager.isEffective();
					autoBattle = battleManager.isCritical();
					flagged[i] = battleManager.isFlagged();
					layoutDigits(effectCount, battleManager.getDamage(), enemies[i].sprite, 1);
					effectCount++;
				}
			}
			break;
		default:
			break;
		}
		if (activeUnit.actionKind == 0) {
			if (autoBattle) {
				message = LocalizedText.autoLabel();
				return;
			}
		} else if (activeUnit.actionKind == 1) {
			ItemDb.init();
			message = ItemDb.get(activeUnit.itemId).name;
		}
	}

	// Stores the value, position and decimal digits of a number shown over the given sprite.
	private void layoutDigits(int i, int n, Sprite sprite, int n2) {
		int n3 = ((Layer) sprite).getX() + ((Layer) sprite).getWidth() / 2;
		int y = ((Layer) sprite).getY();
		damageTable[i][0] = n;
		damageTable[i][1] = n3;
		damageTable[i][2] = y;
		damageTable[i][3] = 0;
		int n4 = Math.abs(n);
		do {
			damageTable[i][3] = (damageTable[i][3] + 1);
			digits[i][damageTable[i][3]] = n4 % 10;
		} while ((n4 /= 10) > 0);
		if (bigFont[i]) {
			switch (damageTable[i][3]) {
			case 1:
				damageTable[i][4] = 12;
				break;
			case 2:
				damageTable[i][4] = 12;
				break;
			case 3:
				damageTable[i][4] = 14;
				break;
			case 4:
				damageTable[i][4] = 14;
				break;
			default:
				break;
			}
		}
		else {
			damageTable[i][4] = 12;
		}
		damageTable[i][1] += damageTable[i][3] * 7 / 2;
		if (n2 == 0) {
			damageTable[i][2] += 15;
		} else if (n2 == 1) {
			damageTable[i][2] -= (this.autoBattle ? 13 : 10);
		}
	}

	private void applyEffects() {
		switch (cursorX) {
		case 1: {
			if (allyFlags[0]) {
				battleManager.apply(activeUnit, allies[activeUnit.targetIndex]);
			}
			allies[activeUnit.targetIndex].refresh();
			break;
		}
		case 2: {
			for (int i = 0; i < allyCount; i++) {
				if (!isStunned(allies[i])) {
					if (allyFlags[i]) {
						battleManager.apply(activeUnit, allies[i]);
					}
					allies[i].refresh();
				}
			}
			break;
		}
		case 3: {
			if (isStunned(allies[activeUnit.targetIndex])) {
				allies[activeUnit.targetIndex].refresh();
				break;
			}
			break;
		}
		case 4: {
			for (int i = 0; i < allyCount; i++) {
				if (isStunned(allies[i])) {
					allies[i].refresh();
				}
			}
			break;
		}
		case 5: {
			if (allyFlags[0]) {
				battleManager.apply(activeUnit, enemies[activeUnit.targetIndex]);
			}
			enemies[activeUnit.targetIndex].refresh();
			if (isStunned(enemies[activeUnit.targetIndex])) {
				BattleCharacter character = enemies[activeUnit.targetIndex].character;
				attackTable[activeUnit.targetIndex] = getFrameIndices(character.animationId, 0);
				countdown = 5;
				allyVisible[activeUnit.targetIndex] = true;
				hasMoved = true;
			}
			break;
		}
		case 6: {
			for (int i = 0; i < monsterCount; i++) {
				if (!isStunned(enemies[i])) {
					if (allyFlags[i]) {
						battleManager.apply(activeUnit, enemies[i]);
					}
					enemies[i].refresh();
					if (isStunned(enemies[i])) {
						BattleCharacter character = enemies[i].character;
						attackTable[i] = getFrameIndices(character.animationId, 0);
						countdown = 5;
						allyVisible[i] = true;
						hasMoved = true;
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

	private boolean isAllHidden() {
		for (int i = 0; i < monsterCount; i++) {
			if (((Layer) enemies[i].sprite).isVisible()) {
				return false;
			}
		}
		return true;
	}

	private boolean isAllReady() {
		for (int i = 0; i < allyCount; i++) {
			if (!isStunned(allies[i])) {
				return false;
			}
		}
		return true;
	}

	private void tickCounter() {
		if (--animationTick == 0) {
		    animationTick = 15;
			animFrame = (animFrame + 1) % 9;
		}
	}
	private void updateLabel() {
		switch (subState) {
		case 0: {
			String name = allies[activeAllyIndex].character.getName();
			message = new StringBuffer().append(name).append(LocalizedText.selectSuffix()).toString();
			break;
		}
		case 1:
			switch (cursorX) {
			case 1:
			case 3:
				String allyName = allies[activeEnemyIndex].character.getName();
				message = new StringBuffer().append(LocalizedText.targetPrefix()).append(allyName).toString();
				break;
			case 2:
			case 4:
				message = LocalizedText.allAlliesLabel();
				break;
			case 5:
				String enemyName = enemies[activeEnemyIndex].character.getName();
				message = enemyName;
				break;
			case 6:
				message = LocalizedText.allEnemiesLabel();
				break;
			default:
				break;
			}
			break;
		case 2:
			if (actionQueue.size() > 0) {
				String actionName = ((ActionData) this.actionQueue.elementAt(choiceIndex)).name;
				message = actionName;
			}
			break;
		case 3:
			if (cardList.size() > 0) {
				String cardName = ((EnemyData) cardList.elementAt(cardCursor)).name;
				message = cardName;
			}
			break;
		default:
			break;
		}
	}
}
