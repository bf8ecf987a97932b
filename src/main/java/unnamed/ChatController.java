package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The current map and everything on it (the session's object manager): the units of each kind
 * keyed by id, map objects and labels, the selected/targeted unit, the view, the running effect
 * animations and their particles, and the floating hit numbers. Also the map record itself
 * (DataCache kind MAP, saved through saveRecord).
 */
public class ChatController extends EffectBaseSession
{
	public static int radius = 20;
	private static final int VIEW_W = 240, VIEW_H = 296;

	public final GameSession session;
	// Units by kind: 3 characters, 2 monsters, 8 pets, 9 gather/spawn points, 11 map objects.
	public final Hashtable characters = new Hashtable();
	public final Hashtable players = new Hashtable();
	public final Hashtable traps = new Hashtable();
	public final Hashtable spawnPoints = new Hashtable();
	public final Hashtable mapObjects = new Hashtable();
	public final Hashtable labels = new Hashtable();
	public final Hashtable actorMap = characters, characterTable = characters, nameMap = characters, objects = characters, entities = characters;
	public final Hashtable enemyTable = players, enemyUnits = players, monsterUnits = players, others = players;
	public final Hashtable actors = traps;
	public Vector pendingList;
	public final Hashtable named = new Hashtable();

	// The selection; each name pair below is the same (id, kind), kept equal by syncTarget.
	public int selectedId = -1;
	public byte selectedType = -1;
	public int targetId = -1, targetMode = -1;
	public byte targetKind = -1;
	public int actorId = -1;
	public byte actionType = -1;
	public int listId = -1, slotIndex = -1;
	public int focusId = -1, mode = -1;
	private int curId = -1, curKind = -1;
	public Object target;
	public Object focusTarget;
	// What the target panel shows of the target; waiting until the server's details arrive.
	public final PlayerStats targetView = new PlayerStats();
	// focus.target is the unit whose quest mark is shown: the target, else the local player.
	public final CharacterStats focus = new CharacterStats();
	public Object localActor;
	public boolean trackedKill;
	public int actionCode;
	public int channelId, roomId;
	public byte regionId, mapId;
	public short level;
	public short slot;
	public String keyString;
	public String mapKey;
	public TimedEvent activeTask;

	// View in map pixels.
	public int viewX, viewY, anchorX, anchorY;
	public short minX, minY, maxX = VIEW_W, maxY = VIEW_H;
	public int mapWidth = 0, mapHeight = 0;
	public final Surface view = new Surface();

	private final Vector effects = new Vector();
	private final Vector[] particles = new Vector[] { new Vector(), new Vector(), new Vector() };
	private final Vector popups = new Vector();
	private final Vector cycle = new Vector();
	private int cycleIndex = -1;

	public ChatController(GameSession s)
	{
		this.session = s;
		this.cacheType = DataCache.MAP;
		this.focus.target = this.focus;
		this.view.width = VIEW_W;
		this.view.height = VIEW_H;
	}

	// Map record: short width, short height (tiles), then NPC entries as map objects (see readNpcData).
	public void setData(byte[] data)
	{
		super.setData(data);
		this.mapData = data;
		this.id = this.slot;
		this.mapId = (byte)this.slot;
		this.mapKey = this.keyString != null ? this.keyString : this.key;
		if (data != null && data.length >= 4) {
			this.mapWidth = (((data[0] & 0xff) << 8) | (data[1] & 0xff)) * Config.tileSize;
			this.mapHeight = (((data[2] & 0xff) << 8) | (data[3] & 0xff)) * Config.tileSize;
		}
		readNpcData();
	}

	private byte[] mapData;

	// (Re)creates the map's NPCs from the record: byte n, n x (int id, short x, short y, byte sub, record of MapObject.read).
	public void readNpcData()
	{
		this.selection = -1;
		if (this.mapData == null || this.mapData.length <= 4) {
			return;
		}
		PacketBuffer in = new PacketBuffer(this.mapData);
		in.readShort();
		in.readShort();
		int n = in.readByte();
		for (int i = 0; i < n; i++) {
			String k = String.valueOf(in.readInt());
			short tx = in.readShort();
			short ty = in.readShort();
			byte sub = in.readByte();
			MapObject o = (MapObject)this.mapObjects.get(k);
			if (o == null) {
				o = new MapObject();
				o.key = k;
			}
			o.setPosition(tx, ty, true);
			o.read(in, sub);
			addMapObject(o);
		}
	}

	// ---- tables ----

	private Hashtable tableOf(int kind)
	{
		switch (kind) {
			case 2: return this.players;
			case 3: return this.characters;
			case 8: return this.traps;
			case 9: return this.spawnPoints;
			case 11: return this.mapObjects;
		}
		return null;
	}

	// The unit of this kind with this id; kind 3 also finds the local player.
	public PlayerStats find(int id, byte kind)
	{
		return find(id, (int)kind);
	}

	public PlayerStats find(int id, int kind)
	{
		Hashtable t = tableOf(kind);
		PlayerStats p = t == null ? null : (PlayerStats)t.get(String.valueOf(id));
		if (p == null && kind == 3 && this.localActor != null && ((PlayerStats)this.localActor).id == id) {
			p = (PlayerStats)this.localActor;
		}
		return p;
	}

	public PlayerStats find(Object id, int kind)
	{
		return id == null ? null : find(Integer.parseInt(id.toString()), kind);
	}

	public PlayerStats findActor(int id, int kind) { return find(id, kind); }

	public PlayerStats findObject(int id, int kind) { return find(id, kind); }

	public Object findEntity(int id, int kind) { return find(id, kind); }

	public Object lookup(int id, int kind) { return find(id, kind); }

	// Any unit with this id, characters first.
	PlayerStats findAny(int id)
	{
		PlayerStats p = find(id, 3);
		if (p == null) {
			p = find(id, 2);
		}
		if (p == null) {
			p = find(id, 8);
		}
		return p;
	}

	public void addActor(PlayerStats p)
	{
		Hashtable t = tableOf(kindOf(p));
		p.manager = this;
		p.parent = this;
		p.surface = this.view;
		p.objectId = p.entityId = p.charId = p.actorId = p.id;
		p.key = String.valueOf(p.id);
		setKind(p, kindOf(p));
		if (t != null) {
			t.put(p.key, p);
		}
	}

	// The object kind under all the names callers read it by.
	private static void setKind(Position p, int kind)
	{
		p.kind = p.type = p.entityType = kind;
		p.objectType = (byte)kind;
	}

	private static int kindOf(PlayerStats p)
	{
		if (p instanceof EnemyUnit) return 2;
		if (p instanceof CharacterStats) return 3;
		if (p instanceof TrapUnit) return 8;
		if (p instanceof SpawnPoint) return 9;
		if (p instanceof MapObject) return 11;
		return p.kind;
	}

	public void addMapObject(MapObject o)
	{
		o.manager = this;
		o.parent = this;
		o.surface = this.view;
		setKind(o, 11);
		o.id = Integer.parseInt(o.key);
		o.x = (short)o.id;
		this.mapObjects.put(o.key, o);
	}

	public void removeObject(String key)
	{
		this.mapObjects.remove(key);
	}

	// Hides the unit and drops it as target/mount before it is removed.
	public void detachActor(byte kind, String key)
	{
		Hashtable t = tableOf(kind);
		PlayerStats p = t == null ? null : (PlayerStats)t.get(key);
		if (p == null) {
			return;
		}
		p.visible = false;
		if (p.id == this.curId && kind == this.curKind) {
			clearTarget();
		}
		for (Enumeration e = this.characters.elements(); e.hasMoreElements();) {
			CharacterStats c = (CharacterStats)e.nextElement();
			if (c.mountId == p.id && kind == 8) {
				c.mountId = -1;
				c.mounted = false;
			}
		}
	}

	public void removeActor(byte kind, String key)
	{
		Hashtable t = tableOf(kind);
		if (t != null) {
			PlayerStats p = (PlayerStats)t.remove(key);
			if (p != null) {
				p.reset();
			}
		}
	}

	public void move(int id, byte kind, short tx, short ty)
	{
		PlayerStats p = find(id, kind);
		if (p != null) {
			p.moveTo(tx, ty);
		}
	}

	public void setName(byte kind, String key)
	{
		this.named.put(kind + "_" + key, key);
	}

	// Kinds whose state comes as map labels (monsters, pets, gather points).
	public static boolean isLabeled(byte kind)
	{
		return kind == 2 || kind == 8 || kind == 9;
	}

	public LabelEntry findLabel(int id, byte kind)
	{
		return (LabelEntry)this.labels.get(kind + "_" + id);
	}

	public void add(LabelEntry entry)
	{
		this.labels.put(entry.kind + "_" + entry.key, entry);
	}

	public void setPlayer(CharacterStats p)
	{
		p.objectId = p.entityId = p.charId = p.actorId = p.id;
		p.manager = this;
		p.parent = this;
		p.surface = this.view;
		setKind(p, 3);
		this.localActor = p;
		if (this.target == null) {
			this.focus.target = p;
		}
	}

	public void clearAll()
	{
		this.characters.clear();
		this.players.clear();
		this.traps.clear();
		this.spawnPoints.clear();
		this.mapObjects.clear();
		this.labels.clear();
		this.named.clear();
		this.effects.removeAllElements();
		for (int i = 0; i < this.particles.length; i++) {
			releaseParticles(this.particles[i]);
		}
		this.popups.removeAllElements();
		resetCycle((byte)0);
		clearTarget();
	}

	public void reset()
	{
		clearAll();
		this.pendingList = null;
		this.trackedKill = false;
	}

	public void release()
	{
		reset();
		if (this.activeTask != null) {
			this.activeTask.stop();
			this.activeTask = null;
		}
		this.localActor = null;
		this.focus.target = this.focus;
	}

	// ---- selection ----

	private void setTarget(int id, int kind)
	{
		this.curId = this.selectedId = this.targetId = this.actorId = this.listId = this.focusId = id;
		this.curKind = this.targetMode = this.slotIndex = this.mode = kind;
		this.selectedType = this.targetKind = this.actionType = (byte)kind;
		PlayerStats t = kind < 0 ? null : find(id, kind);
		this.target = t;
		this.focusTarget = t;
		this.targetView.waiting = t != null;
		this.targetView.id = id;
		this.targetView.kind = kind;
		this.targetView.visible = t != null;
		if (t != null) {
			this.targetView.name = t.name;
			this.targetView.level = t.level;
			this.targetView.hp = t.hp;
			this.targetView.maxHp = t.maxHp;
			this.targetView.posX = t.posX;
			this.targetView.posY = t.posY;
		}
		Object f = t != null ? t : this.localActor;
		this.focus.target = f instanceof Combatant ? (Combatant)f : this.focus;
	}

	// Takes over whichever name pair a caller changed since the last frame.
	private void syncTarget()
	{
		if (this.selectedId != this.curId || this.selectedType != this.curKind) {
			setTarget(this.selectedId, this.selectedType);
		} else if (this.targetId != this.curId || this.targetMode != this.curKind) {
			setTarget(this.targetId, this.targetMode);
		} else if (this.targetKind != this.curKind) {
			setTarget(this.targetId, this.targetKind);
		} else if (this.actorId != this.curId || this.actionType != this.curKind) {
			setTarget(this.actorId, this.actionType);
		} else if (this.listId != this.curId || this.slotIndex != this.curKind) {
			setTarget(this.listId, this.slotIndex);
		} else if (this.focusId != this.curId || this.mode != this.curKind) {
			setTarget(this.focusId, this.mode);
		}
	}

	public void clearTarget()
	{
		setTarget(-1, -1);
	}

	// on false drops the selection; on true selects the nearest unit of the current cycle.
	public void select(boolean on)
	{
		if (!on) {
			clearTarget();
			return;
		}
		if (this.cycle.size() == 0) {
			buildCycle(0);
		}
		if (this.cycle.size() > 0) {
			PlayerStats p = (PlayerStats)this.cycle.elementAt(0);
			setTarget(p.id, kindOf(p));
		}
	}

	public void resetCycle(byte group)
	{
		this.cycleIndex = -1;
		this.cycle.removeAllElements();
	}

	// Steps the selection through the visible units of a group, nearest first: 0 monsters and NPCs, 1 players, 2 monsters only ("Chọn quái").
	// Past the last one the list is taken anew, so units that came or went since are counted.
	public void cycleTarget(byte group)
	{
		if (this.cycleIndex < 0 || this.cycleIndex >= this.cycle.size() - 1) {
			buildCycle(group);
			this.cycleIndex = -1;
		}
		if (this.cycle.size() == 0) {
			return;
		}
		this.cycleIndex = (this.cycleIndex + 1) % this.cycle.size();
		PlayerStats p = (PlayerStats)this.cycle.elementAt(this.cycleIndex);
		setTarget(p.id, kindOf(p));
	}

	private void buildCycle(int group)
	{
		this.cycle.removeAllElements();
		if (group == 0) {
			collect(this.players);
		} else if (group == 1) {
			collect(this.characters);
		} else {
			collect(this.players);
			for (int i = this.cycle.size() - 1; i >= 0; i--) {
				if (((PlayerStats)this.cycle.elementAt(i)).relation != 1) {
					this.cycle.removeElementAt(i);
				}
			}
		}
	}

	private void collect(Hashtable t)
	{
		PlayerStats me = (PlayerStats)this.localActor;
		for (Enumeration e = t.elements(); e.hasMoreElements();) {
			PlayerStats p = (PlayerStats)e.nextElement();
			if (p == me || !p.visible || !onScreen(p)) {
				continue;
			}
			int d = me == null ? 0 : dist(p, me);
			int i = 0;
			while (i < this.cycle.size() && dist((PlayerStats)this.cycle.elementAt(i), me) <= d) {
				i++;
			}
			this.cycle.insertElementAt(p, i);
		}
	}

	private static int dist(PlayerStats a, PlayerStats b)
	{
		return b == null ? 0 : Math.abs(a.posX - b.posX) + Math.abs(a.posY - b.posY);
	}

	private boolean onScreen(Position p)
	{
		return p.posX > this.minX && p.posX < this.maxX && p.posY > this.minY && p.posY < this.maxY;
	}

	// ---- effects and hit numbers ----

	void addEffect(AnimatedActor a)
	{
		a.surface = this.view;
		this.effects.addElement(a);
	}

	public void addParticle(EffectElement e, int list)
	{
		this.particles[list].addElement(e);
	}

	private static void releaseParticles(Vector v)
	{
		for (int i = 0; i < v.size(); i++) {
			EffectElement e = (EffectElement)v.elementAt(i);
			e.release();
			DataCache.recycle(e);
		}
		v.removeAllElements();
	}

	// Kind: 0 hit mark, 1 gain (green), 3..9 hit words, 10+n/20+n numbers in colour n.
	void addPopup(int kindCode, int value, int px, int py, int color)
	{
		this.popups.addElement(new int[] { kindCode, value, px, py, color, 0 });
	}

	// One frame: target sync, walking, effect and particle ageing, popups rising, and the view following the player.
	public void updateObjects()
	{
		syncTarget();
		step(this.characters);
		step(this.players);
		step(this.traps);
		if (this.localActor != null) {
			PlayerStats me = (PlayerStats)this.localActor;
			me.stepMove();
			follow(me);
		}
		for (int i = this.effects.size() - 1; i >= 0; i--) {
			if (((AnimatedActor)this.effects.elementAt(i)).advance() == 0) {
				AnimatedActor a = (AnimatedActor)this.effects.elementAt(i);
				this.effects.removeElementAt(i);
				a.reset();
			}
		}
		for (int l = 0; l < this.particles.length; l++) {
			Vector v = this.particles[l];
			for (int i = v.size() - 1; i >= 0; i--) {
				EffectElement e = (EffectElement)v.elementAt(i);
				if (!e.advanceFrame()) {
					v.removeElementAt(i);
					e.release();
					DataCache.recycle(e);
				}
			}
		}
		for (int i = this.popups.size() - 1; i >= 0; i--) {
			int[] p = (int[])this.popups.elementAt(i);
			p[3] -= 2;
			if (++p[5] > 16) {
				this.popups.removeElementAt(i);
			}
		}
	}

	private static void step(Hashtable t)
	{
		for (Enumeration e = t.elements(); e.hasMoreElements();) {
			((PlayerStats)e.nextElement()).stepMove();
		}
	}

	private void follow(Position me)
	{
		int vx = me.posX - VIEW_W / 2, vy = me.posY - VIEW_H / 2;
		if (this.mapWidth > VIEW_W) {
			vx = vx < 0 ? 0 : (vx > this.mapWidth - VIEW_W ? this.mapWidth - VIEW_W : vx);
		}
		if (this.mapHeight > VIEW_H) {
			vy = vy < 0 ? 0 : (vy > this.mapHeight - VIEW_H ? this.mapHeight - VIEW_H : vy);
		}
		this.viewX = vx;
		this.viewY = vy;
		this.minX = (short)vx;
		this.minY = (short)vy;
		this.maxX = (short)(vx + VIEW_W);
		this.maxY = (short)(vy + VIEW_H);
	}

	// ---- painting ----

	// Ground particles, then units from back to front, then effects and the upper particles.
	public void paint(Graphics g)
	{
		g.setColor(0x2b3d24);
		g.fillRect(0, 0, VIEW_W, VIEW_H);
		int ts = Config.tileSize;
		if (ts > 1) {
			g.setColor(0x34482c);
			for (int gx = -(this.viewX % ts); gx < VIEW_W; gx += ts) {
				g.drawLine(gx, 0, gx, VIEW_H);
			}
			for (int gy = -(this.viewY % ts); gy < VIEW_H; gy += ts) {
				g.drawLine(0, gy, VIEW_W, gy);
			}
		}
		paintParticles(g, this.particles[0]);
		Vector order = new Vector();
		sortIn(order, this.mapObjects);
		sortIn(order, this.spawnPoints);
		sortIn(order, this.characters);
		sortIn(order, this.players);
		sortIn(order, this.traps);
		if (this.localActor != null && ((PlayerStats)this.localActor).visibleFlag) {
			insertByY(order, (PlayerStats)this.localActor);
		}
		for (int i = 0; i < order.size(); i++) {
			PlayerStats p = (PlayerStats)order.elementAt(i);
			p.paintUnit(g, p.posX - this.viewX, p.posY - this.viewY);
		}
		for (int i = 0; i < this.effects.size(); i++) {
			((AnimatedActor)this.effects.elementAt(i)).paint(g);
		}
		paintParticles(g, this.particles[1]);
		paintParticles(g, this.particles[2]);
	}

	private void paintParticles(Graphics g, Vector v)
	{
		for (int i = 0; i < v.size(); i++) {
			((EffectElement)v.elementAt(i)).drawAt(g, this.anchorX - this.viewX, this.anchorY - this.viewY);
		}
	}

	private void sortIn(Vector order, Hashtable t)
	{
		for (Enumeration e = t.elements(); e.hasMoreElements();) {
			PlayerStats p = (PlayerStats)e.nextElement();
			if (p.visible && (p.visibleFlag || p.layer != 0)) {
				insertByY(order, p);
			}
		}
	}

	private static void insertByY(Vector order, PlayerStats p)
	{
		int i = 0;
		while (i < order.size() && ((Position)order.elementAt(i)).posY <= p.posY) {
			i++;
		}
		order.insertElementAt(p, i);
	}

	// Names over the units, the target mark and the hit numbers; withNames false leaves only the numbers.
	public void paintOverlay(Graphics g, boolean withNames)
	{
		if (withNames) {
			for (Enumeration e = this.characters.elements(); e.hasMoreElements();) {
				PlayerStats p = (PlayerStats)e.nextElement();
				if (p.visible) {
					drawName(g, p, 0xffffff);
				}
			}
			for (Enumeration e = this.players.elements(); e.hasMoreElements();) {
				PlayerStats p = (PlayerStats)e.nextElement();
				if (p.visible) {
					drawName(g, p, p.relation == 1 ? 0xff6060 : 0xffff80);
				}
			}
			if (this.target != null && ((PlayerStats)this.target).visible) {
				PlayerStats t = (PlayerStats)this.target;
				int sx = t.posX - this.viewX, sy = t.posY - this.viewY;
				g.setColor(0xffff00);
				g.drawArc(sx - 12, sy - 5, 24, 10, 0, 360);
			}
		}
		for (int i = 0; i < this.popups.size(); i++) {
			drawPopup(g, (int[])this.popups.elementAt(i));
		}
	}

	private void drawName(Graphics g, PlayerStats p, int color)
	{
		if (p.name == null || p.name.length() == 0) {
			return;
		}
		g.setColor(color);
		g.drawString(p.name, p.posX - this.viewX, p.posY - this.viewY - p.bodyHeight - 14, Graphics.TOP | Graphics.HCENTER);
	}

	private void drawPopup(Graphics g, int[] p)
	{
		int sx = p[2] - this.viewX, sy = p[3] - this.viewY;
		int kindCode = p[0];
		Image word = null;
		switch (kindCode) {
			case 0: word = Config.defaultAttackImg; break;
			case 3: word = Config.rMissImg; break;
			case 4: word = Config.rBaojiImg; break;
			case 5: word = Config.rDikangImg; break;
			case 6: word = Config.rXishouImg; break;
			case 7: word = Config.rHuomianImg; break;
			case 8: word = Config.rChaizhaoImg; break;
			case 9: word = Config.rXieliImg; break;
		}
		if (word != null) {
			g.drawImage(word, sx, sy, Graphics.BOTTOM | Graphics.HCENTER);
			return;
		}
		if (kindCode == 0 || kindCode >= 3 && kindCode <= 9) {
			return;
		}
		int colorIndex = kindCode == 1 ? 2 : (kindCode % 10 == 1 ? 1 : (kindCode % 10 == 3 ? 2 : 0));
		String text = (kindCode >= 20 ? "-" : "+") + p[1];
		Image digits = Config.numSmallImgs == null ? null : Config.numSmallImgs[colorIndex];
		if (digits == null) {
			g.setColor(p[4] != -1 ? p[4] : (colorIndex == 0 ? 0xff3030 : (colorIndex == 1 ? 0x4080ff : 0x30ff30)));
			g.drawString(text, sx, sy, Graphics.BOTTOM | Graphics.HCENTER);
			return;
		}
		String num = String.valueOf(p[1]);
		int w = digits.getWidth() / 10, h = digits.getHeight();
		int x0 = sx - num.length() * w / 2;
		for (int i = 0; i < num.length(); i++) {
			int d = num.charAt(i) - '0';
			g.setClip(x0 + i * w, sy - h, w, h);
			g.drawImage(digits, x0 + i * w - d * w, sy - h, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, 240, 320);
	}

	// The world layer: painted last over each play screen's own panels (screens 4, 12 and the menus).
	// What the map shows is drawn under those panels already (paint and paintOverlay from the canvas's
	// paintScene, paintFullMap on screen 12), and no caller keeps anything for above them: it draws
	// nothing.
	public void paintWorld(Graphics g)
	{
	}

	// Screen 12: the whole map under the title bar, with the same dots as the small map.
	public void paintFullMap(Graphics g)
	{
		paintMap(g, 0, 28, VIEW_W, VIEW_H - 28);
		g.setClip(0, 0, 240, 320);
	}

	// The map scaled into (px, py, w, h): points (yellow), monsters (red), players (green), labels (orange), the player (white).
	private void paintMap(Graphics g, int px, int py, int w, int h)
	{
		g.setClip(px, py, w, h);
		g.setColor(0x10202a);
		g.fillRect(px, py, w, h);
		int mw = this.mapWidth > 0 ? this.mapWidth : VIEW_W * 2;
		int mh = this.mapHeight > 0 ? this.mapHeight : VIEW_H * 2;
		dots(g, this.spawnPoints, px, py, w, h, mw, mh, 0xffff00);
		dots(g, this.players, px, py, w, h, mw, mh, 0xff4040);
		dots(g, this.characters, px, py, w, h, mw, mh, 0x40ff40);
		// The map labels (reply 220): the monsters, pets and points of the whole map, seen or not.
		g.setColor(0xff8000);
		for (Enumeration e = this.labels.elements(); e.hasMoreElements();) {
			LabelEntry l = (LabelEntry)e.nextElement();
			g.fillRect(px + TileCoder.tileToPixelX(l.x) * w / mw - 1, py + TileCoder.tileToPixelY(l.y) * h / mh - 1, 3, 3);
		}
		if (this.localActor != null) {
			Position me = (Position)this.localActor;
			g.setColor(0xffffff);
			g.fillRect(px + me.posX * w / mw - 1, py + me.posY * h / mh - 1, 3, 3);
		}
	}

	// Small map at (px, py): the view, the player (white), monsters (red), players (green), points (yellow).
	public void paintMiniMap(Graphics g, short px, short py)
	{
		int w = 48, h = 48;
		paintMap(g, px, py, w, h);
		g.setColor(0x808080);
		g.drawRect(px, py, w - 1, h - 1);
	}

	private static void dots(Graphics g, Hashtable t, int px, int py, int w, int h, int mw, int mh, int color)
	{
		g.setColor(color);
		for (Enumeration e = t.elements(); e.hasMoreElements();) {
			Position p = (Position)e.nextElement();
			g.fillRect(px + p.posX * w / mw, py + p.posY * h / mh, 2, 2);
		}
	}
}
