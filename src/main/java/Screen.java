/**
 * The logical screen and the text cell, shared by every scene. MainCanvas sets the screen size
 * to 240x320; the cell is the size of one character of the game's font.
 */
public class Screen {
    public static int screenWidth;
    public static int screenHeight;
    /**
     * These run when Screen is first used, so MainCanvas.font must exist by then.
     */
    public static int cellWidth = MainCanvas.font.charWidth('W');
    public static int cellHeight = MainCanvas.font.getHeight();
    // The map-name banner starts this far above the screen and slides in.
    public static int bannerHeight = cellHeight;
    // Draw through MainCanvas.cachedImage instead of straight to the screen.
    public static boolean useBackdrop;
}
