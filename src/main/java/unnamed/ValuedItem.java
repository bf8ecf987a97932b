package unnamed;

/** Item of type byte 3: the common fields and an int value. */
public class ValuedItem extends ItemCategory
{
	public int value;
}
