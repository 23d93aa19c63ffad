/*
 * Runs the status screen as a set of static state machines. init loads the images and the hotspot
 * table. tick advances the cursor, scrolling and eased positions once per frame, update reads the
 * last key and changes state, and draw renders everything from that same shared state. screenState
 * picks the active mode, and subState, itemState and skillState pick popups nested inside the item
 * list, food list and skill modes. The cursor picks a hotspot from the entries table by an overlap
 * test, which sets selectedIndex. selectedIndex then drives the highlight box, tooltip, intro text
 * and what the select key does. init must run before tick, update or draw, because they read
 * entries, the stat-change arrays and the loaded images.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The StatusScreen class manages the in-game status screen, representing
 * the player's character stats, equipment, notebook pages
 * and pet (skill slot) information.
 *
 * This screen can display:
 *  - Player level, experience, life/mana bars, and attribute stats.
 *  - Equipment items and allow the player to equip or discard them.
 *  - Notebook pages unlocked by progress.
 *  - Pet stats and the food slots that change them.
 *
 *  Drawing starts in draw(), key handling in update(), animation in tick().
 */


public class StatusScreen {
    // ================================================================
    //   INITIALIZATION AND STATIC FIELDS
    // ================================================================

    // Main (static) instance of the StatusScreen
    public static StatusScreen statusInstance;
    /** Values handed to the state manager when the system menu returns to the game */
    private static int fromScene, fromParam;
    /** Main status UI icon */
    public static Image statusIcon;
    /** The primary screen state: 0 = overview, 1 = system menu, 2 = item list, 3 = pet food list, 4 = skill */
    public static int screenState;
    /** Sub-state of the item list: 0 = list, 1 = equip menu, 2 = notebook */
    private static int subState;

    /**
     * init resets these to the same values and then centers the panel on the screen from them.
     * Every other panel position here is an offset from panelX and panelY.
     */
    private static int panelWidth = 112;   // The width of the main panel (stats/list box)
    private static int panelHeight = 144;  // The height of the main panel
    private static int panelX, panelY;     // Position of the main panel on screen

    // ---- Layout offsets for various sub-panels (relative to panelX, panelY):
    private static int labelOffsetX = -3;
    private static int labelOffsetY = 0;  ///< For the player stats column
    /**
     * The pet card sits 49 pixels right of the panel origin. drawSkillInfo and drawItemMenu also
     * place their popups from cardOffsetX and cardOffsetY.
     */
    private static int cardOffsetX  = 49;
    private static int cardOffsetY  = 0;  ///< Where the pet card is placed
    private static int footerOffsetX = 49;
    /**
     * The list frame starts 70 pixels below the panel top, so the inner list box that
     * drawListPanel fills at y + 46 lands 116 pixels below panelY.
     */
    private static int footerOffsetY = 70;///< For the item list section

    // ================================================================
    //   EQUIPMENT & NOTEBOOK RELATED DATA
    // ================================================================
    /** The big equipped-items image and some icons/stone images */
    public static Image equipImage;
    /**
     * Drawn under equipImage at the same offset. Both sheets are cut into 32 by 25 cells, with
     * columns chosen by tier and rows by kind (see drawListPanel).
     */
    public static Image equipShadowImage;
    /**
     * A strip of 13 by 13 cells, one per stone stat, each picked out by a clip in drawListPanel.
     */
    public static Image stoneImage;
    /**
     * A strip of icons 11 pixels wide, one column per equipment slot. The highlighted and grey
     * versions of each icon sit 7 pixels apart vertically.
     */
    public static Image equipIconImage;
    /**
     * Created lazily by drawCursor or updateCursor, whichever runs first. release clears it, so
     * the next use builds it again.
     */
    private static Animation cursorAnim;        ///< Cursor animation
    /**
     * Kept across init calls. init only centers the cursor when both values are 0, so returning to
     * the screen leaves the cursor where it was.
     */
    private static int cursorX, cursorY;        ///< Cursor position on screen
    // ================================================================
    //   NOTEBOOK DATA
    // ================================================================
    private static StringBuffer introText;       ///< Intro text string for the selected element
    /**
     * Pixel width of introText in MainCanvas.font, measured in loadIntroText. It sets how far left
     * the text scrolls before jumping back.
     */
    private static int introTextWidth;
    /**
     * Current x of the scrolling intro text. tick moves it 4 pixels left each frame and resets it
     * to the screen width once the whole text has passed the left edge.
     */
    private static int introScrollX;

    // Arrow image used to mark rising or falling pet stats
    private static Image arrowImage;

    /** Color pairs used in panels (fill color, edge color) */
    public static int[] frameColors = { 0xEEEEEE, 0x939393 };
    /**
     * Index 0 is used while screenState is 0 and index 1 in every other state, for both the
     * hotspot highlight and the tooltip. Menu row highlights always use index 0.
     */
    public static int[][] panelColors = { { 0x9392C8, 0x555293 }, { 0xFCA174, 0x91421B } };

    // Offset added to every hotspot position
    private static int offsetX = -3;
    /**
     * offsetX and offsetY shift each hotspot rectangle in two places: the cursor overlap test and
     * the target of the eased highlight box. Both use the same shift, so they stay aligned.
     */
    private static int offsetY = 0;

    // ================================================================
    //   DETAILED SUB-STATE
    // ================================================================
    private static int itemState;   ///< Controls the pet food menus (like "Feed", "Live", etc.)
    /**
     * The draw and update switches act only on the values 0 (skill detail menu) and 2
     * (not-enough-magic message).
     */
    private static int skillState;  ///< Controls details for a particular skill in "skill state"
    
    /**
     * Initializes the StatusScreen and loads
     * any required images and data.
     *
     * @param scene First value handed to the state manager when returning to the game.
     * @param param Second value handed to the state manager when returning to the game.
     */

    public static void init(int scene, int param) {
        // Order matters here: statusInstance must exist before loadData runs, because loadData
        // reads the resource through its class and hands it to each HotSpot.
        statusInstance = new StatusScreen();
        fromScene      = scene;
        fromParam      = param;
        // Every open starts on the overview with the item list closed. itemState and skillState
        // are not reset here.
        screenState    = 0;
        subState       = 0;

        // Load icons/images
        statusIcon      = ImageLoader.loadImage("/status_Icon.png");
        equipImage      = ImageLoader.loadImage("/equip.png");
        equipIconImage  = ImageLoader.loadImage("/equip_Icon.png");
        equipShadowImage= ImageLoader.loadImage("/equip_Shadow.png");
        stoneImage      = ImageLoader.loadImage("/stone_Small.png");
        arrowImage      = ImageLoader.loadImage("/up_Down.png");

        // Configure panel layout
        panelWidth  = 112;
        panelHeight = 144;
        // Centers the panel. For example, on a 240 by 320 screen this gives panelX = 120 - 56 = 64
        // and panelY = 160 - 72 = 88.
        panelX      = Screen.screenWidth / 2 - panelWidth  / 2;
        panelY      = Screen.screenHeight / 2 - panelHeight / 2;

        // Fresh zeroed arrays, so no pet stat is shifted or given an arrow until a food slot is
        // chosen. drawPetPanel reads both arrays on every frame, so they must exist before the
        // first draw.
        statChanged    = new int[6];
        statChangeSign = new int[6];

        // Center the cursor if it hasn't been set 
        if (cursorX == 0 && cursorY == 0) {
            cursorX = Screen.screenWidth / 2; 
            cursorY = Screen.screenHeight / 2;
        }

        // Load additional status data
        try {
            // A load failure is only printed and init carries on. tick and draw still index
            // entries by selectedIndex.
            loadData("/status_Data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Initialize list scroll positions
        listY    = 50;
        listDrawY= 50;
        petListY    = 46;
        petListDrawY= 46;

        // Recreate the skill list and make sure the first skill exists
        Player2.skills = new Skill[Player2.skillIds.length];
        // The skills array is rebuilt with one element per id, and only element 0 gets a Skill
        // here. The heal code and drawSkillInfo read skills[0], so skillIds needs at least one id.
        if (Player2.skills[0] == null) {
            Player2.skills[0] = new Skill(Player2.skillIds[0]);
        }

        // 24 is the top of the notebook text when it is not scrolled. updateNotebookScroll moves
        // it in 8-pixel steps and stops scrolling up once it is back at 24.
        listStartY = 24;
        // Fills effectIndices for the item at itemIndex, which keeps its value from the last
        // visit. drawTooltip reads that array for hotspots 20 to 25.
        loadEffectIndices();
    }

    /**
     * Reads the hotspot/layout data from a file, e.g., "/status_Data".
     * This data describes how tooltips, icons, etc. are positioned.
     *
     * @param path The resource path for the status data file.
     * @throws IOException if reading fails.
     */
    private static void loadData(String path) throws IOException {
        // The path is resolved through the class of statusInstance. A missing resource throws
        // IllegalArgumentException rather than IOException, and init's catch of Exception still
        // handles it.
        InputStream is = statusInstance.getClass().getResourceAsStream(path);
        if (is == null) {
            throw new IllegalArgumentException(
                "Unable to open resource [" + path +
                "]: resource not found: does it start with \"/\"?"
            );
        }

        DataInputStream dis = new DataInputStream(is);
        try {
            // First byte gives the number of hotspots
            entryCount = dis.readByte();
            // The count is a signed byte, so the file can describe at most 127 hotspots. A
            // negative count makes the array allocation throw, and the generic catch below rewraps
            // that as an IOException.
            entries    = new HotSpot[entryCount];

            // Load each hotspot
            for (int i = 0; i < entryCount; i++) {
                // Each constructor call reads one record from the shared stream, so entries[i]
                // follows the record order in the file.
                entries[i] = new HotSpot(statusInstance, dis);
            }

        } catch (IOException e) {
            // IOExceptions pass through unchanged. Any other exception is printed and rethrown as
            // an IOException carrying its text.
            throw e;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Unable to load data").append(e).toString());
            throw new IOException(e.toString());
        } finally {
            try {
                // The stream is closed on both the success and the failure paths. A close error is
                // only printed, so it cannot replace an exception already being thrown.
                dis.close();
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("Unable to close input stream").append(e).toString());
            }
        }
    }

    /**
     * Releases resources (images, arrays) to free memory
     * when moving away from the status screen.
     */
    public static void release() {
        // Dropping these lets the images be collected. init loads every image again on the next
        // open, and drawCursor and updateCursor rebuild the animation on first use.
        cursorAnim     = null;
        statusIcon     = null;
        equipImage     = null;
        introText      = null;
        arrowImage     = null;
        stoneImage     = null;
        equipIconImage = null;
    }

    // ================================================================
    //   DRAWING METHODS
    // ================================================================
    public static void draw(Graphics graphics) {
        // Clears the whole screen to grey each frame. Everything after is painted back to front
        // over this fresh background.
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(0x888888);
        graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);

        // Draw main panel with border
        MainCanvas.drawPanel(
            graphics,
            panelX + panelWidth / 2,
            panelY + panelHeight / 2,
            panelWidth,
            panelHeight,
            true
        );

        // Draw background panels for stats area, pet card, etc.
        drawTallPanel(graphics, panelX + labelOffsetX, panelY + labelOffsetY);
        // The stats column, pet card and list frame are background panels only. Their contents are
        // drawn later at the same offsets, so they appear on top.
        drawWidePanel(graphics, panelX + cardOffsetX, panelY + cardOffsetY);
        drawMenuFrame(graphics, panelX + footerOffsetX, panelY + footerOffsetY, 28);

        // Decide color scheme based on screenState
        int colorIndex = (screenState == 0) ? 0 : 1;
        // The highlight box follows the eased viewX, viewY, popupWidth and popupHeight rather than
        // the hotspot itself, so it glides toward whichever hotspot the cursor is over. It is
        // drawn before the panel contents, so labels stay readable on top of it.
        drawPanel(
            graphics,
            panelX + viewX,
            panelY + viewY,
            popupWidth,
            popupHeight,
            panelColors[colorIndex][0],
            panelColors[colorIndex][1]
        );

        // Draw player stats
        drawStatsPanel(graphics, panelX + labelOffsetX, panelY + labelOffsetY);
        // Draw pet/skill slot panel
        drawPetPanel(graphics, panelX + cardOffsetX, panelY + cardOffsetY);

        // Draw item list panel
        drawListPanel(graphics, panelX + footerOffsetX, panelY + footerOffsetY, 24, 3, itemIndex, listDrawY);

        // If help is enabled, draw the tooltip
        if (showHelp) {
            // Drawn after the panel contents and before the cursor, so the tooltip covers the
            // contents while the cursor stays on top.
            drawTooltip(graphics, panelX, panelY);
        }

        // Draw the cursor
        drawCursor(graphics);

        // Now draw sub-states as needed
        switch (screenState) {
            // The popup for the active state is drawn last, so it covers the cursor and the rest
            // of the screen.
            case 1:
                drawSystemMenu(graphics);
                break;
            case 2:
                drawSubMenu(graphics);
                break;
            case 3:
                drawItemState(graphics);
                break;
            case 4:
                drawSkillState(graphics);
                break;
            default:
                break;
        }

        // If sub-state != 2 => we also show the little introduction text
        if (subState != 2) {
            // The scrolling intro text is drawn whenever the notebook page is not open.
            drawIntroText(graphics);
        }
    }

    /**
     * Handles skillState-sub-sub-state. The user sees skill info
     * or a message about not having enough magic.
     */
    private static void drawSkillState(Graphics graphics) {
        switch (skillState) {
        case 0:
            drawSkillInfo(graphics);
            break;
        // skillState becomes 2 in updateSkillDetail when the player's magic is below the skill's
        // mana cost.
        case 2:
            drawNoMagicMessage(graphics, Screen.screenWidth / 2, Screen.screenHeight / 2);
            break;
        }
    }

    /**
     * Centers a 78 by 13 box on the given point. The text is drawn from the box's top-left corner,
     * which is the centre minus half the size.
     */
    private static void drawNoMagicMessage(Graphics graphics, int centerX, int centerY) {
        int width = 78;
        int height= 13;
        int x = centerX - width  / 2;
        int y = centerY - height / 2;

        MainCanvas.drawPanel(graphics, centerX, centerY, width, height, true);

        MainCanvas.board.setText(MainCanvas.textBundle.lookup("statusRes.nomagic"));
        MainCanvas.board.draw(x, y, graphics);
    }

    private static void drawSkillInfo(Graphics graphics) {
        int width = 65;
        int height= 42;
        int x, y;

        // Hotspot 1 sits in the stats column; otherwise place the box beside the pet card
        y = panelY + labelOffsetY + 17 + 8;
        // Hotspot 1 puts the box 12 pixels into the stats column, 25 pixels below its top. Hotspot
        // 15, the only other one that opens this state, puts it 28 pixels into the pet card,
        // pulled left if needed to keep a 9-pixel margin from the screen edge.
        if (selectedIndex == 1) {
            x = panelX + labelOffsetX + 12;
        } else {
            // Example with panelX 64: the right edge test is 64 + 49 + 28 + 65 + 9 = 215. On a
            // 240-wide screen the box fits and x = 141. On a 200-wide screen x becomes 200 - 65 -
            // 9 = 126.
            if (panelX + cardOffsetX + 28 + width + 9 > Screen.screenWidth) {
                x = Screen.screenWidth - width - 9;
            } else {
                x = panelX + cardOffsetX + 28;
            }
        }

        // Draw skill info panel
        MainCanvas.drawPanel(graphics, x + width / 2, y + height / 2, width, height, true);

        // skill name
        MainCanvas.board.setText(MainCanvas.helpText.lookup("skill_0.name"));
        // The number beside the name uses the heal formula from updateSkillDetail, (magicPower +
        // magicPowerBonus) * skills[0].power / 10. It is shown before the cap at max life is
        // applied.
        MainCanvas.board.draw(x, y, graphics);

        // heal amount
        MainCanvas.drawNumber(
            graphics,
            x + width - 17,
            y + 3,
            (Player2.magicPower + Player2.magicPowerBonus)
                * Player2.skills[0].power / 10,
            2,
            0
        );

        // A divider goes under the 13-pixel title row, and y steps one more pixel so the two
        // 14-pixel option rows start right below it.
        y += 13; 
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(0);
        graphics.drawLine(x, y, x + width, y);
        y += 1;

        // A panel to select "skill use" vs. "back"
        drawPanel(graphics, x, y + skillMenuY, width, 13,
                  panelColors[0][0], panelColors[0][1]);
        // The highlight under the options slides by skillMenuY, which updateSmoothing moves toward
        // skillMenuIndex * 14. That matches the 14-pixel spacing between Use and Back.
        MainCanvas.board.setText(MainCanvas.textBundle.lookup("statusRes.skill_Use"));
        MainCanvas.board.draw(x + width / 2 - 13, y, graphics);

        y += 14;
        MainCanvas.board.setText(MainCanvas.textBundle.lookup("inputRes.back"));
        MainCanvas.board.draw(x + width / 2 - 13, y, graphics);
    }

    /**
     * Handles itemState-based sub-states:
     * - itemState==0 => show right soft menu
     * - itemState==1 => item menu (feed, live)
     * - itemState==2 => "Full" message
     */
    private static void drawItemState(Graphics graphics) {
        switch (itemState) {
        case 0:
            // In the slot list state only the soft key label is added here. The slot list itself
            // is drawn every frame as part of drawPetPanel.
            MainCanvas.drawRightSoftKey(graphics);
            break;
        case 1:
            drawItemMenu(graphics);
            break;
        case 2:
            drawFullMessage(graphics, Screen.screenWidth / 2, Screen.screenHeight / 2);
            break;
        }
    }

    /**
     * Same centred 78 by 13 layout as drawNoMagicMessage. It is shown when a feed would push the
     * pet gauge past its maximum.
     */
    private static void drawFullMessage(Graphics graphics, int centerX, int centerY) {
        int width = 78;
        int height= 13;
        int x = centerX - width  / 2;
        int y = centerY - height / 2;

        MainCanvas.drawPanel(graphics, centerX, centerY, width, height, true);
        MainCanvas.board.setText(MainCanvas.textBundle.lookup("statusRes.full"));
        MainCanvas.board.draw(x, y, graphics);
    }

    /**
     * Draw the sub-menu for item usage (feed/live).
     */
    private static void drawItemMenu(Graphics graphics) {
        int width  = 26;
        int height = 26;
        int x;
        // Place the menu right of the pet card, or against the screen edge if it would not fit
        if (panelX + cardOffsetX + 56 + width + 8 < Screen.screenWidth) {
            // Example with panelX 64 on a 240-wide screen: 64 + 49 + 56 + 26 + 8 = 203 is under
            // 240, so x = 169. Otherwise x is the screen width minus 35, leaving a 9-pixel margin.
            // y is fixed 62 pixels below the card top, whichever slot is chosen.
            x = panelX + cardOffsetX + 56;
        } else {
            x = Screen.screenWidth - width - 8 - 1;
        }
        int y = panelY + cardOffsetY + 62;

        // Draw panel
        MainCanvas.drawPanel(graphics, x + width / 2, y + height / 2, width, height, true);

        // highlight
        drawPanel(graphics, x, y + 1 + petActionY, width, 13,
                  panelColors[0][0], panelColors[0][1]);
        // The highlight slides by petActionY toward petActionIndex * 14. Feed is row 0 and the
        // second entry is row 1, matching the two indexes updatePetUse accepts.
        MainCanvas.board.setText(MainCanvas.textBundle.lookup("statusRes.feed"));
        MainCanvas.board.draw(x + 1, y + 1, graphics);

        MainCanvas.board.setText(MainCanvas.textBundle.lookup("statusRes.live"));
        MainCanvas.board.draw(x + 1, y + 15, graphics);
    }

    /**
     * Draw a digit on screen (used by other stats).
     */
    private static void drawDigit(Graphics graphics, int x, int y, int digit) {
        // Loads the shared digit strip on first use. The clip keeps one 4 by 7 cell, and the image
        // is shifted so that cell shows the wanted digit: digit cells start 60 pixels into the
        // strip, so digit 1 is drawn from x - 64.
        if (MainCanvas.numberImage == null) {
            MainCanvas.numberImage = ImageLoader.loadImage("/number.png");
        }
        graphics.setClip(x, y, 4, 7);
        graphics.drawImage(MainCanvas.numberImage, x - 60 - digit * 4, y, 0);
    }

    /**
     * Draw the "up arrow" sprite.
     */
    private static void drawUpArrow(Graphics graphics, int x, int y) {
        // arrowImage holds two 5 by 7 cells side by side: up at offset 0 and down at offset 5.
        // drawDownArrow reaches the second cell by shifting the image 5 pixels left under the same
        // clip.
        graphics.setClip(x, y, 5, 7);
        graphics.drawImage(arrowImage, x, y, 0);
    }

    /**
     * Draw the "down arrow" sprite.
     */
    private static void drawDownArrow(Graphics graphics, int x, int y) {
        graphics.setClip(x, y, 5, 7);
        graphics.drawImage(arrowImage, x - 5, y, 0);
    }

    /**
     * Displays the scrolling introduction text if any.
     */
    private static void drawIntroText(Graphics graphics) {
        // introText is null when the hovered hotspot has no intro key, and then nothing is drawn.
        // introScrollX is the moving position set by updateIntroScroll.
        if (introText != null) {
            MainCanvas.drawWrappedText(
                graphics,
                introText.toString(),
                99,
                0,
                introScrollX,
                1,
                0,
                0 - introTextWidth,
                1,
                introTextWidth + Screen.screenWidth,
                Screen.screenHeight,
                0,
                false,
                0
            );
        }
    }

    /**
     * Draw the cursor animation using Animation system.
     */
    private static void drawCursor(Graphics graphics) {
        // Created on first use here or in updateCursor. Drawing does not move it; tick positions
        // it through play or setOrigin.
        if (cursorAnim == null) {
            cursorAnim = new Animation("/cursor.ani");
        }
        cursorAnim.draw(graphics, null);
    }

    /**
     * Draws the sub-menu states (1 => equip menu, 2 => notebook).
     */
    private static void drawSubMenu(Graphics graphics) {
        // The soft key label is drawn for every item-list sub-state, including the plain list at
        // subState 0, which has no popup of its own.
        switch (subState) {
        case 1:
            drawEquipMenu(graphics, Screen.screenWidth / 2, Screen.screenHeight / 2);
            break;
        case 2:
            drawNotebookPage(graphics);
            break;
        }
        MainCanvas.drawRightSoftKey(graphics);
    }

    /**
     * Draws the "notebook" contents: the pages unlocked so far
     */
    private static void drawNotebookPage(Graphics graphics) {
        // These locals hide the fields of the same name, so the main panel size is untouched. The
        // page is 32 pixels smaller than the screen each way, for example 208 by 288 on a 240 by
        // 320 screen.
        int panelWidth  = Screen.screenWidth - 32;
        int panelHeight = Screen.screenHeight - 32;
        // Page i (0-based) unlocks once storyProgress reaches 2i + 1. Page 1 needs 1, page 2 needs
        // 3, and page 6 needs 11.
        int x = Screen.screenWidth / 2 - panelWidth  / 2;
        int y = Screen.screenHeight/ 2 - panelHeight / 2;

        MainCanvas.drawPanel(graphics, x + panelWidth / 2, y + panelHeight / 2, panelWidth, panelHeight, true);
        // listEndY restarts each frame at the scrolled top, listStartY. Each unlocked page adds
        // cellHeight times one more than drawMultiLineText's result, so after the loop listEndY
        // holds the y just past the last page. The down arrow and updateNotebookScroll both read
        // it.
        listEndY = listStartY;

        // Loop over the 6 notebook pages
        for (int i = 0; i < 6; i++) {
            // Page i (0-based) unlocks once storyProgress reaches 2i + 1. Page 1 needs 1, page 2
            // needs 3, and page 6 needs 11.
            if (MainCanvas.storyProgress >= i * 2 + 1) {
                // Draw this page
                listEndY += Screen.cellHeight
                         *  (1 + MainCanvas.drawMultiLineText(
                                graphics,
                                MainCanvas.hintText.lookup(new StringBuffer().append("notebook.").append(i+1).toString()),
                                (Screen.screenWidth - 48) / Screen.cellWidth - 1,
                                0,
                                24,
                                listEndY,
                                1,
                                24,
                                24,
                                Screen.screenWidth - 48,
                                Screen.screenHeight - 48,
                                0x0,
                                false,
                                0
                          ));
            }
        }

        // If scrolled up, show up arrow
        if (listStartY < 24) {
            // The arrow frame (0 to 2) from updateNotebookScroll nudges the arrow down by that
            // many pixels while scrolling. The up arrow is shifted 7 pixels left to show the
            // second cell of selectTriImage.
            graphics.setClip(Screen.screenWidth - 16 - 10,
                             19 + arrowUpFrame,
                             7,
                             7);
            graphics.drawImage(MainCanvas.selectTriImage,
                               Screen.screenWidth - 16 - 10 - 7,
                               19 + arrowUpFrame,
                               0);
        }

        // If scrolled down, show down arrow
        if (listEndY > Screen.screenHeight - 24) {
            // The down arrow shows while text still reaches past 24 pixels above the bottom, the
            // same limit that lets updateNotebookScroll keep scrolling down.
            graphics.setClip(Screen.screenWidth - 16 - 10,
                             (Screen.screenHeight - 16 - 10) + arrowDownFrame,
                             7,
                             7);
            graphics.drawImage(MainCanvas.selectTriImage,
                               Screen.screenWidth - 16 - 10,
                               (Screen.screenHeight - 16 - 10) + arrowDownFrame,
                               0);
        }
    }

    /**
     * Shows an equip menu popup: "Equip Remove", "Item Equip", etc.
     */
    private static void drawEquipMenu(Graphics graphics, int centerX, int centerY) {
        // Indexes 0 to 2 are the equipped slots, and 3 onward map to inventory[itemIndex - 3].
        // drawListPanel, updateEquipMenu and loadEffectIndices use the same split.
        Item chosen = null;
        if (itemIndex < 3) {
            chosen = Player2.equipped[itemIndex];
        } else {
            chosen = Player2.inventory[itemIndex - 3];
        }

        int width  = 28;
        int height;
        // Only equipable inventory items (kinds up to 7) get two 14-pixel rows, equip and drop, so
        // the box is 28 high. Every other case has one row. updateEquipMenu uses the same test to
        // limit actionIndex.
        if (chosen.kind <= 7 && itemIndex >= 3) {
            height = 28;
        } else {
            height = 14;
        }

        int x = centerX - width  / 2;
        int y = centerY - height / 2;

        MainCanvas.drawPanel(graphics, x + width / 2, y + height / 2,
                             width, height, true);

        // Highlight region
        drawPanel(graphics, x, y + 1 + actionY, width - 1, 13,
                  panelColors[0][0], panelColors[0][1]);

        // Show text for equip/drop/read
        if (itemIndex < 3) {
            // An equipped item only offers removal, whatever its kind.
            MainCanvas.board.setText( MainCanvas.textBundle.lookup("statusRes.equip_Remove"));
            MainCanvas.board.draw(x + 1, y + 1, graphics);
        } else {
            switch (chosen.kind) {
            case 1: case 2: case 3: case 4:
            case 5: case 6: case 7:
                // "Item Equip" + "Item Drop"
                MainCanvas.board.setText( MainCanvas.textBundle.lookup("statusRes.item_Equip"));
                MainCanvas.board.draw(x + 1, y + 1, graphics);
                MainCanvas.board.setText( MainCanvas.textBundle.lookup("statusRes.item_Drop"));
                MainCanvas.board.draw(x + 1, y + 15, graphics);
                break;
            // Kinds 8 to 16 can only be dropped, and kind 17 can only be read. Any other kind
            // draws no label.
            case 8: case 9: case 10: case 11:
            case 12: case 13: case 14: case 15: case 16:
                // "Item Drop"
                MainCanvas.board.setText( MainCanvas.textBundle.lookup("statusRes.item_Drop"));
                MainCanvas.board.draw(x + 1, y + 1, graphics);
                break;
            case 17:
                // "Item Read"
                MainCanvas.board.setText( MainCanvas.textBundle.lookup("statusRes.item_Read"));
                MainCanvas.board.draw(x + 1, y + 1, graphics);
                break;
            }
        }

        // Right softkey usage
        MainCanvas.drawRightSoftKey(graphics);
    }

    /**
     * Draw a small stat icon from statusIcon (0..10).
     */
    private static void drawStatIcon(Graphics graphics, int x, int y, int idx) {
        // statusIcon is a strip of 7 by 7 cells. The clip keeps one cell and the shift of idx * 7
        // brings cell idx under it; for example, idx 3 draws the image 21 pixels left.
        graphics.setClip(x, y, 7, 7);
        graphics.drawImage(statusIcon, x - idx * 7, y, 0);
    }

    /**
     * Draw the player's main stats, equipping/upgrade points, etc.
     */
    private static void drawStatsPanel(Graphics graphics, int x, int y) {
        // Rows are 8 pixels apart, starting one pixel below the column top. Each of the two
        // divider lines adds 2 more pixels.
        int row = y + 1;

        // line 1: level
        drawStatIcon(graphics, x + 1, row, 0);
        // Level and experience share the first row, with two fixed digits from drawDigit drawn
        // between the numbers.
        MainCanvas.drawNumber(graphics, x + 4, row, Player2.level, 0, 0);
        drawDigit(graphics, x + 21, row, 0);
        drawDigit(graphics, x + 43, row, 1);
        MainCanvas.drawNumber(graphics, x + 20, row, Player2.expPoints, 3, 0);

        // line 2: HP
        row += 8;
        // Bars are 46 pixels wide, matching the divider lines below, which run from x + 1 to x +
        // 46.
        MainCanvas.drawBar(
            graphics, x + 1, row, 46,
            Player2.baseMaxLife,
            Player2.life,
            0x370000,
            0xB50000,
            false,
            0
        );

        // line 3: MP
        row += 8;
        MainCanvas.drawBar(
            graphics, x + 1, row, 46,
            Player2.maxMagic,
            Player2.magic,
            0x37,
            0xFF,
            false,
            0
        );

        // line 4: physAttack
        row += 8;
        // Each attribute row puts the icon at x + 1, the base value at x + 9 and the bonus at x +
        // 28. The bonus is drawn with different format arguments from the base value.
        drawStatIcon(graphics, x + 1, row, 1);
        MainCanvas.drawNumber(graphics, x + 9, row, Player2.attack, 0, 0);
        MainCanvas.drawNumber(graphics, x + 28, row, Player2.attackBonus, 2, 1);

        // line 5: physDefense
        row += 8;
        drawStatIcon(graphics, x + 1, row, 2);
        MainCanvas.drawNumber(graphics, x + 9, row, Player2.defense, 0, 0);
        MainCanvas.drawNumber(graphics, x + 28, row, Player2.defenseBonus, 2, 1);

        // line 6: magicPower
        row += 8;
        drawStatIcon(graphics, x + 1, row, 3);
        MainCanvas.drawNumber(graphics, x + 9, row, Player2.magicPower, 0, 0);
        MainCanvas.drawNumber(graphics, x + 28, row, Player2.magicPowerBonus, 2, 1);

        // line 7: magicResist
        row += 8;
        drawStatIcon(graphics, x + 1, row, 4);
        MainCanvas.drawNumber(graphics, x + 9, row, Player2.magicDefense, 0, 0);
        MainCanvas.drawNumber(graphics, x + 28, row, Player2.magicDefenseBonus, 2, 1);

        row += 8;
        // The full-screen clip is restored before the divider is drawn, because drawStatIcon
        // leaves its 7 by 7 clip in place.
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(0);
        graphics.drawLine(x + 1, row, x + 46, row);
        row += 2;

        // line 8: "strength"
        drawStatIcon(graphics, x + 1, row, 5);
        MainCanvas.drawNumber(graphics, x + 9, row, Player2.strength, 0, 0);
        MainCanvas.drawNumber(graphics, x + 28, row, Player2.strengthBonus, 2, 1);

        // line 9: "agility"
        row += 8;
        drawStatIcon(graphics, x + 1, row, 6);
        MainCanvas.drawNumber(graphics, x + 9, row, Player2.agility, 0, 0);
        MainCanvas.drawNumber(graphics, x + 28, row, Player2.agilityBonus, 2, 1);

        // line 10: "stamina"
        row += 8;
        drawStatIcon(graphics, x + 1, row, 7);
        MainCanvas.drawNumber(graphics, x + 9, row, Player2.vitality, 0, 0);
        MainCanvas.drawNumber(graphics, x + 28, row, Player2.staminaBonus, 2, 1);

        // line 11: "intellect"
        row += 8;
        drawStatIcon(graphics, x + 1, row, 8);
        MainCanvas.drawNumber(graphics, x + 9, row, Player2.wisdom, 0, 0);
        MainCanvas.drawNumber(graphics, x + 28, row, Player2.intellectBonus, 2, 1);

        // line 12: "spirit"
        row += 8;
        drawStatIcon(graphics, x + 1, row, 9);
        MainCanvas.drawNumber(graphics, x + 9, row, Player2.spirit, 0, 0);
        MainCanvas.drawNumber(graphics, x + 28, row, Player2.spiritBonus, 2, 1);

        // line 13: "unspentPoints"
        row += 8;
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(0);
        graphics.drawLine(x + 1, row, x + 46, row);
        row += 2;
        drawStatIcon(graphics, x + 1, row, 10);
        // The unspent points row has only an icon and one number. Points are spent from
        // updateMainMenu on hotspots 7 to 11.
        MainCanvas.drawNumber(graphics, x + 28, row, Player2.unspentPoints, 0, 0);
    }

    /**
     * Draw the pet's stats and its slot list in the card area.
     */
    private static void drawPetPanel(Graphics graphics, int x, int y) {
        // The top gauge shows BattleScreen.pendingAction against maxPercent. Feeding adds a slot's
        // column 6 to pendingAction, and updatePetUse refuses a feed that would pass the maximum.
        int row = y + 1;

        // line A: gauge filled by feeding
        MainCanvas.drawBar(
            graphics,
            x + 17, row,
            46,
            BattleScreen.maxPercent,
            BattleScreen.pendingAction,
            0x186825,
            0x59D76D,
            false,
            0
        );
        // shiftBase is the width set aside for an arrow. Each statChanged flag (0 or 1) moves its
        // row's items 6 pixels left to make room for an arrow at the right; for example, a changed
        // HP bar starts at x + 11 instead of x + 17.
        int shiftBase = 6;

        // line B: HP bar
        row += 8;
        MainCanvas.drawBar(
            graphics,
            (x + 17) - shiftBase * statChanged[0],
            row,
            46,
            BattleScreen.maxLife,
            BattleScreen.life,
            0x370000,
            0xB50000,
            false,
            0
        );
        // Indicate changes if screen state == 3
        if (screenState == 3) {
            // Arrows appear only in the food list (screenState 3). There statChangeSign holds the
            // direction in which the selected slot would move each stat.
            if (statChangeSign[0] < 0) {
                drawDownArrow(graphics, x + 63 - shiftBase, row);
            } else if (statChangeSign[0] > 0) {
                drawUpArrow(graphics, x + 63 - shiftBase, row);
            }
        }

        // line C: MP bar
        row += 8;
        MainCanvas.drawBar(
            graphics,
            (x + 17) - shiftBase * statChanged[1],
            row,
            46,
            BattleScreen.maxMagic,
            BattleScreen.magic,
            0x37,
            0xFF,
            false,
            0
        );
        if (screenState == 3) {
            if (statChangeSign[1] < 0) {
                drawDownArrow(graphics, x + 63 - shiftBase, row);
            } else if (statChangeSign[1] > 0) {
                drawUpArrow(graphics, x + 63 - shiftBase, row);
            }
        }

        // line D => physicalAttack & physicalDefense
        row += 8;
        // Two stats share this row, so the left one shifts by both flags: 6 pixels for its own
        // arrow and 6 more if the stat on its right also has one. With both flags set, the attack
        // icon lands at x + 3 and the defense icon at x + 34.
        drawStatIcon(graphics, (x + 15) - shiftBase * statChanged[2]
                         - shiftBase * statChanged[3],
                     row, 1);
        MainCanvas.drawNumber( graphics,
            (x + 23) - shiftBase * statChanged[2] - shiftBase * statChanged[3],
            row,
            BattleScreen.physicalAttack,
            0, 0
        );
        if (screenState == 3) {
            if (statChangeSign[2] < 0) {
                // The left stat's arrow sits at x + 33, or 6 pixels further left when the right
                // stat on the same row is also shifted.
                drawDownArrow(graphics, (x + 39) - shiftBase - shiftBase * statChanged[3], row);
            } else if (statChangeSign[2] > 0) {
                drawUpArrow(graphics, (x + 39) - shiftBase - shiftBase * statChanged[3], row);
            }
        }

        drawStatIcon(graphics, (x + 40) - shiftBase * statChanged[3], row, 2);
        MainCanvas.drawNumber(graphics,
            (x + 48) - shiftBase * statChanged[3],
            row,
            BattleScreen.physicalDefense,
            0, 0
        );
        if (screenState == 3) {
            if (statChangeSign[3] < 0) {
                // The right stat's arrow is always at x + 58, the end of the row.
                drawDownArrow(graphics, (x + 64) - shiftBase, row);
            } else if (statChangeSign[3] > 0) {
                drawUpArrow(graphics, (x + 64) - shiftBase, row);
            }
        }

        // line E => magicAttack & magicDefense
        row += 8;
        // Same two-stat layout as the row above, using flags 4 and 5 for magic attack and magic
        // defense.
        drawStatIcon(graphics, (x + 15) - shiftBase * statChanged[4]
                         - shiftBase * statChanged[5],
                     row, 3);
        MainCanvas.drawNumber(graphics,
            (x + 23) - shiftBase * statChanged[4] - shiftBase * statChanged[5],
            row,
            BattleScreen.magicAttack,
            0, 0
        );
        if (screenState == 3) {
            if (statChangeSign[4] < 0) {
                drawDownArrow(graphics, (x + 39) - shiftBase - shiftBase * statChanged[5], row);
            } else if (statChangeSign[4] > 0) {
                drawUpArrow(graphics, (x + 39) - shiftBase - shiftBase * statChanged[5], row);
            }
        }

        drawStatIcon(graphics, (x + 40) - shiftBase * statChanged[5], row, 4);
        MainCanvas.drawNumber(graphics,
            (x + 48) - shiftBase * statChanged[5],
            row,
            BattleScreen.magicDefense,
            0, 0
        );
        if (screenState == 3) {
            if (statChangeSign[5] < 0) {
                drawDownArrow(graphics, (x + 64) - shiftBase, row);
            } else if (statChangeSign[5] > 0) {
                drawUpArrow(graphics, (x + 64) - shiftBase, row);
            }
        }

        // Divider under the stat rows, 41 pixels below the card top after five 8-pixel steps.
        row += 8;
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(0);
        graphics.drawLine(x + 1, row, x + 63, row);

        // Panel background for skillSlots
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        // A sunken box for the slot list, 49 by 20 at x + 14, y + 44: grey fill, dark top and left
        // edges, white right and bottom edges.
        graphics.setColor(0xCBCBCB);
        graphics.fillRect(x + 14, y + 44, 49, 20);
        graphics.setColor(0x686868); 
        graphics.drawLine(x + 13, y + 43, x + 63, y + 43);
        graphics.drawLine(x + 13, y + 44, x + 13, y + 63);
        graphics.setColor(0xffffff); 
        graphics.drawLine(x + 63, y + 44, x + 63, y + 64);
        graphics.drawLine(x + 13, y + 64, x + 62, y + 64);

        // For each slot
        for (int i = 0; i < BattleScreen.skillSlots.length; i++) {
            // Empty slots (0 in column 0) are skipped but still take a row, because each row's y
            // is petListDrawY plus i cell heights. Column 0 minus one indexes Enemy.typeNames to
            // build the name key. The selected slot is drawn black and the others grey.
            if (BattleScreen.skillSlots[i][0] > 0) {
                int col = 0x888888;
                if (petIndex == i) {
                    col = 0x0;
                }
                // The text is clipped to the 49 by 20 box, so only the rows scrolled into it by
                // petListDrawY are visible.
                MainCanvas.drawWrappedText(
                    graphics,
                    MainCanvas.helpText.lookup(new StringBuffer().append(Enemy.typeNames[BattleScreen.skillSlots[i][0] - 1]).append(".name").toString()),
                    5,
                    20,
                    x + 15,
                    y + petListDrawY + Screen.cellHeight * i,
                    1,
                    x + 14,
                    y + 44,
                    49,
                    20,
                    col,
                    false,
                    0
                );
            }
        }

        // A fraction to the left of the box: the 1-based selected slot number above a short line,
        // and the slot count below it.
        MainCanvas.drawNumber(graphics, x - 7, y + 46, petIndex + 1, 0, 0);
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(0);
        graphics.drawLine(x + 3, y + 53, x + 10, y + 53);
        MainCanvas.drawNumber(graphics, x - 4, y + 54, BattleScreen.skillSlots.length, 0, 0);
    }

    /**
     * Draw the item list together with the selected item's picture, stones and bonuses.
     */
    public static void drawListPanel(Graphics graphics, int x, int y, int offsetY,
                                     int mode, int selected, int listY) {
        // Here offsetY is the list box height (24 when called from draw), not the field of the
        // same name. selected is an index into the combined list of three equipped slots followed
        // by the inventory, listY is the eased scroll offset, and mode decides where the item
        // picture goes.
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(0xCBCBCB);
        graphics.fillRect(x - 38, y + 46, 102, offsetY);

        // Like the pet panel, a selected-over-total fraction sits left of the box: selected + 1
        // over the equipped length plus the inventory length.
        MainCanvas.drawNumber(graphics, x - 57, y + 29 + offsetY, selected + 1, 0, 0);
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(0);
        graphics.drawLine(x - 51, y + 36 + offsetY, x - 40, y + 36 + offsetY);
        MainCanvas.drawNumber(
            graphics,
            x - 55,
            y + 37 + offsetY,
            Player2.equipped.length + Player2.inventory.length,
            0,
            0
        );

        // First: equipped items
        for (int i = 0; i < Player2.equipped.length; i++) {
            // Equipped rows are i cell heights below y + listY, and inventory rows continue at i +
            // 3, so row positions match the combined index. Empty items (kind 0) leave a gap.
            if (Player2.equipped[i].kind != 0) {
                int col = 0x888888;
                if (selected == i) {
                    col = 0x0;
                }

                String nm;
                // A null prefix becomes an empty string so the name is drawn alone.
                if (Player2.equipped[i].prefix == null) {
                    nm = "";
                } else {
                    nm = Player2.equipped[i].prefix;
                }
                int cellH = Screen.cellHeight;
                MainCanvas.drawWrappedText(
                    graphics,
                    new StringBuffer().append(nm).append(Player2.equipped[i].name).toString(),
                    7,
                    0,
                    x - 37,
                    y + listY + i * cellH,
                    0,
                    x - 38,
                    y + 46,
                    102,
                    offsetY,
                    col,
                    false,
                    0
                );

                // The icon clip is cut to the visible list box. If the icon's 7-pixel row starts
                // above y + 46, the clip starts at y + 46 and is shortened; if it runs past the
                // bottom, y + 46 + offsetY, the height stops there. For example, an icon starting
                // 3 pixels above the box gets a clip 4 pixels high.
                int clipY = ((y + listY + i * cellH + cellH / 2 - 3) >= (y + 46))
                            ? (y + listY + i * cellH + cellH / 2 - 3)
                            : (y + 46);
                int clipH = ((y + listY + i * cellH + cellH / 2 - 3) >= (y + 46))
                            ? 7
                            : ((y + listY + i * cellH + cellH / 2 + 4) - (y + 46));

                graphics.setClip(x + 50, clipY, 11, 
                    ((clipY + 7) > (y + 46 + offsetY)) ? (y + 46 + offsetY - clipY) : clipH
                );
                // The selected row shows the icon's top cell, and other rows show the cell 7
                // pixels lower by drawing the image 7 pixels higher.
                graphics.drawImage(equipIconImage,
                    x + 50 - i * 11,
                    (y + listY + i * cellH + cellH / 2 - 3)
                        - ((col == 0x0) ? 0 : 7),
                    0
                );
            }
        }

        // Then: inventory
        for (int i = 0; i < Player2.inventory.length; i++) {
            // Inventory rows get only a name, no slot icon.
            if (Player2.inventory[i].kind != 0) {
                int col = 0x888888;
                if (selected - 3 == i) {
                    col = 0x0;
                }

                String nm;
                if (Player2.inventory[i].prefix == null) {
                    nm = "";
                } else {
                    nm = Player2.inventory[i].prefix;
                }
                int cellH = Screen.cellHeight;

                MainCanvas.drawWrappedText(
                    graphics,
                    new StringBuffer().append(nm).append(Player2.inventory[i].name).toString(),
                    7,
                    0,
                    x - 37,
                    y + listY + (i + 3) * cellH,
                    0,
                    x - 38,
                    y + 46,
                    102,
                    offsetY,
                    col,
                    false,
                    0
                );
            }
        }

        // mode sets the picture's left edge: 1 and 7 move it 52 pixels left, 2 and 8 move it 26
        // pixels left, and any other mode keeps x. Modes 7, 8 and 9 also move it below the list
        // box. draw passes mode 3, so the picture sits at x, y.
        int so;
        switch (mode) {
        case 1: case 7:
            so = x - 52;
            break;
        case 2: case 8:
            so = x - 26;
            break;
        default:
            so = x;
            break;
        }
        int sy;
        switch (mode) {
        case 7: case 8: case 9:
            sy = y + 45 + offsetY;
            break;
        default:
            sy = y;
            break;
        }

        // Same combined index split as elsewhere: below 3 an equipped slot, otherwise
        // inventory[selected - 3]. Kind 0 marks an empty item and draws no picture.
        Item chosen = null;
        if (selected < 3) {
            chosen = Player2.equipped[selected];
        } else {
            chosen = Player2.inventory[selected - 3];
        }

        if (chosen.kind != 0) {
            // Kinds 1 to 7 use row kind - 1 and column tier - 1, so kind 3 at tier 2 is drawn from
            // sheet position (32, 50). Kinds 8 to 11 share row 7 with column kind - 8, and kinds
            // 12 to 16 share row 8 with column kind - 12.
            graphics.setClip(so + 2, sy + 2, 32, 25);
            switch (chosen.kind) {
            case 1: case 2: case 3: case 4:
            case 5: case 6: case 7:
                graphics.drawImage(
                    equipShadowImage,
                    so + 2 - 32 * (chosen.tier - 1),
                    sy + 2 - 25 * (chosen.kind - 1),
                    0
                );
                graphics.drawImage(
                    equipImage,
                    so + 2 - 32 * (chosen.tier - 1),
                    sy + 2 - 25 * (chosen.kind - 1),
                    0
                );
                break;
                case 8: case 9: case 10: case 11:
                       graphics.drawImage(
                           equipShadowImage,
                           so + 2 - 32 * ((chosen.kind - 8) % 5),
                           sy + 2 - 25 * (7 + (chosen.kind - 8) / 5),
                           0
                       );
                       graphics.drawImage(
                           equipImage,
                           so + 2 - 32 * ((chosen.kind - 8) % 5),
                           sy + 2 - 25 * (7 + (chosen.kind - 8) / 5),
                           0
                       );
                       break;
                case 12: case 13: case 14:
                case 15: case 16:
                    graphics.drawImage(
                        equipShadowImage,
                        so + 2 - 32 * ((chosen.kind - 12) % 5),
                        sy + 2 - 25 * (8 + (chosen.kind - 12) / 5),
                        0
                    );
                    graphics.drawImage(
                        equipImage,
                        so + 2 - 32 * ((chosen.kind - 12) % 5),
                        sy + 2 - 25 * (8 + (chosen.kind - 12) / 5),
                        0
                    );
                    break;
            }

            // Show "stones"
            if (chosen.kind <= 7) {
                // Equipment (kinds up to 7) shows a stone for each positive stat from 5 to 8 that
                // is not the primary effect. Every stone in this group uses the same 13 by 13 clip
                // at so + 4, with the image shifted by (st - 5) * 13 to select its cell; for
                // example, stat 6 shifts it 13 pixels.
                for (int st = 5; st <= 8; st++) {
                    if (chosen.stats[st] > 0
                        && chosen.primaryEffect != st) {
                        graphics.setClip(so + 4, sy + 29, 13, 13);
                        graphics.drawImage(
                            stoneImage,
                            so + 4 - (st - 5) * 13,
                            sy + 29,
                            0
                        );
                    }
                }
            }
            // The second stone group, stats 9 to 13, uses a clip at so + 19, with the same (st -
            // 5) * 13 shift into stoneImage.
            if (chosen.kind <= 7) {
                for (int st = 9; st <= 13; st++) {
                    if (chosen.stats[st] > 0
                        && chosen.primaryEffect != st) {
                        graphics.setClip(so + 19, sy + 29, 13, 13);
                        graphics.drawImage(
                            stoneImage,
                            so + 19 - (st - 5) * 13,
                            sy + 29,
                            0
                        );
                    }
                }
            }
        }

        // If item kind 1..16 => show its bonuses
        if (chosen.kind >= 1 && chosen.kind <= 16) {
            // Stats 0 to 4 are listed downward from sy + 1 in 7-pixel rows, skipping zeros.
            // Negative values get format 2 and positive ones format 1.
            int lineIndex = 0;
            for (int e = 0; e < 5; e++) {
                if (chosen.stats[e] != 0) {
                    int col = 0;
                    if (chosen.stats[e] < 0) {
                        col = 2; 
                    } else {
                        col = 1;
                    }
                    drawStatIcon(graphics, so + 38, sy + 1 + lineIndex * 7,
                        Item.effectIcons[e]);
                    MainCanvas.drawNumber(graphics,
                                          so + 46,
                                          sy + 1 + lineIndex * 7,
                                          chosen.stats[e],
                                          0,
                                          col);
                    lineIndex++;
                }
            }

            // A second list starts at sy + 23: the primary effect comes first, then every nonzero
            // stat from 5 to 13 other than the primary, each 7 pixels lower.
            lineIndex = 0;
            if (chosen.primaryEffect != 0) {
                drawStatIcon(graphics, so + 38, sy + 23,
                             Item.effectIcons[chosen.primaryEffect]);
                MainCanvas.drawNumber(graphics,
                                      so + 46,
                                      sy + 23,
                                      chosen.stats[chosen.primaryEffect],
                                      0,
                                      1);
                lineIndex++;
            }
            for (int e = 5; e < 14; e++) {
                if (chosen.stats[e] != 0 && chosen.primaryEffect != e) {
                    drawStatIcon(graphics, so + 38,
                                 sy + 23 + lineIndex * 7,
                                 Item.effectIcons[e]);
                    MainCanvas.drawNumber(graphics,
                                          so + 46,
                                          sy + 23 + lineIndex * 7,
                                          chosen.stats[e],
                                          0,
                                          1);
                    lineIndex++;
                }
            }
        }

        // Border for the list area
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        // A sunken border around the list box, dark on the top and left and white on the right and
        // bottom. It is drawn last, over the list rows.
        graphics.setColor(0x686868);
        graphics.drawLine(x - 38, y + 45, x + 62, y + 45);
        graphics.drawLine(x - 38, y + 46, x - 38, y + 46 + offsetY);
        graphics.setColor(0xffffff);
        graphics.drawLine(x + 62, y + 46, x + 62, y + 46 + offsetY);
        graphics.drawLine(x - 38, y + 46 + offsetY, x + 61, y + 46 + offsetY);
    }

    /**
     * Draw a smaller generic frame area (used for bottom part).
     */
    public static void drawMenuFrame(Graphics graphics, int x, int y, int h) {
        // Two joined panels: a 65 by 43 block below the pet card, and a strip 117 wide and h + 2
        // high starting 52 pixels further left, which holds the list box.
        drawPanel(graphics, x, y, 65, 43, frameColors[0], frameColors[1]);
        drawPanel(graphics, x - 52, y + 43, 117, h + 2, frameColors[0], frameColors[1]);
    }

    /**
     * If the help toggle is on, draw a tooltip with explanation of the selected element.
     */
    private static void drawTooltip(Graphics graphics, int px, int py) {
        // Hotspots 20 to 25 show effect names for the selected item. effectIndices from
        // loadEffectIndices holds a stat number plus one, looked up as item.eff followed by that
        // number. A 0 there keeps the hotspot's own label.
        String txt = entries[selectedIndex].label;

        if (selectedIndex >= 20 && selectedIndex <= 25
            && effectIndices[selectedIndex - 20] != 0) 
        {
            txt = MainCanvas.textBundle.lookup(new StringBuffer().append("item.eff").append(effectIndices[selectedIndex - 20]).toString());
            System.out.println(new StringBuffer().append("Para_Type: ").append(effectIndices[selectedIndex - 20]).toString());
        }
        MainCanvas.board.setText(txt);

        // The width allows 13 pixels per character plus 2, so a 4-character text gets a 54-pixel
        // box.
        int tw = txt.length() * 13 + 2;
        int tx = px + viewX;
        int ty = py + viewY;
        int th = 14;

        // Placement depends on the hotspot's links: right of the highlight when nextIndex is not
        // -1, left of it when only prevIndex is set, and above it when neither is set.
        if (entries[selectedIndex].nextIndex != -1) {
            tx += popupWidth;
        } else if (entries[selectedIndex].prevIndex != -1) {
            tx -= tw;
        } else {
            ty -= th; 
        }

        int colorIndex = (screenState == 0) ? 0 : 1;
        // An empty text draws nothing, so a hotspot with an empty label shows no tooltip.
        if (!(txt.equals(""))) {
            drawPanel(graphics, tx, ty, tw, th,
                      panelColors[colorIndex][0],
                      panelColors[colorIndex][1]);
            MainCanvas.board.draw(tx + 1, ty + 1, graphics);
        }
    }

    /**
     * Draws the three-entry system menu with the sound toggle in the middle.
     */
    private static void drawSystemMenu(Graphics graphics) {
        // The three rows are 14 pixels apart, and the highlight slides by menuY toward menuIndex *
        // 14. Rows 0 and 2 take the first and second four characters of one text entry, so
        // statusRes.sys_Txt must be at least 8 characters long.
        int width  = 54;
        int height = 42;
        int x = Screen.screenWidth / 2 - width / 2;
        int y = Screen.screenHeight / 2 - height / 2;

        MainCanvas.drawPanel(graphics, x + width / 2, y + height / 2, width, height, true);

        // highlight
        drawPanel(graphics, x, y + menuY, width - 1, 13,
                  panelColors[0][0], panelColors[0][1]);
        MainCanvas.board.setText(MainCanvas.textBundle.lookup("statusRes.sys_Txt").substring(0, 4));
        MainCanvas.board.draw(x + 1, y, graphics);

        String soundText;
        // The middle row shows the current musicEnabled flag, which selecting that row toggles.
        if (MainCanvas.musicEnabled) {
            soundText = MainCanvas.textBundle.lookup("menuRes.sound_On");
        } else {
            soundText = MainCanvas.textBundle.lookup("menuRes.sound_Off");
        }
        MainCanvas.board.setText(soundText);
        MainCanvas.board.draw(x + 1, y + 14, graphics);

        MainCanvas.board.setText(MainCanvas.textBundle.lookup("statusRes.sys_Txt").substring(4, 8));
        MainCanvas.board.draw(x + 1, y + 28, graphics);

        MainCanvas.drawRightSoftKey(graphics);
    }

    /**
     * Draw the tall left panel for stats.
     */
    private static void drawTallPanel(Graphics graphics, int x, int y) {
        drawPanel(graphics, x, y, 48, 109, frameColors[0], frameColors[1]);
    }

    /**
     * Draw a wide panel for the pet card region.
     */
    private static void drawWidePanel(Graphics graphics, int x, int y) {
        drawPanel(graphics, x, y, 65, 66, frameColors[0], frameColors[1]);
    }

    /**
     * A small helper to fill a rectangle plus a border.
     *
     * @param g           The Graphics context.
     * @param x           X coordinate of top-left corner.
     * @param y           Y coordinate of top-left corner.
     * @param w           Width in pixels.
     * @param h           Height in pixels.
     * @param fillColor   The rectangle's fill color (24-bit).
     * @param borderColor The color for the darker edge lines (24-bit).
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int fillColor, int borderColor) {
        // The clip is reset first, so a small clip left by a caller cannot cut the panel. The
        // border lines sit at x + w and y + h, so the panel covers w + 1 by h + 1 pixels.
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);

        // border
        g.setColor(borderColor);
        g.drawLine(x + w, y + 1, x + w, y + h);
        g.drawLine(x + 1, y + h, x + w, y + h);
    }

    // ================================================================
    //   UPDATING LOGIC
    // ================================================================

    /**
     * Called each frame by the main game loop to handle input.
     */
    public static void update() {
        // Only the overview reads a cursor direction. The other states read the key directly in
        // their own handlers.
        switch (screenState) {
        case 0:
            readKeyDirection();
            updateMainMenu();
            break;
        case 1:
            updateSystemMenu();
            break;
        case 2:
            updateSubState();
            break;
        case 3:
            updateItemState();
            break;
        case 4:
            updateSkill();
            break;
        }
    }

    private static void updateSkill() {
        switch (skillState) {
        case 0:
            updateSkillDetail();
            break;
        case 2:
            updateNoMagicMessage();
            break;
        }
    }

    /**
     * Confirming the message goes straight back to the overview and resets skillState for the next
     * open.
     */
    private static void updateNoMagicMessage() {
        switch (MainCanvas.lastKeyCode) {
        case -5: case '5':
            skillState = 0;
            screenState = 0;
            break;
        }
    }

    private static void updateSkillDetail() {
        switch (MainCanvas.lastKeyCode) {
        // Up and down wrap the selection between the two rows, Use (0) and Back (1).
        case -1: case '2':
            skillMenuIndex--;
            if (skillMenuIndex < 0) {
                skillMenuIndex = 1;
            }
            break;
        case -2: case '8':
            skillMenuIndex++;
            if (skillMenuIndex > 1) {
                skillMenuIndex = 0;
            }
            break;
        case -5: case '5':
            switch (skillMenuIndex) {
            case 0: 
                // Mana is checked against skills[0].manaCost first. Without enough, the popup
                // switches to the no-magic message and nothing is spent.
                if (Player2.magic >= Player2.skills[0].manaCost) {
                    // selectedIndex is still the heal hotspot that opened this state: 1 heals the
                    // player and 15 heals the pet in BattleScreen.
                    switch (selectedIndex) {
                    case 1: 
                        Player2.magic -= Player2.skills[0].manaCost;
                        {
                            // The heal equals the total magic power times the skill's power
                            // field, divided by 10 with integer division. For example, (25 + 5) *
                            // 5 / 10 = 15. It is then capped so life never exceeds baseMaxLife +
                            // bonusHp.
                            int healAmount = ((Player2.magicPower + Player2.magicPowerBonus)
                                               * Player2.skills[0].power) / 10;
                            if (Player2.life + healAmount >
                                (Player2.baseMaxLife + Player2.bonusHp))
                            {
                                healAmount = (Player2.baseMaxLife + Player2.bonusHp)
                                           - Player2.life;
                            }
                            Player2.life += healAmount;
                        }
                        break;
                    case 15: 
                        Player2.magic -= Player2.skills[0].manaCost;
                        {
                            // The same heal formula is used for the pet, capped at
                            // BattleScreen.maxLife. For example, with maxLife 50, life 45 and a
                            // computed 15, only 5 is added.
                            int hp = ((Player2.magicPower + Player2.magicPowerBonus)
                                       * Player2.skills[0].power) / 10;
                            if (BattleScreen.life + hp > BattleScreen.maxLife) {
                                hp = BattleScreen.maxLife - BattleScreen.life;
                            }
                            BattleScreen.life += hp;
                        }
                        break;
                    }
                    screenState = 0;
                } else {
                    skillState = 2;
                }
                break;

            case 1: 
                screenState = 0;
                break;
            }
            break;
        }// end inner switch

        // Soft key
        switch (MainCanvas.lastKey) {
        // The soft key (-7) returns to the overview without spending magic.
        case -7:
            screenState = 0;
            break;
        }
    }

    /**
     * Clears the held direction and, while the notebook is open, the scroll flags. Until this
     * runs, tick keeps acting on them every frame.
     */
    public static void resetInput() {
        clearCursorDirection();
        switch (screenState) {
        case 2:
            updateSubMenu();
            break;
        }
    }

    private static void updateSubMenu() {
        switch (subState) {
        case 2:
            clearScrollFlags();
            break;
        }
    }

    private static void clearScrollFlags() {
        scrollDown = false;
        scrollUp = false;
    }

    private static void clearCursorDirection() {
        // set to 0 => no direction
        cursorDirection = 0;
    }

    /**
     * Captures D-pad or keypad direction to set cursorDirection accordingly.
     */
    private static void readKeyDirection() {
        // Arrow codes -1 to -4 and keypad 2, 8, 4 and 6 map to the same directions. Any other key
        // leaves the previous direction in place, so it lasts until clearCursorDirection.
        switch (MainCanvas.lastKeyCode) {
        case -1: case '2':
            cursorDirection = 1; 
            break;
        case -2: case '8':
            cursorDirection = 2; 
            break;
        case -3: case '4':
            cursorDirection = 3; 
            break;
        case -4: case '6':
            cursorDirection = 4; 
            break;
        }
    }
    private static int cursorDirection; ///< 0=none, 1=up, 2=down, 3=left, 4=right

    /**
     * Switch for itemState-based updates:
     * - itemState==0 => slot list
     * - itemState==1 => feed/discard choice
     * - itemState==2 => "full" message
     */
    private static void updateItemState() {
        switch (itemState) {
        case 0:
            updateItemMenu();
            break;
        case 1:
            updatePetUse();
            break;
        case 2:
            closeItemState();
            break;
        }
    }

    private static void closeItemState() {
        // Confirming the full message returns to the slot list, not to the overview.
        switch (MainCanvas.lastKeyCode) {
        case -5: case '5':
            itemState = 0;
            break;
        }
    }

    private static void updatePetUse() {
        switch (MainCanvas.lastKeyCode) {
        // The two rows wrap like the skill menu: 0 feeds and 1 discards.
        case -1: case '2':
            petActionIndex--;
            if (petActionIndex < 0) {
                petActionIndex = 1;
            }
            break;
        case -2: case '8':
            petActionIndex++;
            if (petActionIndex > 1) {
                petActionIndex = 0;
            }
            break;
        case -5: case '5':
            switch (petActionIndex) {
            case 0:
                // feed the selected slot
                if (BattleScreen.pendingAction
                        + BattleScreen.skillSlots[petIndex][6] > BattleScreen.maxPercent)
                {
                    // A feed is refused when slot column 6 would push pendingAction past
                    // maxPercent. For example, pendingAction 90 plus a value of 15 against a
                    // maximum of 100 gives 105, so the full message shows and nothing changes.
                    itemState = 2;
                    break;
                }

              
                System.out.println(new StringBuffer().append("petSprite.strength = ").append(BattleScreen.attackLevel).toString());
                // Slot columns 1 to 5 are added, in order, to attackLevel, speedLevel,
                // defenseLevel, magicAttackLevel and magicLevel. The printouts only log the values
                // before and after.
                BattleScreen.attackLevel += BattleScreen.skillSlots[petIndex][1];
                System.out.println(new StringBuffer().append("strength_Added = ").append(BattleScreen.skillSlots[petIndex][1]).toString());
                System.out.println(new StringBuffer().append("petSprite.strength = ").append(BattleScreen.attackLevel).append("\n").toString());

                System.out.println(new StringBuffer().append("petSprite.agility = ").append(BattleScreen.speedLevel).toString());
                BattleScreen.speedLevel += BattleScreen.skillSlots[petIndex][2];
                System.out.println(new StringBuffer().append("agility_Added = ").append(BattleScreen.skillSlots[petIndex][2]).toString());
                System.out.println(new StringBuffer().append("petSprite.agility = ").append(BattleScreen.speedLevel).append("\n").toString());

                System.out.println(new StringBuffer().append("petSprite.stamina = ").append(BattleScreen.defenseLevel).toString());
                BattleScreen.defenseLevel += BattleScreen.skillSlots[petIndex][3];
                System.out.println(new StringBuffer().append("stamina_Added = ").append(BattleScreen.skillSlots[petIndex][3]).toString());
                System.out.println(new StringBuffer().append("petSprite.stamina = ").append(BattleScreen.defenseLevel).append("\n").toString());

                System.out.println(new StringBuffer().append("petSprite.intellect = ").append(BattleScreen.magicAttackLevel).toString());
                BattleScreen.magicAttackLevel += BattleScreen.skillSlots[petIndex][4];
                System.out.println(new StringBuffer().append("intellect_Added = ").append(BattleScreen.skillSlots[petIndex][4]).toString());
                System.out.println(new StringBuffer().append("petSprite.intellect = ").append(BattleScreen.magicAttackLevel).append("\n").toString());

                System.out.println(new StringBuffer().append("petSprite.spirit = ").append(BattleScreen.magicLevel).toString());
                BattleScreen.magicLevel += BattleScreen.skillSlots[petIndex][5];
                System.out.println(new StringBuffer().append("spirit_Added = ").append(BattleScreen.skillSlots[petIndex][5]).toString());
                System.out.println(new StringBuffer().append("petSprite.spirit = ").append(BattleScreen.magicLevel).append("\n").toString());

                // Keep minimum
                if (BattleScreen.speedLevel < 1) {
                    // Each level is floored at 1 after the additions, so a negative slot value can
                    // lower a stat but never below 1.
                    BattleScreen.speedLevel = 1;
                }
                if (BattleScreen.defenseLevel < 1) {
                    BattleScreen.defenseLevel = 1;
                }
                if (BattleScreen.magicAttackLevel < 1) {
                    BattleScreen.magicAttackLevel = 1;
                }
                if (BattleScreen.magicLevel < 1) {
                    BattleScreen.magicLevel = 1;
                }
                if (BattleScreen.attackLevel < 1) {
                    BattleScreen.attackLevel = 1;
                }

                // The gauge is charged after the stats. Then every column of the slot is zeroed,
                // and computeStats runs after the slot has been cleared.
                BattleScreen.pendingAction += BattleScreen.skillSlots[petIndex][6];
                // zero out
                for (int i = 0; i < BattleScreen.skillSlots[petIndex].length; i++) {
                    BattleScreen.skillSlots[petIndex][i] = 0;
                }

                BattleScreen.computeStats();
                itemState = 0;
                break;

            case 1:
                // discard
                for (int i = 0; i < 6; i++) {
                    // Discard zeroes columns 0 to 5. A 0 in column 0 makes the slot count as empty
                    // in the list and in updateItemMenu.
                    BattleScreen.skillSlots[petIndex][i] = 0;
                }
                itemState = 0;
                break;
            }
            break;
        }// end inner switch

        // check soft key
        switch (MainCanvas.lastKey) {
        // The soft key returns to the slot list.
        case -7:
            itemState = 0;
            break;
        }
    }

    private static void updateItemMenu() {
        switch (MainCanvas.lastKeyCode) {
        case -1: case '2':
            // The selection stops at both ends without wrapping, and the arrow flags are
            // recomputed for the new slot.
            if (petIndex > 0) {
                petIndex--;
            }
            updatePetStatFlags();
            break;
        case -2: case '8':
            if (petIndex < BattleScreen.skillSlots.length - 1) {
                petIndex++;
            }
            updatePetStatFlags();
            break;
        case -5: case '5':
            // Only non-empty slots open the action menu. It always starts on the first row, with
            // its highlight snapped there.
            if (BattleScreen.skillSlots[petIndex][0] > 0) {
                itemState = 1;
                petActionIndex = 0;
                petActionY = 0;
            }
            break;
        }

        // soft key
        switch (MainCanvas.lastKey) {
        case -7:
            // reset
            statChanged    = new int[6];
            // Leaving clears the arrow flags, so the pet card on the overview is drawn unshifted.
            statChangeSign = new int[6];
            screenState    = 0;
            break;
        }
    }

    /**
     * Dispatches input for the item list by its sub-state.
     */
    private static void updateSubState() {
        switch (subState) {
        case 0:
            updateItemList();
            break;
        case 1:
            updateEquipMenu();
            break;
        case 2:
            updateNotebook();
            break;
        }
    }

    private static void updateNotebook() {
        switch (MainCanvas.lastKeyCode) {
        case -5: case '5':
            subState = 0;
            break;
        case -2: case '8':
            // These keys only set flags. The scrolling itself happens in updateNotebookScroll on
            // each tick while a flag is set.
            scrollDown = true;
            break;
        case -1: case '2':
            scrollUp = true;
            break;
        }

        // soft key
        switch (MainCanvas.lastKey) {
        case -7:
            subState = 0;
            break;
        }
    }

    /**
     * Handles the equip/remove/drop/read popup for the selected item.
     */
    private static void updateEquipMenu() {
        Item chosen;
        if (itemIndex < 3) {
            chosen = Player2.equipped[itemIndex];
        } else {
            chosen = Player2.inventory[itemIndex - 3];
        }
        // Equipable inventory items offer two actions, everything else one
        int lastAction = chosen.kind <= 7 && itemIndex >= 3 ? 1 : 0;

        // lastAction follows the drawEquipMenu test: 1 means rows 0 and 1 exist, otherwise only
        // row 0. actionIndex wraps within that range.
        switch (MainCanvas.lastKeyCode) {
        case -5: case '5':
            switch (actionIndex) {
            case 0:
                {
                    // Removing an equipped item needs a free inventory slot (kind 0); with none,
                    // nothing happens and the popup stays open. The emptied slot gets a new empty
                    // Item, because the list and equip code read .kind on every slot.
                    if (itemIndex < 3) {
                        // Move the equipped item into the first free inventory slot
                        int freeSlot = -1;
                        for (int i = 0; i < Player2.inventory.length; i++) {
                            if (Player2.inventory[i].kind == 0) {
                                freeSlot = i;
                                break;
                            }
                        }
                        if (freeSlot >= 0) {
                            Player2.inventory[freeSlot] = Player2.equipped[itemIndex];
                            Player2.equipped[itemIndex] = null;
                            Player2.equipped[itemIndex] = new Item();
                            Player2.applyEquipment();
                            subState = 0;
                        }
                        break;
                    }
                    switch (chosen.kind) {
                    // Kinds 1 to 3 go to equipped slot 0, kinds 4 and 5 to slot 1, and kinds 6 and
                    // 7 to slot 2. The item previously in that slot, possibly an empty one, takes
                    // the inventory position, so the swap keeps both items.
                    case 1: case 2: case 3:
                        {
                            Item previous = Player2.equipped[0];
                            Player2.equipped[0] = Player2.inventory[itemIndex - 3];
                            Player2.inventory[itemIndex - 3] = previous;
                            Player2.applyEquipment();
                            subState = 0;
                            break;
                        }
                    case 4: case 5:
                        {
                            Item previous = Player2.equipped[1];
                            Player2.equipped[1] = Player2.inventory[itemIndex - 3];
                            Player2.inventory[itemIndex - 3] = previous;
                            Player2.applyEquipment();
                            System.out.println(new StringBuffer().append("exchange item down: name:")
                                    .append(Player2.inventory[itemIndex - 3].name).toString());
                            subState = 0;
                            break;
                        }
                    case 6: case 7:
                        {
                            Item previous = Player2.equipped[2];
                            Player2.equipped[2] = Player2.inventory[itemIndex - 3];
                            Player2.inventory[itemIndex - 3] = previous;
                            Player2.applyEquipment();
                            subState = 0;
                            break;
                        }
                    case 8: case 9: case 10: case 11:
                    case 12: case 13: case 14: case 15: case 16:
                        // Kinds 8 to 16 are dropped by replacing them with an empty Item.
                        if (Player2.inventory[itemIndex - 3].kind != 17) {
                            Player2.inventory[itemIndex - 3] = new Item();
                            subState = 0;
                        }
                        break;
                    case 17:
                        // Kind 17 opens the notebook page instead of being used up.
                        subState = 2;
                        break;
                    }
                    break;
                }
            case 1:
                // Row 1 exists only for equipable inventory items, so this drops them. A kind 17
                // item is never dropped.
                if (Player2.inventory[itemIndex - 3].kind != 17) {
                    Player2.inventory[itemIndex - 3] = new Item();
                    subState = 0;
                }
                break;
            }
            break;
        case -2: case '8':
            actionIndex++;
            if (actionIndex > lastAction) {
                actionIndex = 0;
            }
            break;
        case -1: case '2':
            actionIndex--;
            if (actionIndex < 0) {
                actionIndex = lastAction;
            }
            break;
        }

        // soft key
        switch (MainCanvas.lastKey) {
        case -7:
            subState = 0;
            break;
        }
    }

    private static void updateItemList() {
        switch (MainCanvas.lastKeyCode) {
        // Select opens the action popup for the current item, with its highlight reset to the
        // first row.
        case -5: case '5':
            subState = 1;
            actionIndex = 0;
            actionY = 0;
            break;
        case -2: case '8':
            // itemIndex runs from 0 to equipped.length + inventory.length - 1 without wrapping.
            // The effect indices are refreshed after each move so the tooltips match the new item.
            if (itemIndex < Player2.inventory.length + Player2.equipped.length - 1) {
                itemIndex++;
            }
            loadEffectIndices();
            break;
        case -1: case '2':
            if (itemIndex > 0) {
                itemIndex--;
            }
            loadEffectIndices();
            break;
        }

        // soft key
        switch (MainCanvas.lastKey) {
        case -7:
            screenState = 0;
            break;
        }
    }

    private static void updateSystemMenu() {
        switch (MainCanvas.lastKeyCode) {
        case -5: case '5':
            switch (menuIndex) {
            case 0:
                // Row 0 passes the scene values saved by init back to LoadingScreen. Row 1 flips
                // music and saves the setting. Row 2 saves the game to the current slot, stops the
                // music player when music is enabled, and opens LoadingScreen with fixed values.
                LoadingScreen.openMenu(7, 0, fromScene, fromParam);
                break;
            case 1:
                MainCanvas.musicEnabled = !MainCanvas.musicEnabled;
                MainCanvas.saveSystem();
                break;
            case 2:
                MainCanvas.saveGame(MainCanvas.saveSlot);
                if (MainCanvas.musicEnabled) {
                    if (MusicPlayer.instance != null) {
                        MusicPlayer.instance.stop();
                    }
                    if (MusicPlayer.instance != null) {
                        MusicPlayer.instance.stop();
                    }
                }
                LoadingScreen.openMenu(7, 0, 2, 0);
                break;
            }
            break;
        case -2: case '8':
            // The three rows wrap in both directions.
            menuIndex++;
            if (menuIndex > 2) {
                menuIndex = 0;
            }
            break;
        case -1: case '2':
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = 2;
            }
            break;
        }

        // soft key
        switch (MainCanvas.lastKey) {
        case -7:
            screenState = 0;
            break;
        }
    }

    /**
     * Soft keys open the system menu or toggle the help tooltip;
     * the select key acts on the hotspot under the cursor.
     */
    private static void updateMainMenu() {
        // soft key toggles
        switch (MainCanvas.lastKey) {
        // The soft keys are read from lastKey, while movement and select come from lastKeyCode.
        // Both can act on the same frame.
        case -6:
            screenState = 1;
            break;
        case -7:
            showHelp = !showHelp;
            break;
        }

        // if pressed '5' or keyCode -5 => check selectedIndex
        switch (MainCanvas.lastKeyCode) {
        case -5: case '5':
            // Select acts on the hotspot under the cursor: 1 and 15 open the heal skill, 7 to 11
            // spend a point, 13 opens the item list and 19 the food list. Any other hotspot does
            // nothing.
            switch (selectedIndex) {
            case 1: case 15:
                // Heal skill
                screenState = 4;
                break;
            case 7:
                // Each raise costs one unspent point and is ignored at zero. recalcStats runs
                // after the attribute is raised.
                if (Player2.unspentPoints > 0) {
                    Player2.strength++;
                    Player2.recalcStats();
                    Player2.unspentPoints--;
                }
                break;
            case 8:
                if (Player2.unspentPoints > 0) {
                    Player2.agility++;
                    Player2.recalcStats();
                    Player2.unspentPoints--;
                }
                break;
            case 9:
                if (Player2.unspentPoints > 0) {
                    Player2.vitality++;
                    Player2.recalcStats();
                    Player2.unspentPoints--;
                }
                break;
            case 10:
                if (Player2.unspentPoints > 0) {
                    Player2.wisdom++;
                    Player2.recalcStats();
                    Player2.unspentPoints--;
                }
                break;
            case 11:
                if (Player2.unspentPoints > 0) {
                    Player2.spirit++;
                    Player2.recalcStats();
                    Player2.unspentPoints--;
                }
                break;
            case 13:
                // Items
                screenState = 2;
                break;
            case 19:
                // Food
                screenState = 3;
                // The arrow flags are computed at once, so the pet card shows the effect of the
                // currently selected slot as soon as the list opens.
                updatePetStatFlags();
                break;
            }
            break;
        }
    }

    /**
     * Runs once per frame whatever the input: easing first, then cursor movement and hotspot
     * picking, then the two scrollers. updateSmoothing reads entries[selectedIndex], so entries
     * must be loaded.
     */
    public static void tick() {
        updateSmoothing();
        updateCursor();
        updateIntroScroll();
        updateNotebookScroll();
    }

    /**
     * If viewing the notebook, handle up/down arrow scrolling.
     */
    private static void updateNotebookScroll() {
        // Each tick with a flag set moves the page 8 pixels. Scrolling down is allowed while text
        // reaches below screenHeight - 24, and scrolling up until listStartY is back at 24. The
        // arrow frame cycles 0, 1, 2 while moving.
        if (subState == 2) {
            if (scrollDown) {
                if (listEndY > Screen.screenHeight - 24) {
                    listStartY -= 8;
                    arrowDownFrame++;
                    if (arrowDownFrame >= 3) {
                        arrowDownFrame = 0;
                    }
                }
            } else if (scrollUp && listStartY < 24) {
                listStartY += 8;
                arrowUpFrame++;
                if (arrowUpFrame >= 3) {
                    arrowUpFrame = 0;
                }
            }
        }
    }

    /**
     * Moves the intro text horizontally.
     */
    private static void updateIntroScroll() {
        // Example: on a 240-wide screen with a 100-pixel text, x goes 240, 236 and so on down to
        // -100. The next step, -104, is below -100, so x resets to 240.
        introScrollX -= 4;
        if (introScrollX < 0 - introTextWidth) {
            introScrollX = Screen.screenWidth;
        }
    }

    /**
     * Moves the cursor sprite according to cursorDirection, keeps the
     * cursor within the screen, and detects if the user is hovering
     * over any "hotspot" for an intro text.
     */
    private static void updateCursor() {
        if (cursorAnim == null) {
            cursorAnim = new Animation("/cursor.ani");
        }

        switch (cursorDirection) {
        case 1:
            // Each move is cursorStep pixels and is skipped if it would leave the screen; the
            // tests allow reaching 0 or the screen size exactly. For example, moving up from y = 3
            // does nothing, while moving up from y = 4 reaches 0.
            if (cursorY >= cursorStep) {
                cursorY -= cursorStep;
            }
            break;
        case 2:
            if (cursorY <= Screen.screenHeight - cursorStep) {
                cursorY += cursorStep;
            }
            break;
        case 3:
            if (cursorX >= cursorStep) {
                cursorX -= cursorStep;
            }
            break;
        case 4:
            if (cursorX <= Screen.screenWidth - cursorStep) {
                cursorX += cursorStep;
            }
            break;
        }

        cursorAnim.update();
        // A sequence of -1 means the animation is not playing (not started, or ended), so it is
        // started again; otherwise later ticks just move it.
        if (cursorAnim.currentSeq == -1) {
            cursorAnim.play(0, cursorX, cursorY);
        } else {
            cursorAnim.setOrigin(cursorX, cursorY);
        }

        // Detect which hotspot is under the cursor
        for (int i = 0; i < entries.length; i++) {
            // The cursor is tested as a zero-size rectangle at its point against each hotspot,
            // shifted by the panel origin and offsetX, offsetY. The first match wins, so earlier
            // entries take priority where rectangles overlap.
            if (MainCanvas.rectsOverlap(
                cursorX,
                cursorY,
                0,
                0,
                panelX + entries[i].x + offsetX,
                panelY + entries[i].y + offsetY,
                entries[i].width,
                entries[i].height
            ))
            {
                // selectedIndex and the intro text change only on entering a different hotspot.
                // Moving off every hotspot keeps the last selection.
                if (selectedIndex != i) {
                    selectedIndex = i;
                    loadIntroText();
                }
                break;
            }
        }
    }

    /**
     * Called by updateCursor if the user hovers a new hotspot. Loads an
     * associated string from text (like "status.intro_Heal," etc.)
     */
    private static void loadIntroText() {
        // For a hotspot without an intro key the buffer stays at just the prefix. That case is
        // detected below, so introText becomes null and drawIntroText shows nothing.
        StringBuffer sb = new StringBuffer("status.");
        switch (selectedIndex) {
        case 1: case 15:
            sb.append("intro_Heal");
            break;
        case 7: case 8: case 9: case 10: case 11:
            sb.append("intro_Para");
            break;
        case 12:
            sb.append("intro_Point");
            break;
        case 13:
            sb.append("intro_Item");
            break;
        case 19:
            sb.append("intro_Food");
            break;
        }

        introText = null;
        if(sb.toString().equals("status."))
        {
            introText = null;
        }else
        {
            introText = new StringBuffer(MainCanvas.textBundle.lookup(sb.toString()));
            introTextWidth = MainCanvas.font.stringWidth(introText.toString());
            // Restarting at the right edge makes each new text scroll in from its beginning.
            introScrollX = Screen.screenWidth;
        }
    }

    /**
     * Called to update what stats are going up or down for the pet card.
     * This uses 'skillSlots[petIndex]' data from BattleScreen.
     */
    private static void updatePetStatFlags() {
        // Fresh arrays clear the flags left by the previous slot before the new ones are set.
        statChanged    = new int[6];
        statChangeSign = new int[6];

        // physical attack
        if (BattleScreen.skillSlots[petIndex][1] > 0) {
            // Slot columns map to card stats as follows. Column 1 sets physical attack (index 2).
            // Column 3 sets HP and both defenses (0, 3, 5). Column 4 sets magic attack (4) and
            // column 5 sets MP (1). Column 2 sets no flag, and a value of 0 leaves its stats
            // unflagged.
            statChanged[2]    = 1;
            statChangeSign[2] = 1;
        } else if (BattleScreen.skillSlots[petIndex][1] < 0) {
            statChanged[2]    = 1;
            statChangeSign[2] = -1;
        }

        // hp and both defenses
        if (BattleScreen.skillSlots[petIndex][3] > 0) {
            statChanged[0]    = 1;
            statChangeSign[0] = 1;
            statChanged[3]    = 1;
            statChangeSign[3] = 1;
            statChanged[5]    = 1;
            statChangeSign[5] = 1;
        } else if (BattleScreen.skillSlots[petIndex][3] < 0) {
            statChanged[0]    = 1;
            statChangeSign[0] = -1;
            statChanged[3]    = 1;
            statChangeSign[3] = -1;
            statChanged[5]    = 1;
            statChangeSign[5] = -1;
        }

        // magic attack
        if (BattleScreen.skillSlots[petIndex][4] > 0) {
            statChanged[4]    = 1;
            statChangeSign[4] = 1;
        } else if (BattleScreen.skillSlots[petIndex][4] < 0) {
            statChanged[4]    = 1;
            statChangeSign[4] = -1;
        }

        // magic
        if (BattleScreen.skillSlots[petIndex][5] > 0) {
            statChanged[1]    = 1;
            statChangeSign[1] = 1;
        } else if (BattleScreen.skillSlots[petIndex][5] < 0) {
            statChanged[1]    = 1;
            statChangeSign[1] = -1;
        }
    }

    /**
     * Loads 6 effect indices from a selected inventory/equip item. This is used
     * by the tooltips or item details.
     */
    private static void loadEffectIndices() {
        // Slots 0 to 2 hold the nonzero stats among 0 to 4, and slots 3 to 5 the nonzero stats
        // from 5 to 13. Each is stored as stat number plus one, so 0 means none; an item with
        // stats 1 and 7 gives {2, 0, 0, 8, 0, 0}. The layout holds at most three nonzero stats per
        // group.
        effectIndices = null;
        effectIndices = new int[6];

        Item chosen = null;
        if (itemIndex < 3) {
            chosen = Player2.equipped[itemIndex];
        } else {
            chosen = Player2.inventory[itemIndex - 3];
        }

        int idx = 0;
        for (int i = 0; i < 5; i++) {
            if (chosen.stats[i] != 0) {
                effectIndices[idx] = i + 1;
                idx++;
            }
        }
        idx = 3;
        for (int i = 5; i < 14; i++) {
            if (chosen.stats[i] != 0) {
                effectIndices[idx] = i + 1;
                idx++;
            }
        }
    }

    /**
     * Interpolate (smoothly) menuY, viewX, viewY, popupWidth, popupHeight,
     * listY, etc. toward desired positions by halving the difference each tick.
     */
    private static void updateSmoothing() {
        // Every eased value moves half the remaining distance each tick, at least 1 pixel, so it
        // settles exactly on the target. From 0 toward 28, menuY goes 14, 21, 24, 26, 27, 28.
        if (menuY < menuIndex * 14) {
            int delta = (menuIndex * 14 - menuY) / 2;
            if (delta < 1) {
                delta = 1;
            }
            menuY += delta;
        }
        if (menuY > menuIndex * 14) {
            int delta = (menuY - menuIndex * 14) / 2;
            if (delta < 1) {
                delta = 1;
            }
            menuY -= delta;
        }

        // viewX
        if (viewX < entries[selectedIndex].x + offsetX) {
            // The highlight box chases the selected hotspot's rectangle using the same offsets as
            // the cursor test, so its position and size glide together.
            int delta = (entries[selectedIndex].x + offsetX - viewX) / 2;
            if (delta < 1) {
                delta = 1;
            }
            viewX += delta;
        }
        if (viewX > entries[selectedIndex].x + offsetX) {
            int delta = (viewX - entries[selectedIndex].x - offsetX) / 2;
            if (delta < 1) {
                delta = 1;
            }
            viewX -= delta;
        }

        // viewY
        if (viewY < entries[selectedIndex].y + offsetY) {
            int delta = (entries[selectedIndex].y + offsetY - viewY) / 2;
            if (delta < 1) {
                delta = 1;
            }
            viewY += delta;
        }
        if (viewY > entries[selectedIndex].y + offsetY) {
            int delta = (viewY - entries[selectedIndex].y - offsetY) / 2;
            if (delta < 1) {
                delta = 1;
            }
            viewY -= delta;
        }

        // popupWidth
        if (popupWidth < entries[selectedIndex].width) {
            int delta = (entries[selectedIndex].width - popupWidth) / 2;
            if (delta < 1) {
                delta = 1;
            }
            popupWidth += delta;
        }
        if (popupWidth > entries[selectedIndex].width) {
            int delta = (popupWidth - entries[selectedIndex].width) / 2;
            if (delta < 1) {
                delta = 1;
            }
            popupWidth -= delta;
        }

        // popupHeight
        if (popupHeight < entries[selectedIndex].height) {
            int delta = (entries[selectedIndex].height - popupHeight) / 2;
            if (delta < 1) {
                delta = 1;
            }
            popupHeight += delta;
        }
        if (popupHeight > entries[selectedIndex].height) {
            int delta = (popupHeight - entries[selectedIndex].height) / 2;
            if (delta < 1) {
                delta = 1;
            }
            popupHeight -= delta;
        }

        // listY for the main item list
        if ((listY + itemIndex * Screen.cellHeight) < 50) {
            // listY moves one cell per tick until the selected row, at listY + itemIndex *
            // cellHeight, sits in the first visible row starting at 50. For example, with
            // cellHeight 12 and itemIndex 3, listY goes 50, 38, 26, 14, where 14 + 36 = 50.
            // listDrawY then eases toward listY.
            listY += Screen.cellHeight;
        }
        if ((listY + itemIndex * Screen.cellHeight) >= (50 + Screen.cellHeight)) {
            listY -= Screen.cellHeight;
        }
        if (listDrawY < listY) {
            int delta = (listY - listDrawY) / 2;
            if (delta < 1) {
                delta = 1;
            }
            listDrawY += delta;
        }
        if (listDrawY > listY) {
            int delta = (listDrawY - listY) / 2;
            if (delta < 1) {
                delta = 1;
            }
            listDrawY -= delta;
        }

        // petListY for the pet's slot list
        if ((petListY + petIndex * Screen.cellHeight) < 46) {
            // The same one-row window for the pet slot list, with its first row at 46.
            petListY += Screen.cellHeight;
        }
        if ((petListY + petIndex * Screen.cellHeight) >= (46 + Screen.cellHeight)) {
            petListY -= Screen.cellHeight;
        }
        if (petListDrawY < petListY) {
            int delta = (petListY - petListDrawY) / 2;
            if (delta < 1) {
                delta = 1;
            }
            petListDrawY += delta;
        }
        if (petListDrawY > petListY) {
            int delta = (petListDrawY - petListY) / 2;
            if (delta < 1) {
                delta = 1;
            }
            petListDrawY -= delta;
        }

        // actionY
        if (actionY < actionIndex * 14) {
            // The three popup highlights follow their row index times 14, the row spacing used by
            // every popup menu here.
            int delta = (actionIndex * 14 - actionY) / 2;
            if (delta < 1) {
                delta = 1;
            }
            actionY += delta;
        }
        if (actionY > actionIndex * 14) {
            int delta = (actionY - actionIndex * 14) / 2;
            if (delta < 1) {
                delta = 1;
            }
            actionY -= delta;
        }

        // petActionY
        if (petActionY < petActionIndex * 14) {
            int delta = (petActionIndex * 14 - petActionY) / 2;
            if (delta < 1) {
                delta = 1;
            }
            petActionY += delta;
        }
        if (petActionY > petActionIndex * 14) {
            int delta = (petActionY - petActionIndex * 14) / 2;
            if (delta < 1) {
                delta = 1;
            }
            petActionY -= delta;
        }

        // skillMenuY
        if (skillMenuY < skillMenuIndex * 14) {
            int delta = (skillMenuIndex * 14 - skillMenuY) / 2;
            if (delta < 1) {
                delta = 1;
            }
            skillMenuY += delta;
        }
        if (skillMenuY > skillMenuIndex * 14) {
            int delta = (skillMenuY - skillMenuIndex * 14) / 2;
            if (delta < 1) {
                delta = 1;
            }
            skillMenuY -= delta;
        }
    }

    // =============================================
    //  SKILL, PET, NOTEBOOK, EFFECT, ETC. DATA
    // =============================================

    /** Pixels the cursor moves per tick. */
    private static int cursorStep = 4;  

    /**
     * Filled by loadData on each init. selectedIndex indexes it in tick and draw, so the table
     * needs at least as many entries as the largest index used.
     */
    public static HotSpot[] entries;
    public static byte entryCount;

    /**
     * Each index field here is a chosen row, and its matching Y field is the eased pixel offset
     * that updateSmoothing moves toward index * 14.
     */
    private static int menuIndex, menuY;
    /**
     * The hotspot under the cursor, or the last one hovered. The tooltip, intro text, highlight
     * box and select key all read it.
     */
    private static int selectedIndex;
    /**
     * Eased top-left of the highlight box, relative to the panel origin.
     */
    private static int viewX, viewY;
    private static int popupWidth, popupHeight;
    /**
     * listY is the target scroll of the item list and listDrawY the eased value actually drawn.
     * itemIndex is the selection in the combined list of equipped items followed by the inventory.
     */
    private static int listY, listDrawY, itemIndex;
    private static int actionIndex, actionY;
    /**
     * Top of the notebook text, and the y just past its last page, recomputed on every draw.
     */
    private static int listStartY, listEndY;

    /**
     * Set by keys in the notebook and cleared by resetInput. While either is set, the page scrolls
     * on every tick.
     */
    private static boolean scrollDown, scrollUp;
    /**
     * Frames 0 to 2 that nudge each notebook arrow down while scrolling.
     */
    private static int arrowUpFrame, arrowDownFrame;

    /**
     * Toggled by the soft key on the overview. It is not reset by init or by changes of state.
     */
    private static boolean showHelp;
    private static int petListY, petListDrawY;
    /**
     * petIndex is the chosen food slot and is kept between visits. petActionIndex and petActionY
     * drive the feed and discard popup.
     */
    private static int petIndex, petActionIndex, petActionY;
    private static int skillMenuIndex, skillMenuY;

    /**
     * One entry per card stat (0 HP, 1 MP, 2 attack, 3 defense, 4 magic attack, 5 magic defense).
     * statChanged is 1 when the chosen slot changes that stat, and statChangeSign holds +1 or -1
     * for the direction.
     */
    private static int[] statChanged;
    private static int[] statChangeSign;
    /**
     * Six entries built by loadEffectIndices and read by drawTooltip for hotspots 20 to 25.
     */
    private static int[] effectIndices;
}
