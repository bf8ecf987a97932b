package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The character and item jobs (issue 17) against the stand-in, as a user reaches them from the world screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterItemsTest {
    static GameScreen game;
    static GameSession session;
    static Inventory bags;

    @BeforeClass
    public static void start() throws Exception {
        InWorld.start();
        game = InWorld.enter("items01", "secret1", "Bagman");
        session = game.gameState;
        bags = session.inventory2;
        InWorld.press(-5); // a new character's first entry shows the intro until fire
        assertFalse(session.readOnly);
    }

    @AfterClass
    public static void stop() {
        InWorld.stop();
    }

    /** Opens the bag with its hotkey (7) on the world screen. */
    static void openBag() throws Exception {
        InWorld.press(55);
        InWorld.await("the bag", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 3;
            }
        });
    }

    /** Leaves a mode of screen 30 for the world screen. */
    static void back() throws Exception {
        InWorld.press(-7);
        InWorld.await("the world screen", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 10 || game.screenId == 11;
            }
        });
        if (game.screenId == 11) {
            InWorld.press(-7);
        }
    }

    /** Right along the open grid until the bag tab of bag n is the selected one. */
    static void toBag(int n) throws Exception {
        for (int i = 0; i < 30 && ((ResourceFile) InWorld.field(game, "menu")).selectedTab != n + 2; i++) {
            InWorld.press(-4);
        }
        assertEquals(n + 2, ((ResourceFile) InWorld.field(game, "menu")).selectedTab);
    }

    /** Fire on the selected slot, then row n of the menu it opens. */
    static void choose(int n) throws Exception {
        InWorld.press(-5);
        InWorld.await("the item menu", new InWorld.Check() {
            public boolean ok() {
                return game.state == 2 || game.state == 5;
            }
        });
        for (int i = 0; i < n; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5);
    }

    static void awaitTrue(String what, final InWorld.Check c) throws Exception {
        InWorld.await(what, c);
    }

    @Test(timeout = 60000L)
    public void a_theBagShowsTheStartingItems() throws Exception {
        openBag();
        assertEquals("Ki\u00ea\u0301m g\u00f4\u0303", bags.getItem((byte) 0, (byte) 0).name);
        assertEquals("A\u0301o va\u0309i", bags.getItem((byte) 0, (byte) 1).name);
        Item3 potion = bags.getItem((byte) 1, (byte) 0);
        assertEquals("Bi\u0300nh ma\u0301u", potion.name);
        assertEquals(5, potion.quantity);
        assertEquals(3, bags.getItem((byte) 2, (byte) 0).quantity);
        assertEquals("Ha\u0323t gi\u00f4\u0301ng rau", bags.getItem((byte) 4, (byte) 1).name);
        assertEquals(1000L, session.player.money);
        back();
    }

    @Test(timeout = 60000L)
    public void b_equippingTheArmourRaisesMaxHpAndAPotionRaisesHp() throws Exception {
        openBag();
        InWorld.press(-4);
        choose(0); // Trang bị
        awaitTrue("the armour worn", new InWorld.Check() {
            public boolean ok() {
                return session.player.equipment[2] != null;
            }
        });
        assertEquals("A\u0301o va\u0309i", session.player.equipment[2].name);
        assertNull(bags.getItem((byte) 0, (byte) 1));
        assertEquals(120, session.player.maxHp);
        assertEquals(100, session.player.hp);
        toBag(1);
        choose(0); // Sử dụng
        awaitTrue("one potion fewer", new InWorld.Check() {
            public boolean ok() {
                return bags.getItem((byte) 1, (byte) 0).quantity == 4;
            }
        });
        assertEquals(120, session.player.hp);
        back();
    }
}
