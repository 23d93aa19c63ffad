import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class AppState extends Form implements CommandListener {
    public static int state, mode, selected;
    public static boolean ready;
    public static boolean[] unlocked = new boolean[4];
    public static String[] items = new String[2];
    public static Command okCommand, backCommand, cancelCommand;
    public AppState() { super(""); }
    public void resetItems() {}
    public void build() {}
    public void commandAction(Command c, Displayable d) {}
}
