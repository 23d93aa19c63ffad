import javax.microedition.lcdui.Graphics;

public class MenuScene {
    public static void init(int fromScene) {}
    public static void release() {}
    public static void paint(Graphics g) {}
    public static void update() {}
    public static void handleInput() {}
    public static void handleKeyRelease() {}
}
