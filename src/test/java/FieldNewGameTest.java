import static org.junit.Assert.*;
import org.junit.Test;

public class FieldNewGameTest {
    @Test
    public void startOfANewProfilePlaysThePrologueThenPutsTheHeroInTown() throws Exception {
        GameHarness.toMenu();
        // a new profile, made by the program's own new-game and save code: no story yet
        MainCanvas.resetGame();
        MainCanvas.playerName = "Hero";
        Player2.resetPlayer();
        BattleScreen.initBattle();
        MainCanvas.saveGame(1);
        MainCanvas.volume = 1;
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForScene(5);
        assertEquals("the prologue talk", 1, MessagePager.talkId);
        assertEquals(2, MainCanvas.tileMap.mapId);
        int presses = 0;
        while (MainCanvas.scene == 5 && presses++ < 30) {
            GameHarness.press(GameHarness.FIRE);
        }
        assertTrue("fire turned several pages", presses >= 3);
        GameHarness.waitForScene(9);
        FieldPlay.assertAt(2, 24, 20);
        assertEquals("the prologue is done", 2, MainCanvas.difficulty);
        assertEquals(0, MessagePager.talkId);
    }
}
