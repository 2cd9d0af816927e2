/*
 * Plain holder for a named entry with tile offsets, a frame count and per-frame delays; all fields
 * are public and mutable.
 */
package app.io;

public final class Snapshot {
  public Snapshot (String name, int tileOffsetX, int tileOffsetY, int frameCount, int[] frameDelays) {
    this.name = name;
    this.tileOffsetX = tileOffsetX;
    this.tileOffsetY = tileOffsetY;
    this.frameCount = frameCount;
    this.frameDelays = frameDelays;
  }

  public String name;
  public int tileOffsetX;
  public int tileOffsetY;
  public int frameCount;
  public int[] frameDelays;
}
