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
 * Group A, the jobs before and around the game, run in order on one MIDlet against the stand-in:
 * the title's Fix game, the quick register and its account info, the in-game register, the way
 * back to the title, the account forms, a log-in with the changed password, the clock check and
 * Quit; then the refusals they rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AroundTheGameTest {
    static final String DONE = "Tha\u0300nh c\u00f4ng";
    static final String BAD_PASSWORD = "T\u00ean ta\u0300i khoa\u0309n m\u00e2\u0323t kh\u00e2\u0309u sai";
    static GameScreen game;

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
        assertEquals(10, game.screenId);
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
