package unnamed;

import java.util.Vector;

/**
 * Base for screens that hold a list of Rank commands, a size, a title and an optional listener.
 * drawItem paints a soft-key bar along the bottom edge unless the subclass's paintContent handles
 * it, placing the level-4 command at left, level 8 in the centre and level 7 or 2 at right.
 * dispatchKey maps key bits to those same levels and passes the chosen Rank to the listener, then
 * always hands the key to the subclass's setKeyTarget. Width and height start at 0, so setSize
 * must run before drawing.
 */
public abstract class Widget {
    public Vector items;
    public boolean selected;
    public String title;
    public String label;
    private ScreenCommandListener listener;

    private int width;
    private int height;
    /**
     * Height of the bar last drawn, which getFreeHeight subtracts.
     */
    private int usedHeight;

    public void addItem(Rank rank) {
        this.items.addElement(rank);
    }

    public void removeItem(Rank rank) {
        this.items.removeElement(rank);
    }

    public abstract void layout(GameCanvas canvas);

    public abstract boolean paintContent(UiPainter paint, int yOffset, int widgetWidth, int widgetHeight);

    /**
     * The bar is one font height plus lineHeight tall and sits flush with the widget's bottom
     * edge. With a font height of 12 and lineHeight 4, itemH is 16 and textY is 2, which centres
     * the text vertically.
     */
    public final void drawItem(UiPainter paint) {
        int itemH = paint.font.getHeight() + paint.font.lineHeight;
        int itemY = paint.originY + this.height - itemH;
        int textY = (itemH - paint.font.getHeight()) / 2;

        // A true return means the subclass painted the bar itself, so only the bar height is
        // recorded.
        if (!this.paintContent(paint, itemY, this.width, itemH)) {
            // With no commands nothing is painted, and usedHeight keeps its earlier value.
            if (this.items.size() <= 0) {
                return;
            }

            String itemText = null;
            paint.drawFrame(paint.originX, itemY, this.width, itemH, 3);
            this.usedHeight = itemH;

            // Draw left command
            int i = this.items.size() - 1;
            Rank rank = null;
            int level;
            boolean found = false;
            // The search runs from the end, so the most recently added level-4 command is the one
            // shown.
            for (; i > -1; i--) {
                if ((level = ((Rank) this.items.elementAt(i)).level) == 4) {
                    rank = (Rank) this.items.elementAt(i);
                    found = true;
                    break;
                }
            }
            if (found) {
                itemText = rank.name;
            }

            if (itemText != null) {
                level = paint.originX + paint.font.charSpacing;
                paint.outlineColor = paint.getColor(1);
                // Anchor 1 is neither 2 nor 4, so drawString draws from x and the text is
                // left-aligned.
                paint.drawString(itemText, level, itemY + textY, 1);
            }

            // Draw center command
            rank = null;
            found = false;
            for (i = this.items.size() - 1; i > -1; i--) {
                if ((level = ((Rank) this.items.elementAt(i)).level) == 8) {
                    rank = (Rank) this.items.elementAt(i);
                    found = true;
                    break;
                }
            }
            if (found) {
                itemText = rank.name;
            } else {
                itemText = null;
            }

            if (itemText != null) {
                level = paint.originX + this.width / 2;
                paint.outlineColor = paint.getColor(1);
                paint.drawString(itemText, level, itemY + textY, 2);
            }

            // Draw right command
            rank = null;
            found = false;
            // Each element is tested for level 7 and then level 2, so the later-added of the two
            // is shown. dispatchKey, by contrast, tries level 7 before level 2 and takes the first
            // one added.
            for (i = this.items.size() - 1; i > -1; i--) {
                if ((level = ((Rank) this.items.elementAt(i)).level) == 7) {
                    rank = (Rank) this.items.elementAt(i);
                    found = true;
                    break;
                }

                if (level == 2) {
                    rank = (Rank) this.items.elementAt(i);
                    found = true;
                    break;
                }
            }

            if (found) {
                itemText = rank.name;
            } else {
                itemText = null;
            }

            if (itemText != null) {
                level = paint.originX + this.width - paint.font.charSpacing;
                paint.outlineColor = paint.getColor(1);
                paint.drawString(itemText, level, itemY + textY, 4);
            }
        } else {
            this.usedHeight = itemH;
        }
    }

    public abstract void setKeyTarget(int mask, ScreenCommandListener target);

    /**
     * Sets label as well, so callers that want a label different from the title must assign it
     * afterwards.
     */
    public final void setTitle(String title) {
        this.title = title;
        this.label = title;
    }

    public Widget() {
        this.items = new Vector(1, 1);
        this.width = this.height = this.usedHeight = 0;

    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public final int getFreeHeight() {
        return this.height - this.usedHeight;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Keys matching mask 14336 trigger the level-7 command, or the level-2 command when there is
     * no level 7, and keys matching mask 1792 trigger the level-4 command. Without a listener
     * nothing fires, but the key still goes to setKeyTarget.
     */
    public final void dispatchKey(int keyCode) {
        Rank rank;
        if (this.listener != null) {
            if ((keyCode & 14336) > 0) {
                if ((rank = this.findItem(7)) != null) {
                    this.listener.onCommand(rank,  this);
                } else if ((rank = this.findItem(2)) != null) {
                    this.listener.onCommand(rank,  this);
                }
            } else if ((keyCode & 1792) > 0 && (rank = this.findItem(4)) != null) {
                this.listener.onCommand(rank, this);
            }
        }

        this.setKeyTarget(keyCode, this.listener);
    }

    /**
     * Returns the first Rank with the given level, or null when no Rank has it.
     */
    private Rank findItem(int level) {
        int i = 0;
        Rank rank = null;

        while (i < this.items.size() && (rank = (Rank) this.items.elementAt(i)).level != level) {
            rank = null;
            ++i;
        }

        return rank;
    }

    public void setListener(ScreenCommandListener listener) {
        this.listener = listener;
    }
}
