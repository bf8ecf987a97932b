package unnamed;

/**
 * A skill group record (GameSession.readSkillGroup, readGroupList): id, name, cost and price, sub-skill names,
 * option names, rank, tier and info lines; also a seal tier (itemId) with its rating bonus and lines.
 */
public class SkillGroup
{
	public short groupId;
	public byte typeId;
	public String groupName = "";
	public int cost;
	public int price;
	public byte subCount;
	public String[] subNames;
	public byte optionCount;
	public String[] optionNames;
	public int rank;
	public byte tier;
	public byte infoCount;
	public String[] infoLines;
	public boolean selected;
	public boolean active;
	public byte itemId;
	public int ratingBonus;
	public int lineCount;
	public String[] lines = new String[0];

	/** Drops the texts the group holds. */
	public void release()
	{
		this.subNames = null;
		this.optionNames = null;
		this.infoLines = null;
		this.lines = new String[0];
		this.subCount = this.optionCount = this.infoCount = 0;
		this.lineCount = 0;
		this.selected = false;
	}
}
