import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The purchase prompt, a Form shown over the canvas while a scene transition waits. Mode 1 asks
 * before a locked chapter (maps 7, 10, 16, 19 from the world map, slot `selected`); mode 2 asks
 * after a lost battle. OK asks the operator's billing; the answer decides where the pending
 * transition goes. Bought chapters are kept in their own record store.
 */
public class AppState extends Form implements CommandListener {
    // 1 while a prompt or the name box shows, so that MainCanvas.hideNotify does not pause.
    public static int state;
    public static int mode, selected;
    public static boolean ready;
    public static boolean[] unlocked = new boolean[4];
    public static String[] items = new String[2];
    public static Command okCommand, backCommand, cancelCommand;

    public AppState() {
        super("");
    }

    /** LoadingScreen calls this on every transition, before it checks for a locked chapter. */
    public void resetItems() {
        // The title and texts are looked up again on every call; only the commands are built once.
        setTitle(MainCanvas.textBundle.lookup("payRes.chapter_Title"));
        items[0] = MainCanvas.textBundle.lookup("payRes.chapter");
        items[1] = MainCanvas.textBundle.lookup("payRes.revive");
        if (okCommand == null) {
            okCommand = new Command(MainCanvas.textBundle.lookup("payRes.ok"), Command.OK, 1);
            backCommand = new Command(MainCanvas.textBundle.lookup("inputRes.back"), Command.BACK, 1);
            cancelCommand = new Command(MainCanvas.textBundle.lookup("payRes.cancel"), Command.CANCEL, 1);
        }
        keepUnlocked(false);
    }

    /** The prompt after a lost battle. */
    public void build() {
        setTitle(MainCanvas.textBundle.lookup("payRes.revive_Title"));
    }

    /** Both callers set the listener just before they show the prompt. */
    public void setCommandListener(CommandListener listener) {
        // Every prompt passes through here, and commandAction puts state back to 0 on every
        // answer.
        state = 1;
        super.setCommandListener(listener);
    }

    public void commandAction(Command c, Displayable d) {
        // Back and Cancel never reach the billing call, because && stops at the first false.
        boolean paid = c == okCommand && OperatorBilling.charge();
        if (mode == 1) {
            if (paid) {
                // selected indexes the four-slot unlocked array, so it must be 0 to 3.
                unlocked[selected] = true;
                keepUnlocked(true);
            } else {
                // Still locked: the transition goes back to the world map instead.
                LoadingScreen.targetType = 8;
                // Map 1, the world map.
                LoadingScreen.extra = 1;
                stepOffPortal();
            }
        } else if (paid) {
            // Revived with full life and magic, back on the map of the battle.
            Player2.life = Player2.baseMaxLife + Player2.bonusHp;
            Player2.magic = Player2.maxMagic + Player2.bonusMagic;
            BattleScreen.life = BattleScreen.maxLife;
            BattleScreen.magic = BattleScreen.maxMagic;
            // The revived hero reloads the map the battle was fought on.
            LoadingScreen.extra = MainCanvas.tileMap.mapId;
        }
        // Each prompt adds its own commands, so none stays for the next one.
        removeCommand(okCommand);
        removeCommand(backCommand);
        removeCommand(cancelCommand);
        state = 0;
        gameMIDlet.display.setCurrent(MainCanvas.instance);
    }

    /** The hero steps off the locked portal onto a free tile beside it, so it does not ask again. */
    private static void stepOffPortal() {
        for (int side = 0; side < 4; side++) {
            // Sides are tried in the order below, right, above, left. If none is free, the hero
            // stays on the portal.
            int x = Player2.tileX + (side == 1 ? 1 : side == 3 ? -1 : 0);
            int y = Player2.tileY + (side == 0 ? 1 : side == 2 ? -1 : 0);
            boolean portal = false;
            for (int i = 0; i < TileMap.portals.length; i++) {
                portal |= TileMap.portals[i][0] == x && TileMap.portals[i][1] == y;
            }
            // A tile's centre in pixels: tile 3 gives 3 * 16 + 8 = 56.
            if (!portal && MainCanvas.tileMap.isWalkable(x * 16 + 8, y * 16 + 8)) {
                Player2.pixelX = x * 16 + 8;
                Player2.pixelY = y * 16 + 8;
                return;
            }
        }
    }

    /** Reads the bought chapters from their record store, or writes them when save is true. */
    private static void keepUnlocked(boolean save) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(MainCanvas.textBundle.lookup("payRes.data"), true);
            // One byte per chapter, 1 when bought, so the record is four bytes long.
            byte[] data = new byte[unlocked.length];
            if (save) {
                for (int i = 0; i < unlocked.length; i++) {
                    data[i] = (byte) (unlocked[i] ? 1 : 0);
                }
                // In a fresh store the first added record gets id 1, and later saves overwrite
                // that record.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } else if (store.getNumRecords() > 0) {
                // The record must hold at least four bytes. This method only ever writes it at
                // that length.
                data = store.getRecord(1);
                for (int i = 0; i < unlocked.length; i++) {
                    unlocked[i] = data[i] != 0;
                }
            }
        } catch (RecordStoreException e) {
            // On failure, unlocked keeps the values it had.
            System.out.println(e);
        } finally {
            try {
                if (store != null) {
                    // The store is closed on every path, so each open is matched by a close.
                    store.closeRecordStore();
                }
            } catch (RecordStoreException ignored) {
            }
        }
    }
}
