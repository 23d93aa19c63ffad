/*
 * Talks to the final boss on map 21 into his battle, then puts the game in that battle's win to
 * check that the ending talk plays before the main menu.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class FieldBossTest {
    @Test
    public void theBossStartsHisBattleAndTheFinalWinPlaysTheEndingBeforeTheMenu() throws Exception {
        GameHarness.continueSavedGame(21, 8 * 16 + 8, 5 * 16 + 8, 14);
        FieldPlay.tap(GameHarness.UP, 1);
        FieldPlay.assertAt(21, 8, 5);
        GameHarness.press(GameHarness.FIRE);
        assertEquals("the master of Penglai", -10, MessagePager.talkId);
        FieldPlay.talkThrough();
        GameHarness.waitForScene(6);
        assertEquals("the battle is on his map", 21, MainCanvas.tileMap.mapId);
        // the win over the final boss, as BattleView leaves it
        LoadingScreen.openMenu(6, 23, 5, 0);
        GameHarness.waitForScene(5);
        assertEquals("the ending", 14, MessagePager.talkId);
        // Fire turns the ending's pages; after 30 presses the loop gives up, so a talk that never
        // ends fails at the scene wait instead.
        for (int i = 0; i < 30 && MainCanvas.scene == 5; i++) {
            GameHarness.press(GameHarness.FIRE);
        }
        GameHarness.waitForScene(2);
    }
}
