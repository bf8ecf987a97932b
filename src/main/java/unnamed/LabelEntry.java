package unnamed;

/** A map label of an object (monster, pet, gather point): its key, kind, place, state and extra data. */
public class LabelEntry {
    public String key;
    public byte kind;
    public byte state;
    public short x;
    public short y;
    public byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }
}
