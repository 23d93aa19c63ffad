import static org.junit.Assert.*;

import org.junit.Test;

/** The rules of the text tables (TextBundle): a text, a number, an absent key. */
public class TextBundleTest {
    @Test
    public void textsNumbersAndAbsentKeys() {
        TextBundle table = new TextBundle("/textbundle_rules.txt");
        // UTF-8, the value as it stands up to the line end (a CR dropped), split at the first '='
        assertEquals("Café $ second line", table.lookup("name"));
        assertEquals("a=b", table.lookup("formula"));
        assertEquals(42, table.lookupInt("sum"));
        // comments, blank and broken lines hold no keys; absent keys give "" and 0
        assertEquals("", table.lookup("#hidden"));
        assertEquals("", table.lookup("not a line"));
        assertEquals("", table.lookup("absent"));
        assertEquals(0, table.lookupInt("absent"));
        // A text that is not a number also gives 0.
        assertEquals(0, table.lookupInt("name"));
    }

    @Test
    public void theGameTablesHoldTheFixedWidthTexts() {
        // slices the code cuts by fixed width (Item, SocketScreen, StatusScreen)
        TextBundle system = new TextBundle("/system.txt");
        String[] keys = {"sword", "axe", "hammer", "robe", "armor", "shoe", "boot", "word"};
        for (int i = 0; i < keys.length; i++)
            assertEquals(keys[i], 15, system.lookup(keys[i] + ".name").length());
        // These widths differ from the 15 above: 16 for stone, 18 for extra and item_Eff, 8 for
        // sys_Txt.
        assertEquals(16, system.lookup("stone.name").length());
        assertEquals(18, system.lookup("extra.name").length());
        assertEquals(18, system.lookup("statusRes.item_Eff").length());
        assertEquals(8, system.lookup("statusRes.sys_Txt").length());
    }
}
