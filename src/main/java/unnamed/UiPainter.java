/*
 * Draws text, sprite symbols and framed boxes onto the Graphics held in the public graphics field,
 * which callers must set before any draw call. Text goes through drawGlyph, which copies one glyph
 * from the BitmapFont image into a reusable buffer, recolors it and draws it with alpha.
 * drawString and drawSubstring first sum charWidth over the characters so they can centre or
 * right-align. drawImageSymbol clips a sheet image to one frame described by the short table given
 * to setSymbols. The frame and box helpers take colors from the 13-entry palette. Each drawing
 * method sets its own clip, so a clip set earlier by the caller does not survive.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiPainter {
    public Graphics graphics;
    /**
     * Thirteen colors, indices 0 to 12, all 0 until the owner fills them.
     */
    public int[] palette;
    public BitmapFont font;
    /**
     * Color given to the dark pixels of each drawn glyph.
     */
    public int outlineColor;
    /**
     * Scratch pixels for one glyph; a glyph's width times font height must not exceed its 200
     * entries or getRGB throws.
     */
    private int[] rowBuffer;
    private Image fontImage;
    private short[] glyphTable;
    /**
     * Top-left corner of the area being painted; Widget reads it to place its command bar.
     */
    public int originX;
    public int originY;

    // Pixels with a black RGB part take the outline color, all others become transparent.
    private void drawGlyph(int x, int y, char symbol) {
        // These two characters draw nothing, although drawString still advances by their
        // charWidth.
        if (symbol == '~' || symbol == '&') return;
        int srcOffset;
        BitmapFont glyphFont = this.font;
        int index;
        int width;
        int pos;
        // The font image holds five strips, each with two rows of sixteen glyphs; charOffsets[10]
        // is the glyph height, the even entries 0 to 8 give each strip's source y, and the odd
        // entries 1 to 9 give where that strip's x boundaries start in charOffsets. A row of
        // sixteen glyphs needs seventeen boundaries, so first-row glyphs map to boundaries 0 to 15
        // and second-row glyphs to 17 to 32. For example, '5' (53) falls in the second row, so
        // index = 53 - 31 = 22 plus the base.
        if (symbol > 31 && symbol < 64) {
            if (symbol > 47) {
                srcOffset = glyphFont.charOffsets[0] + glyphFont.charOffsets[10];
                index = symbol - 31;
                index += glyphFont.charOffsets[1];
            } else {
                srcOffset = glyphFont.charOffsets[0];
                index = symbol - 32;
                index += glyphFont.charOffsets[1];
            }

            // Width is the gap between a glyph's boundary and the next one, so boundary 16 only
            // closes glyph 15.
            width = glyphFont.charOffsets[index + 1] - this.font.charOffsets[index];
            // A space takes up width but needs no pixels.
            if (symbol != 32) {
                this.graphics.setClip(x, y, width, this.font.charOffsets[10]);
                Image glyphImage = glyphFont.image;
                int[] buffer = this.rowBuffer;
                int srcX = glyphFont.charOffsets[index];
                pos = glyphFont.charOffsets[10];
                // Copies exactly width by height pixels from the glyph's cell into the start of
                // the buffer.
                glyphImage.getRGB(buffer, 0, width, srcX, srcOffset, width, pos);

                // The loop runs over all 200 entries rather than just width by height, and that is
                // harmless because drawRGB reads only the leading part.
                for (pos = 0; pos < this.rowBuffer.length; ++pos) {
                    if (0 == (this.rowBuffer[pos] & 16777215)) {
                        this.rowBuffer[pos] &= -16777216;
                        this.rowBuffer[pos] |= this.outlineColor;
                    } else {
                        this.rowBuffer[pos] = 0;
                    }
                }

                // The final true makes drawRGB honor alpha, so the zeroed pixels leave the
                // background untouched.
                this.graphics.drawRGB(this.rowBuffer, 0, width, x, y, width, this.font.charOffsets[10], true);
            }
        } else if (symbol > '\u040f' && symbol < '\u0450') {
            if (symbol > '\u043f') {
                srcOffset = glyphFont.charOffsets[4] + glyphFont.charOffsets[10];
                index = symbol - '\u042f';
                index += glyphFont.charOffsets[5];
            } else if (symbol > '\u042f') {
                srcOffset = glyphFont.charOffsets[4];
                index = symbol - '\u0430';
                index += glyphFont.charOffsets[5];
            } else if (symbol > '\u041f') {
                srcOffset = glyphFont.charOffsets[2] + glyphFont.charOffsets[10];
                index = symbol - '\u040f';
                index += glyphFont.charOffsets[3];
            } else {
                srcOffset = glyphFont.charOffsets[2];
                index = symbol - '\u0410';
                index += glyphFont.charOffsets[3];
            }

            width = glyphFont.charOffsets[index + 1] - this.font.charOffsets[index];
            this.graphics.setClip(x, y, width, this.font.charOffsets[10]);
            Image glyphImage = glyphFont.image;
            int[] buffer = this.rowBuffer;
            pos = glyphFont.charOffsets[index];
            int glyphHeight = glyphFont.charOffsets[10];
            glyphImage.getRGB(buffer, 0, width, pos, srcOffset, width, glyphHeight);

            for (pos = 0; pos < this.rowBuffer.length; ++pos) {
                if (0 == (this.rowBuffer[pos] & 16777215)) {
                    this.rowBuffer[pos] &= -16777216;
                    this.rowBuffer[pos] |= this.outlineColor;
                } else {
                    this.rowBuffer[pos] = 0;
                }
            }

            this.graphics.drawRGB(this.rowBuffer, 0, width, x, y, width, this.font.charOffsets[10], true);
        } else if (symbol > 63 && symbol < 128) {
            if (symbol > 111) {
                srcOffset = glyphFont.charOffsets[8] + glyphFont.charOffsets[10];
                index = symbol - 95;
                index += glyphFont.charOffsets[9];
            } else if (symbol > 95) {
                srcOffset = glyphFont.charOffsets[8];
                index = symbol - 96;
                index += glyphFont.charOffsets[9];
            } else if (symbol > 79) {
                srcOffset = glyphFont.charOffsets[6] + glyphFont.charOffsets[10];
                index = symbol - 63;
                index += glyphFont.charOffsets[7];
            } else {
                srcOffset = glyphFont.charOffsets[6];
                index = symbol - 64;
                index += glyphFont.charOffsets[7];
            }

            width = glyphFont.charOffsets[index + 1] - this.font.charOffsets[index];
            this.graphics.setClip(x, y, width, this.font.charOffsets[10]);
            Image glyphImage = glyphFont.image;
            int[] buffer = this.rowBuffer;
            pos = glyphFont.charOffsets[index];
            int glyphHeight = glyphFont.charOffsets[10];
            glyphImage.getRGB(buffer, 0, width, pos, srcOffset, width, glyphHeight);

            for (pos = 0; pos < this.rowBuffer.length; ++pos) {
                if (0 == (this.rowBuffer[pos] & 16777215)) {
                    this.rowBuffer[pos] &= -16777216;
                    this.rowBuffer[pos] |= this.outlineColor;
                } else {
                    this.rowBuffer[pos] = 0;
                }
            }

            this.graphics.drawRGB(this.rowBuffer, 0, width, x, y, width, this.font.charOffsets[10], true);
        }

    }

    /**
     * Anchor values belong to this method rather than the Graphics constants: 2 centres on x, 4
     * right-aligns so the text ends at x, and any other value draws from x. A null string throws,
     * and an empty string draws nothing.
     */
    public final void drawString(String string, int x, int y, int anchor) throws NullPointerException, StringIndexOutOfBoundsException {
        if (string == null) {
            throw new NullPointerException();
        } else {
            int width = 0;
            int i;
            char symbol;
            if ((i = 0) < string.length()) {
                while (true) {
                    symbol = string.charAt(i);
                    width += this.font.charWidth(symbol);
                    ++i;
                    if (!(i < string.length())) {
                        break;
                    }
                }
            }

            if (anchor == 2) {
                // Integer halving rounds toward zero, so text 15 pixels wide starts 7 to the left
                // of x.
                x -= width / 2;
            } else if (anchor == 4) {
                x -= width;
            }

            int i1;
            if ((i1 = 0) < string.length()) {
                do {
                    symbol = string.charAt(i1);
                    this.drawGlyph(x, y, symbol);
                    // Each glyph advances by the font's charWidth, not the cell width, so the
                    // spacing matches the width summed above.
                    x += this.font.charWidth(symbol);
                    ++i1;
                } while (i1 < string.length());

            }
        }
    }

    /**
     * Centring and right alignment use the width of the drawn part alone. offset + length can
     * overflow int and pass the bounds check.
     */
    public final void drawSubstring(String string, int offset, int length, int x, int y, int anchor) throws NullPointerException, StringIndexOutOfBoundsException {
        if (string == null) {
            throw new NullPointerException();
        } else if (offset + length > string.length() || offset < 0) {
            throw new StringIndexOutOfBoundsException();
        } else {
            int width = 0;
            int i;
            if ((i = offset) < offset + length) {
                while (true) {
                    char symbol = string.charAt(i);
                    width += this.font.charWidth(symbol);
                    ++i;
                    if (!(i < offset + length)) {
                        break;
                    }
                }
            }

            if (anchor == 2) {
                x -= width / 2;
            } else if (anchor == 4) {
                x -= width;
            }

            // For "abcdef" with offset 2 and length 3, this loop draws "cde".
            if ((i = offset) < offset + length) {
                do {
                    char symbol = string.charAt(i);
                    this.drawGlyph(x, y, symbol);
                    x += this.font.charWidth(symbol);
                    ++i;
                } while (i < offset + length);

            }
        }
    }

    /**
     * frameId is the table offset of a frame's four shorts: source x, source y, width, height.
     * Anchor bit 2 centres on x and bit 8 centres on y, with the half rounded up, so a width of 7
     * shifts left by 4. Returns the frame height, or 0 with nothing drawn when the image or the
     * table is unset.
     */
    public final int drawImageSymbol(int x, int y, int frameId, int anchor) throws NullPointerException {
        short result = 0;
        int left = x;
        int top;
        if (this.fontImage != null && this.glyphTable != null) {
            if ((anchor & 2) > 0) {
                left = x - (this.glyphTable[frameId + 2] / 2 + this.glyphTable[frameId + 2] % 2);
            }

            if ((anchor & 8) > 0) {
                top = y - (this.glyphTable[frameId + 3] / 2 + this.glyphTable[frameId + 3] % 2);
            } else {
                top = y;
            }

            // The whole sheet is placed so that the frame's source corner lands on (left, top),
            // and the clip below lets only that frame show.
            x = left - this.glyphTable[frameId + 0];
            int drawY = top - this.glyphTable[frameId + 1];
            this.graphics.setClip(left, top, this.glyphTable[frameId + 2], this.glyphTable[frameId + 3]);
            this.graphics.drawImage(this.fontImage, x, drawY, Graphics.TOP | Graphics.LEFT);
            result = this.glyphTable[frameId + 3];
        } else {
            new NullPointerException("drawImgSym");
        }

        return result;
    }

    /**
     * The image and the table are kept by reference and read on every drawImageSymbol call.
     */
    public final void setSymbols(Image image, short[] symData) {
        this.fontImage = image;
        this.glyphTable = symData;
    }

    public final int getColor(int index) {
        return this.palette[index];
    }

    /**
     * Uses three consecutive palette entries: scheme + 1 fills, scheme draws the top and left
     * edges, and scheme + 2 draws the bottom and right edges. scheme must be at most 10 to stay
     * within the palette, and Widget passes 3, which uses entries 3 to 5.
     */
    public final void drawFrame(int x, int y, int width, int height, int scheme) {
        this.graphics.setClip(x, y, width + 1, height + 1);
        this.graphics.setColor(this.palette[scheme + 1]);
        this.graphics.fillRect(x, y, width, height);
        // For x = 0 and width 10, right is 9, the last filled column.
        int right = x + width - 1;
        int bottom = y + height - 1;
        this.graphics.setColor(this.palette[scheme]);
        this.graphics.drawLine(x, y, right - 1, y);
        this.graphics.drawLine(x, y, x, bottom - 1);
        this.graphics.setColor(this.palette[scheme + 2]);
        this.graphics.drawLine(x, bottom, right, bottom);
        this.graphics.drawLine(right, y, right, bottom);
    }

    /**
     * The corners are placed as top-left 0, top-right 1, bottom-left 2 and bottom-right 3, and
     * fewer than four throw. The accent fill is inset first so the corner images and the two-pixel
     * border strips, primary outside and secondary inside, paint over its edges.
     */
    public final void drawPanel(Image[] corners, int x, int y, int width, int height, int primaryColor, int secondaryColor, int accentColor) throws NullPointerException {
        if (corners != null && corners.length >= 4) {
            this.graphics.setClip(x, y, width + 1, height + 1);
            int right = x + width;
            int bottom = y + height;
            // The straight edge runs are the full size minus the corner images at both ends.
            int innerWidth = width - (corners[0].getWidth() + corners[2].getWidth());
            int innerHeight = height - (corners[0].getHeight() + corners[2].getHeight());
            this.graphics.setColor(accentColor);
            this.graphics.fillRect(x + 4, y + 2, width - 8, height - 6);
            this.graphics.drawImage(corners[0], x, y, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(corners[2], x, bottom - corners[2].getHeight(), Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(primaryColor);
            this.graphics.fillRect(x + corners[0].getWidth(), y, innerWidth, 2);
            this.graphics.fillRect(x, y + corners[0].getHeight(), 2, innerHeight);
            this.graphics.setColor(secondaryColor);
            this.graphics.fillRect(x + 2, y + corners[0].getHeight(), 2, innerHeight);
            this.graphics.drawImage(corners[1], right - corners[1].getWidth(), y, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(corners[3], right - corners[3].getWidth(), bottom - corners[3].getHeight(), Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(primaryColor);
            this.graphics.fillRect(x + corners[1].getWidth(), y + height - 2, innerWidth, 2);
            this.graphics.fillRect(x + width - 2, y + corners[0].getHeight(), 2, innerHeight);
            this.graphics.setColor(secondaryColor);
            this.graphics.fillRect(x + corners[1].getWidth(), y + height - 4, innerWidth, 2);
            this.graphics.fillRect(x + width - 4, y + corners[0].getHeight(), 2, innerHeight);
        } else {
            throw new NullPointerException();
        }
    }

    public final void fillBox(int x, int y, int width, int height) {
        this.graphics.setClip(x, y, width + 1, height + 1);
        this.graphics.setColor(this.getColor(12));
        this.graphics.fillRect(x, y, width, height);
    }

    /**
     * Leaves the four corner pixels unpainted: the fill skips the top and bottom rows, and those
     * rows are drawn one pixel in from each side, so width 10 covers x + 1 to x + 8.
     */
    public final void drawOutlineBox(int x, int y, int width, int height) {
        this.graphics.setClip(x, y, width + 1, height + 1);
        this.graphics.setColor(this.getColor(12));
        this.graphics.fillRect(x, y + 1, width, height - 2);
        int right = x + width - 2;
        int bottom = y + height - 1;
        this.graphics.setColor(this.getColor(12));
        this.graphics.drawLine(x + 1, y, right, y);
        this.graphics.setColor(this.getColor(12));
        this.graphics.drawLine(x + 1, bottom, right, bottom);
    }

    public UiPainter() {
        this.palette = new int[13];
        this.outlineColor = 0;
        this.originX = 0;
        this.originY = 0;
        this.rowBuffer = new int[200];
        // The font is fetched through BitmapFont.getInstance, so every painter measures with the
        // same glyph data.
        this.font = BitmapFont.getInstance();
    }
}
