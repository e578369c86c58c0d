/*
 * Holds a char array with its cached length, plus a name, a value, a reader and a link to a next
 * buffer, so buffers can form a chain.
 */
package unnamed;

import java.io.Reader;

public final class CharBuffer
{
	public char[] buffer;
	public char current;
	public String name;
	public char length;
	public String value;
	public CharBuffer next;
	public Reader reader;

	public CharBuffer(short size)
	{
		buffer = new char[size];
		// The length is stored as a char, so an array longer than 65535 chars would wrap.
		length = (char)(buffer).length;
	}

	public CharBuffer(char[] buffer)
	{
		this.buffer = buffer;
		this.length = (char)this.buffer.length;
	}

	public CharBuffer() { }
}
