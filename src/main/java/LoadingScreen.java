/*
 * Runs the transition between game scenes as a static state machine driven by update and render.
 * In state 1 a black band grows from the middle over the old scene. In state 2 the loading picture
 * shows while the old scene is released and the new one initialised. In state 3 the band shrinks
 * over the new scene, and reset then returns to state 0. startLoad must set the scene codes before
 * update runs, and scene codes 0 to 10 choose which scene class is painted, released or
 * initialised.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingScreen {
   public static byte state;
   public static int fromScene = 0;
   public static int targetType = 0;
   public static int param;
   static int extra = 0;
   public static LoadingScreen instance;
   private static int extraData = 0;
   private static int barHeight = 0;
   private static int progress = 0;
   private static byte barSpeed = 0;
   private static boolean finished = false;
   public static AppState menu = new AppState();
   public static Image backImage = null;
   public static Image coverImage = null;

   public LoadingScreen() {
      instance = this;
   }

   /**
    * Images load only when missing. reset drops backImage but keeps coverImage, so later
    * transitions reload only the back picture. Band speed is a sixth of the screen height, for
    * example 53 on a 320-pixel screen.
    */
   public static void loadResources() {
      if(backImage == null) {
         backImage = ImageLoader.loadImage("/loading_Back.png");
      }

      if(coverImage == null) {
         coverImage = ImageLoader.loadImage("/loading_Cover.png");
      }

      if(MainCanvas.textBundle == null) {
         MainCanvas.textBundle = new TextBundle("/system.txt");
      }

      state = 0;
      barHeight = 0;
      barSpeed = (byte)(Screen.screenHeight / 6);
      progress = 0;
      finished = false;
   }

   public static void reset() {
      state = 0;
      backImage = null;
      param = 0;
      extra = 0;
   }

   /**
    * Leaving scene 6 with extra code 5 or 15 sets MainCanvas.storyProgress to 4 or 12; other codes
    * leave it alone.
    */
   public static void openMenu(int prevType, int nextParam, int nextType, int extraParam) {
      if(prevType == 6) {
         switch(extraParam) {
         case 5:
            MainCanvas.storyProgress = 4;
            break;
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 16:
         case 17:
         case 18:
         default:
            break;
         case 15:
            MainCanvas.storyProgress = 12;
         }
      }

      MainCanvas.retryCount = 100;
      startLoad(prevType, nextParam, nextType, extraParam, 0);
      menu.resetItems();
      // Extra codes 7, 10, 16 and 19 pick unlock slots 0 to 3; any other code leaves slot 0.
      int slot = 0;
      if(extraParam == 7) {
         slot = 0;
      } else if(extraParam == 10) {
         slot = 1;
      } else if(extraParam == 16) {
         slot = 2;
      } else if(extraParam == 19) {
         slot = 3;
      }

      // Returns unless the slot is locked and the move is exactly scene 8 to scene 9 with param 1
      // and one of the four slot codes. startLoad has already armed the transition, so the prompt
      // appears with the loading state already set up.
      if(AppState.unlocked[slot] || prevType != 8 || nextType != 9 || nextParam != 1 || extraParam != 7 && extraParam != 10 && extraParam != 16 && extraParam != 19) {
         return;
      }

      // locked slot: ask before continuing
      AppState.mode = 1;
      AppState.selected = slot;
      menu.deleteAll();
      menu.append(AppState.items[0]);
      menu.addCommand(AppState.backCommand);
      menu.addCommand(AppState.okCommand);
      menu.setCommandListener(menu);
      // Replaces the canvas with the prompt menu, which listens for its own back and ok commands.
      gameMIDlet.display.setCurrent(menu);
   }

   /**
    * Switches MainCanvas to scene code 1 and enters state 1. extraValue reaches FieldScene.init as
    * its fourth argument when the target is scene 9.
    */
   public static void startLoad(int prevType, int nextParam, int nextType, int extraParam, int extraValue) {
      MainCanvas.scene = 1;
      loadResources();
      fromScene = prevType;
      LoadingScreen.targetType = nextType;
      param = nextParam;
      extra = extraParam;
      state = 1;
      extraData = 0;
      if(extraValue != 0) {
         extraData = extraValue;
      }

   }

   public static void render(Graphics graphics) {
      // States 0 and 4 draw nothing. States 1 and 3 paint the old or the new scene and cover it
      // with the band.
      switch(state) {
      case 0:
      case 4:
      default:
         break;
      case 1:
         renderScene(fromScene, graphics);
         drawFade(graphics);
         break;
      case 2:
         drawLoadScreen(graphics);
         break;
      case 3:
         renderScene(targetType, graphics);
         drawFade(graphics);
      }

   }

   private static void drawLoadScreen(Graphics graphics) {
      int panelWidth = 163;
      int barOffset = 77;
      int barMaxHeight = 35;
      int barWidth = 11;
      graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
      // Scene code 3 ends the application, so only the black fill is drawn.
      if(targetType != 3) {
         graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
         // Anchor 33 is HCENTER | BOTTOM, which centres the back image on the bottom edge.
         graphics.drawImage(backImage, Screen.screenWidth / 2, Screen.screenHeight, 33);
         // The clip opens upward from 24 pixels above the bottom by 35 * progress / 10 pixels, for
         // example 14 at progress 4, so the cover image fills the bar from below as loading
         // advances.
         graphics.setClip(Screen.screenWidth / 2 - panelWidth / 2 + barOffset, Screen.screenHeight - 24 - barMaxHeight * progress / 10, barWidth, barMaxHeight * progress / 10);
         graphics.drawImage(coverImage, Screen.screenWidth / 2 - panelWidth / 2 + barOffset, Screen.screenHeight - 24 - barMaxHeight, 0);
      }

   }

   private static void renderScene(int currentScene, Graphics graphics) {
      switch(currentScene) {
      case 0:
         TitleScene.paint(graphics);
         break;
      case 2:
         SlotScene.paint(graphics);
         break;
      case 5:
         MenuScene.paint(graphics);
         break;
      case 6:
         BattleView.paint(graphics);
         break;
      case 7:
         StatusScreen.draw(graphics);
         break;
      case 8:
         EventScene.paint(graphics);
         break;
      case 9:
         FieldScene.paint(graphics);
         break;
      case 10:
         SocketScreen.paint(graphics);
      }

   }

   private static void drawFade(Graphics graphics) {
      graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      if(barHeight > 0) {
         graphics.setColor(0);
         // The band is centred vertically, so it opens equally up and down.
         graphics.fillRect(0, Screen.screenHeight / 2 - barHeight / 2, Screen.screenWidth, barHeight);
      }

   }

   public static void update() {
      switch(state) {
      case 0:
      case 4:
      default:
         break;
      case 1:
         MainCanvas.retryCount = 11;
         // With speed 53 on a 320-pixel screen the band passes 320 on the seventh tick, at 371,
         // and state 2 begins.
         barHeight += barSpeed;
         if(barHeight > Screen.screenHeight) {
            ++state;
         }
         break;
      case 2:
         MainCanvas.retryCount = 12;
         // finished keeps the unload and load from repeating while state 2 lasts; loadResources
         // clears it for each transition.
         if(!finished) {
            unloadScene();
            loadScene();
         }
         break;
      case 3:
         MainCanvas.retryCount = 13;
         // The band shrinks from its overshoot, for example from 371 to 0 in seven ticks. The new
         // scene then becomes current and reset returns to state 0.
         barHeight -= barSpeed;
         if(barHeight <= 0) {
            MainCanvas.scene = targetType;
            reset();
         }
         // reset leaves targetType unchanged, so for scene 9 Player2.start runs on every fade-in
         // tick, the last one included.
         switch(targetType) {
         case 9:
            Player2.start();
         }
      }

   }

   private static void unloadScene() {
      switch(fromScene) {
      case 0:
         TitleScene.release();
         break;
      case 1:
      case 3:
      case 4:
      default:
         break;
      case 2:
         SlotScene.unload();
         break;
      case 5:
         MenuScene.release();
         break;
      case 6:
         BattleView.releaseResources();
         break;
      case 7:
         StatusScreen.release();
         break;
      case 8:
         EventScene.release();
         break;
      case 9:
         FieldScene.release();
         break;
      case 10:
         SocketScreen.reset();
      }

      // Asks the VM to reclaim the released scene's memory before the next scene loads.
      System.gc();
   }

   private static void loadScene() {
      switch(targetType) {
      case 0:
      case 1:
      case 4:
      default:
         break;
      case 2:
         SlotScene.load();
         break;
      case 3:
         gameMIDlet.exiting = true;
         break;
      case 5:
         MenuScene.init(fromScene);
         break;
      case 6:
         BattleView.init(param);
         break;
      case 7:
         StatusScreen.init(fromScene, param);
         break;
      case 8:
         EventScene.init(fromScene);
         break;
      case 9:
         FieldScene.init(extra, fromScene, param, extraData);
         break;
      case 10:
         SocketScreen.start(fromScene, param);
      }

      // Code 3 only flags the MIDlet for exit, so progress is not completed and the state stays at
      // 2.
      if(targetType != 3) {
         finishProgress();
      }

   }

   /**
    * Steps the bar by one tenth, up to 10. serviceRepaints blocks until the pending paint is done,
    * so the bar shows at once.
    */
   public static void advanceProgress() {
      if(progress < 10) {
         ++progress;
         MainCanvas.instance.repaint();
         MainCanvas.instance.serviceRepaints();
      }

   }

   /**
    * Fills the bar, paints it at once, and moves state 2 to 3 so the next update starts the
    * fade-in.
    */
   public static void finishProgress() {
      progress = 10;
      MainCanvas.instance.repaint();
      MainCanvas.instance.serviceRepaints();
      finished = true;
      ++state;
   }

   public static void idle() {
   }
}
