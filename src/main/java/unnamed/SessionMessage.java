package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Message of type 4 pairing an id with a file entry.
 */
public final class SessionMessage extends Message {

    public FileEntry data;

    public SessionMessage(Integer objid, FileEntry filename) {
        super.id = objid;
        this.data = filename;
    }

    /**
     * The id is byte-swapped after reading because readInt is big-endian. On IOException the
     * fields after the failed read stay unset.
     */
    public SessionMessage(DataInputStream stream) {
        try {
            super.id = new Integer(MessageCodec.swapEndian(stream.readInt()));
            this.data = new FileEntry(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final int getType() {
        return 4;
    }
}
