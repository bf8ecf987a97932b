package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The world's jobs in the real MIDlet against the stand-in: one method per job, then the error paths. */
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

    /** The world's soft-key menu (screen 11) holds the stand-in's entries; back returns to the world. */
    @Test(timeout = 60000L)
    public void b_worldMenu() throws Exception {
        InWorld.press(-6);
        assertEquals(11, game.screenId);
        assertEquals("Ng\u00e2n kh\u00f4\u0301", session.menu.getItems()[0].effectKey);
        InWorld.press(-7);
        assertEquals(10, game.screenId);
    }

    /** Arrow keys walk tile by tile (133); a second player on the map sees the walk, and the client sees the second player's. */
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

    /** The NPC's teleport stations: the stand-in refuses the map the player is on (8 -8, the client's text); the other map costs its fee; its exit tile leads back. */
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
        InWorld.press(48); // key 0 steps through this map's units: none
        assertEquals("the player himself, as on arrival", session.player.id, session.objectManager.selectedId);
        InWorld.press(-3); // onto the exit tile (9, 10): the stand-in asks (13)
        answerQuestion(-7); // no: the player stays
        Thread.sleep(500L);
        assertEquals(2, mapId());
        InWorld.press(-4);
        InWorld.press(-3); // onto the exit again
        answerQuestion(-5); // yes (735)
        InWorld.await("back on the first map", new InWorld.Check() {
            public boolean ok() throws Exception {
                return game.screenId == 10 && mapId() == 1 && session.player.tileX == 20 && session.objectManager.players.get("1") != null;
            }
        });
    }

    /** The NPC's description row (action 7) asks its pages (73), which page 57 lists and opens. */
    @Test(timeout = 60000L)
    public void e_npcDescriptionPages() throws Exception {
        talkTo(1);
        InWorld.press(-2);
        InWorld.press(-5); // "Giới thiệu"
        InWorld.await("the description pages (page 57)", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 57;
            }
        });
        assertEquals("Di\u0323ch tra\u0323m", session.descTable[0][0]);
        InWorld.press(-5);
        assertEquals("a row's text in pages", (byte) 1, InWorld.field(game, "state"));
        InWorld.press(-7);
        InWorld.press(-7);
        assertEquals(18, game.screenId);
        InWorld.press(-7);
        assertEquals(10, game.screenId);
    }

    /** The NPC's row 731 brings a server list menu (330); its choice goes back under the menu's id (732) and the stand-in travels there. */
    @Test(timeout = 90000L)
    public void f_serverListMenu() throws Exception {
        talkTo(1);
        InWorld.press(-2);
        InWorld.press(-2);
        InWorld.press(-5); // "Đi nhanh"
        InWorld.await("the server's list menu", new InWorld.Check() {
            public boolean ok() {
                return session.effectActive && session.currentEffect != null;
            }
        });
        InWorld.press(-2);
        InWorld.press(-5); // the second map
        InWorld.await("the chosen map", new InWorld.Check() {
            public boolean ok() throws Exception {
                return game.screenId == 10 && mapId() == 2 && !session.effectActive;
            }
        });
        InWorld.press(-3); // the exit back
        answerQuestion(-5);
        InWorld.await("back on the first map", new InWorld.Check() {
            public boolean ok() throws Exception {
                return game.screenId == 10 && mapId() == 1 && session.objectManager.players.get("1") != null;
            }
        });
    }

    /** The NPC's row 733 brings a server form (310): OK sends its values (734), which the form then shows; Cancel sends the cancel and changes nothing. */
    @Test(timeout = 90000L)
    public void g_serverFormAndItsCancel() throws Exception {
        OptionsForm form = openGreetingForm();
        ((javax.microedition.lcdui.TextField) form.get(1)).setString("Xin chao");
        form.commandAction((javax.microedition.lcdui.Command) InWorld.field(form, "okCommand"), form);
        InWorld.await("the stand-in's answer", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.notices.contains("Tha\u0300nh c\u00f4ng");
            }
        });
        form = openGreetingForm();
        assertEquals("the form shows the kept greeting", "Xin chao", ((javax.microedition.lcdui.TextField) form.get(1)).getString());
        ((javax.microedition.lcdui.TextField) form.get(1)).setString("Tam biet");
        form.commandAction((javax.microedition.lcdui.Command) InWorld.field(form, "cancelCommand"), form);
        InWorld.await("the world again", new InWorld.Check() {
            public boolean ok() {
                return InWorld.display.getCurrent() == game;
            }
        });
        InWorld.press(-7);
        InWorld.await("the world screen", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 10;
            }
        });
    }

    /**
     * The bulletin board (518) comes with the map entry of a log-in, over the world: the players
     * in the game with their greetings (the one kept by OK, not the cancelled one); "Đóng" closes it.
     */
    @Test(timeout = 90000L)
    public void ga_theBulletinBoardShowsOnEnteringTheWorld() throws Exception {
        InWorld.toCharacterList(game);
        for (int i = 0; i < 10 && game.screenId == -10; i++) {
            InWorld.press(-5); // "Vào trò chơi"
        }
        InWorld.await("the world's first frame", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 10 && !GameSession.debugMode;
            }
        });
        assertTrue("the board holds the keys", session.aiCheck);
        assertEquals("Ba\u0309ng c\u00f4ng ca\u0301o", session.aiController.title);
        assertTrue(session.aiController.text, session.aiController.text.indexOf("Walker (Xin chao)") >= 0);
        InWorld.press(-7); // "Đóng"
        assertNull("closed", session.aiController);
        InWorld.inWorld(game);
    }

    static OptionsForm openGreetingForm() throws Exception {
        if (game.screenId == 18) {
            InWorld.press(-7);
        }
        talkTo(1);
        InWorld.press(-2);
        InWorld.press(-2);
        InWorld.press(-2);
        InWorld.press(-5); // "Lời chào"
        InWorld.await("the server's form", new InWorld.Check() {
            public boolean ok() {
                return InWorld.display.getCurrent() instanceof OptionsForm;
            }
        });
        return (OptionsForm) InWorld.display.getCurrent();
    }

    /** The server's panels from the world menu: the bank (122, page 172) moves gold both ways and says when there is too little; the state panel (116, page 164) marks the chosen row. */
    @Test(timeout = 60000L)
    public void h_serverPanels() throws Exception {
        worldMenuEntry(0); // "Ngân khố"
        InWorld.await("the bank panel (page 172)", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 172 && session.bankData.rows != null;
            }
        });
        final long gold = session.player.gold;
        assertEquals("Va\u0300ng g\u01b0\u0309i: 0", session.bankData.rows[1]);
        InWorld.press(-2);
        InWorld.press(-5); // the options: deposit, withdraw
        InWorld.press(-5); // deposit 100
        InWorld.await("the deposit", new InWorld.Check() {
            public boolean ok() {
                return "Va\u0300ng g\u01b0\u0309i: 100".equals(session.bankData.rows[1]) && session.player.money > 0;
            }
        });
        InWorld.press(-5);
        InWorld.press(-2);
        InWorld.press(-5); // withdraw 100
        InWorld.await("the withdrawal", new InWorld.Check() {
            public boolean ok() {
                return "Va\u0300ng g\u01b0\u0309i: 0".equals(session.bankData.rows[1]);
            }
        });
        InWorld.press(-5);
        InWorld.press(-2);
        InWorld.press(-5); // withdraw from an empty bank
        InWorld.await("the refusal", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.notices.contains("Kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n!");
            }
        });
        InWorld.press(-7); // the panel closes to the world menu
        assertEquals(11, game.screenId);
        InWorld.press(-2);
        InWorld.press(-5); // "Thông tin"
        InWorld.await("the state panel (page 164)", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 164 && session.skillBook.rows != null;
            }
        });
        assertEquals("Walker", session.skillBook.rows[0]);
        InWorld.press(-5);
        InWorld.press(-5); // mark the first row
        InWorld.await("the mark", new InWorld.Check() {
            public boolean ok() {
                return "* Walker".equals(session.skillBook.rows[0]);
            }
        });
        InWorld.press(-7);
        InWorld.press(-7);
        assertEquals(10, game.screenId);
    }

    /** The titles page from the world menu (423, page 116) lists the titles the player's state earned; key 0 shows one's info (425). */
    @Test(timeout = 60000L)
    public void i_titles() throws Exception {
        worldMenuEntry(2); // "Danh hiệu"
        InWorld.await("the titles page (116)", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 116;
            }
        });
        assertEquals("earned on the second map", "L\u01b0\u0303 kha\u0301ch", session.titleNames[1]);
        assertEquals("not rich enough", -1, session.titleIds[2]);
        InWorld.press(48);
        InWorld.await("the title's info", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.notices.contains("T\u00e2n thu\u0309: M\u01a1\u0301i va\u0300o tro\u0300 ch\u01a1i");
            }
        });
        InWorld.press(-7);
        assertEquals(11, game.screenId);
        InWorld.press(-7);
        assertEquals(10, game.screenId);
    }

    /**
     * W2 pathfinding: the world menu's "Tìm đường" (mode 17) lists the NPCs of the map (9) with their
     * tiles; "Dẫn đường" on one walks the player beside it (8 [1, short, int npc] -> 133, 8 [0, 1]);
     * "Dịch chuyển" needs a teleport pill the player lacks (8 -2, the client's text). The rows are as
     * tall as their lines; on a map without NPCs the list is empty and only back leaves it.
     */
    @Test(timeout = 90000L)
    public void j_pathfindingWalksBesideTheChosenNpc() throws Exception {
        InWorld.worldMenu(game, 17);
        InWorld.await("the places (mode 17)", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 17 && game.menu != null;
            }
        });
        assertEquals("Xa phu", session.itemNames4[0]);
        assertArrayEquals("its tile", new short[] {22, 20}, session.craftTable[0]);
        assertEquals("the NPC is the destination", 1, session.destinations[0]);
        assertEquals(2, session.destinations[1]); // Võ sư at (18, 20)
        assertEquals(8, ((Candidate) game.menu.getSelected()).visibleRows());
        InWorld.press(-2);
        InWorld.press(-5); // its choices
        InWorld.press(-2);
        InWorld.press(-5); // "Dịch chuyển"
        InWorld.await("refused: no teleport pill", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.notices.contains("Kh\u00f4ng co\u0301 khinh c\u00f4ng \u0111an!");
            }
        });
        InWorld.press(-1);
        InWorld.press(-5); // "Dẫn đường"
        InWorld.await("walked beside Võ sư, back in the world", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 10 && session.player.tileX == 18 && session.player.tileY == 21;
            }
        });
        talkTo(1);
        InWorld.press(-5);
        InWorld.awaitMode(game, 63);
        InWorld.press(-2);
        InWorld.press(-5);
        InWorld.press(-5); // to "Rừng trúc", where no NPC stands
        InWorld.await("the other map", new InWorld.Check() {
            public boolean ok() throws Exception {
                return game.screenId == 10 && mapId() == 2;
            }
        });
        InWorld.worldMenu(game, 17);
        InWorld.awaitMode(game, 17);
        assertNull("no places", session.itemNames4);
        InWorld.press(-5);
        InWorld.press(-5);
        assertEquals(0, game.state);
        InWorld.press(-7);
        assertEquals(11, game.screenId);
    }

    /** Opens the world's soft-key menu and runs its entry at index i. */
    static void worldMenuEntry(int i) throws Exception {
        InWorld.press(-6);
        assertEquals(11, game.screenId);
        for (int k = 0; k < i; k++) {
            InWorld.press(-2);
        }
        InWorld.press(-5);
    }

    /** Waits for the server's question (13) and answers it with the key. */
    static void answerQuestion(int key) throws Exception {
        InWorld.await("the server's question", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.current() != null && session.messageBox.current().type == 13;
            }
        });
        InWorld.press(key);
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
