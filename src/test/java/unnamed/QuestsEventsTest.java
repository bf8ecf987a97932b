package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The quest and event jobs in the real MIDlet against the stand-in: one method per job, then the rules they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestsEventsTest {
    static final int NPC = 5, CARTER = 1;
    static GameScreen game;
    static GameSession session;

    @BeforeClass
    public static void start() throws Exception {
        InWorld.start();
        game = InWorld.enter("quester1", "secret1", "Quester");
        session = game.gameState;
    }

    @AfterClass
    public static void stop() {
        InWorld.stop();
    }

    /** From the world screen: talks to NPC 5 and chooses the row with this label (moving the cursor to it, then fire). */
    static void row(String label) throws Exception {
        toWorld();
        InWorld.talkTo(game, NPC);
        int index = InWorld.rowIndex(game, label);
        assertTrue("NPC 5 has the row " + label, index >= 0);
        for (int i = 0; i < 12 && GameScreen.selectedIndex != index; i++) {
            InWorld.press(-2);
        }
        InWorld.press(-5);
    }

    /** Back keys until the world screen shows. */
    static void toWorld() throws Exception {
        for (int i = 0; i < 6 && game.screenId != 10; i++) {
            InWorld.press(-7);
        }
        assertEquals(10, game.screenId);
    }

    static void awaitMode(int mode) throws Exception {
        InWorld.awaitMode(game, mode);
    }

    static ItemData quest(int id) {
        return (ItemData) session.handlerTable.entries.get(String.valueOf(id));
    }

    /** A quest offered by NPC 5 is accepted (122), done by talking to the carter (42), and handed in at NPC 5 for its reward (123). */
    @Test(timeout = 90000L)
    public void a_questAcceptedDoneAndHandedIn() throws Exception {
        row("Th\u01b0 g\u1eedi xa phu");
        awaitMode(40);
        assertEquals("the offered quest's text", 2, session.element);
        InWorld.press(-6); // accept
        InWorld.await("the quest taken", new InWorld.Check() {
            public boolean ok() {
                return quest(501) != null && game.screenId == 10;
            }
        });
        assertEquals(0, quest(501).status);
        toWorld();
        InWorld.talkTo(game, CARTER);
        InWorld.await("the quest done (42)", new InWorld.Check() {
            public boolean ok() {
                return quest(501).status == 1;
            }
        });
        assertEquals(1, quest(501).goalProgress[0]);
        long gold = session.player.money;
        row("Di\u1ec7t s\u00f3i"); // another quest's offer read first: the hand-in is still this one's
        awaitMode(40);
        toWorld();
        row("Th\u01b0 g\u1eedi xa phu");
        awaitMode(40);
        assertTrue(session.factionName.startsWith("Th\u01b0 g\u1eedi xa phu"));
        assertEquals("the taken quest's detail and reward", 0, session.element);
        InWorld.press(-6); // hand in
        InWorld.await("the quest handed in", new InWorld.Check() {
            public boolean ok() {
                return quest(501) == null;
            }
        });
        InWorld.await("its gold", new InWorld.Check() {
            public boolean ok() {
                return session.player.money == 1200;
            }
        });
        assertEquals(1000, gold);
    }

    /** The quest list (hotkey 6, mode 0) guides to a quest's target (walks), teleports there and abandons the quest (124). */
    @Test(timeout = 90000L)
    public void b_questListGuideTeleportAndAbandon() throws Exception {
        row("Di\u1ec7t s\u00f3i"); // kill two monsters, target 19,21
        awaitMode(40);
        InWorld.press(-6);
        InWorld.await("the quest taken", new InWorld.Check() {
            public boolean ok() {
                return quest(502) != null;
            }
        });
        toWorld();
        openQuest(); // its menu: guide, teleport, the quest, together, abandon
        InWorld.press(-1); // the menu opens on "Nhiệm vụ làm chung" (row 3): up twice to "Dịch chuyển nhiệm vụ"
        InWorld.press(-1);
        InWorld.press(-5); // 504, then 8 [10] -> 133 stands there
        InWorld.await("at the quest's target", new InWorld.Check() {
            public boolean ok() {
                return session.player.tileX == 19 && session.player.tileY == 21;
            }
        });
        toWorld();
        InWorld.press(-4); // a step away (20,21)
        InWorld.await("a step away", new InWorld.Check() {
            public boolean ok() {
                return session.player.tileX == 20;
            }
        });
        openQuest();
        InWorld.press(49); // "Dẫn đường nhiệm vụ": 8 [9] -> 133 walks there
        InWorld.await("walked to the quest's target", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 10 && session.player.tileX == 19 && session.player.tileY == 21;
            }
        });
        openQuest();
        InWorld.press(53); // "Huỷ nhiệm vụ", confirmed
        assertEquals(6, game.state);
        InWorld.press(-5);
        InWorld.await("the quest abandoned", new InWorld.Check() {
            public boolean ok() {
                return quest(502) == null;
            }
        });
        toWorld();
    }

    /** The reward owed for the quest handed in is listed (249, mode 100) and taken (250); then none is left. */
    @Test(timeout = 60000L)
    public void c_rewardTakenOneByOne() throws Exception {
        row("Nh\u1eadn th\u01b0\u1edfng");
        awaitMode(100);
        assertEquals(1, session.listItems.size());
        assertEquals("Th\u01b0\u1edfng Th\u01b0 g\u1eedi xa phu", ((String[]) session.listItems.elementAt(0))[1]);
        final long gold = session.player.money;
        InWorld.press(-5);
        InWorld.await("the reward taken", new InWorld.Check() {
            public boolean ok() {
                return session.listItems.isEmpty() && session.player.money == gold + 100;
            }
        });
        row("Nh\u1eadn th\u01b0\u1edfng");
        InWorld.await("nothing left to take", new InWorld.Check() {
            public boolean ok() {
                return shown("Kh\u00f4ng co\u0301 ph\u00e2\u0300n th\u01b0\u01a1\u0309ng \u0111\u00ea\u0309 nh\u00e2\u0323n");
            }
        });
    }

    /** The office page (239, mode 77) shows the merit; 50 merit turn into experience (240); applying for the next office (242) spends merit. */
    @Test(timeout = 60000L)
    public void d_meritExchangeAndOffice() throws Exception {
        row("\u0110\u1ed5i c\u00f4ng tr\u1ea1ng");
        awaitMode(77);
        InWorld.await("the office page", new InWorld.Check() {
            public boolean ok() {
                return session.player.merit == 150;
            }
        });
        assertEquals("B\u00ecnh d\u00e2n", session.player.rankTitle);
        final int exp = session.player.experience, level = ((PlayerStats) session.player).level;
        InWorld.press(-5); // "Đổi kinh nghiệm": the amount
        InWorld.press(53);
        InWorld.press(48);
        InWorld.press(-5);
        InWorld.await("merit into experience", new InWorld.Check() {
            public boolean ok() {
                return session.player.merit == 100 && (((PlayerStats) session.player).level > level || session.player.experience > exp);
            }
        });
        InWorld.press(-2); // "Xin chức quan", confirmed
        InWorld.press(-5);
        InWorld.press(-6);
        InWorld.await("the next office", new InWorld.Check() {
            public boolean ok() {
                return "Hi\u1ec7u \u00fay".equals(session.player.rankTitle) && session.player.merit == 0;
            }
        });
    }

    /**
     * The activity calendar (294, mode 119): a closed activity is opened ("Mở", 489); its
     * detail (295) lists its destinations, and the teleport to one (8 [7]) moves the player there.
     */
    @Test(timeout = 60000L)
    public void e_activitiesOpenDetailAndTravel() throws Exception {
        row("Ho\u1ea1t \u0111\u1ed9ng");
        awaitMode(119);
        assertArrayEquals(new int[] {801, 802}, session.optionIds2[0]);
        InWorld.press(-5); // the first activity's menu: "Mở", "Cụ thể hoạt động"
        assertEquals(2, game.state);
        InWorld.press(49); // "Mở"
        InWorld.await("the activity open", new InWorld.Check() {
            public boolean ok() {
                return session.answerGrid[0][0] == 1;
            }
        });
        InWorld.press(-5); // its menu again: down to "Cụ thể hoạt động"
        InWorld.press(-2);
        InWorld.press(-5);
        InWorld.await("its detail", new InWorld.Check() {
            public boolean ok() {
                return game.state == 1 && game.chatPanel2 != null;
            }
        });
        assertEquals(2, session.rewardNames2.length);
        InWorld.press(-5); // the destinations
        InWorld.press(49); // the first
        InWorld.press(-2); // "Dịch chuyển": 8 [7] -> 133 stands there
        InWorld.press(-5);
        InWorld.await("at the destination", new InWorld.Check() {
            public boolean ok() {
                return session.player.tileX == 24 && session.player.tileY == 24;
            }
        });
        toWorld();
    }

    /** NPC 5's "Hoạt động cá nhân" (794) opens the calendar of kind 1 (294): "Mở" on an activity joins it (790), once. */
    @Test(timeout = 60000L)
    public void ea_personalActivityJoinedOnce() throws Exception {
        row("Ho\u1ea1t \u0111\u1ed9ng c\u00e1 nh\u00e2n");
        awaitMode(119);
        assertEquals(1, session.petState);
        assertEquals(811, session.optionIds2[0][0]);
        InWorld.press(-5); // its menu: "Mở", "Cụ thể hoạt động"
        InWorld.press(49); // "Mở": joined (790), the calendar again (294)
        InWorld.await("the activity joined", new InWorld.Check() {
            public boolean ok() {
                return session.answerGrid[0][0] == 3;
            }
        });
        InWorld.press(-5);
        InWorld.press(49);
        InWorld.await("told it is joined", new InWorld.Check() {
            public boolean ok() {
                MessageEntry told = session.messageBox.findByType((byte) 1);
                return told != null && "Ba\u0323n \u0111a\u0303 tham gia hoa\u0323t \u0111\u00f4\u0323ng na\u0300y".equals(told.text);
            }
        });
        toWorld();
    }

    /** The quiz question (791 -> 418, 420; mode 130) answered right (419) scores, with the rank. */
    @Test(timeout = 60000L)
    public void f_quizAnswerScores() throws Exception {
        row("Tra h\u1ecfi");
        awaitMode(130);
        assertEquals(3, session.choices.length);
        InWorld.press(-5); // the first choice, the right one
        InWorld.press(-6); // sent (419)
        InWorld.await("the answer's result", new InWorld.Check() {
            public boolean ok() {
                return "Tra\u0309 l\u01a1\u0300i \u0111u\u0301ng".equals(game.rumorText);
            }
        });
        assertEquals(10, session.bonusPoints);
        assertEquals("1", session.scoreText);
        leaveQuiz();
    }

    /** The salary records (792 -> 88, mode 158) and the detail (793 -> 89, mode 159). */
    @Test(timeout = 60000L)
    public void g_salaryRecordsAndDetail() throws Exception {
        row("Ghi ch\u00e9p l\u01b0\u01a1ng");
        awaitMode(158);
        assertEquals(2, session.effectNames2.length);
        assertEquals(2, ((Candidate) ((ResourceFile) InWorld.field(game, "menu")).getEntry(0)).rowCount());
        InWorld.press(-7);
        assertEquals(18, game.screenId);
        toWorld();
        row("Chi ti\u1ebft l\u01b0\u01a1ng");
        awaitMode(159);
        assertTrue(session.factionNames[0][0].startsWith("Th\u00e1ng 2"));
        InWorld.press(-7);
        assertEquals(18, game.screenId);
    }

    /** Crafting at NPC 5 (218) without a crafting kit is refused. */
    @Test(timeout = 60000L)
    public void h_craftingWithoutAKitIsRefused() throws Exception {
        row("Ch\u1ebf t\u1ea1o");
        InWorld.await("the refusal", new InWorld.Check() {
            public boolean ok() {
                return shown("Kh\u00f4ng co\u0301 b\u00f4\u0323 ch\u00ea\u0301 ta\u0323o");
            }
        });
        toWorld();
    }

    /** A quest handed in before it is done is refused (45, 123 [1]): it stays taken. */
    @Test(timeout = 60000L)
    public void i_questHandedInBeforeDoneIsRefused() throws Exception {
        row("Di\u1ec7t s\u00f3i");
        awaitMode(40);
        InWorld.press(-6);
        InWorld.await("the quest taken", new InWorld.Check() {
            public boolean ok() {
                return quest(502) != null;
            }
        });
        row("Di\u1ec7t s\u00f3i");
        awaitMode(40);
        assertEquals(0, session.element);
        InWorld.press(-6); // hand in, with no monster killed
        InWorld.await("the refusal", new InWorld.Check() {
            public boolean ok() {
                return shown("Nhi\u1ec7m v\u1ee5 ch\u01b0a ho\u00e0n th\u00e0nh");
            }
        });
        assertNotNull(quest(502));
        toWorld();
    }

    /** A wrong quiz answer does not score; merit above what the player has is not exchanged. */
    @Test(timeout = 60000L)
    public void j_wrongAnswerAndTooLittleMerit() throws Exception {
        row("Tra h\u1ecfi"); // the next question: the right choice is the second
        awaitMode(130);
        InWorld.press(-5); // the first choice
        InWorld.press(-6);
        InWorld.await("the answer's result", new InWorld.Check() {
            public boolean ok() {
                return "Tra\u0309 l\u01a1\u0300i sai".equals(game.rumorText);
            }
        });
        assertEquals(10, session.bonusPoints);
        leaveQuiz();
        row("\u0110\u1ed5i c\u00f4ng tr\u1ea1ng");
        awaitMode(77);
        InWorld.press(-5);
        InWorld.press(57); // 9 merit, of none left
        InWorld.press(-5);
        InWorld.await("the refusal", new InWorld.Check() {
            public boolean ok() {
                return shown("C\u00f4ng tr\u1ea1ng kh\u00f4ng \u0111\u1ee7");
            }
        });
        assertEquals(0, session.player.merit);
    }

    /** Leaves the quiz page: back, then fire on "Thoát hoạt động?" (431). */
    static void leaveQuiz() throws Exception {
        InWorld.press(-7);
        InWorld.press(-5);
        assertEquals(10, game.screenId);
    }

    /** Whether the message box shows this text (as a notice or a log line). */
    static boolean shown(String text) {
        MessageBox box = session.messageBox;
        for (int i = 0; i < box.lines.size(); i++) {
            if (text.equals(((MessageEntry) box.lines.elementAt(i)).text)) {
                return true;
            }
        }
        return box.notices.contains(text);
    }

    /** Hotkey 6 opens the quest list; down to the side quests' tab, fire opens the first quest's menu. */
    static void openQuest() throws Exception {
        InWorld.press(54);
        awaitMode(0);
        InWorld.press(-2);
        InWorld.press(-5);
        assertEquals(1, game.state);
    }
}
