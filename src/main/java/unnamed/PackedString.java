/*
 * Packet of type 2 whose body is a single string: one length byte followed by the UTF-8 bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PackedString extends Packet {
   private String text;

   public PackedString(String text) {
      this.text = text;
   }

   public final byte[] getBody() {
      ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytesOut);

      try {
         byte[] bytes = MessageCodec.toUtf8(this.text);
         // write(int) keeps only the low eight bits of the length.
         out.write(bytes.length);
         out.write(bytes);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return bytesOut.toByteArray();
   }

   public final int getType() {
      return 2;
   }
}
