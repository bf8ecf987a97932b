package unnamed;

/** Fixed places of the screen layout. */
public class ScreenLayout {
    /** Top of a list under a title and one header line. */
    public static int listTop = 70;
    /** Height of the content area between the title bar and the soft-key bar. */
    public int height = 268;
}
