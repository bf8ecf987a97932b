package unnamed;

/**
 * A socket of an item (gem inlay screen, item detail list): kind (0 or less empty, 1 needs a material, 2 filled),
 * id, name, value (icon of what sits in it), description and stat lines.
 */
public class SlotItem
{
	private byte kind;
	private short id = -1;
	private String name = "";
	private int value;
	private String description = "";
	private String[] lines;

	/** Record: byte kind, short id, string name, int value, string description, byte line count + lines. */
	public void load(PacketBuffer buf)
	{
		this.kind = buf.readByte();
		this.id = buf.readShort();
		this.name = buf.readString();
		this.value = buf.readInt();
		this.description = buf.readString();
		int n = buf.readByte();
		this.lines = new String[Math.max(0, n)];
		for (int i = 0; i < n; ++i)
		{
			this.lines[i] = buf.readString();
		}
	}

	public void loadFrom(PacketBuffer buf)
	{
		this.load(buf);
	}

	public byte getKind()
	{
		return this.kind;
	}

	public short getId()
	{
		return this.id;
	}

	public String getName()
	{
		return this.name;
	}

	public int getValue()
	{
		return this.value;
	}

	public String getDescription()
	{
		return this.description;
	}

	public String[] getLines()
	{
		return this.lines;
	}

	public void release()
	{
		this.lines = null;
		this.name = "";
		this.description = "";
	}
}
