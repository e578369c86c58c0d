/*
 * Holds a doll's name, gender and five part numbers, and converts them to and from text entries
 * shaped like gender/name number:name. Both public constructors funnel into the private one, which
 * parses each entry. serialize writes the name and then parts 3, 4, 0, 1 and 2, the same order as
 * the constructor's parameters. serializeParts writes the five entries in index order, each tagged
 * with its index.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DollProfile {
   private String name;
   public int gender;
   /**
    * parsePart yields this only when an entry's number is literally 8192; the constructor then
    * substitutes 12, or 0 for part 4.
    */
   private int UNSET = 8192;
   private int[] parts = new int[5];

   public DollProfile() {
      // Empty strings give the name "Doll", gender 0 and every part 0.
      this("", "", "", "", "", "");
   }

   private DollProfile(String name, String part3, String part4, String part0, String part1, String part2) {
      if(name == null || name.length() == 0) {
         name = "Doll";
      }

      this.name = name;
      // Gender is read only from the part 3 entry; when that entry is missing, gender and part 3
      // both default to 0.
      if(part3 != null && part3.length() != 0) {
         this.gender = parseGender(part3);
         int part = parsePart(part3);
         if(part == this.UNSET) {
            part = 12;
         }

         this.parts[3] = part;
      } else {
         this.gender = 0;
         this.parts[3] = 0;
      }

      if(part4 != null && part4.length() != 0) {
         int part = parsePart(part4);
         if(part == this.UNSET) {
            part = 0;
         }

         this.parts[4] = part;
      } else {
         this.parts[4] = 0;
      }

      if(part0 != null && part0.length() != 0) {
         int part = parsePart(part0);
         if(part == this.UNSET) {
            part = 12;
         }

         this.parts[0] = part;
      } else {
         this.parts[0] = 0;
      }

      if(part1 != null && part1.length() != 0) {
         int part = parsePart(part1);
         if(part == this.UNSET) {
            part = 12;
         }

         this.parts[1] = part;
      } else {
         this.parts[1] = 0;
      }

      if(part2 != null && part2.length() != 0) {
         int part = parsePart(part2);
         if(part == this.UNSET) {
            part = 12;
         }

         this.parts[2] = part;
      } else {
         this.parts[2] = 0;
      }
   }

   public DollProfile(DataInputStream input) {
      // Arguments are evaluated left to right, so the six strings are consumed in stream order.
      this(MessageCodec.readString(input), MessageCodec.readString(input), MessageCodec.readString(input), MessageCodec.readString(input), MessageCodec.readString(input), MessageCodec.readString(input));
   }

   // reads the number between the part name and the ':'
   private static int parsePart(String text) {
      int colon = text.indexOf(":");
      String partName = text.substring(colon + 1);
      int part = 0;
      int start;
      // Example: in "Girl/Arm3:Arm" the colon is at 9 and "Arm" ends at 8, so "3" is parsed;
      // "Girl/Arm:Arm" leaves nothing between them and gives 0. Text without a colon also gives 0,
      // and a non-number makes parseInt throw.
      if((start = text.indexOf(partName) + partName.length()) < colon) {
         String number = text.substring(start, colon);
         part = Integer.parseInt(number);
      }

      return part;
   }

   public final void setPart(int index, int value) {
      this.parts[index] = value;
   }

   public final byte[] serialize() {
      ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytesOut);

      try {
         byte[] bytes = MessageCodec.toUtf8(this.name);
         // Each string is preceded by its byte count, written as a single byte.
         out.writeByte(bytes.length);
         out.write(bytes);
         bytes = MessageCodec.toUtf8(this.describePart(3));
         out.writeByte(bytes.length);
         out.write(bytes);
         bytes = MessageCodec.toUtf8(this.describePart(4));
         out.writeByte(bytes.length);
         out.write(bytes);
         bytes = MessageCodec.toUtf8(this.describePart(0));
         out.writeByte(bytes.length);
         out.write(bytes);
         bytes = MessageCodec.toUtf8(this.describePart(1));
         out.writeByte(bytes.length);
         out.write(bytes);
         bytes = MessageCodec.toUtf8(this.describePart(2));
         out.writeByte(bytes.length);
         out.write(bytes);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return bytesOut.toByteArray();
   }

   public final byte[] serializeParts() {
      ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytesOut);

      try {
         // Count byte, then for each part its index byte, a length byte and the UTF-8 text.
         out.writeByte(5);

         for(int i = 0; i < 5; ++i) {
            out.writeByte(i);
            byte[] bytes = MessageCodec.toUtf8(this.describePart(i));
            out.writeByte(bytes.length);
            out.write(bytes);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      return bytesOut.toByteArray();
   }

   public final int getPart(int index) {
      return this.parts[index];
   }

   private String describePart(int index) {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(this.gender == 0?"Boy":"Girl");
      buffer.append("/");
      buffer.append(BodyParts.partNames[index]);
      if(this.parts[index] > 0) {
         buffer.append(String.valueOf(this.parts[index]));
      }

      buffer.append(":");
      buffer.append(BodyParts.partNames[index]);
      return buffer.toString().trim();
   }

   private static int parseGender(String text) {
      int gender = 0;
      String prefix;
      // A text with no "/" makes substring throw; an empty prefix keeps gender 0, and any prefix
      // other than "Boy" gives 1.
      if((prefix = text.substring(0, text.indexOf("/"))) != null && prefix.length() > 0) {
         if(prefix.equals("Boy")) {
            gender = 0;
         } else {
            gender = 1;
         }
      }

      return gender;
   }
}
