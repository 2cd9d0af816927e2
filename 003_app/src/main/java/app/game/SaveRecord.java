package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Record whose fields are written in a fixed order through a DataOutputStream.
 */
public final class SaveRecord {
    public SaveRecord() {
    }

    public SaveRecord(String s, int i, byte byte0, byte byte1, byte byte2, byte byte3, byte byte4, String s1) {
        name = s;
        score = i;
        level = byte0;
        attack = byte1;
        defense = byte2;
        speed = byte3;
        luck = byte4;
        description = s1;
    }

    public final byte[] toBytes() {
        byte abyte0[] = null;
        try {
            ByteArrayOutputStream bytearrayoutputstream;
            DataOutputStream dataoutputstream;
            dataoutputstream = new DataOutputStream(bytearrayoutputstream = new ByteArrayOutputStream());
            dataoutputstream.writeUTF(name);
            dataoutputstream.writeInt(score);
            dataoutputstream.writeByte(level);
            dataoutputstream.writeByte(attack);
            dataoutputstream.writeByte(defense);
            dataoutputstream.writeByte(speed);
            dataoutputstream.writeByte(luck);
            dataoutputstream.writeUTF(description);
            dataoutputstream.flush();
            abyte0 = bytearrayoutputstream.toByteArray();
            dataoutputstream.close();
            bytearrayoutputstream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return abyte0;
    }

    String name;
    int score;
    byte level;
    byte attack;
    byte defense;
    byte speed;
    byte luck;
    String description;
}
