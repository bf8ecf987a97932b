package unnamed;

/**
 * A gather or teleport point (object kind 9). Record after its tile: str name, int destination,
 * byte enabled, byte state, byte phase. Selecting an enabled point in range sends the player to
 * its destination.
 */
public class SpawnPoint extends Combatant
{
	public int destination;
	public int enabled;
	public byte phase;
	public byte effectLevel;

	public void read(PacketBuffer in)
	{
		this.name = in.readString();
		this.destination = in.readInt();
		this.enabled = in.readByte();
		this.state = in.readByte();
		this.phase = in.readByte();
	}

	// Height of anchor point n above the ground: 0 the top of the point, other values its middle.
	public int getAnchor(byte n)
	{
		return n == 0 ? this.bodyHeight : this.bodyHeight / 2;
	}

	public void stopEffect()
	{
		if (this.effect != null) {
			this.effect.playMode = 1;
			this.effect.loopsLeft = 0;
			this.effect = null;
		}
	}
}
