/*
 * Holds a name and a level; a null name or a level outside 1 to 8 throws before either field is
 * set.
 */
package unnamed;

/**
 * Labelled action whose type lies between 1 and 8.
 */
public final class Rank {

    public String name;
    public int level;

    public Rank(String player, int level, int position) throws NullPointerException, IllegalArgumentException {
        if (player == null) {
            throw new NullPointerException();
        } else if (level < 1 || level > 8) {
            throw new IllegalArgumentException();
        } else {
            this.name = player;
            this.level = level;
        }
    }
}
