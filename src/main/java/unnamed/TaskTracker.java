package unnamed;

/** Type of the session's task tracker slot; no member of it is used yet. */
public class TaskTracker {
}
