/*
 * Carries a sprite's map placement, movement and music settings and turns them into a byte array
 * for output. Fields are filled through the full constructor or package access, then toByteArray
 * writes them as two modified-UTF strings around six big-endian ints.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class Packet {
  public Packet () {}

  public Packet (String spriteName, int mapId, int tileX, int tileY, int direction, int speed, int delay, String music) {
    this.spriteName = spriteName;
    this.mapId = mapId;
    this.tileX = tileX;
    this.tileY = tileY;
    this.direction = direction;
    this.speed = speed;
    this.delay = delay;
    this.music = music;
  }

  String spriteName;
  int mapId;
  int tileX;
  int tileY;
  int direction;
  int speed;
  int delay;
  String music;

  /**
   * Writes all fields in declaration order with a DataOutputStream.
   *
   * @return the serialized bytes, or null if writing failed
   */
  public final byte[] toByteArray () {
    byte[] bytes = null;

    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(buffer);
      // Each string takes a two-byte length plus its bytes, so the sprite name "hero" uses 6
      // bytes; a null string throws, and the method then returns null.
      output.writeUTF(spriteName );
      output.writeInt(mapId);
      output.writeInt(tileX);
      output.writeInt(tileY);
      output.writeInt(direction);
      output.writeInt(speed);
      output.writeInt(delay);
      output.writeUTF(music);
      bytes = buffer.toByteArray();
      output.close();
      buffer.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return bytes;
  }
}
