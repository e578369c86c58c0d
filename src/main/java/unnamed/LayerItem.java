package unnamed;

import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;

/**
 * List row that draws a stack of layers; its height is the tallest layer.
 */
public final class LayerItem extends ListItem {
    public LayerManager layers = new LayerManager();

    public LayerItem(String label, Layer[] heads, int layoutLeft,
            String bckgImage) throws IllegalArgumentException {
        // The layout value becomes the anchor; the image argument is not used.
        setText(label);
        this.anchor = layoutLeft;
        this.padding = 0;
        for (int i = 0; i < heads.length; i++) {
            // Appended in array order; LayerManager draws index 0 closest to the viewer.
            layers.append(heads[i]);
            // padding holds the tallest layer, so getMinWidth counts it in the row height.
            this.padding = Math.max(heads[i].getHeight(), this.padding);
        }
        // This registration lets handleKey pass select keys on to the owner.
        addListener(ListBox.SELECT_EVENT);
    }
}
