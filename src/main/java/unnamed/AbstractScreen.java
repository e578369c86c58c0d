/*
 * Abstract Widget subclass that adds no fields or methods of its own.
 */
package unnamed;

public abstract class AbstractScreen extends Widget
{
}
