import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene 0, the title: the title image over black and a blinking prompt. Any key opens the main
 * menu (scene 2).
 */
public class TitleScene {
    private static Image titleImage;
    private static int frame;

    /**
     * Runs from MainCanvas's constructor, before the Screen sizes are set. The system texts are
     * loaded here as LoadingScreen.loadResources does, since the pause panel reads them.
     */
    public static void init() {
        // A table that is already loaded is kept, so running init again does not read the file
        // twice.
        if (MainCanvas.textBundle == null) {
            MainCanvas.textBundle = new TextBundle("/system.txt");
        }
        titleImage = ImageLoader.loadImage("/title.png");
        frame = 0;
    }

    /** LoadingScreen unloads scene 0 through this. */
    public static void release() {
        titleImage = null;
    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        if (titleImage != null) {
            // Anchor 3 is HCENTER | VCENTER: the image is centred on the point a third of the way
            // down.
            g.drawImage(titleImage, Screen.screenWidth / 2, Screen.screenHeight / 3, 3);
        }
        // The prompt shows for 5 frames out of 10, half a second each way.
        if (frame % 10 < 5) {
            String prompt = MainCanvas.textBundle.lookup("title.press_Key");
            MainCanvas.drawText(g, prompt, prompt.length(), 17, Screen.screenWidth / 2, Screen.screenHeight * 3 / 4, 1, 0xffffff, true, 0);
        }
    }

    public static void update() {
        // frame only counts up; nothing here resets it except init.
        frame++;
    }

    /** The first key press leaves for the menu; after it the scene is 1, so this runs once. */
    public static void handleInput() {
        LoadingScreen.openMenu(0, 0, 2, 0);
    }

    /** MainCanvas calls this every frame; the title has nothing to do here. */
    public static void tick() {
    }
}
