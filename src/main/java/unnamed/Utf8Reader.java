/*
 * Decodes UTF-8 from a byte stream into chars, reading one byte at a time with no buffering. Lead
 * bytes 0xC0 to 0xDF take one continuation byte and 0xE0 to 0xEF take two; 0xF0 and above, which
 * would need a surrogate pair, raise UnsupportedEncodingException. Any other byte, a stray
 * continuation byte included, becomes a char of the same value.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public final class Utf8Reader extends Reader {
    private InputStream input;

    public Utf8Reader(InputStream input) {
        this.input = input;
    }

    /**
     * Returns the number of chars stored, or -1 only when the stream ends before the first char;
     * end of stream later stops the fill early. Example: bytes C3 A9 give (3 << 6) | 0x29 = 233,
     * one char U+00E9.
     */
    public final int read(char[] array, int offset, int length) throws IOException {
        int s;
        int i;
        for(s = 0; s < length; ++s) {
            if ((i = this.input.read()) < 0) {
                if (s != 0) {
                    break;
                }

                s = -1;
                break;
            }

            // The high nibble of the lead byte picks the sequence length.
            switch (i & 240) {
                case 192:
                case 208:
                    array[offset++] = (char)((i & 31) << 6 | this.input.read() & 63);
                    break;
                case 224:
                    array[offset++] = (char)((i & 15) << 12 | (this.input.read() & 63) << 6 | this.input.read() & 63);
                    break;
                default:
                    array[offset++] = (char)i;
                    break;
                case 240:
                    throw new UnsupportedEncodingException();
            }
        }

        return s;
    }

    /**
     * Same decoding for a single char, returned as an int, with -1 at end of stream.
     */
    public final int read() throws IOException {
        int i;
        if ((i = this.input.read()) < 0) {
            return -1;
        } else {
            switch (i & 240) {
                case 192:
                case 208:
                    i = (i & 31) << 6 | this.input.read() & 63;
                    break;
                case 224:
                    i = (i & 15) << 12 | (this.input.read() & 63) << 6 | this.input.read() & 63;
                    break;
                case 240:
                    throw new UnsupportedEncodingException();
            }

            return i;
        }
    }

    public final void close() throws IOException {
        this.input.close();
    }
}
