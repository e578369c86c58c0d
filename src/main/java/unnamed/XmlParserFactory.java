/*
 * Static entry point for XML parsing: create gives a factory whose newParser supplies the
 * XmlParser.
 */
package unnamed;

public abstract class XmlParserFactory {
    /**
     * Always returns an XmlReaderFactory.
     */
    public static XmlParserFactory create() throws AppError {
        return new XmlReaderFactory();
    }

    public abstract XmlParser newParser() throws XmlException, AppException;
}
