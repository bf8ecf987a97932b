package unnamed;

/** Scale applied to progress values the server sends (1 = used as sent). */
public final class ScreenMetrics {
    public static int scale = 1;
}
