package unnamed;

/** Client switches: sound on/off (settings group 0, option 0), frame timing, the client's protocol version byte. */
public final class ClientVersion {
    public static boolean enabled = true;
    public static boolean soundEnabled = true;
    /** The frame delay in milliseconds the client is built with (GameScreen.frameDelay starts at it). */
    public static int defaultFrameDelay = 40;
    /** Sent with cmd 217. */
    public static byte version = 1;
}
