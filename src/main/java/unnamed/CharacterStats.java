package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A character: the local player (GameSession.player), the other players on the map, and the
 * preview figures built from them (item detail, ranking, character list). Holds the account
 * values, equipment and skills, the movement/auto state of the local player and the look used to
 * draw the figure.
 */
public class CharacterStats extends Combatant
{
	public static final int EQUIP_SLOTS = 16;

	public ItemInfo[] equipment = new ItemInfo[EQUIP_SLOTS];
	public ItemInfo[] slots = new ItemInfo[0];
	public Item3[] equippedItems = equipment;
	public Item3[] equipped = equipment;
	public Item3[] equipSlots = equipment;
	public Item3[] bodyItems = equipment;
	public Item3[] items = new Item3[0];
	// Learned skills by String.valueOf(id).
	public Hashtable skills = new Hashtable();
	public Vector itemList = new Vector();
	// The shortcut page's skills tab loads its icons from this name (GameScreen.handleCommand).
	public Hashtable equipList = skills;
	public Vector entries = new Vector();
	public Vector[] equipEffects = newLists(EQUIP_SLOTS);
	public Vector[] slotEffects = equipEffects;
	public Vector[] slotLists = equipEffects;
	public Vector[] questFlags = newLists(EQUIP_SLOTS);
	public Hashtable meridianLevels = new Hashtable();
	// One table: MeridianScreen registers a studied point as a command (registerCommand) and reads
	// it back here; the command list (750) therefore carries the studied points too.
	public Hashtable commands = meridianLevels;
	public int[] values = new int[0];
	public int[] stats = new int[8];
	public int[] modifiers = new int[8];
	public short[] skillIds = new short[0];
	public short[] equipIds = new short[EQUIP_SLOTS];
	// The enhance level of each worn item of another player (replies 132 and 135).
	public byte[] equipLevels = new byte[EQUIP_SLOTS];
	public short[] equipEntries = new short[0];
	public short[] slotItems = new short[0];
	public Buff[] buffs = new Buff[0];
	public Object owner;
	public Object skillBar;
	public Object pending;
	public PlayerStats animator;
	public TimedEvent activeTimer;
	public Combatant target;
	public ChatController controller;
	public Image titleImage;
	public byte[] menuOptions;

	public long money, gold, amount, balance, ingots, exp, maxExp, createdTime;
	public int coins, gems, giftCoins, bankGold, honor, reputation, merit, score, power, cultivation, maxCultivation;
	public int experience, expToLevel, nextExp, totalExp, currentPoints, maxPoints, totalPoints, totalValue;
	public int maxMp, baseHp, health, maxMana;
	public int equippedId = -1, mountId = -1, rewardId, playerId;
	public int autoAction, autoMode, combatState, renderLock, restTicks, rideState, stateTimer;
	public int loadState, layoutType, menuState, mode, cursorPos, selectedIndex, dataCount;
	public int infoValue, infoMax, displayPercent, bagExpansions, busyCount, dropRate, frameDelay;
	public int titleColor, titleOwner, titleId, cancelCode, actorType, stock, tier, sect, profession;
	public int bonus, defense, equipScore, equipmentScore, honorValue, rankValue, offsetY, targetY;
	public int coupons, clanId, guildId, guildRank, guildPosition = -1, contribution;
	public String guildSymbol = "";
	public int trackedValue, trackedState, classType, form, frame, weaponType;
	public short skillPoints;
	public byte facing, energy, gender, jobId, subClass, groupId, sex, level2;
	public boolean running, selecting, pendingTarget, hasStats, pkEnabled, boosted, busy, locked;
	public boolean loadingSkills, needsReposition, remapSlots, dualWield, powerBoosted;
	public boolean optionEnabled, hidden, levelUpPending, complete = true, mounted, riding;
	public String guildName = "", guildLabel = "", clanName = "", partnerName = "", titleText = "";
	public String titleLabel = "", nameLabel = "", titleName = "", rankTitle = "", infoText = "";
	public int homeX = -1, homeY = -1;
	public short[] moveTarget;
	public short[][] path;
	private int pathIndex;
	public ResponseBuffer response;
	public Vector pathPoints = new Vector();
	public String pathText;
	public int states;
	public byte moveState;
	private int heldKey;
	public int actionTarget = -1;
	public int pairId = -1;
	public byte cursorMode;
	public byte equipSlotState = -1;
	public int limit, limitValue;
	public byte battleState;
	public int questReadyCount;

	private static Vector[] newLists(int n)
	{
		Vector[] v = new Vector[n];
		for (int i = 0; i < n; i++) {
			v[i] = new Vector();
		}
		return v;
	}

	// ---- items, equipment, skills ----

	public Item3 getItem(short id)
	{
		for (int i = 0; i < this.items.length; i++) {
			if (this.items[i] != null && this.items[i].id == id) {
				return this.items[i];
			}
		}
		return null;
	}

	// Learned skill, equipped item or bag item with this id.
	public Item3 findItem(int id)
	{
		Item3 it = getSkill(id);
		for (int i = 0; it == null && i < this.equipment.length; i++) {
			if (this.equipment[i] != null && this.equipment[i].id == id) {
				it = this.equipment[i];
			}
		}
		return it != null ? it : getItem((short)id);
	}

	// The learned skill under this key (String.valueOf(id)); reply 340 removes skills by it.
	public Item3 findItem(String key)
	{
		return (Item3)this.skills.get(key);
	}

	public Item3 findEntry(String key)
	{
		return (Item3)this.meridianLevels.get(key);
	}

	public Item3 getSkill(int id)
	{
		return (Item3)this.skills.get(String.valueOf(id));
	}

	public boolean hasSkill(short id)
	{
		return getSkill(id) != null;
	}

	// The learned skill with this id, or an empty record for an unknown id.
	public Item3 skillInfo(int id)
	{
		Item3 s = getSkill(id);
		if (s == null) {
			s = new ItemSkill();
			s.id = (short)id;
		}
		return s;
	}

	public void initSkills(byte count)
	{
		this.skills.clear();
		this.skillIds = new short[count < 0 ? 0 : count];
	}

	public void setSkill(short id, int index)
	{
		if (index >= 0 && index < this.skillIds.length) {
			this.skillIds[index] = id;
		}
		Item3 s = new ItemSkill();
		s.id = id;
		s.itemId = id;
		s.key = String.valueOf(id);
		this.skills.put(s.key, s);
	}

	public void setBuff(int index, Buff buff)
	{
		if (index >= this.buffs.length) {
			Buff[] grown = new Buff[index + 1];
			System.arraycopy(this.buffs, 0, grown, 0, this.buffs.length);
			this.buffs = grown;
		}
		this.buffs[index] = buff;
	}

	public void setEquip(int slot, ItemInfo item)
	{
		setEquipment(slot, item);
	}

	// Look id of the item worn in a slot; -1 takes it off.
	public void setEquip(short itemId, byte slot)
	{
		if (slot >= 0 && slot < this.equipIds.length) {
			this.equipIds[slot] = itemId;
		}
		updateLook();
	}

	public void setEquipment(int slot, ItemInfo item)
	{
		if (slot >= 0 && slot < this.equipment.length) {
			this.equipment[slot] = item;
			this.equipIds[slot] = item == null ? -1 : item.itemId;
			updateLook();
		}
	}

	public void setItem(int slot, ItemInfo item)
	{
		setEquipment(slot, item);
	}

	public void equip(byte slot, ItemInfo item)
	{
		setEquipment(slot, item);
	}

	public void setEquipItem(short itemId, byte slot)
	{
		setEquip(itemId, slot);
	}

	// Slot 4 (the weapon) look; -1 clears it.
	public void setEquipSlot(byte state)
	{
		this.equipSlotState = state;
		if (state < 0) {
			this.equipIds[4] = -1;
			updateLook();
		}
	}

	public void clearSlot(short itemId, byte slot)
	{
		setEquip(itemId, slot);
	}

	public void setCharacterEffect(byte slot, short effect)
	{
		setEquip(effect, slot);
	}

	public void setEquipScore(short score, byte rankValue)
	{
		this.equipScore = score;
		this.rankValue = rankValue;
	}

	public void allocEquipEntries(byte count)
	{
		this.equipEntries = new short[count < 0 ? 0 : count];
	}

	public void setEquipEntry(short id, int index)
	{
		if (index >= 0 && index < this.equipEntries.length) {
			this.equipEntries[index] = id;
		}
	}

	public void setSlotCount(byte count)
	{
		this.slotItems = new short[count < 0 ? 0 : count];
	}

	public void setSlotItem(short id, byte index)
	{
		if (index >= 0 && index < this.slotItems.length) {
			this.slotItems[index] = id;
		}
	}

	public boolean hasRoom()
	{
		for (int i = 0; i < this.items.length; i++) {
			if (this.items[i] == null) {
				return true;
			}
		}
		return false;
	}

	public void clearSlots()
	{
		for (int i = 0; i < this.slotLists.length; i++) {
			this.slotLists[i].removeAllElements();
		}
	}

	public void clearSlots(byte from)
	{
		for (int i = from < 0 ? 0 : from; i < this.slotLists.length; i++) {
			this.slotLists[i].removeAllElements();
		}
	}

	public void clearEffects()
	{
		this.effects.removeAllElements();
		for (int i = 0; i < this.equipEffects.length; i++) {
			this.equipEffects[i].removeAllElements();
		}
	}

	// ---- preview figure (detail panels) ----

	// Grade of the figure (detail copies) or of the charged action (the player in a turn).
	public void setLevel(byte lvl)
	{
		this.baseLevel = lvl;
	}

	public void setSize(int count)
	{
		this.values = new int[count < 0 ? 0 : count];
	}

	public void setValue(int v, int index)
	{
		if (index >= 0 && index < this.values.length) {
			this.values[index] = v;
		}
	}

	// Look part ids of a character from the character list.
	public void setValues(short[] parts)
	{
		this.values = new int[parts == null ? 0 : parts.length];
		for (int i = 0; i < this.values.length; i++) {
			this.values[i] = parts[i];
		}
	}

	public void setId(int value)
	{
		this.id = value;
	}

	public void setCount(int count)
	{
		this.slots = new ItemInfo[count < 0 ? 0 : count];
	}

	public void setSlot(ItemInfo item, int index)
	{
		if (index >= 0 && index < this.slots.length) {
			this.slots[index] = item;
		}
	}

	public void setStats(short points, byte lvl)
	{
		this.honorValue = points;
		this.level2 = lvl;
	}

	public void setAvatar(short avatarId, byte look)
	{
		this.bodyId = avatarId;
		this.form = look;
		updateLook();
	}

	// A character's body is the first part of its figure.
	public void setBody(short body)
	{
		super.setBody(body);
		updateLook();
	}

	// Rebuilds the part ids drawn for the figure: body, then every worn item's look.
	public void updateLook()
	{
		int n = 1;
		for (int i = 0; i < this.equipIds.length; i++) {
			if (this.equipIds[i] > 0) {
				n++;
			}
		}
		int[] parts = new int[n];
		parts[0] = this.bodyId;
		n = 1;
		for (int i = 0; i < this.equipIds.length; i++) {
			if (this.equipIds[i] > 0) {
				parts[n++] = this.equipIds[i];
			}
		}
		this.values = parts;
	}

	public void refresh()
	{
		updateLook();
	}

	public void refreshView()
	{
		updateLook();
		this.dirty = true;
	}

	// Draws the figure's parts at (px, py) facing dir (0 up, 1 right, 2 down, 3 left) in pose (the part
	// action); the step cycles with time.
	public void paint(Graphics g, int px, int py, int dir, int pose)
	{
		paintParts(g, px, py, dir, pose, (int)(Clock.now() / 200) & 3);
	}

	private void paintParts(Graphics g, int px, int py, int dir, int pose, int step)
	{
		int frame = pose * 16 + (dir & 3) * 4 + step;
		for (int i = 0; i < this.values.length; i++) {
			if (this.values[i] <= 0) {
				continue;
			}
			SkillItem part = (SkillItem)DataCache.load(DataCache.PART, String.valueOf(this.values[i]), false);
			part.draw(g, frame, px, py, false, false, (byte)i);
			DataCache.release(part);
		}
	}

	void paintUnit(Graphics g, int sx, int sy)
	{
		if (this.values.length == 0) {
			super.paintUnit(g, sx, sy);
		} else {
			paintParts(g, sx, sy, this.direction, this.walkX >= 0 ? 1 : this.pose, this.walkX >= 0 ? (this.moveTimer >> 1) & 3 : 0);
		}
	}

	public void drawFigure(Graphics g, int px, int py, int dir, int frame)
	{
		paint(g, px, py, dir, frame);
	}

	public void paintInfo(Graphics g, int px, int py, int dir, int frame)
	{
		paint(g, px, py, dir, frame);
	}

	public void draw(Graphics g, int px, int py, int dir, int frame)
	{
		paint(g, px, py, dir, frame);
	}

	// The figure in the middle of the panel area.
	public void paint(Graphics g)
	{
		paint(g, 120, 200, 2, 0);
	}

	public void handleKey(int key)
	{
		if (key == -3 || key == -4) {
			this.direction = (short)((this.direction + (key == -3 ? 3 : 1)) & 3);
		}
	}

	public Object getChild(byte index)
	{
		return this.owner;
	}

	public void close()
	{
		release();
	}

	public void dispose()
	{
		release();
	}

	public void release()
	{
		this.owner = null;
		this.values = new int[0];
		this.slots = new ItemInfo[0];
		this.ready = false;
	}

	// ---- local player state ----

	public void setState(byte s)
	{
		this.state = s;
		if (s == 0) {
			this.frame = 0;
		}
	}

	// Bit n of states (1 casting, 2 stunned, 3 silenced ...).
	public boolean hasState(int n)
	{
		return (this.states & (1 << n)) != 0;
	}

	public void setBattleState(byte code)
	{
		this.battleState = code;
		this.combatState = code;
	}

	public void setCharState(short lvl)
	{
		this.level = lvl;
	}

	public void setActionState(byte anim, byte status)
	{
		this.animState = anim;
		this.lastStatus = status;
	}

	public void setAction(byte a)
	{
		this.action = a;
		if (a == 0) {
			resetPath();
		}
	}

	public void setAction(byte a, byte anim)
	{
		setAction(a);
		this.animState = anim;
	}

	public void changeAction(byte a, int dir)
	{
		setAction(a);
		setAnimation((byte)0, dir);
	}

	public void setFacing(byte dir)
	{
		this.facing = dir;
		this.direction = dir;
	}

	public int getDirection(byte which)
	{
		return which == 0 ? this.facing : this.direction;
	}

	public void setMoveState(byte s)
	{
		this.moveState = s;
		if (s == 0) {
			this.autoAction = 0;
		}
	}

	public boolean isAuto()
	{
		return this.autoMode != 0 || this.moveState == 4;
	}

	public boolean isLocked()
	{
		return this.renderLock != 0 || this.locked || this.moveState == 4;
	}

	public void updateRender()
	{
		this.dirty = true;
	}

	public void setRiding(boolean on)
	{
		this.riding = on;
		this.rideState = on ? 1 : 0;
	}

	public void dismount()
	{
		setRiding(false);
		this.mounted = false;
	}

	public void attachMount()
	{
		this.mounted = this.mountId > -1;
	}

	// Arrow keys (-1 up, -2 down, -3 left, -4 right) walk tile by tile while held; release stops after the step.
	public void onKey(int key, boolean pressed)
	{
		if (key == -5 || key < -5 || key > -1) {
			return;
		}
		if (!pressed) {
			if (this.heldKey == key) {
				this.heldKey = 0;
			}
			return;
		}
		if (isLocked()) {
			return;
		}
		// The canvas hands a key on once, when it comes up (GameScreen.keyReleased), and never its
		// release: each press is one step, taken now or when the step under way ends.
		if (this.walkX < 0) {
			stepKey(key);
		} else {
			this.heldKey = key;
		}
	}

	private void stepKey(int key)
	{
		int dx = key == -3 ? -1 : (key == -4 ? 1 : 0);
		int dy = key == -1 ? -1 : (key == -2 ? 1 : 0);
		setFacing((byte)(key == -1 ? 0 : (key == -4 ? 1 : (key == -2 ? 2 : 3))));
		this.action = 1;
		moveTo(this.x + dx, this.y + dy);
	}

	// The local player reports each tile it reaches (cmd 133). When a step ends it keeps walking while a
	// key is held, then along path (aimed skills) and the guide route; at the end of an auto walk it
	// retries the pending skill or interaction.
	boolean stepMove()
	{
		boolean arrived = super.stepMove();
		if (this.manager == null || this.manager.localActor != this) {
			return arrived;
		}
		stepAuto();
		if (arrived) {
			this.manager.session.sendPosition(this);
		}
		if (this.walkX >= 0) {
			return arrived;
		}
		if (this.heldKey != 0 && !isLocked()) {
			stepKey(this.heldKey);
			this.heldKey = 0;
		} else if (!nextWaypoint() && arrived) {
			this.action = 0;
			if (this.autoMode != 0) {
				this.autoMode = 0;
				finishAuto();
			}
		}
		return arrived;
	}

	private boolean nextWaypoint()
	{
		if (this.path != null) {
			if (this.pathIndex < this.path.length) {
				short[] p = this.path[this.pathIndex++];
				moveTo(p[0], p[1]);
				return true;
			}
			this.path = null;
			this.pathIndex = 0;
		}
		if (!this.complete) {
			if (this.pathPoints.size() > 0) {
				short[] p = (short[])this.pathPoints.elementAt(0);
				this.pathPoints.removeElementAt(0);
				moveTo(p[0], p[1]);
				return true;
			}
			finish();
		}
		return false;
	}

	private void finishAuto()
	{
		int a = this.autoAction;
		this.autoAction = 0;
		if (a == 4 && this.pendingSkill >= 0) {
			this.manager.session.canPerform((byte)this.pendingSkill, false);
		} else if (a == 3 || a == 4) {
			this.manager.session.findTarget(false);
		}
	}

	// Form 35 ("Số lần auto"): how many rounds the auto play runs, then it starts.
	public void setAutoCount(byte count)
	{
		this.autoRounds = count;
	}

	// Auto play: the session's repeated attack (waiting) runs on a hostile target; each target that
	// drops out of the selection (killed) ends a round, and the nearest visible monster is taken
	// next. The last round, or a direction key (which clears waiting), ends it.
	public void startAuto()
	{
		this.autoHit = false;
		if (this.autoRounds > 0 && this.manager != null) {
			this.manager.session.waiting = true;
			stepAuto();
		}
	}

	private byte autoRounds;
	private boolean autoHit;

	private void stepAuto()
	{
		if (this.autoRounds <= 0) {
			return;
		}
		GameSession s = this.manager.session;
		if (!s.waiting) {
			this.autoRounds = 0;
			return;
		}
		if (isFoe(this.manager.target)) {
			this.autoHit = true;
			// Out of reach and standing: walk up to it, as the session's own approach does.
			if (this.autoMode == 0 && this.action == 0 && !s.findTarget(true)) {
				PlayerStats t = (PlayerStats)this.manager.target;
				this.autoAction = 4;
				this.pendingSkill = -1;
				moveTo(t.posX, t.posY, (byte)3);
			}
			return;
		}
		if (this.autoHit) {
			this.autoHit = false;
			if (--this.autoRounds <= 0) {
				s.waiting = false;
				return;
			}
		}
		this.manager.resetCycle((byte)0);
		for (int i = this.manager.players.size(); i > 0 && !isFoe(this.manager.target); i--) {
			this.manager.cycleTarget((byte)0);
		}
		if (!isFoe(this.manager.target) && this.manager.target != null) {
			this.manager.clearTarget();
		}
	}

	private boolean isFoe(Object t)
	{
		return t != null && t != this && ((PlayerStats)t).relation == 1 && ((PlayerStats)t).status != 2;
	}

	public void setPosition(int tx, int ty, boolean snap)
	{
		super.setPosition(tx, ty, snap);
		if (snap) {
			this.autoMode = 0;
			this.path = null;
			this.pathIndex = 0;
		}
	}

	public void moveTo(int px, int py, byte autoKind)
	{
		this.autoMode = autoKind;
		walkTo(px, py);
	}

	public void resetPath()
	{
		this.path = null;
		this.pathIndex = 0;
		this.moveTarget = null;
		this.autoMode = 0;
		this.destX = this.destY = -1;
		this.walkX = this.walkY = -1;
	}

	// Tiles from here to (tx, ty), one step each; direct gives only the end point.
	public short[][] findPath(short tx, short ty, boolean direct)
	{
		if (direct) {
			return new short[][] { { tx, ty } };
		}
		int cx = this.x, cy = this.y;
		int n = Math.max(Math.abs(tx - cx), Math.abs(ty - cy));
		if (n == 0) {
			return new short[][] { { tx, ty } };
		}
		short[][] steps = new short[n][2];
		for (int i = 1; i <= n; i++) {
			steps[i - 1][0] = (short)(cx + (tx - cx) * i / n);
			steps[i - 1][1] = (short)(cy + (ty - cy) * i / n);
		}
		return steps;
	}

	public boolean canReach(short tx, short ty)
	{
		return tx >= 0 && ty >= 0 && (tx != this.x || ty != this.y);
	}

	public void setPosition(int px, int py, int newY)
	{
		this.posX = (short)px;
		this.posY = (short)newY;
		this.topY = this.posY;
	}

	public void setTarget(byte kind, int id)
	{
		this.cursorMode = kind;
		this.actionTarget = id;
	}

	public void resetTarget(byte kind)
	{
		this.cursorMode = kind;
		this.actionTarget = -1;
		this.target = null;
	}

	public void setCursor(byte kind, int pos)
	{
		this.cursorMode = kind;
		this.cursorPos = pos;
	}

	public void clearSelection()
	{
		this.selecting = false;
		this.selectedIndex = -1;
	}

	public void setPair(int actionId, int dir)
	{
		this.pairId = actionId;
		this.facing = (byte)dir;
	}

	public int slotFor(byte which)
	{
		return which == 0 ? this.facing : this.direction;
	}

	// Packs an action: sub type, parameter, direction, mode and flag.
	public int[] buildAction(int subType, int param, int dir, int modeValue, int flag)
	{
		return new int[] { subType, param, dir, modeValue, flag };
	}

	// Plays a built action: its sub type as the pose, facing its direction, in its state (mode).
	public void applyAction(int[] act)
	{
		this.pose = (byte)act[0];
		setFacing((byte)act[2]);
		this.state = act[3];
	}

	public void setResponse(ResponseBuffer buffer)
	{
		this.response = buffer;
	}

	public void applyBoost(AnimatedActor effectActor)
	{
		this.powerBoosted = effectActor != null;
	}

	public void clearFlags()
	{
		this.states = 0;
	}

	public void setStat(byte index, int v)
	{
		if (index >= 0 && index < this.stats.length) {
			this.stats[index] = v;
		}
	}

	public void changeStat(int delta, int index)
	{
		if (index == 0) {
			this.hp += delta;
			if (this.hp < 0) {
				this.hp = 0;
			}
		} else if (index >= 0 && index < this.stats.length) {
			this.stats[index] += delta;
		}
	}

	public void setHp(int v)
	{
		setCurrentHp(v);
	}

	public void setMaxHealth(int v)
	{
		setMaxHp(v);
	}

	public void setRank(int r)
	{
		this.rank = r;
	}

	public void setClass(byte c)
	{
		this.classId = c;
	}

	public void setClassId(int c)
	{
		this.classId = (short)c;
		this.classType = c;
	}

	public void setSchool(byte s)
	{
		this.sect = s;
	}

	public void setFaction(byte f)
	{
		this.relation = f;
	}

	public void setExpProgress(int current, int next)
	{
		this.experience = current;
		this.nextExp = next;
		// the canvas's experience bar (bottom strip) shows current of next
		this.currentPoints = current;
		this.maxPoints = next;
	}

	public void showExpGain(long gained, int kindValue)
	{
		this.exp += gained;
	}

	public void onLevelChanged(int lvl)
	{
		this.levelUpPending = true;
		this.baseLevel = (byte)lvl;
		this.hp = this.shownHp = this.health;
		this.mp = this.mana;
	}

	public void onQuestReady()
	{
		this.questReadyCount++;
	}

	public void setPoints(byte kindValue, int total)
	{
		this.points = (short)total;
	}

	public void applyMode(byte m)
	{
		this.mode = m;
	}

	// The control status last reported (statusKind) becomes state bit statusKind; kind 0 clears them.
	public void applyStatus()
	{
		this.states = this.statusKind > 0 && this.statusKind < 31 ? this.states | (1 << this.statusKind) : 0;
		this.dirty = true;
	}

	public void updateLimit(int v)
	{
		this.limit = v;
	}

	public void updateValue(int v)
	{
		this.limitValue = v;
	}

	public void resetCounters()
	{
		this.busyCount = 0;
		this.restTicks = 0;
	}

	public void resetTimers()
	{
		this.moveTimer = 0;
		this.stateTimer = 0;
		this.activeTimer = null;
	}

	public void resetFlags()
	{
		this.states = 0;
		this.pendingTarget = false;
		this.selecting = false;
	}

	public void resetState()
	{
		this.state = 0;
		this.action = 0;
		this.autoAction = 0;
		this.moveState = 0;
		resetPath();
	}

	// Guide route received point by point (GameSession "dẫn đường").
	public void addPair(int px, int py)
	{
		this.pathPoints.addElement(new short[] { (short)px, (short)py });
	}

	public void appendText(String text)
	{
		this.pathText = text;
	}

	public void setComplete(boolean done)
	{
		this.complete = done;
	}

	public void finish()
	{
		this.pathPoints.removeAllElements();
		this.pathText = null;
		this.complete = true;
	}

	public void reset()
	{
		super.reset();
		resetState();
		resetFlags();
		resetTimers();
		this.target = null;
		this.selecting = false;
		this.values = new int[0];
	}
}
