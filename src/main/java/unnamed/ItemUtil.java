package unnamed;

/** Item helpers. */
public final class ItemUtil
{
	/** A new item of the same kind with the same fields (see Inventory.copy). */
	public static Item3 copy(Item3 item)
	{
		return Inventory.copy(item);
	}
}
