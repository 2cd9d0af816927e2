package battle;

import app.effect.GameSettings;
import app.effect.Input;

import current.Actor;
import current.Drawer;
import current.EffectTable;
import current.RPGMIDlet;
import current.Skill;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class EffectStep {

	/** 1行文字数 */
	private static int lineLength = 8;

	int slot;
	int monsterId;
	String text;
	int partyId;
	int enemyIndex;

	private int frequency = 0;

	private boolean allTargets = true;

	private boolean flipped = true;

	private boolean showFrame = false;

	private byte phase = 0;

	private int spriteFrameCount;

	private long delayMs = 33;

	private int spriteX = Constants.ORIGIN_X;

	private int spriteY = Constants.ORIGIN_Y;

	private boolean inProgress = false;

	private boolean enabled = true;

	private BattleScene scene;

	private int shakeDistance = 5;

	private long shakeDelayMs = 33;

	private int shakeCount = 5;

	public int side;
	public int targetIndex;
	public int skillId;
	public boolean direct;
	public byte action;

	public EffectStep(int slot) {
		this.slot = slot;
		this.scene = BattleScene.instance;
	}

	public static void markLoaded() {
		BattleScene.instance.loaded = true;
	}

	public static void hideSlot(int slot) {
		BattleScene sc = BattleScene.instance;
		if (slot < sc.enemyCount)
			sc.enemies[slot].sprite.setVisible(false);
	}

	public final void refreshAllies() {
		BattleScene sc = scene;
		BattleSlot[] allies = sc.allies;
		if (allTargets) {
			for (int j = 0; j < allies.length; j++) {
				this.adjustHp(allies[j], 0);
				allies[j].drawImage();
			}
		} else {
			for (int j = 0; j < allies.length; j++) {
				if (allies[j].actor.getId() == partyId) {
					this.adjustHp(allies[j], 0);
					allies[j].drawImage();
				}
			}
		}
		sc.needsRedraw = true;
		sc.render();
		sc.canvas.repaintScreen();
	}

	private void adjustHp(BattleSlot unit, int amount) {
		int i = unit.actor.getHp() + amount;
		if (unit.actor.getHp() == 0) {
			return;
		}
		unit.actor.setHp(i > 0 ? i : 1);
		unit.drawImage();
	}

	public final void refreshEnemies() {
		BattleScene sc = scene;
		BattleSlot[] enemies = sc.enemies;

		if (allTargets) {
			for (int i = 0; i < enemies.length; i++)
				this.adjustHp(enemies[i], 0);
		} else {
			for (int i = 0; i < enemies.length; i++) {
				if (i == enemyIndex) {
					this.adjustHp(enemies[i], 0);
				}
			}
		}
	}

	public final void restoreAllies() {
		BattleScene sc = scene;
		BattleSlot[] allies = sc.allies;
		if (allTargets) {
			for (int i = 0; i < allies.length; i++) {
				adjustMp(allies[i], 0);
			}
		} else {
			for (int j = 0; j < allies.length; j++) {
				if (allies[j].actor.getId() == partyId) {
					adjustMp(allies[j], 0);
				}
			}
		}

		sc.needsRedraw = true;
		sc.render();
		sc.canvas.repaintScreen();

	}

	private static void adjustMp(BattleSlot unit, int amount) {
		int i = unit.actor.getMp();
		i = i + amount;
		unit.actor.setMp(i);
		unit.refreshStatus();
	}

	public final void restoreEnemies() {
		BattleScene sc = scene;
		BattleSlot[] enemies = sc.enemies;

		if (allTargets) {
			for (int i = 0; i < enemies.length; i++) {
				adjustMp(enemies[i], 0);
			}
		} else {
			for (int i = 0; i < enemies.length; i++) {
				if (i == enemyIndex) {
					adjustMp(enemies[i], 0);
				}
			}
		}
	}

	public final void drawAllies() {
		BattleScene sc = scene;
		BattleSlot[] allies = sc.allies;

		if (allTargets) {
			for (int i = 0; i < allies.length; i++) {
				Drawer.apply(allies[i].getEffects(), !flipped ? new int[] { 0 } : null, flipped ? new int[] { 0 } : null);
			}
		} else {
			for (int i = 0; i < allies.length; i++) {
				if (allies[i].actor.getId() == partyId) {
					Drawer.apply(allies[i].getEffects(), !flipped ? new int[] { 0 } : null, flipped ? new int[] { 0 } : null);
				}
			}
		}
	}

	public final void drawEnemies() {
		BattleScene sc = scene;
		BattleSlot[] enemies = sc.enemies;

		if (allTargets) {
			for (int i = 0; i < enemies.length; i++) {
				Drawer.apply(enemies[i].getEffects(), !flipped ? new int[] { 0 } : null, flipped ? new int[] { 0 } : null);
			}
		} else {
			for (int i = 0; i < enemies.length; i++) {
				if (i == enemyIndex) {
					Drawer.apply(enemies[i].getEffects(), !flipped ? new int[] { 0 } : null, flipped ? new int[] { 0 } : null);
				}
			}
		}
	}

	public final void resetAllies() {
		BattleSlot[] allies = scene.allies;

		if (allTargets) {
			for (int j = 0; j < allies.length; j++) {
				allies[j].getEffects().removeAllElements();
				allies[j].actor.setHp(allies[j].getInitialHp());
				allies[j].actor.setMp(allies[j].getInitialMp());
				allies[j].drawImage();
			}
		} else {
			for (int j = 0; j < allies.length; j++) {
				if (allies[j].actor.getId() == partyId) {
					allies[j].getEffects().removeAllElements();
					allies[j].actor.setHp(allies[j].getInitialHp());
					allies[j].actor.setMp(allies[j].getInitialMp());
					allies[j].drawImage();
				}
			}
		}
	}

	public final void resetEnemies() {
		BattleSlot[] enemies = scene.enemies;

		if (allTargets) {
			for (int j = 0; j < enemies.length; j++) {
				enemies[j].getEffects().removeAllElements();
				enemies[j].actor.setHp(enemies[j].getInitialHp());
				enemies[j].actor.setMp(enemies[j].getInitialMp());
				enemies[j].sprite.setVisible(true);
				enemies[j].drawImage();
				scene.damageTable2[j] = null;
			}
		} else {
			for (int j = 0; j < enemies.length; j++) {
				if (j == enemyIndex) {
					enemies[j].getEffects().removeAllElements();
					enemies[j].actor.setHp(enemies[j].getInitialHp());
					enemies[j].actor.setMp(enemies[j].getInitialMp());
					enemies[j].sprite.setVisible(true);
					enemies[j].drawImage();
					scene.damageTable2[j] = null;
				}
			}
		}
	}

	public final void toggleEntry() {
		Actor ch = RPGMIDlet.instance.party.findMember(partyId);
		if (ch == null) {
			return;
		}
		Vector v = ch.getStatusList();
		String tmp = null;
		if (flipped) {
			for (int i = 0; i < v.size(); i++) {
				if (((String) v.elementAt(i)).equals(tmp)) {
					return;
				}
			}
			ch.getStatusList().addElement(tmp);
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

		BattleSlot target = scene.enemies[enemyIndex];

		scene.damageTable2[enemyIndex] = scene.loadMonsterPixels(target.actor.resourceId, 0);
		scene.enemies[enemyIndex].sprite.setVisible(false);
		boolean flag = false;
		int frame = 0;
		int x;
		int y;
		int width = scene.enemies[enemyIndex].sprite.getWidth();
		int height = scene.enemies[enemyIndex].sprite.getHeight();
		x = scene.enemies[enemyIndex].sprite.getX();
		y = scene.enemies[enemyIndex].sprite.getY();

		while (!flag) {
			this.drawScene();
			scene.graphics.drawRGB(scene.damageTable2[enemyIndex], 0, width, x, y, width, height, true);
			scene.canvas.repaintScreen();
			frame++;
			scene.damageTable2[enemyIndex] = BattleScene.fadeAlpha(scene.damageTable2[enemyIndex], 25);
			if (frame == 10) {
				scene.enemies[enemyIndex].actor = BattleScene.loadMonsterData(monsterId, scene.enemies[enemyIndex]);
				int newWidth = scene.enemies[enemyIndex].sprite.getWidth();
				int xOffset = 0;
				int charY = scene.enemies[enemyIndex].getY() + scene.enemies[enemyIndex].sprite.getHeight();
				scene.enemies[enemyIndex].sprite = null;
				scene.enemies[enemyIndex].drawImage();
				for (int clearIdx = 0; clearIdx < scene.damageTable2.length; clearIdx++) {
					scene.damageTable2[clearIdx] = null;
				}
				x = scene.enemies[enemyIndex].getX(); // x坐标 不变
				y = charY - scene.enemies[enemyIndex].sprite.getHeight(); // 重新计算y坐标
				scene.enemies[enemyIndex].setY(y);
				scene.enemies[enemyIndex].sprite.setPosition(x, y);

				int[] bounds = scene.enemies[enemyIndex].getBounds();
				bounds[0] += Constants.ORIGIN_X;
				bounds[1] += Constants.ORIGIN_Y;
				bounds[2] += Constants.ORIGIN_X;
				bounds[3] += Constants.ORIGIN_Y;
				scene.enemies[enemyIndex].setBounds(bounds);
				scene.enemies[enemyIndex].sprite.paint(scene.graphics);//绘制怪物
				scene.canvas.repaintScreen();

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
		if (enemyIndex < scene.enemyCount && !scene.enemies[enemyIndex].sprite.isVisible()) {
			scene.enemies[enemyIndex].actor.setHp(scene.enemies[enemyIndex].actor.getMaxHp());
			scene.enemies[enemyIndex].drawImage();
			scene.enemies[enemyIndex].sprite.setVisible(true);
			width = scene.enemies[enemyIndex].sprite.getWidth();
			height = scene.enemies[enemyIndex].sprite.getHeight();
			i = scene.enemies[enemyIndex].sprite.getX();
			y = scene.enemies[enemyIndex].sprite.getY();
			height1 = (height / 2);
			scene.canvas.repaintScreen();
			// reveal the sprite two lines per step
			for (limit = 0; limit < height1; limit++) {
				long time = System.currentTimeMillis();
				scene.enemies[enemyIndex].sprite.paint(graphics);
				scene.canvas.repaintRegion(i, y, width, limit << 1);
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
		scene.visible = true;
		scene.pause();

	}

	public final void changeMusic() {
		VolumeControl vc = null;
		if (GameSettings.musicOn) {
			int volume = GameSettings.getVolume();
			boolean stopMusic = false;
			boolean dimMusic = false;
			boolean crescMusic = false;
			String songName = null;

			System.out.println("stopMusic = " + stopMusic);
			System.out.println("dimMusic = " + dimMusic);
			System.out.println("crescMusic = " + crescMusic);
			System.out.println("SystemSetCanvas.getVolume() = " + GameSettings.getVolume());
			if (scene.bgmPlayer.getState() == Player.STARTED) {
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
				vc = (VolumeControl) ((Controllable) scene.bgmPlayer).getControl("VolumeControl");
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

		int x = scene.background.getX();
		int y = scene.background.getY();

		scene.background = null;
		scene.background = BattleScene.loadSprite(scene.background, "battle/", null, 0, 0);
		scene.background.setPosition(x, y);
		this.drawScene();
		scene.canvas.repaintScreen();
	}

	public final void addLevel() {
		Vector members = RPGMIDlet.instance.party.members;
		Actor member = null;
		for (int i = 0; i < members.size(); i++) {
			if (((Actor) members.elementAt(i)).getId() == partyId) {
				member = (Actor) members.elementAt(i);
				break;
			}
		}
		if (member == null) {
			return;
		}
		int newLevel = 0;
		newLevel = member.getMaxHp();
		newLevel = Math.max(newLevel, 1);
		newLevel = Math.min(newLevel, 9999);
		member.setMaxHp(newLevel);
	}

	public final void applyItem() {
		BattleSlot[] allies = scene.allies;
		Actor ch = null;
		for (int i = 0; i < allies.length; i++) {
			if (allies[i].actor.getId() == partyId) {
				ch = allies[i].actor;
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
		int textX = Constants.LAYOUT[4];
		int textY = Constants.LAYOUT[5];
		int waitX = Constants.LAYOUT[6];
		int waitY = Constants.LAYOUT[7];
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
			scene.drawTitle();
			scene.graphics.setColor(0xffffff);
			scene.graphics.drawString((String) textVector
							  .elementAt(tp), textX, textY, Graphics.TOP
							  | Graphics.LEFT);
			scene.graphics.drawImage(tp2, waitX, isSelected ? waitY
							 : (waitY - 2), Graphics.HCENTER | Graphics.TOP);
			scene.canvas.repaintScreen();
			if ((Input.getKey() == 256)
					|| (Input.getKey() == 64)) {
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
		Sprite sprite = null;
		sprite = BattleScene.loadSprite(sprite, "battle/", null, 0, 0);
		sprite.setPosition(spriteX, spriteY);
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
			scene.canvas.repaintScreen();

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
		int layerX = scene.background.getX();
		int layerY = scene.background.getY();
		int layerW = scene.background.getWidth();
		int layerH = scene.background.getHeight();
		while (!isFinished) {
			scene.graphics.setColor(0);
			scene.graphics.fillRect(layerX, layerY, layerW, layerH);
			if (frameCounter % 2 == 0) {
				scene.background.move(shakeDistance, 0);
			} else {
				scene.background.move(-shakeDistance, 0);
			}
			frameCounter = frameCounter + 1;
			if (frameCounter == shakeCount) {
				scene.background.setPosition(layerX, layerY);
				isFinished = true;
			}
			this.drawScene();
			scene.drawPanel();
			scene.canvas.repaintScreen();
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

		for (int j = 0; j < scene.allies.length; j++) {
			if (scene.allies[j].actor.getId() == partyId) {
				index = j;
				found = true;
				break;
			}
		}
		if (!found) {
			return;
		}

		scene.allies[index].actor = null;
		scene.allies[index].sprite = null;
		scene.allies[index].actor = RPGMIDlet.instance.party.findMember(0);
		scene.allies[index].action = 5;
		scene.allies[index].drawImage();
	}

	public final void executeAction() {
		BattleSlot actor = null;

		if (side == 0) {
			if (0 < scene.slotCount) {
				actor = scene.allies[0];
			}
		} else if (side == 1) {
			if (0 < scene.enemyCount) {
				actor = scene.enemies[0];
			}
		}
		if (actor == null) {
			return;
		}

		byte bkAction  = actor.action;
		int bkSkill    = actor.skillId;
		int bkTarget   = actor.target;
		actor.action  = action;

		switch (action) {
		case 0: // 攻击
			actor.skillId  = actor.actor.getAttackSkill();
			if (side == 0) {
				// enemy
				if (targetIndex == -1) {
					actor.target  = ((Constants.RANDOM.nextInt() >>> 16) % scene.enemyCount);
				} else {
					actor.target  = targetIndex;
				}
			} else if (side == 1) {
				// ally
				if (targetIndex == -1) {
					actor.target  = (((Constants.RANDOM.nextInt() >>> 16) % scene.slotCount));
				} else {
					actor.target  = (targetIndex);
				}
			}
			break;
		case 1: // 魔法攻击
			actor.skillId  = skillId;
			EffectTable.load();
			Skill skill = EffectTable.get(skillId);
			if (skill.targetType == 1
					|| skill.targetType == 3) {
				if (targetIndex == -1) {
					actor.target  = (((Constants.RANDOM.nextInt() >>> 16) % scene.slotCount));
				} else {
					actor.target  = (targetIndex);
				}
			} else if (skill.targetType == 5) {
				if (targetIndex == -1) {
					actor.target  = ((Constants.RANDOM.nextInt() >>> 16) % scene.enemyCount);
				} else {
					actor.target  = targetIndex;
				}
			} else {
				actor.target  = targetIndex;
			}
			break;
		default:
			break;
		}

		if (direct) {
			int[][] queue = BattleScene.instance.cellGrid;
			int turn = BattleScene.instance.frameIndex;
			int foundIndex = 0;
			int found = 0;

			// move the actor's entry to the current turn
			for (int i = 0; i < queue.length; i++) {
				if (queue[i][0] == actor.getId() && queue[i][1] == 0) {
					foundIndex = i;

					int[] entry = queue[i];
					queue[i] = queue[turn];
					queue[turn] = entry;
					found = 1;
					break;
				}
			}
			if (found != 0) {

				scene.actionState  = 0;
				boolean wt = false;
				// run the scene until the action has finished
				while (!wt) {
					scene.update();
					scene.render();
					scene.canvas.repaintScreen();
					if (scene.actionState == 3) {
						System.out.println("over go event ");
						scene.actionState  = 4;
						wt = true;
					}

					if (scene.state == 3
							|| scene.state == 4) {
						wt = true;
					}

					try {
						Thread.sleep(33);
					} catch (InterruptedException ex) {
						System.err.println("direct run err!");
						ex.printStackTrace();
					}
				}

				scene.actionState  = 4;

				int[] swap = queue[turn];
				queue[turn] = queue[foundIndex];
				queue[foundIndex] = swap;

				// 恢复
				actor.action  = bkAction;
				actor.skillId  = bkSkill;
				actor.target  = bkTarget;
			}

		}
	}

	public final void addExperience() {
		Actor a = null;
		a = scene.enemies[enemyIndex].actor;
		if (a == null) {
			return;
		}

		int totalExp = 0;
		totalExp = a.getMaxHp();
		totalExp = Math.max(totalExp, 1);
		totalExp = Math.min(totalExp, 99999);
		a.setMaxHp(totalExp);

	}

	public final void pauseUpdates() {
		scene.paused = true;
	}	

	public final void resumeUpdates() {
		scene.paused = false;
	}

	/** 画像ディレクトリ  */
	private static final String DEFAULT_IMAGE	= "/images/current/";
	/** 文字戻り画像  */
	private static final String SPEAK_WAIT_IMAGE = "speakwait.png";

	private void drawScene() {
		scene.drawBackground();
		scene.drawUnits();
		scene.drawEffects();	
	}

	public void disable(boolean syasen) {
		enabled = false;
	}

	public final boolean isEnabled() {
		return enabled;
	}

}
