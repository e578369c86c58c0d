/*
 * Drives the room list screen. The constructor pushes this controller onto GameMain.screenStack,
 * makes it the network listener, shows its ItemList and asks the network for a sync.
 * updateRoomList then fills the list with rooms, or on error shows a yes/no prompt that either
 * retries or returns to the main menu. Picking a room opens a ServerScreen directly for a host,
 * and for a guest only after a yes on a confirmation prompt.
 */
package unnamed;

public final class RoomListController extends ElementSource
implements ItemCommandHandler, ScreenCommandListener
{
	public ItemList form;
	
	public GameMain app;
	
	public String selectedRoom = null;
	
	public boolean host;
	
	
	public RoomListController( final GameMain app, final boolean asServer ) {
		this.app = app;
		host = asServer;
		
		String caption = GameMain.getMessageById( 8 );

		form = new ItemList( caption );
		form.setListener( this );
		form.setBorderImages( GameMain.scrollImages );

		if( host ) {
			form.addItem( GameMain.cmdBack );
		} else {
			// Guests swap the back command for cmdClose, and both pop the stack. Only cmdBack also
			// plays sound 7.
			form.removeItem( GameMain.cmdBack );
			form.addItem( GameMain.cmdClose );
		}
		
		app.network.listener = this;
 
		GameMain.screenStack.push( this );
		
		form.addItem( GameMain.cmdRefresh );
		
		GameMain.screenManager.setScreen( form );
		app.network.requestSync();
	}
	
	

	public final Widget getElement() {
		return form;
	}
	

	public final void onCommand( Rank cmd, Widget form ) {
		if( form instanceof TextPanel ) {
			// The two prompts built by createMenu are told apart by title: the join confirmation
			// has none, while the error prompt has one.
			final String caption = form.title;

			if( caption == null ) {
				if( cmd == GameMain.cmdYes ) {
					if( selectedRoom != null ) {
						new ServerScreen( app, selectedRoom );
					}
				} else if( cmd == GameMain.cmdNo ) {
					// Declining the join shows the element on top of the stack again without
					// popping it.
					GameMain.screenManager.setScreen( ( ( ElementSource )GameMain.screenStack.peek() ).getElement() );
				}
				
			} else {
				if( cmd == GameMain.cmdYes ) {
					app.network.requestSync();
				} else if( cmd == GameMain.cmdNo ) {
					app.network.pausePolling();
					new MainMenuScreen( app, false );
				}
			}
			
		} else {
			if( cmd == GameMain.cmdClose ) {
				if( !GameMain.screenStack.empty() ) {
					GameMain.screenStack.pop(); 
					
					// The stack is checked again after popping, since removing the last entry
					// leaves nothing to show.
					if( !GameMain.screenStack.empty() ) {
						GameMain.screenManager.setScreen( ( ( ElementSource )GameMain.screenStack.peek() ).getElement() );
					}
				}
				
			} else if( cmd == GameMain.cmdBack ) {
				app.sound.play( 7 );
				if( !GameMain.screenStack.empty() ) {
					GameMain.screenStack.pop(); 
					
					if( !GameMain.screenStack.empty() ) {
						GameMain.screenManager.setScreen( ( ( ElementSource )GameMain.screenStack.peek() ).getElement() );
					}
				}
				
			} else if( cmd == GameMain.cmdRefresh ) {
				app.network.requestSync();
			}
			
		}

	}

	
	// Each entry is "name\tcount\t..."; shown as "name (count)"
	public final void updateRoomList( String[] data, int error ) {
		form.clearItems();
		
		if( error == 0 && data != null ) {
			ListItem item;

			if( data.length == 0 ) {	
				item = new ChatMessage( null, "Нет свободных комнат" );

			} else {
				String temp[] = new String[ data.length ] ;
				final StringBuffer buff = new StringBuffer();

				int tabInd = 0;
				int lastTab = 0;

				// Each entry needs at least two tabs, because an indexOf result of -1 would make
				// substring throw. Example: Lobby, tab, 3, tab, rest gives "Lobby (3)".
				for( int i = 0 ;i < temp.length ; i++ ) {
					lastTab = 0;
					tabInd = data[ i ].indexOf( "\t", lastTab );
					buff.append( data[ i ].substring( lastTab, tabInd ) );
					lastTab = tabInd + 1;
					tabInd = data[ i ].indexOf( "\t", lastTab );
					buff.append( " (" + data[ i ].substring( lastTab, tabInd ) );
					buff.append(")");

					temp[ i ] = buff.toString();
					buff.delete( 0, buff.length() );
				}

				item = new SelectionList( null, 3, temp, null );
				((SelectionList) item) .owner = this;
			}

			form.addItem( item );
			
			GameMain.screenManager.setScreen( form );
			return;
		}
		

		Widget screen = createMenu( GameMain.getMessageById( 47 ),
				GameMain.getMessageById( 47 ), 
				GameMain.cmdNo, GameMain.cmdYes );
			
		// The prompt is shown while the room list is set as pending, so the list is laid out on
		// the next paint.
		GameMain.screenManager.setScreenAndPending( form, screen );
	}
	
	
	public final void onCommand( Rank label, ListItem item )
	{
		if( label == ListBox.SELECT_EVENT && item instanceof SelectionList )
		{
			handleSelection( ( SelectionList )item );
		}
	}
	
	
	private void handleSelection( SelectionList list ) {
		// Scans from the last index down, so if several entries are selected the one with the
		// highest index is taken.
		for( int i = list.size() - 1; i > -1; --i ) {
			if( list.isSelected( i ) ) {
				selectedRoom = list.getItemText( i );

				// Cuts the " (count)" suffix added by updateRoomList, so "Lobby (3)" gives
				// "Lobby".
				selectedRoom = selectedRoom.substring( 0, selectedRoom.indexOf( "(" ) ).trim();
				
				if( host ) {
					new ServerScreen( app, selectedRoom );
				} else {
					Widget temp = createMenu( null, GameMain.getMessageById( 18 ), 
							GameMain.cmdNo, GameMain.cmdYes );

					GameMain.screenManager.setScreen( temp );
				}
				
				return;
			}
		}
	}
	
	
	private Widget createMenu( final String caption, final String menuItem, final Rank toSoftKey, final Rank optionsSoftKey )
	{ 
		// toSoftKey is always added first, and optionsSoftKey is added only when it is not null.
		final TextPanel newScreen = new TextPanel( caption, menuItem, null, null );

		newScreen.setFrame( GameMain.cornerImages, 0x2D516E, 0xC7E1E8, 0xffffff );
		newScreen.alignment = 35;
		newScreen.setListener( this );
		
		newScreen.addItem( toSoftKey );
		if( optionsSoftKey != null ) newScreen.addItem( optionsSoftKey );

		return newScreen;
	}
	

}
