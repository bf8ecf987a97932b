package unnamed;

/** A buff slot of the player (GameSession.7 reads them as item entries of type 3: the common fields and the time left as value). */
public class Buff extends Item3
{
	public Buff()
	{
		this.type = 3;
	}
}
