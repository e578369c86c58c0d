/*
 * Measures text drawn with one shared glyph strip: an image plus a table of glyph start positions,
 * where a character's width is the gap between its entry and the next entry, plus the spacing.
 * create must run before getInstance, because the constructor is what stores the single shared
 * font, and a later create replaces it. stringWidth and substringWidth add up charWidth over the
 * characters, and getHeight reads the glyph height from the same table.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BitmapFont {
   public static final String[] LONG_EMOTICONS = new String[]{" :-)", " :-(", " :-D", " >:-("};
   public static final String[] SHORT_EMOTICONS = new String[]{" :)", " :(", " :D", " >:("};
   public int charSpacing = 1;
   public int lineHeight = 2;
   public Image image;
   public short[] charOffsets;
   private static BitmapFont instance = null;

   /**
    * The screen size picks the spacing. A width over 180 gives spacing 2 and line height 6, and a
    * width under 180 with a height under 140 gives 1 and 2. Anything else, such as 176 by 208 or a
    * width of exactly 180, gives 1 and 4.
    */
   private BitmapFont(Image image, short[] charOffsets, int width, int height) throws NullPointerException {
      if(image != null && charOffsets != null) {
         this.image = image;
         this.charOffsets = charOffsets;
         if(width > 180) {
            this.charSpacing = 2;
            this.lineHeight = 6;
         } else if(width < 180 && height < 140) {
            this.charSpacing = 1;
            this.lineHeight = 2;
         } else {
            this.charSpacing = 1;
            this.lineHeight = 4;
         }

         instance = this;
      } else {
         throw new NullPointerException();
      }
   }

   public static BitmapFont getInstance() throws NullPointerException {
      if(instance == null) {
         throw new NullPointerException();
      } else {
         return instance;
      }
   }

   public static void create(Image image, short[] charOffsets, int width, int height) {
      new BitmapFont(image, charOffsets, width, height);
   }

   // '~' and '&' have no glyph; each character range starts at the offset stored in charOffsets[1], [3], [5], [7] or [9]
   public final int charWidth(char c) {
      if(c != 126 && c != 38) {
         if(c > 31 && c < 64) {
            int index;
            // Codes from '0' up are shifted one slot further, so slot base+16 only ends the width
            // of '/'; for example '0' (48) gives index base+17 and reads slots base+17 and
            // base+18.
            if(c > 47) {
               index = c - 31 + this.charOffsets[1];
            } else {
               index = c - 32 + this.charOffsets[1];
            }

            return this.charOffsets[index + 1] - this.charOffsets[index] + this.charSpacing;
         } else {
            int index;
            // Each block of 64 codes splits into four runs of 16 laid out the same way: Cyrillic
            // upper case uses base [3], Cyrillic lower case uses [5], and codes 64 to 127 use [7]
            // and [9].
            if(c > 1039 && c < 1104) {
               if(c > 1087) {
                  index = c - 1071 + this.charOffsets[5];
               } else if(c > 1071) {
                  index = c - 1072 + this.charOffsets[5];
               } else if(c > 1055) {
                  index = c - 1039 + this.charOffsets[3];
               } else {
                  index = c - 1040 + this.charOffsets[3];
               }

               return this.charOffsets[index + 1] - this.charOffsets[index] + this.charSpacing;
            } else if(c > 63 && c < 128) {
               if(c > 111) {
                  index = c - 95 + this.charOffsets[9];
               } else if(c > 95) {
                  index = c - 96 + this.charOffsets[9];
               } else if(c > 79) {
                  index = c - 63 + this.charOffsets[7];
               } else {
                  index = c - 64 + this.charOffsets[7];
               }

               return this.charOffsets[index + 1] - this.charOffsets[index] + this.charSpacing;
            } else {
               // Any other character, including control codes below 32, has width zero.
               return 0;
            }
         }
      } else {
         return 0;
      }
   }

   public final int getHeight() {
      // Slot 10 holds one less than the glyph height.
      short height = this.charOffsets[10];
      return height + 1;
   }

   public final int stringWidth(String text) throws NullPointerException {
      if(text == null) {
         throw new NullPointerException();
      } else {
         int width = 0;

         for(int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            width += this.charWidth(c);
         }

         return width;
      }
   }

   public final int substringWidth(String text, int offset, int length) throws NullPointerException, StringIndexOutOfBoundsException {
      if(text == null) {
         throw new NullPointerException();
      } else if(length + offset <= text.length() && offset >= 0) {
         int width = 0;

         for(int end = offset + length; offset < end; ++offset) {
            char c = text.charAt(offset);
            width += this.charWidth(c);
         }

         return width;
      } else {
         throw new StringIndexOutOfBoundsException();
      }
   }
}
