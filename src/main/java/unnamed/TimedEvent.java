package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A timed notice (task entry) shown as a banner while it runs: the text, a label and hint line and
 * a bar for the time left. duration and elapsed count in the session's frame time units.
 */
public class TimedEvent
{
	public final String text;
	public final GameSession session;
	public byte kind;
	public String label;
	public String hint;
	public short value;
	public byte[] payload;
	public int id;
	public int duration = 5000;
	public int elapsed;
	public boolean running = true;

	public TimedEvent(String text, GameSession session)
	{
		this.text = text;
		this.session = session;
	}

	public void stop()
	{
		this.running = false;
		this.elapsed = this.duration;
	}

	/** Keys while it is shown (GameSession.isRooted): fire sends its data and closes it, right soft key closes it. */
	public void handleKey(int key)
	{
		if (key == -5 || key == -6 || key == 53)
		{
			if (this.payload != null)
			{
				this.session.sendRawData(this.payload);
			}
			this.duration = 1;
			this.elapsed = 2;
		}
		else if (key == -7)
		{
			this.duration = 1;
			this.elapsed = 2;
		}
	}

	public void paint(Graphics g)
	{
		int y = 40, h = this.hint == null ? 34 : 48;
		g.setColor(0x1f4253);
		g.fillRect(10, y, 220, h);
		g.setColor(0x8fb8c8);
		g.drawRect(10, y, 219, h - 1);
		g.setColor(0xffffff);
		g.drawString(this.label == null ? (this.text == null ? "" : this.text) : this.label, 120, y + 3, Graphics.TOP | Graphics.HCENTER);
		if (this.hint != null) {
			g.setColor(0xc0c0c0);
			g.drawString(this.hint, 120, y + 18, Graphics.TOP | Graphics.HCENTER);
		}
		if (this.duration > 0) {
			int left = this.duration - this.elapsed;
			g.setColor(0x404040);
			g.fillRect(20, y + h - 8, 200, 4);
			g.setColor(0xf0c040);
			g.fillRect(20, y + h - 8, left <= 0 ? 0 : left * 200 / this.duration, 4);
		}
	}
}
