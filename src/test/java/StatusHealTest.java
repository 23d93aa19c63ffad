/*
 * Checks the status screen's heal skill against a value computed here with the same formula. The
 * hero casts it and then the pet, and it is refused when magic is short. Both tests start from a
 * low life, so the healed total stays below the maximum and can be compared exactly.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The heal skill of the status screen: on the hero (hot spot 1) or the pet (15), for magic. */
public class StatusHealTest {
    /**
     * The saved game is loaded only when the status screen (scene 7) is not already showing, so a
     * test run after another reuses the open screen.
     */
    static void open() throws Exception {
        if (MainCanvas.scene != 7) {
            GameHarness.continueSavedGame(2, 5 * 16 + 8, 5 * 16 + 8, 1);
            StatusPlay.openStatus();
        }
    }

    /** The heal of skills[0]: the hero's whole magic power times the skill's power, over 10. */
    static int heal() {
        // Integer division truncates: with magic power 10, a bonus of 2 and skill power 5, the
        // heal is 12 * 5 / 10 = 6.
        return (Player2.magicPower + Player2.magicPowerBonus) * Player2.skills[0].power / 10;
    }

    @Test
    public void healsTheHeroOrThePetForItsMagic() throws Exception {
        open();
        int cost = Player2.skills[0].manaCost;
        assertTrue(cost > 0 && heal() > 0);
        // Magic for exactly two casts: after the hero and then the pet are healed, it reaches 0.
        Player2.magic = 2 * cost;
        Player2.life = 1;
        BattleScreen.life = 1;
        // This keeps 1 + heal below both maximums, so any clamp to the maximum cannot change the
        // exact result.
        assertTrue(1 + heal() < Player2.baseMaxLife && 1 + heal() < BattleScreen.maxLife);

        StatusPlay.moveCursorTo(1);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(4, StatusScreen.screenState);
        StatusPlay.drawStatus();
        GameHarness.press(GameHarness.FIRE);
        assertEquals(0, StatusScreen.screenState);
        assertEquals(1 + heal(), Player2.life);
        assertEquals(cost, Player2.magic);
        assertEquals(1, BattleScreen.life);

        StatusPlay.moveCursorTo(15);
        GameHarness.press(GameHarness.FIRE);
        // Two presses, as for the hero: one opens the skill and one casts it.
        GameHarness.press(GameHarness.FIRE);
        assertEquals(1 + heal(), BattleScreen.life);
        assertEquals(0, Player2.magic);
    }

    @Test
    public void withTooLittleMagicItSaysNoMagic() throws Exception {
        open();
        // One short of the cost, so the cast must be refused and nothing changes.
        Player2.magic = Player2.skills[0].manaCost - 1;
        Player2.life = 1;
        StatusPlay.moveCursorTo(1);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(2, StatusPlay.get("skillState"));
        StatusPlay.drawStatus();
        assertEquals(1, Player2.life);
        assertEquals(Player2.skills[0].manaCost - 1, Player2.magic);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(0, StatusScreen.screenState);
    }
}
