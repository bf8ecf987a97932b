package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A character of the login roster, or a creation template (CharacterScreen): id, name (title), level (power),
 * place, sect (tier), gender (slot) and the look part ids (attributes) it is drawn from.
 */
public class SkillData
{
	public int id;
	public String title = "";
	public String location = "";
	public int tier;
	public byte slot;
	public short power;
	public boolean shown;
	public boolean main;
	public short[] attributes = new short[0];
	private SkillItem[] parts = new SkillItem[0];
	private int step;

	public String getName() { return this.title; }

	public void setTier(byte sect)
	{
		this.tier = sect;
	}

	/** Appearance block: byte count, then that many part ids. */
	public void readFrom(PacketBuffer packet)
	{
		this.release();
		int n = Math.max(0, packet.readByte());
		this.attributes = new short[n];
		for (int i = 0; i < n; ++i)
		{
			this.attributes[i] = packet.readShort();
		}
		this.parts = new SkillItem[n];
	}

	/** Replaces the part id at index (hair 0, face 11, ...). */
	public void setAttribute(short part, int index)
	{
		if (index < 0 || index >= this.attributes.length)
		{
			return;
		}
		if (this.parts[index] != null)
		{
			DataCache.release(this.parts[index]);
			this.parts[index] = null;
		}
		this.attributes[index] = part;
	}

	private SkillItem part(int i)
	{
		if (this.parts[i] == null && this.attributes[i] > 0)
		{
			this.parts[i] = (SkillItem) DataCache.load(DataCache.PART, String.valueOf(this.attributes[i]), false);
		}
		return this.parts[i];
	}

	private void drawFrame(Graphics g, int x, int y, int dir, int action, int frame)
	{
		for (int i = 0; i < this.attributes.length; ++i)
		{
			SkillItem p = this.part(i);
			if (p != null)
			{
				p.draw(g, action * 16 + dir * 4 + frame, x, y, false, false, (byte) i);
			}
		}
	}

	/** Draws the figure standing in pose (action) facing dir (0 up, 1 right, 2 down, 3 left). */
	public void paint(Graphics g, int x, int y, int dir, int pose)
	{
		this.drawFrame(g, x, y, dir, pose, 0);
	}

	/** Draws the next of the four steps of an action; -1 once the action has played through. */
	public int paintStep(Graphics g, int x, int y, int dir, int action)
	{
		if (this.step >= 4)
		{
			return -1;
		}
		this.drawFrame(g, x, y, dir, action, this.step);
		return this.step++;
	}

	public void reset()
	{
		this.step = 0;
	}

	/** Gives the loaded parts back to DataCache. */
	public void release()
	{
		for (int i = 0; i < this.parts.length; ++i)
		{
			if (this.parts[i] != null)
			{
				DataCache.release(this.parts[i]);
			}
			this.parts[i] = null;
		}
	}

	/** The mark drawn beside the main character: a gold diamond. */
	public static void drawEmblem(Graphics g, int x, int y)
	{
		g.setColor(0xda9f43);
		g.fillTriangle(x, y - 6, x - 5, y, x + 5, y);
		g.fillTriangle(x, y + 6, x - 5, y, x + 5, y);
		g.setColor(0xfff2a0);
		g.fillTriangle(x, y - 3, x - 2, y, x + 2, y);
	}
}
