import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scene 8, the world map (map 1): the hero walks tile by tile, TileMap's portals lead into the
 * field maps, and the left soft key opens the status screen.
 */
public class EventScene {
    // 0 while the camera follows the hero (TileMap.update)
    public static int phase;
    public static MusicPlayer music;
    // the step under way, in pixels per tick (on the field too)
    static int stepX;
    static int stepY;

    public static void init(int fromScene) {
        int from = MainCanvas.tileMap.mapId;
        if (SlotScene.bgm != null) {
            SlotScene.bgm.close();
            SlotScene.bgm = null;
        }
        MainCanvas.tileMap.loadMap(1, Screen.screenWidth, Screen.screenHeight, 0, 0, 0);
        // Snaps to the centre of the current tile: 37 becomes 2 * 16 + 8 = 40.
        Player2.pixelX = Player2.pixelX / 16 * 16 + 8;
        Player2.pixelY = Player2.pixelY / 16 * 16 + 8;
        // from a field map: beside the portal of the map left, never on a portal; a map with no
        // portal of its own (5) uses the one of the map before it
        search:
        for (int map = from; fromScene == 9 && map > 1; --map) {
            for (int i = 0; i < TileMap.portals.length; ++i) {
                // d runs above, left, below, right. The inner loop runs only for portals that lead
                // to this map.
                for (int d = 1; d <= 4 && TileMap.portals[i][2] == map; ++d) {
                    int x = TileMap.portals[i][0] + (d == 2 ? -1 : d == 4 ? 1 : 0);
                    int y = TileMap.portals[i][1] + (d == 1 ? -1 : d == 3 ? 1 : 0);
                    // If no free tile is found, the hero keeps his snapped position.
                    if (MainCanvas.tileMap.isWalkable(x * 16 + 8, y * 16 + 8) && !onPortal(x, y)) {
                        Player2.pixelX = x * 16 + 8;
                        Player2.pixelY = y * 16 + 8;
                        break search;
                    }
                }
            }
        }
        Player2.tileX = Player2.pixelX / 16;
        Player2.tileY = Player2.pixelY / 16;
        Player2.moveMode = 0;
        stepX = 0;
        stepY = 0;
        phase = 0;
        MainCanvas.tileMap.centerCamera();
        music = playTrack(music, "/world_BGM.mid");
    }

    /**
     * The map's track, started while music is on and closed when it has been turned off (in the
     * status screen); the field uses it too.
     */
    static MusicPlayer playTrack(MusicPlayer track, String path) {
        if (MainCanvas.musicEnabled) {
            if (track == null) {
                // The track is not looped. At its end it is rewound and playing is cleared, so the
                // next call here starts it again.
                track = new MusicPlayer(path, "audio/midi", true, false);
            }
            if (!track.playing) {
                track.start();
            }
        } else if (track != null) {
            track.close();
            track = null;
        }
        return track;
    }

    private static boolean onPortal(int x, int y) {
        for (int i = 0; i < TileMap.portals.length; ++i) {
            if (TileMap.portals[i][0] == x && TileMap.portals[i][1] == y) {
                return true;
            }
        }
        return false;
    }

    public static void release() {
        MainCanvas.tileMap.clear();
        // the status screen comes back here, so the track plays on
        if (music != null && LoadingScreen.targetType != 7) {
            music.close();
            music = null;
        }
    }

    public static void paint(Graphics g) {
        drawMap(g);
        // drawObjects draws no hero on the world map
        Player2.draw(g);
        MainCanvas.tileMap.drawMapName(g);
        MainCanvas.drawLeftSoftKey(g);
    }

    /** The map on black, with its NPCs (and, on the field, the hero); the story and field use it. */
    static void drawMap(Graphics g) {
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        MainCanvas.tileMap.drawLayer(g, 0, 0);
        MainCanvas.tileMap.drawObjects(g, 0, 0);
    }

    public static void update() {
        walk();
        MainCanvas.tileMap.update();
    }

    /** Moves the hero on by the step under way; the field walks him the same way. */
    static void walk() {
        Player2.pixelX += stepX;
        Player2.pixelY += stepY;
        Player2.tileX = Player2.pixelX / 16;
        Player2.tileY = Player2.pixelY / 16;
        turn();
    }

    /**
     * A step runs from one tile centre to the next, so a new one starts only on a centre, toward a
     * walkable tile. A tap walks one tile; a held arrow walks on.
     */
    static void turn() {
        // Steps are 8 px and a centre sits at 8 mod 16, so a tile takes two ticks: 40, 48, 56.
        if (Player2.pixelX % 16 == 8 && Player2.pixelY % 16 == 8) {
            // moveMode 0 gives no step, so the hero stops on the centre.
            stepX = Player2.moveMode == 2 ? -8 : Player2.moveMode == 4 ? 8 : 0;
            stepY = Player2.moveMode == 1 ? -8 : Player2.moveMode == 3 ? 8 : 0;
            // stepX * 2 is one whole tile, so this tests the centre of the next tile.
            if (!MainCanvas.tileMap.isWalkable(Player2.pixelX + stepX * 2, Player2.pixelY + stepY * 2)) {
                stepX = 0;
                stepY = 0;
            }
        }
    }

    public static void handleInput() {
        switch (MainCanvas.lastKeyCode) {
        case -1: case Canvas.KEY_NUM2:
            Player2.moveMode = 1;
            break;
        case -3: case Canvas.KEY_NUM4:
            Player2.moveMode = 2;
            break;
        case -2: case Canvas.KEY_NUM8:
            Player2.moveMode = 3;
            break;
        case -4: case Canvas.KEY_NUM6:
            Player2.moveMode = 4;
            break;
        case -6:
            LoadingScreen.openMenu(8, 1, 7, 0);
        }
        // Turning right away lets a key pressed while standing start the step on this tick.
        turn();
    }

    public static void handleKeyRelease() {
        // A step under way still runs to the next centre, because turn changes the step only
        // there.
        Player2.moveMode = 0;
    }
}
