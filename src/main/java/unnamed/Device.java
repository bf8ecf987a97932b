package unnamed;

/** Device capabilities: extendedMode keeps a shared service that must be released on exit. */
public final class Device {
    public static boolean extendedMode;
}
