package unnamed;

/**
 * A group record (GameSession.readSkillGroup, readGroupList), as the seal screen shows it: a primary group is a seal
 * slot (selected when sealed; groupId its icon, groupName, cost of the next step, subNames its lines now and optionNames
 * after the next step, rank and ratingBonus the rating it gives now and next, tier the proficiency in %); a secondary
 * group is a soul that can be sealed (itemId the gem tier it needs, ratingBonus, subNames its lines).
 */
public class SkillGroup
{
	public short groupId;
	public String groupName = "";
	public int cost;
	public byte subCount;
	public String[] subNames;
	public byte optionCount;
	public String[] optionNames;
	public int rank;
	public byte tier;
	public byte infoCount;
	public String[] infoLines;
	public boolean selected;
	public byte itemId;
	public int ratingBonus;

	/** Drops the texts the group holds. */
	public void release()
	{
		this.subNames = null;
		this.optionNames = null;
		this.infoLines = null;
		this.subCount = this.optionCount = this.infoCount = 0;
		this.selected = false;
	}
}
