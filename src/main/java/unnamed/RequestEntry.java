package unnamed;

/** A row of the friend request list: the asking player's name and its state (0 = unanswered). */
public class RequestEntry {
    public String name;
    public int status;
}
