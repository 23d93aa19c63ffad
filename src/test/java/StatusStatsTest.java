import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** The status screen's stats: the panel, and spending free points on the attributes. */
public class StatusStatsTest {
    static void open() throws Exception {
        if (MainCanvas.scene != 7) {
            GameHarness.continueSavedGame(2, 5 * 16 + 8, 5 * 16 + 8, 1);
            StatusPlay.openStatus();
        }
    }

    @Test
    public void spendingPointsRaisesEachAttributeAndTheStatsMadeFromIt() throws Exception {
        open();
        // the cursor shows: its animation plays, and starts again whenever it ends
        Field cursor = StatusScreen.class.getDeclaredField("cursorAnim");
        cursor.setAccessible(true);
        assertEquals(0, ((Animation) cursor.get(null)).currentSeq);
        // Five points, one for each attribute, leave none.
        Player2.unspentPoints = 5;
        int[] before = {Player2.strength, Player2.agility, Player2.vitality, Player2.wisdom, Player2.spirit};
        int attack = Player2.attack, life = Player2.baseMaxLife, power = Player2.magicPower, magic = Player2.maxMagic;
        // hot spots 7..11: strength, agility, stamina, intellect, spirit
        for (int i = 0; i < 5; i++) {
            StatusPlay.moveCursorTo(7 + i);
            GameHarness.press(GameHarness.FIRE);
        }
        assertArrayEquals(new int[]{before[0] + 1, before[1] + 1, before[2] + 1, before[3] + 1, before[4] + 1},
                new int[]{Player2.strength, Player2.agility, Player2.vitality, Player2.wisdom, Player2.spirit});
        assertEquals(0, Player2.unspentPoints);
        // The derived stats must follow the raised attributes.
        assertTrue(Player2.attack > attack && Player2.baseMaxLife > life);
        assertTrue(Player2.magicPower > power && Player2.maxMagic > magic);
        // the panel draws, with the hot spot's help shown (right soft key) and without
        StatusPlay.drawStatus();
        // The right soft key turns the help on; it is pressed again below to turn it off, so the
        // next test starts without it.
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertTrue(StatusPlay.get("showHelp") != 0);
        StatusPlay.drawStatus();
        GameHarness.press(GameHarness.RIGHT_SOFT);
    }

    @Test
    public void aStatPointNeedsAFreePoint() throws Exception {
        open();
        // With no free points, fire on strength must change nothing.
        Player2.unspentPoints = 0;
        int strength = Player2.strength, attack = Player2.attack;
        StatusPlay.moveCursorTo(7);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(strength, Player2.strength);
        assertEquals(attack, Player2.attack);
        assertEquals(0, Player2.unspentPoints);
    }
}
