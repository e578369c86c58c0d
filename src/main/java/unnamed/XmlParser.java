package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses an XML document from the stream, handing its parts to an XmlHandler.
 */
public abstract class XmlParser {
    /**
     * Declared so an implementation can report bad markup as AppException and read failures as
     * IOException.
     */
    public abstract void parse(InputStream input, XmlHandler handler) throws AppException, IOException;
}
