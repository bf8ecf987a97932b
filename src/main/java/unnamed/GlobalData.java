package unnamed;

/** Values the server sets for the whole session: the spawn effect sprite, option flags (cmd 346), a status line. */
public final class GlobalData {
    public static int effectSprite = 0;
    public static boolean[] optionFlags = new boolean[32];
    public static String statusText = "";
}
