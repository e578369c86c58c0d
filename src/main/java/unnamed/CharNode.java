/*
 * A tree node, linked through sibling and child, whose key array keeps a prefix count in key[0]
 * followed by the key characters. Its methods return the text after index 0 or after the counted
 * prefix, and compare keys whole or by prefix.
 */
package unnamed;

public final class CharNode
{
	public char[] key;
	public char ch;
	public String name, value;
	public CharNode sibling;
	public CharNode child;
	
	public final String getKeyText()
	{
		return new String(key, 1, key.length - 1);
	}
	
	public final String getKeyTextAfterPrefix()
	{
		// For example, key {2,'a','b','c'} gives "c"; when key[0] is zero the whole text after
		// index 0 is returned.
		if (key[0] != 0) return new String(key, key[0] + 1, key.length - key[0] - 1);
		
		return new String(key, 1, key.length - 1);
	}
	
	public final boolean startsWithKey(char[] prefix)
	{
		// Keys whose prefix counts differ never match, even when their characters agree.
		if (this.key[0] == prefix[0])
		{
			// Compares the prefix at indices 1 to key[0].
			for (char i = 1, l = this.key[0]; i <= l; i++)
			{
				if (this.key[i] != prefix[i]) return false;
			}
			
			return true;
		}
			
		return false;
	}
	
	public final boolean matchesKey(char[] key)
	{
		char l = (char)this.key.length;
		
		if (l == key.length)
		{
			for (char i = 0; i < l; i++)
			{
				if (this.key[i] != key[i]) return false;
			}
			
			return true;
		}
		
		return false;
	}
}
