package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The world's jobs (issue 14) in the real MIDlet against the stand-in: one method per job, then the error paths. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest {
    static GameScreen game;
    static GameSession session;

    @BeforeClass
    public static void start() throws Exception {
        InWorld.start();
        game = InWorld.enter("world1", "secret1", "Walker");
        session = game.gameState;
    }

    @AfterClass
    public static void stop() {
        InWorld.stop();
    }

    /** The door: the NPC near the start tile is selected (0) and talked to (fire); its menu shows, and a row chosen reaches handleEvent. */
    @Test(timeout = 60000L)
    public void a_talkToAnNpcAndChooseARow() throws Exception {
        InWorld.await("the stand-in's NPC on the map", new InWorld.Check() {
            public boolean ok() {
                return session.objectManager.players.get("1") != null;
            }
        });
        InWorld.press(48); // the nearest NPC or monster
        assertEquals(1, session.objectManager.selectedId);
        InWorld.press(-5); // talk (120)
        InWorld.await("the NPC's menu (screen 18)", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 18;
            }
        });
        assertEquals("Di\u0323ch tra\u0323m", ((MenuEntry) session.bagItems.elementAt(0)).text);
        assertEquals(132, ((MenuEntry) session.bagItems.lastElement()).action); // "Trở về", the client's own
        InWorld.press(-5); // the first row: action 13, the teleport stations (77 -> page 63)
        InWorld.await("the teleport stations (page 63)", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 63;
            }
        });
        assertEquals("R\u01b0\u0300ng tru\u0301c", session.dialogTable[1][0]);
        InWorld.press(-7);
        InWorld.await("back to the NPC's menu", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 18;
            }
        });
        InWorld.press(-7);
        assertEquals("the guide's step (open the stations) is done: the next is announced on the full map", 12, game.screenId);
        InWorld.press(-7);
        assertEquals(10, game.screenId);
    }

    /** The world's soft-key menu (screen 11) holds the stand-in's entries: the bulletin board (518) shows its notice; back returns to the world. */
    @Test(timeout = 60000L)
    public void b_worldMenuAndTheBulletinBoard() throws Exception {
        InWorld.press(-6);
        assertEquals(11, game.screenId);
        assertEquals(1, session.menu.getCount());
        InWorld.press(-7);
        assertEquals(10, game.screenId);
        InWorld.press(-6);
        InWorld.press(-5); // the bulletin board (518)
        InWorld.await("the bulletin's notice", new InWorld.Check() {
            public boolean ok() {
                return session.aiController != null && session.inGuild;
            }
        });
        assertTrue(session.aiController.text.endsWith("Walker"));
    }
}
