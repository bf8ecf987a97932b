package unnamed;

/** One of the three seal slots of the seal screen (GameSession.soulSlots): the sealed item's icon and name, its lines now and after the next step, cost and proficiency. */
public class SoulSlot
{
	public boolean sealed;
	public int iconId = -1;
	public String name = "";
	public int lineCount;
	public String[] lines = new String[0];
	public String[] nextLines = new String[0];
	public int cost;
	public int proficiency;
	public int currentBonus;
	public int ratingBonus;
}
