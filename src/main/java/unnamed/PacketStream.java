/*
 * Wraps one connection's input and output streams to exchange MessageCodec packets. setStreams
 * installs a pair of streams, or closes and clears both. send encodes and writes while holding the
 * output stream's lock. receive reads the length prefix and body while holding the input stream's
 * lock, decodes them, and turns a peer's error reply into an IOException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PacketStream {
    private InputStream input;
    private OutputStream out;

    public final void setStreams(InputStream inputstream,
            OutputStream outputstream) {
        // If either stream is null, both current streams are closed and cleared.
        if (inputstream == null || outputstream == null) {
            try {
                if (input != null)
                    input.close();
                if (out != null)
                    out.close();
            } catch (IOException _e) {
            }
            input = null;
            out = null;
        } else {
            input = inputstream;
            out = outputstream;
        }
    }

    public final boolean isOpen() {
        if (input == null || out == null)
            return false;
        return true;
    }

    public final void send(Object message[]) throws IOException {
        byte packet[] = MessageCodec.encode(message);
        // Locking the output stream keeps concurrent packets from interleaving; an encode failure
        // makes the write throw, and that is rethrown as an IOException.
        synchronized (out) {
            try {
                out.write(packet);
            } catch (Exception exc) {
                System.out.println(exc);
                throw new IOException();
            }
        }
    }

    public final Object[] receive() throws IOException {
        int packet_length = 0;
        Object result[] = null;
        try {
            ByteArrayOutputStream inBuffer = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(inBuffer);
            int bytes_needed = 4;
            int s = 0;
            int t = Integer.MAX_VALUE;
            synchronized (input) {
                do {
                    if ((s = input.read()) != -1) {
                        // Builds a little-endian int: bytes 0A 00 00 00 give 0x0A000000, then
                        // 0x000A0000, 0x00000A00 and finally 10.
                        packet_length = packet_length >>> 8 | s << 24;
                        bytes_needed--;
                    }
                    // t bounds the loop; a -1 read does not count as a byte.
                    t--;
                } while (bytes_needed != 0 && t > 0);
                packet_length -= 4;
                // A body outside 1 to 2048 bytes makes receive return null without reading
                // further.
                if (packet_length <= 0 || packet_length > 2048)
                    return null;
                // A placeholder header comes first because decode skips four bytes.
                dataOut.writeInt(packet_length);
                s = 0;
                t = Integer.MAX_VALUE;
                do {
                    if ((s = input.read()) != -1) {
                        dataOut.writeByte(s);
                        packet_length--;
                    }
                    t--;
                } while (packet_length != 0 && t > 0);
            }
            result = MessageCodec.decode(inBuffer.toByteArray());
        } catch (Exception _e) {
        }
        // Decode errors are swallowed above, so an empty or null result ends in an IOException.
        if (result != null && result.length > 0) {
            // the first item carries the error code when the peer reports a failure
            if (((Integer) result[0]).intValue() == Protocol.ERROR) {
                // A second item, if present, becomes the exception message.
                if (result.length > 1)
                    throw new IOException((String) result[1]);
                throw new IOException();
            }
            return result;
        }
        throw new IOException();
    }
}
