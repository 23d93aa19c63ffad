import static org.junit.Assert.*;

import org.junit.Test;

/** Feeding the pet from its food slots on the status screen (hot spot 19). */
public class StatusPetTest {
    @Test
    public void feedingACapturedEnemyChangesTheLevelsItsColumnsName() throws Exception {
        GameHarness.continueSavedGame(2, 5 * 16 + 8, 5 * 16 + 8, 1);
        // a captured enemy goes into the first free food slot
        assertTrue(BattleScreen.addSkill(0));
        // food columns 1..5 raise attack, speed, defense, magic attack and magic; each by a
        // different amount here, so a column given to the wrong level shows
        byte[] food = {1, 1, 2, 3, 4, 5, 10};
        System.arraycopy(food, 0, BattleScreen.skillSlots[0], 0, 7);
        int[] before = {BattleScreen.attackLevel, BattleScreen.speedLevel, BattleScreen.defenseLevel,
                BattleScreen.magicAttackLevel, BattleScreen.magicLevel};
        int gauge = BattleScreen.pendingAction, maxLife = BattleScreen.maxLife;
        StatusPlay.openStatus();
        StatusPlay.moveCursorTo(19);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(3, StatusScreen.screenState);
        StatusPlay.drawStatus();
        GameHarness.press(GameHarness.FIRE);
        StatusPlay.drawStatus();
        GameHarness.press(GameHarness.FIRE);
        // Columns 1..5 added their 1..5 to the matching levels.
        assertArrayEquals(new int[]{before[0] + 1, before[1] + 2, before[2] + 3, before[3] + 4, before[4] + 5},
                new int[]{BattleScreen.attackLevel, BattleScreen.speedLevel, BattleScreen.defenseLevel,
                        BattleScreen.magicAttackLevel, BattleScreen.magicLevel});
        // the derived stats follow, the gauge fills and the slot is used up
        assertTrue(BattleScreen.maxLife > maxLife);
        assertEquals(gauge + 10, BattleScreen.pendingAction);
        assertEquals(0, BattleScreen.skillSlots[0][0]);
    }
}
