/*
 * Callback receiving a chosen command and the widget it came from.
 */
package unnamed;

public abstract interface ScreenCommandListener {
    public abstract void onCommand(Rank cmd, Widget screen);
}
