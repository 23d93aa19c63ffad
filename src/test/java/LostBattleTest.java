import static org.junit.Assert.*;
import javax.microedition.lcdui.Command;
import org.junit.Test;

/** A lost battle: both fighters fall, the lost panel shows, and the hero wakes in the town. */
public class LostBattleTest {
    @Test
    public void heroAndPetFallThenTheLostPanelThenTheTown() throws Exception {
        GameHarness.continueSavedGame(3, 88, 232, 2);
        Player2.strength = 0;
        Player2.agility = -100;
        Player2.recalcStats();
        Player2.life = 1;
        BattleScreen.life = 1;
        BattleTest.walk();
        while (BattleView.battleState < 3) {
            BattleTest.toMenu();
            if (BattleView.battleState == 2) {
                BattleTest.order(0);
                GameHarness.press(GameHarness.FIRE);
            }
        }
        assertEquals(6, BattleView.battleState);
        assertEquals(7, Player2.state);
        assertEquals(7, BattleScreen.state);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.answer(Command.CANCEL);
        GameHarness.waitForScene(9);
        assertEquals(2, MainCanvas.tileMap.mapId);
    }
}
