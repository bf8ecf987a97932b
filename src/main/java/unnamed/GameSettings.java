package unnamed;

/**
 * Speed factor of the title's loading bar (SecurityMenu: 625 * speed).
 */
public final class GameSettings {
    public static int speed = 1;
}
