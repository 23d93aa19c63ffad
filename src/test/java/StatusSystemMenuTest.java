import static org.junit.Assert.*;

import org.junit.Test;

/** The status screen's system menu (left soft key): return, sound on/off, save and quit. */
public class StatusSystemMenuTest {
    /** Opens the system menu and picks its entry 0 (return), 1 (sound) or 2 (save). */
    static void choose(int entry) throws Exception {
        // The soft key is pressed only when the menu is not already open, so two choose calls in a
        // row use the same open menu.
        if (StatusScreen.screenState != 1)
            GameHarness.press(GameHarness.LEFT_SOFT);
        assertEquals(1, StatusScreen.screenState);
        StatusPlay.drawStatus();
        // DOWN is pressed until menuIndex reaches the entry, so entry must be 0, 1 or 2.
        while (StatusPlay.get("menuIndex") != entry)
            GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
    }

    @Test
    public void returnSoundAndSaveAndQuit() throws Exception {
        // The pixel position 88 (5 * 16 + 8) is checked again after return and after the reload.
        GameHarness.continueSavedGame(2, 5 * 16 + 8, 5 * 16 + 8, 1);
        StatusPlay.openStatus();
        choose(0);
        GameHarness.waitForScene(9);
        assertEquals(2, MainCanvas.tileMap.mapId);
        assertEquals(5 * 16 + 8, Player2.pixelX);

        // sound: toggled, and the choice is kept in the system record
        StatusPlay.openStatus();
        boolean music = MainCanvas.musicEnabled;
        choose(1);
        assertEquals(!music, MainCanvas.musicEnabled);
        // The value in memory is put back so that loadSystem can only show the toggle if it was
        // stored.
        MainCanvas.musicEnabled = music;
        MainCanvas.loadSystem();
        assertEquals(!music, MainCanvas.musicEnabled);
        choose(1);
        assertEquals(music, MainCanvas.musicEnabled);
        GameHarness.press(GameHarness.RIGHT_SOFT);

        // save and quit: a point spent before is in the game the menu loads again
        Player2.unspentPoints = 1;
        StatusPlay.moveCursorTo(7);
        GameHarness.press(GameHarness.FIRE);
        int strength = Player2.strength;
        // the field's track plays on under the status screen (the test host has no sound line)
        MusicPlayer field = MusicPlayer.instance;
        assertTrue(MainCanvas.musicEnabled && field == FieldScene.music);
        // Set here so the assertFalse below shows that save and quit stops the track.
        field.playing = true;
        choose(2);
        GameHarness.waitForScene(2);
        assertFalse(field.playing);
        // Cleared so that only the reload can bring the saved strength back.
        Player2.strength = 0;
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForScene(9);
        assertEquals(strength, Player2.strength);
        assertEquals(0, Player2.unspentPoints);
        assertEquals(5 * 16 + 8, Player2.pixelX);
    }
}
