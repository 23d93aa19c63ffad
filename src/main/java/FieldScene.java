import javax.microedition.lcdui.Graphics;

public class FieldScene {
    public static int[] encounterPos = new int[2];
    public static MusicPlayer music;
    public static void init(int toMap, int fromScene, int fromMap, int exitColumn) {}
    public static void release() {}
    public static void paint(Graphics g) {}
    public static void update() {}
    public static void handleInput() {}
    public static void handleKeyRelease() {}
}
