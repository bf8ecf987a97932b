package unnamed;

/** A rectangle of the screen that effects draw into (clip area of an AnimatedActor). */
public class Surface
{
	public int x;
	public int y;
	public int width = 240;
	public int height = 320;
}
