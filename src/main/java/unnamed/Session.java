package unnamed;

/**
 * Title state shared with the account forms: set when a form closes, so the title canvas takes
 * the display back.
 */
public final class Session {
    public static boolean dirty;
}
