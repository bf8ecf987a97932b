package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite record (DataCache kind SPRITE). Record layout, big-endian: byte format (the offset encoding of its
 * effect elements, see EffectElement), short height, byte directions, int png length + png (the sheet);
 * short image count, per image short x, y, w, h, ax, ay (region, and top-left offset from the draw point);
 * short part count, per part byte frame count, per frame byte piece count, per piece short image, dx, dy,
 * byte flags; short sequence count, per sequence byte frame count, per frame byte part, byte part frame,
 * short dx, dy; byte script count, then each effect script in the layout ScriptData.load reads.
 */
public class Animation extends CachedResource
{
	public int format;
	public int height;
	public int directions = 1;
	public Part[] parts = new Part[0];
	public ScriptData[] scripts = new ScriptData[0];
	private Image sheet;
	/** images[i] = {x, y, w, h, ax, ay}. */
	private short[][] images = new short[0][];
	/** sequences[s][f] = {part, partFrame, dx, dy}. */
	private short[][][] sequences = new short[0][][];
	private Surface surface;

	public void setData(byte[] data)
	{
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			this.format = in.readByte();
			this.height = in.readShort();
			this.directions = Math.max(1, in.readByte());
			int len = in.readInt();
			if (len > 0)
			{
				byte[] png = new byte[len];
				in.readFully(png);
				this.sheet = Image.createImage(png, 0, len);
			}
			this.images = new short[in.readShort()][6];
			for (int i = 0; i < this.images.length; ++i)
			{
				for (int j = 0; j < 6; ++j)
				{
					this.images[i][j] = in.readShort();
				}
			}
			this.parts = new Part[in.readShort()];
			for (int i = 0; i < this.parts.length; ++i)
			{
				Part part = this.parts[i] = new Part(this);
				part.frames = new short[in.readByte()][][];
				for (int f = 0; f < part.frames.length; ++f)
				{
					short[][] pieces = part.frames[f] = new short[in.readByte()][4];
					for (int p = 0; p < pieces.length; ++p)
					{
						pieces[p][0] = in.readShort();
						pieces[p][1] = in.readShort();
						pieces[p][2] = in.readShort();
						pieces[p][3] = in.readByte();
					}
				}
			}
			this.sequences = new short[in.readShort()][][];
			for (int s = 0; s < this.sequences.length; ++s)
			{
				short[][] frames = this.sequences[s] = new short[in.readByte()][4];
				for (int f = 0; f < frames.length; ++f)
				{
					frames[f][0] = in.readByte();
					frames[f][1] = in.readByte();
					frames[f][2] = in.readShort();
					frames[f][3] = in.readShort();
				}
			}
			this.scripts = new ScriptData[in.readByte()];
			for (int i = 0; i < this.scripts.length; ++i)
			{
				(this.scripts[i] = new ScriptData()).load(in);
			}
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

	public boolean isReady()
	{
		return this.loaded;
	}

	public boolean isLoaded()
	{
		return this.loaded && this.sheet != null;
	}

	public boolean isRunning()
	{
		return this.loaded && this.sequences.length > 0;
	}

	/** The effect script i (frames of EffectElement records), or null. */
	public ScriptData getScript(int i)
	{
		return i >= 0 && i < this.scripts.length ? this.scripts[i] : null;
	}

	public int frameCount(int sequence)
	{
		return sequence >= 0 && sequence < this.sequences.length ? this.sequences[sequence].length : 0;
	}

	/** Clips the following draws to a surface until unbind. */
	public void bind(Surface s)
	{
		this.surface = s;
	}

	public void unbind()
	{
		this.surface = null;
	}

	/** Draws sheet image index with its offset (dx, dy) from the point; mirror/flip of the group turn the offset, the image flags its pixels. */
	void drawImage(Graphics g, int index, int x, int y, int dx, int dy, boolean mirrorImage, boolean flipImage, boolean mirror, boolean flip)
	{
		if (this.sheet == null || index < 0 || index >= this.images.length)
		{
			return;
		}
		short[] r = this.images[index];
		int px = dx + r[4];
		int py = dy + r[5];
		if (mirror)
		{
			px = -px - r[2];
		}
		if (flip)
		{
			py = -py - r[3];
		}
		int t = mirrorImage ? (flipImage ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR) : (flipImage ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		if (this.surface != null)
		{
			g.clipRect(this.surface.x, this.surface.y, this.surface.width, this.surface.height);
		}
		g.drawRegion(this.sheet, r[0], r[1], r[2], r[3], t, x + px, y + py, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	/** Draws one sheet image (effect modes 1 and 8). */
	public void draw(Graphics g, int image, int x, int y, boolean mirror, boolean flip, Object owner, byte layer, Object extra)
	{
		if (this.loaded)
		{
			this.drawImage(g, image, x, y, 0, 0, mirror, flip, mirror, flip);
		}
	}

	/** Draws frame (modulo the length) of a sequence. */
	public void draw(Graphics g, int sequence, int frame, int x, int y, boolean mirror, boolean flip, Object owner, byte layer)
	{
		if (!this.loaded || sequence < 0 || sequence >= this.sequences.length || this.sequences[sequence].length == 0)
		{
			return;
		}
		short[][] frames = this.sequences[sequence];
		short[] f = frames[(frame & 0x7fffffff) % frames.length];
		if (f[0] >= 0 && f[0] < this.parts.length)
		{
			this.parts[f[0]].draw(g, f[1], x + (mirror ? -f[2] : f[2]), y + (flip ? -f[3] : f[3]), mirror, flip, layer);
		}
	}

	public void paint(Graphics g, int sequence, int frame, int x, int y, boolean mirror, boolean flip, Object owner, byte layer)
	{
		this.draw(g, sequence, frame, x, y, mirror, flip, owner, layer);
	}

	/** Draws an action facing a direction: sequence action * directions + direction. */
	public void draw(Graphics g, int action, int direction, int frame, int x, int y, boolean mirror, boolean flip, Object owner, byte layer)
	{
		this.draw(g, action * this.directions + direction % this.directions, frame, x, y, mirror, flip, owner, layer);
	}
}
