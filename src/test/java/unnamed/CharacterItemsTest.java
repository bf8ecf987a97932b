package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The character and item jobs against the stand-in, as a user reaches them from the world screen. */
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

    /** Talks to the smith (NPC 3) and chooses row n of his menu. */
    static void smith(int row) throws Exception {
        InWorld.talkTo(game, 3);
        for (int i = 0; i < row; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5);
    }

    /** Back (as often as the page asks) to the world screen. */
    static void leave() throws Exception {
        for (int i = 0; i < 5 && game.screenId != 10; i++) {
            InWorld.press(-7);
        }
        assertEquals(10, game.screenId);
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

    static void awaitNotice(String text) throws Exception {
        InWorld.awaitNotice(game, text);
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
        assertEquals(6, bags.getItem((byte) 2, (byte) 0).quantity);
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
        for (int i = session.objectManager.players.size(); i >= 0 && session.objectManager.selectedId != 100000; i--) {
            InWorld.press(48); // the rabbit next to the start tile
        }
        InWorld.press(-5); // one fight (Combat) leaves a few HP lost
        awaitTrue("the rabbit gone", new InWorld.Check() {
            public boolean ok() {
                return session.objectManager.find(100000, 2) == null && session.player.combatState == 0;
            }
        });
        Dialog loot = session.messageBox.current();
        if (loot != null && loot.type == 72) {
            InWorld.press(-7); // its loot is left
        }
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
        choose(1); // Tách: one off the six
        InWorld.press(49);
        InWorld.press(-5);
        awaitTrue("a stack of one in the next slot", new InWorld.Check() {
            public boolean ok() {
                return bags.getItem((byte) 2, (byte) 1) != null;
            }
        });
        assertEquals(5, bags.getItem((byte) 2, (byte) 0).quantity);
        assertEquals(1, bags.getItem((byte) 2, (byte) 1).quantity);
        choose(1); // Tách on the five: the box takes at most five
        assertTrue(InWorld.drawnText(game, "drawInventory").indexOf("/5|") >= 0);
        InWorld.press(-7);
        InWorld.press(-4);
        choose(0); // Di chuyển the one back onto the five
        InWorld.press(-3);
        InWorld.press(-5);
        awaitTrue("the stacks joined", new InWorld.Check() {
            public boolean ok() {
                return bags.getItem((byte) 2, (byte) 1) == null;
            }
        });
        assertEquals(6, bags.getItem((byte) 2, (byte) 0).quantity);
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
        assertEquals(4, bags.getItem((byte) 2, (byte) 0).quantity);
        assertEquals(980L, session.player.money);
        InWorld.press(-7); // the result
        InWorld.press(-4);
        choose(0); // Di chuyển the made stone two slots on
        InWorld.press(-4);
        InWorld.press(-4);
        InWorld.press(-5);
        awaitTrue("moved", new InWorld.Check() {
            public boolean ok() {
                return bags.getItem((byte) 2, (byte) 3) != null;
            }
        });
        choose(4); // Sắp xếp by kind: the stones, the gem (from the last slot), the made stone
        awaitTrue("sorted", new InWorld.Check() {
            public boolean ok() {
                return bags.getItem((byte) 2, (byte) 2) != null && bags.getItem((byte) 2, (byte) 3) == null;
            }
        });
        assertEquals("H\u00f4\u0300ng ngo\u0323c", bags.getItem((byte) 2, (byte) 1).name);
        InWorld.press(-3);
        choose(3); // Vứt the made stone
        InWorld.press(-5);
        awaitTrue("dropped", new InWorld.Check() {
            public boolean ok() {
                return bags.getItem((byte) 2, (byte) 2) == null;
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
        assertTrue("the page drew", game.tryDrawDetail(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics()));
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
        leave();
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

    @Test(timeout = 60000L)
    public void g_theStorageChestGivesAndKeeps() throws Exception {
        smith(3); // Rương trữ đồ (78, page 70)
        awaitTrue("the chest", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 70;
            }
        });
        assertEquals("Mu\u0303 va\u0309i", session.equipped[0].name);
        InWorld.press(-6); // the hat's menu: Lấy ra into the bag's free slot
        InWorld.press(-5);
        awaitTrue("the hat in the bag", new InWorld.Check() {
            public boolean ok() {
                return bags.getItem((byte) 0, (byte) 1) != null;
            }
        });
        assertNull(session.equipped[0]);
        InWorld.press(-2); // the bag row, on the sword
        InWorld.press(-6); // its menu: Cho vào
        InWorld.press(-5);
        awaitTrue("the sword in the chest", new InWorld.Check() {
            public boolean ok() {
                return session.equipped[0] != null;
            }
        });
        assertEquals("Ki\u00ea\u0301m g\u00f4\u0303", session.equipped[0].name);
        assertNull(bags.getItem((byte) 0, (byte) 0));
        leave();
        session.equipped = null;
        smith(3); // the chest again: the stand-in kept the sword
        awaitTrue("the chest again", new InWorld.Check() {
            public boolean ok() {
                return game.mode == 70 && session.equipped != null && session.equipped[0] != null;
            }
        });
        InWorld.press(-6); // and the sword back into the bag: it is full again
        InWorld.press(-5);
        awaitTrue("the sword back", new InWorld.Check() {
            public boolean ok() {
                return bags.getItem((byte) 0, (byte) 0) != null;
            }
        });
        InWorld.press(-2);
        InWorld.press(-2); // the potions' row
        InWorld.press(-6);
        for (int i = 0; i < 3; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5); // Tách: the box takes at most the stack
        assertTrue(InWorld.drawnText(game, "paintFrame").indexOf("/" + bags.getItem((byte) 1, (byte) 0).quantity + "|") >= 0);
        InWorld.press(-7);
        leave();
    }

    @Test(timeout = 60000L)
    public void h_anUpgradeTakesAStoneAndGoldAndTooLittleGoldIsRefused() throws Exception {
        openBag();
        choose(1); // Cường hoá on the sword: its cost first (152)
        awaitTrue("the upgrade's detail", new InWorld.Check() {
            public boolean ok() {
                return game.subState == 1;
            }
        });
        assertEquals(300, session.gold2);
        assertEquals("its panels: the sword now and at +1", "Ki\u00ea\u0301m g\u00f4\u0303+1", session.infoLines2[1][0]);
        InWorld.paint(game, "drawInventory"); // the page draws both
        InWorld.press(-5); // upgrade (154)
        awaitTrue("+1", new InWorld.Check() {
            public boolean ok() {
                return session.player.money == 480L;
            }
        });
        assertEquals("the bag's sword", "Ki\u00ea\u0301m g\u00f4\u0303 +1", bags.getItem((byte) 0, (byte) 0).getDisplayName());
        assertEquals(3, bags.getItem((byte) 2, (byte) 0).quantity);
        for (int i = 0; i < 3 && game.state != 0; i++) {
            InWorld.press(-7); // the result's box, then the upgrade's state
        }
        choose(1); // again: 600 asked of 480
        InWorld.press(-5); // a +1 item first asks which upgrade: "Cường hoá phổ thông"
        awaitTrue("the upgrade's detail", new InWorld.Check() {
            public boolean ok() {
                return game.subState == 1;
            }
        });
        InWorld.press(-5);
        awaitNotice("Ti\u00ea\u0300n kh\u00f4ng \u0111u\u0309");
        assertEquals(480L, session.player.money);
        leave();
    }

    @Test(timeout = 60000L)
    public void i_theSmithRefinesTheWornArmour() throws Exception {
        smith(2); // Tinh luyện (page 149)
        awaitTrue("the refine page", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 149;
            }
        });
        InWorld.press(-4); // the armour: the left worn row's cell 3
        InWorld.press(-4);
        InWorld.press(-4);
        InWorld.press(-5); // its refine list (508)
        awaitTrue("the refine list", new InWorld.Check() {
            public boolean ok() {
                return game.subState == 1 && game.itemNames != null;
            }
        });
        assertEquals("Tinh luy\u00ea\u0323n 0", game.itemNames[0]);
        InWorld.press(-5); // refine (509), and the list again
        awaitTrue("refined", new InWorld.Check() {
            public boolean ok() {
                return game.itemNames != null && "Tinh luy\u00ea\u0323n 1".equals(game.itemNames[0]);
            }
        });
        assertEquals(430L, session.player.money);
        assertEquals(2, bags.getItem((byte) 2, (byte) 0).quantity);
        leave();
    }

    static byte hole(int i) throws Exception {
        SlotItem[] holes = (SlotItem[]) InWorld.field(session.shopData, "slots");
        return holes == null ? -9 : holes[i].getKind();
    }

    /** Fire on the gem page, then OK on the question it asks (606). */
    static void fireAndConfirm() throws Exception {
        InWorld.press(-5);
        awaitTrue("the question", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.current() != null;
            }
        });
        InWorld.press(-6);
    }

    @Test(timeout = 60000L)
    public void j_aHoleIsPunchedInThePendantAndTheGemSet() throws Exception {
        smith(5); // Khảm nạm bảo thạch (page 171): the pendant, first of bag 4
        awaitTrue("the gem page", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 171;
            }
        });
        InWorld.press(-5); // its holes (605)
        awaitTrue("the holes", new InWorld.Check() {
            public boolean ok() throws Exception {
                return hole(0) == 0;
            }
        });
        fireAndConfirm(); // punch (606) for 100
        awaitTrue("an open hole", new InWorld.Check() {
            public boolean ok() throws Exception {
                return hole(0) == 1;
            }
        });
        assertEquals(330L, session.player.money);
        InWorld.press(-5); // the open hole: the materials, the gem already picked
        fireAndConfirm();
        awaitTrue("the gem set", new InWorld.Check() {
            public boolean ok() throws Exception {
                return hole(0) == 2;
            }
        });
        assertNull(bags.getItem((byte) 2, (byte) 1));
        leave();
    }

    @Test(timeout = 60000L)
    public void k_aTitleIsWornOverThePlayer() throws Exception {
        smith(6); // Danh hiệu (392, page 134)
        awaitTrue("the titles", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 134;
            }
        });
        assertEquals("T\u00e2n thu\u0309", session.questNames[0]);
        InWorld.press(-5); // wear the first (393 -> 462)
        awaitTrue("the title over the player", new InWorld.Check() {
            public boolean ok() {
                return "T\u00e2n thu\u0309".equals(session.player.title);
            }
        });
        leave();
    }

    /** A title chosen on the titles page (world menu "Danh hiệu", page 116) opens its point rewards (526 [id], 525, mode 152); fire takes one, once. */
    @Test(timeout = 60000L)
    public void ka_titlePointRewardsOpenAndOneIsTakenOnce() throws Exception {
        final int potions = bags.getItem((byte) 1, (byte) 0).quantity;
        InWorld.worldMenu(game, 423);
        InWorld.awaitMode(game, 116);
        InWorld.press(-5); // "Tân thủ"
        InWorld.awaitMode(game, 152);
        assertArrayEquals(new int[] {10, 50}, session.rates);
        InWorld.press(-5); // the first: 2 blood potions
        awaitTrue("the reward taken and gone from the list", new InWorld.Check() {
            public boolean ok() {
                return session.rates != null && session.rates.length == 1 && bags.getItem((byte) 1, (byte) 0).quantity == potions + 2;
            }
        });
        assertEquals(50, session.rates[0]);
        leave();
    }

    @Test(timeout = 60000L)
    public void l_aSeedSownGrowsIntoTheBag() throws Exception {
        smith(4); // Gieo hạt (page 156): the seeds of bag 4
        awaitTrue("the seed page", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 156;
            }
        });
        InWorld.press(-4); // the seeds, after the pendant
        InWorld.press(-5); // sow (264), back on the world
        awaitNotice("\u0110a\u0303 gieo Ha\u0323t gi\u00f4\u0301ng rau, 3 gi\u00e2y sau thu hoa\u0323ch");
        assertEquals(2, bags.getItem((byte) 4, (byte) 1).quantity);
        awaitTrue("the crop in the bag", new InWorld.Check() {
            public boolean ok() {
                for (int i = 0; i < bags.getCapacity((byte) 1); i++) {
                    Item3 crop = bags.getItem((byte) 1, (byte) i);
                    if (crop != null && "Rau xanh".equals(crop.name) && crop.quantity == 2) {
                        return true;
                    }
                }
                return false;
            }
        });
        leave();
    }

    /** The bag's rules: a full bag takes nothing off, the level decides what is worn. */
    @Test(timeout = 60000L)
    public void z_aFullBagALevelTooLowAndTooLittleGoldAreRefused() throws Exception {
        openBag();
        assertEquals(3, bags.count);
        ResourceFile menu = (ResourceFile) InWorld.field(game, "menu");
        InWorld.press(-1); // up into the worn columns; the armour (worn slot 2) is the left one's cell 3
        if (menu.selectedTab == 1) {
            InWorld.press(-3);
        }
        Editor worn = (Editor) menu.getEntry(0);
        if (worn.cursor % 2 == 0) {
            InWorld.press(-4);
        }
        if (worn.cursor < 3) {
            InWorld.press(-2);
        }
        assertEquals(3, worn.cursor);
        choose(0); // Tháo, then fire to take it off
        InWorld.press(-5);
        awaitNotice("Ha\u0300nh trang \u0111\u00e2\u0300y");
        assertNotNull(session.player.equipment[2]);
        back();
        openBag();
        InWorld.press(-4);
        InWorld.press(-4);
        assertEquals("Gia\u0301p s\u0103\u0301t", bags.getItem((byte) 0, (byte) 2).name);
        choose(0); // the iron armour asks level 10
        awaitNotice("Kh\u00f4ng th\u00ea\u0309 trang bi\u0323");
        assertEquals("A\u0301o va\u0309i", session.player.equipment[2].name);
        back();
    }
}
