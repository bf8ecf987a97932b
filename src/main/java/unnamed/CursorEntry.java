package unnamed;

/** A place on a map list: its slot id, the map it leads to, its position and name. */
public class CursorEntry {
    public short slot;
    public short mapId;
    public short x;
    public short y;
    public String name = "";
}
