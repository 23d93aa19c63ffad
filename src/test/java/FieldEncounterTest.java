/*
 * Walks through the mansion on map 2, where no battle may start, over the world map to the palace
 * gate on map 3, then paces there until a battle (scene 6) begins.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class FieldEncounterTest {
    @Test
    public void walkingWhereEnemiesLiveStartsABattleButNotInTown() throws Exception {
        GameHarness.continueSavedGame(2, 20 * 16 + 8, 24 * 16 + 8, 2);
        FieldPlay.walk(GameHarness.LEFT, 5);
        FieldPlay.walk(GameHarness.RIGHT, 20);
        assertEquals("no battle in the mansion", 9, MainCanvas.scene);
        GameHarness.hold(GameHarness.DOWN, 20);
        GameHarness.waitForScene(8);
        FieldPlay.tap(GameHarness.LEFT, 3);
        FieldPlay.tap(GameHarness.DOWN, 3);
        GameHarness.waitForScene(9);
        assertEquals("the palace gate", 3, MainCanvas.tileMap.mapId);
        // to and fro along row 27, clear of its exits
        FieldPlay.tap(GameHarness.UP, 1);
        long end = System.currentTimeMillis() + 60000;
        // LEFT + RIGHT - key swaps LEFT and RIGHT on each pass, and the one-minute limit stops the
        // pacing so the scene wait reports the failure.
        for (int key = GameHarness.LEFT; MainCanvas.scene == 9 && System.currentTimeMillis() < end; key = GameHarness.LEFT + GameHarness.RIGHT - key) {
            GameHarness.hold(key, 12);
        }
        GameHarness.waitForScene(6);
    }
}
