package unnamed;

import java.util.Vector;

/**
 * One row of an ItemList: a label wrapped into lines, a height and the commands it raises. The
 * size methods return heights in pixels, as ItemList adds them up.
 */
public abstract class ListItem
{
	public int tag = -1;
	/**
	 * 97% of the screen width; for example 240 gives 240 - 7 = 233.
	 */
	public int wrapWidth = GameCanvas.screenWidth - GameCanvas.screenWidth * 3 / 100;
	public int padding = 0;
	public int anchor = 0;
	public int width = 0;
	public Vector lines = new Vector(1, 1);
	public Vector listeners = new Vector(1, 1);
	public ItemCommandHandler owner = null;
	public BitmapFont font = BitmapFont.getInstance();
	private String text = null;
	private int height = -1;
	
	public void setText(String text)
	{
		this.text = text;
		this.lines = wrapText(text);
	}
	
	public String getText()
	{
		return this.text;
	}
	
	/**
	 * Splits the text at spaces into lines no wider than wrapWidth; a word wider than that keeps a
	 * line of its own.
	 */
	public Vector wrapText(String text)
	{
		Vector result = new Vector(1, 1);
		
		if (text == null) return result;
		
		int lineStart = 0;
		int end = 0;
		
		while (end < text.length())
		{
			// Searching from end + 1 skips the space the previous word ended on.
			int space = text.indexOf(' ', end + 1);
			if (space < 0) space = text.length();
			
			// end > lineStart keeps the first word on a line even when it alone is too wide.
			if (end > lineStart && this.font.substringWidth(text, lineStart, space - lineStart) > this.wrapWidth)
			{
				result.addElement(text.substring(lineStart, end));
				// The + 1 drops the space at the break.
				lineStart = end + 1;
			}
			
			end = space;
		}
		
		result.addElement(text.substring(lineStart));
		return result;
	}
	
	public int getMinWidth()
	{
		// This is a height: the number of lines times the line step, plus padding.
		return this.lines.size() * (this.font.getHeight() + this.font.lineHeight) + this.padding;
	}
	
	public int getPreferredWidth()
	{
		return this.height < 0 ? this.getMinWidth() : this.height;
	}
	
	public void addListener(Rank rank)
	{
		this.listeners.addElement(rank);
	}
	
	/**
	 * A negative height keeps the height that the label and padding give.
	 */
	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	public void handleKey(int key)
	{
		// Only keys with a bit of 0xC000 set raise SELECT_EVENT, and only when there is an owner.
		if ((key & 0xC000) > 0 && this.owner != null && this.listeners.contains(ListBox.SELECT_EVENT))
		{
			this.owner.onCommand(ListBox.SELECT_EVENT, this);
		}
	}
}
