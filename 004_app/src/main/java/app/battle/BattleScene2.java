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
import javax.microedition.media.control.VolumeControl;

public final class BattleScene2 {

  private BattleScene state;

  int type;

  public BattleScene2(int index) {

    this.type = index;

    this.state = BattleScene.instance;
  }

  public static void disableAllFlags() {
    BattleScene.instance.escapeDisabled = true;
  }

  int unitCount;

  public final void reduceHp() {
    BattleEffect[] units = this.state.party;
    if (allTargets) {
      for (int i = 0; i < units.length; i++) {
        adjustHp(units[i], 0);
        units[i].refresh();
      }
    } else {
      for (int i = 0; i < units.length; i++) {
        if (units[i].stats.getId() == ownerId) {
          adjustHp(units[i], 0);
          units[i].refresh();
        }
      }
    }
    this.state.needRedraw = true;
    this.state.render();
    this.state.gameCanvas.flushScreen();
  }

  private void adjustHp(BattleEffect host, int delta) {

    int tobe_hp = host.stats.getHp() + delta;

    // a unit that is already down is left alone
    if (host.stats.getHp() == 0)
      return;

    host.stats.setHp(tobe_hp > 0 ? tobe_hp : 1);
    host.refresh();
  }

  public final void refreshEnemies() {
    BattleEffect[] enemies = this.state.monsters;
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

  public final void reduceMp() {
    BattleEffect[] units = this.state.party;
    if (allTargets) {
      for (int i = 0; i < units.length; i++) {
        adjustMp(units[i], 0);
      }
    } else {
      for (int i = 0; i < units.length; i++) {
        if (units[i].stats.getId() == ownerId) {
          adjustMp(units[i], 0);
        }
      }
    }
    this.state.needRedraw = true;
    this.state.render();
    this.state.gameCanvas.flushScreen();
  }

  private static void adjustMp(BattleEffect host, int delta) {
    int tobe_mp = host.stats.getMp() + delta;
    host.stats.setMp(tobe_mp);
    host.updateStats();
  }

  public final void refreshEnemyMp() {

    BattleEffect[] enemies = this.state.monsters;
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

  int ownerId;

  String name;

  String message;

  public final void showHitEffects() {
    BattleEffect[] units = this.state.party;
    if (allTargets) {

      for (int i = 0; i < units.length; i++) {

        BattleUtil.apply(units[i].getStatusEffects(),
            enemyTurn ? null : new int[] { value },
            enemyTurn ? new int[] { value } : null);
      }
    } else {
      for (int i = 0; i < units.length; i++) {
        if (units[i].stats.getId() == ownerId) {
          BattleUtil.apply(units[i].getStatusEffects(),
              enemyTurn ? null : new int[] { value },
              enemyTurn ? new int[] { value } : null);
        }
      }
    }
  }

  public final void showEnemyEffects() {
    BattleEffect[] enemies = this.state.monsters;
    if (allTargets) {

      for (int i = 0; i < enemies.length; i++) {

        BattleUtil.apply(enemies[i].getStatusEffects(),
            enemyTurn ? null : new int[] { value },
            enemyTurn ? new int[] { value } : null);
      }
    } else {
      for (int i = 0; i < enemies.length; i++) {
        if (i == 0)
          BattleUtil.apply(enemies[i].getStatusEffects(),
              enemyTurn ? null : new int[] { value },
              enemyTurn ? new int[] { value } : null);
      }
    }
  }

  boolean enemyTurn = true;

  int value;

  public final void resetAllies() {

    BattleEffect[] units = this.state.party;
    if (allTargets) {
      for (int i = 0; i < units.length; i++) {
        units[i].getStatusEffects().removeAllElements();
        units[i].stats.setHp(units[i].getMaxHp());
        units[i].stats.setMp(units[i].getMaxMp());
        units[i].refresh();
      }
    } else {
      for (int i = 0; i < units.length; i++) {
        if (units[i].stats.getId() == ownerId) {
          units[i].getStatusEffects().removeAllElements();
          units[i].stats.setHp(units[i].getMaxHp());
          units[i].stats.setMp(units[i].getMaxMp());
          units[i].refresh();
        }
      }
    }
  }

  public final void resetEnemies() {

    BattleEffect[] enemies = this.state.monsters;
    if (allTargets) {
      for (int i = 0; i < enemies.length; i++) {
        enemies[i].getStatusEffects().removeAllElements();
        enemies[i].stats.setHp(enemies[i].getMaxHp());
        enemies[i].stats.setMp(enemies[i].getMaxMp());
        enemies[i].sprite.setVisible(true);
        enemies[i].refresh();

        this.state.unitPixels[i] = null;
      }
    } else {
      for (int i = 0; i < enemies.length; i++) {
        if (i == 0) {
          enemies[i].getStatusEffects().removeAllElements();
          enemies[i].stats.setHp(enemies[i].getMaxHp());
          enemies[i].stats.setMp(enemies[i].getMaxMp());
          enemies[i].sprite.setVisible(true);
          enemies[i].refresh();

          this.state.unitPixels[i] = null;
        }
      }
    }
  }

  public final void toggleStatus() {

    BattleCharacter ch = null;
    if ((ch = RPGMIDlet.instance.party.findHero(ownerId)) == null)
      return;
    Vector list = ch.getSkills();
    if (enemyTurn) {

      for (int i = 0; i < list.size(); i++) {
        String status = "";
        status = (String) list.elementAt(i);
        if (status.equals(name))
          return;
      }
      ch.getSkills().addElement(name);
    } else {
      for (int i = 0; i < list.size(); i++) {
        String status = "";
        status = (String) list.elementAt(i);
        if (status.equals(name)) {
          list.removeElementAt(i);
          return;
        }
      }
    }
  }

  public final void fadeOutBattle() {

    boolean end = false;

    BattleEffect host;

    this.state.unitPixels[0] = this.state.loadMonsterPixels((host = this.state.monsters[0]).stats.imageFile, 0);
    this.state.monsters[0].sprite.setVisible(false);
    int counter = 0;

    int w = this.state.monsters[0].sprite.getWidth();
    int h = this.state.monsters[0].sprite.getHeight();
    int x = this.state.monsters[0].sprite.getX();
    int y = this.state.monsters[0].sprite.getY();

    while (!end) {
      this.refreshAll();

      this.state.graphics.drawRGB(this.state.unitPixels[0], 0, w, x, y, w, h, true);
      this.state.gameCanvas.flushScreen();
      counter++;
      this.state.unitPixels[0] = BattleScene.fadePixels(this.state.unitPixels[0], 25);
      if (counter == 10) {

        // swap in the new monster, keeping its bottom edge where the old one stood
        host.stats = BattleScene.loadMonsterData(0, host);

        w = host.sprite.getWidth();
        int bottom = 0;
        bottom = host.getBaseY() + host.sprite.getHeight();

        host.sprite = null;
        host.refresh();
        for (int i = 0; i < this.state.unitPixels.length; i++) {
          this.state.unitPixels[i] = null;
        }
        x = host.getBaseX();
        y = bottom - host.sprite.getHeight();
        host.setBaseY(y);
        host.sprite.setPosition(x, y);
        int targetArg[] = host.getBounds();
        int bound[] = targetArg;
        bound[0] += SoundManager.offsetX;
        bound[1] += SoundManager.offsetY;
        bound[2] += SoundManager.offsetX;
        bound[3] += SoundManager.offsetY;
        host.setBounds(bound);

        host.sprite.paint(this.state.graphics);
        this.state.gameCanvas.flushScreen();
        end = true;
      }

      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  public final void fadeInScreen() {
    Graphics g = this.state.graphics;

    for (int j = 0; j < 1; j++) {
      if (j < this.state.monsterCount && !this.state.monsters[j].sprite.isVisible()) {

        this.state.monsters[j].stats.setHp(this.state.monsters[j].stats.getMaxHp());
        this.state.monsters[j].refresh();
        this.state.monsters[j].sprite.setVisible(true);
        int w = this.state.monsters[j].sprite.getWidth();
        int h = this.state.monsters[j].sprite.getHeight();
        int x = this.state.monsters[j].sprite.getX();
        int y = this.state.monsters[j].sprite.getY();
        int w_h = h / 2;
        this.state.gameCanvas.flushScreen();

        // reveal the sprite from the top, two rows per frame
        for (int i = 0; i < w_h; i++) {
          long s_time = System.currentTimeMillis();
          this.state.monsters[j].sprite.paint(g);
          this.state.gameCanvas.flushRegion(x, y, w, i << 1);
          long e_time = System.currentTimeMillis();
          long spent_time = e_time - s_time;
          try {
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
    this.state.won = true;
    this.state.endBattle();
  }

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
    if (this.state.bgmPlayer.getState() != 0) {
      try {

        this.state.bgmPlayer.stop();
        this.state.bgmPlayer.close();
      } catch (MediaException me) {

        me.printStackTrace();
      }
    }
    try {

      InputStream is = getClass().getResourceAsStream("/voice/battle/music/" + message);
      this.state.bgmPlayer = Manager.createPlayer(is, "audio/midi");
      this.state.bgmPlayer.prefetch();

      this.state.bgmPlayer.setLoopCount(-1);
      stopMusic = (VolumeControl) this.state.bgmPlayer.getControl("VolumeControl");
      stopMusic.setLevel(0);

      this.state.bgmPlayer.start();
    } catch (Exception e) {
      System.err.println("load music No." + message + "fail");
      e.printStackTrace();
    }
    if (stopMusic != null) {
      stopMusic.setLevel(volume);
    }
  }

  public final void reloadCursor() {
    int x = state.backgroundImg.getX();
    int y = state.backgroundImg.getY();
    this.state.backgroundImg = null;
    this.state.backgroundImg = BattleScene.loadSprite(
        this.state.backgroundImg, "battle/", null, 0, 0);
    this.state.backgroundImg.setPosition(x, y);
    this.refreshAll();
    this.state.gameCanvas.flushScreen();
  }

  public final void changeMaxHp() {
    Vector vecChar = RPGMIDlet.instance.party.roster;
    BattleCharacter host = null;
    for (int i = 0; i < vecChar.size(); i++) {
      if (((BattleCharacter) vecChar.elementAt(i)).getId() == ownerId) {
        host = (BattleCharacter) vecChar.elementAt(i);
        break;
      }
    }
    if (host == null)
      return;

    int min = Math.max(0 + host.getMaxHp(), 1);
    int maxHp = Math.min(min, 9999);
    host.setMaxHp(maxHp);
  }

  public final void applyItemEffect() {

    BattleEffect[] units = this.state.party;
    BattleCharacter host = null;
    for (int i = 0; i < units.length; i++) {
      if (units[i].stats.getId() == ownerId)
        host = units[i].stats;
    }
    if (host == null)
      return;

    int[] itemInfo;
    if ((itemInfo = host.getHeldItem())[0] != 0) {

      this.state.inventory.addItem(itemInfo[0], 1);
    }

    host.setHeldItem(0, 0);
  }

  private static int charsPerLine = 8;

  public final void showMessage() {

    int l = 0;
    if (message.length() == 0)
      return;
    l = message.length() / charsPerLine;
    if (message.length() % charsPerLine != 0)
      l++;
    Vector lines = new Vector();
    for (int i = 0; i < l; i++) {
      int start = 0;
      start = i * charsPerLine;
      if (i == l - 1) {
        lines.addElement(message.substring(start, message.length()));
      } else
        lines.addElement(message.substring(start, start + charsPerLine));
    }
    showMessageLines(lines);
  }

  private void showMessageLines(Vector lines) {

    boolean end = false;
    int line = SoundManager.messagePos[2] - 80;
    int positon_y = SoundManager.messagePos[3];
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
      this.state.drawMessageBox();

      this.state.graphics.setColor(0xffffff);

      this.state.graphics.drawString((String) lines.elementAt(index), line,
          positon_y, 20);

      // the wait marker bobs up and down every frame
      this.state.graphics.drawImage(sign, sign_x,
          up ? sign_y : sign_y - 2, 17);
      this.state.gameCanvas.flushScreen();

      // fire or down key moves to the next line, at most every 150 ms
      if ((GameCanvas.pollKeyAction() == 256) || GameCanvas.pollKeyAction() == 64) {
        time = System.currentTimeMillis();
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

  private int startX = SoundManager.offsetX;
  private int startY = SoundManager.offsetY;

  private boolean flag = false;

  public final void playAnimation() {

    TopLeftSprite animation = BattleScene.loadSprite(null, "battle/", null, 0, 0);
    animation.setPosition(this.startX, startY);
    frameCount = animation.getFrameSequenceLength();
    boolean end = false;
    int animeCount = 0;
    Graphics g = this.state.graphics;
    refreshAll();
    while (!end) {
      refreshAll();
      animation.paint(g);
      animeCount++;
      animation.nextFrame();
      if (animeCount == frameCount)
        end = true;

      this.state.gameCanvas.flushScreen();
      try {
        Thread.sleep(frameDelay);
      } catch (InterruptedException e) {

        e.printStackTrace();
      }
    }
  }

  private long frameDelay = 33L;

  private int frameCount;

  private boolean enabled = true;

  public int shakeDistance = 5;

  public long shakeDelay = 33L;

  public int shakeCount = 5;

  public final void shakeScreen() {
    int bg_x = state.backgroundImg.getX();
    int bg_y = state.backgroundImg.getY();
    int w = state.backgroundImg.getWidth();
    int h = state.backgroundImg.getHeight();

    int index = 0;
    boolean flag = false;
    while (!flag) {
      this.state.graphics.setColor(0x000000);
      this.state.graphics.fillRect(bg_x, bg_y, w, h);

      if (index % 2 == 0) {
        this.state.backgroundImg.move(shakeDistance, 0);
      } else {
        this.state.backgroundImg.move(-shakeDistance, 0);
      }

      index++;
      if (index == shakeCount) {
        this.state.backgroundImg.setPosition(bg_x, bg_y);

        flag = true;
      }

      this.refreshAll();
      this.state.drawCommandBar();

      this.state.gameCanvas.flushScreen();
      try {
        Thread.sleep(shakeDelay);
      } catch (InterruptedException e) {

        e.printStackTrace();
      }
    }

  }

  public final void replaceCharacter() {
    BattleEffect[] units = this.state.party;

    int pos = 0;
    boolean isIn = false;
    for (int i = 0; i < units.length; i++) {
      if (units[i].stats.getId() == ownerId) {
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

  public byte action;

  public int targetType;

  public int targetIndex;

  public int active;

  public boolean directRun;

  public final void applySkill() {

    BattleEffect host = null;
    if (targetType == 0) {

      if (0 < this.state.partySize)
        host = this.state.party[0];
    } else if (targetType == 1) {

      if (0 < this.state.monsterCount)
        host = this.state.monsters[0];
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
      if (targetType == 0) {
        if (targetIndex == -1)
          host.target = (SoundManager.random.nextInt() >>> 16)
              % this.state.monsterCount;
        else
          host.target = targetIndex;
      } else if (targetType == 1) {
        if (targetIndex == -1)
          host.target = (SoundManager.random.nextInt() >>> 16)
              % this.state.partySize;
        else
          host.target = targetIndex;
      }
      break;
    case 1:
      host.actionId = active;
      Skill curr_skill = new Skill(active);
      if (curr_skill.targetMode == 1
          || curr_skill.targetMode == 3) {
        if (targetIndex == -1)
          host.target = (SoundManager.random.nextInt() >>> 16)
              % this.state.partySize;
        else
          host.target = targetIndex;
      } else if (curr_skill.targetMode == 5) {
        if (targetIndex == -1)
          host.target = (SoundManager.random.nextInt() >>> 16)
              % this.state.monsterCount;
        else
          host.target = targetIndex;
      } else {
        host.target = targetIndex;
      }
      break;
    }

    // run the unit's action at once: swap its entry into the current slot,
    // step the battle until the action is done, then swap back and restore
    if (directRun) {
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
        this.state.phase = 0;

        boolean needInit = false;

        while (!needInit) {

          this.state.update();
          this.state.render();
          this.state.gameCanvas.flushScreen();
          if (this.state.phase == 3) {
            System.out.println("over go event ");

            this.state.phase = 4;
            needInit = true;
          }
          if (this.state.state == 3
              || this.state.state == 4) {
            needInit = true;
          }

          try {
            Thread.sleep(33);
          } catch (InterruptedException ex) {
            System.err.println("direct run err!");
            ex.printStackTrace();
          }
        }

        this.state.phase = 4;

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

  public final void addExperience() {
    BattleCharacter host = null;
    host = this.state.monsters[0].stats;
    if (host == null)
      return;
    int min = Math.max(0 + host.getMaxHp(), 1);
    int experience = Math.min(min, 99999);
    host.setMaxHp(experience);
  }

  public final void enableSkip() {

    this.state.battleAbort = true;
  }

  public final void disableSkip() {

    this.state.battleAbort = false;
  }

  private int turnCount = 0;

  private boolean allTargets = true;

  private byte mode = 0;

  private boolean paused = false;

  private void refreshAll() {

    this.state.drawBackground();

    this.state.drawParty();

    this.state.drawMonsters();

  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public final boolean isEnabled() {
    return enabled;
  }
}
