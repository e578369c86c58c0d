/*
 * Loads the game's images, the sys.dat tables and the XML message table, then builds the canvas,
 * the sprites and the shared command objects. loadImages must run before start, because start
 * shows screenManager and the screens read messages and the commands. start launches a background
 * loop that runs about every 20 ms and decays the cooldown counters once more than 50 ms have
 * passed. The loop blocks while ready is false, and resume and pause switch that flag under this
 * object's lock. The static helpers cover message lookup, time formatting, string hashing, random
 * ranges, screen-stack search and dialog building.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import ru.syteria.gotoury.Gotoury;

public final class GameMain implements Runnable
{
	private long lastTickTime;
	/**
	 * Sleep length for the current tick, computed in run.
	 */
	private int lastTickLength;
	/**
	 * Loading percentage. It is raised in steps of 5 and set to 100 when loadImages finishes.
	 */
	public int progress;
	/**
	 * Countdown counters. A value of -1 is left untouched by decayCooldowns, and positive values
	 * count down to 0.
	 */
	private int[] cooldowns;
	private long lastUpdate;
	/**
	 * The run loop waits while this is false; only resume and pause change it, both while holding
	 * this object's lock.
	 */
	private boolean ready;
	/**
	 * Checked once per loop pass; exitGame sets it to stop the loop.
	 */
	private boolean stopped;
	public static Display display;
	private Thread thread;
	private NoOpTask currentScreen;
	public static GameCanvas screenManager;
	/**
	 * Holds ElementSource entries, with the visible screen on top; PlayersScreen and findStackItem
	 * push, pop and truncate it.
	 */
	public static Stack screenStack;
	public RecordStorage storage;
	/**
	 * Holds ItemRef id and text pairs read from mess.xml; getMessageById searches it.
	 */
	public static Vector messages;
	public static Rank cmdBack;
	public static Rank cmdNo;
	public static Rank cmdYes;
	public static Rank cmdChat;
	public static Rank cmdExit;
	public static Rank cmdClose;
	public static Rank cmdOk;
	public static Rank cmdRefresh;
	public static Rank cmdWrite;
	public static Image[] cornerImages;
	public static Image loaderImage;
	public static Image[] menuImages;
	public static Image[] menuSelectedImages;
	public static Image[] smileImages;
	public static Image[] scrollImages;
	public NetworkClient network;
	public ProfileStore profile;
	private static Random random;
	/**
	 * Row 0 holds the boy sprites and row 1 the girl sprites; in each row the last slot is a
	 * single-frame sprite of the whole body.
	 */
	public Sprite[][] sprites;
	public MidiPlayer sound;
	
	static
	{
		screenStack = new Stack();
		messages = new Vector(100, 1);
		random = new Random();
	}
	
	public GameMain(String midletId)
	{
		this.currentScreen = null;
		this.lastTickTime = 0;
		this.progress = 0;
		this.cooldowns = new int[1];
		this.storage = new RecordStorage("gotoury");
		// ProfileStore reads from storage while it is being constructed, so storage has to be
		// created before this line.
		this.profile = new ProfileStore(this);
		this.sound = new MidiPlayer();
		this.network = new NetworkClient(this);
		this.network.currentGame = this;
		display = Display.getDisplay(Gotoury.midlet);
		
		for (int i = 0; i < this.cooldowns.length; i++)
		{
			this.cooldowns[i] = -1;
		}
	}
	
	public final void loadImages()
	{
		Image font, iconSet;
		font = iconSet = null;
		// Six slots: indices 0 to 4 follow the order of BodyParts.partNames, and the last slot
		// holds the whole-body image.
		Image[] boys = new Image[6];
		Image[] girls = new Image[6];
		
		cornerImages = new Image[4];
		menuImages = new Image[4];
		menuSelectedImages = new Image[4];
		smileImages = new Image[4];
		scrollImages = new Image[4];
		
		try
		{
			font = Image.createImage("/font.png");
			this.progress += 5;
			iconSet = Image.createImage("/sym_menu.png");
			cornerImages[0] = Image.createImage("/WhiteCornerLT.png");
			cornerImages[1] = Image.createImage("/WhiteCornerRT.png");
			cornerImages[2] = Image.createImage("/WhiteCornerLB.png");
			cornerImages[3] = Image.createImage("/WhiteCornerRB.png");
			this.progress += 5;
			menuImages[0] = Image.createImage("/Chat.png");
			menuImages[1] = Image.createImage("/My.png");
			menuImages[2] = Image.createImage("/Options.png");
			menuImages[3] = Image.createImage("/Exit.png");
			menuSelectedImages[0] = Image.createImage("/ChatSelected.png");
			menuSelectedImages[1] = Image.createImage("/MySelected.png");
			menuSelectedImages[2] = Image.createImage("/OptionsSelected.png");
			menuSelectedImages[3] = Image.createImage("/ExitSelected.png");
			smileImages[0] = Image.createImage("/smile1.png");
			smileImages[1] = Image.createImage("/smile2.png");
			smileImages[2] = Image.createImage("/smile3.png");
			smileImages[3] = Image.createImage("/smile4.png");
			scrollImages[0] = Image.createImage("/ScrollTop.png");
			scrollImages[1] = Image.createImage("/ScrollBottom.png");
			scrollImages[2] = Image.createImage("/ScrollAnchorTop.png");
			scrollImages[3] = Image.createImage("/ScrollAnchorBottom.png");
			
			boys[3] = Image.createImage("/BoyHead.png");
			boys[2] = Image.createImage("/BoyFeet.png");
			boys[4] = Image.createImage("/BoyFace.png");
			boys[1] = Image.createImage("/BoyLegs.png");
			boys[0] = Image.createImage("/BoyTorso.png");
			boys[boys.length - 1] = Image.createImage("/Body.png");
			
			girls[3] = Image.createImage("/GirlHead.png");
			girls[2] = Image.createImage("/GirlFeet.png");
			girls[4] = Image.createImage("/GirlFace.png");
			girls[1] = Image.createImage("/GirlLegs.png");
			girls[0] = Image.createImage("/GirlTorso.png");
			girls[girls.length - 1] = Image.createImage("/Body.png");
			
			progress += 5;
		}
		catch (IOException ioe) { }
		
		// sys.dat is read front to back, each entry being a UTF name, an int byte length and a
		// payload. Entries are found by skipping forward, so these reads must follow the file's
		// order.
		DataInputStream in = openResource("/sys.dat");
		short[] coorFont = readShorts(in, "coorFont", null);
		short[] coorSymMenu = readShorts(in, "coorSymMenu", null);
		// If this entry cannot be read, the passed coorSymMenu array is returned in its place.
		short[] boySprite = readShorts(in, "boySprite", coorSymMenu);
		short[] girlSprite = readShorts(in, "girlSprite", coorSymMenu);
		// always=true makes readInts allocate a new array sized from the entry.
		int[] keyCodes = readInts(in, "keyCodeDef", null, true, false);
		try
		{
			in.close();
		} catch (IOException ioe) { }
		
		this.sprites = new Sprite[2][boys.length];
		
		this.buildSprites(boys, boySprite, 0);
		this.buildSprites(girls, girlSprite, 1);
		this.progress += 5;
		
		// flush is false, so the parsed strings are appended to any messages already present.
		loadXmlMessages("/mess.xml", messages, false);		
		this.progress += 5;
		
		screenManager = new GameCanvas(font, coorFont, 240, 320);
		screenManager.setSymbols(iconSet, coorSymMenu);
		screenManager.setKeyMap(keyCodes);
		// The palette is filled in place through the array the canvas returns.
		loadPalette(screenManager.getPalette());
				
		// Command labels come from the message table, so they are null for any id missing from
		// mess.xml; only the ok command uses a literal label.
		cmdBack = new Rank(getMessageById(7), 2, 1);
		cmdNo = new Rank(getMessageById(20), 2, 1);
		cmdYes = new Rank(getMessageById(19), 4, 1);
		cmdChat = new Rank(getMessageById(9), 2, 1);
		cmdClose = new Rank(getMessageById(14), 2, 1);
		cmdWrite = new Rank(getMessageById(5), 4, 1);
		cmdRefresh = new Rank(getMessageById(6), 4, 1);
		cmdExit = new Rank(getMessageById(23), 8, 1);
		cmdOk = new Rank("ok", 4, 1);			
		
		this.progress = 100;
	}
	
	/**
	 * Shows the main menu, then starts the loop thread. The resume call sets ready so that the
	 * loop does not block at its first wait.
	 */
	public final void start()
	{
		new MainMenuScreen(this, true);
		display.setCurrent(screenManager);
		this.stopped = false;
		this.thread = new Thread(this);
		this.thread.start();
		this.resume();
	}
	
	public final synchronized void resume()
	{
		this.ready = true;
		this.notifyAll();		
	}
	
	/**
	 * The loop blocks at its next check of ready until resume is called.
	 */
	public final synchronized void pause()
	{
		this.ready = false;
	}
	
	/**
	 * Each pass aims at 20 ms. If the work took 3 ms the loop sleeps 17 ms; if it took 18 ms the
	 * computed 2 ms is raised to the 5 ms floor.
	 */
	public final void run()
	{
		while (!this.stopped)
		{			
			lastTickTime = System.currentTimeMillis();
			
			// Cooldowns decay only when more than 50 ms have passed since the last decay.
			if (this.lastUpdate < this.lastTickTime - 50)
			{
				this.lastUpdate = this.lastTickTime;
				this.decayCooldowns();				
			}
			
			this.lastTickLength = 20 - (int)(System.currentTimeMillis() - this.lastTickTime);
			
			if (this.lastTickLength < 5) this.lastTickLength = 5;
			
			try
			{				
				Thread.sleep(this.lastTickLength);
				
				synchronized (this)
				{
					while (!this.ready) this.wait();
				}
			}
			catch (InterruptedException ie) { }
		}		
	}
	
	/**
	 * Linear scan that returns the text of the first entry with a matching id, or null when no
	 * entry matches.
	 */
	public static String getMessageById(int id)
	{
		int size = messages.size();
		ItemRef msg;
		
		for (int i = 0; i < size; i++)
		{
			if ((msg = (ItemRef)messages.elementAt(i)) != null && msg.id == id) return msg.name;
		}
		
		return null;
	}
	
	/**
	 * Parse errors are swallowed, so results can be left partly filled.
	 */
	private void loadXmlMessages(String path, Vector results, boolean flush)
	{
		if (flush) results.removeAllElements();
		
		try
		{
			XmlParserFactory rs = XmlParserFactory.create();
			
			XmlParser r = rs.newParser();
					
			r.parse(new DataInputStream(this.getClass().getResourceAsStream(path)), new MessageTableHandler(results));
		} catch (AppException ae) { }
		  catch (XmlException xmle) { }
		  catch (IOException ie) { }
	}
	
	private DataInputStream openResource(String path)
	{
		return new DataInputStream(this.getClass().getResourceAsStream(path));
	}
	
	/**
	 * Skips entries until the name matches, then reads len/2 shorts; an 8-byte entry gives 4
	 * shorts. On an IOException, including running off the end of the file, it returns the passed
	 * array, or a new array read only partway.
	 */
	private static short[] readShorts(DataInputStream in, String entry, short[] array)
	{
		int len;
		
		try
		{
			String name = DataInputStream.readUTF(in);
			len = in.readInt();
			
			while (!entry.equals(name))
			{
				in.skipBytes(len);
				name = DataInputStream.readUTF(in);
				len = in.readInt();
			}
			
			array = new short[len / 2];
			
			for (int i = 0, l = array.length; i < l; i++)
			{
				array[i] = in.readShort();
			}
		} catch (IOException ioe) { }
		
		return array;
	}
	
	/**
	 * Entries hold len/4 ints; a palette of 16 ints needs a 64-byte entry. With always set, a new
	 * array is allocated. Otherwise the caller's array is filled in place, and null is returned
	 * when that array is null, or when checkLength is set and its length differs.
	 */
	private static int[] readInts(DataInputStream in, String entry, int[] array, boolean always, boolean checkLength)
	{
		int len;
		
		try
		{
			String name = DataInputStream.readUTF(in);
			len = in.readInt();
			
			while (!entry.equals(name))
			{
				in.skipBytes(len);
				name = DataInputStream.readUTF(in);
				len = in.readInt();
			}
			
			len /= 4;
			
			if (!always)
			{
				if ((checkLength && array != null && len != array.length) || 
						array == null) return null;
			}
			
			if (always) array = new int[len];
			
			for (int i = 0; i < len; i++)
			{
				array[i] = in.readInt();
			}
		} catch (IOException ioe) { }
		
		return array;
	}
	
	/**
	 * Disconnects from the network, clears the display and closes storage before stopping the loop
	 * and exiting the midlet.
	 */
	public final void exitGame()
	{
		this.network.requestDisconnect();
		Display.getDisplay(Gotoury.midlet).setCurrent(null);
		this.storage.close();
		this.stopped = true;
		Gotoury.exitMidlet();		
	}
	
	/**
	 * Opens sys.dat a second time because the first stream has been read past cPS3's position and
	 * closed. The return value is not needed, since the colors land in palette itself.
	 */
	private void loadPalette(int[] palette)
	{
		DataInputStream in = openResource("/sys.dat");
		readInts(in, "cPS3", palette, false, true);
		try
		{
			in.close();
		} catch (IOException ioe) { }
	}
	
	/**
	 * Holds the array's lock while counting positive values down toward 0.
	 */
	private void decayCooldowns()
	{
		synchronized (this.cooldowns)
		{
			for (int i = 0; i < this.cooldowns.length; i++)
			{
				if (this.cooldowns[i] > 0) this.cooldowns[i] = this.cooldowns[i] - 1;
			}
		}		
	}
	
	/**
	 * Calendar.HOUR runs from 0 to 11, so 12 is added for PM. For example, 3:05:09 PM gives
	 * "(15:05:09)".
	 */
	public static String currentTimeStamp()
	{
		Calendar time = Calendar.getInstance();
		StringBuffer stringbuffer = new StringBuffer(8);
		int h = time.get(Calendar.HOUR);
		int m = time.get(Calendar.MINUTE);
		int s = time.get(Calendar.SECOND);
		
		stringbuffer.append("(");
		
		if (time.get(Calendar.AM_PM) == Calendar.PM) h += 12;
		
		if (h < 10) stringbuffer.append('0');
		stringbuffer.append(h);
		stringbuffer.append(':');
		
		if (m < 10) stringbuffer.append('0');
		stringbuffer.append(m);
		stringbuffer.append(':');
		
		if (s < 10) stringbuffer.append('0');
		stringbuffer.append(s);
		
		stringbuffer.append(")");
		
		return stringbuffer.toString().trim();
	}
	
	/**
	 * Zero-pads each field below 10; (7, 30, 0) gives "(07:30:00)".
	 */
	public static String formatTime(int h, int m, int s)
	{
		StringBuffer stringbuffer = new StringBuffer(8);
		
		stringbuffer.append("(");
		
		if (h < 10) stringbuffer.append('0');
		stringbuffer.append(h);
		stringbuffer.append(':');
		
		if (m < 10) stringbuffer.append('0');
		stringbuffer.append(m);
		stringbuffer.append(':');
		
		if (s < 10) stringbuffer.append('0');
		stringbuffer.append(s);
		
		stringbuffer.append(")");
		
		return stringbuffer.toString().trim();
	}
	
	/**
	 * Mixes even and odd positions with different shifts and inverts the odd-position term.
	 * Masking off the sign bit keeps the result non-negative, and a null or empty key gives 0.
	 */
	public static Integer hashString(String key)
	{
		int v = 0;
		
		if (key != null)
		{
			for (int i = 0; i < key.length(); i++)
			{
				if ((i & 1) == 0)
				{
					v ^= (key.charAt(i) ^ (v << 7)) ^ (v >> 3);
				}
				else
				{
					v ^= ~((key.charAt(i) ^ (v << 11)) ^ (v >> 5));
				}
			}
		}
		
		return new Integer(v & 0x7FFFFFFF);
	}
	
	/**
	 * Both bounds are inclusive: with min 1 and max 6 the modulus is 6, so results run from 1 to
	 * 6.
	 */
	public static int randomRange(int min, int max)
	{
		return min + Math.abs(random.nextInt()) % (max + 1 - min);
	}
	
	/**
	 * Searches from the bottom of the stack. On a label match the stack is cut back so that the
	 * match is on top; without a match it returns null and leaves the stack unchanged.
	 */
	public static Widget findStackItem(String label)
	{
		Widget item = null;
        String label2;
        
        for (int i = 0; i < GameMain.screenStack.size(); i++)
        {
        	item = ((ElementSource)GameMain.screenStack.elementAt(i)).getElement();
        	
            if ((label2 = item.label) != null && label2.equals(label))
            {
            	GameMain.screenStack.setSize(i + 1);
            	return item;
            }
            
            item = null;
        }
		
		return item;
	}
	
	public final void showLoader()
	{
		Image src = null;
		
		try
		{
			src = Image.createImage("/LoaderAnimation.png");
		} catch (IOException ioe) { }
		
		// The loader image is split into 7 frames laid side by side, so each frame is one seventh
		// of its width.
		TextPanel loader = new TextPanel(null, null, src, src.getWidth() / 7, src.getHeight());
		loader.alignment = 51;
		screenManager.setScreen(loader);
	}

	/**
	 * Reads four map values per part frame: columns, rows, reference x and reference y. With six
	 * images, frames 0 to 4 use map[0] to map[19], and the last image becomes a single-frame
	 * sprite.
	 */
	private Sprite[] buildSprites(Image[] images, short[] map, int type)
	{
		int offset = 0;
		int lastIdx = images.length - 1;
				
		this.sprites[type][lastIdx] = new Sprite(images[lastIdx]);		
		
		// each frame uses four values: columns, rows, reference x, reference y
		for (int frame = 0; frame < this.sprites[type].length - 1; frame++)
		{			
			short cols = map[offset];
			short rows = map[offset + 1];
			short refX = map[offset + 2];
			short refY = map[offset + 3];
			
			// Frame size is the image size divided by the grid; a 120x40 image with 6 columns and
			// 2 rows gives 20x20 frames.
			this.sprites[type][frame] = new Sprite(images[frame], images[frame].getWidth() / cols, images[frame].getHeight() / rows);
			this.sprites[type][frame].defineReferencePixel(refX, refY);
			offset += 4;
		}
		
		this.sprites[type][lastIdx].defineReferencePixel(0, 0);
		return this.sprites[type];
	}
	
    /**
     * firstCommand is always added, and secondCommand only when it is not null.
     */
    public static TextPanel buildDialog(String title, String text, Rank firstCommand, Rank secondCommand, ScreenCommandListener handler)
    {
    	TextPanel dialog = new TextPanel(title, text, null, null);
    	dialog.setFrame(cornerImages, 0x2D516E, 0xC7E1E8, 0xFFFFFF);
    	dialog.alignment = 35;
    	dialog.setListener(handler);
    	dialog.addItem(firstCommand);
    	
    	if (secondCommand != null) dialog.addItem(secondCommand);
    	
    	return dialog;
    }
}
