package unnamed;

/** Item of type byte 2; only the common fields. */
public class PlainItem extends ItemSkillArray
{
}
