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

/**
 * A part of the STAND-IN game server, NOT the real one: the trade jobs. It answers, from the
 * stand-in's state and its own small catalogues, the NPC shop (478/75 goods, 74 buy or ask, 76 sell), the
 * mall (173 its counters, 240 a counter, 174 a page of goods, 175 a purchase, 177/178 its
 * services) and mail (209 the inbox, 210 a mail, 211 send, 212/213 delete, 436 take what it carries,
 * 437 send it back, 241 the notice of a new one) and the auction house (244 the chosen item's
 * prices, 279 the fee, 233 put it up, 229/236 search, page and sort, 235 one's sales, 231 one's
 * bids, 230 bid, 232 buy out, 234 take a sale off, 245 the finished ones, 237 clear one). What an
 * auction hands over (the item, the money, a bid outdone) comes by mail. Player trade between two
 * sessions: 201 ask, 202 answer, 203 offer an item or money (the other sees it by 204), 206 take
 * offered items back, 205 confirm (the other is told by 304; both confirmed, the goods change
 * hands) or cancel (everything goes back). Its NPC (id 7) has the talk rows that open them.
 */
final class Trade implements StandInServer.Area {
    static final int NPC = 7;
    /**
     * Talk rows, as GameScreen.handleEvent routes them: 96 the shop (openDialogPage, 478), 60 the
     * mall (openPage60, 173), 209 the inbox (an id above 132 is sent as it is), 15 the auction's
     * search form (screen 65), 16 putting an item up (mode 46), 48 one's own auctions (mode 45),
     * 245 the finished ones (mode 48).
     */
    static final int ROW_SHOP = 96, ROW_MALL = 60, ROW_MAIL = 209, ROW_SEARCH = 15, ROW_SELL = 16, ROW_MINE = 48, ROW_RESULTS = 245;
    static final byte GOLD = 0, COINS = 1;
    static final int START_COINS = 200, MALL_PAGE = 10;
    static final String NO_COINS = "Kh\u00f4ng \u0111\u1ee7 xu";
    static final String NO_GOOD = "Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m", BAG_FULL = "Ha\u0300nh trang kh\u00f4ng \u0111u\u0309";
    static final String BOUGHT = "Mua th\u00e0nh c\u00f4ng ";

    /** The NPC shop's goods: item id, name, price in gold. */
    static final Object[][] SHOP = {
        {501, "B\u00ecnh m\u00e1u nh\u1ecf", 20}, {502, "B\u00ecnh n\u1ed9i l\u1ef1c", 30}, {503, "Gi\u1ea5y h\u1ed3i th\u00e0nh", 50}};
    /** The mall's first counter: item id, name, price in coins (twelve goods: two pages). */
    static final Object[][] MALL = new Object[12][];
    /** The mall's counters (screen 3 sends the chosen one's id back with 240). */
    static final String[] COUNTERS = {"D\u01b0\u1ee3c ph\u1ea9m", "D\u1ecbch v\u1ee5"};
    static final int COUNTER_GOODS = 1, COUNTER_SERVICES = 2;
    /** The mall's services (mode 33 rows): id, name, price in coins, bag slots added. */
    static final Object[][] SERVICES = {{1, "M\u1edf r\u1ed9ng h\u00e0nh trang", 30, 5}};

    static {
        for (int i = 0; i < MALL.length; i++) {
            MALL[i] = new Object[] {601 + i, "Linh \u0111\u01a1n " + (i + 1), 10 + 5 * i};
        }
    }

    /** A mail: sender, receiver, title, text, the items (kind id, count) and the money it carries. */
    static final class Mail {
        int id, to;
        String from, title, body;
        final List<int[]> items = new ArrayList<int[]>();
        int gold;
        boolean read, kept;
    }

    static final String MAIL_SENT = "G\u1eedi th\u01b0 th\u00e0nh c\u00f4ng", NO_RECEIVER = "Ng\u01b0\u1eddi nh\u1eadn kh\u00f4ng t\u1ed3n t\u1ea1i";
    static final String NO_MONEY = "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n", NEW_MAIL = "B\u1ea1n c\u00f3 th\u01b0 m\u1edbi t\u1eeb ";
    static final String DELETED = "X\u00f3a th\u01b0 th\u00e0nh c\u00f4ng", RETURNED = "\u0110\u00e3 tr\u1ea3 l\u1ea1i th\u01b0";
    static final String NO_MAIL = "Th\u01b0 kh\u00f4ng t\u1ed3n t\u1ea1i", GOT_GOLD = "Nh\u1eadn ", RETURN = "Tr\u1ea3 l\u1ea1i: ";

    /** An item put up at the auction house; result is -1 while it runs, else the flag the results page shows the seller. */
    static final class Listing {
        int id, seller, kind, count, start, buyout, price, bidder = -1, fee, result = -1;
        String sellerName, bidderName = "";
        long ends;
        final Map<Integer, Integer> shown = new HashMap<Integer, Integer>(); // player -> result flag on that player's results page
    }

    /** What a player searched for last (229), the order (236 -1 time, -2 price) and the page. */
    static final class Search {
        String name = "";
        int category, quality, minLevel = -1, maxLevel = -1, page;
        boolean byPrice;
    }

    static final int PAGE = 8, FEE_PERCENT = 5;
    /** The consign page and its form (InputForm: gold x 100 + silver) price in silver: 244 and 233 carry silver, kept and listed in copper. */
    static final int SILVER = 100;
    static final String SOLD = "\u0110\u1ea5u gi\u00e1: \u0111\u00e3 b\u00e1n ", WON = "\u0110\u1ea5u gi\u00e1: ", BACK = "\u0110\u1ea5u gi\u00e1: tr\u1ea3 l\u1ea1i ";
    static final String OUTBID = "\u0110\u1ea5u gi\u00e1: c\u00f3 ng\u01b0\u1eddi tr\u1ea3 gi\u00e1 cao h\u01a1n ", AUCTION = "Nh\u00e0 \u0111\u1ea5u gi\u00e1";

    private final List<Listing> listings = new ArrayList<Listing>();
    private final Map<Integer, Search> searches = new HashMap<Integer, Search>();
    /** The bag slot each player chose on the consign page (244) and the duration asked (279). */
    private final Map<Integer, int[]> consign = new HashMap<Integer, int[]>();
    private int nextListing = 1;

    /** A trade between two players: each side's offered items (bag, slot, kind, count, trade slot), money and confirmation. */
    static final class Deal {
        final int[] side = new int[2];
        final List<List<int[]>> items = new ArrayList<List<int[]>>();
        final int[] money = new int[2];
        final boolean[] ready = new boolean[2];

        int of(int player) {
            return side[0] == player ? 0 : 1;
        }
    }

    static final String NOT_HERE = "\u0110\u1ed1i ph\u01b0\u01a1ng kh\u00f4ng \u1edf \u0111\u00e2y", REFUSED = " t\u1eeb ch\u1ed1i giao d\u1ecbch";
    static final String CANCELLED = "Giao d\u1ecbch \u0111\u00e3 h\u1ee7y", WAITING = "Ch\u1edd \u0111\u1ed1i ph\u01b0\u01a1ng x\u00e1c nh\u1eadn";

    private final Map<Integer, Deal> deals = new HashMap<Integer, Deal>();
    /** Who asked each player to trade. */
    private final Map<Integer, Integer> asked = new HashMap<Integer, Integer>();

    private final StandInServer srv;
    private final List<Mail> mails = new ArrayList<Mail>();
    private int nextMail = 1;
    private final Map<Integer, Integer> coins = new HashMap<Integer, Integer>();
    /** Players whose dialog table on screen 3 is the mall's, so their 240 is the mall's. */
    private final Set<Integer> inMall = new HashSet<Integer>();
    /** The mall service each player last asked about (177), which 178 takes. */
    private final Map<Integer, Integer> service = new HashMap<Integer, Integer>();

    Trade(StandInServer srv) {
        this.srv = srv;
        StandInServer.Npc n = srv.npc(NPC, 22, 18, "Th\u01b0\u01a1ng nh\u00e2n");
        n.row(ROW_SHOP, "Ti\u1ec7m t\u1ea1p h\u00f3a").row(ROW_MALL, "V\u1ea1n gia t\u00e0i").row(ROW_MAIL, "H\u00f2m th\u01b0");
        n.row(ROW_SEARCH, "T\u00ecm h\u00e0ng \u0111\u1ea5u gi\u00e1").row(ROW_SELL, "K\u00fd g\u1eedi \u0111\u1ea5u gi\u00e1");
        n.row(ROW_MINE, "H\u00e0ng c\u1ee7a t\u00f4i").row(ROW_RESULTS, "K\u1ebft qu\u1ea3 \u0111\u1ea5u gi\u00e1");
        for (Object[] good : SHOP) {
            srv.items.kind((Integer) good[0], (String) good[1], 1, 0, 1).price = (Integer) good[2];
        }
        for (Object[] good : MALL) {
            srv.items.kind((Integer) good[0], (String) good[1], 1, 1, 1).price = (Integer) good[2];
        }
    }

    public boolean message(StandInServer.Session s, int cmd, DataInputStream in, DataOutputStream out) throws IOException {
        StandInServer.Player p = s.player;
        if (p == null) {
            return false;
        }
        switch (cmd) {
            case 75:
            case 478: in.readInt(); in.readByte(); shopList(p, cmd, out); return true;
            case 74: shopAction(s, in, out); return true;
            case 76: shopSale(s, in, out); return true;
            case 173: mallCounters(p, out); return true;
            case 240: return mallCounter(p, in.readInt(), out);
            case 174: in.readInt(); mallPage(p, in.readByte(), out); return true;
            case 175: mallBuy(s, in, out); return true;
            case 177: in.readInt(); serviceQuote(p, in.readInt(), out); return true;
            case 178: serviceTake(p, out); return true;
            case 209: inbox(p, out); return true;
            case 210: readMail(p, in.readInt(), out); return true;
            case 211: sendMail(s, in, out); return true;
            case 212: deleteMail(p, in.readInt(), out); return true;
            case 213: deleteMails(p, in, out); return true;
            case 436: takeMail(s, in.readInt(), in.readByte(), out); return true;
            case 437: returnMail(p, in.readInt(), out); return true;
            case 244: chooseToSell(p, in.readByte(), in.readByte(), out); return true;
            case 279: fee(p, in.readInt(), out); return true;
            case 233: putUp(s, in, out); return true;
            case 229: search(p, in, out); return true;
            case 236: list(p, 236, in.readByte(), out); return true;
            case 231: list(p, 231, in.readByte(), out); return true;
            case 235: list(p, 235, in.readByte(), out); return true;
            case 230: bid(s, in.readInt(), out); return true;
            case 232: buyOut(s, in.readInt(), out); return true;
            case 234: takeOff(p, in.readInt(), out); return true;
            case 245: results(p, out); return true;
            case 237: clearResult(p, in.readInt(), out); return true;
            case 201: ask(p, in.readUTF(), out); return true;
            case 202: answer(p, in.readBoolean(), out); return true;
            case 203: offer(s, in, out); return true;
            case 206: takeBack(p, in, out); return true;
            case 205: confirm(s, in.readBoolean(), out); return true;
            default: return false;
        }
    }

    int coins(StandInServer.Player p) {
        Integer c = coins.get(p.id);
        return c == null ? START_COINS : c;
    }

    // ---- the NPC shop (mode 110)

    /** 478/75 [int npc, byte shop] -> the goods as onShopList reads them: no-list flag, trade mode (1: buy and sell), money per cost type, byte 0, goods. */
    private void shopList(StandInServer.Player p, int cmd, DataOutputStream out) throws IOException {
        out.writeShort(cmd);
        out.writeBoolean(false);
        out.writeByte(1);
        money(p, out);
        out.writeByte(0);
        out.writeByte(SHOP.length);
        for (Object[] good : SHOP) {
            out.writeBoolean(true); // may be bought
            writeKind(out, (Integer) good[0], 1);
            out.writeByte(0); // no requirement lines
            out.writeByte(1); // one cost: gold
            out.writeByte(GOLD);
            out.writeInt((Integer) good[2]);
        }
    }

    /** The money per cost type (ids2 of the shop): gold. */
    private static void money(StandInServer.Player p, DataOutputStream out) throws IOException {
        out.writeByte(1);
        out.writeInt(p.gold);
    }

    /**
     * 74 [int npc, byte shop, byte kind, byte place, int item id (, short count if kind 1)] ->
     * 74 [kind, result, long money, money per cost type] (onShopBuyResult): kind -1 asks to buy
     * (the client then asks the amount), 1 buys (the item and the gold change through the bags'
     * replies), 11 asks about the good (its text comes back as result -2). Result -1 (the client's
     * "not enough") when the gold does not cover it, -3 (bag full) when the bag has no room.
     */
    private void shopAction(StandInServer.Session s, DataInputStream in, DataOutputStream out) throws IOException {
        StandInServer.Player p = s.player;
        in.readInt();
        in.readByte();
        byte kind = in.readByte();
        int place = in.readByte();
        int id = in.readInt();
        int count = kind == 1 ? in.readShort() : 1;
        Object[] good = place >= 0 && place < SHOP.length && (Integer) SHOP[place][0] == id ? SHOP[place] : null;
        int cost = good == null ? 0 : (Integer) good[2] * count;
        int result = good == null || count <= 0 || (kind != 11 && p.gold < cost) ? -1 : kind == 11 ? -2
                : kind == 1 && !give(s, id, (String) good[1], count, out) ? -3 : 0;
        if (kind == 1 && result == 0) {
            gold(s, -cost, out);
        }
        out.writeShort(74);
        out.writeByte(kind);
        out.writeByte(result);
        if (result == -2) {
            out.writeUTF(good[1] + ": " + good[2]);
        } else if (result == 0) {
            out.writeLong(p.gold);
            money(p, out);
        }
    }

    /**
     * 76 [byte kind, byte bag, byte n, n x slot]: the shop buys what those slots hold at half its
     * price. Kind -1 asks: [byte 1, byte -1, long price, byte 0]; kind 1 sells: the items leave the
     * bag and the money comes through the bags' replies, then [byte 1, byte 1, long money, byte n,
     * n x slot]; [byte 0, str why] when a slot is empty.
     */
    private void shopSale(StandInServer.Session s, DataInputStream in, DataOutputStream out) throws IOException {
        byte kind = in.readByte();
        int bag = in.readByte();
        byte[] slots = new byte[Math.max(0, (int) in.readByte())];
        in.readFully(slots);
        int total = 0;
        List<int[]> sold = new ArrayList<int[]>();
        for (byte slot : slots) {
            int[] held = heldAt(s.player, bag, slot);
            if (held != null) {
                sold.add(held);
                total += Math.max(1, price(held[0]) / 2) * held[1];
            }
        }
        if (kind == 1 && !sold.isEmpty()) {
            for (int[] held : sold) {
                take(s, held[0], held[1], out);
            }
            gold(s, total, out);
        }
        out.writeShort(76);
        out.writeByte(sold.isEmpty() ? 0 : 1);
        if (sold.isEmpty()) {
            out.writeUTF(NO_GOOD);
            return;
        }
        out.writeByte(kind == 1 ? 1 : -1);
        out.writeLong(kind == 1 ? s.player.gold : total);
        if (kind == 1) {
            out.writeByte(slots.length);
            out.write(slots);
        } else {
            out.writeByte(0);
        }
    }

    // ---- the mall (screen 3, modes 31 and 33)

    /** 173 [] -> the counters as a dialog table of type 0 (readTableData): one entry whose options are the counters, then the count text. */
    private void mallCounters(StandInServer.Player p, DataOutputStream out) throws IOException {
        inMall.add(p.id);
        out.writeShort(173);
        out.writeByte(1);
        out.writeUTF("V\u1ea1n gia t\u00e0i");
        out.writeByte(0);
        out.writeInt(0);
        out.writeByte(COUNTERS.length);
        for (int i = 0; i < COUNTERS.length; i++) {
            out.writeUTF(COUNTERS[i]);
            out.writeInt(i + 1);
        }
        out.writeUTF("0");
    }

    /** 240 [int counter] chosen on the mall's table: its goods (174, mode 31) or its services (176, mode 33). */
    private boolean mallCounter(StandInServer.Player p, int counter, DataOutputStream out) throws IOException {
        if (!inMall.contains(p.id) || counter < COUNTER_GOODS || counter > COUNTER_SERVICES) {
            return false;
        }
        if (counter == COUNTER_GOODS) {
            mallPage(p, 0, out);
            return true;
        }
        out.writeShort(176);
        out.writeByte(1);
        out.writeByte(0); // shown as the list page (mode 33)
        out.writeUTF("Xu c\u1ee7a b\u1ea1n: " + coins(p));
        out.writeByte(SERVICES.length);
        for (Object[] row : SERVICES) {
            out.writeInt((Integer) row[0]);
            out.writeUTF((String) row[1]);
        }
        return true;
    }

    /** 174 [int counter, byte page] -> [int counter, byte bag shown beside (1), byte pages, byte n, n goods (loadCards)]. */
    private void mallPage(StandInServer.Player p, int page, DataOutputStream out) throws IOException {
        int pages = (MALL.length + MALL_PAGE - 1) / MALL_PAGE;
        page = Math.max(0, Math.min(page, pages - 1));
        int first = page * MALL_PAGE, n = Math.min(MALL_PAGE, MALL.length - first);
        out.writeShort(174);
        out.writeInt(COUNTER_GOODS);
        out.writeByte(1);
        out.writeByte(pages);
        out.writeByte(n);
        for (int i = first; i < first + n; i++) {
            Object[] good = MALL[i];
            out.writeInt((Integer) good[0]);
            out.writeShort((Integer) good[0]); // icon
            out.writeByte(1); // category
            out.writeUTF((String) good[1]);
            out.writeShort(0); // sell price
            out.writeByte(1); // one price: coins
            out.writeByte(COINS);
            out.writeInt((Integer) good[2]);
            out.writeUTF("xu");
            out.writeShort(0);
            out.writeLong(coins(p));
            out.writeBoolean(true);
            out.writeShort(99); // stock
        }
    }

    /** 175 [int count, int item id, int counter] -> 175 [str text, byte 1, byte 1, the coins left as a price (type, long, str, short), byte 0] or [str why, byte 0]. */
    private void mallBuy(StandInServer.Session s, DataInputStream in, DataOutputStream out) throws IOException {
        StandInServer.Player p = s.player;
        int count = in.readInt();
        int id = in.readInt();
        in.readInt();
        Object[] good = null;
        for (Object[] g : MALL) {
            if ((Integer) g[0] == id) {
                good = g;
            }
        }
        int cost = good == null ? 0 : (Integer) good[2] * count;
        String refused = good == null || count <= 0 || coins(p) < cost ? NO_COINS : !give(s, id, (String) good[1], count, out) ? BAG_FULL : null;
        out.writeShort(175);
        if (refused != null) {
            out.writeUTF(refused);
            out.writeByte(0);
            return;
        }
        coins.put(p.id, coins(p) - cost);
        out.writeUTF(BOUGHT + good[1] + " x" + count);
        out.writeByte(1);
        out.writeByte(1);
        out.writeByte(COINS);
        out.writeLong(coins(p));
        out.writeUTF("xu");
        out.writeShort(0);
        out.writeByte(0); // no reward lines
    }

    /** 177 [int counter, int service] -> [bool true, str the question the popup shows]. */
    private void serviceQuote(StandInServer.Player p, int id, DataOutputStream out) throws IOException {
        out.writeShort(177);
        for (Object[] row : SERVICES) {
            if ((Integer) row[0] == id) {
                service.put(p.id, id);
                out.writeBoolean(true);
                out.writeUTF(row[1] + ": " + row[2] + " xu, +" + row[3] + " \u00f4?");
                return;
            }
        }
        out.writeBoolean(false);
        out.writeUTF(NO_COINS);
    }

    /** 178 [int counter, int service] -> [byte 1, str, int expansions, byte bag, byte capacity] or [byte 0, str why]. */
    private void serviceTake(StandInServer.Player p, DataOutputStream out) throws IOException {
        Integer id = service.remove(p.id);
        Object[] row = id == null ? null : SERVICES[id - 1];
        out.writeShort(178);
        if (row == null || coins(p) < (Integer) row[2]) {
            out.writeByte(0);
            out.writeUTF(NO_COINS);
            return;
        }
        coins.put(p.id, coins(p) - (Integer) row[2]);
        int capacity = grow(p, (Integer) row[3]);
        out.writeByte(1);
        out.writeUTF(row[1] + " +" + row[3]);
        out.writeInt(capacity);
        out.writeByte(1);
        out.writeByte(capacity);
    }

    // ---- mail (mode 122 the inbox and a mail, mode 131 a new one)

    private Mail mail(StandInServer.Player p, int id) {
        for (Mail m : mails) {
            if (m.id == id && m.to == p.id) {
                return m;
            }
        }
        return null;
    }

    /** 209 [] (or [int] from a menu row) -> [short n, n x (int id, byte 1 when it carries something, str title, str sender, bool read, bool kept)]. */
    private void inbox(StandInServer.Player p, DataOutputStream out) throws IOException {
        List<Mail> own = new ArrayList<Mail>();
        for (Mail m : mails) {
            if (m.to == p.id) {
                own.add(m);
            }
        }
        out.writeShort(209);
        out.writeShort(own.size());
        for (Mail m : own) {
            out.writeInt(m.id);
            out.writeByte(m.items.isEmpty() && m.gold == 0 ? 0 : 1);
            out.writeUTF(m.title);
            out.writeUTF(m.from);
            out.writeBoolean(m.read);
            out.writeBoolean(m.kept);
        }
    }

    /** 210 [int id] -> [bool true, str sender, str text, bool true, byte n, n x (byte number from 1, item), long money] or [bool false, str why]. */
    private void readMail(StandInServer.Player p, int id, DataOutputStream out) throws IOException {
        Mail m = mail(p, id);
        out.writeShort(210);
        out.writeBoolean(m != null);
        if (m == null) {
            out.writeUTF(NO_MAIL);
            return;
        }
        m.read = true;
        out.writeUTF(m.from);
        out.writeUTF(m.body);
        out.writeBoolean(true);
        out.writeByte(m.items.size());
        for (int i = 0; i < m.items.size(); i++) {
            out.writeByte(i + 1);
            writeKind(out, m.items.get(i)[0], m.items.get(i)[1]);
        }
        out.writeLong(m.gold);
    }

    /**
     * 211 [str receiver, str title, str text, byte n, n x (byte slot, byte bag, byte count), int
     * money, byte 0] -> [bool sent, str notice]; the items and money leave the sender's bag and
     * the receiver is told (241).
     */
    private void sendMail(StandInServer.Session s, DataInputStream in, DataOutputStream out) throws IOException {
        StandInServer.Player to = byName(in.readUTF());
        Mail m = new Mail();
        m.from = s.player.name;
        m.title = in.readUTF();
        m.body = in.readUTF();
        int n = in.readByte();
        int[][] wanted = new int[Math.max(n, 0)][];
        for (int i = 0; i < wanted.length; i++) {
            wanted[i] = new int[] {in.readByte(), in.readByte(), in.readByte()};
        }
        m.gold = in.readInt();
        String refused = to == null || to == s.player ? NO_RECEIVER : m.gold < 0 || s.player.gold < m.gold ? NO_MONEY
                : !takeAttached(s, wanted, m, out) ? NO_GOOD : null;
        if (refused == null) {
            if (m.gold > 0) {
                gold(s, -m.gold, out);
            }
            post(m, to);
        }
        out.writeShort(211);
        out.writeBoolean(refused == null);
        out.writeUTF(refused == null ? MAIL_SENT : refused);
    }

    private StandInServer.Player byName(String name) {
        for (StandInServer.Player p : srv.players.values()) {
            if (p.name.equalsIgnoreCase(name.trim())) {
                return p;
            }
        }
        return null;
    }

    /** Files the mail for its receiver and tells the receiver, when in the world, that it came (241). */
    private void post(Mail m, StandInServer.Player to) throws IOException {
        m.id = nextMail++;
        m.to = to.id;
        mails.add(m);
        StandInServer.Session other = srv.sessionOf(to.id);
        if (other != null) {
            other.push.writeShort(241);
            other.push.writeUTF(NEW_MAIL + m.from);
        }
    }

    /** 212 [int id] -> [byte 0, str notice], then the inbox again (209). */
    private void deleteMail(StandInServer.Player p, int id, DataOutputStream out) throws IOException {
        Mail m = mail(p, id);
        out.writeShort(212);
        out.writeByte(0);
        out.writeUTF(m == null ? NO_MAIL : DELETED);
        mails.remove(m);
        inbox(p, out);
    }

    /** 213 [byte n, n x int id] -> [byte 1] (the client asks the inbox again) or [byte 0, str why] when a kept one is among them. */
    private void deleteMails(StandInServer.Player p, DataInputStream in, DataOutputStream out) throws IOException {
        List<Mail> gone = new ArrayList<Mail>();
        boolean kept = false;
        for (int i = in.readByte(); i > 0; i--) {
            Mail m = mail(p, in.readInt());
            if (m != null) {
                gone.add(m);
                kept |= m.kept;
            }
        }
        out.writeShort(213);
        out.writeByte(kept ? 0 : 1);
        if (kept) {
            out.writeUTF(NO_MAIL);
            return;
        }
        mails.removeAll(gone);
    }

    /**
     * 436 [int id, byte what: -1 all, 0 the money, k the k-th item] -> [byte 1, byte -1 all taken /
     * 2 the money / 0 the chosen item, byte n, (the money's notice), n reward lines (str, short,
     * byte), byte 0] or [byte 0, str why]; the items come into the bag through its own replies.
     */
    private void takeMail(StandInServer.Session s, int id, byte what, DataOutputStream out) throws IOException {
        Mail m = mail(s.player, id);
        List<int[]> taken = new ArrayList<int[]>();
        String refused = m == null ? NO_MAIL : null;
        for (int i = 0; refused == null && i < m.items.size(); i++) {
            int[] it = m.items.get(i);
            if (what == -1 || what == i + 1) {
                if (!give(s, it[0], null, it[1], out)) {
                    refused = BAG_FULL;
                } else {
                    taken.add(it);
                }
            }
        }
        int gold = m != null && (what == -1 || what == 0) ? m.gold : 0;
        if (m != null) {
            m.items.removeAll(taken);
            m.gold -= gold;
        }
        if (gold > 0) {
            gold(s, gold, out);
        }
        out.writeShort(436);
        if (refused != null && taken.isEmpty()) {
            out.writeByte(0);
            out.writeUTF(refused);
            return;
        }
        out.writeByte(1);
        out.writeByte(what == -1 ? -1 : what == 0 ? 2 : 0);
        out.writeByte(taken.size());
        if (what == 0) {
            out.writeUTF(GOT_GOLD + gold);
        }
        for (int[] it : taken) {
            out.writeUTF(kindName(it[0]));
            out.writeShort(it[1]);
            out.writeByte(0);
        }
        out.writeByte(0);
    }

    /** 437 [int id] -> [byte 1, str notice] (the client asks the inbox again); the mail goes back to its sender with what it carries. */
    private void returnMail(StandInServer.Player p, int id, DataOutputStream out) throws IOException {
        Mail m = mail(p, id);
        StandInServer.Player sender = m == null ? null : byName(m.from);
        out.writeShort(437);
        if (sender == null) {
            out.writeByte(0);
            out.writeUTF(NO_MAIL);
            return;
        }
        mails.remove(m);
        m.from = p.name;
        m.title = RETURN + m.title;
        m.read = false;
        post(m, sender);
        out.writeByte(1);
        out.writeUTF(RETURNED);
    }

    // ---- the auction house (modes 44-48)

    /** 244 [byte bag, byte slot] -> [byte 1, int 0, int start price, int buy-out] (in silver) offered for the chosen item, or [byte 0] when nothing is there. */
    private void chooseToSell(StandInServer.Player p, int bag, int slot, DataOutputStream out) throws IOException {
        int[] held = heldAt(p, bag, slot);
        out.writeShort(244);
        out.writeByte(held == null ? 0 : 1);
        if (held != null) {
            consign.put(p.id, new int[] {bag, slot, 0});
            int start = Math.max(1, price(held[0]) / SILVER);
            out.writeInt(0);
            out.writeInt(start);
            out.writeInt(2 * start);
        }
    }

    /** 279 [int duration] -> [int fee] (a share of the item's worth, which 233 takes), asked before the item goes up. */
    private void fee(StandInServer.Player p, int duration, DataOutputStream out) throws IOException {
        int[] c = consign.get(p.id);
        out.writeShort(279);
        out.writeInt(c == null ? 0 : fee(heldAt(p, c[0], c[1])[0]));
    }

    /** The fee for putting a kind up: a share of its worth, at least 1. */
    private int fee(int kind) {
        return Math.max(1, price(kind) * FEE_PERCENT / 100);
    }

    /**
     * 233 [byte, byte, byte count, int start price, int buy-out (in silver), int duration] -> [byte 1] (the
     * item chosen by 244 leaves the bag and the fee the money) or [byte 101, str why].
     */
    private void putUp(StandInServer.Session s, DataInputStream in, DataOutputStream out) throws IOException {
        StandInServer.Player p = s.player;
        in.readByte();
        in.readByte();
        int count = in.readByte();
        Listing l = new Listing();
        l.start = l.price = in.readInt() * SILVER;
        l.buyout = in.readInt() * SILVER;
        int duration = in.readInt();
        int[] c = consign.remove(p.id);
        int[] held = c == null ? null : heldAt(p, c[0], c[1]);
        String refused = held == null ? NO_GOOD : l.start <= 0 && l.buyout <= 0 ? NO_MONEY : null;
        if (refused == null) {
            l.kind = held[0];
            l.count = count <= 0 || count > held[1] ? held[1] : count;
            l.fee = fee(l.kind);
            refused = p.gold < l.fee ? NO_MONEY : !take(s, l.kind, l.count, out) ? NO_GOOD : null;
        }
        if (refused == null) {
            gold(s, -l.fee, out);
        }
        out.writeShort(233);
        if (refused != null) {
            out.writeByte(101);
            out.writeUTF(refused);
            return;
        }
        l.id = nextListing++;
        l.seller = p.id;
        l.sellerName = p.name;
        l.ends = System.currentTimeMillis() + 1000L * Math.max(60, duration);
        listings.add(l);
        out.writeByte(1);
    }

    /** 229 [str name, 4 category bytes, short min level, short max level, byte quality, bool usable only] -> the first page found. */
    private void search(StandInServer.Player p, DataInputStream in, DataOutputStream out) throws IOException {
        Search f = new Search();
        f.name = in.readUTF().trim();
        f.category = in.readByte();
        in.readByte();
        in.readByte();
        in.readByte();
        f.minLevel = in.readShort();
        f.maxLevel = in.readShort();
        f.quality = Math.max(0, (int) in.readByte());
        searches.put(p.id, f);
        list(p, 229, (byte) 0, out);
    }

    private Search search(StandInServer.Player p) {
        Search f = searches.get(p.id);
        if (f == null) {
            searches.put(p.id, f = new Search());
        }
        return f;
    }

    /**
     * The lists of modes 44 and 45 as readTargetTable reads them: 229/236 what the search found,
     * 235 one's own sales, 231 what one bids on; page (or -1 by time left, -2 by price) ->
     * [byte pages, byte n, n x (byte 0, item, int id, str seller (one's own sales: the bidder),
     * str bidder, int price, int buy-out, int seconds left)].
     */
    private void list(StandInServer.Player p, int cmd, byte page, DataOutputStream out) throws IOException {
        Search f = search(p);
        if (page < 0) {
            f.byPrice = page == -2;
            page = 0;
        }
        expire();
        List<Listing> found = new ArrayList<Listing>();
        for (Listing l : listings) {
            if (l.result == -1 && (cmd == 235 ? l.seller == p.id : cmd == 231 ? l.bidder == p.id : matches(f, l))) {
                found.add(l);
            }
        }
        final boolean byPrice = f.byPrice;
        java.util.Collections.sort(found, new java.util.Comparator<Listing>() {
            public int compare(Listing a, Listing b) {
                return byPrice ? a.price - b.price : Long.compare(a.ends, b.ends);
            }
        });
        int pages = Math.max(1, (found.size() + PAGE - 1) / PAGE);
        page = (byte) Math.min(page, pages - 1);
        int first = page * PAGE, n = Math.max(0, Math.min(PAGE, found.size() - first));
        out.writeShort(cmd);
        out.writeByte(pages);
        out.writeByte(n);
        for (int i = first; i < first + n; i++) {
            Listing l = found.get(i);
            out.writeByte(0);
            writeKind(out, l.kind, l.count);
            out.writeInt(l.id);
            out.writeUTF(cmd == 235 ? l.bidderName : l.sellerName);
            out.writeUTF(l.bidderName);
            out.writeInt(l.price);
            out.writeInt(l.buyout);
            out.writeInt((int) Math.max(0, (l.ends - System.currentTimeMillis()) / 1000));
        }
    }

    private boolean matches(Search f, Listing l) {
        int[] k = kindOf(l.kind);
        return kindName(l.kind).toLowerCase().contains(f.name.toLowerCase())
                && (f.category <= 0 || k[0] == f.category - 1) && k[1] >= f.quality
                && (f.minLevel < 0 || k[2] >= f.minLevel) && (f.maxLevel < 0 || k[2] <= f.maxLevel);
    }

    private Listing listing(int id) {
        for (Listing l : listings) {
            if (l.id == id && l.result == -1) {
                return l;
            }
        }
        return null;
    }

    /**
     * 230 [int id] -> [byte 1, str name, long money left] or [code, str name]: -1 one's own, -3
     * the money does not cover the next price (the price, or a tenth more once someone bid), 0
     * gone. The bid's money is held; the bid it outdoes gets its money back by mail.
     */
    private void bid(StandInServer.Session s, int id, DataOutputStream out) throws IOException {
        StandInServer.Player p = s.player;
        expire();
        Listing l = listing(id);
        int offer = l == null ? 0 : l.bidder < 0 ? l.price : l.price + Math.max(1, l.price / 10);
        int code = l == null ? 0 : l.seller == p.id ? -1 : l.bidder == p.id ? -2 : p.gold < offer || (l.buyout > 0 && offer >= l.buyout) ? -3 : 1;
        if (code == 1) {
            gold(s, -offer, out);
            refund(l);
            l.price = offer;
            l.bidder = p.id;
            l.bidderName = p.name;
        }
        out.writeShort(230);
        out.writeByte(code);
        out.writeUTF(l == null ? "" : kindName(l.kind));
        if (code == 1) {
            out.writeLong(p.gold);
        }
    }

    /** The bid a new one (or a buy-out) outdoes gets its money back by mail. */
    private void refund(Listing l) throws IOException {
        StandInServer.Player old = l.bidder < 0 ? null : srv.players.get(l.bidder);
        if (old != null) {
            auctionMail(old, OUTBID + kindName(l.kind), 0, 0, l.price);
        }
    }

    private void auctionMail(StandInServer.Player to, String title, int kind, int count, int gold) throws IOException {
        Mail m = new Mail();
        m.from = AUCTION;
        m.title = m.body = title;
        if (count > 0) {
            m.items.add(new int[] {kind, count});
        }
        m.gold = gold;
        post(m, to);
    }

    /**
     * 232 [int id] -> [byte 1, byte 1, str name, long money left, int 0] or [byte 0, str why]: the
     * buyer pays the buy-out, the item comes by mail, the seller's money too.
     */
    private void buyOut(StandInServer.Session s, int id, DataOutputStream out) throws IOException {
        StandInServer.Player p = s.player;
        expire();
        Listing l = listing(id);
        String refused = l == null || l.buyout <= 0 ? NO_GOOD : l.seller == p.id ? NO_RECEIVER : p.gold < l.buyout ? NO_MONEY : null;
        if (refused != null) {
            out.writeShort(232);
            out.writeByte(0);
            out.writeUTF(refused);
            return;
        }
        gold(s, -l.buyout, out);
        refund(l);
        l.price = l.buyout;
        l.bidder = p.id;
        l.bidderName = p.name;
        finish(l, 0, 5);
        out.writeShort(232);
        out.writeByte(1);
        out.writeByte(1);
        out.writeUTF(kindName(l.kind));
        out.writeLong(p.gold);
        out.writeInt(0);
    }

    /** Ends a listing: the item to its buyer (or back to the seller), the price to the seller, by mail; the flags each side's results page shows. */
    private void finish(Listing l, int sellerFlag, int buyerFlag) throws IOException {
        l.result = sellerFlag;
        l.shown.put(l.seller, sellerFlag);
        StandInServer.Player seller = srv.players.get(l.seller);
        if (l.bidder >= 0) {
            l.shown.put(l.bidder, buyerFlag);
            auctionMail(srv.players.get(l.bidder), WON + kindName(l.kind), l.kind, l.count, 0);
            auctionMail(seller, SOLD + kindName(l.kind), 0, 0, l.price);
        } else {
            auctionMail(seller, BACK + kindName(l.kind), l.kind, l.count, 0);
        }
    }

    /** Listings whose time is up end: sold to the highest bid, or back to the seller. */
    private void expire() throws IOException {
        for (Listing l : listings) {
            if (l.result == -1 && l.ends <= System.currentTimeMillis()) {
                finish(l, l.bidder >= 0 ? 4 : 3, 2);
            }
        }
    }

    /** 234 [int id] -> [byte 1, str name] (the item comes back by mail) or [byte 0, str name] once someone bid. */
    private void takeOff(StandInServer.Player p, int id, DataOutputStream out) throws IOException {
        Listing l = listing(id);
        boolean ok = l != null && l.seller == p.id && l.bidder < 0;
        if (ok) {
            finish(l, 3, 3);
        }
        out.writeShort(234);
        out.writeByte(ok ? 1 : 0);
        out.writeUTF(l == null ? "" : kindName(l.kind));
    }

    /** 245 [] -> the player's finished auctions [byte n, n x (byte 0, item, int id, str, str, int price, int buy-out, int 0, byte flag)]. */
    private void results(StandInServer.Player p, DataOutputStream out) throws IOException {
        expire();
        List<Listing> own = new ArrayList<Listing>();
        for (Listing l : listings) {
            if (l.shown.containsKey(p.id)) {
                own.add(l);
            }
        }
        out.writeShort(245);
        out.writeByte(own.size());
        for (Listing l : own) {
            out.writeByte(0);
            writeKind(out, l.kind, l.count);
            out.writeInt(l.id);
            out.writeUTF(l.sellerName);
            out.writeUTF(l.bidderName);
            out.writeInt(l.price);
            out.writeInt(l.price);
            out.writeInt(0);
            out.writeByte(l.shown.get(p.id));
        }
    }

    /** 237 [int id] -> [byte 1, byte 0, long money, int money] (what it handed over came by mail; the row leaves the results) or [byte 0]. */
    private void clearResult(StandInServer.Player p, int id, DataOutputStream out) throws IOException {
        boolean ok = false;
        for (Listing l : listings) {
            ok |= l.id == id && l.shown.remove(p.id) != null;
        }
        out.writeShort(237);
        out.writeByte(ok ? 1 : 0);
        if (ok) {
            out.writeByte(0);
            out.writeLong(p.gold);
            out.writeInt(p.gold);
        }
    }

    // ---- player trade (mode 43)

    /** 201 [str name]: the other player is asked (201 [int id, str name, short level]); [202 byte 0, str why] when not in the world. */
    private void ask(StandInServer.Player p, String name, DataOutputStream out) throws IOException {
        StandInServer.Player other = byName(name);
        StandInServer.Session s = other == null ? null : srv.sessionOf(other.id);
        if (s == null || other == p || deals.containsKey(other.id)) {
            out.writeShort(202);
            out.writeByte(0);
            out.writeUTF(NOT_HERE);
            return;
        }
        asked.put(other.id, p.id);
        s.push.writeShort(201);
        s.push.writeInt(p.id);
        s.push.writeUTF(p.name);
        s.push.writeShort(p.level);
    }

    /** 202 [bool yes, int asker]: both get 202 [byte 1, short the other's level] and the trade opens, or the asker [byte 0, str why]. */
    private void answer(StandInServer.Player p, boolean yes, DataOutputStream out) throws IOException {
        Integer asker = asked.remove(p.id);
        StandInServer.Session a = asker == null ? null : srv.sessionOf(asker);
        if (a == null) {
            return;
        }
        a.push.writeShort(202);
        a.push.writeByte(yes ? 1 : 0);
        if (!yes) {
            a.push.writeUTF(p.name + REFUSED);
            return;
        }
        Deal d = new Deal();
        d.side[0] = asker;
        d.side[1] = p.id;
        d.items.add(new ArrayList<int[]>());
        d.items.add(new ArrayList<int[]>());
        deals.put(asker, d);
        deals.put(p.id, d);
        a.push.writeShort(p.level);
        out.writeShort(202);
        out.writeByte(1);
        out.writeShort(a.player.level);
    }

    private StandInServer.Session partner(Deal d, StandInServer.Player p) {
        return srv.sessionOf(d.side[1 - d.of(p.id)]);
    }

    /**
     * 203 [bool item, int count or money (, byte slot, byte bag, byte trade slot, byte)] -> [byte 1]
     * or [byte 0, str why]: the item leaves the bag while it is offered (the client takes it out
     * too), the other sees it (204 [byte 1, byte 0, item, byte count, byte trade slot, int money]
     * or, for money, [byte 0, int money]). A change of the offer takes both confirmations back.
     */
    private void offer(StandInServer.Session s, DataInputStream in, DataOutputStream out) throws IOException {
        StandInServer.Player p = s.player;
        Deal d = deals.get(p.id);
        boolean item = in.readBoolean();
        int amount = in.readInt();
        int[] o = null;
        String refused = d == null ? NOT_HERE : null;
        if (item) {
            int slot = in.readByte(), bag = in.readByte(), at = in.readByte();
            in.readByte();
            o = refused == null ? offered(p, bag, slot, amount, at) : null;
            refused = refused == null && o == null ? NO_GOOD : refused;
        } else if (refused == null && (amount < 0 || amount > p.gold)) {
            refused = NO_MONEY;
        }
        out.writeShort(203);
        out.writeByte(refused == null ? 1 : 0);
        if (refused != null) {
            out.writeUTF(refused);
            return;
        }
        int me = d.of(p.id);
        d.ready[0] = d.ready[1] = false;
        StandInServer.Session other = partner(d, p);
        other.push.writeShort(204);
        if (item) {
            d.items.get(me).add(o);
            other.push.writeByte(1);
            other.push.writeByte(0);
            writeKind(other.push, o[2], o[3]);
            other.push.writeByte(o[3]);
            other.push.writeByte(o[4]);
        } else {
            d.money[me] = amount;
            other.push.writeByte(0);
        }
        other.push.writeInt(d.money[me]);
    }

    /** Takes count items out of a bag slot while they are offered (without telling the client, which took them out itself): {bag, slot, kind, count, trade slot}, or null. */
    private int[] offered(StandInServer.Player p, int bag, int slot, int count, int at) {
        Items.Item[][] bags = srv.items.of(p).bag;
        Items.Item it = bag >= 0 && bag < bags.length && slot >= 0 && slot < bags[bag].length ? bags[bag][slot] : null;
        if (it == null || count <= 0 || count > it.count) {
            return null;
        }
        it.count -= count;
        if (it.count == 0) {
            bags[bag][slot] = null;
        }
        return new int[] {bag, slot, it.kind.id, count, at};
    }

    /** Tells the client what a bag slot now holds (28: its stack size, or removed), as the bags' replies do. */
    private void slotNow(StandInServer.Player p, int bag, int slot, DataOutputStream out) throws IOException {
        Items.Item it = srv.items.of(p).bag[bag][slot];
        java.io.ByteArrayOutputStream change = new java.io.ByteArrayOutputStream();
        DataOutputStream c = new DataOutputStream(change);
        if (it == null) {
            c.writeByte(2);
            c.writeByte(bag);
            c.writeByte(slot);
        } else {
            Items.stackSize(c, bag, slot, it.count);
        }
        Items.changes(out, 1, change.toByteArray());
    }

    /** An offered item goes back to its bag slot (as the client puts it back), or another free one. */
    private void putBack(StandInServer.Player p, int[] o) {
        Items.Item[] bag = srv.items.of(p).bag[o[0]];
        Items.Item it = bag[o[1]];
        if (it != null && it.kind.id == o[2]) {
            it.count += o[3];
        } else {
            bag[it == null ? o[1] : Items.free(bag)] = srv.items.make(o[2], o[3]);
        }
    }

    /** 206 [bool all (, byte trade slot)]: the offered items go back to the bag; the other is told (206, the same fields). */
    private void takeBack(StandInServer.Player p, DataInputStream in, DataOutputStream out) throws IOException {
        Deal d = deals.get(p.id);
        boolean all = in.readBoolean();
        int at = all ? -1 : in.readByte();
        if (d == null) {
            return;
        }
        List<int[]> own = d.items.get(d.of(p.id));
        for (int[] o : new ArrayList<int[]>(own)) {
            if (all || o[4] == at) {
                putBack(p, o);
                own.remove(o);
            }
        }
        d.ready[0] = d.ready[1] = false;
        StandInServer.Session other = partner(d, p);
        other.push.writeShort(206);
        other.push.writeBoolean(all);
        if (!all) {
            other.push.writeByte(at);
        }
    }

    /**
     * 205 [bool yes]: yes confirms (the other is told, 304; the one who confirmed first waits,
     * 205 [byte -1, str]); both confirmed, the items and money change hands through the bags'
     * replies and both get 205 [byte 1, long money, byte 0, byte 0]. No cancels: everything goes
     * back and both get 205 [byte 0, str]; so does a yes when a side's bags have no room for what it
     * receives (the text says whose).
     */
    private void confirm(StandInServer.Session s, boolean yes, DataOutputStream out) throws IOException {
        StandInServer.Player p = s.player;
        Deal d = deals.get(p.id);
        if (d == null) {
            out.writeShort(205);
            out.writeByte(0);
            out.writeUTF(CANCELLED);
            return;
        }
        StandInServer.Session other = partner(d, p);
        int me = d.of(p.id);
        if (yes && !d.ready[1 - me]) {
            d.ready[me] = true;
            other.push.writeShort(304);
            out.writeShort(205);
            out.writeByte(-1);
            out.writeUTF(WAITING);
            return;
        }
        deals.remove(d.side[0]);
        deals.remove(d.side[1]);
        StandInServer.Session[] sides = new StandInServer.Session[2];
        sides[me] = s;
        sides[1 - me] = other;
        DataOutputStream[] to = {me == 0 ? out : other.push, me == 1 ? out : other.push};
        String full = null; // a side whose bags have no room for what it receives: the trade ends as a cancel does
        for (int i = 0; yes && full == null && i < 2; i++) {
            full = srv.items.fits(sides[1 - i], d.items.get(i)) ? null : "H\u00e0nh trang c\u1ee7a " + sides[1 - i].player.name + " kh\u00f4ng \u0111\u1ee7";
        }
        yes &= full == null;
        for (int i = 0; i < 2; i++) {
            for (int[] o : d.items.get(i)) {
                if (yes) {
                    give(sides[1 - i], o[2], null, o[3], to[1 - i]);
                    slotNow(sides[i].player, o[0], o[1], to[i]);
                } else {
                    putBack(sides[i].player, o);
                }
            }
            if (yes && d.money[i] > 0 && sides[i].player.gold >= d.money[i]) {
                gold(sides[i], -d.money[i], to[i]);
                gold(sides[1 - i], d.money[i], to[1 - i]);
            }
        }
        for (int i = 0; i < 2; i++) {
            to[i].writeShort(205);
            to[i].writeByte(yes ? 1 : 0);
            if (yes) {
                to[i].writeLong(sides[i].player.gold);
                to[i].writeByte(0);
                to[i].writeByte(0);
            } else {
                to[i].writeUTF(full != null ? full : CANCELLED);
            }
        }
    }

    // ---- items and gold: the bags are the stand-in's (Items, srv.items), which tells the client

    private boolean give(StandInServer.Session s, int kind, String name, int count, DataOutputStream out) throws IOException {
        return srv.items.give(s, kind, count, out);
    }

    private boolean take(StandInServer.Session s, int kind, int count, DataOutputStream out) throws IOException {
        return srv.items.take(s, kind, count, out);
    }

    private void gold(StandInServer.Session s, int change, DataOutputStream out) throws IOException {
        srv.items.gold(s, change, out);
    }

    /** The kind and count of the item in a bag slot, or null. */
    private int[] heldAt(StandInServer.Player p, int bag, int slot) {
        Items.Item[][] bags = srv.items.of(p).bag;
        Items.Item it = bag >= 0 && bag < bags.length && slot >= 0 && slot < bags[bag].length ? bags[bag][slot] : null;
        return it == null ? null : new int[] {it.kind.id, it.count};
    }

    /** Takes the attached items (slot, bag, count) out of the sender's bag into the mail; false, with nothing taken, when one is not there. */
    private boolean takeAttached(StandInServer.Session s, int[][] wanted, Mail m, DataOutputStream out) throws IOException {
        for (int[] w : wanted) {
            int[] held = heldAt(s.player, w[1], w[0]);
            if (held == null || srv.items.count(s.player, held[0]) < Math.max(1, w[2])) {
                return false;
            }
        }
        for (int[] w : wanted) {
            int[] held = heldAt(s.player, w[1], w[0]);
            m.items.add(new int[] {held[0], Math.max(1, w[2])});
            take(s, held[0], Math.max(1, w[2]), out);
        }
        return true;
    }

    /** A kind's bag (type), quality and level. */
    private int[] kindOf(int kind) {
        Items.Kind k = srv.items.kinds.get(kind);
        return new int[] {k.type, k.quality, k.level};
    }

    private int price(int kind) {
        return Math.max(1, srv.items.kinds.get(kind).price);
    }

    /** An item record of a kind, as goods and offered items show it: its id is the kind's, which the shop's requests name. */
    private void writeKind(DataOutputStream out, int kind, int count) throws IOException {
        Items.Item it = srv.items.make(kind, count);
        it.uid = kind;
        Items.writeItem(out, it);
    }

    private String kindName(int kind) {
        return srv.items.kinds.get(kind).name;
    }

    /** Bag 1 (the one the mall shows) grows by slots; its new size. */
    private int grow(StandInServer.Player p, int slots) {
        Items.Item[][] bags = srv.items.of(p).bag;
        bags[1] = java.util.Arrays.copyOf(bags[1], bags[1].length + slots);
        return bags[1].length;
    }
}
