import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/**
 * Test helper for the status and gem screens: opens them as a player would and walks the status
 * cursor onto a hot spot with the arrow keys.
 */
public class StatusPlay {
    /**
     * Like GameHarness.continueSavedGame, with items made by the program's own Item code put into
     * the bag before the save: each entry is {kind, level, extra choice} (Item.initItem).
     */
    public static void continueWithBag(int mapId, int pixelX, int pixelY, int storyProgress, int[][] bag) throws Exception {
        GameHarness.toMenu();
        Item[] items = new Item[bag.length];
        for (int i = 0; i < bag.length; i++)
            items[i] = item(bag[i][0], bag[i][1], bag[i][2]);
        GameHarness.saveAndStart(mapId, pixelX, pixelY, storyProgress, items);
    }

    static Item item(int kind, int level, int extraChoice) {
        Item item = new Item();
        // The kind is cast to a byte; values outside -128..127 wrap.
        item.initItem((byte) kind, level, extraChoice);
        return item;
    }

    /** From the field, the left soft key opens the status screen. */
    public static void openStatus() throws Exception {
        GameHarness.press(GameHarness.LEFT_SOFT);
        GameHarness.waitForScene(7);
    }

    /** The value of a private static int (or boolean, as 0/1) of StatusScreen: its own state. */
    public static int get(String name) throws Exception {
        return get(StatusScreen.class, name);
    }

    public static int get(Class screen, String name) throws Exception {
        Field field = screen.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        // A boolean reads as 1 or 0; any other field must be a Number, or the cast throws.
        return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Number) value).intValue();
    }

    /** Holds arrow keys, one 4-pixel cursor step at a time, until the hot spot is selected. */
    public static void moveCursorTo(int index) throws Exception {
        HotSpot spot = StatusScreen.entries[index];
        // the hot spot on screen, as StatusScreen.updateCursor places it
        int left = Screen.screenWidth / 2 - 56 + spot.x - 3;
        int top = Screen.screenHeight / 2 - 72 + spot.y;
        while (get("selectedIndex") != index) {
            int x = get("cursorX"), y = get("cursorY");
            // The cursor is lined up in x before y. Key 0 means it is already inside the hot spot.
            int key = x <= left ? GameHarness.RIGHT : x >= left + spot.width ? GameHarness.LEFT
                    : y <= top ? GameHarness.DOWN : y >= top + spot.height ? GameHarness.UP : 0;
            if (key == 0) {
                // The cursor is inside but not yet selected: wait a frame for the game to update
                // the selection.
                GameHarness.frames(1);
                continue;
            }
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            // The key is held for up to 60 * 5 ms = 300 ms, until the cursor moves one step.
            for (int t = 0; t < 60 && get("cursorX") == x && get("cursorY") == y; t++)
                Thread.sleep(5);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
            // A key that moves nothing would otherwise loop forever.
            if (get("cursorX") == x && get("cursorY") == y)
                throw new AssertionError("the cursor does not move toward hot spot " + index);
        }
        // One frame after the selection lets the game settle before the next press.
        GameHarness.frames(1);
    }

    /**
     * Draws the status screen as it stands; any error in its drawing fails the test (the game's
     * own paint only prints it).
     */
    public static void drawStatus() {
        StatusScreen.draw(Image.createImage(Screen.screenWidth, Screen.screenHeight).getGraphics());
    }

    public static void drawSocket() {
        SocketScreen.paint(Image.createImage(Screen.screenWidth, Screen.screenHeight).getGraphics());
    }
}
