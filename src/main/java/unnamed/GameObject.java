package unnamed;

/**
 * One downloadable data record (kind, id) while it is requested and assembled from cmd 11 chunks.
 * registrationState: 0 new, 1 queued, 2 already stored. loadState: 1 receiving, 2 dropped, 3 done.
 */
public class GameObject
{
	public final byte kind;
	public final short id;
	public final String idText;
	public byte registrationState;
	public int loadState;
	public byte[] data;
	public int dataLength;

	public GameObject(byte kind, String id)
	{
		this.kind = kind;
		this.id = Short.parseShort(id);
		this.idText = id;
	}

	public byte getKind()
	{
		return this.kind;
	}

	public byte getType()
	{
		return this.kind;
	}

	// The request name of the record, "kind_id".
	public String getId()
	{
		return this.kind + "_" + this.idText;
	}
}
