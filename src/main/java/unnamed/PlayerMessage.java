package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Message of type 4 pairing a player's id with the player's profile: a player in the room.
 */
public final class PlayerMessage extends Message {

    public PlayerProfile profile;

    /**
     * Builds the message from values at hand, without reading a stream.
     */
    public PlayerMessage(Integer id, PlayerProfile profile) {
        super.id = id;
        this.profile = profile;
    }

    /**
     * The id is byte-swapped after reading because readInt is big-endian. On IOException the
     * fields after the failed read stay unset.
     */
    public PlayerMessage(DataInputStream stream) {
        try {
            super.id = new Integer(MessageCodec.swapEndian(stream.readInt()));
            // The profile reads the bytes that follow the id from the same stream.
            this.profile = new PlayerProfile(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final int getType() {
        return 4;
    }
}
