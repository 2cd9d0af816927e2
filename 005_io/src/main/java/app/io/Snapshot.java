package app.io;

public final class Snapshot {
  public Snapshot (String title, int width, int height, int depth, int[] pixels) {
    this.title = title;
    this.width = width;
    this.height = height;
    this.depth = depth;
    this.values = pixels;
  }

  public String title;
  public int width;
  public int height;
  public int depth;
  public int[] values;
}
