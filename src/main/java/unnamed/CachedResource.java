package unnamed;

/**
 * Base of the objects DataCache builds from downloaded records: the record kind and key they were
 * loaded under, and whether their data has arrived. Subclasses override setData to read their
 * record.
 */
public class CachedResource {
    public byte cacheType;
    public String key;
    public boolean loaded;

    public void setData(byte[] data) {
        this.loaded = true;
    }
}
