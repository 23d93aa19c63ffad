/*
 * Loads one area's tile sheet, tile layers, tile parameters and tile animation tables from
 * packaged binary resources, then draws, scrolls and updates that area. loadMap only overwrites
 * the arrays it has paths for, so anything not reloaded survives unless clear() runs first.
 * drawLayer paints the ground layer; drawObjects paints the object layer row by row, interleaved
 * with NPCs and the player, and then drawOverhang paints nearby tall tiles over the player.
 * update() runs once per tick: it slides the name banner, moves or recentres the camera, rolls
 * random encounters, checks exit tiles and portals, and steps tile animations, while isWalkable
 * reads the same layers and tables for collision.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {

    /**
     * Tile sheet with ten 16-pixel cells per row; tile id n sits at column (n - 1) % 10 and row (n
     * - 1) / 10, so id 23 is the cell at pixel (32, 32).
     */
    private Image tileImage;
    /**
     * Tile ids per [row][col] after the +127 shift; 0 means empty, and ids above 220 are animated
     * and map to animData row 255 - id, so id 250 uses row 5.
     */
    public int[][] mapLayer0;
    /**
     * Object layer, used by drawObjects, drawOverhang, isWalkable and the exit-tile checks in
     * checkTriggers.
     */
    public int[][] mapLayer1;
    /**
     * Filled only when loadMap supplies a layer 2 path; the drawing and collision code in this
     * class does not read it.
     */
    public int[][] mapLayer2;
    /**
     * Two values per tile id: column 0 selects the drawOverhang rule (2 or 3), and a column 1
     * value of 1 or more blocks walking.
     */
    private byte[][] tileParams;

    /**
     * Tile ids of animation frames; animData column 8, or column 4 in isWalkable, indexes into it.
     */
    private int[] animSequence;
    /**
     * One row per animated tile: column 1 is the tick delay, columns 5 and 6 are the first frame
     * and the end bound, column 7 is the tick counter and column 8 is the current frame index into
     * animSequence.
     */
    private int[][] animData;

    // map size in pixels, view size and camera centre
    public int widthPx;
    public int heightPx;
    public int viewWidth;
    public int viewHeight;
    /**
     * Camera coordinates are the map pixel at the centre of the view; a tile in column col is
     * drawn at col * 16 - cameraX + viewWidth / 2, so col 10 with cameraX 120 and viewWidth 240
     * lands at x 160.
     */
    public int cameraX;
    public int cameraY;

    // map name banner and camera scrolling
    private int nameBannerTarget;
    /**
     * Current vertical position of the banner; drawMapName draws only while it is above
     * -Screen.bannerHeight.
     */
    private int nameBannerOffset;
    /**
     * Pixels moved per tick by scrollCamera and moveCameraLinear.
     */
    private int cameraSpeed;
    /**
     * 1 scrolls up, 2 left, 3 down and 4 right; any other value leaves the camera alone. clear()
     * does not reset it.
     */
    public int scrollDirection;

    // camera target
    private int targetX;
    private int targetY;
    /**
     * True while moveCameraLinear or moveCameraEased is still heading for targetX/targetY; each of
     * them sets it false on arrival.
     */
    public boolean cameraTracking;
    /**
     * Selects the resources in loadMap, the tileRules row for encounters, the NPCs shown and the
     * branch taken in checkTriggers.
     */
    public int mapId;

    /**
     * Each entry is {tileX, tileY, target map id}; checkTriggers scans them only while mapId is 1.
     */
    public static final int[][] portals = {
            {11, 4, 2}, {11, 5, 2}, {7, 6, 3}, {8, 6, 3},
            {7, 7, 3}, {8, 7, 3}, {16, 1, 6}, {12, 11, 7},
            {13, 11, 9}, {15, 11, 10}, {16, 11, 12}, {18, 12, 13},
            {21, 11, 15}, {22, 12, 16}, {24, 12, 17}, {25, 12, 18},
            {27, 13, 19}, {28, 13, 19}, {27, 14, 19}, {28, 14, 19}
    };

    // encounter and exit rules indexed by map id
    public static final int[][] tileRules = {
            {-1, -1, -1, 0, 0, 0, 0, 0, 0},
            {-1, -1, -1, 0, 0, 0, 0, 0, 0},
            {-1, -1, -1, 0, 0, 0, 1, 0, 0},
            {1, 0, 1, 1, 2, 4, 1, 0, 0},
            {0, 1, 0, 2, 3, 0, 3, 5, 0},
            {-1, -1, -1, 0, 0, 0, 0, 1, 4},
            {-1, -1, -1, 0, 0, 0, 1, 0, 0},
            {2, 2, 3, 3, 4, 0, 0, 1, 8},
            {2, 2, 3, 3, 4, 0, 0, 7, 9},
            {2, 3, 3, 4, 5, 0, 0, 8, 1},
            {4, 3, 2, 6, 7, 0, 0, 1, 11},
            {-1, -1, -1, 0, 0, 0, 0, 10, 12},
            {4, 4, 3, 5, 6, 0, 0, 11, 1},
            {5, 6, 5, 7, 8, 0, 0, 1, 14},
            {6, 6, 5, 8, 9, 0, 0, 13, 15},
            {-1, -1, -1, 0, 0, 0, 0, 14, 1},
            {-1, -1, -1, 0, 0, 0, 0, 1, 1},
            {7, 9, 9, 9, 10, 18, 18, 1, 18},
            {7, 9, 7, 9, 10, 17, 17, 17, 1},
            {7, 8, 7, 10, 11, 20, 1, 0, 0},
            {7, 8, 8, 11, 12, 21, 19, 0, 0},
            {-1, -1, -1, 0, 0, 0, 0, 20, 0}
    };

    // static npc placement { map, sprite, tileX, tileY, (not read here), visible }
    public static final int[][] npcSpawns = {
            {2, 0, 24, 19, 1, 1}, {2, 1, 20, 20, 1, 1},
            {2, 2, 34, 16, 1, 1}, {2, 4, 30, 14, 0, 1},
            {2, 4, 30, 19, 0, 1}, {2, 3, 15, 22, 0, 1},
            {2, 3, 15, 25, 0, 1}, {5, 5, 8, 9, 1, 1},
            {6, 3, 24, 10, 0, 1}, {6, 4, 29, 10, 0, 1},
            {7, 4, 50, 1, 0, 1}, {7, 4, 50, 5, 1, 1},
            {8, 3, 12, 2, 0, 1}, {8, 3, 12, 6, 0, 1},
            {11, 6, 20, 18, 1, 1}, {11, 7, 37, 6, 1, 1},
            {11, 3, 29, 18, 0, 1}, {11, 4, 34, 18, 0, 1},
            {11, 3, 1, 22, 0, 1}, {11, 4, 43, 19, 0, 1},
            {15, 10, 24, 10, 1, 1}, {16, 8, 15, 18, 1, 1},
            {16, 9, 28, 4, 1, 1}, {16, 3, 1, 16, 0, 1},
            {16, 4, 43, 19, 0, 1}, {21, 11, 8, 4, 1, 1}
    };

    /**
     * One sprite set shared by every NPC; it is created when loading a map other than 1 or 23, or
     * lazily by drawNpc, and dropped by clear().
     */
    public Animation npcTactic;

    // exit tile ids per tile set
    private int[][] tileTypes = {
            {0x79, 0x7a, 0x7b, 0x7c},
            {0x7b, 0x7c, 0x7d, 0x7e},
            {0x23, 0x24, 0x25, 0x26}
    };

    /**
     * Row of tileTypes whose four ids count as exit tiles, set per map in loadMap; map 23 leaves
     * the previous value in place.
     */
    private int tileGroup;

    // load map resources for the given area
    public void loadMap(int mapId, int screenWidth, int screenHeight, int startX, int startY, int scrollSpeed) {
        // Map 1 and map 23 set no animation paths, and clear() does not reset animData or
        // animSequence, so those maps keep the previous map's animation tables.
        this.mapId = mapId;

        String tileImagePath = null;
        String layer0Path = null;
        String layer1Path = null;
        String layer2Path = null;
        String tileParamsPath = null;
        String animDataPath = null;
        String animSequencePath = null;

        // Map ids with no case here leave every resource path null, so the param, layer and
        // animation loaders all skip their reads.
        switch (mapId) {
            case 1:
                tileParamsPath = "/tile_World_Para.map";
                layer0Path = "/map_World_0.map";
                layer1Path = "/map_World_1.map";
                tileImagePath = "/tile_World.png";
                tileGroup = 0;
                break;
            case 2:
                tileParamsPath = "/tile_Room_Para.map";
                layer0Path = "/map_ChengXiangFu_0.map";
                layer1Path = "/map_ChengXiangFu_1.map";
                tileImagePath = "/tile_Room.png";
                animSequencePath = "/tile_Room_Ani_Seq.map";
                animDataPath = "/tile_Room_Ani_Data.map";
                tileGroup = 0;
                break;
            case 3:
                tileParamsPath = "/tile_Room_Para.map";
                layer0Path = "/map_Huanggong_1_0.map";
                layer1Path = "/map_Huanggong_1_1.map";
                tileImagePath = "/tile_Room.png";
                animSequencePath = "/tile_Room_Ani_Seq.map";
                animDataPath = "/tile_Room_Ani_Data.map";
                tileGroup = 0;
                break;
            case 4:
                tileParamsPath = "/tile_Room_Para.map";
                layer0Path = "/map_Huanggong_2_0.map";
                layer1Path = "/map_Huanggong_2_1.map";
                tileImagePath = "/tile_Room.png";
                animSequencePath = "/tile_Room_Ani_Seq.map";
                animDataPath = "/tile_Room_Ani_Data.map";
                tileGroup = 0;
                break;
            case 5:
                tileParamsPath = "/tile_Room_Para.map";
                layer0Path = "/map_Huanggong_3_0.map";
                layer1Path = "/map_Huanggong_3_1.map";
                tileImagePath = "/tile_Room.png";
                animSequencePath = "/tile_Room_Ani_Seq.map";
                animDataPath = "/tile_Room_Ani_Data.map";
                tileGroup = 0;
                break;
            case 6:
                tileParamsPath = "/tile_Out_Para.map";
                layer0Path = "/map_WuGuan_0.map";
                layer1Path = "/map_WuGuan_1.map";
                tileImagePath = "/tile_Out.png";
                animSequencePath = "/tile_Out_Ani_Seq.map";
                animDataPath = "/tile_Out_Ani_Data.map";
                tileGroup = 1;
                break;
            case 7:
                tileParamsPath = "/tile_Out_Para.map";
                layer0Path = "/map_TongGuan_1_0.map";
                layer1Path = "/map_TongGuan_1_1.map";
                tileImagePath = "/tile_Out.png";
                animSequencePath = "/tile_Out_Ani_Seq.map";
                animDataPath = "/tile_Out_Ani_Data.map";
                tileGroup = 1;
                break;
            case 8:
                tileParamsPath = "/tile_Out_Para.map";
                layer0Path = "/map_TongGuan_2_0.map";
                layer1Path = "/map_TongGuan_2_1.map";
                tileImagePath = "/tile_Out.png";
                animSequencePath = "/tile_Out_Ani_Seq.map";
                animDataPath = "/tile_Out_Ani_Data.map";
                tileGroup = 1;
                break;
            case 9:
                tileParamsPath = "/tile_Out_Para.map";
                layer0Path = "/map_TongGuan_3_0.map";
                layer1Path = "/map_TongGuan_3_1.map";
                tileImagePath = "/tile_Out.png";
                animSequencePath = "/tile_Out_Ani_Seq.map";
                animDataPath = "/tile_Out_Ani_Data.map";
                tileGroup = 1;
                break;
            case 10:
                tileParamsPath = "/tile_Out_Para.map";
                layer0Path = "/map_XiLinShui_1_0.map";
                layer1Path = "/map_XiLinShui_1_1.map";
                tileImagePath = "/tile_Out.png";
                animSequencePath = "/tile_Out_Ani_Seq.map";
                animDataPath = "/tile_Out_Ani_Data.map";
                tileGroup = 1;
                break;
            case 11:
                tileParamsPath = "/tile_Out_Para.map";
                layer0Path = "/map_XiLinShui_2_0.map";
                layer1Path = "/map_XiLinShui_2_1.map";
                tileImagePath = "/tile_Out.png";
                animSequencePath = "/tile_Out_Ani_Seq.map";
                animDataPath = "/tile_Out_Ani_Data.map";
                tileGroup = 1;
                break;
            case 12:
                tileParamsPath = "/tile_Out_Para.map";
                layer0Path = "/map_XiLinShui_3_0.map";
                layer1Path = "/map_XiLinShui_3_1.map";
                tileImagePath = "/tile_Out.png";
                animSequencePath = "/tile_Out_Ani_Seq.map";
                animDataPath = "/tile_Out_Ani_Data.map";
                tileGroup = 1;
                break;
            case 13:
                tileParamsPath = "/tile_Cave_Para.map";
                layer0Path = "/map_DiDao_1_0.map";
                layer1Path = "/map_DiDao_1_1.map";
                tileImagePath = "/tile_Cave.png";
                animSequencePath = "/tile_Cave_Ani_Seq.map";
                animDataPath = "/tile_Cave_Ani_Data.map";
                tileGroup = 2;
                break;
            case 14:
                tileParamsPath = "/tile_Cave_Para.map";
                layer0Path = "/map_DiDao_2_0.map";
                layer1Path = "/map_DiDao_2_1.map";
                tileImagePath = "/tile_Cave.png";
                animSequencePath = "/tile_Cave_Ani_Seq.map";
                animDataPath = "/tile_Cave_Ani_Data.map";
                tileGroup = 2;
                break;
            case 15:
                tileParamsPath = "/tile_Cave_Para.map";
                layer0Path = "/map_DiDao_3_0.map";
                layer1Path = "/map_DiDao_3_1.map";
                tileImagePath = "/tile_Cave.png";
                animSequencePath = "/tile_Cave_Ani_Seq.map";
                animDataPath = "/tile_Cave_Ani_Data.map";
                tileGroup = 2;
                break;
            case 16:
                tileParamsPath = "/tile_Out_Para.map";
                layer0Path = "/map_DongLinShui_0.map";
                layer1Path = "/map_DongLinShui_1.map";
                tileImagePath = "/tile_Out.png";
                animSequencePath = "/tile_Out_Ani_Seq.map";
                animDataPath = "/tile_Out_Ani_Data.map";
                tileGroup = 1;
                break;
            case 17:
                tileParamsPath = "/tile_Out_Para.map";
                layer0Path = "/map_ShuLin_1_0.map";
                layer1Path = "/map_ShuLin_1_1.map";
                tileImagePath = "/tile_Out.png";
                animSequencePath = "/tile_Out_Ani_Seq.map";
                animDataPath = "/tile_Out_Ani_Data.map";
                tileGroup = 1;
                break;
            case 18:
                tileParamsPath = "/tile_Out_Para.map";
                layer0Path = "/map_ShuLin_2_0.map";
                layer1Path = "/map_ShuLin_2_1.map";
                tileImagePath = "/tile_Out.png";
                animSequencePath = "/tile_Out_Ani_Seq.map";
                animDataPath = "/tile_Out_Ani_Data.map";
                tileGroup = 1;
                break;
            case 19:
                tileParamsPath = "/tile_Room_Para.map";
                layer0Path = "/map_PengLaiGe_1_0.map";
                layer1Path = "/map_PengLaiGe_1_1.map";
                tileImagePath = "/tile_Room.png";
                animSequencePath = "/tile_Room_Ani_Seq.map";
                animDataPath = "/tile_Room_Ani_Data.map";
                tileGroup = 0;
                break;
            case 20:
                tileParamsPath = "/tile_Room_Para.map";
                layer0Path = "/map_PengLaiGe_2_0.map";
                layer1Path = "/map_PengLaiGe_2_1.map";
                tileImagePath = "/tile_Room.png";
                animSequencePath = "/tile_Room_Ani_Seq.map";
                animDataPath = "/tile_Room_Ani_Data.map";
                tileGroup = 0;
                break;
            case 21:
                tileParamsPath = "/tile_Room_Para.map";
                layer0Path = "/map_PengLaiGe_3_0.map";
                layer1Path = "/map_PengLaiGe_3_1.map";
                tileImagePath = "/tile_Room.png";
                animSequencePath = "/tile_Room_Ani_Seq.map";
                animDataPath = "/tile_Room_Ani_Data.map";
                tileGroup = 0;
                break;
            case 23:
                // Battle map 23 picks its backdrop from the map the player is actually in
                // (MainCanvas.tileMap.mapId), not from this instance's mapId. It loads only layer 0 and no
                // tile parameters, so tileParams stays null after clear() and drawObjects draws
                // nothing.
                switch (MainCanvas.tileMap.mapId) {
                    case 13:
                    case 14:
                    case 15:
                        layer0Path = "/map_Battle_Cave_0.map";
                        tileImagePath = "/tile_Battle_Cave.png";
                        break;
                    case 4:
                    case 5:
                    case 20:
                    case 21:
                        layer0Path = "/map_Battle_Wood_0.map";
                        tileImagePath = "/tile_Battle_Wood.png";
                        break;
                    case 3:
                    case 19:
                        layer0Path = "/map_Battle_Stone_0.map";
                        tileImagePath = "/tile_Battle_Stone.png";
                        break;
                    default:
                        layer0Path = "/map_Battle_Out_0.map";
                        tileImagePath = "/tile_Battle_Out.png";
                        break;
                }
                break;
        }

        tileImage = ImageLoader.loadImage(tileImagePath);
        LoadingScreen.advanceProgress();
        loadTileParams(tileParamsPath);
        LoadingScreen.advanceProgress();
        // Every loaded layer rewrites widthPx and heightPx, so the last layer read decides the map
        // size.
        loadMapLayer(layer0Path, 0);
        LoadingScreen.advanceProgress();
        loadMapLayer(layer1Path, 1);
        LoadingScreen.advanceProgress();
        loadMapLayer(layer2Path, 2);
        LoadingScreen.advanceProgress();
        loadAnimSequence(animSequencePath);
        loadAnimData(animDataPath);
        // View size and start camera come from the caller; cameraX/cameraY are the view centre,
        // not its top-left corner.
        this.viewWidth = screenWidth;
        this.viewHeight = screenHeight;
        this.cameraX = startX;
        this.cameraY = startY;
        this.cameraSpeed = scrollSpeed;
        LoadingScreen.advanceProgress();
        // Map 1 never draws NPCs and map 23 has no tile params, so neither creates the sprite set;
        // once created it stays in place until clear().
        if (mapId != 1 && mapId != 23 && npcTactic == null) {
            npcTactic = new Animation("/npc_Tactic.ani");
        }
        // The banner starts fully hidden above the screen, and slideNameBanner slides it down toward
        // nameBannerTarget = 1.
        nameBannerOffset = -Screen.bannerHeight;
        nameBannerTarget = 1;
    }

    /**
     * Reads a one-byte count, then that many frame tile ids, each shifted by 127, so a stored -127
     * becomes id 0 and 127 becomes 254. The count is not shifted, so it holds at most 127 entries;
     * a negative count makes the allocation throw, and the catch logs it.
     */
    private void loadAnimSequence(String resourcePath) {
        if (resourcePath != null) {
            InputStream inputStream = getClass().getResourceAsStream(resourcePath);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            try {
                byte dataLength = dataInputStream.readByte();
                animSequence = new int[dataLength];
                for (int i = 0; i < dataLength; ++i) {
                    animSequence[i] = dataInputStream.readByte() + 127;
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("ani_Seq load error: ").append(resourcePath).toString());
            } finally {
                try {
                    dataInputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Reads a row count and a column count, then the rows, each shifted by 127, into rows two
     * columns wider than the file's count. updateAnimation needs indexes 7 and 8, which exist only
     * when the file's column count is 7 or more; columns not read from the file start at 0.
     */
    private void loadAnimData(String resourcePath) {
        if (resourcePath != null) {
            InputStream inputStream = getClass().getResourceAsStream(resourcePath);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            try {
                byte dataRows = dataInputStream.readByte();
                byte dataLength = dataInputStream.readByte();
                animData = new int[dataRows][dataLength + 2];
                for (int mapRow = 0; mapRow < dataRows; ++mapRow) {
                    for (int mapCol = 0; mapCol < dataLength; ++mapCol) {
                        animData[mapRow][mapCol] = dataInputStream.readByte() + 127;
                    }
                    // Starts each animation on its first frame from column 5, so the first draw
                    // already has a valid index into animSequence.
                    animData[mapRow][8] = animData[mapRow][5];
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("ani_Data load error: ").append(resourcePath).toString());
            } finally {
                try {
                    dataInputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The first byte plus 127 gives the number of tile ids, so a stored -127 yields 0 rows and 127
     * yields 254, with two params for each id. Values are shifted by 127 and narrowed back to
     * byte, so shifted results above 127 wrap to negatives; 200 becomes -56. Lookups index this
     * array directly by tile id, so the row count must exceed every id used by the layers and by
     * animSequence.
     */
    private void loadTileParams(String resourcePath) {
        if (resourcePath != null) {
            InputStream inputStream = getClass().getResourceAsStream(resourcePath);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            try {
                byte dataLength = dataInputStream.readByte();
                int totalTiles = dataLength + 127;
                int paramCount = 2;
                tileParams = new byte[totalTiles][paramCount];
                for (int mapRow = 0; mapRow < totalTiles; ++mapRow) {
                    for (int mapCol = 0; mapCol < paramCount; ++mapCol) {
                        tileParams[mapRow][mapCol] = (byte)(dataInputStream.readByte() + 127);
                    }
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("tile_Para load error: ").append(resourcePath).toString());
            } finally {
                try {
                    dataInputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Reads the row count, then the column count, as signed bytes, then rows * cols tile ids
     * shifted by 127; a 20-row by 30-column file gives widthPx 480 and heightPx 320.
     */
    private void loadMapLayer(String resourcePath, int layerIndex) {
        if (resourcePath != null) {
            InputStream inputStream = getClass().getResourceAsStream(resourcePath);
            DataInputStream dataInputStream = new DataInputStream(inputStream);

            try {
                byte mapRows = dataInputStream.readByte();
                byte mapCols = dataInputStream.readByte();
                // The size is set before the tiles are read, so a read that fails later leaves the
                // new size paired with the previous layer array.
                widthPx = mapCols * 16;
                heightPx = mapRows * 16;
                int[][] layerData = new int[mapRows][mapCols];

                for (int row = 0; row < mapRows; ++row) {
                    for (int col = 0; col < mapCols; ++col) {
                        layerData[row][col] = dataInputStream.readByte() + 127;
                    }
                }

                // A layerIndex outside 0 to 2 still consumes the file but stores nothing.
                switch (layerIndex) {
                    case 0:
                        mapLayer0 = layerData;
                        layerData = null;
                        break;
                    case 1:
                        mapLayer1 = layerData;
                        layerData = null;
                        break;
                    case 2:
                        mapLayer2 = layerData;
                        layerData = null;
                        break;
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("mapArray load error: ").append(resourcePath).toString());
            } finally {
                try {
                    dataInputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Drops the layers, tile params, image and NPC sprite set and zeroes the size and camera
     * state; animData, animSequence, mapId, tileGroup, scrollDirection and the banner fields are
     * left as they are.
     */
    public void clear() {
        mapLayer0 = null;
        mapLayer1 = null;
        mapLayer2 = null;
        tileParams = null;
        tileImage = null;
        widthPx = 0;
        heightPx = 0;
        viewWidth = 0;
        viewHeight = 0;
        cameraX = 0;
        cameraY = 0;
        cameraSpeed = 0;
        targetX = 0;
        targetY = 0;
        cameraTracking = false;
        npcTactic = null;
    }

    /**
     * Draws the ground layer one tile at a time: it clips to the tile's 16x16 screen square and
     * places the whole sheet so that only the chosen cell shows through, and offsetX/offsetY shift
     * the whole layer. tilesDrawn is reset here and counted only on the last path, and
     * updateCameraLock reads it.
     */
    public void drawLayer(Graphics graphics, int offsetX, int offsetY) {
        MainCanvas.tilesDrawn = 0;
        for (int row = 0; row < heightPx / 16; ++row) {
            for (int col = 0; col < widthPx / 16; ++col) {
                // Culling keeps one extra tile above and to the left: with cameraY 160 and
                // viewHeight 320, values of row * 16 from -16 to 320 pass, so rows 0 to 20 are
                // drawn.
                if (row * 16 < cameraY - viewHeight / 2 - 16 || row * 16 > cameraY + viewHeight / 2 ||
                        col * 16 < cameraX - viewWidth / 2 - 16 || col * 16 > cameraX + viewWidth / 2) continue;
                // Empty ground tiles are never drawn, so whatever was painted beneath them stays
                // visible.
                if (mapLayer0[row][col] == 0) continue;
                // The world map, or a build without the backdrop mode, always draws every visible
                // tile directly. Animated ids are handled only on this path.
                if (!Screen.useBackdrop || mapId == 1) {
                    // ids above 220 are animated tiles; 255 - id selects the animData row
                    if (mapLayer0[row][col] > 220) {
                        graphics.setClip(col * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - cameraY + viewHeight / 2 + offsetY, 16, 16);
                        // The frame tile id is animSequence[animData[255 - id][8]]; that id then
                        // picks the sheet cell the same way a static tile does.
                        graphics.drawImage(tileImage, col * 16 - (animSequence[animData[255 - mapLayer0[row][col]][8]] - 1) % 10 * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - (animSequence[animData[255 - mapLayer0[row][col]][8]] - 1) / 10 * 16 - cameraY + viewHeight / 2 + offsetY, 0);
                        continue;
                    }
                    graphics.setClip(col * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - cameraY + viewHeight / 2 + offsetY, 16, 16);
                    // The sheet is shifted so that cell ((id - 1) % 10, (id - 1) / 10) falls
                    // inside the clip: id 12 moves the sheet 16 pixels left and 16 up from the
                    // tile's screen position.
                    graphics.drawImage(tileImage, col * 16 - (mapLayer0[row][col] - 1) % 10 * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - (mapLayer0[row][col] - 1) / 10 * 16 - cameraY + viewHeight / 2 + offsetY, 0);
                    continue;
                }
                // Drawing into MainCanvas.drawGraphics paints every visible non-empty tile as a
                // static cell and leaves tilesDrawn unchanged.
                if (graphics == MainCanvas.drawGraphics) {
                    graphics.setClip(col * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - cameraY + viewHeight / 2 + offsetY, 16, 16);
                    graphics.drawImage(tileImage, col * 16 - (mapLayer0[row][col] - 1) % 10 * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - (mapLayer0[row][col] - 1) / 10 * 16 - cameraY + viewHeight / 2 + offsetY, 0);
                    continue;
                }
                // On other targets, tiles that fall fully inside the rectangle centred on the
                // locked point (lockX, lockY) are skipped. That rectangle's size is
                // lockWidth by lockHeight. Only tiles outside it are drawn and counted.
                if (row * 16 > MainCanvas.lockY - MainCanvas.lockHeight / 2 && row * 16 < MainCanvas.lockY + MainCanvas.lockHeight / 2 - 16 && col * 16 > MainCanvas.lockX - MainCanvas.lockWidth / 2 && col * 16 < MainCanvas.lockX + MainCanvas.lockWidth / 2 - 16) continue;
                graphics.setClip(col * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - cameraY + viewHeight / 2 + offsetY, 16, 16);
                graphics.drawImage(tileImage, col * 16 - (mapLayer0[row][col] - 1) % 10 * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - (mapLayer0[row][col] - 1) / 10 * 16 - cameraY + viewHeight / 2 + offsetY, 0);
                // updateCameraLock compares this count with 150.
                ++MainCanvas.tilesDrawn;
            }
        }
    }

    /**
     * Walks rows from top to bottom: each row draws its visible layer-1 tiles, then the NPCs whose
     * tileY is that row, then the player if standing on it, so sprites on lower rows cover those
     * above. It ends with drawOverhang, which paints tall objects near the player over him again.
     */
    public void drawObjects(Graphics graphics, int offsetX, int offsetY) {
        for (int row = 0; row < heightPx / 16; ++row) {
            for (int col = 0; col < widthPx / 16; ++col) {
                if (row * 16 < cameraY - viewHeight / 2 - 16 || row * 16 > cameraY + viewHeight / 2 ||
                        col * 16 < cameraX - viewWidth / 2 - 16 || col * 16 > cameraX + viewWidth / 2) continue;
                if (tileParams == null) continue;
                if (mapLayer1[row][col] <= 0) continue;
                if (mapLayer1[row][col] > 220) {
                    graphics.setClip(col * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - cameraY + viewHeight / 2 + offsetY, 16, 16);
                    graphics.drawImage(tileImage, col * 16 - (animSequence[animData[255 - mapLayer1[row][col]][8]] - 1) % 10 * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - (animSequence[animData[255 - mapLayer1[row][col]][8]] - 1) / 10 * 16 - cameraY + viewHeight / 2 + offsetY, 0);
                    continue;
                }
                graphics.setClip(col * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - cameraY + viewHeight / 2 + offsetY, 16, 16);
                graphics.drawImage(tileImage, col * 16 - (mapLayer1[row][col] - 1) % 10 * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - (mapLayer1[row][col] - 1) / 10 * 16 - cameraY + viewHeight / 2 + offsetY, 0);
            }
            // On the world map this continue skips both the NPC scan and the player draw for every
            // row.
            if (mapId == 1) continue;
            // A linear scan of every spawn for each row; only entries for this map whose tileY
            // equals the row are passed to drawNpc.
            for (int npcIndex = 0; npcIndex < npcSpawns.length; ++npcIndex) {
                if (npcSpawns[npcIndex][0] != mapId) continue;
                if (npcSpawns[npcIndex][3] != row) continue;
                drawNpc(graphics, npcIndex);
            }
            // The player is drawn after that row's tiles and NPCs, and only when tile params are
            // loaded.
            if (Player2.tileY != row) continue;
            if (tileParams == null) continue;
            Player2.draw(graphics);
        }
        // Fixed window of two columns on each side of the player and four rows above him.
        drawOverhang(graphics, offsetX, offsetY, 2, 4);
    }

    /**
     * Redraws object tiles in a window around the player so that they cover him, using tileParams
     * column 0 as the rule. With value 2 the test row + 2 - 1 > tileY holds only when row equals
     * tileY, so only the player's own row is redrawn. With value 3 rows tileY - 3 through tileY
     * are redrawn, so the top row of a four-row window is skipped. Tiles with any other value are
     * not redrawn.
     */
    private void drawOverhang(Graphics graphics, int offsetX, int offsetY, int colsAside, int rowsAbove) {
        // Clamps the window to the map: a player at tileX 1, tileY 2 gives colStart 0 and rowStart
        // 0, and colEnd stops at the last column. Rows below the player are never included.
        int rowStart = Player2.tileY - rowsAbove < 0 ? 0 : Player2.tileY - rowsAbove;
        int colStart = Player2.tileX - colsAside < 0 ? 0 : Player2.tileX - colsAside;
        int colEnd = Player2.tileX + colsAside > widthPx / 16 - 1 ? widthPx / 16 - 1 : Player2.tileX + colsAside;
        for (int row = rowStart; row <= Player2.tileY; ++row) {
            for (int col = colStart; col <= colEnd; ++col) {
                if (row * 16 < cameraY - viewHeight / 2 - 16 || row * 16 > cameraY + viewHeight / 2 || col * 16 < cameraX - viewWidth / 2 - 16 || col * 16 > cameraX + viewWidth / 2) continue;
                if (tileParams == null) continue;
                if (mapLayer1[row][col] <= 0) continue;
                if (mapLayer1[row][col] > 220) {
                    // Animated tiles take column 0 from the current frame's tile id, so their
                    // overhang rule can change as the animation plays.
                    switch (tileParams[animSequence[animData[255 - mapLayer1[row][col]][8]]][0]) {
                        case 2:
                            if (row + tileParams[animSequence[animData[255 - mapLayer1[row][col]][8]]][0] - 1 > Player2.tileY) {
                                if (tileParams[animSequence[animData[255 - mapLayer1[row][col]][8]]][0] <= 1) continue;
                                graphics.setClip(col * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - cameraY + viewHeight / 2 + offsetY, 16, 16);
                                graphics.drawImage(tileImage, col * 16 - (animSequence[animData[255 - mapLayer1[row][col]][8]] - 1) % 10 * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - (animSequence[animData[255 - mapLayer1[row][col]][8]] - 1) / 10 * 16 - cameraY + viewHeight / 2 + offsetY, 0);
                                continue;
                            }
                            continue;
                        case 3:
                            if (row + tileParams[animSequence[animData[255 - mapLayer1[row][col]][8]]][0] < Player2.tileY) continue;
                            if (tileParams[animSequence[animData[255 - mapLayer1[row][col]][8]]][0] <= 1) continue;
                            graphics.setClip(col * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - cameraY + viewHeight / 2 + offsetY, 16, 16);
                            graphics.drawImage(tileImage, col * 16 - (animSequence[animData[255 - mapLayer1[row][col]][8]] - 1) % 10 * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - (animSequence[animData[255 - mapLayer1[row][col]][8]] - 1) / 10 * 16 - cameraY + viewHeight / 2 + offsetY, 0);
                            continue;
                    }
                    continue;
                }
                switch (tileParams[mapLayer1[row][col]][0]) {
                    case 2:
                        if (row + tileParams[mapLayer1[row][col]][0] - 1 > Player2.tileY) {
                            if (tileParams[mapLayer1[row][col]][0] <= 1) continue;
                            graphics.setClip(col * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - cameraY + viewHeight / 2 + offsetY, 16, 16);
                            graphics.drawImage(tileImage, col * 16 - (mapLayer1[row][col] - 1) % 10 * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - (mapLayer1[row][col] - 1) / 10 * 16 - cameraY + viewHeight / 2 + offsetY, 0);
                            continue;
                        }
                        continue;
                    case 3: {
                        if (row + tileParams[mapLayer1[row][col]][0] < Player2.tileY || tileParams[mapLayer1[row][col]][0] <= 1) continue;
                        graphics.setClip(col * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - cameraY + viewHeight / 2 + offsetY, 16, 16);
                        graphics.drawImage(tileImage, col * 16 - (mapLayer1[row][col] - 1) % 10 * 16 - cameraX + viewWidth / 2 + offsetX, row * 16 - (mapLayer1[row][col] - 1) / 10 * 16 - cameraY + viewHeight / 2 + offsetY, 0);
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Skips hidden entries (column 5 other than 1), entries outside the view plus a 32 px margin,
     * and sprites 5 and 10 once storyProgress reaches 4 and 12. isWalkable frees those same two
     * sprites at the same thresholds, so drawing and collision stay in step.
     */
    private void drawNpc(Graphics graphics, int spawnIndex) {
        boolean shouldDraw = true;
        if (npcSpawns[spawnIndex][5] != 1) {
            return;
        }
        // The test uses the tile centre, tile * 16 + 8, for both axes.
        if (npcSpawns[spawnIndex][3] * 16 + 8 < cameraY - viewHeight / 2 - 32 || npcSpawns[spawnIndex][3] * 16 + 8 > cameraY + viewHeight / 2 + 32 || npcSpawns[spawnIndex][2] * 16 + 8 < cameraX - viewWidth / 2 - 32 || npcSpawns[spawnIndex][2] * 16 + 8 > cameraX + viewWidth / 2 + 32) {
            return;
        }
        switch (npcSpawns[spawnIndex][1]) {
            case 5:
                if (MainCanvas.storyProgress >= 4) {
                    shouldDraw = false;
                }
                break;
            case 10:
                if (MainCanvas.storyProgress >= 12) {
                    shouldDraw = false;
                }
                break;
        }
        if (!shouldDraw) {
            return;
        }
        if (npcTactic == null) {
            npcTactic = new Animation("/npc_Tactic.ani");
        }
        // The origin uses MainCanvas.tileMap's camera and the full Screen size rather than this
        // instance's view fields, and column 1 picks the sequence drawn. Tile (24, 19) with camera
        // (200, 160) on a 240 by 320 screen gives origin (312, 312).
        npcTactic.setOrigin(npcSpawns[spawnIndex][2] * 16 + 8 - MainCanvas.tileMap.cameraX + Screen.screenWidth / 2, npcSpawns[spawnIndex][3] * 16 + 8 - MainCanvas.tileMap.cameraY + Screen.screenHeight / 2);
        npcTactic.drawSequence(graphics, null, npcSpawns[spawnIndex][1]);
    }

    /**
     * Looks up the text under key map.name_ plus mapId, such as map.name_6, and draws it at
     * nameBannerOffset; nothing is drawn once the banner is at -Screen.bannerHeight or higher.
     */
    public void drawMapName(Graphics graphics) {
        if (nameBannerOffset > -Screen.bannerHeight) {
            MainCanvas.drawWrappedText(graphics, MainCanvas.textBundle.lookup(new StringBuffer().append("map.name_").append(mapId).toString()), 10, 0, 2, nameBannerOffset, 1, 0, -Screen.bannerHeight, Screen.screenWidth, Screen.screenHeight, 0, true, 0xffffff);
        }
    }

    /**
     * Starts a camera move that update() advances each tick, with moveCameraLinear in scene 5 and
     * moveCameraEased otherwise; centerCamera, which runs later in the same update, can override
     * it.
     */
    public void setCameraTarget(int targetX, int targetY) {
        cameraTracking = true;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    /**
     * Takes pixel coordinates. Off-map pixels and empty ground are blocked. A tile holding an NPC
     * is blocked, except sprites 5 and 10 once they are hidden by storyProgress; that case returns
     * true at once, without the tile checks below. Otherwise the tile is blocked if either layer's
     * tile, or its animation frame, has tileParams column 1 of 1 or more.
     */
    public boolean isWalkable(int pixelX, int pixelY) {
        int tileX;
        int tileY;
        int npcIndex;
        // Checked first so that the array lookups below never index outside the map.
        if (pixelX < 0 || pixelX >= widthPx || pixelY < 0 || pixelY >= heightPx) {
            return false;
        }
        tileX = pixelX / 16;
        tileY = pixelY / 16;
        // Empty ground (id 0), or a negative id, blocks.
        if (mapLayer0[tileY][tileX] <= 0) {
            return false;
        }
        // An NPC standing on the tile decides the result by itself, and the first matching spawn
        // wins.
        for (npcIndex = 0; npcIndex < npcSpawns.length; ++npcIndex) {
            if (npcSpawns[npcIndex][0] != mapId) {
                continue;
            }
            if (tileY != npcSpawns[npcIndex][3]) {
                continue;
            }
            if (tileX == npcSpawns[npcIndex][2]) {
                switch (npcSpawns[npcIndex][1]) {
                    case 5:
                        if (MainCanvas.storyProgress >= 4) {
                            return true;
                        }
                        return false;
                    case 10:
                        if (MainCanvas.storyProgress >= 12) {
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
        }
        if (mapLayer0[tileY][tileX] > 0) {
            if (mapLayer0[tileY][tileX] <= 220) {
                if (tileParams[mapLayer0[tileY][tileX]][1] >= 1) {
                    return false;
                }
            } else {
                // Animated tiles are tested through animData column 4 rather than the current
                // frame in column 8, so the block flag comes from one fixed entry of animSequence.
                if (tileParams[animSequence[animData[255 - mapLayer0[tileY][tileX]][4]]][1] >= 1) {
                    return false;
                }
            }
        }
        // The object layer can block a tile even where the ground is walkable.
        if (mapLayer1[tileY][tileX] > 0) {
            if (mapLayer1[tileY][tileX] <= 220) {
                if (tileParams[mapLayer1[tileY][tileX]][1] >= 1) {
                    return false;
                }
            } else {
                if (tileParams[animSequence[animData[255 - mapLayer1[tileY][tileX]][4]]][1] >= 1) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Order matters: scrolling and camera moves run first, then centerCamera may snap the camera
     * back onto the player, then exits are checked against the player's tile, and tile animation
     * advances last, ready for the next draw.
     */
    public void update() {
        slideNameBanner();
        scrollCamera();
        // Scene 5 moves the camera in fixed steps; every other scene eases it.
        switch (MainCanvas.scene) {
            case 5:
                moveCameraLinear();
                break;
            default:
                moveCameraEased();
                break;
        }
        tryEncounter();
        // Centres on the player only when no talk is active outside scenes 5 and 8, or in scene 8
        // while EventScene.phase is 0.
        if (MessagePager.talkId == 0 && MainCanvas.scene != 5 && MainCanvas.scene != 8 || MainCanvas.scene == 8 && EventScene.phase == 0) {
            centerCamera();
        }
        checkTriggers();
        updateCameraLock();
        updateAnimation();
    }

    /**
     * Each row counts ticks in column 7 up to the delay in column 1, then resets the counter and
     * moves the frame in column 8 on; the frame wraps to column 5 when it reaches column 6 or
     * drops to 0. With delay 2, start 3 and end 6, frames run 3, 4, 5, 3, and each is held for
     * three ticks.
     */
    private void updateAnimation() {
        if (animData != null) {
            for (int index = 0; index < animData.length; ++index) {
                if (animData[index][7] < animData[index][1]) {
                    ++animData[index][7];
                } else {
                    animData[index][7] = 0;
                    ++animData[index][8];
                }
                if (animData[index][8] <= 0 || animData[index][8] >= animData[index][6]) {
                    animData[index][8] = animData[index][5];
                }
            }
        }
    }

    /**
     * Applies only in the backdrop mode: once drawLayer has painted 150 or more tiles outside the
     * locked rectangle, the lock point moves to the current camera centre, so the next drawLayer
     * pass measures its skipped rectangle from there. This method never sets MainCanvas.locked
     * back to false.
     */
    private void updateCameraLock() {
        if (Screen.useBackdrop) {
            if (MainCanvas.tilesDrawn >= 150) {
                MainCanvas.locked = true;
                MainCanvas.lockX = MainCanvas.tileMap.cameraX;
                MainCanvas.lockY = MainCanvas.tileMap.cameraY;
            }
        }
    }

    /**
     * Moves the banner by a sixth of the remaining gap each tick, at least 1 pixel, so it slows
     * down and lands exactly on the target. For a banner height of 30 the first steps from -30
     * toward 1 are 5, 4, 3 and 3.
     */
    private void slideNameBanner() {
        if (nameBannerOffset < nameBannerTarget) {
            int nameBannerAdvance = (nameBannerTarget - nameBannerOffset) / 6;
            if (nameBannerAdvance < 1) {
                nameBannerAdvance = 1;
            }
            nameBannerOffset += nameBannerAdvance;
        }
        if (nameBannerOffset > nameBannerTarget) {
            int nameBannerRetreat = (nameBannerOffset - nameBannerTarget) / 6;
            if (nameBannerRetreat < 1) {
                nameBannerRetreat = 1;
            }
            nameBannerOffset -= nameBannerRetreat;
        }
    }

    /**
     * An encounter needs move mode 1 to 4, the player more than 80 pixels (by
     * MainCanvas.approxDistance) from where the last encounter started, and a roll from
     * randomInt(0, 99) below helpText's balance.battleRate. The start point is then reset to the
     * player's position, so the next battle needs another 80 pixels of travel.
     */
    private void tryEncounter() {
        // A -1 in column 0 of the map's tileRules row turns encounters off for that map.
        if (tileRules[mapId][0] == -1) {
            return;
        }
        switch (Player2.moveMode) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (MainCanvas.approxDistance(FieldScene.encounterPos[0], FieldScene.encounterPos[1], Player2.pixelX, Player2.pixelY) > 80) {
                    if (MainCanvas.randomInt(0, 99) < MainCanvas.helpText.lookupInt("balance.battleRate")) {
                        FieldScene.encounterPos[0] = Player2.pixelX;
                        FieldScene.encounterPos[1] = Player2.pixelY;
                        LoadingScreen.openMenu(9, mapId, 6, 0);
                    }
                }
                break;
        }
    }

    /**
     * Each branch writes its own value to MainCanvas.retryCount, so the value left after the call
     * shows which path ran.
     */
    private void checkTriggers() {
        MainCanvas.retryCount = 1;
        switch (mapId) {
            case 1:
                MainCanvas.retryCount = 2;
                // The first portal matching the player's tile wins, and the method returns at
                // once.
                for (int portalIndex = 0; portalIndex < portals.length; ++portalIndex) {
                    switch (portals[portalIndex][2]) {
                        // The portal to map 13 works only once storyProgress reaches 10. Below that,
                        // stepping on it does nothing.
                        case 13:
                            if (MainCanvas.storyProgress >= 10) {
                                if (Player2.tileX == portals[portalIndex][0]) {
                                    if (Player2.tileY == portals[portalIndex][1]) {
                                        MainCanvas.retryCount = 1008;
                                        LoadingScreen.openMenu(MainCanvas.scene, mapId, 9, portals[portalIndex][2]);
                                        return;
                                    }
                                }
                            }
                            break;
                        default:
                            // Written for every portal checked that does not lead to map 13, so on
                            // the world map a tick with no match ends with 3.
                            MainCanvas.retryCount = 3;
                            if (Player2.tileX == portals[portalIndex][0]) {
                                if (Player2.tileY == portals[portalIndex][1]) {
                                    MainCanvas.retryCount = 1007;
                                    LoadingScreen.openMenu(MainCanvas.scene, mapId, 9, portals[portalIndex][2]);
                                    return;
                                }
                            }
                            break;
                    }
                }
                break;

            default:
                MainCanvas.retryCount = 1;
                // Only the object layer under the player is matched against the four exit ids of
                // the current tile group. The rule looked up is for MainCanvas.tileMap.mapId. A rule of 0
                // means no exit, 1 returns to the world map, and any other value is the target map
                // id, passed with its column number.
                if (mapLayer1[Player2.tileY][Player2.tileX] == tileTypes[tileGroup][0]) {
                    // Exit type k, from 0 to 3, reads tileRules column k + 5, here column 5. When
                    // MainCanvas.tileMap is map 3 this gives 4, so startLoad is asked for map 4
                    // and passed column 5.
                    switch (tileRules[MainCanvas.tileMap.mapId][5]) {
                        case 0:
                            break;
                        case 1:
                            MainCanvas.retryCount = 1006;
                            LoadingScreen.openMenu(9, mapId, 8, 1);
                            break;
                        default:
                            MainCanvas.retryCount = 101;
                            LoadingScreen.startLoad(9, mapId, 9, tileRules[MainCanvas.tileMap.mapId][5], 5);
                            break;
                    }
                } else if (mapLayer1[Player2.tileY][Player2.tileX] == tileTypes[tileGroup][1]) {
                    switch (tileRules[MainCanvas.tileMap.mapId][6]) {
                        case 0:
                            break;
                        case 1:
                            MainCanvas.retryCount = 1005;
                            LoadingScreen.openMenu(9, mapId, 8, 1);
                            break;
                        default:
                            MainCanvas.retryCount = 201;
                            LoadingScreen.startLoad(9, mapId, 9, tileRules[MainCanvas.tileMap.mapId][6], 6);
                            break;
                    }
                } else if (mapLayer1[Player2.tileY][Player2.tileX] == tileTypes[tileGroup][2]) {
                    switch (tileRules[MainCanvas.tileMap.mapId][7]) {
                        case 0:
                            break;
                        case 1:
                            MainCanvas.retryCount = 1004;
                            LoadingScreen.openMenu(9, mapId, 8, 1);
                            break;
                        default:
                            MainCanvas.retryCount = 301;
                            LoadingScreen.startLoad(9, mapId, 9, tileRules[MainCanvas.tileMap.mapId][7], 7);
                            break;
                    }
                } else if (mapLayer1[Player2.tileY][Player2.tileX] == tileTypes[tileGroup][3]) {
                    switch (tileRules[MainCanvas.tileMap.mapId][8]) {
                        case 0:
                            break;
                        case 1:
                            LoadingScreen.openMenu(9, mapId, 8, 1);
                            MainCanvas.retryCount = 1001;
                            break;
                        default:
                            // On map 7 this exit opens only from storyProgress 8 upward; below that,
                            // nothing happens.
                            if (mapId == 7) {
                                if (MainCanvas.storyProgress >= 8) {
                                    LoadingScreen.startLoad(9, mapId, 9, tileRules[MainCanvas.tileMap.mapId][8], 8);
                                    MainCanvas.retryCount = 100200;
                                    break;
                                }
                            } else {
                                MainCanvas.retryCount = 1003;
                                LoadingScreen.startLoad(9, mapId, 9, tileRules[MainCanvas.tileMap.mapId][8], 8);
                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Follows the player but clamps the camera so the view stays inside the map: with viewWidth
     * 240 and widthPx 640, player x 50 gives cameraX 120, x 600 gives 520, and x 300 gives 300.
     */
    public void centerCamera() {
        if (Player2.pixelX < viewWidth / 2) {
            cameraX = viewWidth / 2;
        } else if (Player2.pixelX > widthPx - viewWidth / 2) {
            cameraX = widthPx - viewWidth / 2;
        } else {
            cameraX = Player2.pixelX;
        }
        if (Player2.pixelY < viewHeight / 2) {
            cameraY = viewHeight / 2;
        } else if (Player2.pixelY > heightPx - viewHeight / 2) {
            cameraY = heightPx - viewHeight / 2;
        } else {
            cameraY = Player2.pixelY;
        }
    }

    /**
     * Steps cameraSpeed pixels per axis each tick and stops tracking once both axes are less than
     * 4 pixels from the target, without snapping to it exactly. A gap of 9 at speed 2 shrinks to
     * 7, 5 and 3, and tracking ends at 3.
     */
    private void moveCameraLinear() {
        if (cameraTracking) {
            if (cameraX < targetX) {
                cameraX += cameraSpeed;
            }
            if (cameraX > targetX) {
                cameraX -= cameraSpeed;
            }
            if (cameraY < targetY) {
                cameraY += cameraSpeed;
            }
            if (cameraY > targetY) {
                cameraY -= cameraSpeed;
            }
            if (cameraY > targetY - 4 && cameraY < targetY + 4) {
                if (cameraX > targetX - 4) {
                    if (cameraX < targetX + 4) {
                        cameraTracking = false;
                    }
                }
            }
        }
    }

    /**
     * Halves the remaining gap each tick, at least 1 pixel, so the camera never overshoots, and
     * ends only when both axes match exactly: a gap of 10 goes 5, 3, 2, 1, 0 over five ticks.
     */
    private void moveCameraEased() {
        if (cameraTracking) {
            int targetXDistance;
            if (cameraX < targetX) {
                targetXDistance = (targetX - cameraX) / 2;
                if (targetXDistance < 1) {
                    targetXDistance = 1;
                }
                cameraX += targetXDistance;
            }
            if (cameraX > targetX) {
                targetXDistance = (cameraX - targetX) / 2;
                if (targetXDistance < 1) {
                    targetXDistance = 1;
                }
                cameraX -= targetXDistance;
            }
            int targetYDistance;
            if (cameraY < targetY) {
                targetYDistance = (targetY - cameraY) / 2;
                if (targetYDistance < 1) {
                    targetYDistance = 1;
                }
                cameraY += targetYDistance;
            }
            if (cameraY > targetY) {
                targetYDistance = (cameraY - targetY) / 2;
                if (targetYDistance < 1) {
                    targetYDistance = 1;
                }
                cameraY -= targetYDistance;
            }
            if (cameraX == targetX) {
                if (cameraY == targetY) {
                    cameraTracking = false;
                }
            }
        }
    }

    /**
     * Moves one step in scrollDirection each tick, and stops once another step would bring the
     * view edge within cameraSpeed of the map edge. With viewHeight 320 and speed 4, scrolling up
     * continues only while cameraY is above 164.
     */
    private void scrollCamera() {
        switch (scrollDirection) {
            case 1:
                if (cameraY > cameraSpeed + viewHeight / 2) {
                    cameraY -= cameraSpeed;
                }
                break;
            case 2:
                if (cameraX > cameraSpeed + viewWidth / 2) {
                    cameraX -= cameraSpeed;
                }
                break;
            case 3:
                if (cameraY < heightPx - viewHeight / 2 - cameraSpeed) {
                    cameraY += cameraSpeed;
                }
                break;
            case 4:
                if (cameraX < widthPx - viewWidth / 2 - cameraSpeed) {
                    cameraX += cameraSpeed;
                }
                break;
        }
    }
}
