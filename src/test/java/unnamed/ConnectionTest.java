package unnamed;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.ServerSocket;
import org.junit.Test;
import org.microemu.app.Headless;

/** The session's link: messages queued while the server cannot be reached go out, in order, once it answers. */
public class ConnectionTest {
    @Test(timeout = 30000L)
    public void queuedMessagesSurviveAnOutageAndAreAnsweredInOrder() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        System.setProperty("Server-Address", "127.0.0.1:" + port);
        Headless.main(new String[]{"--rms", "memory"});
        GameScreen screen = new GameScreen();
        // The canvas's own loop would take the replies first: it ends once gameThread is another thread.
        java.lang.reflect.Field loop = GameScreen.class.getDeclaredField("gameThread");
        loop.setAccessible(true);
        loop.set(screen, null);
        GameSession session = screen.gameState;

        session.connection2.send(9999, null);   // unknown to the stand-in: answered 45 [1]
        session.connection2.send(18, null);     // character templates: answered 18 ...
        while (Connection2.healthy) {
            Thread.sleep(50L);
        }
        Thread.sleep(1500L);                    // failed links are retried once a second: the two have been tried
        HttpServer server = stubs.StandInServer.start(port);
        try {
            do {
                Thread.sleep(50L);
                session.connection2.receive((byte) 0);
            } while (session.reader.size == 0);
            assertEquals(45, session.reader.readShort());
            assertEquals(1, session.reader.readByte());
            assertEquals(18, session.reader.readShort());
            assertTrue(Connection2.healthy);
        } finally {
            server.stop(0);
        }
    }
}
