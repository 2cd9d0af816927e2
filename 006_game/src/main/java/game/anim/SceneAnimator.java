package game.anim;

import app.game.TitleScreen;
import battle.BattleEffect;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SceneAnimator {

    public static int[][] frameTable = null;

    private static int mode;
    private static int AniX;
    private static int AniY;
    private static int dStartX[] = new int[6];
    private static int dStartY[] = new int[6];

    public static SceneAnimator create() {
        return new SceneAnimator();
    }

    public final void loadData(int no) {
        System.out.println("load no = " + no);
        frameTable = null;
        DataInputStream stream;
        final int Z3 = 1705009;
        if (no != Z3) {
            InputStream inputStream = getClass().getResourceAsStream("/text/" + no);
            if (inputStream == null) {
                return;
            }
            stream = new DataInputStream(inputStream);
        } else {
            mode = 0;
            return;
        }
        try {
            // Header: line count and playback mode; lines follow from the last to the first.
            int linecount = stream.readShort();
            frameTable = new int[linecount + 1][];
            mode = stream.readShort();
            for (int i = linecount; i > 0; i--) {
                int linesize = stream.readShort();
                if (linesize > 0) {
                    frameTable[i] = new int[linesize];
                    for (int j = 0; j < linesize; j++) {
                        frameTable[i][j] = stream.readShort();
                    }
                }
            }
            stream.close();
        } catch (IOException e) {
            System.err.println("err no = " + no);
            e.printStackTrace();
        }
    }

    public final void drawScene(Graphics g, int action, int counter, int actor, int enemy, BattleEffect[] bbody, BattleEffect[] ehp,
            Sprite effect, Sprite SunShow, int[][] bTorso, boolean[] enemyDie) {

        Sprite body, Cover;
        BattleEffect statbar;
        BattleEffect ButtlePoint;
        int[] Torso;
        boolean die;
        final int Z3 = 1705009;

        if (action != Z3 && frameTable[counter] == null) {
            System.out.println("null counter = " + counter);
            return;
        }
        switch (mode) {

            case 0:
                body = bbody[actor].sprite;
                statbar = bbody[actor];
                Cover = ehp[enemy].sprite;
                ButtlePoint = ehp[enemy];
                Torso = bTorso[enemy];
                die = enemyDie[0];
                if (action == Z3) {
                    // Built-in sequence that does not come from a data file.
                    switch (counter) {
                        case 1:
                            body.setVisible(true);
                            break;
                        case 2:
                            if (die)
                                Cover.move(1, 0);
                            AniMove(0.9, Cover, body, 3);
                            effect.setPosition(AniX, AniY);
                            effect.paint(g);
                            break;
                        case 3:
                            if (die)
                                Cover.move(1, 0);
                            AniMove(0.7, Cover, body, 3);
                            effect.setPosition(AniX, AniY);
                            effect.paint(g);
                            break;
                        case 4:
                            if (die)
                                Cover.move(1, 0);
                            AniMove(0.5, Cover, body, 3);
                            effect.setPosition(AniX, AniY);
                            effect.paint(g);
                            break;
                        case 5:
                            if (die)
                                Cover.move(1, 0);
                            AniMove(0.3, Cover, body, 3);
                            effect.setPosition(AniX, AniY);
                            effect.paint(g);
                            break;
                        case 6:
                            if (die)
                                Cover.move(1, 0);
                            AniMove(0.1, Cover, body, 3);
                            effect.setPosition(AniX, AniY);
                            effect.paint(g);
                            break;
                        case 7:
                            if (die)
                                Cover.move(1, 0);
                            effect.paint(g);
                            break;
                        case 8:
                            if (die) {
                                g.drawRGB(Torso, 0, Cover.getWidth(), Cover.getX(), Cover.getY(), Cover.getWidth(),
                                        Cover.getHeight(), true);
                                Cover.move(-4, 0);
                            }
                            effect.nextFrame();
                            SunShow.paint(g);
                            SunShow.nextFrame();
                            effect.paint(g);
                            break;
                        case 9:
                            SunShow.paint(g);
                            SunShow.nextFrame();
                            effect.paint(g);
                            break;
                        case 10:
                            if (die) {
                                g.drawRGB(Torso, 0, Cover.getWidth(), Cover.getX(), Cover.getY(), Cover.getWidth(),
                                        Cover.getHeight(), true);
                                Cover.move(-2, 0);
                            }
                            effect.nextFrame();
                            SunShow.paint(g);
                            SunShow.nextFrame();
                            effect.paint(g);
                            break;
                        case 11:
                            SunShow.paint(g);
                            SunShow.nextFrame();
                            effect.paint(g);
                            break;
                        case 12:
                            if (die) {
                                g.drawRGB(Torso, 0, Cover.getWidth(), Cover.getX(), Cover.getY(), Cover.getWidth(),
                                        Cover.getHeight(), true);
                            }
                            effect.nextFrame();
                            SunShow.paint(g);
                            SunShow.nextFrame();
                            effect.paint(g);
                            break;
                        case 13:
                            if (die) {
                                g.drawRGB(Torso, 0, Cover.getWidth(), Cover.getX(), Cover.getY(), Cover.getWidth(),
                                        Cover.getHeight(), true);
                            }
                            SunShow.paint(g);
                            SunShow.nextFrame();
                            effect.paint(g);
                            break;
                        case 14:
                            effect.nextFrame();
                            SunShow.paint(g);
                            SunShow.nextFrame();
                            effect.paint(g);
                            break;
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                            AniMove((counter - 15) / 10.0, Cover, body, 1);
                            effect.setPosition(AniX, AniY);
                            effect.paint(g);
                            break;
                        case 25:
                            body.setVisible(false);
                            SunShow.setFrameSequence(new int[]{0, 0, 0, 1, 1, 2, 3});
                            DirectMove(statbar, ButtlePoint);
                            SunShow.setPosition(AniX, AniY);
                            effect.setFrameSequence(new int[]{0, 1, 2, 3, 4});
                            effect.setPosition(body.getX(), body.getY());
                            break;
                        default:
                            break;
                    }
                } else {
                    runOps(g, counter, body, effect, statbar, Cover, ButtlePoint, SunShow, Torso, die);
                }
                break;

            case 1:
                runOps(g, counter, bbody[actor].sprite, effect, bbody[actor], ehp, SunShow, bTorso, enemyDie);
                break;

            case 2:
                runOps(g, counter, bbody[actor].sprite, effect, bbody[actor], bbody[enemy], SunShow);
                break;

            case 3:
                runOps(g, counter, bbody[actor].sprite, effect, bbody[actor], bbody, SunShow);
                break;

            case 4:
                runOps(g, counter, bbody[actor].sprite, effect, ehp[enemy].sprite, SunShow, bTorso[enemy],
                        enemyDie[0]);
                break;

            case 5:
                runOps(g, counter, bbody[actor].sprite, effect, ehp, SunShow, bTorso, enemyDie);
                break;

            case 6:
                runOps(g, counter, bbody[actor].sprite, effect, SunShow);
                break;

            case 7:
                runMoveOps(g, counter, bbody[actor].sprite, effect, SunShow);
                break;

            default:
                break;
        }
    }

    private void runOps(Graphics g, int no, Sprite tobody, Sprite Eff, BattleEffect statbar, BattleEffect Cover, Sprite SunShow) {
        for (int i = 0; i < frameTable[no].length; i++) {
            if (frameTable == null) {
                break;
            }
            switch (frameTable[no][i]) {
                case 1:
                    DirectMove(statbar, Cover);
                    if (Eff != null)
                        Eff.setPosition(tobody.getX(), tobody.getY());
                    System.out.println("inti H to H");
                    break;
                case 2:
                    tobody.setVisible(frameTable[no][i + 1] == 0 ? false : true);
                    i++;
                    tobody.paint(g);
                    break;
                case 3:
                    Eff.setFrame(frameTable[no][i + 1]);
                    i++;
                    break;
                case 4:
                    Eff.paint(g);
                    break;
                case 5:
                    display(g, SunShow, frameTable[no][i + 1], AniX, AniY);
                    i++;
                    break;
                case 13:
                    SunShow.setPosition(AniX, AniY);
                    break;
                default:
                    break;
            }
        }
    }

    private void runOps(Graphics g, int no, Sprite tobody, Sprite Eff, BattleEffect statbar, BattleEffect[] Cover, Sprite SunShow) {
        for (int i = 0; i < frameTable[no].length; i++) {
            switch (frameTable[no][i]) {
                case 1:
                    allPosition(statbar, Cover);
                    if (Eff != null)
                        Eff.setPosition(tobody.getX(), tobody.getY());
                    break;
                case 2:
                    tobody.setVisible(frameTable[no][i + 1] == 0 ? false : true);
                    i++;
                    tobody.paint(g);
                    break;
                case 3:
                    Eff.setFrame(frameTable[no][i + 1]);
                    i++;
                    break;
                case 4:
                    Eff.paint(g);
                    break;
                case 5:
                    display(g, SunShow, frameTable[no][i + 1], AniX, AniY);
                    i++;
                    break;
                case 6:
                    runEach(g, Cover, SunShow, frameTable[no][i + 1]);
                    i++;
                    break;
                case 13:
                    SunShow.setPosition(AniX, AniY);
                    break;
                default:
                    break;
            }
        }
    }

    private void runOps(Graphics g, int no, Sprite tobody, Sprite Eff, BattleEffect statbar, Sprite Cover, BattleEffect hp,
            Sprite SunShow, int[] Torso, boolean die) {
        for (int i = 0; i < frameTable[no].length; i++) {
            switch (frameTable[no][i]) {
                case 1:
                    DirectMove(statbar, hp);
                    if (Eff != null)
                        Eff.setPosition(tobody.getX(), tobody.getY());
                    break;
                case 2:
                    tobody.setVisible(frameTable[no][i + 1] == 0 ? false : true);
                    i++;
                    tobody.paint(g);
                    break;
                case 3:
                    Eff.setFrame(frameTable[no][i + 1]);
                    i++;
                    break;
                case 4:
                    Eff.paint(g);
                    break;
                case 5:
                    display(g, SunShow, frameTable[no][i + 1], AniX, AniY);
                    i++;
                    break;
                case 7:
                    animationLoop(g, die, Torso, Cover, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 8:
                    animationLoop(g, die, null, Cover, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 13:
                    SunShow.setPosition(AniX, AniY);
                    break;
                default:
                    break;
            }
        }
    }

    private void runOps(Graphics g, int no, Sprite tobody, Sprite Eff, BattleEffect statbar, BattleEffect[] Cover, Sprite SunShow,
            int[][] Torso, boolean[] die) {
        for (int i = 0; i < frameTable[no].length; i++) {
            switch (frameTable[no][i]) {
                case 1:
                    allPosition(statbar, Cover);
                    if (Eff != null)
                        Eff.setPosition(tobody.getX(), tobody.getY());
                    break;
                case 2:
                    tobody.setVisible(frameTable[no][i + 1] == 0 ? false : true);
                    i++;
                    tobody.paint(g);
                    break;
                case 3:
                    Eff.setFrame(frameTable[no][i + 1]);
                    i++;
                    break;
                case 4:
                    Eff.paint(g);
                    break;
                case 6:
                    runEach(g, Cover, SunShow, frameTable[no][i + 1]);
                    i++;
                    break;
                case 9:
                    animationLoopAll(g, Cover, die, Torso, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 10:
                    animationLoopAll(g, Cover, die, null, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 13:
                    SunShow.setPosition(AniX, AniY);
                    break;
                default:
                    break;
            }
        }
    }

    private void runOps(Graphics g, int no, Sprite tobody, Sprite Eff, Sprite SunShow) {
        for (int i = 0; i < frameTable[no].length; i++) {
            if (frameTable == null) {
                break;
            }
            switch (frameTable[no][i]) {
                case 1:
                    if (Eff != null)
                        Eff.setPosition(tobody.getX(), tobody.getY());
                    break;
                case 2:
                    tobody.setVisible(frameTable[no][i + 1] == 0 ? false : true);
                    i++;
                    tobody.paint(g);
                    break;
                case 3:
                    Eff.setFrame(frameTable[no][i + 1]);
                    i++;
                    break;
                case 4:
                    Eff.paint(g);
                    break;
                case 5:
                    display(g, SunShow, frameTable[no][i + 1], AniX, AniY);
                    i++;
                    break;
                case 12:
                    AniX = frameTable[no][i + 1] + TitleScreen.offsetX;
                    AniY = frameTable[no][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    SunShow.setPosition(AniX, AniY);
                    break;
                default:
                    break;
            }
        }
    }

    private void runMoveOps(Graphics g, int no, Sprite tobody, Sprite Eff, Sprite SunShow) {
        for (int i = 0; i < frameTable[no].length; i++) {
            if (frameTable == null) {
                break;
            }
            switch (frameTable[no][i]) {
                case 1:
                    if (Eff != null)
                        Eff.setPosition(tobody.getX(), tobody.getY());
                    break;
                case 2:
                    tobody.setVisible(frameTable[no][i + 1] == 0 ? false : true);
                    i++;
                    tobody.paint(g);
                    break;
                case 3:
                    Eff.setFrame(frameTable[no][i + 1]);
                    i++;
                    break;
                case 4:
                    Eff.paint(g);
                    break;
                case 5:
                    display(g, SunShow, frameTable[no][i + 1], AniX, AniY);
                    i++;
                    break;
                case 12:
                    AniX = frameTable[no][i + 1] + TitleScreen.offsetX;
                    AniY = frameTable[no][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    SunShow.setPosition(AniX, AniY);
                    break;
                default:
                    break;
            }
        }
    }

    private void runOps(Graphics g, int no, Sprite tobody, Sprite Eff, Sprite Cover, Sprite SunShow, int[] Torso,
            boolean die) {
        for (int i = 0; i < frameTable[no].length; i++) {
            if (frameTable == null) {
                break;
            }
            switch (frameTable[no][i]) {
                case 1:
                    if (Eff != null)
                        Eff.setPosition(tobody.getX(), tobody.getY());
                    break;
                case 2:
                    tobody.setVisible(frameTable[no][i + 1] == 0 ? false : true);
                    i++;
                    tobody.paint(g);
                    break;
                case 3:
                    Eff.setFrame(frameTable[no][i + 1]);
                    i++;
                    break;
                case 4:
                    Eff.paint(g);
                    break;
                case 5:
                    display(g, SunShow, frameTable[no][i + 1], AniX, AniY);
                    i++;
                    break;
                case 7:
                    animationLoop(g, die, Torso, Cover, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 8:
                    animationLoop(g, die, null, Cover, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 12:
                    AniX = frameTable[no][i + 1] + TitleScreen.offsetX;
                    AniY = frameTable[no][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    SunShow.setPosition(AniX, AniY);
                    break;
                default:
                    break;
            }
        }
    }

    private void runOps(Graphics g, int no, Sprite tobody, Sprite Eff, BattleEffect[] Cover, Sprite SunShow, int[][] Torso,
            boolean[] die) {
        for (int i = 0; i < frameTable[no].length; i++) {
            if (frameTable == null) {
                break;
            }
            switch (frameTable[no][i]) {
                case 1:
                    if (Eff != null)
                        Eff.setPosition(tobody.getX(), tobody.getY());
                    break;
                case 2:
                    tobody.setVisible(frameTable[no][i + 1] == 0 ? false : true);
                    i++;
                    tobody.paint(g);
                    break;
                case 3:
                    Eff.setFrame(frameTable[no][i + 1]);
                    i++;
                    break;
                case 4:
                    Eff.paint(g);
                    break;
                case 5:
                    display(g, SunShow, frameTable[no][i + 1], AniX, AniY);
                    i++;
                    break;
                case 9:
                    animationLoopAll(g, Cover, die, Torso, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 10:
                    animationLoopAll(g, Cover, die, null, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 12:
                    AniX = frameTable[no][i + 1] + TitleScreen.offsetX;
                    AniY = frameTable[no][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    SunShow.setPosition(AniX, AniY);
                    break;
                default:
                    break;
            }
        }
    }

    // Places AniX/AniY on a curve from the mover towards the target; t runs from 1 down to 0.
    private static void AniMove(double t, Sprite AniPlayers, Sprite Eff, int count) {

        int X1 = AniPlayers.getX()
                + ((AniPlayers.getWidth() << 1) / 3);
        int Y1 = AniPlayers.getY() + AniPlayers.getHeight()
                - Eff.getHeight();

        int X2 = X1 + Eff.getX();
        int Y2 = (AniPlayers.getY() + Eff.getY()) / 10;

        AniX = (int) ((1.0 - t) * (1.0 - t) * X1 + t * t * Eff.getX() + t
                * (1.0 - t) * X2);
        AniY = (int) ((1.0 - t) * (1.0 - t) * Y1 + t * t * Eff.getY() - t
                * (1.0 - t) * Y2 / count);

    }

    // Anchors AniX/AniY at the target's attach point for the point actor's kind.
    private static void DirectMove(BattleEffect point, BattleEffect target) {

        AniX = target.getBaseX() + target.getBound(point.getEffectType() << 1)
                - point.getEffectOffset(0);
        AniY = target.getBaseY() + target.getBound((point.getEffectType() << 1) + 1)
                - point.getEffectOffset(1);
    }

    private static void allPosition(BattleEffect point, BattleEffect[] target) {
        int i;
        for (i = 0; i < target.length; i++) {
            dStartX[i] = target[i].getBaseX()
                    + target[i].getBound(point.getEffectType() << 1)
                    - point.getEffectOffset(0);
            dStartY[i] = target[i].getBaseY()
                    + target[i].getBound((point.getEffectType() << 1) + 1)
                    - point.getEffectOffset(1);
        }
    }

    private static void animationLoop(Graphics g, boolean die, int[] Torso, Sprite AniPlayers, int dx, int dy) {
        if (die) {
            AniPlayers.move(dx, dy);
            if (Torso != null) {
                g.drawRGB(Torso, 0, AniPlayers.getWidth(), AniPlayers.getX(), AniPlayers.getY(),
                        AniPlayers.getWidth(), AniPlayers.getHeight(), true);
            }
        }
    }

    private void animationLoopAll(Graphics g, BattleEffect[] Target, boolean[] die, int[][] Torso, int dx, int dy) {
        if (Torso == null) {
            for (int i = 0; i < Target.length; i++) {
                if (Target[i].sprite.isVisible()) {
                    animationLoop(g, die[i], null, Target[i].sprite, dx, dy);
                }
            }
            return;
        }
        for (int i = 0; i < Target.length; i++) {
            if (Target[i].sprite.isVisible()) {
                animationLoop(g, die[i], Torso[i], Target[i].sprite, dx, dy);
            }
        }
    }

    private static void display(Graphics g, Sprite Aniplay, int frame,
            int x, int y) {
        {
            Aniplay.setFrame(frame);
            Aniplay.setPosition(x, y);
            Aniplay.paint(g);
        }
    }

    private void runEach(Graphics g, BattleEffect[] Target, Sprite Eff, int frame) {

        for (int i = 0; i < Target.length; i++) {
            if (Target[i].getSide() == 0 || Target[i].sprite.isVisible()) {
                display(g, Eff, frame, dStartX[i], dStartY[i]);
            }
        }
    }

    public final void drawSequence(Graphics g, int no, int attacker, int defender, BattleEffect[] body,
            BattleEffect[] ehp, Sprite[] sBody, Sprite Eff, int[][] bTorso, boolean[] enemyDie) {

        if (frameTable != null && no > 0 && frameTable[no] != null) {
            switch (mode) {
                case 16:
                    runOps(g, no, ehp[attacker].sprite, ehp[attacker], body[defender].sprite, body[defender],
                            sBody[0], Eff, enemyDie[0], bTorso[attacker]);
                    break;

                case 17:
                    runOps(g, no, ehp[attacker].sprite, ehp[attacker], body, sBody, Eff, enemyDie,
                            bTorso[attacker]);
                    break;

                case 18:
                    runOps(g, no, ehp[attacker].sprite, ehp[attacker], ehp[defender], Eff, bTorso[attacker]);
                    break;

                case 19:
                    runOps(g, no, ehp[attacker].sprite, ehp[attacker], ehp, Eff, bTorso[attacker]);
                    break;

                case 20:
                    runOps(g, no, ehp[attacker].sprite, body[defender].sprite, sBody[0], Eff, enemyDie[0],
                            bTorso[attacker]);
                    break;

                case 21:
                    runOps(g, no, ehp[attacker].sprite, body, sBody, Eff, enemyDie, bTorso[attacker]);
                    break;

                case 22:
                    runOps(g, no, ehp[attacker].sprite, Eff, bTorso[attacker]);
                    break;

                case 23:
                    runMoveOps(g, no, ehp[attacker].sprite, Eff, bTorso[attacker]);
                    break;

                default:
                    break;
            }
        } else {
            System.out.println("null counter = " + no);
            return;
        }
    }

    private void runOps(Graphics g, int no, Sprite Move, BattleEffect hero, Sprite tobody, BattleEffect atbody, Sprite SunShow,
            Sprite effect, boolean die, int[] Torso) {
        for (int i = 0; i < frameTable[no].length; i++) {
            if (frameTable == null) {
                break;
            }
            switch (frameTable[no][i]) {
                case 1:
                    DirectMove(hero, atbody);
                    break;
                case 5:
                    display(g, effect, frameTable[no][i + 1], AniX, AniY);
                    i++;
                    break;
                case 12:
                    AniX = frameTable[no][i + 1] + TitleScreen.offsetX;
                    AniY = frameTable[no][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(AniX, AniY);
                    break;
                case 15:
                    Move.move(frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 16:
                    animationLoop(g, true, Torso, Move, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 17:
                    show(g, tobody, die, frameTable[no][i + 1] != 0);
                    i++;
                    break;
                case 19:
                    SunShow.setPosition(tobody.getX(), tobody.getY());
                    break;
                case 21:
                    setFrameIf(g, SunShow, die, frameTable[no][i + 1]);
                    i++;
                    break;
                default:
                    break;
            }
        }
    }

    private void runOps(Graphics g, int no, Sprite Move, BattleEffect hero, BattleEffect[] source, Sprite[] SunShow, Sprite effect,
            boolean[] die, int[] Torso) {
        for (int i = 0; i < frameTable[no].length; i++) {
            if (frameTable == null) {
                break;
            }
            switch (frameTable[no][i]) {
                case 1:
                    allPosition(hero, source);
                    break;
                case 6:
                    runEach(g, source, effect, frameTable[no][i + 1]);
                    i++;
                    break;
                case 12:
                    AniX = frameTable[no][i + 1] + TitleScreen.offsetX;
                    AniY = frameTable[no][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(AniX, AniY);
                    break;
                case 15:
                    Move.move(frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 16:
                    animationLoop(g, true, Torso, Move, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 18:
                    showAll(g, source, die, frameTable[no][i + 1] != 0);
                    i++;
                    break;
                case 20:
                    for (int j = 0; j < source.length; j++) {
                        SunShow[j].setPosition(source[j].sprite.getX(), source[j].sprite.getY());
                    }
                    break;
                case 22:
                    setFrameAll(g, source, SunShow, die, frameTable[no][i + 1]);
                    i++;
                    break;
                default:
                    break;
            }
        }
    }

    private void runOps(Graphics g, int no, Sprite Move, BattleEffect hero, BattleEffect atbody, Sprite effect, int[] Torso) {
        for (int i = 0; i < frameTable[no].length; i++) {
            if (frameTable == null) {
                break;
            }
            switch (frameTable[no][i]) {
                case 1:
                    DirectMove(hero, atbody);
                    break;
                case 5:
                    display(g, effect, frameTable[no][i + 1], AniX, AniY);
                    i++;
                    break;
                case 12:
                    AniX = frameTable[no][i + 1] + TitleScreen.offsetX;
                    AniY = frameTable[no][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(AniX, AniY);
                    break;
                case 15:
                    Move.move(frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 16:
                    animationLoop(g, true, Torso, Move, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                default:
                    break;
            }
        }
    }

    private void runOps(Graphics g, int no, Sprite Move, BattleEffect hero, BattleEffect[] source, Sprite effect, int[] Torso) {
        for (int i = 0; i < frameTable[no].length; i++) {
            if (frameTable == null) {
                break;
            }
            switch (frameTable[no][i]) {
                case 1:
                    allPosition(hero, source);
                    break;
                case 6:
                    runEach(g, source, effect, frameTable[no][i + 1]);
                    i++;
                    break;
                case 12:
                    AniX = frameTable[no][i + 1] + TitleScreen.offsetX;
                    AniY = frameTable[no][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(AniX, AniY);
                    break;
                case 15:
                    Move.move(frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 16:
                    animationLoop(g, true, Torso, Move, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                default:
                    break;
            }
        }
    }

    private void runOps(Graphics g, int no, Sprite Move, Sprite tobody, Sprite SunShow, Sprite effect, boolean die,
            int[] Torso) {
        for (int i = 0; i < frameTable[no].length; i++) {
            if (frameTable == null) {
                break;
            }
            switch (frameTable[no][i]) {
                case 5:
                    display(g, effect, frameTable[no][i + 1], AniX, AniY);
                    i++;
                    break;
                case 12:
                    AniX = frameTable[no][i + 1] + TitleScreen.offsetX;
                    AniY = frameTable[no][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(AniX, AniY);
                    break;
                case 15:
                    Move.move(frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 16:
                    animationLoop(g, true, Torso, Move, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 17:
                    show(g, tobody, die, frameTable[no][i + 1] != 0);
                    i++;
                    break;
                case 19:
                    SunShow.setPosition(tobody.getX(), tobody.getY());
                    break;
                case 21:
                    setFrameIf(g, SunShow, die, frameTable[no][i + 1]);
                    i++;
                    break;
                default:
                    break;
            }
        }
    }

    private void runOps(Graphics g, int no, Sprite Move, BattleEffect[] source, Sprite[] SunShow, Sprite effect,
            boolean[] die, int[] Torso) {
        for (int i = 0; i < frameTable[no].length; i++) {
            if (frameTable == null) {
                break;
            }
            switch (frameTable[no][i]) {
                case 5:
                    display(g, effect, frameTable[no][i + 1], AniX, AniY);
                    i++;
                    break;
                case 12:
                    AniX = frameTable[no][i + 1] + TitleScreen.offsetX;
                    AniY = frameTable[no][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(AniX, AniY);
                    break;
                case 15:
                    Move.move(frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 16:
                    animationLoop(g, true, Torso, Move, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 18:
                    showAll(g, source, die, frameTable[no][i + 1] != 0);
                    i++;
                    break;
                case 20:
                    for (int j = 0; j < source.length; j++) {
                        SunShow[j].setPosition(source[j].sprite.getX(), source[j].sprite.getY());
                    }
                    break;
                case 22:
                    setFrameAll(g, source, SunShow, die, frameTable[no][i + 1]);
                    i++;
                    break;
                default:
                    break;
            }
        }
    }

    private void runOps(Graphics g, int no, Sprite Move, Sprite effect, int[] Torso) {
        for (int i = 0; i < frameTable[no].length; i++) {
            if (frameTable == null) {
                break;
            }
            switch (frameTable[no][i]) {
                case 5:
                    display(g, effect, frameTable[no][i + 1], AniX, AniY);
                    i++;
                    break;
                case 12:
                    AniX = frameTable[no][i + 1] + TitleScreen.offsetX;
                    AniY = frameTable[no][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(AniX, AniY);
                    break;
                case 15:
                    Move.move(frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 16:
                    animationLoop(g, true, Torso, Move, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                default:
                    break;
            }
        }
    }

    private void runMoveOps(Graphics g, int no, Sprite Move, Sprite effect, int[] Torso) {
        for (int i = 0; i < frameTable[no].length; i++) {
            if (frameTable == null) {
                break;
            }
            switch (frameTable[no][i]) {
                case 5:
                    display(g, effect, frameTable[no][i + 1], AniX, AniY);
                    i++;
                    break;
                case 12:
                    AniX = frameTable[no][i + 1] + TitleScreen.offsetX;
                    AniY = frameTable[no][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(AniX, AniY);
                    break;
                case 15:
                    Move.move(frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                case 16:
                    animationLoop(g, true, Torso, Move, frameTable[no][i + 1], frameTable[no][i + 2]);
                    i += 2;
                    break;
                default:
                    break;
            }
        }
    }

    private static void show(Graphics g, Sprite aniplay, boolean die, boolean on) {
        if (die) {
            aniplay.setVisible(on);
            if (on) aniplay.paint(g);

        }
    }

    private void showAll(Graphics g, BattleEffect[] pict, boolean[] die, boolean yes) {
        for (int i = 0; i < pict.length; i++)
            if (pict[i].getCondition() != 2)
                show(g, pict[i].sprite, die[i], yes);

    }

    private static void setFrameIf(Graphics g, Sprite AniPlayers, boolean die, int frame) {
        if (die) {
            AniPlayers.setFrame(frame);
            AniPlayers.paint(g);
        }
    }

    private void setFrameAll(Graphics g, BattleEffect[] AniPlayers, Sprite[] Eff, boolean[] die, int frame) {
        for (int i = 0; i < AniPlayers.length; i++)
            if (AniPlayers[i].getCondition() != 2)
                setFrameIf(g, Eff[i], die[i], frame);
    }
}
