package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * A named unit on the map (player, monster, pet, gather point, NPC): identity, level, vitals, body,
 * walking to a tile, frames/layers set by the server, buffs, and the floating hit numbers it shows.
 */
public class PlayerStats extends Position
{
	public ChatController manager;
	public boolean visible;
	public boolean active = true;
	public boolean waiting;
	public int hp;
	public int shownHp;
	public int mp;
	public int speed;
	public short direction;
	public short level;
	public int bodyHeight = 40;
	public int targetId = -1;
	public byte pose;
	public int animId = -1;
	public short[] effectIds = new short[0];
	public AnimatedActor effect;
	public int id;
	public int objectId;
	public int entityId;
	public int charId;
	public int actorId;
	public String key;
	public String name = "";
	public String nickname = "";
	public String title = "";
	public String idText;
	public String label = "";
	public byte baseLevel;
	public short points;
	public int job;
	public int relation;
	public int stance;
	public int status;
	public byte stateValue;
	public byte stateFlag;
	public boolean alive = true;
	public boolean visibleFlag = true;
	public boolean effectsVisible = true;
	public byte flags;
	public int moveTimer;
	public int pendingSkill = -1;
	public byte action;
	public short classId;
	public boolean dirty;
	public boolean flagged;
	public int syncState;
	public int stage;
	public short statValue;
	public short shortValue;
	public byte areaId;
	public short capacity;
	public int controlType;
	public short current;
	public int currentY;
	public int destX = -1, destY = -1;
	public int walkX = -1, walkY = -1;
	public short effectId;
	public int frameIndex;
	public int mana;
	public int maxHp;
	public int mark;
	public int rank;
	public byte role;
	public int sceneType;
	public byte statusKind, statusLevel, statusValue;
	public boolean transformed;
	public byte transformId = -1;
	public short typeId;
	public short templateId;
	public int entryId = -1;
	public short bodyId = -1;
	public short[] buffIds = new short[0];
	public short[] cellCounts;
	public short[] offset;
	public AttackResult attack;
	public final Vector effects = new Vector();

	// Tile (tx, ty); snap also stops any walk in progress.
	public void setPosition(int tx, int ty, boolean snap)
	{
		placeAt(tx, ty);
		if (snap) {
			this.destX = this.destY = -1;
			this.walkX = this.walkY = -1;
			this.moveTimer = 0;
		}
	}

	// Starts a walk to tile (tx, ty); ChatController.updateObjects steps it.
	public void moveTo(int tx, int ty)
	{
		this.destX = tx;
		this.destY = ty;
		walkTo(TileCoder.tileToPixelX(tx), TileCoder.tileToPixelY(ty));
	}

	// Starts a walk to pixel point (px, py).
	protected final void walkTo(int px, int py)
	{
		this.walkX = px;
		this.walkY = py;
		this.moveTimer = 0;
	}

	// One walking step toward the walk target; true when the target is reached in this step. speed is the
	// server's move delay, so a larger value walks slower.
	boolean stepMove()
	{
		if (this.walkX < 0) {
			return false;
		}
		int tx = this.walkX, ty = this.walkY;
		int step = this.speed > 0 ? Math.max(1, Math.min(Config.tileSize, 400 / this.speed)) : 4;
		int dx = tx - this.posX, dy = ty - this.posY;
		if (dx != 0 || dy != 0) {
			this.direction = (short)(Math.abs(dx) >= Math.abs(dy) ? (dx > 0 ? 1 : 3) : (dy > 0 ? 2 : 0));
		}
		this.posX = (short)(this.posX + (dx > step ? step : (dx < -step ? -step : dx)));
		this.posY = (short)(this.posY + (dy > step ? step : (dy < -step ? -step : dy)));
		this.topY = this.posY;
		this.moveTimer++;
		if (this.posX != tx || this.posY != ty) {
			return false;
		}
		if (this.destX >= 0) {
			this.x = this.tileX = (short)this.destX;
			this.y = this.tileY = (short)this.destY;
		}
		this.destX = this.destY = -1;
		this.walkX = this.walkY = -1;
		return true;
	}

	public void setFrame(byte frame, int value)
	{
		this.state = frame;
		this.stateValue = (byte)value;
	}

	public void setFrame(byte frame)
	{
		this.frameIndex = frame;
		this.state = frame;
	}

	public void setLayer(byte lay)
	{
		this.layer = lay;
	}

	public void setPose(byte p)
	{
		this.pose = p;
	}

	public void setSpeed(int value)
	{
		this.speed = value;
	}

	public void setSpeed(int value, boolean now, boolean keepTimer)
	{
		this.speed = value;
		if (now && !keepTimer) {
			this.moveTimer = 0;
		}
	}

	public void setCurrentHp(int value)
	{
		this.hp = value;
		this.shownHp = value;
		this.alive = value > 0;
	}

	public void setMaxHp(int value)
	{
		this.maxHp = value;
	}

	public void setBody(short body)
	{
		this.bodyId = body;
	}

	public void setFormFlag(byte flag)
	{
		this.transformed = flag != 0;
	}

	// -1 ends the transformation.
	public void setTransform(byte form)
	{
		this.transformId = form;
		this.transformed = form >= 0;
	}

	public void setBuffCount(byte count)
	{
		this.buffIds = new short[count < 0 ? 0 : count];
	}

	public void setBuff(short buffId, int index)
	{
		if (index >= 0 && index < this.buffIds.length) {
			this.buffIds[index] = buffId;
		}
	}

	public void setEffect(byte slot, short effect)
	{
		this.effectId = effect;
		setEffect(effect, slot);
	}

	// Stores effect id at index, growing the table as needed.
	public void setEffect(short id, byte index)
	{
		if (index < 0) {
			return;
		}
		if (index >= this.effectIds.length) {
			short[] grown = new short[index + 1];
			System.arraycopy(this.effectIds, 0, grown, 0, this.effectIds.length);
			this.effectIds = grown;
		}
		this.effectIds[index] = id;
	}

	public void applyValue(int value)
	{
		this.statValue = (short)value;
		this.points = (short)value;
	}

	// Turns to unit target and plays action (the attack pose); state 2 lets the effect frames mark hits.
	public void applyAction(int target, int actionPose)
	{
		this.targetId = target;
		this.pose = (byte)actionPose;
		this.state = 2;
		PlayerStats other = this.manager == null ? null : this.manager.findAny(target);
		if (other != null) {
			int dx = other.posX - this.posX, dy = other.posY - this.posY;
			this.direction = (short)(Math.abs(dx) >= Math.abs(dy) ? (dx > 0 ? 1 : 3) : (dy > 0 ? 2 : 0));
		}
	}

	public AnimatedActor startAnimation(int animation, int loops, int height, int mode, int flags)
	{
		return computeResult(animation, loops, height, mode, flags);
	}

	public void playEffect(int effect, int loops, int height, int mode, int flags)
	{
		computeResult(effect, loops, height, mode, flags);
	}

	public void attachBuffer(AttackResult result)
	{
		this.attack = result;
		this.state = 2;
		result.play(this);
	}

	// Offset of tile (cx, cy) from this unit's tile; toPixels gives it in pixels.
	public short[] computeOffset(short cx, short cy, boolean toPixels)
	{
		short[] d = new short[] { (short)(cx - this.x), (short)(cy - this.y) };
		if (toPixels) {
			d[0] = (short)(TileCoder.tileToPixelX(cx) - this.posX);
			d[1] = (short)(TileCoder.tileToPixelY(cy) - this.posY);
		}
		return d;
	}

	public void addEffect(AuctionItem item)
	{
		if (item != null) {
			this.effects.addElement(item);
		}
	}

	public AuctionItem findEffect(short index)
	{
		for (int i = 0; i < this.effects.size(); i++) {
			AuctionItem e = (AuctionItem)this.effects.elementAt(i);
			if (e.effectId == index) {
				return e;
			}
		}
		return null;
	}

	public void removeEffect(short index)
	{
		AuctionItem e = findEffect(index);
		if (e != null) {
			this.effects.removeElement(e);
		}
	}

	// Hit feedback: a floating number or word above (px, py); color -1 picks the kind's colour.
	public void applyBasicEffect(short px, short py, int color, byte mode)
	{
		popup(0, 0, px, py, color);
	}

	public void applyEffectA(int value, short px, short py, int color, byte mode)
	{
		popup(1, value, px, py, color);
	}

	// sign -1 shows "-value" (a hit, applyUnitUpdates's damage), 1 "+value" (a heal or a gain);
	// variant picks the colour (0 hit, 1 mp, 2 heal, 3 gain).
	public void applyEffectB(int value, short px, short py, byte sign, byte variant, int color, byte mode)
	{
		popup(sign < 0 ? 20 + variant : 10 + variant, value, px, py, color);
	}

	public void applyEffectC(short px, short py, int color, byte mode) { popup(3, 0, px, py, color); }

	public void applyEffectD(short px, short py, int color, byte mode) { popup(4, 0, px, py, color); }

	public void applyEffectE(short px, short py, int color, byte mode) { popup(5, 0, px, py, color); }

	public void applyEffectF(short px, short py, int color, byte mode) { popup(6, 0, px, py, color); }

	public void applyEffectG(short px, short py, int color, byte mode) { popup(7, 0, px, py, color); }

	public void applyEffectH(short px, short py, int color, byte mode) { popup(8, 0, px, py, color); }

	public void applyEffectI(short px, short py, int color, byte mode) { popup(9, 0, px, py, color); }

	private void popup(int kindCode, int value, int px, int py, int color)
	{
		if (this.manager != null) {
			this.manager.addPopup(kindCode, value, px, py, color);
		}
	}

	// Name and hp bar of the unit at (px, py).
	public void drawStatus(short px, short py, Graphics g)
	{
		g.setColor(0xffffff);
		g.drawString(this.name == null ? "" : this.name, px, py, Graphics.TOP | Graphics.LEFT);
		int w = 50;
		int max = this.maxHp > 0 ? this.maxHp : 1;
		int fill = this.hp <= 0 ? 0 : (this.hp >= max ? w : this.hp * w / max);
		g.setColor(0x400000);
		g.fillRect(px, py + 14, w, 4);
		g.setColor(0xe02020);
		g.fillRect(px, py + 14, fill, 4);
	}

	/**
	 * Starts effect animation animId (a sprite record with its effect script) on this unit, raised by
	 * height pixels. mode 0 plays once, 1 holds for loops frames, 2 repeats (loops passes, 0 for ever);
	 * flags bit 0 mirrors, bit 1 flips. Returns null when the record has no script yet.
	 */
	public AnimatedActor computeResult(int animId, int loops, int height, int mode, int flags)
	{
		Animation anim = (Animation)DataCache.load(DataCache.SPRITE, String.valueOf(animId), false);
		ScriptData script = anim.getScript(0);
		if (script == null || this.parent == null) {
			DataCache.release(anim);
			return null;
		}
		AnimatedActor actor = new AnimatedActor();
		actor.attach(this, script, anim, 0);
		actor.posX = this.posX;
		actor.posY = (short)(this.posY - height);
		actor.flipX = (flags & 1) != 0;
		actor.flipY = (flags & 2) != 0;
		actor.playMode = (byte)mode;
		actor.loopsLeft = (byte)loops;
		this.effect = actor;
		this.animId = animId;
		this.parent.addEffect(actor);
		return actor;
	}

	void paintUnit(Graphics g, int sx, int sy)
	{
		paintBody(g, sx, sy);
	}

	// The unit's figure at (px, py) facing dir in a pose (info panels).
	public void paintInfo(Graphics g, int px, int py, int dir, int pose)
	{
		Animation body = (Animation)DataCache.load(DataCache.SPRITE, String.valueOf(this.bodyId), false);
		body.draw(g, pose, dir, (int)(Clock.now() / 200), px, py, false, false, this, (byte)0);
		DataCache.release(body);
	}

	// Body sprite at screen point (sx, sy): sequence action * directions + direction.
	final void paintBody(Graphics g, int sx, int sy)
	{
		if (this.bodyId < 0) {
			return;
		}
		Animation body = (Animation)DataCache.load(DataCache.SPRITE, String.valueOf(this.bodyId), false);
		body.draw(g, this.walkX >= 0 ? 1 : this.pose, this.direction, this.moveTimer, sx, sy, this.flipX, false, this, (byte)this.layer);
		DataCache.release(body);
	}

	public void reset()
	{
		super.reset();
		this.manager = null;
		this.destX = this.destY = -1;
		this.walkX = this.walkY = -1;
		this.moveTimer = 0;
		this.alive = true;
		this.visibleFlag = true;
		this.dirty = false;
		this.syncState = 0;
		this.effects.removeAllElements();
		this.attack = null;
	}
}
