/*
 * Serializes a sprite name, a map id, tile coordinates, three byte settings and a music name into
 * bytes with DataOutputStream.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Record whose fields are written in a fixed order through a DataOutputStream.
 */
public final class SaveRecord {
    public SaveRecord() {
    }

    public SaveRecord(String spriteName, int mapId, byte tileX, byte tileY, byte direction, byte speed, byte delay, String music) {
        this.spriteName = spriteName;
        this.mapId = mapId;
        this.tileX = tileX;
        this.tileY = tileY;
        this.direction = direction;
        this.speed = speed;
        this.delay = delay;
        this.music = music;
    }

    /**
     * Layout: a two-byte length and the encoded name, a four-byte big-endian mapId, five single
     * bytes, then music encoded the same way as the name. For example, "ab" and "m" give 4 + 4 + 5
     * + 3 = 16 bytes.
     */
    public final byte[] toBytes() {
        byte bytes[] = null;
        try {
            ByteArrayOutputStream buffer;
            DataOutputStream output;
            output = new DataOutputStream(buffer = new ByteArrayOutputStream());
            output.writeUTF(spriteName);
            output.writeInt(mapId);
            output.writeByte(tileX);
            output.writeByte(tileY);
            output.writeByte(direction);
            output.writeByte(speed);
            output.writeByte(delay);
            output.writeUTF(music);
            output.flush();
            bytes = buffer.toByteArray();
            output.close();
            buffer.close();
        } catch (Exception e) {
            // A null string throws from writeUTF and lands here, so toBytes then returns null. The
            // no-argument constructor leaves both strings null.
            e.printStackTrace();
        }
        return bytes;
    }

    String spriteName;
    int mapId;
    byte tileX;
    byte tileY;
    byte direction;
    byte speed;
    byte delay;
    String music;
}
