package app.ui.style.theme;

/** Colour constants of the interface (also called FontConfig, Constants), RGB ints. */
public final class Palette {
    public static int textColor = 7590856;
    public static int labelColor = 14327619;
    public static int titleColor = 14327619;
    public static int valueColor = 16777215;
    public static int oldValueColor = 8947848;
    public static int color = 16777215;
    public static int highlightColor = 16776960;
    public static int highlight = 16776960;
    public static int selectedColor = 16776960;
    public static int selectionColor = 3226458;
    public static int normalColor = 7590856;
    public static int noticeColor = 16711680;
    public static int accent = 16753920;
    public static int accentColor = 16753920;
    public static int descColor = 14202742;
    public static int dialogTextColor = 7590856;
    public static int barBackColor = 2239288;
    public static int barFillColor = 65280;
    public static int doneColor = 65280;
    public static int failColor = 16711680;
    /** Item colour for qualities above 5. */
    public static int highQuality = 16711935;
    /** Colour of table text cells. */
    public static int font = 14327619;
    /** The DataSource key of the title colour. */
    public static int fontKey = 0;
    /** The display mode the server sends (cmd handled in GameSession). */
    public static byte mode;
    public static int[] colors = {7590856, 14327619, 16777215, 14202742, 65280, 16711680};
}
