import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scene 9, the field (maps 2-21): the hero walks tile by tile with collision, talks to the NPC he
 * faces (MessagePager), and leaves by TileMap's exits and encounters or the status screen.
 */
public class FieldScene {
    public static int[] encounterPos = new int[2];
    public static MusicPlayer music;
    // 1 up, 2 left, 3 down, 4 right (Player2.moveMode's convention), kept while he stands
    private static int facing = 3;
    // talk id by NPC sprite (TileMap.npcSpawns column 1): healers -1/-4/-7, smiths -5/-6,
    // bosses -8/-9/-10; the gate guard of map 7 says talk 8, or story talk 7 once the story
    // has reached him (storyProgress 6)
    private static final int[] npcTalks = {-1, -2, -3, 0, 8, -8, -4, -5, -6, -7, -9, -10};

    public static void init(int toMap, int fromScene, int fromMap, int exitColumn) {
        // This must be read before loadMap replaces mapId.
        boolean sameMap = toMap == MainCanvas.tileMap.mapId;
        if (SlotScene.bgm != null) {
            SlotScene.bgm.close();
            SlotScene.bgm = null;
        }
        MainCanvas.tileMap.loadMap(toMap, Screen.screenWidth, Screen.screenHeight, 0, 0, 0);
        // a saved game, the prologue, a won battle, the status and gem screens keep his place
        Player2.pixelX = Player2.pixelX / 16 * 16 + 8;
        Player2.pixelY = Player2.pixelY / 16 * 16 + 8;
        switch (fromScene) {
        case 6:
            // a lost battle sends him to a town, in front of its healer
            for (int i = 0; i < TileMap.npcSpawns.length && !sameMap; ++i) {
                // Column 1 must be below 12, the length of npcTalks.
                int talk = npcTalks[TileMap.npcSpawns[i][1]];
                if (TileMap.npcSpawns[i][0] == toMap && (talk == -1 || talk == -4 || talk == -7)) {
                    Player2.pixelX = TileMap.npcSpawns[i][2] * 16 + 8;
                    // One tile below the healer: row 5 gives 5 * 16 + 24 = 104, the centre of row
                    // 6.
                    Player2.pixelY = TileMap.npcSpawns[i][3] * 16 + 24;
                }
            }
            break;
        case 8:
        case 9:
            // beside the exit that leads back where he came from: the world map (rule 1) or the
            // map left, preferring the column paired with the one he took (5-6, 7-8)
            int want = fromScene == 8 ? 1 : fromMap;
            int column = 0;
            // Counting down from 8 means the lowest matching column wins.
            for (int c = 8; c >= 5; --c) {
                if (TileMap.tileRules[toMap][c] == want) {
                    column = c;
                }
            }
            // Pairs are 5 with 6 and 7 with 8: column 5 gives 6, and 6 gives 5. From scene 9,
            // exitColumn must be 5 to 8, or the index below leaves the row.
            int pair = exitColumn % 2 == 1 ? exitColumn + 1 : exitColumn - 1;
            if (fromScene == 9 && TileMap.tileRules[toMap][pair] == want) {
                column = pair;
            }
            if (column != 0) {
                // Column c stands for tile id base + c - 5: column 7 on an Out map is 123 + 2 =
                // 125.
                placeBeside(exitBase(toMap) + column - 5, toMap);
            }
        }
        Player2.tileX = Player2.pixelX / 16;
        Player2.tileY = Player2.pixelY / 16;
        Player2.moveMode = 0;
        EventScene.stepX = 0;
        EventScene.stepY = 0;
        MainCanvas.tileMap.centerCamera();
        // after a won battle the encounter spot stays, so the next battle needs a walk first
        if (fromScene != 6 || !sameMap) {
            encounterPos[0] = Player2.pixelX;
            encounterPos[1] = Player2.pixelY;
        }
        int weather = 0;
        switch (toMap) {
        case 7: case 8: case 9:
            weather = 2;
            break;
        case 13: case 14: case 15:
            weather = 3;
            break;
        case 17: case 18:
            weather = 1;
        }
        // leaves and rain fall from the top, flames rise from the bottom
        WeatherEffect.configure(weather, 24, true, false, weather == 3 ? -20 : 0, weather == 3 ? Screen.screenHeight - 10 : -10, Screen.screenWidth + 60, 10, 0, 0, Screen.screenWidth, Screen.screenHeight);
        // story talks on arrival (story.txt talk.2, .3, .5, .6, .7)
        if (fromScene == 6 && sameMap && (toMap == 5 && MainCanvas.storyProgress == 4 || toMap == 15 && MainCanvas.storyProgress == 12)) {
            MessagePager.start(toMap == 5 ? 3 : 11);
        } else if (toMap == 6 && MainCanvas.storyProgress == 4) {
            MessagePager.start(5);
        } else if (toMap == 11 && MainCanvas.storyProgress == 8) {
            MessagePager.start(9);
        } else if ((toMap == 16 || toMap == 19) && MainCanvas.storyProgress == 12) {
            MessagePager.start(13);
        }
        music = EventScene.playTrack(music, "/field_BGM.mid");
    }

    // exit tile ids of the map's tile group (TileMap.tileTypes): Room 121.., Out 123.., Cave 35..
    private static int exitBase(int mapId) {
        // The cave test comes first, because 13-15 lies inside 6-18.
        return mapId >= 13 && mapId <= 15 ? 35 : mapId >= 6 && mapId <= 18 ? 123 : 121;
    }

    // puts the hero on a free tile next to the first exit tile with this id, never on an exit
    private static void placeBeside(int exitId, int mapId) {
        TileMap map = MainCanvas.tileMap;
        // Rows are scanned top to bottom, so the first exit tile in reading order is used. If no
        // neighbour is free, the position stays as it was.
        for (int y = 0; y < map.heightPx / 16; ++y) {
            for (int x = 0; x < map.widthPx / 16; ++x) {
                for (int d = 1; d <= 4 && map.mapLayer1[y][x] == exitId; ++d) {
                    int nx = x + (d == 2 ? -1 : d == 4 ? 1 : 0);
                    int ny = y + (d == 1 ? -1 : d == 3 ? 1 : 0);
                    // The four ids from exitBase to exitBase + 3 count as exits, so none of them
                    // is chosen.
                    if (map.isWalkable(nx * 16 + 8, ny * 16 + 8) && (map.mapLayer1[ny][nx] < exitBase(mapId) || map.mapLayer1[ny][nx] > exitBase(mapId) + 3)) {
                        Player2.pixelX = nx * 16 + 8;
                        Player2.pixelY = ny * 16 + 8;
                        return;
                    }
                }
            }
        }
    }

    public static void release() {
        MainCanvas.tileMap.clear();
        // Weather type 0 turns the effect off.
        WeatherEffect.configure(0, 0, false, false, 0, 0, 0, 0, 0, 0, 0, 0);
        // the status and gem screens come back here, so the track plays on
        if (music != null && LoadingScreen.targetType != 7 && LoadingScreen.targetType != 9 && LoadingScreen.targetType != 10) {
            music.close();
            music = null;
        }
    }

    public static void paint(Graphics g) {
        EventScene.drawMap(g);
        WeatherEffect.render(g);
        MainCanvas.tileMap.drawMapName(g);
        MainCanvas.drawLeftSoftKey(g);
    }

    public static void update() {
        if (MessagePager.talkId != 0) {
            // During a talk the hero only finishes the step under way, up to the next tile centre.
            Player2.moveMode = 0;
        }
        EventScene.walk();
        MainCanvas.tileMap.update();
        WeatherEffect.update();
    }

    public static void handleInput() {
        // the talk panel gets the same keys (MainCanvas), so a running talk owns them
        if (MessagePager.talkId != 0) {
            return;
        }
        switch (MainCanvas.lastKeyCode) {
        case -1: case Canvas.KEY_NUM2:
            Player2.moveMode = facing = 1;
            break;
        case -3: case Canvas.KEY_NUM4:
            Player2.moveMode = facing = 2;
            break;
        case -2: case Canvas.KEY_NUM8:
            Player2.moveMode = facing = 3;
            break;
        case -4: case Canvas.KEY_NUM6:
            Player2.moveMode = facing = 4;
            break;
        case -5: case Canvas.KEY_NUM5:
            // The tile he faces, one step from his own in the facing direction.
            int x = Player2.tileX + (facing == 2 ? -1 : facing == 4 ? 1 : 0);
            int y = Player2.tileY + (facing == 1 ? -1 : facing == 3 ? 1 : 0);
            for (int i = 0; i < TileMap.npcSpawns.length; ++i) {
                int[] npc = TileMap.npcSpawns[i];
                // a hidden boss leaves his tile walkable, and then has nothing to say
                if (npc[0] == MainCanvas.tileMap.mapId && npc[2] == x && npc[3] == y && npc[4] == 1 && npc[5] == 1 && !MainCanvas.tileMap.isWalkable(x * 16 + 8, y * 16 + 8)) {
                    // The gate guard switches from talk 8 to story talk 7 only while storyProgress
                    // is 6.
                    MessagePager.start(npcTalks[npc[1]] == 8 && MainCanvas.storyProgress == 6 ? 7 : npcTalks[npc[1]]);
                    return;
                }
            }
            break;
        case -6:
            LoadingScreen.openMenu(9, MainCanvas.tileMap.mapId, 7, 0);
        }
        // Runs like EventScene.handleInput, so a step can start on the key press itself.
        EventScene.turn();
    }

    public static void handleKeyRelease() {
        Player2.moveMode = 0;
    }
}
