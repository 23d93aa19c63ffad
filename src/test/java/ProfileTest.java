import static org.junit.Assert.*;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The profile list of the menu's second item: build, read and leave. */
public class ProfileTest {
    /** Opens the options of the slot under the cursor and picks the option at the given row. */
    static void option(int row) throws Exception {
        GameHarness.press(GameHarness.FIRE);
        assertEquals(1, SlotScene.profileMode);
        // Only down is pressed, so the cursor reaches the wanted row by moving down from where it
        // is.
        while (MenuTest.menu("optionCursor") != row)
            GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
    }

    /** Builds a profile in the slot under the cursor, typing the name into the name box. */
    static void build(String name, int command) throws Exception {
        option(0);
        // The name box is a TextBox shown in place of the canvas; it has up to 5 seconds to
        // appear.
        GameHarness.waitFor("the name box", () -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof TextBox, 5000);
        ((TextBox) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent()).setString(name);
        GameHarness.answer(command);
        GameHarness.waitFor("the canvas", () -> MainCanvas.instance.isShown(), 5000);
        // After the name box closes, the game must be running again, not on the pause panel.
        assertFalse("the canvas did not pause behind the name box", MainCanvas.paused);
        assertEquals(0, AppState.state);
    }

    @Test
    public void buildReadAndLeaveProfiles() throws Exception {
        GameHarness.toMenu();
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(2, SlotScene.screenState);
        build("Ann", Command.OK);
        // screenState 8 is the new-profile message; fire returns to the list (state 2).
        assertEquals("the new profile message", 8, SlotScene.screenState);
        assertEquals("Ann", SlotScene.profileNames[0]);
        assertEquals("a new hero is level 1", 1, SlotScene.profileLevels[0]);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(2, SlotScene.screenState);

        // Back on the name box leaves the second slot empty.
        GameHarness.press(GameHarness.DOWN);
        build("Bob", Command.BACK);
        assertNull(SlotScene.profileNames[1]);
        assertEquals(2, SlotScene.screenState);
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.FIRE);
        assertEquals("the options' own back closes them", 0, SlotScene.profileMode);
        build("Bob", Command.OK);
        assertEquals("Bob", SlotScene.profileNames[1]);
        // saveSlot counts from 1: the second slot is 2 and the first is 1.
        assertEquals(2, MainCanvas.saveSlot);
        GameHarness.press(GameHarness.FIRE);

        // Reading the first profile makes it the one the menu plays.
        GameHarness.press(GameHarness.UP);
        option(1);
        assertEquals(0, SlotScene.screenState);
        assertEquals("Ann", MainCanvas.playerName);
        assertEquals(1, MainCanvas.saveSlot);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(2, SlotScene.screenState);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals("the right soft key leaves the list", 0, SlotScene.screenState);
    }
}
