import static org.junit.Assert.*;
import javax.microedition.lcdui.Command;
import org.junit.Test;

public class FieldNewGameTest {
    @Test
    public void startOfANewProfilePlaysThePrologueThenPutsTheHeroInTown() throws Exception {
        GameHarness.toMenu();
        // a new profile, built through the name box: no story yet, the notebook in the bag
        MenuTest.choose(2);
        ProfileTest.build("Hero", Command.OK);
        // A new profile starts with the notebook, kind 17, in its first bag slot.
        assertEquals(17, Player2.inventory[0].kind);
        assertEquals("Notebook", Player2.inventory[0].name);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        // Menu item 1 starts the game on the profile just built.
        MenuTest.choose(1);
        GameHarness.waitForScene(5);
        assertEquals("the prologue talk", 1, MessagePager.talkId);
        assertEquals(2, MainCanvas.tileMap.mapId);
        int presses = 0;
        // The loop is capped at 30 presses so that a prologue that never ends fails at the checks
        // below.
        while (MainCanvas.scene == 5 && presses++ < 30) {
            GameHarness.press(GameHarness.FIRE);
        }
        // At least three presses show the prologue has more than one page.
        assertTrue("fire turned several pages", presses >= 3);
        GameHarness.waitForScene(9);
        FieldPlay.assertAt(2, 24, 20);
        assertEquals("the prologue is done", 2, MainCanvas.storyProgress);
        assertEquals(0, MessagePager.talkId);

        // the saved notebook, read from the status screen's item list (the bag's first entry
        // follows the 3 equipped slots): its first page opens, the select key closes it again
        assertEquals(17, Player2.inventory[0].kind);
        StatusPlay.openStatus();
        // Cursor row 13 on the status screen opens the item list.
        StatusPlay.moveCursorTo(13);
        GameHarness.press(GameHarness.FIRE);
        StatusItemsTest.scroll(3);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        // subState 2 is the open notebook page.
        assertEquals(2, StatusPlay.get("subState"));
        StatusPlay.drawStatus();
        // A page that was drawn has content: its list ends below where it starts.
        assertTrue(StatusPlay.get("listEndY") > StatusPlay.get("listStartY"));
        GameHarness.press(GameHarness.FIRE);
        assertEquals(0, StatusPlay.get("subState"));
    }
}
