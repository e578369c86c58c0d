/*
 * A ListItem holding only sizes, which ItemList lays out blank and skips when moving the
 * selection.
 */
package unnamed;

public final class Spacer extends ListItem {
	public Spacer(int width, int minHeight) {
		this.wrapWidth = width;
		this.padding = minHeight;
	}
}
