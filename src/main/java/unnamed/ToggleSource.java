package unnamed;

/**
 * The default result source; construction sets it to the false state.
 */
public final class ToggleSource extends ResultSource {
    private boolean trueFlag;
    private boolean falseFlag;

    public ToggleSource() {
        trueFlag = false;
        falseFlag = true;
    }

    public PacketReader createResult() throws XmlException, AppException {
        if (trueFlag && !falseFlag)
            return new BooleanResult(true);
        if (!trueFlag && falseFlag)
            return new BooleanResult(false);
        // Both flags equal is an invalid state.
        throw new XmlException("");
    }
}
