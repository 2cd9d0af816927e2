/*
 * Holds the parameters of one battle event step and applies them to the live battle screen
 * captured at construction. The effects change HP, MP, status, skills or stats of party members
 * (matched by character id) or monsters (matched by index), or run visual and audio effects. The
 * caller sets the fields first, and the effect methods read them when called; allTargets chooses
 * between every unit and the single member or monster named. Each animating method blocks the
 * calling thread in its own draw, flush and sleep loop until it finishes. executeAction can also
 * drive the battle's turn loop for one forced action.
 */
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
	int heroId;
	int enemyIndex;

	// how much a step adds (or takes, unless increase), and the status it puts on or takes off
	int amount = 0;
	private int status;

	/**
	 * When true, effects apply to every party member or monster; when false, only to the member
	 * whose character id equals heroId or the monster at enemyIndex.
	 */
	private boolean allTargets = true;

	/**
	 * Sets the sign for HP, MP and stat changes (amount is added or subtracted), chooses add
	 * versus remove for status and skill changes.
	 */
	private boolean increase = true;

	private boolean showFrame = false;

	// the stat a step changes: 0 max HP, 1 attack, 2 speed, 3 magic, 4 critical rate, 5 HP, 6 level, 8 max MP, 9 EXP
	private byte stat = 0;

	/**
	 * Overwritten by playSprite with the loaded sprite's frame sequence length, so any earlier
	 * value is ignored.
	 */
	private int spriteFrameCount;

	/**
	 * Pause in milliseconds between frames in playSprite.
	 */
	private long delayMs = 33;

	/**
	 * Default position of the effect sprite in playSprite, the battle area's screen offset.
	 */
	private int spriteX = SoundManager.offsetX;

	private int spriteY = SoundManager.offsetY;

	private boolean inProgress = false;

	/**
	 * Starts true and is only cleared by disable; isEnabled reports it.
	 */
	private boolean enabled = true;

	/**
	 * Captured once in the constructor, so the step keeps acting on the screen that was current
	 * when it was built.
	 */
	private BattleScreen scene;

	/**
	 * Pixels the background moves on each shake frame in shakeLayer.
	 */
	private int shakeDistance = 5;

	private long shakeDelayMs = 33;

	/**
	 * Number of shake frames; the background is put back exactly on the last one.
	 */
	private int shakeCount = 5;

	// kind 22: the side that acts, its target (-1 any), the skill (also the one kind 12 teaches), whether it acts at once, its action
	public int side;
	public int targetIndex;
	public int skillId;
	public boolean actsAtOnce;
	public byte action;

	public EffectStep(int kind) {
		this.kind = kind;
		this.scene = BattleScreen.instance;
	}

	/**
	 * Acts on whatever screen is current, not on a step's captured scene.
	 */
	public static void forbidEscape() {
		BattleScreen.instance.escapeDisabled = true;
	}

	/**
	 * A slot at or beyond monsterCount is ignored.
	 */
	public static void hideEnemy(int slot) {
		BattleScreen battle = BattleScreen.instance;
		if (slot < battle.monsterCount)
			battle.monsters[slot].sprite.setVisible(false);
	}

	/**
	 * Party HP change; it redraws and flushes right away so the new values show before the next
	 * step runs.
	 */
	public final void changeAllyHp() {
		BattleEffect[] allies = scene.party;
		if (allTargets) {
			for (int j = 0; j < allies.length; j++) {
				this.adjustHp(allies[j], increase ? amount : -amount);
				allies[j].refresh();
			}
		} else {
			for (int j = 0; j < allies.length; j++) {
				if (allies[j].stats.getId() == heroId) {
					this.adjustHp(allies[j], increase ? amount : -amount);
					allies[j].refresh();
				}
			}
		}
		scene.needRedraw = true;
		scene.draw();
		scene.gameCanvas.flushScreen();
	}

	/**
	 * A unit already at 0 HP is left untouched, so this never revives, and the result is floored
	 * at 1, so it never kills. Example: HP 30 with amount -50 gives 1. No upper bound against max
	 * HP is applied here.
	 */
	private void adjustHp(BattleEffect unit, int amount) {
		int i = unit.stats.getHp() + amount;
		if (unit.stats.getHp() == 0) {
			return;
		}
		unit.stats.setHp(i > 0 ? i : 1);
		unit.refresh();
	}

	/**
	 * Unlike the party version, this does not redraw; the change shows on the next frame the scene
	 * draws.
	 */
	public final void changeEnemyHp() {
		BattleEffect[] enemies = scene.monsters;

		if (allTargets) {
			for (int i = 0; i < enemies.length; i++)
				this.adjustHp(enemies[i], increase ? amount : -amount);
		} else {
			for (int i = 0; i < enemies.length; i++) {
				// Looping to match the index means an enemyIndex outside the array affects nothing
				// instead of throwing.
				if (i == enemyIndex) {
					this.adjustHp(enemies[i], increase ? amount : -amount);
				}
			}
		}
	}

	public final void changeAllyMp() {
		BattleEffect[] allies = scene.party;
		if (allTargets) {
			for (int i = 0; i < allies.length; i++) {
				adjustMp(allies[i], increase ? amount : -amount);
			}
		} else {
			for (int j = 0; j < allies.length; j++) {
				if (allies[j].stats.getId() == heroId) {
					adjustMp(allies[j], increase ? amount : -amount);
				}
			}
		}

		scene.needRedraw = true;
		scene.draw();
		scene.gameCanvas.flushScreen();

	}

	/**
	 * No bound is applied here, so MP is set to the plain sum; updateStats is called instead of
	 * refresh.
	 */
	private static void adjustMp(BattleEffect unit, int amount) {
		int i = unit.stats.getMp();
		i = i + amount;
		unit.stats.setMp(i);
		unit.updateStats();
	}

	public final void changeEnemyMp() {
		BattleEffect[] enemies = scene.monsters;

		if (allTargets) {
			for (int i = 0; i < enemies.length; i++) {
				adjustMp(enemies[i], increase ? amount : -amount);
			}
		} else {
			for (int i = 0; i < enemies.length; i++) {
				if (i == enemyIndex) {
					adjustMp(enemies[i], increase ? amount : -amount);
				}
			}
		}
	}

	public final void changeAllyStatus() {
		BattleEffect[] allies = scene.party;

		if (allTargets) {
			for (int i = 0; i < allies.length; i++) {
				// BattleUtil.apply receives the status in its second argument when removing and in
				// its third when adding, with null in the other.
				BattleUtil.apply(allies[i].getStatusEffects(), !increase ? new int[] { status } : null, increase ? new int[] { status } : null);
			}
		} else {
			for (int i = 0; i < allies.length; i++) {
				if (allies[i].stats.getId() == heroId) {
					BattleUtil.apply(allies[i].getStatusEffects(), !increase ? new int[] { status } : null, increase ? new int[] { status } : null);
				}
			}
		}
	}

	public final void changeEnemyStatus() {
		BattleEffect[] enemies = scene.monsters;

		if (allTargets) {
			for (int i = 0; i < enemies.length; i++) {
				BattleUtil.apply(enemies[i].getStatusEffects(), !increase ? new int[] { status } : null, increase ? new int[] { status } : null);
			}
		} else {
			for (int i = 0; i < enemies.length; i++) {
				if (i == enemyIndex) {
					BattleUtil.apply(enemies[i].getStatusEffects(), !increase ? new int[] { status } : null, increase ? new int[] { status } : null);
				}
			}
		}
	}

	/**
	 * Clears every status and sets HP and MP to their maxima, so this also brings back a member at
	 * 0 HP.
	 */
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
				if (allies[j].stats.getId() == heroId) {
					allies[j].getStatusEffects().removeAllElements();
					allies[j].stats.setHp(allies[j].getMaxHp());
					allies[j].stats.setMp(allies[j].getMaxMp());
					allies[j].refresh();
				}
			}
		}
	}

	/**
	 * Besides the full restore, each sprite is made visible again and its cached pixel buffer is
	 * dropped so it is rebuilt from the current image.
	 */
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
				if (j == enemyIndex) {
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

	/**
	 * Works on the hero in the game party rather than on a battle unit. Skill ids are kept as
	 * decimal strings in the hero's skill Vector. Adding skips an id already present; removing
	 * drops only the first match.
	 */
	public final void changeSkill() {
		BattleCharacter hero = RPGMIDlet.instance.party.findHero(heroId);
		if (hero == null) {
			return;
		}
		Vector skills = hero.getSkills();
		String skill = String.valueOf(skillId);
		if (increase) {
			for (int i = 0; i < skills.size(); i++) {
				if (((String) skills.elementAt(i)).equals(skill)) {
					return;
				}
			}
			hero.getSkills().addElement(skill);
		} else {
			for (int i = 0; i < skills.size(); i++) {
				if (((String) skills.elementAt(i)).equals(skill)) {
					skills.removeElementAt(i);
					return;
				}
			}
		}
	}

	/**
	 * Fades the old monster image out over ten frames of about 100 ms, then loads the new monster
	 * data and places its sprite. The bottom edge stays where it was, so taller or shorter
	 * monsters keep standing on the same line.
	 */
	public final void transformEnemy() {

		BattleEffect unit = scene.monsters[enemyIndex];

		// Captures the current image's pixels before the data is swapped; the hidden sprite is
		// replaced by this buffer while fading.
		scene.unitPixels[enemyIndex] = scene.loadMonsterPixels(unit, unit.stats.imageFile, 0);
		scene.monsters[enemyIndex].sprite.setVisible(false);
		boolean flag = false;
		int frame = 0;
		int x;
		int y;
		int width = scene.monsters[enemyIndex].sprite.getWidth();
		int height = scene.monsters[enemyIndex].sprite.getHeight();
		x = scene.monsters[enemyIndex].sprite.getX();
		y = scene.monsters[enemyIndex].sprite.getY();

		while (!flag) {
			this.drawScene();
			scene.graphics.drawRGB(scene.unitPixels[enemyIndex], 0, width, x, y, width, height, true);
			scene.gameCanvas.flushScreen();
			frame++;
			// Each frame passes the buffer through fadePixels with 25 before the next draw.
			scene.unitPixels[enemyIndex] = BattleScreen.fadePixels(scene.unitPixels[enemyIndex], 25);
			if (frame == 10) {
				scene.monsters[enemyIndex].stats = BattleScreen.loadMonsterData(monsterId, scene.monsters[enemyIndex]);
				int newWidth = scene.monsters[enemyIndex].sprite.getWidth();
				int xOffset = 0;
				// The bottom edge is taken before the sprite is rebuilt. Example: base y 40 and
				// height 60 give 100; a new height of 80 then puts y at 20.
				int charY = scene.monsters[enemyIndex].getBaseY() + scene.monsters[enemyIndex].sprite.getHeight();
				// refresh is relied on to build a new sprite from the new stats, since the lines
				// after it read sprite again.
				scene.monsters[enemyIndex].sprite = null;
				scene.monsters[enemyIndex].refresh();
				// All cached pixel buffers are cleared, not only this monster's, so every monster
				// is redrawn from its sprite.
				for (int clearIdx = 0; clearIdx < scene.unitPixels.length; clearIdx++) {
					scene.unitPixels[clearIdx] = null;
				}
				x = scene.monsters[enemyIndex].getBaseX(); // x坐标 不变
				y = charY - scene.monsters[enemyIndex].sprite.getHeight(); // 重新计算y坐标
				scene.monsters[enemyIndex].setBaseY(y);
				scene.monsters[enemyIndex].sprite.setPosition(x, y);

				// The bounds from the unit are shifted by the battle area's screen offset on both
				// corners before being stored back.
				int[] bounds = scene.monsters[enemyIndex].getBounds();
				bounds[0] += SoundManager.offsetX;
				bounds[1] += SoundManager.offsetY;
				bounds[2] += SoundManager.offsetX;
				bounds[3] += SoundManager.offsetY;
				scene.monsters[enemyIndex].setBounds(bounds);
				scene.monsters[enemyIndex].sprite.paint(scene.graphics);//绘制怪物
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

	/**
	 * Only a monster whose index is below monsterCount and whose sprite is hidden is handled. It
	 * gets full HP, becomes visible, and is then wiped in from the top.
	 */
	public final void revealEnemy() {
		int y;
		int halfHeight;
		int width;
		int height;
		int x;
		int line;
		Graphics graphics = scene.graphics;
		if (enemyIndex < scene.monsterCount && !scene.monsters[enemyIndex].sprite.isVisible()) {
			scene.monsters[enemyIndex].stats.setHp(scene.monsters[enemyIndex].stats.getMaxHp());
			scene.monsters[enemyIndex].refresh();
			scene.monsters[enemyIndex].sprite.setVisible(true);
			width = scene.monsters[enemyIndex].sprite.getWidth();
			height = scene.monsters[enemyIndex].sprite.getHeight();
			x = scene.monsters[enemyIndex].sprite.getX();
			y = scene.monsters[enemyIndex].sprite.getY();
			halfHeight = (height / 2);
			scene.gameCanvas.flushScreen();
			// reveal the sprite two lines per step
			for (line = 0; line < halfHeight; line++) {
				long time = System.currentTimeMillis();
				scene.monsters[enemyIndex].sprite.paint(graphics);
				// Each step flushes twice as many rows as the step count. Example: height 60 gives
				// 30 steps, and the last flush covers 58 rows.
				scene.gameCanvas.flushRegion(x, y, width, line << 1);
				// The sleep equals the time the paint took, raised to at least 33 ms, so each step
				// lasts at least that long after drawing.
				long elapsed = System.currentTimeMillis() - time;
				if (elapsed <= 33)
					elapsed = 33;
				try {
					Thread.sleep(elapsed);
				} catch (InterruptedException e) {
					System.err.println("anime sperit err!!");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The won flag is set before the scene is told to end, so the ending code sees a victory.
	 */
	public final void endBattle() {
		scene.won = true;
		scene.endBattle();

	}

	/**
	 * Does nothing while sound is off. text names a MIDI file under /voice/battle/music/. The old
	 * player is stopped and closed, and a new one loops forever (loop count -1). It starts at
	 * level 0 and is raised to the configured volume after start. If loading throws, the error is
	 * printed and vc stays null, so no volume is set.
	 */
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
			// Skips stop and close on a player that is already closed.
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

	/**
	 * Replaces the background sprite but keeps its old position, then repaints the scene.
	 */
	public final void reloadBackground() {

		int x = scene.backgroundImg.getX();
		int y = scene.backgroundImg.getY();

		scene.backgroundImg = null;
		scene.backgroundImg = BattleScreen.loadSprite(scene.backgroundImg, "battle/", null, 0, 0);
		scene.backgroundImg.setPosition(x, y);
		this.drawScene();
		scene.gameCanvas.flushScreen();
	}

	/**
	 * Looks up the member in the game party roster by id; with no match nothing changes.
	 */
	public final void changeHeroStat() {
		Vector members = RPGMIDlet.instance.party.roster;
		BattleCharacter member = null;
		for (int i = 0; i < members.size(); i++) {
			if (((BattleCharacter) members.elementAt(i)).getId() == heroId) {
				member = (BattleCharacter) members.elementAt(i);
				break;
			}
		}
		if (member == null) {
			return;
		}
		changeStat(member);
	}

	/**
	 * Finds the battle unit by character id; with no break, the last match wins. An item id of 0
	 * means nothing is held. Otherwise one of that item goes back to the inventory, and the held
	 * slot is always reset to 0.
	 */
	public final void returnHeldItem() {
		BattleEffect[] allies = scene.party;
		BattleCharacter hero = null;
		for (int i = 0; i < allies.length; i++) {
			if (allies[i].stats.getId() == heroId) {
				hero = allies[i].stats;
			}
		}
		if (hero == null) {
			return;
		}
		int[] heldItem = null;
		heldItem = hero.getHeldItem();
		if (heldItem[0] != 0)
			scene.inventory.addItem(heldItem[0], 1);
		hero.setHeldItem(0, 0);
	}

	public final void showMessage() {
		int length = text.length();
		if (length == 0) {
			return;
		}
		// Rounds up to whole pages. Example: 20 characters give 2 full pages plus 1, so 3 pages of
		// 8, 8 and 4.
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
		showMessageLines(textVector);
	}

	/**
	 * Blocks until every page has been read. Each 100 ms frame redraws the box, the current page
	 * and a wait marker that bobs 2 pixels. Key action 256 or 64 advances a page, but only if more
	 * than 150 ms passed since the last advance, so one held key does not skip pages.
	 */
	private void showMessageLines(Vector textVector) {
		boolean isOver = false;
		int page = 0;
		Image waitImage = null;
		// Text and marker positions are derived from entries 2 and 3 of messagePos.
		int textX = SoundManager.messagePos[2] - 80;
		int textY = SoundManager.messagePos[3];
		int waitX = SoundManager.messagePos[2] + 72;
		int waitY = SoundManager.messagePos[3] + 4;
		boolean waitUp = false;

		try {
			waitImage = Image.createImage(DEFAULT_IMAGE
									+ SPEAK_WAIT_IMAGE);
		} catch (Exception e) {
			System.err.println("err!!");
			e.printStackTrace();
		}
		long lastPageTime = System.currentTimeMillis();
		while (!isOver) {
			scene.drawMessageBox();
			scene.graphics.setColor(0xffffff);
			scene.graphics.drawString((String) textVector
							  .elementAt(page), textX, textY, Graphics.TOP
							  | Graphics.LEFT);
			scene.graphics.drawImage(waitImage, waitX, waitUp ? waitY
							 : (waitY - 2), Graphics.HCENTER | Graphics.TOP);
			scene.gameCanvas.flushScreen();
			if ((GameCanvas.pollKeyAction() == 256)
					|| (GameCanvas.pollKeyAction() == 64)) {
				long time = System.currentTimeMillis();
				if ((time - lastPageTime) > 150) {
					page++;
					// The loop ends once the page counter passes the last page, so the final page
					// stays up until a key is pressed.
					if (page == textVector.size()) {
						isOver = true;
					}
					lastPageTime = time;
				}
			}

			if (waitUp) {
				waitUp = false;
			} else {
				waitUp = true;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Loads a sprite and plays its frame sequence once, repainting the scene under each frame and
	 * waiting delayMs between frames.
	 */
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
			// The count is checked after painting, so every frame, including the last, is shown
			// once.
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

	/**
	 * Jolts the background sideways. Even frames move it right and odd frames move it back.
	 * Example with shakeCount 5: +5, -5, +5, -5, then the fifth frame resets it to the saved
	 * position.
	 */
	public final void shakeLayer() {
		boolean isFinished = false;
		int frameCounter = 0;
		int layerX = scene.backgroundImg.getX();
		int layerY = scene.backgroundImg.getY();
		int layerW = scene.backgroundImg.getWidth();
		int layerH = scene.backgroundImg.getHeight();
		while (!isFinished) {
			scene.graphics.setColor(0);
			// Blanks the background's original area first so the strip it uncovers does not keep
			// stale pixels.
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

	/**
	 * Puts the game party's hero with id 0 into the slot of the member whose id is heroId, sets
	 * its action to 5, and rebuilds the unit with refresh. With no matching member nothing
	 * changes.
	 */
	public final void replaceActor() {
		int index = 0;
		boolean found = false;

		for (int j = 0; j < scene.party.length; j++) {
			if (scene.party[j].stats.getId() == heroId) {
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

	/**
	 * Forces the first unit of a side (0 party, 1 monsters) to take the given action. Action 0
	 * uses its own attack skill and action 1 uses skillId. When actsAtOnce is set, the actor runs
	 * through the battle loop now and its previous action, skill and target are restored
	 * afterwards. Otherwise the new choices stay in place.
	 */
	public final void executeAction() {
		BattleEffect actor = null;

		if (side == 0) {
			if (0 < scene.partySize) {
				actor = scene.party[0];
			}
		} else if (side == 1) {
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
		actor.action  = action;

		switch (action) {
		case 0: // 攻击
			actor.actionId  = actor.stats.getAttackSkill();
			if (side == 0) {
				// enemy
				if (targetIndex == -1) {
					// The unsigned shift gives a non-negative 16-bit number, and the remainder
					// picks a slot. Example: with 3 monsters the target is 0, 1 or 2.
					actor.target  = ((SoundManager.random.nextInt() >>> 16) % scene.monsterCount);
				} else {
					actor.target  = targetIndex;
				}
			} else if (side == 1) {
				// ally
				if (targetIndex == -1) {
					actor.target  = (((SoundManager.random.nextInt() >>> 16) % scene.partySize));
				} else {
					actor.target  = targetIndex;
				}
			}
			break;
		case 1: // 魔法攻击
			actor.actionId  = skillId;
			Skill skill = new Skill(skillId);
			// targetMode 1 or 3 draws a random target from the party, and 5 draws one from the
			// monsters. Any other mode uses targetIndex as given.
			if (skill.targetMode == 1
					|| skill.targetMode == 3) {
				if (targetIndex == -1) {
					actor.target  = (((SoundManager.random.nextInt() >>> 16) % scene.partySize));
				} else {
					actor.target  = targetIndex;
				}
			} else if (skill.targetMode == 5) {
				if (targetIndex == -1) {
					actor.target  = ((SoundManager.random.nextInt() >>> 16) % scene.monsterCount);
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

		if (actsAtOnce) {
			int[][] queue = BattleScreen.instance.turnOrder;
			int turn = BattleScreen.instance.turnIndex;
			int foundIndex = 0;
			int found = 0;

			// move the actor's entry to the current turn
			for (int i = 0; i < queue.length; i++) {
				// Looks for the queue entry with this side and unit index 0, matching the actor
				// chosen above, and swaps it into the current turn.
				if (queue[i][0] == side && queue[i][1] == 0) {
					foundIndex = i;

					int[] entry = queue[i];
					queue[i] = queue[turn];
					queue[turn] = entry;
					found = 1;
					break;
				}
			}
			if (found != 0) {

				// Phase 0 starts the turn, and the loop runs update, draw and flush about every 33
				// ms.
				scene.phase  = 0;
				boolean done = false;
				// run the scene until the action has finished
				while (!done) {
					scene.update();
					scene.draw();
					scene.gameCanvas.flushScreen();
					// Phase 3 marks the action as finished. It is moved to 4 so the scene's own
					// loop does not handle it again.
					if (scene.phase == 3) {
						System.out.println("over go event ");
						scene.phase  = 4;
						done = true;
					}

					// States 3 and 4 also stop the loop, so a battle ending mid-action does not
					// hang here.
					if (scene.state == 3
							|| scene.state == 4) {
						done = true;
					}

					try {
						Thread.sleep(33);
					} catch (InterruptedException ex) {
						System.err.println("loop run err!");
						ex.printStackTrace();
					}
				}

				scene.phase  = 4;

				// Swaps the entries back so the turn order is as it was before the forced action.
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

	public final void changeEnemyStat() {
		BattleCharacter monster = null;
		monster = scene.monsters[enemyIndex].stats;
		if (monster == null) {
			return;
		}

		changeStat(monster);

	}

	/**
	 * Adds or subtracts amount and clamps the result to at least 1 and at most a per-stat cap.
	 * Example: attack 9990 plus 20 gives 9999; speed 3 minus 10 gives 1. Stat values with no case,
	 * such as 7, change nothing.
	 */
	private void changeStat(BattleCharacter character) {
		int num = increase ? amount : -amount;
		switch (stat) {
		case 0:
			character.setMaxHp(Math.min(Math.max(character.getMaxHp() + num, 1), 99999));
			break;
		case 1:
			character.setAttack(Math.min(Math.max(character.getAttack() + num, 1), 9999));
			break;
		case 2:
			character.setSpeed(Math.min(Math.max(character.getSpeed() + num, 1), 255));
			break;
		case 3:
			character.setMagicPower(Math.min(Math.max(character.getMagicPower() + num, 1), 255));
			break;
		case 4:
			character.setCritRate(Math.min(Math.max(character.getCritRate() + num, 1), 255));
			break;
		case 5:
			character.setHp(Math.min(Math.max(character.getHp() + num, 1), 9999));
			break;
		case 6:
			character.setLevel(Math.min(Math.max(character.getLevel() + num, 1), 255));
			break;
		case 8:
			character.setMaxMp(Math.min(Math.max(character.getMaxMp() + num, 1), 9999));
			break;
		case 9:
			character.setExp(Math.min(Math.max(character.getExp() + num, 1), 9999));
			break;
		}
	}

	/**
	 * Sets the scene's abort flag; cancelAbort clears it.
	 */
	public final void requestAbort() {
		scene.battleAbort = true;
	}	

	public final void cancelAbort() {
		scene.battleAbort = false;
	}

	/** 画像ディレクトリ  */
	private static final String DEFAULT_IMAGE	= "/images/current/";
	/** 文字戻り画像  */
	private static final String SPEAK_WAIT_IMAGE = "speakwait.png";

	/**
	 * Repaints background, party and monsters in that order; animations call it before drawing
	 * their overlay.
	 */
	private void drawScene() {
		scene.drawBackground();
		scene.drawParty();
		scene.drawMonsters();	
	}

	/**
	 * Always clears enabled; the argument is not read.
	 */
	public void disable(boolean done) {
		enabled = false;
	}

	public final boolean isEnabled() {
		return enabled;
	}

}
