package unnamed;

/** One filled socket of an item as read from the server: gem id, name, value and its text lines. */
public class EntryRecord {
    public short id;
    public String name;
    public int value;
    public byte count;
    public String[] lines;
}
