package unnamed;

/**
 * Room entry holding a name and stats.
 */
public final class RoomEntry extends ListItem {
    public String name;
    public int level;
    public int hp;
    public int attack;
    public int defense;
}
