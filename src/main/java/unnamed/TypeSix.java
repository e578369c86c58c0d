package unnamed;

/**
 * Message whose type code is 6.
 */
public final class TypeSix extends Message {
    public int getType() {
        return 6;
    }
}
