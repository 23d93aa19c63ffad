import static org.junit.Assert.*;

/** Steps a player takes on the world map and the field, shared by the field tests. */
public class FieldPlay {
    static boolean onCentre() {
        // A tile is 16 px, and on a centre both coordinates sit at 8 within their tile, e.g. 200 =
        // 12 * 16 + 8.
        return Player2.pixelX % 16 == 8 && Player2.pixelY % 16 == 8;
    }

    /** Taps an arrow n times; each tap walks one tile, or turns him where he is blocked. */
    static void tap(int key, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            GameHarness.press(key);
            // Leaving scenes 8 and 9 also ends the wait, since a step onto an exit or into a
            // battle never reaches a centre there.
            GameHarness.waitFor("a tile centre", () -> MainCanvas.scene != 8 && MainCanvas.scene != 9 || onCentre(), 3000);
        }
    }

    /** Holds an arrow and lets go in the step that ends on the given column (LEFT, RIGHT) or row. */
    static void walk(int key, int target) throws Exception {
        final boolean across = key == GameHarness.LEFT || key == GameHarness.RIGHT;
        // Half a tile toward the walk direction: stepping right at pixel 280 gives (280 + 8) / 16
        // = 18, the tile that step ends on.
        final int d = key == GameHarness.LEFT || key == GameHarness.UP ? -8 : 8;
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        try {
            // The hero must be off-centre, that is mid-step, so the key is let go during the step
            // that ends on target.
            GameHarness.waitFor("the step onto " + target, () -> !onCentre() && ((across ? Player2.pixelX : Player2.pixelY) + d) / 16 == target, 10000);
        } finally {
            // The key is released even on a timeout, so a held key cannot keep walking him into
            // later checks.
            org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        }
        GameHarness.waitFor("a tile centre", () -> onCentre(), 3000);
        // One extra frame lets the step settle before the caller looks at his tile.
        GameHarness.frames(1);
    }

    /** Fire until the talk panel has closed. */
    static void talkThrough() throws Exception {
        // At most 30 presses, so a talk that never ends fails the check below.
        for (int i = 0; i < 30 && MessagePager.talkId != 0; i++) {
            GameHarness.press(GameHarness.FIRE);
        }
        assertEquals("the talk ended", 0, MessagePager.talkId);
    }

    static void assertAt(int map, int x, int y) {
        assertEquals("map", map, MainCanvas.tileMap.mapId);
        assertEquals("tile x", x, Player2.tileX);
        assertEquals("tile y", y, Player2.tileY);
    }
}
