package unnamed;

/**
 * Status codes that lead the server's replies.
 */
public final class Protocol {
    /**
     * The two named status values; zero means success and one means an error.
     */
    public static final int OK = 0;
    public static final int ERROR = 1;
}
