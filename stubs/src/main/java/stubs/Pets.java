package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A part of the STAND-IN server, NOT the real one: skills, pets, the pet depot, taming and
 * meridians, kept per player in memory and answered from that state.
 *   401/402  the sect skills at NPC 4 ("H\u1ecdc k\u0129 n\u0103ng", row 67): the list, and learning or raising
 *            one (the player's level and gold must suffice); 129 a sect skill's detail (key 0 on
 *            the list, and on the player's own skill list)
 *   340      the learned sect skills (at entry and after learning), which the player's skill list
 *            shows: the world menu's "K\u0129 n\u0103ng" (its own action 32, GameScreen.handleEvent: mode 32)
 *   394      the pet slots (function hotkey 17 on key 1); a new character gets one pet
 *   416      feeding ("Cho \u0103n"): a pet item of bag 4 (Items' kinds 30 food, type code 33, and 31 an
 *            aptitude pill, 52; a new character gets three and one): food raises the pet's mood and
 *            experience (416); the pill is used and 547 compares the aptitude before and after, 548
 *            keeps the new one (answered with 416)
 *   395-398, 400, 413, 483, 513, 591  a pet's attributes, fight toggle, release, more slots,
 *            name, fight skills, skill detail, skill list, rebirth
 *   447-449  the pet depot (NPC row 68): its lists, a pet put in or taken out, more depot slots
 *   589/590  the taming skills (NPC row 119), and raising one for gold
 *   364-367  the meridian chart (function hotkey 19 on key 2): a tab, a point's detail, a point
 *            studied for cultivation
 * Its function hotkeys (17 on key 1, 19 on key 2) are on the bar that Combat keeps.
 * Prices are taken from the player's money through Items.gold, which tells the client (281).
 */
final class Pets implements StandInServer.Area {
    static final int NPC_ID = 4;
    static final int PET_SLOTS = 6, DEPOT_ROWS = 6, SLOT_PRICE = 300, DEPOT_PRICE = 200;
    static final int MAX_SKILL = 5, MAX_TAMING = 10, MAX_STAGE = 3;
    /** The sect skills (per sect, three): name and the player level it needs. */
    static final String[][] SKILL_NAMES = {
        {"La H\u00e1n quy\u1ec1n", "Kim Cang ch\u01b0\u1edfng", "D\u1ecbch C\u00e2n kinh"},
        {"Th\u00e1i C\u1ef1c ki\u1ebfm", "Th\u00ea V\u00e2n tung", "Thu\u1ea7n D\u01b0\u01a1ng c\u00f4ng"},
        {"Phi\u00eau Tuy\u1ebft ki\u1ebfm", "Kim \u0110\u1ec9nh ch\u01b0\u1edfng", "Nga My t\u00e2m ph\u00e1p"},
        {"H\u00e0ng Long ch\u01b0\u1edfng", "\u0110\u1ea3 C\u1ea9u b\u1ed5ng", "H\u1ed7n Thi\u00ean c\u00f4ng"},
        {"B\u1ea1o V\u0169 ch\u00e2m", "\u0110\u1ed9c Sa ch\u01b0\u1edfng", "\u0110\u01b0\u1eddng M\u00f4n t\u00e2m ph\u00e1p"},
        {"Th\u00e1nh H\u1ecfa l\u1ec7nh", "C\u00e0n Kh\u00f4n quy\u1ebft", "Minh Gi\u00e1o t\u00e2m ph\u00e1p"}};
    static final int[] SKILL_LEVELS = {1, 1, 10};
    static final String[] TAMING_NAMES = {"Thu\u1ea7n th\u00fa thu\u1eadt", "Ng\u1ef1 th\u00fa thu\u1eadt"};
    static final String[] PET_SKILLS = {"C\u1eafn x\u00e9", "Da c\u1ee9ng"};
    /** The meridian chart: tab names and, per point, label, column, row, neighbours (up, right, down, left), point needed first. */
    static final String[] TABS = {"Nh\u00e2m m\u1ea1ch", "\u0110\u1ed1c m\u1ea1ch"};
    static final String[] POINTS = {"Th\u1eeba T\u01b0\u01a1ng", "Li\u00eam Tuy\u1ec1n", "Thi\u00ean \u0110\u1ed9t", "\u0110\u1ea3n Trung"};
    static final int MERIDIAN_COST = 100;
    /** The pet items (Items kinds) a new character gets, and what food does. */
    static final int FOOD = 30, PILL = 31, FOOD_GIVEN = 3, FOOD_EXP = 30, MAX_MOOD = 5;
    static final String NO_FOOD = "Kh\u00f4ng c\u00f3 \u0111\u1ea1o c\u1ee5 th\u00fa nu\u00f4i";

    static final class Pet {
        int id, level = 1, exp, growth = 120, power = 10, kind = 100;
        String name;
        byte quality, mood = 2, aptitude = 5, stage;
        int[] skillLevels = {1, 1};
        int[] fightSkills = {-1, -1, -1, -1, -1, -1};
    }

    static final class State {
        final Map<Integer, Integer> skills = new HashMap<Integer, Integer>(); // sect skill id -> level
        final Pet[] slots = new Pet[PET_SLOTS];
        int slotCount = 3, fighting = -1;
        Pet[] depot = new Pet[2];
        final int[] taming = {1, 1};
        final Map<Integer, Integer> meridian = new HashMap<Integer, Integer>(); // point key -> level
        int cultivation = 500, power, tab;
        boolean foodGiven;
        int[] offer; // the pill's new aptitude that 547 showed: pet id, aptitude
    }

    private final StandInServer srv;
    private final Map<Integer, State> states = new HashMap<Integer, State>();
    private int nextPet = 900001;

    Pets(StandInServer srv) {
        this.srv = srv;
        srv.npc(NPC_ID, 20, 18, "S\u01b0 ph\u1ee5").row(67, "H\u1ecdc k\u0129 n\u0103ng").row(68, "Kho th\u00fa nu\u00f4i").row(119, "Luy\u1ec7n th\u00fa thu\u1eadt");
        srv.menu.row(32, "K\u0129 n\u0103ng");
        srv.items.kind(FOOD, "Th\u1ee9c \u0103n th\u00fa nu\u00f4i", 4, 0, 1).code = 33;
        srv.items.kind(PILL, "\u0110an t\u01b0 ch\u1ea5t", 4, 1, 1).code = 52;
    }

    /** The player's state; a new character starts with one pet. */
    State state(StandInServer.Player p) {
        State st = states.get(p.id);
        if (st == null) {
            st = new State();
            Pet pet = new Pet();
            pet.id = nextPet++;
            pet.name = "Ti\u1ec3u H\u1ed5";
            st.slots[0] = pet;
            states.put(p.id, st);
        }
        return st;
    }

    public void entered(StandInServer.Session s, DataOutputStream out) throws IOException {
        State st = state(s.player);
        if (!st.foodGiven) {
            st.foodGiven = true;
            srv.items.give(s, FOOD, FOOD_GIVEN, out);
            srv.items.give(s, PILL, 1, out);
        }
        writeLearned(s.player, st, out);
    }

    public boolean message(StandInServer.Session s, int cmd, DataInputStream in, DataOutputStream out) throws IOException {
        if (s.player == null) {
            return false;
        }
        StandInServer.Player p = s.player;
        State st = state(p);
        switch (cmd) {
            case 401: in.readInt(); out.writeShort(401); writeSkills(p, st, out); return true;
            case 402: in.readInt(); learn(s, st, in.readInt(), out); return true;
            case 129: return skillDetail(p, st, in.readShort(), out);
            case 394: petSlots(st, out); return true;
            case 395: attributes(st, in.readInt(), out); return true;
            case 396: fight(st, in.readInt(), out); return true;
            case 397: in.readByte(); release(st, in.readInt(), out); return true;
            case 398: moreSlots(s, st, in.readByte(), out); return true;
            case 400: rename(st, in.readInt(), in.readUTF().trim(), out); return true;
            case 413: fightSkills(st, in, out); return true;
            case 416: feed(s, st, in.readInt(), in.readByte(), out); return true;
            case 548: keepAptitude(st, in.readInt(), out); return true;
            case 483: petSkillDetail(st, in.readInt(), in.readShort(), out); return true;
            case 513: petSkills(st, in.readInt(), out); return true;
            case 591: rebirth(st, in.readInt(), out); return true;
            case 447: depot(p, st, out); return true;
            case 448: depotMove(st, in.readByte(), in.readByte(), out); return true;
            case 449: moreDepot(s, st, in.readByte(), out); return true;
            case 589: in.readInt(); in.readInt(); tamingList(st, out); return true;
            case 590: raiseTaming(s, st, in.readInt(), out); return true;
            case 367: chart(st, out); return true;
            case 365: switchTab(st, in.readShort(), out); return true;
            case 366: pointDetail(st, in.readShort(), out); return true;
            case 364: study(s, st, in.readShort(), in.readByte(), out); return true;
            default: return false;
        }
    }

    /** Takes the price from the player's money (checked before) and tells the client (Items.gold, 281, before the reply it is paid for). */
    private void pay(StandInServer.Session s, int price, DataOutputStream out) throws IOException {
        srv.items.gold(s, -price, out);
    }

    // ---- sect skills (401, 402; GameSession.readMonsterArrays)

    static int skillId(int sect, int n) {
        return 1000 + sect * 10 + n;
    }

    static int skillCost(int nextLevel) {
        return 100 * nextLevel;
    }

    /** [byte n, n x (int id, str name, byte level, byte flag 2 max / 1 too high (+ str why) / 0 learnable, int price, int level needed, int top level, short icon, byte items)]. */
    private static void writeSkills(StandInServer.Player p, State st, DataOutputStream out) throws IOException {
        out.writeByte(3);
        for (int n = 0; n < 3; n++) {
            int id = skillId(p.sect, n);
            int level = st.skills.containsKey(id) ? st.skills.get(id) : 0;
            boolean tooHigh = p.level < SKILL_LEVELS[n];
            out.writeInt(id);
            out.writeUTF(SKILL_NAMES[p.sect][n]);
            out.writeByte(level);
            out.writeByte(level >= MAX_SKILL ? 2 : tooHigh ? 1 : 0);
            out.writeInt(skillCost(level + 1));
            out.writeInt(SKILL_LEVELS[n]);
            out.writeInt(MAX_SKILL);
            out.writeShort(id);
            out.writeByte(0);
            if (tooHigh && level < MAX_SKILL) {
                out.writeUTF("C\u1ea7n \u0111\u1ea1t c\u1ea5p " + SKILL_LEVELS[n]);
            }
        }
    }

    /** 402 [int npc, int skill] -> [byte 1, str, the list, str title] (and 340 for a new skill) or [byte 0, str why]. */
    private void learn(StandInServer.Session s, State st, int id, DataOutputStream out) throws IOException {
        StandInServer.Player p = s.player;
        int n = id - skillId(p.sect, 0);
        String why = null;
        int level = st.skills.containsKey(id) ? st.skills.get(id) : 0;
        if (n < 0 || n > 2) {
            why = "Kh\u00f4ng th\u1ec3 h\u1ecdc k\u0129 n\u0103ng n\u00e0y";
        } else if (level >= MAX_SKILL) {
            why = "\u0110\u00e3 \u0111\u1ea1t c\u1ea5p t\u1ed1i \u0111a";
        } else if (p.level < SKILL_LEVELS[n]) {
            why = "C\u1ea7n \u0111\u1ea1t c\u1ea5p " + SKILL_LEVELS[n];
        } else if (p.gold < skillCost(level + 1)) {
            why = "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n";
        }
        if (why != null) {
            out.writeShort(402);
            out.writeByte(0);
            out.writeUTF(why);
            return;
        }
        pay(s, skillCost(level + 1), out);
        st.skills.put(id, level + 1);
        out.writeShort(402);
        out.writeByte(1);
        out.writeUTF(SKILL_NAMES[p.sect][n] + " c\u1ea5p " + (level + 1));
        writeSkills(p, st, out);
        out.writeUTF("");
        writeLearned(p, st, out);
    }

    /**
     * The learned sect skills as the client holds them (its skill list, mode 32, and the hotkey
     * editor's skills): taken off first, 340 [byte 0, byte n, n x short id], so each is held once,
     * then 340 [byte 1 = learned, byte n, n x Item3 record: short id, byte kind, short slot (the top
     * level: the list shows level/top), short icon, str name, byte category 0, short 0 active / 1
     * passive, byte level].
     */
    private static void writeLearned(StandInServer.Player p, State st, DataOutputStream out) throws IOException {
        if (st.skills.isEmpty()) {
            return;
        }
        out.writeShort(340);
        out.writeByte(0);
        out.writeByte(st.skills.size());
        for (int id : st.skills.keySet()) {
            out.writeShort(id);
        }
        out.writeShort(340);
        out.writeByte(1);
        out.writeByte(st.skills.size());
        for (Map.Entry<Integer, Integer> e : st.skills.entrySet()) {
            int n = e.getKey() - skillId(p.sect, 0);
            out.writeShort(e.getKey());
            out.writeByte(0);
            out.writeShort(MAX_SKILL);
            out.writeShort(e.getKey());
            out.writeUTF(SKILL_NAMES[p.sect][n]);
            out.writeByte(0);
            out.writeShort(n == 2 ? 1 : 0);
            out.writeByte(e.getValue());
        }
    }

    /** 129 [short skill, short 0] -> a sect skill's detail (GameSession.readBattleReport, the NPC list's key 0); other skills are not this area's. */
    private static boolean skillDetail(StandInServer.Player p, State st, short id, DataOutputStream out) throws IOException {
        int n = id - skillId(p.sect, 0);
        if (n < 0 || n > 2) {
            return false;
        }
        int level = st.skills.containsKey((int) id) ? st.skills.get((int) id) : 0;
        out.writeShort(129);
        out.writeByte(1);
        out.writeByte(n == 2 ? 1 : 0); // the third is passive
        out.writeUTF(SKILL_NAMES[p.sect][n]);
        out.writeByte(level);
        out.writeByte(0); // weapon kinds
        writeSkillLevel(n, level, out);
        out.writeByte(level < MAX_SKILL ? level + 1 : 0);
        if (level < MAX_SKILL) {
            out.writeByte(SKILL_LEVELS[n]);
            writeSkillLevel(n, level + 1, out);
        }
        return true;
    }

    /** byte range, byte cast time, short recovery, short inner power, short life, byte 1, str effect. */
    private static void writeSkillLevel(int n, int level, DataOutputStream out) throws IOException {
        out.writeByte(n == 2 ? 0 : 3);
        out.writeByte(0);
        out.writeShort(n == 2 ? 0 : 30);
        out.writeShort(n == 2 ? 0 : 5 * (level + 1));
        out.writeShort(0);
        out.writeByte(1);
        out.writeUTF(n == 2 ? "Ph\u00f2ng ng\u1ef1 +" + (5 * level) : "S\u00e1t th\u01b0\u01a1ng +" + (10 * level));
    }

    // ---- pets

    private static Pet find(State st, int id) {
        for (Pet pet : st.slots) {
            if (pet != null && pet.id == id) {
                return pet;
            }
        }
        for (Pet pet : st.depot) {
            if (pet != null && pet.id == id) {
                return pet;
            }
        }
        return null;
    }

    private static void result(DataOutputStream out, int cmd, boolean ok, String why) throws IOException {
        out.writeShort(cmd);
        out.writeBoolean(ok);
        if (!ok) {
            out.writeUTF(why);
        }
    }

    /**
     * 416 [int pet, byte bag-4 slot] -> [bool true, byte mood, int exp, byte aptitude, str] after food, or
     * [bool false, str] (a pill: then 547 [int pet, str pet, str item, before and after: (byte 0, int growth,
     * 5 x int aptitude in hundredths, byte quality)]).
     */
    private void feed(StandInServer.Session s, State st, int id, int slot, DataOutputStream out) throws IOException {
        Pet pet = find(st, id);
        Items.Item[] bag = srv.items.of(s.player).bag[4];
        Items.Item item = slot >= 0 && slot < bag.length ? bag[slot] : null;
        int kind = item == null ? 0 : item.kind.id;
        if (pet == null || (kind != FOOD && kind != PILL)) {
            result(out, 416, false, NO_FOOD);
            return;
        }
        srv.items.take(s, kind, 1, out);
        if (kind == PILL) {
            st.offer = new int[] {pet.id, pet.aptitude + 1};
            result(out, 416, false, item.kind.name + ": " + pet.name);
            out.writeShort(547);
            out.writeInt(pet.id);
            out.writeUTF(pet.name);
            out.writeUTF(item.kind.name); // "Bạn tiêu hao 1 cái <item>, thú nuôi của bạn <pet> ..."
            for (int aptitude = pet.aptitude; aptitude <= pet.aptitude + 1; aptitude++) {
                out.writeByte(0);
                out.writeInt(pet.growth);
                for (int i = 0; i < 5; i++) {
                    out.writeInt(100 * aptitude);
                }
                out.writeByte(pet.quality);
            }
            return;
        }
        pet.exp += FOOD_EXP;
        pet.mood = (byte) Math.min(MAX_MOOD, pet.mood + 1);
        petUpdate(pet, pet.name + " \u0103n " + item.kind.name + ": kinh nghi\u1ec7m +" + FOOD_EXP, out);
    }

    private static void petUpdate(Pet pet, String text, DataOutputStream out) throws IOException {
        out.writeShort(416);
        out.writeBoolean(true);
        out.writeByte(pet.mood);
        out.writeInt(pet.exp);
        out.writeByte(pet.aptitude);
        out.writeUTF(text);
    }

    /** 548 [int pet, byte 1]: the pill's new aptitude (547) is kept -> 416 with it. */
    private static void keepAptitude(State st, int id, DataOutputStream out) throws IOException {
        Pet pet = find(st, id);
        if (pet == null || st.offer == null || st.offer[0] != id) {
            result(out, 416, false, NO_FOOD);
            return;
        }
        pet.aptitude = (byte) st.offer[1];
        st.offer = null;
        petUpdate(pet, "T\u01b0 ch\u1ea5t m\u1edbi: " + pet.aptitude, out);
    }

    /** 394 -> [int reward, byte unlocked, unlocked x slot record (PetScreen.readPetSlots), int fighting pet]. */
    private static void petSlots(State st, DataOutputStream out) throws IOException {
        out.writeShort(394);
        out.writeInt(0);
        out.writeByte(st.slotCount);
        for (int i = 0; i < st.slotCount; i++) {
            Pet pet = st.slots[i];
            if (pet == null) {
                out.writeInt(0);
                continue;
            }
            out.writeInt(pet.id);
            out.writeUTF(pet.name);
            out.writeByte(pet.level);
            out.writeInt(pet.exp);
            out.writeInt(100 * pet.level);
            out.writeInt(pet.kind);
            out.writeInt(pet.level + 5); // level it may be carried to
            out.writeInt(pet.growth);
            out.writeByte(pet.quality);
            out.writeShort(-1); // sprite: none
            out.writeByte(pet.mood);
            out.writeUTF("T\u1ed1t"); // potential
            out.writeInt(pet.power);
            out.writeByte(pet.aptitude);
            out.writeByte(1); // rank
            out.writeByte(MAX_STAGE - pet.stage);
            out.writeByte(0); // skill items
        }
        out.writeInt(st.fighting);
    }

    /** 395 [int pet] -> [byte 1 + the attribute record (PetScreen.readPetBase, the stats by Actions.statTable)] or [byte 0]. */
    private static void attributes(State st, int id, DataOutputStream out) throws IOException {
        Pet pet = find(st, id);
        out.writeShort(395);
        if (pet == null) {
            out.writeByte(0);
            return;
        }
        out.writeByte(1);
        out.writeShort(-1);
        out.writeByte(0);
        out.writeUTF("Hoang d\u00e3");
        out.writeUTF(pet.name);
        out.writeByte(0);
        out.writeByte(pet.level);
        out.writeInt(pet.kind);
        out.writeUTF("T\u1ed1t");
        out.writeInt(pet.growth);
        out.writeByte(pet.aptitude);
        out.writeByte(pet.mood);
        out.writeInt(pet.exp);
        out.writeInt(100 * pet.level);
        out.writeInt(50 * pet.level);
        out.writeInt(50 * pet.level);
        for (int i = 0; i < 11; i++) { // rows of Actions.statTable: four short values with a byte change, then int values with a short change
            int value = 5 * pet.level + i;
            if (i < 4) {
                out.writeShort(value);
                out.writeByte(1);
            } else {
                out.writeInt(value);
                out.writeShort(0);
            }
        }
    }

    /** 396 [int pet] -> [byte 1]: the pet fights, or rests if it fought. */
    private static void fight(State st, int id, DataOutputStream out) throws IOException {
        Pet pet = find(st, id);
        boolean ok = pet != null && !inDepot(st, pet);
        if (ok) {
            st.fighting = st.fighting == id ? -1 : id;
        }
        out.writeShort(396);
        out.writeByte(ok ? 1 : 0);
    }

    private static boolean inDepot(State st, Pet pet) {
        for (Pet d : st.depot) {
            if (d == pet) {
                return true;
            }
        }
        return false;
    }

    /** 397 [byte -1, int pet] -> [bool released]. */
    private static void release(State st, int id, DataOutputStream out) throws IOException {
        boolean ok = false;
        for (int i = 0; i < PET_SLOTS; i++) {
            if (st.slots[i] != null && st.slots[i].id == id) {
                st.slots[i] = null;
                ok = true;
            }
        }
        if (st.fighting == id) {
            st.fighting = -1;
        }
        out.writeShort(397);
        out.writeBoolean(ok);
    }

    /** 398 [byte 0 ask / 1 confirmed] -> [byte 0, str question], [byte 1, byte unlocked, int gold] or [byte 2, str why]. */
    private void moreSlots(StandInServer.Session s, State st, byte choice, DataOutputStream out) throws IOException {
        StandInServer.Player p = s.player;
        boolean refused = st.slotCount >= PET_SLOTS || choice == 1 && p.gold < SLOT_PRICE;
        if (!refused && choice == 1) {
            pay(s, SLOT_PRICE, out);
        }
        out.writeShort(398);
        if (refused) {
            out.writeByte(2);
            out.writeUTF(st.slotCount >= PET_SLOTS ? "\u0110\u00e3 m\u1edf h\u1ebft \u00f4 th\u00fa nu\u00f4i" : "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n");
        } else if (choice == 0) {
            out.writeByte(0);
            out.writeUTF("M\u1edf r\u1ed9ng \u00f4 th\u00fa nu\u00f4i c\u1ea7n " + SLOT_PRICE + " ti\u1ec1n, \u0111\u1ed3ng \u00fd?");
        } else {
            st.slotCount++;
            out.writeByte(1);
            out.writeByte(st.slotCount);
            out.writeInt(p.gold);
        }
    }

    /** 400 [int pet, str name] -> [byte 1] or [byte 0]. */
    private static void rename(State st, int id, String name, DataOutputStream out) throws IOException {
        Pet pet = find(st, id);
        boolean ok = pet != null && name.length() > 0 && name.length() <= StandInServer.MAX_NAME;
        if (ok) {
            pet.name = name;
        }
        out.writeShort(400);
        out.writeByte(ok ? 1 : 0);
    }

    /** 413 [int pet, 6 x int skill] -> [byte 1] (the fight row is kept) or [byte 0]. */
    private static void fightSkills(State st, DataInputStream in, DataOutputStream out) throws IOException {
        Pet pet = find(st, in.readInt());
        int[] row = new int[6];
        for (int i = 0; i < 6; i++) {
            row[i] = in.readInt();
        }
        if (pet != null) {
            pet.fightSkills = row;
        }
        out.writeShort(413);
        out.writeByte(pet != null ? 1 : 0);
    }

    /** 513 [int pet] -> [byte n, n x (short icon, int skill, str name, byte 0 active / 1 passive, byte level, byte max)]. */
    private static void petSkills(State st, int id, DataOutputStream out) throws IOException {
        Pet pet = find(st, id);
        out.writeShort(513);
        if (pet == null) {
            out.writeByte(0);
            return;
        }
        out.writeByte(PET_SKILLS.length);
        for (int i = 0; i < PET_SKILLS.length; i++) {
            out.writeShort(-1);
            out.writeInt(2000 + i);
            out.writeUTF(PET_SKILLS[i]);
            out.writeByte(i);
            out.writeByte(pet.skillLevels[i]);
            out.writeByte(MAX_SKILL);
        }
    }

    /** 483 [int pet, short skill] -> the skill's detail (PetScreen.readPetDetail) or [byte 0]. */
    private static void petSkillDetail(State st, int id, short skill, DataOutputStream out) throws IOException {
        Pet pet = find(st, id);
        int n = skill - 2000;
        out.writeShort(483);
        if (pet == null || n < 0 || n >= PET_SKILLS.length) {
            out.writeByte(0);
            return;
        }
        out.writeByte(1);
        out.writeByte(n); // passive flag
        out.writeUTF(PET_SKILLS[n]);
        out.writeByte(pet.skillLevels[n]);
        out.writeByte(0); // weapon kinds
        out.writeByte(0); // range
        out.writeByte(0); // cast time
        out.writeShort(0); // recovery
        out.writeShort(0); // inner power
        out.writeShort(0); // life
        out.writeByte(1);
        out.writeUTF(n == 0 ? "S\u00e1t th\u01b0\u01a1ng " + (10 * pet.skillLevels[n]) : "Ph\u00f2ng ng\u1ef1 +" + (5 * pet.skillLevels[n]));
        out.writeByte(0); // no next level block
    }

    /** 591 [int pet] -> [bool true, int growth, int power, byte quality, byte rebirths left] or [bool false, str why]. */
    private static void rebirth(State st, int id, DataOutputStream out) throws IOException {
        Pet pet = find(st, id);
        out.writeShort(591);
        if (pet == null || pet.stage >= MAX_STAGE) {
            out.writeBoolean(false);
            out.writeUTF("Kh\u00f4ng th\u1ec3 chuy\u1ec3n sinh");
            return;
        }
        pet.stage++;
        pet.level = 1;
        pet.exp = 0;
        pet.growth += 10;
        pet.quality = (byte) Math.min(4, pet.quality + 1);
        out.writeBoolean(true);
        out.writeInt(pet.growth);
        out.writeInt(pet.power);
        out.writeByte(pet.quality);
        out.writeByte(MAX_STAGE - pet.stage);
    }

    // ---- the pet depot (447-449; PetScreen.readDepot, readTrainResult, readDepotStatus)

    /** 447 -> [int gold, byte rows, byte unlocked, depot pets, byte 0, byte slots, slot pets with their fight flag]. */
    private static void depot(StandInServer.Player p, State st, DataOutputStream out) throws IOException {
        out.writeShort(447);
        out.writeInt(p.gold);
        out.writeByte(DEPOT_ROWS);
        out.writeByte(st.depot.length);
        for (Pet pet : st.depot) {
            writeBrief(out, pet, -1);
        }
        out.writeByte(0);
        out.writeByte(st.slotCount);
        for (int i = 0; i < st.slotCount; i++) {
            Pet pet = st.slots[i];
            writeBrief(out, pet, pet != null && pet.id == st.fighting ? 1 : 0);
        }
    }

    private static void writeBrief(DataOutputStream out, Pet pet, int flag) throws IOException {
        if (pet == null) {
            out.writeInt(0);
            return;
        }
        out.writeInt(pet.id);
        out.writeUTF(pet.name);
        out.writeByte(pet.level);
        if (flag >= 0) {
            out.writeByte(flag);
        }
    }

    /** 448 [byte index, byte 1 put in / 0 take out] -> [byte 1, byte slot, byte depot row] or [byte 0, str why]. */
    private static void depotMove(State st, byte index, byte put, DataOutputStream out) throws IOException {
        Pet[] from = put == 1 ? st.slots : st.depot;
        Pet[] to = put == 1 ? st.depot : st.slots;
        int room = put == 1 ? st.depot.length : st.slotCount;
        int target = -1;
        for (int i = 0; i < room && target < 0; i++) {
            if (to[i] == null) {
                target = i;
            }
        }
        out.writeShort(448);
        Pet pet = index >= 0 && index < from.length ? from[index] : null;
        if (pet == null || target < 0 || pet.id == st.fighting) {
            out.writeByte(0);
            out.writeUTF(pet == null ? "V\u1ecb tr\u00ed sai" : target < 0 ? "Kh\u00f4ng c\u00f2n ch\u1ed7 tr\u1ed1ng" : "Th\u00fa nu\u00f4i \u0111ang xu\u1ea5t chi\u1ebfn");
            return;
        }
        to[target] = pet;
        from[index] = null;
        out.writeByte(1);
        out.writeByte(put == 1 ? index : target);
        out.writeByte(put == 1 ? target : index);
    }

    /** 449 [byte 0 ask / 1 confirmed] -> [byte 0, str question], [byte 1, byte unlocked, int gold] or [byte 2, str why]. */
    private void moreDepot(StandInServer.Session s, State st, byte choice, DataOutputStream out) throws IOException {
        StandInServer.Player p = s.player;
        boolean refused = st.depot.length >= DEPOT_ROWS || choice == 1 && p.gold < DEPOT_PRICE;
        if (!refused && choice == 1) {
            pay(s, DEPOT_PRICE, out);
        }
        out.writeShort(449);
        if (refused) {
            out.writeByte(2);
            out.writeUTF(st.depot.length >= DEPOT_ROWS ? "Kho th\u00fa nu\u00f4i \u0111\u00e3 m\u1edf h\u1ebft" : "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n");
        } else if (choice == 0) {
            out.writeByte(0);
            out.writeUTF("M\u1edf r\u1ed9ng kho th\u00fa nu\u00f4i c\u1ea7n " + DEPOT_PRICE + " ti\u1ec1n, \u0111\u1ed3ng \u00fd?");
        } else {
            Pet[] grown = new Pet[st.depot.length + 1];
            System.arraycopy(st.depot, 0, grown, 0, st.depot.length);
            st.depot = grown;
            out.writeByte(1);
            out.writeByte(st.depot.length);
            out.writeInt(p.gold);
        }
    }

    // ---- taming (589, 590; GameSession.readSkillEntry)

    static int tamingCost(int level) {
        return 10 * level;
    }

    /** 589 [int, int] -> [byte n, byte cost type 0, n skill entries]. */
    private static void tamingList(State st, DataOutputStream out) throws IOException {
        out.writeShort(589);
        out.writeByte(st.taming.length);
        out.writeByte(0);
        for (int i = 0; i < st.taming.length; i++) {
            writeTaming(st, i, out);
        }
    }

    /** int id, short level, str name, byte 0 active, byte max, byte cost, str text, byte 0, int proficiency in thousandths, short icon. */
    private static void writeTaming(State st, int i, DataOutputStream out) throws IOException {
        out.writeInt(3000 + i);
        out.writeShort(st.taming[i]);
        out.writeUTF(TAMING_NAMES[i]);
        out.writeByte(0);
        out.writeByte(MAX_TAMING);
        out.writeByte(tamingCost(st.taming[i]));
        out.writeUTF("T\u0103ng " + (5 * st.taming[i]) + "% kinh nghi\u1ec7m th\u00fa nu\u00f4i");
        out.writeByte(0);
        out.writeInt(1000 * st.taming[i] / MAX_TAMING);
        out.writeShort(-1);
    }

    /** 590 [int skill] -> [bool true, the entry, str] or [bool false, str why]. */
    private void raiseTaming(StandInServer.Session s, State st, int id, DataOutputStream out) throws IOException {
        StandInServer.Player p = s.player;
        int i = id - 3000;
        String why = i < 0 || i >= st.taming.length ? "Kh\u00f4ng c\u00f3 k\u0129 n\u0103ng n\u00e0y"
                : st.taming[i] >= MAX_TAMING ? "\u0110\u00e3 \u0111\u1ea1t c\u1ea5p t\u1ed1i \u0111a"
                : p.gold < tamingCost(st.taming[i]) ? "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n" : null;
        if (why == null) {
            pay(s, tamingCost(st.taming[i]), out);
            st.taming[i]++;
        }
        out.writeShort(590);
        out.writeBoolean(why == null);
        if (why != null) {
            out.writeUTF(why);
            return;
        }
        writeTaming(st, i, out);
        out.writeUTF(TAMING_NAMES[i] + " c\u1ea5p " + st.taming[i]);
    }

    // ---- meridians (364-367; MeridianScreen.loadData, refreshAfterUpdate, showDetail, applyDetailUpdate)

    private static short key(int tab, int point) {
        return (short) (100 * (tab + 1) + point);
    }

    /** 367 -> [byte 1, 2 options x (str name, str question, str note), byte tabs, tabs x (str, short), short current, the chart]. */
    private static void chart(State st, DataOutputStream out) throws IOException {
        out.writeShort(367);
        out.writeByte(1);
        for (int o = 0; o < 2; o++) { // how a point is paid: cultivation (0) or gold (1)
            out.writeUTF(o == 0 ? "D\u00f9ng tu vi" : "D\u00f9ng ti\u1ec1n");
            out.writeUTF(o == 0 ? "Chuy\u1ec3n sang d\u00f9ng ti\u1ec1n \u0111\u1ec3 \u0111\u1ea3 th\u00f4ng?" : "Chuy\u1ec3n v\u1ec1 d\u00f9ng tu vi?");
            out.writeUTF(o == 0 ? "\u0110\u1ea3 th\u00f4ng b\u1eb1ng ti\u1ec1n" : "\u0110\u1ea3 th\u00f4ng b\u1eb1ng tu vi");
        }
        out.writeByte(TABS.length);
        for (int t = 0; t < TABS.length; t++) {
            out.writeUTF(TABS[t]);
            out.writeShort(t);
        }
        out.writeShort(st.tab);
        writeChart(st, out);
    }

    /** The chart (MeridianData.load) of the current tab, then the point selected first. */
    private static void writeChart(State st, DataOutputStream out) throws IOException {
        out.writeShort(st.tab);
        out.writeByte(POINTS.length);
        for (int i = 0; i < POINTS.length; i++) {
            out.writeShort(key(st.tab, i));
            out.writeUTF(TABS[st.tab] + " - " + POINTS[i]);
            out.writeByte(6);
            out.writeByte(2 + 2 * i);
            out.writeShort(0); // player level it needs
            out.writeShort(0);
            out.writeShort(0);
            out.writeByte(MAX_SKILL);
            out.writeShort(MAX_SKILL * POINTS.length);
            out.writeBoolean(false);
            out.writeShort(i > 0 ? key(st.tab, i - 1) : -1); // up
            out.writeShort(-1);
            out.writeShort(i < POINTS.length - 1 ? key(st.tab, i + 1) : -1); // down
            out.writeShort(-1);
            if (i > 0) {
                out.writeByte(1);
                out.writeShort(key(st.tab, i - 1));
            } else {
                out.writeByte(0);
            }
            out.writeByte(1);
            out.writeUTF("Sinh m\u1ec7nh +" + (20 * (i + 1)));
            out.writeByte(MAX_SKILL);
            for (int l = 0; l < MAX_SKILL; l++) {
                out.writeInt(MERIDIAN_COST * (l + 1));
            }
        }
        out.writeShort(key(st.tab, 0));
    }

    /**
     * The studied points as the player's commands (750, which Combat sends at each placement) hold
     * them: the client keeps a studied point with its commands (MeridianScreen registers it as one)
     * and its chart reads them there. Item3 records: short key, byte kind 1 (not for the bar), short
     * 0, short 0, str name, byte 0, short 0, byte level.
     */
    void writePoints(StandInServer.Player p, DataOutputStream out) throws IOException {
        for (Map.Entry<Integer, Integer> e : state(p).meridian.entrySet()) {
            out.writeBoolean(false);
            out.writeShort(e.getKey());
            out.writeByte(1);
            out.writeShort(0);
            out.writeShort(0);
            out.writeUTF(TABS[e.getKey() / 100 - 1] + " - " + POINTS[e.getKey() % 100]);
            out.writeByte(0);
            out.writeShort(0);
            out.writeByte(e.getValue());
        }
    }

    int points(StandInServer.Player p) {
        return state(p).meridian.size();
    }

    /** 365 [short tab] -> [byte 1, the chart] or [byte 0, str why]. */
    private static void switchTab(State st, short tab, DataOutputStream out) throws IOException {
        out.writeShort(365);
        if (tab < 0 || tab >= TABS.length) {
            out.writeByte(0);
            out.writeUTF("Kh\u00f4ng c\u00f3 kinh m\u1ea1ch n\u00e0y");
            return;
        }
        st.tab = tab;
        out.writeByte(1);
        writeChart(st, out);
    }

    private static int point(short key) {
        int tab = key / 100 - 1, i = key % 100;
        return tab >= 0 && tab < TABS.length && i >= 0 && i < POINTS.length ? i : -1;
    }

    /** 366 [short point] -> [byte 1, its detail] or [byte 0]. */
    private static void pointDetail(State st, short key, DataOutputStream out) throws IOException {
        int i = point(key);
        out.writeShort(366);
        if (i < 0) {
            out.writeByte(0);
            return;
        }
        int level = st.meridian.containsKey((int) key) ? st.meridian.get((int) key) : 0;
        out.writeByte(1);
        out.writeByte(1); // passive
        out.writeUTF(TABS[key / 100 - 1] + " - " + POINTS[i]);
        out.writeByte(level);
        out.writeByte(0); // weapon kinds
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeByte(1);
        out.writeUTF("Sinh m\u1ec7nh +" + (20 * (i + 1) * level));
        out.writeByte(-1); // no next level block
        out.writeByte(level < MAX_SKILL ? 1 : 0);
        if (level < MAX_SKILL) { // cultivation it takes (a varint: one byte, or -128 and an int), a short, no item
            out.writeByte(-128);
            out.writeInt(MERIDIAN_COST * (level + 1));
            out.writeShort(0);
            out.writeByte(-1);
        }
        out.writeByte(0); // requirements
    }

    /**
     * 364 [short point, byte option 0 cultivation / 1 gold] -> [byte level, int cultivation, int power
     * (, byte rank, byte coded, byte 0 when studied), str]; paid in gold the note is coded, and its OK
     * asks for the chart again.
     */
    private void study(StandInServer.Session s, State st, short key, byte option, DataOutputStream out) throws IOException {
        StandInServer.Player p = s.player;
        int i = point(key);
        int level = st.meridian.containsKey((int) key) ? st.meridian.get((int) key) : 0;
        int cost = MERIDIAN_COST * (level + 1);
        String why = i < 0 ? "Kh\u00f4ng c\u00f3 huy\u1ec7t v\u1ecb n\u00e0y"
                : i > 0 && !st.meridian.containsKey((int) key - 1) ? "Huy\u1ec7t v\u1ecb tr\u01b0\u1edbc ch\u01b0a \u0111\u1ea3 th\u00f4ng"
                : level >= MAX_SKILL ? "\u0110\u00e3 \u0111\u1ebfn gi\u1edbi h\u1ea1n"
                : option == 1 ? (p.gold < cost ? "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n" : null)
                : st.cultivation < cost ? "Tu vi kh\u00f4ng \u0111\u1ee7" : null;
        if (why == null) {
            if (option == 1) {
                pay(s, cost, out);
            } else {
                st.cultivation -= cost;
            }
            st.power += 20 * (i + 1);
            st.meridian.put((int) key, level + 1);
        }
        out.writeShort(364);
        out.writeByte(why == null ? level + 1 : 0);
        out.writeInt(st.cultivation);
        out.writeInt(st.power);
        if (why == null) {
            out.writeByte(level == 0 ? 0 : -1); // a new point, or one whose level rose
            out.writeByte(option == 1 ? 1 : 0);
            out.writeByte(0);
        }
        out.writeUTF(why == null ? "\u0110\u1ea3 th\u00f4ng th\u00e0nh c\u00f4ng" : why);
    }
}
