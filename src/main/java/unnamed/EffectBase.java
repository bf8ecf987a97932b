package unnamed;

/** Base of the downloaded records that carry a numeric id (Effect): the id, a strength and the cache kind and key they are held under. */
public class EffectBase extends CachedResource
{
	public short id;
	public byte strength;
	/** The DataCache kind the record is held under (DataCache.removeEntry's first argument). */
	public byte cacheKey;
	/** The DataCache key the record is held under. */
	public Object value;
}
