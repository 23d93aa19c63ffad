/*
 * With the hero at 1 life, loses the battle against the snake on map 15, turns down the revive
 * prompt, and checks that he stands one tile below West Town's healer.
 */
import static org.junit.Assert.*;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class FieldRespawnTest {
    @Test
    public void aLostBattleSendsHimToTheTownInFrontOfItsHealer() throws Exception {
        GameHarness.continueSavedGame(15, 24 * 16 + 8, 11 * 16 + 8, 10);
        Player2.life = 1;
        FieldPlay.tap(GameHarness.UP, 1);
        GameHarness.press(GameHarness.FIRE);
        assertEquals("the snake", -9, MessagePager.talkId);
        FieldPlay.talkThrough();
        GameHarness.waitForScene(6);
        // Fire keeps the battle going until a screen other than the canvas, the revive prompt, is
        // shown, for at most 120 presses.
        for (int i = 0; i < 120 && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == MainCanvas.instance; i++) {
            GameHarness.press(GameHarness.FIRE);
        }
        // the revive prompt: no
        GameHarness.answer(javax.microedition.lcdui.Command.CANCEL);
        GameHarness.waitForScene(9);
        // West Town's healer stands at (20, 18)
        FieldPlay.assertAt(11, 20, 19);
    }
}
