import static org.junit.Assert.*;

import org.junit.Test;

/** The status screen's item list: equip from the bag, take off, drop (the notebook: FieldNewGameTest). */
public class StatusItemsTest {
    /** Moves the item selection down or up by the given number of entries. */
    static void scroll(int entries) throws Exception {
        // The sign chooses the direction and the size the number of presses; 0 presses nothing.
        for (int i = 0; i < Math.abs(entries); i++)
            GameHarness.press(entries > 0 ? GameHarness.DOWN : GameHarness.UP);
    }

    @Test
    public void equipTakeOffAndDrop() throws Exception {
        // bag: a sword, a ruby (kind 8) and a word (kind 16), saved with the game and loaded again
        StatusPlay.continueWithBag(2, 5 * 16 + 8, 5 * 16 + 8, 1,
                new int[][]{{1, 4, 0}, {8, 4, 0}, {16, 4, 0}});
        Item sword = Player2.inventory[0];
        assertEquals("Cut", sword.name);
        assertEquals("Ruby", Player2.inventory[1].name);
        assertEquals("Ox ", Player2.inventory[2].name);
        int attackBonus = Player2.attackBonus, agilityBonus = Player2.agilityBonus;
        StatusPlay.openStatus();
        StatusPlay.moveCursorTo(13);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(2, StatusScreen.screenState);

        // the list holds the 3 equipped slots, then the bag: the sword is entry 3
        scroll(3);
        GameHarness.press(GameHarness.FIRE);
        StatusPlay.drawStatus();
        GameHarness.press(GameHarness.FIRE);
        assertSame(sword, Player2.equipped[0]);
        assertEquals(0, Player2.inventory[0].kind);
        assertEquals(attackBonus + sword.stats[0], Player2.attackBonus);
        assertEquals(agilityBonus + sword.stats[4], Player2.agilityBonus);
        // Attack rises and agility falls, so both directions of the bonus change are checked.
        assertTrue(sword.stats[0] > 0 && sword.stats[4] < 0);
        StatusPlay.drawStatus();

        // take it off: it goes to the first free bag slot and the bonuses go with it
        scroll(-3);
        GameHarness.press(GameHarness.FIRE);
        StatusPlay.drawStatus();
        GameHarness.press(GameHarness.FIRE);
        assertEquals(0, Player2.equipped[0].kind);
        assertSame(sword, Player2.inventory[0]);
        assertEquals(attackBonus, Player2.attackBonus);
        assertEquals(agilityBonus, Player2.agilityBonus);

        // drop the word
        scroll(5);
        GameHarness.press(GameHarness.FIRE);
        StatusPlay.drawStatus();
        GameHarness.press(GameHarness.FIRE);
        assertEquals(0, Player2.inventory[2].kind);
        // The ruby stays in slot 1: dropping does not move the other bag items.
        assertEquals(8, Player2.inventory[1].kind);

        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(0, StatusScreen.screenState);
    }
}
