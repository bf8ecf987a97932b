package unnamed;

/** Layout offsets of the gem screen and the 12-bit tile coordinates sent in cmd 133. */
public final class Config2 {
    /** Top of the gem screen's slot area. */
    public static int topOffset = 40;
    /** Gap under the background image before the bag list. */
    public static int headerGap = 4;

    /** A tile coordinate as the 12 bits cmd 133 carries. */
    public static int encodeX(short tileX) {
        return tileX & 0xfff;
    }

    public static int encodeY(short tileY) {
        return tileY & 0xfff;
    }
}
