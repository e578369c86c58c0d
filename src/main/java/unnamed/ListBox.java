/*
 * Shows a list of text entries as a screen that sizes, places and paints itself on every layout
 * call, and changes focus and selection from key bit masks. The constructor stores the entries and
 * one selection flag per entry. layout computes row metrics, then drawBackground fixes the panel
 * rectangle that drawItems and the optional scrollbar paint inside. setKeyTarget moves focus with
 * wrap-around, toggles the focused row through setSelected, and notifies changeListener or the
 * command listener. The mode decides selection: in modes 1, 3 and 5 selecting a row clears the
 * others, and in mode 2 rows toggle independently.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListBox extends AbstractScreen {
    /**
     * Command handed to the listener when the fire bits are pressed in mode 3.
     */
    public static final Rank SELECT_EVENT = new Rank("", 1, 0);
    private String[] entries = null;
    private Image[] backgroundImages = null;
    public DollEditor changeListener = null;
    /**
     * One flag per entry, parallel to entries and sized once in the constructor.
     */
    private boolean[] selectedRows;
    public int itemCount;
    private int mode = 0;
    /**
     * Panel rectangle recomputed by drawBackground on each layout; layout then narrows areaWidth
     * by the scrollbar width before the rows are drawn.
     */
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    private int rowHeight;
    private int scrollPos = 0;
    private int textOffset;
    /**
     * Row that gets the highlight and that key presses toggle; moveUp and moveDown keep it within
     * 0 to itemCount - 1.
     */
    private int focusIndex;
    private int patchX;
    private int patchY;
    private int patchMode;
    /**
     * Bit 2 right-aligns the panel, and only when background images are set.
     */
    public int alignment = 0;
    private Image[] scrollbarImages = null;
    /**
     * Painter cached from the canvas on each layout call.
     */
    private UiPainter renderContext;

    public ListBox(String title, int mode, String[] items, Image[] images) throws NullPointerException, IllegalArgumentException {
        if (mode < 1 && mode > 3) {
            new IllegalArgumentException();
        } else if (images != null && images.length != items.length) {
            new IllegalArgumentException();
        } else if (items != null && items.length != 0) {
            // On this path the title, mode and entries are stored, every row starts unselected
            // with focus on row 0, and the screen takes the full canvas size.
            super.setTitle(title);
            this.mode = mode;
            this.entries = items;
            this.itemCount = this.entries.length;
            this.selectedRows = new boolean[this.itemCount];
            this.focusIndex = 0;
            this.setSize(GameCanvas.screenWidth, GameCanvas.screenHeight);
        } else {
            new NullPointerException();
        }
    }

    /**
     * The images go to painter.drawPanel together with the patch position and mode; a null or
     * shorter-than-four array is rejected before any field changes.
     */
    public final void setBackground(Image[] images, int x, int y, int patch) throws NullPointerException, IllegalArgumentException {
        if (images == null) {
            throw new NullPointerException();
        } else if (images.length < 4) {
            throw new IllegalArgumentException();
        } else {
            this.backgroundImages = images;
            this.patchX = x;
            this.patchY = y;
            this.patchMode = patch;
        }
    }

    public final boolean isSelected(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index >= this.selectedRows.length) {
            new IndexOutOfBoundsException("isSelected");
        }

        return this.selectedRows[index];
    }

    public final void setSelected(int index, boolean selected) throws IndexOutOfBoundsException {
        if (index >= 0 && index < this.selectedRows.length) {
            // Selecting a row in modes 1, 3 or 5 clears every other flag and moves focus to it;
            // passing false in those modes changes nothing, because the call falls through to the
            // mode 2 test. Example: mode 1 with row 2 selected, setSelected(0, true) leaves only
            // row 0 selected and focusIndex 0.
            if (this.mode == 1 || this.mode == 5 || this.mode == 3) {
                if (selected) {
                    for(int item = 0; item < this.selectedRows.length; ++item) {
                        this.selectedRows[item] = false;
                    }

                    this.selectedRows[index] = true;
                    this.focusIndex = index;
                    return;
                }
            }

            // Only mode 2 stores the flag as given, so rows there are toggled one by one.
            if (this.mode == 2) {
                this.selectedRows[index] = selected;
            }
        } else {
            new IndexOutOfBoundsException();
        }

    }

    public final String getItem(int index) throws IndexOutOfBoundsException {
        String item = null;
        if (index >= 0 && index < this.entries.length) {
            item = this.entries[index];
        } else {
            new IndexOutOfBoundsException("isSelected");
        }

        return item;
    }

    /**
     * Recomputes metrics and repaints the whole list on each call; drawBackground has to run
     * before drawItems because it sets the area the rows are placed in.
     */
    public final void layout(GameCanvas canvas) {
        this.renderContext = canvas.renderer;
        // Padding is half the font's lineHeight, at least 1 pixel. Example: getHeight 12 and
        // lineHeight 4 give padding 2, rowHeight 14 and textOffset 1.
        int padding = this.renderContext.font.lineHeight / 2;
        if (padding == 0) {
            padding = 1;
        }

        int scrollbarWidth = 0;
        if (this.scrollbarImages != null) {
            scrollbarWidth = this.scrollbarImages[0].getWidth();
        }

        this.rowHeight = this.renderContext.font.getHeight() + padding;
        this.textOffset = (this.rowHeight - this.renderContext.font.getHeight()) / 2;
        // textOffset is kept at least 1 pixel.
        if (this.textOffset == 0) {
            this.textOffset = 1;
        }

        this.drawBackground(this.renderContext, scrollbarWidth);
        // Narrowing the area after the background is painted keeps the rows and their highlight
        // out of the strip on the right where the scrollbar goes.
        this.areaWidth -= scrollbarWidth;
        this.drawItems(this.renderContext);
        // Example: 10 rows of 14 pixels give totalHeight 140, and the scrollbar is told 154 since
        // one row is added.
        int totalHeight = this.rowHeight * this.entries.length;
        if (this.scrollbarImages != null) {
            int scrollX;
            int scrollHeight;
            if (this.backgroundImages != null) {
                scrollX = this.areaX + this.areaWidth + scrollbarWidth - 4;
                scrollHeight = this.areaHeight - 8;
            } else {
                scrollX = this.areaX + this.areaWidth + scrollbarWidth - 1;
                scrollHeight = this.areaHeight - 2;
            }

            // Align 4 is not 1, so drawScrollbar treats scrollX as the bar's right edge.
            this.drawScrollbar(this.renderContext, scrollX, this.areaY + 4, scrollHeight, this.scrollPos, totalHeight + this.rowHeight, 4);
        }

    }

    /**
     * The masks are tested in order and only the first match acts, so a bit in 3 or 12 blocks a
     * move or fire bit sent with it. Example: keys 16 fails the first two masks and matches 48, so
     * focus moves up and the new focus row is toggled.
     */
    public final void setKeyTarget(int keys, ScreenCommandListener listener) {
        if (this.itemCount > 0) {
            if ((keys & 3) > 0) {
                ;
            } else if ((keys & 12) > 0) {
                ;
            } else if ((keys & 48) > 0) {
                // Moving also toggles the row that gains focus, so in single-choice modes
                // navigation selects that row; changeListener is told afterwards.
                this.moveUp();
                this.toggleCurrent();
                if (this.changeListener != null) {
                    this.changeListener.onListChange(this);
                }
            } else if ((keys & 192) > 0) {
                this.moveDown();
                this.toggleCurrent();
                if (this.changeListener != null) {
                    this.changeListener.onListChange(this);
                }
            } else if ((keys & 0xC000) > 0) {
                // Fire toggles the focused row; in mode 3 it also reports SELECT_EVENT, so
                // listener must be non-null there.
                this.toggleCurrent();
                if (this.mode == 3) {
                    listener.onCommand(SELECT_EVENT, this);
                }
            }
        }

    }

    /**
     * Always false; this screen paints everything in layout.
     */
    public final boolean paintContent(UiPainter painter, int x, int y, int width) {
        return false;
    }

    /**
     * Sizes the panel to the widest entry plus margins in '0' widths, caps it at the screen size
     * and anchors it to the bottom edge. With background images the margin is two '0' widths plus
     * offset, the height gets one extra row, alignment bit 2 moves it right, and drawPanel paints
     * it; without them the margin is one '0' width, the height is exact and a style 3 frame is
     * drawn at painter.originX. Example: 3 rows of 14 pixels give 56 pixels with images, 42
     * without.
     */
    private void drawBackground(UiPainter painter, int offset) {
        int zeroWidth = painter.font.charWidth('0');
        // A nonzero scrollbar width also adds the first background image's width to the panel
        // width.
        if (offset > 0) {
            offset += this.backgroundImages[0].getWidth();
        }

        if (this.backgroundImages != null) {
            this.areaWidth = this.measureMaxWidth(painter) + 2 * zeroWidth + offset;
            if (this.areaWidth > this.getWidth()) {
                this.areaWidth = this.getWidth();
            }

            this.areaHeight = this.itemCount * this.rowHeight + this.rowHeight;
            if (this.areaHeight > this.getHeight()) {
                this.areaHeight = this.getHeight();
            }

            if ((this.alignment & 2) == 2) {
                this.areaX = painter.originX + this.getWidth() - this.areaWidth;
            } else {
                this.areaX = painter.originX;
            }

            this.areaY = this.getHeight() - this.areaHeight;
            painter.drawPanel(this.backgroundImages, this.areaX, this.areaY, this.areaWidth, this.areaHeight, this.patchX, this.patchY, this.patchMode);
        } else {
            this.areaWidth = this.measureMaxWidth(painter) + zeroWidth;
            if (this.areaWidth > this.getWidth()) {
                this.areaWidth = this.getWidth();
            }

            this.areaHeight = this.itemCount * this.rowHeight;
            if (this.areaHeight > this.getHeight()) {
                this.areaHeight = this.getHeight();
            }

            this.areaX = painter.originX;
            this.areaY = this.getHeight() - this.areaHeight;
            painter.drawFrame(this.areaX, this.areaY, this.areaWidth, this.areaHeight, 3);
        }

    }

    /**
     * The track uses scrollbarImages[0] as top cap and [1] as bottom cap and stretched fill; the
     * thumb uses [2] as top and [3] as bottom and stretched fill. With align 1 x is the left edge,
     * otherwise the right edge.
     */
    private void drawScrollbar(UiPainter painter, int x, int y, int height, int scroll, int contentHeight, int align) {
        int width = this.scrollbarImages[0].getWidth();
        int x0;
        if (align == 1) {
            x0 = x;
        } else {
            x0 = x - width;
        }

        painter.graphics.setClip(0, 0, 240, 320);
        painter.graphics.drawImage(this.scrollbarImages[0], x0, y, Graphics.TOP | Graphics.LEFT);
        int bottomY = y + height - this.scrollbarImages[1].getHeight();
        painter.graphics.drawImage(this.scrollbarImages[1], x0, bottomY, Graphics.TOP | Graphics.LEFT);
        int trackHeight = height - (this.scrollbarImages[0].getHeight() + this.scrollbarImages[1].getHeight());
        drawImageStrip(painter, this.scrollbarImages[1], x0, y + this.scrollbarImages[0].getHeight(), trackHeight);
        int thumbHeight;
        int thumbOffset;
        // The thumb is scaled only when content is taller than the track; otherwise it fills the
        // track between the caps. Example: height 100, contentHeight 200, a 4-pixel image [1] and
        // scroll 40 give thumbHeight 100 * 100 / 200 - 4 = 46 and thumbOffset 40 * 500000 /
        // 1000000 = 20.
        if (contentHeight > 0 && contentHeight > height) {
            thumbHeight = height * height / contentHeight - this.scrollbarImages[1].getHeight();
            // Scaling by 1000000 keeps the fraction height / contentHeight in integer math; height
            // * 1000000 fits in an int only for heights up to 2147.
            thumbOffset = scroll * (height * 1000000 / contentHeight) / 1000000;
        } else {
            thumbHeight = height - (this.scrollbarImages[0].getHeight() + this.scrollbarImages[1].getHeight());
            thumbOffset = 0;
        }

        int thumbY = y + this.scrollbarImages[0].getHeight() + thumbOffset;
        // Shortens the thumb so its bottom does not pass the lower end of the track.
        if (y + this.scrollbarImages[0].getHeight() + trackHeight < thumbY + thumbHeight) {
            thumbHeight -= thumbY + thumbHeight - (y + this.scrollbarImages[0].getHeight() + trackHeight);
        }

        painter.graphics.drawImage(this.scrollbarImages[2], x0, thumbY, Graphics.TOP | Graphics.LEFT);
        painter.graphics.drawImage(this.scrollbarImages[3], x0, thumbY + thumbHeight - this.scrollbarImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
        drawImageStrip(painter, this.scrollbarImages[3], x0, thumbY + this.scrollbarImages[2].getHeight(), thumbHeight - (this.scrollbarImages[2].getHeight() + this.scrollbarImages[3].getHeight()));
    }

    /**
     * Stretches an image's first pixel row down to height pixels by filling one rectangle per run
     * of equal adjacent colours. Example: row colours A, A, B give a 2-wide A rectangle at offset
     * 0 and a 1-wide B rectangle at offset 2.
     */
    private static void drawImageStrip(UiPainter painter, Image image, int x, int y, int height) {
        int width = image.getWidth();
        int[] colors = new int[width];
        image.getRGB(colors, 0, width, 0, 0, width, 1);
        int run = 1;
        int offset = 0;

        for(int col = 0; col < width; ++col) {
            if (col + 1 < width) {
                if (colors[col] == colors[col + 1]) {
                    ++run;
                } else {
                    painter.graphics.setColor(colors[col]);
                    painter.graphics.fillRect(x + offset, y, run, height);
                    offset += run;
                    run = 1;
                }
            } else {
                // The last column flushes whatever run is pending.
                painter.graphics.setColor(colors[col]);
                painter.graphics.fillRect(x + offset, y, run, height);
            }
        }

    }

    /**
     * Widest entry in font pixels, which sets the panel width.
     */
    private int measureMaxWidth(UiPainter painter) {
        int max = 0;

        for(int i = 0; i < this.entries.length; ++i) {
            int w;
            if ((w = painter.font.stringWidth(this.entries[i])) > max) {
                max = w;
            }
        }

        return max;
    }

    /**
     * Focus wraps: moving up from row 0 of 3 lands on row 2, and moveDown goes from the last row
     * back to 0.
     */
    private void moveUp() {
        if (this.focusIndex - 1 > -1) {
            --this.focusIndex;
        } else {
            this.focusIndex = this.itemCount - 1;
        }

    }

    private void moveDown() {
        if (this.focusIndex + 1 < this.itemCount) {
            ++this.focusIndex;
        } else {
            this.focusIndex = 0;
        }

    }

    /**
     * Goes through setSelected, so mode rules apply: in single-choice modes this can select the
     * row but not deselect it.
     */
    private void toggleCurrent() {
        if (this.focusIndex < this.itemCount && this.focusIndex > -1) {
            this.setSelected(this.focusIndex, !this.isSelected(this.focusIndex));
        }

    }

    /**
     * With background images rows start half a row below the panel top, indented one '0' width,
     * and the focus row gets an outline box; without them rows start at the top, indented half a
     * space width, and the focus row gets a filled box inset 1 pixel.
     */
    private void drawItems(UiPainter painter) {
        if (this.entries != null) {
            int selWidth;
            int index;
            int x;
            int y;
            if (this.backgroundImages != null) {
                selWidth = painter.font.charWidth('0');
                x = this.areaX + selWidth;
                y = this.areaY + this.rowHeight / 2;

                for(index = 0; index < this.entries.length; ++index) {
                    // The highlight is drawn before the string so the text lands on top;
                    // outlineColor is set to 16777215 for the focus row and 0 for the others just
                    // before drawString.
                    if (index == this.focusIndex) {
                        painter.drawOutlineBox(this.areaX + selWidth / 2, y, this.areaWidth - selWidth, this.rowHeight);
                        painter.outlineColor = 16777215;
                    } else {
                        painter.outlineColor = 0;
                    }

                    painter.drawString(this.entries[index], x, y + this.textOffset, 1);
                    y += this.rowHeight;
                }
            } else {
                selWidth = painter.font.charWidth(' ');
                x = this.areaX + selWidth / 2;
                y = this.areaY;

                for(index = 0; index < this.entries.length; ++index) {
                    if (index == this.focusIndex) {
                        painter.fillBox(this.areaX + 1, y, this.areaWidth - 2, this.rowHeight);
                        painter.outlineColor = 16777215;
                    } else {
                        painter.outlineColor = 0;
                    }

                    painter.drawString(this.entries[index], x, y + this.textOffset, 1);
                    y += this.rowHeight;
                }
            }

        }
    }
}
