import javax.microedition.lcdui.Graphics;

public final class BoardGrid {
    private final FontCache font = FontCache.forPath("/txt.bmf");
    private final int width;
    private final int x;
    private final int y;
    private TextLayout text;

    public BoardGrid(int width, int x, int y) {
        this.width = width;
        this.x = x;
        this.y = y;
    }

    /**
     * Text is laid out and wrapped once here. drawText needs this to have run, since text starts
     * null.
     */
    public void setText(String str) {
        this.text = this.font.layoutText(str);
        this.text.wrap(this.x, this.y, this.width, 4);
    }

    public void draw(int curx, int cury, Graphics graphics) {
        // The clip is widened to the full screen because other drawing can leave a narrower clip
        // set.
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        this.text.draw(curx, cury, graphics);
    }
}
