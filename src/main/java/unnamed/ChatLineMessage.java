package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Message of type 1, a chat line: the sender's id, the time it was sent as "(hh:mm:ss)",
 * and the text.
 */
public final class ChatLineMessage extends Message {
    public String time;
    public String text;

    /**
     * The id is read as PlayerMessage reads it, then the hour, minute and second bytes, then the
     * text.
     */
    public ChatLineMessage(DataInputStream stream) throws IOException {
        // readInt is big-endian, so the id is byte-swapped, as PlayerMessage does.
        super.id = new Integer(MessageCodec.swapEndian(stream.readInt()));
        // Java evaluates arguments left to right, so the three bytes are taken as hour, minute,
        // second in stream order.
        this.time = GameMain.formatTime(stream.readUnsignedByte(), stream.readUnsignedByte(), stream.readUnsignedByte());
        this.text = MessageCodec.readString(stream);
    }

    public final int getType() {
        return 1;
    }
}
