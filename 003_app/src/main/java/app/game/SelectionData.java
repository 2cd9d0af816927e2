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
    SelectionData(int[] rowSizes, Vector controlNames, Vector controlLabels, Vector controlValues)
    {
        this.sizes = rowSizes;
        this.names = controlNames;
        this.colors = controlLabels;
        this.entries = controlValues;
        this.kind = 2;
    }
}
