/*
 * A list item that shows a caption beside an icon and carries a label string. The icon's height
 * sets its padding, and the constructor registers the select event.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class IconItem extends ListItem
{
	public Image icon;
	public String label;
	public Image altIcon;
	
	public IconItem(String caption, Image icon, int caps, String label) throws IllegalArgumentException
	{
		super();
		super.setText(caption);
		this.label = label;
		this.anchor = caps;
		this.icon = icon;
		this.padding = icon.getHeight();
		super.addListener(ListBox.SELECT_EVENT);
	}
}
