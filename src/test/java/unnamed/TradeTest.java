package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The trade jobs against the stand-in: the NPC shop, the mall, the auction house, mail and player trade. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeTest {
    static GameScreen game;
    static GameSession session;

    @BeforeClass
    public static void start() throws Exception {
        InWorld.start();
        game = InWorld.enter("trader1", "secret1", "Hana");
        session = game.gameState;
        if (session.readOnly) {
            InWorld.press(-7); // a new character's intro takes the first key
        }
    }

    @AfterClass
    public static void stop() {
        InWorld.stop();
    }

    /** Chooses the row of the trade NPC's talk menu that opens action. */
    static void row(int action, String label) throws Exception {
        MenuEntry e = new MenuEntry();
        e.action = action;
        e.label = e.text = label;
        game.handleEvent(e);
    }

    static void awaitMode(final int mode) throws Exception {
        InWorld.await("mode " + mode, new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == mode;
            }
        });
        Thread.sleep(500L);
    }

    @Test(timeout = 60000L)
    public void a_npcShopBuysAGood() throws Exception {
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
    }

    @Test(timeout = 60000L)
    public void b_mallBuysWithCoins() throws Exception {
        InWorld.press(-7);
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
                return session.cardPrices[0][0] == 90;
            }
        });
    }
}
