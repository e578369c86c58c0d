/*
 * Decodes a network message from a byte array. The first byte picks the subclass, the next int is
 * read and discarded, and the chosen subclass reads the rest from the same stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public abstract class Message
{
	public Integer id;
	
	public static Message parse(byte[] data)
	{
		ByteArrayInputStream input = new ByteArrayInputStream(data);
		DataInputStream dataInput = new DataInputStream(input);
		int type = 0;		
		
		try
		{
			// Unknown types and read failures both yield null.
			type = dataInput.readByte();
			dataInput.readInt();
			
			if (type == 1)
			{
				return new ChatLineMessage(dataInput);
			}
			else if (type == 4)
			{
				return new PlayerMessage(dataInput);
			}
			else if (type == 127)
			{
				return new PlayerLeftMessage(dataInput);
			}
			else if (type == 6)
			{
				return new DisconnectedMessage();
			}
			else return null;
		} catch (IOException e)
		{
			e.printStackTrace();
		}
				
		return null;
	}
	
	public abstract int getType();
}
