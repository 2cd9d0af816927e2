/*
 * Plays battle animations one frame per call. load reads a numbered script resource into the
 * shared scripts table and playback mode. play or playGroup then gets a counter or scenario index
 * that picks one script row to run. Each row is a flat list of opcodes, some followed by one or
 * two operands, and mode picks which interpreter overload walks it: modes 0 to 7 through play, 16
 * to 23 through playGroup. The interpreters move, show and frame sprites and paint through the
 * given Graphics, sharing the static anchor offsetX/offsetY and the per-unit posX/posY computed by
 * the placement helpers. One special number passed to load and play skips the data file and runs a
 * fixed sequence coded in play.
 */
package game.anim;

import app.game.TitleScreen;
import battle.BattleEffect;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds no instance state: scripts, mode and all offsets are static. Every instance from create
 * reads and writes the same data, so a load through any instance replaces what the others play.
 */
public final class SceneAnimator {

    /**
     * Script rows indexed from 1 up to the header's line count. Row 0 is never filled, and rows
     * whose stored length was zero or negative stay null. Null until a data file loads, and reset
     * to null at the start of every load.
     */
    public static int[][] scripts = null;

    /**
     * Playback mode from the script header. play acts on 0 to 7 and playGroup on 16 to 23; any
     * other value makes both do nothing. It keeps its old value across a load whose resource is
     * missing.
     */
    private static int mode;
    /**
     * Shared anchor point written by moveAlongCurve, alignTo and opcode 12, and read when opcodes
     * 5 and 13 or the built-in sequence place a sprite. It persists between calls, so a row may
     * rely on a value set by an earlier row.
     */
    private static int offsetX;
    private static int offsetY;
    /**
     * Per-target anchors filled by alignAll, slot i for target i, and read by showFrames. With six
     * slots, alignment only works for target arrays of at most six units.
     */
    private static int posX[] = new int[6];
    private static int posY[] = new int[6];

    public static SceneAnimator create() {
        return new SceneAnimator();
    }

    /**
     * Reads the resource named by the number under /text/ as signed 16-bit big-endian values
     * through DataInputStream. It must run before play with a data-driven action and before
     * playGroup, since both index scripts by row.
     */
    public final void load(int scenarioNo) {
        System.out.println("load no = " + scenarioNo);
        // Cleared first, so a missing resource or the built-in number both leave no rows from an
        // earlier load.
        scripts = null;
        DataInputStream stream;
        final int DEFAULT_ANIMATION = 1705009;
        // The built-in number reads nothing; it only forces mode 0 so play takes the branch with
        // the fixed sequence.
        if (scenarioNo != DEFAULT_ANIMATION) {
            InputStream inputStream = getClass().getResourceAsStream("/text/" + scenarioNo);
            // No resource of that name: return with scripts null and mode unchanged. playGroup
            // then prints and returns, while play with a data-driven action would index a null
            // table.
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
            int lineCount = stream.readShort();
            // One extra slot lets rows be addressed 1 to lineCount directly by the frame counter.
            // For a count of 3 the array has slots 0 to 3, and slot 0 stays null.
            scripts = new int[lineCount + 1][];
            // Read right after the count and before any row, so the header is exactly two shorts.
            mode = stream.readShort();
            // The first row in the stream becomes row lineCount and the last becomes row 1, so a
            // counter counting up plays the stream from its end.
            for (int i = lineCount; i > 0; i--) {
                int lineSize = stream.readShort();
                // A zero or negative length reads no values and leaves the row null, which play
                // and playGroup treat as a frame with nothing to run.
                if (lineSize > 0) {
                    scripts[i] = new int[lineSize];
                    for (int j = 0; j < lineSize; j++) {
                        scripts[i][j] = stream.readShort();
                    }
                }
            }
            stream.close();
        } catch (IOException e) {
            // A failed read leaves the table partly filled: rows already read keep their values,
            // rows not reached stay null, and mode keeps the header value if it was read.
            System.err.println("err no = " + scenarioNo);
            e.printStackTrace();
        }
    }

    /**
     * Runs one frame. counter picks the script row, or the step of the built-in sequence when
     * action is the built-in number. actor indexes actors. enemy indexes targets and targetPixels
     * in modes 0 and 4, but actors in mode 2. directions[0] is the flag for a single target, while
     * multi-target modes pass the whole array, which must be at least as long as targets.
     */
    public final void play(Graphics g, int action, int counter, int actor, int enemy, BattleEffect[] actors, BattleEffect[] targets,
            Sprite effect, Sprite marker, int[][] targetPixels, boolean[] directions) {

        Sprite actorSprite, target;
        BattleEffect actorUnit;
        BattleEffect targetUnit;
        int[] pixels;
        boolean direction;
        final int DEFAULT_ANIMATION = 1705009;

        // The null-row check is skipped for the built-in action, so that sequence runs even though
        // load left scripts null. Any other action needs a loaded table and a counter within its
        // bounds.
        if (action != DEFAULT_ANIMATION && scripts[counter] == null) {
            System.out.println("null counter = " + counter);
            return;
        }
        // The mode from the last load picks the target shape and interpreter. Modes 16 and up fall
        // to the default and draw nothing here.
        switch (mode) {

            case 0:
                // These lookups run for the built-in action too, so actors, targets, targetPixels
                // and directions must all be filled in mode 0.
                actorSprite = actors[actor].sprite;
                actorUnit = actors[actor];
                target = targets[enemy].sprite;
                targetUnit = targets[enemy];
                pixels = targetPixels[enemy];
                direction = directions[0];
                // Fixed sequence by counter step: the effect flies from actor to target, the
                // target is nudged while a marker animates over it, then the effect flies back.
                if (action == DEFAULT_ANIMATION) {
                    // Built-in sequence that does not come from a data file.
                    switch (counter) {
                        case 1:
                            // Step 1 only shows the actor sprite; nothing is painted.
                            actorSprite.setVisible(true);
                            break;
                        // Steps 2 to 6 place the effect on the curve with progress 0.9, 0.7, 0.5,
                        // 0.3 and 0.1, so it starts near the actor sprite and ends near the
                        // target, with the arc height divided by 3. When the flag is set, the
                        // target also shifts one pixel right each step.
                        case 2:
                            if (direction)
                                target.move(1, 0);
                            moveAlongCurve(0.9, target, actorSprite, 3);
                            effect.setPosition(offsetX, offsetY);
                            effect.paint(g);
                            break;
                        case 3:
                            if (direction)
                                target.move(1, 0);
                            moveAlongCurve(0.7, target, actorSprite, 3);
                            effect.setPosition(offsetX, offsetY);
                            effect.paint(g);
                            break;
                        case 4:
                            if (direction)
                                target.move(1, 0);
                            moveAlongCurve(0.5, target, actorSprite, 3);
                            effect.setPosition(offsetX, offsetY);
                            effect.paint(g);
                            break;
                        case 5:
                            if (direction)
                                target.move(1, 0);
                            moveAlongCurve(0.3, target, actorSprite, 3);
                            effect.setPosition(offsetX, offsetY);
                            effect.paint(g);
                            break;
                        case 6:
                            if (direction)
                                target.move(1, 0);
                            moveAlongCurve(0.1, target, actorSprite, 3);
                            effect.setPosition(offsetX, offsetY);
                            effect.paint(g);
                            break;
                        // Step 7 repaints the effect where step 6 left it and nudges the target
                        // once more. With the flag set, that makes six pixels right in total over
                        // steps 2 to 7.
                        case 7:
                            if (direction)
                                target.move(1, 0);
                            effect.paint(g);
                            break;
                        // With the flag set, the saved pixels are drawn at the target's current
                        // spot before it moves back 4. Step 10 moves it back the other 2, so over
                        // steps 2 to 10 the target returns to its start (+6, -4, -2).
                        case 8:
                            if (direction) {
                                g.drawRGB(pixels, 0, target.getWidth(), target.getX(), target.getY(), target.getWidth(),
                                        target.getHeight(), true);
                                target.move(-4, 0);
                            }
                            // The effect advances only on steps 8, 10, 12 and 14, while the marker
                            // is painted and advanced on every step from 8 to 14.
                            effect.nextFrame();
                            marker.paint(g);
                            marker.nextFrame();
                            effect.paint(g);
                            break;
                        case 9:
                            marker.paint(g);
                            marker.nextFrame();
                            effect.paint(g);
                            break;
                        case 10:
                            if (direction) {
                                g.drawRGB(pixels, 0, target.getWidth(), target.getX(), target.getY(), target.getWidth(),
                                        target.getHeight(), true);
                                target.move(-2, 0);
                            }
                            effect.nextFrame();
                            marker.paint(g);
                            marker.nextFrame();
                            effect.paint(g);
                            break;
                        case 11:
                            marker.paint(g);
                            marker.nextFrame();
                            effect.paint(g);
                            break;
                        // Steps 12 and 13 redraw the saved pixels at the target without moving it.
                        case 12:
                            if (direction) {
                                g.drawRGB(pixels, 0, target.getWidth(), target.getX(), target.getY(), target.getWidth(),
                                        target.getHeight(), true);
                            }
                            effect.nextFrame();
                            marker.paint(g);
                            marker.nextFrame();
                            effect.paint(g);
                            break;
                        case 13:
                            if (direction) {
                                g.drawRGB(pixels, 0, target.getWidth(), target.getX(), target.getY(), target.getWidth(),
                                        target.getHeight(), true);
                            }
                            marker.paint(g);
                            marker.nextFrame();
                            effect.paint(g);
                            break;
                        case 14:
                            effect.nextFrame();
                            marker.paint(g);
                            marker.nextFrame();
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
                            // Progress is (counter - 15) / 10, from 0.0 up to 0.9, so the effect
                            // starts at the target end and moves back toward the actor. Curvature
                            // 1 makes the arc three times as high as in steps 2 to 6. Example:
                            // step 20 gives progress 0.5.
                            moveAlongCurve((counter - 15) / 10.0, target, actorSprite, 1);
                            effect.setPosition(offsetX, offsetY);
                            effect.paint(g);
                            break;
                        // Step 25 prepares the next run. It hides the actor, anchors the marker on
                        // the target with alignTo, and puts the effect on the actor sprite. Steps
                        // 8 to 14 paint the marker with whatever position and sequence were last
                        // set, and this step is where the sequence sets them.
                        case 25:
                            actorSprite.setVisible(false);
                            // setFrameSequence restarts at entry 0, and there is one marker
                            // nextFrame per step from 8 to 14. The seven entries therefore cover
                            // those seven steps: frame 0 three times, frame 1 twice, then 2 and 3.
                            // The effect's five entries likewise show entry 0 during steps 2 to 7
                            // and entries 1 to 4 at steps 8, 10, 12 and 14.
                            marker.setFrameSequence(new int[]{0, 0, 0, 1, 1, 2, 3});
                            alignTo(actorUnit, targetUnit);
                            marker.setPosition(offsetX, offsetY);
                            effect.setFrameSequence(new int[]{0, 1, 2, 3, 4});
                            effect.setPosition(actorSprite.getX(), actorSprite.getY());
                            break;
                        default:
                            break;
                    }
                } else {
                    // A data-driven action in mode 0 runs row counter against one actor unit and
                    // one target unit.
                    runOps(g, counter, actorSprite, effect, actorUnit, target, targetUnit, marker, pixels, direction);
                }
                break;

            // Mode 1: one actor against every target, with per-target pixels and flags.
            case 1:
                runOps(g, counter, actors[actor].sprite, effect, actors[actor], targets, marker, targetPixels, directions);
                break;

            // Mode 2 aims at a second unit taken from actors, not from targets.
            case 2:
                runOps(g, counter, actors[actor].sprite, effect, actors[actor], actors[enemy], marker);
                break;

            // Mode 3 aligns the actor against every unit in actors.
            case 3:
                runOps(g, counter, actors[actor].sprite, effect, actors[actor], actors, marker);
                break;

            // Mode 4: one target sprite with its pixels and the first flag, but no unit alignment.
            case 4:
                runOps(g, counter, actors[actor].sprite, effect, targets[enemy].sprite, marker, targetPixels[enemy],
                        directions[0]);
                break;

            // Mode 5: every target with its pixels and flags, but no unit alignment.
            case 5:
                runOps(g, counter, actors[actor].sprite, effect, targets, marker, targetPixels, directions);
                break;

            // Modes 6 and 7 use only the actor sprite, the effect and the marker; placement comes
            // from opcode 12.
            case 6:
                runOps(g, counter, actors[actor].sprite, effect, marker);
                break;

            case 7:
                runMoveOps(g, counter, actors[actor].sprite, effect, marker);
                break;

            default:
                break;
        }
    }

    /**
     * Mode 2 interpreter. Each opcode reads its operands from the following slots and advances i
     * past them. 1 anchors on the target unit and puts the effect on targetSprite; 2 sets
     * visibility from its operand and paints; 3 sets the effect frame; 4 paints the effect; 5
     * paints the marker frame at the anchor; 13 moves the marker to the anchor. Any other value is
     * skipped as one slot, so it must not be followed by operands.
     */
    private void runOps(Graphics g, int scenarioNo, Sprite targetSprite, Sprite effect, BattleEffect actorUnit, BattleEffect target, Sprite marker) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            if (scripts == null) {
                break;
            }
            switch (scripts[scenarioNo][i]) {
                case 1:
                    alignTo(actorUnit, target);
                    if (effect != null)
                        effect.setPosition(targetSprite.getX(), targetSprite.getY());
                    // Trace output on every opcode 1, in this mode only.
                    System.out.println("inti H to H");
                    break;
                case 2:
                    // Any nonzero operand shows the sprite. A hidden Sprite paints nothing, so a
                    // zero operand only hides it.
                    targetSprite.setVisible(scripts[scenarioNo][i + 1] == 0 ? false : true);
                    i++;
                    targetSprite.paint(g);
                    break;
                case 3:
                    effect.setFrame(scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                case 4:
                    effect.paint(g);
                    break;
                case 5:
                    // The operand is a marker frame index. The marker is drawn at the current
                    // anchor, so opcode 1 here or an earlier placement must have set it.
                    showFrame(g, marker, scripts[scenarioNo][i + 1], offsetX, offsetY);
                    i++;
                    break;
                case 13:
                    marker.setPosition(offsetX, offsetY);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mode 3 interpreter. It works like the mode-2 one, but opcode 1 fills posX/posY for every
     * unit with alignAll instead of the shared anchor, and opcode 6 paints the marker frame at
     * each of those points. Opcodes 5 and 13 still use offsetX/offsetY, which this opcode 1 leaves
     * untouched.
     */
    private void runOps(Graphics g, int scenarioNo, Sprite targetSprite, Sprite effect, BattleEffect actorUnit, BattleEffect[] target, Sprite marker) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            switch (scripts[scenarioNo][i]) {
                case 1:
                    alignAll(actorUnit, target);
                    if (effect != null)
                        effect.setPosition(targetSprite.getX(), targetSprite.getY());
                    break;
                case 2:
                    targetSprite.setVisible(scripts[scenarioNo][i + 1] == 0 ? false : true);
                    i++;
                    targetSprite.paint(g);
                    break;
                case 3:
                    effect.setFrame(scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                case 4:
                    effect.paint(g);
                    break;
                case 5:
                    showFrame(g, marker, scripts[scenarioNo][i + 1], offsetX, offsetY);
                    i++;
                    break;
                case 6:
                    // Needs an opcode 1 earlier; otherwise showFrames draws at positions left by a
                    // previous alignment.
                    showFrames(g, target, marker, scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                case 13:
                    marker.setPosition(offsetX, offsetY);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mode 0 interpreter for one actor and one target: the mode-2 opcodes plus 7 and 8. Both take
     * dx and dy and move the target sprite only when direction is set. 7 also redraws the target's
     * pixel buffer at the new position; 8 moves without drawing.
     */
    private void runOps(Graphics g, int scenarioNo, Sprite targetSprite, Sprite effect, BattleEffect actorUnit, Sprite target, BattleEffect unit,
            Sprite marker, int[] pixels, boolean direction) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            switch (scripts[scenarioNo][i]) {
                case 1:
                    alignTo(actorUnit, unit);
                    if (effect != null)
                        effect.setPosition(targetSprite.getX(), targetSprite.getY());
                    break;
                case 2:
                    targetSprite.setVisible(scripts[scenarioNo][i + 1] == 0 ? false : true);
                    i++;
                    targetSprite.paint(g);
                    break;
                case 3:
                    effect.setFrame(scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                case 4:
                    effect.paint(g);
                    break;
                case 5:
                    showFrame(g, marker, scripts[scenarioNo][i + 1], offsetX, offsetY);
                    i++;
                    break;
                case 7:
                    shiftAndRedraw(g, direction, pixels, target, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 8:
                    shiftAndRedraw(g, direction, null, target, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 13:
                    marker.setPosition(offsetX, offsetY);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mode 1 interpreter for all targets. Opcodes 1 and 6 work as in mode 3. 9 and 10 take dx and
     * dy and shift every visible target whose flag is set, and 9 also redraws each one's pixel
     * buffer. There is no opcode 5 here, so a 5 in a row has its operand read as the next opcode.
     */
    private void runOps(Graphics g, int scenarioNo, Sprite targetSprite, Sprite effect, BattleEffect actorUnit, BattleEffect[] target, Sprite marker,
            int[][] pixels, boolean[] direction) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            switch (scripts[scenarioNo][i]) {
                case 1:
                    alignAll(actorUnit, target);
                    if (effect != null)
                        effect.setPosition(targetSprite.getX(), targetSprite.getY());
                    break;
                case 2:
                    targetSprite.setVisible(scripts[scenarioNo][i + 1] == 0 ? false : true);
                    i++;
                    targetSprite.paint(g);
                    break;
                case 3:
                    effect.setFrame(scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                case 4:
                    effect.paint(g);
                    break;
                case 6:
                    showFrames(g, target, marker, scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                case 9:
                    shiftVisible(g, target, direction, pixels, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 10:
                    shiftVisible(g, target, direction, null, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 13:
                    marker.setPosition(offsetX, offsetY);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mode 6 interpreter with no units. Opcode 1 only puts the effect on targetSprite. Opcode 12
     * sets the anchor from two script values plus TitleScreen.offsetX and offsetY, so scripts give
     * positions relative to those. Example: operands 10 and -4 with TitleScreen offsets 20 and 30
     * give an anchor of (30, 26).
     */
    private void runOps(Graphics g, int scenarioNo, Sprite targetSprite, Sprite effect, Sprite marker) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            if (scripts == null) {
                break;
            }
            switch (scripts[scenarioNo][i]) {
                case 1:
                    if (effect != null)
                        effect.setPosition(targetSprite.getX(), targetSprite.getY());
                    break;
                case 2:
                    targetSprite.setVisible(scripts[scenarioNo][i + 1] == 0 ? false : true);
                    i++;
                    targetSprite.paint(g);
                    break;
                case 3:
                    effect.setFrame(scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                case 4:
                    effect.paint(g);
                    break;
                case 5:
                    showFrame(g, marker, scripts[scenarioNo][i + 1], offsetX, offsetY);
                    i++;
                    break;
                case 12:
                    offsetX = scripts[scenarioNo][i + 1] + TitleScreen.offsetX;
                    offsetY = scripts[scenarioNo][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    marker.setPosition(offsetX, offsetY);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mode 7 interpreter; it handles the same opcodes the same way as the mode-6 runOps.
     */
    private void runMoveOps(Graphics g, int scenarioNo, Sprite targetSprite, Sprite effect, Sprite marker) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            if (scripts == null) {
                break;
            }
            switch (scripts[scenarioNo][i]) {
                case 1:
                    if (effect != null)
                        effect.setPosition(targetSprite.getX(), targetSprite.getY());
                    break;
                case 2:
                    targetSprite.setVisible(scripts[scenarioNo][i + 1] == 0 ? false : true);
                    i++;
                    targetSprite.paint(g);
                    break;
                case 3:
                    effect.setFrame(scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                case 4:
                    effect.paint(g);
                    break;
                case 5:
                    showFrame(g, marker, scripts[scenarioNo][i + 1], offsetX, offsetY);
                    i++;
                    break;
                case 12:
                    offsetX = scripts[scenarioNo][i + 1] + TitleScreen.offsetX;
                    offsetY = scripts[scenarioNo][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    marker.setPosition(offsetX, offsetY);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mode 4 interpreter: the mode-6 opcodes plus 7 and 8, acting on the one target sprite with
     * its pixels and flag.
     */
    private void runOps(Graphics g, int scenarioNo, Sprite targetSprite, Sprite effect, Sprite target, Sprite marker, int[] pixels,
            boolean direction) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            if (scripts == null) {
                break;
            }
            switch (scripts[scenarioNo][i]) {
                case 1:
                    if (effect != null)
                        effect.setPosition(targetSprite.getX(), targetSprite.getY());
                    break;
                case 2:
                    targetSprite.setVisible(scripts[scenarioNo][i + 1] == 0 ? false : true);
                    i++;
                    targetSprite.paint(g);
                    break;
                case 3:
                    effect.setFrame(scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                case 4:
                    effect.paint(g);
                    break;
                case 5:
                    showFrame(g, marker, scripts[scenarioNo][i + 1], offsetX, offsetY);
                    i++;
                    break;
                case 7:
                    shiftAndRedraw(g, direction, pixels, target, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 8:
                    shiftAndRedraw(g, direction, null, target, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 12:
                    offsetX = scripts[scenarioNo][i + 1] + TitleScreen.offsetX;
                    offsetY = scripts[scenarioNo][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    marker.setPosition(offsetX, offsetY);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mode 5 interpreter: the mode-6 opcodes plus 9 and 10, which shift every visible target.
     * There is no opcode 6, so no per-target marker drawing.
     */
    private void runOps(Graphics g, int scenarioNo, Sprite targetSprite, Sprite effect, BattleEffect[] target, Sprite marker, int[][] pixels,
            boolean[] direction) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            if (scripts == null) {
                break;
            }
            switch (scripts[scenarioNo][i]) {
                case 1:
                    if (effect != null)
                        effect.setPosition(targetSprite.getX(), targetSprite.getY());
                    break;
                case 2:
                    targetSprite.setVisible(scripts[scenarioNo][i + 1] == 0 ? false : true);
                    i++;
                    targetSprite.paint(g);
                    break;
                case 3:
                    effect.setFrame(scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                case 4:
                    effect.paint(g);
                    break;
                case 5:
                    showFrame(g, marker, scripts[scenarioNo][i + 1], offsetX, offsetY);
                    i++;
                    break;
                case 9:
                    shiftVisible(g, target, direction, pixels, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 10:
                    shiftVisible(g, target, direction, null, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 12:
                    offsetX = scripts[scenarioNo][i + 1] + TitleScreen.offsetX;
                    offsetY = scripts[scenarioNo][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    marker.setPosition(offsetX, offsetY);
                    break;
                default:
                    break;
            }
        }
    }

    // Places offsetX/offsetY on a curve from the mover towards the target; progress runs from 1 down to 0.
    private static void moveAlongCurve(double progress, Sprite sprite, Sprite effect, int curvature) {

        // Start point: two thirds across the first sprite, with the second sprite's bottom level
        // with the first's. Doubling then dividing by 3 is integer division, so a width of 30
        // gives 20.
        int x1 = sprite.getX()
                + ((sprite.getWidth() << 1) / 3);
        int y1 = sprite.getY() + sprite.getHeight()
                - effect.getHeight();

        // Control point: x is the start x plus the second sprite's x; y is a tenth of the two
        // sprites' top y values summed, using integer division. Example: first sprite at (30, 40),
        // 30 by 30; second at (100, 50), 10 high. That gives start (50, 60), x2 150 and y2 9.
        int x2 = x1 + effect.getX();
        int y2 = (sprite.getY() + effect.getY()) / 10;

        // Weights the start by (1-p)^2, the second sprite's position by p^2, and adds p(1-p) times
        // x2. For y it subtracts p(1-p)*y2/curvature instead, so a smaller curvature lifts the
        // path higher. With the numbers above, p = 0.5 and curvature 3: x = 12.5 + 25 + 37.5 = 75
        // and y = 15 + 12.5 - 0.75 = 26.75, cast to 26. At p = 0 the point is the start.
        offsetX = (int) ((1.0 - progress) * (1.0 - progress) * x1 + progress * progress * effect.getX() + progress
                * (1.0 - progress) * x2);
        offsetY = (int) ((1.0 - progress) * (1.0 - progress) * y1 + progress * progress * effect.getY() - progress
                * (1.0 - progress) * y2 / curvature);

    }

    // Anchors offsetX/offsetY at the target's attach point for the source actor's kind.
    private static void alignTo(BattleEffect source, BattleEffect target) {

        // getBound is read at index 2k for x and 2k+1 for y, k being the source's effect type, so
        // the bounds come in pairs per type; effect type 2 reads indices 4 and 5. The source's own
        // effect offsets are then subtracted.
        offsetX = target.getBaseX() + target.getBound(source.getEffectType() << 1)
                - source.getEffectOffset(0);
        offsetY = target.getBaseY() + target.getBound((source.getEffectType() << 1) + 1)
                - source.getEffectOffset(1);
    }

    /**
     * Uses the same formula as alignTo for each unit, but writes posX/posY and leaves
     * offsetX/offsetY alone. Slots past target.length keep older values.
     */
    private static void alignAll(BattleEffect source, BattleEffect[] target) {
        int i;
        for (i = 0; i < target.length; i++) {
            posX[i] = target[i].getBaseX()
                    + target[i].getBound(source.getEffectType() << 1)
                    - source.getEffectOffset(0);
            posY[i] = target[i].getBaseY()
                    + target[i].getBound((source.getEffectType() << 1) + 1)
                    - source.getEffectOffset(1);
        }
    }

    /**
     * Does nothing when direction is false. Otherwise it moves the sprite and, if pixels is given,
     * draws them at the moved position, using the sprite's width as the row length and blending
     * alpha.
     */
    private static void shiftAndRedraw(Graphics g, boolean direction, int[] pixels, Sprite sprite, int dx, int dy) {
        if (direction) {
            sprite.move(dx, dy);
            if (pixels != null) {
                g.drawRGB(pixels, 0, sprite.getWidth(), sprite.getX(), sprite.getY(),
                        sprite.getWidth(), sprite.getHeight(), true);
            }
        }
    }

    /**
     * Applies shiftAndRedraw to each visible target with its own flag. direction, and pixels when
     * given, must be at least as long as targets; a null pixels table moves without drawing.
     */
    private void shiftVisible(Graphics g, BattleEffect[] targets, boolean[] direction, int[][] pixels, int dx, int dy) {
        if (pixels == null) {
            for (int i = 0; i < targets.length; i++) {
                if (targets[i].sprite.isVisible()) {
                    shiftAndRedraw(g, direction[i], null, targets[i].sprite, dx, dy);
                }
            }
            return;
        }
        for (int i = 0; i < targets.length; i++) {
            if (targets[i].sprite.isVisible()) {
                shiftAndRedraw(g, direction[i], pixels[i], targets[i].sprite, dx, dy);
            }
        }
    }

    /**
     * The frame is set before moving and painting, so the sprite is drawn with the new frame at
     * (x, y).
     */
    private static void showFrame(Graphics g, Sprite sprite, int frame,
            int x, int y) {
        {
            sprite.setFrame(frame);
            sprite.setPosition(x, y);
            sprite.paint(g);
        }
    }

    /**
     * Draws the one marker sprite per target at that target's posX/posY: for every target whose
     * side is 0, and for visible targets on other sides. The sprite is moved each time, so it ends
     * at the last target drawn.
     */
    private void showFrames(Graphics g, BattleEffect[] targets, Sprite effect, int frame) {

        for (int i = 0; i < targets.length; i++) {
            if (targets[i].getSide() == 0 || targets[i].sprite.isVisible()) {
                showFrame(g, effect, frame, posX[i], posY[i]);
            }
        }
    }

    /**
     * Group entry point for modes 16 to 23. attacker indexes targets and targetPixels and supplies
     * the moving sprite. defender indexes actorSprite, or targets in mode 18. sprites holds one
     * marker per unit in the multi-unit modes and uses sprites[0] in single ones; directions gives
     * the matching flags.
     */
    public final void playGroup(Graphics g, int scenarioNo, int attacker, int defender, BattleEffect[] actorSprite,
            BattleEffect[] targets, Sprite[] sprites, Sprite effect, int[][] targetPixels, boolean[] directions) {

        // Index 0 is rejected because load never fills row 0. A null table or an empty row prints
        // the index and returns.
        if (scripts != null && scenarioNo > 0 && scripts[scenarioNo] != null) {
            switch (mode) {
                // Mode 16: the attacker's sprite moves against one defender unit, with the marker
                // and flag taken from the first entries.
                case 16:
                    runOps(g, scenarioNo, targets[attacker].sprite, targets[attacker], actorSprite[defender].sprite, actorSprite[defender],
                            sprites[0], effect, directions[0], targetPixels[attacker]);
                    break;

                // Mode 17: the same against every unit in actorSprite, with one marker and flag
                // each.
                case 17:
                    runOps(g, scenarioNo, targets[attacker].sprite, targets[attacker], actorSprite, sprites, effect, directions,
                            targetPixels[attacker]);
                    break;

                // Mode 18: both units come from targets, and no marker is used.
                case 18:
                    runOps(g, scenarioNo, targets[attacker].sprite, targets[attacker], targets[defender], effect, targetPixels[attacker]);
                    break;

                // Mode 19 aligns the attacker against every unit in targets.
                case 19:
                    runOps(g, scenarioNo, targets[attacker].sprite, targets[attacker], targets, effect, targetPixels[attacker]);
                    break;

                // Modes 20 and 21 repeat 16 and 17 without unit alignment, so placement comes from
                // opcode 12.
                case 20:
                    runOps(g, scenarioNo, targets[attacker].sprite, actorSprite[defender].sprite, sprites[0], effect, directions[0],
                            targetPixels[attacker]);
                    break;

                case 21:
                    runOps(g, scenarioNo, targets[attacker].sprite, actorSprite, sprites, effect, directions, targetPixels[attacker]);
                    break;

                // Modes 22 and 23 use only the attacker's sprite, the effect and its pixels.
                case 22:
                    runOps(g, scenarioNo, targets[attacker].sprite, effect, targetPixels[attacker]);
                    break;

                case 23:
                    runMoveOps(g, scenarioNo, targets[attacker].sprite, effect, targetPixels[attacker]);
                    break;

                default:
                    break;
            }
        } else {
            System.out.println("null counter = " + scenarioNo);
            return;
        }
    }

    /**
     * Mode 16 interpreter. Opcodes 1, 5, 12 and 13 work on the anchor. 15 moves the mover by dx,
     * dy. 16 moves it and redraws its pixels. 17 sets the target's visibility from a flag and
     * paints it when shown. 19 puts the marker on the target sprite. 21 paints the marker frame
     * given as operand. 17 and 21 act only when direction is set. Unlike in modes 0 to 7, opcode
     * 13 moves the effect, not the marker.
     */
    private void runOps(Graphics g, int scenarioNo, Sprite mover, BattleEffect actorUnit, Sprite targetSprite, BattleEffect targetUnit, Sprite marker,
            Sprite effect, boolean direction, int[] pixels) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            if (scripts == null) {
                break;
            }
            switch (scripts[scenarioNo][i]) {
                case 1:
                    alignTo(actorUnit, targetUnit);
                    break;
                case 5:
                    showFrame(g, effect, scripts[scenarioNo][i + 1], offsetX, offsetY);
                    i++;
                    break;
                case 12:
                    offsetX = scripts[scenarioNo][i + 1] + TitleScreen.offsetX;
                    offsetY = scripts[scenarioNo][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(offsetX, offsetY);
                    break;
                case 15:
                    // Moves without drawing and regardless of any flag.
                    mover.move(scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 16:
                    // Passes true, so unlike opcodes 7 and 8 this move is not gated by a flag.
                    shiftAndRedraw(g, true, pixels, mover, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 17:
                    // A nonzero operand shows and paints; a zero operand hides without painting.
                    setVisibleAndPaint(g, targetSprite, direction, scripts[scenarioNo][i + 1] != 0);
                    i++;
                    break;
                case 19:
                    marker.setPosition(targetSprite.getX(), targetSprite.getY());
                    break;
                case 21:
                    paintFrame(g, marker, direction, scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mode 17 interpreter: the mode-16 opcodes in per-unit forms. 1 fills posX/posY; 6 draws the
     * effect frame at each point; 18 sets visibility for every unit not in condition 2; 20 puts
     * marker j on unit j's sprite; 22 paints each marker's frame. marker and direction must be at
     * least as long as source.
     */
    private void runOps(Graphics g, int scenarioNo, Sprite mover, BattleEffect actorUnit, BattleEffect[] source, Sprite[] marker, Sprite effect,
            boolean[] direction, int[] pixels) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            if (scripts == null) {
                break;
            }
            switch (scripts[scenarioNo][i]) {
                case 1:
                    alignAll(actorUnit, source);
                    break;
                case 6:
                    showFrames(g, source, effect, scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                case 12:
                    offsetX = scripts[scenarioNo][i + 1] + TitleScreen.offsetX;
                    offsetY = scripts[scenarioNo][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(offsetX, offsetY);
                    break;
                case 15:
                    mover.move(scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 16:
                    shiftAndRedraw(g, true, pixels, mover, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 18:
                    setVisibleAll(g, source, direction, scripts[scenarioNo][i + 1] != 0);
                    i++;
                    break;
                case 20:
                    // Takes no operand, so i is not advanced.
                    for (int j = 0; j < source.length; j++) {
                        marker[j].setPosition(source[j].sprite.getX(), source[j].sprite.getY());
                    }
                    break;
                case 22:
                    paintFrames(g, source, marker, direction, scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mode 18 interpreter: only the anchor, move and move-and-redraw opcodes, with opcode 1
     * aligning on a single unit.
     */
    private void runOps(Graphics g, int scenarioNo, Sprite mover, BattleEffect actorUnit, BattleEffect targetUnit, Sprite effect, int[] pixels) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            if (scripts == null) {
                break;
            }
            switch (scripts[scenarioNo][i]) {
                case 1:
                    alignTo(actorUnit, targetUnit);
                    break;
                case 5:
                    showFrame(g, effect, scripts[scenarioNo][i + 1], offsetX, offsetY);
                    i++;
                    break;
                case 12:
                    offsetX = scripts[scenarioNo][i + 1] + TitleScreen.offsetX;
                    offsetY = scripts[scenarioNo][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(offsetX, offsetY);
                    break;
                case 15:
                    mover.move(scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 16:
                    shiftAndRedraw(g, true, pixels, mover, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mode 19 interpreter: as the mode-18 one, but opcode 1 aligns every unit and 6 draws the
     * effect frame at each.
     */
    private void runOps(Graphics g, int scenarioNo, Sprite mover, BattleEffect actorUnit, BattleEffect[] source, Sprite effect, int[] pixels) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            if (scripts == null) {
                break;
            }
            switch (scripts[scenarioNo][i]) {
                case 1:
                    alignAll(actorUnit, source);
                    break;
                case 6:
                    showFrames(g, source, effect, scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                case 12:
                    offsetX = scripts[scenarioNo][i + 1] + TitleScreen.offsetX;
                    offsetY = scripts[scenarioNo][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(offsetX, offsetY);
                    break;
                case 15:
                    mover.move(scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 16:
                    shiftAndRedraw(g, true, pixels, mover, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mode 20 interpreter: the mode-16 opcodes without 1, so the anchor comes only from opcode 12
     * or an earlier row.
     */
    private void runOps(Graphics g, int scenarioNo, Sprite mover, Sprite targetSprite, Sprite marker, Sprite effect, boolean direction,
            int[] pixels) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            if (scripts == null) {
                break;
            }
            switch (scripts[scenarioNo][i]) {
                case 5:
                    showFrame(g, effect, scripts[scenarioNo][i + 1], offsetX, offsetY);
                    i++;
                    break;
                case 12:
                    offsetX = scripts[scenarioNo][i + 1] + TitleScreen.offsetX;
                    offsetY = scripts[scenarioNo][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(offsetX, offsetY);
                    break;
                case 15:
                    mover.move(scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 16:
                    shiftAndRedraw(g, true, pixels, mover, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 17:
                    setVisibleAndPaint(g, targetSprite, direction, scripts[scenarioNo][i + 1] != 0);
                    i++;
                    break;
                case 19:
                    marker.setPosition(targetSprite.getX(), targetSprite.getY());
                    break;
                case 21:
                    paintFrame(g, marker, direction, scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mode 21 interpreter: the mode-17 opcodes without 1 and 6, so the anchor comes only from
     * opcode 12 or an earlier row.
     */
    private void runOps(Graphics g, int scenarioNo, Sprite mover, BattleEffect[] source, Sprite[] marker, Sprite effect,
            boolean[] direction, int[] pixels) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            if (scripts == null) {
                break;
            }
            switch (scripts[scenarioNo][i]) {
                case 5:
                    showFrame(g, effect, scripts[scenarioNo][i + 1], offsetX, offsetY);
                    i++;
                    break;
                case 12:
                    offsetX = scripts[scenarioNo][i + 1] + TitleScreen.offsetX;
                    offsetY = scripts[scenarioNo][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(offsetX, offsetY);
                    break;
                case 15:
                    mover.move(scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 16:
                    shiftAndRedraw(g, true, pixels, mover, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 18:
                    setVisibleAll(g, source, direction, scripts[scenarioNo][i + 1] != 0);
                    i++;
                    break;
                case 20:
                    for (int j = 0; j < source.length; j++) {
                        marker[j].setPosition(source[j].sprite.getX(), source[j].sprite.getY());
                    }
                    break;
                case 22:
                    paintFrames(g, source, marker, direction, scripts[scenarioNo][i + 1]);
                    i++;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mode 22 interpreter: opcodes 5, 12, 13, 15 and 16 on the effect and the mover.
     */
    private void runOps(Graphics g, int scenarioNo, Sprite mover, Sprite effect, int[] pixels) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            if (scripts == null) {
                break;
            }
            switch (scripts[scenarioNo][i]) {
                case 5:
                    showFrame(g, effect, scripts[scenarioNo][i + 1], offsetX, offsetY);
                    i++;
                    break;
                case 12:
                    offsetX = scripts[scenarioNo][i + 1] + TitleScreen.offsetX;
                    offsetY = scripts[scenarioNo][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(offsetX, offsetY);
                    break;
                case 15:
                    mover.move(scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 16:
                    shiftAndRedraw(g, true, pixels, mover, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mode 23 interpreter; it handles the same opcodes the same way as the mode-22 runOps.
     */
    private void runMoveOps(Graphics g, int scenarioNo, Sprite mover, Sprite effect, int[] pixels) {
        for (int i = 0; i < scripts[scenarioNo].length; i++) {
            if (scripts == null) {
                break;
            }
            switch (scripts[scenarioNo][i]) {
                case 5:
                    showFrame(g, effect, scripts[scenarioNo][i + 1], offsetX, offsetY);
                    i++;
                    break;
                case 12:
                    offsetX = scripts[scenarioNo][i + 1] + TitleScreen.offsetX;
                    offsetY = scripts[scenarioNo][i + 2] + TitleScreen.offsetY;
                    i += 2;
                    break;
                case 13:
                    effect.setPosition(offsetX, offsetY);
                    break;
                case 15:
                    mover.move(scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                case 16:
                    shiftAndRedraw(g, true, pixels, mover, scripts[scenarioNo][i + 1], scripts[scenarioNo][i + 2]);
                    i += 2;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A false direction skips the sprite entirely and leaves its visibility as it was.
     */
    private static void setVisibleAndPaint(Graphics g, Sprite sprite, boolean direction, boolean visible) {
        if (direction) {
            sprite.setVisible(visible);
            if (visible) sprite.paint(g);

        }
    }

    private void setVisibleAll(Graphics g, BattleEffect[] units, boolean[] direction, boolean visible) {
        // Units with condition 2 are skipped, so their visibility is left alone; the others use
        // their own flag.
        for (int i = 0; i < units.length; i++)
            if (units[i].getCondition() != 2)
                setVisibleAndPaint(g, units[i].sprite, direction[i], visible);

    }

    /**
     * Sets and paints the frame only when direction is set; the sprite's position is not changed.
     */
    private static void paintFrame(Graphics g, Sprite sprite, boolean direction, int frame) {
        if (direction) {
            sprite.setFrame(frame);
            sprite.paint(g);
        }
    }

    /**
     * Paints marker i with the given frame for each unit not in condition 2, gated by that unit's
     * flag. effect and direction must be at least as long as sprite.
     */
    private void paintFrames(Graphics g, BattleEffect[] sprite, Sprite[] effect, boolean[] direction, int frame) {
        for (int i = 0; i < sprite.length; i++)
            if (sprite[i].getCondition() != 2)
                paintFrame(g, effect[i], direction[i], frame);
    }
}
