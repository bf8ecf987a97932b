package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A part of the STAND-IN server, NOT the real game server: the quest and event jobs. It
 * keeps, per player, the quests taken and their progress, the rewards owed, merit and office, the
 * quiz score, the activities opened and the salary records, and answers from them and from its own
 * small tables (quests, quiz questions, activities):
 *   quests: 125 at entry (the taken quests), the quest rows of an NPC's talk menu (groups),
 *     118 quest text, 122 accept, 123 hand in, 124 abandon, 126 a taken quest's text, 42 progress,
 *     504 the ways of the quest guide and teleport and 8 (codes 9, 10) taking one (133 moves);
 *   rewards: 249 the list, 250 taking one;
 *   merit and office: 239 the page, 240 merit into experience, 242 applying for the next office;
 *   activities: 294 the calendar (kind 0; 794 the calendar of kind 1), 295 an activity's detail and
 *     destinations, 489 opening one, 790 joining one, 8 (codes 6, 7) travelling to a destination;
 *   quiz: 791 asks the next question (418 chances, 420 question), 419 an answer, 431 leaving;
 *   salary: 792 the records (88), 793 the detail of the last month (89);
 *   crafting: 218 the levels the player's crafting kits make (none).
 * Its NPC (id 5, tile 22,22) offers the quests and a row per job.
 */
final class Quests implements StandInServer.Area {
    static final int NPC = 5;
    static final String NPC_NAME = "L\u00fd ch\u01b0\u1edfng qu\u1ef9";
    static final int MAX_QUESTS = 10;
    static final String NOT_DONE = "Nhi\u1ec7m v\u1ee5 ch\u01b0a ho\u00e0n th\u00e0nh";
    static final String TAKEN = "\u0110\u00e3 nh\u1eadn nhi\u1ec7m v\u1ee5 n\u00e0y";
    static final String LOW_MERIT = "C\u00f4ng tr\u1ea1ng kh\u00f4ng \u0111\u1ee7";
    static final String LOW_LEVEL = "C\u1ea5p ho\u1eb7c c\u00f4ng tr\u1ea1ng ch\u01b0a \u0111\u1ee7";
    static final String FULL = "\u0110\u00e3 l\u00e0 ch\u1ee9c quan cao nh\u1ea5t";

    /** A quest of the stand-in's table: its goal is talking to an NPC, killing monsters or bringing items. */
    static final class Quest {
        final int id, kind, target, required, gold, exp;
        final String name, goal, unit, intro;
        final short x, y; // where its target is (the guide and the teleport go there)

        Quest(int id, String name, int kind, int target, int required, String goal, String unit, String intro, int gold, int exp, int x, int y) {
            this.id = id;
            this.name = name;
            this.kind = kind;
            this.target = target;
            this.required = required;
            this.goal = goal;
            this.unit = unit;
            this.intro = intro;
            this.gold = gold;
            this.exp = exp;
            this.x = (short) x;
            this.y = (short) y;
        }
    }

    static final int TALK = 0, KILL = 1, BRING = 2;
    final Map<Integer, Quest> quests = new LinkedHashMap<Integer, Quest>();

    // quiz: question, choices, the right choice
    static final String[][] QUESTIONS = {
        {"Th\u00e0nh ng\u1eef: \"C\u00f3 c\u00f4ng m\u00e0i s\u1eaft, c\u00f3 ng\u00e0y ...\"", "n\u00ean kim", "n\u00ean dao", "n\u00ean ki\u1ebfm", "0"},
        {"M\u1ed9t n\u0103m c\u00f3 bao nhi\u00eau th\u00e1ng?", "10", "12", "13", "1"},
        {"L\u00e0ng t\u00e2n th\u1ee7 c\u00f3 bao nhi\u00eau c\u1ed5ng?", "2", "4", "1", "0"},
    };
    static final int RIGHT_SCORE = 10, ANSWER_SECONDS = 5;

    // activities: id, day (0 = Sunday), name, time, strength, description, calendar kind (0 the calendar
    // of row "Ho\u1ea1t \u0111\u1ed9ng", opened with "M\u1edf"; 1 that of row PERSONAL, joined with 790); and the destinations of each
    static final Object[][] ACTIVITIES = {
        {801, 0, "\u0110\u00e1nh qu\u00e1i bang", "20:00", 10, "C\u00f9ng bang di\u1ec7t qu\u00e1i \u1edf r\u1eebng phong", 0},
        {802, 0, "V\u1eadn ti\u00eau", "21:00", 20, "H\u1ed9 t\u1ed1ng xe h\u00e0ng t\u1edbi tr\u1ea1m", 0},
        {803, 1, "H\u1ecfi \u0111\u00e1p", "19:30", 5, "Tr\u1ea3 l\u1eddi c\u00e2u h\u1ecfi c\u1ee7a L\u00fd ch\u01b0\u1edfng qu\u1ef9", 0},
        {811, 0, "S\u0103n th\u1ecf", "18:00", 5, "S\u0103n th\u1ecf quanh l\u00e0ng", 1},
        {812, 1, "C\u00e2u c\u00e1", "17:00", 3, "C\u00e2u c\u00e1 b\u00ean s\u00f4ng", 1},
    };
    /** The row (an id of our own) that asks the calendar of kind 1 (294 [byte 1]). */
    static final int PERSONAL = 794;
    static final int[][] DESTINATIONS = {{1, 24, 24}, {2, 16, 24}}; // id, x, y
    static final String[] DESTINATION_NAMES = {"R\u1eebng phong", "Tr\u1ea1m ng\u1ef1a"};

    // offices: name, level needed, merit needed
    static final Object[][] OFFICES = {{"B\u00ecnh d\u00e2n", 0, 0}, {"Hi\u1ec7u \u00fay", 1, 100}, {"\u0110\u00f4 \u00fay", 5, 300}};
    static final int EXP_PER_MERIT = 2;

    /** What the stand-in keeps for one player. */
    static final class State {
        final Map<Integer, int[]> taken = new LinkedHashMap<Integer, int[]>(); // quest id -> {progress}
        final Set<Integer> finished = new HashSet<Integer>();
        final List<Object[]> rewards = new ArrayList<Object[]>(); // {short id, name, gold}
        int nextReward = 1, merit = 150, office, question, score, round;
        boolean onOffice; // the office page (239) is the player's latest page, so 240 is its exchange
        final Map<Integer, Byte> activities = new HashMap<Integer, Byte>(); // id -> 1 open, 3 joined
        final List<String> salary = new ArrayList<String>();
    }

    private final StandInServer srv;
    private final Map<Integer, State> states = new HashMap<Integer, State>();

    Quests(StandInServer srv) {
        this.srv = srv;
        quests.put(501, new Quest(501, "Th\u01b0 g\u1eedi xa phu", TALK, 1, 1, "N\u00f3i chuy\u1ec7n v\u1edbi xa phu", "l\u1ea7n",
                "Mang th\u01b0 n\u00e0y t\u1edbi xa phu r\u1ed3i quay l\u1ea1i \u0111\u00e2y.", 200, 30, 22, 20));
        quests.put(502, new Quest(502, "Di\u1ec7t s\u00f3i", KILL, 0, 2, "Di\u1ec7t qu\u00e1i ngo\u00e0i l\u00e0ng", "con",
                "Qu\u00e1i v\u1eadt ph\u00e1 l\u00e0ng, h\u00e3y di\u1ec7t hai con.", 300, 50, 19, 21));
        quests.put(503, new Quest(503, "Thu\u1ed1c cho l\u00e3o", BRING, 3, 2, "Mang b\u00ecnh m\u00e1u t\u1edbi", "c\u00e1i",
                "Ta c\u1ea7n hai b\u00ecnh m\u00e1u.", 100, 20, 22, 22));
        srv.npc(NPC, 22, 22, NPC_NAME).row(249, "Nh\u1eadn th\u01b0\u1edfng").row(239, "\u0110\u1ed5i c\u00f4ng tr\u1ea1ng").row(294, "Ho\u1ea1t \u0111\u1ed9ng").row(PERSONAL, "Ho\u1ea1t \u0111\u1ed9ng c\u00e1 nh\u00e2n")
                .row(791, "Tra h\u1ecfi").row(792, "Ghi ch\u00e9p l\u01b0\u01a1ng").row(793, "Chi ti\u1ebft l\u01b0\u01a1ng").row(218, "Ch\u1ebf t\u1ea1o");
    }

    State of(StandInServer.Player p) {
        State st = states.get(p.id);
        if (st == null) {
            states.put(p.id, st = new State());
            st.salary.add("Th\u00e1ng 1: 500 ti\u1ec1n");
            st.salary.add("Th\u00e1ng 2: 650 ti\u1ec1n");
        }
        return st;
    }

    public boolean message(StandInServer.Session s, int cmd, DataInputStream in, DataOutputStream out) throws IOException {
        StandInServer.Player p = s.player;
        if (p == null) {
            return false;
        }
        State st = of(p);
        switch (cmd) {
            case 118: {
                Quest q = quests.get(in.readInt());
                if (q == null) {
                    return false;
                }
                questText(out, q, st.taken.containsKey(q.id), progress(p, st, q));
                return true;
            }
            case 126: {
                Quest q = quests.get(in.readInt());
                if (q == null) {
                    return false;
                }
                // [byte 0, int id, byte kind, str text, rewards]
                out.writeShort(126);
                out.writeByte(0);
                out.writeInt(q.id);
                out.writeByte(0);
                out.writeUTF(q.intro);
                writeRewards(out, q);
                return true;
            }
            case 122: accept(s, st, in.readInt(), out); return true;
            case 123: { // [int NPC, int quest, byte]: a quest is handed in at the NPC that gives it
                boolean here = in.readInt() == NPC;
                int id = in.readInt();
                handIn(s, st, here ? id : 0, out);
                return true;
            }
            case 124: {
                boolean had = st.taken.remove(in.readInt()) != null;
                out.writeShort(124);
                out.writeBoolean(had);
                return true;
            }
            case 504: ways(st, in.readInt(), out); return true;
            case 8: return travel(s, st, in, out);
            case 249: rewards(st, out); return true;
            case 250: takeReward(s, st, in.readShort(), out); return true;
            case 173: st.onOffice = false; return false; // the mall's table: its 240 is Trade's
            case 239: st.onOffice = true; office(p, st, out); return true;
            case 240:
                if (!st.onOffice) {
                    return false;
                }
                exchange(s, st, in.readInt(), out);
                return true;
            case 242: apply(p, st, out); return true;
            case 294: calendar(st, in.readByte(), out); return true;
            case 295: activity(in.readInt(), out); return true;
            case 489: {
                int id = in.readInt();
                st.activities.put(id, (byte) 1);
                out.writeShort(489);
                out.writeByte(1);
                out.writeUTF("Ho\u1ea1t \u0111\u1ed9ng \u0111\u00e3 m\u1edf");
                return true;
            }
            case PERSONAL: calendar(st, (byte) 1, out); return true;
            case 790: { // [int id]: joined, the calendar of its kind comes again
                int id = in.readInt();
                st.activities.put(id, (byte) 3);
                for (Object[] a : ACTIVITIES) {
                    if ((Integer) a[0] == id) {
                        calendar(st, ((Integer) a[6]).byteValue(), out);
                    }
                }
                return true;
            }
            case 791: question(st, out); return true;
            case 419: answer(st, in, out); return true;
            case 431: return true; // leaving the quiz: nothing awaited
            case 218:
                // 218 [short n, n x short level]: the equipment levels the player's crafting kits make.
                // The stand-in's players hold no kit (the client has no page for the recipes past
                // this check), so the client says "Khong co bo che tao".
                out.writeShort(218);
                out.writeShort(0);
                return true;
            case 792: {
                // 88 [byte n, n x str]
                out.writeShort(88);
                out.writeByte(st.salary.size());
                for (String line : st.salary) {
                    out.writeUTF(line);
                }
                return true;
            }
            case 793: {
                // 89 [byte 1, str text]
                out.writeShort(89);
                out.writeByte(1);
                out.writeUTF(st.salary.get(st.salary.size() - 1) + ", c\u00f4ng tr\u1ea1ng " + st.merit + ", ch\u1ee9c " + OFFICES[st.office][0]);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * At entry: 125 [byte daily done, byte daily total, byte most quests, byte n, n quest records]
     * (the quest list's hotkey 6, GameSession.executeSkill 0, is on Combat's bar).
     */
    public void entered(StandInServer.Session s, DataOutputStream out) throws IOException {
        State st = of(s.player);
        out.writeShort(125);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(MAX_QUESTS);
        out.writeByte(st.taken.size());
        for (int id : st.taken.keySet()) {
            writeQuest(out, quests.get(id), progress(s.player, st, quests.get(id)));
        }
    }

    /**
     * The quest groups of an NPC's talk menu (reply 120, before its rows): group 0 the taken quests
     * handed in here, 1 to 2 none, 3 the quests it gives, 4 none; [byte n, n x (int id, str label,
     * byte state)] (groups 1 and 2 without the state).
     */
    void writeGroups(StandInServer.Session s, int npc, DataOutputStream out) throws IOException {
        List<Quest> mine = new ArrayList<Quest>(), offered = new ArrayList<Quest>();
        State st = s.player == null ? null : of(s.player);
        if (st != null) {
            step(s, TALK, npc, s.push);
        }
        if (npc == NPC && st != null) {
            for (Quest q : quests.values()) {
                if (!st.finished.contains(q.id)) {
                    (st.taken.containsKey(q.id) ? mine : offered).add(q);
                }
            }
        }
        for (int group = 0; group < 5; group++) {
            List<Quest> rows = group == 0 ? mine : group == 3 ? offered : new ArrayList<Quest>();
            out.writeByte(rows.size());
            for (Quest q : rows) {
                out.writeInt(q.id);
                out.writeUTF(q.name);
                out.writeByte(1);
            }
        }
    }

    /** What the player has done of a quest: the steps counted, or for a BRING quest the items held. */
    int progress(StandInServer.Player p, State st, Quest q) {
        int[] t = st.taken.get(q.id);
        return t == null ? 0 : q.kind == BRING ? Math.min(q.required, srv.items.count(p, q.target)) : t[0];
    }

    /**
     * 118 [byte element (2 offered, 0 taken), int id, byte kind, str name, short level, byte type,
     * byte 0, str intro, str detail, byte 0 costs, byte 1 goal (str, int goal, int done, str unit),
     * rewards, str finish text].
     */
    private void questText(DataOutputStream out, Quest q, boolean taken, int done) throws IOException {
        out.writeShort(118);
        out.writeByte(taken ? 0 : 2);
        out.writeInt(q.id);
        out.writeByte(0);
        out.writeUTF(q.name);
        out.writeShort(1);
        out.writeByte(taken ? 1 : 0); // 1: the client opens the quest again on its detail and reward
        out.writeByte(0);
        out.writeUTF(q.intro);
        out.writeUTF(q.goal + ": " + q.required + " " + q.unit); // the client keeps this text: no count in it
        out.writeByte(0);
        out.writeByte(1);
        out.writeUTF(q.goal);
        out.writeInt(q.required);
        out.writeInt(done);
        out.writeUTF(q.unit);
        writeRewards(out, q);
        out.writeUTF("Ho\u00e0n th\u00e0nh: " + q.name);
    }

    /** The rewards block (readQuestData): [byte 2, kind 0 money (int), kind 9 experience (int)]. */
    private static void writeRewards(DataOutputStream out, Quest q) throws IOException {
        out.writeByte(2);
        out.writeByte(0);
        out.writeInt(q.gold);
        out.writeByte(9);
        out.writeInt(q.exp);
    }

    /**
     * A quest record (readNpcData): byte status (1 done), int id, byte kind, str name, str goal,
     * byte level, byte category 1 (side quests), byte 1 goal (str, int needed, int done, str unit),
     * byte 1 target (str, short map, short x, short y).
     */
    private static void writeQuest(DataOutputStream out, Quest q, int done) throws IOException {
        out.writeByte(done >= q.required ? 1 : 0);
        out.writeInt(q.id);
        out.writeByte(0);
        out.writeUTF(q.name);
        out.writeUTF(q.goal);
        out.writeByte(1);
        out.writeByte(1);
        out.writeByte(1);
        out.writeUTF(q.goal);
        out.writeInt(q.required);
        out.writeInt(done);
        out.writeUTF(q.unit);
        out.writeByte(1);
        out.writeUTF(q.goal);
        out.writeShort(StandInServer.START_MAP);
        out.writeShort(q.x);
        out.writeShort(q.y);
    }

    /** 122 [int id] -> 122 [byte 0, quest record] or [byte 1, str reason]. */
    private void accept(StandInServer.Session s, State st, int id, DataOutputStream out) throws IOException {
        Quest q = quests.get(id);
        out.writeShort(122);
        if (q == null || st.taken.containsKey(id) || st.finished.contains(id) || st.taken.size() >= MAX_QUESTS) {
            out.writeByte(1);
            out.writeUTF(TAKEN);
            return;
        }
        st.taken.put(id, new int[] {0});
        out.writeByte(0);
        writeQuest(out, q, progress(s.player, st, q));
    }

    /**
     * 123 [int npc, int id, byte choice] -> 123 [byte 0, int next quest 0] with the items brought
     * taken, the reward given and a bonus owed (the rewards list); or 45 [byte 0, str] and 123
     * [byte 1] while it is not done (one handed in at another NPC comes here as id 0).
     */
    private void handIn(StandInServer.Session s, State st, int id, DataOutputStream out) throws IOException {
        Quest q = quests.get(id);
        if (q == null || progress(s.player, st, q) < q.required || q.kind == BRING && !srv.items.take(s, q.target, q.required, out)) {
            out.writeShort(45);
            out.writeByte(0);
            out.writeUTF(NOT_DONE);
            out.writeShort(123);
            out.writeByte(1);
            return;
        }
        st.taken.remove(id);
        st.finished.add(id);
        gold(s, q.gold, out);
        experience(s, q.exp, out);
        // the finished quest's bonus waits in the rewards list
        st.rewards.add(new Object[] {(short) st.nextReward++, "Th\u01b0\u1edfng " + q.name, q.gold / 2});
        out.writeShort(123);
        out.writeByte(0);
        out.writeInt(0);
    }

    /** 42 [int id, byte progress (1 done), byte 1, int done, int -1 no event, byte 0] after the player did a step of a taken quest. */
    void step(StandInServer.Session s, int kind, int target, DataOutputStream out) throws IOException {
        State st = of(s.player);
        for (Map.Entry<Integer, int[]> e : st.taken.entrySet()) {
            Quest q = quests.get(e.getKey());
            int[] t = e.getValue();
            if (q.kind == kind && (q.target == 0 || q.target == target) && t[0] < q.required) {
                t[0]++;
                out.writeShort(42);
                out.writeInt(q.id);
                out.writeByte(t[0] >= q.required ? 1 : 0);
                out.writeByte(1);
                out.writeInt(t[0]);
                out.writeInt(-1);
                out.writeByte(0);
            }
        }
    }

    /** 504 [int id] -> 504 [byte n, n x (int cost, str way)]: the quest guide walks for nothing, the teleport costs gold. */
    private void ways(State st, int id, DataOutputStream out) throws IOException {
        out.writeShort(504);
        if (!quests.containsKey(id)) {
            out.writeByte(0);
            out.writeUTF("Kh\u00f4ng c\u00f3 nhi\u1ec7m v\u1ee5 n\u00e0y");
            return;
        }
        out.writeByte(1);
        out.writeInt(0);
        out.writeUTF("\u0110i t\u1edbi m\u1ee5c ti\u00eau");
    }

    /**
     * 8 [byte 9 guide / 10 teleport, int quest id, int cost] and [byte 6 guide / 7 teleport, short
     * destination, int count] -> 133 (the player walks there, or stands there at once) and 8 [byte 0,
     * byte code]; other codes are not this area's.
     */
    private boolean travel(StandInServer.Session s, State st, DataInputStream in, DataOutputStream out) throws IOException {
        in.mark(16);
        byte code = in.readByte();
        int x, y;
        if (code == 9 || code == 10) {
            Quest q = quests.get(in.readInt());
            if (q == null) {
                return refuseTravel(out);
            }
            x = q.x;
            y = q.y;
        } else if (code == 6 || code == 7) {
            int dest = in.readShort(), i = 0;
            while (i < DESTINATIONS.length && DESTINATIONS[i][0] != dest) {
                i++;
            }
            if (i == DESTINATIONS.length) {
                return refuseTravel(out);
            }
            x = DESTINATIONS[i][1];
            y = DESTINATIONS[i][2];
        } else {
            in.reset();
            return false;
        }
        boolean walk = code == 9 || code == 6;
        StandInServer.Player p = s.player;
        p.x = (short) x;
        p.y = (short) y;
        // 133 [int id, short kind 3 << 12 | x, short state << 12 | y, byte 0 (+ 3 bytes in state 1)]: state 1 walks, 2 stands there
        out.writeShort(133);
        out.writeInt(p.id);
        out.writeShort(3 << 12 | x);
        out.writeShort((walk ? 1 : 2) << 12 | y);
        out.writeByte(0);
        if (walk) {
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
        }
        out.writeShort(8);
        out.writeByte(0);
        out.writeByte(code);
        return true;
    }

    private static boolean refuseTravel(DataOutputStream out) throws IOException {
        out.writeShort(8);
        out.writeByte(-1); // "Khong the tim duong!"
        return true;
    }

    /** 249 [] -> 249 [byte 1, ubyte n, n x (short id, str name)] or [byte 0]: "Khong co phan thuong de nhan". */
    private void rewards(State st, DataOutputStream out) throws IOException {
        out.writeShort(249);
        if (st.rewards.isEmpty()) {
            out.writeByte(0);
            return;
        }
        out.writeByte(1);
        out.writeByte(st.rewards.size());
        for (Object[] r : st.rewards) {
            out.writeShort((Short) r[0]);
            out.writeUTF((String) r[1]);
        }
    }

    /** 250 [short id] -> 250 [byte 1, byte 1 line (str, short amount, byte colour), byte 0 items] and the gold, or [byte 0]. */
    private void takeReward(StandInServer.Session s, State st, short id, DataOutputStream out) throws IOException {
        Object[] found = null;
        for (Object[] r : st.rewards) {
            if ((Short) r[0] == id) {
                found = r;
            }
        }
        if (found == null) {
            out.writeShort(250);
            out.writeByte(0);
            return;
        }
        st.rewards.remove(found);
        int amount = (Integer) found[2];
        gold(s, amount, out);
        out.writeShort(250);
        out.writeByte(1);
        out.writeByte(1);
        out.writeUTF("Ti\u1ec1n");
        out.writeShort(amount);
        out.writeByte(2);
        out.writeByte(0);
    }

    /** 239 [] -> 239 [str office, int experience, int merit, int 0, str next office, int level needed, int merit needed]. */
    private void office(StandInServer.Player p, State st, DataOutputStream out) throws IOException {
        int next = Math.min(st.office + 1, OFFICES.length - 1);
        out.writeShort(239);
        out.writeUTF((String) OFFICES[st.office][0]);
        out.writeInt(p.exp);
        out.writeInt(st.merit);
        out.writeInt(0);
        out.writeUTF((String) OFFICES[next][0]);
        out.writeInt((Integer) OFFICES[next][1]);
        out.writeInt((Integer) OFFICES[next][2]);
    }

    /** 240 [int merit] -> the merit turns into experience: 240 [byte 1, short merit left], or [byte 0, str] when there is too little. */
    private void exchange(StandInServer.Session s, State st, int amount, DataOutputStream out) throws IOException {
        if (amount <= 0 || amount > st.merit) {
            out.writeShort(240);
            out.writeByte(0);
            out.writeUTF(LOW_MERIT);
            return;
        }
        st.merit -= amount;
        experience(s, amount * EXP_PER_MERIT, out);
        out.writeShort(240);
        out.writeByte(1);
        out.writeShort(st.merit);
    }

    /** 242 [] -> 242 [byte 1] with the next office (its merit spent), or [byte 0, str]. */
    private void apply(StandInServer.Player p, State st, DataOutputStream out) throws IOException {
        out.writeShort(242);
        int next = st.office + 1;
        if (next >= OFFICES.length || p.level < (Integer) OFFICES[next][1] || st.merit < (Integer) OFFICES[next][2]) {
            out.writeByte(0);
            out.writeUTF(next >= OFFICES.length ? FULL : LOW_LEVEL);
            return;
        }
        st.merit -= (Integer) OFFICES[next][2];
        st.office = next;
        out.writeByte(1);
    }

    /**
     * 294 [byte kind, byte day] -> 294 [byte kind, short 0, byte 0 page, byte 7 days, per day: byte
     * day, byte n, n x (int id, str name, str time, short strength, str description, byte colour,
     * byte state)]: the activities of the week of that kind with their state (kind 0: 1 opened;
     * kind 1: 1 open to join, 3 joined).
     */
    private void calendar(State st, byte kind, DataOutputStream out) throws IOException {
        out.writeShort(294);
        out.writeByte(kind);
        out.writeShort(0);
        out.writeByte(0);
        out.writeByte(7);
        for (int day = 0; day < 7; day++) {
            out.writeByte(day);
            List<Object[]> rows = new ArrayList<Object[]>();
            for (Object[] a : ACTIVITIES) {
                if ((Integer) a[1] == day && (Integer) a[6] == kind) {
                    rows.add(a);
                }
            }
            out.writeByte(rows.size());
            for (Object[] a : rows) {
                Byte state = st.activities.get(a[0]);
                out.writeInt((Integer) a[0]);
                out.writeUTF((String) a[2]);
                out.writeUTF((String) a[3]);
                out.writeShort((Integer) a[4]);
                out.writeUTF((String) a[5]);
                out.writeByte(kind == 0 && state != null ? 1 : 0);
                out.writeByte(state == null ? kind : state);
            }
        }
    }

    /** 295 [int id] -> 295 [str text, byte n, n x (short destination, int count, str name)]. */
    private void activity(int id, DataOutputStream out) throws IOException {
        Object[] found = null;
        for (Object[] a : ACTIVITIES) {
            if ((Integer) a[0] == id) {
                found = a;
            }
        }
        out.writeShort(295);
        out.writeUTF(found == null ? "" : found[2] + " (" + found[3] + "): " + found[5]);
        int n = found == null ? 0 : DESTINATIONS.length;
        out.writeByte(n);
        for (int i = 0; i < n; i++) {
            out.writeShort(DESTINATIONS[i][0]);
            out.writeInt(1);
            out.writeUTF(DESTINATION_NAMES[i]);
        }
    }

    /**
     * The next question: 418 [int round, byte auto-answers, byte doubled scores] and 420 [int round,
     * int number, str question, byte n, n x str, byte 0 s to read, byte s to answer, bool false].
     */
    private void question(State st, DataOutputStream out) throws IOException {
        String[] q = QUESTIONS[st.question % QUESTIONS.length];
        st.round++;
        out.writeShort(418);
        out.writeInt(st.round);
        out.writeByte(1);
        out.writeByte(1);
        out.writeShort(420);
        out.writeInt(st.round);
        out.writeInt(st.question);
        out.writeUTF(q[0]);
        out.writeByte(q.length - 2);
        for (int i = 1; i < q.length - 1; i++) {
            out.writeUTF(q[i]);
        }
        out.writeByte(0);
        out.writeByte(ANSWER_SECONDS);
        out.writeBoolean(false);
    }

    /**
     * 419 [int round, byte kind (1 automatic, 2 doubled), int number, byte time left, byte answers
     * (bit 7 - choice)] -> 419 [byte 1 right / 0 wrong, int score, byte rank]: a right answer scores.
     */
    private void answer(State st, DataInputStream in, DataOutputStream out) throws IOException {
        in.readInt();
        byte kind = in.readByte();
        int number = in.readInt();
        in.readByte();
        int mask = in.readByte() & 0xff;
        String[] q = QUESTIONS[number % QUESTIONS.length];
        boolean right = kind == 1 || mask == 1 << 7 - Integer.parseInt(q[q.length - 1]);
        if (right && number == st.question) {
            st.score += kind == 2 ? 2 * RIGHT_SCORE : RIGHT_SCORE;
            st.question++;
        }
        out.writeShort(419);
        out.writeByte(right ? 1 : 0);
        out.writeInt(st.score);
        out.writeByte(rank(st));
    }

    /** The player's place among the quiz scores kept here. */
    private int rank(State st) {
        int rank = 1;
        for (State other : states.values()) {
            if (other.score > st.score) {
                rank++;
            }
        }
        return rank;
    }

    // ---- what other areas keep: gold (Items) and experience (Combat), with the replies that tell the client

    private void gold(StandInServer.Session s, int change, DataOutputStream out) throws IOException {
        srv.items.gold(s, change, out);
    }

    private void experience(StandInServer.Session s, int amount, DataOutputStream out) throws IOException {
        srv.combat.experience(s, out, amount);
    }
}
