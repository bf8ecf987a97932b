package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A timed offer from the server (reply 309): a title and a text shown in a box until it times out; fire accepts
 * by sending its payload back (GameSession.sendRawData), the right soft key declines.
 */
public class TimedBuff
{
	public String title = "";
	public String text = "";
	public byte[] payload;
	public int duration;
	public int elapsed;
	private final GameSession session;

	public TimedBuff(GameSession session)
	{
		this.session = session;
	}

	public void read(PacketBuffer buf)
	{
		this.title = buf.readString();
		this.text = buf.readString();
	}

	private void close()
	{
		this.duration = 1;
		this.elapsed = 2;
	}

	public void handleKey(int key)
	{
		if (key == -5 || key == -6 || key == 53)
		{
			if (this.payload != null)
			{
				this.session.sendRawData(this.payload);
			}
			this.close();
		}
		else if (key == -7)
		{
			this.close();
		}
	}

	/** The box with title, text and a bar of the time left. */
	public void paint(Graphics g)
	{
		Font font = Font.getDefaultFont();
		int lh = font.getHeight() + 2;
		int h = 3 * lh + 14;
		int y = 296 - h - 4;
		g.setFont(font);
		g.setColor(0x1c1f26);
		g.fillRect(8, y, 224, h);
		g.setColor(0xda9f43);
		g.drawRect(8, y, 223, h - 1);
		g.drawString(this.title, 120, y + 4, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xffffff);
		g.drawString(this.text, 16, y + 4 + lh, Graphics.TOP | Graphics.LEFT);
		if (this.duration > 0)
		{
			int w = 208 * Math.max(0, this.duration - this.elapsed) / this.duration;
			g.setColor(0x73d3c8);
			g.fillRect(16, y + 4 + 2 * lh + 4, w, 4);
		}
		g.setColor(0xffffff);
		g.drawString("\u0110\u1ed3ng \u00fd", 12, y + h - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("H\u1ee7y", 228, y + h - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
