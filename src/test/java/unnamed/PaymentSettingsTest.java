package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Payment and settings against the stand-in: betting on the top eight, recharge, the server's SMS, gift codes, Weibo, system settings. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentSettingsTest {
    static final int NPC = 10;
    static final String NOT_PAID = "Na\u0323p the\u0309 th\u00e2\u0301t ba\u0323i: ch\u01b0a \u0111\u01b0\u01a1\u0323c thanh toa\u0301n";
    static GameScreen game;
    static GameSession session;

    @BeforeClass
    public static void start() throws Exception {
        InWorld.start();
        game = InWorld.enter("payer01", "secret1", "Payer");
        session = game.gameState;
        if (session.readOnly) {
            InWorld.press(-7); // a new character's intro takes the first key
        }
    }

    @AfterClass
    public static void stop() {
        InWorld.stop();
    }

    @Test(timeout = 60000L)
    public void a_topEightStakeIsTakenFromTheGold() throws Exception {
        final long money = session.player.money;
        npcRow(597); // "Danh sách bát cường"
        awaitMode(174);
        assertEquals(8, ((String[]) InWorld.field(session.mapPanel, "names")).length);
        assertTrue("the countdown to the next match (618)", session.mapPanel.countdownSeconds > 0);
        InWorld.press(-5); // "Kiểm tra" / "Cá cược"
        InWorld.press(-2);
        InWorld.press(-5); // the stakes: 10000, 30000, 50000, "Khác"
        for (int i = 0; i < 3; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5);
        send(form(), "5"); // 5 gold (617 [row 0, 500, x])
        InWorld.await("the stake taken (281)", () -> session.player.money == money - 500);
        toTheWorld();
    }

    @Test(timeout = 60000L)
    public void b_rechargeChannelsStayUnpaid() throws Exception {
        npcRow(840); // "Nạp thẻ": the table of channels (173)
        InWorld.await("the recharge table (screen 3)", () -> game.screenId == 3);
        InWorld.press(-5); // SMS: its page (176 mode 2)
        awaitPage("SMS");
        InWorld.press(49); // one message
        InWorld.press(-6); // sendSms fails under MicroEmulator: back to the table, saying so
        InWorld.await("the failed SMS said", () -> game.screenId == 3 && session.messageBox.notices.contains(
            "Tin nh\u0103\u0301n na\u0323p the\u0309 g\u01b0\u0309i th\u00e2\u0301t ba\u0323i, ha\u0303y th\u01b0\u0309 la\u0323i!"));
        InWorld.press(-4);
        InWorld.press(-5); // the card page: account, card number, password, face value
        awaitPage("CARD");
        for (int key : new int[] {-2, 49, 50, 51, -2, 57, 57, -2, 49, 48}) {
            InWorld.press(key);
        }
        InWorld.press(-6); // 289: answered not paid
        InWorld.await("the card answered not paid", () -> NOT_PAID.equals(recharge("message")));
        InWorld.press(-7);
        InWorld.press(-7);
        InWorld.await("the table again", () -> game.screenId == 3);
        InWorld.press(-4);
        InWorld.press(-5); // the mobile page: its face values
        awaitPage("CMCC_NEW_PLT");
        InWorld.press(-6); // 299: answered not paid
        InWorld.await("the top-up answered not paid", () -> NOT_PAID.equals(recharge("message")));
        InWorld.press(-7);
        InWorld.press(-7);
        InWorld.await("the table again", () -> game.screenId == 3);
        InWorld.press(-4);
        InWorld.press(-5); // the bank transfer: its text only, over the table
        assertEquals("Chuy\u00ea\u0309n khoa\u0309n ng\u00e2n ha\u0300ng ch\u01b0a m\u01a1\u0309", InWorld.alertText());
        Display.getDisplay(GameMIDlet.getInstance()).setCurrent(game); // the alert's OK
        InWorld.press(-4);
        InWorld.press(-5); // "Kiểm tra nạp thẻ": the cards sent, all unpaid (176 mode 1)
        InWorld.await("the card records", () -> game.screenId == 24 && ((Short) recharge("state")) == 120);
        ResourceFile page = (ResourceFile) recharge("form");
        assertEquals("The\u0309 \u0111a\u0303 na\u0323p: 1", ((HelpPage) page.getItem(0)).wrapped[0]);
        assertEquals("123: ch\u01b0a thanh toa\u0301n", ((HelpPage) page.getItem(1)).wrapped[0]);
        toTheWorld();
    }

    @Test(timeout = 60000L)
    public void c_theServersSmsFailsAndIsSaidSo() throws Exception {
        npcRow(126); // "Đăng ký qua weibo": its question (574)
        InWorld.press(-6); // yes: 575, the stand-in's SMS text, sendSms fails
        InWorld.await("the failure said", () -> session.messageBox.current() != null
            && "G\u01b0\u0309i th\u00e2\u0301t ba\u0323i, th\u01b0\u0309 la\u0323i.".equals(session.messageBox.current().text));
        InWorld.press(-6);
        toTheWorld();
    }

    @Test(timeout = 60000L)
    public void d_giftCodeGivesItsReward() throws Exception {
        final long money = session.player.money;
        npcRow(81); // "Nhập dãy số nhận thưởng" (form 30)
        send(form(), "tanthu");
        InWorld.await("its 500 (281)", () -> session.player.money == money + 500);
        toTheWorld();
    }

    @Test(timeout = 60000L)
    public void e_weiboBoundAndShown() throws Exception {
        npcRow(123); // "Khoá weibo" (form 33)
        send(form(), "payer@weibo.com", "pw1234");
        InWorld.await("the account bound (841)", () -> "payer@weibo.com".equals(GameSession.boundAccount));
        npcRow(129); // the bound account goes with 635; its page (mode 178)
        awaitMode(178);
        assertEquals("Weibo: payer@weibo.com", session.actorLayer.rows[0]);
        toTheWorld();
    }

    @Test(timeout = 60000L)
    public void f_systemSettingsAreSentAndAct() throws Exception {
        openSettings();
        InWorld.press(-4); // "Chat"
        InWorld.press(-5); // "Kênh thế giới" off (3 [1, 0])
        InWorld.await("the world channel hidden", () -> !Config.isEnabled((byte) 1, (byte) 0));
        for (int i = 0; i < 6; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5); // "Độ khó" steps on from 3 (3 [1, 6])
        InWorld.await("the difficulty", () -> GameScreen.difficultyLevel == 0);
        InWorld.press(-4); // "Hiển thị"
        for (int i = 0; i < 3; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5); // "Hiệu ứng" off, on this phone only
        assertFalse(Config.isEnabled((byte) 2, (byte) 3));
        final byte quality = (byte) ((GameScreen.currentTab2 + 1) % 3);
        for (int i = 0; i < 4; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5); // "Chất lượng" (268)
        InWorld.await("the quality", () -> GameScreen.currentTab2 == quality
            && Config.menuRows[2][7][1].equals(new String[] {"Cao", "Trung", "Th\u00e2\u0301p"}[quality]));
        toTheWorld();
    }

    @Test(timeout = 60000L)
    public void g_refusals() throws Exception {
        // too little gold for a stake of 10000 (1000000): refused, nothing taken
        final long money = session.player.money;
        npcRow(597);
        awaitMode(174);
        InWorld.press(-5);
        InWorld.press(-2);
        InWorld.press(-5);
        InWorld.press(-5); // 10000: its question (598)
        InWorld.press(-6);
        awaitNotice("Ba\u0323n kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n!");
        assertEquals(money, session.player.money);
        // an empty card number is refused by the form
        npcRow(840);
        InWorld.await("the recharge table", () -> game.screenId == 3);
        InWorld.press(-4);
        InWorld.press(-5);
        awaitPage("CARD");
        InWorld.press(-6);
        awaitNotice("Nh\u00e2\u0323p s\u00f4\u0301 the\u0309!");
        // a used gift code and an unknown one: refused, no reward
        npcRow(81);
        send(form(), "TANTHU");
        awaitNotice("Ma\u0303 \u0111a\u0303 \u0111\u01b0\u01a1\u0323c du\u0300ng");
        InWorld.press(-5);
        send(form(), "KHONGCO");
        awaitNotice("Ma\u0303 kh\u00f4ng t\u00f4\u0300n ta\u0323i");
        assertEquals(money, session.player.money);
        toTheWorld();
    }

    @Test(timeout = 60000L)
    public void h_settingsKeptAcrossARestart() throws Exception {
        // this phone's store (Config.store) gives them back at the next start
        Config.setOptionEnabled((byte) 1, (byte) 0, true);
        Config.setOptionEnabled((byte) 2, (byte) 3, true);
        Config.loadSettings();
        assertFalse(Config.isEnabled((byte) 1, (byte) 0));
        assertFalse(Config.isEnabled((byte) 2, (byte) 3));
        // the stand-in gives the character's back at its next entry (2 after the placement)
        Peer again = new Peer("payer02", "secret2", "Again");
        again.send(6, 0, 0, Integer.parseInt(Engine.loginInfo[2]), "secret1", ((PlayerStats) session.player).id);
        again.send(625);
        java.io.DataInputStream reply = again.send(10);
        byte[] placed = new byte[reply.available()];
        reply.readFully(placed);
        assertTrue("the table 2 holds them", settingsSent(placed, new byte[][] {{1, 0, 0}, {1, 6, 0}, {2, 7, GameScreen.currentTab2}}));
    }

    /** Whether a settings table [short 2, byte n, n x (group, key, value)] in these reply bytes holds every triple. */
    static boolean settingsSent(byte[] b, byte[][] wanted) {
        for (int i = 0; i + 2 < b.length; i++) {
            int n = b[i + 2];
            if (b[i] != 0 || b[i + 1] != 2 || n <= 0 || i + 3 + 3 * n > b.length) {
                continue;
            }
            int found = 0;
            for (byte[] w : wanted) {
                for (int k = 0; k < n; k++) {
                    int at = i + 3 + 3 * k;
                    found += b[at] == w[0] && b[at + 1] == w[1] && b[at + 2] == w[2] ? 1 : 0;
                }
            }
            if (found == wanted.length) {
                return true;
            }
        }
        return false;
    }

    // ---- the ways there

    /** Back to the world, NPC 10 talked to, its row of this action chosen. */
    static void npcRow(int action) throws Exception {
        toTheWorld();
        InWorld.talkTo(game, NPC);
        InWorld.await("the rows", () -> session.bagItems.size() > 1);
        int target = 0;
        while (((MenuEntry) session.bagItems.elementAt(target)).action != action) {
            target++;
        }
        int n = session.bagItems.size();
        while (GameScreen.selectedIndex != target) {
            InWorld.press((target - GameScreen.selectedIndex + n) % n <= n / 2 ? -2 : -1); // the shorter way round
        }
        InWorld.press(-5);
    }

    /** The world menu's "Thiết lập hệ thống" (action 1): the settings page (mode 30). */
    static void openSettings() throws Exception {
        toTheWorld();
        InWorld.press(-6);
        Effect[] rows = session.menu.getItems();
        int i = 0;
        while (rows[i].id != 1) {
            i++;
        }
        for (int k = 0; k < rows.length - i; k++) {
            InWorld.press(-1); // up and round: the row is near the end
        }
        InWorld.press(-5);
        awaitMode(30);
    }

    static void toTheWorld() throws Exception {
        for (int i = 0; i < 6 && game.screenId != 10; i++) {
            InWorld.press(-7);
            Thread.sleep(200L);
        }
        assertEquals(10, game.screenId);
    }

    static void awaitMode(int mode) throws Exception {
        InWorld.awaitMode(game, mode);
    }

    /** A page of the recharge screen (24) for this channel. */
    static void awaitPage(final String channel) throws Exception {
        InWorld.await(channel + " page", () -> game.screenId == 24 && channel.equals(recharge("channel")) && ((Short) recharge("state")) == -1);
        Thread.sleep(300L);
    }

    static void awaitNotice(String text) throws Exception {
        InWorld.awaitNotice(game, text);
    }

    /** A field of the recharge screen behind the session's GameViewHub. */
    static Object recharge(String name) throws Exception {
        return InWorld.field(InWorld.field(session.navigator, "delegate"), name);
    }

    static InputForm form() throws Exception {
        InWorld.await("a form", () -> InWorld.display.getCurrent() instanceof InputForm);
        return (InputForm) InWorld.display.getCurrent();
    }

    /** Types into the form's text fields in order and confirms. */
    static void send(InputForm form, String... texts) throws Exception {
        for (int i = 0, t = 0; i < form.size() && t < texts.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(texts[t++]);
            }
        }
        form.commandAction((Command) InWorld.field(form, "confirmCommand"), form);
        InWorld.await("back on the canvas", () -> InWorld.display.getCurrent() == game);
    }
}
