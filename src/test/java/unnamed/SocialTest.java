package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs between players: the MIDlet's player "Hero" and a second player
 * "Pal" (a Peer) on the same map of one stand-in; each job as a user reaches it, then the rules.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialTest {
    static GameScreen game;
    static GameSession session;
    static Peer pal;

    @BeforeClass
    public static void start() throws Exception {
        InWorld.start();
        game = InWorld.enter("social1", "secret1", "Hero");
        session = game.gameState;
        InWorld.press(-5); // past the new character's intro
        pal = new Peer("social2", "secret2", "Pal");
    }

    @AfterClass
    public static void stop() {
        InWorld.stop();
    }

    @Test(timeout = 60000L)
    public void f01_chatReachesTheOtherPlayerWithTheSendersName() throws Exception {
        openChat();
        InWorld.press(54); // '6': page 5, the players on the map
        InWorld.press(35); // '#': write on that page
        send(form(), "sendCommand", "Chao ca nha =04");
        assertTrue("Pal got Hero's line", palGot("Chao ca nha =04"));
        assertTrue(palGot("Hero"));
        // Pal's line on the map's channel shows on Hero's page 5 and on the general page 0, with Pal's name
        pal.send(160, (byte) 5, (byte) 0, "Chao Hero", (byte) 0, 0);
        final ScriptState line = awaitLine(5, "Chao Hero");
        assertEquals("Pal", line.senderName);
        assertTrue(session.buckets[0].contains(line));
        // the whisper page, still empty: '#' asks for the receiver; one not in the world is refused with the client's text
        InWorld.press(50); // '2': page 1, whispers
        InWorld.press(35);
        send(form(), "sendCommand", "Nobody", "Co ai khong");
        assertNotNull(logLine("\u0110\u00f4\u0301i ph\u01b0\u01a1ng kh\u00f4ng online"));
        // a whisper from Pal: Hero answers it from the whisper page with '#', to Pal alone
        pal.send(160, (byte) 1, (byte) 0, "Bi mat", "Hero", 0);
        awaitLine(1, "Bi mat");
        Thread.sleep(2000L); // the whisper channel's rate limit since the refused line
        InWorld.press(35);
        InputForm answer = form();
        assertEquals("Pal", ((TextField) answer.get(0)).getString());
        send(answer, "sendCommand", null, "Tra loi");
        assertTrue(palGot("Tra loi"));
        assertTrue("the sender sees his whisper too", awaitLine(1, "Tra loi") != null);
        // an item link, typed as the form's help says: "/bag101" is bag 1 (equipment), slot 1: the line shows the item
        InWorld.press(54);
        InWorld.press(35);
        send(form(), "sendCommand", "Xem /bag101");
        assertTrue(palGot("Ki\u00ea\u0301m g\u00f4\u0303"));
        assertEquals("Ki\u00ea\u0301m g\u00f4\u0303", awaitLine(5, "Xem /bag101").lineTexts[0]);
        // the speaker: page 6 ('7'), '#', "Chọn loa" ticked (the small speaker): the line goes out and takes one
        InWorld.press(55);
        InWorld.press(35);
        InputForm loud = form();
        ((ChoiceGroup) loud.get(1)).setSelectedIndex(0, true);
        send(loud, "sendCommand", "Loa day");
        assertTrue(palGot("Loa day"));
        InWorld.await("a small speaker used up", new InWorld.Check() {
            public boolean ok() {
                return speakers("Loa nho\u0309") == 2;
            }
        });
    }

    @Test(timeout = 60000L)
    public void f01b_familyAndGuildLinesReachTheirMembers() throws Exception {
        // Pal founds a family (370) and invites Hero (376); Hero takes it with the dialog's OK (372)
        pal.send(370, "Lua");
        pal.send(376, "Hero");
        awaitDialog(372);
        InWorld.press(-6);
        // the chat's family page ('4'), '#': Hero's line reaches Pal
        openChat();
        InWorld.press(52);
        InWorld.press(35);
        send(form(), "sendCommand", "Chao gia toc");
        assertTrue("Pal got Hero's family line", palGot("Chao gia toc"));
        // Pal raises the family into a guild (226): the guild page ('5') shows Pal's line, and Hero's reaches Pal
        pal.send(226, true);
        pal.send(160, (byte) 4, (byte) 0, "Chao bang");
        assertEquals("Pal", awaitLine(4, "Chao bang").senderName);
        InWorld.press(53);
        InWorld.press(35);
        send(form(), "sendCommand", "Bang ta");
        assertTrue("Pal got Hero's guild line", palGot("Bang ta"));
    }

    @Test(timeout = 60000L)
    public void f02_friendsAddedBothWaysShowOnlineAndDelete() throws Exception {
        // Pal adds Hero: Hero is asked (491) and accepts with the dialog's OK
        pal.send(48, false, "Hero");
        Dialog asked = awaitDialog(491);
        assertTrue(asked.text, asked.text.startsWith("Pal"));
        InWorld.press(-6);
        // Hero's friend list (the world menu's "friends", 800 -> 46, mode 13): Pal, in the world
        worldMenu("Danh sa\u0301ch ba\u0323n");
        awaitMode(13);
        DataRecord friend = record(session.pendingList, "Pal");
        assertEquals("in the world", 1, friend.grade);
        assertEquals(0, friend.kind);
        // and Pal's list has Hero, in the world
        pal.received.reset();
        pal.send(46, (byte) 0, (byte) 10);
        assertTrue(pal.received("Hero"));
        // delete: down to the entry, fire, '5' is "Xoá" (delete)
        InWorld.press(-2);
        while (!"Pal".equals(((DataRecord) session.pendingList.elementAt(game.itemIndex)).name)) {
            InWorld.press(-2);
        }
        InWorld.press(-5);
        InWorld.press(53);
        assertNull(find(session.pendingList, "Pal"));
        assertEquals("the open list lost his row", session.pendingList.size(), game.getCostItem(1).rowCount());
        InWorld.press(-2);
        InWorld.press(-5); // fire on the last row (the GM's): its menu
        assertEquals(5, game.state);
        pal.received.reset();
        pal.send(46, (byte) 0, (byte) 10); // Pal still has Hero; Hero's list on the stand-in no longer has Pal
        worldMenu("Danh sa\u0301ch ba\u0323n");
        awaitMode(13);
        Thread.sleep(500L);
        assertNull(find(session.pendingList, "Pal"));
    }

    @Test(timeout = 60000L)
    public void f03_aBlacklistedPlayersChatNoLongerReaches() throws Exception {
        worldMenu("Danh sa\u0301ch \u0111en"); // 801 -> 49, mode 14
        awaitMode(14);
        InWorld.press(-5); // fire: the add form
        send(form(), "confirmCommand", "Pal");
        InWorld.await("Pal on the blacklist", new InWorld.Check() {
            public boolean ok() {
                return find(session.pendingList, "Pal") != null;
            }
        });
        pal.send(160, (byte) 5, (byte) 0, "Ban co nghe khong", (byte) 0, 0);
        pal.send(160, (byte) 1, (byte) 0, "Nghe khong", "Hero", 0);
        Thread.sleep(1000L);
        assertNull(lineIn(0, "Ban co nghe khong"));
        assertNull(lineIn(0, "Nghe khong"));
        // off the list again: down to the entry, fire, '1' removes it; Pal's lines reach again
        InWorld.press(-2);
        InWorld.press(-5);
        InWorld.press(49);
        assertNull(find(session.pendingList, "Pal"));
        assertEquals("the open list lost his row", 0, game.getCostItem(1).rowCount());
        pal.send(160, (byte) 5, (byte) 0, "Gio thi sao", (byte) 0, 0);
        awaitLine(5, "Gio thi sao");
    }

    @Test(timeout = 90000L)
    public void f03b_aDuelsWinnerBecomesAnEnemyThenIsDeleted() throws Exception {
        toTheWorld();
        // Pal challenges Hero (114), Hero accepts and loses: asked "Thêm ?Pal làm kẻ thù?" (52), answers OK
        pal.send(114, true, ((PlayerStats) session.player).id);
        awaitDialog(114);
        InWorld.press(-6);
        InWorld.await("the duel's fight", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 10;
            }
        });
        for (long end = System.currentTimeMillis() + 20000L; !pal.received("Hero") || session.messageBox.current() == null; Thread.sleep(200L)) {
            assertTrue("the duel ends", System.currentTimeMillis() < end);
            pal.send(136, ((PlayerStats) session.player).id, (byte) 3, new byte[8], (short) 0);
        }
        Dialog asked = awaitDialog(52);
        assertTrue(asked.text, asked.text.contains("Pal"));
        InWorld.press(-6);
        assertNotNull(awaitLog("Th\u00eam ke\u0309 thu\u0300 tha\u0300nh c\u00f4ng"));
        // the world menu's "Kẻ thù" (802 -> 51, mode 20): Pal, with level and sect
        worldMenu("Ke\u0309 thu\u0300");
        awaitMode(20);
        DataRecord enemy = record(session.pendingList2, "Pal");
        assertEquals(1, enemy.grade);
        // fire, '3' "Xoá kẻ thù", fire: deleted (52 [0, Pal]), the list comes again without Pal
        InWorld.press(-5);
        InWorld.press(51);
        InWorld.press(-5);
        assertNotNull(awaitLog("Xoa\u0301 ke\u0309 thu\u0300 tha\u0300nh c\u00f4ng"));
        InWorld.await("Pal off the list", new InWorld.Check() {
            public boolean ok() {
                return find(session.pendingList2, "Pal") == null;
            }
        });
    }

    @Test(timeout = 90000L)
    public void f04_teamInviteLeadInspectRaidKickDisbandLeave() throws Exception {
        toTheWorld();
        // Pal invites Hero; Hero accepts with the dialog's OK: a team of two, whose hp the world screen shows
        joinPalsTeam();
        final OptionEntry palEntry = (OptionEntry) session.actorMap.get(String.valueOf(pal.playerId));
        assertEquals("Pal", palEntry.name);
        assertEquals(100, palEntry.hp);
        assertEquals(1, palEntry.kind); // the leader
        // Pal hands the lead to Hero (57): Hero's team panel (key 4) offers the leader's menu on Pal's row
        pal.send(57, ((PlayerStats) session.player).id);
        awaitLeader(((PlayerStats) session.player).id);
        teamPanel();
        InWorld.press(-5); // Pal's row
        InWorld.press(49); // '1' Kiểm tra (inspect, 54): Pal's outfit page
        InWorld.await("Pal's details", new InWorld.Check() {
            public boolean ok() {
                return session.equipNames != null && session.equipNames[2] != null && "Pal".equals(session.pendingActor.name);
            }
        });
        Candidate lines = (Candidate) ((ResourceFile) InWorld.field(game, "menu")).getEntry(2);
        assertEquals("each of Pal's lines once, in a row of one cell", 1, lines.getCells((short) 0).length);
        game.paintDetails(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics()); // the page draws Pal's equipment
        InWorld.press(-7); // the outfit page closes
        InWorld.press(-5);
        InWorld.press(57); // '9' Chuyển thành đoàn (raid, 344)
        InWorld.await("a raid", new InWorld.Check() {
            public boolean ok() {
                return session.aiEnabled;
            }
        });
        InWorld.press(-5);
        InWorld.press(52); // '4' Chuyển đội trưởng (57): Pal leads; he hands it back
        awaitLeader(pal.playerId);
        pal.send(57, ((PlayerStats) session.player).id);
        awaitLeader(((PlayerStats) session.player).id);
        InWorld.press(-5);
        InWorld.press(51); // '3' Đuổi (kick, 59): Pal goes, and a team of one ends
        assertNotNull(awaitLog("Pal" + "Bi\u0323 \u0111a\u0301 kho\u0309i \u0111\u00f4\u0323i"));
        assertEquals(0, session.actorMap.size());
        // again, Hero leading: '5' Giải tán (disband, 60)
        joinPalsTeam();
        pal.send(57, ((PlayerStats) session.player).id);
        awaitLeader(((PlayerStats) session.player).id);
        teamPanel();
        InWorld.press(-5);
        InWorld.press(53);
        assertNotNull(awaitLog("\u0110\u00f4\u0323i cu\u0309a ba\u0323n \u0111a\u0303 gia\u0309i ta\u0301n!"));
        assertEquals(0, session.actorMap.size());
        // again, Pal leading: Hero leaves from the panel's last row, "Rời đội" (59)
        joinPalsTeam();
        teamPanel();
        InWorld.press(-2);
        InWorld.press(-5);
        InWorld.press(-5);
        assertNotNull(awaitLog("HeroThoa\u0301t \u0111\u00f4\u0323i"));
        assertEquals(0, session.actorMap.size());
    }

    @Test(timeout = 90000L)
    public void f05_rideTogetherUntilCancelled() throws Exception {
        joinPalsTeam();
        // Hero's team panel, Pal's row, '7' "Cưỡi chung", down to "Mời cưỡi chung", fire: Pal is asked (634)
        teamPanel();
        pal.poll();
        pal.received.reset();
        InWorld.press(-5);
        InWorld.press(55);
        InWorld.press(-2);
        InWorld.press(-5);
        assertTrue(palGot("Hero"));
        // Pal accepts (627): Hero drives, and his step carries Pal (Pal's figure on Hero's new tile); Pal ends it (628)
        pal.send(627, (byte) 1, ((PlayerStats) session.player).id);
        awaitRiding(true);
        final int x0 = session.player.tileX;
        InWorld.press(-4);
        InWorld.await("Pal carried along", new InWorld.Check() {
            public boolean ok() {
                PlayerStats p = session.objectManager.findActor(pal.playerId, 3);
                return session.player.tileX == x0 + 1 && p != null && p.tileX == x0 + 1;
            }
        });
        pal.send(628, false, 0);
        awaitRiding(false);
        // Pal invites Hero; Hero refuses with the dialog's right soft key (634 [0, -1]): Pal is told
        pal.send(634, (byte) -1, (byte) 1, ((PlayerStats) session.player).id);
        awaitDialog(634);
        InWorld.press(-7);
        assertTrue(palGot("Hero kh\u00f4ng \u0111\u00f4\u0300ng y\u0301 c\u01b0\u01a1\u0303i chung"));
        // Pal invites Hero again; Hero accepts with the dialog's OK (627): Hero rides on Pal's mount
        pal.send(634, (byte) -1, (byte) 1, ((PlayerStats) session.player).id);
        Dialog asked = awaitDialog(634);
        assertTrue(asked.text, asked.text.startsWith("Pal"));
        InWorld.press(-6);
        awaitRiding(true);
        // both move as one: Pal's steps carry Hero
        final int x = session.player.tileX;
        pal.send(133, new byte[] {0, (byte) (x + 2), 20, 0});
        InWorld.await("Hero carried along", new InWorld.Check() {
            public boolean ok() {
                return session.player.tileX == x + 2;
            }
        });
        // cancelled from the team panel: '7' is now "Hủy bỏ cưỡi chung" (628); Pal's next step leaves Hero behind
        teamPanel();
        InWorld.press(-5);
        InWorld.press(55);
        awaitRiding(false);
        pal.send(133, new byte[] {0, (byte) (x + 4), 20, 0});
        Thread.sleep(800L);
        assertEquals(x + 2, session.player.tileX);
        pal.send(59, (byte) 1, 0); // Pal leaves: the team ends
        InWorld.await("the team ended", new InWorld.Check() {
            public boolean ok() {
                return session.actorMap.size() == 0;
            }
        });
    }

    @Test(timeout = 60000L)
    public void f19_contactGmFromTheFriendList() throws Exception {
        worldMenu("Danh sa\u0301ch ba\u0323n");
        awaitMode(13);
        // the list's first row is the GM; fire on it offers "Liên hệ GM" (contact GM)
        assertEquals(5, ((DataRecord) session.pendingList.elementAt(0)).kind);
        InWorld.press(-2);
        InWorld.press(-5);
        InWorld.press(-5);
        InputForm form = form();
        assertEquals("GM", ((TextField) form.get(0)).getString());
        send(form, "confirmCommand", null, "Toi bi ket");
        // the stand-in's GM box took it (570) and the GM's answer comes back as a whisper
        ScriptState answer = awaitLine(1, "GM \u0111a\u0303 \u0111o\u0323c: Toi bi ket");
        assertEquals("GM", answer.senderName);
    }

    @Test(timeout = 60000L)
    public void r1_theRateLimitHoldsASecondLineBack() throws Exception {
        openChat();
        InWorld.press(54); // page 5
        InWorld.press(35);
        send(form(), "sendCommand", "Mot");
        InWorld.press(35);
        send(form(), "sendCommand", "Hai");
        assertNotNull(logLine("G\u01b0\u0309i qua\u0301 nhi\u00ea\u0300u"));
        assertTrue(palGot("Mot"));
        Thread.sleep(500L);
        assertFalse("the held line was not sent", pal.received("Hai"));
    }

    @Test(timeout = 60000L)
    public void r2_aRefusedTeamInvitationIsToldToTheInviter() throws Exception {
        // Hero invites his friend Pal from the friend list ('4' Mời tổ đội, 58); Pal refuses (63): Hero is told
        worldMenu("Danh sa\u0301ch ba\u0323n");
        awaitMode(13);
        if (find(session.pendingList, "Pal") == null) {
            InWorld.press(-5);
            send(form(), "confirmCommand", "Pal");
            record(session.pendingList, "Pal");
        }
        InWorld.press(-2);
        while (!"Pal".equals(((DataRecord) session.pendingList.elementAt(game.itemIndex)).name)) {
            InWorld.press(-2);
        }
        pal.received.reset();
        InWorld.press(-5);
        InWorld.press(52);
        assertTrue(palGot("Hero"));
        pal.send(63, (byte) 0, ((PlayerStats) session.player).id);
        assertNotNull(awaitLog("R\u00e2\u0301t ti\u00ea\u0301cPalc\u01b0\u0323 tuy\u00ea\u0323t m\u01a1\u0300i t\u00f4\u0309 \u0111\u00f4\u0323i cu\u0309a ba\u0323n!"));
        // and the other way: Pal invites, Hero refuses with "Cự tuyệt"; Pal is told (63 [name])
        toTheWorld();
        pal.received.reset();
        pal.send(58, "Hero");
        awaitDialog(58);
        InWorld.press(-7); // "Cự tuyệt"
        assertTrue(palGot("Hero")); // 63 [name]: the client shows "Rất tiếc Hero cự tuyệt mời tổ đội của bạn!"
        assertEquals(0, session.actorMap.size());
    }

    // ---- helpers

    /** How many of the named item the client shows in bag 3. */
    static int speakers(String name) {
        for (byte slot = 0; slot < 8; slot++) {
            Item3 it = session.inventory2.getItem((byte) 3, slot);
            if (it != null && name.equals(it.name)) {
                return it.quantity;
            }
        }
        return -1;
    }

    /** Pal invites Hero (58); Hero accepts with the dialog's OK (63): the team's list arrives (64, 65). */
    static void joinPalsTeam() throws Exception {
        toTheWorld();
        pal.send(58, "Hero");
        Dialog invite = awaitDialog(58);
        assertTrue(invite.text.startsWith("Pal"));
        InWorld.press(-6);
        InWorld.await("the team's members", new InWorld.Check() {
            public boolean ok() {
                return session.actorMap.size() == 2;
            }
        });
    }

    /** Waits until Hero rides together with Pal (627 keeps the partner's figure), or rides no more. */
    static void awaitRiding(final boolean on) throws Exception {
        InWorld.await(on ? "riding together" : "no longer riding", new InWorld.Check() {
            public boolean ok() {
                return on ? session.player.selecting && "Pal".equals(((PlayerStats) session.player.detail).name) : !session.player.selecting;
            }
        });
    }

    static void awaitLeader(final int id) throws Exception {
        InWorld.await(id + " leads", new InWorld.Check() {
            public boolean ok() {
                OptionEntry e = (OptionEntry) session.actorMap.get(String.valueOf(id));
                return e != null && e.kind == 1;
            }
        });
    }

    /** Key 4, the team panel's function hotkey (11): mode 21, the members and "Rời đội". */
    static void teamPanel() throws Exception {
        toTheWorld();
        InWorld.press(52);
        awaitMode(21);
    }

    static String awaitLog(final String start) throws Exception {
        final String[] found = new String[1];
        InWorld.await(start, new InWorld.Check() {
            public boolean ok() throws Exception {
                return (found[0] = logLine(start)) != null;
            }
        });
        return found[0];
    }

    /** The message box's notice or log line that starts with this text, or null. */
    static String logLine(String start) throws Exception {
        Thread.sleep(300L);
        Vector lines = session.messageBox.lines, notices = session.messageBox.notices;
        for (int i = 0; i < lines.size(); i++) {
            if (((MessageEntry) lines.elementAt(i)).text.startsWith(start)) {
                return ((MessageEntry) lines.elementAt(i)).text;
            }
        }
        for (int i = 0; i < notices.size(); i++) {
            if (((String) notices.elementAt(i)).startsWith(start)) {
                return (String) notices.elementAt(i);
            }
        }
        return null;
    }

    /** From the world screen: the left soft key opens the world menu; the row with this label is chosen. */
    static void worldMenu(String label) throws Exception {
        toTheWorld();
        InWorld.press(-6);
        assertEquals(11, game.screenId);
        Effect[] rows = session.menu.getItems();
        int i = 0;
        while (!label.equals(rows[i].effectKey)) {
            i++;
        }
        for (int k = 0; k < i; k++) {
            InWorld.press(-2);
        }
        InWorld.press(-5);
    }

    static void toTheWorld() throws Exception {
        for (int i = 0; i < 5 && (game.screenId != 10 || game.state != 0); i++) {
            InWorld.press(-7);
        }
        assertEquals(10, game.screenId);
    }

    static void awaitMode(int mode) throws Exception {
        InWorld.awaitMode(game, mode);
    }

    static Dialog awaitDialog(int type) throws Exception {
        return InWorld.awaitDialog(game, type);
    }

    static DataRecord find(Vector list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (name.equals(((DataRecord) list.elementAt(i)).name)) {
                return (DataRecord) list.elementAt(i);
            }
        }
        return null;
    }

    static DataRecord record(final Vector list, final String name) throws Exception {
        InWorld.await(name + " listed", new InWorld.Check() {
            public boolean ok() {
                return find(list, name) != null;
            }
        });
        return find(list, name);
    }

    static ScriptState lineIn(int page, String text) {
        Vector v = session.buckets[page];
        for (int i = 0; i < v.size(); i++) {
            if (text.equals(((ScriptState) v.elementAt(i)).text)) {
                return (ScriptState) v.elementAt(i);
            }
        }
        return null;
    }

    static void openChat() throws Exception {
        toTheWorld();
        InWorld.press(35);
        InWorld.await("the chat screen", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 21;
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

    /** Types into the form's text fields in order (null leaves one as it is) and gives the command. */
    static void send(InputForm form, String command, String... texts) throws Exception {
        for (int i = 0, t = 0; i < form.size() && t < texts.length; i++) {
            if (form.get(i) instanceof TextField) {
                if (texts[t] != null) {
                    ((TextField) form.get(i)).setString(texts[t]);
                }
                t++;
            }
        }
        form.commandAction((Command) InWorld.field(form, command), form);
        Thread.sleep(300L);
    }

    static boolean palGot(String text) throws Exception {
        return pal.got(text);
    }

    /** Waits for a chat line with this text on page `page` of the chat and returns it. */
    static ScriptState awaitLine(final int page, final String text) throws Exception {
        final ScriptState[] found = new ScriptState[1];
        InWorld.await("the line " + text, new InWorld.Check() {
            public boolean ok() {
                return (found[0] = lineIn(page, text)) != null;
            }
        });
        return found[0];
    }
}
