package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An icon pack (DataCache kind store): the icons of one id group (id / 1000) cut from one sheet. Record layout,
 * big-endian: short icon count, per icon short id, x, y, w, h; int png length + png. Icons are put into an
 * icon table (String id -> Image) by mergeInto, or, for a request made with apply, by applyTo once the
 * record has arrived (priority 0 = ready); the request is finished when ownerId reaches expectedId.
 * An Effect also serves as a menu entry with an id and a label (new Effect(66, label)).
 */
public class Effect extends EffectBase
{
	public String effectKey;
	public byte kind;
	public int priority = 1;
	public int ownerId;
	public int expectedId;
	public boolean active;
	private short[][] icons = new short[0][];
	private Image sheet;
	private short[] pending;

	public Effect(short id, String key)
	{
		this.id = id;
		this.effectKey = key;
		this.value = key;
		this.cacheKey = DataCache.store;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setData(byte[] data)
	{
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			this.icons = new short[in.readShort()][5];
			for (int i = 0; i < this.icons.length; ++i)
			{
				for (int j = 0; j < 5; ++j)
				{
					this.icons[i][j] = in.readShort();
				}
			}
			int len = in.readInt();
			byte[] png = new byte[len];
			in.readFully(png);
			this.sheet = Image.createImage(png, 0, len);
			super.setData(data);
			if (this.pending != null)
			{
				this.priority = 0;
			}
		}
		catch (IOException e)
		{
			this.loaded = false;
		}
		catch (RuntimeException e)
		{
			this.loaded = false;
		}
	}

	/** The ids of a key list: a short[] or int[], or a String of ids separated by ',' or ';'. */
	private static short[] idsOf(Object keys)
	{
		if (keys instanceof short[])
		{
			return (short[]) keys;
		}
		if (keys instanceof int[])
		{
			int[] a = (int[]) keys;
			short[] r = new short[a.length];
			for (int i = 0; i < a.length; ++i)
			{
				r[i] = (short) a[i];
			}
			return r;
		}
		String s = String.valueOf(keys);
		int n = 0;
		short[] r = new short[s.length() / 2 + 1];
		int start = 0;
		for (int i = 0; i <= s.length(); ++i)
		{
			if (i == s.length() || s.charAt(i) == ',' || s.charAt(i) == ';')
			{
				try
				{
					r[n] = Short.parseShort(s.substring(start, i).trim());
					++n;
				}
				catch (NumberFormatException e)
				{
				}
				start = i + 1;
			}
		}
		short[] ids = new short[n];
		System.arraycopy(r, 0, ids, 0, n);
		return ids;
	}

	/** Puts the icons of the listed ids that this pack holds into table (a new one when null) and returns it. */
	public Hashtable mergeInto(Object keys, Hashtable table)
	{
		if (table == null)
		{
			table = new Hashtable();
		}
		if (this.sheet == null)
		{
			return table;
		}
		short[] ids = idsOf(keys);
		for (int i = 0; i < ids.length; ++i)
		{
			for (int j = 0; j < this.icons.length; ++j)
			{
				short[] r = this.icons[j];
				if (r[0] == ids[i])
				{
					table.put(String.valueOf(ids[i]), Image.createImage(this.sheet, r[1], r[2], r[3], r[4], Sprite.TRANS_NONE));
					break;
				}
			}
		}
		return table;
	}

	/** Asks for the icons of the listed ids; they go into the icon table by applyTo once the pack is here. */
	public void apply(Object keys, byte kind)
	{
		this.pending = idsOf(keys);
		this.kind = kind;
		this.ownerId = 0;
		this.expectedId = 1;
		this.priority = this.sheet != null ? 0 : 1;
	}

	/** Adds the requested icons to the table and marks the request finished. */
	public Hashtable applyTo(Hashtable table)
	{
		if (this.pending != null)
		{
			table = this.mergeInto(this.pending, table);
			this.pending = null;
		}
		this.priority = 1;
		this.ownerId = this.expectedId;
		return table;
	}
}
