package unnamed;

/** A layout that is one list (a table and its neighbours), for the guild lists. */
public class ListPanel extends ResourceFile {
}
