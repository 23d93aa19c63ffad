import javax.microedition.lcdui.Graphics;

/**
 * Scene 5, the story scene: a new game's prologue and, after the final boss, the ending, both
 * played as a talk (MessagePager) over the town map with the linear camera of scene 5.
 */
public class MenuScene {
    // the town of a new game, and where the hero stands in both scenes: below the minister
    private static final int START_MAP = 2;
    private static boolean ending;

    public static void init(int fromScene) {
        // Arriving from scene 6, the final battle, means this is the ending.
        ending = fromScene == 6;
        // the menu track plays on from the menu; after the battle it starts again
        if (ending && MainCanvas.musicEnabled) {
            SlotScene.bgm = new MusicPlayer("/menu_BGM.mid", "audio/midi", true, false);
            SlotScene.bgm.start();
        }
        // tile (24, 20); the camera starts above the minister and pans 8 px a tick, so every
        // target (speakers and hero) lies on the 8 px grid
        MainCanvas.tileMap.loadMap(START_MAP, Screen.screenWidth, Screen.screenHeight, 392, 240, 8);
        // Tile centres in pixels: 24 * 16 + 8 = 392 and 20 * 16 + 8 = 328.
        Player2.pixelX = 24 * 16 + 8;
        Player2.pixelY = 20 * 16 + 8;
        Player2.tileX = 24;
        Player2.tileY = 20;
        Player2.moveMode = 0;
        // Talk 1 is odd, so it also sets storyProgress to 1. Talk 14 leaves storyProgress as it
        // is.
        MessagePager.start(ending ? 14 : 1);
    }

    public static void release() {
        MainCanvas.tileMap.clear();
        // the menu starts its own track
        if (LoadingScreen.targetType == 2 && SlotScene.bgm != null) {
            SlotScene.bgm.close();
            SlotScene.bgm = null;
        }
    }

    public static void paint(Graphics g) {
        EventScene.drawMap(g);
        MessagePager.draw(g);
    }

    public static void update() {
        MainCanvas.tileMap.update();
        MessagePager.update();
        // Loads a page that handleInput flagged, after this tick's update.
        MessagePager.advancePage();
        if (MessagePager.talkId == 0) {
            if (ending) {
                // The ending goes back to the menu (target 2). The prologue goes on to the field
                // (scene 9) on START_MAP.
                LoadingScreen.openMenu(5, 0, 2, 0);
            } else {
                LoadingScreen.openMenu(5, 0, 9, START_MAP);
            }
        }
    }

    public static void handleInput() {
        MessagePager.handleKey();
    }

    public static void handleKeyRelease() {
    }
}
