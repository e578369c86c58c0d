package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one incoming message from the stream, given a Util.
 */
public abstract class PacketReader {
    public abstract void readFrom(InputStream input, Util util) throws AppException, IOException;
}
