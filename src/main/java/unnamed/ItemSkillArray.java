package unnamed;

/** An entry of bag 2; the type-2 item of the server is a PlainItem. */
public class ItemSkillArray extends Item3
{
	public ItemSkillArray()
	{
		this.type = 2;
	}
}
