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
 * 30 bag 2, 31 bag 3, 33 bag 4 [byte capacity, byte n, n x (byte slot, item)], then 28 the stack
 * sizes, 281 the money and 44 the hotkeys of the bag (key 7) and the attribute page (key 8).
 * Changes: 28 [byte n, n x change]: 0 put with a notice [slot, item], 1 stack size [bag, slot,
 * count], 2 removed [bag, slot], 3 put silently [slot, item].
 */
final class Items implements StandInServer.Area {
    static final int BAGS = 5, WORN = 16, WEAPON = 4, ARMOUR = 2, STACK = 99;
    static final int[] CAPACITY = {10, 6, 8, 8, 8};
    static final int[] LIST = {27, 29, 30, 31, 33};
    /** The client's own text for a full bag (its reply 24 code -2). */
    static final String FULL = "Ha\u0300nh trang \u0111\u00e2\u0300y";

    /** A kind of item of the stand-in's table. */
    static final class Kind {
        int id;
        String name;
        byte type, quality, level, slot = -1; // slot: where it is worn, -1 none
        int attack, defence, hp, mp, price;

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
    }

    /** What one player holds. */
    static final class Bags {
        final Item[][] bag = new Item[BAGS][];
        final Item[] worn = new Item[WORN];
        boolean toldMoney;
    }

    final StandInServer srv;
    final Map<Integer, Kind> kinds = new HashMap<Integer, Kind>();
    final Map<Integer, Bags> held = new HashMap<Integer, Bags>();
    private int nextUid = 1;

    Items(StandInServer srv) {
        this.srv = srv;
        kind(1, "Ki\u00ea\u0301m g\u00f4\u0303", 0, 1, 1).slot = WEAPON;
        kinds.get(1).attack = 8;
        kind(2, "A\u0301o va\u0309i", 0, 1, 1).slot = ARMOUR;
        kinds.get(2).defence = 5;
        kind(3, "Bi\u0300nh ma\u0301u", 1, 0, 1).hp = 50;
        kind(4, "Bi\u0300nh n\u00f4\u0323i l\u01b0\u0323c", 1, 0, 1).mp = 30;
        kind(5, "\u0110a\u0301 c\u01b0\u01a1\u0300ng ho\u0301a", 2, 1, 1);
        kind(6, "H\u00f4\u0300ng ngo\u0323c", 4, 2, 1);
        kind(7, "Ha\u0323t gi\u00f4\u0301ng rau", 4, 0, 1);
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
            int[][] start = {{1, 1}, {2, 1}, {3, 5}, {4, 5}, {5, 3}, {6, 1}, {7, 3}};
            for (int[] s : start) {
                Item it = make(s[0], s[1]);
                b.bag[it.kind.type][free(b.bag[it.kind.type])] = it;
            }
            held.put(p.id, b);
        }
        return b;
    }

    public boolean message(StandInServer.Session s, int cmd, DataInputStream in, DataOutputStream out) throws IOException {
        return false;
    }

    /** The bags, the stack sizes, the money (once per login) and the hotkeys of the bag and the attribute page. */
    public void entered(StandInServer.Session s, DataOutputStream out) throws IOException {
        Bags b = of(s.player);
        for (int i = 0; i < BAGS; i++) {
            writeBag(out, i, b.bag[i]);
        }
        // the stack sizes as changes (28): reply 74 is the NPC shop's answer
        java.io.ByteArrayOutputStream sizes = new java.io.ByteArrayOutputStream();
        int stacks = 0;
        for (int i = 1; i < BAGS; i++) {
            for (int slot = 0; slot < b.bag[i].length; slot++) {
                if (b.bag[i][slot] != null) {
                    stacks += stackSize(new DataOutputStream(sizes), i, slot, b.bag[i][slot].count);
                }
            }
        }
        changes(out, stacks, sizes.toByteArray());
        if (!b.toldMoney) { // the client starts a login with no money: it is told what it has
            b.toldMoney = true;
            money(out, s.player.gold, s.player.gold);
        }
        out.writeShort(44); // hotkeys 7 and 8 (slots 11, 12): functions 9 (bag) and 8 (attributes)
        out.writeByte(2);
        for (int f = 9; f >= 8; f--) {
            out.writeByte(20 - f);
            out.writeByte(4);
            out.writeInt(f);
            out.writeShort(0);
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
     * (kept as slot), byte quality, byte bound/sealed bits, byte locked/tradable bits and grade
     * << 4, byte level needed, byte flags; then type 0: byte category, rarity, bonus flags, byte n
     * + n attribute bytes, int value (durability), byte level (enhance), short template id;
     * type 3: int value; type 4: bool enhanced, byte 0 (no enhancement bytes); type 5: 3 ints.
     */
    static void writeItem(DataOutputStream out, Item it) throws IOException {
        Kind k = it.kind;
        out.writeByte(k.type);
        out.writeInt(it.uid);
        out.writeUTF(k.name);
        out.writeShort(0);
        out.writeByte(k.quality);
        out.writeByte(0);
        out.writeByte(k.quality << 4 | 2);
        out.writeByte(k.level);
        out.writeByte(0);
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
            out.writeBoolean(false);
            out.writeByte(0);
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
     * client (28); false, with nothing changed or sent, when the bag has no room for them.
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
