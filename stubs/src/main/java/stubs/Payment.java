package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.StandInServer.Player;
import stubs.StandInServer.Session;

/**
 * A part of the STAND-IN server, NOT the real one: payment, codes, Weibo and settings. It takes
 * no money: billing stays unpaid. From its own small tables and the players' state it answers
 * - the top eight ("Danh sách bát cường", NPC 10's row 597): the list (597) of its own eight
 *   fighters and the countdown to the next match (618); a stake on one (617) is taken from the
 *   player's gold (281) or refused when the gold is too little (45);
 * - recharge (NPC 10's row "Nạp thẻ", 840): the table of channels and records (173, screen 3); a
 *   choice (240) opens its page (176): the SMS, card, mobile and bank channels (mode 2) or the card
 *   records and the Tianbi kept (mode 1, nothing to convert). A card (289) or a mobile top-up (299)
 *   is answered NOT PAID and kept in the records as such; the SMS channel sends nothing (the
 *   client's sendSms fails under MicroEmulator);
 * - the server's SMS (575 [] -> 575 [str the text to send]), asked by NPC 10's row 126;
 * - gift codes (842 [str code]) from its code table: each gives its reward once per account;
 * - Weibo binding (841 [str account, str password]): no sign-in service is asked, the account is
 *   bound to the game account the stand-in holds; row 129's 635 shows it on a page (633 its rows);
 * - system settings (world menu row 1): the quality (268) is kept with the player's settings,
 *   which StandInServer sends at each placement (2) and switches with 3 from DEFAULTS (next).
 */
final class Payment implements StandInServer.Area {
    static final int NPC = 10;
    static final int TABLE = 840, BIND = 841, CODE = 842;
    static final String NPC_NAME = "Ch\u01b0\u01a1\u0309ng quy\u0303";
    static final String TOP_EIGHT = "Danh sa\u0301ch ba\u0301t c\u01b0\u01a1\u0300ng", RECHARGE = "Na\u0323p the\u0309";
    static final String GIFT = "Nh\u00e2\u0323p da\u0303y s\u00f4\u0301 nh\u00e2\u0323n th\u01b0\u01a1\u0309ng", BIND_WEIBO = "Khoa\u0301 weibo";
    static final String WEIBO = "Ta\u0300i khoa\u0309n weibo", UNBIND_WEIBO = "M\u01a1\u0309 khoa\u0301 weibo", WEIBO_SIGN_UP = "\u0110\u0103ng ky\u0301 qua weibo";
    static final String SETTINGS = "Thi\u00ea\u0301t l\u00e2\u0323p h\u00ea\u0323 th\u00f4\u0301ng";

    // The top eight: the stand-in's own fighters (name, level, score); a match every MATCH_EVERY seconds.
    static final String[] FIGHTERS = {"V\u00f4 Danh", "Ti\u00eau Dao", "Ba\u0323ch V\u00e2n", "H\u0103\u0301c Phong",
        "Thanh Long", "H\u00f4\u0300ng Li\u00ean", "Kim \u0110ao", "Ngo\u0323c Ki\u00ea\u0301m"};
    static final int[] LEVELS = {45, 43, 42, 40, 39, 38, 36, 35};
    static final int[] SCORES = {980, 940, 910, 870, 850, 820, 800, 760};
    static final long MATCH_EVERY = 600;
    static final String NO_MONEY = "Ba\u0323n kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n!", NO_FIGHTER = "Kh\u00f4ng co\u0301 ng\u01b0\u01a1\u0300i ch\u01a1i na\u0300y";
    static final String STAKED = "\u0110a\u0303 c\u01b0\u01a1\u0323c ", GOLD = " va\u0300ng", ON = " cho ", IN_ALL = ", t\u00f4\u0309ng ";

    // The recharge table (its option values come back with 240): four channels and two record pages.
    static final String[] OPTIONS = {"Tin nh\u0103\u0301n SMS", "The\u0309 ca\u0300o", "Di \u0111\u00f4\u0323ng", "Chuy\u00ea\u0309n khoa\u0309n",
        "Ki\u00ea\u0309m tra na\u0323p the\u0309", "Ki\u00ea\u0309m tra & \u0111\u00f4\u0309i xu"};
    static final String[] CHANNELS = {"SMS", "CARD", "CMCC_NEW_PLT", "BANK_TRANSFER"};
    static final int FIRST_OPTION = 8401;
    static final String SMS_NUMBER = "8x55", SMS_TEXT = "NAP ";
    static final String[] HEADINGS = {"So\u0323n tin NAP ta\u0300i khoa\u0309n g\u01b0\u0309i " + SMS_NUMBER,
        "Nh\u00e2\u0323p s\u00f4\u0301 the\u0309, m\u00e2\u0323t kh\u00e2\u0309u va\u0300 m\u00ea\u0323nh gia\u0301", "Cho\u0323n m\u00ea\u0323nh gia\u0301", ""};
    static final String[] FACE_VALUES = {"10000", "20000", "50000", "100000"};
    static final String BANK_TEXT = "Chuy\u00ea\u0309n khoa\u0309n ng\u00e2n ha\u0300ng ch\u01b0a m\u01a1\u0309";
    static final String NOT_PAID = "Na\u0323p the\u0309 th\u00e2\u0301t ba\u0323i: ch\u01b0a \u0111\u01b0\u01a1\u0323c thanh toa\u0301n";
    static final String CARDS = "The\u0309 \u0111a\u0303 na\u0323p: ", NO_CARDS = "Ch\u01b0a co\u0301 the\u0309 na\u0300o", UNPAID = ": ch\u01b0a thanh toa\u0301n";
    static final String TIANBI = "Tianbi: 0", NO_TIANBI = "Ch\u01b0a co\u0301 tianbi \u0111\u00ea\u0309 \u0111\u00f4\u0309i xu";

    // Gift codes: code, gold, item kind, count (Items' kinds).
    static final Object[][] CODES = {{"TANTHU", 500, 0, 0}, {"QUATANG", 0, 3, 5}};
    static final String NO_CODE = "Ma\u0303 kh\u00f4ng t\u00f4\u0300n ta\u0323i", USED = "Ma\u0303 \u0111a\u0303 \u0111\u01b0\u01a1\u0323c du\u0300ng", REWARD = "Nh\u00e2\u0323n th\u01b0\u01a1\u0309ng: ma\u0303 ";

    static final String BOUND = "\u0110a\u0303 khoa\u0301 weibo ", WITH = " v\u01a1\u0301i ta\u0300i khoa\u0309n ";
    static final String ALREADY = "Ta\u0300i khoa\u0309n \u0111a\u0303 khoa\u0301 weibo ", NOT_BOUND = "Ch\u01b0a khoa\u0301 weibo";
    static final String SMS_SIGN_UP = "DK WEIBO ", GAME_ACCOUNT = "Ta\u0300i khoa\u0309n: ";

    /** The settings as a new character has them (Config.enabledGrid; 1,6 the difficulty, 2,7 the quality). */
    static final byte[][] DEFAULTS = {{1, 1, 1, 1, 1, 0}, {1, 1, 1, 1, 1, 1, 3}, {1, 1, 1, 1, 1, 1, 1, 1, 0}};
    static final int DIFFICULTIES = 4, QUALITIES = 3;

    private final StandInServer srv;
    private final long started = System.currentTimeMillis();
    /** Stakes per player: money staked on each fighter. */
    private final Map<Integer, long[]> stakes = new HashMap<Integer, long[]>();
    /** The cards each player sent (all unpaid). */
    private final Map<Integer, List<String>> cards = new HashMap<Integer, List<String>>();
    /** Players whose latest table is the recharge table (its 240 is ours), and whose latest page 178 is the Weibo one (its 633). */
    private final Set<Integer> atTable = new HashSet<Integer>(), onWeiboPage = new HashSet<Integer>();
    /** Gift codes used per account, and the Weibo account bound to each account. */
    private final Map<Integer, Set<String>> used = new HashMap<Integer, Set<String>>();
    private final Map<Integer, String> weibo = new HashMap<Integer, String>();

    Payment(StandInServer srv) {
        this.srv = srv;
        srv.npc(NPC, 24, 22, NPC_NAME).row(597, TOP_EIGHT).row(TABLE, RECHARGE).row(81, GIFT).row(123, BIND_WEIBO).row(129, WEIBO)
            .row(124, UNBIND_WEIBO).row(126, WEIBO_SIGN_UP);
        srv.menu.row(1, SETTINGS);
    }

    /** The value a switch (3 [group, key]) takes: the difficulty steps round, any other switch flips. */
    static byte next(int key, Byte old) {
        int group = key >> 8, k = key & 0xff;
        boolean known = group < DEFAULTS.length && k < DEFAULTS[group].length;
        int now = old != null ? old : known ? DEFAULTS[group][k] : 0;
        return (byte) (group == 1 && k == 6 ? (now + 1) % DIFFICULTIES : now != 0 ? 0 : 1);
    }

    public boolean message(Session s, int cmd, DataInputStream in, DataOutputStream out) throws IOException {
        Player p = s.player;
        if (p == null) {
            return false;
        }
        switch (cmd) {
            case 173:
            case 239: // another table or page: its 240 is not ours
                atTable.remove(p.id);
                return false;
            case 597: list(out); return true;
            case 617: stake(s, in.readInt(), in.readInt(), out); return true;
            case TABLE: atTable.add(p.id); table(out); return true;
            case 240: {
                in.mark(4);
                int option = in.readInt() - FIRST_OPTION;
                if (!atTable.contains(p.id) || option < 0 || option >= OPTIONS.length) {
                    in.reset(); // another area's 240: its option is read again there
                    return false;
                }
                page(s, option, out);
                return true;
            }
            case 289: { // [str account, str card, str password, str face value, int channel]
                in.readUTF();
                String card = in.readUTF();
                cards(p).add(card);
                refuse(out, 289, NOT_PAID);
                return true;
            }
            case 299: refuse(out, 299, NOT_PAID); return true; // [str channel, byte option]
            case 575: out.writeShort(575); out.writeUTF(SMS_SIGN_UP + s.account.name); return true;
            case CODE: redeem(s, in.readUTF().trim().toUpperCase(), out); return true;
            case BIND: bind(s, in.readUTF(), out); return true;
            case 635: weiboPage(s, out); return true;
            case 633: {
                if (!onWeiboPage.contains(p.id)) {
                    return false;
                }
                out.writeShort(633);
                out.writeByte(1); // a message: the binding as a sentence
                String w = weibo.get(s.account.id);
                out.writeUTF(w != null ? BOUND + w + WITH + s.account.name : NOT_BOUND);
                return true;
            }
            case 268: { // [byte quality] -> [byte quality], kept with the player's settings
                byte q = (byte) Math.floorMod(in.readByte(), QUALITIES);
                p.settings.put(2 << 8 | 7, q);
                out.writeShort(268);
                out.writeByte(q);
                return true;
            }
            default:
                return false;
        }
    }

    /** 597 [int n, n x (int level, str name, int score)], then 618 [long seconds to the next match]. */
    private void list(DataOutputStream out) throws IOException {
        out.writeShort(597);
        out.writeInt(FIGHTERS.length);
        for (int i = 0; i < FIGHTERS.length; i++) {
            out.writeInt(LEVELS[i]);
            out.writeUTF(FIGHTERS[i]);
            out.writeInt(SCORES[i]);
        }
        countdown(out);
    }

    private void countdown(DataOutputStream out) throws IOException {
        out.writeShort(618);
        out.writeLong(MATCH_EVERY - (System.currentTimeMillis() - started) / 1000 % MATCH_EVERY);
    }

    /** 617 [int fighter, int amount (gold x 100), int] -> the money taken (281) and 45 with the stake, or 45 refused. */
    private void stake(Session s, int fighter, int amount, DataOutputStream out) throws IOException {
        if (fighter < 0 || fighter >= FIGHTERS.length || amount <= 0) {
            message(out, NO_FIGHTER);
        } else if (!srv.items.gold(s, -amount, out)) {
            message(out, NO_MONEY);
        } else {
            long[] mine = stakes.get(s.player.id);
            if (mine == null) {
                stakes.put(s.player.id, mine = new long[FIGHTERS.length]);
            }
            mine[fighter] += amount;
            message(out, STAKED + amount / 100 + GOLD + ON + FIGHTERS[fighter] + IN_ALL + mine[fighter] / 100 + GOLD);
            countdown(out);
        }
    }

    /** 173 [byte 1 entry: str title, byte 0, int 0, byte n, n x (str option, int value)], str "0": the recharge table (screen 3). */
    private void table(DataOutputStream out) throws IOException {
        out.writeShort(173);
        out.writeByte(1);
        out.writeUTF(RECHARGE);
        out.writeByte(0);
        out.writeInt(0);
        out.writeByte(OPTIONS.length);
        for (int i = 0; i < OPTIONS.length; i++) {
            out.writeUTF(OPTIONS[i]);
            out.writeInt(FIRST_OPTION + i);
        }
        out.writeUTF("0");
    }

    /**
     * 176 [byte 1, byte mode, str heading, page]: a channel (mode 2: str error, str channel, int 0,
     * then SMS [str text, str number], CARD [int channel, byte n, n face values], CMCC_NEW_PLT
     * [byte n, n face values] or BANK_TRANSFER [str text]), or a records page (mode 1: str title,
     * str detail, int Tianbi that may be converted).
     */
    private void page(Session s, int option, DataOutputStream out) throws IOException {
        out.writeShort(176);
        out.writeByte(1);
        if (option >= CHANNELS.length) {
            out.writeByte(1);
            out.writeUTF(OPTIONS[option]);
            List<String> sent = cards(s.player);
            if (option == CHANNELS.length) {
                StringBuilder detail = new StringBuilder();
                for (String card : sent) {
                    detail.append(detail.length() > 0 ? "; " : "").append(card).append(UNPAID);
                }
                out.writeUTF(CARDS + sent.size());
                out.writeUTF(sent.isEmpty() ? NO_CARDS : detail.toString());
            } else {
                out.writeUTF(TIANBI);
                out.writeUTF(NO_TIANBI);
            }
            out.writeInt(0);
            return;
        }
        String channel = CHANNELS[option];
        out.writeByte(2);
        out.writeUTF(HEADINGS[option]);
        out.writeUTF("");
        out.writeUTF(channel);
        out.writeInt(0);
        if (option == 0) {
            out.writeUTF(SMS_TEXT + s.account.name); // what the SMS says, then where it goes
            out.writeUTF(SMS_NUMBER);
        } else if (option == 3) {
            out.writeUTF(BANK_TEXT);
        } else {
            if (option == 1) {
                out.writeInt(option);
            }
            out.writeByte(FACE_VALUES.length);
            for (String face : FACE_VALUES) {
                out.writeUTF(face);
            }
        }
    }

    /** A code of the table gives its gold (281) or items (28) once per account, then 45 says so; 45 refuses any other. */
    private void redeem(Session s, String code, DataOutputStream out) throws IOException {
        Set<String> mine = used.get(s.account.id);
        if (mine == null) {
            used.put(s.account.id, mine = new HashSet<String>());
        }
        for (Object[] row : CODES) {
            if (!row[0].equals(code)) {
                continue;
            }
            int gold = (Integer) row[1], kind = (Integer) row[2], count = (Integer) row[3];
            if (mine.contains(code)) {
                message(out, USED);
            } else if (kind > 0 && !srv.items.give(s, kind, count, out)) {
                message(out, Items.FULL);
            } else {
                if (gold > 0) {
                    srv.items.gold(s, gold, out);
                }
                mine.add(code);
                message(out, REWARD + code);
            }
            return;
        }
        message(out, NO_CODE);
    }

    /** 841 [str weibo account, str password] -> 841 [byte 1, str account, str text], or [byte 0, str bound one, str why]. */
    private void bind(Session s, String account, DataOutputStream out) throws IOException {
        String bound = weibo.get(s.account.id);
        out.writeShort(BIND);
        if (bound != null && !bound.equals(account)) {
            out.writeByte(0);
            out.writeUTF(bound);
            out.writeUTF(ALREADY + bound);
            return;
        }
        weibo.put(s.account.id, account);
        out.writeByte(1);
        out.writeUTF(account);
        out.writeUTF(BOUND + account + WITH + s.account.name);
    }

    /** 635 [str account the client holds] -> 635, a page (BaseScreen block, mode 178): the Weibo account bound to this game account. */
    private void weiboPage(Session s, DataOutputStream out) throws IOException {
        onWeiboPage.add(s.player.id);
        String w = weibo.get(s.account.id);
        String[] rows = w != null ? new String[] {"Weibo: " + w, GAME_ACCOUNT + s.account.name} : new String[] {NOT_BOUND};
        out.writeShort(635);
        out.writeByte(0);
        out.writeByte(0);
        out.writeUTF(WEIBO);
        out.writeShort(rows.length);
        for (String r : rows) {
            out.writeUTF(r);
        }
        out.writeByte(0);
    }

    private List<String> cards(Player p) {
        List<String> list = cards.get(p.id);
        if (list == null) {
            cards.put(p.id, list = new ArrayList<String>());
        }
        return list;
    }

    private static void refuse(DataOutputStream out, int cmd, String why) throws IOException {
        out.writeShort(cmd);
        out.writeByte(0);
        out.writeUTF(why);
    }

    /** 45 [byte 0, str]: a message box. */
    private static void message(DataOutputStream out, String text) throws IOException {
        out.writeShort(45);
        out.writeByte(0);
        out.writeUTF(text);
    }
}
