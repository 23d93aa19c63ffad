/*
 * Holds one screen region read from a stream: six signed bytes for x, y, width, height and two
 * neighbour indexes, then a UTF label. The fields are read in exactly this order, and any
 * IOException passes to the caller.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class HotSpot {
    public final byte width;
    public final String label;
    private final StatusScreen owner;
    public final byte height;
    public final byte y;
    public final byte nextIndex;
    public final byte x;
    public final byte prevIndex;

    public HotSpot(StatusScreen statusScreen, DataInputStream dataInputStream) throws IOException {
        this.owner = statusScreen;
        this.x = dataInputStream.readByte();
        this.y = dataInputStream.readByte();
        this.width = dataInputStream.readByte();
        this.height = dataInputStream.readByte();
        this.nextIndex = dataInputStream.readByte();
        this.prevIndex = dataInputStream.readByte();
        this.label = dataInputStream.readUTF();
    }
}
