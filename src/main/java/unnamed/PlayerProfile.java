package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A player's name and doll. The layout is a length byte and the UTF-8 name, then the doll as
 * DollProfile.serialize writes it.
 */
public final class PlayerProfile {
    public String name;
    public DollProfile doll;

    public PlayerProfile(String name) {
        this.name = name;
        this.doll = new DollProfile();
    }

    /**
     * Reads the fields in the order toBytes writes them: the name first, then the doll.
     */
    public PlayerProfile(DataInputStream input) {
        this.name = MessageCodec.readString(input);
        this.doll = new DollProfile(input);
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytesOut);

        try {
            byte[] bytes = MessageCodec.toUtf8(this.name);
            // writeByte keeps only the low eight bits, so a name over 255 UTF-8 bytes would not
            // read back with the length it was written with.
            out.writeByte(bytes.length);
            out.write(bytes);
            out.write(this.doll.serialize());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytesOut.toByteArray();
    }
}
