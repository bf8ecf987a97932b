package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** The quest lists of the session (accepted quests, quest details), keyed by the decimal quest id, in arrival order. */
public class EffectList
{
	/** The list that last received a quest; activeItem() reads it. */
	private static EffectList current;

	public Hashtable entries = new Hashtable();
	public Vector order = new Vector();

	public void add(ItemData item)
	{
		String key = String.valueOf(item.id);
		if (!this.entries.containsKey(key))
		{
			this.order.addElement(key);
		}
		this.entries.put(key, item);
		current = this;
	}

	/** Adds a quest known only by its id (reply 334: a new quest is available). */
	public void add(String key)
	{
		if (!this.entries.containsKey(key))
		{
			ItemData item = new ItemData();
			item.id = Integer.parseInt(key);
			this.add(item);
		}
	}

	public boolean contains(int id)
	{
		return this.entries.containsKey(String.valueOf(id));
	}

	public void remove(String key)
	{
		this.entries.remove(key);
		this.order.removeElement(key);
	}

	/** The first unfinished kill quest (one with target names) of the current list, or null. */
	public static ItemData activeItem()
	{
		if (current == null)
		{
			return null;
		}
		for (int i = 0; i < current.order.size(); ++i)
		{
			Object o = current.entries.get(current.order.elementAt(i));
			if (o instanceof ItemData && !((ItemData) o).done && ((ItemData) o).targetNames != null)
			{
				return (ItemData) o;
			}
		}
		return null;
	}
}
