import static org.junit.Assert.*;
import org.junit.Test;

/** Against a boss the order menu's capture and escape rows are greyed and do nothing. */
public class BossBattleTest {
    @Test
    public void captureAndEscapeDoNothingAgainstTheBoss() throws Exception {
        // Tiles are 16 px and the hero stands on a tile's centre: 8 * 16 + 8 = 136 puts him on
        // column 8. Map 21 with story progress 14 holds the final boss.
        GameHarness.continueSavedGame(21, 8 * 16 + 8, 5 * 16 + 8, 14);
        FieldPlay.tap(GameHarness.UP, 1);
        GameHarness.press(GameHarness.FIRE);
        FieldPlay.talkThrough();
        GameHarness.waitForScene(6);
        // a hero and pet that the boss can't knock out while the menu is tried
        Player2.life = BattleScreen.life = 100000;
        BattleTest.toMenu();
        // Rows 2 and 4 are capture and escape; state 8 staying unchanged shows neither row acted.
        BattleTest.order(2);
        assertEquals("no capture", 8, Player2.state);
        BattleTest.order(4);
        assertEquals("no escape", 8, Player2.state);
        assertEquals(2, BattleView.battleState);
        BattleTest.order(0);
        assertEquals("the other rows still work", 10, Player2.state);
    }
}
