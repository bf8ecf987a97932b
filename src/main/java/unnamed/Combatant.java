package unnamed;

import java.util.Vector;

/**
 * A unit that takes part in fights and in the combat panels: the detail block of the unit, team,
 * range, status items, the pose and hit marks set by the combat packets. Every unit on the map is
 * one (characters, monsters, pets, points, NPCs).
 */
public class Combatant extends PlayerStats
{
	public CharacterStats detail;
	public boolean ready;
	public boolean triggered;
	public boolean hasExtra;
	public int team;
	public int range;
	public int iconId;
	public int duration;
	public int stackCount;
	public String tooltip;
	public int slotId;
	public byte lastStatus;
	public byte bonusValues;
	public int pendingCount;
	public int drawOffset;
	public byte sp;
	public byte poseFrame;
	public byte coordA, coordB;
	public byte buffLevel, buffTier;
	public final Vector statusItems = new Vector();

	public void setState(byte s)
	{
		this.state = s;
	}

	public void setLevel(byte value)
	{
		this.level = value;
	}

	public void setMp(int value)
	{
		this.mp = value;
	}

	public void setTarget(int id)
	{
		this.targetId = id;
	}

	public void setDirection(byte dir)
	{
		this.direction = dir;
	}

	// Server positions are tiles.
	public void setPosition(int tx, int ty)
	{
		placeAt(tx, ty);
	}

	public void setCoords(byte a, byte b)
	{
		this.coordA = a;
		this.coordB = b;
	}

	public void setPose(byte p, byte frame)
	{
		this.pose = p;
		this.poseFrame = frame;
	}

	// Pose anim (0 stand, 3 rest, 16 teleport ...) facing dir; -1 keeps the facing.
	public void setAnimation(byte anim, int dir)
	{
		this.animState = anim;
		this.pose = anim;
		if (dir >= 0) {
			this.direction = (short)dir;
		}
	}

	public void setBuff(byte lvl, byte tier)
	{
		this.buffLevel = lvl;
		this.buffTier = tier;
	}

	public void addItem(AuctionItem item)
	{
		if (item != null) {
			this.statusItems.addElement(item);
		}
	}

	// 0 body height, 1 hp, 2 mp, 3 speed, 4 level.
	public int getStat(byte which)
	{
		switch (which) {
			case 0: return this.bodyHeight;
			case 1: return this.hp;
			case 2: return this.mp;
			case 3: return this.speed;
			case 4: return this.level;
		}
		return 0;
	}

	// Sets the value shown above the unit at (px, py) on the given layer.
	public void place(short value, short px, short py, int lay)
	{
		this.direction = value;
		this.x = px;
		this.topY = py;
		this.layer = lay;
	}

	public void reset()
	{
		super.reset();
		this.detail = null;
		this.ready = false;
		this.triggered = false;
		this.statusItems.removeAllElements();
	}
}
