package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A map, read from /text/[mapId]:
 * UTF tile image (under /images/map/, 16x16 tiles), byte columns, byte rows;
 * three layers, each: byte animated tiles, each 4 byte frames and a byte delay, then a byte a cell
 * (0 empty, n tile n, -n animated tile n); a byte a cell that blocks walking when not 0;
 * int events, each: the EffectGroup head (int id, byte x, byte y), byte pages and the pages (GameFlags).
 * Its statics play the music: MIDI files under /voice/.
 */
public final class SoundManager {

    /**
     * The single music player; playMusic closes the previous one before making a new one, so at
     * most one is open at a time.
     */
    public static Player musicPlayer;
    // the music playing now, kept in the save
    static String currentMusic = "";

    int mapId;
    byte[] mapState;
    int width;
    int height;
    TiledLayer layer1;
    TiledLayer layer2;
    TiledLayer layer3;
    int[][] animsA;
    int[][] animsB;
    int[][] animsC;
    Vector sprites1 = new Vector();
    Vector sprites2 = new Vector();
    Vector sprites3 = new Vector();
    public Vector entries = new Vector();
    private byte[] walls;
    private int columns;

    /**
     * Reads the map from GameScreen.instance.textStream, which must already sit at the start of
     * this map, in exactly the order the file format above gives. An IOException leaves the map
     * partly built.
     */
    SoundManager(int mapId) {
        this.mapId = mapId;
        DataInputStream in = GameScreen.instance.textStream;
        try {
            Image tiles = TitleScreen.loadImage("/images/map/" + in.readUTF());
            columns = in.readByte();
            int rows = in.readByte();
            // Pixel size from 16-pixel tiles: 20 columns give a width of 20 << 4 = 320.
            width = columns << 4;
            height = rows << 4;
            layer1 = new TiledLayer(columns, rows, tiles, 16, 16);
            animsA = readLayer(in, layer1);
            layer2 = new TiledLayer(columns, rows, tiles, 16, 16);
            animsB = readLayer(in, layer2);
            layer3 = new TiledLayer(columns, rows, tiles, 16, 16);
            animsC = readLayer(in, layer3);
            // One wall byte per cell, row after row, so cell (x, y) is at y * columns + x.
            walls = new byte[columns * rows];
            in.readFully(walls);
            int events = in.readInt();
            for (int i = 0; i < events; i++) {
                EffectGroup group = new EffectGroup(this);
                int pages = in.readByte();
                for (int j = 0; j < pages; j++) {
                    group.handlers.addElement(new GameFlags(group, in));
                }
                entries.addElement(group);
                // Each event's character joins sprites2, so it is drawn and depth-sorted with the
                // middle layer.
                sprites2.addElement(group.controller);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry holds the five bytes read plus two ints starting at 0. Its first byte is the
     * starting tile for createAnimatedTile. The n-th animated tile created gets index -n, which is
     * what a cell value of -n refers to.
     */
    private int[][] readLayer(DataInputStream in, TiledLayer layer) throws IOException {
        int[][] anims = new int[in.readByte()][];
        for (int i = 0; i < anims.length; i++) {
            // Array initialisers are evaluated left to right, so the bytes land in file order.
            anims[i] = new int[]{in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte(), 0, 0};
            layer.createAnimatedTile(anims[i][0]);
        }
        for (int y = 0; y < layer.getRows(); y++) {
            for (int x = 0; x < columns; x++) {
                layer.setCell(x, y, in.readByte());
            }
        }
        return anims;
    }

    // walls, the edge of the map and the characters that are shown stop the walk
    final boolean blocked(int x, int y) {
        // The bounds are tested before the walls lookup so the index stays in range. The row count
        // is height >> 4, the rows read from the map.
        if (x < 0 || y < 0 || x >= columns || y >= height >> 4 || walls[y * columns + x] != 0) {
            return true;
        }
        for (int i = 0; i < entries.size(); i++) {
            Character c = ((EffectGroup) entries.elementAt(i)).controller;
            // A hidden character does not block.
            if (c.isVisible() && c.tileX == x && c.tileY == y) {
                return true;
            }
        }
        return false;
    }

    // the lower a character stands, the later it is drawn
    static void updateSprites(Vector sprites) {
        // Insertion sort on Y. It is stable, so characters on the same row keep their order, and
        // it is cheap on a list that was already sorted last frame.
        for (int i = 1; i < sprites.size(); i++) {
            Layer sprite = (Layer) sprites.elementAt(i);
            int j = i;
            while (j > 0 && ((Layer) sprites.elementAt(j - 1)).getY() > sprite.getY()) {
                sprites.setElementAt(sprites.elementAt(j - 1), j);
                j--;
            }
            sprites.setElementAt(sprite, j);
        }
    }

    static void playMusic(String file, int loops) {
        // Stored before the sound check, so a save or setPlaying(true) still uses this file while
        // sound is off.
        currentMusic = file;
        if (!OptionsScreen.soundEnabled || file.length() == 0) {
            return;
        }
        // The old player is closed before the new one is created, so two never play together.
        setPlaying(false, 0);
        InputStream stream = SoundManager.class.getResourceAsStream("/voice/" + file);
        if (stream == null) {
            return;
        }
        try {
            musicPlayer = Manager.createPlayer(stream, "audio/midi");
            musicPlayer.prefetch();
            // A loop count of -1 repeats until stopped.
            musicPlayer.setLoopCount(loops);
            ((VolumeControl) musicPlayer.getControl("VolumeControl")).setLevel(OptionsScreen.getVolume());
            musicPlayer.start();
        } catch (Exception e) {
            // Any failure, including a player without a VolumeControl, closes the half-made
            // player. This leaves musicPlayer either playing or null.
            if (musicPlayer != null) {
                musicPlayer.close();
            }
            musicPlayer = null;
        }
    }

    // false stops the music; true plays the current music again
    public static void setPlaying(boolean playing, int loops) {
        // True starts currentMusic over from its beginning; it does not resume.
        if (playing) {
            playMusic(currentMusic, loops);
        } else if (musicPlayer != null) {
            musicPlayer.close();
            musicPlayer = null;
        }
    }
}
