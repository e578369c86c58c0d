package unnamed;

/**
 * The default parser factory; construction sets it to the false state.
 */
public final class XmlReaderFactory extends XmlParserFactory {
    private boolean trueFlag;
    private boolean falseFlag;

    public XmlReaderFactory() {
        trueFlag = false;
        // The flags are set only here and always differ, so newParser always returns a
        // non-validating XmlReader.
        falseFlag = true;
    }

    public XmlParser newParser() throws XmlException, AppException {
        if (trueFlag && !falseFlag)
            return new XmlReader(true);
        if (!trueFlag && falseFlag)
            return new XmlReader(false);
        // Both flags equal is an invalid state.
        throw new XmlException("");
    }
}
