package unnamed;

/** Refreshes a unit's look after its items changed: the figure parts are rebuilt and it is redrawn. */
public final class LookUpdater
{
	// what: the look flag that changed (BitFlags.lookCommand); the whole figure is rebuilt for any.
	public static void update(int actorId, int what)
	{
		GameSession s = DataCache.session;
		if (s == null) {
			return;
		}
		PlayerStats p = s.player != null && ((PlayerStats)s.player).actorId == actorId ? (PlayerStats)s.player
				: (s.objectManager == null ? null : s.objectManager.findAny(actorId));
		if (p instanceof CharacterStats) {
			((CharacterStats)p).updateLook();
		}
		if (p != null) {
			p.dirty = true;
		}
	}
}
