package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A part of the STAND-IN server, NOT the real one: the character's items. It keeps, per player,
 * the bags, the worn equipment and the money (Player.gold), gives a new character a few items of
 * its own small table, and sends the bags when the player is placed. Other areas give, take and
 * count items and change the money through give, take, count and gold; each sends the replies
 * that tell the client.
 *
 * The bags are the client's (Inventory): an item's type byte picks its bag, 0 equipment, 1
 * potions, 2 materials, 3 quest items, 4 gems and seeds. Lists at entry: 27 bag 0, 29 bag 1,
 * 30 bag 2, 31 bag 3, 33 bag 4 [byte capacity, byte n, n x (byte slot, item), the stack size in
 * the item] and 281 the money (the hotkeys of the bag, key 7, and the attribute page, key 8, are
 * on the bar that Combat keeps).
 * Changes: 28 [byte n, n x change]: 0 put with a notice [slot, item], 1 stack size [bag, slot,
 * count], 2 removed [bag, slot], 3 put silently [slot, item].
 */
final class Items implements StandInServer.Area {
    static final int BAGS = 5, WORN = 16, WEAPON = 4, ARMOUR = 2, STACK = 99;
    static final int[] CAPACITY = {3, 6, 8, 8, 8};
    /** The storage chest (depot) of a new character, what a bag or the chest may grow to (760, +2 a time, for a fee). */
    static final int STORE = 8, MOST = 24, GROW = 2, GROW_FEE = 200;
    /** A repair costs this per point of durability; a seed grows this long. */
    static final int REPAIR_FEE = 5, MAX_DURABILITY = 100;
    static long growMs = 3000L;
    static final int NPC = 3;
    static final int[] LIST = {27, 29, 30, 31, 33};
    /** The client's own text for a full bag (its reply 24 code -2). */
    static final String FULL = "Ha\u0300nh trang \u0111\u00e2\u0300y";
    /** The stats of the attribute page in the order 39 sends them (Actions.names: 5 attack, 6 defence first, with their bonus shown). */
    static final int[] STATS = {5, 6, 0, 1, 2, 3, 4, 7};
    static final int ATTACK = 5, DEFENCE = 6;
    /** Materials per combined item (the next kind of the table), and its fee. */
    static final int COMBINE = 2, COMBINE_FEE = 20;
    /** An upgrade takes a stone (kind 5) and this gold times the next level; it succeeds up to +SURE. */
    static final int STONE = 5, UPGRADE_FEE = 300, SURE = 1;
    /** A refine level takes a stone and this gold, and adds REFINE_GAIN to the item's rating, up to REFINE_MOST. */
    static final int REFINE_FEE = 50, REFINE_GAIN = 5, REFINE_MOST = 5;
    /** A type-4 item's holes, and what punching one costs. */
    static final int HOLES = 3, PUNCH_FEE = 100;
    /** The player's titles (392) and the title-point rewards (525: points, label). */
    static final String[] TITLES = {"T\u00e2n thu\u0309", "Th\u01a1\u0323 re\u0300n ho\u0323c vi\u00ea\u0323c"};
    static final int[] REWARD_POINTS = {10, 50};
    static final String[] REWARDS = {"10 \u0111i\u00ea\u0309m: 2 Bi\u0300nh ma\u0301u", "50 \u0111i\u00ea\u0309m: 1 \u0110a\u0301 c\u01b0\u01a1\u0300ng ho\u0301a"};
    static final String[] FAME = {"Danh v\u1ecdng ch\u00ednh ph\u00e1i", "Danh v\u1ecdng t\u00e0 ph\u00e1i"};

    /** A kind of item of the stand-in's table. */
    static final class Kind {
        int id;
        String name;
        byte type, quality, level, slot = -1; // slot: where it is worn, -1 none
        byte code; // the client's type code (the record's last common byte): 33, 52, 55 pet items
        boolean usable; // a bag-4 item the shortcut bar takes (the tab "B\u00e1u v\u1eadt") and uses (207)
        int attack, defence, hp, mp, price, into; // into: the kind COMBINE of these make

        Kind(int id, String name, int type, int quality, int level) {
            this.id = id;
            this.name = name;
            this.type = (byte) type;
            this.quality = (byte) quality;
            this.level = (byte) level;
        }

        boolean stacks() {
            return type != 0;
        }
    }

    /** One item a player holds. */
    static final class Item {
        Kind kind;
        int uid, count = 1, durability = 100;
        byte plus; // enhance level
        int refine; // refine level (Tinh luyện)
        final int[] holes = new int[HOLES]; // a type-4 item's holes: 0 closed, -1 open, else the gem's kind
    }

    /** What one player holds. */
    static final class Bags {
        final Item[][] bag = new Item[BAGS][];
        final Item[] worn = new Item[WORN];
        Item[] store = new Item[STORE];
        int expansions;
        String title = "";
        final boolean[] rewarded = new boolean[REWARDS.length];
        boolean option; // the bag's check box (761)
        int combineSlot = -1; // the material 155 asked about, whose amount 247 then sends
    }

    final StandInServer srv;
    final Map<Integer, Kind> kinds = new HashMap<Integer, Kind>();
    final Map<Integer, Bags> held = new HashMap<Integer, Bags>();
    /** The player each session was last told the money of. */
    final Map<StandInServer.Session, StandInServer.Player> told = new HashMap<StandInServer.Session, StandInServer.Player>();
    private int nextUid = 1;
    private final java.util.Timer clock = new java.util.Timer("stand-in seeds", true);

    Items(StandInServer srv) {
        this.srv = srv;
        kind(1, "Ki\u00ea\u0301m g\u00f4\u0303", 0, 1, 1).slot = WEAPON;
        kinds.get(1).attack = 8;
        kind(2, "A\u0301o va\u0309i", 0, 1, 1).slot = ARMOUR;
        kinds.get(2).defence = 5;
        kind(3, "Bi\u0300nh ma\u0301u", 1, 0, 1).hp = 50;
        kind(4, "Bi\u0300nh n\u00f4\u0323i l\u01b0\u0323c", 1, 0, 1).mp = 30;
        kind(5, "\u0110a\u0301 c\u01b0\u01a1\u0300ng ho\u0301a", 2, 1, 1).into = 8;
        kind(6, "H\u00f4\u0300ng ngo\u0323c", 2, 2, 1).attack = 3; // a gem: set into a hole it adds attack
        kind(7, "Ha\u0323t gi\u00f4\u0301ng rau", 4, 0, 1).usable = true;
        kind(8, "\u0110a\u0301 c\u01b0\u01a1\u0300ng ho\u0301a l\u01a1\u0301n", 2, 2, 1);
        kind(9, "Rau xanh", 1, 0, 1).hp = 20; // what a seed (7) grows into
        kind(10, "Gia\u0301p s\u0103\u0301t", 0, 2, 10).slot = ARMOUR;
        kinds.get(10).defence = 15;
        kind(11, "Mu\u0303 va\u0309i", 0, 1, 1).slot = 1;
        kinds.get(11).defence = 2;
        kind(12, "Ngo\u0323c b\u00f4\u0323i", 4, 1, 1); // a pendant with three holes for gems
        srv.npc(NPC, 20, 22, "Th\u01a1\u0323 re\u0300n").row(9, "S\u01b0\u0309a trang bi\u0323").row(3, "C\u01b0\u01a1\u0300ng ho\u0301a").row(89, "Tinh luy\u00ea\u0323n")
                .row(20, "R\u01b0\u01a1ng tr\u01b0\u0303 \u0111\u00f4\u0300").row(102, "Gieo ha\u0323t")
                .row(121, "Kha\u0309m na\u0323m ba\u0309o tha\u0323ch").row(85, "Danh hi\u00ea\u0323u");
        for (Kind k : kinds.values()) {
            k.price = 10 * (k.quality + 1) * (k.type == 0 ? 10 : 1);
        }
    }

    /** Adds a kind to the table (other areas may add their own). */
    Kind kind(int id, String name, int type, int quality, int level) {
        Kind k = new Kind(id, name, type, quality, level);
        kinds.put(id, k);
        return k;
    }

    /** A new item of a kind, held by nobody yet. */
    Item make(int kind, int count) {
        Item it = new Item();
        it.kind = kinds.get(kind);
        it.uid = nextUid++;
        it.count = count;
        return it;
    }

    /** The player's items; a new character starts with a weapon, armour, potions, a material, a gem and seeds. */
    Bags of(StandInServer.Player p) {
        Bags b = held.get(p.id);
        if (b == null) {
            b = new Bags();
            for (int i = 0; i < BAGS; i++) {
                b.bag[i] = new Item[CAPACITY[i]];
            }
            int[][] start = {{1, 1}, {2, 1}, {10, 1}, {3, 5}, {4, 5}, {5, 6}, {12, 1}, {7, 3}};
            for (int[] s : start) {
                Item it = make(s[0], s[1]);
                b.bag[it.kind.type][free(b.bag[it.kind.type])] = it;
            }
            b.bag[0][0].durability = 60; // an old sword
            b.store[0] = make(11, 1);
            b.bag[2][CAPACITY[2] - 1] = make(6, 1); // the gem, at the end of the materials
            held.put(p.id, b);
        }
        return b;
    }

    public boolean message(StandInServer.Session s, int cmd, DataInputStream in, DataOutputStream out) throws IOException {
        if (s.player == null) {
            return false;
        }
        Bags b = of(s.player);
        switch (cmd) {
            case 24: // [byte 0 equip bag-0 slot / 1 take off worn slot, byte slot]
                wear(s, b, in.readByte(), in.readByte(), out);
                return true;
            case 247: { // [byte slot, int value]: use the potion of bag-1 slot (value its id), or the amount to combine (after 155)
                int slot = in.readByte(), value = in.readInt();
                if (b.combineSlot >= 0) {
                    combine(s, b, value, out);
                    return true;
                }
                Item it = get(b.bag[1], slot);
                if (it == null || it.uid != value) {
                    return false;
                }
                use(s, b, slot, out);
                return true;
            }
            case 131: { // a potion used from the bar [byte -1, short its id, byte region] -> 131 [byte 0, byte slot, short count left, short id] (or [byte 1]), HP and MP (140)
                in.readByte();
                int slot = slotOf(b.bag[1], in.readShort());
                out.writeShort(131);
                out.writeByte(slot < 0 ? 1 : 0);
                if (slot >= 0) {
                    Item it = b.bag[1][slot];
                    b.bag[1][slot] = --it.count == 0 ? null : it;
                    out.writeByte(slot);
                    out.writeShort(it.count);
                    out.writeShort(it.uid);
                    srv.combat.vitals(s, out, it.kind.hp, it.kind.mp);
                }
                return true;
            }
            case 263: // [byte bag, byte 0 move / 1 split, byte slot, byte target slot / amount]
                stack(b, in.readByte(), in.readByte(), in.readByte(), in.readByte(), out);
                return true;
            case 38: { // [byte map, int actor, byte mode, byte bag, byte n, n slots]: drop
                in.readByte();
                in.readInt();
                in.readByte();
                drop(b, in.readByte(), in, out);
                return true;
            }
            case 155: { // [byte slot]: what the material of bag-2 slot combines into
                int slot = in.readByte();
                Item it = get(b.bag[2], slot);
                out.writeShort(155);
                if (it == null || it.kind.into == 0 || it.count < COMBINE) {
                    refuse(out, "Kh\u00f4ng \u0111u\u0309 nguy\u00ean li\u00ea\u0323u");
                    return true;
                }
                b.combineSlot = slot;
                out.writeByte(1);
                out.writeInt(COMBINE_FEE);
                out.writeByte(COMBINE);
                out.writeShort(it.count / COMBINE);
                out.writeUTF(kinds.get(it.kind.into).name);
                return true;
            }
            case 641: { // [byte bag, 5 the chest]: sort
                int bag = in.readByte();
                if (bag < 0 || bag > BAGS) {
                    return false;
                }
                sort(bag == BAGS ? b.store : b.bag[bag], bag, out);
                return true;
            }
            case 152: { // [byte 0 bag / 1 worn, byte slot, byte kind]: what an upgrade (+1) of that equipment asks
                int side = in.readByte(), slot = in.readByte();
                in.readByte();
                upgradeInfo(b, side, slot, out);
                return true;
            }
            case 154: { // [byte side, byte slot, byte 0, byte kind, byte 2 do it]: the upgrade
                int side = in.readByte(), slot = in.readByte();
                in.readByte();
                in.readByte();
                in.readByte();
                upgrade(s, b, side, slot, out);
                return true;
            }
            case 508: { // [byte side, byte slot]: the refine list of that equipment
                int side = in.readByte(), slot = in.readByte();
                refineList(b, side, slot, out);
                return true;
            }
            case 509: { // [byte side, byte slot, byte row, byte 2]: refine by the row
                int side = in.readByte(), slot = in.readByte();
                in.readByte();
                in.readByte();
                refine(s, b, side, slot, out);
                return true;
            }
            case 605: // [byte bag-4 slot]: the holes of that item
                holes(b, in.readByte(), out);
                return true;
            case 606: { // [byte bag-4 slot, byte hole, byte 0 punch / 1 set a gem / 2 take it out, byte bag-2 slot, bool]
                int slot = in.readByte(), hole = in.readByte(), what = in.readByte(), gem = in.readByte();
                in.readBoolean();
                socket(s, b, slot, hole, what, gem, out);
                holes(b, slot, out);
                return true;
            }
            case 337: { // [byte tab, byte row]: a row of the attribute page explained
                int tab = in.readByte(), row = in.readByte();
                out.writeShort(337);
                if (tab != 1 || row < 0 || row >= STATS.length) {
                    out.writeByte(0); // Không có chi tiết
                    return true;
                }
                out.writeByte(1);
                out.writeUTF("T\u01b0\u0300 trang bi\u0323: +" + bonus(b, STATS[row]));
                return true;
            }
            case 392: // []: the player's titles
                out.writeShort(392);
                out.writeByte(TITLES.length);
                for (int i = 0; i < TITLES.length; i++) {
                    out.writeInt(i + 1);
                    out.writeUTF(TITLES[i]);
                }
                return true;
            case 393: { // [int title]: worn over the player (462), and said (45)
                int id = in.readInt();
                b.title = id >= 1 && id <= TITLES.length ? TITLES[id - 1] : "";
                out.writeShort(462);
                out.writeByte(b.title.length() > 0 ? 1 : 0);
                if (b.title.length() > 0) {
                    out.writeUTF(b.title);
                }
                out.writeShort(45);
                refuse(out, b.title.length() > 0 ? "Danh hi\u00ea\u0323u: " + b.title : "Kh\u00f4ng co\u0301 danh hi\u00ea\u0323u");
                return true;
            }
            case 525: // []: the title-point rewards not yet taken
                rewards(b, out);
                return true;
            case 526: { // [int id]: a title's id (the titles page 116, World's) opens the rewards, 526 [true] (the client asks 525); a reward's points (page 152) take it, once (28 with it); else 526 [false, str]
                int id = in.readInt(), i = 0;
                while (i < REWARDS.length && REWARD_POINTS[i] != id) {
                    i++;
                }
                boolean title = i == REWARDS.length && srv.world.earned(s.player, id - 1);
                boolean ok = title || i < REWARDS.length && !b.rewarded[i] && give(s, i == 0 ? 3 : STONE, i == 0 ? 2 : 1, out);
                if (ok && !title) {
                    b.rewarded[i] = true;
                }
                out.writeShort(526);
                out.writeBoolean(ok);
                if (!ok) {
                    out.writeUTF(i == REWARDS.length ? World.NOT_EARNED : b.rewarded[i] ? "\u0110a\u0303 nh\u00e2\u0323n" : FULL);
                }
                return true;
            }
            case 39: // []: the attribute page
                attributes(s.player, b, out);
                return true;
            case 78: // [int player]: the storage chest
                in.readInt();
                writeBag(out, b.store);
                return true;
            case 79: // [byte bag, byte n, n slots]: into the chest
                store(b, in.readByte(), slots(in), out);
                return true;
            case 80: // [byte n, n chest slots]: out of the chest
                unstore(b, slots(in), out);
                return true;
            case 81: { // [byte 0, byte n, n chest slots]: thrown out of the chest
                in.readByte();
                byte[] slots = slots(in);
                out.writeShort(81);
                for (byte slot : slots) {
                    if (get(b.store, slot) == null) {
                        refuse(out, "Kh\u00f4ng th\u00ea\u0309 v\u01b0\u0301t");
                        return true;
                    }
                }
                for (byte slot : slots) {
                    b.store[slot] = null;
                }
                out.writeByte(1);
                out.writeByte(0); // no confirmation asked
                return true;
            }
            case 760: // [byte bag 0-4, 5 the chest]: more slots
                grow(s, b, in.readByte(), out);
                return true;
            case 761: // [bool]: the bag's check box
                b.option = in.readBoolean();
                done(out);
                return true;
            case 762: { // [short x, short y, byte bag-4 slot, int target]: use a seed or gem at the tile
                in.readShort();
                in.readShort();
                sow(s, b, in.readByte(), out);
                return true;
            }
            case 264: { // [int bag-4 slot]: the seed chosen on page 156
                int slot = in.readInt();
                if (get(b.bag[4], slot) == null) {
                    return false; // the ranking's own 264
                }
                sow(s, b, slot, out);
                return true;
            }
            case 158: { // [byte -1 ask / 1 do, byte 0 this item / 1 worn / 2 all, (byte 0 bag / 1 worn, byte slot), int]
                int ask = in.readByte(), what = in.readByte();
                int where = what == 0 ? in.readByte() : 0, slot = what == 0 ? in.readByte() : 0;
                repair(s, b, ask < 0, what, where, slot, out);
                return true;
            }
            case 43: { // [byte kind + flags << 4, kind 0: byte bag, byte slot; 1: byte worn slot; 2: byte chest slot; 4: the loot asked about (byte, byte)]
                int kind = in.readByte() & 15;
                Item it = kind == 0 ? get(b.bag[Math.min(BAGS - 1, Math.max(0, (int) in.readByte()))], in.readByte())
                        : kind == 1 ? get(b.worn, in.readByte()) : kind == 2 ? get(b.store, in.readByte()) : kind == 4 ? srv.combat.asked.get(s.player.id) : null;
                if (kind > 2 && kind != 4) {
                    return false;
                }
                inspect(it, out);
                return true;
            }
            default:
                return false;
        }
    }

    static byte[] slots(DataInputStream in) throws IOException {
        byte[] slots = new byte[Math.max(0, (int) in.readByte())];
        in.readFully(slots);
        return slots;
    }

    /** 79: the bag's listed slots go into free chest slots: [bool true, byte n, n x (chest slot, bag slot, count)]. */
    void store(Bags b, int bag, byte[] slots, DataOutputStream out) throws IOException {
        out.writeShort(79);
        int room = 0;
        for (Item it : b.store) {
            room += it == null ? 1 : 0;
        }
        boolean ok = bag >= 0 && bag < BAGS && slots.length > 0 && slots.length <= room;
        for (int i = 0; ok && i < slots.length; i++) {
            ok = get(b.bag[bag], slots[i]) != null;
        }
        if (!ok) {
            out.writeBoolean(false);
            out.writeUTF(slots.length > room ? "R\u01b0\u01a1ng \u0111\u00e3 \u0111\u1ea7y" : "Kh\u00f4ng th\u00ea\u0309 cho va\u0300o");
            return;
        }
        out.writeBoolean(true);
        out.writeByte(slots.length);
        for (byte slot : slots) {
            int to = free(b.store);
            b.store[to] = b.bag[bag][slot];
            b.bag[bag][slot] = null;
            out.writeByte(to);
            out.writeByte(slot);
            out.writeByte(b.store[to].count);
        }
    }

    /** 80: the chest's listed slots go into free slots of their bags: [byte 1, byte n, n x (bag slot, chest slot, count)], or the client's text for a full bag. */
    void unstore(Bags b, byte[] slots, DataOutputStream out) throws IOException {
        out.writeShort(80);
        Item[][] bags = new Item[BAGS][];
        for (int i = 0; i < BAGS; i++) {
            bags[i] = b.bag[i].clone();
        }
        int[] to = new int[slots.length];
        for (int i = 0; i < slots.length; i++) {
            Item it = get(b.store, slots[i]);
            to[i] = it == null ? -1 : free(bags[it.kind.type]);
            if (to[i] < 0) {
                refuse(out, it == null ? "Kh\u00f4ng co\u0301 v\u00e2\u0323t ph\u00e2\u0309m" : FULL);
                return;
            }
            bags[it.kind.type][to[i]] = it;
        }
        out.writeByte(1);
        out.writeByte(slots.length);
        for (int i = 0; i < slots.length; i++) {
            Item it = b.store[slots[i]];
            b.bag[it.kind.type][to[i]] = it;
            b.store[slots[i]] = null;
            out.writeByte(to[i]);
            out.writeByte(slots[i]);
            out.writeByte(it.count);
        }
    }

    /** 760: two more slots in a bag or the chest for GROW_FEE: 178 [byte 1, str, int expansions, byte bag, byte capacity] (and 281), or [byte 0, str why]. */
    void grow(StandInServer.Session s, Bags b, int bag, DataOutputStream out) throws IOException {
        Item[] items = bag == BAGS ? b.store : bag >= 0 && bag < BAGS ? b.bag[bag] : null;
        if (items == null || items.length + GROW > MOST || s.player.gold < GROW_FEE) {
            out.writeShort(178);
            refuse(out, items == null || items.length + GROW > MOST ? "\u0110a\u0303 \u0111\u00e2\u0300y \u0111u\u0309" : "Ti\u00ea\u0300n kh\u00f4ng \u0111u\u0309");
            return;
        }
        gold(s, -GROW_FEE, out);
        items = java.util.Arrays.copyOf(items, items.length + GROW);
        if (bag == BAGS) {
            b.store = items;
        } else {
            b.bag[bag] = items;
        }
        b.expansions++;
        out.writeShort(178);
        out.writeByte(1);
        out.writeUTF("M\u01a1\u0309 r\u00f4\u0323ng th\u00eam " + GROW + " \u00f4");
        out.writeInt(b.expansions);
        out.writeByte(bag);
        out.writeByte(items.length);
    }

    /** 762 or 264: a seed of bag 4 is sown (one fewer, 28, and 45 says so); what it grows into comes into the bag after growMs. */
    void sow(final StandInServer.Session s, Bags b, int slot, DataOutputStream out) throws IOException {
        Item it = get(b.bag[4], slot);
        if (it == null || it.kind.id != 7) {
            out.writeShort(45);
            refuse(out, "Kh\u00f4ng th\u00ea\u0309 gieo");
            return;
        }
        java.io.ByteArrayOutputStream change = new java.io.ByteArrayOutputStream();
        changes(out, takeFrom(new DataOutputStream(change), b.bag[4], slot, 1), change.toByteArray());
        out.writeShort(45);
        refuse(out, "\u0110a\u0303 gieo " + it.kind.name + ", " + growMs / 1000 + " gi\u00e2y sau thu hoa\u0323ch");
        harvest(s.player.id);
    }

    /** A bag-4 item used from the shortcut bar (207 with its id): a usable one has its effect (a seed is sown); false for any other. */
    boolean useFromBar(StandInServer.Session s, int uid, DataOutputStream out) throws IOException {
        Bags b = of(s.player);
        int slot = slotOf(b.bag[4], uid);
        if (slot < 0 || !b.bag[4][slot].kind.usable) {
            return false;
        }
        sow(s, b, slot, out);
        return true;
    }

    /** After growMs the crop (two of kind 9) comes into the player's bag, with the notice (28 in his outbox); offline or with a full bag, it waits another growMs. */
    void harvest(final int player) {
        clock.schedule(new java.util.TimerTask() {
            public void run() {
                synchronized (srv) {
                    StandInServer.Session at = srv.sessionOf(player);
                    try {
                        if (at == null || !give(at, 9, 2, at.push)) {
                            harvest(player);
                        }
                    } catch (IOException e) {
                        harvest(player);
                    }
                }
            }
        }, growMs);
    }

    /** The equipment an upgrade names: bag 0 or worn. */
    static Item equipment(Bags b, int side, int slot) {
        Item it = get(side == 1 ? b.worn : b.bag[0], slot);
        return it != null && it.kind.type == 0 && it.kind.slot >= 0 ? it : null;
    }

    /** What an upgrade to the next level costs: gold, and one stone (kind 5). */
    static int upgradeCost(Item it) {
        return UPGRADE_FEE * (it.plus + 1);
    }

    /** 152: [byte 1, str text, short rate, short bonus rate (in 0.01 %), int gold, int 0, byte 1, (str stone, short held, short needed), byte 2, 2 x upgradeRecord] or [byte 0, str why]. */
    void upgradeInfo(Bags b, int side, int slot, DataOutputStream out) throws IOException {
        Item it = equipment(b, side, slot);
        out.writeShort(152);
        if (it == null) {
            refuse(out, "Kh\u00f4ng th\u00ea\u0309 c\u01b0\u01a1\u0300ng ho\u0301a");
            return;
        }
        int held = 0;
        for (Item m : b.bag[2]) {
            held += m != null && m.kind.id == STONE ? m.count : 0;
        }
        out.writeByte(1);
        out.writeUTF(it.kind.name + " +" + it.plus + " \u2192 +" + (it.plus + 1));
        out.writeShort(it.plus < SURE ? 10000 : 0);
        out.writeShort(0);
        out.writeInt(upgradeCost(it));
        out.writeInt(0);
        out.writeByte(1);
        out.writeUTF(kinds.get(STONE).name);
        out.writeShort(held);
        out.writeShort(1);
        out.writeByte(2); // the two panels (loadRecords layout 1): the item as it is, and after the upgrade
        upgradeRecord(it, side, slot, it.plus, out);
        upgradeRecord(it, side, slot, it.plus + 1, out);
    }

    /**
     * A record of layout 1 (GameSession.describeItemAlt) for the item at an enhance level: [byte side,
     * byte slot, byte level, byte 0 (unread), byte 0 marks, int rating, byte category, bool true, then a
     * weapon (0): byte 0, short attack, short attack, int DPS x10, int 0; else armour (1): byte its
     * place, byte 0, short defence, short 0]. Its stat is the one bonus counts, 2 more per level.
     */
    static void upgradeRecord(Item it, int side, int slot, int plus, DataOutputStream out) throws IOException {
        boolean weapon = it.kind.slot == WEAPON;
        int stat = (weapon ? it.kind.attack : it.kind.defence) + 2 * plus + it.refine;
        out.writeByte(side);
        out.writeByte(slot);
        out.writeByte(plus);
        out.writeByte(0);
        out.writeByte(0);
        out.writeInt(stat);
        out.writeByte(weapon ? 0 : 1);
        out.writeBoolean(true);
        if (weapon) {
            out.writeByte(0);
            out.writeShort(stat);
            out.writeShort(stat);
            out.writeInt(stat * 10);
            out.writeInt(0);
        } else {
            out.writeByte(it.kind.slot);
            out.writeByte(0);
            out.writeShort(stat);
            out.writeShort(0);
        }
    }

    /**
     * 154: the stand-in's rule: up to +SURE an upgrade always succeeds, above it always fails; either
     * way a stone and the gold are taken. [byte 0 done / -7 failed, byte n, n x (bag, slot,
     * count), long money, byte level, bool false, str text (after 0 with a text: str, byte 0)],
     * or -1 no such item, -2 no stone, -3 too little gold.
     */
    void upgrade(StandInServer.Session s, Bags b, int side, int slot, DataOutputStream out) throws IOException {
        Item it = equipment(b, side, slot);
        int stone = -1;
        for (int i = 0; i < b.bag[2].length; i++) {
            stone = stone < 0 && b.bag[2][i] != null && b.bag[2][i].kind.id == STONE ? i : stone;
        }
        out.writeShort(154);
        if (it == null || stone < 0 || s.player.gold < upgradeCost(it)) {
            out.writeByte(it == null ? -1 : stone < 0 ? -2 : -3);
            return;
        }
        s.player.gold -= upgradeCost(it);
        boolean done = it.plus < SURE;
        if (done) {
            it.plus++;
        }
        Item m = b.bag[2][stone];
        if (--m.count == 0) {
            b.bag[2][stone] = null;
        }
        out.writeByte(done ? 0 : -7);
        out.writeByte(1);
        out.writeByte(2);
        out.writeByte(stone);
        out.writeByte(m.count);
        out.writeLong(s.player.gold);
        out.writeByte(it.plus);
        out.writeBoolean(false);
        out.writeUTF(done ? "C\u01b0\u01a1\u0300ng ho\u0301a tha\u0300nh c\u00f4ng +" + it.plus : "C\u01b0\u01a1\u0300ng ho\u0301a th\u00e2\u0301t ba\u0323i");
        if (done) {
            out.writeUTF("");
            out.writeByte(0);
        }
    }

    /**
     * 508: [byte 1, str text, byte 1 record: byte side, byte slot, byte plus, byte 0, byte 1,
     * byte most, byte 0, bool false, str stone, short held, short needed, byte 1 row: short gain
     * (-1 at the most), str name, str arrow, str note, int gold, int 0, byte rate %, byte 0].
     */
    void refineList(Bags b, int side, int slot, DataOutputStream out) throws IOException {
        Item it = equipment(b, side, slot);
        out.writeShort(508);
        if (it == null) {
            refuse(out, "Kh\u00f4ng th\u00ea\u0309 tinh luy\u00ea\u0323n");
            return;
        }
        out.writeByte(1);
        out.writeUTF("Tinh luy\u00ea\u0323n: m\u00f4\u0303i l\u00e2\u0300n th\u00eam 1 c\u00f4ng ho\u0103\u0323c thu\u0309, " + REFINE_GAIN + " \u0111a\u0301nh gia\u0301");
        out.writeByte(1);
        out.writeByte(side);
        out.writeByte(slot);
        out.writeByte(it.plus);
        out.writeByte(0);
        out.writeByte(1);
        out.writeByte(REFINE_MOST);
        out.writeByte(0);
        out.writeBoolean(false);
        out.writeUTF(kinds.get(STONE).name);
        out.writeShort(held(b, STONE));
        out.writeShort(1);
        out.writeByte(1);
        out.writeShort(it.refine < REFINE_MOST ? REFINE_GAIN : -1);
        out.writeUTF("Tinh luy\u00ea\u0323n " + it.refine);
        out.writeUTF(String.valueOf(it.refine + 1));
        out.writeUTF("");
        out.writeInt(REFINE_FEE);
        out.writeInt(0);
        out.writeByte(100);
        out.writeByte(0);
    }

    int held(Bags b, int kind) {
        int n = 0;
        for (Item m : b.bag[2]) {
            n += m != null && m.kind.id == kind ? m.count : 0;
        }
        return n;
    }

    /** 509: one refine level for a stone and REFINE_FEE: the stone (28), then [byte 0, byte 0, long money, bool false, str text], or -1, -2 no stone, -3 too little gold. */
    void refine(StandInServer.Session s, Bags b, int side, int slot, DataOutputStream out) throws IOException {
        Item it = equipment(b, side, slot);
        if (it == null || it.refine >= REFINE_MOST || held(b, STONE) == 0 || s.player.gold < REFINE_FEE) {
            out.writeShort(509);
            out.writeByte(it == null || it.refine >= REFINE_MOST ? -1 : held(b, STONE) == 0 ? -2 : -3);
            return;
        }
        take(s, STONE, 1, out);
        s.player.gold -= REFINE_FEE;
        it.refine++;
        out.writeShort(509);
        out.writeByte(0);
        out.writeByte(0);
        out.writeLong(s.player.gold);
        out.writeBoolean(false);
        out.writeUTF("Tinh luy\u00ea\u0323n tha\u0300nh c\u00f4ng: " + it.refine);
    }

    /** 525 [bool any, byte n, n x (int points, str label)]: the rewards not taken yet. */
    void rewards(Bags b, DataOutputStream out) throws IOException {
        int n = 0;
        for (boolean taken : b.rewarded) {
            n += taken ? 0 : 1;
        }
        out.writeShort(525);
        out.writeBoolean(n > 0);
        if (n > 0) {
            out.writeByte(n);
            for (int i = 0; i < REWARDS.length; i++) {
                if (!b.rewarded[i]) {
                    out.writeInt(REWARD_POINTS[i]);
                    out.writeUTF(REWARDS[i]);
                }
            }
        }
    }

    /**
     * 605: [bool true, byte HOLES, HOLES x (SlotItem: byte kind 0 closed / 1 open / 2 a gem, short
     * id, str name, int image, str text, byte 0; then str what fire does), byte n, n bag-2 slots of gems], or
     * [bool false, str why].
     */
    void holes(Bags b, int slot, DataOutputStream out) throws IOException {
        Item it = get(b.bag[4], slot);
        out.writeShort(605);
        if (it == null || it.kind.id != 12) {
            out.writeBoolean(false);
            out.writeUTF("Kh\u00f4ng co\u0301 l\u00f4\u0303 kha\u0309m");
            return;
        }
        out.writeBoolean(true);
        out.writeByte(HOLES);
        for (int h : it.holes) {
            String name = h == 0 ? "L\u00f4\u0303 \u0111o\u0301ng" : h < 0 ? "L\u00f4\u0303 tr\u00f4\u0301ng" : kinds.get(h).name;
            out.writeByte(h == 0 ? 0 : h < 0 ? 1 : 2);
            out.writeShort(h > 0 ? h : 0);
            out.writeUTF(name);
            out.writeInt(0);
            out.writeUTF(name);
            out.writeByte(0);
            out.writeUTF(h == 0 ? "\u0110u\u0323c l\u00f4\u0303: " + PUNCH_FEE + " \u0111\u00f4\u0300ng" : h < 0 ? "Kha\u0309m ngo\u0323c" : "L\u00e2\u0301y ngo\u0323c ra");
        }
        int n = 0;
        for (Item m : b.bag[2]) {
            n += m != null && m.kind.id == 6 ? 1 : 0;
        }
        out.writeByte(n);
        for (int i = 0; i < b.bag[2].length; i++) {
            if (b.bag[2][i] != null && b.bag[2][i].kind.id == 6) {
                out.writeByte(i);
            }
        }
    }

    /** 606: punch a closed hole (gold), set the gem of a bag-2 slot into an open one (28), or take a gem out into the bag (28): [byte 1 done / -1 not, str text]. */
    void socket(StandInServer.Session s, Bags b, int slot, int hole, int what, int gem, DataOutputStream out) throws IOException {
        Item it = get(b.bag[4], slot);
        String text;
        int h = it != null && hole >= 0 && hole < HOLES ? it.holes[hole] : -2;
        if (h == 0 && what == 0 && s.player.gold >= PUNCH_FEE) {
            gold(s, -PUNCH_FEE, out);
            it.holes[hole] = -1;
            text = "\u0110a\u0303 \u0111u\u0323c l\u00f4\u0303";
        } else if (h == -1 && what == 1 && get(b.bag[2], gem) != null && b.bag[2][gem].kind.id == 6) {
            java.io.ByteArrayOutputStream change = new java.io.ByteArrayOutputStream();
            changes(out, takeFrom(new DataOutputStream(change), b.bag[2], gem, 1), change.toByteArray());
            it.holes[hole] = 6;
            text = "\u0110a\u0303 kha\u0309m " + kinds.get(6).name;
        } else if (h > 0 && what == 2 && give(s, h, 1, out)) {
            it.holes[hole] = -1;
            text = "\u0110a\u0303 l\u00e2\u0301y " + kinds.get(h).name + " ra";
        } else {
            out.writeShort(606);
            out.writeByte(-1);
            out.writeUTF(h == 0 && what == 0 ? "Ti\u00ea\u0300n kh\u00f4ng \u0111u\u0309" : h > 0 && what == 2 ? FULL : "Kh\u00f4ng th\u00ea\u0309 kha\u0309m");
            return;
        }
        out.writeShort(606);
        out.writeByte(1);
        out.writeUTF(text);
    }

    /** 158: the cost of repairing (ask) or the repair: durability back to full for REPAIR_FEE a point. */
    void repair(StandInServer.Session s, Bags b, boolean ask, int what, int where, int slot, DataOutputStream out) throws IOException {
        java.util.List<Item> items = new java.util.ArrayList<Item>();
        if (what == 0) {
            Item it = get(where == 0 ? b.bag[0] : b.worn, slot);
            if (it != null) {
                items.add(it);
            }
        } else {
            for (Item it : b.worn) {
                items.add(it);
            }
            if (what == 2) {
                items.addAll(java.util.Arrays.asList(b.bag[0]));
            }
        }
        int cost = 0;
        for (Item it : items) {
            cost += it == null || it.kind.type != 0 ? 0 : (MAX_DURABILITY - it.durability) * REPAIR_FEE;
        }
        if (cost == 0 || s.player.gold < cost) {
            out.writeShort(158);
            out.writeByte(-1);
            out.writeByte(cost == 0 ? -1 : -2); // Không cần sửa / Tiền không đủ
            return;
        }
        if (ask) {
            out.writeShort(158);
            out.writeByte(-1);
            out.writeByte(0);
            out.writeInt(cost);
            return;
        }
        for (Item it : items) {
            if (it != null) {
                it.durability = MAX_DURABILITY;
            }
        }
        gold(s, -cost, out);
        out.writeShort(158);
        out.writeByte(1);
        out.writeByte(0);
        out.writeLong(s.player.gold);
        out.writeByte(0); // the player's list 3 (readQuestFlags): none
    }

    /** 43: an item's detail (GameSession.onItemInfo): [byte 0, byte 1, str text, byte 0 sects, int price, byte 0, byte 0, int 0], or [byte -1] for none. */
    static void inspect(Item it, DataOutputStream out) throws IOException {
        out.writeShort(43);
        if (it == null) {
            out.writeByte(-1); // Không có thuộc tính hiển thị
            return;
        }
        Kind k = it.kind;
        StringBuilder text = new StringBuilder(k.name);
        if (k.type == 0) {
            text.append(it.plus > 0 ? " +" + it.plus : "").append("\nC\u00f4ng: ").append(k.attack > 0 ? k.attack + 2 * it.plus : 0)
                    .append("\nTh\u1ee7: ").append(k.defence > 0 ? k.defence + 2 * it.plus : 0)
                    .append("\n\u0110\u00f4\u0323 b\u00ea\u0300n: ").append(it.durability).append('/').append(MAX_DURABILITY);
        } else if (k.hp > 0 || k.mp > 0) {
            text.append("\nH\u00f4\u0300i ").append(k.hp > 0 ? k.hp + " kh\u00ed huy\u1ebft" : k.mp + " n\u1ed9i l\u1ef1c");
        }
        out.writeByte(0);
        out.writeByte(1);
        out.writeUTF(text.toString());
        out.writeByte(0);
        out.writeInt(k.price);
        out.writeByte(0);
        out.writeByte(0);
        out.writeInt(0);
    }

    /** The slot of the item with this id (uid) in a bag, or -1. */
    static int slotOf(Item[] bag, int uid) {
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].uid == uid) {
                return i;
            }
        }
        return -1;
    }

    static Item get(Item[] bag, int slot) {
        return slot >= 0 && slot < bag.length ? bag[slot] : null;
    }

    static void refuse(DataOutputStream out, String text) throws IOException {
        out.writeByte(0);
        out.writeUTF(text);
    }

    /** 24: put on the bag-0 item of slot (what was worn there goes to that slot), or take off a worn one into a free slot. */
    void wear(StandInServer.Session s, Bags b, int kind, int slot, DataOutputStream out) throws IOException {
        Item[] bag = b.bag[0];
        out.writeShort(24);
        if (kind == 0) {
            Item it = get(bag, slot);
            if (it == null) {
                out.writeByte(-1); // Không có trang bị này
            } else if (it.kind.slot < 0 || it.kind.level > s.player.level) {
                out.writeByte(-3); // Không thể trang bị
            } else {
                int at = it.kind.slot;
                bag[slot] = b.worn[at];
                b.worn[at] = it;
                out.writeByte(1);
                out.writeByte(0);
                out.writeByte(at);
                out.writeByte(bag[slot] == null ? -1 : slot);
                out.writeBoolean(false);
                if (at == WEAPON) {
                    out.writeByte(-1); // no transform
                }
                actorState(s.player, out);
            }
        } else {
            int free = free(bag);
            if (slot < 0 || slot >= WORN || b.worn[slot] == null) {
                out.writeByte(-1);
            } else if (free < 0) {
                out.writeByte(-2); // Hành trang đầy
            } else {
                bag[free] = b.worn[slot];
                b.worn[slot] = null;
                out.writeByte(1);
                out.writeByte(1);
                out.writeByte(slot);
                out.writeByte(free);
                actorState(s.player, out);
            }
        }
    }

    /** The player's values after the equipment changed (GameSession.applyActorState, kind 3). */
    static void actorState(StandInServer.Player p, DataOutputStream out) throws IOException {
        out.writeInt(p.hp);
        out.writeInt(Combat.maxHp(p));
        out.writeShort(40); // speed: the canvas takes it for its frame delay, which is 40
        out.writeByte(30); // energy
        out.writeByte(0); // no pk
        out.writeByte(15); // move delay / 100
        out.writeLong(p.exp);
        out.writeLong(Combat.toNext(p.level));
        out.writeLong(p.gold);
    }

    /** What the worn equipment adds to a stat: its attack or defence, and 2 more per enhance level. */
    static int bonus(Bags b, int stat) {
        int n = 0;
        for (Item it : b.worn) {
            if (it != null) {
                int v = stat == ATTACK ? it.kind.attack : stat == DEFENCE ? it.kind.defence : 0;
                n += v > 0 ? v + 2 * it.plus + it.refine : 0;
            }
        }
        return n;
    }

    /** 247 for a potion: one fewer (763) and the player's HP or MP rise (Combat.vitals). */
    void use(StandInServer.Session s, Bags b, int slot, DataOutputStream out) throws IOException {
        Item it = b.bag[1][slot];
        if (--it.count == 0) {
            b.bag[1][slot] = null;
        }
        out.writeShort(763); // the item update [byte 1, byte n, n x (bag, slot, count), byte, int, str notice]
        out.writeByte(1);
        out.writeByte(1);
        out.writeByte(1);
        out.writeByte(slot);
        out.writeByte(it.count);
        out.writeByte(0);
        out.writeInt(0);
        out.writeUTF("");
        srv.combat.vitals(s, out, it.kind.hp, it.kind.mp);
        done(out);
    }

    /** 45 [byte 1]: done, no message (ends the client's wait for an answer). */
    static void done(DataOutputStream out) throws IOException {
        out.writeShort(45);
        out.writeByte(1);
    }

    /** 263: move a slot's item onto another slot (swapping, or joining a stack of its kind), or split amount off a stack into a free slot. */
    void stack(Bags b, int bag, int op, int slot, int value, DataOutputStream out) throws IOException {
        Item[] items = bag >= 0 && bag < BAGS ? b.bag[bag] : new Item[0];
        Item it = get(items, slot);
        int to = op == 0 ? value : free(items);
        out.writeShort(263);
        if (it == null || to < 0 || to >= items.length || to == slot
                || op == 1 && (value <= 0 || value >= it.count) || op != 0 && op != 1) {
            out.writeByte(0); // Thao tác thất bại
            return;
        }
        if (op == 1) {
            Item part = make(it.kind.id, value);
            it.count -= value;
            items[to] = part;
        } else if (items[to] != null && items[to].kind == it.kind && it.kind.stacks()) {
            int add = Math.min(it.count, STACK - items[to].count);
            items[to].count += add;
            it.count -= add;
            items[slot] = it.count > 0 ? it : null;
        } else {
            items[slot] = items[to];
            items[to] = it;
        }
        out.writeByte(1);
        out.writeByte((items[slot] == null ? 0 : 1) + 1);
        for (int i : new int[] {slot, to}) {
            if (items[i] != null) {
                out.writeByte(i);
                writeItem(out, items[i]);
            }
        }
    }

    /** 38: the listed slots of a bag are thrown away. */
    void drop(Bags b, int bag, DataInputStream in, DataOutputStream out) throws IOException {
        int n = in.readByte();
        byte[] slots = new byte[Math.max(0, n)];
        in.readFully(slots);
        out.writeShort(38);
        if (bag < 0 || bag >= BAGS || slots.length == 0) {
            refuse(out, "Kh\u00f4ng th\u00ea\u0309 v\u01b0\u0301t");
            return;
        }
        for (byte slot : slots) {
            if (get(b.bag[bag], slot) == null) {
                refuse(out, "Kh\u00f4ng th\u00ea\u0309 v\u01b0\u0301t");
                return;
            }
        }
        for (byte slot : slots) {
            b.bag[bag][slot] = null;
        }
        out.writeByte(1);
        out.writeBoolean(false); // no confirmation asked
        out.writeByte(slots.length);
        out.write(slots);
    }

    /** The amount of a 155 combine: COMBINE materials make one of the next kind, for a fee (156). */
    void combine(StandInServer.Session s, Bags b, int amount, DataOutputStream out) throws IOException {
        int slot = b.combineSlot;
        b.combineSlot = -1;
        Item it = get(b.bag[2], slot);
        out.writeShort(156);
        if (it == null || amount <= 0 || amount * COMBINE > it.count) {
            refuse(out, "Kh\u00f4ng \u0111u\u0309 nguy\u00ean li\u00ea\u0323u");
            return;
        }
        if (s.player.gold < COMBINE_FEE * amount) {
            refuse(out, "Ti\u00ea\u0300n kh\u00f4ng \u0111u\u0309");
            return;
        }
        int to = free(b.bag[2]);
        if (to < 0 && it.count > amount * COMBINE) {
            refuse(out, FULL);
            return;
        }
        s.player.gold -= COMBINE_FEE * amount;
        it.count -= amount * COMBINE;
        if (it.count == 0) {
            b.bag[2][slot] = null;
            to = slot;
        }
        Item made = b.bag[2][to] = make(it.kind.into, amount);
        out.writeByte(1);
        out.writeByte(1); // the material's stack size
        out.writeByte(slot);
        out.writeByte(it.count);
        out.writeLong(s.player.gold);
        out.writeByte(1); // what was made
        out.writeByte(to);
        writeItem(out, made);
        out.writeShort(amount);
    }

    /** 641: the bag's items packed to its front, by kind; the client reorders its slots by the same map. */
    static void sort(Item[] items, int bag, DataOutputStream out) throws IOException {
        Integer[] order = new Integer[items.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        final Item[] it = items;
        java.util.Arrays.sort(order, new java.util.Comparator<Integer>() {
            public int compare(Integer x, Integer y) {
                return key(it[x]) - key(it[y]);
            }
        });
        int n = used(items);
        Item[] sorted = new Item[items.length];
        out.writeShort(641);
        out.writeBoolean(true);
        out.writeByte(bag);
        out.writeByte(n);
        for (int i = 0; i < n; i++) {
            out.writeByte(order[i]);
            sorted[i] = items[order[i]];
        }
        System.arraycopy(sorted, 0, items, 0, items.length);
        out.writeUTF("S\u0103\u0301p x\u00ea\u0301p xong");
    }

    static int key(Item it) {
        return it == null ? Integer.MAX_VALUE / 2 : it.kind.id * 1000 + it.uid % 1000;
    }

    /** 39: the attribute page: the stats of the 609 table with their equipment bonus, money, then the page's own lists. */
    void attributes(StandInServer.Player p, Bags b, DataOutputStream out) throws IOException {
        out.writeShort(39);
        for (int stat : STATS) {
            int bonus = bonus(b, stat);
            int base = stat == ATTACK ? 10 + 2 * p.level : stat == DEFENCE ? 5 + p.level : 10 + p.level;
            out.writeShort(base + bonus);
            out.writeShort(bonus);
        }
        out.writeInt(p.gold);
        out.writeInt(0); // bank
        out.writeInt(0); // reputation
        out.writeUTF(""); // clan
        out.writeUTF(""); // title
        out.writeUTF(""); // partner
        out.writeUTF(""); // nickname
        for (int i = 0; i < 12; i++) {
            out.writeInt(0); // achievement values
        }
        out.writeByte(0); // status effects
        out.writeShort(p.hp);
        out.writeShort(Combat.maxHp(p));
        out.writeByte(0); // the basic tab's own rows: none
        out.writeByte(FAME.length); // fame
        for (int i = 0; i < FAME.length; i++) {
            out.writeByte(i);
            out.writeUTF(FAME[i]);
            out.writeUTF(FAME[i]);
            out.writeInt(0);
        }
        out.writeByte(1); // honour
        out.writeByte(0);
        out.writeUTF("Vinh d\u1ef1");
        out.writeUTF("Vinh d\u1ef1");
        out.writeInt(p.level);
    }

    /** The stat table (609), the bags and the money (once per login); the bag's and the attribute page's hotkeys are on Combat's bar. */
    public void entered(StandInServer.Session s, DataOutputStream out) throws IOException {
        Bags b = of(s.player);
        out.writeShort(609); // upgrade thresholds, the rows of the attribute reply (39), no second link
        out.writeByte(1);
        out.writeByte(9);
        out.writeShort(STATS.length);
        for (int stat : STATS) {
            out.writeShort(3);
            out.writeByte(stat);
            out.writeByte(1); // a short bonus follows the value
            out.writeByte(1); // the value is a short
        }
        out.writeUTF("");
        out.writeUTF("");
        for (int i = 0; i < BAGS; i++) {
            writeBag(out, i, b.bag[i]);
        }
        if (told.put(s, s.player) != s.player) { // the client starts a login with no money: it is told what it has
            money(out, s.player.gold, s.player.gold);
        }
    }

    /** The 16 worn slots of the login record (7): [bool worn] and for a worn one [byte 0][item][slot 4: byte 0][byte 0: no gem entries]. */
    void writeWorn(DataOutputStream out, StandInServer.Player p) throws IOException {
        Item[] worn = of(p).worn;
        for (int slot = 0; slot < WORN; slot++) {
            out.writeBoolean(worn[slot] != null);
            if (worn[slot] != null) {
                out.writeByte(0);
                writeItem(out, worn[slot]);
                if (slot == WEAPON) {
                    out.writeByte(0);
                }
                out.writeByte(0);
            }
        }
    }

    /** The chest (78, GameSession.onSlotList): [byte capacity][byte n] n x [byte slot][item]. */
    static void writeBag(DataOutputStream out, Item[] items) throws IOException {
        out.writeShort(78);
        out.writeByte(items.length);
        out.writeByte(used(items));
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                out.writeByte(slot);
                writeItem(out, items[slot]);
            }
        }
    }

    /** A bag list: [short reply][byte capacity][byte n] n x [byte slot][item]. */
    void writeBag(DataOutputStream out, int bag, Item[] items) throws IOException {
        out.writeShort(LIST[bag]);
        out.writeByte(items.length);
        out.writeByte(used(items));
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                out.writeByte(slot);
                writeItem(out, items[slot]);
            }
        }
    }

    /**
     * One item record as GameSession.readItemEntry reads it: byte type, int id, str name, short
     * count, byte quality, byte bound/sealed bits, byte locked/tradable bits and grade
     * << 4, byte level needed, byte flags; then type 0: byte category, rarity, bonus flags, byte n
     * + n attribute bytes, int value (durability), byte level (enhance), short template id;
     * type 3: int value; type 4: bool usable (and short 0: it casts no action), byte 1, byte HOLES,
     * the holes; type 5: 3 ints.
     */
    static void writeItem(DataOutputStream out, Item it) throws IOException {
        Kind k = it.kind;
        out.writeByte(k.type);
        out.writeInt(it.uid);
        out.writeUTF(k.name);
        out.writeShort(it.count);
        out.writeByte(k.quality);
        out.writeByte(0);
        out.writeByte(k.quality << 4 | 2);
        out.writeByte(k.level);
        out.writeByte(k.code);
        if (k.type == 0) {
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
            out.writeInt(it.durability);
            out.writeByte(it.plus);
            out.writeShort(k.id);
        } else if (k.type == 3) {
            out.writeInt(0);
        } else if (k.type == 4) {
            out.writeBoolean(k.usable);
            if (k.usable) {
                out.writeShort(0);
            }
            out.writeByte(1); // its holes: the gem's kind, 0 closed, -1 open
            out.writeByte(HOLES);
            for (int h : it.holes) {
                out.writeByte(h);
            }
        } else if (k.type == 5) {
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
        }
    }

    // ---- for the other areas

    /** How many items of a kind the player holds in the bags. */
    int count(StandInServer.Player p, int kind) {
        int n = 0;
        for (Item[] items : of(p).bag) {
            for (Item it : items) {
                n += it != null && it.kind.id == kind ? it.count : 0;
            }
        }
        return n;
    }

    /**
     * Puts count items of a kind into the player's bag (onto its stacks first) and tells the
     * client (28); false, with nothing changed or sent, when the bag has no room for them (the
     * caller then refuses with FULL). 28 does not end the client's wait for an answer: the
     * caller's own reply does.
     */
    boolean give(StandInServer.Session s, int kind, int count, DataOutputStream out) throws IOException {
        Kind k = kinds.get(kind);
        Item[] bag = of(s.player).bag[k.type];
        int room = 0;
        for (Item it : bag) {
            room += it == null ? (k.stacks() ? STACK : 1) : it.kind == k && k.stacks() ? STACK - it.count : 0;
        }
        if (room < count) {
            return false;
        }
        java.io.ByteArrayOutputStream changes = new java.io.ByteArrayOutputStream();
        DataOutputStream c = new DataOutputStream(changes);
        int n = 0;
        for (int slot = 0; slot < bag.length && count > 0; slot++) {
            Item it = bag[slot];
            if (it != null && it.kind == k && k.stacks() && it.count < STACK) {
                int add = Math.min(count, STACK - it.count);
                it.count += add;
                count -= add;
                n += stackSize(c, k.type, slot, it.count);
            }
        }
        for (int slot = 0; slot < bag.length && count > 0; slot++) {
            if (bag[slot] == null) {
                Item it = bag[slot] = make(kind, k.stacks() ? Math.min(count, STACK) : 1);
                count -= it.count;
                n += put(c, slot, it);
            }
        }
        changes(out, n, changes.toByteArray());
        return true;
    }

    /** Whether the items ({bag, slot, kind, count} each) all go into the player's bags at once: give puts them into copies of the bags, which are then dropped. */
    boolean fits(StandInServer.Session s, java.util.List<int[]> items) throws IOException {
        Item[][] bag = of(s.player).bag, real = bag.clone();
        for (int b = 0; b < BAGS; b++) {
            bag[b] = new Item[real[b].length];
            for (int slot = 0; slot < bag[b].length; slot++) {
                bag[b][slot] = real[b][slot] == null ? null : make(real[b][slot].kind.id, real[b][slot].count);
            }
        }
        boolean fit = true;
        for (int[] o : items) {
            fit &= give(s, o[2], o[3], new DataOutputStream(new java.io.ByteArrayOutputStream()));
        }
        System.arraycopy(real, 0, bag, 0, BAGS);
        return fit;
    }

    /** Takes count items of a kind from the player's bag and tells the client (28); false, with nothing taken, when fewer are held. */
    boolean take(StandInServer.Session s, int kind, int count, DataOutputStream out) throws IOException {
        if (count(s.player, kind) < count) {
            return false;
        }
        Item[] bag = of(s.player).bag[kinds.get(kind).type];
        java.io.ByteArrayOutputStream changes = new java.io.ByteArrayOutputStream();
        DataOutputStream c = new DataOutputStream(changes);
        int n = 0;
        for (int slot = bag.length - 1; slot >= 0 && count > 0; slot--) {
            Item it = bag[slot];
            if (it != null && it.kind.id == kind) {
                int off = Math.min(count, it.count);
                count -= off;
                n += takeFrom(c, bag, slot, off);
            }
        }
        changes(out, n, changes.toByteArray());
        return true;
    }

    /** Changes the player's money by change and tells the client (281); false, with nothing changed, when it would fall below 0. */
    boolean gold(StandInServer.Session s, int change, DataOutputStream out) throws IOException {
        if (s.player.gold + (long) change < 0) {
            return false;
        }
        s.player.gold += change;
        money(out, s.player.gold, change);
        return true;
    }

    // ---- replies

    /** 281 [long money, int change]: the money the client shows (bag, shops), with a notice of the change. */
    static void money(DataOutputStream out, long money, int change) throws IOException {
        out.writeShort(281);
        out.writeLong(money);
        out.writeInt(change);
    }

    /** 28 with the n changes written in body. */
    static void changes(DataOutputStream out, int n, byte[] body) throws IOException {
        if (n > 0) {
            out.writeShort(28);
            out.writeByte(n);
            out.write(body);
        }
    }

    /** A change putting an item into an empty slot of its bag: a stack goes in silently and its size follows (with the notice of what was got). */
    static int put(DataOutputStream c, int slot, Item it) throws IOException {
        c.writeByte(it.kind.stacks() ? 3 : 0);
        c.writeByte(slot);
        writeItem(c, it);
        return 1 + (it.kind.stacks() ? stackSize(c, it.kind.type, slot, it.count) : 0);
    }

    /** A change of a stack's size (bags 1-4; a size of 0 empties the slot). */
    static int stackSize(DataOutputStream c, int bag, int slot, int count) throws IOException {
        c.writeByte(1);
        c.writeByte(bag);
        c.writeByte(slot);
        c.writeByte(count);
        return 1;
    }

    /** Takes off items from a slot: the stack gets smaller, or the slot is emptied. */
    static int takeFrom(DataOutputStream c, Item[] bag, int slot, int off) throws IOException {
        Item it = bag[slot];
        it.count -= off;
        if (it.count > 0) {
            return stackSize(c, it.kind.type, slot, it.count);
        }
        bag[slot] = null;
        c.writeByte(2);
        c.writeByte(it.kind.type);
        c.writeByte(slot);
        return 1;
    }

    static int free(Item[] items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                return i;
            }
        }
        return -1;
    }

    static int used(Item[] items) {
        int n = 0;
        for (Item it : items) {
            n += it == null ? 0 : 1;
        }
        return n;
    }
}
