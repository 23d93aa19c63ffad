import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: the logo canvas first, then the game canvas, whose constructor starts the game loop.
 */
public class gameMIDlet extends MIDlet {
    public static Display display;
    public static gameMIDlet instance;
    public static boolean exiting;

    public gameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after a pause. The game canvas then simply comes back instead of
        // everything being built twice.
        if (display != null) {
            display.setCurrent(MainCanvas.instance);
            return;
        }
        display = Display.getDisplay(this);
        final GameCanvas logo = new GameCanvas();
        display.setCurrent(logo);
        // The wait runs on its own thread so startApp returns while the logo plays.
        new Thread() {
            public void run() {
                try {
                    logo.logoThread.join();
                } catch (InterruptedException e) {
                }
                // An interrupted wait still goes on to the game.
                logo.releaseLogo();
                new MainCanvas();
                display.setCurrent(MainCanvas.instance);
            }
        }.start();
    }

    protected void pauseApp() {
        // A pause can come while the logo plays, before any game canvas exists.
        if (MainCanvas.instance != null)
            MainCanvas.instance.pause();
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Ends the MIDlet once the menu's exit item has asked for it. */
    public static void exitIfRequested() {
        if (exiting) {
            MainCanvas.gameThread = null;
            instance.destroyApp(true);
            instance.notifyDestroyed();
        }
    }

    /** Asks the phone to open the game's link, the MIDlet-URL property. */
    public void openUrl() {
        try {
            platformRequest(getAppProperty("MIDlet-URL"));
        } catch (ConnectionNotFoundException e) {
            System.out.println(e);
        }
    }
}
