package unnamed;

/**
 * The AppException that XmlHandler.rethrow passes on.
 */
public final class XmlParseException extends AppException {
    /**
     * Carries only a message and adds no fields to AppException.
     */
    public XmlParseException(String s) {
        super(s);
    }
}
