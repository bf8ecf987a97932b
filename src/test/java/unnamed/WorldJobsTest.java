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
        talkTo(1);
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
        assertTrue(session.menu.getCount() > 0); // the bulletin board first, then the other areas' rows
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
        InWorld.press(-7);
        assertEquals(10, game.screenId);
    }

    /** W1: arrow keys walk tile by tile (133); a second player on the map sees the walk, and the client sees the second player's. */
    @Test(timeout = 60000L)
    public void c_walkSeenByAnotherPlayer() throws Exception {
        final Peer friend = new Peer("world2", "secret2", "Friend");
        InWorld.await("the other player on the map (132)", new InWorld.Check() {
            public boolean ok() {
                return session.objectManager.characters.get(String.valueOf(friend.playerId)) != null;
            }
        });
        final int x = session.player.tileX, y = session.player.tileY;
        InWorld.press(-3); // one tile west
        InWorld.await("the step (133) reaching the other player", new InWorld.Check() {
            public boolean ok() throws Exception {
                friend.poll();
                return contains(friend.received.toByteArray(), step(session.player.id, x - 1, y));
            }
        });
        Thread.sleep(800L);
        assertEquals("one press, one tile", x - 1, session.player.tileX);
        friend.send(133, new byte[] {0, 19, 21, 0}); // the other player steps to (19, 21)
        InWorld.await("the other player's step on the client's map", new InWorld.Check() {
            public boolean ok() {
                PlayerStats other = (PlayerStats) session.objectManager.characters.get(String.valueOf(friend.playerId));
                return other.destX == 19 && other.destY == 21;
            }
        });
        // Logging in again, the other player is placed (10) on its last tile.
        friend.send(6, 0, 0, friend.accountId, "secret2", friend.playerId);
        friend.send(625);
        friend.send(10);
        assertTrue(contains(friend.received.toByteArray(), new byte[] {0, 10, 1, 0, 0, 19, 0, 21}));
    }

    /** W2: the NPC's teleport stations: the stand-in refuses the map the player is on (8 -8, the client's text); the other map costs its fee; its exit tile leads back. */
    @Test(timeout = 90000L)
    public void d_teleportAndMapExit() throws Exception {
        assertNotNull("the NPC's map label (220)", session.objectManager.findLabel(1, (byte) 2));
        talkTo(1);
        InWorld.press(-5); // the teleport stations
        InWorld.await("the teleport stations (page 63)", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 63;
            }
        });
        InWorld.press(-5); // the first station: this map
        InWorld.press(-5); // confirm the fee
        InWorld.await("the stand-in's refusal in the client's words", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.notices.contains("To\u0323a \u0111\u00f4\u0323 di\u0323ch chuy\u00ea\u0309n \u0111a\u0303 v\u00f4 hi\u00ea\u0323u");
            }
        });
        InWorld.press(-7); // back to the list
        InWorld.press(-2); // the second station
        InWorld.press(-5);
        InWorld.press(-5);
        InWorld.await("the other map, at its entry", new InWorld.Check() {
            public boolean ok() throws Exception {
                return game.screenId == 10 && mapId() == 2 && session.player.tileX == 10 && session.player.tileY == 10;
            }
        });
        assertEquals("the fee is paid", 800L, session.player.balance);
        assertNull("no NPC of the first map here", session.objectManager.players.get("1"));
        InWorld.press(-3); // onto the exit tile (9, 10)
        InWorld.await("back on the first map", new InWorld.Check() {
            public boolean ok() throws Exception {
                return game.screenId == 10 && mapId() == 1 && session.player.tileX == 20 && session.objectManager.players.get("1") != null;
            }
        });
    }

    /** The map the session loaded last (reply 32). */
    static int mapId() throws Exception {
        return ((Number) InWorld.field(session, "counter2")).intValue();
    }

    /** Selects the NPC (key 0 steps through them, nearest first) and talks to it (fire): its menu opens. */
    static void talkTo(int npc) throws Exception {
        InWorld.talkTo(game, npc);
    }

    /** The 133 the stand-in passes on: [short 133][int id][short 3 << 12 | x][short y]. */
    static byte[] step(int id, int x, int y) {
        return new byte[] {0, (byte) 133, (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id, (byte) (0x30 | x >> 8), (byte) x, (byte) (y >> 8), (byte) y};
    }

    static boolean contains(byte[] all, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= all.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (all[i + j] != part[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
