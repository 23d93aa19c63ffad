/*
 * Runs one battle scene through static state that the Player2, BattleScreen and Enemy classes read
 * and write. init loads the HUD images, pre-renders the backdrop, builds one to three Enemy
 * objects in fixed slots, starts the two allies and opens the music, and it must run before paint
 * or any update because those read fighters, timeBar and backdrop without checks. battleState
 * drives the flow: updateState reacts to a confirm key on the start, win, experience, drop, item,
 * lost and escape panels. updateBattle advances every unit in state 2 and detects a win or a loss.
 * paint draws the backdrop, the units in depth order, skill effects, the timeline, the HP bars,
 * floating numbers and the menu or result panel that the current states select. releaseResources
 * undoes init.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so the game holds one shared set of battle state, and init resets only
 * part of it.
 */
public class BattleView {
    /**
     * The battleType given to init, passed back as the last argument of LoadingScreen.openMenu
     * when leaving from the capture or item panels or after a failed drop roll.
     */
    private static int battleMode;
    private static TileMap backdrop;
    /**
     * After loadFighters its length equals fighterCount. releaseResources sets it to null, so
     * nothing that indexes it may run between that call and the next init.
     */
    public static Enemy[] fighters;
    public static int fighterCount;
    public static Image enemySprite;
    public static Image timeBar;
    public static Image battleHead;
    public static Image timelineHead;
    public static Image selectTarget;
    public static Image bigNumbers;
    public static Image comboTip;

    public static boolean actionPending;
    public static Image comboSprite;
    public static Image comboSprite2;
    /**
     * A positive count makes drawCombo draw the combo sprite, the count in big digits and one mark
     * per hit. Zero hides the whole combo display.
     */
    public static int comboCount;
    /**
     * A vertical shift added to every part of the combo display.
     */
    public static int comboOffset;
    public static int idleTicks = 0;
    /**
     * drawOrderMenu pushes the left and right triangles apart by half of this value each.
     */
    public static int selectWidth;
    public static MusicPlayer attackSound;
    private static MusicPlayer winMusic;
    public static MusicPlayer startMusic;
    /**
     * Phase codes as used by paint and updateState: 1 start panel, 2 fighting, 3 win, 4
     * experience, 5 item, 6 lost, 7 escape. init sets it to 1.
     */
    public static int battleState;
    
    /**
     * The top-left corner of the battle layout. Enemy slots, the combo display, the result panels
     * and the timeline markers are all placed relative to it.
     */
    public static final int[] origin = new int[]{0, 0};

    public static final int[] spawnOffsetA = new int[]{190, 188};
    public static final int[] spawnOffsetB = new int[]{190, 248};
    /**
     * Three enemy positions. One enemy takes slot 1, two take slots 0 and 2, and three take slots
     * 0, 1 and 2.
     */
    public static final int[][] slotOffsets = new int[][]{{68, 101}, {38, 150}, {38, 220}};

    public static final int[] hudSizeLarge = new int[]{68, 8};
    public static final int[] hudSizeSmall = new int[]{50, 8};
    /**
     * Captured from the screen by loadBackdrop. paint uses its height to decide where the order
     * menu fits.
     */
    public static int[] screenSize;
    /**
     * init recomputes this as the time bar width minus 18, so a 118-pixel bar gives 100.
     */
    public static int barWidth = 100;
    /**
     * Written only by updateBusyFlag. It is true while any unit is mid-action.
     */
    public static boolean animating;
    /**
     * Scratch y value that each floating-number draw overwrites before it uses it.
     */
    public static int textY;
            
    /**
     * init resets it to zero. Each point adds 2 percentage points to the drop chance in
     * updateDropRoll.
     */
    public static int dropBonus;

    /**
     * Filled when the experience panel is confirmed, and then read by drawExpResult.
     */
    private static int expGained;
    private static boolean levelUp;
    /**
     * Set by updateDropRoll. It stays true when no empty inventory slot was found, and
     * drawItemResult then shows the full-bag message.
     */
    private static boolean itemFull;
    private static String dropItemText;

    public static void tick() {
    }

    public static void handleKeyRelease() {
    }
    /**
     * Images are loaded only when their field is null. releaseResources clears them, so each
     * battle reloads them. The progress bar is advanced seven times, once after each group of
     * work. Enemies exist before Player2.init and BattleScreen.enterBattle run, and barWidth is
     * computed last because it needs timeBar to be loaded.
     */
    public static void init(int battleType) {
        // Requests a collection before loading images so that memory freed by the previous scene
        // can be reused.
        System.gc();
        battleMode = battleType;
        // The battle opens on the start panel, which names the enemies, and fighting begins when
        // updateStart sees a confirm key.
        battleState = 1;
        if (timeBar == null) timeBar = ImageLoader.loadImage("/time_Bar.png");
        if (timelineHead == null) timelineHead = ImageLoader.loadImage("/timeline_Head.png");
        if (battleHead == null) battleHead = ImageLoader.loadImage("/battle_Head.png");
        if (selectTarget == null) selectTarget = ImageLoader.loadImage("/battle_Select_Target.png");
        LoadingScreen.advanceProgress();
        if (bigNumbers == null) bigNumbers = ImageLoader.loadImage("/num_Big.png");
        if (comboTip == null) comboTip = ImageLoader.loadImage("/combo_Tip.png");
        if (comboSprite == null) comboSprite = ImageLoader.loadImage("/Combo.png");
        if (comboSprite2 == null) comboSprite2 = ImageLoader.loadImage("/Combo_2.png");
        dropBonus = 0;
        animating = false;
        LoadingScreen.advanceProgress();
        loadBackdrop();
        LoadingScreen.advanceProgress();
        loadFighters();
        LoadingScreen.advanceProgress();
        Player2.init();
        LoadingScreen.advanceProgress();
        BattleScreen.enterBattle();
        LoadingScreen.advanceProgress();
        // The three players are created only when music is enabled, and the other uses of them are
        // guarded by the same flag.
        if (MainCanvas.musicEnabled) {
            startMusic = new MusicPlayer("/battle_Start.mid", "audio/midi", true, false);
            attackSound = new MusicPlayer("/attack_Sword_2.wav", "audio/x-wav", true, false);
            winMusic = new MusicPlayer("/battle_Win.mid", "audio/midi", true, false);
            startMusic.start();
        }
        LoadingScreen.advanceProgress();
        // The 2 and 16 subtracted here are the bar's border and the width of one 16-pixel timeline
        // icon, so an icon shifted by up to this amount stays inside the bar.
        barWidth = timeBar.getWidth() - 2 - 16;
    }

    /**
     * Builds map 23 at screen size, centred on the screen. With Screen.useBackdrop set, it draws
     * the map once into MainCanvas.cachedImage, which paint then copies each frame through
     * drawBuffer. Otherwise paint redraws the layer every frame.
     */
    private static void loadBackdrop() {
        backdrop = new TileMap();
        screenSize = new int[2];
        screenSize[0] = Screen.screenWidth;
        screenSize[1] = Screen.screenHeight;
        backdrop.loadMap(23, screenSize[0], screenSize[1], screenSize[0] / 2, screenSize[1] / 2, 0);

        if (Screen.useBackdrop) {
            // The clip covers the whole cache and it is filled with black first, so any area the
            // map does not cover stays black.
            MainCanvas.drawGraphics.setClip(0, 0, MainCanvas.cachedImage.getWidth(), MainCanvas.cachedImage.getHeight());
            MainCanvas.drawGraphics.setColor(0x000000);
            MainCanvas.drawGraphics.fillRect(0, 0, MainCanvas.cachedImage.getWidth(), MainCanvas.cachedImage.getHeight());
            backdrop.drawLayer(MainCanvas.drawGraphics, origin[0], origin[1]);
        }
    }

    /**
     * Map 15 and map 21 load their own sprite sheet and always get a single enemy. Map 5 also gets
     * one, map 3 gets randomInt(1, 2), and every other map gets randomInt(1, 3). Each enemy
     * receives its slot, a position from slotOffsets and its spawn index.
     */
    private static void loadFighters() {
        if (MainCanvas.tileMap.mapId == 15) {
            enemySprite = ImageLoader.loadImage("/boss_Snake.png");
        } else if (MainCanvas.tileMap.mapId == 21) {
            enemySprite = ImageLoader.loadImage("/boss_YunXiao.png");
        } else enemySprite = ImageLoader.loadImage("/enemy_Battle.png");
        switch (MainCanvas.tileMap.mapId) {
            case 3:
                fighterCount = MainCanvas.randomInt(1, 2);
                break;
            case 5:
                fighterCount = 1;
                break;
            case 15:
                fighterCount = 1;
                break;
            case 21:
                fighterCount = 1;
                break;
            default:
                fighterCount = MainCanvas.randomInt(1, 3);
                break;
        }
        fighters = new Enemy[fighterCount];

        int[] position;
        int[] spriteOffsets;
        for (int i = 0; i < fighterCount; i++) {
            fighters[i] = new Enemy();
            // Fresh arrays for each enemy, so moving one enemy does not move another.
            position = new int[]{origin[0], origin[1]};
            spriteOffsets = new int[]{origin[0], origin[1]};
            switch (fighterCount) {
                case 1:
                    position[0] += slotOffsets[1][0];
                    position[1] += slotOffsets[1][1];
                    fighters[i].slot = 1;
                    break;
                case 2:
                    // With two enemies, i * 2 picks slots 0 and 2. For example i = 1 gives
                    // slotOffsets[2], so the position is (38, 220).
                    position[0] += slotOffsets[i * 2][0];
                    position[1] += slotOffsets[i * 2][1];
                    fighters[i].slot = i * 2;
                    break;
                case 3:
                    position[0] += slotOffsets[i][0];
                    position[1] += slotOffsets[i][1];
                    fighters[i].slot = i;
                    break;
                // A count outside 1 to 3 leaves the enemy at origin with its default slot.
                default:
                    break;
            }

            fighters[i].p = position;
            fighters[i].offsets = spriteOffsets;
            fighters[i].spawn(i);
        }
    }
    
    /**
     * The allies are released first, and each enemy is disposed while the array still exists,
     * before fighters is set to null.
     */
    public static void releaseResources() {
        Player2.release();
        BattleScreen.leaveBattle();

        for (int i = 0; i < fighterCount; ++i) fighters[i].dispose();

        backdrop = null;
        enemySprite = null;
        fighters = null;
        timeBar = null;
        battleHead = null;
        timelineHead = null;
        selectTarget = null;
        bigNumbers = null;
        comboTip = null;
        comboSprite = null;
        comboSprite2 = null;
        if (MainCanvas.musicEnabled) {
            attackSound.close();
            winMusic.close();
            startMusic.close();
        }
    }

    /**
     * Anchor 3 is HCENTER | VCENTER in MIDP Graphics, so the cached backdrop is centred on the
     * screen.
     */
    public static void drawBuffer(Graphics g) {
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.drawImage(MainCanvas.cachedImage, Screen.screenWidth / 2, Screen.screenHeight / 2, 3);
    }

    /**
     * A solid fill under the backdrop covers any area the map does not reach.
     */
    public static void paint(Graphics g) {
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(0xa6885d);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        if (Screen.useBackdrop) {
            drawBuffer(g);
        } else {
            backdrop.drawLayer(g, origin[0], origin[1]);
        }

        // In Player2 states 10 to 13 the target ring is drawn under the units.
        switch (Player2.state) {
            case 10: case 11: case 12: case 13:
                drawTargetMarker(g, Player2.activeIndex);
                break;
            default:
                break;
        }

        // whichever of the two is lower on screen is drawn on top
        if (BattleScreen.state != 16 && BattleScreen.state != 2 && BattleScreen.state != 17
                && Player2.state != 16 && Player2.state != 2 && Player2.state != 17
                && Player2.state != 20 && Player2.state != 21 && Player2.state != 22) {
            // Outside the listed states, the allies are drawn first and the enemies on top of
            // them.
            if (Player2.position[1] > BattleScreen.heroPos[1]) {
                BattleScreen.paint(g);
                Player2.draw(g);
            } else {
                Player2.draw(g);
                BattleScreen.paint(g);
            }
            for (int i = 0; i < fighterCount; i++) fighters[i].render(g);
        } else {
            for (int i = 0; i < fighterCount; i++) fighters[i].render(g);
            if (Player2.position[1] > BattleScreen.heroPos[1]) {
                BattleScreen.paint(g);
                Player2.draw(g);
            } else {
                Player2.draw(g);
                BattleScreen.paint(g);
            }
        }
        // Skill effects are drawn after every unit so that they overlay all sprites, in this
        // order: enemy skills, the pet's skill, then up to five hero skills.
        for (int i = 0; i < fighterCount; i++) fighters[i].skill.draw(g);
        
        BattleScreen.skill.draw(g);
        for(int i = 0; i<5; i++) {
            if(Player2.skills[i] != null) Player2.skills[i].draw(g);
        }
        Player2.overlay.draw(g, null);
        drawTimeline(g, Screen.screenWidth / 2, 8);

        // States 10, 12 and 13 also mark the chosen enemy's timeline icon. State 11 shows only the
        // ring.
        switch (Player2.state) {
            case 10: case 12: case 13:
                drawSelectedMarker(g, Player2.activeIndex);
                break;
            default:
                break;
        }
        // The hero's bars end 1 pixel before the right edge, and the pet's bars sit 1 pixel to the
        // left of them. On a 176-pixel screen they start at x 131 and x 86.
        drawPlayerHpBar(g, Screen.screenWidth - 1 - 44, Screen.screenHeight - 23);
        drawPetHpBar(g, Screen.screenWidth - 2 - 88, Screen.screenHeight - 23);
        drawDamageNumbers(g);
        drawHitNumbers(g);
        drawCombo(g);
        switch (Player2.state) {
            case 8:
                int offsetY = 0;
                // The menu needs five rows plus a 4-pixel margin. It goes 8 pixels below the
                // battle area when that area ends above the bottom-aligned spot, and otherwise it
                // is bottom-aligned. With a height of 208 and cells of 16, the bottom spot is 124
                // and the area would end at 216, so 124 is used.
                if (Screen.screenHeight - 4 - Screen.cellHeight * 5 > origin[1] + screenSize[1] + 8) {
                    offsetY = origin[1] + screenSize[1] + 8;
                } else offsetY = Screen.screenHeight - 4 - Screen.cellHeight * 5;
                drawOrderMenu(g, Screen.screenWidth / 2, offsetY);
                break;
            case 9:
                drawSkillMenu(g, Screen.screenWidth / 2, Screen.screenHeight / 2);
                break;
            case 14:
                drawPetMenu(g, Screen.screenWidth / 2, Screen.screenHeight / 2);
                break;
            case 18:
                drawCaptureResult(g, origin[0] + 32, origin[1] + 80);
                break;
            case 22:
                // The action gauge is drawn at the position of the enemy being acted on.
                drawActionGauge(g, fighters[Player2.activeIndex].p[0], fighters[Player2.activeIndex].p[1]);
                break;
            case 23:
                drawCaughtResult(g, Screen.screenWidth / 2, origin[1] + 60);
                break;
        }

        // Result panels are drawn last, so they cover everything else on the battle screen.
        switch (battleState) {
            case 1:
                drawStartResult(g);
                break;
            case 3:
                drawWinResult(g);
                break;
            case 4:
                drawExpResult(g);
                break;
            case 5:
                drawItemResult(g);
                break;
            case 6:
                drawLostResult(g);
                break;
            case 7:
                drawEscapeResult(g);
                break;
        }
    }

    private static void drawEscapeResult(Graphics g) {
        // The panel is four cells wide and one cell high. Its text starts half a cell above the
        // panel centre.
        MainCanvas.drawPanel(g, Screen.screenWidth / 2, origin[1] + 42, Screen.cellWidth * 4 + 2, Screen.cellHeight * 1, true);
        MainCanvas.drawText(g, MainCanvas.textBundle.lookup("battleRes.escape"), 4, 17, Screen.screenWidth / 2, origin[1] + 43 - Screen.cellHeight / 2, 1, 0, false, 0);
    }
    
    private static void drawCaughtResult(Graphics g, int x, int y) {
        // A five-cell panel that shows the text for a full capture.
        MainCanvas.drawPanel(g, x, y, Screen.cellWidth * 5 + 2, Screen.cellHeight, true);
        MainCanvas.drawText(g, MainCanvas.textBundle.lookup("battleRes.caught_Full"), 5, 17, x, y - Screen.cellHeight / 2, 1, 0, false, 0);
    }

    /**
     * The count is drawn in big digits at x + 4 and the combo sprite at x + 24. After them comes
     * one mark per hit, 7 pixels apart from x + 58, so a count of 3 puts marks at 58, 65 and 72.
     */
    private static void drawCombo(Graphics g) {
        int offsetY = origin[1] + 12;
        if(comboCount > 0){
            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            g.drawImage(comboSprite, origin[0] + 24, offsetY +comboOffset, 0);
            drawNumber(g, comboCount, origin[0] + 4, offsetY + 3 + comboOffset);
            for(int i=0;i<comboCount;i++){
                g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                g.drawImage(comboSprite2, origin[0] + 58 + i * 7, offsetY + 3 + comboOffset, 0);
            }
        }
    }
    
    /**
     * A full bag gives one centred message. Otherwise the panel has two lines, the gained-item
     * text above the centre and the item name below it.
     */
    private static void drawItemResult(Graphics g) {
        MainCanvas.drawPanel(g, Screen.screenWidth / 2, origin[1] + 42, Screen.cellWidth * 5 + 2, Screen.cellHeight * 2 + 2, true);
        if(itemFull == true) {
            MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.item_Full"), 4, 17, Screen.screenWidth / 2, origin[1] + 42 - Screen.cellHeight / 2, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 0xffffff, true, 0);
        } else {
            MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.item_Get"), 4, 17, Screen.screenWidth / 2, origin[1] + 42 - Screen.cellHeight, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 0xffffff, true, 0);
            MainCanvas.drawWrappedText(g, dropItemText, 5, 17, Screen.screenWidth / 2, origin[1] + 42 + 2, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 0xffffff, true, 0);
        }
    }

    /**
     * The panel grows from one row, six cells wide, to four rows, eleven cells wide, on a level
     * up. y is its top edge, chosen so that the panel is centred vertically.
     */
    private static void drawExpResult(Graphics g) {
        int width = Screen.cellWidth * 6 + 2;
        int height = Screen.cellHeight + 4;
        if(levelUp == true){
            width = Screen.cellWidth * 11;
            height = Screen.cellHeight * 4 + 4;
        }
        int y = Screen.screenHeight / 2 - height / 2;
        MainCanvas.drawPanel(g, Screen.screenWidth / 2, y + height / 2, width, height, true);

        MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.exp"), 4, 0, Screen.screenWidth / 2 - Screen.cellWidth * 3, y, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 0x000000, false, 0);
        MainCanvas.drawNumber(g, Screen.screenWidth / 2 + Screen.cellWidth * 1, y + 4, expGained, 0, 0);
        if(levelUp == true){
            MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.levelUp1"), 10, 17, Screen.screenWidth / 2, y + 2 + Screen.cellHeight, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 0x00ff00, true, 0x005500);
            MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.levelUp2"), 8, 17, Screen.screenWidth / 2, y + 2 + Screen.cellHeight * 2, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 0x000000, false, 0);
            // A third line is added only when the new level is 5, 7, 9 or 11.
            if(Player2.level == 5 || Player2.level == 7 || Player2.level == 9 || Player2.level == 11) MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.levelUp3"), 10, 17, Screen.screenWidth / 2, y + 2 + Screen.cellHeight * 3, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 0x00ff00, true, 0x005500);
        }
    }

    private static void drawWinResult(Graphics g) {
        MainCanvas.drawPanel(g, Screen.screenWidth / 2, origin[1] + 62, Screen.cellWidth * 4 + 2, Screen.cellHeight, true);
        MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.win"), 4, 17, Screen.screenWidth / 2, origin[1] + 62 - Screen.cellHeight / 2, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 0x00ff00, true, 0x005500);
    }

    private static void drawLostResult(Graphics g) {
        // Maps 16, 17, 19, 20 and 21 show the lost3 text, and every other map shows lost2. The
        // same map group picks nextState 16 in updateLost.
        MainCanvas.drawPanel(g, Screen.screenWidth / 2, origin[1] + 62, Screen.cellWidth * 11 + 2, Screen.cellHeight * 2, true);
        MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.lost"), 4, 17, Screen.screenWidth / 2, origin[1] + 64 - Screen.cellHeight, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 0xff0000, true, 0x550000);
        switch (MainCanvas.tileMap.mapId) {
            case 16: case 17: case 19: case 20: case 21:
                MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.lost3"), 20, 17, Screen.screenWidth / 2, origin[1] + 64, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 0x000000, false, 0);
                break;
            default:
                MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.lost2"), 20, 17, Screen.screenWidth / 2, origin[1] + 64, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 0x000000, false, 0);
        }
    }

    /**
     * Enemy names are joined with single spaces. The panel width is the character count times
     * cellWidth, so two names of one character each ("A B") give three cells.
     */
    private static void drawStartResult(Graphics g) {
        StringBuffer names = new StringBuffer();
        for(int i = 0; i < fighters.length; i++){
            names.append(fighters[i].name);
            if(i < fighters.length -1){names.append(" ");}
        }
        MainCanvas.drawPanel(g, Screen.screenWidth / 2, origin[1] + 62, names.length() * Screen.cellWidth, Screen.cellHeight * 2, true);
        MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.start"), 20, 17, Screen.screenWidth / 2, origin[1] + 62 - Screen.cellHeight, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 0x000001, false, 0);
        MainCanvas.drawWrappedText(g, names.toString(), 20, 17, Screen.screenWidth / 2, origin[1] + 62, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 0x000001, false, 0);
    }

    /**
     * comboTip is drawn through a 17 by 15 clip with the image shifted left. targetKind 2 shows
     * the frame at image x 17, kind 20 the frame at 51, and kind 21 the frame at 0. Any other kind
     * draws no tip. Player2.gauge fills a 49-pixel bar below the enemy.
     */
    private static void drawActionGauge(Graphics g, int x, int y) {
        switch (Player2.targetKind) {
            case 2:
                g.setClip(x - 24, y - 17, 17, 15);
                g.drawImage(comboTip, x - 24 - 17, y - 17, 0);
                break;
            case 20:
                g.setClip(x - 7, y - 9, 17, 15);
                g.drawImage(comboTip, x - 7 - 51, y - 9, 0);
                break;
            case 21:
                g.setClip(x - 7, y - 28, 17, 15);
                g.drawImage(comboTip, x - 7, y - 28, 0);
                break;
        }
        MainCanvas.drawBar(g, x - 23, y + 7, 49, 6, Player2.gauge, MainCanvas.backgroundColors[MainCanvas.backgroundIndex][0], MainCanvas.backgroundColors[MainCanvas.backgroundIndex][1], true, 0);
    }

    /**
     * Enemy state 19 selects the success text followed by the enemy's name. Any other state
     * selects the failure text.
     */
    private static void drawCaptureResult(Graphics g, int x, int y) {
        MainCanvas.drawPanel(g, x + 32 + 8, y + 16, Screen.cellWidth * 6, 16 * 2, true);
        String message = "";
        if(fighters[Player2.activeIndex].state == 19){
            message = ("捕获：" + fighters[Player2.activeIndex].name);
        } else message = "捕获失败";
        MainCanvas.drawText(g, message, 6, 17, x + 32 + 8, y + 8, 0, 0, false, 0xffffff);
    }

    /**
     * Four option rows, 14 pixels apart. BattleScreen.skillType picks the highlighted row.
     */
    private static void drawPetMenu(Graphics g, int x, int y) {
        int width = 52;
        int height = 14 * 4;
        int left = x - width / 2;
        int top = y - height / 2;
        MainCanvas.drawPanel(g, left + width / 2, top + height / 2, width, height, true);
        StatusScreen.drawPanel(g, left, top + BattleScreen.skillType * 14, width, 13, StatusScreen.panelColors[0][0], StatusScreen.panelColors[0][1]);

        for(int i = 0; i < 4; i++){
            MainCanvas.board.setText(MainCanvas.textBundle.lookup("battleRes.pet_" + (i+1)));
            MainCanvas.board.draw(left, top + i * 14, g);
        }
        
    }

    private static void drawDamageNumbers(Graphics g) {
        // hitValue above zero is a damage amount and -2 means a miss; zero and other negatives
        // draw nothing. BattleScreen.damage and the fighters' hitValue use the same coding.
        // Damage is passed negated to drawNumber, and the sign is part of how it is styled.
        if (Player2.hitValue > 0) {
            // Critical hits go through drawDamageBox, which stays blank for the first two frames.
            // Plain numbers rise 2 pixels per frame of hitOffset.
            textY = (fighters[Player2.activeIndex].p[1] - 20);
            if (Player2.hitCrit) {
                drawDamageBox(g, Player2.hitValue,
                        (fighters[Player2.activeIndex].p[0] - 20),
                        textY - 25, Player2.hitOffset);
            } else {
                MainCanvas.drawNumber(g, fighters[Player2.activeIndex].p[0] - 10, textY - Player2.hitOffset * 2, 0 - Player2.hitValue, 1, 2);
            }
        } else if (Player2.hitValue == -2) {
            textY = (fighters[Player2.activeIndex].p[1] - 30);
            MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.miss"), 2, 0, fighters[Player2.activeIndex].p[0] - 10, textY - Player2.hitOffset * 2, 0, 0, 0, Screen.screenWidth, Screen.screenHeight, 0xff0000, true, 0);
        }

        if (BattleScreen.damage > 0) {
            textY = (fighters[BattleScreen.targetIndex].p[1] - 20);
            if (BattleScreen.critical) {
                drawDamageBox(g, BattleScreen.damage, (fighters[BattleScreen.targetIndex].p[0] - 20), textY - 25, BattleScreen.damageFrame);
            } else {
                MainCanvas.drawNumber(g, fighters[BattleScreen.targetIndex].p[0] - 10, textY - BattleScreen.damageFrame * 2, 0 - BattleScreen.damage, 1, 2);
            }
        } else if (BattleScreen.damage == -2) {
            textY = (fighters[BattleScreen.targetIndex].p[1] - 30);
            MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.miss"), 2, 0, fighters[BattleScreen.targetIndex].p[0] - 10, textY - BattleScreen.damageFrame * 2, 0, 0, 0, Screen.screenWidth, Screen.screenHeight, 0xff0000, true, 0);
        }

        // For an enemy's attack, lastTarget -2 puts the number over the hero (Player2) and -1 over
        // the pet (BattleScreen). Any other target draws nothing.
        for (int i = 0; i < fighterCount; i++) {
            if (fighters[i].damage > 0) {
                switch (fighters[i].lastTarget) {
                    case -2:
                        textY = (Player2.position[1] - 20);
                        if (fighters[i].crit) {
                            drawDamageBox(g, fighters[i].damage, (Player2.position[0] - 20), textY - 25, fighters[i].damageTimer);
                        } else MainCanvas.drawNumber(g, Player2.position[0] - 10, textY - fighters[i].damageTimer * 2, 0 - fighters[i].damage, 1, 2);
                        break;
                    case -1:
                        textY = (BattleScreen.heroPos[1] - 20);
                        if (fighters[i].crit) {
                            drawDamageBox(g, fighters[i].damage, (BattleScreen.heroPos[0] - 20), textY - 25, fighters[i].damageTimer);
                        } else MainCanvas.drawNumber(g, BattleScreen.heroPos[0] - 10, textY - fighters[i].damageTimer * 2, 0 - fighters[i].damage, 1, 2);
                        break;
                }
            } else if (fighters[i].damage == -2) {
                switch (fighters[i].lastTarget) {
                    case -2:
                        textY = (Player2.position[1] - 30);
                        MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.miss"), 2, 0, Player2.position[0] - 10, textY - fighters[i].damageTimer * 2, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 0xff0000, true, 0);
                        break;
                    case -1:
                        textY = (BattleScreen.heroPos[1] - 30);
                        MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.miss"), 2, 0, BattleScreen.heroPos[0] - 10, textY - fighters[i].damageTimer * 2, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, 0xff0000, true, 0);
                        break;
                }
            }
        }
    }

    private static void drawHitNumbers(Graphics g) {
        // The last two entries of hitDamage belong to the hero and the pet, and every earlier
        // index is the enemy with that index. Heals on the two allies are drawn positive and in
        // the other style, damage on enemies negated.
        for (int i = 0; i < Player2.hitDamage.length; i++) {
            if (Player2.hitDamage[i] > 0) {
                if (i == Player2.hitDamage.length - 2) {
                    textY = (Player2.position[1] - 20);
                    MainCanvas.drawNumber(g, Player2.position[0] - 10, textY - Player2.hitHeights[i] * 2, Player2.hitDamage[i], 2, 1);
                } else if (i == Player2.hitDamage.length - 1) {
                    textY = (BattleScreen.heroPos[1] - 20);
                    MainCanvas.drawNumber(g, BattleScreen.heroPos[0] - 10, textY - Player2.hitHeights[i] * 2, Player2.hitDamage[i], 2, 1);
                } else {
                    textY = (fighters[i].p[1] - 20);
                    MainCanvas.drawNumber(g, fighters[i].p[0] - 10, textY - Player2.hitHeights[i] * 2, 0 - Player2.hitDamage[i], 1, 2);
                }
            }
        }

        // A heal by the pet's skill is drawn in heal style over the hero for targetIndex -2 and
        // over the pet for -1.
        switch(BattleScreen.targetIndex){ //BattleScreen技能数字
            case -2:
                if (BattleScreen.healAmount > 0){
                    textY = (Player2.position[1] - 20);
                    MainCanvas.drawNumber(g, Player2.position[0] - 10, textY - BattleScreen.effectFrame * 2, BattleScreen.healAmount, 2, 1);
                }
                break;
            case -1:
                if(BattleScreen.healAmount > 0){
                    textY = (BattleScreen.heroPos[1] - 20);
                    MainCanvas.drawNumber(g, BattleScreen.heroPos[0] - 10, textY - BattleScreen.effectFrame * 2, BattleScreen.healAmount, 2, 1);
                }
                break;
        }

        for (int i = 0; i < fighterCount; i++) {
            for (int j = 0; j < fighters[i].hitDamage.length; j++) {//数字
                if (fighters[i].hitDamage[j] > 0) {
                    // An enemy's hitDamage uses the same layout as Player2.hitDamage, so it is indexed
                    // against that array's length. Numbers are skipped while the ally is in state
                    // 6 or 7, and for the pet also once its life is gone.
                    if (j == Player2.hitDamage.length - 2) {
                        if (Player2.state != 7 && Player2.state != 6) {
                            textY = (Player2.position[1] - 20);
                            MainCanvas.drawNumber(g, Player2.position[0] - 10, textY - fighters[i].hurtTimers[j] * 2, 0 - fighters[i].hitDamage[j], 1, 2);
                        }
                    } else if (j == Player2.hitDamage.length - 1) {
                        if (BattleScreen.state != 7 && BattleScreen.state != 6 && BattleScreen.life > 0) {
                            textY = (BattleScreen.heroPos[1] - 20);
                            MainCanvas.drawNumber(g, BattleScreen.heroPos[0] - 10, textY - fighters[i].hurtTimers[j] * 2, 0 - fighters[i].hitDamage[j], 1, 2);
                        }
                    } else {
                        // Any other index is an enemy, and its positive value is drawn in heal
                        // style over that enemy.
                        textY = (fighters[j].p[1]- 20);
                        MainCanvas.drawNumber(g, fighters[j].p[0] - 10, textY - fighters[i].hurtTimers[j] * 2, fighters[i].hitDamage[j], 2, 1);
                    }
                }
            }
        }
    }

    /**
     * Clips to a 40 by 28 box. Frames 0 and 1 show nothing, which delays the number. Later frames
     * draw it through the big-digit routine, inset by 8 and 9 pixels.
     */
    private static void drawDamageBox(Graphics g, int value, int x, int y, int frame) {
        g.setClip(x, y, 40, 28);
        switch (frame) {
            case 0: case 1:
                break;
            default:
                drawNumber(g, value, x + 8, y + 9);
                break;
        }
    }

    /**
     * bigNumbers is a strip of 8-pixel glyphs, with digit d at image x 8d, and each digit is cut
     * out by an 8 by 10 clip. Values with a hundreds digit show three glyphs, two-digit values
     * show two glyphs shifted right by 4 to centre them, and single digits show one glyph at x +
     * 8. For 125 the image is shifted 8, 16 and 40 pixels. Math.abs lets a negative value select
     * the same glyphs.
     */
    private static void drawNumber(Graphics g, int value, int x, int y) {
        if (value / 100 != 0) {
            g.setClip(x, y, 8, 10);
            g.drawImage(bigNumbers, x - Math.abs(value / 100 * 8), y, 0);
            g.setClip(x + 8, y, 8, 10);
            g.drawImage(bigNumbers, x + 8 - Math.abs(value % 100 / 10 * 8), y, 0);
            g.setClip(x + 16, y, 8, 10);
            g.drawImage(bigNumbers, x + 16 - Math.abs(value % 100 % 10 / 1 * 8), y, 0);
        } else if (value / 10 != 0) {
            g.setClip(x + 4, y, 8, 10);
            g.drawImage(bigNumbers, x + 4 - Math.abs(value % 100 / 10 * 8), y, 0);
            g.setClip(x + 12, y, 8, 10);
            g.drawImage(bigNumbers, x + 12 - Math.abs(value % 100 % 10 / 1 * 8), y, 0);
        } else {
            g.setClip(x + 8, y, 8, 10);
            g.drawImage(bigNumbers, x + 8 - Math.abs(value % 100 % 10 / 1 * 8), y, 0);
        }
    }

    /**
     * Rows are 14 pixels apart and Player2.skillIndex picks the highlighted row. Each skill row
     * shows its name, a mana icon with the mana cost and a second icon with the time cost.
     */
    private static void drawSkillMenu(Graphics g, int x, int y) {
        int width = 16 * 7;
        int height = 14 * 5;
        int left = x - width / 2;
        int top = y - height / 2;
        MainCanvas.drawPanel(g, left + width / 2, top + height / 2, width, height, true);
        StatusScreen.drawPanel(g, left, top + Player2.skillIndex * 14, width, 13, StatusScreen.panelColors[0][0], StatusScreen.panelColors[0][1]);

        for (int i = 0; i < Player2.skillIds.length; i++) {
            if (Player2.skills[i] != null) {
                MainCanvas.board.setText(Player2.skills[i].displayName);
                MainCanvas.board.draw(left + 4, top + i * 14, g);
                // A 7 by 7 clip cuts the first frame out of skill_Cost.png. The later draw shifts
                // the image 7 pixels left to show the second frame.
                g.setClip(left + 2 + 42 + 8, top + 3 + i * 14, 7, 7);

                if (MainCanvas.skillCostImage == null) {
                    MainCanvas.skillCostImage = ImageLoader.loadImage("/skill_Cost.png");
                }
                g.drawImage(MainCanvas.skillCostImage, left + 2 + 42 + 8, top + 3 + i * 14, 0);
                // The mana cost is drawn in style 2 when the hero's magic is below the cost, and
                // in style 0 otherwise.
                if (Player2.magic >= Player2.skills[i].manaCost) {
                    MainCanvas.drawNumber(g, left + 2 + 42 + 15, top + 3 + i * 14, Player2.skills[i].manaCost, 0, 0);
                } else MainCanvas.drawNumber(g, left + 2 + 42 + 15, top + 3 + i * 14, Player2.skills[i].manaCost, 0, 2);
                g.setClip(left + 2 + 42 + 38, top + 3 + i * 14, 7, 7);
                g.drawImage(MainCanvas.skillCostImage, left + 2 + 42 + 38 - 7, top + 3 + i * 14, 0);
                MainCanvas.drawNumber(g, left + 2 + 42 + 45, top + 3 + i * 14, Player2.skills[i].timeCost, 0, 0);
            }
        }

    }

    /**
     * The box is two cells wide and five rows high. Triangles on both sides point at row
     * Player2.orderIndex, showing the select_Tri frames at image x 14 and image x 21.
     */
    private static void drawOrderMenu(Graphics g, int centerX, int y) {//战斗选项
        int x = centerX - Screen.cellWidth;
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(MainCanvas.backgroundColors[MainCanvas.backgroundIndex][0]);
        g.fillRect(x - 1, y - 1, Screen.cellWidth * 2 + 2, Screen.cellHeight * 5 + 2);
        g.setColor(MainCanvas.backgroundColors[MainCanvas.backgroundIndex][1]);
        g.drawRect(x - 2, y - 2, Screen.cellWidth * 2 + 2, Screen.cellHeight * 5 + 2);
        g.setClip(x - 7 - selectWidth / 2, y + 2 + Player2.orderIndex * Screen.cellHeight, 7, 7);

        if (MainCanvas.selectTriImage == null) {
            MainCanvas.selectTriImage = ImageLoader.loadImage("/select_Tri.png");
        }

        g.drawImage(MainCanvas.selectTriImage, x - 7 - 14 - selectWidth / 2, y + 2 + Player2.orderIndex * Screen.cellHeight, 0);
        g.setClip(x + Screen.cellWidth * 2 - 1 + selectWidth / 2, y + 2 + Player2.orderIndex * Screen.cellHeight, 7, 7);

        if (MainCanvas.selectTriImage == null) {
            MainCanvas.selectTriImage = ImageLoader.loadImage("/select_Tri.png");
        }

        g.drawImage(MainCanvas.selectTriImage, x + Screen.cellWidth * 2 - 1 - 21 + selectWidth / 2, y + 2 + Player2.orderIndex * Screen.cellHeight, 0);
        
        for(int i = 0; i < 5; i++ ){
            int color = 0xffffff;
            // Rows 2 and 4 are greyed out on maps 5, 15 and 21, the same maps that always spawn a
            // single enemy.
            if(i == 2 || i == 4){
                if(MainCanvas.tileMap.mapId == 5 
                || MainCanvas.tileMap.mapId == 15 
                || MainCanvas.tileMap.mapId == 21){//捕捉逃跑Boss不可
                    color = 0x555555;
                }
            }
            MainCanvas.drawWrappedText(g, MainCanvas.textBundle.lookup("battleRes.order_" + (i+1)), 2, 0, x, y + i * Screen.cellHeight, 1, 0, 0, Screen.screenWidth, Screen.screenHeight, color, false, 0);
        }
    }

    private static void drawTargetMarker(Graphics g, int index) {
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        // Index -3 means all enemies are targeted, so every living enemy gets a ring. -1 is the
        // pet, 0 to 2 an enemy, and any other value the hero.
        if (index != -3) {
            int x;
            int y;
            switch (index) {
                case -1:
                    x = BattleScreen.heroPos[0];
                    y = BattleScreen.heroPos[1];
                    break;
                case 0:
                case 1:
                case 2:
                    x = fighters[index].p[0];
                    y = fighters[index].p[1];
                    break;
                default:
                    x = Player2.position[0];
                    y = Player2.position[1];
            }
            // Anchor 3 centres the ring on the unit's position.
            g.drawImage(selectTarget, x, y, 3);
            
        } else {
            for (int i = 0; i < fighterCount; i++) {
                if (fighters[i].life > 0) {
                    g.drawImage(selectTarget, fighters[i].p[0], fighters[i].p[1], 3);
                }
            }
        }
    }

    /**
     * Does nothing for negative indexes, which are the allies and the all-enemies target.
     * Otherwise it draws the enemy's timeline icon relative to origin and places a triangle 4
     * pixels right of it and 24 pixels lower.
     */
    private static void drawSelectedMarker(Graphics g, int index) {//标记
        if (index < 0) return;
        int oX = origin[0] + 8;
        int oy = origin[1] - 4 - 32;
        drawTimelineIcon(g, oX, oy, index);
        // This local variable hides the static barWidth and holds the enemy's own timeline
        // progress.
        int barWidth = fighters[index].barWidth;
        oX += barWidth + 4;
        oy += 24;
        g.setClip(oX, oy, 7, 7);
        if (MainCanvas.selectTriImage == null) {
            MainCanvas.selectTriImage = ImageLoader.loadImage("/select_Tri.png");
        }
        g.drawImage(MainCanvas.selectTriImage, oX - 7, oy, 0);
    }

    private static void drawTimeline(Graphics g, int x, int y) {
        x -= timeBar.getWidth() / 2;
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.drawImage(timeBar, x, y, 0);
        // Enemy icons run on the lower track, 8 pixels below the allies. The hero and the pet
        // share the upper track. Dead units are not shown.
        for (int i = 0; i < fighterCount; i++) {
            if (fighters[i].life > 0) {
                drawTimelineIcon(g, x + 1, y + 9, i);
            }
        }

        if (BattleScreen.life > 0) {
            drawTimelineIcon(g, x + 1, y + 1, -1);
        }
        
        if(Player2.life > 0){
            // The hero is drawn after the pet, so the hero's icon stays on top when the two
            // overlap.
            drawTimelineIcon(g, x + 1, y + 1, -2);
        }
    }

    /**
     * Each icon moves right by its unit's timeline progress: iconOffsetX for the hero, gaugeWidth
     * for the pet, barWidth for an enemy. An index outside -2 to 2 draws frame 0 without any
     * shift.
     */
    private static void drawTimelineIcon(Graphics g, int x, int y, int index) {
        int frameX = 0;
        switch (index) {
            case -2:
            x += Player2.iconOffsetX;
            frameX = 0;
            break;
            case -1:
            x += BattleScreen.gaugeWidth;
            frameX = 16;
            break;
            case 0:
            case 1:
            case 2:
            x += fighters[index].barWidth;
            // timelineHead holds 16-pixel frames: frame 0 the hero, frame 1 the pet, and
            // frames 2 and up the enemy kinds. Kind 0 uses frame 2, at pixel 32.
            frameX = (2 + fighters[index].type) * 16;
            break;
            default:
            break;
        }
        g.setClip(x, y, 16, 16);
        g.drawImage(timelineHead, x - frameX, y, 0);
    }

    /**
     * The 9-pixel clip shows the top head frame of battleHead. The life bar is drawn at y + 9 and
     * the magic bar at y + 15, and both maximums include the bonus stats.
     */
    private static void drawPlayerHpBar(Graphics g, int x, int y) {
        g.setClip(x, y, 44, 9);
        g.drawImage(battleHead, x, y, 0);
        MainCanvas.drawBar(g, x, y + 8 + 1, 44, Player2.baseMaxLife + Player2.bonusHp, Player2.lifeValue, 0x7f0000, 0xff0000, false, 0);
        MainCanvas.drawBar(g, x, y + 8 + 7, 44, Player2.maxMagic + Player2.bonusMagic, Player2.magicValue, 0x1b1bac, 0x5151ff, false, 0);
    }

    private static void drawPetHpBar(Graphics g, int x, int y) {
        g.setClip(x, y, 44, 9);
        // The image is shifted up 9 pixels, so the same clip shows the second head frame, used for
        // the pet.
        g.drawImage(battleHead, x, y - 8 - 1, 0);
        MainCanvas.drawBar(g, x, y + 8 + 1, 44, BattleScreen.maxLife, BattleScreen.displayLife, 0x7f0000, 0xff0000, false, 0);
        MainCanvas.drawBar(g, x, y + 8 + 7, 44, BattleScreen.maxMagic, BattleScreen.displayMagic, 0x1b1bac, 0x5151ff, false, 0);
    }

    /**
     * Units are advanced only while fighting. Every other phase waits for keys in updateState.
     */
    public static void updateBattle() {
        switch (battleState) {
            case 2:
                updateSkill();
                break;
            default:
        }
    }

    /**
     * Order per frame: the hero prepares, each enemy updates, and then the pet updates. animating
     * is recomputed after each step so that it reflects that unit's move, and the end check runs
     * last.
     */
    private static void updateSkill() {
        Player2.prepare();
        updateBusyFlag();

        for (int i = 0; i < fighterCount; i++) {
            fighters[i].update();
            updateBusyFlag();
        }

        BattleScreen.update();
        updateBusyFlag();
        checkBattleEnd();
    }

    /**
     * A win needs every enemy in state 7, which includes the case of an empty array. A loss needs
     * both allies in state 7. The loss check runs second, so it overrides a win found in the same
     * frame.
     */
    public static void checkBattleEnd() {
        boolean allDefeated = true;

        for (int i = 0; i < fighters.length; i++) {
            if (fighters[i].state != 7) {
                allDefeated = false;
            }
        }

        if (allDefeated) { //胜利
            battleState = 3;
            if (MainCanvas.musicEnabled) {
                // After battleState leaves 2, updateBattle stops calling this method, so the win
                // music is started only once.
                winMusic.start();
            }
        }

        if (Player2.state == 7
                && BattleScreen.state == 7) {//失败
            battleState = 6;
        }

    }

    private static void updateBusyFlag() {
        boolean busy = false;

        for (int i = 0; i < fighterCount; i++) {
            if (fighters[i].busy) {
                busy = true;
            }
        }

        // animating stays true while any enemy, the hero or the pet is mid-action.
        if (!busy && !Player2.busy && !BattleScreen.waiting) {
            animating = false;
        } else {
            animating = true;
        }

    }

    /**
     * Confirm keys are -5 or KEY_NUM5. State 2 instead runs Player2.tick every call.
     */
    public static void updateState() {
        switch (battleState) {
            case 1:
                updateStart();
                break;
            case 2:
                updateSkillNone();
                break;
            case 3:
                updateExp();
                break;
            case 4:
                updateDropRoll();
                break;
            case 5:
                updateItemReward();
                break;
            case 6:
                updateLost();
                break;
            case 7:
                updateCapture();
        }

    }

    private static void updateCapture() {
        switch (MainCanvas.lastKeyCode) {
            case -5: case Canvas.KEY_NUM5:
                // On confirm, leaves the battle through LoadingScreen.openMenu with battleMode as
                // the last argument.
                LoadingScreen.openMenu(6, 23, 9, battleMode);
        }
    }
    
    private static void updateLost() {
        switch (MainCanvas.lastKeyCode) {
            case -5: case Canvas.KEY_NUM5:
                // The map group picks the value passed to openMenu: 2 for maps 3 to 10 except 6,
                // 16 for maps 16, 17, 19, 20 and 21, and 11 for any other map. The method then
                // rebuilds LoadingScreen.menu with AppState.items[1] and the cancel and OK
                // commands, and makes that menu the current display.
                int nextState = 0;
                switch (MainCanvas.tileMap.mapId) {
                    case 3: case 4: case 5: case 7: case 8: case 9: case 10:
                        nextState = 2;
                        break;
                    case 16: case 17: case 19: case 20: case 21:
                        nextState = 16;
                        break;
                    default :
                        nextState = 11;
                }
                
                LoadingScreen.openMenu(6, 23, 9, nextState);
                AppState.mode = 2;
                LoadingScreen.menu.build();
                AppState.ready = true;
                LoadingScreen.menu.deleteAll();
                LoadingScreen.menu.append(AppState.items[1]);
                LoadingScreen.menu.addCommand(AppState.cancelCommand);
                LoadingScreen.menu.addCommand(AppState.okCommand);
                LoadingScreen.menu.setCommandListener(LoadingScreen.menu);
                gameMIDlet.display.setCurrent(LoadingScreen.menu);
        }
    }

    private static void updateItemReward() {
        switch (MainCanvas.lastKeyCode) {
            case -5: case Canvas.KEY_NUM5:
                // Map 21 leaves with openMenu(6, 23, 5, 0). Every other map passes battleMode.
                switch (MainCanvas.tileMap.mapId) {
                case 21:
                    LoadingScreen.openMenu(6, 23, 5, 0);
                    break;
                default:
                    LoadingScreen.openMenu(6, 23, 9, battleMode);
                }
        }
    }

    private static void updateDropRoll() {
        switch (MainCanvas.lastKeyCode) {
            case -5: case Canvas.KEY_NUM5:
                // The drop chance is the configured rate plus 2 points per dropBonus. With a rate
                // of 30 and dropBonus 5, rolls 0 to 39 succeed.
                if (MainCanvas.randomInt(0, 99) < MainCanvas.helpText.lookupInt("balance.dropRate") + dropBonus * 2) {
                    // itemFull starts true, and the first slot with kind 0 clears it and receives
                    // a random item, so only that one slot is filled. Its name takes the prefix
                    // only when the item has a primary effect. If no slot has kind 0, itemFull
                    // stays true, and the full message is shown.
                    itemFull = true;
                    for (int i = 0; i < Player2.inventory.length; i ++) {
                        if (Player2.inventory[i].kind == 0
                        && itemFull == true) {
                            itemFull = false;
                            Player2.inventory[i].randomizeItem();
                            if (Player2.inventory[i].primaryEffect != 0) {
                                dropItemText = Player2.inventory[i].prefix + Player2.inventory[i].name;
                            } else {
                                dropItemText = Player2.inventory[i].name;
                            }
                        }
                    }
                    // A successful roll always goes to the item panel. A failed roll leaves the
                    // battle at once, on the same map rule as updateItemReward.
                    battleState = 5;
                } else
                    switch (MainCanvas.tileMap.mapId) {
                        case 21:
                            LoadingScreen.openMenu(6, 23, 5, 0);
                        break;
                default:
                    LoadingScreen.openMenu(6, 23, 9, battleMode);
                }
        }
    }

    private static void updateExp() {
        switch (MainCanvas.lastKeyCode) {
            case -5: case Canvas.KEY_NUM5:
                expGained = 0;
                // Experience is the sum of the enemies' currentLevel values, counting defeated and
                // captured enemies alike.
                for (int i = 0; i < fighterCount; i++) {
                    expGained += fighters[i].currentLevel;
                }
                
                levelUp = false;
                Player2.expPoints += expGained;
                // The threshold is level * level * 2, so level 3 needs 18 points. On reaching it
                // the points are reset to zero, so any excess is not carried over and at most one
                // level is gained per battle. Each level gives 5 unspent points.
                if(Player2.expPoints >= Player2.level * Player2.level * 2){
                    Player2.expPoints = 0;
                    Player2.level ++;
                    Player2.unspentPoints += 5;
                    Player2.recalcStats();
                    levelUp = true;
                }
                // pendingAction drops by 5 and does not go below zero, so 7 becomes 2 and 3
                // becomes 0.
                if (BattleScreen.pendingAction >= 5) {
                    BattleScreen.pendingAction -= 5;
                } else BattleScreen.pendingAction = 0;
                battleState = 4;
        }

    }

    private static void updateStart() {
        switch (MainCanvas.lastKeyCode) {
            case -5: case Canvas.KEY_NUM5:
                battleState = 2;
        }
    }

    private static void updateSkillNone() {
        Player2.tick();
    }

}
