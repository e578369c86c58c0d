/*
 * Keeps a vertical list of ListItem rows, paints one frame of it and moves the selection from key
 * input. Selection lives in each item's tag: a value above -1 marks the selected row, and for a
 * SelectionList it is the focused option. layout clears the window, draws the title, then walks
 * rows from the top and dispatches each by type to a paint helper. The helpers share the clip
 * fields, rowHeight, textInset, accumulatedHeight and scrollOffset, and draw a row only once
 * accumulatedHeight reaches scrollOffset. setKeyTarget steps counters, toggles options or moves
 * the tag, and the scroll helpers shift scrollOffset. layout should run before any key is handled,
 * because it sets rowHeight, which the scroll helpers read.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/**
 * A full-screen list of ListItem rows that paints a title bar, a scroll window of items and an
 * optional image scrollbar. An item's tag marks selection: exactly one item in the list should
 * hold a tag above -1, and for a SelectionList the tag is the focused option index.
 */
public final class ItemList extends Widget {
	/**
	 * Drawing window for one layout pass. It starts at the painter origin with full width and free
	 * height, then loses the title row from the top and the scrollbar width from the right.
	 */
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	/**
	 * Current y for paintCounterItem, which reads and advances this field rather than taking a y
	 * parameter.
	 */
	private int itemY;
	/**
	 * Content pixels hidden above the window. Only the two scroll helpers change it, and
	 * clearItems resets it to 0.
	 */
	private int scrollOffset = 0;
	/**
	 * Content height walked so far in a layout pass. Rows above scrollOffset still add to it but
	 * are not drawn, which keeps later rows aligned with the scroll position.
	 */
	private int accumulatedHeight = 0;
	/**
	 * Font height plus line spacing, set by layout. Until the first layout it is 0, so the scroll
	 * helpers compute with zero-height rows.
	 */
	private int rowHeight;
	/**
	 * Vertical offset that centres text in a row; for example, rowHeight 14 and font height 10
	 * give an inset of 2.
	 */
	private int textInset;
	/**
	 * Loop counter of layout's row walk; the selected row itself is found by tag, not by this
	 * field.
	 */
	private int selectedIndex;
	public Image backgroundImage = null;
	/**
	 * Images drawn in place of emoticon codes in ChatMessage bodies. Entry j pairs with entry j of
	 * the BitmapFont emoticon tables, and only symbolImages.length entries are searched.
	 */
	public Image[] symbolImages = null;
	/**
	 * Scrollbar images: 0 is the top cap and sets the bar width, 1 is the bottom cap and the track
	 * stripe, and 2 and 3 are the thumb ends, with 3 also the thumb stripe. When null, no
	 * scrollbar is drawn.
	 */
	private Image[] borderImages = null;
	/**
	 * Rows in display order, top to bottom; each element is cast to ListItem when read.
	 */
	public Vector rows = new Vector(1, 1);
	/**
	 * Told when a counter value changes or the selected item is toggled.
	 */
	public ItemListener itemListener;
	/**
	 * Taken from the canvas renderer on every layout call; the paint helpers draw through it.
	 */
	public UiPainter painter;

	/**
	 * Creates an empty list the size of the screen.
	 */
	public ItemList(String title) {
		super.setTitle(title);
		setSize(GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	public ItemList(String title, ListItem[] items) throws IllegalStateException,
			NullPointerException {
		// An empty array is rejected the same way as null.
		if (items == null || items.length == 0) {
			throw new NullPointerException();
		} else if (!(items[0] instanceof ListItem)) {
			throw new IllegalStateException();
		} else {
			super.setTitle(title);
			// The first non-Spacer item gets tag 0 and every other item gets -1; for example,
			// Spacer, A, B gives -1, 0, -1. A list of only Spacers starts with nothing selected.
			boolean found = false;

			for (int i = 0; i < items.length; ++i) {
				if (!found && !(items[i] instanceof Spacer)) {
					items[i].tag = 0;
					found = true;
				} else {
					items[i].tag = -1;
				}

				this.rows.addElement(items[i]);
			}

			setSize(GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
	}

	/**
	 * Needs at least four images, used as described on borderImages; the array reference itself is
	 * stored.
	 */
	public final void setBorderImages(Image[] images)
			throws NullPointerException, IllegalArgumentException {
		if (images == null) {
			throw new NullPointerException();
		} else if (images.length < 4) {
			throw new IllegalArgumentException();
		} else {
			this.borderImages = images;
		}
	}

	/**
	 * Reports 3 percent less than the widget width, the same share layout gives the default
	 * scrollbar; for example, 240 gives 240 - 7 = 233.
	 */
	public final int getWidth() {
		int width = super.getWidth();
		return width - width * 3 / 100;
	}

	/**
	 * Returns the index of the new element, which is always the last one. A non-Spacer item takes
	 * the selection only if no item holds it yet or the current last element is selected;
	 * otherwise the item is added unselected.
	 */
	public final int addItem(ListItem item) throws IllegalStateException,
			NullPointerException {
		if (item == null) {
			throw new NullPointerException();
		} else if (!(item instanceof ListItem)) {
			throw new IllegalStateException();
		} else {
			// Used as a flag: nonzero means the item is appended unselected below.
			int index = 0;
			if (!(item instanceof Spacer)) {
				// If the last row holds the selection, the selection moves to the new item and the
				// view scrolls to it, so a selection at the bottom follows appended rows.
				if (this.rows.size() > 0 && ((ListItem) this.rows.lastElement()).tag > -1) {
					((ListItem) this.rows.lastElement()).tag = -1;
					item.tag = 0;
					this.rows.addElement(item);
					this.scrollToSelected();
				} else if (this.getSelectedItem() == null) {
					// With no selection anywhere, the new item takes it without scrolling.
					item.tag = 0;
					this.rows.addElement(item);
				} else {
					index = 1;
				}
			} else {
				index = 1;
			}

			if (index != 0) {
				item.tag = -1;
				this.rows.addElement(item);
			}

			return this.rows.size() - 1;
		}
	}

	/**
	 * Replaces the row without touching any tags, so the new item's own tag decides whether it
	 * counts as selected.
	 */
	public final void setItem(int index, ListItem item) throws IndexOutOfBoundsException,
			IllegalStateException, NullPointerException {
		if (index >= 0 && index < this.rows.size()) {
			if (item == null) {
				throw new NullPointerException();
			} else if (!(item instanceof ListItem)) {
				throw new IllegalStateException();
			} else {
				this.rows.setElementAt(item, index);
			}
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public final ListItem findItem(int index) throws IndexOutOfBoundsException {
		ListItem item = null;
		if (index >= 0 && index < this.rows.size()) {
			item = (ListItem) this.rows.elementAt(index);
			return item;
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * The selection goes with the removed rows, and the view returns to the top.
	 */
	public final void clearItems() {
		this.rows.removeAllElements();
		this.scrollOffset = 0;
	}

	/**
	 * Shares the object lock with setKeyTarget and toggleSelected, so a key event cannot change
	 * tags or scrollOffset in the middle of a pass.
	 */
	public final synchronized void layout(GameCanvas canvas) {
		painter = canvas.renderer;
		rowHeight = this.painter.font.getHeight()
				+ this.painter.font.lineHeight;
		textInset = (rowHeight - this.painter.font.getHeight()) / 2;
		clipX = this.painter.originX;
		clipY = this.painter.originY;
		// Uses the full widget width; the scrollbar share is taken off further down.
		clipWidth = super.getWidth();
		clipHeight = this.getFreeHeight();
		this.painter.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		if (this.backgroundImage != null) {
			this.painter.graphics.drawImage(backgroundImage, clipX, clipY, Graphics.TOP | Graphics.LEFT);
		} else {
			this.painter.graphics.setColor(painter.getColor(0));
			this.painter.graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
		}

		// The title takes one row, framed with style 3 and centred on the window; rows are laid
		// out below it.
		if (title != null) {
			this.painter.drawFrame(this.clipX, this.clipY, this.clipWidth,
					this.rowHeight, 3);
			this.painter.outlineColor = this.painter.getColor(1);
			this.painter.drawString(title, this.clipX + this.clipWidth / 2,
					this.clipY + this.textInset, 2);
			this.clipY += this.rowHeight;
			this.clipHeight -= this.rowHeight;
		}

		// The default scrollbar width matches the 3 percent that getWidth reserves; border images
		// replace it with their own width.
		int scrollbarWidth = clipWidth * 3 / 100;
		if (borderImages != null) {
			scrollbarWidth = borderImages[0].getWidth();
		}

		this.clipWidth -= scrollbarWidth;
		// accumulatedHeight restarts at 0 so it measures from the list top; the first row starts
		// half a row below the window top.
		this.accumulatedHeight = 0;
		int totalHeight = 0;
		int y = clipY + this.rowHeight / 2;
		this.selectedIndex = 0;

		while (this.selectedIndex < this.rows.size()) {
			ListItem item = (ListItem) rows.elementAt(selectedIndex);
			if (item instanceof SelectionList) {
				y = this.paintChoiceItem((SelectionList) item, y);
			} else if (item instanceof CounterItem) {
				// paintCounterItem returns a row count, not a y coordinate; it draws at the itemY
				// field, so itemY starts at y and y takes where it ends.
				this.itemY = y;
				this.paintCounterItem((CounterItem) item);
				y = this.itemY;
			} else if (item instanceof ChatMessage) {
				y = this.paintTextItem((ChatMessage) item, y);
			} else if (item instanceof IconItem) {
				y = this.paintIconItem((IconItem) item, y);
			} else if (item instanceof Spacer) {
				y = this.skipSpacer((Spacer) item, y);
			} else if (item instanceof LayerItem) {
				y = this.paintSpriteItem((LayerItem) item, y);
			} else {
				// items of other types are not painted and never stop the loop
				totalHeight += item.getMinWidth();
				++this.selectedIndex;
				continue;
			}

			// Stops once a row ends below the window. This row and the ones after it are not added
			// to totalHeight.
			if (y > this.clipY + this.clipHeight) {
				break;
			}

			// totalHeight sums getMinWidth for each row and sets the scrollbar thumb size.
			totalHeight += item.getMinWidth();
			++this.selectedIndex;
		}

		// Drawn only when there is both a title and border images. With anchor 4, paintScrollbar
		// places the bar just left of x, at the window's right edge.
		if (this.title != null && this.borderImages != null) {
			this.paintScrollbar(this.painter, this.clipX + this.clipWidth
					+ scrollbarWidth - 1, this.clipY, this.clipHeight,
					this.scrollOffset, totalHeight + this.rowHeight, 4);
		}
	}

	/**
	 * Mode 5 lists draw nothing and add nothing to accumulatedHeight.
	 */
	private int paintChoiceItem(SelectionList choice, int y) {
		return choice.mode == 5 ? y : this.paintChoiceOptions(choice, y);
	}

	/**
	 * Draws one getText row for each entry of lines, then the option rows. Each option row shows a
	 * checkbox symbol, or in mode 3 the option image, followed by its text. The option whose index
	 * equals the tag is highlighted.
	 */
	private int paintChoiceOptions(SelectionList choice, int y) {
		int spaceWidth = this.painter.font.charWidth(' ');
		int altCheckboxIndex = 28;
		int normalCheckboxIndex = 24;
		boolean altCheckbox = false;
		// Mode 2 uses symbols 20/16 and every other mode uses 28/24; the first of each pair is
		// drawn for a selected option.
		if (choice.mode == 1) {
			altCheckboxIndex = 28;
			normalCheckboxIndex = 24;
		} else if (choice.mode == 2) {
			altCheckboxIndex = 20;
			normalCheckboxIndex = 16;
		}

		int startX;
		for (startX = 0; startX < choice.lines.size(); ++startX) {
			// Draws a row only if it fits fully in the window and lies at or past scrollOffset.
			if (y + this.rowHeight <= this.clipY + this.clipHeight
					&& this.accumulatedHeight >= this.scrollOffset) {
				this.painter.outlineColor = 255;
				this.painter.drawString(choice.getText(), this.clipX + spaceWidth,
						y + this.textInset, 1);
				y += this.rowHeight;
			}

			this.accumulatedHeight += this.rowHeight;
		}

		for (startX = 0; startX < choice.size(); ++startX) {
			Vector v = (Vector) choice.options.elementAt(startX);
			for (int i = 0; i < v.size(); ++i) {
				// Strict comparison, so an option row ending exactly at the window bottom is not
				// drawn.
				if (y + this.rowHeight < this.clipY + this.clipHeight
						&& this.accumulatedHeight >= this.scrollOffset) {
					// Highlighted option text is drawn white (16777215) and other text black.
					altCheckbox = this.highlightItem(choice, y, this.rowHeight,
							startX, 1);
					if (altCheckbox) {
						this.painter.outlineColor = 16777215;
					} else {
						this.painter.outlineColor = 0;
					}

					int x = this.clipX + spaceWidth;
					// The clip is reset to the item window before the image is drawn.
					if (choice.mode != 3) {
						int w = choice.isSelected(startX) ? altCheckboxIndex : normalCheckboxIndex;
						// drawImageSymbol returns the width it used, and the text starts a space
						// after that.
						int width = this.painter.drawImageSymbol(x, y
								+ this.rowHeight / 2, w, 9);
						x = x + width + spaceWidth;
					} else {
						Image image = choice.getItemImage(startX);
						if (image != null) {
							this.painter.graphics.setClip(this.clipX, this.clipY,
									this.clipWidth, this.clipHeight);
							this.painter.graphics.drawImage(image, x, y
									+ this.rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
							x += spaceWidth + image.getWidth();
						}
					}

					this.painter.drawString(choice.getItemText(startX), x,
							y + this.textInset, 1);
					y += this.rowHeight;
				}
			}

			this.accumulatedHeight += this.rowHeight;
		}

		return y;
	}

	/**
	 * Returns the number of rows it accounted for, 0 to 2, rather than a y position. It draws an
	 * optional label row, then a value row that shows the value and name, with arrow symbols around
	 * the value when the item is selected.
	 */
	private int paintCounterItem(CounterItem counter) {
		boolean selected = false;
		int startX = this.clipX + this.painter.font.charWidth(' ');
		int startY = 0;
		String s;
		int width;
		// The label row is counted only when it fits. Its text is drawn only when
		// accumulatedHeight is strictly past scrollOffset.
		if (counter.getText() != null
				&& this.itemY + this.rowHeight <= this.clipY + this.clipHeight) {
			if (this.accumulatedHeight > this.scrollOffset) {
				this.painter.outlineColor = 255;
				this.painter.drawString(counter.getText(), startX, this.itemY
						+ this.textInset, 1);
				this.itemY += this.rowHeight;
			}

			this.accumulatedHeight += this.rowHeight;
			++startY;
		}

		if (this.itemY + this.rowHeight <= this.clipY + this.clipHeight) {
			if (this.accumulatedHeight > this.scrollOffset) {
				// The bar starts one pixel above the row. A counter is highlighted when its tag is
				// 0.
				if (this.highlightItem(counter, this.itemY - 1, this.rowHeight,
						0, 1)) {
					this.painter.outlineColor = 16777215;
					selected = true;
				} else {
					this.painter.outlineColor = 0;
				}

				int val = this.clipX + this.painter.font.charWidth(' ');
				width = val;
				// width is the running x. For example, x 10, a left symbol 6 wide and value "25"
				// 12 wide put the value at 16, the right symbol at 29, and the name one space
				// after that symbol.
				if (selected) {
					width += this.painter.drawImageSymbol(val, this.itemY
							+ this.rowHeight / 2, 0, 9);
				}

				s = String.valueOf(counter.value);
				this.painter.drawString(s, width, this.itemY + this.textInset, 1);
				width += this.painter.font.stringWidth(s);
				if (selected) {
					++width;
					width += this.painter.drawImageSymbol(width, this.itemY
							+ this.rowHeight / 2, 4, 9);
				}

				this.painter.drawString(counter.name, width
						+ this.painter.font.charWidth(' '), this.itemY
						+ this.textInset, 1);
				this.itemY += this.rowHeight;
			}

			this.accumulatedHeight += this.rowHeight;
			++startY;
		}

		return startY;
	}

	/**
	 * Draws one getText row for each entry of lines, then the image in a block whose height is the
	 * larger of getMinWidth and getPreferredWidth. altIcon, if set, replaces icon while the item
	 * is selected.
	 */
	private int paintIconItem(IconItem icon, int y) {
		int startX = this.clipX + this.painter.font.charWidth(' ');
		int itemHeight;
		if ((itemHeight = icon.getMinWidth()) < icon.getPreferredWidth()) {
			itemHeight = icon.getPreferredWidth();
		}

		int anchorX;
		for (anchorX = 0; anchorX < icon.lines.size(); ++anchorX) {
			if (y + this.rowHeight <= this.clipY + this.clipHeight
					&& this.accumulatedHeight >= this.scrollOffset) {
				this.painter.outlineColor = 255;
				this.painter.drawString(icon.getText(), startX, y + this.textInset, 1);
				y += this.rowHeight;
			}

			this.accumulatedHeight += this.rowHeight;
		}

		if (y + this.rowHeight <= this.clipY + this.clipHeight
				&& this.accumulatedHeight >= this.scrollOffset) {
			Image image;
			if (icon.tag > -1) {
				if (icon.altIcon != null) {
					image = icon.altIcon;
				} else {
					image = icon.icon;
				}
			} else {
				image = icon.icon;
			}

			int anchorY;
			// Anchor bits 3 act as horizontal centering and bits 48 as vertical centering. The
			// image is then drawn from its top centre.
			if ((icon.anchor & 3) > 0) {
				anchorX = this.clipX + icon.width / 2;
			} else {
				anchorX = this.clipX;
			}

			// Vertical centring moves the image down by half the gap between the block height and
			// getMinWidth; for example, block 40 and min 30 puts it 5 pixels down.
			if ((icon.anchor & 48) > 0) {
				anchorY = y + (itemHeight - icon.getMinWidth()) / 2;
			} else {
				anchorY = y;
			}

			this.painter.graphics.setClip(this.clipX, this.clipY,
					this.clipWidth, this.clipHeight);
			this.painter.graphics.drawImage(image, anchorX, anchorY, Graphics.TOP | Graphics.HCENTER);
			y += itemHeight;
		}

		// The block height is counted whether or not the image was drawn.
		this.accumulatedHeight += itemHeight;
		return y;
	}

	/**
	 * Lays out like paintIconItem, but the block shows a layer stack. Every layer must be a
	 * Sprite, or the cast throws ClassCastException.
	 */
	private int paintSpriteItem(LayerItem sprites, int y) {
		int startX = this.clipX + this.painter.font.charWidth(' ');
		int itemHeight;
		if ((itemHeight = sprites.getMinWidth()) < sprites.getPreferredWidth()) {
			itemHeight = sprites.getPreferredWidth();
		}

		int anchorX;
		for (anchorX = 0; anchorX < sprites.lines.size(); ++anchorX) {
			if (y + this.rowHeight <= this.clipY + this.clipHeight
					&& this.accumulatedHeight >= this.scrollOffset) {
				this.painter.outlineColor = 255;
				this.painter.drawString(sprites.getText(), startX, y + this.textInset, 1);
				y += this.rowHeight;
			}

			this.accumulatedHeight += this.rowHeight;
		}

		if (y + this.rowHeight <= this.clipY + this.clipHeight
				&& this.accumulatedHeight >= this.scrollOffset) {
			int anchorY;
			if ((sprites.anchor & 3) > 0) {
				anchorX = this.clipX + sprites.width / 2;
			} else {
				anchorX = this.clipX;
			}

			if ((sprites.anchor & 48) > 0) {
				anchorY = y + (itemHeight - sprites.getMinWidth()) / 2;
			} else {
				anchorY = y;
			}

			this.painter.graphics.setClip(this.clipX, this.clipY,
					this.clipWidth, this.clipHeight);
			// Each sprite's reference pixel is moved to the anchor before the whole stack is
			// painted.
			int layersSize = sprites.layers.getSize();

			for (int i = 0; i < layersSize; ++i) {
				Layer layer = sprites.layers.getLayerAt(i);
				((Sprite) layer).setRefPixelPosition(anchorX, anchorY);
			}

			// The reference points above are already screen positions, so no further offset.
			sprites.layers.paint(this.painter.graphics, 0, 0);
			y += itemHeight;
		}

		this.accumulatedHeight += itemHeight;
		return y;
	}

	/**
	 * Advances y and accumulatedHeight by the larger of getMinWidth and getPreferredWidth and
	 * draws nothing.
	 */
	private int skipSpacer(Spacer spacer, int y) {
		int startY = 0;
		if ((startY = spacer.getMinWidth()) < spacer.getPreferredWidth()) {
			startY = spacer.getPreferredWidth();
		}

		this.accumulatedHeight += startY;
		return y + startY;
	}

	/**
	 * Draws one getText row for each entry of lines, then the body lines with emoticon images,
	 * then outlines the message when its tag is 0. Header text starts one '0' width in.
	 */
	private int paintTextItem(ChatMessage text, int y) {
		int startX = this.clipX + this.painter.font.charWidth('0');
		int startY = y;

		int endX;
		for (endX = 0; endX < text.lines.size(); ++endX) {
			if (y + this.rowHeight <= this.clipY + this.clipHeight
					&& this.accumulatedHeight >= this.scrollOffset) {
				this.painter.outlineColor = 255;
				this.painter.drawString(text.getText(), startX, y + this.textInset, 1);
				y += this.rowHeight;
			}

			this.accumulatedHeight += this.rowHeight;
		}

		// Only the last element of messageLines is painted as body text, so messageLines must not
		// be empty.
		Vector v = (Vector) text.messageLines.lastElement();

		for (endX = 0; endX < v.size(); ++endX) {
			if (y + this.rowHeight <= this.clipY + this.clipHeight
					&& this.accumulatedHeight >= this.scrollOffset) {
				this.painter.outlineColor = 0;
				// Body text starts one pixel inside the window edge.
				int width = this.clipX + 1;
				String line = (String) v.elementAt(endX);
				String substring = null;
				if (this.symbolImages != null) {
					int index = -1;
					int startIndex = 0;

					// draws the text between emoticons and the emoticon images in place of their codes
					for (int i = 0; i < line.length(); i = index + substring.length()) {
						// For each slot j the long code is tried before the short one. The first
						// slot with any match at or after i wins, even if another slot's code
						// appears earlier in the line.
						for (int j = 0; j < this.symbolImages.length; ++j) {
							substring = BitmapFont.LONG_EMOTICONS[j];
							index = line.indexOf(substring, i);
							startIndex = j;
							if (index > -1) {
								break;
							}

							substring = BitmapFont.SHORT_EMOTICONS[j];
							index = line.indexOf(substring, i);
							startIndex = j;
							if (index > -1) {
								break;
							}
						}

						// No code remains, so the rest of the line is drawn and the scan ends.
						if (index <= -1) {
							this.painter.drawSubstring(line, i, line.length() - i,
									width, y + this.textInset, 1);
							break;
						}

						this.painter.drawSubstring(line, i, index - i, width,
								y + this.textInset, 1);
						width += this.painter.font.substringWidth(line, i, index - i);
						// The clip is narrowed to start at the emoticon's x before the image is
						// drawn.
						this.painter.graphics.setClip(width,
								y + this.textInset, this.clipWidth,
								this.clipHeight);
						this.painter.graphics.drawImage(this.symbolImages[startIndex],
								width, y + this.textInset, Graphics.TOP | Graphics.LEFT);
						// Every emoticon advances x by the width of the first image.
						width += this.symbolImages[0].getWidth();
					}
				} else {
					this.painter.drawString(line, width, y + this.textInset, 1);
				}

				y += this.rowHeight;
			}

			this.accumulatedHeight += this.rowHeight;
		}

		// The outline height is getMinWidth, cut at the window bottom; for example, startY 200,
		// window bottom 260 and getMinWidth 90 give 60.
		if ((endX = text.getMinWidth()) > 0) {
			if (endX + startY > this.clipY + this.clipHeight) {
				endX = this.clipY + this.clipHeight - startY;
			}

			if (endX > 0) {
				this.highlightItem(text, startY, endX, 0, 0);
			}
		}

		return y;
	}

	/**
	 * Marks the item if its tag equals tagValue and returns whether it did. Style 0 draws a white
	 * rectangle wrapWidth wide and leaves the clip set to it; any other style fills a bar across
	 * the window.
	 */
	private boolean highlightItem(ListItem item, int y, int height, int tagValue, int style) {
		boolean selected = false;
		if (item.tag == tagValue) {
			if (style == 0) {
				this.painter.graphics.setColor(16777215);
				this.painter.graphics.setClip(this.clipX, y,
						item.wrapWidth + 1, height + 1);
				this.painter.graphics.drawRect(this.clipX, y, item.wrapWidth, height);
			} else {
				this.painter.fillBox(this.clipX + 1, y, this.clipWidth - 2,
						height);
			}

			selected = true;
		}

		return selected;
	}

	/**
	 * Key bits are checked in order and the first match wins: 3 decreases, 12 increases, 48 moves
	 * up, 192 moves down, 0xC000 toggles. Afterwards the selected item also receives the raw key.
	 */
	public final synchronized void setKeyTarget(int key, ScreenCommandListener screen) {
		if ((key & 3) > 0) {
			this.decreaseValue();
		} else if ((key & 12) > 0) {
			this.increaseValue();
		} else if ((key & 48) > 0) {
			this.selectPrevious();
		} else if ((key & 192) > 0) {
			this.selectNext();
		} else if ((key & 0xC000) > 0) {
			this.toggleSelected();
		}

		ListItem item;
		if ((item = this.getSelectedItem()) != null) {
			item.handleKey(key);
		}
	}

	/**
	 * Does anything only when scrollToSelected reports the selection already visible, so a press
	 * that had to scroll does nothing more. Inside a SelectionList the tag moves to the next
	 * option and toggles it. Past the last option, the selection moves to the next non-Spacer row,
	 * or stays where it is if there is none.
	 */
	private void selectNext() {
		int size = this.rows.size();
		ListItem item = null;
		ListItem nextItem = null;
		if (size > 0 && this.scrollToSelected()) {
			for (int i = 0; i < size; ++i) {
				item = (ListItem) this.rows.elementAt(i);
				if (item != null && item.tag > -1) {
					if (item instanceof SelectionList
							&& item.tag + 1 < ((SelectionList) item).size()) {
						++item.tag;
						this.toggleSelected();
						this.scrollToSelected();
						return;
					}

					++i;

					// selects the next item, skipping empty slots and spacers
					while (i < size) {
						if ((nextItem = (ListItem) this.rows.elementAt(i)) != null
								&& !(nextItem instanceof Spacer)) {
							item.tag = -1;
							nextItem.tag = 0;
							break;
						}

						++i;
					}

					this.scrollToSelected();
					return;
				}
			}
		}

	}

	/**
	 * Mirrors selectNext upward and is gated by scrollToSelectedUp. Stepping inside a
	 * SelectionList toggles the newly focused option.
	 */
	private void selectPrevious() {
		int size = this.rows.size();
		ListItem item = null;
		ListItem nextItem = null;
		if (size > 0 && this.scrollToSelectedUp()) {
			for (int i = size - 1; i > -1; --i) {
				item = (ListItem) this.rows.elementAt(i);
				if (item != null && item.tag > -1) {
					if (item instanceof SelectionList
							&& item.tag - 1 > -1) {
						--item.tag;
						this.toggleSelected();
						this.scrollToSelectedUp();
						return;
					}

					--i;

					// selects the previous item, skipping empty slots and spacers;
					// a choice list gets its last option selected
					while (i > -1) {
						if ((nextItem = (ListItem) this.rows.elementAt(i)) != null
								&& !(nextItem instanceof Spacer)) {
							item.tag = -1;
							if (nextItem instanceof SelectionList) {
								nextItem.tag = ((SelectionList) nextItem).size() - 1;
							} else {
								nextItem.tag = 0;
							}
							break;
						}

						--i;
					}

					this.scrollToSelectedUp();
					return;
				}
			}
		}

	}

	/**
	 * A selected CounterItem steps its value down by step, but never below min.
	 */
	private void decreaseValue() {
		int size = this.rows.size();
		ListItem item = null;
		if (size > 0) {
			for (int i = 0; i < size; ++i) {
				item = (ListItem) this.rows.elementAt(i);
				// Every selected CounterItem is stepped, not only the first, and the listener
				// hears only of real changes; for example, value 5, step 2 and min 0 go to 3, then
				// 1, then stay at 1.
				if (item.tag > -1 && item instanceof CounterItem) {
					CounterItem counter = (CounterItem) item;
					if (counter.value - counter.step >= counter.min) {
						counter.value -= counter.step;
						if (this.itemListener != null) {
							this.itemListener.onSelectionChanged(counter);
						}
					}
				}
			}
		}

	}

	/**
	 * A selected CounterItem steps its value up by step, but never above max.
	 */
	private void increaseValue() {
		int size = this.rows.size();
		ListItem item = null;
		if (size > 0) {
			for (int i = 0; i < size; ++i) {
				item = (ListItem) this.rows.elementAt(i);
				// For example, value 8, step 5 and max 10 stay at 8, because 13 is above the
				// maximum.
				if (item.tag > -1 && item instanceof CounterItem) {
					CounterItem counter = (CounterItem) item;
					if (counter.value + counter.step <= counter.max) {
						counter.value += counter.step;
						if (this.itemListener != null) {
							this.itemListener.onSelectionChanged(counter);
						}
					}
				}
			}
		}

	}

	/**
	 * Acts on the first row with a tag above -1. For a SelectionList it flips the option at the
	 * tag index when that index is in range; the listener hears of any selected row.
	 */
	private synchronized void toggleSelected() {
		ListItem item = null;

		for (int i = 0; i < this.rows.size(); ++i) {
			item = (ListItem) this.rows.elementAt(i);
			if (item.tag > -1) {
				if (item instanceof SelectionList) {
					SelectionList choice = (SelectionList) item;
					if (item.tag < choice.size()) {
						choice.setSelected(item.tag, !choice.isSelected(item.tag));
					}
				}

				if (this.itemListener != null) {
					this.itemListener.onSelectionChanged(item);
				}
				break;
			}
		}

	}

	/**
	 * Returns the first row with a tag above -1, or null; later rows that also hold a tag are
	 * ignored.
	 */
	private ListItem getSelectedItem() {
		for (int i = 0; i < this.rows.size(); ++i) {
			if (((ListItem) this.rows.elementAt(i)).tag > -1) {
				return (ListItem) this.rows.elementAt(i);
			}
		}

		return null;
	}

	/**
	 * Frames a bar for the selected item and fills it from the item's listeners, read as Rank
	 * entries. The left text is the last entry with level 7 or 2, and the right text is the last
	 * with level 4. Returns whether any text was drawn, and draws nothing when no row is selected.
	 */
	public final boolean paintContent(UiPainter painter, int y,
			int width, int height) {
		boolean modified = false;
		ListItem item = getSelectedItem();

		if (item != null) {
			String s = null;
			painter.drawFrame(painter.originX, y, width, height, 3);

			// Walks from the end, so the last matching entry wins.
			for (int i = item.listeners.size() - 1; i > -1; --i) {
				int rank = ((Rank) item.listeners.elementAt(i)).level;
				if (rank == 7) {
					s = ((Rank) item.listeners.elementAt(i)).name;
					break;
				}

				if (rank == 2) {
					s = ((Rank) item.listeners.elementAt(i)).name;
					break;
				}
			}

			if (s != null) {
				int x = painter.originX + 1;
				painter.outlineColor = 0;
				painter.drawString(s, x, y, 1);
				modified = true;
			}

			s = null;

			for (int i = item.listeners.size() - 1; i > -1; --i) {
				int rank = ((Rank) item.listeners.elementAt(i)).level;
				if (rank == 4) {
					s = ((Rank) item.listeners.elementAt(i)).name;
					break;
				}
			}

			if (s != null) {
				int x = painter.originX + width - 1;
				painter.outlineColor = 0;
				painter.drawString(s, x, y, 4);
				modified = true;
			}
		}

		return modified;
	}

	// Scrolls down towards the selected item; returns true if it is already visible.
	private boolean scrollToSelected() {
		if (this.rows.size() > 0) {
			int y = 0;
			// The visible height leaves out one and a half rows when a title is shown.
			int scrollHeight = this.getFreeHeight();
			int bottom = 10000;
			if (this.title != null) {
				scrollHeight -= this.rowHeight + this.rowHeight / 2;
			}

			ListItem item = null;

			int itemHeight;
			int i;
			// y ends at the selected row's top, summed from getPreferredWidth of the rows above
			// it.
			for (i = 0; i < this.rows.size(); ++i) {
				item = (ListItem) this.rows.elementAt(i);
				if (item.tag > -1) {
					break;
				}

				y += item.getPreferredWidth();
			}

			itemHeight = item.getPreferredWidth();
			// bottom is the top of the first selected option's row, counting the label row; for
			// example, y 100, a label and option 2 selected with rowHeight 14 give 100 + 3 * 14 =
			// 142.
			if (item instanceof SelectionList) {
				int aY = 0;
				if (item.getText() != null) {
					++aY;
				}

				for (int height = 0; height < ((SelectionList) item).size(); ++height) {
					if (((SelectionList) item).isSelected(height)) {
						aY += height;
						break;
					}
				}

				bottom = y + aY * this.rowHeight;
			}

			if (y >= this.scrollOffset
					&& y + itemHeight <= this.scrollOffset + scrollHeight) {
				return true;
			}

			// Other items keep bottom at its large start value, so for them this test fails.
			if (bottom + this.rowHeight < this.scrollOffset + scrollHeight) {
				return true;
			}

			// An item that fits is scrolled so its bottom meets the window bottom; for example, y
			// 300, height 40 and window 200 give offset 140. A taller item whose top lies below
			// the offset scrolls to its top. Once that top is passed, each call moves one row
			// until the bottom shows, and then the call returns true.
			if (itemHeight <= scrollHeight) {
				this.scrollOffset = y + itemHeight - scrollHeight;
			} else if (this.scrollOffset < y
					|| y + itemHeight <= this.scrollOffset + scrollHeight) {
				if (this.scrollOffset >= y) {
					return true;
				}

				this.scrollOffset = y;
			} else {
				this.scrollOffset += this.rowHeight;
			}
		}

		// Reached when the list is empty or the offset has moved.
		return false;
	}

	// Scrolls up towards the selected item; returns true if it is already visible.
	private boolean scrollToSelectedUp() {
		if (this.rows.size() > 0) {
			int y = 0;
			int scrollHeight = this.getFreeHeight();
			int height = 0;
			if (this.title != null) {
				scrollHeight -= this.rowHeight + this.rowHeight / 2;
			}

			ListItem item = null;
			int itemHeight;
			int i;
			for (i = 0; i < this.rows.size(); ++i) {
				item = (ListItem) this.rows.elementAt(i);
				if (item.tag > -1) {
					break;
				}

				y += item.getPreferredWidth();
			}

			itemHeight = item.getPreferredWidth();
			if (item instanceof SelectionList) {
				// Here a SelectionList counts one extra row, and height is the bottom of its first
				// selected option's row.
				itemHeight += this.rowHeight;
				int counter = 0;
				if (item.getText() != null) {
					++counter;
				}

				for (int aY = 0; aY < ((SelectionList) item).size(); ++aY) {
					if (((SelectionList) item).isSelected(aY)) {
						counter += aY;
						break;
					}
				}

				height = y + (counter + 1) * this.rowHeight;
			}

			if (y >= this.scrollOffset
					&& y + itemHeight <= this.scrollOffset + scrollHeight) {
				return true;
			} else if (height > this.scrollOffset) {
				return true;
			} else if (itemHeight <= scrollHeight) {
				// An item that fits is scrolled so its top meets the window top. A taller item is
				// handled as in scrollToSelected, but steps back one row at a time.
				this.scrollOffset = y;
			} else if (this.scrollOffset < y
					|| y + itemHeight <= this.scrollOffset + scrollHeight) {
				if (this.scrollOffset >= y) {
					return true;
				}

				this.scrollOffset = y;
			} else {
				this.scrollOffset -= this.rowHeight;
			}

			return false;
		} else {
			return false;
		}
	}

	/**
	 * Draws the two caps with the stretched bottom-cap stripe between them as the track. The thumb
	 * is height squared over totalHeight, minus the bottom cap, and sits at scrollOffset scaled by
	 * height over totalHeight.
	 */
	private void paintScrollbar(UiPainter painter, int x, int y, int height,
			int scrollOffset, int totalHeight, int anchor) {
		int iWidth = this.borderImages[0].getWidth();
		int startX;
		if (anchor == 1) {
			startX = x;
		} else {
			startX = x - iWidth;
		}

		painter.graphics.setClip(startX, y, iWidth, height);
		painter.graphics.drawImage(this.borderImages[0], startX, y, Graphics.TOP | Graphics.LEFT);
		int endY = y + height - this.borderImages[1].getHeight();
		painter.graphics.drawImage(this.borderImages[1], startX, endY, Graphics.TOP | Graphics.LEFT);
		int trackHeight = height - (this.borderImages[0].getHeight() + this.borderImages[1].getHeight());
		paintStripe(painter, this.borderImages[1], startX, y
				+ this.borderImages[0].getHeight(), trackHeight);
		int aY;
		int counter;
		// When the content fits, the thumb fills the track from its top.
		if (totalHeight > 0 && totalHeight > height) {
			aY = height * height / totalHeight - this.borderImages[1].getHeight();
			// The ratio is kept in millionths; for example, height 200, total 800 and offset 120
			// give ratio 250000, a thumb offset of 30 and a length of 50 minus the cap.
			counter = height * 1000000 / totalHeight;
			counter = scrollOffset * counter / 1000000;
		} else {
			aY = trackHeight;
			counter = 0;
		}

		int pos = y + this.borderImages[0].getHeight() + counter;
		// Shortens the thumb so it stays inside the track.
		if (y + this.borderImages[0].getHeight() + trackHeight < pos + aY) {
			aY -= pos + aY - (y + this.borderImages[0].getHeight() + trackHeight);
		}

		int endYscroll = pos;
		painter.graphics.drawImage(this.borderImages[2], startX, pos, Graphics.TOP | Graphics.LEFT);
		endYscroll += aY - this.borderImages[3].getHeight();
		painter.graphics.drawImage(this.borderImages[3], startX, endYscroll, Graphics.TOP | Graphics.LEFT);
		pos += this.borderImages[2].getHeight();
		aY -= this.borderImages[2].getHeight() + this.borderImages[3].getHeight();
		paintStripe(painter, this.borderImages[3], startX, pos, aY);
	}

	/**
	 * Reads the image's top pixel row and fills one rectangle for each run of equal neighbouring
	 * pixels, stretched to the given height; for example, pixels A A B become rectangles 2 and 1
	 * wide.
	 */
	private static void paintStripe(UiPainter painter, Image img, int x, int y,
			int height) {
		int width = img.getWidth();
		int[] pixels = new int[width];
		img.getRGB(pixels, 0, width, 0, 0, width, 1);
		int pixelCounter = 1;
		int startX = 0;

		for (int i = 0; i < width; ++i) {
			if (i + 1 < width) {
				if (pixels[i] == pixels[i + 1]) {
					++pixelCounter;
				} else {
					painter.graphics.setColor(pixels[i]);
					painter.graphics.fillRect(x + startX, y, pixelCounter, height);
					startX += pixelCounter;
					pixelCounter = 1;
				}
			} else {
				painter.graphics.setColor(pixels[i]);
				painter.graphics.fillRect(x + startX, y, pixelCounter, height);
			}
		}

	}
}
