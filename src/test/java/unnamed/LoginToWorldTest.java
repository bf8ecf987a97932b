package unnamed;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;

/** The real MIDlet against the stand-in server: a refused login, then the way from the title into the world. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginToWorldTest {
    static HttpServer server;
    static DisplayAccess display;

    @BeforeClass
    public static void start() throws Exception {
        server = stubs.StandInServer.start(0);
        System.setProperty("Server-Address", "127.0.0.1:" + server.getAddress().getPort());
        display = TitleMenuTest.startMidlet();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void await(String what, Check c) throws Exception {
        for (long end = System.currentTimeMillis() + 20000L; !c.ok(); Thread.sleep(100L)) {
            assertTrue(what, System.currentTimeMillis() < end);
        }
    }

    /** From the title menu: Start, then item loginItem of the login screen (0 the account field: log in, 4 register) opens its form. */
    static AuthForm openForm(int loginItem) throws Exception {
        SecurityMenu menu = SecurityMenu.getInstance();
        if (menu.state == 1) {
            int[] items = SecurityMenu.checkAccount() == 0 ? Config.accountMenuItems : Config.guestMenuItems;
            while (items[menu.selectedIndex] != 0) {
                TitleMenuTest.press(display, -2);
            }
            TitleMenuTest.press(display, -5);
        }
        assertEquals(3, menu.state);
        while (menu.selectedMenu != loginItem) {
            TitleMenuTest.press(display, -2);
        }
        TitleMenuTest.press(display, -5);
        await("the account form", new Check() {
            public boolean ok() {
                return display.getCurrent() instanceof AuthForm;
            }
        });
        return (AuthForm) display.getCurrent();
    }

    /** Types into the form's text fields in order and confirms, as a user would. */
    static void fill(AuthForm form, String[] texts) throws Exception {
        for (int i = 0, t = 0; i < form.size() && t < texts.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(texts[t++]);
            }
        }
        form.commandAction((Command) field(form, "acceptCommand"), form);
    }

    static String alertText() throws Exception {
        final Displayable[] seen = new Displayable[1];
        await("an alert", new Check() {
            public boolean ok() {
                return (seen[0] = display.getCurrent()) instanceof Alert;
            }
        });
        return ((Alert) seen[0]).getString();
    }

    @Test(timeout = 90000L)
    public void a_wrongPasswordIsRefused() throws Exception {
        fill(openForm(4), new String[] {"hero01", "secret1", "secret1"}); // register
        assertTrue(alertText().startsWith("\u0110\u0103ng ky\u0301 tha\u0300nh c\u00f4ng"));
        Thread.sleep(2500L);
        fill(openForm(0), new String[] {"hero01", "wrong12"});
        assertEquals("T\u00ean ta\u0300i khoa\u0309n m\u00e2\u0323t kh\u00e2\u0309u sai", alertText());
        assertFalse("the refused login stays on the title", DialogManager.getInstance().getCanvas() instanceof GameScreen);
    }

    @Test(timeout = 120000L)
    public void b_logInCreateACharacterAndEnterTheWorld() throws Exception {
        Thread.sleep(2500L);
        fill(openForm(0), new String[] {"hero01", "secret1"});
        await("the game canvas", new Check() {
            public boolean ok() {
                return display.getCurrent() instanceof GameScreen;
            }
        });
        final GameScreen game = (GameScreen) display.getCurrent();
        // the version check answers up to date; the character list (20) is empty, so the creation screen comes up (18)
        final CharacterScreen chars = game.gameState.screen;
        await("the creation screen", new Check() {
            public boolean ok() throws Exception {
                return game.screenId == -10 && ((Byte) field(chars, "mode")).byteValue() == 8;
            }
        });
        for (int i = 0; i < 4; i++) {
            TitleMenuTest.press(display, -5); // down the rows to the name; fire there opens the name box
        }
        await("the name box", new Check() {
            public boolean ok() {
                return display.getCurrent() instanceof InputDialog;
            }
        });
        InputDialog box = (InputDialog) display.getCurrent();
        box.setString("Hero");
        box.commandAction((Command) field(box, "ok"), box);
        display.keyReleased(-7); // the emulator hands the release of the soft key that held OK to the canvas
        Thread.sleep(500L);
        assertFalse("that release does not open the name box again", display.getCurrent() instanceof InputDialog);
        TitleMenuTest.press(display, -6); // create (16); the new character enters the game (6)
        await("the world screen", new Check() {
            public boolean ok() throws Exception {
                return game.screenId == 10;
            }
        });
        // placed (10) at the stand-in's start tile, on the map the canvas draws
        GameSession session = game.gameState;
        assertSame(session.player, session.objectManager.localActor);
        assertSame(session.player, game.player);
        assertEquals("Hero", session.player.name);
        assertEquals(20, session.player.tileX);
        assertEquals(20, session.player.tileY);
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
