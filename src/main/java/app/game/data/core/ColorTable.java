package app.game.data.core;

/** Colours of table cells: [0] normal, [1] not available. */
public final class ColorTable {
    public static int[] colors = {7590856, 8947848, 16711680};
}
