package unnamed;

/** Refreshes a unit's look after its equipment changed: redraws the local figure and asks the server for the unit's look. */
public final class LookUpdater
{
	public static void update(int actorId, int command)
	{
		GameSession s = DataCache.session;
		if (s == null) {
			return;
		}
		if (s.player != null) {
			s.player.updateLook();
		}
		if (s.connection2 != null) {
			s.outPacket.reset();
			s.outPacket.writeInt(actorId);
			s.connection2.send(command, s.outPacket.toBytes());
		}
	}
}
