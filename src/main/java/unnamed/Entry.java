package unnamed;

/** A bare list entry holding only its id; -1 is the empty entry (Config.emptyEntry). */
public class Entry {
    public int id;

    public Entry(int id) {
        this.id = id;
    }
}
