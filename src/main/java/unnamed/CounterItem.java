package unnamed;

/**
 * List row with a named number that the left and right keys step between min and max.
 */
public final class CounterItem extends ListItem {
    public String name;
    public int min;
    public int max;
    /**
     * The current number; nothing in this class keeps it within min and max.
     */
    public int value;
    public int step;
}
