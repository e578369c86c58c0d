/*
 * Decodes two-byte characters from a byte stream in a fixed byte order: 'b' puts the first byte
 * high and 'l' puts it low. Any other order character is rejected in the constructor.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public final class UnicodeReader extends Reader {
    private InputStream input;
    private char byteOrder;

    public UnicodeReader(InputStream inputstream,
            char byteOrder)
    {
        switch (byteOrder) {
        case 'b':
        case 'l':
            this.byteOrder = byteOrder;
            input = inputstream;
            break;

        default:
            throw new IllegalArgumentException("");
        }
    }

    public int read(char[] buffer, int off, int len) throws IOException {
        int count = 0;
        int first;
        if (byteOrder == 'b') {
            for (; count < len; count++) {
                if ((first = input.read()) < 0) {
                    // Returns the number of chars read so far, or -1 only when the stream ends
                    // before any char is read.
                    if (count != 0)
                        return count;
                    else
                        return -1;
                }
                // Big-endian: bytes 00 41 give 'A'.
                buffer[off++] = (char) (first << 8 | input.read() & 0xff);
            }
        }
        else {
            for (; count < len; count++) {
                if ((first = input.read()) < 0) {
                    if (count != 0)
                        return count;
                    else
                        return -1;
                }
                // Little-endian: bytes 41 00 give 'A'.
                buffer[off++] = (char) (input.read() << 8 | first & 0xff);
            }
        }
        return count;
    }

    /**
     * Reads one char from two bytes in the same order as the bulk read, or returns -1 at the end
     * of the stream.
     */
    public int read() throws IOException {
        int i;
        if ((i = input.read()) < 0)
            return -1;
        if (byteOrder == 'b') {
            int j = input.read() & 0xff;
            return (char) (i << 8 | j);
        }
        else {
            int j = input.read();
            return (char) (j << 8 | i & 0xff);
        }
    }

    public void close() throws IOException {
        input.close();
    }
}
