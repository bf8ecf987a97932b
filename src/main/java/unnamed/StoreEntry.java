package unnamed;

/** An entry of a choice table (GameSession.itemTable / extraTable): current values against base values, and a status (0 answered). */
public class StoreEntry
{
	public int[] values;
	public int[] baseValues;
	public int status;
}
