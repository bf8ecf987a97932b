package unnamed;

/** The scrolling status line: refresh takes the new GlobalData.statusText and starts it from the right edge. */
public class StatusBar {
    public static String text = "";
    public static long shownAt;

    public static void refresh() {
        text = GlobalData.statusText;
        shownAt = System.currentTimeMillis();
        Draw.scrollOffset = 0;
    }
}
