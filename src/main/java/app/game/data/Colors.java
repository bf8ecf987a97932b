package app.game.data;

/** Colour tables of the activity and rank screens (RGB ints). */
public final class Colors {
    public static int[] palette = {16777215, 8947848, 14327619, 2048595, 16711680, 65280, 7590856, 16776960};
    public static int[] values = {16777215, 65280, 255, 10696174, 16753920, 16711680, 14327619, 7590856, 8947848, 14202742, 3691870, 16776960};

    /** The colour at index, cycling through values. */
    public static int colorAt(byte index) {
        return values[(index & 0xff) % values.length];
    }
}
