package unnamed;

/**
 * The client's protocol stage; from stage 8 on, requests send -1 in place of the player's stance.
 */
public final class ClientState {
    public static int stage;
}
