package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A party member as listed in the team panel: class, name, level, hp and online state. */
public class Actor6
{
	public int id;
	public String name = "";
	public byte classId;
	public byte activeIndex;
	public byte partyMode;
	public int faction;
	public int level;
	// Hit points in percent.
	public short hp;
	public boolean online;
	public Object sprite;
	// attributes[0] position, [11] state.
	public final int[] attributes = new int[12];

	public void setAttribute(short value, int index)
	{
		if (index >= 0 && index < this.attributes.length) {
			this.attributes[index] = value;
		}
	}

	public void setSprite(Object s)
	{
		this.sprite = s;
	}

	// One row of the team list at (x, y): class icon, leader mark, name and level, hp.
	public void drawEntry(int x, int y, Graphics g)
	{
		if (this.sprite instanceof Image) {
			g.drawImage((Image)this.sprite, x, y, Graphics.TOP | Graphics.LEFT);
		}
		if (this.activeIndex == 0 && Config.teamLeaderImg != null) {
			g.drawImage(Config.teamLeaderImg, x, y, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(this.online ? 0xffffff : 0x808080);
		g.drawString(this.name + " " + this.level, x + 14, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xe02020);
		g.fillRect(x + 14, y + 12, this.hp <= 0 ? 0 : (this.hp > 100 ? 50 : this.hp / 2), 2);
	}
}
