package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A monster or NPC (object kind 2). It is read through the same "character" casts as the
 * players in several places, so it is a CharacterStats. Elite monsters carry a second name, skill
 * and aura.
 */
public class EnemyUnit extends CharacterStats
{
	public static Image faceImage;
	// The 10x13 command/quest icon strip.
	public static Image icon, spriteSheet;

	static {
		spriteSheet = icon = Clock.loadImage("/ui/commandimg.png");
	}

	public int npcType;
	public byte eliteFlag, eliteType;
	public short eliteSkill = -1, eliteAura = -1;
	public String eliteName;
	public byte[] data;
	public byte[] questData;
	private int hitTicks;

	// Monster record: byte npcType, then the menu option codes offered when it is selected. A unit
	// without options is one to fight: relation 1, which the fire key, findTarget and the auto play
	// attack; one with options is talked to.
	public void setData(byte[] d)
	{
		this.data = d;
		if (d == null || d.length == 0) {
			this.npcType = 0;
			this.menuOptions = null;
		} else {
			this.npcType = d[0];
			this.menuOptions = new byte[d.length - 1];
			System.arraycopy(d, 1, this.menuOptions, 0, d.length - 1);
		}
		this.relation = this.menuOptions == null || this.menuOptions.length == 0 ? 1 : 0;
	}

	// Quest event on this unit: byte mark shown over it (0 none).
	public void applyData(byte[] d)
	{
		this.questData = d;
		this.mark = d == null || d.length == 0 ? 0 : d[0];
	}

	// A monster's body is its template (the NPC id its dialogs and shops use).
	public void setBody(short body)
	{
		this.bodyId = body;
		this.templateId = body;
	}

	public String getName()
	{
		return this.eliteFlag == 1 && this.eliteName != null && this.eliteName.length() > 0 ? this.eliteName : this.name;
	}

	public void onHit()
	{
		this.hitTicks = 4;
	}

	public void refreshEnemy()
	{
		this.visible = this.hp > 0 || this.alive;
		this.dirty = true;
	}

	public void resetMove()
	{
		this.destX = this.destY = -1;
		this.walkX = this.walkY = -1;
		this.moveTimer = 0;
	}

	// Drawn from its body sprite, not from parts; blinks for a few frames after a hit.
	void paintUnit(Graphics g, int sx, int sy)
	{
		if (this.hitTicks > 0 && (this.hitTicks-- & 1) == 1) {
			return;
		}
		paintBody(g, sx, sy);
	}
}
