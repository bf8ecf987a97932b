package unnamed;

/** A pet or summoned unit on the map (object kind 8), owned by a player; it follows its owner as a mount. */
public class TrapUnit extends Combatant
{
	public int ownerId;
	public byte mode, scale, tint, variant, grade, mood, trapLevel;
	public int exp;
	public int happiness;
	public Animation sprite;

	public void setGrade(byte g)
	{
		this.grade = g;
	}

	// Happiness state pushed by the server.
	public void setValue(byte v)
	{
		this.happiness = v;
	}

	public void setBody(short body)
	{
		super.setBody(body);
		if (this.sprite != null) {
			DataCache.release(this.sprite);
		}
		this.sprite = (Animation)DataCache.load(DataCache.SPRITE, String.valueOf(body), false);
	}

	// The local player's own pet: friendly and remembered as the active pet.
	public void attachToLocal()
	{
		this.relation = 0;
		if (this.manager != null && this.manager.localActor != null) {
			CharacterStats me = (CharacterStats)this.manager.localActor;
			me.equippedId = this.id;
			me.mountId = this.id;
		}
	}

	public void reset()
	{
		super.reset();
		if (this.sprite != null) {
			DataCache.release(this.sprite);
			this.sprite = null;
		}
	}
}
