package app.battle;

import effects.Display;

import current.ActionData;
import current.BattleCharacter;
import current.Bits;
import current.ItemDb;
import current.RPGMIDlet;
import effects.SoundSettings;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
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
    private int spriteX = World.offsetX;
    private int spriteY = World.offsetY;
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

       BattleActionController.instance.fleeing = true;
    }
    public static void hideSecondLayer(int r) {
        if (1 < BattleActionController.instance.monsterCount) ((Layer) BattleActionController.instance.enemies[1].view).setVisible(false);
    }

    public final void adjustStatForAll() {
        int delta;
        delta = this.increase ? this.amount : -1 * this.amount;

        Combatant[] units = this.scene.allies;
        if (this.applyToAll) {
            for (int i = 0; i < units.length; i++) {
                this.adjustStat(units[i], delta);
                units[i].update();
            }
        } else {
            for (int i = 0; i < units.length; i++) {
                if (units[i].character.getGroupId() == this.groupTarget) {
                    this.adjustStat(units[i], delta);
                    units[i].update();
                }
            }
        }

        this.scene.dirty = true;
        this.scene.render();
        this.scene.screen.flush();

    }


    private void adjustStat(Combatant unit, int delta) {
        int hp = unit.character.getHp() + delta;

        if (unit.character.getHp() == 0) return;

        unit.character.setHp(hp > 0 ? hp : 1);
        unit.update();
    }

    public final void adjustStatForSlot() {
        int delta;

        delta = this.increase ? this.amount : -1 * this.amount;

        Combatant[] enemies = this.scene.enemies;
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

        Combatant[] allies = this.scene.allies;
        if (this.applyToAll) {
            for (int i = 0; i < allies.length; i++) {
                this.adjustSecondStat(allies[i], delta);
            }
        } else {
            for (int i = 0; i < allies.length; i++) {
                if (allies[i].character.getGroupId() == this.groupTarget) this.adjustSecondStat(allies[i], delta);
            }
        }

        this.scene.dirty = true;
        this.scene.render();
        this.scene.screen.flush();
    }


    private static void adjustSecondStat(Combatant unit, int delta) {
        int mp = unit.character.getMp() + delta;
        unit.character.setMp(mp);
        unit.refresh();
    }

    public final void adjustSecondStatForSlot() {

        int mp;

        mp = this.increase ? this.amount : -1 * this.amount;

        Combatant[] enemies = this.scene.enemies;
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
        Combatant[] allies = this.scene.allies;
        if (this.applyToAll) {
            for (int i = 0; i < allies.length; i++) {
                Bits.apply((allies[i].getQueue()), this.increase ? null : new int[]{this.frameValue},
                        this.increase ? new int[]{this.frameValue} : null);
            }
        } else {
            for (int i = 0; i < allies.length; i++) {
                if (allies[i].character.getGroupId() == this.groupTarget) {
                    Bits.apply((allies[i].getQueue()), this.increase ? null : new int[]{this.frameValue},
                            this.increase ? new int[]{this.frameValue} : null);
                }
            }
        }
    }

    public final void playEffectOnSlot() {
        Combatant[] enemies = this.scene.enemies;
        if (this.applyToAll) {
            for (int i = 0; i < enemies.length; i++) {
                Bits.apply((enemies[i].getQueue()), this.increase ? null : new int[]{this.frameValue},
                        this.increase ? new int[]{this.frameValue} : null);
            }
        } else {
            for (int i = 0; i < enemies.length; i++) {
                if (i == this.slotIndex) Bits.apply((enemies[i].getQueue()), this.increase ? null : new int[]{this.frameValue},
                        this.increase ? new int[]{this.frameValue} : null);
            }
        }
    }

    public final void resetAllTargets() {
        Combatant[] allies = this.scene.allies;
        if (this.applyToAll) {
            for (int i = 0; i < allies.length; i++) {
                allies[i].getQueue().removeAllElements();
                allies[i].character.setHp(allies[i].initialHp());
                allies[i].character.setMp(allies[i].initialMp());
                allies[i].update();
            }
        } else {
            for (int i = 0; i < allies.length; i++) {
                if (allies[i].character.getGroupId() == this.groupTarget) {
                    allies[i].getQueue().removeAllElements();
                    allies[i].character.setHp(allies[i].initialHp());
                    allies[i].character.setMp(allies[i].initialMp());
                    allies[i].update();
                }
            }
        }
    }


    public final void resetSlot() {
        Combatant[] enemies = this.scene.enemies;
        if (this.applyToAll) {
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].getQueue().removeAllElements();
                enemies[i].character.setHp(enemies[i].initialHp());
                enemies[i].character.setMp(enemies[i].initialMp());
                ((Layer) enemies[i].view).setVisible(true);
                enemies[i].update();
                this.scene.attackTable[i] = null;
            }
        } else {
            for (int i = 0; i < enemies.length; i++) {
                if (i == this.slotIndex) {
                    enemies[i].getQueue().removeAllElements();
                    enemies[i].character.setHp(enemies[i].initialHp());
                    enemies[i].character.setMp(enemies[i].initialMp());
                    ((Layer) enemies[i].view).setVisible(true);
                    enemies[i].update();
                    this.scene.attackTable[i] = null;
                }
            }
        }
    }


    public final void updateNameList() {
        BattleCharacter target = RPGMIDlet.game.world.getCharacter(this.groupTarget);
        if (target == null) {
            return;
        }
        Vector names = target.getNames();
        int i = 0;
        if (this.increase) {
            while (i < names.size()) {
                if (((String) names.elementAt(i)).equals(this.targetName)) return;
                i++;
            }
            target.getNames().addElement(this.targetName);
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
        this.scene.attackTable[this.slotIndex] = this.scene.loadMonsterPixels((this.scene.enemies[this.slotIndex].character).pixelsName, 0);

        ((Layer) this.scene.enemies[this.slotIndex].view).setVisible(false);

        boolean done = false;
        for (int count = 0; !done; ) {

            refreshScreen();
            this.scene.graphics.drawRGB(this.scene.attackTable[this.slotIndex], 0, ((Layer) this.scene.enemies[this.slotIndex].view).getWidth(),
                    ((Layer) this.scene.enemies[this.slotIndex].view).getX(), ((Layer) this.scene.enemies[this.slotIndex].view).getY(),
                    ((Layer) this.scene.enemies[this.slotIndex].view).getWidth(),
                    ((Layer) this.scene.enemies[this.slotIndex].view).getHeight(), true);

            this.scene.screen.flush();

            count++;

            this.scene.attackTable[this.slotIndex] = BattleActionController.fadeAlpha(this.scene.attackTable[this.slotIndex], 25);

            if (count == 10) {

                this.scene.enemies[this.slotIndex].character = BattleActionController.loadMonsterData(this.battlePhase, this.scene.enemies[this.slotIndex]);


                ((Layer) this.scene.enemies[this.slotIndex].view).getWidth();
                int y1 = this.scene.enemies[this.slotIndex].getTop();
                int baseline = y1 + ((Layer) this.scene.enemies[this.slotIndex].view).getHeight();


                this.scene.enemies[this.slotIndex].view = null;
                this.scene.enemies[this.slotIndex].update();


                for (int i = 0; i < this.scene.attackTable.length; i++) {
                    this.scene.attackTable[i] = null;
                }


                // keep the new sprite standing on the old one's baseline
                int xPos = this.scene.enemies[this.slotIndex].getX();
                int adjustedTop = baseline - ((Layer) this.scene.enemies[this.slotIndex].view).getHeight();
                this.scene.enemies[this.slotIndex].setY(adjustedTop);
                ((Layer) this.scene.enemies[this.slotIndex].view).setPosition(xPos, adjustedTop);


                int[] offset = this.scene.enemies[this.slotIndex].getBounds();
                offset[0] = offset[0] + World.offsetX;
                offset[1] = offset[1] + World.offsetY;
                offset[2] = offset[2] + World.offsetX;
                offset[3] = offset[3] + World.offsetY;
                this.scene.enemies[this.slotIndex].setBounds(offset);


                this.scene.enemies[this.slotIndex].view.paint(this.scene.graphics);
                this.scene.screen.flush();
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

        if ((this.slotIndex < this.scene.monsterCount) && (!((Layer) this.scene.enemies[this.slotIndex].view).isVisible())) {

            int paintedHalf;

            this.scene.enemies[this.slotIndex].character.setHp(this.scene.enemies[this.slotIndex].character.getMaxHp());
            this.scene.enemies[this.slotIndex].update();

            ((Layer) this.scene.enemies[this.slotIndex].view).setVisible(true);

            int w = ((Layer) this.scene.enemies[this.slotIndex].view).getWidth();
            int h = ((Layer) this.scene.enemies[this.slotIndex].view).getHeight();

            int top = h / 2;

            int x = ((Layer) this.scene.enemies[this.slotIndex].view).getX();
            int y = ((Layer) this.scene.enemies[this.slotIndex].view).getY();


            this.scene.screen.flush();

            for (j = 0; j < top; ) {

                curTime = System.currentTimeMillis();

                this.scene.enemies[this.slotIndex].view.paint(g);

                paintedHalf = j << 1;
                this.scene.screen.flush(x, y, w, paintedHalf);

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
        this.scene.endRequested = true;
        this.scene.stopBattle();
    }


    public final void playBattleMusic() {
        if (!SoundSettings.enabled) {
            return;
        }
        int soundLev;
        soundLev = SoundSettings.getVolume();
        VolumeControl control = null;
        InputStream is;
        boolean stopMusic = false;
        boolean dimMusic = false;
        boolean crescMusic = false;
        System.out.println("stopMusic = " + stopMusic);
        System.out.println("dimMusic = " + dimMusic);
        System.out.println("crescMusic = " + crescMusic);
        System.out.println("SystemSetCanvas.getVolume() = " + SoundSettings.getVolume());

        if (this.scene.bgm.getState() == this.scene.bgm.STARTED) {
            try {
                this.scene.bgm.stop();
                this.scene.bgm.close();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
        try {

            is = getClass().getResourceAsStream(new StringBuffer().append("/voice/battle/music/").append((String) null).toString());
            this.scene.bgm = Manager.createPlayer(is, "audio/midi");
            this.scene.bgm.prefetch();
            this.scene.bgm.setLoopCount(-1);
            control = (VolumeControl) ((Controllable)this.scene.bgm).getControl("VolumeControl");
            control.setLevel(0);
            this.scene.bgm.start();
        } catch (Exception e) {
            System.err.println(new StringBuffer().append("load music No.").append((String) null).append("fail").toString());
            e.printStackTrace();
        }
        if (control != null) {
            control.setLevel(soundLev);
        }
    }


    public final void reloadBattleSprite() {

        int iX = ((Layer) this.scene.backdropSprite).getX();
        int iY = ((Layer) this.scene.backdropSprite).getY();

        this.scene.backdropSprite = null;
        this.scene.backdropSprite = BattleActionController.createSprite(this.scene.backdropSprite, "battle/", null, 0, 0);

        ((Layer) this.scene.backdropSprite).setPosition(iX, iY);

        refreshScreen();
        this.scene.screen.flush();
    }

    public final void applyStatChange() {
        BattleCharacter target;

        int i = 0;

        target = null;

        Vector party = RPGMIDlet.game.world.characters;
        while (i < party.size()) {
            if (((BattleCharacter) party.elementAt(i)).getGroupId() == this.groupTarget) {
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
                target.setStrength(Math.min(Math.max(target.getStrength() + num, 1), 9999));
                return;
            case 2:
                target.setAgility(Math.min(Math.max(target.getAgility() + num, 1), 255));
                return;
            case 3:
                target.setIntellect(Math.min(Math.max(target.getIntellect() + num, 1), 255));
                return;
            case 4:
                target.setLuck(Math.min(Math.max(target.getLuck() + num, 1), 255));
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
        target.setStatus(Math.min(Math.max(target.getStatus() + num, 1), 255));
    }

    public final void finishAction() {
        Combatant[] units;
        BattleCharacter target;
        int[] rewards;
        boolean flag = false;
        target = null;

        units = this.scene.allies;
        for (int i = 0; i < units.length; i++) {
            if (units[i].character.getGroupId() == this.groupTarget) {
                target = units[i].character;
                flag = true;
            }
        }
        if (!flag) {
            return;
        }
        rewards = target.getRewards();
        if (rewards[0] != 0) {
            this.scene.inventory.add(rewards[0], 1);
        }
        target.reset(0, 0);
    }


    /**
     * Displays the message text in fixed-length chunks, advancing on key input.
     */
    public final void showMessage() {
        int len = chunkLength;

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


        int nX = World.layout[4];
        int nY = World.layout[5];

        int waitX = World.layout[6];
        int waitY = World.layout[7];

        waitFrame = null;
        try {
            waitFrame = Image.createImage("/images/current/speakwait.png");
        } catch (Exception e) {
            System.err.println("err!!");
            e.printStackTrace();
        }

        long startTime = System.currentTimeMillis();


        while (!done) {

            scene.paintNameBox();
            this.scene.graphics.setColor(16777215);
            this.scene.graphics.drawString((String) lines.elementAt(pageIndex), nX, nY, 20);
            this.scene.graphics.drawImage(waitFrame, waitX, toggle ? waitY : waitY - 2, 17);
            this.scene.screen.flush();

            if ((Display.getKeys() == 256) || (Display.getKeys() == 64)) {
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

        Sprite anim;
        boolean finished = false;
        int iFrame = 0;
        Graphics g = this.scene.graphics;
        anim = null;


        anim = BattleActionController.createSprite(anim, "battle/", null, 0, 0);
        anim.setPosition(this.spriteX, this.spriteY);

        refreshScreen();
        while (!finished) {
            refreshScreen();


            anim.paint(g);
            iFrame++;
            anim.nextFrame();
            if (iFrame == this.frameCount) finished = true;
            this.scene.screen.flush();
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

        int x = ((Layer) this.scene.backdropSprite).getX();
        int y = ((Layer) this.scene.backdropSprite).getY();

        int w = ((Layer) this.scene.backdropSprite).getWidth();
        int h = ((Layer) this.scene.backdropSprite).getHeight();

        while (!done) {
            this.scene.graphics.setColor(0);
            this.scene.graphics.fillRect(x, y, w, h);

            if (index % 2 == 0) {

                ((Layer) this.scene.backdropSprite).move(this.moveStep, 0);
            } else {
                ((Layer) this.scene.backdropSprite).move(-this.moveStep, 0);
            }
            index++;
            if (index == this.moveFrames) {
                ((Layer) this.scene.backdropSprite).setPosition(x, y);
                done = true;
            }
            refreshScreen();
            this.scene.paintHeader();
            this.scene.screen.flush();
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
            if (this.scene.allies[i].character.getGroupId() == this.groupTarget) {
                slot = i;
                found = true;
                break;
            }
        }
        if (!found) {
            return;
        }
        (this.scene.allies[slot]).character = null;
        (this.scene.allies[slot]).view = null;

        (this.scene.allies[slot]).character = RPGMIDlet.game.world.getCharacter(0);
        (this.scene.allies[slot]).actionType = 5;
        (this.scene.allies[slot]).update();
    }


    public final void applyTargetAction() {
        Combatant target = null;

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
        byte origType = (target).actionType;
        int origValue = (target).actionValue;
        int origIndex = (target).targetIndex;
        (target).actionType = this.actionType;
        switch (this.actionType) {
            case 0:
                (target).actionValue = target.character.getDefaultSkill();
                if (this.targetType == 0) {
                    if (this.targetIndex == -1) {
                        (target).targetIndex = (World.random.nextInt() >>> 16) % this.scene.monsterCount;
                    } else {
                        (target).targetIndex = this.targetIndex;
                    }
                } else if (this.targetType == 1) {

                    if (this.targetIndex == -1) {
                        (target).targetIndex = (World.random.nextInt() >>> 16) % this.scene.allyCount;
                    } else {
                        (target).targetIndex = this.targetIndex;
                    }
                }
                break;
            case 1:
                (target).actionValue = this.actionValue;

                ItemDb.load();
                ActionData item;
                if (((item = ItemDb.get(this.actionValue)).type == 1) || (item.type == 3)) {
                    if (this.targetIndex == -1) {
                        (target).targetIndex = (World.random.nextInt() >>> 16) % this.scene.allyCount;
                    } else {
                        (target).targetIndex = this.targetIndex;
                    }
                } else if (item.type == 5) {

                    if (this.targetIndex == -1) {
                        (target).targetIndex = (World.random.nextInt() >>> 16) % this.scene.monsterCount;
                    } else {
                        (target).targetIndex = this.targetIndex;
                    }
                } else {
                    (target).targetIndex = this.targetIndex;
                }
        }
        if (this.swapTargets) {
            int[][] queue = BattleActionController.instance.actionQueue;
            int cursor = BattleActionController.instance.cursor;
            int index = 0;
            boolean flag = false;
            int[] entry;
            // move the target's pending entry to the cursor so it runs next
            for (int i = 0; i < queue.length; i++) {
                if ((queue[i][0] == (target).getId()) && (queue[i][1] == 0)) {
                    index = i;
                    entry = queue[i];
                    queue[i] = queue[cursor];
                    queue[cursor] = entry;
                    flag = true;
                    break;
                }
            }
            if (flag) {
                this.scene.menuState = 0;

                boolean finished = false;
                while (!finished) {
                    this.scene.updateState();
                    this.scene.render();
                    this.scene.screen.flush();


                    if (this.scene.menuState == 3) {
                        System.out.println("over go event ");
                        this.scene.menuState = 4;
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

                this.scene.menuState = 4;

                entry = queue[cursor];
                queue[cursor] = queue[index];
                queue[index] = entry;


                (target).actionType = origType;
                (target).actionValue = origValue;
                (target).targetIndex = origIndex;
            }
        }
    }


    public final void adjustTargetStat() {
        BattleCharacter hero;
        if ((hero = this.scene.enemies[this.slotIndex].character) == null) {
            return;
        }
        int num = this.increase ? this.amount : -1 * this.amount;
        switch (this.mode) {
            case 0:
                hero.setMaxHp(Math.min(Math.max(hero.getMaxHp() + num, 1), 99999));
                return;
            case 1:
                hero.setStrength(Math.min(Math.max(hero.getStrength() + num, 1), 9999));
                return;
            case 2:
                hero.setAgility(Math.min(Math.max(hero.getAgility() + num, 1), 255));
                return;
            case 3:
                hero.setIntellect(Math.min(Math.max(hero.getIntellect() + num, 1), 255));
                return;
            case 4:
                hero.setLuck(Math.min(Math.max(hero.getLuck() + num, 1), 255));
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
        hero.setStatus(Math.min(Math.max(hero.getStatus() + num, 1), 255));
    }

    public final void enableInput() {
        this.scene.stopRequested = true;
    }

    public final void disableInput() {
        this.scene.stopRequested = false;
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
