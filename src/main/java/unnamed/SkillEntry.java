package unnamed;

/** An entry of the skill-book bag (bag 1); the type-1 item of the server is an ItemSkill. */
public class SkillEntry extends Item3
{
	public SkillEntry()
	{
		this.type = 1;
	}
}
