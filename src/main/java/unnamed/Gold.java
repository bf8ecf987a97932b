package unnamed;

/** Item of type byte 5: money amounts. */
public class Gold extends ItemEntry
{
	public int amount;
	public int bonusAmount;
	public int lockedAmount;
}
