package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Message of type 127: the id of a player who left.
 */
public final class PlayerLeftMessage extends Message {
    public PlayerLeftMessage(DataInputStream stream) throws IOException {
        // Only the id follows the type, byte-swapped like the ids of the other messages.
        super.id = new Integer(MessageCodec.swapEndian(stream.readInt()));
    }

    public final int getType() {
        return 127;
    }
}
