package unnamed;

/**
 * The name GameScreen uses when it opens the meridian screen (mode 126); the session keeps it as
 * GameSession.eventQueue.
 */
public final class ActivityView extends EventQueue {
    public ActivityView(GameScreen screen) {
        super(screen);
    }
}
