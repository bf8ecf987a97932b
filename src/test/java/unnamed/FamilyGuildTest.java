package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The family, the guild, their wars and master and apprentice: the MIDlet's
 * player "Hero" and a second player "Pal" (a Peer) in one stand-in, each job as a user reaches it
 * from NPC 8, then the rules.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FamilyGuildTest {
    static final int NPC = 8;
    static GameScreen game;
    static GameSession session;
    static Peer pal, kid, nil;
    static int hero;

    @BeforeClass
    public static void start() throws Exception {
        InWorld.start();
        game = InWorld.enter("family1", "secret1", "Hero");
        session = game.gameState;
        hero = ((PlayerStats) session.player).id;
        pal = new Peer("family2", "secret2", "Pal");
        InWorld.press(-3); // a step left and one down: NPC 8, at (18,22), is the nearest to talk to
        InWorld.press(-2);
    }

    @AfterClass
    public static void stop() {
        InWorld.stop();
    }

    /** Hero founds the family "Rong" at NPC 8 (the form of mode 111, 370), invites Pal (form 20, 376), who accepts (372): both are listed with their positions (373, mode 112). */
    @Test(timeout = 90000L)
    public void f11a_familyFoundedAndAMemberInvited() throws Exception {
        long gold = session.player.gold;
        row("L\u1eadp gia t\u1ed9c");
        awaitMode(111);
        key(-5); // an empty name: the name box (form 18)
        send(form(), "Rong");
        key(-5);
        InWorld.await("the family founded", new InWorld.Check() {
            public boolean ok() {
                return session.player.clanId > 0;
            }
        });
        assertEquals("Rong", session.player.clanName);
        assertEquals(gold - 100, session.player.gold);
        // the member list, then its menu's "Thêm thành viên" asks Pal's name
        members();
        assertEquals(1, session.itemPanel.memberRows.size());
        key(-5);
        key(-5);
        send(form(), "Pal");
        assertTrue(palGot("Hero m\u1eddi b\u1ea1n v\u00e0o gia t\u1ed9c Rong"));
        pal.send(372, true, hero, session.player.clanId);
        InWorld.await("Pal in Hero's list", new InWorld.Check() {
            public boolean ok() {
                return session.itemPanel.memberRows.size() == 2;
            }
        });
        members();
        GuildMember head = member("Hero"), added = member("Pal");
        assertEquals(0, head.position);
        assertEquals(5, added.position);
        assertTrue(added.online);
    }

    /** In the member list the head sets Pal's position (leader menu, 378); the family's news is written on its info page (381, form 19, 380) and Pal reads it. */
    @Test(timeout = 60000L)
    public void f11b_positionSetAndNewsWrittenAndShown() throws Exception {
        members();
        key(-2); // Pal's row
        assertEquals(1, session.itemPanel.selectedMember);
        key(-5);
        pick(6); // "Quản lý gia tộc", the leader menu
        pick(0); // "Thiết lập chức vị"
        pick(0); // the first position after the head's, "Phó bang chủ"
        InWorld.await("Pal's new position", new InWorld.Check() {
            public boolean ok() {
                return member("Pal").position == 1;
            }
        });
        key(-5);
        pick(5); // "Thông tin gia tộc" (381)
        InWorld.await("the family's info", new InWorld.Check() {
            public boolean ok() {
                return session.itemPanel.state == 5 && session.itemPanel.optionRows != null;
            }
        });
        assertEquals("Hero", session.itemPanel.optionRows[1][1]);
        key(-5); // the head writes the news
        send(form(), "Hop mat toi nay");
        assertEquals("Hop mat toi nay", session.itemPanel.notice);
        pal.send(381); // Pal's family info page
        assertTrue(palGot("Hop mat toi nay"));
    }

    /** Building (row "Xây dựng gia tộc", 385, mode 113): the level for the family's funds (387, asked first), a skill researched (386, 388) on the chart (287), then learned by the head for gold (row "Kĩ năng gia tộc", 384, mode 114, 389). */
    @Test(timeout = 60000L)
    public void f11c_familyLevelledSkillResearchedAndLearned() throws Exception {
        row("Xây dựng gia tộc");
        awaitMode(113);
        assertEquals(2000, session.itemPanel.guildCost);
        key(-2); // "Thăng cấp gia tộc"
        key(-5);
        assertTrue(awaitDialog(387).text.startsWith("500"));
        key(-6);
        InWorld.await("the family's level 2", new InWorld.Check() {
            public boolean ok() {
                return session.itemPanel.guildLevel == 2 && session.itemPanel.guildCost == 1500;
            }
        });
        key(-1);
        key(-5); // "Nghiên cứu kĩ năng gia tộc": the chart and the researched skills
        InWorld.await("the skill chart", new InWorld.Check() {
            public boolean ok() throws Exception {
                return InWorld.field(session.itemPanel, "panel") != null && session.dialog2 == 0;
            }
        });
        key(-5); // research the first skill, asked first
        awaitDialog(388);
        key(-6);
        InWorld.await("the skill researched", new InWorld.Check() {
            public boolean ok() throws Exception {
                java.util.Hashtable skills = (java.util.Hashtable) InWorld.field(session.itemPanel, "members");
                return skills != null && skills.containsKey("501");
            }
        });
        long gold = session.player.gold;
        row("Kĩ năng gia tộc");
        awaitMode(114);
        key(-5); // learn it, asked first
        awaitDialog(389);
        key(-6);
        InWorld.await("the skill learned", new InWorld.Check() {
            public boolean ok() {
                return session.player.commands.containsKey("501");
            }
        });
        assertEquals(gold - 50, session.player.gold);
    }

    /** The head removes Pal (leader menu, 374), passes the head's place to Kid (382, asked first) and leaves (377). */
    @Test(timeout = 60000L)
    public void f11d_memberRemovedHeadPassedOnAndLeft() throws Exception {
        members();
        key(-2);
        key(-5);
        pick(6); // "Quản lý gia tộc"
        pick(1); // "Xoá thành viên", asked first
        awaitDialog(374);
        key(-6);
        assertTrue(palGot("B\u1ea1n b\u1ecb tr\u1ee5c xu\u1ea5t kh\u1ecfi gia t\u1ed9c Rong"));
        pal.send(370, "Ho"); // Pal founds his own family
        kid = new Peer("family3", "secret3", "Kid");
        invite("Kid");
        kid.send(372, true, hero, session.player.clanId);
        members();
        assertEquals(2, session.itemPanel.memberRows.size());
        key(-2); // Kid's row
        key(-5);
        pick(6);
        pick(2); // "Thoái vị nhường ngôi", asked first
        awaitDialog(382);
        key(-6);
        members();
        assertEquals(0, member("Kid").position);
        assertEquals(5, member("Hero").position);
        key(-5);
        pick(8); // "Rời gia tộc", asked first
        awaitDialog(377);
        key(-6);
        InWorld.await("Hero out of the family", new InWorld.Check() {
            public boolean ok() {
                return session.player.clanId == 0;
            }
        });
    }

    /** Hero declines Kid's invite (372) and stays out of Kid's family; he founds "Ran" and disbands it (leader menu, 375, asked first), then founds it again for the guild. */
    @Test(timeout = 60000L)
    public void f11e_familyDisbanded() throws Exception {
        kid.send(376, "Hero");
        assertTrue(awaitDialog(372).text.startsWith("Kid m\u1eddi b\u1ea1n v\u00e0o gia t\u1ed9c Rong"));
        key(-7);
        assertTrue(got(kid, "Hero c\u1ef1 tuy\u1ec7t"));
        assertEquals(0, session.player.clanId);
        found("Ran");
        final int first = session.player.clanId;
        members();
        key(-5);
        pick(6);
        pick(3); // "Giải tán gia tộc", asked first
        awaitDialog(375);
        key(-6);
        InWorld.await("the family disbanded", new InWorld.Check() {
            public boolean ok() {
                return session.player.clanId == 0;
            }
        });
        found("Ran");
        assertTrue(session.player.clanId > first);
    }

    /** The guild's founding terms (row "Lập bang", 626) open the founding form (mode 177): its name and emblem (forms 13, 14), then 96. */
    @Test(timeout = 60000L)
    public void f12a_guildFoundedFromItsTerms() throws Exception {
        long gold = session.player.gold;
        row("L\u1eadp bang");
        awaitMode(177);
        assertTrue(awaitDialog(626).text.startsWith("L\u1eadp bang c\u1ea7n"));
        key(-5);
        key(-5); // the name
        send(form(), "Lang");
        key(-2);
        key(-5); // the emblem
        send(form(), "L");
        key(-5);
        InWorld.await("the guild founded", new InWorld.Check() {
            public boolean ok() {
                return session.player.guildId > 0;
            }
        });
        assertEquals("Lang", session.player.guildName);
        assertEquals(0, session.player.guildRank);
        assertEquals(gold - 300, session.player.gold);
    }

    /** The guild's head invites the family "Ho" by its name (guild menu, form 12, 104); its head Pal accepts (98): the guild's families (99) and members (537) list both. */
    @Test(timeout = 60000L)
    public void f12b_familyInvitedIntoTheGuildAndListed() throws Exception {
        guildMenu(0); // "Thêm gia tộc"
        send(form(), "Ho");
        assertTrue(palGot("Hero m\u1eddi b\u1ea1n v\u00e0o bang Lang"));
        pal.send(98, true, hero, session.player.guildId);
        assertTrue(palGot("Ho")); // Pal's guild (259)
        guildMenu(5); // "Danh sách gia tộc"
        InWorld.await("the guild's families", new InWorld.Check() {
            public boolean ok() {
                return session.actionPanel.state == 2;
            }
        });
        Vector families = (Vector) InWorld.field(session.actionPanel, "members");
        assertEquals(2, families.size());
        key(-7); // back to the guild menu
        guildMembers();
        assertEquals(2, session.actionPanel.memberInfos.size());
        assertEquals("Ho", ((GuildMemberRow) session.actionPanel.getEntry(1)).familyName);
    }

    /** The guild's news (guild menu "Tin bang", 252) is written by its head (form 10, 254) and read by Pal. */
    @Test(timeout = 60000L)
    public void f12c_guildNewsWrittenAndShown() throws Exception {
        guildMenu(4);
        InWorld.await("the news view", new InWorld.Check() {
            public boolean ok() {
                return session.actionPanel.state == 4 && session.actionPanel.detailRows != null;
            }
        });
        assertEquals("Ran", session.actionPanel.detailRows[2][1]); // the founding family
        key(-5);
        send(form(), "Bang chien luc 9h");
        pal.send(252, false, session.player.guildId);
        assertTrue(palGot("Bang chien luc 9h"));
    }

    /** The trade-run list (guild menu, 540): a merchant slot is given to Pal (541, asked first), the list shows him and the merchants' news (543) tells of it. */
    @Test(timeout = 60000L)
    public void f12d_merchantSetAndItsNewsPaged() throws Exception {
        guildMenu(6); // "Danh sách chạy thương"
        awaitState(6);
        key(-5);
        pick(0); // "Đổi thương nhân": the members to choose from
        awaitState(8);
        key(-2); // Pal
        key(-5);
        awaitDialog(541);
        key(-6);
        InWorld.await("Pal a merchant", new InWorld.Check() {
            public boolean ok() throws Exception {
                return session.actionPanel.state == 6 && ((Byte) InWorld.field(session.actionPanel, "merchantCount")) == 1;
            }
        });
        assertEquals("Pal", ((String[]) InWorld.field(session.actionPanel, "merchantNames"))[0]);
        key(-5);
        pick(4); // "Thông tin chạy thương"
        awaitState(9);
        assertTrue(session.menuItems.contains("Pal l\u00e0m th\u01b0\u01a1ng nh\u00e2n"));
    }

    /** From the guild's families (99) the head passes the guild to Ho's head (276, asked first), gets it back, and removes Ho (102, asked first). */
    @Test(timeout = 60000L)
    public void f12e_guildPassedOnAndAFamilyRemoved() throws Exception {
        guildMenu(5);
        awaitState(2);
        key(-2); // Ho
        key(-5);
        pick(2); // "Thoái vị nhường ngôi"
        awaitDialog(276);
        key(-6);
        InWorld.await("Hero no longer the head", new InWorld.Check() {
            public boolean ok() {
                return session.player.guildRank != 0;
            }
        });
        pal.send(276, session.player.clanId, true);
        InWorld.await("Hero the head again", new InWorld.Check() {
            public boolean ok() {
                return session.player.guildRank == 0;
            }
        });
        guildMenu(5);
        awaitState(2);
        key(-2);
        key(-5);
        pick(1); // "Trục xuất gia tộc"
        awaitDialog(102);
        key(-6);
        InWorld.await("one family left", new InWorld.Check() {
            public boolean ok() throws Exception {
                Vector families = (Vector) InWorld.field(session.actionPanel, "members");
                return families != null && families.size() == 1;
            }
        });
    }

    /** The head's "Thoát bang" (105) asks to disband the guild (103), which ends it; Pal's guild invites Hero's family, whose head accepts in the dialog (98); Hero, not its head, may not edit its news, and takes his family out (105). */
    @Test(timeout = 60000L)
    public void f12f_guildDisbandedAnInviteAcceptedAndLeft() throws Exception {
        guildMenu(7); // "Thoát bang", asked first
        awaitDialog(105);
        key(-6);
        awaitDialog(103); // the founder's family leaving disbands the guild, asked again
        key(-6);
        InWorld.await("the guild disbanded", new InWorld.Check() {
            public boolean ok() {
                return session.player.guildId == 0;
            }
        });
        pal.send(226, true); // Pal's family Ho becomes a guild
        pal.send(104, "Ran");
        assertTrue(awaitDialog(98).text.startsWith("Pal m\u1eddi b\u1ea1n v\u00e0o bang Ho"));
        key(-6);
        InWorld.await("in Pal's guild", new InWorld.Check() {
            public boolean ok() {
                return "Ho".equals(session.player.guildName) && session.player.guildRank == 2;
            }
        });
        guildMenu(4); // its news: no right to edit
        awaitState(4);
        key(-5);
        assertFalse(InWorld.display.getCurrent() instanceof InputForm);
        assertTrue(session.messageBox.notices.contains("Ba\u0323n kh\u00f4ng co\u0301 quy\u00ea\u0300n s\u01b0\u0309a tin nh\u0103\u0301n bang"));
        guildMenu(7);
        awaitDialog(105);
        key(-6);
        InWorld.await("out of Pal's guild", new InWorld.Check() {
            public boolean ok() {
                return session.player.guildId == 0;
            }
        });
    }

    /** "Thăng cấp bang" (row 24, mode 74) raises Hero's family into a guild of its name for the family's funds (226, asked first), then shows the guild (107). */
    @Test(timeout = 60000L)
    public void f12g_familyRaisedIntoAGuild() throws Exception {
        row("Th\u0103ng c\u1ea5p bang");
        awaitMode(74);
        key(-5);
        assertTrue(awaitDialog(226).text.startsWith("gia t\u1ed9c Ran"));
        key(-6);
        InWorld.await("the guild Ran", new InWorld.Check() {
            public boolean ok() {
                return "Ran".equals(session.player.guildName) && session.player.guildRank == 0;
            }
        });
        awaitMode(94);
        assertEquals("Ran", session.actionPanel.guildName);
    }

    /** NPC 8's row "Danh sách bang phái" (74) asks the guilds (470) and opens page 137 with each one's name, head and number of families; back leaves it. */
    @Test(timeout = 60000L)
    public void f12h_theGuildsListed() throws Exception {
        row("Danh s\u00e1ch bang ph\u00e1i");
        awaitMode(137);
        Candidate table = (Candidate) game.menu.getEntry(0);
        assertEquals(2, session.itemCount);
        assertEquals("Ho", table.getCells((short) 0)[0].getText());
        assertEquals("Pal", table.getCells((short) 0)[1].getText());
        assertEquals("Ran", table.getCells((short) 1)[0].getText());
        assertEquals("1", table.getCells((short) 1)[2].getText());
        InWorld.paint(game, "drawGuildList");
        key(-7);
        assertEquals(18, game.screenId); // back on NPC 8's rows
    }

    /** The head declares war on Pal's guild (row "Tuyên chiến", 830), which Pal hears; the war list (row "Danh sách tuyên chiến", 471, mode 138) shows it, and a side is backed (473). */
    @Test(timeout = 60000L)
    public void f13a_warDeclaredListedAndBacked() throws Exception {
        row("Tuy\u00ean chi\u1ebfn");
        assertTrue(palGot("bang Ran tuy\u00ean chi\u1ebfn v\u1edbi bang Ho"));
        row("Danh s\u00e1ch tuy\u00ean chi\u1ebfn");
        awaitMode(138);
        assertEquals(1, session.areaCount);
        assertEquals("Ran", session.areaNames[0]);
        assertEquals("Ho", session.areaDescriptions[0]);
        key(-5);
        pick(0); // "Bên trợ quyền chủ chiến"
        awaitNotice("B\u1ea1n \u0111\u00e3 tr\u1ee3 quy\u1ec1n bang Ran");
    }

    /** On the war list, "Chi tiết bên chủ chiến" (472) opens page 139, "[Ran] Danh sách trợ quyền giả", with the side's backer. */
    @Test(timeout = 60000L)
    public void f13ab_aSidesDetailsListItsBackers() throws Exception {
        row("Danh s\u00e1ch tuy\u00ean chi\u1ebfn");
        awaitMode(138);
        key(-5);
        pick(2); // "Chi tiết bên chủ chiến"
        awaitMode(139);
        assertEquals("Ran", session.profileName);
        assertEquals("Hero", ((Candidate) game.menu.getEntry(0)).getCells((short) 0)[0].getText());
        key(-7);
        awaitMode(138);
    }

    /** The battlefield (row "Chiến trường", 831 -> 471, mode 154) and the war's result (row "Kết quả chiến", 534, mode 155), whose side detail (535) goes back to the result. */
    @Test(timeout = 60000L)
    public void f13b_battlefieldAndTheWarsResult() throws Exception {
        row("Chi\u1ebfn tr\u01b0\u1eddng");
        awaitMode(154);
        assertEquals("Th\u00e0nh vi\u00ean", ((String[]) InWorld.field(session, "memberNames"))[0]);
        assertNotNull(game.menu);
        row("K\u1ebft qu\u1ea3 chi\u1ebfn");
        awaitMode(155);
        assertEquals(2, session.groupType); // even: one family and one member each
        key(-6);
        key(-5); // "Chi tiết bên tôi"
        InWorld.await("our side", new InWorld.Check() {
            public boolean ok() {
                return game.state == 1 && session.guildNames != null;
            }
        });
        assertEquals("Hero", session.guildNames[0]);
        key(-7);
        assertEquals(0, game.state);
        assertNull(session.guildIds);
    }

    /** The guild's activities (row "Hoạt động bang", 487, mode 145): one's detail (488, mode 146), then opened (489). */
    @Test(timeout = 60000L)
    public void f13c_guildActivities() throws Exception {
        row("Ho\u1ea1t \u0111\u1ed9ng bang");
        awaitMode(145);
        assertEquals(2, session.giftCount);
        key(-5);
        pick(0); // "Chi tiết hoạt động"
        awaitMode(146);
        assertEquals("Ch\u1ea1y th\u01b0\u01a1ng", session.versionText);
        key(-7);
        awaitMode(145);
        key(-5);
        pick(1); // "Mở hoạt động"; the list under the menu takes the down key too: the second activity
        awaitNotice("Bang chi\u1ebfn: bang Ran");
    }

    /** Hero picks Pal from the master list (row "Tìm sư phụ", 199, mode 12) and asks (193); Pal accepts (452): the list of master and apprentices (row "Sư đồ", 450) shows both. */
    @Test(timeout = 60000L)
    public void f14a_masterAskedAcceptedAndListed() throws Exception {
        row("T\u00ecm s\u01b0 ph\u1ee5");
        awaitMode(12);
        for (int i = 0; i < session.entryCount2 && !"Pal".equals(session.entryNames2[game.itemIndex]); i++) {
            key(-2);
        }
        key(-5);
        assertTrue(palGot("Hero mu\u1ed1n b\u00e1i b\u1ea1n l\u00e0m s\u01b0 ph\u1ee5"));
        pal.send(452, true, hero, true);
        awaitNotice("Pal \u0111\u00e3 nh\u1eadn b\u1ea1n l\u00e0m \u0111\u1ed3 \u0111\u1ec7");
        row("S\u01b0 \u0111\u1ed3");
        awaitMode(12);
        assertEquals(2, game.state);
        assertEquals("Pal", session.listNames[0]);
        assertEquals("Hero", session.listNames[1]);
        assertNotNull(game.detailPanel2);
    }

    /** Hero leaves his master from "Trục xuất sư môn" (row 46, 200, asked, 196); then Kid becomes Hero's apprentice (Hero accepts, 452) and is expelled from that page's list (196). */
    @Test(timeout = 60000L)
    public void f14b_masterLeftAndAnApprenticeExpelled() throws Exception {
        row("Tr\u1ee5c xu\u1ea5t s\u01b0 m\u00f4n");
        assertTrue(awaitDialog(200).text.indexOf("Pal") > 0);
        key(-6);
        awaitNotice("Ph\u1ea3n s\u01b0 th\u00e0nh c\u00f4ng");
        kid.send(193, hero, false);
        awaitDialog(452);
        key(-6);
        awaitNotice("B\u1ea1n \u0111\u00e3 nh\u1eadn \u0111\u1ed3 \u0111\u1ec7 Kid");
        row("Tr\u1ee5c xu\u1ea5t s\u01b0 m\u00f4n");
        awaitMode(12);
        assertEquals(1, game.state);
        assertEquals("Kid", session.listNames[0]);
        key(-5);
        key(-5); // confirmed
        assertTrue(awaitDialog(196).text.startsWith("Tru\u0323c xu\u00e2\u0301t"));
        assertTrue(kidGot("B\u1ea1n b\u1ecb tr\u1ee5c xu\u1ea5t s\u01b0 m\u00f4n"));
        key(-6);
    }

    /** The marriage pages (rows "Cầu hôn" 29, 189, and "Hôn lễ" 30, 192, mode 10) show the stand-in's answer. */
    @Test(timeout = 60000L)
    public void f15_marriagePages() throws Exception {
        row("C\u1ea7u h\u00f4n");
        awaitMode(10);
        assertEquals(0, ((Byte) InWorld.field(game, "pageIndex")).intValue());
        assertEquals("Hero ch\u01b0a k\u1ebft h\u00f4n", session.infoText);
        key(-5); // the page's one key, which leaves it
        row("H\u00f4n l\u1ec5");
        awaitMode(10);
        assertEquals(5, ((Byte) InWorld.field(game, "pageIndex")).intValue());
        key(-5); // this page's one key too
    }

    /** The ranking board (row "Bảng xếp hạng", 274, screen 9): its option (240) is the family ranking (255, mode 47), where fire on a family shows its info (538, state 4). */
    @Test(timeout = 60000L)
    public void f16_familyRankingAndAFamilysInfo() throws Exception {
        row("B\u1ea3ng x\u1ebfp h\u1ea1ng");
        InWorld.await("the ranking board", new InWorld.Check() {
            public boolean ok() {
                return game.screenId == 9;
            }
        });
        key(-5);
        awaitMode(47);
        assertEquals(2, session.classCode);
        assertEquals("Rong", session.subtaskNames[0][0]); // level 2 first
        key(-5);
        InWorld.await("the family's info", new InWorld.Check() {
            public boolean ok() {
                return game.state == 4 && session.itemPanel.optionRows != null;
            }
        });
        assertEquals("Rong", session.itemPanel.optionRows[0][1]);
        assertEquals("Kid", session.itemPanel.optionRows[1][1]);
    }

    /** After logging out and in again the client knows Hero's family (259 at entry): its members (373), its chat page, and its members from the guild's family list (99, 373, which reads the position byte of one's own family). */
    @Test(timeout = 90000L)
    public void f17_theFamilyKnownAfterLoggingInAgain() throws Exception {
        final int family = session.player.clanId;
        toWorld();
        InWorld.worldMenu(game, 92); // "Thoát"
        InWorld.press(-6); // "Thoát ngay" (253)
        InWorld.await("the title", new InWorld.Check() {
            public boolean ok() {
                return SecurityMenu.getInstance().state == 1;
            }
        });
        InWorld.fill(InWorld.openForm(0), new String[] {"family1", "secret1"});
        InWorld.await("the world screen", new InWorld.Check() {
            public boolean ok() {
                return InWorld.display.getCurrent() instanceof GameScreen && ((GameScreen) InWorld.display.getCurrent()).screenId == 10;
            }
        });
        game = (GameScreen) InWorld.display.getCurrent();
        InWorld.inWorld(game); // past the log-in's bulletin board
        session = game.gameState;
        assertEquals(family, session.player.clanId);
        members();
        member("Hero");
        key(-7);
        toWorld();
        InWorld.press(35); // the chat, its family page ('4'), '#' writes
        InWorld.press(52);
        InWorld.press(35);
        InputForm chat = form();
        ((TextField) chat.get(0)).setString("Chao gia toc");
        chat.commandAction((Command) InWorld.field(chat, "sendCommand"), chat);
        guildMenu(5); // "Danh sách gia tộc": Ran, "Danh sách thành viên"
        awaitState(2);
        key(-5);
        pick(0);
        awaitMode(112);
        assertEquals(0, member("Hero").position);
    }

    /** Rules: Nil refuses the family's invitation (372) and Hero refuses to be Nil's master (452); both sides hear it. */
    @Test(timeout = 60000L)
    public void r1_invitationsRefused() throws Exception {
        nil = new Peer("family4", "secret4", "Nil");
        invite("Nil");
        assertTrue(nilGot("Hero m\u1eddi b\u1ea1n v\u00e0o gia t\u1ed9c Ran"));
        nil.send(372, false, hero, session.player.clanId);
        awaitNotice("Nil c\u1ef1 tuy\u1ec7t");
        nil.send(193, hero, false);
        awaitDialog(452);
        key(-7);
        assertTrue(nilGot("Hero c\u1ef1 tuy\u1ec7t"));
    }

    /** Rules: a family's or guild's name is taken (370, 96); a member without the head's position may not remove, level up or write the news (374, 387, 254). */
    @Test(timeout = 60000L)
    public void r2_namesTakenAndAMemberWithoutTheRank() throws Exception {
        nil.received.reset();
        nil.send(370, "Rong");
        assertTrue(nilGot("T\u00ean \u0111\u00e3 c\u00f3"));
        nil.send(370, "Nil");
        nil.received.reset();
        nil.send(96, "Ho", "H");
        assertTrue(nilGot("T\u00ean \u0111\u00e3 c\u00f3"));
        nil.send(375, true); // Nil's own family goes again
        invite("Nil");
        nil.send(372, true, hero, session.player.clanId);
        nil.received.reset();
        nil.send(374, hero);
        assertTrue(nilGot("B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n"));
        nil.received.reset();
        nil.send(387, true);
        assertTrue(nilGot("B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n"));
        members();
        assertEquals(5, member("Nil").position);
    }

    /** Rules: the family's funds pay one level (387) but not the next, which is refused. */
    @Test(timeout = 60000L)
    public void r3_tooLittleFunds() throws Exception {
        row("X\u00e2y d\u1ef1ng gia t\u1ed9c");
        awaitMode(113);
        assertEquals(1000, session.itemPanel.guildCost);
        key(-2);
        key(-5);
        awaitDialog(387);
        key(-6);
        InWorld.await("level 2", new InWorld.Check() {
            public boolean ok() {
                return session.itemPanel.guildLevel == 2 && session.itemPanel.guildCost == 500;
            }
        });
        key(-5);
        assertTrue(awaitDialog(387).text.startsWith("1000"));
        key(-6);
        awaitNotice("Kinh ph\u00ed gia t\u1ed9c kh\u00f4ng \u0111\u1ee7");
        assertEquals(2, session.itemPanel.guildLevel);
    }

    // ---- the ways there

    /** From the world screen: talks to NPC 8 and chooses the row with this label. */
    static void row(String label) throws Exception {
        toWorld();
        InWorld.talkTo(game, NPC);
        int index = InWorld.rowIndex(game, label);
        assertTrue("NPC 8 has the row " + label, index >= 0);
        int n = session.bagItems.size(), key = index <= n / 2 ? -2 : -1; // the shorter way round
        for (int i = 0; i < n && GameScreen.selectedIndex != index; i++) {
            key(key);
        }
        key(-5);
    }

    /** Chooses the entry of the open choice menu at this index (down keys from its first, then fire). */
    static void pick(int index) throws Exception {
        for (int i = 0; i < index; i++) {
            key(-2);
        }
        key(-5);
    }

    /** Back to the world screen between jobs: the back key, as each screen leaves. */
    static void toWorld() throws Exception {
        for (int i = 0; i < 6 && game.screenId != 10; i++) {
            key(-7);
        }
        assertEquals("back on the world screen from mode " + game.mode, 10, game.screenId);
    }

    /** A key as a user presses it: waits until the canvas has it and a frame (100 ms; longer while a reply is awaited) took it. */
    static void key(int code) throws Exception {
        InWorld.display.keyPressed(code);
        InWorld.display.keyReleased(code);
        long end = System.currentTimeMillis() + 300L;
        while (game.getPendingKey() != code && System.currentTimeMillis() < end) {
            Thread.sleep(5L);
        }
        for (end += 5000L; game.getPendingKey() == code && System.currentTimeMillis() < end; ) {
            Thread.sleep(10L);
        }
        Thread.sleep(60L);
    }

    static void awaitMode(int mode) throws Exception {
        InWorld.awaitMode(game, mode);
    }

    /** The guild's member list (row "Thành viên bang", 537, mode 75). */
    static void guildMembers() throws Exception {
        row("Th\u00e0nh vi\u00ean bang");
        awaitMode(75);
    }

    /** The guild's member list, then its menu's entry at this index. */
    static void guildMenu(int index) throws Exception {
        guildMembers();
        key(-5);
        pick(index);
    }

    static void awaitState(final int state) throws Exception {
        InWorld.await("the guild screen's state " + state, new InWorld.Check() {
            public boolean ok() {
                return session.actionPanel.state == state;
            }
        });
        Thread.sleep(100L);
    }

    /** Founds a family of this name (row "Lập gia tộc", the form of mode 111). */
    static void found(String name) throws Exception {
        row("L\u1eadp gia t\u1ed9c");
        awaitMode(111);
        key(-5);
        send(form(), name);
        key(-5);
        InWorld.await("the family founded", new InWorld.Check() {
            public boolean ok() {
                return session.player.clanId > 0;
            }
        });
    }

    /** The member list's menu, "Thêm thành viên" (form 20): invites the player, who is asked. */
    static void invite(String name) throws Exception {
        members();
        key(-5);
        pick(0); // "Thêm thành viên"
        send(form(), name);
    }

    /** The family's member list (row "Thành viên gia tộc", 373, mode 112). */
    static void members() throws Exception {
        row("Th\u00e0nh vi\u00ean gia t\u1ed9c");
        awaitMode(112);
    }

    static Dialog awaitDialog(int type) throws Exception {
        return InWorld.awaitDialog(game, type);
    }

    static GuildMember member(String name) {
        Vector rows = session.itemPanel.memberRows;
        for (int i = 0; i < rows.size(); i++) {
            if (name.equals(((GuildMember) rows.elementAt(i)).name)) {
                return (GuildMember) rows.elementAt(i);
            }
        }
        fail(name + " listed");
        return null;
    }

    static InputForm form() throws Exception {
        InWorld.await("a form", new InWorld.Check() {
            public boolean ok() {
                return InWorld.display.getCurrent() instanceof InputForm;
            }
        });
        return (InputForm) InWorld.display.getCurrent();
    }

    /** Types the text into the form's field and confirms. */
    static void send(InputForm form, String text) throws Exception {
        ((TextField) form.get(0)).setString(text);
        form.commandAction((Command) InWorld.field(form, "confirmCommand"), form);
        InWorld.await("back on the canvas", new InWorld.Check() {
            public boolean ok() {
                return InWorld.display.getCurrent() == game;
            }
        });
        Thread.sleep(150L);
    }

    static void awaitNotice(String text) throws Exception {
        InWorld.awaitNotice(game, text);
    }

    static boolean kidGot(String text) throws Exception {
        return got(kid, text);
    }

    static boolean nilGot(String text) throws Exception {
        return got(nil, text);
    }

    static boolean palGot(String text) throws Exception {
        return got(pal, text);
    }

    static boolean got(Peer peer, String text) throws Exception {
        return peer.got(text);
    }
}
