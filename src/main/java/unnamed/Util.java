package unnamed;

public class Util
{
    /**
     * Always returns null.
     */
    public static InputSource getDefault() throws AppException
    {
        return null;
    }

    public void reset() throws AppException
    {
    }

    public void handle(String name, StringTable table) throws AppException
    {
    }

    public void write(char[] chars, int start, int length) throws AppException
    {
    }

    /**
     * Passes the given exception on unchanged.
     */
    public static void rethrow(RecordException event) throws AppException
    {
        throw event;
    }
}
