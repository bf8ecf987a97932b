package unnamed;

import java.util.Hashtable;

/**
 * The list built from the player's items for the item panel: per row the item name, a flag, a
 * level (quantity capped at 1), a value (tier), an (item id, extra) pair and the bag index; table
 * holds the images merged for the rows' values.
 */
public class GuildInfo {
    public byte size;
    public String[] names;
    public byte[] flags;
    public byte[] levels;
    public short[] values;
    public short[][] pairs;
    public short[] extras;
    public Hashtable table;

    /** Drops the rows and the images. */
    public void reset() {
        this.size = 0;
        this.names = null;
        this.flags = null;
        this.levels = null;
        this.values = null;
        this.pairs = null;
        this.extras = null;
        this.table = null;
    }

    public void release() {
        reset();
    }
}
