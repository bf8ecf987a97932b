package unnamed;

/** Base of the type-4 items (Equipment); kind 1 is an item that changes the player's look. */
public class SpecialItem extends GameItem
{
	public SpecialItem()
	{
		this.type = 4;
	}
}
