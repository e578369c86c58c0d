package unnamed;

/**
 * Message of type 6: the link to the room is lost.
 */
public final class DisconnectedMessage extends Message {
    /**
     * It carries no fields; the type alone tells the receiver the link dropped.
     */
    public int getType() {
        return 6;
    }
}
