package battle;

import app.game.GameCanvas;
import app.game.OptionsScreen;
import app.game.TopLeftSprite;
import current.BattleCharacter;
import current.BattleUtil;
import current.RPGMIDlet;
import current.Skill;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class EffectStep {

	/** 1行文字数 */
	private static int lineLength = 8;

	// the kind of step, which the battle runs
	int kind;
	int monsterId;
	String text;
	// the member (character id) and the enemy (index) the step acts on
	int reward;
	int target;

	// how much a step adds (or takes, unless flipped), and the status it puts on or takes off
	int frequency = 0;
	private int status;

	private boolean allTargets = true;

	private boolean flipped = true;

	private boolean showFrame = false;

	// the stat a step changes: 0 max HP, 1 attack, 2 speed, 3 magic, 4 critical rate, 5 HP, 6 level, 8 max MP, 9 EXP
	private byte phase = 0;

	private int spriteFrameCount;

	private long delayMs = 33;

	private int spriteX = SoundManager.offsetX;

	private int spriteY = SoundManager.offsetY;

	private boolean inProgress = false;

	private boolean enabled = true;

	private BattleScreen scene;

	private int shakeDistance = 5;

	private long shakeDelayMs = 33;

	private int shakeCount = 5;

	// kind 22: the amount that acts, its target (-1 any), the skill, whether it acts at once, its action
	public int amount;
	public int slot;
	public int itemId;
	public boolean loop;
	public byte duration;

	public EffectStep(int kind) {
		this.kind = kind;
		this.scene = BattleScreen.instance;
	}

	public static void reset() {
		BattleScreen.instance.escapeDisabled = true;
	}

	public static void prepare(int slot) {
		BattleScreen sc = BattleScreen.instance;
		if (slot < sc.monsterCount)
			sc.monsters[slot].sprite.setVisible(false);
	}

	public final void refreshAllies() {
		BattleScreen sc = scene;
		BattleEffect[] allies = sc.party;
		if (allTargets) {
			for (int j = 0; j < allies.length; j++) {
				this.adjustHp(allies[j], flipped ? frequency : -frequency);
				allies[j].refresh();
			}
		} else {
			for (int j = 0; j < allies.length; j++) {
				if (allies[j].stats.getId() == reward) {
					this.adjustHp(allies[j], flipped ? frequency : -frequency);
					allies[j].refresh();
				}
			}
		}
		sc.needRedraw = true;
		sc.draw();
		sc.gameCanvas.flushScreen();
	}

	private void adjustHp(BattleEffect unit, int amount) {
		int i = unit.stats.getHp() + amount;
		if (unit.stats.getHp() == 0) {
			return;
		}
		unit.stats.setHp(i > 0 ? i : 1);
		unit.refresh();
	}

	public final void refreshEnemies() {
		BattleScreen sc = scene;
		BattleEffect[] enemies = sc.monsters;

		if (allTargets) {
			for (int i = 0; i < enemies.length; i++)
				this.adjustHp(enemies[i], flipped ? frequency : -frequency);
		} else {
			for (int i = 0; i < enemies.length; i++) {
				if (i == target) {
					this.adjustHp(enemies[i], flipped ? frequency : -frequency);
				}
			}
		}
	}

	public final void restoreAllies() {
		BattleScreen sc = scene;
		BattleEffect[] allies = sc.party;
		if (allTargets) {
			for (int i = 0; i < allies.length; i++) {
				adjustMp(allies[i], flipped ? frequency : -frequency);
			}
		} else {
			for (int j = 0; j < allies.length; j++) {
				if (allies[j].stats.getId() == reward) {
					adjustMp(allies[j], flipped ? frequency : -frequency);
				}
			}
		}

		sc.needRedraw = true;
		sc.draw();
		sc.gameCanvas.flushScreen();

	}

	private static void adjustMp(BattleEffect unit, int amount) {
		int i = unit.stats.getMp();
		i = i + amount;
		unit.stats.setMp(i);
		unit.updateStats();
	}

	public final void restoreEnemies() {
		BattleScreen sc = scene;
		BattleEffect[] enemies = sc.monsters;

		if (allTargets) {
			for (int i = 0; i < enemies.length; i++) {
				adjustMp(enemies[i], flipped ? frequency : -frequency);
			}
		} else {
			for (int i = 0; i < enemies.length; i++) {
				if (i == target) {
					adjustMp(enemies[i], flipped ? frequency : -frequency);
				}
			}
		}
	}

	public final void drawAllies() {
		BattleScreen sc = scene;
		BattleEffect[] allies = sc.party;

		if (allTargets) {
			for (int i = 0; i < allies.length; i++) {
				BattleUtil.apply(allies[i].getStatusEffects(), !flipped ? new int[] { status } : null, flipped ? new int[] { status } : null);
			}
		} else {
			for (int i = 0; i < allies.length; i++) {
				if (allies[i].stats.getId() == reward) {
					BattleUtil.apply(allies[i].getStatusEffects(), !flipped ? new int[] { status } : null, flipped ? new int[] { status } : null);
				}
			}
		}
	}

	public final void drawEnemies() {
		BattleScreen sc = scene;
		BattleEffect[] enemies = sc.monsters;

		if (allTargets) {
			for (int i = 0; i < enemies.length; i++) {
				BattleUtil.apply(enemies[i].getStatusEffects(), !flipped ? new int[] { status } : null, flipped ? new int[] { status } : null);
			}
		} else {
			for (int i = 0; i < enemies.length; i++) {
				if (i == target) {
					BattleUtil.apply(enemies[i].getStatusEffects(), !flipped ? new int[] { status } : null, flipped ? new int[] { status } : null);
				}
			}
		}
	}

	public final void resetAllies() {
		BattleEffect[] allies = scene.party;

		if (allTargets) {
			for (int j = 0; j < allies.length; j++) {
				allies[j].getStatusEffects().removeAllElements();
				allies[j].stats.setHp(allies[j].getMaxHp());
				allies[j].stats.setMp(allies[j].getMaxMp());
				allies[j].refresh();
			}
		} else {
			for (int j = 0; j < allies.length; j++) {
				if (allies[j].stats.getId() == reward) {
					allies[j].getStatusEffects().removeAllElements();
					allies[j].stats.setHp(allies[j].getMaxHp());
					allies[j].stats.setMp(allies[j].getMaxMp());
					allies[j].refresh();
				}
			}
		}
	}

	public final void resetEnemies() {
		BattleEffect[] enemies = scene.monsters;

		if (allTargets) {
			for (int j = 0; j < enemies.length; j++) {
				enemies[j].getStatusEffects().removeAllElements();
				enemies[j].stats.setHp(enemies[j].getMaxHp());
				enemies[j].stats.setMp(enemies[j].getMaxMp());
				enemies[j].sprite.setVisible(true);
				enemies[j].refresh();
				scene.unitPixels[j] = null;
			}
		} else {
			for (int j = 0; j < enemies.length; j++) {
				if (j == target) {
					enemies[j].getStatusEffects().removeAllElements();
					enemies[j].stats.setHp(enemies[j].getMaxHp());
					enemies[j].stats.setMp(enemies[j].getMaxMp());
					enemies[j].sprite.setVisible(true);
					enemies[j].refresh();
					scene.unitPixels[j] = null;
				}
			}
		}
	}

	public final void toggleEntry() {
		BattleCharacter ch = RPGMIDlet.instance.party.findHero(reward);
		if (ch == null) {
			return;
		}
		Vector v = ch.getSkills();
		String tmp = String.valueOf(itemId);
		if (flipped) {
			for (int i = 0; i < v.size(); i++) {
				if (((String) v.elementAt(i)).equals(tmp)) {
					return;
				}
			}
			ch.getSkills().addElement(tmp);
		} else {
			for (int i = 0; i < v.size(); i++) {
				if (((String) v.elementAt(i)).equals(tmp)) {
					v.removeElementAt(i);
					return;
				}
			}
		}
	}

	public final void fadeInMonster() {

		BattleEffect unit = scene.monsters[target];

		scene.unitPixels[target] = scene.loadMonsterPixels(unit, unit.stats.imageFile, 0);
		scene.monsters[target].sprite.setVisible(false);
		boolean flag = false;
		int frame = 0;
		int x;
		int y;
		int width = scene.monsters[target].sprite.getWidth();
		int height = scene.monsters[target].sprite.getHeight();
		x = scene.monsters[target].sprite.getX();
		y = scene.monsters[target].sprite.getY();

		while (!flag) {
			this.drawScene();
			scene.graphics.drawRGB(scene.unitPixels[target], 0, width, x, y, width, height, true);
			scene.gameCanvas.flushScreen();
			frame++;
			scene.unitPixels[target] = BattleScreen.fadePixels(scene.unitPixels[target], 25);
			if (frame == 10) {
				scene.monsters[target].stats = BattleScreen.loadMonsterData(monsterId, scene.monsters[target]);
				int newWidth = scene.monsters[target].sprite.getWidth();
				int xOffset = 0;
				int charY = scene.monsters[target].getBaseY() + scene.monsters[target].sprite.getHeight();
				scene.monsters[target].sprite = null;
				scene.monsters[target].refresh();
				for (int clearIdx = 0; clearIdx < scene.unitPixels.length; clearIdx++) {
					scene.unitPixels[clearIdx] = null;
				}
				x = scene.monsters[target].getBaseX(); // x坐标 不变
				y = charY - scene.monsters[target].sprite.getHeight(); // 重新计算y坐标
				scene.monsters[target].setBaseY(y);
				scene.monsters[target].sprite.setPosition(x, y);

				int[] bounds = scene.monsters[target].getBounds();
				bounds[0] += SoundManager.offsetX;
				bounds[1] += SoundManager.offsetY;
				bounds[2] += SoundManager.offsetX;
				bounds[3] += SoundManager.offsetY;
				scene.monsters[target].setBounds(bounds);
				scene.monsters[target].sprite.paint(scene.graphics);//绘制怪物
				scene.gameCanvas.flushScreen();

				flag = true;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	public final void revealSlot() {
		int y;
		int height1;
		int width;
		int height;
		int i;
		int limit;
		Graphics graphics = scene.graphics;
		if (target < scene.monsterCount && !scene.monsters[target].sprite.isVisible()) {
			scene.monsters[target].stats.setHp(scene.monsters[target].stats.getMaxHp());
			scene.monsters[target].refresh();
			scene.monsters[target].sprite.setVisible(true);
			width = scene.monsters[target].sprite.getWidth();
			height = scene.monsters[target].sprite.getHeight();
			i = scene.monsters[target].sprite.getX();
			y = scene.monsters[target].sprite.getY();
			height1 = (height / 2);
			scene.gameCanvas.flushScreen();
			// reveal the sprite two lines per step
			for (limit = 0; limit < height1; limit++) {
				long time = System.currentTimeMillis();
				scene.monsters[target].sprite.paint(graphics);
				scene.gameCanvas.flushRegion(i, y, width, limit << 1);
				long time2 = System.currentTimeMillis() - time;
				if (time2 > 33)
					time2 = time2;
				else
					time2 = 33;
				try {
					Thread.sleep(time2);
				} catch (InterruptedException e) {
					System.err.println("anime sperit err!!");
					e.printStackTrace();
				}
			}
		}
	}

	public final void pauseScene() {
		scene.statusDirty = true;
		scene.endBattle();

	}

	public final void changeMusic() {
		VolumeControl vc = null;
		if (OptionsScreen.soundEnabled) {
			int volume = OptionsScreen.getVolume();
			boolean stopMusic = false;
			boolean dimMusic = false;
			boolean crescMusic = false;
			String songName = text;

			System.out.println("stopMusic = " + stopMusic);
			System.out.println("dimMusic = " + dimMusic);
			System.out.println("crescMusic = " + crescMusic);
			System.out.println("SystemSetCanvas.getVolume() = " + OptionsScreen.getVolume());
			if (scene.bgmPlayer.getState() != Player.CLOSED) {
				try {
					scene.bgmPlayer.stop();
					scene.bgmPlayer.close();
				} catch (MediaException ex) {
					ex.printStackTrace();
				}
			}

			try {
				InputStream is = getClass().getResourceAsStream("/voice/battle/music/" + songName);
				scene.bgmPlayer = Manager.createPlayer(is, "audio/midi");
				scene.bgmPlayer.prefetch();
				scene.bgmPlayer.setLoopCount(-1);

				// start silent, then raise to the configured volume
				vc = (VolumeControl) scene.bgmPlayer.getControl("VolumeControl");
				vc.setLevel(0);

				scene.bgmPlayer.start();
			} catch (Exception ex) {
				System.err.println("load music No." + songName + "fail");
				ex.printStackTrace();
			}

			if (vc != null) {
				vc.setLevel(volume);
			}

		}
	}

	public final void reloadBackground() {

		int x = scene.backgroundImg.getX();
		int y = scene.backgroundImg.getY();

		scene.backgroundImg = null;
		scene.backgroundImg = BattleScreen.loadSprite(scene.backgroundImg, "battle/", null, 0, 0);
		scene.backgroundImg.setPosition(x, y);
		this.drawScene();
		scene.gameCanvas.flushScreen();
	}

	public final void addLevel() {
		Vector members = RPGMIDlet.instance.party.roster;
		BattleCharacter member = null;
		for (int i = 0; i < members.size(); i++) {
			if (((BattleCharacter) members.elementAt(i)).getId() == reward) {
				member = (BattleCharacter) members.elementAt(i);
				break;
			}
		}
		if (member == null) {
			return;
		}
		changeStat(member);
	}

	public final void applyItem() {
		BattleEffect[] allies = scene.party;
		BattleCharacter ch = null;
		for (int i = 0; i < allies.length; i++) {
			if (allies[i].stats.getId() == reward) {
				ch = allies[i].stats;
			}
		}
		if (ch == null) {
			return;
		}
		int[] temp = null;
		temp = ch.getHeldItem();
		if (temp[0] != 0)
			scene.inventory.addItem(temp[0], 1);
		ch.setHeldItem(0, 0);
	}

	public final void splitText() {
		int length = text.length();
		if (length == 0) {
			return;
		}
		int lineCount = length / lineLength;

		if ((length % lineLength) != 0) {
			lineCount = lineCount + 1;
		}
		Vector textVector = new Vector();

		for (int i = 0; i < lineCount; i++) {
			int from = i * lineLength;
			if (i == (lineCount - 1)) {
				textVector.addElement(text.substring(from, text.length()));
			} else {
				textVector.addElement(text.substring(from, from
				+ lineLength));
			}
		}
		showText(textVector);
	}

	private void showText(Vector textVector) {
		boolean isOver = false;
		int tp = 0;
		Image tp2 = null;
		int textX = SoundManager.messagePos[2] - 80;
		int textY = SoundManager.messagePos[3];
		int waitX = SoundManager.messagePos[2] + 72;
		int waitY = SoundManager.messagePos[3] + 4;
		boolean isSelected = false;

		try {
			tp2 = Image.createImage(DEFAULT_IMAGE
									+ SPEAK_WAIT_IMAGE);
		} catch (Exception e) {
			System.err.println("err!!");
			e.printStackTrace();
		}
		long sysMs = System.currentTimeMillis();
		while (!isOver) {
			scene.drawMessageBox();
			scene.graphics.setColor(0xffffff);
			scene.graphics.drawString((String) textVector
							  .elementAt(tp), textX, textY, Graphics.TOP
							  | Graphics.LEFT);
			scene.graphics.drawImage(tp2, waitX, isSelected ? waitY
							 : (waitY - 2), Graphics.HCENTER | Graphics.TOP);
			scene.gameCanvas.flushScreen();
			if ((GameCanvas.pollKeyAction() == 256)
					|| (GameCanvas.pollKeyAction() == 64)) {
				long time = System.currentTimeMillis();
				if ((time - sysMs) > 150) {
					tp++;
					if (tp == textVector.size()) {
						isOver = true;
					}
					sysMs = time;
				}
			}

			if (isSelected) {
				isSelected = false;
			} else {
				isSelected = true;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

		}
	}

	public final void playSprite() {
		TopLeftSprite sprite = null;
		sprite = BattleScreen.loadSprite(sprite, "battle/", null, 0, 0);
		sprite.setPosition(spriteX, spriteY);
		spriteFrameCount = sprite.getFrameSequenceLength();
		boolean animationFinished = false;
		int frameIndex = 0;
		Graphics g = scene.graphics;
		this.drawScene();
		while (!animationFinished) {
			this.drawScene();
			sprite.paint(g);
			frameIndex++;

			sprite.nextFrame();
			if (frameIndex == spriteFrameCount) {
				animationFinished = true;
			}
			scene.gameCanvas.flushScreen();

			try {
				Thread.sleep(delayMs);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

		}
	}

	public final void shakeLayer() {
		boolean isFinished = false;
		int frameCounter = 0;
		int layerX = scene.backgroundImg.getX();
		int layerY = scene.backgroundImg.getY();
		int layerW = scene.backgroundImg.getWidth();
		int layerH = scene.backgroundImg.getHeight();
		while (!isFinished) {
			scene.graphics.setColor(0);
			scene.graphics.fillRect(layerX, layerY, layerW, layerH);
			if (frameCounter % 2 == 0) {
				scene.backgroundImg.move(shakeDistance, 0);
			} else {
				scene.backgroundImg.move(-shakeDistance, 0);
			}
			frameCounter = frameCounter + 1;
			if (frameCounter == shakeCount) {
				scene.backgroundImg.setPosition(layerX, layerY);
				isFinished = true;
			}
			this.drawScene();
			scene.drawCommandBar();
			scene.gameCanvas.flushScreen();
			try {
				Thread.sleep(shakeDelayMs);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

		}
	}

	public final void replaceActor() {
		int index = 0;
		boolean found = false;

		for (int j = 0; j < scene.party.length; j++) {
			if (scene.party[j].stats.getId() == reward) {
				index = j;
				found = true;
				break;
			}
		}
		if (!found) {
			return;
		}

		scene.party[index].stats = null;
		scene.party[index].sprite = null;
		scene.party[index].stats = RPGMIDlet.instance.party.findHero(0);
		scene.party[index].action = 5;
		scene.party[index].refresh();
	}

	public final void executeAction() {
		BattleEffect actor = null;

		if (amount == 0) {
			if (0 < scene.partySize) {
				actor = scene.party[0];
			}
		} else if (amount == 1) {
			if (0 < scene.monsterCount) {
				actor = scene.monsters[0];
			}
		}
		if (actor == null) {
			return;
		}

		byte bkAction  = actor.action;
		int bkSkill    = actor.actionId;
		int bkTarget   = actor.target;
		actor.action  = duration;

		switch (duration) {
		case 0: // 攻击
			actor.actionId  = actor.stats.getAttackSkill();
			if (amount == 0) {
				// enemy
				if (slot == -1) {
					actor.target  = ((SoundManager.random.nextInt() >>> 16) % scene.monsterCount);
				} else {
					actor.target  = slot;
				}
			} else if (amount == 1) {
				// ally
				if (slot == -1) {
					actor.target  = (((SoundManager.random.nextInt() >>> 16) % scene.partySize));
				} else {
					actor.target  = slot;
				}
			}
			break;
		case 1: // 魔法攻击
			actor.actionId  = itemId;
			Skill skill = new Skill(itemId);
			if (skill.targetMode == 1
					|| skill.targetMode == 3) {
				if (slot == -1) {
					actor.target  = (((SoundManager.random.nextInt() >>> 16) % scene.partySize));
				} else {
					actor.target  = slot;
				}
			} else if (skill.targetMode == 5) {
				if (slot == -1) {
					actor.target  = ((SoundManager.random.nextInt() >>> 16) % scene.monsterCount);
				} else {
					actor.target  = slot;
				}
			} else {
				actor.target  = slot;
			}
			break;
		default:
			break;
		}

		if (loop) {
			int[][] queue = BattleScreen.instance.turnOrder;
			int turn = BattleScreen.instance.turnIndex;
			int foundIndex = 0;
			int found = 0;

			// move the actor's entry to the current turn
			for (int i = 0; i < queue.length; i++) {
				if (queue[i][0] == amount && queue[i][1] == 0) {
					foundIndex = i;

					int[] entry = queue[i];
					queue[i] = queue[turn];
					queue[turn] = entry;
					found = 1;
					break;
				}
			}
			if (found != 0) {

				scene.phase  = 0;
				boolean wt = false;
				// run the scene until the action has finished
				while (!wt) {
					scene.update();
					scene.draw();
					scene.gameCanvas.flushScreen();
					if (scene.phase == 3) {
						System.out.println("over go event ");
						scene.phase  = 4;
						wt = true;
					}

					if (scene.state == 3
							|| scene.state == 4) {
						wt = true;
					}

					try {
						Thread.sleep(33);
					} catch (InterruptedException ex) {
						System.err.println("loop run err!");
						ex.printStackTrace();
					}
				}

				scene.phase  = 4;

				int[] swap = queue[turn];
				queue[turn] = queue[foundIndex];
				queue[foundIndex] = swap;

				// 恢复
				actor.action  = bkAction;
				actor.actionId  = bkSkill;
				actor.target  = bkTarget;
			}

		}
	}

	public final void addExperience() {
		BattleCharacter a = null;
		a = scene.monsters[target].stats;
		if (a == null) {
			return;
		}

		changeStat(a);

	}

	private void changeStat(BattleCharacter c) {
		int num = flipped ? frequency : -frequency;
		switch (phase) {
		case 0:
			c.setMaxHp(Math.min(Math.max(c.getMaxHp() + num, 1), 99999));
			break;
		case 1:
			c.setAttack(Math.min(Math.max(c.getAttack() + num, 1), 9999));
			break;
		case 2:
			c.setSpeed(Math.min(Math.max(c.getSpeed() + num, 1), 255));
			break;
		case 3:
			c.setMagicPower(Math.min(Math.max(c.getMagicPower() + num, 1), 255));
			break;
		case 4:
			c.setCritRate(Math.min(Math.max(c.getCritRate() + num, 1), 255));
			break;
		case 5:
			c.setHp(Math.min(Math.max(c.getHp() + num, 1), 9999));
			break;
		case 6:
			c.setLevel(Math.min(Math.max(c.getLevel() + num, 1), 255));
			break;
		case 8:
			c.setMaxMp(Math.min(Math.max(c.getMaxMp() + num, 1), 9999));
			break;
		case 9:
			c.setExp(Math.min(Math.max(c.getExp() + num, 1), 9999));
			break;
		}
	}

	public final void pauseUpdates() {
		scene.battleAbort = true;
	}	

	public final void resumeUpdates() {
		scene.battleAbort = false;
	}

	/** 画像ディレクトリ  */
	private static final String DEFAULT_IMAGE	= "/images/current/";
	/** 文字戻り画像  */
	private static final String SPEAK_WAIT_IMAGE = "speakwait.png";

	private void drawScene() {
		scene.drawBackground();
		scene.drawParty();
		scene.drawMonsters();	
	}

	public void disable(boolean syasen) {
		enabled = false;
	}

	public final boolean isEnabled() {
		return enabled;
	}

}
