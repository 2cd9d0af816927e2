package app.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class Packet {
  public Packet () {}

  public Packet (String name, int kind, int size, int offset, int flags, int level, int mode, String label) {
    this.name = name;
    this.kind = kind;
    this.size = size;
    this.offset = offset;
    this.flags = flags;
    this.level = level;
    this.mode = mode;
    this.label = label;
  }

  String name;
  int kind;
  int size;
  int offset;
  int flags;
  int level;
  int mode;
  String label;

  /**
   * Writes all fields in declaration order with a DataOutputStream.
   *
   * @return the serialized bytes, or null if writing failed
   */
  public final byte[] toByteArray () {
    byte[] fd = null;

    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream os = new DataOutputStream(bos);
      os.writeUTF(name );
      os.writeInt(kind);
      os.writeInt(size);
      os.writeInt(offset);
      os.writeInt(flags);
      os.writeInt(level);
      os.writeInt(mode);
      os.writeUTF(label);
      fd = bos.toByteArray();
      os.close();
      bos.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return fd;
  }
}
