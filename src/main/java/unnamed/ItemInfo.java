package unnamed;

public final class ItemInfo extends Item3
{
	/**
	 * A new item defaults to a stack of 1, type 0 and eight zeroed attribute bytes.
	 */
	public byte stackCount = 1;
	public byte rarity = 0;
	public int value = 0;
	public byte slot = 0;
	public byte flags = 0;
	public byte[] attributes = new byte[8];
	
	public ItemInfo()
	{
		this.type = 0;
	}
}
