/*
 * Plays the main menu with keys and checks its cursor, help pages, about text, sound setting and
 * link item, reading the menu scene's private fields by reflection. The game reaches the menu once
 * for the class; each test ends with the menu back on its list.
 */
import static org.junit.Assert.*;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The main menu's items, each played from the menu with the keys. */
public class MenuTest {
    @BeforeClass
    public static void toMenu() throws Exception {
        GameHarness.toMenu();
    }

    /** A private int of the menu scene. */
    static int menu(String name) throws Exception {
        Field field = SlotScene.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }

    /** Moves the cursor to the item and fires it. */
    static void choose(int item) throws Exception {
        moveTo(item);
        GameHarness.press(GameHarness.FIRE);
    }

    /**
     * One press at a time, reading selectedItem after each, so it ends on the item from any
     * starting row.
     */
    static void moveTo(int item) throws Exception {
        while (menu("selectedItem") > item)
            GameHarness.press(GameHarness.UP);
        while (menu("selectedItem") < item)
            GameHarness.press(GameHarness.DOWN);
    }

    @Test
    public void upAndDownMoveOverTheSevenItems() throws Exception {
        // UP on item 1 keeps it on 1; DOWN is pressed seven times from 1, and only the last press,
        // item 8, is held at 7 by min(item, 7).
        moveTo(1);
        GameHarness.press(GameHarness.UP);
        assertEquals(1, menu("selectedItem"));
        for (int item = 2; item <= 8; item++) {
            GameHarness.press(GameHarness.DOWN);
            assertEquals(Math.min(item, 7), menu("selectedItem"));
        }
        GameHarness.press(GameHarness.UP);
        assertEquals(6, menu("selectedItem"));
        assertEquals("no item was opened", 0, SlotScene.screenState);
    }

    @Test
    public void helpTurnsPagesScrollsAndGoesBack() throws Exception {
        choose(3);
        assertEquals(3, SlotScene.screenState);
        GameHarness.press(GameHarness.LEFT);
        assertEquals("no page before the first", 0, menu("helpPage"));
        // helpScroll is 24 at a page's top and falls while scrolling down; holding UP for 20
        // frames brings it back to 24 and no higher.
        GameHarness.hold(GameHarness.DOWN, 4);
        assertTrue("the long first page scrolls", menu("helpScroll") < 24);
        GameHarness.hold(GameHarness.UP, 20);
        assertEquals("back at its top and no further", 24, menu("helpScroll"));
        // Three RIGHT presses from page 0 stop at the last page, 2: expected 1, 2, 2.
        for (int page = 1; page <= 3; page++) {
            GameHarness.press(GameHarness.RIGHT);
            assertEquals(Math.min(page, 2), menu("helpPage"));
        }
        GameHarness.hold(GameHarness.DOWN, 4);
        assertEquals("a short page does not scroll", 24, menu("helpScroll"));
        GameHarness.press(GameHarness.LEFT);
        assertEquals(1, menu("helpPage"));
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(0, SlotScene.screenState);
    }

    @Test
    public void aboutScrollsAndGoesBack() throws Exception {
        choose(6);
        assertEquals(6, SlotScene.screenState);
        // aboutOffset works like helpScroll: 24 at the top, lower once scrolled.
        GameHarness.hold(GameHarness.DOWN, 4);
        assertTrue(menu("aboutOffset") < 24);
        GameHarness.hold(GameHarness.UP, 20);
        assertEquals(24, menu("aboutOffset"));
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(0, SlotScene.screenState);
    }

    /** Left turns the music on, right off; fire keeps the choice in the system record. */
    @Test
    public void soundChoiceIsKeptAfterARestart() throws Exception {
        choose(5);
        assertEquals(5, SlotScene.screenState);
        GameHarness.press(GameHarness.RIGHT);
        assertFalse(MainCanvas.musicEnabled);
        GameHarness.press(GameHarness.LEFT);
        assertTrue(MainCanvas.musicEnabled);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(0, SlotScene.screenState);
        // A new start reads the choice back, as the menu's load does.
        MainCanvas.musicEnabled = true;
        MainCanvas.loadSystem();
        assertFalse(MainCanvas.musicEnabled);
    }

    /** Item 4 asks the phone to open the link of the game's descriptor (MIDlet-URL). */
    @Test
    public void moreGamesAsksThePhoneToOpenTheLink() throws Exception {
        // The real emulator is kept so the proxy can pass every call on to it and the finally
        // block can restore it even if choose fails.
        final MicroEmulator phone = MIDletBridge.getMicroEmulator();
        final String[] asked = new String[1];
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    // The MIDlet-URL property gets a fixed local link, and platformRequest's
                    // argument is recorded before that call also goes to the real emulator.
                    if (method.getName().equals("getAppProperty") && "MIDlet-URL".equals(args[0]))
                        return "http://localhost/games";
                    if (method.getName().equals("platformRequest"))
                        asked[0] = (String) args[0];
                    return method.invoke(phone, args);
                }));
        try {
            choose(4);
            GameHarness.frames(2);
        } finally {
            MIDletBridge.setMicroEmulator(phone);
        }
        assertEquals("http://localhost/games", asked[0]);
        assertEquals(0, SlotScene.screenState);
    }
}
