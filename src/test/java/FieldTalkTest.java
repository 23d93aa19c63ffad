/*
 * With the hero, his magic and the pet at or near nothing, talks to East Town's healer to check
 * the full restore, then walks to the smith and checks that his talk ends on the gem screen (scene
 * 10).
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class FieldTalkTest {
    @Test
    public void fireFacingSomeoneTalksTheHealerHealsAndTheSmithOpensTheGemScreen() throws Exception {
        GameHarness.continueSavedGame(16, 28 * 16 + 8, 5 * 16 + 8, 14);
        Player2.life = 1;
        Player2.magic = 0;
        BattleScreen.life = 1;
        FieldPlay.tap(GameHarness.UP, 1);
        GameHarness.press(GameHarness.FIRE);
        assertEquals("the healer of East Town talks", -7, MessagePager.talkId);
        // while he talks the arrows turn the pages and do not walk
        GameHarness.press(GameHarness.LEFT);
        FieldPlay.assertAt(16, 28, 5);
        FieldPlay.talkThrough();
        // The hero's life is restored to base plus bonus, his magic to maximum plus bonus, and the
        // pet's life to its own maximum.
        assertEquals(Player2.baseMaxLife + Player2.bonusHp, Player2.life);
        assertEquals(Player2.maxMagic + Player2.bonusMagic, Player2.magic);
        assertEquals(BattleScreen.maxLife, BattleScreen.life);
        assertTrue(Player2.life > 1);
        // the smith stands at (15, 18)
        FieldPlay.walk(GameHarness.DOWN, 18);
        FieldPlay.walk(GameHarness.LEFT, 16);
        FieldPlay.tap(GameHarness.LEFT, 1);
        FieldPlay.assertAt(16, 16, 18);
        GameHarness.press(GameHarness.FIRE);
        assertEquals("the smith talks", -6, MessagePager.talkId);
        FieldPlay.talkThrough();
        GameHarness.waitForScene(10);
    }
}
