/*
 * Runs the title menu. load prepares text bundles, images, save-slot info and music; after that,
 * paint, update and handleInput act on shared static state each frame. screenState selects the
 * view and is set from the highlighted main-menu item, so item numbers double as state numbers.
 * paint draws the sliding item list and then the overlay for that state, handleInput routes keys
 * to the matching handler, and onExit acts on states 4 and 7. update eases the menu, profile and
 * option highlights toward their cursors and applies held-scroll flags, which key handlers set and
 * stopScrolls clears.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SlotScene {
    public static SlotScene instance;
    private static Image backImage;
    /**
     * Created in load and opened by the first profile option.
     */
    public static Store store;

    private static int selectedItem;
    public static int screenState;
    private static int subState;
    /**
     * 0 while moving through the six slots; 1 while the option panel for the slot under
     * profileCursor is open.
     */
    public static int profileMode;
    private static int chosenSlot;
    /**
     * 0 cancels the confirmation and 1 starts a new game in slot chosenSlot + 1.
     */
    private static int confirmChoice;

    public static MusicPlayer bgm;
    /**
     * y of the first help line. helpOffset is that value plus the drawn text height, as computed
     * in drawHelp.
     */
    private static int helpScroll;
    private static int helpOffset;
    private static boolean helpHoldUp;
    private static boolean helpHoldDown;
    private static int helpPage;
    private static int helpPageCount;
    /**
     * y of the first about line. aboutHeight is the y below the last line, as computed in
     * drawAbout.
     */
    private static int aboutOffset;
    private static int aboutHeight;
    private static boolean aboutHoldUp;
    private static boolean aboutHoldDown;
    /**
     * Where the menu list should sit; menuCurrentY is where it is drawn, and easeScrolls moves it
     * toward this value.
     */
    private static int menuTargetY;
    private static int menuCurrentY;
    private static final int menuStartY;
    /**
     * Indexed by slot 0 to 5; a null name marks an empty slot.
     */
    public static String[] profileNames;
    public static byte[] profileCoins;
    public static byte[] profileLevels;
    private static int profileCursor;
    private static int profileScroll;
    private static int optionCursor;
    private static int optionScroll;

    public SlotScene() {
        instance = this;
    }

    public static void load() {
        // Loaded only when absent, because unload nulls the image and load may run again.
        if (MainCanvas.alphaSelectedImage == null) {
            MainCanvas.alphaSelectedImage = ImageLoader.loadImage("/alpha_Selected.png");
        }

        profileNames = new String[6];
        profileCoins = new byte[6];
        profileLevels = new byte[6];
        store = new Store();

        // loadSlotInfo takes 1-based slot numbers, while the arrays are 0-based.
        for (int slot = 0; slot < 6; ++slot) {
            MainCanvas.loadSlotInfo(slot + 1);
        }

        MainCanvas.loadSystem();
        // Text bundles are kept across loads; creating the tactic bundle also advances the loading
        // progress.
        if (MainCanvas.hintText == null) {
            MainCanvas.hintText = new TextBundle("/story.txt");
        }

        if (MainCanvas.helpText == null) {
            MainCanvas.helpText = new TextBundle("/tactic.txt");
            LoadingScreen.advanceProgress();
        }

        selectedItem = 1;
        screenState = 0;
        subState = 0;
        confirmChoice = 0;
        if (backImage == null) {
            backImage = ImageLoader.loadImage("/menu_Back.png");
        }

        LoadingScreen.advanceProgress();
        // saveSlot holds the chosen 1-based save slot; 0 means no slot yet, so slot 1 gets default
        // values.
        if (MainCanvas.saveSlot > 0) {
            MainCanvas.loadGame(MainCanvas.saveSlot);
        } else {
            MainCanvas.saveSlot = 1;
            MainCanvas.coins = 0;
            MainCanvas.playerName = "杨戬";
        }

        // Music starts only if the system settings loaded above leave it enabled.
        if (MainCanvas.musicEnabled) {
            bgm = new MusicPlayer("/menu_BGM.mid", "audio/midi", true, false);
            if (!bgm.playing) {
                bgm.start();
            }
        }

        // Both positions start equal so the list does not slide on entry. 24 matches the top y at
        // which help and about text are drawn.
        menuTargetY = menuStartY;
        menuCurrentY = menuStartY;
        helpScroll = 24;
        aboutOffset = 24;
        helpPageCount = MainCanvas.textBundle.lookupInt("help.sum");
    }

    public static void unload() {
        // Only the two images are released; load recreates them through its null checks.
        backImage = null;
        MainCanvas.alphaSelectedImage = null;
    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        // Anchor 3 combines HCENTER and VCENTER, so the background is centred on the screen.
        g.drawImage(backImage, Screen.screenWidth / 2, Screen.screenHeight / 2, 3);
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        // The highlight's y never moves. Each step down raises selectedItem by one and lowers
        // menuTargetY by cellHeight + 1. With 16-pixel cells, item 2 gives (menuStartY - 17) + 17,
        // the same y as item 1.
        g.drawImage(MainCanvas.alphaSelectedImage, Screen.screenWidth / 2, menuTargetY + (selectedItem - 1) * (Screen.cellHeight + 1) + Screen.cellHeight / 2 - 2, 3);

        // Draws labels for the items from two before to two after the selected one, skipping
        // numbers below 1 or above menuRes.menu_Sum.
        for (int offset = -2; offset <= 2; ++offset) {
            if (selectedItem + offset > 0 && selectedItem + offset <= MainCanvas.textBundle.lookupInt("menuRes.menu_Sum")) {
                String label;
                // The first item's label is prefixed with the player name, or with nothing if no
                // name is set.
                if (selectedItem + offset == 1) {
                    String name;
                    if (MainCanvas.playerName != null) {
                        name = MainCanvas.playerName;
                    } else {
                        name = "";
                    }

                    label = new StringBuffer().append(name).append(MainCanvas.textBundle.lookup("menuRes.menu_Txt_1")).toString();
                } else {
                    label = MainCanvas.textBundle.lookup(new StringBuffer().append("menuRes.menu_Txt_").append(selectedItem + offset).toString());
                }

                // Labels are placed from menuCurrentY, which lags behind menuTargetY, so the list
                // slides to its new place over several frames under the fixed highlight.
                MainCanvas.drawWrappedText(g, label, 10, 17, Screen.screenWidth / 2 + 1, menuCurrentY + (offset + selectedItem - 1) * (Screen.cellHeight + 1), 1, 0, menuTargetY + (selectedItem - 2) * (Screen.cellHeight + 1), Screen.screenWidth, (Screen.cellHeight + 1) * 3, 16777215, true, 0);
            }
        }

        switch(screenState) {
        case 2:
            drawProfiles(g);
            break;
        case 3:
            drawHelp(g);
            break;
        case 5:
            drawSound(g);
            break;
        case 6:
            drawAbout(g);
            break;
        case 8:
            drawNewProfile(g);
        }

    }

    private static void drawNewProfile(Graphics g) {
        MainCanvas.drawPanel(g, Screen.screenWidth / 2, Screen.screenHeight / 2, Screen.cellWidth * 6 + 2, Screen.cellHeight * 2, true);

        for (int line = 0; line < 2; ++line) {
            MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup(new StringBuffer().append("menuRes.new_Profile_").append(line).toString()), 6, 17, Screen.screenWidth / 2, Screen.screenHeight / 2 - Screen.cellHeight + 2 + line * Screen.cellHeight, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 16777215, true, 0);
        }

    }

    private static void drawProfiles(Graphics g) {
        int boxWidth = Screen.cellWidth * 6 + 2;
        int boxHeight = Screen.cellHeight * 6 + 2;
        int boxX = Screen.screenWidth / 2 - boxWidth / 2;
        int boxY = Screen.screenHeight / 2 - boxHeight / 2;
        MainCanvas.drawPanel(g, boxX + boxWidth / 2, boxY + boxHeight / 2, boxWidth, boxHeight, true);
        // The highlight bar's y follows profileScroll, which easeScrolls moves toward
        // profileCursor * cellHeight.
        MainCanvas.drawPanelDefault(g, boxX + 16, boxY + 1 + profileScroll, boxWidth - 32, Screen.cellHeight);

        for (int slot = 0; slot < 6; ++slot) {
            if (profileNames[slot] != null) {
                MainCanvas.drawTextBlock(g, profileNames[slot], profileLevels[slot], boxX + 4, boxY + 1 + slot * Screen.cellHeight, boxWidth - 8, 16777215, 0, 0);
            } else {
                MainCanvas.drawText(g, MainCanvas.textBundle.lookup("menuRes.no_Profile"), 6, 17, boxX + boxWidth / 2, boxY + 1 + slot * Screen.cellHeight, 1, 0, false, 0);
            }
        }

        // Mode 1 falls into the empty default after drawing the options.
        switch(profileMode) {
        case 1:
            drawProfileOptions(g);
        default:
        }
    }

    private static void drawProfileOptions(Graphics g) {
        // A three-row panel centred on row profileCursor + 2 from the box top, which places it
        // beside the selected slot.
        MainCanvas.drawPanel(g, Screen.screenWidth * 3 / 4, Screen.screenHeight / 2 - Screen.cellHeight * 6 / 2 + (profileCursor + 2) * Screen.cellHeight, Screen.cellWidth * 2, Screen.cellHeight * 3, true);
        MainCanvas.drawPanelDefault(g, Screen.screenWidth * 3 / 4 - 8, Screen.screenHeight / 2 - Screen.cellHeight * 6 / 2 + (profileCursor + 2) * Screen.cellHeight - Screen.cellHeight * 3 / 2 + 1 + optionScroll, 16, Screen.cellHeight - 1);
        String label = "";
        // Rows match optionCursor 0, 1 and 2. The first reads Build for an empty slot and ReBuild
        // otherwise.
        if (profileNames[profileCursor] == null) {
            label = MainCanvas.textBundle.lookup("menuRes.profile_Option_Build");
        } else {
            label = MainCanvas.textBundle.lookup("menuRes.profile_Option_ReBuild");
        }

        MainCanvas.drawText(g, label, 2, 17, Screen.screenWidth * 3 / 4, Screen.screenHeight / 2 - Screen.cellHeight * 6 / 2 + (profileCursor + 2) * Screen.cellHeight - Screen.cellHeight * 3 / 2 + 1, 1, 16777215, true, 0);
        // The Read row is drawn only for an existing profile; row 1 can still be selected, but
        // handleProfileSelect ignores it for empty slots.
        if (profileNames[profileCursor] != null) {
            MainCanvas.drawText(g, MainCanvas.textBundle.lookup("menuRes.profile_Option_Read"), 2, 17, Screen.screenWidth * 3 / 4, Screen.screenHeight / 2 - Screen.cellHeight * 6 / 2 + (profileCursor + 2) * Screen.cellHeight - Screen.cellHeight * 3 / 2 + 1 + Screen.cellHeight, 1, 16777215, true, 0);
        }

        MainCanvas.drawText(g, MainCanvas.textBundle.lookup("menuRes.profile_Option_Back"), 2, 17, Screen.screenWidth * 3 / 4, Screen.screenHeight / 2 - Screen.cellHeight * 6 / 2 + (profileCursor + 2) * Screen.cellHeight - Screen.cellHeight * 3 / 2 + 1 + Screen.cellHeight * 2, 1, 16777215, true, 0);
    }

    private static void drawHelp(Graphics g) {
        if (MainCanvas.selectTriImage == null) {
            MainCanvas.selectTriImage = ImageLoader.loadImage("/select_Tri.png");
        }

        MainCanvas.drawPanel(g, Screen.screenWidth / 2, Screen.screenHeight / 2, Screen.screenWidth - 32, Screen.screenHeight - 32, true);
        // Each arrow clips a 7x7 window and draws select_Tri.png shifted left, so a different
        // 7-pixel slice shows through. The offset is 7 for the top arrow, 0 for the bottom, 21 for
        // the left and 14 for the right.
        g.setClip(Screen.screenWidth / 2 - 4, 16, 7, 7);
        g.drawImage(MainCanvas.selectTriImage, Screen.screenWidth / 2 - 4 - 7, 16, 0);
        g.setClip(Screen.screenWidth / 2 - 4, Screen.screenHeight - 16 - 4, 7, 7);
        g.drawImage(MainCanvas.selectTriImage, Screen.screenWidth / 2 - 4, Screen.screenHeight - 16 - 4, 0);
        // Side arrows appear only when a previous or next help page exists.
        if (helpPage > 0) {
            g.setClip(12, Screen.screenHeight / 2 - 4, 7, 7);
            g.drawImage(MainCanvas.selectTriImage, -9, Screen.screenHeight / 2 - 4, 0);
        }

        if (helpPage < helpPageCount - 1) {
            g.setClip(Screen.screenWidth - 16 - 4, Screen.screenHeight / 2 - 4, 7, 7);
            g.drawImage(MainCanvas.selectTriImage, Screen.screenWidth - 16 - 4 - 14, Screen.screenHeight / 2 - 4, 0);
        }

        // helpOffset ends below the text: helpScroll plus (cellHeight + 1) times one more than
        // drawMultiLineText's return value. scrollHelp compares it with the bottom margin to stop
        // scrolling.
        helpOffset = helpScroll;
        helpOffset += (Screen.cellHeight + 1) * (1 + MainCanvas.drawMultiLineText(g, MainCanvas.textBundle.lookup(new StringBuffer().append("help.").append(helpPage + 1).toString()), (Screen.screenWidth - 48) / Screen.cellWidth - 1, 0, 24, helpOffset, 1, 24, 24, Screen.screenWidth - 48, Screen.screenHeight - 48, 0, false, 0));
        MainCanvas.drawRightSoftKey(g);
    }

    private static void drawAbout(Graphics g) {
        if (MainCanvas.selectTriImage == null) {
            MainCanvas.selectTriImage = ImageLoader.loadImage("/select_Tri.png");
        }

        MainCanvas.drawPanel(g, Screen.screenWidth / 2, Screen.screenHeight / 2, Screen.screenWidth - 32, Screen.screenHeight - 32, true);
        // The upper arrow shows the slice at offset 7 and the lower one the slice at offset 0.
        g.setClip(Screen.screenWidth - 16 - 10, 19, 7, 7);
        g.drawImage(MainCanvas.selectTriImage, Screen.screenWidth - 16 - 10 - 7, 19, 0);
        g.setClip(Screen.screenWidth - 16 - 10, Screen.screenHeight - 16 - 10, 7, 7);
        g.drawImage(MainCanvas.selectTriImage, Screen.screenWidth - 16 - 10, Screen.screenHeight - 16 - 10, 0);
        // Accumulates the heights of each of the about.sum entries, starting at aboutOffset, so
        // aboutHeight ends at the y below the last entry.
        aboutHeight = aboutOffset;

        for (int line = 0; line < MainCanvas.textBundle.lookupInt("about.sum"); ++line) {
            aboutHeight += (Screen.cellHeight + 1) * (1 + MainCanvas.drawMultiLineText(g, MainCanvas.textBundle.lookup(new StringBuffer().append("about.").append(line + 1).toString()), (Screen.screenWidth - 48) / Screen.cellWidth - 1, 0, 24, aboutHeight, 1, 24, 24, Screen.screenWidth - 48, Screen.screenHeight - 48, 0, false, 0));
        }

        MainCanvas.drawRightSoftKey(g);
    }

    private static void drawSound(Graphics g) {
        String state;
        if (MainCanvas.musicEnabled) {
            state = MainCanvas.textBundle.lookup("menuRes.sound_On");
        } else {
            state = MainCanvas.textBundle.lookup("menuRes.sound_Off");
        }

        // The panel is as wide as the on or off text and two font lines high.
        MainCanvas.drawPanel(g, Screen.screenWidth / 2, Screen.screenHeight / 2, MainCanvas.font.stringWidth(state) + 2, MainCanvas.font.getHeight() * 2 + 2, true);
        MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("menuRes.menu_Txt_5"), 4, 17, Screen.screenWidth / 2, Screen.screenHeight / 2 - Screen.cellHeight, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 16777215, true, 0);
        MainCanvas.drawWrappedText(g, state, state.length(), 17, Screen.screenWidth / 2, Screen.screenHeight / 2, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 16777215, true, 0);
    }

    public static void update() {
        // Easing runs every frame in every state, so highlights keep settling after a state
        // change.
        easeScrolls();
        switch(screenState) {
        case 3:
            scrollHelp();
            break;
        case 6:
            scrollAbout();
        }

    }

    private static void easeScrolls() {
        int step;
        // Each pair of checks moves a value half its remaining distance, at least one pixel. A
        // 17-pixel menu move goes 8, 4, 2, 1, 1, 1 over six frames.
        if (menuCurrentY < menuTargetY) {
            step = (menuTargetY - menuCurrentY) / 2;
            if (step < 1) {
                step = 1;
            }

            menuCurrentY += step;
        }

        if (menuCurrentY > menuTargetY) {
            step = (menuCurrentY - menuTargetY) / 2;
            if (step < 1) {
                step = 1;
            }

            menuCurrentY -= step;
        }

        // The profile bar's target is profileCursor * cellHeight, so it lands on the cursor's row.
        if (profileScroll < profileCursor * Screen.cellHeight) {
            step = (profileCursor * Screen.cellHeight - profileScroll) / 2;
            if (step < 1) {
                step = 1;
            }

            profileScroll += step;
        }

        if (profileScroll > profileCursor * Screen.cellHeight) {
            step = (profileScroll - profileCursor * Screen.cellHeight) / 2;
            if (step < 1) {
                step = 1;
            }

            profileScroll -= step;
        }

        // The option bar's target is optionCursor * cellHeight, matching the three panel rows.
        if (optionScroll < optionCursor * Screen.cellHeight) {
            step = (optionCursor * Screen.cellHeight - optionScroll) / 2;
            if (step < 1) {
                step = 1;
            }

            optionScroll += step;
        }

        if (optionScroll > optionCursor * Screen.cellHeight) {
            step = (optionScroll - optionCursor * Screen.cellHeight) / 2;
            if (step < 1) {
                step = 1;
            }

            optionScroll -= step;
        }

    }

    private static void scrollAbout() {
        // Holding up moves the text up 8 pixels per frame while its bottom is still below
        // screenHeight - 24. Holding down moves it back only until the first line returns to 24.
        if (aboutHoldUp) {
            if (aboutHeight > Screen.screenHeight - 24) {
                aboutOffset -= 8;
            }
        } else if (aboutHoldDown && aboutOffset < 24) {
            aboutOffset += 8;
        }

    }

    private static void scrollHelp() {
        // Same limits as the about screen: for example, helpScroll goes 24, 16, 8 and so on while
        // scrolling, and returns no higher than 24.
        if (helpHoldUp) {
            if (helpOffset > Screen.screenHeight - 24) {
                helpScroll -= 8;
            }
        } else if (helpHoldDown && helpScroll < 24) {
            helpScroll += 8;
        }

    }

    public static void handleInput() {
        switch(screenState) {
        case 0:
            handleMainMenu();
            break;
        case 1:
            handleSubmenu();
            break;
        case 2:
            handleProfileMenu();
            break;
        case 3:
            handleHelpInput();
            break;
        case 5:
            handleSoundInput();
            break;
        case 6:
            handleAboutInput();
            break;
        // State 7, like state 4, takes no keys here; onExit acts on both.
        case 7:
        default:
            break;
        case 8:
            handleNewProfile();
        }

    }

    private static void handleProfileMenu() {
        switch(profileMode) {
        case 0:
            handleProfileList();
            break;
        case 1:
            handleProfileSelect();
        }

    }

    private static void handleProfileSelect() {
        switch(MainCanvas.lastKeyCode) {
        case -5:
        case Canvas.KEY_NUM5:
            switch(optionCursor) {
            case 0:
                // Build stores the 1-based slot and opens the store.
                MainCanvas.saveSlot = (byte)(profileCursor + 1);
                store.open();
                return;
            case 1:
                // Read works only for an existing profile. It resets the player so loadGame fills
                // a clean player, saves the system settings, and returns to the main menu.
                if (profileNames[profileCursor] != null) {
                    Player2.resetPlayer();
                    MainCanvas.saveSlot = (byte)(profileCursor + 1);
                    MainCanvas.loadGame(MainCanvas.saveSlot);
                    MainCanvas.saveSystem();
                    screenState = 0;
                    profileMode = 0;
                }
                return;
            case 2:
                // Back returns to the slot list and falls into the return.
                profileMode = 0;
            default:
                return;
            }
        case -2:
        case Canvas.KEY_NUM8:
            // The option cursor wraps over the three rows: 2 goes to 0 and 0 goes back to 2.
            ++optionCursor;
            if (optionCursor > 2) {
                optionCursor = 0;
            }
            break;
        case -1:
        case Canvas.KEY_NUM2:
            --optionCursor;
            if (optionCursor < 0) {
                optionCursor = 2;
            }
        }

    }

    private static void handleProfileList() {
        switch(MainCanvas.lastKeyCode) {
        case -5:
        case Canvas.KEY_NUM5:
            // Confirm opens the options for the slot at the cursor; optionCursor keeps its
            // previous value.
            profileMode = 1;
            break;
        case -2:
        case Canvas.KEY_NUM8:
            ++profileCursor;
            // The slot cursor wraps over the six slots.
            if (profileCursor > 5) {
                profileCursor = 0;
            }
            break;
        case -1:
        case Canvas.KEY_NUM2:
            --profileCursor;
            if (profileCursor < 0) {
                profileCursor = 5;
            }
        }

        // The back key is read from lastKey, a field separate from the lastKeyCode used for moving
        // the cursor.
        switch(MainCanvas.lastKey) {
        case -7:
            screenState = 0;
        }

    }

    private static void handleNewProfile() {
        switch(MainCanvas.lastKeyCode) {
        case -5:
        case Canvas.KEY_NUM5:
            // Confirm dismisses the notice into the profile list.
            screenState = 2;
        }

    }

    private static void handleHelpInput() {
        // Back returns to the main menu, but the same call still handles the page and scroll keys
        // below.
        switch(MainCanvas.lastKey) {
        case -7:
            screenState = 0;
        }

        switch(MainCanvas.lastKeyCode) {
        case -4:
        case Canvas.KEY_NUM6:
            // Changing pages resets the scroll to the top margin.
            if (helpPage < helpPageCount - 1) {
                ++helpPage;
                helpScroll = 24;
            }
            break;
        case -3:
        case Canvas.KEY_NUM4:
            if (helpPage > 0) {
                --helpPage;
                helpScroll = 24;
            }
            break;
        case -2:
        case Canvas.KEY_NUM8:
            // Held flags stay set until stopScrolls clears them; scrollHelp applies them on every
            // update.
            helpHoldUp = true;
            break;
        case -1:
        case Canvas.KEY_NUM2:
            helpHoldDown = true;
        }

    }

    private static void handleAboutInput() {
        switch(MainCanvas.lastKey) {
        // Falls through, so scroll keys are still read after back is pressed.
        case -7:
            screenState = 0;
        default:
            switch(MainCanvas.lastKeyCode) {
            case -2:
            case Canvas.KEY_NUM8:
                aboutHoldUp = true;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                aboutHoldDown = true;
            }
        }

    }

    private static void handleSoundInput() {
        switch(MainCanvas.lastKeyCode) {
        case -5:
        case Canvas.KEY_NUM5:
            screenState = 0;
            // Confirm saves the setting through saveSystem; the back keys below leave without
            // saving.
            MainCanvas.saveSystem();
            break;
        case -4:
        case Canvas.KEY_NUM6:
            // Turning music off closes the player only if it is currently playing.
            if (MainCanvas.musicEnabled && bgm != null && bgm.playing) {
                bgm.close();
            }

            MainCanvas.musicEnabled = false;
            break;
        case -3:
        case Canvas.KEY_NUM4:
            // A new player is created only when music was off, so repeated presses do not start a
            // second one.
            if (!MainCanvas.musicEnabled) {
                bgm = new MusicPlayer("/menu_BGM.mid", "audio/midi", true, false);
                if (!bgm.playing) {
                    bgm.start();
                }
            }

            MainCanvas.musicEnabled = true;
        }

        switch(MainCanvas.lastKey) {
        case -7:
        case -6:
            screenState = 0;
        }

    }

    private static void handleMainMenu() {
        switch(MainCanvas.lastKeyCode) {
        case -5:
        case Canvas.KEY_NUM5:
            // The item number becomes the state: 1 starts the game, 2 profiles, 3 help, 5 sound
            // and 6 about, while onExit handles 4 and 7.
            screenState = selectedItem;
            switch(screenState) {
            case 1:
                // storyProgress is cleared before loading so a value of 0 afterwards means the slot
                // has no story progress, starting a fresh game.
                MainCanvas.storyProgress = 0;
                MainCanvas.loadGame(MainCanvas.saveSlot);
                if (MainCanvas.storyProgress == 0) {
                    LoadingScreen.openMenu(2, 0, 5, 0);
                } else {
                    // A saved game on map 1 opens with arguments (8, 1); any other map passes 9
                    // and its own map id.
                    switch(MainCanvas.tileMap.mapId) {
                    case 1:
                        LoadingScreen.openMenu(2, 0, 8, 1);
                        break;
                    default:
                        LoadingScreen.openMenu(2, 0, 9, MainCanvas.tileMap.mapId);
                    }
                }
            // The start case falls into the return, so the press is not handled further.
            default:
                return;
            }
        case -2:
        case Canvas.KEY_NUM8:
            // selectedItem stays between 1 and 7. Each move shifts menuTargetY by one row, so the
            // list slides under the fixed highlight.
            if (selectedItem < 7) {
                ++selectedItem;
                menuTargetY -= Screen.cellHeight + 1;
            }
            break;
        case -1:
        case Canvas.KEY_NUM2:
            if (selectedItem > 1) {
                --selectedItem;
                menuTargetY += Screen.cellHeight + 1;
            }
        }

    }

    private static void handleSubmenu() {
        switch(subState) {
        case 0:
            idleInput();
            break;
        case 1:
            handleConfirm();
        }

    }

    private static void handleConfirm() {
        switch(MainCanvas.lastKeyCode) {
        case -5:
        case Canvas.KEY_NUM5:
            switch(confirmChoice) {
            case 0:
                // Cancel returns to the idle submenu and resets the choice.
                subState = 0;
                confirmChoice = 0;
                break;
            case 1:
                // Stores the 1-based slot and opens the same new-game path that handleMainMenu
                // uses for zero story progress.
                MainCanvas.saveSlot = chosenSlot + 1;
                LoadingScreen.openMenu(2, 0, 5, 0);
            }
            break;
        case -2:
        case Canvas.KEY_NUM8:
            ++confirmChoice;
            if (confirmChoice > 1) {
                confirmChoice = 0;
            }
            break;
        case -1:
        case Canvas.KEY_NUM2:
            --confirmChoice;
            if (confirmChoice < 0) {
                confirmChoice = 1;
            }
        }

        switch(MainCanvas.lastKey) {
        // Back cancels the confirmation just as choice 0 does.
        case -7:
            subState = 0;
            confirmChoice = 0;
        }

    }

    private static void idleInput() {
    }

    public static void stopScrolls() {
        // Releases held scroll keys; only the help and about states use them.
        switch(screenState) {
        case 3:
            resetHelpScroll();
            break;
        case 6:
            resetAboutScroll();
        }

    }

    private static void resetHelpScroll() {
        helpHoldUp = false;
        helpHoldDown = false;
    }

    private static void resetAboutScroll() {
        aboutHoldUp = false;
        aboutHoldDown = false;
    }

    public static void onExit() {
        switch(screenState) {
        case 4:
            // Confirm opens the link and sets lastKeyCode to -1000, which no handler matches, so
            // the same press is not acted on again.
            if (MainCanvas.lastKeyCode == -5 || MainCanvas.lastKeyCode == Canvas.KEY_NUM5) {
                gameMIDlet.instance.openUrl();
                MainCanvas.lastKeyCode = -1000;
                screenState = 0;
            }
            break;
        case 7:
            // State 7 hands over to LoadingScreen with arguments (2, 0, 3, 0).
            LoadingScreen.openMenu(2, 0, 3, 0);
        }

    }

    static {
        // Places the first item near the bottom of the screen: a 320-pixel height with 16-pixel
        // cells gives 320 - 4 - 28 = 288.
        menuStartY = Screen.screenHeight - 4 - 2 * (Screen.cellHeight - 2);
    }
}
