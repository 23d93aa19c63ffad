import static org.junit.Assert.*;

import org.junit.Test;

/** The smith's gem screen (SocketScreen): set a gem's or word's effect into a piece of equipment. */
public class SocketTest {
    static int state() throws Exception {
        return StatusPlay.get(SocketScreen.class, "state");
    }

    /** Presses down or up until the screen's own selection field holds the value. */
    static void pick(String field, int value) throws Exception {
        // The field is read again after each press, and the press moves toward the value from
        // either side.
        while (StatusPlay.get(SocketScreen.class, field) != value)
            GameHarness.press(StatusPlay.get(SocketScreen.class, field) < value ? GameHarness.DOWN : GameHarness.UP);
    }

    /**
     * On map 11, below the smith (TileMap.npcSpawns), with these items ({kind, level, extra}) in
     * the bag: face him and talk until his screen opens.
     */
    static void talkToTheSmith(int[][] bag) throws Exception {
        // Scene 9 is the field; after an earlier test's end() the hero is already on map 11. The
        // pixels 37 * 16 + 8 = 600 and 7 * 16 + 8 = 120 are the centre of tile (37, 7).
        if (MainCanvas.scene != 9)
            GameHarness.continueSavedGame(11, 37 * 16 + 8, 7 * 16 + 8, 10);
        // Bag items are written from slot 0 on, over whatever was there.
        for (int i = 0; i < bag.length; i++)
            Player2.inventory[i] = StatusPlay.item(bag[i][0], bag[i][1], bag[i][2]);
        GameHarness.press(GameHarness.UP);
        // Up turns the hero to face the smith; up to 20 fires step through his talk until scene 10
        // opens.
        for (int i = 0; i < 20 && MainCanvas.scene != 10; i++)
            GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForScene(10);
        assertEquals(0, state());
        // The screen is drawn so that any error in its drawing fails the test.
        StatusPlay.drawSocket();
    }

    /** Done: "end" leaves for the field. */
    static void end() throws Exception {
        GameHarness.press(GameHarness.FIRE);
        assertEquals(5, state());
        StatusPlay.drawSocket();
        pick("buttonIndex", 1);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForScene(9);
        assertEquals(11, MainCanvas.tileMap.mapId);
    }

    /**
     * Picks the source and the target by bag index (the list holds the 3 worn items first, so -3
     * is the weapon worn), then waits for the merge.
     */
    static void set(int source, int target, int prompt) throws Exception {
        // List entry = 3 + bag index: bag 0 is entry 3, and -3 is entry 0, the worn weapon.
        pick("selectedIndex", 3 + source);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(1, state());
        pick("selectedIndex2", 3 + target);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(prompt, state());
        StatusPlay.drawSocket();
        // Prompt 6 asks nothing; 2 (overwrite) and 3 (adjust) each need row 0 chosen from their
        // own detail field.
        if (prompt != 6) {
            pick(prompt == 2 ? "detailIndex2" : "detailIndex", 0);
            GameHarness.press(GameHarness.FIRE);
        }
        // the select key brings both icons to the middle at once
        GameHarness.press(GameHarness.FIRE);
        // holds() cannot throw a checked exception, so the reflection error is rethrown unchecked.
        GameHarness.waitFor("the merge", new GameHarness.Condition() {
            public boolean holds() {
                try {
                    return state() == 4;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 5000);
        StatusPlay.drawSocket();
        // After the merge, the source slot is empty (kind 0).
        assertEquals(0, Player2.inventory[source].kind);
    }

    @Test
    public void setAGemIntoEquipmentThenEnd() throws Exception {
        // a ruby (attack) in the bag, a sword worn
        talkToTheSmith(new int[][]{{8, 4, 0}});
        // The sword is worn and applyEquipment runs first, so attackBonus already holds its share
        // before the gem is set.
        Item ruby = Player2.inventory[0], sword = StatusPlay.item(1, 4, 0);
        Player2.equipped[0] = sword;
        Player2.applyEquipment();
        int attackBonus = Player2.attackBonus;
        // stats[5] holds the attack effect, which the sword does not yet have.
        assertEquals(0, sword.stats[5]);
        set(0, -3, 6);
        assertTrue(ruby.stats[5] > 0);
        assertEquals(ruby.stats[5], sword.stats[5]);
        assertEquals(attackBonus + ruby.stats[5], Player2.attackBonus);
        end();
    }

    @Test
    public void anEffectAlreadyOnTheItemConflicts() throws Exception {
        // three rubies; swords with attack as their own extra, with defense set by an earlier
        // gem, and with defense as their own extra
        talkToTheSmith(new int[][]{{8, 4, 0}, {8, 4, 0}, {8, 4, 0}, {1, 13, 1}, {1, 4, 0}, {1, 4, 2}});
        // Defense (stats[6]) of 20 stands for a value an earlier gem set.
        Player2.inventory[4].stats[6] = 20;
        Item[] ruby = {Player2.inventory[0], Player2.inventory[1], Player2.inventory[2]};
        Item[] target = {Player2.inventory[3], Player2.inventory[4], Player2.inventory[5]};
        // This sword's own extra is defense; the value is kept to check that it stays.
        int defense = target[2].stats[6];

        // the same effect: the overwrite prompt, then the gem's value replaces the old one
        set(0, 3, 2);
        assertEquals(ruby[0].stats[5], target[0].stats[5]);
        GameHarness.press(GameHarness.FIRE);
        // Button 0 accepts the prompt.
        pick("buttonIndex", 0);
        GameHarness.press(GameHarness.FIRE);
        // State 0 returns the screen to the source list for the next set.
        assertEquals(0, state());

        // another gem's effect of the same family: the adjust prompt, and that effect goes
        set(1, 4, 3);
        assertEquals(ruby[1].stats[5], target[1].stats[5]);
        assertEquals(0, target[1].stats[6]);
        GameHarness.press(GameHarness.FIRE);
        pick("buttonIndex", 0);
        GameHarness.press(GameHarness.FIRE);

        // the item's own extra is no conflict: no prompt, and it stays
        set(2, 5, 6);
        assertEquals(ruby[2].stats[5], target[2].stats[5]);
        assertEquals(defense, target[2].stats[6]);
        end();
    }
}
