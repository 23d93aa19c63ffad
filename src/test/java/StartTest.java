/*
 * Drives the game from launch through the title in the emulator: the game is started, its
 * displayed screen is polled until the expected canvas or scene appears, and keys are sent through
 * GameHarness. Later tests rely on GameHarness.start and the scene left by earlier ones.
 */
import static org.junit.Assert.*;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The tests run in name order, from the title on: start, pause, then on to the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @Test
    public void startsWithTheLogoThenTheTitle() throws Exception {
        // The start runs on its own thread so this test can poll for the logo while startup is
        // still under way; a Runnable cannot throw checked exceptions, so they are rethrown
        // unchecked.
        Thread starting = new Thread(() -> {
            try {
                GameHarness.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        starting.start();
        GameHarness.waitFor("the logo", () -> {
            // Early in startup the MIDlet access or its display may not exist yet, so both are
            // null-checked before reading the current screen.
            org.microemu.MIDletAccess midlet = MIDletBridge.getMIDletAccess();
            return midlet != null && midlet.getDisplayAccess() != null && midlet.getDisplayAccess().getCurrent() instanceof GameCanvas;
        }, 10000);
        // Joining makes sure the start has finished before scene 0 is asserted.
        starting.join();
        assertEquals(0, MainCanvas.scene);
    }

    /** Another screen (a call, say) hides the canvas: the pause panel shows until fire. */
    @Test
    public void thenHidingPausesAndFireResumes() throws Exception {
        GameHarness.start();
        DisplayAccess host = MIDletBridge.getMIDletAccess().getDisplayAccess();
        host.setCurrent(new Form("Call"));
        GameHarness.waitFor("the pause", () -> MainCanvas.paused, 5000);
        host.setCurrent(MainCanvas.instance);
        GameHarness.waitFor("the canvas", () -> MainCanvas.instance.isShown(), 5000);
        GameHarness.press(GameHarness.LEFT);
        assertTrue("other keys do not resume", MainCanvas.paused);
        // The pause panel's inside is filled light grey in the middle of the screen.
        Image screen = Image.createImage(240, 320);
        host.paint(screen.getGraphics());
        int[] pixel = new int[1];
        // One pixel at (93, 170) is read from the 240x320 snapshot; the mask drops the alpha byte
        // so only RGB is compared.
        screen.getRGB(pixel, 0, 1, 93, 170, 1, 1);
        assertEquals(0xcbcbcb, pixel[0] & 0xffffff);
        GameHarness.press(GameHarness.FIRE);
        assertFalse(MainCanvas.paused);
        // Resuming must not have ended the game loop.
        assertTrue(MainCanvas.gameThread.isAlive());
        assertEquals("fire only resumed", 0, MainCanvas.scene);
    }

    @Test
    public void titleOpensTheMenuOnAnyKey() throws Exception {
        GameHarness.start();
        GameHarness.waitForScene(0);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.waitForScene(2);
    }
}
