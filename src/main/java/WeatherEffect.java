/*
 * Animates a weather layer held in static fields. Types 1 and 3 move 9-pixel sprites cut from a
 * strip image, and type 2 draws falling line streaks with gusts and white screen flashes.
 * configure must run first to set the kind, counts and rectangles and to allocate the arrays.
 * After that, update advances the particles each tick and render draws them, shifted by an offset
 * that puts the map camera at the screen centre when following the camera. A slot whose first
 * entry is 0 is idle and can respawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WeatherEffect {
   private static int effectType = 0;
   private static int particleCount = 0;
   private static boolean enabled = false;
   private static boolean followCamera = false;
   private static int offsetX = 0;
   private static int offsetY = 0;
   /**
    * New particles appear at random inside the spawn rectangle, while the bounds rectangle decides
    * where they are drawn and when they retire.
    */
   private static int spawnX = 0;
   private static int spawnY = 0;
   private static int spawnWidth = 0;
   private static int spawnHeight = 0;
   private static int boundsX = 0;
   private static int boundsY = 0;
   private static int boundsWidth = 0;
   private static int boundsHeight = 0;
   private static Image image = null;
   // per particle: frame, x, y, dx, dy
   private static int[][] imageParticles;
   private static int driftX = 0;
   private static int driftY = 0;
   private static int spawnChance = 0;
   private static boolean gusting = false;
   private static int gustTimer = 0;
   private static int gustLength = 0;
   /**
    * Number of leading line slots allowed to spawn; it grows during a gust and decays afterwards.
    */
   private static int activeCount = 0;
   // per line: shade, x, y, length, speed, floor y
   private static int[][] lines;
   private static final int[] lineColors = new int[]{7965834, 10663604, 13162967};
   /**
    * Counts down during a gust; render flashes the screen on odd values.
    */
   private static int flashTimer = 0;

   public static void configure(int type, int particles, boolean active, boolean scroll, int sx, int sy, int sw, int sh, int bx, int by, int bw, int bh) {
      effectType = type;
      particleCount = particles;
      enabled = active;
      followCamera = scroll;
      if(scroll) {
         // Also computed here, so a render that comes before any update already uses the camera
         // offset.
         offsetX = -MainCanvas.tileMap.cameraX + Screen.screenWidth / 2;
         offsetY = -MainCanvas.tileMap.cameraY + Screen.screenHeight / 2;
      } else {
         offsetX = 0;
         offsetY = 0;
      }

      spawnX = sx;
      spawnY = sy;
      spawnWidth = sw;
      spawnHeight = sh;
      boundsX = bx;
      boundsY = by;
      boundsWidth = bw;
      boundsHeight = bh;
      // Types 1 and 3 fall through to allocateLines and so also get a line table; type 2 gets only
      // the line table.
      switch(type) {
      case 1:
      case 3:
         loadParticles();
      case 2:
         allocateLines();
      default:
      }
   }

   public static void allocateLines() {
      lines = new int[particleCount][6];
   }

   public static void loadParticles() {
      switch(effectType) {
      case 1:
         driftX = -2;
         driftY = 2;
         spawnChance = 10;
         image = ImageLoader.loadImage("/leaf.png");
         break;
      case 2:
      default:
         break;
      case 3:
         driftX = 1;
         driftY = -3;
         spawnChance = 10;
         image = ImageLoader.loadImage("/flame.png");
      }

      imageParticles = new int[particleCount][5];
      // When enabled, every slot starts active somewhere in the bounds so the effect begins full.
      // Otherwise all frames stay 0 and the slots fill in gradually.
      if(enabled) {
         for(int i = 0; i < particleCount; ++i) {
            imageParticles[i][0] = MainCanvas.randomInt(1, 5);
            imageParticles[i][1] = MainCanvas.randomInt(boundsX, boundsX + boundsWidth);
            imageParticles[i][2] = MainCanvas.randomInt(boundsY, boundsY + boundsHeight);
            imageParticles[i][3] = driftX + (MainCanvas.randomInt(0, 2) - 1);
            imageParticles[i][4] = driftY + (MainCanvas.randomInt(0, 2) - 1);
         }
      }

   }

   public static void render(Graphics graphics) {
      switch(effectType) {
      case 1:
      case 3:
         renderImages(graphics);
         break;
      case 2:
         renderLines(graphics);
      }

   }

   private static void renderLines(Graphics graphics) {
      graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      // flash the whole screen white on odd timer ticks
      if(flashTimer > 0 && flashTimer % 2 == 1) {
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
      }

      for(int i = 0; i < particleCount; ++i) {
         if(lines[i][0] > 0) {
            graphics.setColor(lineColors[lines[i][0] - 1]);
            // The streak runs from its head up and to the right, half its length across and its
            // full length up, the reverse of its motion; length 24 spans 12 across and 24 up.
            graphics.drawLine(lines[i][1] + offsetX, lines[i][2] + offsetY, lines[i][1] + offsetX + lines[i][3] / 2, lines[i][2] + offsetY - lines[i][3]);
         }
      }

   }

   private static void renderImages(Graphics graphics) {
      for(int i = 0; i < particleCount; ++i) {
         // Only sprites whose whole 9 by 9 cell lies inside the bounds are drawn.
         if(imageParticles[i][1] > boundsX && imageParticles[i][1] + 9 < boundsX + boundsWidth && imageParticles[i][2] > boundsY && imageParticles[i][2] + 9 < boundsY + boundsHeight) {
            graphics.setClip(imageParticles[i][1] + offsetX, imageParticles[i][2] + offsetY, 9, 9);
            // The frame picks a 9-pixel column of the strip: frame 2 shifts the image 18 pixels
            // left, so strip pixels 18 to 26 fall inside the clip.
            graphics.drawImage(image, imageParticles[i][1] - imageParticles[i][0] * 9 + offsetX, imageParticles[i][2] + offsetY, 0);
         }
      }

   }

   public static void update() {
      followCamera();
      switch(effectType) {
      case 1:
      case 3:
         updateImages();
         break;
      case 2:
         updateLines();
      }

   }

   private static void followCamera() {
      if(followCamera) {
         offsetX = -MainCanvas.tileMap.cameraX + Screen.screenWidth / 2;
         offsetY = -MainCanvas.tileMap.cameraY + Screen.screenHeight / 2;
      }

   }

   private static void updateLines() {
      if(!gusting) {
         // Outside a gust the active count decays by an eighth while above 8, for example 64, 56,
         // 49, and then drops to 0.
         if(activeCount > 8) {
            activeCount -= activeCount / 8;
         } else {
            activeCount = 0;
         }

         // A gust can start only once the count is 0, with a 1 in 100 chance per tick, and lasts
         // about 250 ticks with random spread.
         if(MainCanvas.randomInt(0, 99) < 1 && activeCount == 0) {
            gusting = true;
            flashTimer = 3;
            gustTimer = 0;
            gustLength = 250 + (MainCanvas.randomInt(0, 125) - 62);
         }
      } else {
         // The count is 0 when a gust starts and 0 / 8 adds nothing, so the seed of 8 at tick 10
         // is what lets it grow: 8, 9, 10 and so on, by an eighth each tick, up to particleCount.
         if(gustTimer == 10) {
            activeCount = 8;
         }

         if(activeCount < particleCount) {
            activeCount += activeCount / 8;
         } else {
            activeCount = particleCount;
         }

         if(gustTimer < gustLength) {
            ++gustTimer;
         } else {
            gustTimer = 0;
            gusting = false;
            flashTimer = 0;
         }

         // The opening value 3 counts down 2, 1, 0, giving flashes at 3 and 1. After that, each
         // tick at 0 has a 2 in 100 chance of a new short flash.
         if(flashTimer == 0) {
            if(MainCanvas.randomInt(0, 99) < 2) {
               flashTimer = MainCanvas.randomInt(1, 3);
            }
         } else {
            --flashTimer;
            if(flashTimer < 0) {
               flashTimer = 0;
            }
         }
      }

      for(int i = 0; i < particleCount; ++i) {
         if(lines[i][0] == 0) {
            // Only slots below activeCount may spawn, each with an even chance per tick.
            if(i < activeCount && MainCanvas.randomInt(0, 99) < 50) {
               lines[i][0] = MainCanvas.randomInt(1, 3);
               lines[i][1] = MainCanvas.randomInt(spawnX, spawnX + spawnWidth);
               lines[i][2] = MainCanvas.randomInt(spawnY, spawnY + spawnHeight);
               // Length grows with shade: shade 2 gives 24 plus the jitter randomInt(0, 8) - 3.
               lines[i][3] = lines[i][0] * 12 + (MainCanvas.randomInt(0, lines[i][0] * 4) - 3);
               lines[i][4] = 24 + (MainCanvas.randomInt(0, 2) - 1);
               lines[i][5] = MainCanvas.randomInt(boundsY, boundsY + boundsHeight);
            }
         } else {
            // Moves down by the speed and left by half of it, matching the slope of the drawn
            // streak.
            lines[i][1] -= lines[i][4] / 2;
            lines[i][2] += lines[i][4];
            // Retires once its upper end passes left of the bounds or below its own random floor;
            // zeroing every field makes the slot idle again.
            if(lines[i][1] + lines[i][3] / 2 < boundsX || lines[i][2] - lines[i][3] > lines[i][5]) {
               lines[i][0] = 0;
               lines[i][1] = 0;
               lines[i][2] = 0;
               lines[i][3] = 0;
               lines[i][4] = 0;
               lines[i][5] = 0;
            }
         }
      }

   }

   private static void updateImages() {
      for(int i = 0; i < particleCount; ++i) {
         int outOfBounds = 0;
         if(imageParticles[i][0] == 0) {
            if(MainCanvas.randomInt(0, 99) < spawnChance) {
               imageParticles[i][0] = MainCanvas.randomInt(1, 5);
               imageParticles[i][1] = MainCanvas.randomInt(spawnX, spawnX + spawnWidth);
               imageParticles[i][2] = MainCanvas.randomInt(spawnY, spawnY + spawnHeight);
               imageParticles[i][3] = driftX + (MainCanvas.randomInt(0, 2) - 1);
               imageParticles[i][4] = driftY + (MainCanvas.randomInt(0, 2) - 1);
            }
         } else {
            imageParticles[i][1] += imageParticles[i][3];
            imageParticles[i][2] += imageParticles[i][4];
            // Leaves (type 1) drift left and down and retire past the left, right or bottom edge.
            // Flames (type 3) drift right and up and retire past the right or top edge.
            switch(effectType) {
            case 1:
               outOfBounds = imageParticles[i][1] < boundsX || imageParticles[i][1] > boundsX + boundsWidth || imageParticles[i][2] > boundsY + boundsHeight ? 1 : 0;
               break;
            case 3:
               outOfBounds = imageParticles[i][1] > boundsX + boundsWidth || imageParticles[i][2] < boundsY ? 1 : 0;
            }

            if(outOfBounds != 0) {
               imageParticles[i][0] = 0;
               imageParticles[i][1] = 0;
               imageParticles[i][2] = 0;
               imageParticles[i][3] = 0;
               imageParticles[i][4] = 0;
            }
         }
      }

   }
}
