package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/** The trade jobs against the stand-in: the NPC shop, the mall, the auction house, mail and player trade. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeTest {
    static GameScreen game;
    static GameSession session;
    static Peer kai;

    @BeforeClass
    public static void start() throws Exception {
        InWorld.start();
        game = InWorld.enter("trader1", "secret1", "Hana");
        session = game.gameState;
        if (session.readOnly) {
            InWorld.press(-7); // a new character's intro takes the first key
        }
        kai = new Peer("trader2", "secret2", "Kai");
    }

    @AfterClass
    public static void stop() {
        InWorld.stop();
    }

    /** Back to the world, then the trade NPC (7) is targeted with key 0 and talked to, and the talk row of action chosen. */
    static void row(int action, String label) throws Exception {
        for (int i = 0; i < 6 && game.screenId != 10; i++) {
            InWorld.press(-7);
        }
        if (label == null) {
            return; // only back to the world
        }
        InWorld.talkTo(game, 7);
        InWorld.await("the trader's rows", new InWorld.Check() {
            public boolean ok() {
                return session.bagItems.size() > 1;
            }
        });
        int target = -1;
        for (int i = 0; i < session.bagItems.size(); i++) {
            if (((MenuEntry) session.bagItems.elementAt(i)).action == action) {
                target = i;
            }
        }
        assertEquals(label, ((MenuEntry) session.bagItems.elementAt(target)).text);
        while (GameScreen.selectedIndex != target) {
            InWorld.press(-2);
        }
        InWorld.press(-5);
    }

    static void awaitMode(int mode) throws Exception {
        InWorld.awaitMode(game, mode);
    }

    @Test(timeout = 60000L)
    public void a_npcShopBuysAndSells() throws Exception {
        final long gold = session.player.gold;
        row(96, "Ti\u1ec7m t\u1ea1p h\u00f3a");
        awaitMode(110);
        assertEquals(3, game.getItemAt(0).size());
        InWorld.press(-5); // buy the first good: the amount entry opens with 1
        InWorld.await("the amount entry", new InWorld.Check() {
            public boolean ok() {
                return game.state == 3;
            }
        });
        InWorld.press(-5);
        InWorld.await("gold spent", new InWorld.Check() {
            public boolean ok() {
                return session.ids2 != null && session.ids2[0] == gold - 20;
            }
        });
        assertTrue("the good is in the bag", holds(1, "B\u00ecnh m\u00e1u nh\u1ecf"));
        // sell the first item of the shop's bag grid (bag 4): the price asked (76), then confirmed
        InWorld.press(-2);
        assertEquals(1, game.menu.tabIndex);
        final String gem = game.getItemAt(1).getItem().name;
        final long money = session.player.money;
        InWorld.press(-6);
        InWorld.await("the sale's question", new InWorld.Check() {
            public boolean ok() {
                return game.state == 2;
            }
        });
        InWorld.press(-6);
        InWorld.await("sold", new InWorld.Check() {
            public boolean ok() {
                return session.player.money > money && !holds(4, gem);
            }
        });
    }

    static boolean holds(int bag, String name) {
        Item3[] items = session.inventory2.getItems((byte) bag);
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null && name.equals(items[i].name)) {
                return true;
            }
        }
        return false;
    }

    @Test(timeout = 60000L)
    public void b_mallBuysWithCoins() throws Exception {
        row(60, "V\u1ea1n gia t\u00e0i");
        InWorld.await("the mall's counters", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 3;
            }
        });
        InWorld.press(-5);
        awaitMode(31);
        assertEquals(10, session.cards.length);
        InWorld.press(-5);
        InWorld.press(-5);
        InWorld.await("coins spent", new InWorld.Check() {
            public boolean ok() {
                return session.cardPrices[0][0] == 190;
            }
        });
        InWorld.press(-2); // down in the last block: page 2 (174), two goods
        InWorld.await("page 2", new InWorld.Check() {
            public boolean ok() {
                return session.cards.length == 2;
            }
        });
        assertEquals("the chosen good is one of this page's", 0, session.currentIndex);
        for (int i = 0; i < 2; i++) { // both bought (60 and 65 xu)
            InWorld.press(-5);
            InWorld.press(-5);
            InWorld.press(-4);
        }
        InWorld.await("coins spent on page 2", new InWorld.Check() {
            public boolean ok() {
                return session.cardPrices[1][0] == 65;
            }
        });
    }

    /** The mail the inbox (mode 122) lists at row index, opened through the page's menu ("Đọc"). */
    static void openMail(int index) throws Exception {
        for (int i = 0; i < index; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5); // the page's menu
        InWorld.press(-5); // "Đọc": 210
        InWorld.await("the mail", new InWorld.Check() {
            public boolean ok() {
                return game.mode == 122 && game.pendingAction4 == 1 && game.optionMenu != null;
            }
        });
        Thread.sleep(300L);
    }

    /** Entry index of the inbox page's menu, for the highlighted mail. */
    static void pageMenu(int entry) throws Exception {
        InWorld.press(-5);
        for (int i = 0; i < entry; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5);
    }

    static void openInbox(final int mails) throws Exception {
        row(209, "H\u00f2m th\u01b0");
        InWorld.await("the inbox", new InWorld.Check() {
            public boolean ok() {
                return game.mode == 122 && game.pendingAction4 == 0 && session.questList.size() == mails;
            }
        });
        Thread.sleep(300L);
    }

    @Test(timeout = 60000L)
    public void c_mailArrivesIsReadItsMoneyTakenAndAnswered() throws Exception {
        kai.send(211, "Hana", "Qu\u00e0", "Ch\u00fac may m\u1eafn", (byte) 0, 40, (byte) 0);
        InWorld.await("the new-mail notice", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.notices.contains("B\u1ea1n c\u00f3 th\u01b0 m\u1edbi t\u1eeb Kai");
            }
        });
        openInbox(1);
        openMail(0);
        assertEquals("Ch\u00fac may m\u1eafn", session.lastGuildMsg);
        final long gold = session.player.money;
        InWorld.press(-6); // the mail's menu
        InWorld.press(-2);
        InWorld.press(-5); // "Nhận tiền": 436
        InWorld.await("the money taken", new InWorld.Check() {
            public boolean ok() {
                return session.player.money == gold + 40;
            }
        });
        openMail(0); // taking went back to the list
        InWorld.press(-6);
        InWorld.press(-2);
        InWorld.press(-2);
        InWorld.press(-5); // "Trả lời": a new mail to Kai
        awaitMode(131);
        assertEquals("Kai", game.characterName);
        game.nameText = "C\u1ea3m \u01a1n";
        game.bodyText = "\u0110\u00e3 nh\u1eadn";
        InWorld.press(-6);
        InWorld.press(-6); // "Xác nhận gửi thư này?"
        InWorld.await("Kai's new mail", new InWorld.Check() {
            public boolean ok() throws Exception {
                return kai.received("B\u1ea1n c\u00f3 th\u01b0 m\u1edbi t\u1eeb Hana");
            }
        });
        InWorld.press(-7);
        InWorld.press(-6); // leave the new mail: the mail menu (screen 99)
        assertEquals(99, game.screenId);
    }

    @Test(timeout = 60000L)
    public void d_mailIsSentBackAndDeleted() throws Exception {
        kai.send(211, "Hana", "Th\u01b0 hai", "...", (byte) 0, 0, (byte) 0);
        kai.send(211, "Hana", "Th\u01b0 ba", "...", (byte) 0, 0, (byte) 0);
        openInbox(3);
        InWorld.press(-2); // the second mail highlighted, not marked: "Ký hiệu toàn bộ" marks all three
        pageMenu(4);
        assertEquals(3, game.getSelectedIds().size());
        pageMenu(5); // "Huỷ ký hiệu toàn bộ"
        assertEquals(0, game.getSelectedIds().size());
        pageMenu(2); // "Ký hiệu" on one, then all: each once, and clearing all leaves none
        pageMenu(4);
        assertEquals(3, game.getSelectedIds().size());
        pageMenu(5);
        assertEquals(0, game.getSelectedIds().size());
        InWorld.press(-1);
        openMail(1);
        InWorld.press(-6);
        for (int i = 0; i < 3; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5); // "Trả lại"
        InWorld.press(-6); // confirmed: 437, the inbox comes again
        openInbox(2);
        InWorld.press(-2);
        InWorld.press(-5);
        InWorld.press(-2);
        InWorld.press(-5); // "Xoá": 212, the inbox comes again
        InWorld.await("one mail left", new InWorld.Check() {
            public boolean ok() {
                return session.questList.size() == 1;
            }
        });
        kai.send(209);
        assertTrue("the mail went back to Kai", kai.received("Tr\u1ea3 l\u1ea1i: Th\u01b0 hai"));
    }

    /** Hana writes a mail to Kai (the form of title, receiver and text) and attaches 2 of her 5 MP potions (mode 132): one mail goes, with the 2, and 3 stay; Kai sends it back (437) and "Nhận toàn bộ" takes them into her bag again. */
    @Test(timeout = 60000L)
    public void d_mailWithAnItemLeavesTheBagAndIsTakenOut() throws Exception {
        final String mp = "Bi\u0300nh n\u00f4\u0323i l\u01b0\u0323c";
        final int potions = count(1, mp);
        openInbox(1);
        InWorld.press(-7); // the mail menu (screen 99)
        InWorld.press(-2);
        InWorld.press(-5); // "Viết thư"
        awaitMode(131);
        while (game.menu.focus != 2) {
            InWorld.press(-2);
        }
        InWorld.press(-5); // "Tiêu đề": the form
        fill(form(), "Thu\u1ed1c", "Kai", "G\u1eedi b\u1ea1n");
        assertEquals("Ti\u00eau \u0111\u00ea\u0300: Thu\u1ed1c", ((TextLabel) game.menu.getEntry(2)).lines[0]);
        while (game.menu.focus != 5) {
            InWorld.press(-2);
        }
        InWorld.press(-5); // "Đính kèm": the attachment page
        awaitMode(132);
        while (game.menu.focus != 2) {
            InWorld.press(-2); // down to the second bag tab, the potions
        }
        for (int i = 0; i < 6 && !mp.equals(game.getItemSlot((byte) 2, 0).getSelectedItem().name); i++) {
            InWorld.press(-4);
        }
        InWorld.press(-5); // the amount, of the 5
        game.statusText = "2";
        InWorld.press(-6); // 2 attached
        InWorld.press(-6);
        InWorld.press(-6); // "Xác nhận cho vào số vật phẩm này?"
        awaitMode(131);
        InWorld.press(-6);
        InWorld.press(-6); // "Xác nhận gửi thư này?": 211
        InWorld.await("2 potions gone from Hana's bag", new InWorld.Check() {
            public boolean ok() throws Exception {
                return count(1, mp) == potions - 2 && kai.received("B\u1ea1n c\u00f3 th\u01b0 m\u1edbi t\u1eeb Hana");
            }
        });
        InWorld.press(-7);
        InWorld.press(-6); // leave the new mail
        // Kai's inbox lists it as carrying something, and reading it shows the potions
        kai.poll();
        java.io.DataInputStream inbox = kai.send(209);
        assertEquals(209, inbox.readShort());
        int id = -1;
        for (int n = inbox.readShort(); n > 0; n--) {
            int mail = inbox.readInt();
            byte carries = inbox.readByte();
            if ("Thu\u1ed1c".equals(inbox.readUTF())) {
                assertEquals("one mail", -1, id);
                id = mail;
                assertEquals(1, carries);
            }
            inbox.readUTF();
            inbox.readBoolean();
            inbox.readBoolean();
        }
        kai.received.reset();
        kai.send(210, id);
        assertTrue("the mail shows the potions", kai.received(mp));
        kai.send(437, id); // sent back with what it carries
        openInbox(2);
        openMail(1);
        InWorld.press(-6);
        InWorld.press(-5); // "Nhận toàn bộ": 436
        InWorld.await("the potions back in Hana's bag", new InWorld.Check() {
            public boolean ok() {
                return count(1, mp) == potions;
            }
        });
    }

    static InputForm form() throws Exception {
        InWorld.await("a form", new InWorld.Check() {
            public boolean ok() {
                return InWorld.display.getCurrent() instanceof InputForm;
            }
        });
        return (InputForm) InWorld.display.getCurrent();
    }

    /** Picks row index of the form's choice group in field name, as the user's pick tells the form. */
    static void choose(InputForm form, String name, int index) throws Exception {
        ChoiceGroup group = (ChoiceGroup) InWorld.field(form, name);
        group.setSelectedIndex(index, true);
        form.itemStateChanged(group);
    }

    /** Types the texts into the form's text fields in order (null leaves one as it is) and confirms. */
    static void fill(InputForm form, String... texts) throws Exception {
        for (int i = 0, t = 0; i < form.size() && t < texts.length; i++) {
            if (form.get(i) instanceof TextField && texts[t++] != null) {
                ((TextField) form.get(i)).setString(texts[t - 1]);
            }
        }
        form.commandAction((Command) InWorld.field(form, "confirmCommand"), form);
        InWorld.await("back on the canvas", new InWorld.Check() {
            public boolean ok() {
                return InWorld.display.getCurrent() == game;
            }
        });
        Thread.sleep(300L);
    }

    /** Puts the first item of the first bag tab up on the consign page (mode 46): start price and buy-out in silver (bạc), 12h. */
    static void putUp(int slot, final String name, String start, String buyout) throws Exception {
        row(16, "K\u00fd g\u1eedi \u0111\u1ea5u gi\u00e1");
        awaitMode(46);
        for (int i = 0; i < slot; i++) {
            InWorld.press(-4);
        }
        assertEquals(name, game.getBaseItem(5).getEditor(0).getItem().name);
        InWorld.press(-5); // the item: "1.Đấu giá"
        InWorld.press(-5); // 244: the prices offered
        InWorld.await("the consign menu", new InWorld.Check() {
            public boolean ok() {
                return game.state == 2;
            }
        });
        InWorld.press(-5); // "1.Nộp giá"
        fill(form(), "0", start, "0", buyout, "1");
        InWorld.press(50); // "2.Xác nhận đấu giá": 279 asks the fee
        InWorld.await("the fee's question", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.current() != null;
            }
        });
        InWorld.press(-6); // yes: 233
        InWorld.await("the item left the bag", new InWorld.Check() {
            public boolean ok() {
                return !holds(0, name);
            }
        });
    }

    @Test(timeout = 90000L)
    public void e_auctionItemPutUpIsBoughtOutAndPaid() throws Exception {
        putUp(0, "Ki\u00ea\u0301m g\u00f4\u0303", "1", "3");
        kai.send(229, "Ki\u00ea\u0301m", (byte) 1, (byte) 0, (byte) 0, (byte) 0, (short) -1, (short) -1, (byte) 0, false);
        assertTrue("Kai finds it", kai.received("Hana"));
        kai.send(232, 1); // buys listing 1 out
        row(245, "K\u1ebft qu\u1ea3 \u0111\u1ea5u gi\u00e1");
        awaitMode(48);
        assertEquals(0, session.skillFlags[0]); // sold at its buy-out
        assertEquals("Ba\u0323n \u0111a\u0303 ba\u0301n tha\u0300nh c\u00f4ngKi\u00ea\u0301m g\u00f4\u0303, gia\u0301 giao di\u0323ch la\u0300:3 ba\u0323c\u3002",
                ((TextLabel) game.menu.getWidget((byte) 2)).lines[0]);
        openInbox(3);
        assertEquals("Nh\u00e0 \u0111\u1ea5u gi\u00e1", ((Record) session.questList.lastElement()).text);
    }

    /** The results page's sentence (e_'s sale) wraps inside the screen, its price whole. */
    @Test(timeout = 60000L)
    public void ea_theResultsSentenceShowsItsPriceWhole() throws Exception {
        row(245, "K\u1ebft qu\u1ea3 \u0111\u1ea5u gi\u00e1");
        awaitMode(48);
        final StringBuffer rows = new StringBuffer();
        game.menu.getWidget((byte) 2).paint(new javax.microedition.lcdui.Graphics() {
            public void setFont(javax.microedition.lcdui.Font font) {
            }

            public void setColor(int rgb) {
            }

            public void drawString(String text, int x, int y, int anchor) {
                assertTrue(text, x + Config.font.stringWidth(text) <= 240);
                rows.append(rows.length() > 0 ? " " : "").append(text);
            }
        });
        assertEquals(((TextLabel) game.menu.getWidget((byte) 2)).lines[0], rows.toString());
    }

    /** Waits for the auction list of mode 44 or 45 to show listing first in its first row. */
    static void awaitFirst(final int listing) throws Exception {
        InWorld.await("listing " + listing + " first", new InWorld.Check() {
            public boolean ok() {
                return session.skillLevels != null && session.redrawNeeded > 0 && session.skillLevels[0] == listing;
            }
        });
        Thread.sleep(300L);
    }

    @Test(timeout = 90000L)
    public void f_auctionSearchSortBidAndBuyOut() throws Exception {
        kai.send(244, (byte) 1, (byte) 0); // Kai's potions
        kai.send(233, (byte) 0, (byte) 0, (byte) 2, 3, 0, 43200); // listing 2: two, 3 bạc to start, no buy-out
        kai.send(244, (byte) 2, (byte) 0); // Kai's material
        kai.send(233, (byte) 0, (byte) 0, (byte) 1, 2, 4, 43200); // listing 3: 2 bạc to start, 4 to buy out
        row(15, "T\u00ecm h\u00e0ng \u0111\u1ea5u gi\u00e1");
        InputForm search = form();
        choose(search, "categoryChoice", 1); // "Trang bị", "Vũ khí": the weapon kinds follow
        choose(search, "subcategoryChoice", 1);
        assertEquals("\u0110ao", ((ChoiceGroup) search.get(7)).getString(1));
        choose(search, "categoryChoice", 2); // "Dược phẩm", "Dược thủy": nothing follows
        choose(search, "subcategoryChoice", 1);
        assertEquals(7, search.size());
        choose(search, "categoryChoice", 0);
        fill(search, "", "1", "60"); // any name, levels 1 to 60, any quality and category
        awaitMode(44);
        awaitFirst(2); // by time left
        InWorld.press(-5);
        InWorld.press(55); // "Xếp theo giá": 236 -2
        awaitFirst(3);
        InWorld.press(-5);
        InWorld.press(54); // "Xếp theo thời gian": 236 -1
        awaitFirst(2);
        final long gold = session.player.money;
        InWorld.press(-5);
        InWorld.press(50); // "Cạnh tranh" on the potions
        InWorld.press(-6); // yes: 230
        InWorld.await("the bid", new InWorld.Check() {
            public boolean ok() {
                return "Hana".equals(session.skillDescs[0]) && session.player.money == gold - 300;
            }
        });
        InWorld.press(-2);
        InWorld.press(-5);
        InWorld.press(51); // "Một giá" on the material
        InWorld.press(-6); // yes: 232
        InWorld.await("bought out", new InWorld.Check() {
            public boolean ok() {
                return session.player.money == gold - 700;
            }
        });
        openInbox(4);
        assertEquals("\u0110\u1ea5u gi\u00e1: \u0110a\u0301 c\u01b0\u01a1\u0300ng ho\u0301a", ((Record) session.questList.lastElement()).title);
    }

    @Test(timeout = 90000L)
    public void g_auctionUnsoldSaleIsTakenOff() throws Exception {
        putUp(1, "A\u0301o va\u0309i", "2", "0");
        row(48, "H\u00e0ng c\u1ee7a t\u00f4i");
        awaitMode(45);
        InWorld.press(49); // "1.Hàng bán": 235
        awaitFirst(4);
        InWorld.press(-5); // the sale's menu
        InWorld.press(-5); // "1.Huỷ"
        InWorld.press(-5); // confirmed: 234
        InWorld.await("taken off", new InWorld.Check() {
            public boolean ok() {
                return session.redrawNeeded == 0 || session.skillLevels[0] != 4;
            }
        });
        // the results page: the earlier two (the sword sold, the material bought) are taken off it (237), then it tells the armour unsold
        for (int i = 0; i < 3; i++) {
            row(245, "K\u1ebft qu\u1ea3 \u0111\u1ea5u gi\u00e1");
            awaitMode(48);
            if (i < 2) {
                InWorld.press(-5);
            }
        }
        assertEquals("Ba\u0323nA\u0301o va\u0309iCh\u01b0a ba\u0301n \u0111\u01b0\u01a1\u0323c.", ((TextLabel) game.menu.getWidget((byte) 2)).lines[0]);
        openInbox(5);
        assertEquals("\u0110\u1ea5u gi\u00e1: tr\u1ea3 l\u1ea1i A\u0301o va\u0309i", ((Record) session.questList.lastElement()).title);
        // the mail's item is taken: "Nhận toàn bộ" (436 -1), the armour is in the bag again
        openMail(4);
        InWorld.press(-6);
        InWorld.press(-5);
        InWorld.await("the armour back", new InWorld.Check() {
            public boolean ok() {
                return holds(0, "A\u0301o va\u0309i");
            }
        });
    }

    /** Kai asks Hana to trade; Hana says yes on the question (201): the trade screen (mode 43) opens. */
    static void openTrade() throws Exception {
        row(0, null);
        kai.send(201, "Hana");
        InWorld.await("Kai's question", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.current() != null && session.messageBox.current().type == 201;
            }
        });
        InWorld.press(-6);
        awaitMode(43);
        assertEquals("Kai", session.activeTrade.partnerName);
    }

    /** Moves the trade screen's focus to row (2-6 the bags, 7 the money) with key. */
    static void toRow(int row, int key) throws Exception {
        for (int i = 0; i < 20 && game.menu.cursorIndex != row; i++) {
            InWorld.press(key);
        }
        assertEquals(row, game.menu.cursorIndex);
    }

    static int count(int bag, String name) {
        Item3[] items = session.inventory2.getItems((byte) bag);
        int n = 0;
        for (int i = 0; items != null && i < items.length; i++) {
            n += items[i] != null && name.equals(items[i].name) ? Math.max(1, items[i].count) : 0;
        }
        return n;
    }

    @Test(timeout = 90000L)
    public void h_playerTradeItemsAndMoneyChangeHands() throws Exception {
        openTrade();
        kai.send(203, true, 1, (byte) 0, (byte) 4, (byte) 0, (byte) 0); // Kai's gem
        kai.send(203, false, 30); // and 30
        InWorld.await("Kai's offer", new InWorld.Check() {
            public boolean ok() {
                return session.activeTrade.theirItems[0] != null && ((InfoPanel) game.menu.getEntry(8)).value == 30;
            }
        });
        assertSame("drawn in the second grid", session.activeTrade.theirItems[0], game.getItemAt(1).slots[0]);
        toRow(3, -2); // Hana's potions (bag 1)
        InWorld.press(-5);
        InWorld.press(51); // "Cho vào"
        InWorld.press(-5); // all five
        InWorld.await("Hana's offer", new InWorld.Check() {
            public boolean ok() {
                return session.activeTrade.ownItems[0] != null;
            }
        });
        assertSame("drawn in the first grid", session.activeTrade.ownItems[0], game.getItemAt(0).slots[0]);
        toRow(7, -2); // the money
        InWorld.press(-5);
        fill(form(), "0", "20");
        final long money = session.player.money;
        final String gem = session.activeTrade.theirItems[0].name;
        final int gems = count(4, gem);
        toRow(0, -1);
        InWorld.press(-5);
        InWorld.press(49); // "Xác nhận giao dịch": 205
        kai.send(205, true);
        InWorld.await("the goods changed hands", new InWorld.Check() {
            public boolean ok() {
                return session.activeTrade == null && game.screenId == 10 && session.player.money == money + 10;
            }
        });
        assertEquals(gems + 1, count(4, gem));
        assertEquals(0, count(1, "Bi\u0300nh ma\u0301u"));
    }

    /** Offers the potions of bag 1 in an open trade ("Cho vào"): amount null takes the amount preset. */
    static void offerPotions(String amount) throws Exception {
        toRow(3, -2);
        for (int i = 0; i < 6 && game.getItemSlot((byte) 3, 0).getItem() == null; i++) {
            InWorld.press(-4);
        }
        InWorld.press(-5);
        InWorld.press(51);
        if (amount != null) {
            InWorld.press(42);
            InWorld.press(amount.charAt(0));
        }
        InWorld.press(-5);
        InWorld.await("offered", new InWorld.Check() {
            public boolean ok() {
                return session.activeTrade.ownItems[0] != null;
            }
        });
    }

    /** Part of a stack offered shows its amount in the own grid; a cancel leaves the bag as it was, and the whole stack is offered in the next trade. */
    @Test(timeout = 90000L)
    public void i_aCancelledTradeGivesEverythingBack() throws Exception {
        openTrade();
        final int potions = count(1, "Bi\u0300nh n\u00f4\u0323i l\u01b0\u0323c");
        offerPotions("2");
        assertEquals("drawn as offered", 2, game.getItemAt(0).slots[0].count);
        InWorld.press(-7); // leave the trade?
        InWorld.press(-5); // yes: 205 no
        InWorld.await("cancelled", new InWorld.Check() {
            public boolean ok() throws Exception {
                return session.activeTrade == null && kai.received("Giao d\u1ecbch \u0111\u00e3 h\u1ee7y");
            }
        });
        assertEquals(potions, count(1, "Bi\u0300nh n\u00f4\u0323i l\u01b0\u0323c"));
        openTrade();
        offerPotions(null); // the amount preset: the stack as it is
        assertEquals(potions, session.activeTrade.ownItems[0].count);
        InWorld.press(-7);
        InWorld.press(-5);
        InWorld.await("cancelled again", new InWorld.Check() {
            public boolean ok() {
                return session.activeTrade == null;
            }
        });
        assertEquals(potions, count(1, "Bi\u0300nh n\u00f4\u0323i l\u01b0\u0323c"));
    }

    /** The amount box of "Cho vào" takes at most the stack chosen: "/5" for five potions, not the grid's size. */
    @Test(timeout = 90000L)
    public void ia_theAmountBoxShowsTheStacksSize() throws Exception {
        openTrade();
        toRow(3, -2);
        for (int i = 0; i < 6 && game.getItemSlot((byte) 3, 0).getItem() == null; i++) {
            InWorld.press(-4);
        }
        InWorld.press(-5);
        InWorld.press(51); // "Cho vào": the amount box
        assertEquals(3, game.state);
        assertEquals(count(1, "Bi\u0300nh n\u00f4\u0323i l\u01b0\u0323c"), game.getItemSlot(game.menu.selected, 0).getMaxCount());
        InWorld.press(-7);
        InWorld.press(-7); // leave the trade?
        InWorld.press(-5);
        InWorld.await("cancelled", new InWorld.Check() {
            public boolean ok() {
                return session.activeTrade == null;
            }
        });
    }

    /** Hana's armour would go into Kai's full equipment bag (3 slots): both confirm, and the trade ends as a cancel does, saying whose bag is full; the armour and the money stay. */
    @Test(timeout = 90000L)
    public void ib_aTradeIntoAFullBagIsRefused() throws Exception {
        final String armour = "A\u0301o va\u0309i";
        openTrade();
        kai.send(203, false, 30);
        toRow(2, -2); // Hana's equipment (bag 0)
        for (int i = 0; i < 6 && !armour.equals(game.getItemSlot((byte) 2, 0).getItem() == null ? null : game.getItemSlot((byte) 2, 0).getItem().name); i++) {
            InWorld.press(-4);
        }
        InWorld.press(-5);
        InWorld.press(51); // "Cho vào": a single one at once
        InWorld.await("offered", new InWorld.Check() {
            public boolean ok() {
                return session.activeTrade.ownItems[0] != null && ((InfoPanel) game.menu.getEntry(8)).value == 30;
            }
        });
        final long money = session.player.money;
        toRow(0, -1);
        InWorld.press(-5);
        InWorld.press(49); // "Xác nhận giao dịch"
        kai.send(205, true);
        final String full = "H\u00e0nh trang c\u1ee7a Kai kh\u00f4ng \u0111\u1ee7";
        InWorld.await("refused", new InWorld.Check() {
            public boolean ok() {
                return session.activeTrade == null && !session.messageBox.lines.isEmpty() && ((MessageEntry) session.messageBox.lines.lastElement()).text.equals(full);
            }
        });
        assertTrue("Kai is told too", kai.received(full));
        assertEquals(1, count(0, armour));
        assertEquals(money, session.player.money);
    }

    @Test(timeout = 90000L)
    public void j_refusedForWantOfGoldRoomOrABetterBid() throws Exception {
        // too little gold for 999 of a good: the client's own text
        row(96, "Ti\u1ec7m t\u1ea1p h\u00f3a");
        awaitMode(110);
        InWorld.press(-5);
        InWorld.await("the amount entry", new InWorld.Check() {
            public boolean ok() {
                return game.state == 3;
            }
        });
        InWorld.press(57);
        InWorld.press(57);
        InWorld.press(57);
        InWorld.press(-5);
        InWorld.await("refused", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.notices.contains("Th\u00f4ng tin kh\u00f4ng \u0111u\u0309");
            }
        });
        // a full bag: Kai fills his potion bag at the mall, the next good is refused
        kai.send(173);
        kai.send(240, 1);
        for (int i = 0; i < 5; i++) {
            kai.send(175, 1, 601 + i, 1);
        }
        assertTrue(kai.received("Ha\u0300nh trang kh\u00f4ng \u0111u\u0309"));
        // a bid that does not top the current one (Hana's own on Kai's potions) is refused
        row(15, "T\u00ecm h\u00e0ng \u0111\u1ea5u gi\u00e1");
        fill(form(), "", "1", "60");
        awaitMode(44);
        awaitFirst(2);
        InWorld.press(-5);
        InWorld.press(50);
        InWorld.press(-6);
        InWorld.await("the bid refused", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.notices.contains("Xin l\u00f4\u0303i, kh\u00f4ng th\u00ea\u0309 ca\u0323nh tranh v\u00e2\u0323t ph\u00e2\u0309m ba\u0309n th\u00e2n!");
            }
        });
    }
}
