package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * A part of the STAND-IN server, not the real one: the world (jobs W1-W5, W9, O2 of group B). It
 * answers from the stand-in's own small tables (its maps and teleport stations) and from what the
 * clients sent:
 * - after each placement, the NPCs and the other players on the player's map (132), the player to
 *   the others there (132), and the world's soft-key menu (730, StandInServer.menu);
 * - a step (133, kept by StandInServer) to the others on the map (133); a step onto a map's exit
 *   tile takes the player to the other map (32); a player who leaves the map or the game is taken
 *   off their maps (132 with type 1);
 * - the map labels of the NPCs (220), which the full and the small map show;
 * - talking to an NPC (120 [int npc id]) with its talk text and menu rows (120, StandInServer.Npc);
 * - the teleport stations of an NPC (77 [int npc id] -> 77) and a teleport (8 [byte 2, int npc id,
 *   byte map]) -> 8 [byte 0, byte 2, long gold] and the new map (32), or 8 [byte -4 level, -3 money].
 */
final class World implements StandInServer.Area {
    static final String NPC_NAME = "Xa phu";
    static final String NPC_TEXT = "Ng\u01b0\u01a1i mu\u00f4\u0301n \u0111i \u0111\u00e2u?";
    static final String STATIONS = "Di\u0323ch tra\u0323m";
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
        "Phi\u0301m m\u00ea\u0300m m\u01a1\u0309 menu, cho\u0323n " + BULLETIN};
    static final short[] GUIDE_MODES = {63, -1};

    private final StandInServer srv;
    private final Set<Integer> guided = new HashSet<Integer>();

    World(StandInServer srv) {
        this.srv = srv;
        StandInServer.Npc n = new StandInServer.Npc();
        n.id = 1;
        n.x = 22;
        n.y = 20;
        n.name = NPC_NAME;
        srv.npcs.add(n.row(13, STATIONS));
        srv.menu.row(518, BULLETIN);
    }

    public boolean message(StandInServer.Session s, int cmd, DataInputStream in, DataOutputStream out) throws IOException {
        if (s.player == null) {
            return false;
        }
        switch (cmd) {
            case 120:
                talk(s, srv.npc(in.readInt()), out);
                return true;
            case 77:
                stations(out);
                return true;
            case 8: // [byte action, ...]: action 2 is the teleport, the others are other areas'
                in.mark(16);
                if (in.readByte() == 2) {
                    return teleport(s, in.readInt(), in.readByte(), out);
                }
                in.reset();
                return false;
            case 518:
                bulletin(out);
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
    }

    /** 625 [bool, byte n, n x (str quest, str hint, byte place, short mode)]: the guide, for a character's first entry only. */
    void guide(StandInServer.Session s, DataOutputStream out) throws IOException {
        out.writeShort(625);
        boolean first = s.player != null && guided.add(s.player.id);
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
            moveTo(s, 1 - i, s.push);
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

    /** 518 -> 518 [byte 1, str text]: the bulletin board names the players in the game. */
    private void bulletin(DataOutputStream out) throws IOException {
        StringBuilder text = new StringBuilder(ONLINE);
        for (StandInServer.Session o : srv.sessions.values()) {
            if (o.player != null) {
                text.append(o.player.name).append(' ');
            }
        }
        out.writeShort(518);
        out.writeByte(1);
        out.writeUTF(text.toString().trim());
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
            p.gold -= MAP_FEES[i];
            out.writeByte(0);
            out.writeByte(2);
            out.writeLong(p.gold);
            moveTo(s, i, out);
        }
        return true;
    }

    /** Puts the player at the entry of map number i and sends the map (32); the client asks its placement (10) next. */
    void moveTo(StandInServer.Session s, int i, DataOutputStream out) throws IOException {
        left(s);
        StandInServer.Player p = s.player;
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
        out.writeShort(Parts.bodyPart(0, 0));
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
