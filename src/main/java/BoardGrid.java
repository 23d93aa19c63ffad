/*
 * Wraps a string with the font loaded from /txt.bmf and draws it. The constructor fixes the
 * spacing and the two limits that are passed to wrap. setText must run before draw, because draw
 * uses the layout that setText builds.
 */
import javax.microedition.lcdui.Graphics;

public final class BoardGrid {
    private final FontCache font = FontCache.forPath("/txt.bmf");
    private final int lineSpacing;
    private final int firstLimit;
    private final int nextLimit;
    private TextLayout text;

    public BoardGrid(int lineSpacing, int firstLimit, int nextLimit) {
        this.lineSpacing = lineSpacing;
        this.firstLimit = firstLimit;
        this.nextLimit = nextLimit;
    }

    public void setText(String str) {
        this.text = this.font.layoutText(str);
        this.text.wrap(this.firstLimit, this.nextLimit, this.lineSpacing, 4);
    }

    public void draw(int curx, int cury, Graphics graphics) {
        // The clip is widened to the whole screen because earlier drawing may have left a narrow
        // clip that would cut the text.
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        this.text.draw(curx, cury, graphics);
    }
}
