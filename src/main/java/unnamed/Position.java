package unnamed;

/** Root of the map objects: tile and pixel position, the owning object manager, state and draw flags. */
public class Position
{
	public static byte defaultAnimState = 0;

	public ChatController parent;
	public short posX, posY;
	public short x, y;
	public short tileX, tileY;
	public short topY;
	public int state;
	public int kind;
	public int type;
	public int entityType;
	public byte objectType;
	public boolean flipX, flipY;
	public int renderLayer;
	public int layer;
	public byte animState = defaultAnimState;
	public Surface surface;

	// Places the object on tile (tx, ty) and moves its pixel anchor to the tile.
	protected final void placeAt(int tx, int ty)
	{
		this.x = this.tileX = (short)tx;
		this.y = this.tileY = (short)ty;
		this.posX = (short)TileCoder.tileToPixelX(tx);
		this.posY = (short)TileCoder.tileToPixelY(ty);
		this.topY = this.posY;
	}

	public void reset()
	{
		this.parent = null;
		this.posX = this.posY = 0;
		this.x = this.y = 0;
		this.tileX = this.tileY = 0;
		this.topY = 0;
		this.state = 0;
		this.flipX = this.flipY = false;
		this.layer = 0;
		this.animState = defaultAnimState;
	}
}
