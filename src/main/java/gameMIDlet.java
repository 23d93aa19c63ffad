import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class gameMIDlet extends MIDlet {
    public static Display display;
    public static gameMIDlet instance;
    public static boolean exiting;
    protected void startApp() {}
    protected void pauseApp() {}
    protected void destroyApp(boolean unconditional) {}
    public static void exitIfRequested() {}
    public void openUrl() {}
}
