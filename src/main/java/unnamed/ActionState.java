package unnamed;

/**
 * One step of an action as sent by the server: the target, the effect to play (x = effect id,
 * y = passes, -1 for none), the unit's own animation and delay, and the follow-up. Wire layout:
 * int targetId, short x, byte y, short animationId, byte delay, byte subType, short param, int id,
 * byte actionCode, short argument.
 */
public class ActionState
{
	public int targetId = -1;
	public int x = -1;
	public int y;
	public int animationId = -1;
	public int delay;
	public int subType = -1;
	public int param;
	public int id;
	public int actionCode;
	public int argument;

	public void read(PacketBuffer in)
	{
		this.targetId = in.readInt();
		this.x = in.readShort();
		this.y = in.readByte();
		this.animationId = in.readShort();
		this.delay = in.readByte();
		this.subType = in.readByte();
		this.param = in.readShort();
		this.id = in.readInt();
		this.actionCode = in.readByte();
		this.argument = in.readShort();
	}
}
