package unnamed;

/** An entry of a shop or card list (GameSession.5 shop menu, GameSession.16 cards): an item with prices and stock. */
public class ShopItem extends Item3
{
	public boolean available = true;
	public short sellPrice;
	public int price;
	public int icon;
	public String description = "";

	/** A good of a list is drawn as a plain item (kind 2): it carries no ItemInfo rarity. */
	public ShopItem()
	{
		this.kind = 2;
	}

	public int getId()
	{
		return this.id;
	}

	/** Shop entry record: id, item id, icon, name, description, level, quality, price, stock, available. */
	public void read(PacketBuffer buf)
	{
		this.id = buf.readShort();
		this.itemId = buf.readShort();
		this.icon = this.iconId = buf.readShort();
		this.name = buf.readString();
		this.description = buf.readString();
		this.level = buf.readByte();
		this.quality = buf.readByte();
		this.price = buf.readInt();
		this.stock = buf.readShort();
		this.available = buf.readBoolean();
	}
}
