import static org.junit.Assert.*;
import org.junit.Test;

public class FieldPlacementTest {
    @Test
    public void heArrivesBesideTheExitOrPortalHeCameBackByNeverOnIt() throws Exception {
        // the boss of the inner palace is gone (storyProgress 4); its door to the hall is (8, 19)
        GameHarness.continueSavedGame(5, 8 * 16 + 8, 18 * 16 + 8, 4);
        FieldPlay.tap(GameHarness.DOWN, 1);
        GameHarness.waitForScene(9);
        // beside the hall's door up to the inner palace (10, 0)
        FieldPlay.assertAt(4, 10, 1);
        // He goes back up through the hall's door (10, 0) and arrives on (8, 18), beside the door
        // he left by.
        FieldPlay.tap(GameHarness.UP, 1);
        GameHarness.waitForScene(9);
        FieldPlay.assertAt(5, 8, 18);
        // out by the back door (8, 0): the inner palace has no portal, the palace gate's serves
        GameHarness.hold(GameHarness.UP, 40);
        GameHarness.waitForScene(8);
        assertEquals(1, MainCanvas.tileMap.mapId);
        boolean beside = false;
        for (int[] p : TileMap.portals) {
            assertFalse("not on a portal", p[0] == Player2.tileX && p[1] == Player2.tileY);
            // A portal whose third field is 3 leads to the palace gate. Beside means a tile
            // distance of exactly 1.
            beside |= p[2] == 3 && Math.abs(p[0] - Player2.tileX) + Math.abs(p[1] - Player2.tileY) == 1;
        }
        assertTrue("beside the palace portal", beside);
    }
}
