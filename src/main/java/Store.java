import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The profile builder: asks the hero's name in a TextBox, then makes a new profile in the slot
 * that MainCanvas.saveSlot holds (1-based). Back returns to the menu unchanged.
 */
public class Store implements CommandListener {
    private TextBox nameBox;
    private Command okCommand;
    private Command backCommand;

    /**
     * Both commands are set up fresh on every open, and commandAction tells them apart by
     * identity, so only the ones from the latest open count.
     */
    public void open() {
        // Four characters keep the name and the menu's " Start" within one menu row.
        nameBox = new TextBox(MainCanvas.textBundle.lookup("inputRes.title"), "", 4, TextField.ANY);
        okCommand = new Command(MainCanvas.textBundle.lookup("inputRes.ok"), Command.OK, 1);
        backCommand = new Command(MainCanvas.textBundle.lookup("inputRes.back"), Command.BACK, 1);
        nameBox.addCommand(okCommand);
        nameBox.addCommand(backCommand);
        nameBox.setCommandListener(this);
        // The canvas is hidden while the TextBox shows; state 1 keeps it from pausing.
        AppState.state = 1;
        gameMIDlet.display.setCurrent(nameBox);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // resetGame clears the name, so the name is set after it and before the save.
            MainCanvas.resetGame();
            MainCanvas.playerName = nameBox.getString();
            // The new profile starts from a fresh hero and battle state, set up before anything is
            // written.
            Player2.resetPlayer();
            BattleScreen.initBattle();
            // The slot is written before the system record, then read back.
            MainCanvas.saveGame(MainCanvas.saveSlot);
            MainCanvas.saveSystem();
            MainCanvas.loadSlotInfo(MainCanvas.saveSlot);
            SlotScene.profileMode = 0;
            SlotScene.screenState = 8;
        }
        // Back ends here as well as OK, so the pause guard set in open is always lifted.
        AppState.state = 0;
        gameMIDlet.display.setCurrent(MainCanvas.instance);
    }
}
