package unnamed;

/**
 * The main menu: Chat, My, Options and Exit as icon rows. Building it empties the screen stack,
 * pushes itself and shows the list.
 */
public final class MainMenuScreen extends ElementSource implements ItemCommandHandler
{
	public ItemList menu;
	public GameMain game;
	/**
	 * True only for the menu that GameMain.start opens.
	 */
	public boolean atStart;
	private IconItem[] entries;
	
	public MainMenuScreen(GameMain game, boolean atStart)
	{
		this.game = game;
		this.atStart = atStart;
		// onCommand relies on this order: 0 opens rooms, 1 the doll editor, 2 settings, 3 exits.
		String[] captions = { GameMain.getMessageById(9), GameMain.getMessageById(25), GameMain.getMessageById(2), GameMain.getMessageById(23) };
		this.entries = new IconItem[captions.length];
		
		for (int i = 0; i < captions.length; i++)
		{
			this.entries[i] = new IconItem(captions[i], GameMain.menuImages[i], 3, captions[i]);
			// altIcon takes the image from menuSelectedImages at the same index.
			this.entries[i].altIcon = GameMain.menuSelectedImages[i];
			this.entries[i].owner = this;
			// The same 97% width that ListItem uses for wrapWidth.
			this.entries[i].setSize(GameCanvas.screenWidth - GameCanvas.screenWidth * 3 / 100, -1);
		}
		
		// The array constructor selects the first entry, where addItem would select the last.
		this.menu = new ItemList(null, this.entries);
		// Clearing first leaves this menu as the only screen on the stack.
		GameMain.screenStack.removeAllElements();
		GameMain.screenStack.push(this);
		GameMain.screenManager.setScreen(this.menu);
	}
	
	public final Widget getElement()
	{
		return this.menu;
	}
	
	public final void onCommand(Rank cmd, ListItem item)
	{
		if (item == this.entries[0])
		{
			// From the main menu a room is entered without the confirm dialog.
			new RoomListController(this.game, true);
		}
		else if (item == this.entries[1])
		{
			new DollEditor(this.game, GameMain.getMessageById(25));
		}
		else if (item == this.entries[2])
		{
			new SettingsScreen(this.game);
		}
		else if (item == this.entries[3])
		{
			this.game.exitGame();
		}
	}
}
