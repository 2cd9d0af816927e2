package app.game;

import java.util.Vector;

/*
 * Selection data: holds an int array of sizes and three vectors.
 */
public final class SelectionData extends BaseEntity
{
    int[] sizes;
    Vector names;
    Vector colors;
    Vector entries;

    // Constructor: stores the selection data arrays.
    SelectionData(int[] sizes, Vector names, Vector colors, Vector entries)
    {
        // Marks itself as kind 2. The array and vectors are kept as given, not copied.
        this.sizes = sizes;
        this.names = names;
        this.colors = colors;
        this.entries = entries;
        this.kind = 2;
    }
}
