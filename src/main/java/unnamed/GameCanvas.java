/*
 * Full-screen canvas that turns device key codes into bit masks for the current widget and paints
 * that widget through a shared UiPainter. The constructor builds the bitmap font and the painter
 * and records the screen size in static fields. setScreen and setScreenAndPending swap the shown
 * widget and paint at once. keyPressed hands the mask to the widget's dispatchKey. paint lays out
 * any pending widget once, then draws the current widget and lays it out.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
		extends Canvas
{
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	/**
	 * Slot index i maps to mask bit 1 << i, and the first matching slot wins, so a code listed
	 * twice, such as -6 in slots 8 and 9, only ever yields bit 8.
	 */
	private int[] keyCodes;
	
	public UiPainter renderer;
	
	public Widget currentScreen = null;
	public Widget pendingScreen = null;
	
		
	public GameCanvas( Image font, short[] charmap, int width, int height )
	{
		// One key code per control bit; 629145 fills the unused slots
		keyCodes = new int[] {
			getKeyCode( Canvas.LEFT ), Canvas.KEY_NUM4,
			getKeyCode( Canvas.RIGHT ), Canvas.KEY_NUM6,
			getKeyCode( Canvas.UP ), Canvas.KEY_NUM2,
			getKeyCode( Canvas.DOWN ), Canvas.KEY_NUM8,
			-6, -6,
			Canvas.KEY_STAR,
			-7, -7,
			Canvas.KEY_POUND,
			getKeyCode( Canvas.FIRE ),
			Canvas.KEY_NUM5,
			-8,
			629145,
			629145,
			629145
		};
		
		setFullScreenMode( true );
		
		// A zero width or height falls back to the canvas's own size, so both the font and the
		// static dimensions follow the real display.
		if( width != 0 && height != 0 ) {
			BitmapFont.create( font, charmap, width, height );
			renderer = new UiPainter();
			
			screenWidth = width;
			screenHeight = height;
		} else {
			screenWidth = getWidth();
			screenHeight = getHeight();
			BitmapFont.create( font, charmap, screenWidth, screenHeight );
			renderer = new UiPainter();
		}
	}
	
	
	/*
	 * Replaces the key codes; entries equal to 629145 keep the current code.
	 * A map of another length is ignored.
	 */
	public final void setKeyMap( final int[] newMap ) 
		throws IllegalArgumentException
	{
		if( newMap == null || newMap.length != keyCodes.length )
		{
			new IllegalArgumentException();
			return;
		}

		for( int i = 0; i < newMap.length; i++)
		{
			if( newMap[ i ] != 629145 ) // keep the current code
			{
				keyCodes[ i ] = newMap[ i ];
			}
		}
	}
	
	
	/**
	 * Passes a symbol image and its map to the painter.
	 */
	public final void setSymbols( 
			final Image img,
			final short map[]
	)
	{
		renderer.setSymbols( img, map );
	}
	
	
	public final void setScreen( Widget newScreen ) {
		setFullScreenMode( true );
		
		if( currentScreen != null ) {
			currentScreen.selected = false;
			if( currentScreen instanceof TextPanel ) {
				( ( TextPanel )(currentScreen) ).stopAnimation();
			}
		}

		if( newScreen != null ) newScreen.selected = true;
		currentScreen = newScreen;					
		
		// serviceRepaints blocks until the requested paint has run, so the new screen is drawn
		// before this method returns.
		repaint();
		serviceRepaints();		
	}
	
	
	public final void setScreenAndPending( Widget newPendingScreen, Widget newScreen ) {
		setFullScreenMode( true );
		
		if( currentScreen != null ) {
			currentScreen.selected = false;
			if( currentScreen instanceof TextPanel ) {
				( ( TextPanel )(currentScreen) ).stopAnimation();
			}
		}

		if( newScreen != null ) newScreen.selected = true;
		pendingScreen = newPendingScreen;
		currentScreen = newScreen;					
		
		repaint();
		serviceRepaints();		
	}

	
	public final int[] getPalette() {
		return renderer.palette;
	}

	
	public final void keyPressed( int code )
	{
		if( currentScreen == null ) return;
		
		// Bit of the matching slot in keyCodes; 0 for an unknown key
		int mask = 0;
		
		for( int i = 0; i < keyCodes.length; ++i )
		{
			if( code == keyCodes[ i ] ) 
			{
				// Example: KEY_NUM4 sits in slot 1, giving mask 2; a code found in no slot sends
				// mask 0.
				mask = ( 1 << i );
				break;
			}
		}
		
		currentScreen.dispatchKey( mask );
		repaint();
	}
	
	
	public final void paint( Graphics g )
	{
		this.renderer.graphics = g;
		
		// A pending screen is laid out once, on the first paint after setScreenAndPending, and is
		// then dropped.
		if( pendingScreen != null ) {
			pendingScreen.layout( this );
			pendingScreen = null;
		}

		if( currentScreen != null )
		{			
			currentScreen.drawItem( renderer );
			currentScreen.layout( this );
		}
	}
}
