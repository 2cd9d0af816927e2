package app.game;

import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * A character on the map: a sheet of 3x4 frames, one row for each facing (0 down, 3 up, 6 left,
 * 9 right), standing on a 16x16 tile.
 */
public class Character extends TopLeftSprite {

    static Random random = new Random();
    // the empty sprite of characters without a picture
    static Image emptySprite;
    static int[] downFrames = {0, 1, 0, 2};
    static int[] leftFrames = {3, 4, 3, 5};
    static int[] rightFrames = {6, 7, 6, 8};
    static int[] upFrames = {9, 10, 9, 11};

    SoundManager scene;
    String spriteName = "";
    byte tileX;
    byte tileY;
    byte speed = 4;
    byte delay = 4;
    int direction;
    boolean enabled;

    public Character(SoundManager map) {
        // emptySprite must be loaded before any Character is built. A frame is a third of the
        // sheet's width and a quarter of its height.
        super(emptySprite, emptySprite.getWidth() / 3, emptySprite.getHeight() / 4);
        scene = map;
    }

    final void loadSprite(String name, int cols, int rows) {
        Image image = emptySprite;
        if (name != null && name.length() > 0) {
            image = GameScreen.instance.loadCachedImage("/images/man/" + name);
        }
        // The frame size may change with the image, so the tile position is applied again.
        setImage(image, image.getWidth() / cols, image.getHeight() / rows);
        setTilePosition(tileX, tileY);
    }

    final void setDirection(int frame) {
        direction = frame;
        setFrame(frame);
    }

    public final void configure(byte x, byte y) {
        tileX = x;
        tileY = y;
        setTilePosition(x, y);
    }

    // feet on the bottom edge of the tile, centred on it
    final void setTilePosition(int x, int y) {
        // Tile (2, 3) with a 24x32 frame gives x = 32 + (16 - 24) / 2 = 28 and y = 48 + 16 - 32 =
        // 32.
        setPosition((x << 4) + (16 - getWidth()) / 2, (y << 4) + 16 - getHeight());
    }
}
