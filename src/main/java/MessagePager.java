/*
 * Plays a paged dialogue whose text, speaker tile position and page count come from
 * MainCanvas.hintText, under keys built from a talk id. start builds the key, beginTalk reads the
 * page count, and loadPage reads the first page and points the tile-map camera at its speaker.
 * Each frame, update eases the text scroll and shows the box only once the camera has stopped
 * tracking. handleKey scrolls one line per press and, at the end of a page, sets a flag that
 * advancePage consumes to load the next page. After the last page, ids -10 to -1 run an immediate
 * action, and other ids are cleared by updateInput once the camera settles.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MessagePager {
    /**
     * Current talk id. 0 means no dialogue: draw then paints nothing, and every finishing path
     * sets this value.
     */
    public static int talkId;
    private static boolean active;
    private static boolean boxShown;
    private static int pageCount;
    private static int pageIndex;
    /**
     * Speaker position in pixels: index 0 comes from the page's posI and index 1 from posJ, with
     * each tile counted as 16 pixels.
     */
    private static int[] position;
    private static String text;
    private static int charsPerLine;
    /**
     * Lines of the current page still waiting for a confirm press; the page ends when this reaches
     * 0.
     */
    private static int linesLeft;
    /**
     * Pixel scroll the text should reach; scrollOffset is the value actually drawn, and scrollText
     * eases it toward this one.
     */
    private static int scrollTarget;
    private static int scrollOffset;
    private static int arrowTimer;
    private static String talkKey;
    private static boolean pageAdvance;
    private static boolean finished;

    public static void start(int id) {
        position = new int[2];
        talkId = id;
        switch(id) {
        case 1:
        case 3:
        case 5:
        case 7:
        case 9:
        case 11:
        case 13:
            // Odd ids 1 to 13 share story keys in pairs. For example, id 5 gives 5 / 2 + 1 = 3, so
            // the key is "talk.3"; id 13 gives "talk.7".
            talkKey = new StringBuffer().append("talk.").append(id / 2 + 1).toString();
            // The odd id is also stored as the storyProgress byte, which updateInput later
            // increments.
            MainCanvas.storyProgress = (byte)id;
            beginTalk(talkKey);
            break;
        default:
            talkKey = new StringBuffer().append("talk.").append(id).toString();
            beginTalk(talkKey);
        }

        // Reset after beginTalk so that updateInput treats the new talk as still running.
        finished = false;
    }

    private static void beginTalk(String key) {
        // Characters per line follow the box width, which is the screen width minus 16. For a
        // 240-pixel screen with 12-pixel cells this is 224 / 12 - 1 = 17.
        charsPerLine = (Screen.screenWidth - 16) / Screen.cellWidth - 1;
        pageCount = MainCanvas.hintText.lookupInt(new StringBuffer().append(key).append(".sum").toString());
        // Pages are numbered from 1, so the first page key is key + ".1".
        pageIndex = 1;
        reset();
        loadPage(new StringBuffer().append(key).append(".").append(pageIndex).toString());
    }

    private static void loadPage(String key) {
        boxShown = false;
        // Converts tile units to pixels: posI 3 gives 3 * 16 + 8 = 56, and posJ 2 gives 32.
        position[0] = MainCanvas.hintText.lookupInt(new StringBuffer().append(key).append(".posI").toString()) * 16 + 8;
        position[1] = MainCanvas.hintText.lookupInt(new StringBuffer().append(key).append(".posJ").toString()) * 16;
        text = MainCanvas.hintText.lookup(new StringBuffer().append(key).append(".cont").toString());
        // Estimates the line count by integer division plus one. 40 characters at 17 per line
        // gives 3 lines, so the page takes three confirm presses.
        linesLeft = text.length() / charsPerLine + 1;
        scrollTarget = 0;
        scrollOffset = 0;
        // Position (8, 0) marks the player as the speaker
        if (position[0] == 8 & position[1] == 0) {
            text = new StringBuffer().append("[").append(MainCanvas.playerName).append("]").append(text).toString();
            // Recomputed because the bracketed name prefix lengthens the text.
            linesLeft = text.length() / charsPerLine + 1;
            MainCanvas.tileMap.setCameraTarget(Player2.pixelX, Player2.pixelY);
        } else {
            MainCanvas.tileMap.setCameraTarget(position[0], position[1]);
        }

    }

    private static void reset() {
        text = null;
        linesLeft = 0;
    }

    public static void draw(Graphics g) {
        if (talkId != 0) {
            if (active) {
                drawOverlay(g);
            }

            if (boxShown) {
                drawBox(g);
            }
        }

    }

    private static void drawBox(Graphics g) {
        int boxHeight = Screen.cellHeight * 2;
        MainCanvas.drawPanel(g, Screen.screenWidth / 2, Screen.screenHeight - 10 - boxHeight / 2, Screen.screenWidth - 16, boxHeight, true);
        // The text is drawn shifted up by scrollOffset, so raising scrollTarget by one cell height
        // moves the text up by one line.
        MainCanvas.drawMultiLineText(g, text, charsPerLine, 0, 6, Screen.screenHeight - 11 - boxHeight + 3 - scrollOffset, 0, 6, Screen.screenHeight - 8 - boxHeight, Screen.screenWidth - 12, boxHeight, 0, false, 0);
        // The arrow appears only once scrolling has settled; arrowTimer / 2 moves it between 0 and
        // 2 pixels down, so it bobs.
        if (scrollOffset == scrollTarget) {
            g.setClip(Screen.screenWidth / 2 - 4, Screen.screenHeight - 10 + arrowTimer / 2, 7, 7);
            if (MainCanvas.selectTriImage == null) {
                // Loaded lazily and kept in MainCanvas, where SlotScene reuses it.
                MainCanvas.selectTriImage = ImageLoader.loadImage("/select_Tri.png");
            }

            g.drawImage(MainCanvas.selectTriImage, Screen.screenWidth / 2 - 4, Screen.screenHeight - 10 + arrowTimer / 2, 0);
        }

    }

    private static void drawOverlay(Graphics g) {
    }

    public static void update() {
        scrollText();
        updateInput();
    }

    private static void updateInput() {
        if (!finished) {
            // While the camera is still moving toward the speaker the box stays hidden, and
            // handleKey ignores presses.
            if (MainCanvas.tileMap.cameraTracking) {
                boxShown = false;
            } else {
                boxShown = true;
            }
        } else if (!MainCanvas.tileMap.cameraTracking) {
            switch(talkId) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
                // Story talks add one to storyProgress (start stored the odd id, so id 5 leaves
                // 6). They then lower pendingAction by 30, clamped at 0 so 20 becomes 0, and fall
                // through to clear talkId.
                ++MainCanvas.storyProgress;
                BattleScreen.pendingAction -= 30;
                if (BattleScreen.pendingAction < 0) {
                    BattleScreen.pendingAction = 0;
                }
            default:
                talkId = 0;
            }
        }

    }

    private static void scrollText() {
        int step;
        if (scrollOffset < scrollTarget) {
            // Moves half the remaining distance each frame, and at least one pixel. From 0 toward
            // 20 the offset goes 10, 15, 17, 18, 19, 20.
            step = (scrollTarget - scrollOffset) / 2;
            if (step < 1) {
                step = 1;
            }

            scrollOffset += step;
        } else if (scrollOffset > scrollTarget) {
            step = (scrollOffset - scrollTarget) / 2;
            if (step < 1) {
                step = 1;
            }

            scrollOffset -= step;
        } else {
            // Counts down from 5 to 0 and wraps, which drives the arrow bob in drawBox.
            --arrowTimer;
            if (arrowTimer < 0) {
                arrowTimer = 5;
            }
        }

    }

    public static void handleKey() {
        switch(MainCanvas.lastKeyCode) {
        case -5:
        case -2:
        case Canvas.KEY_NUM5:
        case Canvas.KEY_NUM8:
            // Each press scrolls one cell height and uses up one line of the current page.
            if (boxShown) {
                scrollTarget = scrollTarget + Screen.cellHeight;
                --linesLeft;
                if (linesLeft <= 0) {
                    // On the last page, the outcome depends on talkId. Ids -10 to -8 and -6 to -5
                    // clear the talk and open a LoadingScreen menu. Ids -7, -4 and -1 clear it and
                    // restore life and magic.
                    if (pageIndex >= pageCount) {
                        finished = true;
                        active = false;
                        boxShown = false;
                        switch(talkId) {
                        case -10:
                        case -9:
                        case -8:
                            talkId = 0;
                            LoadingScreen.openMenu(9, MainCanvas.tileMap.mapId, 6, 0);
                            return;
                        case -7:
                        case -4:
                        case -1:
                            talkId = 0;
                            // Refills the player's and BattleScreen's life and magic to their
                            // maximum values.
                            Player2.life = Player2.baseMaxLife + Player2.bonusHp;
                            Player2.magic = Player2.maxMagic + Player2.bonusMagic;
                            BattleScreen.life = BattleScreen.maxLife;
                            BattleScreen.magic = BattleScreen.maxMagic;
                            return;
                        case -6:
                        case -5:
                            talkId = 0;
                            LoadingScreen.openMenu(9, MainCanvas.tileMap.mapId, 10, 0);
                            return;
                        default:
                            // Other ids return the camera to the player, and updateInput clears
                            // talkId once tracking stops.
                            MainCanvas.tileMap.setCameraTarget(Player2.pixelX, Player2.pixelY);
                        }
                    } else {
                        ++pageIndex;
                        // The next page is not loaded here; advancePage loads it when it sees this
                        // flag, and pageIndex already points at that page.
                        pageAdvance = true;
                    }
                }
            }
            break;
        default:
        }
    }

    public static void advancePage() {
        if (pageAdvance) {
            reset();
            // Uses the talkKey kept by start, so every page stays under the same talk.
            loadPage(new StringBuffer().append(talkKey).append(".").append(pageIndex).toString());
            pageAdvance = false;
        }
    }
}
