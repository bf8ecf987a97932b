package unnamed;

/**
 * A trainable skill of the skill list (GameSession.readSkillEntries, readSkillEntry): id, level, name, max level,
 * cost. The value of the last entry read (text or number by valueType) and the cost shown are shared by the list.
 */
public class Skill
{
	public static byte cost;
	public static int costType;
	public static String costText = "";
	public static byte valueType;
	public static String textValue = "";
	public static int intValue;

	public int skillId;
	public short id;
	public short skillLevel;
	public int level;
	public int levelValue;
	public String skillName = "";
	public String name = "";
	public byte kind;
	public byte maxLevel;
	public String description = "";
	public String descText = "";
	public short extra;
	public short iconId;
	/** The values an action-list entry hands to the session when it is chosen (GameSession.actionParam, actionValue). */
	public int param, value;
	public int gender;
	/** Progress to the next level in thousandths. */
	public int progress;
}
