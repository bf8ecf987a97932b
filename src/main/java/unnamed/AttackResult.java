package unnamed;

import java.util.Vector;

/**
 * The outcome of one attack: the attacker's action states (read first so the packet stays
 * aligned) and the units it hit (entries; a null entry keeps a slot). hasChanges says whether the
 * hit effects are shown.
 */
public class AttackResult
{
	public byte kind;
	public boolean hasChanges;
	public final Vector entries = new Vector();
	public final Vector actions = new Vector();

	public AttackResult(byte kind)
	{
		this.kind = kind;
	}

	// byte n, n action states.
	public void readFrom(PacketBuffer in)
	{
		this.actions.removeAllElements();
		int n = in.readByte();
		for (int i = 0; i < n; i++) {
			ActionState s = new ActionState();
			s.read(in);
			this.actions.addElement(s);
		}
	}

	// Plays the attack on the attacker and the hit animation on each unit hit.
	void play(PlayerStats attacker)
	{
		if (!this.hasChanges) {
			return;
		}
		for (int i = 0; i < this.actions.size(); i++) {
			ActionState s = (ActionState)this.actions.elementAt(i);
			if (s.x != -1) {
				attacker.startAnimation(s.x, s.y, 0, 0, 0);
			}
			if (s.animationId != -1) {
				for (int j = 0; j < this.entries.size(); j++) {
					PlayerStats t = (PlayerStats)this.entries.elementAt(j);
					if (t != null) {
						t.startAnimation(s.animationId, 0, t.bodyHeight / 2, 0, 0);
					}
				}
			}
		}
	}
}
