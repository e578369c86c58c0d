/*
 * Turns each str element of the message XML into an ItemRef appended to the given vector. It
 * records the element's id, then pairs that id with the first non-empty text that follows.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

public final class MessageTableHandler extends XmlHandler
{
	public Vector items;
	public int currentId;
	private Stack tagStack;

	public MessageTableHandler(Vector items)
	{
		this.currentId = 0;
		this.tagStack = new Stack();
		this.items = items;
	}

	public final void startElement(String tagName, XmlAttributes attributes)
	throws AppException
	{
		if (tagName.equals("str"))
		{
			// A str element without an id reuses the previous id.
			if (attributes.getValue("id") != null) this.currentId = Integer.parseInt(attributes.getValue("id"));
			
			this.tagStack.push(tagName);
		}
	}

	public final void characters(char[] chars, int start, int length)
	throws AppException
	{
		if ((length > 0) && !this.tagStack.empty() && this.tagStack.peek().equals("str"))
		{
			this.items.addElement(new ItemRef(this.currentId, String.valueOf(chars, start, length)));
			// Popping after the first text chunk means any later chunks of the same element are
			// ignored.
			this.tagStack.pop();
		}
	}

	public final void endDocument()
	throws AppException
	{
		this.items.trimToSize();
	}
}
