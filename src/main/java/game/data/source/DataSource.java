package game.data.source;

import java.util.Hashtable;

/** Shared key/value settings; lookupInt gives the int stored under a key (the title colour under key 0). */
public final class DataSource {
    public static DataSource shared = new DataSource();
    private final Hashtable table = new Hashtable();

    public DataSource() {
        this.table.put(new Integer(0), new Integer(14327619));
    }

    public int lookupInt(int key) {
        Integer v = (Integer) this.table.get(new Integer(key));
        return v == null ? 0 : v.intValue();
    }
}
