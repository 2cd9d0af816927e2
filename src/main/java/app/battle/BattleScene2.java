/*
 * Runs scripted event commands inside a battle against the shared BattleScene instance: changing
 * HP, MP, status or max HP, resetting units, editing a hero's skills, moving held items, and
 * forcing one unit to act at once. It also plays blocking visual effects (monster fade and swap,
 * top-down reveal, frame animations, screen shake), battle music and paged messages. A caller
 * first sets the parameter fields (heroId, increase, status, skillId, text, side, action,
 * targetIndex, actionId, actsAtOnce) and then calls one command, which reads them. Ally commands
 * pick party units by heroId, and single-target monster commands act on monster index 0 only. Each
 * effect loops on the calling thread, redrawing through refreshAll, flushing the canvas and
 * sleeping between frames.
 */
package app.battle;

import app.game.GameCanvas;
import app.game.OptionsScreen;
import battle.BattleEffect;
import battle.SoundManager;

import current.BattleCharacter;
import current.BattleUtil;
import current.RPGMIDlet;
import current.Skill;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.game.TopLeftSprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class BattleScene2 {

  /**
   * Captured once in the constructor, so every command acts on whichever BattleScene was current
   * when this object was built.
   */
  private BattleScene scene;

  int kind;

  /**
   * BattleScene.instance must already be set before construction, or every later command
   * dereferences null.
   */
  public BattleScene2(int kind) {

    this.kind = kind;

    this.scene = BattleScene.instance;
  }

  /**
   * Static, so it works on the live BattleScene.instance without needing an instance of this
   * class.
   */
  public static void forbidEscape() {
    BattleScene.instance.escapeDisabled = true;
  }

  int enemyIndex;

  /**
   * With allTargets every party unit is touched; otherwise each unit whose stats id equals heroId
   * is touched. The redraw flag, render and flush make the new values appear immediately rather
   * than on the next battle frame.
   */
  public final void changeAllyHp() {
    BattleEffect[] units = this.scene.party;
    if (allTargets) {
      for (int i = 0; i < units.length; i++) {
        adjustHp(units[i], 0);
        units[i].refresh();
      }
    } else {
      for (int i = 0; i < units.length; i++) {
        if (units[i].stats.getId() == heroId) {
          adjustHp(units[i], 0);
          units[i].refresh();
        }
      }
    }
    this.scene.needRedraw = true;
    this.scene.render();
    this.scene.gameCanvas.flushScreen();
  }

  /**
   * Adds delta and floors the result at 1, so it never knocks a unit out. For example, hp 5 and
   * delta -20 gives -15, which is stored as 1.
   */
  private void adjustHp(BattleEffect unit, int delta) {

    int hp = unit.stats.getHp() + delta;

    // a unit that is already down is left alone
    if (unit.stats.getHp() == 0)
      return;

    unit.stats.setHp(hp > 0 ? hp : 1);
    unit.refresh();
  }

  /**
   * The single-target branch only touches monsters[0]. Unlike the ally version, it does not render
   * or flush.
   */
  public final void changeEnemyHp() {
    BattleEffect[] enemies = this.scene.monsters;
    if (allTargets) {
      for (int i = 0; i < enemies.length; i++) {
        adjustHp(enemies[i], 0);
      }
    } else {
      for (int i = 0; i < enemies.length; i++) {
        if (i == 0)
          adjustHp(enemies[i], 0);
      }
    }
  }

  /**
   * Same selection as changeAllyHp, then forces a redraw so the MP figures update on screen.
   */
  public final void changeAllyMp() {
    BattleEffect[] units = this.scene.party;
    if (allTargets) {
      for (int i = 0; i < units.length; i++) {
        adjustMp(units[i], 0);
      }
    } else {
      for (int i = 0; i < units.length; i++) {
        if (units[i].stats.getId() == heroId) {
          adjustMp(units[i], 0);
        }
      }
    }
    this.scene.needRedraw = true;
    this.scene.render();
    this.scene.gameCanvas.flushScreen();
  }

  /**
   * The sum is stored as it is, without the floor of 1 that adjustHp applies, and updateStats is
   * called instead of refresh.
   */
  private static void adjustMp(BattleEffect unit, int delta) {
    int mp = unit.stats.getMp() + delta;
    unit.stats.setMp(mp);
    unit.updateStats();
  }

  public final void changeEnemyMp() {

    BattleEffect[] enemies = this.scene.monsters;
    if (allTargets) {
      for (int i = 0; i < enemies.length; i++) {
        adjustMp(enemies[i], 0);
      }
    } else {
      for (int i = 0; i < enemies.length; i++) {
        if (i == 0)
          adjustMp(enemies[i], 0);
      }
    }
  }

  /**
   * Party member id used by the ally commands and by changeSkill, changeMaxHp, returnHeldItem and
   * replaceCharacter.
   */
  int heroId;

  /**
   * Skill key added or removed by changeSkill, matched with equals.
   */
  String skillId;

  /**
   * Used by showMessage as the message text and by playBattleMusic as the file name under
   * /voice/battle/music/.
   */
  String text;

  /**
   * When increase is true, status goes in the third argument of BattleUtil.apply; when it is
   * false, it goes in the second. The unused argument is null.
   */
  public final void changeAllyStatus() {
    BattleEffect[] units = this.scene.party;
    if (allTargets) {

      for (int i = 0; i < units.length; i++) {

        BattleUtil.apply(units[i].getStatusEffects(),
            increase ? null : new int[] { status },
            increase ? new int[] { status } : null);
      }
    } else {
      for (int i = 0; i < units.length; i++) {
        if (units[i].stats.getId() == heroId) {
          BattleUtil.apply(units[i].getStatusEffects(),
              increase ? null : new int[] { status },
              increase ? new int[] { status } : null);
        }
      }
    }
  }

  /**
   * Same argument layout as changeAllyStatus; single-target mode only affects monsters[0].
   */
  public final void changeEnemyStatus() {
    BattleEffect[] enemies = this.scene.monsters;
    if (allTargets) {

      for (int i = 0; i < enemies.length; i++) {

        BattleUtil.apply(enemies[i].getStatusEffects(),
            increase ? null : new int[] { status },
            increase ? new int[] { status } : null);
      }
    } else {
      for (int i = 0; i < enemies.length; i++) {
        if (i == 0)
          BattleUtil.apply(enemies[i].getStatusEffects(),
              increase ? null : new int[] { status },
              increase ? new int[] { status } : null);
      }
    }
  }

  /**
   * Direction switch read by the status commands and changeSkill: true means add the skill or pass
   * status as the third argument.
   */
  boolean increase = true;

  /**
   * Single status id, wrapped in a one-element array for BattleUtil.apply.
   */
  int status;

  /**
   * Clears every status entry, then refills HP and MP to the unit's maxima before refresh redraws
   * it.
   */
  public final void resetAllies() {

    BattleEffect[] units = this.scene.party;
    if (allTargets) {
      for (int i = 0; i < units.length; i++) {
        units[i].getStatusEffects().removeAllElements();
        units[i].stats.setHp(units[i].getMaxHp());
        units[i].stats.setMp(units[i].getMaxMp());
        units[i].refresh();
      }
    } else {
      for (int i = 0; i < units.length; i++) {
        if (units[i].stats.getId() == heroId) {
          units[i].getStatusEffects().removeAllElements();
          units[i].stats.setHp(units[i].getMaxHp());
          units[i].stats.setMp(units[i].getMaxMp());
          units[i].refresh();
        }
      }
    }
  }

  /**
   * Besides refilling and clearing status, it makes the sprite visible again and drops the cached
   * pixel buffer for that slot.
   */
  public final void resetEnemies() {

    BattleEffect[] enemies = this.scene.monsters;
    if (allTargets) {
      for (int i = 0; i < enemies.length; i++) {
        enemies[i].getStatusEffects().removeAllElements();
        enemies[i].stats.setHp(enemies[i].getMaxHp());
        enemies[i].stats.setMp(enemies[i].getMaxMp());
        enemies[i].sprite.setVisible(true);
        enemies[i].refresh();

        // unitPixels is indexed by monster slot, so it must be at least as long as monsters.
        this.scene.unitPixels[i] = null;
      }
    } else {
      for (int i = 0; i < enemies.length; i++) {
        if (i == 0) {
          enemies[i].getStatusEffects().removeAllElements();
          enemies[i].stats.setHp(enemies[i].getMaxHp());
          enemies[i].stats.setMp(enemies[i].getMaxMp());
          enemies[i].sprite.setVisible(true);
          enemies[i].refresh();

          this.scene.unitPixels[i] = null;
        }
      }
    }
  }

  /**
   * Returns quietly if the hero is not in the party. Adding is skipped when the skill is already
   * listed, so no duplicates arise. Removing deletes only the first match.
   */
  public final void changeSkill() {

    BattleCharacter hero = null;
    if ((hero = RPGMIDlet.instance.party.findHero(heroId)) == null)
      return;
    Vector list = hero.getSkills();
    if (increase) {

      for (int i = 0; i < list.size(); i++) {
        String skill = "";
        skill = (String) list.elementAt(i);
        if (skill.equals(skillId))
          return;
      }
      hero.getSkills().addElement(skillId);
    } else {
      for (int i = 0; i < list.size(); i++) {
        String skill = "";
        skill = (String) list.elementAt(i);
        if (skill.equals(skillId)) {
          list.removeElementAt(i);
          return;
        }
      }
    }
  }

  /**
   * Copies monster 0's pixels, hides its sprite and draws the copy with alpha for ten 100 ms
   * frames, fading it by 25 each frame. On the tenth frame it loads new data into slot 0 and
   * paints the new sprite once.
   */
  public final void transformEnemy() {

    boolean end = false;

    BattleEffect host;

    this.scene.unitPixels[0] = this.scene.loadMonsterPixels((host = this.scene.monsters[0]).stats.imageFile, 0);
    this.scene.monsters[0].sprite.setVisible(false);
    int counter = 0;

    int w = this.scene.monsters[0].sprite.getWidth();
    int h = this.scene.monsters[0].sprite.getHeight();
    int x = this.scene.monsters[0].sprite.getX();
    int y = this.scene.monsters[0].sprite.getY();

    while (!end) {
      this.refreshAll();

      this.scene.graphics.drawRGB(this.scene.unitPixels[0], 0, w, x, y, w, h, true);
      this.scene.gameCanvas.flushScreen();
      counter++;
      this.scene.unitPixels[0] = BattleScene.fadePixels(this.scene.unitPixels[0], 25);
      // The swap happens on the tenth frame, so the fade lasts about one second before the new
      // monster appears.
      if (counter == 10) {

        // swap in the new monster, keeping its bottom edge where the old one stood
        host.stats = BattleScene.loadMonsterData(0, host);

        w = host.sprite.getWidth();
        int bottom = 0;
        // Measured before the sprite is cleared at the next step. For example, base Y 40 and old
        // height 60 give bottom 100; a new sprite 80 high is then placed at y 20.
        bottom = host.getBaseY() + host.sprite.getHeight();

        // The following lines read host.sprite again, so this relies on refresh building a sprite
        // for the newly loaded stats.
        host.sprite = null;
        host.refresh();
        // Every cached buffer is cleared, not only slot 0.
        for (int i = 0; i < this.scene.unitPixels.length; i++) {
          this.scene.unitPixels[i] = null;
        }
        x = host.getBaseX();
        y = bottom - host.sprite.getHeight();
        host.setBaseY(y);
        host.sprite.setPosition(x, y);
        // The bounds array is shifted in place and stored back. X entries (0 and 2) take offsetX
        // and Y entries (1 and 3) take offsetY; for example {0,0,32,48} with offsets 10 and 20
        // becomes {10,20,42,68}.
        int targetArg[] = host.getBounds();
        int bound[] = targetArg;
        bound[0] += SoundManager.offsetX;
        bound[1] += SoundManager.offsetY;
        bound[2] += SoundManager.offsetX;
        bound[3] += SoundManager.offsetY;
        host.setBounds(bound);

        host.sprite.paint(this.scene.graphics);
        this.scene.gameCanvas.flushScreen();
        end = true;
      }

      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The outer loop runs for slot 0 only, and only when that monster exists and is hidden. Its HP
   * is refilled before the wipe-in.
   */
  public final void revealEnemy() {
    Graphics g = this.scene.graphics;

    for (int j = 0; j < 1; j++) {
      if (j < this.scene.monsterCount && !this.scene.monsters[j].sprite.isVisible()) {

        this.scene.monsters[j].stats.setHp(this.scene.monsters[j].stats.getMaxHp());
        this.scene.monsters[j].refresh();
        this.scene.monsters[j].sprite.setVisible(true);
        int w = this.scene.monsters[j].sprite.getWidth();
        int h = this.scene.monsters[j].sprite.getHeight();
        int x = this.scene.monsters[j].sprite.getX();
        int y = this.scene.monsters[j].sprite.getY();
        // A sprite 50 high gives 25 frames, and the last flush covers 48 rows; an odd height like
        // 51 also gives 25 frames.
        int halfHeight = h / 2;
        this.scene.gameCanvas.flushScreen();

        // reveal the sprite from the top, two rows per frame
        for (int i = 0; i < halfHeight; i++) {
          long s_time = System.currentTimeMillis();
          this.scene.monsters[j].sprite.paint(g);
          this.scene.gameCanvas.flushRegion(x, y, w, i << 1);
          long e_time = System.currentTimeMillis();
          long spent_time = e_time - s_time;
          try {
            // Sleeps the larger of 33 ms and the time the paint took, so each frame lasts at least
            // 33 ms plus the drawing work.
            Thread.sleep(spent_time > 33 ? spent_time : 33);
          } catch (InterruptedException exception) {
            System.err.println("anime sperit err!!");
            exception.printStackTrace();
          }
        }
      }
    }

  }

  public final void endBattle() {
    // The won flag is set before delegating, so the scene's end handling sees a victory.
    this.scene.won = true;
    this.scene.endBattle();
  }

  /**
   * Stops and closes any open player, then streams the MIDI file named by text with endless
   * looping. It starts the new player at volume 0 and raises it to the options volume only after
   * start succeeds. If loading fails, the old music stays closed and no volume is set.
   */
  public final void playBattleMusic() {
    VolumeControl stopMusic = null;
    if (!OptionsScreen.soundEnabled) {
      return;
    }

    int volume = OptionsScreen.getVolume();
    System.out.println("stopMusic = " + false);
    System.out.println("dimMusic = " + false);
    System.out.println("crescMusic = " + false);
    System.out.println("SystemSetCanvas.getVolume() = " + OptionsScreen.getVolume());

    // 0 is Player.CLOSED
    if (this.scene.bgmPlayer.getState() != Player.CLOSED) {
      try {

        this.scene.bgmPlayer.stop();
        this.scene.bgmPlayer.close();
      } catch (MediaException me) {

        me.printStackTrace();
      }
    }
    try {

      InputStream is = getClass().getResourceAsStream("/voice/battle/music/" + text);
      this.scene.bgmPlayer = Manager.createPlayer(is, "audio/midi");
      this.scene.bgmPlayer.prefetch();

      // A loop count of -1 makes the Player repeat indefinitely.
      this.scene.bgmPlayer.setLoopCount(-1);
      stopMusic = (VolumeControl) this.scene.bgmPlayer.getControl("VolumeControl");
      stopMusic.setLevel(0);

      this.scene.bgmPlayer.start();
    } catch (Exception e) {
      System.err.println("load music No." + text + "fail");
      e.printStackTrace();
    }
    if (stopMusic != null) {
      stopMusic.setLevel(volume);
    }
  }

  /**
   * Keeps the old background's position, reloads the sprite from "battle/", puts it back in place
   * and redraws the whole scene.
   */
  public final void reloadBackground() {
    int x = scene.backgroundImg.getX();
    int y = scene.backgroundImg.getY();
    this.scene.backgroundImg = null;
    this.scene.backgroundImg = BattleScene.loadSprite(
        this.scene.backgroundImg, "battle/", null, 0, 0);
    this.scene.backgroundImg.setPosition(x, y);
    this.refreshAll();
    this.scene.gameCanvas.flushScreen();
  }

  /**
   * Searches the full roster, not only the units in battle. The value is clamped to 1..9999, so
   * 12000 becomes 9999 and 0 becomes 1.
   */
  public final void changeMaxHp() {
    Vector roster = RPGMIDlet.instance.party.roster;
    BattleCharacter hero = null;
    for (int i = 0; i < roster.size(); i++) {
      if (((BattleCharacter) roster.elementAt(i)).getId() == heroId) {
        hero = (BattleCharacter) roster.elementAt(i);
        break;
      }
    }
    if (hero == null)
      return;

    int min = Math.max(0 + hero.getMaxHp(), 1);
    int maxHp = Math.min(min, 9999);
    hero.setMaxHp(maxHp);
  }

  /**
   * Without a break, the last party unit with a matching id is used. A nonzero item id in slot 0
   * puts one copy back into the scene inventory; the held item is cleared in either case.
   */
  public final void returnHeldItem() {

    BattleEffect[] units = this.scene.party;
    BattleCharacter host = null;
    for (int i = 0; i < units.length; i++) {
      if (units[i].stats.getId() == heroId)
        host = units[i].stats;
    }
    if (host == null)
      return;

    int[] itemInfo;
    if ((itemInfo = host.getHeldItem())[0] != 0) {

      this.scene.inventory.addItem(itemInfo[0], 1);
    }

    host.setHeldItem(0, 0);
  }

  /**
   * Number of characters per message line used when showMessage splits text.
   */
  private static int charsPerLine = 8;

  /**
   * Splits text into chunks of charsPerLine characters, rounding the line count up. A 20-character
   * text gives 3 lines: 0-7, 8-15 and 16-19. Empty text returns before anything is drawn.
   */
  public final void showMessage() {

    int l = 0;
    if (text.length() == 0)
      return;
    l = text.length() / charsPerLine;
    if (text.length() % charsPerLine != 0)
      l++;
    Vector lines = new Vector();
    for (int i = 0; i < l; i++) {
      int start = 0;
      start = i * charsPerLine;
      if (i == l - 1) {
        lines.addElement(text.substring(start, text.length()));
      } else
        lines.addElement(text.substring(start, start + charsPerLine));
    }
    showMessageLines(lines);
  }

  /**
   * Shows one line at a time in the message box, blocking until the last line is passed. Anchor 20
   * is TOP|LEFT for the text, and 17 is TOP|HCENTER for the wait marker.
   */
  private void showMessageLines(Vector lines) {

    boolean end = false;
    int text_x = SoundManager.messagePos[2] - 80;
    int text_y = SoundManager.messagePos[3];
    int sign_x = SoundManager.messagePos[2] + 72;
    int sign_y = SoundManager.messagePos[3] + 4;
    boolean up = false;
    int index = 0;
    Image sign = null;
    try {
      sign = Image.createImage("/images/current/speakwait.png");
    } catch (Exception e) {
      System.err.println("err!!");
      e.printStackTrace();
    }
    long time, last_time = System.currentTimeMillis();
    while (!end) {
      this.scene.drawMessageBox();

      this.scene.graphics.setColor(0xffffff);

      this.scene.graphics.drawString((String) lines.elementAt(index), text_x,
          text_y, 20);

      // the wait marker bobs up and down every frame
      this.scene.graphics.drawImage(sign, sign_x,
          up ? sign_y : sign_y - 2, 17);
      this.scene.gameCanvas.flushScreen();

      // fire or down key moves to the next line, at most every 150 ms
      if ((GameCanvas.pollKeyAction() == 256) || GameCanvas.pollKeyAction() == 64) {
        time = System.currentTimeMillis();
        // With about 100 ms per frame, a held key advances at most roughly every second frame.
        if (time - last_time > 150) {
          index++;
          if (index == lines.size()) {
            end = true;
          }
          last_time = time;
        }
      }
      if (up) {
        up = false;
      } else
        up = true;

      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {

        e.printStackTrace();
      }
    }
  }

  /**
   * Copied from the SoundManager offsets when this object is created, so later changes to those
   * offsets are not picked up here.
   */
  private int startX = SoundManager.offsetX;
  private int startY = SoundManager.offsetY;

  private boolean flag = false;

  /**
   * Plays the loaded sprite through its frame sequence once, redrawing the scene under each frame.
   * A 12-frame sequence gives 12 paints about frameDelay apart.
   */
  public final void playAnimation() {

    TopLeftSprite animation = BattleScene.loadSprite(null, "battle/", null, 0, 0);
    animation.setPosition(this.startX, startY);
    frameCount = animation.getFrameSequenceLength();
    boolean end = false;
    int animeCount = 0;
    Graphics g = this.scene.graphics;
    refreshAll();
    while (!end) {
      refreshAll();
      animation.paint(g);
      animeCount++;
      animation.nextFrame();
      if (animeCount == frameCount)
        end = true;

      this.scene.gameCanvas.flushScreen();
      try {
        Thread.sleep(frameDelay);
      } catch (InterruptedException e) {

        e.printStackTrace();
      }
    }
  }

  /**
   * Pause in milliseconds between animation frames in playAnimation.
   */
  private long frameDelay = 33L;

  private int frameCount;

  /**
   * Flag exposed through setEnabled and isEnabled.
   */
  private boolean enabled = true;

  /**
   * Public tuning for shakeScreen: pixel offset per step, milliseconds per step and number of
   * steps.
   */
  public int shakeDistance = 5;

  public long shakeDelay = 33L;

  public int shakeCount = 5;

  /**
   * Fills the background area black, then shifts the background by +shakeDistance and
   * -shakeDistance on alternate steps. With 5 steps it ends offset by +5, so the last step puts it
   * back at its saved position before the final redraw.
   */
  public final void shakeScreen() {
    int bg_x = scene.backgroundImg.getX();
    int bg_y = scene.backgroundImg.getY();
    int w = scene.backgroundImg.getWidth();
    int h = scene.backgroundImg.getHeight();

    int index = 0;
    boolean flag = false;
    while (!flag) {
      this.scene.graphics.setColor(0x000000);
      this.scene.graphics.fillRect(bg_x, bg_y, w, h);

      if (index % 2 == 0) {
        this.scene.backgroundImg.move(shakeDistance, 0);
      } else {
        this.scene.backgroundImg.move(-shakeDistance, 0);
      }

      index++;
      if (index == shakeCount) {
        this.scene.backgroundImg.setPosition(bg_x, bg_y);

        flag = true;
      }

      this.refreshAll();
      this.scene.drawCommandBar();

      this.scene.gameCanvas.flushScreen();
      try {
        Thread.sleep(shakeDelay);
      } catch (InterruptedException e) {

        e.printStackTrace();
      }
    }

  }

  /**
   * Finds the first party slot holding heroId and puts the party hero with id 0 into it. It drops
   * the old sprite, sets action 5 and refreshes the slot.
   */
  public final void replaceCharacter() {
    BattleEffect[] units = this.scene.party;

    int pos = 0;
    boolean isIn = false;
    for (int i = 0; i < units.length; i++) {
      if (units[i].stats.getId() == heroId) {
        pos = i;
        isIn = true;
        break;
      }
    }
    if (!isIn)
      return;

    units[pos].stats = null;
    units[pos].sprite = null;

    units[pos].stats = RPGMIDlet.instance.party.findHero(0);

    units[pos].action = 5;
    units[pos].refresh();
  }

  /**
   * Action for executeAction: 0 uses the unit's attack skill, 1 uses the skill actionId.
   */
  public byte action;

  /**
   * 0 selects party[0] and 1 selects monsters[0] as the acting unit.
   */
  public int side;

  /**
   * A value of -1 asks executeAction to pick a random target where the action allows it.
   */
  public int targetIndex;

  public int actionId;

  public boolean actsAtOnce;

  /**
   * Saves the unit's action, skill and target, then sets new ones. A random target uses (nextInt()
   * >>> 16) to get 0..65535 and takes it modulo the side size; for example 65535 % 3 = 0.
   */
  public final void executeAction() {

    BattleEffect host = null;
    if (side == 0) {

      if (0 < this.scene.partySize)
        host = this.scene.party[0];
    } else if (side == 1) {

      if (0 < this.scene.monsterCount)
        host = this.scene.monsters[0];
    }
    if (host == null)
      return;

    byte oldAction = host.action;
    int oldActionId = host.actionId;
    int oldTarget = host.target;

    host.action = action;

    switch (action) {
    case 0:
      host.actionId = host.stats.getAttackSkill();
      if (side == 0) {
        if (targetIndex == -1)
          host.target = (SoundManager.random.nextInt() >>> 16)
              % this.scene.monsterCount;
        else
          host.target = targetIndex;
      } else if (side == 1) {
        if (targetIndex == -1)
          host.target = (SoundManager.random.nextInt() >>> 16)
              % this.scene.partySize;
        else
          host.target = targetIndex;
      }
      break;
    case 1:
      host.actionId = actionId;
      Skill curr_skill = new Skill(actionId);
      if (curr_skill.targetMode == 1
          || curr_skill.targetMode == 3) {
        if (targetIndex == -1)
          host.target = (SoundManager.random.nextInt() >>> 16)
              % this.scene.partySize;
        else
          host.target = targetIndex;
      } else if (curr_skill.targetMode == 5) {
        if (targetIndex == -1)
          host.target = (SoundManager.random.nextInt() >>> 16)
              % this.scene.monsterCount;
        else
          host.target = targetIndex;
      } else {
        // For other target modes, targetIndex is used as given, including -1.
        host.target = targetIndex;
      }
      break;
    }

    // run the unit's action at once: swap its entry into the current slot,
    // step the battle until the action is done, then swap back and restore
    if (actsAtOnce) {
      // Finds the turn entry with the host's side and second column 0, then swaps it into the slot
      // at turnIndex. turnIndex must be a valid row of turnOrder.
      int actionCount = BattleScene.instance.turnIndex;
      int firstIndex = 0;
      boolean exist = false;

      int actions[][] = BattleScene.instance.turnOrder;

      for (int i = 0; i < actions.length; i++) {

        if (actions[i][0] == host.getSide()
            && actions[i][1] == 0) {

          exist = true;

          int item[] = actions[i];
          int last[] = actions[actionCount];
          firstIndex = i;

          actions[i] = last;
          actions[actionCount] = item;
          break;
        }
      }
      if (exist) {
        this.scene.phase = 0;

        boolean needInit = false;

        // Steps the scene every 33 ms until the action reaches phase 3 (then forced to 4) or the
        // battle state becomes 3 or 4.
        while (!needInit) {

          this.scene.update();
          this.scene.render();
          this.scene.gameCanvas.flushScreen();
          if (this.scene.phase == 3) {
            System.out.println("over go event ");

            this.scene.phase = 4;
            needInit = true;
          }
          if (this.scene.state == 3
              || this.scene.state == 4) {
            needInit = true;
          }

          try {
            Thread.sleep(33);
          } catch (InterruptedException ex) {
            System.err.println("direct run err!");
            ex.printStackTrace();
          }
        }

        // Swaps the entry back and restores the saved fields. If no entry was found, the host
        // keeps the new action.
        this.scene.phase = 4;

        int[] temp;
        temp = actions[actionCount];
        actions[actionCount] = actions[firstIndex];
        actions[firstIndex] = temp;

        host.action = oldAction;
        host.actionId = oldActionId;
        host.target = oldTarget;
      }
    }
    return;
  }

  /**
   * Clamps monster 0's max HP to 1..99999, a higher cap than the 9999 used for heroes.
   */
  public final void changeEnemyMaxHp() {
    BattleCharacter host = null;
    host = this.scene.monsters[0].stats;
    if (host == null)
      return;
    int min = Math.max(0 + host.getMaxHp(), 1);
    int experience = Math.min(min, 99999);
    host.setMaxHp(experience);
  }

  public final void requestAbort() {

    this.scene.battleAbort = true;
  }

  public final void cancelAbort() {

    this.scene.battleAbort = false;
  }

  private int amount = 0;

  private boolean allTargets = true;

  private byte stat = 0;

  private boolean showFrame = false;

  /**
   * Draws background, party and monsters in that order, so later layers cover earlier ones. It
   * does not flush; callers do that.
   */
  private void refreshAll() {

    this.scene.drawBackground();

    this.scene.drawParty();

    this.scene.drawMonsters();

  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public final boolean isEnabled() {
    return enabled;
  }
}
