package unnamed;

/**
 * The player's bags. Bag b holds the items of type byte b (GameSession.readItemEntry): 0 ItemInfo, 1 SkillEntry,
 * 2 ItemSkillArray, 3 ItemCategory, 4 Equipment, 5 ItemEntry. The screens read each bag's array under several
 * names; every name points at the same array, and sync() re-points them after a bag is reallocated.
 */
public class Inventory
{
	public static final int EMPTY = -1;
	public static short activeId = -1;

	public final Item3[][] bags = new Item3[6][];

	public ItemInfo[] items;
	public Item3[] tab0Items, items0, bagItems, equipSlots;
	public SkillEntry[] skillEntries;
	public Item3[] tab1Items, items1, equipItems, stackItems, potions, potionSlots;
	public ItemSkillArray[] skillArrays;
	public Item3[] tab2Items, items2, materialItems, materials, questSlots, gems, menu;
	public ItemCategory[] categories;
	public Item3[] tab3Items, items3, specials, materialSlots;
	public Equipment[] equipments, equipped;
	public Item3[] tab4Items, items4, parcelItems, miscSlots, phase;
	public ItemEntry[] entries;
	public Item3[] tab5Items;

	public byte tab0Count, tab1Count, tab2Count, tab3Count, tab4Count, tab5Count;
	public int count0, count1, count2, count3, count4;
	public int equipCount, parcelCount;
	public int skillCapacity, skillArrayCapacity, categoryCapacity, equipmentCapacity, slotCount;
	public byte skillCount, skillArrayCount, categoryCount, equipmentCount, itemCount;
	/** Items held in bag 0. */
	public int count;

	/**
	 * The shortcut page's skills tab, one list under the painter's name (slotIds) and the key handler's (shortcutIds):
	 * the kind-0 commands (the basic attack, first) and the learned skills, each once.
	 */
	public int[] slotIds = new int[0];
	public short[] shortcutIds = new short[0];
	public short[] itemIds = new short[0];
	/** The shortcut page's commands tab, under the painter's name and the key handler's: the functions of Slot.slotLabels by their icons. */
	public short[] skillIds = app.game.data.Actions.iconIds;
	public short[] commands = skillIds;
	public short[] activeIds = new short[1];
	public byte columns = 10;
	public byte totalSlots;
	public byte listSize;
	public byte ownedCount;

	public Inventory()
	{
		this.clear();
	}

	public void clear()
	{
		this.items = new ItemInfo[0];
		this.skillEntries = new SkillEntry[0];
		this.skillArrays = new ItemSkillArray[0];
		this.categories = new ItemCategory[0];
		this.equipments = new Equipment[0];
		this.entries = new ItemEntry[0];
		this.slotIds = new int[0];
		this.shortcutIds = new short[0];
		this.count = 0;
		this.sync();
	}

	/** Re-points every name of each bag at its array and refreshes the capacities and id lists. */
	private void sync()
	{
		this.bags[0] = this.items;
		this.bags[1] = this.skillEntries;
		this.bags[2] = this.skillArrays;
		this.bags[3] = this.categories;
		this.bags[4] = this.equipments;
		this.bags[5] = this.entries;
		this.tab0Items = this.items0 = this.bagItems = this.items;
		this.tab1Items = this.items1 = this.equipItems = this.stackItems = this.potions = this.potionSlots = this.skillEntries;
		this.tab2Items = this.items2 = this.materialItems = this.materials = this.questSlots = this.gems = this.menu = this.skillArrays;
		this.tab3Items = this.items3 = this.materialSlots = this.categories;
		this.equipped = this.equipments;
		// The NPC shops of actions 12, 87, 88 and 96 buy from bag 4 (mode 110 shows it as specials), and the shortcut
		// page's tab "B\u00e1u v\u1eadt" is bag 4 (its painter's equipSlots and ownedCount).
		this.tab4Items = this.items4 = this.parcelItems = this.miscSlots = this.phase = this.specials = this.equipSlots = this.equipments;
		this.tab5Items = this.entries;
		this.count0 = this.tab0Count = (byte) this.items.length;
		this.count1 = this.tab1Count = (byte) this.skillEntries.length;
		this.count2 = this.tab2Count = (byte) this.skillArrays.length;
		this.count3 = this.tab3Count = (byte) this.categories.length;
		this.count4 = this.tab4Count = (byte) this.equipments.length;
		this.tab5Count = (byte) this.entries.length;
		this.equipCount = this.skillCapacity = this.skillEntries.length;
		this.skillArrayCapacity = this.skillArrays.length;
		this.categoryCapacity = this.categories.length;
		this.parcelCount = this.equipmentCapacity = this.equipments.length;
		this.slotCount = this.entries.length;
		this.itemIds = this.getItemIds((byte) 0);
		// the shortcut page's potions tab (bag 1)
		this.listSize = (byte) this.skillEntries.length;
		this.ownedCount = (byte) this.equipments.length;
		this.totalSlots = (byte) this.slotIds.length;
	}

	/** A new array of the bag's element type. */
	private static Item3[] newBag(int bag, int size)
	{
		size = Math.max(0, size);
		switch (bag)
		{
		case 0: return new ItemInfo[size];
		case 1: return new SkillEntry[size];
		case 2: return new ItemSkillArray[size];
		case 3: return new ItemCategory[size];
		case 4: return new Equipment[size];
		default: return new ItemEntry[size];
		}
	}

	private void setBag(int bag, Item3[] a)
	{
		switch (bag)
		{
		case 0: this.items = (ItemInfo[]) a; break;
		case 1: this.skillEntries = (SkillEntry[]) a; break;
		case 2: this.skillArrays = (ItemSkillArray[]) a; break;
		case 3: this.categories = (ItemCategory[]) a; break;
		case 4: this.equipments = (Equipment[]) a; break;
		default: this.entries = (ItemEntry[]) a; break;
		}
		this.sync();
	}

	public void resize(byte capacity)
	{
		this.setBag(0, newBag(0, capacity));
		this.count = 0;
	}

	public void clearEquipments()
	{
		this.sync();
	}

	public void clearSkillEntries()
	{
		this.sync();
	}

	public void clearSkillArrays()
	{
		this.sync();
	}

	public void clearCategories()
	{
		this.sync();
	}

	public void initSlots()
	{
		this.sync();
	}

	public byte getCapacity(byte bag)
	{
		return bag >= 0 && bag < 6 && this.bags[bag] != null ? (byte) this.bags[bag].length : 0;
	}

	/** Grows (or shrinks) a bag by delta slots, keeping the items that still fit. */
	public void addCapacity(byte bag, int delta)
	{
		if (bag < 0 || bag >= 6)
		{
			return;
		}
		Item3[] old = this.bags[bag];
		Item3[] grown = newBag(bag, old.length + delta);
		System.arraycopy(old, 0, grown, 0, Math.min(old.length, grown.length));
		this.setBag(bag, grown);
	}

	public Item3[] getItems(byte bag)
	{
		return bag >= 0 && bag < 6 ? this.bags[bag] : null;
	}

	public Item3 getItem(byte bag, byte slot)
	{
		return this.findItem(bag, slot);
	}

	/** The item in a bag slot, or null for an empty or out-of-range slot. */
	public Item3 findItem(byte bag, int slot)
	{
		Item3[] a = this.getItems(bag);
		return a != null && slot >= 0 && slot < a.length ? a[slot] : null;
	}

	/** Puts an item into the slot of the bag its type selects. */
	public void putItem(Item3 item, byte slot)
	{
		if (item == null)
		{
			return;
		}
		Item3[] a = this.getItems(item.type);
		if (a != null && slot >= 0 && slot < a.length)
		{
			if (item.itemId == 0)
			{
				item.itemId = item.templateId;
			}
			item.slot = slot;
			if (item.type == 0 && a[slot] == null)
			{
				++this.count;
			}
			a[slot] = item;
		}
	}

	public void putInfo(ItemInfo info, byte slot)
	{
		this.putItem(info, slot);
	}

	public void addItem(Item3 item, byte slot)
	{
		this.putItem(item, slot);
	}

	public void removeItem(byte bag, byte slot)
	{
		Item3[] a = this.getItems(bag);
		if (a != null && slot >= 0 && slot < a.length)
		{
			if (bag == 0 && a[slot] != null)
			{
				--this.count;
			}
			a[slot] = null;
		}
	}

	public void clearSlot(byte bag, byte slot)
	{
		this.removeItem(bag, slot);
	}

	public void remove(byte bag, byte slot)
	{
		this.removeItem(bag, slot);
	}

	public void removeItems(byte bag, byte[] slots)
	{
		for (int i = 0; slots != null && i < slots.length; ++i)
		{
			this.removeItem(bag, slots[i]);
		}
	}

	/** Items used up: the listed slots of the bag are emptied. */
	public void update(byte bag, byte[] slots)
	{
		this.removeItems(bag, slots);
	}

	/** Sets a stack's quantity; a quantity of 0 or less empties the slot. */
	public void setQuantity(byte bag, byte slot, byte quantity)
	{
		Item3 item = this.findItem(bag, slot);
		if (item != null)
		{
			if (quantity <= 0)
			{
				this.removeItem(bag, slot);
			}
			else
			{
				// the slot painter draws count
				item.quantity = item.count = quantity;
			}
		}
	}

	public void updateSlot(byte bag, byte slot, byte quantity)
	{
		this.setQuantity(bag, slot, quantity);
	}

	/** Gives every item of one kind (itemId) a new id, e.g. after the server re-keys a stack. */
	public void setQuantity(int itemId, short newId)
	{
		for (int b = 0; b < 6; ++b)
		{
			for (int i = 0; i < this.bags[b].length; ++i)
			{
				if (this.bags[b][i] != null && this.bags[b][i].itemId == itemId)
				{
					this.bags[b][i].itemId = newId;
				}
			}
		}
	}

	/** A refine result: the item's upgrade level becomes the given value. */
	public void update(byte bag, byte slot, byte level)
	{
		Item3 item = this.findItem(bag, slot);
		if (item != null)
		{
			item.upgradeLevel = level;
		}
	}

	/** Adds one slot entry (an index of the bag) to the shortcut list of that bag. */
	public void addSlotEntry(byte bag, byte entry)
	{
		Item3 item = this.findItem(bag, entry);
		if (item != null)
		{
			this.registerShortcut(item.itemId);
		}
	}

	/** Adds an id (a kind-0 command's) to the skills tab's list once. */
	public void registerShortcut(short id)
	{
		for (int i = 0; i < this.shortcutIds.length; ++i)
		{
			if (this.shortcutIds[i] == id)
			{
				return;
			}
		}
		short[] a = new short[this.shortcutIds.length + 1];
		System.arraycopy(this.shortcutIds, 0, a, 0, this.shortcutIds.length);
		a[this.shortcutIds.length] = id;
		this.setShortcuts(a);
	}

	/** Registers a learned skill id on the skills tab's list. */
	public void add(int skillId)
	{
		this.registerShortcut((short) skillId);
	}

	/** The skills tab's list under both its names. */
	private void setShortcuts(short[] ids)
	{
		this.shortcutIds = ids;
		this.slotIds = new int[ids.length];
		for (int i = 0; i < ids.length; ++i)
		{
			this.slotIds[i] = ids[i];
		}
		this.totalSlots = (byte) ids.length;
	}

	/** Takes a skill id off the skills tab's list. */
	public void remove(short id)
	{
		int n = 0;
		for (int i = 0; i < this.shortcutIds.length; ++i)
		{
			if (this.shortcutIds[i] != id)
			{
				++n;
			}
		}
		short[] s = new short[n];
		n = 0;
		for (int i = 0; i < this.shortcutIds.length; ++i)
		{
			if (this.shortcutIds[i] != id)
			{
				s[n++] = this.shortcutIds[i];
			}
		}
		this.setShortcuts(s);
	}

	/** A bag-4 item on the bar (slot type 3): the bag holds it and the character's level meets its need. */
	public boolean canCast(int itemId, short level)
	{
		Item3 item = this.findItem((byte) 4, this.indexOf((byte) 4, itemId));
		return item != null && item.canUse(level);
	}

	/** A bag-1 item on the bar (slot type 1): the bag holds it and the character's level meets its need. */
	public boolean canUse(int itemId, short level)
	{
		short slot = this.findSlot((short) itemId);
		return slot >= 0 && this.skillEntries[slot].canUse(level);
	}

	/** Slot of the first bag-1 stack (consumables) with this item id, or -1. */
	public short findSlot(short itemId)
	{
		for (int i = 0; i < this.skillEntries.length; ++i)
		{
			if (this.skillEntries[i] != null && this.skillEntries[i].itemId == itemId)
			{
				return (short) i;
			}
		}
		return -1;
	}

	/** Total quantity of an item id over bag 1. */
	public int getCount(short itemId)
	{
		int n = 0;
		for (int i = 0; i < this.skillEntries.length; ++i)
		{
			if (this.skillEntries[i] != null && this.skillEntries[i].itemId == itemId)
			{
				n += this.skillEntries[i].quantity;
			}
		}
		return n;
	}

	/** Shade of the item's icon: its rank / 20, as drawItemSlot shades items. */
	public int getShade(short itemId)
	{
		short slot = this.findSlot(itemId);
		return slot < 0 ? 0 : this.skillEntries[slot].rank / 20;
	}

	/** Total quantity of an item id over every bag. */
	public short getAmount(short itemId)
	{
		int n = 0;
		for (int b = 0; b < 6; ++b)
		{
			for (int i = 0; i < this.bags[b].length; ++i)
			{
				if (this.bags[b][i] != null && this.bags[b][i].itemId == itemId)
				{
					n += this.bags[b][i].quantity;
				}
			}
		}
		return (short) n;
	}

	/** Slot of an item id in a bag, or -1. */
	public byte indexOf(byte bag, int itemId)
	{
		Item3[] a = this.getItems(bag);
		for (int i = 0; a != null && i < a.length; ++i)
		{
			if (a[i] != null && a[i].itemId == itemId)
			{
				return (byte) i;
			}
		}
		return -1;
	}

	/** Template ids of the items in a bag (for icon requests). */
	public short[] getItemIds(byte bag)
	{
		return this.ids(bag, false);
	}

	/** Icon ids of the items in a bag (for icon requests). */
	public short[] getIconIds(byte bag)
	{
		return this.ids(bag, true);
	}

	private short[] ids(byte bag, boolean icons)
	{
		Item3[] a = this.getItems(bag);
		int n = 0;
		for (int i = 0; a != null && i < a.length; ++i)
		{
			if (a[i] != null)
			{
				++n;
			}
		}
		short[] ids = new short[n];
		n = 0;
		for (int i = 0; a != null && i < a.length; ++i)
		{
			if (a[i] != null)
			{
				ids[n++] = icons ? (short) a[i].iconId : a[i].templateId;
			}
		}
		return ids;
	}

	/** Icon ids of a bag, or null when it holds none (GameSession.getAllIds). */
	public short[] get(byte bag)
	{
		short[] ids = this.getIconIds(bag);
		return ids.length == 0 ? null : ids;
	}

	/** Icon key of the bag-1 item with a hotkey's item id (drawn like drawItemSlot). */
	public int quantityAt(int index)
	{
		Item3 item = this.findItem((byte) 1, this.indexOf((byte) 1, index));
		return item == null ? 0 : item.iconId;
	}

	public int countAt(int index)
	{
		Item3 item = this.findItem((byte) 1, this.indexOf((byte) 1, index));
		return app.game.data.GameLabels.colorPalette[item == null ? 0 : item.quality];
	}

	public int rarityAt(int index)
	{
		Item3 item = this.findItem((byte) 1, this.indexOf((byte) 1, index));
		return app.game.data.GameLabels.colorPaletteAlt[item == null ? 0 : item.quality];
	}

	public int levelAt(int index)
	{
		Item3 item = this.findItem((byte) 1, this.indexOf((byte) 1, index));
		return item == null ? 0 : item.rank / 20;
	}

	/** A new item of the same kind with the same fields. */
	public static Item3 copy(Item3 src)
	{
		if (src == null)
		{
			return null;
		}
		Item3 c;
		if (src instanceof ItemInfo)
		{
			ItemInfo s = (ItemInfo) src;
			ItemInfo d = new ItemInfo();
			d.stackCount = s.stackCount;
			d.rarity = s.rarity;
			d.value = s.value;
			d.slot = s.slot;
			d.flags = s.flags;
			d.attributes = new byte[s.attributes.length];
			System.arraycopy(s.attributes, 0, d.attributes, 0, s.attributes.length);
			c = d;
		}
		else if (src instanceof Gold)
		{
			Gold d = new Gold();
			d.amount = ((Gold) src).amount;
			d.bonusAmount = ((Gold) src).bonusAmount;
			d.lockedAmount = ((Gold) src).lockedAmount;
			c = d;
		}
		else if (src instanceof ValuedItem)
		{
			ValuedItem d = new ValuedItem();
			d.value = ((ValuedItem) src).value;
			c = d;
		}
		else if (src instanceof Equipment)
		{
			Equipment d = new Equipment();
			d.enhanced = ((Equipment) src).enhanced;
			d.enhancements = ((Equipment) src).enhancements;
			c = d;
		}
		else if (src instanceof ItemSkill)
		{
			c = new ItemSkill();
		}
		else if (src instanceof PlainItem)
		{
			c = new PlainItem();
		}
		else
		{
			c = new Item3();
		}
		c.copyFrom(src);
		return c;
	}

	/** The item as a bag-0 entry for an item editor (an ItemInfo is shown as it is, other kinds as a copy). */
	public static ItemInfo wrapItem(Item3 item)
	{
		if (item == null || item instanceof ItemInfo)
		{
			return (ItemInfo) item;
		}
		ItemInfo info = new ItemInfo();
		info.copyFrom(item);
		info.type = 0;
		return info;
	}
}
