package unnamed;

/** State shared by the screens of one run, held in Config.sharedState (no members are read yet). */
public final class SharedState {
}
