import static org.junit.Assert.*;
import javax.microedition.lcdui.Command;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Mode 1 of the purchase prompt: the locked chapter behind the world map's portal to map 7. The
 * tests run in name order, the paid one going on from where the unpaid one left the hero.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterPurchaseTest {
    /** From the tile below the portal (12,11), the hero walks up onto it: the prompt shows. */
    static void walkOntoThePortal() throws Exception {
        // Holding UP from the tile below walks him onto the portal, which opens the prompt in
        // place of the canvas.
        GameHarness.hold(GameHarness.UP, 3);
        GameHarness.waitFor("the prompt", () -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == LoadingScreen.menu, 5000);
        assertEquals(1, AppState.mode);
        // The prompt's first item carries the text of items[0], the entry for this chapter.
        assertEquals(AppState.items[0], ((javax.microedition.lcdui.StringItem) LoadingScreen.menu.get(0)).getText());
    }

    static void assertStillLocked() throws Exception {
        GameHarness.waitForScene(8);
        assertTrue(MainCanvas.instance.isShown());
        assertEquals(0, AppState.state);
        assertFalse(MainCanvas.paused);
        assertEquals("on the world map beside the portal", 1, MainCanvas.tileMap.mapId);
        // He is put back on (12, 12), below the portal and not on it, so the prompt does not
        // reopen on its own.
        assertEquals(12, Player2.tileX);
        assertEquals(12, Player2.tileY);
        assertFalse(AppState.unlocked[0]);
        // A few frames later the scene must still be 8, with no new prompt covering the canvas.
        GameHarness.frames(3);
        assertEquals("no second prompt", 8, MainCanvas.scene);
    }

    @Test
    public void okOrBackWithoutPaymentKeepsItLocked() throws Exception {
        // 12 * 16 + 8 = 200 is the centre of tile 12 on both axes, the tile below the portal.
        GameHarness.continueSavedGame(1, 12 * 16 + 8, 12 * 16 + 8, 2);
        walkOntoThePortal();
        // OK without a payment must leave the chapter locked, just as BACK does.
        GameHarness.answer(Command.OK);
        assertStillLocked();
        walkOntoThePortal();
        GameHarness.answer(Command.BACK);
        assertStillLocked();
    }

    @Test
    public void paidEntersTheChapterAndKeepsIt() throws Exception {
        // No new game starts here: this test needs the unpaid test to have run first and left him
        // beside the portal.
        OperatorBilling.answerPaid(true);
        walkOntoThePortal();
        GameHarness.answer(Command.OK);
        GameHarness.waitForScene(9);
        assertEquals(7, MainCanvas.tileMap.mapId);
        assertEquals(0, AppState.state);
        // The purchase is kept: read back from its record, as every transition does.
        AppState.unlocked[0] = false;
        LoadingScreen.menu.resetItems();
        assertTrue(AppState.unlocked[0]);
    }
}
