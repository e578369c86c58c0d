package unnamed;

public abstract class ResultSource {
    /**
     * Always returns a ToggleSource.
     */
    public static ResultSource create() throws AppError {
        return new ToggleSource();
    }

    public abstract PacketReader createResult() throws XmlException, AppException;
}
