/*
 * Checked exception that carries a message; GameMain catches it while parsing the message table.
 */
package unnamed;

public final class XmlException extends Exception
{
		public XmlException(String msg)
		{
			super(msg);
		}
}
