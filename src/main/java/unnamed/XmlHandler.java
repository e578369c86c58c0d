/*
 * A base handler whose callbacks do nothing, so a parser can call any of them and a subclass
 * overrides only the ones it needs. rethrow passes an XmlParseException on unchanged.
 */
package unnamed;

public class XmlHandler
{
    public static InputSource getDefault() throws AppException
    {
        return null;
    }

    public void endDocument() throws AppException
    {
    }

    public void startElement(String name, XmlAttributes table) throws AppException
    {
    }

    public void characters(char[] chars, int start, int length) throws AppException
    {
    }

    public static void rethrow(XmlParseException event) throws AppException
    {
        throw event;
    }
}
