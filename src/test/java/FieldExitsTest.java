import static org.junit.Assert.*;
import org.junit.Test;

public class FieldExitsTest {
    @Test
    public void exitTilesLeadToTheWorldMapOrTheNextMapAndPortalsIntoTheirMap() throws Exception {
        // palace gate: its world exit is (15, 29), its door to the hall (19, 28); he walks less
        // than 80 px there, so no battle can start
        GameHarness.continueSavedGame(3, 15 * 16 + 8, 28 * 16 + 8, 2);
        // One step down from (15, 28) lands on the exit (15, 29).
        FieldPlay.tap(GameHarness.DOWN, 1);
        GameHarness.waitForScene(8);
        // beside the palace portal (7..8, 6..7), not on it
        FieldPlay.assertAt(1, 7, 5);
        // Stepping down onto the portal puts him back on the gate at (15, 28), beside its exit.
        FieldPlay.tap(GameHarness.DOWN, 1);
        GameHarness.waitForScene(9);
        FieldPlay.assertAt(3, 15, 28);
        FieldPlay.walk(GameHarness.RIGHT, 18);
        // From column 18, one more tap steps onto the door (19, 28).
        FieldPlay.tap(GameHarness.RIGHT, 1);
        GameHarness.waitForScene(9);
        // the hall, beside its door back to the gate (10, 29)
        FieldPlay.assertAt(4, 10, 28);
    }
}
