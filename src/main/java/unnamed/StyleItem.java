package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Message of type 1, a chat line: the sender's id, the time it was sent as "(hh:mm:ss)" in style,
 * and the text in label.
 */
public final class StyleItem extends Message {
    public String style;
    public String label;

    /**
     * The id is read as SessionMessage reads it, then the hour, minute and second bytes, then the
     * text.
     */
    public StyleItem(DataInputStream stream) throws IOException {
        super.id = new Integer(MessageCodec.swapEndian(stream.readInt()));
        this.style = GameMain.formatTime(stream.readUnsignedByte(), stream.readUnsignedByte(), stream.readUnsignedByte());
        this.label = MessageCodec.readString(stream);
    }

    public final int getType() {
        return 1;
    }
}
