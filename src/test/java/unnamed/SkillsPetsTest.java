package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Skills and pets against the stand-in, as a user reaches them from the world: the rows
 * of NPC 4 (skills, pet depot, taming), and the pet slots and the meridian chart on the function
 * hotkeys 1 and 2. One method per job, then the rules they rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkillsPetsTest {
    static GameScreen game;
    static GameSession session;

    @BeforeClass
    public static void start() throws Exception {
        InWorld.start();
        game = InWorld.enter("pets01", "secret1", "Tamer");
        session = game.gameState;
    }

    @AfterClass
    public static void stop() {
        InWorld.stop();
    }

    /** From the world, function hotkey 1 asks for the pet slots (394); their reply opens mode 127. */
    static PetScreen openPets() throws Exception {
        backToWorld();
        InWorld.press(49);
        InWorld.await("the pet screen", new InWorld.Check() {
            public boolean ok() {
                return game.mode == 127 && session.gameScene.petIdsInSlots != null && session.gameScene.state == 0;
            }
        });
        return session.gameScene;
    }

    static void backToWorld() throws Exception {
        for (int i = 0; i < 4 && game.screenId != 10; i++) {
            InWorld.press(-7);
        }
        game.setScreen((short) 10, true);
        Thread.sleep(300L);
    }

    /** Fire on the selected slot opens the pet's menu (unless it is open); its n-th entry is chosen. */
    static void choose(int n) throws Exception {
        if (session.gameScene.state == 0) {
            InWorld.press(-5);
        }
        assertEquals(1, session.gameScene.state);
        for (int i = 0; i < n; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5);
    }

    static void awaitTrue(String what, InWorld.Check c) throws Exception {
        InWorld.await(what, c);
    }

    /** Talks to NPC 4 and chooses its n-th row (67 skills, 68 pet depot, 119 taming). */
    static void npcRow(int n) throws Exception {
        backToWorld();
        InWorld.talkTo(game, 4);
        for (int i = 0; i < n; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5);
    }

    /** Mode 117, the sect skills of NPC 4 (401). */
    static void openSkills() throws Exception {
        npcRow(0);
        InWorld.await("the NPC's skills (mode 117)", new InWorld.Check() {
            public boolean ok() {
                return game.mode == 117 && session.skillNames != null && session.dialog2 == 0;
            }
        });
    }

    /** Fire on the n-th skill row (the refreshed list starts at the first); waits for the reply (402) to refresh the list. */
    static void learn(int n) throws Exception {
        final int lines = session.messageBox.lines.size();
        for (int i = 0; i < n; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5);
        InWorld.await("the NPC's answer", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.lines.size() > lines && game.mode == 117 && session.dialog2 == 0;
            }
        });
    }

    static String lastLine() {
        return ((MessageEntry) session.messageBox.lines.lastElement()).text;
    }

    /** Mode 144, the pet depot (447), from NPC 4's second row. */
    static PetScreen openDepot() throws Exception {
        npcRow(1);
        InWorld.await("the pet depot (mode 144)", new InWorld.Check() {
            public boolean ok() {
                return game.mode == 144 && game.menu != null && game.menu.focusedChild == 1;
            }
        });
        return session.gameScene;
    }

    static CandidatePet[] depotList(String name) throws Exception {
        return (CandidatePet[]) InWorld.field(session.gameScene, name);
    }

    static boolean lines(String text) {
        for (int i = 0; i < session.menuItems.size(); i++) {
            if (String.valueOf(session.menuItems.elementAt(i)).indexOf(text) >= 0) {
                return true;
            }
        }
        return false;
    }

    @Test(timeout = 60000L)
    public void a_skillLearnedAndRaisedAtTheNpc() throws Exception {
        openSkills();
        assertEquals("La H\u00e1n quy\u1ec1n", session.skillNames[0]);
        assertEquals(0, session.skillLevels2[0]);
        long money = session.player.money;
        learn(0);
        assertEquals(1, session.skillLevels2[0]);
        assertNotNull("the skill joins the player's skills (340)", session.player.getSkill(session.skillIds2[0]));
        learn(0);
        assertEquals("raised", 2, session.skillLevels2[0]);
        assertEquals("the prices 100 and 200", money - 300, session.player.money);
    }

    /**
     * The world menu's "Kĩ năng" opens the player's own skills (mode 32) as the stand-in holds
     * them (340): the skill learned at the NPC with its kind, level and top level; key 0 shows its
     * detail (129).
     */
    @Test(timeout = 60000L)
    public void ab_theWorldMenusSkillListShowsTheLearnedSkills() throws Exception {
        backToWorld();
        InWorld.worldMenu(game, 32);
        InWorld.await("the player's skills (mode 32)", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 30 && game.mode == 32 && session.gameCanvas != null;
            }
        });
        assertArrayEquals(new String[] {"La H\u00e1n quy\u1ec1n"}, session.gameCanvas.names);
        assertEquals("active (Chủ)", 0, session.gameCanvas.levels[0]);
        assertArrayEquals("level 2 of 5", new short[] {2, 5}, session.gameCanvas.pairs[0]);
        InWorld.press(48);
        InWorld.await("its detail (129)", new InWorld.Check() {
            public boolean ok() {
                return game.dialogOpen && session.menuItems.contains("T\u00f4\u0309ng c\u00e2\u0301p:5");
            }
        });
        assertEquals("La H\u00e1n quy\u1ec1n", session.menuItems.elementAt(0));
        InWorld.press(-7);
        InWorld.press(-7);
        assertEquals("back to the world menu", 11, game.screenId);
    }

    @Test(timeout = 60000L)
    public void b_tamingSkillRaised() throws Exception {
        npcRow(2);
        InWorld.await("the taming skills (589, mode 169)", new InWorld.Check() {
            public boolean ok() {
                return game.mode == 169 && game.buttons != null && session.dialog2 == 0;
            }
        });
        assertEquals("Thu\u1ea7n th\u00fa thu\u1eadt", game.buttons[0].name);
        assertEquals(1, game.buttons[0].levelValue);
        long money = session.player.money;
        InWorld.press(-5); // the first raise asks first
        assertEquals(1, ((Byte) InWorld.field(game, "armorSlot")).byteValue());
        InWorld.press(-6);
        InWorld.await("the skill raised (590)", new InWorld.Check() {
            public boolean ok() {
                return game.buttons[0].levelValue == 2;
            }
        });
        assertEquals(money - 10, session.player.money);
        InWorld.press(-7);
    }

    @Test(timeout = 60000L)
    public void c_petsFightShowRenameAndRebirth() throws Exception {
        final PetScreen pets = openPets();
        final int pet = pets.petIdsInSlots[0];
        assertTrue("a new character has a pet", pet > 0);
        assertEquals("Ti\u1ec3u H\u1ed5", pets.petDisplayNames[0]);
        choose(0); // Xuất chiến
        awaitTrue("the pet fights", new InWorld.Check() {
            public boolean ok() {
                return session.player.equippedId == pet;
            }
        });
        choose(0); // Nghỉ ngơi
        awaitTrue("the pet rests", new InWorld.Check() {
            public boolean ok() {
                return session.player.equippedId == -1;
            }
        });
        choose(2); // Thuộc tính: the attribute page (395)
        awaitTrue("the attributes", new InWorld.Check() {
            public boolean ok() {
                return game.dialogOpen && lines("T\u00ean:Ti\u1ec3u H\u1ed5");
            }
        });
        InWorld.press(-7);
        choose(3); // Kĩ năng: the pet's skills (513), then key 0 on the first one (483)
        awaitTrue("the pet's skills", new InWorld.Check() {
            public boolean ok() {
                return pets.state == 2 && game.detailPanel2 != null;
            }
        });
        InWorld.press(48);
        awaitTrue("the skill's detail", new InWorld.Check() {
            public boolean ok() {
                return game.dialogOpen && lines("C\u1eafn x\u00e9");
            }
        });
        InWorld.press(-7); // the detail closes
        InWorld.press(-7); // the skills close, back to the menu
        choose(5); // Đặt tên
        InputForm form = (InputForm) InWorld.display.getCurrent();
        ((TextField) form.get(0)).setString("Meo");
        form.commandAction((Command) InWorld.field(form, "confirmCommand"), form);
        awaitTrue("the new name in the list", new InWorld.Check() {
            public boolean ok() {
                return "Meo".equals(pets.petDisplayNames[0]);
            }
        });
        choose(4); // Chuyển sinh, confirmed
        assertEquals(9, pets.state);
        InWorld.press(-5);
        awaitTrue("the reborn pet", new InWorld.Check() {
            public boolean ok() {
                return "1".equals(pets.petTitles[0]) && pets.petIds[0] == 1;
            }
        });
    }

    /** "Cho ăn": the chooser shows bag 4 with only the pet items open; fire on the food (416) feeds it: one is eaten, the pet's experience and mood rise. */
    @Test(timeout = 60000L)
    public void c_petFedWithFoodFromBag4() throws Exception {
        final String food = "Th\u1ee9c \u0103n th\u00fa nu\u00f4i";
        final PetScreen pets = openPets();
        final int exp = pets.petExps[0];
        final int mood = pets.petStates[0];
        final Item3 held = session.inventory2.getItem((byte) 4, (byte) 2);
        assertEquals(food, held.name);
        final int count = held.count;
        choose(1); // Cho ăn
        awaitTrue("the pet items of bag 4", new InWorld.Check() {
            public boolean ok() {
                return pets.state == 6;
            }
        });
        assertTrue("the pendant is not a pet item", game.getItemAt(0).isLocked((byte) 0));
        for (int i = 0; i < 8 && game.getItemAt(0).getCursor() != 2; i++) {
            InWorld.press(-4);
        }
        InWorld.press(-5);
        awaitTrue("fed", new InWorld.Check() {
            public boolean ok() {
                Item3 left = session.inventory2.getItem((byte) 4, (byte) 2);
                return pets.petExps[0] == exp + 30 && pets.petStates[0] == mood + 1 && left != null && left.count == count - 1;
            }
        });
        InWorld.press(-7);
    }

    @Test(timeout = 90000L)
    public void d_petPutIntoTheDepotAndTakenOut() throws Exception {
        int pet = openPets().petIdsInSlots[0];
        openDepot();
        assertNull("the depot is empty", depotList("depotPets")[0]);
        for (int i = 0; i < 6; i++) {
            InWorld.press(-2); // past the depot's rows to the pet slots
        }
        assertEquals(3, game.menu.focusedChild);
        InWorld.press(-5); // Cho vào (448)
        InWorld.await("the pet in the depot", new InWorld.Check() {
            public boolean ok() throws Exception {
                return depotList("packPets")[0] == null && depotList("depotPets")[0] != null;
            }
        });
        assertEquals(pet, depotList("depotPets")[0].id);
        assertEquals("gone from the pet slots", 0, openPets().petIdsInSlots[0]);
        openDepot();
        InWorld.press(-5); // Lấy ra, from the depot's first row
        InWorld.await("the pet taken out", new InWorld.Check() {
            public boolean ok() throws Exception {
                return depotList("depotPets")[0] == null && depotList("packPets")[0] != null;
            }
        });
        assertEquals("back in the pet slots", pet, openPets().petIdsInSlots[0]);
    }

    @Test(timeout = 60000L)
    public void e_meridianPointStudied() throws Exception {
        backToWorld();
        InWorld.press(50);
        InWorld.await("the meridian chart", new InWorld.Check() {
            public boolean ok() {
                return game.mode == 126 && session.eventQueue != null && session.dialog2 == 0;
            }
        });
        Thread.sleep(500L);
        InWorld.press(-5); // to the points
        InWorld.press(48); // the first point's detail (366)
        awaitTrue("the point's detail", new InWorld.Check() {
            public boolean ok() {
                return game.dialogOpen && lines("Tu vi ti\u00eau hao:100");
            }
        });
        InWorld.press(-7);
        InWorld.press(-5); // study it (364)
        awaitTrue("the point lit", new InWorld.Check() {
            public boolean ok() {
                return session.player.meridianLevels.containsKey("100") && session.player.cultivation == 400;
            }
        });
        InWorld.press(-2); // the next point
        InWorld.press(-6); // the menu: its second entry, the way of paying, asks before it changes (365)
        InWorld.press(-2);
        InWorld.press(-5);
        assertTrue(session.messageBox.isOpen());
        InWorld.press(-6);
        assertEquals("paid in gold now", 1, MeridianScreen.selectedOption);
        final long money = session.player.money;
        InWorld.press(-5); // studied for gold: its note asks before the chart is read again
        awaitTrue("the note of the gold paid", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.isOpen() && session.player.money == money - 100;
            }
        });
        InWorld.press(-6);
        awaitTrue("the chart read again, both points lit", new InWorld.Check() {
            public boolean ok() throws Exception {
                java.lang.reflect.Field screen = EventQueue.class.getDeclaredField("meridian");
                screen.setAccessible(true);
                return "100".equals(InWorld.field(screen.get(session.eventQueue), "selectedKey"))
                        && session.player.meridianLevels.containsKey("101") && session.dialog2 == 0;
            }
        });
        // to the other map (NPC 1's second station) and back by its exit tile: the placements' command lists (750) keep both points, and a third is studied
        backToWorld();
        InWorld.talkTo(game, 1);
        InWorld.press(-5);
        InWorld.awaitMode(game, 63);
        InWorld.press(-2);
        InWorld.press(-5);
        InWorld.press(-5);
        awaitTrue("on the other map", new InWorld.Check() {
            public boolean ok() {
                return game.screenId != 30 && session.player.tileX == 10 && session.player.tileY == 10;
            }
        });
        backToWorld();
        InWorld.press(-3);
        InWorld.awaitDialog(game, 13);
        InWorld.press(-5);
        awaitTrue("back on the first map", new InWorld.Check() {
            public boolean ok() {
                return session.player.tileX == 20;
            }
        });
        backToWorld();
        InWorld.press(50);
        InWorld.awaitMode(game, 126);
        InWorld.press(-5);
        InWorld.press(-2);
        InWorld.press(-2);
        InWorld.press(-5); // the third point (364)
        awaitTrue("the third point lit", new InWorld.Check() {
            public boolean ok() {
                return session.player.meridianLevels.containsKey("102");
            }
        });
    }

    @Test(timeout = 60000L)
    public void g_skillAboveTheLevelAndTooLittleMoneyAreRefused() throws Exception {
        openSkills();
        InWorld.press(-2);
        InWorld.press(-2); // the third skill needs level 10
        assertEquals(1, session.skillFlags2[2]);
        InWorld.press(-5);
        assertTrue("the need is shown, nothing is asked", session.messageBox.notices.contains("C\u1ea7n \u0111\u1ea1t c\u1ea5p 10"));
        assertEquals(0, session.skillLevels2[2]);
        InWorld.press(-7);
        openSkills(); // the second skill, raised until its price is more than the money
        for (int i = 0; i < 5 && session.skillCosts2[1] <= session.player.money; i++) {
            learn(1);
        }
        int level = session.skillLevels2[1];
        long money = session.player.money;
        assertTrue(session.skillCosts2[1] > money);
        learn(1);
        assertEquals("Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n", lastLine());
        assertEquals(level, session.skillLevels2[1]);
        assertEquals(money, session.player.money);
    }

    @Test(timeout = 60000L)
    public void f_emptyDepotRowTakesNothingAndALockedRowOpensForMoney() throws Exception {
        final PetScreen pets = openDepot();
        InWorld.press(-2); // the second row: empty
        InWorld.press(-5);
        Thread.sleep(800L);
        assertNull(depotList("depotPets")[1]);
        assertEquals("nothing was asked", 0, session.dialog2);
        InWorld.press(-2); // the third row: locked
        final long money = session.player.money;
        InWorld.press(-5); // Mở rộng asks first (449)
        InWorld.await("the question", new InWorld.Check() {
            public boolean ok() {
                return game.popupMode == 1;
            }
        });
        InWorld.press(-5);
        InWorld.await("the depot grown", new InWorld.Check() {
            public boolean ok() throws Exception {
                return depotList("depotPets").length == 3 && session.player.money == money - 200;
            }
        });
    }

    @Test(timeout = 60000L)
    public void h_releaseCancelledThenConfirmed() throws Exception {
        final PetScreen pets = openPets();
        final int pet = pets.petIdsInSlots[0];
        choose(6); // Phóng sinh asks first
        InWorld.await("the question", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.isOpen();
            }
        });
        InWorld.press(-7);
        Thread.sleep(1000L);
        assertEquals("cancelled, the pet stays", pet, pets.petIdsInSlots[0]);
        choose(6);
        InWorld.await("the question", new InWorld.Check() {
            public boolean ok() {
                return session.messageBox.isOpen();
            }
        });
        InWorld.press(-6);
        InWorld.await("the slot emptied", new InWorld.Check() {
            public boolean ok() {
                return pets.petIdsInSlots[0] == 0;
            }
        });
        assertEquals("released for good", 0, openPets().petIdsInSlots[0]);
    }
}
