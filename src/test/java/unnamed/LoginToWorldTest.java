package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The real MIDlet against the stand-in server: a refused login, then the way from the title into the world. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginToWorldTest {
    @BeforeClass
    public static void start() throws Exception {
        InWorld.start();
    }

    @AfterClass
    public static void stop() {
        InWorld.stop();
    }

    @Test(timeout = 90000L)
    public void a_wrongPasswordIsRefused() throws Exception {
        InWorld.fill(InWorld.openForm(4), new String[] {"hero01", "secret1", "secret1"}); // register
        assertTrue(InWorld.alertText().startsWith("\u0110\u0103ng ky\u0301 tha\u0300nh c\u00f4ng"));
        Thread.sleep(2500L);
        InWorld.fill(InWorld.openForm(0), new String[] {"hero01", "wrong12"});
        assertEquals("T\u00ean ta\u0300i khoa\u0309n m\u00e2\u0323t kh\u00e2\u0309u sai", InWorld.alertText());
        assertFalse("the refused login stays on the title", DialogManager.getInstance().getCanvas() instanceof GameScreen);
    }

    @Test(timeout = 120000L)
    public void b_logInCreateACharacterAndEnterTheWorld() throws Exception {
        Thread.sleep(2500L);
        GameScreen game = InWorld.enter("hero02", "secret2", "Hero");
        assertFalse("the release of the name box's soft key did not open it again", InWorld.display.getCurrent() instanceof InputDialog);
        // placed (10) at the stand-in's start tile, on the map the canvas draws
        GameSession session = game.gameState;
        assertSame(session.player, session.objectManager.localActor);
        assertSame(session.player, game.player);
        assertEquals("Hero", session.player.name);
        assertEquals(20, session.player.tileX);
        assertEquals(20, session.player.tileY);
    }
}
