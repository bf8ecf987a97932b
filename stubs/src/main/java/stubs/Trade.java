package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A part of the STAND-IN game server, NOT the real one: the trade jobs. It answers, from the
 * stand-in's state and its own small catalogues, the NPC shop (478/75 goods, 74 buy or ask), the
 * mall (173 its counters, 240 a counter, 174 a page of goods, 175 a purchase, 177/178 its
 * services). Its NPC (id 7) has the talk rows that open them.
 */
final class Trade implements StandInServer.Area {
    static final int NPC = 7;
    /** Talk rows (GameScreen.handleEvent): 96 the shop (openDialogPage, 478), 60 the mall (openPage60, 173). */
    static final int ROW_SHOP = 96, ROW_MALL = 60;
    static final byte GOLD = 0, COINS = 1;
    static final int START_COINS = 100, MALL_PAGE = 10;
    static final String NO_COINS = "Kh\u00f4ng \u0111\u1ee7 xu";
    static final String BAG_FULL = "Ha\u0300nh trang kh\u00f4ng \u0111u\u0309";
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

    private final StandInServer srv;
    private final Map<Integer, Integer> coins = new HashMap<Integer, Integer>();
    /** Players whose dialog table on screen 3 is the mall's, so their 240 is the mall's. */
    private final Set<Integer> inMall = new HashSet<Integer>();
    /** The mall service each player last asked about (177), which 178 takes. */
    private final Map<Integer, Integer> service = new HashMap<Integer, Integer>();

    Trade(StandInServer srv) {
        this.srv = srv;
        StandInServer.Npc n = new StandInServer.Npc();
        n.id = NPC;
        n.x = 22;
        n.y = 18;
        n.name = "Th\u01b0\u01a1ng nh\u00e2n";
        n.row(ROW_SHOP, "Ti\u1ec7m t\u1ea1p h\u00f3a").row(ROW_MALL, "V\u1ea1n gia t\u00e0i");
        srv.npcs.add(n);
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
            case 173: mallCounters(p, out); return true;
            case 240: return mallCounter(p, in.readInt(), out);
            case 174: in.readInt(); mallPage(p, in.readByte(), out); return true;
            case 175: mallBuy(s, in, out); return true;
            case 177: in.readInt(); serviceQuote(p, in.readInt(), out); return true;
            case 178: serviceTake(p, out); return true;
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
            item(out, (Integer) good[0], (String) good[1]);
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

    // ---- items and gold (the bags are the stand-in's; until then, the record alone)

    private static void item(DataOutputStream out, int id, String name) throws IOException {
        out.writeByte(0);
        out.writeInt(id);
        out.writeUTF(name);
        out.writeShort(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(2); // tradable
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(1); // category
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0); // no attributes
        out.writeInt(0);
        out.writeByte(1);
        out.writeShort(id);
    }

    private boolean give(StandInServer.Session s, int id, String name, int count, DataOutputStream out) {
        return true;
    }

    private void gold(StandInServer.Session s, int change, DataOutputStream out) {
        s.player.gold += change;
    }

    private int grow(StandInServer.Player p, int slots) {
        return 30 + slots;
    }
}
