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

public final class EffectAction {

    String messageText;
    String targetName;
    int slotIndex;
    public int targetType;
    public int targetIndex;
    public int actionValue;
    public boolean swapTargets;
    public byte actionType;
    int amount = 0;
    boolean applyToAll = true;
    boolean increase = true;
    boolean flagEnabled = false;
    byte mode = 0;
    int frameValue;
    int battlePhase;
    int groupIndex;
    int groupTarget;
    private int frameCount;
    private long frameDelay = 33;
    private int spriteX = SoundManager.offsetX;
    private int spriteY = SoundManager.offsetY;
    private boolean dirty = false;
    private BattleActionController scene;
    private int moveStep = 5;
    private long moveDelay = 33;
    private int moveFrames = 5;
    private boolean active = true;
    public EffectAction(int index) {
        this.groupIndex = index;
        this.scene = BattleActionController.instance;
    }
    public static void activateScene() {

       BattleActionController.instance.escapeDisabled = true;
    }
    public static void hideSecondLayer(int r) {
        if (1 < BattleActionController.instance.monsterCount) BattleActionController.instance.enemies[1].sprite.setVisible(false);
    }

    public final void adjustStatForAll() {
        int delta;
        delta = this.increase ? this.amount : -1 * this.amount;

        BattleEffect[] units = this.scene.allies;
        if (this.applyToAll) {
            for (int i = 0; i < units.length; i++) {
                this.adjustStat(units[i], delta);
                units[i].refresh();
            }
        } else {
            for (int i = 0; i < units.length; i++) {
                if (units[i].stats.getId() == this.groupTarget) {
                    this.adjustStat(units[i], delta);
                    units[i].refresh();
                }
            }
        }

        this.scene.needRedraw = true;
        this.scene.paint();
        this.scene.gameCanvas.flushScreen();

    }


    private void adjustStat(BattleEffect unit, int delta) {
        int hp = unit.stats.getHp() + delta;

        if (unit.stats.getHp() == 0) return;

        unit.stats.setHp(hp > 0 ? hp : 1);
        unit.refresh();
    }

    public final void adjustStatForSlot() {
        int delta;

        delta = this.increase ? this.amount : -1 * this.amount;

        BattleEffect[] enemies = this.scene.enemies;
        if (this.applyToAll) {
            for (int i = 0; i < enemies.length; i++) {
                this.adjustStat(enemies[i], delta);
            }
        } else {
            for (int i = 0; i < enemies.length; i++) {
                if (i == this.slotIndex) this.adjustStat(enemies[i], delta);
            }
        }
    }

    public final void adjustSecondStatForAll() {
        int delta;

        delta = this.increase ? this.amount : -1 * this.amount;

        BattleEffect[] allies = this.scene.allies;
        if (this.applyToAll) {
            for (int i = 0; i < allies.length; i++) {
                this.adjustSecondStat(allies[i], delta);
            }
        } else {
            for (int i = 0; i < allies.length; i++) {
                if (allies[i].stats.getId() == this.groupTarget) this.adjustSecondStat(allies[i], delta);
            }
        }

        this.scene.needRedraw = true;
        this.scene.paint();
        this.scene.gameCanvas.flushScreen();
    }


    private static void adjustSecondStat(BattleEffect unit, int delta) {
        int mp = unit.stats.getMp() + delta;
        unit.stats.setMp(mp);
        unit.refresh();
    }

    public final void adjustSecondStatForSlot() {

        int mp;

        mp = this.increase ? this.amount : -1 * this.amount;

        BattleEffect[] enemies = this.scene.enemies;
        if (this.applyToAll) {
            for (int i = 0; i < enemies.length; i++) {
                this.adjustSecondStat(enemies[i], mp);
            }
        } else {
            for (int i = 0; i < enemies.length; i++) {
                if (i == this.slotIndex) this.adjustSecondStat(enemies[i], mp);
            }
        }
    }

    public final void playEffectOnAll() {
        BattleEffect[] allies = this.scene.allies;
        if (this.applyToAll) {
            for (int i = 0; i < allies.length; i++) {
                BattleUtil.apply((allies[i].getStatusEffects()), this.increase ? null : new int[]{this.frameValue},
                        this.increase ? new int[]{this.frameValue} : null);
            }
        } else {
            for (int i = 0; i < allies.length; i++) {
                if (allies[i].stats.getId() == this.groupTarget) {
                    BattleUtil.apply((allies[i].getStatusEffects()), this.increase ? null : new int[]{this.frameValue},
                            this.increase ? new int[]{this.frameValue} : null);
                }
            }
        }
    }

    public final void playEffectOnSlot() {
        BattleEffect[] enemies = this.scene.enemies;
        if (this.applyToAll) {
            for (int i = 0; i < enemies.length; i++) {
                BattleUtil.apply((enemies[i].getStatusEffects()), this.increase ? null : new int[]{this.frameValue},
                        this.increase ? new int[]{this.frameValue} : null);
            }
        } else {
            for (int i = 0; i < enemies.length; i++) {
                if (i == this.slotIndex) BattleUtil.apply((enemies[i].getStatusEffects()), this.increase ? null : new int[]{this.frameValue},
                        this.increase ? new int[]{this.frameValue} : null);
            }
        }
    }

    public final void resetAllTargets() {
        BattleEffect[] allies = this.scene.allies;
        if (this.applyToAll) {
            for (int i = 0; i < allies.length; i++) {
                allies[i].getStatusEffects().removeAllElements();
                allies[i].stats.setHp(allies[i].getMaxHp());
                allies[i].stats.setMp(allies[i].getMaxMp());
                allies[i].refresh();
            }
        } else {
            for (int i = 0; i < allies.length; i++) {
                if (allies[i].stats.getId() == this.groupTarget) {
                    allies[i].getStatusEffects().removeAllElements();
                    allies[i].stats.setHp(allies[i].getMaxHp());
                    allies[i].stats.setMp(allies[i].getMaxMp());
                    allies[i].refresh();
                }
            }
        }
    }


    public final void resetSlot() {
        BattleEffect[] enemies = this.scene.enemies;
        if (this.applyToAll) {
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
                if (i == this.slotIndex) {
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


    public final void updateNameList() {
        BattleCharacter target = RPGMIDlet.instance.party.findHero(this.groupTarget);
        if (target == null) {
            return;
        }
        Vector names = target.getSkills();
        int i = 0;
        if (this.increase) {
            while (i < names.size()) {
                if (((String) names.elementAt(i)).equals(this.targetName)) return;
                i++;
            }
            target.getSkills().addElement(this.targetName);
        } else {
            while (i < names.size()) {
                if (((String) names.elementAt(i)).equals(this.targetName)) {
                    names.removeElementAt(i);
                    return;
                }
                i++;
            }
        }
    }


    public final void transitionSnapshot() {
        this.scene.unitPixels[this.slotIndex] = this.scene.loadMonsterPixels((this.scene.enemies[this.slotIndex].stats).imageFile, 0);

        this.scene.enemies[this.slotIndex].sprite.setVisible(false);

        boolean done = false;
        for (int count = 0; !done; ) {

            refreshScreen();
            this.scene.graphics.drawRGB(this.scene.unitPixels[this.slotIndex], 0, this.scene.enemies[this.slotIndex].sprite.getWidth(),
                    this.scene.enemies[this.slotIndex].sprite.getX(), this.scene.enemies[this.slotIndex].sprite.getY(),
                    this.scene.enemies[this.slotIndex].sprite.getWidth(),
                    this.scene.enemies[this.slotIndex].sprite.getHeight(), true);

            this.scene.gameCanvas.flushScreen();

            count++;

            this.scene.unitPixels[this.slotIndex] = BattleActionController.fadeAlpha(this.scene.unitPixels[this.slotIndex], 25);

            if (count == 10) {

                this.scene.enemies[this.slotIndex].stats = BattleActionController.loadMonsterData(this.battlePhase, this.scene.enemies[this.slotIndex]);


                this.scene.enemies[this.slotIndex].sprite.getWidth();
                int y1 = this.scene.enemies[this.slotIndex].getBaseY();
                int baseline = y1 + this.scene.enemies[this.slotIndex].sprite.getHeight();


                this.scene.enemies[this.slotIndex].sprite = null;
                this.scene.enemies[this.slotIndex].refresh();


                for (int i = 0; i < this.scene.unitPixels.length; i++) {
                    this.scene.unitPixels[i] = null;
                }


                // keep the new sprite standing on the old one's baseline
                int xPos = this.scene.enemies[this.slotIndex].getBaseX();
                int adjustedTop = baseline - this.scene.enemies[this.slotIndex].sprite.getHeight();
                this.scene.enemies[this.slotIndex].setBaseY(adjustedTop);
                this.scene.enemies[this.slotIndex].sprite.setPosition(xPos, adjustedTop);


                int[] offset = this.scene.enemies[this.slotIndex].getBounds();
                offset[0] = offset[0] + SoundManager.offsetX;
                offset[1] = offset[1] + SoundManager.offsetY;
                offset[2] = offset[2] + SoundManager.offsetX;
                offset[3] = offset[3] + SoundManager.offsetY;
                this.scene.enemies[this.slotIndex].setBounds(offset);


                this.scene.enemies[this.slotIndex].sprite.paint(this.scene.graphics);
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


    public final void revealLayer() {
        int j;
        long curTime;

        Graphics g = this.scene.graphics;

        if ((this.slotIndex < this.scene.monsterCount) && (!this.scene.enemies[this.slotIndex].sprite.isVisible())) {

            int paintedHalf;

            this.scene.enemies[this.slotIndex].stats.setHp(this.scene.enemies[this.slotIndex].stats.getMaxHp());
            this.scene.enemies[this.slotIndex].refresh();

            this.scene.enemies[this.slotIndex].sprite.setVisible(true);

            int w = this.scene.enemies[this.slotIndex].sprite.getWidth();
            int h = this.scene.enemies[this.slotIndex].sprite.getHeight();

            int top = h / 2;

            int x = this.scene.enemies[this.slotIndex].sprite.getX();
            int y = this.scene.enemies[this.slotIndex].sprite.getY();


            this.scene.gameCanvas.flushScreen();

            for (j = 0; j < top; ) {

                curTime = System.currentTimeMillis();

                this.scene.enemies[this.slotIndex].sprite.paint(g);

                paintedHalf = j << 1;
                this.scene.gameCanvas.flushRegion(x, y, w, paintedHalf);

                curTime = System.currentTimeMillis() - curTime;

                try {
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

    public final void requestRedraw() {
        this.scene.won = true;
        this.scene.stopBattle();
    }


    public final void playBattleMusic() {
        if (!OptionsScreen.soundEnabled) {
            return;
        }
        int soundLev;
        soundLev = OptionsScreen.getVolume();
        VolumeControl control = null;
        InputStream is;
        boolean stopMusic = false;
        boolean dimMusic = false;
        boolean crescMusic = false;
        System.out.println("stopMusic = " + stopMusic);
        System.out.println("dimMusic = " + dimMusic);
        System.out.println("crescMusic = " + crescMusic);
        System.out.println("SystemSetCanvas.getVolume() = " + OptionsScreen.getVolume());

        if (this.scene.bgm.getState() != this.scene.bgm.CLOSED) {
            try {
                this.scene.bgm.stop();
                this.scene.bgm.close();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
        try {

            is = getClass().getResourceAsStream(new StringBuffer().append("/voice/battle/music/").append(this.messageText).toString());
            this.scene.bgm = Manager.createPlayer(is, "audio/midi");
            this.scene.bgm.prefetch();
            this.scene.bgm.setLoopCount(-1);
            control = (VolumeControl) this.scene.bgm.getControl("VolumeControl");
            control.setLevel(0);
            this.scene.bgm.start();
        } catch (Exception e) {
            System.err.println(new StringBuffer().append("load music No.").append(this.messageText).append("fail").toString());
            e.printStackTrace();
        }
        if (control != null) {
            control.setLevel(soundLev);
        }
    }


    public final void reloadBattleSprite() {

        int iX = this.scene.backdropSprite.getX();
        int iY = this.scene.backdropSprite.getY();

        this.scene.backdropSprite = null;
        this.scene.backdropSprite = BattleActionController.createSprite(this.scene.backdropSprite, "battle/", null, 0, 0);

        this.scene.backdropSprite.setPosition(iX, iY);

        refreshScreen();
        this.scene.gameCanvas.flushScreen();
    }

    public final void applyStatChange() {
        BattleCharacter target;

        int i = 0;

        target = null;

        Vector party = RPGMIDlet.instance.party.roster;
        while (i < party.size()) {
            if (((BattleCharacter) party.elementAt(i)).getId() == this.groupTarget) {
                target = (BattleCharacter) party.elementAt(i);
                break;
            }
            i++;
        }
        if (target == null) {
            return;
        }
        int num = this.increase ? this.amount : -1 * this.amount;

        switch (this.mode) {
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
                break;
            case 6:
                target.setLevel(Math.min(Math.max(target.getLevel() + num, 1), 255));
                return;
            case 7:
                target.setSpeed(Math.min(Math.max(target.getSpeed() + num, 1), 255));
            default:
                return;
        }
        target.setHp(Math.min(Math.max(target.getHp() + num, 1), target.getMaxHp()));
    }

    public final void finishAction() {
        BattleEffect[] units;
        BattleCharacter target;
        int[] rewards;
        boolean flag = false;
        target = null;

        units = this.scene.allies;
        for (int i = 0; i < units.length; i++) {
            if (units[i].stats.getId() == this.groupTarget) {
                target = units[i].stats;
                flag = true;
            }
        }
        if (!flag) {
            return;
        }
        rewards = target.getHeldItem();
        if (rewards[0] != 0) {
            this.scene.inventory.addItem(rewards[0], 1);
        }
        target.setHeldItem(0, 0);
    }


    /**
     * Displays the message text in fixed-length chunks, advancing on key input.
     */
    public final void showMessage() {
        int len = chunkLength;
        if (this.messageText.length() == 0) {
            return;
        }

        int count = this.messageText.length() / len;
        if (this.messageText.length() % len != 0) {
            count++;
        }
        Vector lines = new Vector();
        for (int i = 0; i < count; ) {
            int start = i * len;
            if (i == count - 1) {
                lines.addElement(this.messageText.substring(start, this.messageText.length()));
            } else {
                lines.addElement(this.messageText.substring(start, start + len));
            }i++;
        }
        scrollMessage(lines);
    }


    private void scrollMessage(Vector lines) {
        Image waitFrame;
        boolean toggle = false;

        int pageIndex = 0;
        boolean done = false;


        int nX = SoundManager.messagePos[2] - 80;
        int nY = SoundManager.messagePos[3];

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
            this.scene.graphics.setColor(16777215);
            this.scene.graphics.drawString((String) lines.elementAt(pageIndex), nX, nY, 20);
            this.scene.graphics.drawImage(waitFrame, waitX, toggle ? waitY : waitY - 2, 17);
            this.scene.gameCanvas.flushScreen();

            if ((GameCanvas.pollKeyAction() == 256) || (GameCanvas.pollKeyAction() == 64)) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - startTime > 150L) {
                    startTime = currentTime;
                    pageIndex++;
                    if (pageIndex == lines.size()) {
                        done = true;
                    }
                }
            }

            toggle = !toggle;

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    public final void playSpriteAnimation() {

        TopLeftSprite anim;
        boolean finished = false;
        int iFrame = 0;
        Graphics g = this.scene.graphics;
        anim = null;


        anim = BattleActionController.createSprite(anim, "battle/", null, 0, 0);
        anim.setPosition(this.spriteX, this.spriteY);
        this.frameCount = anim.getFrameSequenceLength();

        refreshScreen();
        while (!finished) {
            refreshScreen();


            anim.paint(g);
            iFrame++;
            anim.nextFrame();
            if (iFrame == this.frameCount) finished = true;
            this.scene.gameCanvas.flushScreen();
            try {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    public final void shakeLayer() {
        int index = 0;

        boolean done = false;

        int x = this.scene.backdropSprite.getX();
        int y = this.scene.backdropSprite.getY();

        int w = this.scene.backdropSprite.getWidth();
        int h = this.scene.backdropSprite.getHeight();

        while (!done) {
            this.scene.graphics.setColor(0);
            this.scene.graphics.fillRect(x, y, w, h);

            if (index % 2 == 0) {

                this.scene.backdropSprite.move(this.moveStep, 0);
            } else {
                this.scene.backdropSprite.move(-this.moveStep, 0);
            }
            index++;
            if (index == this.moveFrames) {
                this.scene.backdropSprite.setPosition(x, y);
                done = true;
            }
            refreshScreen();
            this.scene.paintCommandBar();
            this.scene.gameCanvas.flushScreen();
            try {
                Thread.sleep(this.moveDelay);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }

        }
    }


    public final void replaceUnit() {
        int slot = 0;
        boolean found = false;
        for (int i = 0; i < this.scene.allies.length; i++) {
            if (this.scene.allies[i].stats.getId() == this.groupTarget) {
                slot = i;
                found = true;
                break;
            }
        }
        if (!found) {
            return;
        }
        (this.scene.allies[slot]).stats = null;
        (this.scene.allies[slot]).sprite = null;

        (this.scene.allies[slot]).stats = RPGMIDlet.instance.party.findHero(0);
        (this.scene.allies[slot]).action = 5;
        (this.scene.allies[slot]).refresh();
    }


    public final void applyTargetAction() {
        BattleEffect target = null;

        if (this.targetType == 0) {
            if (0 < this.scene.allyCount) {
                target = this.scene.allies[0];
            }
        } else if (this.targetType == 1) {
            if (0 < this.scene.monsterCount) {
                target = this.scene.enemies[0];
            }
        }
        if (target == null) {
            return;
        }
        byte origType = (target).action;
        int origValue = (target).actionId;
        int origIndex = (target).target;
        (target).action = this.actionType;
        switch (this.actionType) {
            case 0:
                (target).actionId = target.stats.getAttackSkill();
                if (this.targetType == 0) {
                    if (this.targetIndex == -1) {
                        (target).target = (SoundManager.random.nextInt() >>> 16) % this.scene.monsterCount;
                    } else {
                        (target).target = this.targetIndex;
                    }
                } else if (this.targetType == 1) {

                    if (this.targetIndex == -1) {
                        (target).target = (SoundManager.random.nextInt() >>> 16) % this.scene.allyCount;
                    } else {
                        (target).target = this.targetIndex;
                    }
                }
                break;
            case 1:
                (target).actionId = this.actionValue;

                Skill item;
                if (((item = new Skill(this.actionValue)).targetMode == 1) || (item.targetMode == 3)) {
                    if (this.targetIndex == -1) {
                        (target).target = (SoundManager.random.nextInt() >>> 16) % this.scene.allyCount;
                    } else {
                        (target).target = this.targetIndex;
                    }
                } else if (item.targetMode == 5) {

                    if (this.targetIndex == -1) {
                        (target).target = (SoundManager.random.nextInt() >>> 16) % this.scene.monsterCount;
                    } else {
                        (target).target = this.targetIndex;
                    }
                } else {
                    (target).target = this.targetIndex;
                }
        }
        if (this.swapTargets) {
            int[][] queue = BattleActionController.instance.turnOrder;
            int cursor = BattleActionController.instance.turnIndex;
            int index = 0;
            boolean flag = false;
            int[] entry;
            // move the target's pending entry to the cursor so it runs next
            for (int i = 0; i < queue.length; i++) {
                if ((queue[i][0] == (target).getSide()) && (queue[i][1] == 0)) {
                    index = i;
                    entry = queue[i];
                    queue[i] = queue[cursor];
                    queue[cursor] = entry;
                    flag = true;
                    break;
                }
            }
            if (flag) {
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

                entry = queue[cursor];
                queue[cursor] = queue[index];
                queue[index] = entry;


                (target).action = origType;
                (target).actionId = origValue;
                (target).target = origIndex;
            }
        }
    }


    public final void adjustTargetStat() {
        BattleCharacter hero;
        if ((hero = this.scene.enemies[this.slotIndex].stats) == null) {
            return;
        }
        int num = this.increase ? this.amount : -1 * this.amount;
        switch (this.mode) {
            case 0:
                hero.setMaxHp(Math.min(Math.max(hero.getMaxHp() + num, 1), 99999));
                return;
            case 1:
                hero.setAttack(Math.min(Math.max(hero.getAttack() + num, 1), 9999));
                return;
            case 2:
                hero.setSpeed(Math.min(Math.max(hero.getSpeed() + num, 1), 255));
                return;
            case 3:
                hero.setMagicPower(Math.min(Math.max(hero.getMagicPower() + num, 1), 255));
                return;
            case 4:
                hero.setCritRate(Math.min(Math.max(hero.getCritRate() + num, 1), 255));
                return;
            case 5:
                break;
            case 6:
                hero.setLevel(Math.min(Math.max(hero.getLevel() + num, 1), 255));
                return;
            case 7:
                hero.setSpeed(Math.min(Math.max(hero.getSpeed() + num, 1), 255));
                return;
            case 8:
                hero.setMaxMp(Math.min(Math.max(hero.getMaxMp() + num, 1), 9999));
                return;
            case 9:
                hero.setExp(Math.min(Math.max(hero.getExp() + num, 1), 9999));
            default:
                return;
        }
        hero.setHp(Math.min(Math.max(hero.getHp() + num, 1), hero.getMaxHp()));
    }

    public final void enableInput() {
        this.scene.battleAbort = true;
    }

    public final void disableInput() {
        this.scene.battleAbort = false;
    }

    private static int chunkLength = 8;


    private void refreshScreen() {
        this.scene.paintBackdrop();
        this.scene.paintAllies();
        this.scene.paintEnemies();
    }


    public final void markDone(boolean done) {
        this.active = false;
    }

    public final boolean isActive() {
        return this.active;
    }

}
