/*
 * Walks the player tile by tile. A move call first claims the next tile, or only turns when it is
 * blocked; while its flag stays set, later calls slide the sprite speed pixels each. updateMotion,
 * run each frame, animates the walk, scrolls the view and ends the step after 16 pixels.
 */
package app.game;

/**
 * The player: walks tile by tile, speed pixels a frame, and keeps the view on itself.
 */
public final class Player2 extends Character {

    boolean movingUp;
    boolean movingDown;
    boolean movingLeft;
    boolean movingRight;
    // a step ended this frame
    boolean moved;
    boolean hitUp;
    boolean hitDown;
    boolean hitLeft;
    boolean hitRight;
    EffectGroup interactTarget;
    private int stepped;
    private int walkTick;
    private int walkFrame;

    Player2(SoundManager map, String name) {
        super(map);
        spriteName = name;
        loadSprite(name, 3, 4);
        // Puts the player in the same list as the map's event characters.
        map.sprites2.addElement(this);
    }

    final void initSpeed(byte speed) {
        this.speed = speed;
    }

    /**
     * Sets only the tile fields; the pixel position needs setTilePosition as well.
     */
    final void setLocation(byte x, byte y) {
        tileX = x;
        tileY = y;
    }

    final void moveUp() {
        movingUp = step(3, 0, -1, movingUp);
    }

    final void moveDown() {
        movingDown = step(0, 0, 1, movingDown);
    }

    final void moveLeft() {
        movingLeft = step(6, -1, 0, movingLeft);
    }

    final void moveRight() {
        movingRight = step(9, 1, 0, movingRight);
    }

    // starts a step onto a free tile (or only turns), or goes on with the step under way
    private boolean step(int frame, int dx, int dy, boolean moving) {
        if (!moving) {
            direction = frame;
            if (scene.blocked(tileX + dx, tileY + dy)) {
                setFrame(frame);
                return false;
            }
            // The tile changes before any pixel moves, so tileX and tileY name the target tile
            // while the sprite slides.
            tileX += dx;
            tileY += dy;
            return true;
        }
        move(dx * speed, dy * speed);
        stepped += speed;
        return true;
    }

    final void updateMotion() {
        if (++walkTick >= delay) {
            walkTick = 0;
            // Offsets cycle 0, 1, 0, 2, added to the facing row's first frame.
            walkFrame = (walkFrame + 1) % downFrames.length;
        }
        setFrame(direction + downFrames[walkFrame]);
        GameScreen.instance.updateScrollX();
        GameScreen.instance.updateScrollY();
        // At speed 5 four frames cover 20 pixels; the snap to the tile takes back the 4 extra.
        if (stepped >= 16) {
            stepped = 0;
            movingUp = movingDown = movingLeft = movingRight = false;
            setTilePosition(tileX, tileY);
            moved = true;
        }
    }

    final void idle() {
        setFrame(direction);
    }
}
