package unnamed;

import javax.microedition.lcdui.Graphics;

/** A piece group of an Animation: frames, each a list of sheet images at offsets from the draw point. */
public class Part
{
	/** frames[f] holds rows {image, dx, dy, flags}; flags bit 0 mirrors, bit 1 flips the image. */
	public short[][][] frames = new short[0][][];
	private final Animation owner;

	public Part(Animation owner)
	{
		this.owner = owner;
	}

	/** Draws frame index (modulo the frame count) at x, y; mirror and flip turn the whole part around the point. */
	public void draw(Graphics g, int index, int x, int y, boolean mirror, boolean flip, byte layer)
	{
		if (this.frames.length == 0)
		{
			return;
		}
		short[][] pieces = this.frames[(index & 0x7fffffff) % this.frames.length];
		for (int i = 0; i < pieces.length; ++i)
		{
			short[] p = pieces[i];
			this.owner.drawImage(g, p[0], x, y, p[1], p[2], mirror ^ (p[3] & 1) != 0, flip ^ (p[3] & 2) != 0, mirror, flip);
		}
	}
}
