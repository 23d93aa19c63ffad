import java.io.DataInputStream;
import java.io.IOException;

public class HotSpot {
    public final byte level;
    public final String label;
    private final StatusScreen owner;
    public final byte slot;
    public final byte subType;
    public final byte tier;
    public final byte type;
    public final byte flags;

    /**
     * Fields are read in a fixed order, six bytes then a UTF string, which must match the data
     * layout. An IOException reaches the caller.
     */
    public HotSpot(StatusScreen statusScreen, DataInputStream dataInputStream) throws IOException {
        this.owner = statusScreen;
        this.type = dataInputStream.readByte();
        this.subType = dataInputStream.readByte();
        this.level = dataInputStream.readByte();
        this.slot = dataInputStream.readByte();
        this.tier = dataInputStream.readByte();
        this.flags = dataInputStream.readByte();
        this.label = dataInputStream.readUTF();
    }
}
