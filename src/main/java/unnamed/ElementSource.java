/*
 * Abstract base whose subclasses supply a Widget through getElement.
 */
package unnamed;

public abstract class ElementSource {
    public abstract Widget getElement();
}
