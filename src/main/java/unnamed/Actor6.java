package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A party member as reply 64 reads it and the world screen draws it (class, name, level, hp in
 * percent, online): the same record the team panel and the party replies read as OptionEntry.
 */
public class Actor6 extends OptionEntry
{
	public byte classId;
	public byte activeIndex;
	public byte partyMode;
	public int faction;
	public int level;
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
		// hp is in percent until reply 65 gives it with its maximum
		int percent = this.maxHp > 0 ? this.hp * 100 / this.maxHp : this.hp;
		g.fillRect(x + 14, y + 12, percent <= 0 ? 0 : (percent > 100 ? 50 : percent / 2), 2);
	}
}
