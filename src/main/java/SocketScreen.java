/*
 * Runs a multi-step screen that copies effect stats from a source item of kind 8-16 onto a target
 * item of kind 1-7 held by Player2, then clears the source's inventory slot. The outer loop calls
 * tick to react to keys, update to ease positions and run the merge animation, and paint to draw,
 * and all three switch on the shared static state. Each step has its own panel that slides between
 * three offsets, so a state change also retargets panel positions, which easeValues then moves
 * toward. start must run before painting, because it loads the animation and the images that paint
 * uses; reset releases them and returns to the first step.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SocketScreen {
	
	/**
	 * Scene and parameter the screen was opened from; both are passed back to
	 * LoadingScreen.openMenu when the player leaves.
	 */
	private static int fromScene;
	
	private static int fromParam;
	
	/**
	 * Current step, read by tick, update, paintTitle and navigateBack: 0 source list, 1 target
	 * list, 2 overwrite confirmation, 3 adjust confirmation, 6 merge animation, 4 finished, 5
	 * continue/end menu.
	 */
	private static int state;
	
	/**
	 * Index 0 parks a panel past the right edge, 1 centres it and 2 parks it past the left edge. A
	 * panel is drawn only while its X lies strictly between the two parked values.
	 */
	private static int[] slideOffsets = new int[] { Screen.screenWidth, 0, -Screen.screenWidth };// 屏幕滑动偏移量
	
	/**
	 * Each panel has a target, set on state changes, and a current X that easeValues moves toward
	 * that target. Panel 1 is the source list, 2 the target list, 3 the overwrite confirmation, 4
	 * the adjust confirmation, 5 the finished step and 6 the continue/end buttons.
	 */
	private static int panel1Target;// 面板X目标位置
	
	private static int panel1X;
	
	private static int panel2Target;// 面板X目标位置
	
	private static int panel2X;
	
	private static int panel3Target;// 面板X目标位置
	
	private static int panel3X;
	
	private static int panel4Target;// 面板X目标位置
	
	private static int panel4X;
	
	private static int panel5Target;// 面板X目标位置
	
	private static int panel5X;
	
	private static int panel6Target;// 面板X目标位置
	
	private static int panel6X;
	
	/**
	 * Position in the combined list. Indices 0-2 address Player2.equipped and 3 upward address
	 * Player2.inventory[index - 3]. Only selectItem changes it, so it keeps its value across start
	 * calls.
	 */
	private static int selectedIndex;
	
	private static int cursorY;
	
	/**
	 * Scroll offset of the source list. updateRow1 moves rowTarget1 one cell at a time and rowY1
	 * eases after it; start sets both to 45.
	 */
	private static int rowTarget1;
	
	private static int rowY1;
	
	/**
	 * These fields play the same roles as the source-step fields, but for the target list.
	 */
	private static int selectedIndex2;
	
	private static int cursorY2;
	
	private static int rowTarget2;
	
	private static int rowY2;
	
	/**
	 * Button chosen in the continue/end menu, 0 or 1. buttonY eases to buttonIndex *
	 * Screen.cellHeight to move the highlight.
	 */
	private static int buttonIndex;
	
	private static int buttonY;
	
	/**
	 * X positions of the source and target icons during the merge. They start just past the left
	 * and right edges and ease to the screen centre; the effect starts only once the two are
	 * equal.
	 */
	private static int slotX1;
	
	private static int slotX2;
	
	/**
	 * Built once by start and reused by later start calls until reset sets it to null.
	 */
	public static Animation animation;
	
	private static boolean animating;
	
	/**
	 * Choice in the adjust confirmation, 0 to confirm and 1 to go back. detailY eases to
	 * detailIndex * Screen.cellHeight to place the bar; detailIndex2 and detailY2 do the same for
	 * the overwrite confirmation.
	 */
	private static int detailIndex;
	
	private static int detailY;
	
	private static int detailIndex2;
	
	private static int detailY2;
	
	/**
	 * Set by selectItem and selectTarget. The confirmation panels and the merge animation read
	 * their stats, and those panels are brought on screen only after both items have been set.
	 */
	private static Item selectedItem;
	
	private static Item targetItem;
	
	/**
	 * Prepares the screen: every panel but the source list is parked past the right edge, the
	 * source list is centred, both list scroll offsets are set to 45, and the images that paint
	 * draws are loaded into StatusScreen's shared fields. It does not reset state or the selection
	 * indices.
	 */
	public static void start(int scene, int param) {
		SocketScreen.fromScene = scene;
		SocketScreen.fromParam = param;
		
		// 初始化面板位置：第一个面板居中，其余在屏幕外
		panel6Target = panel6X = slideOffsets[0];
		panel5Target = panel5X = slideOffsets[0];
		panel4Target = panel4X = slideOffsets[0];
		panel3Target = panel3X = slideOffsets[0];
		panel2Target = panel2X = slideOffsets[0];
		panel1Target = panel1X = slideOffsets[1];
		if (animation == null) {
			animation = new Animation("/shining.ani");
		}
		LoadingScreen.advanceProgress();
		// 45 is the top bound that updateRow1 and updateRow2 keep the selected row below, so with
		// index 0 no scrolling is needed at first.
		rowTarget1 = rowY1 = 45;
		rowTarget2 = rowY2 = 45;
		StatusScreen.statusIcon = ImageLoader.loadImage("/status_Icon.png");
		StatusScreen.equipImage = ImageLoader.loadImage("/equip.png");
		StatusScreen.equipIconImage = ImageLoader.loadImage("/equip_Icon.png");
		StatusScreen.stoneImage = ImageLoader.loadImage("/stone_Small.png");
		StatusScreen.equipShadowImage = ImageLoader.loadImage("/equip_Shadow.png");
	}
	
	/**
	 * Returns to step 0 and drops both chosen items, the shared images and the animation, so start
	 * must run again before the next paint or update.
	 */
	public static void reset() {
		state = 0;
		selectedItem = targetItem = null;
		StatusScreen.equipImage = null;
		StatusScreen.statusIcon = StatusScreen.equipIconImage = StatusScreen.stoneImage = StatusScreen.equipShadowImage = null;
		animation = null;
	}
	
	/**
	 * Fills the screen with the current background colour, draws each panel (each skips itself
	 * while parked), then the merge animation and finally the title on top. The clip is reset to
	 * the whole screen first because paintItemIcon narrows it.
	 */
	public static void paint(Graphics graphics) {
		graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		graphics.setColor(MainCanvas.backgroundColors[MainCanvas.backgroundIndex][0]);
		graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		MainCanvas.drawRightSoftKey(graphics);
		paintPanel1(graphics);
		paintPanel2(graphics);
		paintCoverPanel(graphics);
		paintAdjustPanel(graphics);
		paintEmptyPanel(graphics);
		paintButtons(graphics);
		paintAnimation(graphics);
		paintTitle(graphics);
	}
	
	private static void paintAnimation(Graphics graphics) {
		// Icons are drawn only in state 6, on the screen's vertical centre. The target is drawn at
		// slotX2, the source over it at slotX1, and the effect animation over both.
		if (state == 6) {
			paintItemIcon(graphics, targetItem, slotX2, Screen.screenHeight / 2);
			paintItemIcon(graphics, selectedItem, slotX1, Screen.screenHeight / 2);
			animation.draw(graphics, null);
		}
	}
	
	/**
	 * Draws one 32x25 cell of equip.png centred on (x, y). The clip limits drawing to that cell,
	 * and the sheet is shifted so the wanted cell lands inside it. Kind 0 draws nothing; a kind
	 * above 16 sets the clip but draws nothing.
	 */
	private static void paintItemIcon(Graphics graphics, Item item, int x, int y) {
		if (item.kind != 0) {
			graphics.setClip(x - 16, y - 13, 32, 25);
			switch (item.kind) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					// The sprite sheet is laid out in 32x25 cells. Kinds 1-7 pick the row by kind
					// and the column by item.tier. Kinds 8-11 start at row 7 and kinds 12-16 at
					// row 8, with up to 5 per row. For example, kind 13 draws at column 1, row 8.
					graphics.drawImage(StatusScreen.equipImage, x - 16 - (item.tier - 1) * 32, y - 13 - (item.kind - 1) * 25, 0);
					break;
				case 8:
				case 9:
				case 10:
				case 11:
					// For example, kind 10 gives column (10-8)%5 = 2 and row 7, so the sheet
					// shifts 64 pixels left and 175 up.
					graphics.drawImage(StatusScreen.equipImage, x - 16 - (item.kind - 8) % 5 * 32, y - 13 - (7 + (item.kind - 8) / 5) * 25, 0);
					break;
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
					// Kind 16 gives column (16-12)%5 = 4 on row 8, the last of the five cells on
					// that row.
					graphics.drawImage(StatusScreen.equipImage, x - 16 - (item.kind - 12) % 5 * 32, y - 13 - (8 + (item.kind - 12) / 5) * 25, 0);
					break;
			}
		}
	}
	
	private static void paintPanel1(Graphics g) // 面板1：物品列表
	{
		if (panel1X > slideOffsets[2] && panel1X < slideOffsets[0]) {
			int width = 112;
			int height = 121;
			// A panel1X of 0 centres the 112x121 box horizontally; the box is always centred
			// vertically.
			int x = panel1X + Screen.screenWidth / 2 - width / 2;
			int y = Screen.screenHeight / 2 - height / 2;
			MainCanvas.drawPanel(g, x + width / 2, y + height / 2, width, height, true);
			// The frame sits 2 pixels outside the box on every side, hence the -2 and +4.
			StatusScreen.drawPanel(g, x - 2, y - 2, width + 4, height + 4, StatusScreen.frameColors[0], StatusScreen.frameColors[1]);
			// The panel height of 121 matches the 121 that updateRow1 uses for the bottom of the
			// band the selected row must stay inside.
			StatusScreen.drawListPanel(g, x + 49, y, 76, 2, selectedIndex, rowY1);
		}
	}
	
	private static void paintPanel2(Graphics g) // 面板2：目标物品列表
	{
		// Uses the same layout as the source list, but reads selectedIndex2 and rowY2.
		if (panel2X > slideOffsets[2] && panel2X < slideOffsets[0]) {
			int width = 112;
			int height = 121;
			int x = panel2X + Screen.screenWidth / 2 - width / 2;
			int y = Screen.screenHeight / 2 - height / 2;
			MainCanvas.drawPanel(g, x + width / 2, y + height / 2, width, height, true);
			StatusScreen.drawPanel(g, x - 2, y - 2, width + 4, height + 4, StatusScreen.frameColors[0], StatusScreen.frameColors[1]);
			StatusScreen.drawListPanel(g, x + 49, y, 76, 2, selectedIndex2, rowY2);
		}
	}
	
	private static void paintAdjustPanel(Graphics g) {
		// The top box lists the target's effects in one group, the middle box lists the source's
		// effects, and the bottom box holds the confirm/back choice.
		if (panel4X > slideOffsets[2] && panel4X < slideOffsets[0]) {
			int width = 80;
			int height = Screen.cellHeight * 2;
			int x = panel4X + Screen.screenWidth / 2 - width / 2;
			int y = 32;
			MainCanvas.drawPanel(g, x + width / 2, y + height / 2, width, height, true);
			// Kinds 12 and above use effect slots 9-13 and the adjust_2 heading; other kinds use
			// slots 5-8. The target's primaryEffect is skipped because handleAdjustMenu keeps it.
			if (selectedItem.kind >= 12) {
				MainCanvas.drawText(g, MainCanvas.textBundle.lookup("socketRes.adjust_2"), 4, 17, x + width / 2, y + 1, 0, 0xffffff, false, 0);
				for (int i = 9; i < 14; i++) {
					if (targetItem.stats[i] != 0 && targetItem.primaryEffect != i) {
						// Effect labels take two characters each in item_Eff, starting with slot
						// 5, so slot 9 reads characters 8-9 and slot 13 reads characters 16-17.
						MainCanvas.drawTextBlock(g, MainCanvas.textBundle.lookup("statusRes.item_Eff").substring((i - 5) * 2, (i - 5) * 2 + 2), targetItem.stats[i], x + 1, y + Screen.cellHeight, width - 2, 0xffffff, 2, 1);
					}
				}
			} else {
				MainCanvas.drawText(g, MainCanvas.textBundle.lookup("socketRes.adjust_1"), 4, 17, x + width / 2, y + 1, 1, 0xffffff, false, 0);
				for (int i = 5; i < 9; i++) {
					if (targetItem.stats[i] != 0 && targetItem.primaryEffect != i) {
						MainCanvas.drawTextBlock(g, MainCanvas.textBundle.lookup("statusRes.item_Eff").substring((i - 5) * 2, (i - 5) * 2 + 2), targetItem.stats[i], x + 1, y + Screen.cellHeight, width - 2, 0xffffff, 2, 1);
					}
				}
			}
			width = 80;
			height = Screen.cellHeight * 2;
			x = panel4X + Screen.screenWidth / 2 - width / 2;
			// The second box starts at the vertical centre and lists every non-zero effect 5-13 of
			// the source item.
			y = Screen.screenHeight / 2;
			MainCanvas.drawPanel(g, x + width / 2, y + height / 2, width, height, true);
			MainCanvas.drawText(g, MainCanvas.textBundle.lookup("socketRes.adjust_3"), 4, 17, x + width / 2, y + 1, 0, 0xffffff, false, 0);
			for (int i = 5; i < 14; i++) {
				if (selectedItem.stats[i] != 0) {
					MainCanvas.drawTextBlock(g, MainCanvas.textBundle.lookup("statusRes.item_Eff").substring((i - 5) * 2, (i - 5) * 2 + 2), selectedItem.stats[i], x + 1, y + Screen.cellHeight, width - 2, 0xffffff, 2, 1);
				}
			}
			// The bar is one cell tall and offset by detailY, so detailIndex 0 highlights adjust_4
			// and detailIndex 1 highlights adjust_5, drawn about one cell lower.
			MainCanvas.drawPanel(g, panel4X + Screen.screenWidth / 2, Screen.screenHeight / 2 + Screen.cellHeight * 4, Screen.cellWidth * 4 + 2, Screen.cellHeight * 2, true);
			MainCanvas.drawPanelDefault(g, panel4X + Screen.screenWidth / 2 - Screen.cellWidth * 2, Screen.screenHeight / 2 + Screen.cellHeight * 3 + 1 + detailY, Screen.cellWidth * 4, Screen.cellHeight);
			MainCanvas.drawText(g, MainCanvas.textBundle.lookup("socketRes.adjust_4"), 4, 17, panel4X + Screen.screenWidth / 2, Screen.screenHeight / 2 + Screen.cellHeight * 3 + 1, 1, 0xffffff, false, 0);
			MainCanvas.drawText(g, MainCanvas.textBundle.lookup("socketRes.adjust_5"), 4, 17, panel4X + Screen.screenWidth / 2, Screen.screenHeight / 2 + Screen.cellHeight * 4 - 1, 1, 0xffffff, false, 0);
		}
	}
	
	private static void paintCoverPanel(Graphics g) {
		// Built like the adjust panel, but the middle heading is cover_3, the first option is
		// cover_4, and the bar follows detailY2.
		if (panel3X > slideOffsets[2] && panel3X < slideOffsets[0]) {
			int width = 80;
			int height = Screen.cellHeight * 2;
			int x = panel3X + Screen.screenWidth / 2 - width / 2;
			int y = 32;
			MainCanvas.drawPanel(g, x + width / 2, y + height / 2, width, height, true);
			if (selectedItem.kind >= 12) {
				MainCanvas.drawText(g, MainCanvas.textBundle.lookup("socketRes.adjust_2"), 4, 17, x + width / 2, y + 1, 0, 0xffffff, false, 0);
				for (int i = 9; i < 14; i++) {
					if (targetItem.stats[i] != 0 && targetItem.primaryEffect != i) {
						MainCanvas.drawTextBlock(g, MainCanvas.textBundle.lookup("statusRes.item_Eff").substring((i - 5) * 2, (i - 5) * 2 + 2), targetItem.stats[i], x + 1, y + Screen.cellHeight, width - 2, 0xffffff, 2, 1);
					}
				}
			} else {
				MainCanvas.drawText(g, MainCanvas.textBundle.lookup("socketRes.adjust_1"), 4, 17, x + width / 2, y + 1, 1, 0xffffff, false, 0);
				for (int i = 5; i < 9; i++) {
					if (targetItem.stats[i] != 0 && targetItem.primaryEffect != i) {
						MainCanvas.drawTextBlock(g, MainCanvas.textBundle.lookup("statusRes.item_Eff").substring((i - 5) * 2, (i - 5) * 2 + 2), targetItem.stats[i], x + 1, y + Screen.cellHeight, width - 2, 0xffffff, 2, 1);
					}
				}
			}
			width = 80;
			height = Screen.cellHeight * 2;
			x = panel3X + Screen.screenWidth / 2 - width / 2;
			y = Screen.screenHeight / 2;
			MainCanvas.drawPanel(g, x + width / 2, y + height / 2, width, height, true);
			MainCanvas.drawText(g, MainCanvas.textBundle.lookup("socketRes.cover_3"), 4, 17, x + width / 2, y + 1, 0, 0xffffff, false, 0);
			for (int i = 5; i < 14; i++) {
				if (selectedItem.stats[i] != 0) {
					MainCanvas.drawTextBlock(g, MainCanvas.textBundle.lookup("statusRes.item_Eff").substring((i - 5) * 2, (i - 5) * 2 + 2), selectedItem.stats[i], x + 1, y + Screen.cellHeight, width - 2, 0xffffff, 2, 1);
				}
			}
			MainCanvas.drawPanel(g, panel3X + Screen.screenWidth / 2, Screen.screenHeight / 2 + Screen.cellHeight * 4, Screen.cellWidth * 4 + 2, Screen.cellHeight * 2, true);
			MainCanvas.drawPanelDefault(g, panel3X + Screen.screenWidth / 2 - Screen.cellWidth * 2, Screen.screenHeight / 2 + Screen.cellHeight * 3 + 1 + detailY2, Screen.cellWidth * 4, Screen.cellHeight);
			MainCanvas.drawText(g, MainCanvas.textBundle.lookup("socketRes.cover_4"), 4, 17, panel3X + Screen.screenWidth / 2, Screen.screenHeight / 2 + Screen.cellHeight * 3 + 1, 1, 0xffffff, false, 0);
			MainCanvas.drawText(g, MainCanvas.textBundle.lookup("socketRes.adjust_5"), 4, 17, panel3X + Screen.screenWidth / 2, Screen.screenHeight / 2 + Screen.cellHeight * 4 - 1, 1, 0xffffff, false, 0);
		}
	}
	
	private static void paintEmptyPanel(Graphics g) // 面板5：没有绘制内容
	{
		if (panel5X > slideOffsets[2] && panel5X < slideOffsets[0]) {
		}
	}
	
	private static void paintButtons(Graphics g) // 面板6：继续/结束按钮
	{
		// The bar offset by buttonY sits on "continue" when buttonIndex is 0, and one cell lower
		// on "end" when buttonIndex is 1.
		if (panel6X > slideOffsets[2] && panel6X < slideOffsets[0]) {
			MainCanvas.drawPanel(g, panel6X + Screen.screenWidth / 2, Screen.screenHeight / 2, Screen.cellWidth * 4 + 2, Screen.cellHeight * 2, true);
			MainCanvas.drawPanelDefault(g, panel6X + Screen.screenWidth / 2 - Screen.cellWidth * 2, Screen.screenHeight / 2 - Screen.cellHeight + 2 + buttonY, Screen.cellWidth * 4, Screen.cellHeight);
			MainCanvas.drawText(g, MainCanvas.textBundle.lookup("socketRes.continue"), 4, 17, panel6X + Screen.screenWidth / 2, Screen.screenHeight / 2 - Screen.cellHeight + 2, 1, 0xffffff, false, 0);
			MainCanvas.drawText(g, MainCanvas.textBundle.lookup("socketRes.end"), 4, 17, panel6X + Screen.screenWidth / 2, Screen.screenHeight / 2, 1, 0xffffff, false, 0);
		}
	}
	
	private static void paintTitle(Graphics g) // 标题绘制
	{
		// The title band is 11 cells wide and centred, so dx2 + dx/2 is the screen centre, up to
		// rounding.
		int dx = Screen.cellWidth * 11;
		int dy = 0;
		int dx2 = Screen.screenWidth / 2 - dx / 2;
		int textColor;
		String titleText;
		// The text key is socketRes.title_ plus the state number, e.g. title_0 in state 0. State 3
		// adds _1 for source kinds 8-11 and _2 otherwise; state 4 is drawn in green.
		switch (state) {
			case 3: // 状态3：根据所选物品类型显示不同标题
				textColor = 0xffffff;
				switch (selectedItem.kind) {
					case 8:
					case 9:
					case 10:
					case 11:
						titleText = MainCanvas.textBundle.lookup("socketRes.title_" + state + "_1");
						MainCanvas.drawText(g, titleText, 20, 17, dx2 + dx / 2, dy + 1, 0, textColor, false, 0);
						return;
					default:
						titleText = MainCanvas.textBundle.lookup("socketRes.title_" + state + "_2");
						MainCanvas.drawText(g, titleText, 20, 17, dx2 + dx / 2, dy + 1, 0, textColor, false, 0);
						return;
				}
			case 4: // 状态4：显示绿色标题文字
				textColor = 0x00ff00;
				titleText = MainCanvas.textBundle.lookup("socketRes.title_" + state);
				break;
			default: // 其他状态 - 显示默认标题文字
				textColor = 0xffffff;
				titleText = MainCanvas.textBundle.lookup("socketRes.title_" + state);
				break;
		}
		MainCanvas.drawText(g, titleText, 20, 17, dx2 + dx / 2, dy + 1, 0, textColor, false, 0);
	}
	
	/**
	 * easeValues moves every animated value one step first; then the current state either keeps
	 * the selected list row in view or advances the merge.
	 */
	public static void update() {
		easeValues();
		switch (state) {
			case 0: // 状态0：选择要镶嵌的物品
				updateRow1();
				break;
			case 1: // 状态1：选择目标物品
				updateRow2();
				break;
			case 6: // 状态6：镶嵌动画
				updateAnimation();
				break;
		}
	}
	
	/**
	 * Ticks the animation and starts the effect once both icons reach the centre. After the effect
	 * has finished, it copies the source's positive effects onto the target slot, switches to
	 * state 4 and slides in panel 5.
	 */
	private static void updateAnimation() {
		animation.update();
		// The effect starts only once both icons meet at the centre. The second check runs on the
		// following ticks, once the animation has gone back to currentSeq -1 after playing.
		if (slotX1 == slotX2) {
			// The animating flag tells "not started yet" apart from "finished", since currentSeq is
			// -1 in both cases.
			if (animation.currentSeq == -1 && !animating) {
				animation.play(0, Screen.screenWidth / 2, Screen.screenHeight / 2);
				animating = true;
			}
			if (animation.currentSeq == -1 && animating) {
				animating = false;
				state = 4;
				panel5Target = slideOffsets[1];
				// Only positive values are copied, across slots 0-13, so target slots where the
				// source is zero or negative keep their value. The target slot is found with the
				// same index mapping used when it was picked.
				for (int i = 0; i < 14; i++) {
					if (selectedItem.stats[i] > 0) {
						if (selectedIndex2 < 3) {
							Player2.equipped[selectedIndex2].stats[i] = selectedItem.stats[i];
						} else {
							Player2.inventory[selectedIndex2 - 3].stats[i] = selectedItem.stats[i];
						}
					}
				}
				// The source slot is cleared only after its effects are copied. The index is
				// offset by 3 with no check, so this assumes the source came from the inventory list
				// (index 3 or above); a source picked from the first three entries would give a
				// negative index here.
				Player2.inventory[selectedIndex - 3] = new Item();
				// Player2.applyEquipment runs after the target's new stats and the cleared source
				// slot are both in place.
				Player2.applyEquipment();
			}
		}
	}
	
	/**
	 * Scrolls one cell per call so the selected row stays between 45 and 121 - cellHeight. With
	 * cellHeight 16, index 5 and rowTarget1 45 give 125 > 105, so rowTarget1 drops to 29; on the
	 * next call it drops to 13, where the row's 93 fits.
	 */
	private static void updateRow1() {
		if (rowTarget1 + selectedIndex * Screen.cellHeight < 45) {
			rowTarget1 += Screen.cellHeight;
		}
		if (rowTarget1 + selectedIndex * Screen.cellHeight > 121 - Screen.cellHeight) {
			rowTarget1 -= Screen.cellHeight;
		}
	}
	
	/**
	 * Same as updateRow1, for the target list.
	 */
	private static void updateRow2() {
		if (rowTarget2 + selectedIndex2 * Screen.cellHeight < 45) {
			rowTarget2 += Screen.cellHeight;
		}
		if (rowTarget2 + selectedIndex2 * Screen.cellHeight > 121 - Screen.cellHeight) {
			rowTarget2 -= Screen.cellHeight;
		}
	}
	
	// 缓动效果函数
	private static void easeValues() {
		// 面板X位置缓动
		if (panel1X < panel1Target) {
			// Each value moves half its remaining gap per call, with a minimum of 1, so it never
			// overshoots and lands exactly. For example, a gap of 100 shrinks to 50, 25, 13, 7, 4,
			// 2, 1, 0.
			int delta = (panel1Target - panel1X) / 2;
			if (delta < 1) {
				delta = 1;
			}
			panel1X += delta;
		}
		// The reverse check also runs in the same call, but it cannot fire after a forward step
		// because that step never passes the target.
		if (panel1X > panel1Target) {
			int delta = (panel1X - panel1Target) / 2;
			if (delta < 1) {
				delta = 1;
			}
			panel1X -= delta;
		}
		if (panel2X < panel2Target) {
			int delta = (panel2Target - panel2X) / 2;
			if (delta < 1) {
				delta = 1;
			}
			panel2X += delta;
		}
		if (panel2X > panel2Target) {
			int delta = (panel2X - panel2Target) / 2;
			if (delta < 1) {
				delta = 1;
			}
			panel2X -= delta;
		}
		if (panel3X < panel3Target) {
			int delta = (panel3Target - panel3X) / 2;
			if (delta < 1) {
				delta = 1;
			}
			panel3X += delta;
		}
		if (panel3X > panel3Target) {
			int delta = (panel3X - panel3Target) / 2;
			if (delta < 1) {
				delta = 1;
			}
			panel3X -= delta;
		}
		if (panel4X < panel4Target) {
			int delta = (panel4Target - panel4X) / 2;
			if (delta < 1) {
				delta = 1;
			}
			panel4X += delta;
		}
		if (panel4X > panel4Target) {
			int delta = (panel4X - panel4Target) / 2;
			if (delta < 1) {
				delta = 1;
			}
			panel4X -= delta;
		}
		if (panel5X < panel5Target) {
			int delta = (panel5Target - panel5X) / 2;
			if (delta < 1) {
				delta = 1;
			}
			panel5X += delta;
		}
		if (panel5X > panel5Target) {
			int delta = (panel5X - panel5Target) / 2;
			if (delta < 1) {
				delta = 1;
			}
			panel5X -= delta;
		}
		if (panel6X < panel6Target) {
			int delta = (panel6Target - panel6X) / 2;
			if (delta < 1) {
				delta = 1;
			}
			panel6X += delta;
		}
		if (panel6X > panel6Target) {
			int delta = (panel6X - panel6Target) / 2;
			if (delta < 1) {
				delta = 1;
			}
			panel6X -= delta;
		}
		// 光标Y位置缓动
		if (cursorY < selectedIndex * Screen.cellHeight) {
			int delta = (selectedIndex * Screen.cellHeight - cursorY) / 2;
			if (delta < 1) {
				delta = 1;
			}
			cursorY += delta;
		}
		if (cursorY > selectedIndex * Screen.cellHeight) {
			int delta = (cursorY - selectedIndex * Screen.cellHeight) / 2;
			if (delta < 1) {
				delta = 1;
			}
			cursorY -= delta;
		}
		if (cursorY2 < selectedIndex2 * Screen.cellHeight) {
			int delta = (selectedIndex2 * Screen.cellHeight - cursorY2) / 2;
			if (delta < 1) {
				delta = 1;
			}
			cursorY2 += delta;
		}
		if (cursorY2 > selectedIndex2 * Screen.cellHeight) {
			int delta = (cursorY2 - selectedIndex2 * Screen.cellHeight) / 2;
			if (delta < 1) {
				delta = 1;
			}
			cursorY2 -= delta;
		}
		// 行Y位置缓动
		if (rowY1 < rowTarget1) {
			int delta = (rowTarget1 - rowY1) / 2;
			if (delta < 1) {
				delta = 1;
			}
			rowY1 += delta;
		}
		if (rowY1 > rowTarget1) {
			int delta = (rowY1 - rowTarget1) / 2;
			if (delta < 1) {
				delta = 1;
			}
			rowY1 -= delta;
		}
		if (rowY2 < rowTarget2) {
			int delta = (rowTarget2 - rowY2) / 2;
			if (delta < 1) {
				delta = 1;
			}
			rowY2 += delta;
		}
		if (rowY2 > rowTarget2) {
			int delta = (rowY2 - rowTarget2) / 2;
			if (delta < 1) {
				delta = 1;
			}
			rowY2 -= delta;
		}
		// 按钮Y位置缓动
		if (buttonY < buttonIndex * Screen.cellHeight) {
			int delta = (buttonIndex * Screen.cellHeight - buttonY) / 2;
			if (delta < 1) {
				delta = 1;
			}
			buttonY += delta;
		}
		if (buttonY > buttonIndex * Screen.cellHeight) {
			int delta = (buttonY - buttonIndex * Screen.cellHeight) / 2;
			if (delta < 1) {
				delta = 1;
			}
			buttonY -= delta;
		}
		// 动画插槽X位置缓动
		if (slotX1 < Screen.screenWidth / 2) {
			// The icons close a sixth of their gap per call instead of half. With screenWidth 240,
			// the first step from -16 is 136 / 6 = 22 pixels.
			int delta = (Screen.screenWidth / 2 - slotX1) / 6;
			if (delta < 1) {
				delta = 1;
			}
			slotX1 += delta;
		}
		if (slotX1 > Screen.screenWidth / 2) {
			int delta = (slotX1 - Screen.screenWidth / 2) / 6;
			if (delta < 1) {
				delta = 1;
			}
			slotX1 -= delta;
		}
		if (slotX2 < Screen.screenWidth / 2) {
			int delta = (Screen.screenWidth / 2 - slotX2) / 6;
			if (delta < 1) {
				delta = 1;
			}
			slotX2 += delta;
		}
		if (slotX2 > Screen.screenWidth / 2) {
			int delta = (slotX2 - Screen.screenWidth / 2) / 6;
			if (delta < 1) {
				delta = 1;
			}
			slotX2 -= delta;
		}
		// 确认菜单选择框Y位置缓动
		if (detailY < detailIndex * Screen.cellHeight) {
			// The bars of the two confirmation menus ease toward their selected option in the same
			// way.
			int delta = (detailIndex * Screen.cellHeight - detailY) / 2;
			if (delta < 1) {
				delta = 1;
			}
			detailY += delta;
		}
		if (detailY > detailIndex * Screen.cellHeight) {
			int delta = (detailY - detailIndex * Screen.cellHeight) / 2;
			if (delta < 1) {
				delta = 1;
			}
			detailY -= delta;
		}
		if (detailY2 < detailIndex2 * Screen.cellHeight) {
			int delta = (detailIndex2 * Screen.cellHeight - detailY2) / 2;
			if (delta < 1) {
				delta = 1;
			}
			detailY2 += delta;
		}
		if (detailY2 > detailIndex2 * Screen.cellHeight) {
			int delta = (detailY2 - detailIndex2 * Screen.cellHeight) / 2;
			if (delta < 1) {
				delta = 1;
			}
			detailY2 -= delta;
		}
	}
	
	/**
	 * Routes input according to the current state. List moves and confirms read
	 * MainCanvas.lastKeyCode, while leaving and going back read MainCanvas.lastKey.
	 */
	public static void tick() {
		switch (state) {
			case 0: // 状态0：选择要镶嵌的物品
				selectItem();
				handleSoftKey();
				break;
			case 1: // 状态1：选择目标物品
				selectTarget();
				navigateBack();
				break;
			case 2: // 状态2：覆盖确认菜单
				navigateBack();
				handleCoverMenu();
				break;
			case 3: // 状态3：调整确认菜单
				navigateBack();
				handleAdjustMenu();
				break;
			case 4: // 状态4：镶嵌完成
				openButtonMenu();
				navigateBack();
				break;
			case 5: // 状态5：继续/结束菜单
				handleButtonMenu();
				break;
			case 6: // 状态6：按确认键让插槽直接到位
				skipSlide();
				break;
		}
	}
	
	/**
	 * Confirming option 0 zeroes each target slot 5-13 where the source is positive, then starts
	 * the merge with the icons past both edges. Option 1 returns to the target list. Up and down
	 * wrap the choice between 0 and 1.
	 */
	private static void handleCoverMenu() {
		switch (MainCanvas.lastKeyCode) {
			case Canvas.KEY_NUM5:
			case -5:
				switch (detailIndex2) {
					case 0:
						state = 6;
						panel3Target = slideOffsets[2];
						slotX1 = -16;
						slotX2 = Screen.screenWidth + 16;
						animating = false;
						// These slots are cleared before the animation; updateAnimation later
						// writes the source's positive values into them.
						for (int i = 5; i < 14; i++) {
							if (selectedItem.stats[i] > 0) {
								targetItem.stats[i] = 0;
							}
						}
						break;
					case 1:
						panel3Target = slideOffsets[0];
						panel2Target = slideOffsets[1];
						state = 1;
						break;
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				detailIndex2--;
				if (detailIndex2 < 0) {
					detailIndex2 = 1;
				}
				break;
			case -2:
			case Canvas.KEY_NUM8:
				detailIndex2++;
				if (detailIndex2 > 1) {
					detailIndex2 = 0;
				}
				break;
		}
	}
	
	/**
	 * Works like handleCoverMenu, but confirming clears the target's other positive effects in one
	 * group and keeps primaryEffect: slots 5-8 for source kinds 8-11, slots 9-13 for any other
	 * kind.
	 */
	private static void handleAdjustMenu() {
		switch (MainCanvas.lastKeyCode) {
			case Canvas.KEY_NUM5:
			case -5:
				switch (detailIndex) {
					case 0:
						state = 6;
						panel4Target = slideOffsets[2];
						slotX1 = -16;
						slotX2 = Screen.screenWidth + 16;
						animating = false;
						switch (selectedItem.kind) {
							case 8:
							case 9:
							case 10:
							case 11:
								for (int i = 5; i < 9; i++) {
									if (targetItem.stats[i] > 0 && targetItem.primaryEffect != i) {
										targetItem.stats[i] = 0;
									}
								}
								break;
							default:
								for (int i = 9; i < 14; i++) {
									if (targetItem.stats[i] > 0 && targetItem.primaryEffect != i) {
										targetItem.stats[i] = 0;
									}
								}
								break;
						}
						break;
					case 1:
						panel4Target = slideOffsets[0];
						panel2Target = slideOffsets[1];
						state = 1;
						break;
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				detailIndex--;
				if (detailIndex < 0) {
					detailIndex = 1;
				}
				break;
			case -2:
			case Canvas.KEY_NUM8:
				detailIndex++;
				if (detailIndex > 1) {
					detailIndex = 0;
				}
				break;
		}
	}
	
	/**
	 * Confirming snaps both icons to the centre, so the next updateAnimation finds them equal and
	 * starts the effect at once.
	 */
	private static void skipSlide() {
		switch (MainCanvas.lastKeyCode) {
			case Canvas.KEY_NUM5:
			case -5:
				slotX1 = slotX2 = Screen.screenWidth / 2;
				break;
		}
	}
	
	/**
	 * From the finished step, confirming slides panel 5 out to the left and brings in the
	 * continue/end buttons.
	 */
	private static void openButtonMenu() {
		switch (MainCanvas.lastKeyCode) {
			case Canvas.KEY_NUM5:
			case -5:
				state = 5;
				panel5Target = slideOffsets[2];
				panel6Target = slideOffsets[1];
				break;
		}
	}
	
	/**
	 * "Continue" returns to the source list for another transfer; "end" leaves through
	 * LoadingScreen.openMenu with the stored scene and parameter. Up and down wrap buttonIndex
	 * between 0 and 1.
	 */
	private static void handleButtonMenu() {
		switch (MainCanvas.lastKeyCode) {
			case Canvas.KEY_NUM5:
			case -5:
				switch (buttonIndex) {
					case 0:
						state = 0;
						panel6Target = slideOffsets[0];
						panel1Target = slideOffsets[1];
						break;
					case 1:
						LoadingScreen.openMenu(10, 0, fromScene, fromParam);
						break;
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				buttonIndex--;
				if (buttonIndex < 0) {
					buttonIndex = 1;
				}
				break;
			case -2:
			case Canvas.KEY_NUM8:
				buttonIndex++;
				if (buttonIndex > 1) {
					buttonIndex = 0;
				}
				break;
		}
	}
	
	/**
	 * In the source step, key -7 leaves the screen directly, since there is no earlier step.
	 */
	private static void handleSoftKey() {
		switch (MainCanvas.lastKey) {
			case -7:
				LoadingScreen.openMenu(10, 0, fromScene, fromParam);
				break;
		}
	}
	
	/**
	 * On key -7, the current state's panel slides back past the right edge and the previous panel
	 * is centred again. States 2 and 3 both return to the target list, and state 4 goes straight
	 * to the source list.
	 */
	private static void navigateBack() {
		switch (MainCanvas.lastKey) {
			case -7:
				switch (state) {
					case 1:
						state = 0;
						panel2Target = slideOffsets[0];
						panel1Target = slideOffsets[1];
						break;
					case 2:
						panel3Target = slideOffsets[0];
						panel2Target = slideOffsets[1];
						state = 1;
						break;
					case 3:
						panel4Target = slideOffsets[0];
						panel2Target = slideOffsets[1];
						state = 1;
						break;
					case 4:
						state = 0;
						panel5Target = slideOffsets[0];
						panel1Target = slideOffsets[1];
						break;
				}
				break;
		}
	}
	
	/**
	 * Confirming accepts only source kinds 8-16; selectedItem is still updated for other kinds,
	 * but the state stays 0.
	 */
	private static void selectItem() {
		switch (MainCanvas.lastKeyCode) {
			case Canvas.KEY_NUM5:
			case -5:
				// The combined list shows equipped items first (indices 0-2) and then the inventory, so
				// index 3 and up maps to inventory[index - 3].
				selectedItem = selectedIndex < 3 ? Player2.equipped[selectedIndex] : Player2.inventory[selectedIndex - 3];
				if (selectedItem.kind >= 8 && selectedItem.kind <= 16) {
					state = 1;
					panel1Target = slideOffsets[2];
					panel2Target = slideOffsets[1];
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				selectedIndex--;
				if (selectedIndex < 0) {
					// Moving up from the first entry wraps to the last entry in the combined
					// equipped-plus-inventory list.
					selectedIndex = Player2.inventory.length + Player2.equipped.length - 1;
				}
				break;
			case -2:
			case Canvas.KEY_NUM8:
				selectedIndex++;
				// Moving down past the last entry wraps back to index 0.
				if (selectedIndex > Player2.inventory.length + Player2.equipped.length - 1) {
					selectedIndex = 0;
				}
				break;
		}
	}
	
	/**
	 * Confirming accepts only targets of kind 1-7, then picks the next step: the overwrite
	 * confirmation if any slot 0-13 is positive on both items; otherwise the adjust confirmation
	 * if the target has a non-primary positive effect in the source's group; otherwise the merge
	 * animation.
	 */
	private static void selectTarget() {
		switch (MainCanvas.lastKeyCode) {
			case Canvas.KEY_NUM5:
			case -5:
				targetItem = selectedIndex2 < 3 ? Player2.equipped[selectedIndex2] : Player2.inventory[selectedIndex2 - 3];
				if (targetItem.kind > 0 && targetItem.kind < 8) {
					for (int i = 0; i < 14; i++) {
						if (selectedItem.stats[i] > 0 && targetItem.stats[i] > 0) {
							state = 2;
							panel2Target = slideOffsets[2];
							panel3Target = slideOffsets[1];
							return;
						}
					}
					switch (selectedItem.kind) {
						case 8:
						case 9:
						case 10:
						case 11:
							// Source kinds 8-11 check slots 5-8 and kinds 12-16 check slots 9-13,
							// the same groups that handleAdjustMenu clears.
							for (int i = 5; i <= 8; i++) {
								if (targetItem.stats[i] > 0 && targetItem.primaryEffect != i) {
									state = 3;
									panel2Target = slideOffsets[2];
									panel4Target = slideOffsets[1];
									return;
								}
							}
							break;
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
							for (int i = 9; i <= 13; i++) {
								if (targetItem.stats[i] > 0 && targetItem.primaryEffect != i) {
									state = 3;
									panel2Target = slideOffsets[2];
									panel4Target = slideOffsets[1];
									return;
								}
							}
							break;
					}
					// With nothing to confirm, the merge starts straight from the target list.
					state = 6;
					panel2Target = slideOffsets[2];
					// -16 and screenWidth + 16 put each 32-wide icon just past its edge, since an
					// icon is drawn 16 pixels either side of its X.
					slotX1 = -16;
					slotX2 = Screen.screenWidth + 16;
					animating = false;
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				selectedIndex2--;
				if (selectedIndex2 < 0) {
					selectedIndex2 = Player2.inventory.length + Player2.equipped.length - 1;
				}
				break;
			case -2:
			case Canvas.KEY_NUM8:
				selectedIndex2++;
				if (selectedIndex2 > Player2.inventory.length + Player2.equipped.length - 1) {
					selectedIndex2 = 0;
				}
				break;
		}
	}
	
}
