/*
 * Holds an input's stream or reader with its encoding, name and public id; only the stream can be
 * passed to a constructor.
 */
package unnamed;

import java.io.InputStream;
import java.io.Reader;

public final class InputSource
{

	public String encoding;
	public Reader reader;
	public String name;
	public String publicId;
	public InputStream stream;

	public InputSource() { }

	public InputSource(InputStream stream)
	{
		this.stream = stream;
	}
}
