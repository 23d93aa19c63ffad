import static org.junit.Assert.*;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Mode 2 of the purchase prompt, after a battle lost on map 3 (whose respawn town is map 2). The
 * tests run in name order: the paid one leaves the hero on map 3 for the next battle.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RevivePurchaseTest {
    @BeforeClass
    public static void toField() throws Exception {
        // Map 3 at pixel (88, 232), story progress 2.
        GameHarness.continueSavedGame(3, 88, 232, 2);
    }

    // the hero's tile when the battle began
    static int battleX, battleY;

    /**
     * A weak hero and pet with 1 life walk into a battle against enemies too strong to fall, and
     * fall themselves; fire on the lost panel.
     */
    static void loseABattle() throws Exception {
        // The attributes are lowered and the stats recalculated first; only then is life set to 1
        // for both hero and pet.
        Player2.strength = 0;
        Player2.agility = -100;
        Player2.recalcStats();
        Player2.life = 1;
        BattleScreen.life = 1;
        BattleTest.walk();
        for (Enemy enemy : BattleView.fighters)
            enemy.maxLife = enemy.life = 10000;
        // Recorded once the battle has begun, for the paid test's check that the hero wakes on
        // this tile.
        battleX = Player2.tileX;
        battleY = Player2.tileY;
        // Each round opens the battle menu; whenever it waits for an order (state 2), the first
        // order is given, until the battle ends.
        while (BattleView.battleState < 3) {
            BattleTest.toMenu();
            if (BattleView.battleState == 2) {
                BattleTest.order(0);
                GameHarness.press(GameHarness.FIRE);
            }
        }
        // both fighters are down and the lost panel shows
        assertEquals(6, BattleView.battleState);
        assertEquals(7, Player2.state);
        assertEquals(7, BattleScreen.state);
        GameHarness.press(GameHarness.FIRE);
        // Fire on the lost panel replaces the canvas with the purchase prompt.
        GameHarness.waitFor("the prompt", () -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == LoadingScreen.menu, 5000);
        assertEquals(2, AppState.mode);
        // In mode 2 the prompt's first line is the text of items[1].
        assertEquals(AppState.items[1], ((StringItem) LoadingScreen.menu.get(0)).getText());
    }

    static void assertBackOnTheCanvas() {
        assertTrue(MainCanvas.instance.isShown());
        assertEquals(0, AppState.state);
        assertFalse(MainCanvas.paused);
    }

    @Test
    public void paidWakesBothOnTheBattlesMapWithFullLifeAndMagic() throws Exception {
        // Reset in finally, so the unpaid test, which runs next, gets a refusal.
        OperatorBilling.answerPaid(true);
        try {
            loseABattle();
            GameHarness.answer(Command.OK);
        } finally {
            OperatorBilling.answerPaid(false);
        }
        GameHarness.waitForScene(9);
        assertBackOnTheCanvas();
        // Paid stays on the battle's map 3; unpaid goes on to the town, map 2.
        assertEquals(3, MainCanvas.tileMap.mapId);
        assertEquals(Player2.baseMaxLife + Player2.bonusHp, Player2.life);
        assertEquals(Player2.maxMagic + Player2.bonusMagic, Player2.magic);
        assertEquals(BattleScreen.maxLife, BattleScreen.life);
        assertEquals(BattleScreen.maxMagic, BattleScreen.magic);
        assertEquals("where the battle began", battleX, Player2.tileX);
        assertEquals(battleY, Player2.tileY);
    }

    @Test
    public void unpaidOkGoesOnToTheTown() throws Exception {
        loseABattle();
        GameHarness.answer(Command.OK);
        GameHarness.waitForScene(9);
        assertBackOnTheCanvas();
        assertEquals(2, MainCanvas.tileMap.mapId);
    }
}
