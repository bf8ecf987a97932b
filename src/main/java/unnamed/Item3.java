package unnamed;

/** Base item record; subclasses by the type byte of GameSession.readItemEntry: ItemInfo 0, ItemSkill 1, PlainItem 2, ValuedItem 3, Equipment 4, Gold 5. */
public class Item3
{
	public byte type;
	public short id;
	public String key;
	public String name = "";
	public short iconId;
	public byte kind;
	public short itemId;
	public short templateId;
	public short code;
	public int itemCode;
	public int typeId;
	public int typeCode;
	public int quality;
	public int grade;
	public byte rank;
	public byte rarity;
	public short tier;
	public int rating;
	public byte category;
	public byte tab;
	public short slot;
	public int slotIndex;
	public short index;
	public int quantity;
	public short count;
	public short amount;
	public short stackSize = 1;
	public boolean stackable;
	public short stock;
	public byte level;
	public int maxLevel;
	public byte upgradeLevel;
	public short requiredLevel;
	public short levelReq;
	public boolean classAllowed = true;
	public boolean bound;
	public boolean sealed;
	public boolean locked;
	public boolean tradable;
	public boolean flag;
	public boolean flagged;
	public boolean isBound;
	public boolean defaultFlag;
	public boolean equipped;
	public boolean usable;
	public boolean special;
	public byte flags;
	public byte bonusFlags;
	public byte state;
	public int origin;
	public short value;
	public int bonus;
	public short extra;
	public short cost;
	public byte priceType;
	public short durability;
	public int charge;
	public int frame;
	public short skillBook;
	public byte effectType;
	public int uid;
	public int buffs;
	public ItemInfo detail;

	public String getName()
	{
		return this.name;
	}

	/** The name with the upgrade level, e.g. "Kiếm +3". */
	public String getDisplayName()
	{
		return this.upgradeLevel > 0 ? this.name + " +" + this.upgradeLevel : this.name;
	}

	public String getLabel()
	{
		return this.getDisplayName();
	}

	/** True when a character of the given level meets the item's level requirement and class. */
	public boolean canUse(short level)
	{
		return this.classAllowed && level >= this.levelReq && level >= this.requiredLevel;
	}

	/** A command/shortcut record (commands list, reply 340): id, kind, slot, icon, name, category, quantity, level. */
	public void read(PacketBuffer buf)
	{
		this.id = buf.readShort();
		this.key = String.valueOf(this.id);
		this.kind = buf.readByte();
		this.slot = buf.readShort();
		this.iconId = buf.readShort();
		this.name = buf.readString();
		this.category = buf.readByte();
		this.quantity = buf.readShort();
		this.level = buf.readByte();
	}

	/** Copies every field of this base class from another item. */
	public void copyFrom(Item3 o)
	{
		type = o.type; id = o.id; key = o.key; name = o.name; iconId = o.iconId; kind = o.kind; itemId = o.itemId;
		templateId = o.templateId; code = o.code; itemCode = o.itemCode; typeId = o.typeId; typeCode = o.typeCode;
		quality = o.quality; grade = o.grade; rank = o.rank; rarity = o.rarity; tier = o.tier; rating = o.rating; category = o.category;
		tab = o.tab; slot = o.slot; slotIndex = o.slotIndex; index = o.index; quantity = o.quantity; count = o.count;
		amount = o.amount; stackSize = o.stackSize; stackable = o.stackable; stock = o.stock; level = o.level;
		maxLevel = o.maxLevel; upgradeLevel = o.upgradeLevel; requiredLevel = o.requiredLevel; levelReq = o.levelReq;
		classAllowed = o.classAllowed; bound = o.bound; sealed = o.sealed; locked = o.locked; tradable = o.tradable;
		flag = o.flag; flagged = o.flagged; isBound = o.isBound; defaultFlag = o.defaultFlag; equipped = o.equipped;
		usable = o.usable; special = o.special; flags = o.flags; bonusFlags = o.bonusFlags; state = o.state;
		origin = o.origin; value = o.value; bonus = o.bonus; extra = o.extra; cost = o.cost; priceType = o.priceType;
		durability = o.durability; charge = o.charge; frame = o.frame; skillBook = o.skillBook; effectType = o.effectType;
		uid = o.uid; buffs = o.buffs; detail = o.detail;
	}
}
