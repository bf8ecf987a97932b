package unnamed;

/** An entry of bag 5; the type-5 item of the server is a Gold record. */
public class ItemEntry extends Item3
{
	public ItemEntry()
	{
		this.type = 5;
	}
}
