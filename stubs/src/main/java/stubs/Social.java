package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StandInServer.Player;
import stubs.StandInServer.Session;

/**
 * A part of the STAND-IN server, NOT the real one: the jobs between players. It answers
 * - chat (160): a line goes to the players its channel reaches, with the sender's name, but not
 *   to a player who has the sender on the blacklist; a whisper to a player not in the world is
 *   refused with the client's own text (5);
 * - friends: the list (46, or the world menu's 800), add and delete (48), the added player is
 *   asked to add back (491), a friend entering the world is told to the others (492);
 * - blacklist (49, or 801; 50) and enemies (51, or 802; 52: the question after a player killed
 *   this one, delete, clear);
 * - the world menu's rows for the friend list, the blacklist and the enemy list (800-802) (the team
 *   panel's function hotkey 11 is key 4 of the bar that Combat keeps);
 * - the team: invite (58), accept or refuse (63), the members (64) and their hp (65), inspect a
 *   player (54), lead (57), kick and leave (59), disband (60), raid (344);
 * - riding together (634 ask or invite, 627 accept, 634 refuse, 628 end): the passenger moves with the
 *   driver's steps (133 to the passenger, forced, and to the others on the map) until it ends;
 * - contact GM (570): the line lands in the stand-in's GM box and the GM's answer comes back as
 *   a whisper.
 * Its state (lists, teams, GM box) is per player and in memory only.
 */
final class Social implements StandInServer.Area {
    // Texts the client itself shows for these cases.
    static final String OFFLINE = "\u0110\u00f4\u0301i ph\u01b0\u01a1ng kh\u00f4ng online";
    static final String NO_PLAYER = "Nh\u00e2n v\u00e2\u0323t kh\u00f4ng t\u00f4\u0300n ta\u0323i";
    // The world menu's rows (the client's own page titles).
    static final String FRIENDS = "Danh sa\u0301ch ba\u0323n", BLACKLIST = "Danh sa\u0301ch \u0111en", ENEMIES = "Ke\u0309 thu\u0300";
    // The stand-in's own texts.
    static final String GM = "GM";
    static final String GM_GOT = "GM \u0111a\u0303 nh\u00e2\u0323n tin";
    static final String GM_ANSWER = "GM \u0111a\u0303 \u0111o\u0323c: ";
    static final String CAME_ONLINE = " \u0111a\u0303 online";
    static final String IN_TEAM = " \u0111a\u0303 co\u0301 \u0111\u00f4\u0323i";
    static final String RIDE_REFUSED = " kh\u00f4ng \u0111\u00f4\u0300ng y\u0301 c\u01b0\u01a1\u0303i chung";
    static final String NOT_LEADER = "Chi\u0309 \u0111\u00f4\u0323i tr\u01b0\u01a1\u0309ng \u0111\u01b0\u01a1\u0323c la\u0300m";
    // The client's sect names (Actions.schoolNames), for the enemy list.
    static final String[] SECTS = {"Thi\u1ebfu L\u00e2m", "V\u00f5 \u0110ang", "Nga My", "C\u00e1i Bang", "\u0110\u01b0\u1eddng M\u00f4n", "Minh Gi\u00e1o"};
    // The speakers a line on channel 6 takes (the form's "Chọn loa": the small one when ticked), items of
    // the stand-in's table (in bag 3, beside the quest items) that a new character gets a few of.
    static final int SMALL_SPEAKER = 20, BIG_SPEAKER = 21, SPEAKERS_GIVEN = 3;
    static final String NO_SPEAKER = "Kh\u00f4ng co\u0301 ";
    static final int MAX_LIST = 30, MAX_TEAM = 5, MAX_RAID = 10, PAGE = 10;

    /** A team: its members in order (ids), the leader, and whether it is a raid. */
    static final class Team {
        final List<Integer> members = new ArrayList<Integer>();
        int leader;
        boolean raid;
    }

    private final StandInServer srv;
    final Map<Integer, List<Integer>> friends = new HashMap<Integer, List<Integer>>();
    final Map<Integer, List<Integer>> blacklist = new HashMap<Integer, List<Integer>>();
    final Map<Integer, List<Integer>> enemies = new HashMap<Integer, List<Integer>>();
    final Map<Integer, Team> teams = new HashMap<Integer, Team>();
    /** Who last killed the player (asked to become an enemy, 52). */
    final Map<Integer, Integer> killers = new HashMap<Integer, Integer>();
    /** Riding together: each rider's partner, both ways, and the drivers. */
    final Map<Integer, Integer> riders = new HashMap<Integer, Integer>();
    final java.util.Set<Integer> drivers = new java.util.HashSet<Integer>();
    /** The players given their speakers. */
    final java.util.Set<Integer> speakersGiven = new java.util.HashSet<Integer>();
    /** What players wrote to the GM (contact GM), oldest first: "name: text". */
    final List<String> gmBox = new ArrayList<String>();

    Social(StandInServer srv) {
        this.srv = srv;
        srv.items.kind(SMALL_SPEAKER, "Loa nho\u0309", 3, 0, 1);
        srv.items.kind(BIG_SPEAKER, "Loa l\u01a1\u0301n", 3, 1, 1);
        srv.menu.row(800, FRIENDS).row(801, BLACKLIST).row(802, ENEMIES);
    }

    public boolean message(Session s, int cmd, DataInputStream in, DataOutputStream out) throws IOException {
        if (s.player == null) {
            return false;
        }
        switch (cmd) {
            case 160: chat(s, in, out); return true;
            case 570: contactGm(s, in, out); return true;
            case 800:
            case 46: friendList(s, cmd == 46 ? in : null, out); return true;
            case 48: friend(s, in, out); return true;
            case 801:
            case 49: blackList(s, out); return true;
            case 50: blacklist(s, in, out); return true;
            case 802:
            case 51: enemyList(s, cmd == 51 ? in : null, out); return true;
            case 52: enemy(s, in, out); return true;
            case 58: invite(s, in, out); return true;
            case 63: answerInvite(s, in, out); return true;
            case 54: inspect(in, out); return true;
            case 57: lead(s, in, out); return true;
            case 59: leave(s, in, out); return true;
            case 60: disband(s, out); return true;
            case 344: raid(s, out); return true;
            case 634: askRide(s, in, out); return true;
            case 627: acceptRide(s, in, out); return true;
            case 628: endRide(s, out); return true;
            default: return false;
        }
    }

    /** A player entered the world: the friends who have them on their list and are in the world hear of it (492). */
    public void entered(Session s, DataOutputStream out) throws IOException {
        for (Session o : srv.sessions.values()) {
            if (o != s && o.player != null && list(friends, o.player.id).contains(s.player.id)) {
                o.push.writeShort(492);
                o.push.writeUTF(s.player.name + CAME_ONLINE);
            }
        }
        Team t = teams.get(s.player.id);
        if (t != null) {
            writeTeam(out, t);
        }
        if (speakersGiven.add(s.player.id)) {
            srv.items.give(s, SMALL_SPEAKER, SPEAKERS_GIVEN, out);
            srv.items.give(s, BIG_SPEAKER, SPEAKERS_GIVEN, out);
        }
    }

    // ---- chat

    /**
     * 160 [byte channel, byte role, str text; channel 1: str target, int; 5: byte, int; 6: int speaker]:
     * the line goes as 160 to everyone the channel reaches, the sender included: 0 world and 6 speaker
     * all players, 1 whisper the target, 2 the team, 3 the family and 4 the guild (Guild's), 5 the sender's
     * map. A player who has the sender on the blacklist gets nothing. A whisper to a player not in the
     * world: 5 [0, text].
     */
    private void chat(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        int channel = in.readByte();
        int role = in.readByte();
        String text = in.readUTF();
        Player from = s.player;
        List<Session> to = new ArrayList<Session>();
        if (channel == 1) {
            Session target = byName(in.readUTF());
            if (target == null) {
                out.writeShort(5);
                out.writeByte(0);
                out.writeUTF(OFFLINE);
                return;
            }
            to.add(target);
        } else if (channel == 6) {
            int speaker = in.readInt() == 1 ? SMALL_SPEAKER : BIG_SPEAKER;
            if (!srv.items.take(s, speaker, 1, out)) {
                out.writeShort(5);
                out.writeByte(0);
                out.writeUTF(NO_SPEAKER + srv.items.kinds.get(speaker).name);
                return;
            }
        }
        if (channel == 0 || channel == 6) {
            for (Session o : srv.sessions.values()) {
                if (o != s && o.player != null) {
                    to.add(o);
                }
            }
        } else if (channel == 5) {
            to.addAll(srv.others(s, from.map));
        } else if (channel == 2 && teams.get(from.id) != null) {
            for (int id : teams.get(from.id).members) {
                Session o = srv.sessionOf(id);
                if (o != null && o != s) {
                    to.add(o);
                }
            }
        } else if (channel == 3 || channel == 4) {
            for (int id : srv.guild.members(from.id, channel == 4)) {
                Session o = srv.sessionOf(id);
                if (o != null && o != s) {
                    to.add(o);
                }
            }
        }
        List<Items.Item> links = links(from, text);
        for (Session o : to) {
            if (!list(blacklist, o.player.id).contains(from.id)) {
                line(o.push, channel, role, from.id, from.name, text, links);
            }
        }
        line(out, channel, role, from.id, from.name, text, links);
    }

    /**
     * The items a line shows (the chat form's links): "/bag" + bag number (1 equipment .. 5 gems) + two-digit
     * slot number, "/eq" + two-digit worn slot number, each an item the sender holds there.
     */
    private List<Items.Item> links(Player from, String text) {
        List<Items.Item> items = new ArrayList<Items.Item>();
        Items.Bags b = srv.items.of(from);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/bag([1-5])(\\d\\d)|/eq(\\d\\d)").matcher(text);
        while (m.find()) {
            Items.Item[] where = m.group(1) != null ? b.bag[Integer.parseInt(m.group(1)) - 1] : b.worn;
            int slot = Integer.parseInt(m.group(1) != null ? m.group(2) : m.group(3)) - 1;
            if (slot >= 0 && slot < where.length && where[slot] != null && !items.contains(where[slot])) {
                items.add(where[slot]);
            }
        }
        return items;
    }

    static void line(DataOutputStream out, int channel, int role, int senderId, String name, String text) throws IOException {
        line(out, channel, role, senderId, name, text, new ArrayList<Items.Item>());
    }

    /**
     * One chat line (GameSession.readMessage): header (channel), byte role, int sender, long time, str name, str text,
     * byte n, no attachment, n x (int id, byte 0, item record), int style.
     */
    static void line(DataOutputStream out, int channel, int role, int senderId, String name, String text, List<Items.Item> items) throws IOException {
        out.writeShort(160);
        out.writeByte(channel);
        out.writeByte(role);
        out.writeInt(senderId);
        out.writeLong(System.currentTimeMillis());
        out.writeUTF(name);
        out.writeUTF(text);
        out.writeByte(items.size());
        out.writeByte(0);
        for (Items.Item it : items) {
            out.writeInt(it.uid);
            out.writeByte(0);
            Items.writeItem(out, it);
        }
        out.writeInt(0);
    }

    // ---- contact GM

    /** 570 [str receiver "GM", str text] -> 570 [str]: the line lands in the GM box; the GM's answer follows as a whisper (160, channel 1). */
    private void contactGm(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        in.readUTF();
        String text = in.readUTF();
        gmBox.add(s.player.name + ": " + text);
        out.writeShort(570);
        out.writeUTF(GM_GOT);
        line(out, 1, 0, 0, GM, GM_ANSWER + text);
    }

    // ---- friends

    /**
     * 46 [byte page, byte size] (or 800 from the world menu: page 0) -> 46 [byte n, byte pages,
     * n x (int id, str name, byte kind 0 friend, byte rank, byte grade 1 in the world / 0 not)]: the client opens mode 13.
     */
    private void friendList(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        int page = in == null ? 0 : in.readByte();
        int size = in == null ? PAGE : in.readByte();
        List<Integer> ids = page(list(friends, s.player.id), page, size);
        out.writeShort(46);
        out.writeByte(ids.size());
        out.writeByte(pages(list(friends, s.player.id).size(), size));
        for (int id : ids) {
            Player p = srv.players.get(id);
            out.writeInt(id);
            out.writeUTF(p.name);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(online(id) ? 1 : 0);
        }
    }

    /**
     * 48 [bool delete, str name] -> 48 [byte 0, byte 0 added / 1 deleted, int id, str name, byte kind, byte rank, byte grade]
     * or 48 [byte -1 already, -2 no such player, -3 list full, -4 on the blacklist, -5 oneself, -6 an enemy].
     * The added player, if in the world and without this one on their list, is asked to add back (491 [str name]).
     */
    private void friend(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        boolean delete = in.readBoolean();
        Player p = byNameAny(in.readUTF());
        List<Integer> mine = list(friends, s.player.id);
        int result = p == null ? -2 : p == s.player ? -5 : 0;
        if (result == 0 && !delete) {
            result = mine.contains(p.id) ? -1 : mine.size() >= MAX_LIST ? -3
                : list(blacklist, s.player.id).contains(p.id) ? -4 : list(enemies, s.player.id).contains(p.id) ? -6 : 0;
        }
        out.writeShort(48);
        out.writeByte(result);
        if (result != 0) {
            return;
        }
        if (delete) {
            mine.remove((Integer) p.id);
        } else {
            mine.add(p.id);
            Session other = srv.sessionOf(p.id);
            if (other != null && !list(friends, p.id).contains(s.player.id)) {
                other.push.writeShort(491);
                other.push.writeUTF(s.player.name);
            }
        }
        out.writeByte(delete ? 1 : 0);
        out.writeInt(p.id);
        out.writeUTF(p.name);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(online(p.id) ? 1 : 0);
    }

    // ---- blacklist

    /** 49 [] (or 801) -> 49 [byte n, n x (int id, str name, byte kind 1, byte grade)]: the client opens mode 14. */
    private void blackList(Session s, DataOutputStream out) throws IOException {
        List<Integer> ids = list(blacklist, s.player.id);
        out.writeShort(49);
        out.writeByte(ids.size());
        for (int id : ids) {
            out.writeInt(id);
            out.writeUTF(srv.players.get(id).name);
            out.writeByte(1);
            out.writeByte(online(id) ? 1 : 0);
        }
    }

    /**
     * 50 [bool delete, str name] -> 50 [byte 0, byte 0 added / 1 deleted, int id, str name (, byte grade when added)]
     * or 50 [byte -1 already, -2 no such player, -3 full, -4 oneself, -5 a friend].
     */
    private void blacklist(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        boolean delete = in.readBoolean();
        Player p = byNameAny(in.readUTF());
        List<Integer> mine = list(blacklist, s.player.id);
        int result = p == null ? -2 : p == s.player ? -4 : 0;
        if (result == 0 && !delete) {
            result = mine.contains(p.id) ? -1 : mine.size() >= MAX_LIST ? -3 : list(friends, s.player.id).contains(p.id) ? -5 : 0;
        }
        out.writeShort(50);
        out.writeByte(result);
        if (result != 0) {
            return;
        }
        if (delete) {
            mine.remove((Integer) p.id);
        } else {
            mine.add(p.id);
        }
        out.writeByte(delete ? 1 : 0);
        out.writeInt(p.id);
        out.writeUTF(p.name);
        if (!delete) {
            out.writeByte(online(p.id) ? 1 : 0);
        }
    }

    // ---- enemies

    /**
     * 51 [byte page, byte size] (or 802: page 0) -> 51 [byte page, byte n, byte pages, n x (int id, str name,
     * byte grade, grade 1: byte level, str sect)]: the client opens mode 20 ("Kẻ thù").
     */
    private void enemyList(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        int page = in == null ? 0 : in.readByte();
        int size = in == null ? PAGE : in.readByte();
        List<Integer> ids = page(list(enemies, s.player.id), page, size);
        out.writeShort(51);
        out.writeByte(page);
        out.writeByte(ids.size());
        out.writeByte(pages(list(enemies, s.player.id).size(), size));
        for (int id : ids) {
            Player p = srv.players.get(id);
            out.writeInt(id);
            out.writeUTF(p.name);
            out.writeByte(online(id) ? 1 : 0);
            if (online(id)) {
                out.writeByte(p.level);
                out.writeUTF(SECTS[p.sect]);
            }
        }
    }

    /**
     * Asks the victim whether to make the killer an enemy: 52 [byte 2, int killer id, str name]. Called where a
     * player defeats another (the stand-in's only fight between players is the duel: Combat, its loser).
     */
    void killed(Session victim, Player killer) throws IOException {
        if (victim == null) {
            return;
        }
        killers.put(victim.player.id, killer.id);
        victim.push.writeShort(52);
        victim.push.writeByte(2);
        victim.push.writeInt(killer.id);
        victim.push.writeUTF(killer.name);
    }

    /**
     * 52 [byte code, int id]: 1 add the player (the killer asked about), 0 delete the enemy, 3 clear the list
     * -> 52 [byte code, byte 1 done / 0 + str text, int id, str name]; after a delete the list follows (51).
     */
    private void enemy(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        int code = in.readByte();
        int id = in.readInt();
        List<Integer> mine = list(enemies, s.player.id);
        Player p = srv.players.get(id);
        out.writeShort(52);
        out.writeByte(code);
        if (code == 1 && (p == null || !Integer.valueOf(id).equals(killers.get(s.player.id)))) {
            out.writeByte(0);
            out.writeUTF(NO_PLAYER);
        } else {
            out.writeByte(1);
            if (code == 1 && !mine.contains(id)) {
                mine.add(id);
            } else if (code == 0) {
                mine.remove((Integer) id);
            } else if (code == 3) {
                mine.clear();
            }
        }
        out.writeInt(id);
        out.writeUTF(p == null ? "" : p.name);
        if (code != 1) {
            enemyList(s, null, out);
        }
    }

    // ---- team

    /** 58 [str name] -> the invited player (in the world, in no team) gets 58 [byte 1, str name, int id]; else the inviter gets 58 [byte 0, str text]. */
    private void invite(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        Session other = byName(in.readUTF());
        Team t = teams.get(s.player.id);
        String refused = other == null ? OFFLINE : other == s ? NO_PLAYER : teams.get(other.player.id) != null ? other.player.name + IN_TEAM
            : t != null && t.leader != s.player.id ? NOT_LEADER : null;
        if (refused != null) {
            out.writeShort(58);
            out.writeByte(0);
            out.writeUTF(refused);
            return;
        }
        other.push.writeShort(58);
        other.push.writeByte(1);
        other.push.writeUTF(s.player.name);
        other.push.writeInt(s.player.id);
    }

    /** 63 [byte 1 accept / 0 refuse, int inviter id]: a refusal tells the inviter (63 [str name]); an acceptance joins the inviter's team (made if none), whose members all get the list (64). */
    private void answerInvite(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        boolean accept = in.readByte() == 1;
        Player inviter = srv.players.get(in.readInt());
        Session other = inviter == null ? null : srv.sessionOf(inviter.id);
        if (other == null) {
            return;
        }
        if (!accept) {
            other.push.writeShort(63);
            other.push.writeUTF(s.player.name);
            return;
        }
        Team t = teams.get(inviter.id);
        if (t == null) {
            t = new Team();
            t.leader = inviter.id;
            t.members.add(inviter.id);
            teams.put(inviter.id, t);
        }
        if (teams.get(s.player.id) != null || t.members.size() >= (t.raid ? MAX_RAID : MAX_TEAM)) {
            return;
        }
        t.members.add(s.player.id);
        teams.put(s.player.id, t);
        tell(t, s, out);
    }

    /** Sends the team's list (64) and hp (65) to every member: `self` gets it in `out`, the others in their outbox. */
    private void tell(Team t, Session self, DataOutputStream out) throws IOException {
        for (int id : t.members) {
            Session o = srv.sessionOf(id);
            if (o != null) {
                writeTeam(o == self ? out : o.push, t);
            }
        }
    }

    /**
     * 64 [bool raid, byte 0 (no formation question), byte n, n x (short, short, byte kind 1 leader, byte 0 leader / 1,
     * byte class, str name, int id, int 0, int level, int, int, short hp in percent, bool online)], then 65
     * [byte n, n x (int id, int hp, int max hp, int, int, short class icon, bool online)].
     */
    private void writeTeam(DataOutputStream out, Team t) throws IOException {
        out.writeShort(64);
        out.writeBoolean(t.raid);
        out.writeByte(0);
        out.writeByte(t.members.size());
        for (int id : t.members) {
            Player p = srv.players.get(id);
            out.writeShort(0);
            out.writeShort(0);
            out.writeByte(id == t.leader ? 1 : 0);
            out.writeByte(id == t.leader ? 0 : 1);
            out.writeByte(p.sect);
            out.writeUTF(p.name);
            out.writeInt(id);
            out.writeInt(0);
            out.writeInt(p.level);
            out.writeInt(0);
            out.writeInt(0);
            out.writeShort(p.hp * 100 / HP_MAX);
            out.writeBoolean(online(id));
        }
        out.writeShort(65);
        out.writeByte(t.members.size());
        for (int id : t.members) {
            Player p = srv.players.get(id);
            out.writeInt(id);
            out.writeInt(p.hp);
            out.writeInt(HP_MAX);
            out.writeInt(0);
            out.writeInt(0);
            out.writeShort(p.sect);
            out.writeBoolean(online(id));
        }
    }

    static final int HP_MAX = 100;

    /**
     * 54 [int id] -> 54 [byte 0 not in the world] or [byte 1, byte gender, byte sect, short level, str title, short,
     * str family, str rank, str guild, str rank, str, str partner, int, int, int, int, int, 16 x no item, short score,
     * byte, byte n, n x short look]: the client shows the player's outfit (OutfitOnbody.bin).
     */
    private void inspect(DataInputStream in, DataOutputStream out) throws IOException {
        int id = in.readInt();
        Player p = srv.players.get(id);
        out.writeShort(54);
        if (p == null || !online(id)) {
            out.writeByte(0);
            return;
        }
        out.writeByte(1);
        out.writeByte(p.gender);
        out.writeByte(p.sect);
        out.writeShort(p.level);
        out.writeUTF("");
        out.writeShort(0);
        for (int i = 0; i < 6; i++) {
            out.writeUTF("");
        }
        for (int i = 0; i < 5; i++) {
            out.writeInt(0);
        }
        for (int i = 0; i < 16; i++) {
            out.writeByte(0);
        }
        out.writeShort(0);
        out.writeByte(0);
        out.writeByte(p.look.length);
        for (short part : p.look) {
            out.writeShort(part);
        }
    }

    /** 57 [int id]: the leader hands the lead to a member -> every member gets 57 [int new leader] and the list again. */
    private void lead(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        int id = in.readInt();
        Team t = teams.get(s.player.id);
        if (t == null || t.leader != s.player.id || !t.members.contains(id)) {
            out.writeShort(45);
            out.writeByte(1);
            return;
        }
        t.leader = id;
        for (int m : t.members) {
            Session o = srv.sessionOf(m);
            if (o != null) {
                DataOutputStream to = o == s ? out : o.push;
                to.writeShort(57);
                to.writeInt(id);
            }
        }
        tell(t, s, out);
    }

    /**
     * 59 [byte 0 kick / 1 leave, int id (the kicked member; a leave means the sender)] -> every member, the one who
     * goes included, gets 59 [byte 0 kicked / 1 left, int id]; a team left with one member ends.
     */
    private void leave(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        int reason = in.readByte();
        int id = reason == 0 ? in.readInt() : s.player.id;
        Team t = teams.get(s.player.id);
        if (t == null || !t.members.contains(id) || (reason == 0 && (t.leader != s.player.id || id == s.player.id))) {
            out.writeShort(45);
            out.writeByte(1);
            return;
        }
        for (int m : t.members) {
            Session o = srv.sessionOf(m);
            if (o != null) {
                DataOutputStream to = o == s ? out : o.push;
                to.writeShort(59);
                to.writeByte(reason);
                to.writeInt(id);
            }
        }
        t.members.remove((Integer) id);
        teams.remove(id);
        if (t.members.size() == 1) {
            teams.remove(t.members.get(0));
        } else if (t.leader == id) {
            t.leader = t.members.get(0);
            tell(t, s, out);
        }
    }

    /** 60 []: the leader disbands the team -> every member gets 60 []. */
    private void disband(Session s, DataOutputStream out) throws IOException {
        Team t = teams.get(s.player.id);
        if (t == null || t.leader != s.player.id) {
            out.writeShort(45);
            out.writeByte(1);
            return;
        }
        for (int m : t.members) {
            teams.remove(m);
            Session o = srv.sessionOf(m);
            if (o != null) {
                (o == s ? out : o.push).writeShort(60);
            }
        }
    }

    /** 344 []: the leader makes the team a raid (room for MAX_RAID) -> 344 [bool true] to every member, or [false, str text]. */
    private void raid(Session s, DataOutputStream out) throws IOException {
        Team t = teams.get(s.player.id);
        if (t == null || t.leader != s.player.id) {
            out.writeShort(344);
            out.writeBoolean(false);
            out.writeUTF(NOT_LEADER);
            return;
        }
        t.raid = true;
        for (int m : t.members) {
            Session o = srv.sessionOf(m);
            if (o != null) {
                DataOutputStream to = o == s ? out : o.push;
                to.writeShort(344);
                to.writeBoolean(true);
            }
        }
    }

    // ---- riding together

    /**
     * 634 [byte -1, byte 0 ask to ride along / 1 invite along, int target]: the target (in the world, both free)
     * is asked, 634 [byte kind, int asker, str name]. 634 [byte 0, byte -1, int asker]: the asked one refuses, the
     * asker is told (5 [0, text]).
     */
    private void askRide(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        int code = in.readByte();
        int kind = in.readByte();
        Session other = srv.sessionOf(in.readInt());
        if (other == null || other == s) {
            out.writeShort(5);
            out.writeByte(0);
            out.writeUTF(OFFLINE);
        } else if (code == 0) {
            other.push.writeShort(5);
            other.push.writeByte(0);
            other.push.writeUTF(s.player.name + RIDE_REFUSED);
        } else if (!riders.containsKey(s.player.id) && !riders.containsKey(other.player.id)) {
            other.push.writeShort(634);
            other.push.writeByte(kind);
            other.push.writeInt(s.player.id);
            other.push.writeUTF(s.player.name);
        }
    }

    /**
     * 627 [byte kind, int asker]: the asked one accepts; kind 0 (the asker asked to ride along) makes the one who
     * accepts the driver, kind 1 (an invitation) the asker. Both get 627 [bool true, byte kind, int partner, byte 3,
     * the partner's figure]; the others on the map see the passenger on the driver (632); the passenger is put on
     * the driver's tile.
     */
    private void acceptRide(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        int kind = in.readByte();
        Session other = srv.sessionOf(in.readInt());
        if (other == null || other == s || riders.containsKey(s.player.id) || riders.containsKey(other.player.id)) {
            return;
        }
        Session driver = kind == 0 ? s : other, passenger = kind == 0 ? other : s;
        riders.put(driver.player.id, passenger.player.id);
        riders.put(passenger.player.id, driver.player.id);
        drivers.add(driver.player.id);
        for (Session o : new Session[] {s, other}) {
            DataOutputStream to = o == s ? out : o.push;
            Player partner = o == s ? other.player : s.player;
            to.writeShort(627);
            to.writeBoolean(true);
            to.writeByte(kind);
            to.writeInt(partner.id);
            to.writeByte(3);
            writeFigure(to, partner);
        }
        for (Session o : srv.others(driver, driver.player.map)) {
            if (o != passenger) {
                o.push.writeShort(632);
                o.push.writeInt(driver.player.id);
                o.push.writeInt(passenger.player.id);
                o.push.writeByte(3);
                o.push.writeBoolean(true);
                writeFigure(o.push, passenger.player);
            }
        }
        moved(driver);
    }

    /** 628 [bool, int]: either rider ends it -> both get 628 [int partner]; the others see the driver alone (632 hidden). */
    private void endRide(Session s, DataOutputStream out) throws IOException {
        Integer partnerId = riders.remove(s.player.id);
        if (partnerId == null) {
            return;
        }
        riders.remove(partnerId);
        int driverId = drivers.remove(s.player.id) ? s.player.id : partnerId;
        drivers.remove(partnerId);
        int passengerId = driverId == s.player.id ? partnerId : s.player.id;
        out.writeShort(628);
        out.writeInt(partnerId);
        Session other = srv.sessionOf(partnerId);
        if (other != null) {
            other.push.writeShort(628);
            other.push.writeInt(s.player.id);
        }
        for (Session o : srv.others(s, s.player.map)) {
            if (o != other) {
                o.push.writeShort(632);
                o.push.writeInt(driverId);
                o.push.writeInt(passengerId);
                o.push.writeByte(0);
                o.push.writeBoolean(false);
            }
        }
    }

    /** A step of a driver (133, kept by StandInServer): the passenger is on the same tile, told by a forced move (133 state 2) and seen there by the others (133). */
    void moved(Session s) throws IOException {
        if (s.player == null || !drivers.contains(s.player.id)) {
            return;
        }
        Session passenger = srv.sessionOf(riders.get(s.player.id));
        if (passenger == null) {
            return;
        }
        Player p = passenger.player;
        p.map = s.player.map;
        p.x = s.player.x;
        p.y = s.player.y;
        for (Session o : srv.others(null, p.map)) {
            o.push.writeShort(133);
            o.push.writeInt(p.id);
            o.push.writeShort(3 << 12 | p.x);
            o.push.writeShort((o == passenger ? 2 << 12 : 0) | p.y);
            o.push.writeByte(0);
        }
    }

    /** A figure as applyTradeWindow reads it after state 3: str name, byte rank, byte level, short max hp, byte sect, byte gender, byte 0 lists, byte n, n x short part. */
    private static void writeFigure(DataOutputStream out, Player p) throws IOException {
        out.writeUTF(p.name);
        out.writeByte(0);
        out.writeByte(p.level);
        out.writeShort(HP_MAX);
        out.writeByte(p.sect);
        out.writeByte(p.gender);
        out.writeByte(0);
        out.writeByte(p.look.length);
        for (short part : p.look) {
            out.writeShort(part);
        }
    }

    // ---- helpers

    static List<Integer> list(Map<Integer, List<Integer>> lists, int playerId) {
        List<Integer> l = lists.get(playerId);
        if (l == null) {
            lists.put(playerId, l = new ArrayList<Integer>());
        }
        return l;
    }

    private static List<Integer> page(List<Integer> all, int page, int size) {
        if (size <= 0) {
            size = PAGE;
        }
        int from = Math.min(all.size(), Math.max(0, page) * size);
        return new ArrayList<Integer>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static int pages(int n, int size) {
        return size <= 0 ? 1 : Math.max(1, (n + size - 1) / size);
    }

    private boolean online(int playerId) {
        return srv.sessionOf(playerId) != null;
    }

    /** The session in the world whose player has this name, or null. */
    Session byName(String name) {
        for (Session o : srv.sessions.values()) {
            if (o.player != null && o.player.name.equalsIgnoreCase(name.trim())) {
                return o;
            }
        }
        return null;
    }

    /** The player of this name, in the world or not, or null. */
    Player byNameAny(String name) {
        for (Player p : srv.players.values()) {
            if (p.name.equalsIgnoreCase(name.trim())) {
                return p;
            }
        }
        return null;
    }
}
