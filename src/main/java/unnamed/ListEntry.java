package unnamed;

/** A row of a list the session keeps: its id and state (-2 once answered). */
public class ListEntry {
    public int id;
    public int state;
}
