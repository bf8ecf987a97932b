package unnamed;

/** Type of the session's state cache slot; no member of it is used yet. */
public class StateCache {
}
