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
 * Skills and pets against the stand-in (issue 18), as a user reaches them from the world: the pet
 * slots and the meridian chart on the function hotkeys 1 and 2.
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
        InWorld.press(-6); // the first key after a new character's entry only ends the intro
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

    static boolean lines(String text) {
        for (int i = 0; i < session.menuItems.size(); i++) {
            if (String.valueOf(session.menuItems.elementAt(i)).indexOf(text) >= 0) {
                return true;
            }
        }
        return false;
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
