package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.StandInServer.Player;
import stubs.StandInServer.Session;

/**
 * A part of the STAND-IN server, NOT the real one: the family, the guild, their wars and master and
 * apprentice. It answers, from the families, guilds, wars and relations it keeps in memory:
 * - the family (GuildScreen): found (370, a fee in gold), invite by name (376; the invited player
 *   is asked with 372 and answers 372), the members (373), a member's position (378), remove (374),
 *   abdicate (382), leave (377), disband (375), the family's info and news (381, 380), build:
 *   the level (385, 387) and the research of its skills (386, 388), which take the family's funds,
 *   the skill chart (287) and learning a researched skill (384, 389) for gold, the formations
 *   (432-435), the ranking board (274) whose option (240) is the family ranking (255), and a
 *   family's info from it (538);
 * - the guild (GuildScreen2), made of families: its founding terms (626) and founding (96, a fee),
 *   a family raised into a guild (226, from the family's funds), the members (537), the families
 *   (99), invite a family by its name (104; its head is asked with 98 and answers 98), remove one
 *   (102), abdicate to another family's head (276), leave (105; the founding family's head is asked
 *   to disband, 103), the info (107) and news (252, 254), the trade-run merchants (540-542) and
 *   their news (543), a player's guild and family after each change (259), every guild (470);
 * - the guild's activities (487-489), the war list (471), a declaration (830), the battlefield
 *   (831 -> 471), backing a side (473) and a side's backers (472), the war's result (534) and its
 *   sides (535);
 * - master and apprentice: the master list (199), asking a master (193, who is asked with 452 and
 *   answers 452), the list of master and apprentices (450), the expel list or leaving one's master
 *   (200), expel and leave (196); the marriage pages (189, 192) say the player is not married.
 * NPC 8 at (18,22) has a row for each job.
 */
final class Guild implements StandInServer.Area {
    // The stand-in's fees (in gold) and costs (in a family's funds); a new family has FAMILY_FUNDS.
    static final int FAMILY_FEE = 100, GUILD_FEE = 300, FAMILY_FUNDS = 2000, MAX_FAMILY = 10, MAX_NAME = 6, PAGE = 10;
    static final int LEVEL_COST = 500, RESEARCH_COST = 200, LEARN_COST = 50, PROMOTE_COST = 1000, MAX_LEVEL = 5, MAX_APPRENTICES = 3;
    static final byte HEAD = 0, MEMBER = 5, OFFICER = 2;
    static final short CHART = 1101;
    // The ranking board's one option (274, chosen with 240): the family ranking (255).
    static final int RANKING = 2552;
    // The family's skills (id, name, icon): researched by the family, learned by its members.
    static final int[] SKILLS = {501, 502, 503};
    static final String[] SKILL_NAMES = {"T\u1ed9c c\u00f4ng", "T\u1ed9c th\u1ee7", "T\u1ed9c sinh"};
    static final String[] SKILL_TEXTS = {"T\u1ea5n c\u00f4ng +5 m\u1ed7i c\u1ea5p", "Ph\u00f2ng ng\u1ef1 +5 m\u1ed7i c\u1ea5p", "Sinh m\u1ec7nh +20 m\u1ed7i c\u1ea5p"};
    // The family's formations (id, name): the head puts one to use.
    static final int[] FORMATIONS = {601, 602};
    static final String[] FORMATION_NAMES = {"Nh\u1ea5t t\u1ef1 tr\u1eadn", "B\u00e1t qu\u00e1i tr\u1eadn"};
    static final String[][] FORMATION_TEXTS = {{"T\u1ea5n c\u00f4ng +10"}, {"Ph\u00f2ng ng\u1ef1 +10", "Sinh m\u1ec7nh +50"}};
    // The guild's activities (id, name, when).
    static final int[] ACTIVITIES = {901, 902};
    static final String[] ACTIVITY_NAMES = {"Ch\u1ea1y th\u01b0\u01a1ng", "Bang chi\u1ebfn"};
    static final String[] ACTIVITY_TIMES = {"20:00", "21:00"};
    static final String[] ACTIVITY_TEXTS = {"Th\u01b0\u01a1ng nh\u00e2n c\u1ee7a bang ch\u1edf h\u00e0ng", "Hai bang \u0111\u00e3 tuy\u00ean chi\u1ebfn giao \u0111\u1ea5u"};
    // The contribution each guild level needs (626).
    static final int[] GUILD_LEVELS = {0, 1000, 3000};

    // The NPC and its rows (the action ids GameScreen.handleEvent routes to each job).
    static final String NPC_NAME = "Qu\u1ea3n l\u00fd bang h\u1ed9i";
    static final int DECLARE = 830, BATTLEFIELD = 831;

    // The stand-in's own texts.
    static final String NO_FAMILY = "B\u1ea1n kh\u00f4ng c\u00f3 gia t\u1ed9c", HAS_FAMILY = "B\u1ea1n \u0111\u00e3 c\u00f3 gia t\u1ed9c";
    static final String NO_GUILD = "B\u1ea1n kh\u00f4ng c\u00f3 bang", HAS_GUILD = "B\u1ea1n \u0111\u00e3 c\u00f3 bang";
    static final String NO_RIGHT = "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n";
    static final String BAD_NAME = "T\u00ean kh\u00f4ng h\u1ee3p l\u1ec7", NAME_TAKEN = "T\u00ean \u0111\u00e3 c\u00f3";
    static final String NO_GOLD = "Kh\u00f4ng \u0111\u1ee7 v\u00e0ng", NO_FUNDS = "Kinh ph\u00ed gia t\u1ed9c kh\u00f4ng \u0111\u1ee7";
    static final String OFFLINE = "\u0110\u1ed1i ph\u01b0\u01a1ng kh\u00f4ng online", HAS_ONE = "\u0110\u1ed1i ph\u01b0\u01a1ng \u0111\u00e3 c\u00f3 gia t\u1ed9c";
    static final String FULL = "\u0110\u00e3 \u0111\u1ee7 ng\u01b0\u1eddi", NOT_SELF = "Kh\u00f4ng th\u1ec3 ch\u1ecdn b\u1ea3n th\u00e2n";
    static final String INVITED = "\u0110\u00e3 g\u1eedi l\u1eddi m\u1eddi \u0111\u1ebfn ", NO_INVITE = "L\u1eddi m\u1eddi kh\u00f4ng c\u00f2n";
    static final String JOINED = " \u0111\u00e3 v\u00e0o ", REFUSED = " c\u1ef1 tuy\u1ec7t", INVITES = " m\u1eddi b\u1ea1n v\u00e0o ";
    static final String FAMILY = "gia t\u1ed9c ", GUILD = "bang ", REMOVED = "B\u1ea1n b\u1ecb tr\u1ee5c xu\u1ea5t kh\u1ecfi ";
    static final String DISBANDED = " \u0111\u00e3 gi\u1ea3i t\u00e1n", HEAD_STAYS = "T\u1ed9c tr\u01b0\u1edfng kh\u00f4ng th\u1ec3 r\u1eddi gia t\u1ed9c";
    static final String LEAVE_GUILD_FIRST = "H\u00e3y r\u1eddi bang tr\u01b0\u1edbc", NOT_MEMBER = "Kh\u00f4ng c\u00f3 th\u00e0nh vi\u00ean n\u00e0y";
    static final String TOP_LEVEL = "\u0110\u00e3 \u0111\u1ea1t c\u1ea5p t\u1ed1i \u0111a", NEEDS_LEVEL = "C\u1ea7n gia t\u1ed9c c\u1ea5p cao h\u01a1n";
    static final String NOT_RESEARCHED = "K\u0129 n\u0103ng ch\u01b0a nghi\u00ean c\u1ee9u", CONFIRM = ", x\u00e1c nh\u1eadn?";
    static final String FUNDS = " kinh ph\u00ed", GOLD = " v\u00e0ng", NOT_MARRIED = " ch\u01b0a k\u1ebft h\u00f4n";
    static final String NO_WAR = "Bang b\u1ea1n kh\u00f4ng c\u00f3 chi\u1ebfn s\u1ef1", DECLARES = " tuy\u00ean chi\u1ebfn v\u1edbi bang ";
    static final String ONLINE = "Tr\u1ef1c tuy\u1ebfn", OFFLINE_STATE = "Ngo\u1ea1i tuy\u1ebfn";
    static final String NO_ENEMY = "Kh\u00f4ng c\u00f3 bang \u0111\u1ec3 tuy\u00ean chi\u1ebfn", BACKS = "B\u1ea1n \u0111\u00e3 tr\u1ee3 quy\u1ec1n bang ";
    static final String HAS_MASTER = "B\u1ea1n \u0111\u00e3 c\u00f3 s\u01b0 ph\u1ee5", NO_RELATION = "B\u1ea1n ch\u01b0a c\u00f3 s\u01b0 \u0111\u1ed3";
    static final String ASKS_MASTER = " mu\u1ed1n b\u00e1i b\u1ea1n l\u00e0m s\u01b0 ph\u1ee5", TAKES = " \u0111\u00e3 nh\u1eadn b\u1ea1n l\u00e0m \u0111\u1ed3 \u0111\u1ec7";
    static final String TOOK = "B\u1ea1n \u0111\u00e3 nh\u1eadn \u0111\u1ed3 \u0111\u1ec7 ", SUMMONS = " tri\u1ec7u h\u1ed3i b\u1ea1n";
    static final String EXPELLED = "B\u1ea1n b\u1ecb tr\u1ee5c xu\u1ea5t s\u01b0 m\u00f4n", LEFT_MASTER = "Ph\u1ea3n s\u01b0 th\u00e0nh c\u00f4ng";
    static final String MERCHANT = " l\u00e0m th\u01b0\u01a1ng nh\u00e2n", SET = "Thi\u1ebft l\u1eadp th\u00e0nh c\u00f4ng", DELETED = "Xo\u00e1 th\u00e0nh c\u00f4ng";

    /** A family: its head, members and their positions, funds, level, researched skills, formation, guild. */
    static final class Family {
        int id, head, level = 1, funds = FAMILY_FUNDS, guild, formation = -1;
        String name, notice = "";
        final List<Integer> members = new ArrayList<Integer>();
        final Map<Integer, Byte> positions = new HashMap<Integer, Byte>();
        final Map<Integer, Integer> skills = new TreeMap<Integer, Integer>();
    }

    /** A guild: its founding (core) family, the families, funds, level, news and its merchants' news. */
    static final class Bang {
        int id, core, level = 1, funds;
        String name, emblem, news = "";
        final List<Integer> families = new ArrayList<Integer>();
        final Map<Integer, Integer> merchants = new TreeMap<Integer, Integer>(); // merchant id -> player id
        final List<String[]> events = new ArrayList<String[]>(); // title, detail
    }

    private final StandInServer srv;
    final Map<Integer, Family> families = new TreeMap<Integer, Family>();
    final Map<Integer, Bang> guilds = new TreeMap<Integer, Bang>();
    /** Player id -> family id; a player's contribution and learned family skills (id -> level). */
    final Map<Integer, Integer> familyOf = new HashMap<Integer, Integer>();
    final Map<Integer, Integer> contribution = new HashMap<Integer, Integer>();
    final Map<Integer, Map<Integer, Integer>> learned = new HashMap<Integer, Map<Integer, Integer>>();
    /** Invitations waiting: invited player -> family; invited family -> guild. */
    final Map<Integer, Integer> familyInvites = new HashMap<Integer, Integer>();
    final Map<Integer, Integer> guildInvites = new HashMap<Integer, Integer>();
    /** Wars: {id, attacker guild, defender guild}; who backs a side: player -> guild. */
    final List<int[]> wars = new ArrayList<int[]>();
    final Map<Integer, Integer> backers = new HashMap<Integer, Integer>();
    /** Apprentice -> master; asked: apprentice -> the master asked. */
    final Map<Integer, Integer> masterOf = new HashMap<Integer, Integer>();
    final Map<Integer, Integer> asked = new HashMap<Integer, Integer>();
    private int nextFamily = 1, nextGuild = 1, nextWar = 1, nextMerchant = 1;

    Guild(StandInServer srv) {
        this.srv = srv;
        srv.npc(8, 18, 22, NPC_NAME).row(62, "Th\u00e0nh vi\u00ean gia t\u1ed9c").row(25, "Th\u00e0nh vi\u00ean bang").row(61, "L\u1eadp gia t\u1ed9c")
                .row(63, "X\u00e2y d\u1ef1ng gia t\u1ed9c").row(64, "K\u0129 n\u0103ng gia t\u1ed9c").row(127, "L\u1eadp bang")
                .row(24, "Th\u0103ng c\u1ea5p bang").row(95, "Ho\u1ea1t \u0111\u1ed9ng bang").row(471, "Danh s\u00e1ch tuy\u00ean chi\u1ebfn")
                .row(DECLARE, "Tuy\u00ean chi\u1ebfn").row(BATTLEFIELD, "Chi\u1ebfn tr\u01b0\u1eddng").row(105, "K\u1ebft qu\u1ea3 chi\u1ebfn")
                .row(33, "T\u00ecm s\u01b0 ph\u1ee5").row(34, "S\u01b0 \u0111\u1ed3").row(46, "Tr\u1ee5c xu\u1ea5t s\u01b0 m\u00f4n")
                .row(56, "B\u1ea3ng x\u1ebfp h\u1ea1ng").row(128, "Gi\u1edbi thi\u1ec7u bang").row(29, "C\u1ea7u h\u00f4n").row(30, "H\u00f4n l\u1ec5")
                .row(74, "Danh s\u00e1ch bang ph\u00e1i");
    }

    public boolean message(Session s, int cmd, DataInputStream in, DataOutputStream out) throws IOException {
        if (s.player == null) {
            return false;
        }
        Player p = s.player;
        switch (cmd) {
            case 370: found(s, in.readUTF().trim(), out); return true;
            case 376: invite(p, in.readUTF().trim(), out); return true;
            case 372: answerInvite(p, in.readBoolean(), in.readInt(), in.readInt(), out); return true;
            case 373: in.readByte(); members(p, in.readInt(), out); return true;
            case 374: remove(p, in.readInt(), out); return true;
            case 375: disband(p, in.readBoolean(), out); return true;
            case 377: leave(p, out); return true;
            case 378: position(p, in.readInt(), in.readByte(), out); return true;
            case 380: notice(p, in.readUTF(), out); return true;
            case 381: out.writeShort(381); familyInfo(familyOf(p.id), out); return true;
            case 382: abdicate(p, in.readInt(), in.readBoolean(), out); return true;
            case 384: learnable(p, out); return true;
            case 385: build(p, out); return true;
            case 386: researched(p, out); return true;
            case 387: levelUp(p, in.readBoolean(), out); return true;
            case 388: research(p, in.readInt(), in.readBoolean(), out); return true;
            case 389: learn(s, in.readInt(), in.readBoolean(), out); return true;
            case 287: chart(out); return true;
            case 432: formations(p, 432, null, out); return true;
            case 433:
            case 434: formation(p, cmd, in.readInt(), out); return true;
            case 435: formationDetail(p, in.readInt(), out); return true;
            case 274: board(out); return true;
            case 240: // the board's choice [int option]; other options are the office page's (Quests)
                in.mark(4);
                if (in.readInt() != RANKING) {
                    in.reset();
                    return false;
                }
                ranking(out);
                return true;
            case 255: ranking(out); return true;
            case 538: out.writeShort(538); familyInfo(families.get(in.readInt()), out); return true;
            case 626: terms(p, in.readByte(), out); return true;
            case 96: foundGuild(s, in.readUTF().trim(), in.readUTF().trim(), out); return true;
            case 226: promote(p, in.readBoolean(), out); return true;
            case 537: guildMembers(p, in.readByte(), out); return true;
            case 99: guildFamilies(p, out); return true;
            case 104: inviteFamily(p, in.readUTF().trim(), out); return true;
            case 98: answerGuild(p, in.readBoolean(), in.readInt(), in.readInt(), out); return true;
            case 102: removeFamily(p, in.readInt(), out); return true;
            case 276: abdicateGuild(p, in.readInt(), in.readBoolean(), out); return true;
            case 105: quitGuild(p, out); return true;
            case 103: disbandGuild(p, in.readBoolean(), out); return true;
            case 107: guildInfo(p, out); return true;
            case 252: in.readBoolean(); guildDetails(guilds.get(in.readInt()), out); return true;
            case 254: in.readInt(); guildNews(p, in.readUTF(), out); return true;
            case 540: merchants(p, out); return true;
            case 541: setMerchant(p, in.readInt(), in.readInt(), in.readBoolean(), out); return true;
            case 542: deleteMerchant(p, in.readInt(), out); return true;
            case 543: merchantNews(p, in.readByte(), in.readByte(), out); return true;
            case 487: activities(p, out); return true;
            case 488: activity(in.readInt(), out); return true;
            case 489: // another id is the calendar's (Quests): it is left unread for it
                in.mark(4);
                if (openActivity(p, in.readInt(), out)) {
                    return true;
                }
                in.reset();
                return false;
            case 471: warList(in, out); return true;
            case 470: in.readInt(); guildList(in.readShort(), out); return true;
            case DECLARE: declare(p, out); return true;
            case BATTLEFIELD: battlefield(p, out); return true;
            case 472: in.readByte(); side(in.readInt(), in.readInt(), out); return true;
            case 473: back(p, in.readInt(), out); return true;
            case 534: warResult(p, out); return true;
            case 535: warSide(p, in.readByte(), out); return true;
            case 199: masters(p, out); return true;
            case 193: askMaster(p, in.readInt(), out); return true;
            case 452: answerMaster(p, in.readBoolean(), in.readInt(), in, out); return true;
            case 450: relations(p, out); return true;
            case 200: expelList(p, out); return true;
            case 196: expel(p, in.readInt(), out); return true;
            case 189: // the marriage pages: [bool flag] -> 189 [bool flag, byte 0, str]; [bool, bool] -> 192
                out.writeShort(189);
                out.writeBoolean(in.readBoolean());
                out.writeByte(0);
                out.writeUTF(p.name + NOT_MARRIED);
                return true;
            case 192:
                boolean agreed = in.readBoolean(), flag = in.readBoolean();
                out.writeShort(192);
                out.writeBoolean(agreed);
                out.writeBoolean(flag);
                out.writeByte(0);
                out.writeUTF(p.name + NOT_MARRIED);
                return true;
            default:
                return false;
        }
    }

    /** The player's guild and family (259), for the client's own checks. */
    public void entered(Session s, DataOutputStream out) throws IOException {
        writeGuildOf(s.player.id, out);
    }

    // ---- the family

    Family familyOf(int player) {
        Integer id = familyOf.get(player);
        return id == null ? null : families.get(id);
    }

    private byte positionOf(Family f, int player) {
        Byte b = f.positions.get(player);
        return b == null ? MEMBER : b;
    }

    private Family familyNamed(String name) {
        for (Family f : families.values()) {
            if (f.name.equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }

    private Player named(String name) {
        for (Player p : srv.players.values()) {
            if (p.name.equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    private boolean nameTaken(String name) {
        if (familyNamed(name) != null) {
            return true;
        }
        for (Bang g : guilds.values()) {
            if (g.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean nameAllowed(String name) {
        return name.length() > 0 && name.length() <= MAX_NAME;
    }

    /** 370 [str name] -> 370 [bool true, int id, str name, long gold] (after the fee, 281) or [bool false, str why]. */
    private void found(Session s, String name, DataOutputStream out) throws IOException {
        Player p = s.player;
        String why = familyOf(p.id) != null ? HAS_FAMILY : !nameAllowed(name) ? BAD_NAME : nameTaken(name) ? NAME_TAKEN
                : p.gold < FAMILY_FEE ? NO_GOLD : null;
        if (why == null) {
            srv.items.gold(s, -FAMILY_FEE, out);
            Family f = new Family();
            f.id = nextFamily++;
            f.name = name;
            f.head = p.id;
            families.put(f.id, f);
            join(f, p.id, HEAD);
        }
        out.writeShort(370);
        out.writeBoolean(why == null);
        if (why != null) {
            out.writeUTF(why);
            return;
        }
        Family f = familyOf(p.id);
        out.writeInt(f.id);
        out.writeUTF(f.name);
        out.writeLong(p.gold);
    }

    private void join(Family f, int player, byte position) {
        f.members.add(player);
        f.positions.put(player, position);
        familyOf.put(player, f.id);
    }

    private void drop(Family f, int player) {
        f.members.remove((Integer) player);
        f.positions.remove(player);
        familyOf.remove(player);
        learned.remove(player);
        contribution.remove(player);
        backers.remove(player);
    }

    /** A family's reply to readMemberEntry (372, 376): [byte type, int, int, str, str message] (type 1: + a member record). */
    private static void entry(DataOutputStream out, int cmd, int type, int first, int second, String message) throws IOException {
        out.writeShort(cmd);
        out.writeByte(type);
        out.writeInt(first);
        out.writeInt(second);
        out.writeUTF("");
        out.writeUTF(message);
    }

    /** 376 [str player] -> 376 [0, ..., message]; the invited player is asked (372 [2, int inviter, int family, ...]). */
    private void invite(Player p, String name, DataOutputStream out) throws IOException {
        Family f = familyOf(p.id);
        Player to = named(name);
        Session ts = to == null ? null : srv.sessionOf(to.id);
        String why = f == null ? NO_FAMILY : positionOf(f, p.id) > OFFICER ? NO_RIGHT : to == p ? NOT_SELF : ts == null ? OFFLINE
                : familyOf(to.id) != null ? HAS_ONE : f.members.size() >= MAX_FAMILY ? FULL : null;
        entry(out, 376, 0, 0, 0, why != null ? why : INVITED + to.name);
        Items.done(out); // readMemberEntry leaves the wait that 376 began
        if (why == null) {
            familyInvites.put(to.id, f.id);
            entry(ts.push, 372, 2, p.id, f.id, p.name + INVITES + FAMILY + f.name);
        }
    }

    /** 372 [bool accept, int inviter, int family]: the invited player joins (372 to both) or refuses (the inviter hears). */
    private void answerInvite(Player p, boolean accept, int inviter, int familyId, DataOutputStream out) throws IOException {
        Family f = families.get(familyId);
        Integer asked = familyInvites.remove(p.id);
        Session is = srv.sessionOf(inviter);
        if (f == null || asked == null || asked != familyId || familyOf(p.id) != null) {
            entry(out, 372, 0, 0, 0, NO_INVITE);
            return;
        }
        if (!accept) {
            if (is != null) {
                entry(is.push, 372, 0, 0, 0, p.name + REFUSED);
            }
            return;
        }
        if (f.members.size() >= MAX_FAMILY) {
            entry(out, 372, 0, 0, 0, FULL);
            return;
        }
        join(f, p.id, MEMBER);
        entry(out, 372, 0, 0, 0, p.name + JOINED + FAMILY + f.name);
        writeGuildOf(p.id, out);
        if (is != null) {
            entry(is.push, 372, 1, 0, 0, p.name + JOINED + FAMILY + f.name);
            writeMember(is.push, f, p.id);
        }
    }

    /** A member record (EditorCursor.fillMember): int id, str name, byte level, byte sect, byte position, int contribution, bool online, int hours, str spouse. */
    private void writeMember(DataOutputStream out, Family f, int id) throws IOException {
        writeMember(out, id, positionOf(f, id));
    }

    private void writeMember(DataOutputStream out, int id, byte position) throws IOException {
        Player m = srv.players.get(id);
        out.writeInt(id);
        out.writeUTF(m.name);
        out.writeByte(m.level);
        out.writeByte(m.sect);
        out.writeByte(position);
        out.writeInt(contribution.containsKey(id) ? contribution.get(id) : 0);
        out.writeBoolean(srv.sessionOf(id) != null);
        out.writeInt(0);
        out.writeUTF("");
    }

    /**
     * 373 [byte page, int family] -> 373 [byte n, int id, str name, (the player's own family: byte his
     * position), byte pages, n members] or [byte 0]. A player with no family gets [byte 0] whatever
     * he asks, as his client may still hold the family he left.
     */
    private void members(Player p, int familyId, DataOutputStream out) throws IOException {
        Family f = families.get(familyId);
        Family own = familyOf(p.id);
        out.writeShort(373);
        if (f == null || own == null) {
            out.writeByte(0);
            return;
        }
        out.writeByte(f.members.size());
        out.writeInt(f.id);
        out.writeUTF(f.name);
        if (f == own) {
            out.writeByte(positionOf(f, p.id));
        }
        out.writeByte(1);
        for (int id : f.members) {
            writeMember(out, f, id);
        }
    }

    /** Whether the player heads a family (position 0), which only then he may manage. */
    private Family headed(Player p) {
        Family f = familyOf(p.id);
        return f != null && positionOf(f, p.id) == HEAD ? f : null;
    }

    /** 374 [int member] -> [bool true] or [bool false, str why]; the member removed hears it. */
    private void remove(Player p, int member, DataOutputStream out) throws IOException {
        Family f = headed(p);
        String why = f == null ? NO_RIGHT : member == p.id ? NOT_SELF : !f.members.contains(member) ? NOT_MEMBER : null;
        out.writeShort(374);
        out.writeBoolean(why == null);
        if (why != null) {
            out.writeUTF(why);
            return;
        }
        drop(f, member);
        Session ms = srv.sessionOf(member);
        if (ms != null) {
            entry(ms.push, 372, 0, 0, 0, REMOVED + FAMILY + f.name);
            writeGuildOf(member, ms.push);
        }
    }

    /** 375 [bool confirm] -> [bool true, bool confirmed] (unconfirmed: the client asks again) or [false, false, str why]. */
    private void disband(Player p, boolean confirm, DataOutputStream out) throws IOException {
        Family f = headed(p);
        String why = f == null ? NO_RIGHT : f.guild != 0 ? LEAVE_GUILD_FIRST : null;
        out.writeShort(375);
        out.writeBoolean(why == null);
        out.writeBoolean(confirm);
        if (why != null) {
            out.writeUTF(why);
            return;
        }
        if (!confirm) {
            return;
        }
        families.remove(f.id);
        for (int id : new ArrayList<Integer>(f.members)) {
            drop(f, id);
            Session ms = srv.sessionOf(id);
            if (ms != null && id != p.id) {
                entry(ms.push, 372, 0, 0, 0, FAMILY + f.name + DISBANDED);
            }
        }
    }

    /** 377 [] -> [bool true] or [bool false, str why]: a member leaves; the head may not. */
    private void leave(Player p, DataOutputStream out) throws IOException {
        Family f = familyOf(p.id);
        String why = f == null ? NO_FAMILY : positionOf(f, p.id) == HEAD ? HEAD_STAYS : null;
        out.writeShort(377);
        out.writeBoolean(why == null);
        if (why != null) {
            out.writeUTF(why);
            return;
        }
        drop(f, p.id);
        writeGuildOf(p.id, out);
    }

    /** 378 [int member, byte position 1-5] -> [bool true, byte position] or [bool false, str why]. */
    private void position(Player p, int member, byte position, DataOutputStream out) throws IOException {
        Family f = headed(p);
        String why = f == null ? NO_RIGHT : member == p.id ? NOT_SELF : !f.members.contains(member) ? NOT_MEMBER
                : position <= HEAD || position > MEMBER ? NO_RIGHT : null;
        out.writeShort(378);
        out.writeBoolean(why == null);
        if (why != null) {
            out.writeUTF(why);
            return;
        }
        f.positions.put(member, position);
        out.writeByte(position);
    }

    /** 380 [str notice] -> [bool]: the head writes the family's news. */
    private void notice(Player p, String text, DataOutputStream out) throws IOException {
        Family f = headed(p);
        if (f != null) {
            f.notice = text;
        }
        out.writeShort(380);
        out.writeBoolean(f != null);
    }

    /** The family's info after 381's or 538's id (readGuildDetails, readGuildScreen): [bool true, ...] or [bool false, str why]. */
    private void familyInfo(Family f, DataOutputStream out) throws IOException {
        out.writeBoolean(f != null);
        if (f == null) {
            out.writeUTF(NO_FAMILY);
            return;
        }
        out.writeUTF(f.name);
        out.writeUTF(srv.players.get(f.head).name);
        out.writeShort(f.members.size());
        out.writeUTF(f.notice);
        out.writeInt(f.funds);
        out.writeInt(10 * f.members.size()); // the daily cost
        out.writeByte(f.level);
        out.writeInt(activity(f));
        out.writeInt(activity(f) / 10);
        writeSkills(out, f.skills);
    }

    private int activity(Family f) {
        int a = 0;
        for (int id : f.members) {
            a += srv.sessionOf(id) != null ? 10 : 1;
        }
        return a;
    }

    /** A skill block (GuildScreen.readMembers): byte n, n x (int id, str name, short level, short grade, short icon). */
    private static void writeSkills(DataOutputStream out, Map<Integer, Integer> levels) throws IOException {
        out.writeByte(levels.size());
        for (Map.Entry<Integer, Integer> e : levels.entrySet()) {
            int i = skill(e.getKey());
            out.writeInt(e.getKey());
            out.writeUTF(SKILL_NAMES[i]);
            out.writeShort(e.getValue());
            out.writeShort(0);
            out.writeShort(i);
        }
    }

    private static int skill(int id) {
        for (int i = 0; i < SKILLS.length; i++) {
            if (SKILLS[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** 382 [int member, bool confirm] -> [bool false, str question] or [bool true, bool done (, str why)]: the head's place goes to the member. */
    private void abdicate(Player p, int member, boolean confirm, DataOutputStream out) throws IOException {
        Family f = headed(p);
        String why = f == null ? NO_RIGHT : member == p.id ? NOT_SELF : !f.members.contains(member) ? NOT_MEMBER : null;
        out.writeShort(382);
        if (why == null && !confirm) {
            out.writeBoolean(false);
            out.writeUTF(srv.players.get(member).name + CONFIRM);
            return;
        }
        out.writeBoolean(true);
        out.writeBoolean(why == null);
        if (why != null) {
            out.writeUTF(why);
            return;
        }
        f.positions.put(member, HEAD);
        f.positions.put(p.id, MEMBER);
        f.head = member;
    }

    /** 384 [] -> [bool true, byte family level, int contribution, the researched skills] (mode 114, learning) or [bool false]. */
    private void learnable(Player p, DataOutputStream out) throws IOException {
        Family f = familyOf(p.id);
        out.writeShort(384);
        out.writeBoolean(f != null);
        if (f == null) {
            return;
        }
        out.writeByte(f.level);
        out.writeInt(contribution.containsKey(p.id) ? contribution.get(p.id) : 0);
        writeSkills(out, f.skills);
    }

    /** 385 [] -> [bool true, int id, str name, byte level, short members, int funds, int activity] (mode 113, build) or [bool false, str]. */
    private void build(Player p, DataOutputStream out) throws IOException {
        Family f = familyOf(p.id);
        out.writeShort(385);
        out.writeBoolean(f != null);
        if (f == null) {
            out.writeUTF(NO_FAMILY);
            return;
        }
        out.writeInt(f.id);
        out.writeUTF(f.name);
        out.writeByte(f.level);
        out.writeShort(f.members.size());
        out.writeInt(f.funds);
        out.writeInt(activity(f));
    }

    /** 386 [] -> [bool true, the researched skills] or [bool false]. */
    private void researched(Player p, DataOutputStream out) throws IOException {
        Family f = familyOf(p.id);
        out.writeShort(386);
        out.writeBoolean(f != null);
        if (f != null) {
            writeSkills(out, f.skills);
        }
    }

    /** 387 [bool confirm] -> [bool true] or [bool false, bool final, str]: a question with the cost until confirmed, then the level for the family's funds. */
    private void levelUp(Player p, boolean confirm, DataOutputStream out) throws IOException {
        Family f = headed(p);
        int cost = f == null ? 0 : LEVEL_COST * f.level;
        String why = f == null ? NO_RIGHT : f.level >= MAX_LEVEL ? TOP_LEVEL : confirm && f.funds < cost ? NO_FUNDS : null;
        out.writeShort(387);
        out.writeBoolean(why == null && confirm);
        if (why == null && confirm) {
            f.funds -= cost;
            f.level++;
            return;
        }
        out.writeBoolean(why != null);
        out.writeUTF(why != null ? why : cost + FUNDS + CONFIRM);
    }

    /** 388 [int skill, bool confirm] -> [bool true, bool true, byte family level] or [bool false, bool final, str]: research for the family's funds, up to its level. */
    private void research(Player p, int id, boolean confirm, DataOutputStream out) throws IOException {
        Family f = headed(p);
        int level = f == null || !f.skills.containsKey(id) ? 0 : f.skills.get(id);
        int cost = RESEARCH_COST * (level + 1);
        String why = f == null ? NO_RIGHT : skill(id) < 0 ? NOT_RESEARCHED : level >= f.level ? NEEDS_LEVEL
                : confirm && f.funds < cost ? NO_FUNDS : null;
        out.writeShort(388);
        out.writeBoolean(why == null && confirm);
        if (why == null && confirm) {
            f.funds -= cost;
            f.skills.put(id, level + 1);
            out.writeBoolean(true);
            out.writeByte(f.level);
            return;
        }
        out.writeBoolean(why != null);
        out.writeUTF(why != null ? why : cost + FUNDS + CONFIRM);
    }

    /**
     * 389 [int skill, bool confirm, short level] -> [bool true, bool true, long gold, bool false, the
     * skill as a command (Item3.read)] or [bool false, bool final, str]: a member learns a level of
     * a researched skill for gold (281 first), up to the level the family researched.
     */
    private void learn(Session s, int id, boolean confirm, DataOutputStream out) throws IOException {
        Player p = s.player;
        Family f = familyOf(p.id);
        Map<Integer, Integer> mine = learned.get(p.id);
        int level = mine == null || !mine.containsKey(id) ? 0 : mine.get(id);
        int cost = LEARN_COST * (level + 1);
        String why = f == null ? NO_FAMILY : !f.skills.containsKey(id) ? NOT_RESEARCHED : level >= f.skills.get(id) ? NEEDS_LEVEL
                : confirm && p.gold < cost ? NO_GOLD : null;
        if (why == null && confirm) {
            srv.items.gold(s, -cost, out);
            if (mine == null) {
                learned.put(p.id, mine = new TreeMap<Integer, Integer>());
            }
            mine.put(id, ++level);
        }
        out.writeShort(389);
        out.writeBoolean(why == null && confirm);
        if (why == null && confirm) {
            out.writeBoolean(true);
            out.writeLong(p.gold);
            out.writeBoolean(false);
            out.writeShort(id);
            out.writeByte(1); // a skill, not a bag shortcut
            out.writeShort(0);
            out.writeShort(skill(id));
            out.writeUTF(SKILL_NAMES[skill(id)]);
            out.writeByte(0);
            out.writeShort(1);
            out.writeByte(level);
            return;
        }
        out.writeBoolean(why != null);
        out.writeUTF(why != null ? why : cost + GOLD + CONFIRM);
    }

    /** 287 [short 1101] -> the family skills' chart (MeridianData.load): one column, each skill under the last. */
    private static void chart(DataOutputStream out) throws IOException {
        out.writeShort(287);
        out.writeShort(CHART);
        out.writeByte(SKILLS.length);
        for (int i = 0; i < SKILLS.length; i++) {
            out.writeShort(SKILLS[i]);
            out.writeUTF(SKILL_NAMES[i]);
            out.writeByte(6);
            out.writeByte(2 + 3 * i);
            out.writeShort(1 + 10 * i); // the player level it needs; the family level (level - 1) / 10
            out.writeShort(LEARN_COST);
            out.writeShort(LEARN_COST);
            out.writeByte(MAX_LEVEL);
            out.writeShort(MAX_LEVEL);
            out.writeBoolean(false);
            out.writeShort(i > 0 ? SKILLS[i - 1] : -1);
            out.writeShort(-1);
            out.writeShort(i < SKILLS.length - 1 ? SKILLS[i + 1] : -1);
            out.writeShort(-1);
            out.writeByte(0);
            out.writeByte(1);
            out.writeUTF(SKILL_TEXTS[i]);
            out.writeByte(MAX_LEVEL);
            for (int l = 1; l <= MAX_LEVEL; l++) {
                out.writeInt(LEARN_COST * l);
            }
        }
    }

    /** The formations after cmd's fields: byte n, n x (int id, short icon, str name, byte level, bool in use, int, int). */
    private void formations(Player p, int cmd, String message, DataOutputStream out) throws IOException {
        Family f = familyOf(p.id);
        out.writeShort(cmd);
        if (message != null) {
            out.writeUTF(message);
        }
        if (f == null) {
            out.writeByte(0);
            return;
        }
        out.writeByte(FORMATIONS.length);
        for (int i = 0; i < FORMATIONS.length; i++) {
            out.writeInt(FORMATIONS[i]);
            out.writeShort(i);
            out.writeUTF(FORMATION_NAMES[i]);
            out.writeByte(f.level);
            out.writeBoolean(f.formation == FORMATIONS[i]);
            out.writeInt(10 * f.level);
            out.writeInt(10 * MAX_LEVEL);
        }
    }

    /** 433 [int id] puts a formation to use, 434 [int id] out of use: [str message, the formations]; the head alone. */
    private void formation(Player p, int cmd, int id, DataOutputStream out) throws IOException {
        Family f = headed(p);
        String message = f == null ? NO_RIGHT : SET;
        if (f != null) {
            f.formation = cmd == 433 ? id : -1;
        }
        formations(p, cmd, message, out);
    }

    /** 435 [int id] -> [byte layers, per layer (byte 1 reached, str title, byte n, n str)]: the formation's layers, reached up to the family's level. */
    private void formationDetail(Player p, int id, DataOutputStream out) throws IOException {
        Family f = familyOf(p.id);
        int i = id == FORMATIONS[0] ? 0 : 1;
        out.writeShort(435);
        out.writeByte(FORMATION_TEXTS[i].length);
        for (int layer = 0; layer < FORMATION_TEXTS[i].length; layer++) {
            out.writeByte(f != null && f.level > layer ? 1 : 0);
            out.writeUTF(FORMATION_NAMES[i]);
            out.writeByte(1);
            out.writeUTF(FORMATION_TEXTS[i][layer]);
        }
    }

    /** 274 [] -> the ranking board (readTableData type 1, screen 9): [byte 1 entry, str, byte 0, int 0, byte 1 option, str, str label, int RANKING, str "0"]. */
    private static void board(DataOutputStream out) throws IOException {
        out.writeShort(274);
        out.writeByte(1);
        out.writeUTF("B\u1ea3ng x\u1ebfp h\u1ea1ng");
        out.writeByte(0);
        out.writeInt(0);
        out.writeByte(1);
        out.writeUTF("Gia t\u1ed9c");
        out.writeUTF("X\u1ebfp h\u1ea1ng gia t\u1ed9c");
        out.writeInt(RANKING);
        out.writeUTF("0");
    }

    /** 255 [...] -> the family ranking (readTaskDetails): [byte 2, byte n, byte 1 page, byte 2 columns, byte 1, 2 headers, n x (int id, str name, str level)], by level then size. */
    private void ranking(DataOutputStream out) throws IOException {
        List<Family> list = new ArrayList<Family>(families.values());
        java.util.Collections.sort(list, new java.util.Comparator<Family>() {
            public int compare(Family a, Family b) {
                return a.level != b.level ? b.level - a.level : b.members.size() - a.members.size();
            }
        });
        out.writeShort(255);
        out.writeByte(2);
        out.writeByte(list.size());
        if (list.isEmpty()) {
            return;
        }
        out.writeByte(1);
        out.writeByte(2);
        out.writeByte(1);
        out.writeUTF("Gia t\u1ed9c");
        out.writeUTF("C\u1ea5p");
        for (Family f : list) {
            out.writeInt(f.id);
            out.writeUTF(f.name);
            out.writeUTF(String.valueOf(f.level));
        }
    }

    // ---- the guild

    private Bang guildOf(int player) {
        Family f = familyOf(player);
        return f == null ? null : guilds.get(f.guild);
    }

    /** The players of the player's family, or of his guild (every family's), none where he has none: whom his chat on that channel reaches. */
    List<Integer> members(int player, boolean ofGuild) {
        Family f = familyOf(player);
        Bang g = guildOf(player);
        if (ofGuild) {
            return g != null ? membersOf(g) : new ArrayList<Integer>();
        }
        return f != null ? f.members : new ArrayList<Integer>();
    }

    /** A member's rank in the guild: 0 the founding family's head, 2 another family's head, 5 any other member. */
    private byte rankOf(Bang g, int player) {
        Family f = familyOf(player);
        if (g == null || f == null || f.guild != g.id || positionOf(f, player) != HEAD) {
            return MEMBER;
        }
        return f.id == g.core ? HEAD : OFFICER;
    }

    /** 259 [int guild, str name, str emblem, byte rank, int family]: the player's guild and family (id 0: none). */
    private void writeGuildOf(int player, DataOutputStream out) throws IOException {
        Bang g = guildOf(player);
        Family f = familyOf(player);
        out.writeShort(259);
        out.writeInt(g == null ? 0 : g.id);
        out.writeUTF(g == null ? "" : g.name);
        out.writeUTF(g == null ? "" : g.emblem);
        out.writeByte(g == null ? -1 : rankOf(g, player));
        out.writeInt(f == null ? 0 : f.id);
    }

    /** Every member of the family in the world hears his guild (259). */
    private void tellFamily(Family f) throws IOException {
        for (int id : f.members) {
            Session ms = srv.sessionOf(id);
            if (ms != null) {
                writeGuildOf(id, ms.push);
            }
        }
    }

    /** 626 [byte 0] -> [byte 0, byte n, n x (byte reached, int contribution, str), str terms] (then the founding form) or [byte 1] -> [byte 1, str]. */
    private void terms(Player p, byte which, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id);
        out.writeShort(626);
        out.writeByte(which == 0 ? 0 : 1);
        if (which != 0) {
            out.writeUTF(g == null ? NO_GUILD : GUILD + g.name + ": " + g.families.size() + " " + FAMILY + ", " + GUILD_LEVELS[g.level - 1] + FUNDS);
            return;
        }
        out.writeByte(GUILD_LEVELS.length);
        for (int i = 0; i < GUILD_LEVELS.length; i++) {
            out.writeByte(g != null && g.level > i ? 1 : 0);
            out.writeInt(GUILD_LEVELS[i]);
            out.writeUTF(MAX_FAMILY * (i + 1) + " " + FAMILY);
        }
        out.writeUTF("L\u1eadp bang c\u1ea7n l\u00e0 t\u1ed9c tr\u01b0\u1edfng v\u00e0 " + GUILD_FEE + GOLD);
    }

    /** 96 [str name, str emblem] -> 96 [bool true, int id, str name, str emblem, long gold] (after the fee) or [bool false, str why]; the founding family's members hear 259. */
    private void foundGuild(Session s, String name, String emblem, DataOutputStream out) throws IOException {
        Player p = s.player;
        Family f = headed(p);
        String why = f == null ? NO_RIGHT : f.guild != 0 ? HAS_GUILD : !nameAllowed(name) || emblem.length() != 1 ? BAD_NAME
                : nameTaken(name) ? NAME_TAKEN : p.gold < GUILD_FEE ? NO_GOLD : null;
        if (why == null) {
            srv.items.gold(s, -GUILD_FEE, out);
        }
        out.writeShort(96);
        out.writeBoolean(why == null);
        if (why != null) {
            out.writeUTF(why);
            return;
        }
        Bang g = newGuild(f, name, emblem);
        out.writeInt(g.id);
        out.writeUTF(g.name);
        out.writeUTF(g.emblem);
        out.writeLong(p.gold);
        tellFamily(f);
    }

    private Bang newGuild(Family f, String name, String emblem) {
        Bang g = new Bang();
        g.id = nextGuild++;
        g.name = name;
        g.emblem = emblem;
        g.core = f.id;
        g.families.add(f.id);
        guilds.put(g.id, g);
        f.guild = g.id;
        return g;
    }

    /** 226 [bool confirm] -> [bool true] or [bool false, bool final, str]: the head's family, in no guild, becomes a guild of its name for PROMOTE_COST of its funds. */
    private void promote(Player p, boolean confirm, DataOutputStream out) throws IOException {
        Family f = headed(p);
        String why = f == null ? NO_RIGHT : f.guild != 0 ? HAS_GUILD : nameTaken(f.name) && familyNamed(f.name) != f ? NAME_TAKEN
                : confirm && f.funds < PROMOTE_COST ? NO_FUNDS : null;
        out.writeShort(226);
        out.writeBoolean(why == null && confirm);
        if (why == null && confirm) {
            f.funds -= PROMOTE_COST;
            newGuild(f, f.name, f.name.substring(0, 1));
            tellFamily(f);
            return;
        }
        out.writeBoolean(why != null);
        out.writeUTF(why != null ? why : FAMILY + f.name + " -> " + GUILD + ": " + PROMOTE_COST + FUNDS + CONFIRM);
    }

    /** 537 [byte page] -> [byte n, int id, byte the player's rank, str name, str emblem, str head, str founding family, byte pages, n x (member, int, str family)] or [byte 0]. */
    private void guildMembers(Player p, byte page, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id);
        out.writeShort(537);
        List<Integer> all = g != null ? membersOf(g) : new ArrayList<Integer>();
        int pages = Math.max(1, (all.size() + PAGE - 1) / PAGE), from = Math.min(page, pages - 1) * PAGE;
        List<Integer> shown = all.subList(from, Math.min(all.size(), from + PAGE));
        out.writeByte(shown.size());
        if (g == null) {
            return;
        }
        Family core = families.get(g.core);
        out.writeInt(g.id);
        out.writeByte(rankOf(g, p.id));
        out.writeUTF(g.name);
        out.writeUTF(g.emblem);
        out.writeUTF(srv.players.get(core.head).name);
        out.writeUTF(core.name);
        out.writeByte(pages);
        for (int id : shown) {
            writeMember(out, id, rankOf(g, id));
            out.writeInt(0);
            out.writeUTF(familyOf(id).name);
        }
    }

    /** 99 [byte page] -> [byte n, n x (int id, byte level, byte members, str name)]: the guild's families. */
    private void guildFamilies(Player p, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id);
        out.writeShort(99);
        out.writeByte(g == null ? 0 : g.families.size());
        if (g != null) {
            for (int fid : g.families) {
                writeFamily(out, families.get(fid));
            }
        }
    }

    private static void writeFamily(DataOutputStream out, Family f) throws IOException {
        out.writeInt(f.id);
        out.writeByte(f.level);
        out.writeByte(f.members.size());
        out.writeUTF(f.name);
    }

    /** A guild's reply to readMemberEntry (98): [byte type, int, str message, int, str, str emblem] (type 1: + a family record). */
    private static void guildEntry(DataOutputStream out, int type, int first, String message, int second, String emblem) throws IOException {
        out.writeShort(98);
        out.writeByte(type);
        out.writeInt(first);
        out.writeUTF(message);
        out.writeInt(second);
        out.writeUTF("");
        out.writeUTF(emblem);
    }

    /** 104 [str family]: the guild's head invites a family; its head is asked (98 [2, int guild, str, int inviter, ...]). */
    private void inviteFamily(Player p, String name, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id);
        Family f = familyNamed(name);
        Session hs = f == null ? null : srv.sessionOf(f.head);
        String why = g == null ? NO_GUILD : rankOf(g, p.id) != HEAD ? NO_RIGHT : f == null ? NOT_MEMBER : f.guild != 0 ? HAS_GUILD
                : hs == null ? OFFLINE : null;
        guildEntry(out, 0, 0, why != null ? why : INVITED + FAMILY + f.name, 0, g == null ? "" : g.emblem);
        if (why == null) {
            guildInvites.put(f.id, g.id);
            guildEntry(hs.push, 2, g.id, p.name + INVITES + GUILD + g.name, p.id, g.emblem);
        }
    }

    /** 98 [bool accept, int inviter, int guild]: the invited family's head answers; the family joins (259 to its members) and the inviter hears. */
    private void answerGuild(Player p, boolean accept, int inviter, int guildId, DataOutputStream out) throws IOException {
        Family f = headed(p);
        Bang g = guilds.get(guildId);
        Integer asked = f == null ? null : guildInvites.remove(f.id);
        Session is = srv.sessionOf(inviter);
        if (f == null || g == null || asked == null || asked != guildId || f.guild != 0) {
            guildEntry(out, 0, 0, NO_INVITE, 0, "");
            writeGuildOf(p.id, out); // the client took the guild's id on answering
            return;
        }
        if (!accept) {
            writeGuildOf(p.id, out);
            if (is != null) {
                guildEntry(is.push, 0, 0, FAMILY + f.name + REFUSED, 0, g.emblem);
            }
            return;
        }
        f.guild = g.id;
        g.families.add(f.id);
        guildEntry(out, 0, 0, FAMILY + f.name + JOINED + GUILD + g.name, 0, g.emblem);
        tellFamily(f);
        if (is != null) {
            guildEntry(is.push, 1, 0, FAMILY + f.name + JOINED + GUILD + g.name, 0, g.emblem);
            writeFamily(is.push, f);
        }
    }

    /** 102 [int family] -> [bool true] or [bool false, str why]: the guild's head removes a family (not the founding one). */
    private void removeFamily(Player p, int familyId, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id);
        Family f = families.get(familyId);
        String why = g == null || rankOf(g, p.id) != HEAD ? NO_RIGHT : f == null || f.guild != g.id ? NOT_MEMBER : f.id == g.core ? NOT_SELF : null;
        out.writeShort(102);
        out.writeBoolean(why == null);
        if (why != null) {
            out.writeUTF(why);
            return;
        }
        leaveGuild(g, f);
    }

    private void leaveGuild(Bang g, Family f) throws IOException {
        g.families.remove((Integer) f.id);
        f.guild = 0;
        for (java.util.Iterator<Integer> it = g.merchants.values().iterator(); it.hasNext(); ) {
            if (f.members.contains(it.next())) {
                it.remove();
            }
        }
        tellFamily(f);
    }

    /** 276 [int family, bool confirm] -> [bool false, str question] or [bool true, bool done (, str why)]: the guild's lead goes to that family's head. */
    private void abdicateGuild(Player p, int familyId, boolean confirm, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id);
        Family f = families.get(familyId);
        String why = g == null || rankOf(g, p.id) != HEAD ? NO_RIGHT : f == null || f.guild != g.id ? NOT_MEMBER : f.id == g.core ? NOT_SELF : null;
        out.writeShort(276);
        if (why == null && !confirm) {
            out.writeBoolean(false);
            out.writeUTF(srv.players.get(f.head).name + CONFIRM);
            return;
        }
        out.writeBoolean(true);
        out.writeBoolean(why == null);
        if (why != null) {
            out.writeUTF(why);
            return;
        }
        Family old = families.get(g.core);
        g.core = f.id;
        tellFamily(old);
        tellFamily(f);
    }

    /** 105 [] -> [bool true] or [bool false, str why]: a family's head takes his family out; the founding family's head is asked to disband (103 [true, false]). */
    private void quitGuild(Player p, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id);
        Family f = headed(p);
        if (g != null && f != null && f.id == g.core) {
            out.writeShort(103);
            out.writeBoolean(true);
            out.writeBoolean(false);
            return;
        }
        String why = g == null ? NO_GUILD : f == null ? NO_RIGHT : null;
        out.writeShort(105);
        out.writeBoolean(why == null);
        if (why != null) {
            out.writeUTF(why);
            return;
        }
        leaveGuild(g, f);
    }

    /** 103 [bool confirm] -> [bool true, bool done] or [bool false, bool false, str why]: the guild's head disbands it; its members hear 259. */
    private void disbandGuild(Player p, boolean confirm, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id);
        String why = g == null || rankOf(g, p.id) != HEAD ? NO_RIGHT : null;
        out.writeShort(103);
        out.writeBoolean(why == null);
        out.writeBoolean(why == null && confirm);
        if (why != null) {
            out.writeUTF(why);
            return;
        }
        if (!confirm) {
            return;
        }
        guilds.remove(g.id);
        for (java.util.Iterator<int[]> it = wars.iterator(); it.hasNext(); ) {
            int[] w = it.next();
            if (w[1] == g.id || w[2] == g.id) {
                it.remove();
            }
        }
        for (int fid : g.families) {
            Family f = families.get(fid);
            f.guild = 0;
            tellFamily(f);
        }
    }

    /** 107 [] -> [bool true, str name, byte level, short families, int funds, int upkeep] or [bool false, str]. */
    private void guildInfo(Player p, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id);
        out.writeShort(107);
        out.writeBoolean(g != null);
        if (g == null) {
            out.writeUTF(NO_GUILD);
            return;
        }
        out.writeUTF(g.name);
        out.writeByte(g.level);
        out.writeShort(g.families.size());
        out.writeInt(funds(g));
        out.writeInt(upkeep(g));
    }

    /** A guild's funds: what its families hold. */
    private int funds(Bang g) {
        int sum = 0;
        for (int fid : g.families) {
            sum += families.get(fid).funds;
        }
        return sum;
    }

    private static int upkeep(Bang g) {
        return 50 * g.families.size();
    }

    /** 252 [bool, int guild] -> [bool true, str name, str emblem, str founding family, str head, byte families, byte level, int funds, int upkeep, str news] or [bool false, str]. */
    private void guildDetails(Bang g, DataOutputStream out) throws IOException {
        out.writeShort(252);
        out.writeBoolean(g != null);
        if (g == null) {
            out.writeUTF(NO_GUILD);
            return;
        }
        Family core = families.get(g.core);
        out.writeUTF(g.name);
        out.writeUTF(g.emblem);
        out.writeUTF(core.name);
        out.writeUTF(srv.players.get(core.head).name);
        out.writeByte(g.families.size());
        out.writeByte(g.level);
        out.writeInt(funds(g));
        out.writeInt(upkeep(g));
        out.writeUTF(g.news);
    }

    /** 254 [int guild, str news] -> [bool]: the guild's head writes its news. */
    private void guildNews(Player p, String text, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id);
        boolean ok = g != null && rankOf(g, p.id) == HEAD;
        if (ok) {
            g.news = text;
        }
        out.writeShort(254);
        out.writeBoolean(ok);
    }

    /** 540 [] -> [byte 1, byte slots, byte n, n x (int id, str merchant, str family, byte 0 not started, bool online)] or [byte 0, str]. */
    private void merchants(Player p, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id);
        out.writeShort(540);
        out.writeByte(g == null ? 0 : 1);
        if (g == null) {
            out.writeUTF(NO_GUILD);
            return;
        }
        out.writeByte(2 + g.level);
        out.writeByte(g.merchants.size());
        for (Map.Entry<Integer, Integer> e : g.merchants.entrySet()) {
            out.writeInt(e.getKey());
            out.writeUTF(srv.players.get(e.getValue()).name);
            out.writeUTF(familyOf(e.getValue()).name);
            out.writeByte(0);
            out.writeBoolean(srv.sessionOf(e.getValue()) != null);
        }
    }

    /** 541 [int merchant (-1 a new one), int member, bool confirm] -> [byte refresh, str, bool ask]: an officer sets a member as merchant. */
    private void setMerchant(Player p, int merchant, int member, boolean confirm, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id);
        Player m = srv.players.get(member);
        String why = g == null || rankOf(g, p.id) > OFFICER ? NO_RIGHT : m == null || guildOf(member) != g ? NOT_MEMBER
                : g.merchants.containsValue(member) ? HAS_ONE : merchant < 0 && g.merchants.size() >= 2 + g.level ? FULL : null;
        out.writeShort(541);
        if (why == null && confirm) {
            g.merchants.remove(merchant);
            g.merchants.put(merchant < 0 ? nextMerchant++ : merchant, member);
            g.events.add(new String[] {m.name + MERCHANT, p.name + ": " + SET});
        }
        out.writeByte(why == null && confirm ? 1 : 0);
        out.writeUTF(why != null ? why : confirm ? SET : m.name + MERCHANT + CONFIRM);
        out.writeBoolean(why == null && !confirm);
    }

    /** 542 [int merchant] -> [byte refresh, str]: an officer removes a merchant. */
    private void deleteMerchant(Player p, int merchant, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id);
        boolean ok = g != null && rankOf(g, p.id) <= OFFICER && g.merchants.remove(merchant) != null;
        out.writeShort(542);
        out.writeByte(ok ? 1 : 0);
        out.writeUTF(ok ? DELETED : NO_RIGHT);
    }

    /** 543 [byte page, byte size] -> [byte 0, byte pages, byte n, n x (byte 0, str title, str detail)]: the merchants' news, newest first. */
    private void merchantNews(Player p, int page, int size, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id);
        List<String[]> news = new ArrayList<String[]>();
        if (g != null) {
            news.addAll(g.events);
            java.util.Collections.reverse(news);
        }
        size = Math.max(1, size);
        int pages = (news.size() + size - 1) / size, from = Math.max(0, Math.min(page, pages - 1)) * size;
        out.writeShort(543);
        out.writeByte(0);
        out.writeByte(pages);
        List<String[]> shown = news.subList(Math.min(from, news.size()), Math.min(news.size(), from + size));
        out.writeByte(shown.size());
        for (String[] e : shown) {
            out.writeByte(0);
            out.writeUTF(e[0]);
            out.writeUTF(e[1]);
        }
    }

    // ---- the guild's activities and wars

    /** 487 [] -> [byte n, n x (int id, str name, str when)]: the guild's activities (mode 145), none outside a guild. */
    private void activities(Player p, DataOutputStream out) throws IOException {
        boolean in = guildOf(p.id) != null;
        out.writeShort(487);
        out.writeByte(in ? ACTIVITIES.length : 0);
        for (int i = 0; in && i < ACTIVITIES.length; i++) {
            out.writeInt(ACTIVITIES[i]);
            out.writeUTF(ACTIVITY_NAMES[i]);
            out.writeUTF(ACTIVITY_TIMES[i]);
        }
    }

    private static int activityIndex(int id) {
        for (int i = 0; i < ACTIVITIES.length; i++) {
            if (ACTIVITIES[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** 488 [int id] -> [int id, str name, str detail, str when] (mode 146). */
    private static void activity(int id, DataOutputStream out) throws IOException {
        int i = Math.max(0, activityIndex(id));
        out.writeShort(488);
        out.writeInt(id);
        out.writeUTF(ACTIVITY_NAMES[i]);
        out.writeUTF(ACTIVITY_TEXTS[i]);
        out.writeUTF(ACTIVITY_TIMES[i]);
    }

    /** 489 [int id] of a guild activity -> [byte 0, str]: the guild's head opens it (other ids are the calendar's, Quests). */
    private boolean openActivity(Player p, int id, DataOutputStream out) throws IOException {
        int i = activityIndex(id);
        if (i < 0) {
            return false;
        }
        Bang g = guildOf(p.id);
        out.writeShort(489);
        out.writeByte(0);
        out.writeUTF(g == null || rankOf(g, p.id) != HEAD ? NO_RIGHT : ACTIVITY_NAMES[i] + ": " + GUILD + g.name);
        return true;
    }

    /** 470 [int version, short page] (NPC 8's row 74: page 1) -> [short pages, short page, short n, n x (int id, str name, byte families, byte level, str head)] (page 137). */
    private void guildList(int page, DataOutputStream out) throws IOException {
        List<Bang> all = new ArrayList<Bang>(guilds.values());
        int pages = Math.max(1, (all.size() + PAGE - 1) / PAGE);
        page = Math.max(1, Math.min(page, pages));
        List<Bang> shown = all.subList((page - 1) * PAGE, Math.min(all.size(), page * PAGE));
        out.writeShort(470);
        out.writeShort(pages);
        out.writeShort(page);
        out.writeShort(shown.size());
        for (Bang g : shown) {
            out.writeInt(g.id);
            out.writeUTF(g.name);
            out.writeByte(g.families.size());
            out.writeByte(g.level);
            out.writeUTF(srv.players.get(families.get(g.core).head).name);
        }
    }

    /**
     * 471, from NPC 8's row [int 0] or the list's page turn [byte 1, int version, short page] -> [byte
     * 0, short pages, short page, byte n, n x (int war, int attacker, str attacker, byte 0, int
     * defender, str defender, byte 0, str what)] (mode 138).
     */
    private void warList(DataInputStream in, DataOutputStream out) throws IOException {
        int page = 1;
        if (in.available() > 4) {
            in.readByte();
            in.readInt();
            page = in.readShort();
        }
        int pages = Math.max(1, (wars.size() + PAGE - 1) / PAGE);
        page = Math.max(1, Math.min(page, pages));
        List<int[]> shown = wars.subList((page - 1) * PAGE, Math.min(wars.size(), page * PAGE));
        out.writeShort(471);
        out.writeByte(0);
        out.writeShort(pages);
        out.writeShort(page);
        out.writeByte(shown.size());
        for (int[] w : shown) {
            Bang a = guilds.get(w[1]), d = guilds.get(w[2]);
            out.writeInt(w[0]);
            out.writeInt(a.id);
            out.writeUTF(a.name);
            out.writeByte(0);
            out.writeInt(d.id);
            out.writeUTF(d.name);
            out.writeByte(0);
            out.writeUTF(backersOf(a.id) + " / " + backersOf(d.id));
        }
    }

    private int backersOf(int guild) {
        int n = 0;
        for (int g : backers.values()) {
            n += g == guild ? 1 : 0;
        }
        return n;
    }

    private int[] warOf(Bang g) {
        for (int[] w : wars) {
            if (w[1] == g.id || w[2] == g.id) {
                return w;
            }
        }
        return null;
    }

    /** 830 [int 0], our own: the guild's head declares war on the first guild it is not at war with; both guilds' members hear it (473). */
    private void declare(Player p, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id), enemy = null;
        for (Bang o : guilds.values()) {
            if (enemy == null && g != null && o != g && warOf(o) == null) {
                enemy = o;
            }
        }
        String why = g == null || rankOf(g, p.id) != HEAD ? NO_RIGHT : warOf(g) != null ? HAS_ONE : enemy == null ? NO_ENEMY : null;
        if (why != null) {
            out.writeShort(473);
            out.writeUTF(why);
            return;
        }
        wars.add(new int[] {nextWar++, g.id, enemy.id});
        String text = GUILD + g.name + DECLARES + enemy.name;
        for (Session o : srv.sessions.values()) {
            Bang og = o.player == null ? null : guildOf(o.player.id);
            if (og == g || og == enemy) {
                (o == srv.sessionOf(p.id) ? out : o.push).writeShort(473);
                (o == srv.sessionOf(p.id) ? out : o.push).writeUTF(text);
            }
        }
    }

    /** The rows of a war, ours against the enemy's (readRowData): byte n, n x (str, short ours, short theirs). */
    private void writeSides(DataOutputStream out, Bang ours, Bang theirs) throws IOException {
        out.writeByte(3);
        out.writeUTF("Th\u00e0nh vi\u00ean");
        out.writeShort(membersOf(ours).size());
        out.writeShort(membersOf(theirs).size());
        out.writeUTF("Gia t\u1ed9c");
        out.writeShort(ours.families.size());
        out.writeShort(theirs.families.size());
        out.writeUTF("Tr\u1ee3 quy\u1ec1n");
        out.writeShort(backersOf(ours.id));
        out.writeShort(backersOf(theirs.id));
    }

    private List<Integer> membersOf(Bang g) {
        List<Integer> all = new ArrayList<Integer>();
        for (int fid : g.families) {
            all.addAll(families.get(fid).members);
        }
        return all;
    }

    private Bang enemyOf(Bang g) {
        int[] w = g == null ? null : warOf(g);
        return w == null ? null : guilds.get(w[1] == g.id ? w[2] : w[1]);
    }

    /** 831 [int 0], our own: the battlefield of the player's guild's war, 471 [byte 1, the rows] (mode 154), or 473 [str] with no war. */
    private void battlefield(Player p, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id), enemy = enemyOf(g);
        if (enemy == null) {
            out.writeShort(473);
            out.writeUTF(NO_WAR);
            return;
        }
        out.writeShort(471);
        out.writeByte(1);
        writeSides(out, g, enemy);
    }

    /**
     * 472 [byte list, int war, int guild]: a side's details (the war list's "Chi tiết bên chủ chiến /
     * phòng ngự") -> [bool true, byte list (1 "Danh sách ước chiến" once both sides are backed, else
     * 0 "Danh sách tuyên chiến"), byte 0, str the side's guild, str the other guild, byte the side's
     * level, byte n, n x (str backer, str online or not, byte 1 online / 0 not)] (page 139), or
     * [bool false, str].
     */
    private void side(int war, int guild, DataOutputStream out) throws IOException {
        int[] w = null;
        for (int[] o : wars) {
            w = o[0] == war && (o[1] == guild || o[2] == guild) ? o : w;
        }
        out.writeShort(472);
        out.writeBoolean(w != null);
        if (w == null) {
            out.writeUTF(NO_WAR);
            return;
        }
        Bang g = guilds.get(guild), other = guilds.get(w[1] == guild ? w[2] : w[1]);
        out.writeByte(backersOf(w[1]) > 0 && backersOf(w[2]) > 0 ? 1 : 0);
        out.writeByte(0);
        out.writeUTF(g.name);
        out.writeUTF(other.name);
        out.writeByte(g.level);
        out.writeByte(backersOf(guild));
        for (Map.Entry<Integer, Integer> e : backers.entrySet()) {
            if (e.getValue() == guild) {
                boolean on = srv.sessionOf(e.getKey()) != null;
                out.writeUTF(srv.players.get(e.getKey()).name);
                out.writeUTF(on ? ONLINE : OFFLINE_STATE);
                out.writeByte(on ? 1 : 0);
            }
        }
    }

    /** 473 [int guild] -> [str]: the player backs that guild's side of its war. */
    private void back(Player p, int guild, DataOutputStream out) throws IOException {
        Bang g = guilds.get(guild);
        out.writeShort(473);
        if (g == null || warOf(g) == null) {
            out.writeUTF(NO_WAR);
            return;
        }
        backers.put(p.id, guild);
        out.writeUTF(BACKS + g.name);
    }

    /** 534 [] -> [byte 1 won, 0 lost, 2 even: by members, then families; the rows] (mode 155), or 473 [str] with no war. */
    private void warResult(Player p, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id), enemy = enemyOf(g);
        if (enemy == null) {
            out.writeShort(473);
            out.writeUTF(NO_WAR);
            return;
        }
        int ours = 100 * membersOf(g).size() + g.families.size(), theirs = 100 * membersOf(enemy).size() + enemy.families.size();
        out.writeShort(534);
        out.writeByte(ours > theirs ? 1 : ours < theirs ? 0 : 2);
        writeSides(out, g, enemy);
    }

    /** 535 [byte side 0 ours / 1 theirs, byte size, short page] -> [byte 1, byte side, short page, short pages, byte n, n x (int id, str name, str guild, short kills)] or [byte 0, str]. */
    private void warSide(Player p, byte side, DataOutputStream out) throws IOException {
        Bang g = guildOf(p.id), enemy = enemyOf(g);
        out.writeShort(535);
        if (enemy == null) {
            out.writeByte(0);
            out.writeUTF(NO_WAR);
            return;
        }
        Bang shown = side == 0 ? g : enemy;
        List<Integer> all = membersOf(shown);
        out.writeByte(1);
        out.writeByte(side);
        out.writeShort(1);
        out.writeShort(1);
        out.writeByte(all.size());
        for (int id : all) {
            out.writeInt(id);
            out.writeUTF(srv.players.get(id).name);
            out.writeUTF(shown.name);
            out.writeShort(0);
        }
    }

    // ---- master and apprentice

    private List<Integer> apprentices(int master) {
        List<Integer> list = new ArrayList<Integer>();
        for (Map.Entry<Integer, Integer> e : masterOf.entrySet()) {
            if (e.getValue() == master) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    /** 199 [byte 10, byte page] -> [int n, short pages, n x (int id, str name, short level, byte 3 online / 4 not)] or [int 0]: who may be the player's master. */
    private void masters(Player p, DataOutputStream out) throws IOException {
        List<Player> list = new ArrayList<Player>();
        for (Player o : srv.players.values()) {
            if (o != p && o.level >= p.level && !p.equals(srv.players.get(masterOf.containsKey(o.id) ? masterOf.get(o.id) : -1))
                    && apprentices(o.id).size() < MAX_APPRENTICES) {
                list.add(o);
            }
        }
        if (list.size() > PAGE) {
            list = list.subList(0, PAGE);
        }
        out.writeShort(199);
        out.writeInt(list.size());
        if (list.isEmpty()) {
            return;
        }
        out.writeShort(1);
        for (Player o : list) {
            out.writeInt(o.id);
            out.writeUTF(o.name);
            out.writeShort(o.level);
            out.writeByte(srv.sessionOf(o.id) != null ? 3 : 4);
        }
    }

    /** The answer that ends a master-apprentice request's wait (handleBonusResult): 452 [byte 0, str]. */
    private static void tell(DataOutputStream out, String text) throws IOException {
        out.writeShort(452);
        out.writeByte(0);
        out.writeUTF(text);
    }

    /** 193 [int master, bool]: the player asks to be the master's apprentice; the master is asked (452 [1, 2, int apprentice, str]); refused: 193 [str]. */
    private void askMaster(Player p, int master, DataOutputStream out) throws IOException {
        Player m = srv.players.get(master);
        Session ms = srv.sessionOf(master);
        String why = masterOf.containsKey(p.id) ? HAS_MASTER : master == p.id ? NOT_SELF : ms == null ? OFFLINE
                : apprentices(master).size() >= MAX_APPRENTICES ? FULL : null;
        if (why != null) {
            out.writeShort(193);
            out.writeUTF(why);
            return;
        }
        asked.put(p.id, master);
        Items.done(out);
        ms.push.writeShort(452);
        ms.push.writeByte(1);
        ms.push.writeByte(2);
        ms.push.writeInt(p.id);
        ms.push.writeUTF(p.name + ASKS_MASTER);
    }

    /** 452 [bool true, int apprentice, bool agree]: the master answers (both hear it); [bool false, int player]: a summons the player hears. */
    private void answerMaster(Player p, boolean answer, int id, DataInputStream in, DataOutputStream out) throws IOException {
        Session os = srv.sessionOf(id);
        if (!answer) {
            if (os != null) {
                tell(os.push, p.name + SUMMONS);
            }
            return;
        }
        boolean agree = in.readBoolean();
        Integer master = asked.remove(id);
        Player a = srv.players.get(id);
        if (master == null || master != p.id || a == null || masterOf.containsKey(id)) {
            tell(out, NO_INVITE);
            return;
        }
        if (agree) {
            masterOf.put(id, p.id);
        }
        tell(out, agree ? TOOK + a.name : a.name + REFUSED);
        if (os != null) {
            tell(os.push, p.name + (agree ? TAKES : REFUSED));
        }
    }

    /** 450 [] -> [byte 1, byte n, n x (int id, str name, byte level, byte 0 master / 1 apprentice)], the master first, or [byte 0, str]. */
    private void relations(Player p, DataOutputStream out) throws IOException {
        int master = masterOf.containsKey(p.id) ? masterOf.get(p.id) : p.id;
        List<Integer> list = apprentices(master);
        out.writeShort(450);
        out.writeByte(list.isEmpty() ? 0 : 1);
        if (list.isEmpty()) {
            out.writeUTF(NO_RELATION);
            return;
        }
        list.add(0, master);
        out.writeByte(list.size());
        for (int i = 0; i < list.size(); i++) {
            Player o = srv.players.get(list.get(i));
            out.writeInt(o.id);
            out.writeUTF(o.name);
            out.writeByte(o.level);
            out.writeByte(i == 0 ? 0 : 1);
        }
    }

    /** 200 [bool] -> a master's apprentices [bool true, byte n, n x (int id, str name, short level, byte flag)]; an apprentice's master [bool false, byte 1, str master, int master id]; else [bool false, byte 0, str]. */
    private void expelList(Player p, DataOutputStream out) throws IOException {
        List<Integer> list = apprentices(p.id);
        out.writeShort(200);
        out.writeBoolean(!list.isEmpty());
        if (!list.isEmpty()) {
            out.writeByte(list.size());
            for (int id : list) {
                Player o = srv.players.get(id);
                out.writeInt(id);
                out.writeUTF(o.name);
                out.writeShort(o.level);
                out.writeByte(srv.sessionOf(id) != null ? 3 : 4);
            }
            return;
        }
        Integer master = masterOf.get(p.id);
        out.writeByte(master == null ? 0 : 1);
        if (master == null) {
            out.writeUTF(NO_RELATION);
            return;
        }
        out.writeUTF(srv.players.get(master).name);
        out.writeInt(master);
    }

    /** 196 [int id]: a master expels an apprentice (196 [byte 1]) or an apprentice leaves his master (452 [0, str]); the other hears it. */
    private void expel(Player p, int id, DataOutputStream out) throws IOException {
        Session os = srv.sessionOf(id);
        if (masterOf.containsKey(id) && masterOf.get(id) == p.id) {
            masterOf.remove(id);
            out.writeShort(196);
            out.writeByte(1);
            if (os != null) {
                tell(os.push, EXPELLED);
            }
        } else if (masterOf.containsKey(p.id) && masterOf.get(p.id) == id) {
            masterOf.remove(p.id);
            tell(out, LEFT_MASTER);
            if (os != null) {
                tell(os.push, p.name + ": " + LEFT_MASTER);
            }
        } else {
            tell(out, NO_RELATION);
        }
    }
}
