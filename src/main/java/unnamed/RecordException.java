package unnamed;

/**
 * The AppException that Util.rethrow passes on.
 */
public final class RecordException extends AppException {
    public RecordException(String s) {
        super(s);
    }
}
