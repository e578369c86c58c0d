/*
 * Keeps a list of options in which each label is wrapped into lines by wrapText and stored as a
 * Vector of line strings, with one selection flag per option. The mode, from 1 to 5, decides how
 * setSelected behaves. Every wrapped line adds one itemHeight to the padding.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SelectionList extends ListItem {

    public Vector options;

    public int mode;

    private boolean[] selected;

    private Image[] images;

    private int itemHeight;

    public SelectionList(String text, int selectionMode, String[] optionLabels, Image[] icons)
            throws NullPointerException, IllegalArgumentException {
        this.options = new Vector(1, 1);
        this.mode = 0;
        this.itemHeight = font.getHeight() + font.lineHeight;
        if (selectionMode < 1 || selectionMode > 5) {
            throw new IllegalArgumentException();
        } else if (icons != null && icons.length != optionLabels.length) {
            throw new IllegalArgumentException();
        } else if (optionLabels != null && optionLabels.length != 0) {
            super.setText(text);
            this.mode = selectionMode;
            for (int i = 0; i < optionLabels.length; i++) {
                Vector vector = super.wrapText(optionLabels[i]);
                // Two labels that wrap into 1 and 3 lines add 4 * itemHeight in all.
                this.padding += vector.size() * this.itemHeight;
                this.options.addElement(vector);
            }
            this.images = icons;
            this.selected = new boolean[this.options.size()];
            // Only modes 3 and 5 register SELECT_EVENT.
            if (selectionMode == 5 || selectionMode == 3) {
                addListener(ListBox.SELECT_EVENT);
            }
        } else {
            throw new NullPointerException();
        }
    }

    public final int size() {
        return this.options.size();
    }

    public final boolean isSelected(int index)
            throws IndexOutOfBoundsException {
        if (index < 0 || index >= this.selected.length) {
            throw new IndexOutOfBoundsException("isSelected");
        }
        return this.selected[index];
    }

    public final void setSelected(int index, boolean value)
            throws IndexOutOfBoundsException {
        if (index < 0 || index >= this.selected.length) {
            throw new IndexOutOfBoundsException();
        }
        // In modes 1, 3 and 5 a true value clears every other flag, so at most one option is
        // selected. A false value in those modes is ignored, as is any call in mode 4.
        if ((this.mode == 1 || this.mode == 5 || this.mode == 3) && value) {
            for (int i = 0; i < this.selected.length; i++) {
                this.selected[i] = false;
            }
            this.selected[index] = true;
        } else if (this.mode == 2) {
            this.selected[index] = value;
        }
    }

    public final String getItemText(int i)
            throws IndexOutOfBoundsException {
        StringBuffer sb = new StringBuffer();
        if (i < 0 || i >= this.options.size()) {
            throw new IndexOutOfBoundsException();
        }
        Vector v = (Vector) this.options.elementAt(i);
        for (int j = 0; j < v.size(); j++) {
            // The wrapped lines are appended with no separator between them.
            sb.append((String) v.elementAt(j));
        }
        return sb.toString();
    }

    public final Image getItemImage(int i)
            throws IndexOutOfBoundsException {
        Image image = null;
        // Without icons any index, even one out of range, returns null; the bound is checked only
        // when icons were given.
        if (this.images != null && (i < 0 || i >= this.images.length)) {
            throw new IndexOutOfBoundsException();
        }
        if (this.images != null) {
            image = this.images[i];
        }
        return image;
    }
}
