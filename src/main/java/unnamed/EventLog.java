package unnamed;

/** Type of the session's event log slot; no member of it is used yet. */
public class EventLog {
}
