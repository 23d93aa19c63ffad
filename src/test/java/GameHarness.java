import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real gameMIDlet in MicroEmulator's headless host, in this JVM, and plays it through
 * the host's key events as a player would.
 */
public class GameHarness {
    /**
     * Key codes as the host delivers them for the phone's fire key, arrows and soft keys.
     */
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the MIDlet once per JVM and waits until the title scene runs. */
    public static void start() throws Exception {
        // The host starts only once per JVM, and later calls only wait for the canvas. The game's
        // statics carry over between tests.
        if (MainCanvas.instance == null) {
            // Record stores kept in memory start every JVM with no saves. The system class loader
            // makes the MIDlet's classes the same ones the tests read and write.
            final String[] args = {"--rms", "memory", "--appclassloader", "system", "gameMIDlet"};
            Thread host = new Thread() {
                public void run() {
                    Headless.main(args);
                }
            };
            // Daemon, so the host thread does not keep the JVM alive after the tests end.
            host.setDaemon(true);
            host.start();
        }
        waitFor("the game canvas", new Condition() {
            public boolean holds() {
                return MainCanvas.instance != null && MainCanvas.instance.isShown();
            }
        }, 20000);
    }

    /** From the start through the title to the main menu (scene 2). */
    public static void toMenu() throws Exception {
        start();
        waitForScene(0);
        press(FIRE);
        waitForScene(2);
    }

    /**
     * Writes a saved game to slot 1 with the program's own new-game and save code, then starts it
     * from the menu's first item as a player would: map 1 opens the world map, another map the
     * field. The hero stands at the given pixel position.
     */
    public static void continueSavedGame(int mapId, int pixelX, int pixelY, int storyProgress) throws Exception {
        toMenu();
        saveAndStart(mapId, pixelX, pixelY, storyProgress, new Item[0]);
    }

    /** From the menu: the same, with these items first in the bag. */
    public static void saveAndStart(int mapId, int pixelX, int pixelY, int storyProgress, Item[] bag) throws Exception {
        // The game state is reset the way a new game does, before the position and story are set
        // over it.
        MainCanvas.resetGame();
        MainCanvas.playerName = "Hero";
        Player2.resetPlayer();
        BattleScreen.initBattle();
        // A bag longer than the inventory array throws here.
        System.arraycopy(bag, 0, Player2.inventory, 0, bag.length);
        MainCanvas.tileMap.mapId = mapId;
        Player2.pixelX = pixelX;
        Player2.pixelY = pixelY;
        // storyProgress is a byte, so values above 127 wrap.
        MainCanvas.storyProgress = (byte) storyProgress;
        MainCanvas.saveGame(1);
        // The menu's first item loads this slot, so the fire below continues the save just
        // written.
        MainCanvas.saveSlot = 1;
        press(FIRE);
        waitForScene(mapId == 1 ? 8 : 9);
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits until the condition holds; fails the test after timeoutMillis. */
    public static void waitFor(String what, Condition condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        // Polls every 20 ms. A condition that already holds returns at once, even with a zero
        // timeout.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Waits until the scene is current and its transition has ended. */
    public static void waitForScene(final int scene) throws Exception {
        waitFor("scene " + scene, new Condition() {
            public boolean holds() {
                // The scene number alone would match while a transition still runs.
                return MainCanvas.scene == scene && LoadingScreen.state == 0;
            }
        }, 20000);
    }

    /** Presses and releases a key through the host, then lets two frames run. */
    public static void press(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        // The key stays down for 30 ms so the game can see the press before the release.
        Thread.sleep(30);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        frames(2);
    }

    /** Holds a key down for the given number of frames, then releases it. */
    public static void hold(int keyCode, int frameCount) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        frames(frameCount);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        frames(1);
    }

    /** Lets about n frames of the game loop (100 ms each) run. */
    public static void frames(int n) throws Exception {
        // Sleeps 110 ms per frame, a little over the loop's 100 ms, so each counted frame has had
        // time to run.
        Thread.sleep(110L * n);
    }

    /**
     * Answers the screen that covers the canvas (a prompt Form or a TextBox) with its command of
     * the given type (Command.OK, BACK, CANCEL), through the host as the phone's soft key would.
     */
    public static void answer(int commandType) throws Exception {
        final org.microemu.DisplayAccess host = MIDletBridge.getMIDletAccess().getDisplayAccess();
        waitFor("a screen over the canvas", new Condition() {
            public boolean holds() {
                // Any current displayable other than the canvas is taken as the screen to answer.
                return host.getCurrent() != MainCanvas.instance;
            }
        }, 5000);
        // Only the first command of the requested type is fired.
        for (Object ui : host.getCurrentUI().getCommandsUI()) {
            javax.microedition.lcdui.Command c = ((org.microemu.device.ui.CommandUI) ui).getCommand();
            if (c.getCommandType() == commandType) {
                // The command is dispatched through the host like a soft key, so the screen's own
                // listener handles it.
                host.commandAction(c, host.getCurrent());
                return;
            }
        }
        throw new AssertionError("no command of type " + commandType);
    }
}
