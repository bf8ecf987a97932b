package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A figure part record (DataCache kind PART): frames cut from one sheet. Frame index = action * 16 + direction * 4
 * + step (directions 0 up, 1 right, 2 down, 3 left). Record layout, big-endian: short frame count, per frame
 * short x, y, w, h, ax, ay (region, and top-left offset from the draw point); int png length + png.
 */
public class SkillItem extends CachedResource
{
	private Image sheet;
	private short[][] frames = new short[0][];

	public void setData(byte[] data)
	{
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			this.frames = new short[in.readShort()][6];
			for (int i = 0; i < this.frames.length; ++i)
			{
				for (int j = 0; j < 6; ++j)
				{
					this.frames[i][j] = in.readShort();
				}
			}
			int len = in.readInt();
			byte[] png = new byte[len];
			in.readFully(png);
			this.sheet = Image.createImage(png, 0, len);
			super.setData(data);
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

	/** Draws frame (modulo the frame count) at x, y; mirror/flip turn the frame around the point. */
	public void draw(Graphics g, int frame, int x, int y, boolean mirror, boolean flip, byte layer)
	{
		if (this.sheet == null || this.frames.length == 0)
		{
			return;
		}
		short[] r = this.frames[(frame & 0x7fffffff) % this.frames.length];
		int px = mirror ? -r[4] - r[2] : r[4];
		int py = flip ? -r[5] - r[3] : r[5];
		int t = mirror ? (flip ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR) : (flip ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
		g.drawRegion(this.sheet, r[0], r[1], r[2], r[3], t, x + px, y + py, Graphics.TOP | Graphics.LEFT);
	}
}
