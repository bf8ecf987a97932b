package unnamed;

/** One line of the message log: text, colour kind, id and status, and when it was added. */
public class MessageEntry {
    public String text;
    public int color = 16777215;
    public byte kind;
    public int id;
    public int extra;
    public byte status;
    public long time;

    public MessageEntry(String text, int kind) {
        this.text = text;
        this.kind = (byte) kind;
        this.time = System.currentTimeMillis();
    }
}
