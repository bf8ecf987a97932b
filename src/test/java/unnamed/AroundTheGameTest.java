package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs before and around the game, run in order on one MIDlet against the stand-in:
 * the title's Fix game, the quick register and its account info, the in-game register, the way
 * back to the character list and a rename there, the way back to the title, the account forms, a log-in with the changed password, the clock check and
 * Quit; then the refusals they rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AroundTheGameTest {
    static final String DONE = "Tha\u0300nh c\u00f4ng";
    static final String BAD_PASSWORD = "T\u00ean ta\u0300i khoa\u0309n m\u00e2\u0323t kh\u00e2\u0309u sai";
    static GameScreen game;
    static long entered;

    @BeforeClass
    public static void start() throws Exception {
        InWorld.start();
    }

    @AfterClass
    public static void stop() {
        InWorld.stop();
    }

    @Test(timeout = 30000L)
    public void a_fixGameDropsADamagedStore() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("dc0", true);
        rs.addRecord(new byte[] {(byte) 0xff}, 0, 1); // not a [UTF key][data] record
        rs.closeRecordStore();
        final SecurityMenu menu = SecurityMenu.getInstance();
        InWorld.titleItem(2);
        InWorld.await("the repair", new InWorld.Check() {
            public boolean ok() {
                return DataCache.status == 5 && menu.phase == 0;
            }
        });
        for (String name : RecordStore.listRecordStores()) {
            assertFalse("the downloaded data is dropped, to come again with 11", name.startsWith("dc"));
        }
        assertNotNull("the settings are written again", RecordStore.listRecordStores());
    }

    @Test(timeout = 60000L)
    public void b_quickRegisterGetsAnAccountAndShowsIt() throws Exception {
        InWorld.titleItem(5);
        InWorld.await("the quick register form", new InWorld.Check() {
            public boolean ok() {
                return InWorld.display.getCurrent() instanceof AuthForm;
            }
        });
        InWorld.fill((AuthForm) InWorld.display.getCurrent(), new String[] {"quick9"});
        game = InWorld.create("Guest");
        entered = System.currentTimeMillis();
        InWorld.await("the account info over the loading screen", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 23 && game.state == 1;
            }
        });
        assertEquals("1", Config.values[3]);
        assertTrue("the name the stand-in made", Config.accountNames[0].startsWith("khach"));
        assertEquals("quick9", Config.accountNames[1]);
        assertEquals(InWorld.address(), Config.serverName);
    }

    @Test(timeout = 30000L)
    public void c_inGameRegisterGivesTheAccountItsName() throws Exception {
        new Peer("taken01", "secret1", "Taken");
        register("taken01");
        InWorld.await("the register reply", new InWorld.Check() {
            public boolean ok() {
                return game.state == 1 && game.gameState.mode2 == 1;
            }
        });
        assertEquals("T\u00ean ta\u0300i khoa\u0309n \u0111a\u0303 co\u0301! Ti\u00ea\u0301p tu\u0323c \u0111\u0103ng ky\u0301 kh\u00f4ng?", game.gameState.infoText);
        java.io.PrintStream stderr = System.err;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(printed, true));
        try {
            register("myname01");
            InWorld.await("the registered account's info", new InWorld.Check() {
                public boolean ok() {
                    return game.state == 1 && game.gameState.mode2 == 0;
                }
            });
            assertEquals("myname01", Config.accountNames[0]);
            assertEquals("mypass01", Config.accountNames[1]);
            assertEquals("0", Config.values[3]);
            InWorld.press(-5);
            InWorld.inWorld(game);
        } finally {
            System.setErr(stderr);
        }
        // the figure asked again after the register's cache clear came twice; the second was read as other replies
        assertFalse(printed.toString(), printed.toString().contains("GameSession.executeCommands"));
    }

    @Test(timeout = 60000L)
    public void d_backToTheCharacterListAndInWithAnother() throws Exception {
        InWorld.toCharacterList(game);
        InWorld.press(-2); // the create row
        InWorld.press(-5);
        InWorld.inWorld(InWorld.create("Second"));
        assertEquals("Second", game.gameState.player.name);
    }

    /** A character created under a name of digits only is flagged: its menu's "Tạo nhân vật" opens the creation screen; "Sửa tên" (303) refuses an empty and a taken name, renames it, and it enters the game. */
    @Test(timeout = 90000L)
    public void da_aDigitNamedCharacterIsRenamedThenEnters() throws Exception {
        final CharacterScreen list = InWorld.toCharacterList(game);
        while (list.getSelectedCharacter() != null) {
            InWorld.press(-2); // down to the create row
        }
        InWorld.press(-5);
        InWorld.inWorld(InWorld.create("2024"));
        final CharacterScreen again = InWorld.toCharacterList(game);
        while (!"2024".equals(again.getSelectedCharacter().title)) {
            InWorld.press(-2);
        }
        assertTrue("flagged", again.getSelectedCharacter().main);
        InWorld.press(-5); // its menu: "Tạo nhân vật", its fourth row, opens the creation screen
        InWorld.press(52);
        awaitMode(again, 8);
        assertNotNull("its styles", InWorld.field(again, "faceIdsGender0"));
        InWorld.press(-7); // back to the list, then its menu closed
        awaitMode(again, 7);
        InWorld.press(-7);
        rename("", 3); // empty
        rename("Second", 5); // taken
        rename("Third", 6);
        for (int i = 0; i < 10 && game.screenId == -10; i++) {
            InWorld.press(-5); // "... đăng nhập không": in with it
        }
        InWorld.inWorld(game);
        assertEquals("Third", game.gameState.player.name);
    }

    private static void awaitMode(final CharacterScreen list, final int mode) throws Exception {
        InWorld.await("the character screen's mode " + mode, new InWorld.Check() {
            public boolean ok() throws Exception {
                return ((Byte) InWorld.field(list, "mode")).byteValue() == mode;
            }
        });
    }

    /** The rename box (after "Sửa tên" or fire on a refusal): the name is sent (303) and the list shows the reply's code. */
    private static void rename(String name, final int code) throws Exception {
        for (int i = 0; i < 10 && !(InWorld.display.getCurrent() instanceof InputDialog); i++) {
            InWorld.press(-5); // the list's menu, then "Sửa tên"; or, on a refusal, "sửa lại không" (a key may come before the list takes keys)
        }
        InputDialog box = (InputDialog) InWorld.display.getCurrent();
        box.setString(name);
        box.commandAction((Command) InWorld.field(box, "ok"), box);
        InWorld.await("the rename's reply " + code, new InWorld.Check() {
            public boolean ok() throws Exception {
                return InWorld.display.getCurrent() instanceof GameScreen && (Integer) InWorld.field(game.gameState.screen, "resultCode") == code;
            }
        });
    }

    @Test(timeout = 60000L)
    public void e_theServerMoveLogsInAgainThereAndIsKept() throws Exception {
        InWorld.talkTo(game, 9);
        final Object link = game.gameState.connection2;
        final Object session = InWorld.field(link, "sessionId");
        InWorld.press(-5); // "Chuyển máy chủ" (720), answered with 217
        final String moved = "localhost:" + InWorld.server.getAddress().getPort();
        InWorld.await("the log-in on a new session at the new address", new InWorld.Check() {
            public boolean ok() throws Exception {
                return moved.equals(Config.serverAddress) && game.screenId == 10 && InWorld.field(link, "sessionId") != null
                        && !InWorld.field(link, "sessionId").equals(session);
            }
        });
        InWorld.inWorld(game); // past the log-in's bulletin board
        // what the next start reads
        Config.serverAddress = Config.shippedAddress;
        Config.loadSettings();
        assertEquals(moved, Config.serverAddress);
        assertEquals(moved, Connection2.serverAddress());
    }

    @Test(timeout = 60000L)
    public void f_logOutReturnsToTheTitle() throws Exception {
        worldMenu(92); // "Thoát": its countdown, or at once with the left soft key
        assertEquals(2, game.state);
        InWorld.press(-6); // "Thoát ngay": log out (253)
        InWorld.await("the title", new InWorld.Check() {
            public boolean ok() {
                return !(DialogManager.getInstance().getCanvas() instanceof GameScreen) && SecurityMenu.getInstance().state == 1;
            }
        });
    }

    /** The world's soft-key menu (screen 11): the entry with this action is chosen. */
    private static void worldMenu(int action) throws Exception {
        InWorld.press(-6);
        assertEquals(11, game.screenId);
        ItemDatabase menu = game.gameState.menu;
        for (int i = 0; i < 10 && ((Effect) ((Object[]) InWorld.field(menu, "items"))[(Integer) InWorld.field(menu, "selected")]).id != action; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5);
    }

    @Test(timeout = 60000L)
    public void j_aWrongClockAnswerEndsTheSession() throws Exception {
        // every check since the world was entered (modes 2, 1, 3 in turn) was answered: the session lives
        Thread.sleep(Math.max(0L, entered + 5000L - System.currentTimeMillis()));
        entered = System.currentTimeMillis();
        assertTrue(game.gameState.active);
        assertEquals(Connection2.stateReady, game.gameState.connection2.stateCode);
        // a clock made to run a minute ahead: the next mode-1 answer does not fit the stand-in's clock
        while (game.screenId != 100) {
            game.elapsedTime = Clock.now() - 60000L;
            Thread.sleep(50L);
            assertTrue(System.currentTimeMillis() < entered + 30000L);
        }
        InWorld.press(-5);
        InWorld.await("the title", new InWorld.Check() {
            public boolean ok() {
                return DialogManager.getInstance().getCanvas() != null && !(DialogManager.getInstance().getCanvas() instanceof GameScreen);
            }
        });
        assertEquals(1, SecurityMenu.getInstance().state);
    }

    @Test(timeout = 60000L)
    public void g_accountFormsChangeTheAccount() throws Exception {
        InWorld.fill(InWorld.openForm(5), new String[] {"myname01", "mypass01", "newpass1", "newpass1"});
        assertEquals(DONE, alert());
        InWorld.fill(securityForm(1), new String[] {"myname01", "newpass1", "adv00001", "adv00001"}); // advanced password (28)
        assertEquals(DONE, alert());
        InWorld.fill(securityForm(3), new String[] {"myname01", "adv00001", "09123456789", "09123456789"}); // bind a phone (22)
        assertEquals(DONE, alert());
        InWorld.fill(securityForm(0), new String[] {"myname01"}); // recover the password by the phone (21)
        assertEquals("M\u00e2\u0323t kh\u00e2\u0309u \u0111a\u0303 g\u01b0\u0309i \u0111\u00ea\u0301n 09123456789", alert());
        // the password item's form (6) only checks its fields, and the title comes back
        InWorld.press(-7);
        InWorld.press(-7);
        InWorld.fill(InWorld.openForm(1), new String[] {"myname01", "newpass1"});
        InWorld.await("the title", new InWorld.Check() {
            public boolean ok() {
                return SecurityMenu.getInstance().state == 1 && !(InWorld.display.getCurrent() instanceof AuthForm);
            }
        });
    }

    @Test(timeout = 60000L)
    public void h_theOldPasswordNoLongerLogsIn() throws Exception {
        InWorld.fill(InWorld.openForm(0), new String[] {"myname01", "mypass01"});
        assertEquals(BAD_PASSWORD, alert());
        assertFalse(DialogManager.getInstance().getCanvas() instanceof GameScreen);
    }

    @Test(timeout = 60000L)
    public void i_theRegisteredNameLogsInWithTheChangedPassword() throws Exception {
        InWorld.fill(InWorld.openForm(0), new String[] {"myname01", "newpass1"});
        // the stored character logs in at once (screen 17)
        InWorld.await("the world", new InWorld.Check() {
            public boolean ok() {
                return DialogManager.getInstance().getCanvas() instanceof GameScreen
                        && (game = (GameScreen) DialogManager.getInstance().getCanvas()).screenId == 10;
            }
        });
        assertEquals("Third", game.gameState.player.name);
        entered = System.currentTimeMillis();
    }

    @Test(timeout = 30000L)
    public void k_quitOnTheTitleEndsTheMidlet() throws Exception {
        final GameMIDlet midlet = GameMIDlet.getInstance();
        InWorld.titleItem(4);
        InWorld.await("the MIDlet's end", new InWorld.Check() {
            public boolean ok() {
                return org.microemu.MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }

    @Test(timeout = 60000L)
    public void h_anEmptyFieldSendsNothing() throws Exception {
        AuthForm form = InWorld.openForm(4);
        InWorld.fill(form, new String[] {"nobody01", "", ""});
        assertEquals("M\u00e2\u0323t kh\u00e2\u0309u tr\u00f4\u0301ng", alert());
        assertSame("the form stays for its correction", form, InWorld.display.getCurrent());
        form.commandAction((Command) InWorld.field(form, "backCommand"), form);
        InWorld.fill(InWorld.openForm(5), new String[] {"myname01", "wrongpw1", "newpass2", "newpass2"});
        assertEquals("a wrong old password is refused", BAD_PASSWORD, alert());
    }

    /** The alert's text, once it is gone (the form or the title is back). */
    private static String alert() throws Exception {
        String text = InWorld.alertText();
        InWorld.await("the alert's end", new InWorld.Check() {
            public boolean ok() {
                return !(InWorld.display.getCurrent() instanceof Alert);
            }
        });
        return text;
    }

    /** The login screen's "personal" list (SecurityMenu 18): item i's explanation (19), then its form. */
    private static AuthForm securityForm(int item) throws Exception {
        SecurityMenu menu = SecurityMenu.getInstance();
        if (menu.state == 19) {
            InWorld.press(-7);
        }
        if (menu.state != 18) {
            if (menu.state == 1) {
                InWorld.titleItem(0);
            }
            while (menu.selectedMenu != 3) {
                InWorld.press(menu.selectedMenu > 3 ? -1 : -2);
            }
            InWorld.press(-5);
        }
        while (menu.stepCounter != item) {
            InWorld.press(-2);
        }
        InWorld.press(-5);
        InWorld.press(-5);
        InWorld.await("the account form", new InWorld.Check() {
            public boolean ok() {
                return InWorld.display.getCurrent() instanceof AuthForm;
            }
        });
        return (AuthForm) InWorld.display.getCurrent();
    }

    /** Fire on the account info (or on its "continue?") opens the register form; it is filled and sent. */
    private static void register(String account) throws Exception {
        InWorld.press(-5);
        InWorld.await("the register form", new InWorld.Check() {
            public boolean ok() {
                return InWorld.display.getCurrent() instanceof InputForm;
            }
        });
        InputForm form = (InputForm) InWorld.display.getCurrent();
        String[] texts = {account, "mypass01", "mypass01", "Guest"};
        for (int i = 0, t = 0; i < form.size() && t < texts.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(texts[t++]);
            }
        }
        form.commandAction((Command) InWorld.field(form, "confirmCommand"), form);
    }
}
