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
    static final int RABBIT = 100000, WOLF = 100001, TIGER = 100002;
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

    /** Key 0 steps the target through the monsters on screen, nearest first. */
    static PlayerStats target(int monster) throws Exception {
        for (int i = 0; i < 4 && s.objectManager.selectedId != monster; i++) {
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

    /** Key 4 (the basic attack on the bar) walks up to the target and hits; fire goes on hitting. */
    static void fightUntilDead() throws Exception {
        target(TIGER);
        press(52);
        press(-5);
        await("killed by the tiger (137 to 0 HP)", () -> s.challengeActive);
        assertEquals(0, s.player.hp);
    }

    @Test(timeout = 60000L)
    public void b_aPlayerAt0HpDiesAndRevivesAtTheRevivePoint() throws Exception {
        fightUntilDead();
        assertTrue(s.message, s.message.contains("H\u00f4\u0309 d\u01b0\u0303"));
        assertArrayEquals("the death box's choices (73)", new String[] {"V\u00ea\u0300 \u0111i\u00ea\u0309m h\u00f4\u0300i sinh",
                "H\u00f4\u0300i sinh ta\u0323i ch\u00f4\u0303"}, s.names);
        press(49); // 1: back to the revive point (40)
        await("revived (40)", () -> !s.challengeActive);
        await("with full HP (140)", () -> s.player.hp == 120);
        assertEquals(20, s.player.tileX);
        assertEquals(20, s.player.tileY);
    }
}
