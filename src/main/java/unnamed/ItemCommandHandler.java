/*
 * Callback receiving a command together with the list row it came from.
 */
package unnamed;

public abstract interface ItemCommandHandler {
    public abstract void onCommand(Rank cmd, ListItem item);
}
