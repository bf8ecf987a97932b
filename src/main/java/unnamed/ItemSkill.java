package unnamed;

/** Item of type byte 1 (skill book); only the common fields. */
public class ItemSkill extends SkillEntry
{
}
