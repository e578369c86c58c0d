/*
 * Serialises an array of values into one binary packet and back. Each item is written as a
 * one-byte type tag and then its payload; ints and lengths pass through swapEndian, so they appear
 * little-endian in the packet. The packet begins with a four-byte total length that counts itself.
 * decode reads tagged items until the stream ends and returns whatever it has collected by then.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class MessageCodec {
    public static byte[] encode(Object[] items) {
        byte[] packet = null;
        try {
            ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(outBuffer);
            // Items of any other type, and null items, match no branch and are skipped.
            for (int i = 0; i < items.length; i++) {
                if (items[i] instanceof String) {
                    out.writeByte(2); // String
                    byte[] data = toUtf8((String) items[i]);
                    // The length goes out as a single byte, so a string whose UTF-8 form exceeds
                    // 255 bytes cannot be sent and the packet is refused (null).
                    if (data.length > 255) throw new IOException();
                    out.writeByte(data.length);
                    out.write(data);
                } else if (items[i] instanceof Integer) {
                    out.writeByte(0); // 4 byte int
                    out.writeInt(swapEndianBoxed((Integer) items[i]));
                } else if (items[i] instanceof Byte) {
                    out.writeByte(8); // byte
                    out.writeByte(((Byte) items[i]).byteValue());
                } else if (items[i] instanceof Boolean) {
                    out.writeByte(9); // boolean
                    out.writeBoolean(((Boolean) items[i]).booleanValue());
                } else if (items[i] instanceof byte[]) {
                    byte[] bytes = (byte[]) items[i];
                    out.writeByte(3); // byte array
                    // Tags with a count: 3 is a byte array, 5 a string array, 6 an int array and 4
                    // a byte matrix with a length per row.
                    out.writeInt(swapEndian(bytes.length));
                    out.write(bytes, 0, bytes.length);
                } else if (items[i] instanceof String[]) {
                    String[] names = (String[]) items[i];
                    out.writeByte(5); // String array
                    out.writeInt(swapEndian(names.length));
                    for (int j = 0; j < names.length; j++) {
                        byte[] bytes2 = toUtf8(names[j]);
                        if (bytes2.length > 255) throw new IOException();
                        out.writeByte(bytes2.length);
                        out.write(bytes2);
                    }
                } else if (items[i] instanceof int[]) {
                    int[] values = (int[]) items[i];
                    out.writeByte(6); // Integer array
                    out.writeInt(swapEndian(values.length));
                    for (int j = 0; j < values.length; j++) {
                        out.writeInt(swapEndian(values[j]));
                    }
                } else if (items[i] instanceof byte[][]) {
                    out.writeByte(4); // byte matrix
                    byte[][] rows = (byte[][]) items[i];
                    out.writeInt(swapEndian(rows.length));
                    for (int j = 0; j < rows.length; j++) {
                        out.writeInt(swapEndian(rows[j].length));
                        out.write(rows[j], 0, rows[j].length);
                    }
                }
            }
            // Total length counts the header: a 6-byte body gives 10, written as bytes 0A 00 00
            // 00.
            packet = new byte[4 + outBuffer.size()];
            ByteArrayOutputStream tmp = new ByteArrayOutputStream();
            DataOutputStream len_out = new DataOutputStream(tmp);
            len_out.writeInt(swapEndian(packet.length));
            System.arraycopy(tmp.toByteArray(), 0, packet, 0, 4);
            System.arraycopy(outBuffer.toByteArray(), 0, packet, 4,
                    outBuffer.size());
        } catch (IOException _e) {
        }
        return packet;
    }

    public static Object[] decode(byte[] packet) {
        Vector items = new Vector();
        try {
            ByteArrayInputStream inBuffer = new ByteArrayInputStream(packet);
            DataInputStream in = new DataInputStream(inBuffer);
            // The length header is skipped; the loop ends when a read hits the end of data and
            // throws.
            in.readInt(); // packet length
            while (true) {
                // An unknown tag adds nothing, and the next byte is read as a tag.
                int type = in.readByte();
                if (type == 0) { // 4 byte int
                    items.addElement(Integer.valueOf(
                        swapEndian(in.readInt())));
                } else if (type == 2) { // String
                    items.addElement(readString(in));
                } else if (type == 3) { // byte array
                    // With unit size 1, a byte array can be no longer than the bytes still unread.
                    byte[] bytes = new byte[readLength(in, 1)];
                    in.read(bytes, 0, bytes.length);
                    items.addElement(bytes);
                } else if (type == 8) { // byte
                    items.addElement(Byte.valueOf(in.readByte()));
                } else if (type == 9) { // boolean
                    items.addElement(in.readBoolean() ? Boolean.TRUE : Boolean.FALSE);
                } else if (type == 4) { // byte matrix
                    // Rows are checked with unit 4 because each row needs at least its four-byte
                    // length.
                    int nrows = readLength(in, 4);
                    byte[][] rows = new byte[nrows][];
                    for (int i = 0; i < nrows; i++) {
                        rows[i] = new byte[readLength(in, 1)];
                        in.read(rows[i], 0, rows[i].length);
                    }
                    items.addElement(rows);
                } else if (type == 5) { // String array
                    // Each string needs at least its one length byte, hence unit 1.
                    String[] names = new String[readLength(in, 1)];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = readString(in);
                    }
                    items.addElement(names);
                } else if (type == 6) { // int array
                    int[] values = new int[readLength(in, 4)];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = swapEndian(in.readInt());
                    }
                    items.addElement(values);
                }
            }
        } catch (IOException _e) {
        }
        Object[] result = new Object[items.size()];
        items.copyInto(result);
        return result;
    }

    /**
     * Reverses byte order: 0x11223344 becomes 0x44332211.
     */
    public static int swapEndian(int i) {
        return ((i << 24) & 0xFF000000) | ((i << 8) & 0x00FF0000)
                | ((i >> 24) & 0x000000FF) | ((i >> 8) & 0x0000FF00);
    }

    private static int swapEndianBoxed(Integer i) {
        return swapEndian(i.intValue());
    }

    /**
     * Reads a swapped count and rejects it if negative or if that many units cannot fit in what is
     * left: with 10 bytes available and unit 4, at most 2 is allowed.
     */
    private static int readLength(DataInputStream in, int unitSize)
            throws IOException {
        int length = swapEndian(in.readInt());
        if (length < 0 || length > in.available() / unitSize)
            throw new IOException();
        return length;
    }

    /**
     * Returns null if the platform lacks UTF-8.
     */
    public static byte[] toUtf8(String str) {
        byte[] bytes = null;
        try {
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException _e) {
            _e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Reads a one-byte length and then that many bytes; bytes below 208 become one char each, and
     * two-byte sequences led by 0xD0 or 0xD1 are folded into one char.
     */
    public static String readString(InputStream in) {
        int i, j;

        i = 0;
        j = 0;

        StringBuffer sb = new StringBuffer();
        try {
            for (j = in.read(); j > 0; j--) {
                i = in.read();
                if (i >= 208) {
                    int k = 0;
                    char c = (char) i;

                    // The lead byte becomes the high half of k and the next byte the low half,
                    // using up one more byte of the length.
                    k = (char) (k | (char) (c << 8));
                    k = (char) (k | (char) in.read());
                    j--;
                    // For example, D0 B0 gives 53424, minus 52352 is 1072 (U+0430); D1 80 gives
                    // 53632, minus 52544 is 1088 (U+0440).
                    if ((k >= 53248) && (k < 53504))
                        k = (char) (k - 52352);
                    else
                        k = (char) (k - 52544);
                    sb.append((char) k);
                } else {
                    sb.append((char) i);
                }
            }
        } catch (IOException _e) {
            _e.printStackTrace();
            return null;
        }
        // Leading and trailing spaces are trimmed away.
        return sb.toString().trim();
    }
}
