/*
 * Opens the status screen on a field map and on the world map, and checks that leaving it returns
 * to the same scene and tile.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class FieldStatusTest {
    /**
     * The second left soft key opens the system menu; fire without moving the cursor picks the row
     * that returns to the scene given.
     */
    static void statusAndBack(int scene) throws Exception {
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.waitForScene(7);
        // the status screen's system menu: return
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForScene(scene);
    }

    @Test
    public void theLeftSoftKeyOpensTheStatusScreenAndLeavingItComesBackToTheSamePlace() throws Exception {
        GameHarness.continueSavedGame(2, 20 * 16 + 8, 28 * 16 + 8, 2);
        statusAndBack(9);
        FieldPlay.assertAt(2, 20, 28);
        FieldPlay.tap(GameHarness.DOWN, 1);
        GameHarness.waitForScene(8);
        FieldPlay.assertAt(1, 11, 3);
        statusAndBack(8);
        FieldPlay.assertAt(1, 11, 3);
    }
}
