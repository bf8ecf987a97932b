package unnamed;

import static org.junit.Assert.*;
import static unnamed.InWorld.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The combat jobs against the stand-in's monsters, as a user plays them from the world screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {
    static final int RABBIT = 100000, WOLF = 100001, TIGER = 100002, SCARECROW = 100003;
    static GameScreen game;
    static GameSession s;

    @BeforeClass
    public static void enterTheWorld() throws Exception {
        start();
        game = enter("fighter1", "secret1", "Fighter");
        s = game.gameState;
        while (s.readOnly) {
            press(-7); // the first login's intro takes the first key
        }
    }

    @AfterClass
    public static void stop() {
        InWorld.stop();
    }

    /**
     * Key 0 steps the target through the monsters on screen, nearest first. The attack started by
     * fire goes on at a hostile target met on the way, whose loot question is answered.
     */
    static PlayerStats target(int monster) throws Exception {
        for (int i = s.objectManager.players.size(); i >= 0 && s.objectManager.selectedId != monster; i--) {
            while (asked(72)) {
                press(-6);
            }
            press(48);
        }
        assertEquals(monster, s.objectManager.selectedId);
        assertEquals(2, s.objectManager.selectedType);
        return s.objectManager.find(monster, 2);
    }

    @Test(timeout = 60000L)
    public void a_fightAMonsterToItsDeathForExperienceAndALevel() throws Exception {
        final PlayerStats wolf = target(WOLF);
        assertEquals("the stand-in's HP and level of the wolf", 40, wolf.hp);
        assertEquals(2, wolf.level);
        press(-5); // fire: the basic attack (136), again each time its gauge is full
        await("into combat (69)", () -> s.player.combatState == 1);
        await("the wolf's HP falls (137)", () -> wolf.hp < 40);
        await("the wolf dies and goes", () -> s.objectManager.find(WOLF, 2) == null);
        assertEquals("out of combat", 0, s.player.combatState);
        assertEquals("its experience makes a level (286)", 2, s.player.level);
        assertEquals("the rest shows on the experience bar", 20, s.player.currentPoints);
        assertEquals(200, s.player.maxPoints);
        assertEquals("HP full at the new level", 120, s.player.hp);
    }

    /** Key 0 on the loot question ("Phím 0 kiểm tra", 43 kind 4) shows the item's details; a soft key closes them and the question stays, for b_. */
    @Test(timeout = 30000L)
    public void ab_key0OnTheLootQuestionShowsTheItem() throws Exception {
        await("the loot question (72)", () -> asked(72));
        press(48);
        await("the potion's details", () -> game.dialogOpen && s.infoLines2 != null
                && java.util.Arrays.asList(s.infoLines2[0]).contains("H\u00f4\u0300i 50 kh\u00ed huy\u1ebft"));
        assertEquals("Bi\u0300nh ma\u0301u", s.infoLines2[0][0]);
        press(-7); // closes them
        assertFalse(game.dialogOpen);
        assertTrue("the question waits", asked(72));
    }

    @Test(timeout = 30000L)
    public void b_theDeadMonstersLootIsTakenIntoTheBag() throws Exception {
        await("the loot question (72)", () -> asked(72));
        assertEquals("Bi\u0300nh ma\u0301u", s.currentMonster.name);
        Item3 potions = s.inventory2.getItem((byte) 1, (byte) 0);
        int before = potions.quantity;
        press(-6); // "Cần": 72 [owner, false]
        await("one more potion in the bag (28)", () -> s.inventory2.getItem((byte) 1, (byte) 0).quantity == before + 1);
    }

    /** The bag (key 7), the wooden sword at its first place worn (24), back to the world. */
    static void wearTheSword() throws Exception {
        press(55);
        await("the bag", () -> game.screenId == 30 && game.mode == 3);
        press(-5);
        await("the item menu", () -> game.state == 2 || game.state == 5);
        press(-5); // "Trang bị"
        await("the sword worn", () -> s.player.equipment[4] != null);
        press(-7);
        await("the world", () -> game.screenId == 10 || game.screenId == 11);
        if (game.screenId == 11) {
            press(-7);
        }
    }

    @Test(timeout = 60000L)
    public void c_aSkillOutOfReachWalksFirstAndIsRefusedByTheClientOnCooldownOrWithoutMp() throws Exception {
        wearTheSword(); // the skills (slot type 0) need a weapon
        final PlayerStats scarecrow = target(SCARECROW);
        final int mp = s.player.mp, hp = scarecrow.hp;
        assertTrue("out of the strike's reach (40 pixels)", Math.abs(scarecrow.posY - s.player.posY) > 40);
        press(51); // key 3: the strike (30 MP): the player walks up to the scarecrow first
        await("then strikes (136 -> 140, 137)", () -> s.player.mp == mp - 30 && scarecrow.hp < hp);
        assertTrue("from within its reach", Math.abs(scarecrow.posY - s.player.posY) <= 40);
        ActionGauge strike = (ActionGauge) s.slots[7];
        press(51); // again at once
        assertTrue("still cooling down: refused", strike.elapsed < strike.cooldown);
        assertEquals(mp - 30, s.player.mp);
        await("cooled down", () -> strike.elapsed >= strike.cooldown);
        press(51); // again: the last 30 MP (unless the attack going on has struck again already)
        await("no MP left", () -> s.player.mp == 0);
        await("cooled down", () -> strike.elapsed >= strike.cooldown);
        press(51);
        assertTrue("the client's own refusal", s.messageBox.notices.contains("N\u00f4\u0323i l\u01b0\u0323c kh\u00f4ng \u0111u\u0309"));
    }

    @Test(timeout = 60000L)
    public void d_aPlayerAt0HpDiesAndRevivesAtTheRevivePoint() throws Exception {
        target(TIGER); // next to the scarecrow
        press(-5); // fire: the basic attack; the tiger strikes back
        await("killed by the tiger (137 to 0 HP)", () -> s.challengeActive);
        assertEquals(0, s.player.hp);
        assertTrue(s.message, s.message.contains("H\u00f4\u0309 d\u01b0\u0303"));
        assertArrayEquals("the death box's choices (73)", new String[] {"V\u00ea\u0300 \u0111i\u00ea\u0309m h\u00f4\u0300i sinh",
                "H\u00f4\u0300i sinh ta\u0323i ch\u00f4\u0303"}, s.names);
        press(49); // 1: back to the revive point (40)
        await("revived (40)", () -> !s.challengeActive);
        await("with full HP (140)", () -> s.player.hp == 120);
        assertEquals(20, s.player.tileX);
        assertEquals(20, s.player.tileY);
    }

    /**
     * Reviving here (key 2) is asked first in the unit of the money it takes (đồng, as the client
     * shows it): with the money in the bank it is refused in that unit, with 200 đồng the 50 are taken.
     */
    @Test(timeout = 90000L)
    public void da_revivingHereAsksAndRefusesInTheUnitItTakes() throws Exception {
        final String ask = "T\u00f4\u0301n 50 \u0111\u00f4\u0300ng, \u0111\u00f4\u0300ng y\u0301?";
        bank(10, 0); // the 1000 đồng into the bank, 100 at a time
        killedByTheTiger();
        press(50); // 2: "Hồi sinh tại chỗ", asked first (40 [-2])
        assertEquals(ask, awaitDialog(game, 40).text);
        press(-5);
        awaitNotice(game, "Kh\u00f4ng \u0111u\u0309 50 \u0111\u00f4\u0300ng");
        press(49); // 1: back to the revive point
        await("revived", () -> !s.challengeActive);
        bank(2, 1); // 200 back
        killedByTheTiger();
        press(50);
        assertEquals(ask, awaitDialog(game, 40).text);
        press(-5);
        await("the 50 đồng taken (281)", () -> s.player.money == 150 && !s.challengeActive);
        for (int key : new int[] {-1, -1, -1, -4}) {
            press(key); // back to the revive point
        }
    }

    /** From the revive point to the tile beside the tiger, which is attacked until it kills. */
    static void killedByTheTiger() throws Exception {
        press(-3);
        for (int i = 0; i < 3; i++) {
            press(-2);
        }
        target(TIGER);
        press(-5);
        await("killed by the tiger", () -> s.challengeActive);
    }

    /** The world menu's bank (122, page 172): n times its second row's choice (0 "Gửi 100", 1 "Rút 100"), then back to the world. */
    static void bank(int n, int option) throws Exception {
        worldMenu(game, 122);
        awaitMode(game, 172);
        press(-2);
        for (int i = 0; i < n; i++) {
            final long money = s.player.money;
            press(-5);
            if (option == 1) {
                press(-2);
            }
            press(-5);
            await("the bank's answer (281)", () -> s.player.money != money);
        }
        while (game.screenId != 10) {
            press(-7);
        }
    }

    static boolean asked(int code) {
        Dialog d = s.messageBox.current();
        return d != null && d.type == code;
    }

    @Test(timeout = 60000L)
    public void e_aDuelAcceptedIsFoughtToAWinner() throws Exception {
        Peer rival = new Peer("rival01", "secret1", "Rival");
        rival.send(114, true, s.player.id); // the second player challenges
        await("the challenge (114)", () -> asked(114));
        assertTrue(s.messageBox.current().text.startsWith("Rival"));
        press(-6); // accepted: 114 [false, challenger, true]
        await("ready for the duel (115)", () -> game.screenId == 4);
        await("the count down, then the fight", () -> game.screenId == 10);
        press(53); // key 5: the next player on screen becomes the target
        assertEquals(rival.playerId, s.objectManager.selectedId);
        assertEquals(3, s.objectManager.selectedType);
        PlayerStats opponent = s.objectManager.find(rival.playerId, 3);
        assertEquals("hostile in the duel", 1, opponent.relation);
        press(-5); // fire: the basic attack on him, again and again (136 -> 137)
        await("the duel ends (117): no longer hostile", () -> opponent.relation == 0);
        assertEquals("the loser keeps 1 HP", 1, opponent.hp);
        assertEquals(0, s.player.combatState);
        assertEquals(10, game.screenId);
        assertTrue("the second player is told who won", rival.received("Fighter"));
    }

    @Test(timeout = 60000L)
    public void f_aRefusedDuelTellsTheChallenger() throws Exception {
        Peer rival = new Peer("rival02", "secret1", "Rival2");
        rival.send(114, true, s.player.id);
        await("the challenge (114)", () -> asked(114));
        press(-7); // refused: 114 [false, challenger, false]
        java.io.ByteArrayOutputStream refusal = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream r = new java.io.DataOutputStream(refusal);
        r.writeShort(114);
        r.writeBoolean(false);
        r.writeUTF("Fighter");
        await("the challenger hears who refused (114 [false, name])", () -> {
            rival.poll();
            return new String(rival.received.toByteArray(), "ISO-8859-1").contains(new String(refusal.toByteArray(), "ISO-8859-1"));
        });
        assertEquals("no duel", 10, game.screenId);
        assertEquals(0, s.objectManager.find(rival.playerId, 3) == null ? 0 : s.objectManager.find(rival.playerId, 3).relation);
    }

    /** Talks to the stand-in's NPC 2 and chooses the row at this index of its menu. */
    static void npcRow(int row) throws Exception {
        target(2);
        press(-5); // talk (120): its menu
        await("the NPC's menu", () -> game.screenId == 18);
        for (int i = 0; i < row; i++) {
            press(-2);
        }
        press(-5);
    }

    @Test(timeout = 60000L)
    public void g_aRunIsEnteredFromTheListFoughtAndItsResultShown() throws Exception {
        npcRow(0); // "Phụ bản, chiến trường": 95
        await("the run list (95 -> mode 69)", () -> game.mode == 69 && s.eventNames != null);
        assertEquals(3, s.eventNames.length);
        assertEquals(1, s.joinMode);
        press(-5); // the wolves' cave: alone or as a team
        press(-5); // alone (12)
        await("its guardian beside the player", () -> s.objectManager.find(100010, 2) != null);
        press(-7); // back to the world
        await("the world", () -> game.screenId == 10);
        target(100010);
        press(-5); // fire: the basic attack
        await("won: the result table (534 -> mode 155)", () -> game.mode == 155);
        assertEquals("Thắng", 1, s.groupType);
        assertEquals(2, ((String[]) field(s, "memberNames")).length);
        press(-7);
        await("the world", () -> game.screenId == 10);
    }

    @Test(timeout = 60000L)
    public void h_aRunAsATeamNeedsATeam() throws Exception {
        npcRow(0);
        await("the run list", () -> game.mode == 69 && s.eventNames != null);
        press(-5);
        press(-2); // "Đội ngũ vào"
        press(-5);
        Thread.sleep(1500L);
        assertNull("no guardian comes", s.objectManager.find(100011, 2));
        press(-7);
    }

    /** A potion put on key 5 at Võ sư's shortcut settings (the potions tab) is used by that key in the world. */
    @Test(timeout = 60000L)
    public void hc_aPotionPutOnTheBarIsUsedByItsKey() throws Exception {
        npcRow(2);
        await("the shortcut settings (mode 36)", () -> game.screenId == 30 && game.mode == 36);
        for (int i = 0; i < 4; i++) {
            press(-4); // the bar's fifth key
        }
        press(-5); // the list
        press(-1); // up to its tabs
        press(-4); // "Dược phẩm": bag 1
        press(-2);
        final Item3 potion = s.inventory2.getItem((byte) 1, (byte) 0);
        final int count = potion.quantity;
        press(-5); // the first potion: on key 5
        assertEquals(1, s.slotsCopy[9].type);
        assertEquals("kept by the potion's id", potion.id, s.slotsCopy[9].id);
        assertEquals("back on the bar", 3, game.state);
        press(-6);
        press(-6); // submitted (34)
        await("the bar as the stand-in keeps it (34)", () -> s.slots[9].type == 1 && s.slots[9].id == potion.id);
        press(-7);
        press(-7);
        await("the world", () -> game.screenId == 10);
        press(53); // key 5 uses it (131)
        await("one potion less", () -> potion.quantity == count - 1);
    }

    /** The bar's potion used up, the world draws on, its key with the potion's icon greyed. */
    @Test(timeout = 60000L)
    public void hd_theWorldDrawsOnWhenTheBarsPotionIsUsedUp() throws Exception {
        final Item3 potion = s.inventory2.getItem((byte) 1, (byte) 0);
        while (s.inventory2.getItem((byte) 1, (byte) 0) == potion) {
            final int count = potion.quantity;
            press(53);
            await("one potion less", () -> potion.quantity < count || s.inventory2.getItem((byte) 1, (byte) 0) != potion);
        }
        assertEquals("gone from the bag", -1, s.inventory2.indexOf((byte) 1, s.slots[9].id));
        InWorld.paint(game, "paintScene"); // the world's frame
        assertEquals("key 5 drawn as used up", 0, s.slots[9].count);
    }

    /** The key of a potion used up says so (the bar's count follows the bag), not that the level is too low. */
    @Test(timeout = 30000L)
    public void he_theKeyOfAUsedUpPotionSaysItIsGone() throws Exception {
        press(53);
        awaitNotice(game, "V\u00e2\u0323t ph\u00e2\u0309m \u0111a\u0303 h\u00ea\u0301t");
        assertFalse(s.messageBox.notices.contains("C\u00e2\u0301p kh\u00f4ng \u0111u\u0309!"));
    }

    /** Võ sư's shortcut settings (mode 36): key n's list on a tab (up to the tabs, right to it, down into it). */
    static void listOf(int key, int tab) throws Exception {
        npcRow(2);
        await("the shortcut settings (mode 36)", () -> game.screenId == 30 && game.mode == 36);
        while (((Number) field(game, "focusSlot")).intValue() != key - 1) {
            press(-4);
        }
        press(-5);
        while (game.state != 1) {
            press(-1);
        }
        while (game.tabIndex != tab) {
            press(-4);
        }
        press(-2);
    }

    /** The settings submitted (34) until the stand-in's bar holds the slot, then back to the world. */
    static void submit(int slot, int type, int id) throws Exception {
        press(-6);
        press(-6);
        await("the bar as the stand-in keeps it (34)", () -> s.slots[slot].type == type && s.slots[slot].id == id);
        press(-7);
        press(-7);
        await("the world", () -> game.screenId == 10);
    }

    /** A sect skill learned at Sư phụ goes on key 4 from the skills tab, the stand-in keeps it, and key 4 casts it. */
    @Test(timeout = 60000L)
    public void hf_aLearnedSkillPutOnAKeyFromTheSkillsTabIsCastByIt() throws Exception {
        target(4); // Sư phụ
        press(-5);
        await("his menu", () -> game.screenId == 18);
        press(-5); // "Học kĩ năng" (401)
        await("the sect skills (mode 117)", () -> game.mode == 117 && s.skillNames != null && s.dialog2 == 0);
        press(-5); // learns "La Hán quyền" (402, 340)
        await("on the skills tab after the basic attack", () -> s.inventory2.shortcutIds.length == 2);
        final int skill = s.inventory2.shortcutIds[1];
        while (game.screenId != 10) {
            press(-7);
        }
        listOf(4, 0);
        press(-4); // its second entry
        press(-5);
        assertEquals(0, s.slotsCopy[8].type);
        assertEquals(skill, s.slotsCopy[8].id);
        submit(8, 0, skill);
        final PlayerStats scarecrow = target(SCARECROW);
        final int mp = s.player.mp, hp = scarecrow.hp;
        press(52); // key 4: the player walks up to the scarecrow and casts it (136 -> 140, 137)
        await("cast: its MP taken, the scarecrow hit", () -> s.player.mp < mp && scarecrow.hp < hp);
        press(-1); // a step ends the attack going on
        assertFalse(s.waiting);
    }

    /** The commands tab offers every function: its last, "Kinh mạch", goes on key 6. */
    @Test(timeout = 60000L)
    public void hg_theCommandsTabOffersEveryFunction() throws Exception {
        listOf(6, 2);
        for (int i = 0; i < 19; i++) {
            press(-4); // ten a row
        }
        press(-5);
        assertEquals(4, s.slotsCopy[10].type);
        assertEquals(19, s.slotsCopy[10].id);
        submit(10, 4, 19);
    }

    /** A usable treasure (the seeds) goes on key 8 from "Báu vật" (bag 4), and key 8 uses it: one fewer. */
    @Test(timeout = 60000L)
    public void hh_aTreasurePutOnAKeyIsUsedByIt() throws Exception {
        listOf(8, 3);
        int cell = 0;
        while (s.inventory2.parcelItems[cell] == null || !s.inventory2.parcelItems[cell].usable) {
            cell++;
        }
        final Item3 seeds = s.inventory2.parcelItems[cell];
        final int count = seeds.quantity;
        for (int i = 0; i < cell; i++) {
            press(-4);
        }
        press(-5);
        assertEquals("a plain usable item", 3, s.slotsCopy[12].type);
        assertEquals(seeds.itemId, s.slotsCopy[12].id);
        submit(12, 3, seeds.itemId);
        press(56); // key 8 uses it (207): sown
        await("one fewer", () -> seeds.quantity == count - 1);
    }

    /** "Chọn quái" (function 14) on key 2 selects a monster on screen, the next press the next one. */
    @Test(timeout = 60000L)
    public void hi_chooseMonsterOnAKeyStepsThroughTheMonsters() throws Exception {
        listOf(2, 2);
        for (int i = 0; i < 14; i++) {
            press(-4);
        }
        press(-5);
        submit(6, 4, 14);
        press(50);
        final int first = s.objectManager.selectedId;
        assertEquals("a monster", 1, s.objectManager.find(first, 2).relation);
        press(50);
        assertNotEquals("the next one", first, s.objectManager.selectedId);
        assertEquals("a monster", 1, s.objectManager.find(s.objectManager.selectedId, 2).relation);
    }

    @Test(timeout = 60000L)
    public void i_theShortcutSettingsPutTheBasicAttackOnAKeyThatTheStandInKeeps() throws Exception {
        npcRow(2); // "Thiết lập phím tắt" (mode 36)
        await("the shortcut settings (mode 36)", () -> game.screenId == 30 && game.mode == 36);
        for (int i = 0; i < 4; i++) {
            press(-4); // the bar's fifth key
        }
        press(-5); // the list of skills
        press(-5); // its first, the basic attack: on key 5
        assertEquals(2, s.slotsCopy[9].type);
        assertEquals("back on the bar", 3, game.state);
        while (((Number) field(game, "focusSlot")).intValue() != 5) {
            press(-4); // to the sixth key
        }
        press(-5);
        await("the list", () -> game.state == 0);
        press(-5); // and on key 6, which the quests' area once put its function on again at each entry
        await("on key 6", () -> s.slotsCopy[10].type == 2);
        press(-6);
        press(-6); // submitted (34)
        await("the bar as the stand-in now keeps it (34)", () -> s.slots[9].type == 2);
        assertEquals("the settings page reopened (screen 30, mode 36)", 36, game.mode);
        press(-7);
        press(-7);
        await("the world", () -> game.screenId == 10);
        target(RABBIT);
        final PlayerStats rabbit = s.objectManager.find(RABBIT, 2);
        final int hp = rabbit.hp;
        press(53); // key 5 now attacks
        await("the rabbit is hit", () -> rabbit.hp < hp || s.objectManager.find(RABBIT, 2) == null);
        // the same character entering again (from a second session) gets the bar as kept: 44 with
        // slot 9 [byte 9, byte type 2, int id 0]
        Peer again = new Peer("relog01", "secret1", "Relog");
        again.send(6, 0, 0, Integer.parseInt(Engine.loginInfo[2]), "secret1", s.player.id);
        again.send(625);
        java.io.DataInputStream reply = again.send(10);
        byte[] placed = new byte[reply.available()];
        reply.readFully(placed);
        String entry = new String(placed, "ISO-8859-1");
        assertTrue("the kept bar in the entry (44)", entry.contains(slot(9, 2, 0)) && entry.contains(slot(10, 2, 0)));
        assertFalse("no other area puts its function back on key 6", entry.contains(slot(10, 4, 0)));
    }

    /**
     * W8, one keeper: the bar a character finds holds each area's function on its own key (1 pets,
     * 2 meridians, 3 the strike, 4 the team panel, 5 the target step, 6 quests, 7 bag, 8
     * attributes); key 4 out of a team gives the team panel's own refusal.
     */
    @Test(timeout = 60000L)
    public void hb_eachFunctionHasItsOwnKeyOnTheBar() throws Exception {
        int[] functions = {17, 19, -1, 11, 13, 0, 9, 8};
        for (int key = 1; key <= 8; key++) {
            if (functions[key - 1] >= 0) {
                assertEquals("key " + key, 4, s.slots[key + 4].type);
                assertEquals("key " + key, functions[key - 1], s.slots[key + 4].id);
            }
        }
        assertEquals("key 3: the strike", 1, s.slots[7].id);
        press(52);
        await("no team", () -> s.messageBox.notices.contains("Ba\u0323n ch\u01b0a va\u0300o \u0111\u00f4\u0323i"));
    }

    /** A bar slot's head as the entry's 44 writes it: [byte slot, byte type, int id]. */
    static String slot(int slot, int type, int id) throws Exception {
        return new String(new byte[] {(byte) slot, (byte) type, (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id}, "ISO-8859-1");
    }
}
