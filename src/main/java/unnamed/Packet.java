/*
 * Serializes a packet as one type byte, a four-byte zero int and then the body bytes, in
 * DataOutputStream's big-endian order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Packet {
    abstract public int getType();
    abstract public byte[] getBody();

    public final byte[] serialize() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(stream);
        try {
            dataStream.writeByte(this.getType());
            dataStream.writeInt(0);
            dataStream.write(this.getBody());
        } catch (IOException e) {
            // The bytes written before the failure are still returned.
            e.printStackTrace();
        }
        return stream.toByteArray();
    }
}
