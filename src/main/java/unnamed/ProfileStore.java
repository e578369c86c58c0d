/*
 * Keeps the local player's profile, saved under the record name in profileName, and a list of
 * player messages keyed by id. The constructor calls load, which reads the first stored record or
 * creates and saves an empty profile. The list methods are synchronized on the store. putItem
 * replaces an entry with the same id or appends a new one, and reset seeds the list with the local
 * profile.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class ProfileStore
{
	private GameMain game;
	public Vector items = new Vector();
	public String profileName = "myprofile";
	public PlayerProfile profileData = null;
	
	public ProfileStore(GameMain game)
	{
		this.game = game;
		load();
	}
	
	private void load()
	{
		if (profileData == null)
		{
			DataInputStream in;
			
			// With no stored record, an empty-named profile is created and written at once, so the
			// next load finds it.
			if ((in = game.storage.readFirstRecord(profileName)) == null)
			{
				this.profileData = new PlayerProfile("");				
				game.storage.saveBytes(profileName, this.profileData.toBytes());
				return;
			}
			
			profileData = new PlayerProfile(in);
		}
	}
	
	public final void save()
	{
		game.storage.saveBytes(profileName, profileData.toBytes());
	}
	
	public final synchronized String[] getPlayerNames()
	{
		String[] arr = new String[items.size()];
		
		// Every stored item must be a PlayerMessage, or this cast throws.
		for (int i = 0; i < items.size(); i++) arr[i] = ((PlayerMessage)items.elementAt(i)).profile.name;
		
		return arr;
	}
	
	public final synchronized String getProfileText()
	{
		return profileData.name;
	}
	
	public final synchronized void setProfileText(String value)
	{
		this.profileData.name = value;
	}

	/**
	 * Returns an empty string when no entry has the id.
	 */
	public final synchronized String findPlayerName(Integer id)
	{
		String text = "";
		
		for (int i = 0; i < items.size(); i++)
		{
			if (((PlayerMessage)items.elementAt(i)).id.equals(id))
			{
				text = ((PlayerMessage)items.elementAt(i)).profile.name;
				break;
			}
		}
		
		return text;
	}
	
	/**
	 * Returns the first profile whose name matches, or null when none does.
	 */
	public final synchronized PlayerProfile findPlayer(String name)
	{
		PlayerProfile item = null;
		int i = 0;
		
		for (; i < items.size(); i++)
		{
			item = ((PlayerMessage)items.elementAt(i)).profile;
			if (item.name.equals(name)) break;
			item = null;
		}
		
		return item;
	}
	
	/**
	 * An entry with the same id is replaced at its position, so list order is kept and ids stay
	 * unique.
	 */
	public final synchronized void putItem(Message message)
	{
		Integer id = message.id;
		boolean found = false;
		
		for (int i = 0; i < items.size(); i++)
		{			
			if (((Message)items.elementAt(i)).id.equals(id))
			{
				items.setElementAt(message, i);
				found = true;
				break;
			}
		}
				
		if (!found) items.addElement(message);
	}
	
	public final synchronized void removeItem(Message message)
	{
		Integer id = message.id;
		
		for (int i = 0; i < items.size(); i++)
		{			
			if (((Message)items.elementAt(i)).id.equals(id))
			{
				items.removeElementAt(i);				
				break;
			}
		}		
	}
	
	/**
	 * After a reset the list holds only the local profile, under id -1.
	 */
	public final synchronized void reset()
	{
		items.removeAllElements();
		items.addElement(new PlayerMessage(new Integer(-1), this.profileData));
	}
}
