package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A part of the STAND-IN server, not the real one: the world. It
 * answers from the stand-in's own small tables (its maps and teleport stations) and from what the
 * clients sent:
 * - after each placement, the NPCs and the other players on the player's map (132), the player to
 *   the others there (132), and the world's soft-key menu (730, StandInServer.menu); with the placement
 *   after a log-in, the bulletin board (518), where the client reads it, as part of entering;
 * - a step (133, kept by StandInServer) to the others on the map (133); a player who leaves the map or the game is taken
 *   off their maps (132 with type 1);
 * - the map labels of the NPCs (220), which the full and the small map show; a step onto an exit
 *   tile asks (13) whether to go, and the answer (735) takes the player there;
 * - the titles page (423 -> 423, page 116) from the player's state and a title's info (425);
 * - the session panels' pages (BaseScreen: the bank of page 172 moves gold, the others show the
 *   player's state and mark rows), opened from the world's soft-key menu;
 * - talking to an NPC (120 [int npc id]) with its talk text and menu rows (120, StandInServer.Npc),
 *   and its description pages (73 [int npc id] -> 73);
 * - a server list menu of the maps (731 -> 330) whose choice (732) travels there, and a server form
 *   for the player's greeting (733 -> 310) whose answer (734) the bulletin board shows;
 * - the teleport stations of an NPC (77 [int npc id] -> 77) and a teleport (8 [byte 2, int npc id,
 *   byte map]) -> 8 [byte 0, byte 2, long gold] and the new map (32), or 8 [byte -4 level, -3 money];
 * - pathfinding ("T\u00ecm \u0111\u01b0\u1eddng", mode 17, the world menu's own action 17): the NPCs of the map
 *   as its places (9, after each placement); "D\u1eabn \u0111\u01b0\u1eddng" (8 [byte 1, short, int npc id])
 *   walks the player beside the NPC (133), "D\u1ecbch chuy\u1ec3n" (8 [byte 5, ...]) needs a teleport pill
 *   the stand-in's bags never hold (8 [byte -2]).
 */
final class World implements StandInServer.Area {
    static final String NPC_NAME = "Xa phu";
    static final String NPC_TEXT = "Ng\u01b0\u01a1i mu\u00f4\u0301n \u0111i \u0111\u00e2u?";
    static final String STATIONS = "Di\u0323ch tra\u0323m";
    static final String ABOUT = "Gi\u01a1\u0301i thi\u00ea\u0323u";
    // The session panels (BaseScreen) whose pages the stand-in builds: the bank of page 172 (row
    // 122, openPage122) and, for the others, the player's state; a choice marks a row.
    static final int BANK_ROW = 122, INFO_ROW = 116, BANK_STEP = 100;
    static final int[] PANELS = {453, 456, 550, 551, 552, 553, 554, 555, 556, 557, 558, 559, 561, 563, 564, 565, 566, 567,
        607, 608, 610, 611, 612, 613, 633, 635, 636, 637, 638, 639};
    static final String BANK = "Ng\u00e2n kh\u00f4\u0301", INFO = "Th\u00f4ng tin", CARRIED = "Va\u0300ng mang theo: ",
        KEPT = "Va\u0300ng g\u01b0\u0309i: ", DEPOSIT = "G\u01b0\u0309i " + BANK_STEP, WITHDRAW = "Ru\u0301t " + BANK_STEP,
        MARK = "\u0110a\u0301nh d\u00e2\u0301u", NO_GOLD = "Kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n!";
    static final String GO_TO = "\u0110i \u0111\u00ea\u0301n ";
    static final String FIND_WAY = "Ti\u0300m \u0111\u01b0\u01a1\u0300ng";
    // The stand-in's titles (423, page 116): name, how it is earned (its info, 425), grade.
    static final String TITLES = "Danh hi\u00ea\u0323u", NOT_EARNED = "Ch\u01b0a \u0111a\u0323t danh hi\u00ea\u0323u na\u0300y";
    static final String[] TITLE_NAMES = {"T\u00e2n thu\u0309", "L\u01b0\u0303 kha\u0301ch", "Phu\u0301 h\u00f4\u0323"};
    static final String[] TITLE_INFO = {"M\u01a1\u0301i va\u0300o tro\u0300 ch\u01a1i", "\u0110a\u0303 \u0111\u00ea\u0301n " + "R\u01b0\u0300ng tru\u0301c",
        "Co\u0301 t\u01b0\u0300 1000 va\u0300ng"};
    static final int EXIT_QUESTION = 1, ANSWER = 735;
    // Rows whose action (above 132) the client sends as it is (GameScreen.handleEvent): ids of our own.
    static final int TRAVEL = 731, TRAVEL_CHOICE = 732, GREETING = 733, GREETING_FORM = 734;
    static final String TRAVEL_LABEL = "\u0110i nhanh", TRAVEL_CAPTION = "\u0110i \u0111\u00e2u?";
    static final String GREETING_LABEL = "L\u01a1\u0300i cha\u0300o", SHOWN = "Hi\u00ea\u0323n tr\u00ean ba\u0309ng", YES = "Co\u0301", NO = "Kh\u00f4ng";
    static final String OK = "Xa\u0301c nh\u00e2\u0323n", BACK = "Tr\u01a1\u0309 v\u00ea\u0300", CANCEL = "Huy\u0309";
    static final String BULLETIN = "Ba\u0309ng c\u00f4ng ca\u0301o";
    static final String ONLINE = "\u0110ang trong tro\u0300 ch\u01a1i: ";
    // The stand-in's maps: id, name, level needed and teleport fee, where a player arrives, and the
    // exit tile that leads to the other map.
    static final short[] MAPS = {1, 2};
    static final String[] MAP_NAMES = {StandInServer.MAP_NAME, "R\u01b0\u0300ng tru\u0301c"};
    static final short[] MAP_LEVELS = {1, 1};
    static final int[] MAP_FEES = {0, 200};
    static final short[][] MAP_ENTRIES = {{StandInServer.START_X, StandInServer.START_Y}, {10, 10}};
    static final short[][] MAP_EXITS = {{12, 20}, {9, 10}};

    // The guide a new character gets (625, Settings.load): per step the hint and the menu mode that
    // ends it (opened by the user as the hint says).
    static final String[] GUIDE_HINTS = {
        "B\u00e2\u0301m 0 cho\u0323n " + NPC_NAME + ", b\u00e2\u0301m gi\u01b0\u0303a \u0111\u00ea\u0309 no\u0301i chuy\u00ea\u0323n, cho\u0323n " + STATIONS,
        "Phi\u0301m m\u00ea\u0300m m\u01a1\u0309 menu, cho\u0323n " + BANK};
    static final short[] GUIDE_MODES = {63, -1};

    private final StandInServer srv;
    private final Set<Integer> guided = new HashSet<Integer>();
    /** The players who have been on the second map (title 2). */
    private final Set<Integer> travelled = new HashSet<Integer>();
    /** Gold a player keeps in the bank panel, and the rows a player marked in each other panel (command << 8 | row). */
    private final Map<Integer, Integer> banked = new HashMap<Integer, Integer>();
    private final Map<Integer, Set<Integer>> marks = new HashMap<Integer, Set<Integer>>();
    /** A player's greeting (form 734) and whether the bulletin board shows it. */
    private final Map<Integer, String> greetings = new HashMap<Integer, String>();
    /** The sessions logged in (625) with a character that is not new: the bulletin board comes with their next placement. */
    private final Set<StandInServer.Session> boardDue = new HashSet<StandInServer.Session>();

    World(StandInServer srv) {
        this.srv = srv;
        srv.npc(1, 22, 20, NPC_NAME).row(13, STATIONS).row(7, ABOUT).row(TRAVEL, TRAVEL_LABEL).row(GREETING, GREETING_LABEL);
        srv.menu.row(BANK_ROW, BANK).row(INFO_ROW, INFO).row(423, TITLES).row(17, FIND_WAY);
    }

    public boolean message(StandInServer.Session s, int cmd, DataInputStream in, DataOutputStream out) throws IOException {
        if (s.player == null) {
            return false;
        }
        for (int panel : PANELS) {
            if (panel == cmd) {
                panel(s, cmd, in.readInt(), in.readByte(), out);
                return true;
            }
        }
        switch (cmd) {
            case ANSWER: // [byte kind, int map, int extra, byte answer]: the exit's question
                if (in.readByte() == EXIT_QUESTION) {
                    int i = indexOf(in.readInt());
                    in.readInt();
                    if (in.readByte() == 1 && i >= 0) {
                        moveTo(s, i, out);
                    }
                }
                return true;
            case 120:
                talk(s, srv.npc(in.readInt()), out);
                return true;
            case 423: // [byte page] (or [int 0] from the world menu's row)
                titles(s.player, out);
                return true;
            case 425: { // [int title, byte page] -> [str]: how the title is earned
                int t = in.readInt() - 1;
                out.writeShort(425);
                out.writeUTF(t >= 0 && t < TITLE_INFO.length ? TITLE_NAMES[t] + ": " + TITLE_INFO[t] : NOT_EARNED);
                return true;
            }

            case 77:
                stations(out);
                return true;
            case 73:
                about(srv.npc(in.readInt()), out);
                return true;
            case 8: { // [byte action, ...]: action 2 is the teleport, 1 and 5 pathfinding, the others are other areas'
                in.mark(16);
                byte action = in.readByte();
                if (action == 2) {
                    return teleport(s, in.readInt(), in.readByte(), out);
                } else if (action == 1 || action == 5) {
                    in.readShort();
                    findWay(s.player, action, srv.npc(in.readInt()), out);
                    return true;
                }
                in.reset();
                return false;
            }
            case TRAVEL:
                travelList(out);
                return true;
            case TRAVEL_CHOICE: // [bool confirmed, byte row, byte n, n bytes]
                if (in.readBoolean()) {
                    int i = in.readByte();
                    teleport(s, 0, i >= 0 && i < MAPS.length ? (byte) MAPS[i] : -1, out);
                }
                return true;
            case GREETING:
                greetingForm(s.player, out);
                return true;
            case GREETING_FORM:
                greetingAnswer(s.player, in, out);
                return true;
            default:
                return false;
        }
    }

    public void entered(StandInServer.Session s, DataOutputStream out) throws IOException {
        for (StandInServer.Npc n : srv.npcs) {
            if (n.map == s.player.map) {
                writeNpc(out, n);
                writeLabel(out, n);
            }
        }
        for (StandInServer.Session o : srv.others(s, s.player.map)) {
            writePlayer(out, o.player);
            writePlayer(o.push, s.player);
        }
        writeMenu(out, srv.menu);
        writePlaces(out, s.player.map);
        if (boardDue.remove(s)) {
            bulletin(out);
        }
    }

    /**
     * 9 [byte 0 = added, byte n, n x (int id, str name, short x, short y, byte 0 statuses, byte 0)]:
     * the places of pathfinding (mode 17), the map's NPCs; the client drops them at each map change.
     */
    private void writePlaces(DataOutputStream out, short map) throws IOException {
        int n = 0;
        for (StandInServer.Npc npc : srv.npcs) {
            n += npc.map == map ? 1 : 0;
        }
        out.writeShort(9);
        out.writeByte(0);
        out.writeByte(n);
        for (StandInServer.Npc npc : srv.npcs) {
            if (npc.map == map) {
                out.writeInt(npc.id);
                out.writeUTF(npc.name);
                out.writeShort(npc.x);
                out.writeShort(npc.y);
                out.writeByte(0);
                out.writeByte(0);
            }
        }
    }

    /**
     * Pathfinding to an NPC of the player's map: "D\u1eabn \u0111\u01b0\u1eddng" (1) walks him to the tile below it,
     * 133 [int id, short 3 << 12 | x, short 1 << 12 | y, byte 0, 3 bytes], then 8 [byte 0, byte 1]; the
     * teleport (5) needs a pill: 8 [byte -2]; an NPC not on the map: 8 [byte -1].
     */
    private static void findWay(StandInServer.Player p, byte action, StandInServer.Npc n, DataOutputStream out) throws IOException {
        if (n == null || n.map != p.map || action == 5) {
            out.writeShort(8);
            out.writeByte(n == null || n.map != p.map ? -1 : -2);
            return;
        }
        p.x = n.x;
        p.y = (short) (n.y + 1);
        out.writeShort(133);
        out.writeInt(p.id);
        out.writeShort(3 << 12 | p.x);
        out.writeShort(1 << 12 | p.y);
        out.writeInt(0);
        out.writeShort(8);
        out.writeByte(0);
        out.writeByte(action);
    }

    /** 625 [bool, byte n, n x (str quest, str hint, byte place, short mode)]: the guide, for a character's first entry only. */
    void guide(StandInServer.Session s, DataOutputStream out) throws IOException {
        out.writeShort(625);
        boolean first = s.player != null && guided.add(s.player.id);
        if (s.player != null && !first) {
            boardDue.add(s); // (a new character's intro holds the keys: a box under it could not be closed)
        }
        out.writeBoolean(first);
        if (first) {
            out.writeByte(GUIDE_HINTS.length);
            for (int i = 0; i < GUIDE_HINTS.length; i++) {
                out.writeUTF("");
                out.writeUTF(GUIDE_HINTS[i]);
                out.writeByte(0);
                out.writeShort(GUIDE_MODES[i]);
            }
        }
    }

    /** A step the stand-in has kept (133): the others on the map see it. */
    void moved(StandInServer.Session s) throws IOException {
        if (s.player == null) {
            return;
        }
        for (StandInServer.Session o : srv.others(s, s.player.map)) {
            o.push.writeShort(133);
            o.push.writeInt(s.player.id);
            o.push.writeShort(3 << 12 | s.player.x);
            o.push.writeShort(s.player.y); // state 0: walking
            o.push.writeByte(0);
        }
        int i = indexOf(s.player.map);
        if (i >= 0 && s.player.x == MAP_EXITS[i][0] && s.player.y == MAP_EXITS[i][1]) {
            // 13 [byte kind, str text, int id, int extra, byte status]: the server's question; OK
            // answers (735) with the status 1, back with 2.
            s.push.writeShort(13);
            s.push.writeByte(EXIT_QUESTION);
            s.push.writeUTF(GO_TO + MAP_NAMES[1 - i] + "?");
            s.push.writeInt(MAPS[1 - i]);
            s.push.writeInt(0);
            s.push.writeByte(1);
        }
    }

    /** The player leaves its map (map change, log out): 132 [int id, byte 3, byte 0, byte 1 = gone] to the others there. */
    void left(StandInServer.Session s) throws IOException {
        if (s.player == null) {
            return;
        }
        for (StandInServer.Session o : srv.others(s, s.player.map)) {
            o.push.writeShort(132);
            o.push.writeInt(s.player.id);
            o.push.writeByte(3);
            o.push.writeByte(0);
            o.push.writeByte(1);
        }
    }

    /** 120 [str text, 5 quest groups (Quests), short n, n x (byte group, short action, str label)]. */
    private void talk(StandInServer.Session s, StandInServer.Npc n, DataOutputStream out) throws IOException {
        out.writeShort(120);
        out.writeUTF(n == null ? "" : n.name + ": " + NPC_TEXT);
        srv.quests.writeGroups(s, n == null ? 0 : n.id, out);
        writeRows(out, n, true);
    }

    private static void writeRows(DataOutputStream out, StandInServer.Npc n, boolean group) throws IOException {
        int rows = n == null ? 0 : n.actions.size();
        if (group) {
            out.writeShort(rows);
        } else {
            out.writeByte(rows);
        }
        for (int i = 0; i < rows; i++) {
            if (group) {
                out.writeByte(0);
            }
            out.writeShort(n.actions.get(i));
            out.writeUTF(n.labels.get(i));
        }
    }

    /** 730 [byte n, n x (short action, str label)]: the world's soft-key menu (GameSession.readWorldMenu). */
    private static void writeMenu(DataOutputStream out, StandInServer.Npc menu) throws IOException {
        out.writeShort(730);
        writeRows(out, menu, false);
    }

    /**
     * 518 [byte 1, str text]: the bulletin board names the players in the game, with their greetings.
     * The client takes it only between the log-in (7) and the world's first frame, where a notice
     * waiting is given the keys until "\u0110o\u0301ng" (GameSession.handleDeliveryResult, debugMode).
     */
    private void bulletin(DataOutputStream out) throws IOException {
        StringBuilder text = new StringBuilder(ONLINE);
        for (StandInServer.Session o : srv.sessions.values()) {
            if (o.player != null) {
                String greeting = greetings.get(o.player.id);
                text.append(o.player.name).append(greeting == null ? " " : " (" + greeting + ") ");
            }
        }
        out.writeShort(518);
        out.writeByte(1);
        out.writeUTF(text.toString().trim());
    }

    /** 73 [byte 0, byte n, n x (str title, str text)]: the NPC's description pages (page 57), one per row of its menu. */
    private static void about(StandInServer.Npc n, DataOutputStream out) throws IOException {
        out.writeShort(73);
        out.writeByte(n == null ? 1 : 0);
        if (n != null) {
            out.writeByte(n.actions.size());
            for (String label : n.labels) {
                out.writeUTF(label);
                out.writeUTF(n.name + ": " + label);
            }
        }
    }

    /**
     * 330: a list menu of the maps [bool, str caption, byte n, n str, byte key flags, str confirm, str
     * back, short message id, byte m, m bytes, int time]; confirm closes it, sends the row and waits
     * (flags 0x10, 4, 1), back closes it (0x20).
     */
    private static void travelList(DataOutputStream out) throws IOException {
        out.writeShort(330);
        out.writeBoolean(true);
        out.writeUTF(TRAVEL_CAPTION);
        out.writeByte(MAPS.length);
        for (String name : MAP_NAMES) {
            out.writeUTF(name);
        }
        out.writeByte(0x10 | 4 | 1 | 0x20);
        out.writeUTF(OK);
        out.writeUTF(BACK);
        out.writeShort(TRAVEL_CHOICE);
        out.writeByte(0);
        out.writeInt(0);
    }

    /**
     * 310: a form [bool, str title, short request id, byte flags, str ok, str cancel, byte n, elements,
     * byte m, m bytes, int time]: a label, the greeting's text field (key 1) and whether the bulletin
     * shows it (key 2); OK sends and waits (flags 4, 1), Cancel sends (8).
     */
    private void greetingForm(StandInServer.Player p, DataOutputStream out) throws IOException {
        String greeting = greetings.get(p.id);
        out.writeShort(310);
        out.writeBoolean(true);
        out.writeUTF(GREETING_LABEL);
        out.writeShort(GREETING_FORM);
        out.writeByte(4 | 1 | 8);
        out.writeUTF(OK);
        out.writeUTF(CANCEL);
        out.writeByte(3);
        out.writeByte(0);
        out.writeUTF(BULLETIN);
        out.writeByte(3);
        out.writeInt(1);
        out.writeUTF(GREETING_LABEL);
        out.writeInt(0); // any text
        out.writeUTF(greeting == null ? "" : greeting);
        out.writeByte(20);
        out.writeByte(2);
        out.writeInt(2);
        out.writeUTF(SHOWN);
        out.writeByte(2);
        out.writeUTF(YES);
        out.writeUTF(NO);
        out.writeByte(0);
        out.writeInt(0);
    }

    /** 734 [byte ok, byte n, n x (byte type, int key, value), ...]: OK keeps the greeting (shown unless key 2 says no) -> 45 [byte 0, str]; Cancel changes nothing. */
    private void greetingAnswer(StandInServer.Player p, DataInputStream in, DataOutputStream out) throws IOException {
        if (in.readByte() != 1) {
            return;
        }
        String text = null;
        boolean shown = true;
        for (int n = in.readByte(); n > 0; n--) {
            byte type = in.readByte();
            int key = in.readInt();
            if (type == 3) {
                text = in.readUTF();
            } else if (type == 2) {
                shown = in.readInt() == 0;
            } else {
                for (int k = in.readInt(); k > 0; k--) {
                    in.readInt();
                }
            }
        }
        if (text != null && shown) {
            greetings.put(p.id, text);
        } else {
            greetings.remove(p.id);
        }
        out.writeShort(45);
        out.writeByte(0);
        out.writeUTF(StandInServer.DONE);
    }

    /**
     * A session panel's request [int row (-1: open), byte option, bool confirmed] -> the same command
     * with a page [byte 0, byte page 0, str title, short n, n rows, byte m, m options] (BaseScreen),
     * or [byte 1, str message]. The bank (612, 613) moves gold between the player and the bank;
     * the other panels list the player's state and mark the chosen row.
     */
    private void panel(StandInServer.Session s, int cmd, int row, byte option, DataOutputStream out) throws IOException {
        StandInServer.Player p = s.player;
        boolean bank = cmd == 612 || cmd == 613;
        if (bank && row >= 0) {
            int kept = banked.containsKey(p.id) ? banked.get(p.id) : 0;
            int change = option == 0 ? -BANK_STEP : BANK_STEP;
            if (option == 0 ? p.gold < BANK_STEP : kept < BANK_STEP) {
                out.writeShort(cmd);
                out.writeByte(1);
                out.writeUTF(NO_GOLD);
                return;
            }
            banked.put(p.id, kept - change);
            srv.items.gold(s, change, out);
        }
        String[] rows;
        if (bank) {
            rows = new String[] {CARRIED + p.gold, KEPT + (banked.containsKey(p.id) ? banked.get(p.id) : 0)};
        } else {
            rows = new String[] {p.name, "C\u00e2\u0301p " + p.level, CARRIED + p.gold, MAP_NAMES[Math.max(0, indexOf(p.map))] + " (" + p.x + ", " + p.y + ")"};
            Set<Integer> marked = marks.get(p.id);
            if (marked == null) {
                marks.put(p.id, marked = new HashSet<Integer>());
            }
            if (row >= 0 && !marked.remove(cmd << 8 | row)) {
                marked.add(cmd << 8 | row);
            }
            for (int r = 0; r < rows.length; r++) {
                rows[r] = (marked.contains(cmd << 8 | r) ? "* " : "") + rows[r];
            }
        }
        String[] options = bank ? new String[] {DEPOSIT, WITHDRAW} : new String[] {MARK};
        out.writeShort(cmd);
        out.writeByte(0);
        out.writeByte(0);
        out.writeUTF(bank ? BANK : INFO);
        out.writeShort(rows.length);
        for (String r : rows) {
            out.writeUTF(r);
        }
        out.writeByte(options.length);
        for (String o : options) {
            out.writeUTF(o);
        }
    }

    boolean earned(StandInServer.Player p, int t) {
        return t == 0 || t == 1 && travelled.contains(p.id) || t == 2 && p.gold >= 1000;
    }

    /** 423 [int 0, byte n, byte page 0, byte pages 1, byte -1 (none worn), n x (int id, str name, byte grade), id -1 for a title not earned]. */
    private void titles(StandInServer.Player p, DataOutputStream out) throws IOException {
        out.writeShort(423);
        out.writeInt(0);
        out.writeByte(TITLE_NAMES.length);
        out.writeByte(0);
        out.writeByte(1);
        out.writeByte(-1);
        for (int t = 0; t < TITLE_NAMES.length; t++) {
            if (earned(p, t)) {
                out.writeInt(t + 1);
                out.writeUTF(TITLE_NAMES[t]);
                out.writeByte(t);
            } else {
                out.writeInt(-1);
            }
        }
    }

    /** 77 [byte n, n x (byte map, str name, int fee, short level)] (GameSession.readFieldTable, page 63). */
    private static void stations(DataOutputStream out) throws IOException {
        out.writeShort(77);
        out.writeByte(MAPS.length);
        for (int i = 0; i < MAPS.length; i++) {
            out.writeByte(MAPS[i]);
            out.writeUTF(MAP_NAMES[i]);
            out.writeInt(MAP_FEES[i]);
            out.writeShort(MAP_LEVELS[i]);
        }
    }

    private boolean teleport(StandInServer.Session s, int npc, byte map, DataOutputStream out) throws IOException {
        int i = indexOf(map);
        StandInServer.Player p = s.player;
        out.writeShort(8);
        if (i < 0 || MAPS[i] == p.map) {
            out.writeByte(-8); // the destination is not valid
        } else if (p.level < MAP_LEVELS[i]) {
            out.writeByte(-4);
        } else if (p.gold < MAP_FEES[i]) {
            out.writeByte(-3);
        } else {
            out.writeByte(0);
            out.writeByte(2);
            out.writeLong(p.gold - MAP_FEES[i]);
            srv.items.gold(s, -MAP_FEES[i], out);
            moveTo(s, i, out);
        }
        return true;
    }

    /** Puts the player at the entry of map number i and sends the map (32); the client asks its placement (10) next. */
    void moveTo(StandInServer.Session s, int i, DataOutputStream out) throws IOException {
        left(s);
        StandInServer.Player p = s.player;
        if (i == 1) {
            travelled.add(p.id);
        }
        p.map = MAPS[i];
        p.x = MAP_ENTRIES[i][0];
        p.y = MAP_ENTRIES[i][1];
        out.writeShort(32);
        out.writeByte(1);
        out.writeShort(p.map);
        out.writeUTF("");
        out.writeByte(0);
        out.writeUTF(MAP_NAMES[i]);
        out.writeShort(0);
    }

    private static int indexOf(int map) {
        for (int i = 0; i < MAPS.length; i++) {
            if (MAPS[i] == map) {
                return i;
            }
        }
        return -1;
    }

    /** 132 of an NPC (kind 2): place, hp, its record [byte type, menu option 1] and its body. */
    private static void writeNpc(DataOutputStream out, StandInServer.Npc n) throws IOException {
        out.writeShort(132);
        out.writeInt(n.id);
        out.writeByte(2);
        out.writeByte(1); // already there (0 would play the spawn effect)
        out.writeByte(0); // present
        out.writeShort(n.x);
        out.writeShort(n.y);
        out.writeByte(0); // tier
        out.writeByte(0); // state
        out.writeInt(100); // hp, max hp, speed
        out.writeInt(100);
        out.writeShort(0);
        out.writeByte(0);
        out.writeByte(2); // record: npc type, one menu option (talk)
        out.writeByte(1);
        out.writeByte(1);
        out.writeByte(0); // not elite
        out.writeShort(0); // speed
        out.writeShort(1); // level
        out.writeShort(Combat.FIRST_BODY + 1); // the stand-in draws it as a plain block (Combat.sprite)
    }

    /** 220 [int id, byte 2, byte x, byte y, byte state, byte n, n bytes]: the NPC's map label with its record. */
    private static void writeLabel(DataOutputStream out, StandInServer.Npc n) throws IOException {
        out.writeShort(220);
        out.writeInt(n.id);
        out.writeByte(2);
        out.writeByte(n.x);
        out.writeByte(n.y);
        out.writeByte(0);
        out.writeByte(2);
        out.writeByte(1);
        out.writeByte(1);
    }

    /** 132 of another player (kind 3): place, hp, class, faction 0, no guild, level, body, no worn levels, no title, no mount. */
    private static void writePlayer(DataOutputStream out, StandInServer.Player p) throws IOException {
        out.writeShort(132);
        out.writeInt(p.id);
        out.writeByte(3);
        out.writeByte(1);
        out.writeByte(0);
        out.writeShort(p.x);
        out.writeShort(p.y);
        out.writeByte(0); // state
        out.writeInt(p.hp);
        out.writeInt(p.hp);
        out.writeShort(0);
        out.writeByte(p.sect);
        out.writeByte(0); // faction
        out.writeUTF("");
        out.writeShort(0);
        out.writeShort(p.level);
        out.writeShort(Parts.bodyPart(p.sect, p.gender));
        out.writeByte(0); // form
        out.writeByte(0); // rank
        out.writeByte(0); // worn item levels
        out.writeByte(0); // no title
        out.writeInt(-1); // no mount
    }
}
