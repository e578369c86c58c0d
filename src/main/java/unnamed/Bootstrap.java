/*
 * Class initialization constructs two Bootstrap instances and keeps no reference to either.
 */
package unnamed;

public final class Bootstrap {
    static {
        new Bootstrap();
        new Bootstrap();
    }

}
