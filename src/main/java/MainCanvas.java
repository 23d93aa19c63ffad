/*
 * Runs the game as one full-screen MIDP canvas. A background thread loops about ten times a
 * second, and each loop updates, ticks and repaints whichever scene the static int `scene`
 * selects; paint, key press and key release are routed the same way. Nearly all state is static
 * and shared with the scene classes. pause clears `gameThread` so the loop stops, and resume
 * starts a new thread. The class also holds the shared drawing helpers: sprite-sheet digits,
 * outlined text, tiled panels, select bars and value bars. It saves settings and per-slot games to
 * RMS, and saveGame, loadGame and loadSlotInfo must keep one field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class MainCanvas extends Canvas implements Runnable
{
    
    /**
     * Sets up all shared state first, then starts the game thread last, so the first loop
     * iteration already sees a loaded font, images, tile map and scene 0.
     */
    public MainCanvas()
    {
        // Stores this canvas in a static field, so static code elsewhere can reach the live
        // canvas.
        instance = this;
        setFullScreenMode(true);
        random = new Random();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        board = new BoardGrid(2, 2, 2);
        windowImage = ImageLoader.loadImage("/window.png");
        numberImage = ImageLoader.loadImage("/number.png");
        signImage = ImageLoader.loadImage("/+-.png");
        selectTriImage = ImageLoader.loadImage("/select_Tri.png");
        skillCostImage = ImageLoader.loadImage("/skill_Cost.png");
        softKeyImage = ImageLoader.loadImage("/soft_Key.png");
        alphaSelectedImage = ImageLoader.loadImage("/alpha_Selected.png");
        selectImage = ImageLoader.loadImage("/select.png");
        scene = 0;
        tileMap = new TileMap();
        TitleScene.init();
        // The screen size is fixed at 240x320 here rather than read from getWidth/getHeight. Every
        // helper below centres and clips against these two values.
        Screen.screenWidth = 240;
        Screen.screenHeight = 320;
        // The loop in run keeps going only while the running thread is the one held in gameThread.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Stops the loop by clearing gameThread: run checks that field at the top of every iteration
     * and exits once it no longer matches. The music of the current scene is stopped only when
     * musicEnabled is true.
     */
    public void pause()
    {
        gameThread = null;
        paused = true;
        if(musicEnabled)
            switch(scene)
            {
            // Scenes 2 and 5 share SlotScene's music, so either scene stops the same player.
            case 2:
            case 5:
                if(SlotScene.bgm.playing)
                    SlotScene.bgm.stop();
                break;

            case 6:
                if(BattleView.startMusic.playing)
                    BattleView.startMusic.stop();
                break;

            case 8:
                if(EventScene.music.playing)
                    EventScene.music.stop();
                break;

            case 9:
                if(FieldScene.music.playing)
                    FieldScene.music.stop();
                break;

            default:
                break;
            }
        // paused is already true, so this repaint draws the pause screen instead of the scene.
        repaint();
    }

    public void showNotify()
    {
    }

    /**
     * hideNotify pauses the game unless AppState.state is 1. keyPressed resets that state to 0, so
     * after any key press a hide always pauses.
     */
    public void hideNotify()
    {
        if(AppState.state == 1)
            return;
        else
        {
            pause();
            return;
        }
    }

    /**
     * Starting a fresh thread replaces gameThread. Any older loop still running sees that it is no
     * longer the current thread and ends after its current frame.
     */
    public synchronized void start()
    {
        gameThread = new Thread(this);
        gameThread.start();
    }

    protected void paint(Graphics g)
    {
        // Keeps the Graphics of this paint call in a static field. It is only valid while this
        // paint call runs.
        paintGraphics = g;
        paintGraphics.setFont(font);
        if(paused)
        {
            drawPauseScreen(paintGraphics);
        } else
        {
            // Scenes 3 and 4 have no case here, so the screen is left undrawn for them.
            switch(scene)
            {
            case 0:
                TitleScene.paint(paintGraphics);
                break;

            case 1:
                LoadingScreen.render(paintGraphics);
                break;

            case 2:
                SlotScene.paint(paintGraphics);
                break;

            case 5:
                MenuScene.paint(paintGraphics);
                break;

            case 6:
                BattleView.paint(paintGraphics);
                break;

            case 7:
                StatusScreen.draw(paintGraphics);
                break;

            case 8:
                EventScene.paint(paintGraphics);
                break;

            case 9:
                // The message pager is drawn after the field, so its text sits on top of the map.
                FieldScene.paint(paintGraphics);
                MessagePager.draw(paintGraphics);
                break;

            case 10:
                SocketScreen.paint(paintGraphics);
                break;
            }
        }
    }

    /**
     * Fills the screen with the first colour of the current background row. It then draws a panel
     * seven cells wide and two cells high in the centre, with two lines of text inside it. Anchor
     * 17 is HCENTER|TOP, so each line is centred on the screen's middle column. The first line
     * starts one cell above centre, plus two pixels.
     */
    private static void drawPauseScreen(Graphics g)
    {
        g.setColor(backgroundColors[backgroundIndex][0]);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        drawPanel(g, Screen.screenWidth / 2, Screen.screenHeight / 2, Screen.cellWidth * 7, Screen.cellHeight * 2, true);
        drawText(g, textBundle.lookup("pause.Txt_1"), 10, 17, Screen.screenWidth / 2, (Screen.screenHeight / 2 - Screen.cellHeight) + 2, 1, 0xffffff, true, 0);
        drawText(g, textBundle.lookup("pause.Txt_2"), 10, 17, Screen.screenWidth / 2, Screen.screenHeight / 2, 1, 0xffffff, true, 0);
    }

    /**
     * First of the two per-frame calls. run always calls it before tickScene.
     */
    private static void updateScene()
    {
        switch(scene)
        {
        case 0:
            TitleScene.update();
            break;

        case 1:
            LoadingScreen.update();
            break;

        case 2:
            SlotScene.update();
            break;

        case 5:
            MenuScene.update();
            break;

        case 6:
            BattleView.updateBattle();
            break;

        case 7:
            StatusScreen.tick();
            break;

        case 8:
            EventScene.update();
            break;

        case 9:
            FieldScene.update();
            MessagePager.update();
            break;

        case 10:
            SocketScreen.update();
            break;
        }
    }

    protected void keyPressed(int keyCode)
    {
        // Any key press marks AppState.state as 0, which makes a later hideNotify pause the game.
        AppState.state = 0;
        lastKey = keyCode;
        lastKeyCode = keyCode;
        // While paused, every key is swallowed except code -5 and the 5 key, which both resume.
        // lastKeyCode equals keyCode here, so the two switches test the same value and at most one
        // of them matches.
        if(paused)
        {
            try
            {
                switch(lastKeyCode)
                {
                case -5:
                    resume();
                    break;
                }
                switch(keyCode)
                {
                case Canvas.KEY_NUM5:
                    resume();
                    break;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            switch(scene)
            {
            case 0:
                TitleScene.handleInput();
                break;

            case 1:
                LoadingScreen.idle();
                break;

            case 2:
                SlotScene.handleInput();
                break;

            case 5:
                MenuScene.handleInput();
                break;

            // In battle, a key press drives BattleView.updateState rather than an input handler.
            case 6:
                BattleView.updateState();
                break;

            case 7:
                StatusScreen.update();
                break;

            case 8:
                EventScene.handleInput();
                break;

            case 9:
                FieldScene.handleInput();
                MessagePager.handleKey();
                break;

            case 10:
                SocketScreen.tick();
                break;
            }
        }
    }

    /**
     * Restarts the music of the current scene if it is enabled and not already playing. It then
     * starts a new game thread and only after that clears paused.
     */
    public void resume()
    {
        if(musicEnabled)
            switch(scene)
            {
            case 2:
            case 5:
                if(!SlotScene.bgm.playing)
                    SlotScene.bgm.start();
                break;

            case 8:
                if(!EventScene.music.playing)
                    EventScene.music.start();
                break;

            case 9:
                if(!FieldScene.music.playing)
                    FieldScene.music.start();
                break;
            }
        start();
        System.out.println("Resume");
        paused = false;
    }

    /**
     * Second per-frame call, made after updateScene. Only scenes 0, 2, 6 and 9 do anything here;
     * scene 2 calls SlotScene.onExit on every frame.
     */
    private static void tickScene()
    {
        switch(scene)
        {
        case 0:
            TitleScene.tick();
            break;

        case 2:
            SlotScene.onExit();
            break;

        case 6:
            BattleView.tick();
            break;

        case 9:
            MessagePager.advancePage();
            break;
        }
    }

    protected void keyReleased(int keyCode)
    {
        switch(scene)
        {
        case 2:
            SlotScene.stopScrolls();
            break;

        case 5:
            MenuScene.handleKeyRelease();
            break;

        case 6:
            BattleView.handleKeyRelease();
            break;

        case 7:
            StatusScreen.resetInput();
            break;

        case 8:
            EventScene.handleKeyRelease();
            break;

        case 9:
            FieldScene.handleKeyRelease();
            break;
        }
    }

    /**
     * Game loop. Each pass runs update, tick, repaint and serviceRepaints, but only while the
     * canvas is shown. It then waits out the rest of a 100 ms frame. For example, a pass that took
     * 30 ms waits 70 ms, and a pass of 100 ms or more does not wait. While hidden, the loop still
     * sleeps and still checks for exit.
     */
    public void run()
    {
        if(gameMIDlet.exiting)
        {
            return;
        } else
        {
            Thread myThread = Thread.currentThread();
            try
            {
                do
                {
                    // This identity check is how pause and start end an old loop. Once gameThread
                    // is set to null or to a newer thread, this loop exits.
                    if(myThread != gameThread)
                        break;
                    long startTime = System.currentTimeMillis();
                    if(isShown())
                    {
                        updateScene();
                        tickScene();
                        repaint();
                        // serviceRepaints blocks until paint has run, so update, tick and paint
                        // never overlap within one frame.
                        serviceRepaints();
                    }
                    frameTime = System.currentTimeMillis() - startTime;
                    if(frameTime < 100L)
                    {
                        synchronized(this)
                        {
                            // wait needs the monitor of this object, hence the synchronized block.
                            wait(100L - frameTime);
                        }
                    }
                    // Lets the MIDlet shut down between frames when an exit was requested.
                    gameMIDlet.exitIfRequested();
                } while(true);
            }
            catch(InterruptedException e) { }
            return;
        }
    }

    /**
     * Returns a value in the inclusive range min..max. For example, min 3 and max 5 give a modulus
     * of 3, so the result is 3, 4 or 5. When min equals max, min is returned without drawing a
     * number.
     */
    public static int randomInt(int min, int max)
    {
        if(min != max)
            return Math.abs(random.nextInt()) % ((max - min) + 1) + min;
        else
            return min;
    }

    /**
     * Approximates the Euclidean distance without a square root. It computes (246*larger +
     * 102*smaller) >> 8 from the absolute x and y differences, which is about 0.96*larger +
     * 0.40*smaller. For example, dx 3 and dy 4 give (984 + 306) >> 8 = 5.
     */
    public static int approxDistance(int x1, int y1, int x2, int y2)
    {
        int i = x1 - x2;
        int j = y1 - y2;
        if(i < 0)
            i = -i;
        if(j < 0)
            j = -j;
        int k;
        int l;
        if(i < j)
        {
            k = i;
            l = j;
        } else
        {
            k = j;
            l = i;
        }
        // The shift has lower precedence than the additions, so the whole weighted sum is divided
        // by 256.
        return l * 256 + 8 * l - 16 * l - 2 * l + 128 * k - 32 * k + 8 * k - 2 * k >> 8;
    }

    /**
     * Tests the two rectangles for overlap with strict inequalities. Rectangles that only share an
     * edge do not count: x1 0 and w1 10 against x2 10 gives 10 > 10, which is false.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        if(x1 + w1 > x2 && x1 < x2 + w2)
            if(y1 + h1 > y2 && y1 < y2 + h2)
                return true;
        return false;
    }

    /**
     * maxValue is the value of a full bar, not a pixel height. The bar itself is
     * always four lines, each shifted one pixel right and up, which gives a slanted look.
     */
    public static void drawBar(Graphics g, int x, int y, int width, int maxValue, int value, int color, int fillColor, boolean showNumber, int textY)
    {
        int max = maxValue;
        // A zero or negative maximum is replaced by 1 for the fill division only. The number pair
        // still shows the maxValue that was passed in.
        if(maxValue <= 0)
            max = 1;
        // Earlier helpers leave the clip narrowed to a small cell, so the clip is reset to the
        // full screen before the lines are drawn.
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(color);
        for(int i = 0; i < 4; i++)
            g.drawLine(x + i, (y + 5) - i, (x + i) + (width - 4), (y + 5) - i);

        g.setColor(fillColor);
        // The fill length is (width - 4) * value / max pixels. For example, width 44, max 100 and
        // value 50 give 20 pixels. The fill is drawn one pixel right of and one pixel above the
        // background lines.
        for(int i = 0; i < 4; i++)
            g.drawLine((x + 1) + i, (y + 4) - i, ((x + 1) + i) + ((width - 4) * value) / max, (y + 4) - i);

        // The numbers are drawn as "value separator maxValue", centred on the bar with type 0, so
        // no sign is drawn.
        drawNumberPair(g, x + width / 2, y, value, maxValue, 0, 0);
    }

    /**
     * softKeyImage holds 13-pixel-wide frames side by side. The image is shifted so that only one
     * frame falls inside the 13x11 clip. The left key shows the first frame.
     */
    public static void drawLeftSoftKey(Graphics g)
    {
        if(softKeyImage == null)
            softKeyImage = ImageLoader.loadImage("/soft_Key.png");
        g.setClip(1, Screen.screenHeight - 12, 13, 11);
        g.drawImage(softKeyImage, 1, Screen.screenHeight - 12, 0);
    }

    public static void drawRightSoftKey(Graphics g)
    {
        if(softKeyImage == null)
            softKeyImage = ImageLoader.loadImage("/soft_Key.png");
        g.setClip(Screen.screenWidth - 14, Screen.screenHeight - 12, 13, 11);
        // Shifting the image 13 pixels left puts the second frame inside the bottom-right cell.
        g.drawImage(softKeyImage, (Screen.screenWidth - 14) - 13, Screen.screenHeight - 12, 0);
    }

    public static void drawMiddleSoftKey(Graphics g)
    {
        if(softKeyImage == null)
            softKeyImage = ImageLoader.loadImage("/soft_Key.png");
        g.setClip(Screen.screenWidth - 14, Screen.screenHeight - 12, 13, 11);
        // Uses the same bottom-right cell as drawRightSoftKey but shifts the image 26 pixels left,
        // so the third frame is shown.
        g.drawImage(softKeyImage, (Screen.screenWidth - 14) - 26, Screen.screenHeight - 12, 0);
    }

    /**
     * Draws up to three digits from numberImage, where glyph d sits d*6 pixels in and each row is
     * 7 pixels tall. textY picks the row. Digits are placed at x, x+5 and x+10, and leading zeros
     * are left out. For example, 42 draws 4 at x+5 and 2 at x+10. Values of 1000 or more do not
     * fit in the three positions.
     */
    static void drawNumber(Graphics g, int x, int y, int num, int type, int textY)
    {
        if(numberImage == null)
            numberImage = ImageLoader.loadImage("/number.png");
        if(signImage == null)
            signImage = ImageLoader.loadImage("/+-.png");
        if(num / 100 != 0)
        {
            g.setClip(x, y, 6, 7);
            // Math.abs turns the negative digits of a negative number into glyph offsets. For
            // example, -42 gives (num % 100) / 10 = -4, which becomes glyph 4.
            g.drawImage(numberImage, x - Math.abs((num / 100) * 6), y - textY * 7, 0);
        }
        if(num / 10 != 0)
        {
            g.setClip(x + 5, y, 6, 7);
            g.drawImage(numberImage, (x + 5) - Math.abs(((num % 100) / 10) * 6), y - textY * 7, 0);
        }
        g.setClip(x + 10, y, 6, 7);
        g.drawImage(numberImage, (x + 10) - Math.abs(((num % 100 % 10) / 1) * 6), y - textY * 7, 0);
        // type 1 draws a minus for negative values and type 2 draws a plus for values of zero or
        // more. Both place the sign 5 pixels left of the highest digit drawn: at x-5 for three
        // digits, x+1 for two and x+6 for one. type 3 appends a 7-pixel glyph from numberImage
        // after the last digit. Any other type draws no extra mark.
        switch(type)
        {
        case 1:
        {
            int signX;
            if(num / 100 != 0)
                signX = x - 5;
            else
            if(num / 10 != 0)
                signX = (x + 6) - 5;
            else
                signX = (x + 11) - 5;
            if(num < 0)
            {
                g.setClip(signX, y + 1, 5, 5);
                // The minus is the second 5-pixel frame of signImage, and textY picks a
                // 5-pixel-tall row.
                g.drawImage(signImage, signX - 5, (y + 1) - textY * 5, 0);
            }
            break;
        }

        case 2:
        {
            int signX;
            if(num / 100 != 0)
                signX = x - 5;
            else
            if(num / 10 != 0)
                signX = (x + 6) - 5;
            else
                signX = (x + 11) - 5;
            if(num >= 0)
            {
                g.setClip(signX, y + 1, 5, 5);
                // The plus is the first 5-pixel frame of signImage.
                g.drawImage(signImage, signX, (y + 1) - textY * 5, 0);
            }
            break;
        }

        case 3:
        {
            int signX;
            if(num / 100 != 0)
                signX = x + 5;
            else
            if(num / 10 != 0)
                signX = x + 10;
            else
                signX = x + 15;
            g.setClip(signX, y, 7, 7);
            g.drawImage(numberImage, signX - 68, y, 0);
            break;
        }
        }
    }

    /**
     * Draws num1 right-aligned so that its last digit ends near x-3, then a 7-pixel separator
     * glyph centred on x, then num2 starting at x+3. For example, with x 100, num1's digit slots
     * start at 82, the separator is clipped to 97..103, and num2 starts at 103.
     */
    public static void drawNumberPair(Graphics g, int x, int y, int num1, int num2, int type, int textY)
    {
        drawNumber(g, (x - 3) - 15, y, num1, type, textY);
        g.setClip(x - 3, y, 7, 7);
        if(numberImage == null)
            numberImage = ImageLoader.loadImage("/number.png");
        g.drawImage(numberImage, (x - 3) - 75, y, 0);
        drawNumber(g, x + 3, y, num2, type, textY);
    }

    /**
     * Character-count wrapping with the clip set to the whole screen. Text is drawn in the given
     * colour over a one-pixel shadow outline.
     */
    public static void drawText(Graphics g, String text, int charsPerLine, int anchor, int x, int y, int lineSpacing, int color, boolean drawShadow, int shadowColor)
    {
        drawWrappedText(g, text, charsPerLine, anchor, x, y, lineSpacing, 0, 0, Screen.screenWidth, Screen.screenHeight, color, drawShadow, shadowColor);
    }

    /**
     * Draws the label at 20 characters per line and the number right-aligned inside width, so its
     * units digit starts at x+width-5 and sits 4 pixels below the label's top.
     */
    public static void drawTextBlock(Graphics g, String text, int num, int x, int y, int width, int color, int type, int textY)
    {
        drawText(g, text, 20, 0, x, y, 1, color, true, 0);
        drawNumber(g, (x + width) - 15, y + 4, num, type, textY);
    }

    /**
     * Wraps by character count, not by pixel width. Line i holds characters i*charsPerLine onward
     * and is drawn at y + i*(cellHeight + lineSpacing). charsPerLine must be above zero, or the
     * divisions throw. For example, 25 characters at 10 per line give two full lines and a third
     * line of 5 characters. A length that divides evenly ends in an empty last line.
     */
    public static int drawWrappedText(Graphics g, String text, int charsPerLine, int anchor, int x, int y, int lineSpacing, int cx, int cy, int cw, int ch, int color, boolean drawShadow, 
            int shadowColor)
    {
        g.setClip(cx, cy, cw, ch);
        for(int i = 0; i < text.length() / charsPerLine + 1; i++)
            if(x >= cx && x <= cx + cw && y + i * (Screen.cellHeight + lineSpacing) + 0 >= cy - Screen.cellHeight && y + i * (Screen.cellHeight + lineSpacing) + 0 <= cy + ch + Screen.cellHeight)
                if(i < text.length() / charsPerLine)
                {
                    if(drawShadow)
                    {
                        g.setColor(shadowColor);
                        g.drawSubstring(text, i * charsPerLine, charsPerLine, x - 1, y + i * (Screen.cellHeight + lineSpacing) + 0, anchor);
                        g.drawSubstring(text, i * charsPerLine, charsPerLine, x + 1, y + i * (Screen.cellHeight + lineSpacing) + 0, anchor);
                        g.drawSubstring(text, i * charsPerLine, charsPerLine, x, (y - 1) + i * (Screen.cellHeight + lineSpacing) + 0, anchor);
                        g.drawSubstring(text, i * charsPerLine, charsPerLine, x, (y + 1) + i * (Screen.cellHeight + lineSpacing) + 0, anchor);
                    }
                    g.setColor(color);
                    g.drawSubstring(text, i * charsPerLine, charsPerLine, x, y + i * (Screen.cellHeight + lineSpacing) + 0, anchor);
                } else
                {
                    if(drawShadow)
                    {
                        g.setColor(shadowColor);
                        g.drawSubstring(text, i * charsPerLine, text.length() - i * charsPerLine, x - 1, y + i * (Screen.cellHeight + lineSpacing) + 0, anchor);
                        g.drawSubstring(text, i * charsPerLine, text.length() - i * charsPerLine, x + 1, y + i * (Screen.cellHeight + lineSpacing) + 0, anchor);
                        g.drawSubstring(text, i * charsPerLine, text.length() - i * charsPerLine, x, (y - 1) + i * (Screen.cellHeight + lineSpacing) + 0, anchor);
                        g.drawSubstring(text, i * charsPerLine, text.length() - i * charsPerLine, x, (y + 1) + i * (Screen.cellHeight + lineSpacing) + 0, anchor);
                    }
                    g.setColor(color);
                    g.drawSubstring(text, i * charsPerLine, text.length() - i * charsPerLine, x, y + i * (Screen.cellHeight + lineSpacing) + 0, anchor);
                }

        // Returns the number of line slots, including an empty trailing slot when the length is a
        // multiple of charsPerLine.
        return text.length() / charsPerLine + 1;
    }

    /**
     * Wraps by pixel width. Character widths from the shared font are added up, and a line is
     * flushed once its width reaches charsPerLine*cellWidth. The character that crosses the limit
     * stays on that line, and words may be split. A '$' flushes the line early and is not drawn.
     * Returns the number of flushed lines, so empty text returns 0.
     */
    public static int drawMultiLineText(Graphics g, String text, int charsPerLine, int anchor, int x, int y, int lineSpacing, int cx, int cy, int cw, int ch, int color, boolean drawShadow, 
            int shadowColor)
    {
        int maxWidth = charsPerLine * Screen.cellWidth;
        int strIndex = 0;
        int lineWidth = 0;
        int offsetY = 0;
        int lineCount = 0;
        StringBuffer textBuffer = new StringBuffer();
        g.setClip(cx, cy, cw, ch);
        do
        {
            if(strIndex >= text.length())
                break;
            char c = text.charAt(strIndex++);
            // '$' forces a line break
            if(c == '$')
            {
                // A line is drawn only if its cell-high band intersects the clip vertically, but
                // it is counted in lineCount either way.
                if(y + offsetY + Screen.cellHeight > cy && y + offsetY < cy + ch)
                {
                    if(drawShadow)
                    {
                        g.setColor(shadowColor);
                        g.drawString(textBuffer.toString(), x - 1, y + offsetY, anchor);
                        g.drawString(textBuffer.toString(), x + 1, y + offsetY, anchor);
                        g.drawString(textBuffer.toString(), x, (y - 1) + offsetY, anchor);
                        g.drawString(textBuffer.toString(), x, (y + 1) + offsetY, anchor);
                    }
                    g.setColor(color);
                    g.drawString(textBuffer.toString(), x, y + offsetY, anchor);
                }
                textBuffer.delete(0, textBuffer.length());
                lineWidth = 0;
                offsetY += Screen.cellHeight + lineSpacing;
                lineCount++;
                continue;
            }
            // Widths come from the static font, not from g, so they only match what is drawn when
            // g uses that same font, as paint arranges.
            lineWidth += font.charWidth(c);
            textBuffer.append(c);
            if(lineWidth >= maxWidth)
            {
                if(y + offsetY + Screen.cellHeight > cy && y + offsetY < cy + ch)
                {
                    if(drawShadow)
                    {
                        g.setColor(shadowColor);
                        g.drawString(textBuffer.toString(), x - 1, y + offsetY, anchor);
                        g.drawString(textBuffer.toString(), x + 1, y + offsetY, anchor);
                        g.drawString(textBuffer.toString(), x, (y - 1) + offsetY, anchor);
                        g.drawString(textBuffer.toString(), x, (y + 1) + offsetY, anchor);
                    }
                    g.setColor(color);
                    g.drawString(textBuffer.toString(), x, y + offsetY, anchor);
                }
                textBuffer.delete(0, textBuffer.length());
                lineWidth = 0;
                offsetY += Screen.cellHeight + lineSpacing;
                lineCount++;
                // continue skips the end-of-text check below, so a final character that triggers a
                // width break is not flushed and counted a second time.
                continue;
            }
            // Flushes whatever is left after the last character. This is how text that does not
            // fill its last line still gets drawn.
            if(strIndex == text.length())
            {
                if(y + offsetY + Screen.cellHeight > cy && y + offsetY < cy + ch)
                {
                    if(drawShadow)
                    {
                        g.setColor(shadowColor);
                        g.drawString(textBuffer.toString(), x - 1, y + offsetY, anchor);
                        g.drawString(textBuffer.toString(), x + 1, y + offsetY, anchor);
                        g.drawString(textBuffer.toString(), x, (y - 1) + offsetY, anchor);
                        g.drawString(textBuffer.toString(), x, (y + 1) + offsetY, anchor);
                    }
                    g.setColor(color);
                    g.drawString(textBuffer.toString(), x, y + offsetY, anchor);
                }
                textBuffer.delete(0, textBuffer.length());
                lineCount++;
            }
        } while(true);
        return lineCount;
    }

    /**
     * Draws a tiled frame around a w x h interior centred on centerX,centerY. The frame is built
     * from 8x8 tiles of windowImage and sits 8 pixels outside the interior on every side. Each
     * backgroundIndex selects a 24-pixel-tall band of the image. h is raised to at least 16, then
     * both sizes are rounded up to even numbers and then to multiples of 8. For example, w 30 and
     * h 20 become 32 and 24, giving 4 columns and 3 rows.
     */
    public static void drawPanel(Graphics g, int centerX, int centerY, int w, int h, boolean fill)
    {
        if(h < 16)
            h = 16;
        if(w % 2 == 1)
            w++;
        if(h % 2 == 1)
            h++;
        int numCols = w / 8;
        int numRows = h / 8;
        if(w % 8 != 0)
        {
            numCols++;
            w = numCols * 8;
        }
        if(h % 8 != 0)
        {
            numRows++;
            h = numRows * 8;
        }
        // The top edge is a 24-pixel left segment, then numCols-4 middle tiles starting 16 pixels
        // in, then a 24-pixel right segment. At w 32 there are no middle tiles, and the two
        // segments meet.
        g.setClip((centerX - w / 2) - 8, (centerY - h / 2) - 8, 24, 8);
        g.drawImage(windowImage, (centerX - w / 2) - 8, ((centerY - h / 2) - 8) - backgroundIndex * 24, 0);
        for(int col = 0; col < numCols - 4; col++)
        {
            g.setClip((centerX - w / 2 + 16) + col * 8, (centerY - h / 2) - 8, 8, 8);
            g.drawImage(windowImage, ((centerX - w / 2 + 16) + col * 8) - 24, ((centerY - h / 2) - 8) - backgroundIndex * 24, 0);
        }
        g.setClip((centerX + w / 2) - 16, (centerY - h / 2) - 8, 24, 8);
        g.drawImage(windowImage, ((centerX + w / 2) - 16) - 32, ((centerY - h / 2) - 8) - backgroundIndex * 24, 0);
        // The first row of each side sits beside the interior's top, drawn from its own tile
        // column. The loops below add numRows-2 further side tiles, and the bottom corner pieces
        // finish each side.
        g.setClip((centerX - w / 2) - 8, centerY - h / 2, 8, 8);
        g.drawImage(windowImage, (centerX - w / 2) - 8, ((centerY - h / 2) - 8) - backgroundIndex * 24, 0);
        g.setClip(centerX + w / 2, centerY - h / 2, 8, 8);
        g.drawImage(windowImage, (centerX + w / 2) - 48, ((centerY - h / 2) - 8) - backgroundIndex * 24, 0);
        for(int row = 0; row < numRows - 2; row++)
        {
            g.setClip((centerX - w / 2) - 8, (centerY - h / 2 + 8) + row * 8, 8, 8);
            g.drawImage(windowImage, ((centerX - w / 2) - 8) - 16, (((centerY - h / 2 + 8) + row * 8) - 8) - backgroundIndex * 24, 0);
        }

        for(int row = 0; row < numRows - 2; row++)
        {
            g.setClip(centerX + w / 2, (centerY - h / 2 + 8) + row * 8, 8, 8);
            g.drawImage(windowImage, (centerX + w / 2) - 24, (((centerY - h / 2 + 8) + row * 8) - 8) - backgroundIndex * 24, 0);
        }

        g.setClip((centerX - w / 2) - 8, (centerY + h / 2) - 8, 8, 8);
        g.drawImage(windowImage, ((centerX - w / 2) - 8) - 32, (((centerY + h / 2) - 8) - 8) - backgroundIndex * 24, 0);
        g.setClip(centerX + w / 2, (centerY + h / 2) - 8, 8, 8);
        g.drawImage(windowImage, (centerX + w / 2) - 40, (((centerY + h / 2) - 8) - 8) - backgroundIndex * 24, 0);
        g.setClip((centerX - w / 2) - 8, centerY + h / 2, 24, 8);
        g.drawImage(windowImage, (centerX - w / 2) - 8, ((centerY + h / 2) - 16) - backgroundIndex * 24, 0);
        for(int col = 0; col < numCols - 4; col++)
        {
            g.setClip((centerX - w / 2 + 16) + col * 8, centerY + h / 2, 8, 8);
            g.drawImage(windowImage, ((centerX - w / 2 + 16) + col * 8) - 24, ((centerY + h / 2) - 16) - backgroundIndex * 24, 0);
        }

        g.setClip((centerX + w / 2) - 16, centerY + h / 2, 24, 8);
        g.drawImage(windowImage, ((centerX + w / 2) - 16) - 32, ((centerY + h / 2) - 16) - backgroundIndex * 24, 0);
        // The fill covers only the interior rectangle, and every frame tile lies outside it, so
        // filling last does not hide the border. The clip is first reset because the tile draws
        // left it at a single 8x8 cell.
        if(fill)
        {
            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            g.setColor(13355979);
            g.fillRect(centerX - w / 2, centerY - h / 2, w, h);
        }
    }

    /**
     * Despite the name, this draws a select bar, passing the full screen as the clip values.
     */
    public static void drawPanelDefault(Graphics g, int x, int y, int w, int h)
    {
        drawSelectBar(g, x, y, w, h, 0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    /**
     * x is the left edge of the bar's middle section. The end caps are 16 pixels wide and
     * sit outside it, each taken from its own offset in selectImage.
     */
    public static void drawSelectBar(Graphics g, int x, int y, int w, int h, int cx, int cy, int cw, 
            int ch)
    {
        // The select strip is 7 pixels tall, so it is centred vertically in h.
        int selectY = y + (h - 7) / 2;
        int midX = x + w / 2;
        // Widths that are not a multiple of 8 are rounded down and re-centred on the original
        // midpoint. For example, x 10 and w 30 give a midpoint of 25, w 24 and x 13.
        if(w % 8 > 0)
        {
            w = (w / 8) * 8;
            x = midX - w / 2;
        }
        g.setClip(x - 16, selectY, 16, 7);
        g.drawImage(selectImage, x - 16, selectY, 0);
        g.setClip(x + w, selectY, 16, 7);
        // The right cap comes from 24 pixels into selectImage, and each middle 8-pixel tile comes
        // from 16 pixels in.
        g.drawImage(selectImage, (x + w) - 24, selectY, 0);
        for(int i = 0; i < w / 8; i++)
        {
            g.setClip(x + i * 8, selectY, 8, 7);
            g.drawImage(selectImage, (x + i * 8) - 16, selectY, 0);
        }

    }

    /**
     * System settings record: music flag (boolean), then saveSlot (byte), stored as record 1 of its
     * own store, which is created on first save.
     */
    public static void saveSystem()
    {
        RecordStore systemRecord = null;
        ByteArrayOutputStream byteOut = null;
        DataOutputStream dataOut = null;
        try
        {
            // Opening with createIfNecessary true makes the store on first use. That store has no
            // records yet, so the first save adds one and later saves overwrite record 1.
            systemRecord = RecordStore.openRecordStore(textBundle.lookup("mainCanvas.system_Data"), true);
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            dataOut.writeBoolean(musicEnabled);
            // writeByte keeps only the low 8 bits of saveSlot.
            dataOut.writeByte(saveSlot);
            byte buffer[] = byteOut.toByteArray();
            if(systemRecord.getNumRecords() == 0)
                systemRecord.addRecord(buffer, 0, buffer.length);
            else
                systemRecord.setRecord(1, buffer, 0, buffer.length);
        }
        catch(RecordStoreNotOpenException e)
        {
            System.out.println(e);
        }
        catch(RecordStoreException e)
        {
            System.out.println(e);
        }
        catch(IOException e)
        {
            System.out.println(e);
        }
        finally
        {
            try
            {
                if(dataOut != null)
                    dataOut.close();
            }
            catch(IOException ignored) { }
            try
            {
                if(byteOut != null)
                    byteOut.close();
            }
            catch(IOException ignored) { }
            try
            {
                if(systemRecord != null)
                    systemRecord.closeRecordStore();
            }
            catch(RecordStoreException ignored) { }
        }
    }

    public static void loadSystem()
    {
        RecordStore systemRecord = null;
        ByteArrayInputStream byteIn = null;
        DataInputStream dataIn = null;
        try
        {
            // Opening without create means a missing store throws a RecordStoreException subtype.
            // The error is printed, and musicEnabled and saveSlot keep their current values. The
            // reads must follow the order of saveSystem.
            systemRecord = RecordStore.openRecordStore(textBundle.lookup("mainCanvas.system_Data"), false);
            byte buffer[] = systemRecord.getRecord(1);
            byteIn = new ByteArrayInputStream(buffer);
            dataIn = new DataInputStream(byteIn);
            musicEnabled = dataIn.readBoolean();
            saveSlot = dataIn.readByte();
        }
        catch(IOException e)
        {
            System.out.println(e);
        }
        catch(RecordStoreException e)
        {
            System.out.println(e);
        }
        finally
        {
            try
            {
                if(dataIn != null)
                    dataIn.close();
            }
            catch(IOException ignored) { }
            try
            {
                if(byteIn != null)
                    byteIn.close();
            }
            catch(IOException ignored) { }
            try
            {
                if(systemRecord != null)
                    systemRecord.closeRecordStore();
            }
            catch(RecordStoreException ignored) { }
        }
    }

    /**
     * Reads only the leading part of a slot record: the name, then coins and level, which become
     * profileCoins and profileLevels. slot is 1-based. If the store is missing or unreadable, the
     * error is printed and the arrays keep their old values.
     */
    public static boolean loadSlotInfo(int slot)
    {
        RecordStore gameRecord = null;
        ByteArrayInputStream byteIn = null;
        DataInputStream dataIn = null;
        boolean loaded = false;
        try
        {
            // Each slot has its own store, named by the text bundle's value with the slot number
            // appended.
            gameRecord = RecordStore.openRecordStore(new StringBuffer().append(textBundle.lookup("mainCanvas.game_Data")).append(slot).toString(), false);
            byte buffer[] = gameRecord.getRecord(1);
            byteIn = new ByteArrayInputStream(buffer);
            dataIn = new DataInputStream(byteIn);
            // The length prefix is one signed byte, followed by one 2-byte char per name
            // character, as saveGame writes them.
            byte nameLength = dataIn.readByte();
            char nameChars[] = new char[nameLength];
            StringBuffer nameBuffer = new StringBuffer();
            for(int i = 0; i < nameLength; i++)
            {
                nameChars[i] = dataIn.readChar();
                nameBuffer.append(nameChars[i]);
            }

            SlotScene.profileNames[slot - 1] = nameBuffer.toString();
            SlotScene.profileCoins[slot - 1] = dataIn.readByte();
            SlotScene.profileLevels[slot - 1] = dataIn.readByte();
            // loaded becomes true only after all three values have been read, so any failure above
            // returns false.
            loaded = true;
        }
        catch(IOException e)
        {
            System.out.print(new StringBuffer().append("RMS: ").append(textBundle.lookup("mainCanvas.game_Data")).append(slot).toString());
            System.out.println(e);
        }
        catch(RecordStoreException e)
        {
            System.out.print(new StringBuffer().append("RMS: ").append(textBundle.lookup("mainCanvas.game_Data")).append(slot).toString());
            System.out.println(e);
        }
        finally
        {
            try
            {
                if(dataIn != null)
                    dataIn.close();
            }
            catch(IOException ignored) { }
            try
            {
                if(byteIn != null)
                    byteIn.close();
            }
            catch(IOException ignored) { }
            try
            {
                if(gameRecord != null)
                    gameRecord.closeRecordStore();
            }
            catch(RecordStoreException ignored) { }
        }
        return loaded;
    }

    /**
     * Record layout, in this order: name length (byte), name (2 bytes per char), coins (byte),
     * level (byte), exp (int), rank (byte), then the int stats and position, storyProgress (byte), 3
     * equipment and 16 items, battle ints, pendingAction (byte), skillSlots bytes, and
     * backgroundIndex (int). loadGame and loadSlotInfo read the same order, so any change must be
     * made in all three.
     */
    public static void saveGame(int slot)
    {
        RecordStore gameRecord = null;
        ByteArrayOutputStream byteOut = null;
        DataOutputStream dataOut = null;
        try
        {
            // The store is created on first save. Each save replaces record 1 as a whole rather
            // than patching fields.
            gameRecord = RecordStore.openRecordStore(new StringBuffer().append(textBundle.lookup("mainCanvas.game_Data")).append(slot).toString(), true);
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            // The name length is stored as a single byte, and coins, level and rank are also
            // written as bytes, so only their low 8 bits survive.
            dataOut.writeByte(playerName.length());
            dataOut.writeChars(playerName);
            dataOut.writeByte(coins);
            dataOut.writeByte(Player2.level);
            dataOut.writeInt(Player2.expPoints);
            dataOut.writeByte(Player2.unspentPoints);
            dataOut.writeInt(Player2.life);
            dataOut.writeInt(Player2.strength);
            dataOut.writeInt(Player2.agility);
            dataOut.writeInt(Player2.vitality);
            dataOut.writeInt(Player2.wisdom);
            dataOut.writeInt(Player2.spirit);
            dataOut.writeInt(Player2.luck);
            dataOut.writeInt(Player2.magic);
            dataOut.writeInt(Player2.maxMp);
            dataOut.writeInt(Player2.maxHp);
            dataOut.writeInt(Player2.maxExp);
            dataOut.writeInt(tileMap.mapId);
            dataOut.writeInt(Player2.pixelX);
            dataOut.writeInt(Player2.pixelY);
            dataOut.writeByte(storyProgress);
            // Item serialisation is handled by Item.writeTo. loadGame reads exactly 3 equipped and
            // 16 inventory items back in the same order.
            for(int row = 0; row < 3; row++)
                Player2.equipped[row].writeTo(dataOut);

            for(int row = 0; row < 16; row++)
                Player2.inventory[row].writeTo(dataOut);

            dataOut.writeInt(BattleScreen.life);
            dataOut.writeInt(BattleScreen.magic);
            dataOut.writeInt(BattleScreen.attackLevel);
            dataOut.writeInt(BattleScreen.speedLevel);
            dataOut.writeInt(BattleScreen.defenseLevel);
            dataOut.writeInt(BattleScreen.magicAttackLevel);
            dataOut.writeInt(BattleScreen.magicLevel);
            dataOut.writeByte(BattleScreen.pendingAction);
            // Each row is written with the length of row 0, so skillSlots must be rectangular.
            // After resetGame it is 5 by 7, which is 35 bytes.
            for(int row = 0; row < BattleScreen.skillSlots.length; row++)
            {
                for(int col = 0; col < BattleScreen.skillSlots[0].length; col++)
                    dataOut.writeByte(BattleScreen.skillSlots[row][col]);

            }

            dataOut.writeInt(backgroundIndex);
            byte buffer[] = byteOut.toByteArray();
            if(gameRecord.getNumRecords() == 0)
                gameRecord.addRecord(buffer, 0, buffer.length);
            else
                gameRecord.setRecord(1, buffer, 0, buffer.length);
        }
        catch(RecordStoreNotOpenException e)
        {
            System.out.println(e);
        }
        catch(RecordStoreException e)
        {
            System.out.println(e);
        }
        catch(IOException e)
        {
            System.out.println(e);
        }
        finally
        {
            try
            {
                if(dataOut != null)
                    dataOut.close();
            }
            catch(IOException ignored) { }
            try
            {
                if(byteOut != null)
                    byteOut.close();
            }
            catch(IOException ignored) { }
            try
            {
                if(gameRecord != null)
                    gameRecord.closeRecordStore();
            }
            catch(RecordStoreException ignored) { }
        }
    }

    /**
     * Clears every field that saveGame writes, using zero values, new empty items and a fresh 5x7
     * skillSlots array. maxLevel is set to 6, as loadGame does. playerName becomes null, so a name
     * must be assigned before saveGame calls playerName.length().
     */
    public static void resetGame()
    {
        playerName = null;
        coins = 0;
        Player2.level = 0;
        Player2.expPoints = 0;
        Player2.unspentPoints = 0;
        Player2.life = 0;
        Player2.strength = 0;
        Player2.agility = 0;
        Player2.vitality = 0;
        Player2.wisdom = 0;
        Player2.spirit = 0;
        Player2.luck = 0;
        Player2.magic = 0;
        Player2.maxMp = 0;
        Player2.maxHp = 0;
        Player2.maxExp = 0;
        tileMap.mapId = 0;
        Player2.pixelX = 0;
        Player2.pixelY = 0;
        storyProgress = 0;
        Player2.equipped = new Item[3];
        for(int row = 0; row < 3; row++)
            Player2.equipped[row] = new Item();

        Player2.inventory = new Item[16];
        for(int row = 0; row < 16; row++)
            Player2.inventory[row] = new Item();

        Player2.maxLevel = 6;
        BattleScreen.life = 0;
        BattleScreen.magic = 0;
        BattleScreen.attackLevel = 0;
        BattleScreen.speedLevel = 0;
        BattleScreen.defenseLevel = 0;
        BattleScreen.magicAttackLevel = 0;
        BattleScreen.magicLevel = 0;
        BattleScreen.pendingAction = 0;
        BattleScreen.skillSlots = new byte[5][7];
        backgroundIndex = 0;
    }

    /**
     * Reads the record in the same order that saveGame writes it, into the shared static fields.
     * If a read fails partway, the fields read so far keep their new values and the rest keep
     * their old ones. The caller is not told, because the error is only printed.
     */
    public static void loadGame(int slot)
    {
        RecordStore gameRecord = null;
        ByteArrayInputStream byteIn = null;
        DataInputStream dataIn = null;
        try
        {
            gameRecord = RecordStore.openRecordStore(new StringBuffer().append(textBundle.lookup("mainCanvas.game_Data")).append(slot).toString(), false);
            byte buffer[] = gameRecord.getRecord(1);
            byteIn = new ByteArrayInputStream(buffer);
            dataIn = new DataInputStream(byteIn);
            byte nameLength = dataIn.readByte();
            char nameChars[] = new char[nameLength];
            StringBuffer nameBuffer = new StringBuffer();
            for(int i = 0; i < nameLength; i++)
            {
                nameChars[i] = dataIn.readChar();
                nameBuffer.append(nameChars[i]);
            }

            playerName = nameBuffer.toString();
            coins = dataIn.readByte();
            Player2.level = dataIn.readByte();
            Player2.expPoints = dataIn.readInt();
            Player2.unspentPoints = dataIn.readByte();
            Player2.life = dataIn.readInt();
            Player2.strength = dataIn.readInt();
            Player2.agility = dataIn.readInt();
            Player2.vitality = dataIn.readInt();
            Player2.wisdom = dataIn.readInt();
            Player2.spirit = dataIn.readInt();
            Player2.luck = dataIn.readInt();
            Player2.magic = dataIn.readInt();
            Player2.maxMp = dataIn.readInt();
            Player2.maxHp = dataIn.readInt();
            Player2.maxExp = dataIn.readInt();
            tileMap.mapId = dataIn.readInt();
            Player2.pixelX = dataIn.readInt();
            Player2.pixelY = dataIn.readInt();
            storyProgress = dataIn.readByte();
            // New item arrays are allocated before reading, so loaded items never share objects
            // with the previous game's items.
            Player2.equipped = new Item[3];
            for(int row = 0; row < 3; row++)
                Player2.equipped[row] = new Item();

            for(int row = 0; row < 3; row++)
                Player2.equipped[row].readFrom(dataIn);

            Player2.inventory = new Item[16];
            for(int row = 0; row < 16; row++)
                Player2.inventory[row] = new Item();

            for(int row = 0; row < 16; row++)
                Player2.inventory[row].readFrom(dataIn);

            // Derived player stats are recalculated once the base stats and items are in place.
            // The battle fields that follow do not feed into this step.
            Player2.recalcStats();
            Player2.refreshItems();
            // maxLevel is not stored in the record, so it is set to the same fixed value as in
            // resetGame.
            Player2.maxLevel = 6;
            BattleScreen.life = dataIn.readInt();
            BattleScreen.magic = dataIn.readInt();
            BattleScreen.attackLevel = dataIn.readInt();
            BattleScreen.speedLevel = dataIn.readInt();
            BattleScreen.defenseLevel = dataIn.readInt();
            BattleScreen.magicAttackLevel = dataIn.readInt();
            BattleScreen.magicLevel = dataIn.readInt();
            BattleScreen.pendingAction = dataIn.readByte();
            // Values are read into the existing skillSlots array, so its dimensions must match the
            // ones used when the record was written.
            for(int row = 0; row < BattleScreen.skillSlots.length; row++)
            {
                for(int col = 0; col < BattleScreen.skillSlots[0].length; col++)
                    BattleScreen.skillSlots[row][col] = dataIn.readByte();

            }

            // Battle stats are derived only after every battle field and skill slot has been read.
            BattleScreen.computeStats();
            backgroundIndex = dataIn.readInt();
        }
        catch(IOException e)
        {
            System.out.println(e);
        }
        catch(RecordStoreException e)
        {
            System.out.println(e);
        }
        finally
        {
            try
            {
                if(dataIn != null)
                    dataIn.close();
            }
            catch(IOException ignored) { }
            try
            {
                if(byteIn != null)
                    byteIn.close();
            }
            catch(IOException ignored) { }
            try
            {
                if(gameRecord != null)
                    gameRecord.closeRecordStore();
            }
            catch(RecordStoreException ignored) { }
        }
    }

public static MainCanvas instance;
    /**
     * Identity token for the game loop. Only the thread whose reference is stored here keeps
     * looping, and null stops every loop.
     */
    public static Thread gameThread;
    public static Image cachedImage;
    public static int lockWidth;
    public static int lockHeight;
    public static Graphics drawGraphics;
    public static boolean locked;
    public static int tilesDrawn;
    public static int lockX;
    public static int lockY;
    /**
     * While true, paint shows the pause screen and key presses can only resume the game.
     */
    public static boolean paused;
    /**
     * Picks a row of backgroundColors and a 24-pixel band of windowImage for panels. It is saved
     * with each game.
     */
    public static int backgroundIndex = 0;
    /**
     * Four rows of two colours, all equal here. Only index 0 of a row is read, as the pause
     * screen's fill.
     */
    public static final int backgroundColors[][] = {
        {
            0, 0x888888
        }, {
            0, 0x888888
        }, {
            0, 0x888888
        }, {
            0, 0x888888
        }
    };
    /**
     * The save slot stored in the system record alongside musicEnabled.
     */
    public static int saveSlot;
    /**
     * Gates whether pause stops, and resume restarts, the music of the current scene.
     */
    public static boolean musicEnabled = true;
    public static Graphics paintGraphics;
    /**
     * Both key fields are set to the same code on every key press.
     */
    public static int lastKey;
    public static int lastKeyCode;
    public static Image windowImage;
    public static Image numberImage;
    public static Image signImage;
    public static Image selectTriImage;
    public static Image skillCostImage;
    public static Image softKeyImage;
    public static Image selectImage;
    public static Image alphaSelectedImage;
    /**
     * Small plain system font. paint sets it on each Graphics, and drawMultiLineText measures with
     * it.
     */
    public static Font font;
    public static TileMap tileMap;
    /**
     * Supplies the record store names and the pause text. It must be set before a pause is painted
     * or any save or load runs.
     */
    public static TextBundle textBundle;
    public static TextBundle hintText;
    public static TextBundle helpText;
    public static int retryCount = 0;
    /**
     * Selects the active scene for paint, update, tick and key handling. The numbers handled are 0
     * to 2 and 5 to 10.
     */
    public static int scene;
    public static byte storyProgress;
    public static String playerName;
    /**
     * Stored as a byte in saves, so coins are limited to -128..127.
     */
    public static byte coins;
    /**
     * Time taken by the last loop pass, used to size the wait that fills out the 100 ms frame.
     */
    private static long frameTime;
    private static Random random;
    public static BoardGrid board;

}
