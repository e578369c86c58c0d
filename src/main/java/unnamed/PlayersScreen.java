/*
 * The constructor fills a menu with the player names from ProfileStore, pushes this screen onto
 * the shared stack and shows the menu. Close or back pops the stack and shows the screen below it,
 * if one remains. Refresh rebuilds the name list in place.
 */
package unnamed;

/**
 * Lists the players in the room; choosing one opens a DollScreen with that player's doll.
 */
public final class PlayersScreen extends ElementSource implements ScreenCommandListener, ItemCommandHandler
{
	public ItemList menu;
	
	public GameMain game;
	
	public PlayersScreen(GameMain game)
	{
		String[] items = null;
		SelectionList profiles = null;
		
		this.game = game;
		String header = GameMain.getMessageById(11);
		this.menu = new ItemList(header);
		
		// When no players are known, the name list is left out and the menu holds only the
		// commands.
		if (((items = game.profile.getPlayerNames()) != null) && items.length > 0)
		{
			profiles = new SelectionList(null, 3, items, null);
			profiles.owner = this;
			this.menu.addItem(profiles);
		}
		
		this.menu.setBorderImages(GameMain.scrollImages);
		this.menu.setListener(this);
		this.menu.addItem(GameMain.cmdClose);
		
		GameMain.screenStack.push(this);		
		this.menu.addItem(GameMain.cmdRefresh);
		GameMain.screenManager.setScreen(this.menu);		
	}

	public final Widget getElement()
	{
		return this.menu;
	}
	
	public final void onCommand(Rank cmd, ListItem source)
	{
		// Only a select event coming from the name list opens a doll screen.
		if (cmd == ListBox.SELECT_EVENT && source instanceof SelectionList)
		{
			new DollScreen(this.game, (SelectionList)source);
		}
	}

	public final void onCommand(Rank cmd, Widget source)
	{
		if (cmd == GameMain.cmdBack || cmd == GameMain.cmdClose)
		{
			if (!(GameMain.screenStack.empty()))
			{
				GameMain.screenStack.pop();
				
				// When the popped screen was the last one, nothing new is shown.
				if (!GameMain.screenStack.empty())
				{
					GameMain.screenManager.setScreen(((ElementSource)GameMain.screenStack.peek()).getElement());
				}
			}
		}
		else if (cmd == GameMain.cmdRefresh)
		{
			// Only the name list is rebuilt here; the close and refresh commands added by the
			// constructor are not added again.
			this.menu.clearItems();
			String[] items = null;
			SelectionList profiles = null;
			
			if (((items = this.game.profile.getPlayerNames()) != null) && items.length > 0)
			{
				profiles = new SelectionList(null, 3, items, null);
				profiles.owner = this;
				this.menu.addItem(profiles);
			}
		}
	}	
}
