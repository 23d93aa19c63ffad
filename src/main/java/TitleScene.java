import javax.microedition.lcdui.Graphics;

public class TitleScene {
    public static void init() {}
    public static void release() {}
    public static void paint(Graphics g) {}
    public static void update() {}
    public static void handleInput() {}
    public static void handleKeyRelease() {}
}
