/*
 * Checks that firing the main menu's last item ends the MIDlet and then its game loop.
 */
import static org.junit.Assert.*;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitItemEndsTheMidlet() throws Exception {
        GameHarness.toMenu();
        // Six DOWN presses move the cursor from item 1 to item 7, the last item.
        for (int item = 1; item < 7; item++)
            GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the end of the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != gameMIDlet.instance, 10000);
        assertTrue(gameMIDlet.exiting);
        GameHarness.frames(2);
        assertNull("the game loop ended", MainCanvas.gameThread);
    }
}
