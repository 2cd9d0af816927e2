/*
 * Runs one scripted battle event against the battle controller captured in `scene` at
 * construction. Callers set the parameter fields first (amount, increase, allTargets, heroId,
 * enemyIndex, status, stat, text and the others), then call one public method. That method changes
 * HP, MP, status lists, skills, stats, sprites, music or turn order for allies or enemies. Many
 * methods then repaint through refreshScreen and the controller's paint helpers and block the
 * calling thread in Thread.sleep loops until an animation, message or forced action ends. `active`
 * starts true and only markDone clears it.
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

public final class EffectAction {

    String text;
    String skillId;
    int enemyIndex;
    public int side;
    public int targetIndex;
    public int actionId;
    public boolean actsAtOnce;
    public byte action;
    /**
     * Size of an HP, MP or stat change; `increase` supplies the sign, so amount 30 with increase
     * false yields a delta of -30.
     */
    int amount = 0;
    /**
     * When true, each unit in the side's array is changed; when false, only the ally whose stats
     * id equals heroId, or the enemy at array index enemyIndex.
     */
    boolean allTargets = true;
    boolean increase = true;
    boolean showFrame = false;
    byte stat = 0;
    int status;
    int monsterId;
    int kind;
    int heroId;
    /**
     * Filled from the sprite's frame sequence length in playSpriteAnimation and used there as the
     * frame limit.
     */
    private int frameCount;
    private long frameDelay = 33;
    /**
     * Screen position of the effect sprite, copied from the SoundManager offsets when the object
     * is built.
     */
    private int spriteX = SoundManager.offsetX;
    private int spriteY = SoundManager.offsetY;
    private boolean dirty = false;
    private BattleActionController scene;
    /**
     * Shake settings for shakeLayer: the pixels moved per step, the milliseconds per step and the
     * number of steps.
     */
    private int shakeDistance = 5;
    private long shakeDelay = 33;
    private int shakeCount = 5;
    private boolean active = true;
    /**
     * Binds to whatever controller is current at construction, so the object must be created after
     * BattleActionController.instance is set, and later calls keep using that scene.
     */
    public EffectAction(int index) {
        this.kind = index;
        this.scene = BattleActionController.instance;
    }
    public static void forbidEscape() {

       BattleActionController.instance.escapeDisabled = true;
    }
    /**
     * Hides only enemy slot 1, and only when more than one monster is present, so a one-monster
     * battle is not touched.
     */
    public static void hideSecondEnemy(int slot) {
        if (1 < BattleActionController.instance.monsterCount) BattleActionController.instance.enemies[1].sprite.setVisible(false);
    }

    /**
     * Applies the signed delta through adjustHp and then forces a redraw and flush, so the HP
     * change is visible at once rather than at the next frame.
     */
    public final void changeAllyHp() {
        int delta;
        delta = this.increase ? this.amount : -1 * this.amount;

        BattleEffect[] units = this.scene.allies;
        if (this.allTargets) {
            for (int i = 0; i < units.length; i++) {
                this.adjustHp(units[i], delta);
                units[i].refresh();
            }
        } else {
            for (int i = 0; i < units.length; i++) {
                if (units[i].stats.getId() == this.heroId) {
                    this.adjustHp(units[i], delta);
                    units[i].refresh();
                }
            }
        }

        this.scene.needRedraw = true;
        this.scene.paint();
        this.scene.gameCanvas.flushScreen();

    }


    /**
     * A unit already at 0 HP is skipped. Any other unit's result is floored at 1, so this path
     * never knocks a unit out: HP 20 with delta -50 becomes 1.
     */
    private void adjustHp(BattleEffect unit, int delta) {
        int hp = unit.stats.getHp() + delta;

        if (unit.stats.getHp() == 0) return;

        unit.stats.setHp(hp > 0 ? hp : 1);
        unit.refresh();
    }

    /**
     * Same delta rule as changeAllyHp, but a single target is chosen by array index instead of
     * hero id, and no repaint is done here.
     */
    public final void changeEnemyHp() {
        int delta;

        delta = this.increase ? this.amount : -1 * this.amount;

        BattleEffect[] enemies = this.scene.enemies;
        if (this.allTargets) {
            for (int i = 0; i < enemies.length; i++) {
                this.adjustHp(enemies[i], delta);
            }
        } else {
            for (int i = 0; i < enemies.length; i++) {
                if (i == this.enemyIndex) this.adjustHp(enemies[i], delta);
            }
        }
    }

    /**
     * MP counterpart of changeAllyHp, including the immediate redraw and flush after the change.
     */
    public final void changeAllyMp() {
        int delta;

        delta = this.increase ? this.amount : -1 * this.amount;

        BattleEffect[] allies = this.scene.allies;
        if (this.allTargets) {
            for (int i = 0; i < allies.length; i++) {
                this.adjustMp(allies[i], delta);
            }
        } else {
            for (int i = 0; i < allies.length; i++) {
                if (allies[i].stats.getId() == this.heroId) this.adjustMp(allies[i], delta);
            }
        }

        this.scene.needRedraw = true;
        this.scene.paint();
        this.scene.gameCanvas.flushScreen();
    }


    /**
     * No bounds are applied here: MP 5 with delta -8 passes -3 to setMp, so any limit is left to
     * setMp.
     */
    private static void adjustMp(BattleEffect unit, int delta) {
        int mp = unit.stats.getMp() + delta;
        unit.stats.setMp(mp);
        unit.refresh();
    }

    /**
     * Enemy MP change; a single target is picked by enemyIndex, and nothing is repainted.
     */
    public final void changeEnemyMp() {

        int mp;

        mp = this.increase ? this.amount : -1 * this.amount;

        BattleEffect[] enemies = this.scene.enemies;
        if (this.allTargets) {
            for (int i = 0; i < enemies.length; i++) {
                this.adjustMp(enemies[i], mp);
            }
        } else {
            for (int i = 0; i < enemies.length; i++) {
                if (i == this.enemyIndex) this.adjustMp(enemies[i], mp);
            }
        }
    }

    /**
     * Passes one status id to BattleUtil.apply in one of two array arguments, leaving the other
     * null; `increase` decides which argument carries it.
     */
    public final void changeAllyStatus() {
        BattleEffect[] allies = this.scene.allies;
        if (this.allTargets) {
            for (int i = 0; i < allies.length; i++) {
                BattleUtil.apply(allies[i].getStatusEffects(), this.increase ? null : new int[]{this.status},
                        this.increase ? new int[]{this.status} : null);
            }
        } else {
            for (int i = 0; i < allies.length; i++) {
                if (allies[i].stats.getId() == this.heroId) {
                    BattleUtil.apply(allies[i].getStatusEffects(), this.increase ? null : new int[]{this.status},
                            this.increase ? new int[]{this.status} : null);
                }
            }
        }
    }

    /**
     * Same status handling as changeAllyStatus, with enemies chosen by array index.
     */
    public final void changeEnemyStatus() {
        BattleEffect[] enemies = this.scene.enemies;
        if (this.allTargets) {
            for (int i = 0; i < enemies.length; i++) {
                BattleUtil.apply(enemies[i].getStatusEffects(), this.increase ? null : new int[]{this.status},
                        this.increase ? new int[]{this.status} : null);
            }
        } else {
            for (int i = 0; i < enemies.length; i++) {
                if (i == this.enemyIndex) BattleUtil.apply(enemies[i].getStatusEffects(), this.increase ? null : new int[]{this.status},
                        this.increase ? new int[]{this.status} : null);
            }
        }
    }

    /**
     * Full restore: status list emptied, HP and MP set to their maximums, then refresh so the
     * display matches.
     */
    public final void resetAllies() {
        BattleEffect[] allies = this.scene.allies;
        if (this.allTargets) {
            for (int i = 0; i < allies.length; i++) {
                allies[i].getStatusEffects().removeAllElements();
                allies[i].stats.setHp(allies[i].getMaxHp());
                allies[i].stats.setMp(allies[i].getMaxMp());
                allies[i].refresh();
            }
        } else {
            for (int i = 0; i < allies.length; i++) {
                if (allies[i].stats.getId() == this.heroId) {
                    allies[i].getStatusEffects().removeAllElements();
                    allies[i].stats.setHp(allies[i].getMaxHp());
                    allies[i].stats.setMp(allies[i].getMaxMp());
                    allies[i].refresh();
                }
            }
        }
    }


    /**
     * Like resetAllies, but it also re-shows the enemy sprite and drops that slot's cached
     * unitPixels entry.
     */
    public final void resetEnemies() {
        BattleEffect[] enemies = this.scene.enemies;
        if (this.allTargets) {
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].getStatusEffects().removeAllElements();
                enemies[i].stats.setHp(enemies[i].getMaxHp());
                enemies[i].stats.setMp(enemies[i].getMaxMp());
                enemies[i].sprite.setVisible(true);
                enemies[i].refresh();
                this.scene.unitPixels[i] = null;
            }
        } else {
            for (int i = 0; i < enemies.length; i++) {
                if (i == this.enemyIndex) {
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
     * Does nothing when findHero finds no hero. Adding is skipped if skillId is already listed, so
     * the list holds no duplicates; removing deletes only the first matching entry.
     */
    public final void changeSkill() {
        BattleCharacter target = RPGMIDlet.instance.party.findHero(this.heroId);
        if (target == null) {
            return;
        }
        Vector names = target.getSkills();
        int i = 0;
        if (this.increase) {
            while (i < names.size()) {
                if (((String) names.elementAt(i)).equals(this.skillId)) return;
                i++;
            }
            target.getSkills().addElement(this.skillId);
        } else {
            while (i < names.size()) {
                if (((String) names.elementAt(i)).equals(this.skillId)) {
                    names.removeElementAt(i);
                    return;
                }
                i++;
            }
        }
    }


    /**
     * Fades the enemy out over ten 100 ms frames and then swaps in a new monster in the same slot.
     * The live sprite is hidden, and its pixel copy is drawn with alpha each frame instead.
     */
    public final void transformEnemy() {
        this.scene.unitPixels[this.enemyIndex] = this.scene.loadMonsterPixels(this.scene.enemies[this.enemyIndex].stats.imageFile, 0);

        this.scene.enemies[this.enemyIndex].sprite.setVisible(false);

        boolean done = false;
        for (int count = 0; !done; ) {

            refreshScreen();
            this.scene.graphics.drawRGB(this.scene.unitPixels[this.enemyIndex], 0, this.scene.enemies[this.enemyIndex].sprite.getWidth(),
                    this.scene.enemies[this.enemyIndex].sprite.getX(), this.scene.enemies[this.enemyIndex].sprite.getY(),
                    this.scene.enemies[this.enemyIndex].sprite.getWidth(),
                    this.scene.enemies[this.enemyIndex].sprite.getHeight(), true);

            this.scene.gameCanvas.flushScreen();

            count++;

            // Each frame passes the pixel copy through fadeAlpha with 25 before the next draw,
            // across ten frames.
            this.scene.unitPixels[this.enemyIndex] = BattleActionController.fadeAlpha(this.scene.unitPixels[this.enemyIndex], 25);

            if (count == 10) {

                // At the tenth frame the unit's stats are replaced by data for monsterId.
                this.scene.enemies[this.enemyIndex].stats = BattleActionController.loadMonsterData(this.monsterId, this.scene.enemies[this.enemyIndex]);


                this.scene.enemies[this.enemyIndex].sprite.getWidth();
                int top = this.scene.enemies[this.enemyIndex].getBaseY();
                // The old bottom edge is kept: top 40 with height 60 gives baseline 100, so a new
                // sprite 80 high is placed at top 20.
                int baseline = top + this.scene.enemies[this.enemyIndex].sprite.getHeight();


                // The sprite is dropped and refresh is relied on to build a new one, because the
                // lines after it read sprite again.
                this.scene.enemies[this.enemyIndex].sprite = null;
                this.scene.enemies[this.enemyIndex].refresh();


                // Every cached pixel array is cleared, not only this slot's.
                for (int i = 0; i < this.scene.unitPixels.length; i++) {
                    this.scene.unitPixels[i] = null;
                }


                // keep the new sprite standing on the old one's baseline
                int xPos = this.scene.enemies[this.enemyIndex].getBaseX();
                int adjustedTop = baseline - this.scene.enemies[this.enemyIndex].sprite.getHeight();
                this.scene.enemies[this.enemyIndex].setBaseY(adjustedTop);
                this.scene.enemies[this.enemyIndex].sprite.setPosition(xPos, adjustedTop);


                // All four bounds entries are shifted by the SoundManager offsets before being
                // stored back.
                int[] offset = this.scene.enemies[this.enemyIndex].getBounds();
                offset[0] = offset[0] + SoundManager.offsetX;
                offset[1] = offset[1] + SoundManager.offsetY;
                offset[2] = offset[2] + SoundManager.offsetX;
                offset[3] = offset[3] + SoundManager.offsetY;
                this.scene.enemies[this.enemyIndex].setBounds(offset);


                this.scene.enemies[this.enemyIndex].sprite.paint(this.scene.graphics);
                this.scene.gameCanvas.flushScreen();
                done = true;
            }


            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only acts on an index below monsterCount whose sprite is hidden. It restores HP to maximum,
     * shows the sprite and then wipes it in from the top.
     */
    public final void revealEnemy() {
        int j;
        long curTime;

        Graphics g = this.scene.graphics;

        if ((this.enemyIndex < this.scene.monsterCount) && (!this.scene.enemies[this.enemyIndex].sprite.isVisible())) {

            int paintedHalf;

            this.scene.enemies[this.enemyIndex].stats.setHp(this.scene.enemies[this.enemyIndex].stats.getMaxHp());
            this.scene.enemies[this.enemyIndex].refresh();

            this.scene.enemies[this.enemyIndex].sprite.setVisible(true);

            int w = this.scene.enemies[this.enemyIndex].sprite.getWidth();
            int h = this.scene.enemies[this.enemyIndex].sprite.getHeight();

            // The loop runs h/2 steps, and step j flushes 2*j rows. For height 60 that is 30
            // steps, and the last flush covers 58 rows.
            int top = h / 2;

            int x = this.scene.enemies[this.enemyIndex].sprite.getX();
            int y = this.scene.enemies[this.enemyIndex].sprite.getY();


            this.scene.gameCanvas.flushScreen();

            for (j = 0; j < top; ) {

                curTime = System.currentTimeMillis();

                this.scene.enemies[this.enemyIndex].sprite.paint(g);

                paintedHalf = j << 1;
                this.scene.gameCanvas.flushRegion(x, y, w, paintedHalf);

                curTime = System.currentTimeMillis() - curTime;

                try {
                    // Each step waits at least 33 ms; a step whose painting took longer sleeps for
                    // that measured time again.
                    if (curTime > 33L) Thread.sleep(curTime);
                    else {
                        Thread.sleep(33L);
                    }
                } catch (InterruptedException ex) {
                    System.err.println("anime sperit err!!");
                    ex.printStackTrace();
                }j++;
            }
        }
    }

    /**
     * The win flag is set before stopBattle, so stopBattle can read it.
     */
    public final void endBattle() {
        this.scene.won = true;
        this.scene.stopBattle();
    }


    /**
     * Switches the looping battle music to the MIDI resource named by `text`. It returns at once
     * when sound is disabled in the options.
     */
    public final void playBattleMusic() {
        if (!OptionsScreen.soundEnabled) {
            return;
        }
        int volume;
        volume = OptionsScreen.getVolume();
        VolumeControl control = null;
        InputStream is;
        boolean stopMusic = false;
        boolean dimMusic = false;
        boolean crescMusic = false;
        System.out.println("stopMusic = " + stopMusic);
        System.out.println("dimMusic = " + dimMusic);
        System.out.println("crescMusic = " + crescMusic);
        System.out.println("SystemSetCanvas.getVolume() = " + OptionsScreen.getVolume());

        // The current player is stopped and closed before a new one is assigned to bgm.
        if (this.scene.bgm.getState() != Player.CLOSED) {
            try {
                this.scene.bgm.stop();
                this.scene.bgm.close();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
        try {

            is = getClass().getResourceAsStream(new StringBuffer().append("/voice/battle/music/").append(this.text).toString());
            this.scene.bgm = Manager.createPlayer(is, "audio/midi");
            this.scene.bgm.prefetch();
            // A loop count of -1 makes the MMAPI player repeat without end.
            this.scene.bgm.setLoopCount(-1);
            control = (VolumeControl) this.scene.bgm.getControl("VolumeControl");
            // The player starts at level 0, and the saved volume is applied only after start. If
            // loading throws, control stays null and no level is set.
            control.setLevel(0);
            this.scene.bgm.start();
        } catch (Exception e) {
            System.err.println(new StringBuffer().append("load music No.").append(this.text).append("fail").toString());
            e.printStackTrace();
        }
        if (control != null) {
            control.setLevel(volume);
        }
    }


    /**
     * Rebuilds the backdrop sprite from the "battle/" resources, keeps its previous position, then
     * repaints and flushes.
     */
    public final void reloadBackground() {

        int x = this.scene.backdropSprite.getX();
        int y = this.scene.backdropSprite.getY();

        this.scene.backdropSprite = null;
        this.scene.backdropSprite = BattleActionController.createSprite(this.scene.backdropSprite, "battle/", null, 0, 0);

        this.scene.backdropSprite.setPosition(x, y);

        refreshScreen();
        this.scene.gameCanvas.flushScreen();
    }

    /**
     * Looks up the hero in the party roster by id and returns if it is absent. Stat codes 0 and 1
     * are clamped to 1..9999 and codes 2, 3, 4 and 6 to 1..255.
     */
    public final void changeHeroStat() {
        BattleCharacter target;

        int i = 0;

        target = null;

        Vector party = RPGMIDlet.instance.party.roster;
        while (i < party.size()) {
            if (((BattleCharacter) party.elementAt(i)).getId() == this.heroId) {
                target = (BattleCharacter) party.elementAt(i);
                break;
            }
            i++;
        }
        if (target == null) {
            return;
        }
        int num = this.increase ? this.amount : -1 * this.amount;

        switch (this.stat) {
            case 0:
                target.setMaxHp(Math.min(Math.max(target.getMaxHp() + num, 1), 9999));
                return;
            case 1:
                target.setAttack(Math.min(Math.max(target.getAttack() + num, 1), 9999));
                return;
            case 2:
                target.setSpeed(Math.min(Math.max(target.getSpeed() + num, 1), 255));
                return;
            case 3:
                target.setMagicPower(Math.min(Math.max(target.getMagicPower() + num, 1), 255));
                return;
            case 4:
                target.setCritRate(Math.min(Math.max(target.getCritRate() + num, 1), 255));
                return;
            case 5:
                // Code 5 breaks out of the switch to the current-HP line below. Each of the other
                // listed cases returns before reaching it.
                break;
            case 6:
                target.setLevel(Math.min(Math.max(target.getLevel() + num, 1), 255));
                return;
            case 7:
                target.setSpeed(Math.min(Math.max(target.getSpeed() + num, 1), 255));
            default:
                return;
        }
        // Current HP is clamped between 1 and the max: HP 80, max 100 and a delta of +50 give 100.
        target.setHp(Math.min(Math.max(target.getHp() + num, 1), target.getMaxHp()));
    }

    /**
     * If more than one ally matches heroId, the last match wins because the loop does not break.
     */
    public final void returnHeldItem() {
        BattleEffect[] units;
        BattleCharacter target;
        int[] heldItem;
        boolean found = false;
        target = null;

        units = this.scene.allies;
        for (int i = 0; i < units.length; i++) {
            if (units[i].stats.getId() == this.heroId) {
                target = units[i].stats;
                found = true;
            }
        }
        if (!found) {
            return;
        }
        heldItem = target.getHeldItem();
        // An item id of 0 in slot 0 means nothing is held, so nothing is added to the inventory.
        // The held item is cleared in either case.
        if (heldItem[0] != 0) {
            this.scene.inventory.addItem(heldItem[0], 1);
        }
        target.setHeldItem(0, 0);
    }


    /**
     * Displays the message text in fixed-length chunks, advancing on key input.
     */
    public final void showMessage() {
        // Splits text into chunkLength-character pages and returns without drawing anything when
        // text is empty.
        int len = chunkLength;
        if (this.text.length() == 0) {
            return;
        }

        // The page count rounds up: 19 characters with a length of 8 give 2 full pages plus 1,
        // split as 0-8, 8-16 and 16-19.
        int count = this.text.length() / len;
        if (this.text.length() % len != 0) {
            count++;
        }
        Vector lines = new Vector();
        for (int i = 0; i < count; ) {
            int start = i * len;
            // The last page takes whatever remains, which may be shorter than len.
            if (i == count - 1) {
                lines.addElement(this.text.substring(start, this.text.length()));
            } else {
                lines.addElement(this.text.substring(start, start + len));
            }i++;
        }
        showMessageLines(lines);
    }


    /**
     * Blocks until the player has advanced past the last page. Each loop repaints the box, the
     * current page and a bobbing wait icon, then sleeps 100 ms.
     */
    private void showMessageLines(Vector lines) {
        Image waitFrame;
        boolean toggle = false;

        int pageIndex = 0;
        boolean done = false;


        // Text and wait-icon positions are both derived from messagePos entries 2 and 3.
        int textX = SoundManager.messagePos[2] - 80;
        int textY = SoundManager.messagePos[3];

        int waitX = SoundManager.messagePos[2] + 72;
        int waitY = SoundManager.messagePos[3] + 4;

        waitFrame = null;
        try {
            waitFrame = Image.createImage("/images/current/speakwait.png");
        } catch (Exception e) {
            System.err.println("err!!");
            e.printStackTrace();
        }

        long startTime = System.currentTimeMillis();


        while (!done) {

            scene.paintMessageBox();
            // White text, drawn with TOP|LEFT anchoring (20); the icon uses TOP|HCENTER (17).
            this.scene.graphics.setColor(16777215);
            this.scene.graphics.drawString((String) lines.elementAt(pageIndex), textX, textY, 20);
            this.scene.graphics.drawImage(waitFrame, waitX, toggle ? waitY : waitY - 2, 17);
            this.scene.gameCanvas.flushScreen();

            // Either of two key action codes turns the page.
            if ((GameCanvas.pollKeyAction() == 256) || (GameCanvas.pollKeyAction() == 64)) {
                long currentTime = System.currentTimeMillis();
                // Presses within 150 ms of the previous page turn, or of the start, are ignored,
                // so one held key does not skip several pages.
                if (currentTime - startTime > 150L) {
                    startTime = currentTime;
                    pageIndex++;
                    // The loop ends only once pageIndex passes the last page.
                    if (pageIndex == lines.size()) {
                        done = true;
                    }
                }
            }

            // Flipping each loop moves the icon between waitY and waitY-2, a 2-pixel bob every 100
            // ms.
            toggle = !toggle;

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Plays the "battle/" sprite animation once at spriteX and spriteY. Each frame redraws
     * backdrop and units first, then paints, advances, flushes and sleeps frameDelay ms.
     */
    public final void playSpriteAnimation() {

        TopLeftSprite anim;
        boolean finished = false;
        int frame = 0;
        Graphics g = this.scene.graphics;
        anim = null;


        anim = BattleActionController.createSprite(anim, "battle/", null, 0, 0);
        anim.setPosition(this.spriteX, this.spriteY);
        this.frameCount = anim.getFrameSequenceLength();

        refreshScreen();
        while (!finished) {
            refreshScreen();


            anim.paint(g);
            frame++;
            anim.nextFrame();
            if (frame == this.frameCount) finished = true;
            this.scene.gameCanvas.flushScreen();
            try {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shakes the backdrop horizontally. Step 0 moves right by shakeDistance, step 1 moves left,
     * and so on. With the defaults of 5 steps, the fifth step restores the saved position.
     */
    public final void shakeLayer() {
        int index = 0;

        boolean done = false;

        int x = this.scene.backdropSprite.getX();
        int y = this.scene.backdropSprite.getY();

        int w = this.scene.backdropSprite.getWidth();
        int h = this.scene.backdropSprite.getHeight();

        while (!done) {
            this.scene.graphics.setColor(0);
            // The backdrop's original area is filled black first, so edges exposed by the shift
            // show black instead of old pixels.
            this.scene.graphics.fillRect(x, y, w, h);

            if (index % 2 == 0) {

                this.scene.backdropSprite.move(this.shakeDistance, 0);
            } else {
                this.scene.backdropSprite.move(-this.shakeDistance, 0);
            }
            index++;
            if (index == this.shakeCount) {
                this.scene.backdropSprite.setPosition(x, y);
                done = true;
            }
            refreshScreen();
            // The command bar is painted after the units so it stays on top during the shake.
            this.scene.paintCommandBar();
            this.scene.gameCanvas.flushScreen();
            try {
                Thread.sleep(this.shakeDelay);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }

        }
    }


    /**
     * Returns if no ally matches heroId. Otherwise the slot's stats are replaced with the hero
     * findHero returns for 0, the sprite is dropped, action is set to 5 and refresh rebuilds the
     * unit.
     */
    public final void replaceUnit() {
        int slot = 0;
        boolean found = false;
        for (int i = 0; i < this.scene.allies.length; i++) {
            if (this.scene.allies[i].stats.getId() == this.heroId) {
                slot = i;
                found = true;
                break;
            }
        }
        if (!found) {
            return;
        }
        this.scene.allies[slot].stats = null;
        this.scene.allies[slot].sprite = null;

        this.scene.allies[slot].stats = RPGMIDlet.instance.party.findHero(0);
        this.scene.allies[slot].action = 5;
        this.scene.allies[slot].refresh();
    }


    /**
     * Forces an action on the first ally (side 0) or the first enemy (side 1) and returns if that
     * side is empty. The unit's action, actionId and target are saved first.
     */
    public final void applyTargetAction() {
        BattleEffect target = null;

        if (this.side == 0) {
            if (0 < this.scene.allyCount) {
                target = this.scene.allies[0];
            }
        } else if (this.side == 1) {
            if (0 < this.scene.monsterCount) {
                target = this.scene.enemies[0];
            }
        }
        if (target == null) {
            return;
        }
        byte origType = target.action;
        int origValue = target.actionId;
        int origIndex = target.target;
        target.action = this.action;
        switch (this.action) {
            case 0:
                target.actionId = target.stats.getAttackSkill();
                if (this.side == 0) {
                    if (this.targetIndex == -1) {
                        // `>>> 16` leaves a non-negative value of 0..65535 for the modulo: 3 % 2
                        // picks enemy 1 of two.
                        target.target = (SoundManager.random.nextInt() >>> 16) % this.scene.monsterCount;
                    } else {
                        target.target = this.targetIndex;
                    }
                } else if (this.side == 1) {

                    if (this.targetIndex == -1) {
                        target.target = (SoundManager.random.nextInt() >>> 16) % this.scene.allyCount;
                    } else {
                        target.target = this.targetIndex;
                    }
                }
                break;
            case 1:
                target.actionId = this.actionId;

                Skill skill = new Skill(this.actionId);
                // Target modes 1 and 3 draw a random index below allyCount and mode 5 below
                // monsterCount. Any other mode uses targetIndex as given, including -1.
                if ((skill.targetMode == 1) || (skill.targetMode == 3)) {
                    if (this.targetIndex == -1) {
                        target.target = (SoundManager.random.nextInt() >>> 16) % this.scene.allyCount;
                    } else {
                        target.target = this.targetIndex;
                    }
                } else if (skill.targetMode == 5) {

                    if (this.targetIndex == -1) {
                        target.target = (SoundManager.random.nextInt() >>> 16) % this.scene.monsterCount;
                    } else {
                        target.target = this.targetIndex;
                    }
                } else {
                    target.target = this.targetIndex;
                }
        }
        // Without actsAtOnce, the new action stays on the unit for its normal turn. The same
        // happens when no matching queue entry is found.
        if (this.actsAtOnce) {
            int[][] queue = BattleActionController.instance.turnOrder;
            int cursor = BattleActionController.instance.turnIndex;
            int index = 0;
            boolean found = false;
            int[] entry;
            // move the target's pending entry to the cursor so it runs next
            for (int i = 0; i < queue.length; i++) {
                if ((queue[i][0] == target.getSide()) && (queue[i][1] == 0)) {
                    index = i;
                    entry = queue[i];
                    queue[i] = queue[cursor];
                    queue[cursor] = entry;
                    found = true;
                    break;
                }
            }
            if (found) {
                // Drives the controller's own update, paint and flush loop at about 33 ms per
                // frame. The loop stops when phase reaches 3 (then set to 4) or when state becomes
                // 3 or 4.
                this.scene.phase = 0;

                boolean finished = false;
                while (!finished) {
                    this.scene.updateState();
                    this.scene.paint();
                    this.scene.gameCanvas.flushScreen();


                    if (this.scene.phase == 3) {
                        System.out.println("over go event ");
                        this.scene.phase = 4;
                        finished = true;
                    }
                    if ((this.scene.state == 3) || (this.scene.state == 4)) {
                        finished = true;
                    }
                    try {
                        Thread.sleep(33L);
                    } catch (InterruptedException e) {
                        System.err.println("direct run err!");
                        e.printStackTrace();
                    }
                }

                this.scene.phase = 4;

                // Swapping the two entries back restores the queue order the turn cursor had
                // before the forced action.
                entry = queue[cursor];
                queue[cursor] = queue[index];
                queue[index] = entry;


                // The saved action fields are restored, so the unit's own planned action survives
                // the scripted one.
                target.action = origType;
                target.actionId = origValue;
                target.target = origIndex;
            }
        }
    }


    /**
     * Enemy version of changeHeroStat. It returns when the slot's stats are null. It allows max HP
     * up to 99999, and adds codes 8 (max MP, 1..9999) and 9 (exp, 1..9999).
     */
    public final void changeEnemyStat() {
        BattleCharacter monster;
        if ((monster = this.scene.enemies[this.enemyIndex].stats) == null) {
            return;
        }
        int num = this.increase ? this.amount : -1 * this.amount;
        switch (this.stat) {
            case 0:
                monster.setMaxHp(Math.min(Math.max(monster.getMaxHp() + num, 1), 99999));
                return;
            case 1:
                monster.setAttack(Math.min(Math.max(monster.getAttack() + num, 1), 9999));
                return;
            case 2:
                monster.setSpeed(Math.min(Math.max(monster.getSpeed() + num, 1), 255));
                return;
            case 3:
                monster.setMagicPower(Math.min(Math.max(monster.getMagicPower() + num, 1), 255));
                return;
            case 4:
                monster.setCritRate(Math.min(Math.max(monster.getCritRate() + num, 1), 255));
                return;
            case 5:
                break;
            case 6:
                monster.setLevel(Math.min(Math.max(monster.getLevel() + num, 1), 255));
                return;
            case 7:
                monster.setSpeed(Math.min(Math.max(monster.getSpeed() + num, 1), 255));
                return;
            case 8:
                monster.setMaxMp(Math.min(Math.max(monster.getMaxMp() + num, 1), 9999));
                return;
            case 9:
                monster.setExp(Math.min(Math.max(monster.getExp() + num, 1), 9999));
            default:
                return;
        }
        // Reached only from code 5: current HP is clamped to 1..max HP.
        monster.setHp(Math.min(Math.max(monster.getHp() + num, 1), monster.getMaxHp()));
    }

    /**
     * Sets the controller's abort flag; cancelAbort clears it again.
     */
    public final void requestAbort() {
        this.scene.battleAbort = true;
    }

    public final void cancelAbort() {
        this.scene.battleAbort = false;
    }

    /**
     * Characters per message page; it is static, so every instance shares it.
     */
    private static int chunkLength = 8;


    /**
     * Paints backdrop, then allies, then enemies, so units appear over the backdrop. It does not
     * flush, so each caller flushes afterwards.
     */
    private void refreshScreen() {
        this.scene.paintBackdrop();
        this.scene.paintAllies();
        this.scene.paintEnemies();
    }


    /**
     * Clears active, after which isActive reports false.
     */
    public final void markDone(boolean done) {
        this.active = false;
    }

    public final boolean isActive() {
        return this.active;
    }

}
