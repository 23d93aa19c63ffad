/*
 * Walks the hero about map 2, checking single-tile steps, a blocked step, the camera following him
 * and stopping at the map's edge, and a wall that halts him.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class FieldWalkTest {
    @Test
    public void arrowsWalkTheHeroWallsAndPeopleStopHimAndTheCameraFollows() throws Exception {
        GameHarness.continueSavedGame(2, 24 * 16 + 8, 20 * 16 + 8, 2);
        FieldPlay.tap(GameHarness.UP, 1);
        FieldPlay.assertAt(2, 24, 20);
        FieldPlay.tap(GameHarness.LEFT, 2);
        FieldPlay.assertAt(2, 22, 20);
        assertEquals("the camera follows him", Player2.pixelX, MainCanvas.tileMap.cameraX);
        GameHarness.hold(GameHarness.DOWN, 40);
        FieldPlay.assertAt(2, 22, 28);
        // Thirty rows of 16 px make 480 px; the camera stops 160 px short of that bottom, at 320.
        assertEquals("the camera stops at the map's edge", 30 * 16 - 160, MainCanvas.tileMap.cameraY);
        // the mansion's inner wall (layer 1) at column 30
        FieldPlay.walk(GameHarness.RIGHT, 29);
        FieldPlay.tap(GameHarness.RIGHT, 1);
        FieldPlay.assertAt(2, 29, 28);
        assertEquals(9, MainCanvas.scene);
    }
}
