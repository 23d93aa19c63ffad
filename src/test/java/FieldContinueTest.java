import static org.junit.Assert.*;
import org.junit.Test;

public class FieldContinueTest {
    @Test
    public void aGameSavedOnTheWorldMapOrOnAFieldMapGoesOnWhereItWasSaved() throws Exception {
        GameHarness.continueSavedGame(1, 20 * 16 + 8, 8 * 16 + 8, 2);
        // Scene 8 is the world map and scene 9 the field.
        assertEquals("the world map", 8, MainCanvas.scene);
        FieldPlay.assertAt(1, 20, 8);
        // back to the menu through the status screen: system menu, save and quit
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.waitForScene(7);
        GameHarness.press(GameHarness.LEFT_SOFT);
        // Two downs reach the third row of the system menu.
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForScene(2);
        // the same profile, saved on field map 12
        MainCanvas.tileMap.mapId = 12;
        Player2.pixelX = 5 * 16 + 8;
        Player2.pixelY = 7 * 16 + 8;
        // This writes slot 1 directly, so fire on the menu's first item loads the field map 12
        // save.
        MainCanvas.saveGame(1);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForScene(9);
        // 5 * 16 + 8 and 7 * 16 + 8 are the centres of tile (5, 7).
        FieldPlay.assertAt(12, 5, 7);
    }
}
