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

    /** Selects the smith (NPC 3) with key 0, talks to him and chooses row n of his menu. */
    static void smith(int row) throws Exception {
        for (int i = 0; i < 8 && session.objectManager.selectedId != 3; i++) {
            InWorld.press(48);
        }
        InWorld.press(-5);
        awaitTrue("the smith's menu", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 18;
            }
        });
        for (int i = 0; i < row; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5);
    }

    static boolean detailSays(String text) {
        if (!game.dialogOpen || session.infoLines2 == null) {
            return false;
        }
        for (String line : session.infoLines2[0]) {
            if (line != null && line.indexOf(text) >= 0) {
                return true;
            }
        }
        return false;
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
    public void b_theArmourIsPutOnAndTheAttributesShowItsDefence() throws Exception {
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
        back();
        InWorld.press(56); // key 8: the attribute page (39)
        awaitTrue("the attribute page", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 115;
            }
        });
        assertEquals("defence 6 and the armour's 5", 11, session.player.stats[6]);
        assertEquals(5, session.player.modifiers[6]);
        assertEquals("attack 12, no weapon worn", 12, session.player.stats[5]);
        InWorld.press(-7);
        InWorld.await("the world screen", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 10;
            }
        });
    }

    @Test(timeout = 60000L)
    public void c_aPotionRaisesHpAndItsCountFalls() throws Exception {
        for (int i = 0; i < 4 && session.objectManager.selectedId != 100000; i++) {
            InWorld.press(48); // the rabbit next to the start tile
        }
        InWorld.press(-5); // one fight (Combat) leaves a few HP lost
        awaitTrue("the rabbit gone", new InWorld.Check() {
            public boolean ok() {
                return session.objectManager.find(100000, 2) == null && session.player.combatState == 0;
            }
        });
        final int hp = session.player.hp;
        assertTrue(hp < 100);
        openBag();
        toBag(1);
        choose(0); // Sử dụng
        awaitTrue("one potion fewer", new InWorld.Check() {
            public boolean ok() {
                return bags.getItem((byte) 1, (byte) 0).quantity == 4;
            }
        });
        assertEquals(100, session.player.hp);
        back();
    }

    @Test(timeout = 60000L)
    public void d_materialsSplitJoinCombineAndDrop() throws Exception {
        openBag();
        toBag(2);
        choose(1); // Tách: one off the three
        InWorld.press(49);
        InWorld.press(-5);
        awaitTrue("a stack of one in the next slot", new InWorld.Check() {
            public boolean ok() {
                return bags.getItem((byte) 2, (byte) 1) != null;
            }
        });
        assertEquals(2, bags.getItem((byte) 2, (byte) 0).quantity);
        assertEquals(1, bags.getItem((byte) 2, (byte) 1).quantity);
        InWorld.press(-4);
        choose(0); // Di chuyển the one back onto the two
        InWorld.press(-3);
        InWorld.press(-5);
        awaitTrue("the stacks joined", new InWorld.Check() {
            public boolean ok() {
                return bags.getItem((byte) 2, (byte) 1) == null;
            }
        });
        assertEquals(3, bags.getItem((byte) 2, (byte) 0).quantity);
        choose(2); // Hợp thành: 155 asks how many, two make one
        InWorld.await("the amount asked", new InWorld.Check() {
            public boolean ok() {
                return game.state == 12;
            }
        });
        InWorld.press(49);
        InWorld.press(-5);
        awaitTrue("one made", new InWorld.Check() {
            public boolean ok() {
                return bags.getItem((byte) 2, (byte) 1) != null;
            }
        });
        assertEquals("\u0110a\u0301 c\u01b0\u01a1\u0300ng ho\u0301a l\u01a1\u0301n", bags.getItem((byte) 2, (byte) 1).name);
        assertEquals(1, bags.getItem((byte) 2, (byte) 0).quantity);
        assertEquals(980L, session.player.money);
        InWorld.press(-7); // the result
        choose(3); // Vứt the one left
        InWorld.press(-5);
        awaitTrue("dropped", new InWorld.Check() {
            public boolean ok() {
                return bags.getItem((byte) 2, (byte) 0) == null;
            }
        });
        InWorld.press(-4);
        choose(4); // Sắp xếp: the stone moves to the front
        awaitTrue("sorted", new InWorld.Check() {
            public boolean ok() {
                return bags.getItem((byte) 2, (byte) 0) != null && bags.getItem((byte) 2, (byte) 1) == null;
            }
        });
        back();
    }

    @Test(timeout = 60000L)
    public void e_key0ShowsTheSwordsDetail() throws Exception {
        openBag();
        InWorld.press(48); // Phím 0 kiểm tra (43)
        awaitTrue("the sword's detail", new InWorld.Check() {
            public boolean ok() {
                return detailSays("\u0110\u00f4\u0323 b\u00ea\u0300n: 60/100");
            }
        });
        InWorld.press(-7); // the detail closes
        back();
    }

    @Test(timeout = 60000L)
    public void f_theSmithRepairsAllForGold() throws Exception {
        final long money = session.player.money;
        smith(0); // Sửa trang bị (page 59)
        awaitTrue("the repair page", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 59;
            }
        });
        InWorld.press(-5); // an empty worn cell: repair the worn ones or all
        InWorld.press(-2);
        InWorld.press(-5); // Sửa tất cả trang bị: the cost first
        awaitTrue("the cost asked", new InWorld.Check() {
            public boolean ok() {
                return game.subState == 2;
            }
        });
        assertTrue("200 copper is 2 silver: " + session.infoText, session.infoText.indexOf("2 b") > 0);
        InWorld.press(-5);
        awaitTrue("repaired", new InWorld.Check() {
            public boolean ok() {
                return session.player.money == money - 200;
            }
        });
        InWorld.press(-7);
        InWorld.await("the world", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 10 || game.screenId == 18;
            }
        });
        if (game.screenId == 18) {
            InWorld.press(-7);
        }
        openBag();
        InWorld.press(48);
        awaitTrue("the sword as good as new", new InWorld.Check() {
            public boolean ok() {
                return detailSays("\u0110\u00f4\u0323 b\u00ea\u0300n: 100/100");
            }
        });
        InWorld.press(-7);
        back();
    }
}
