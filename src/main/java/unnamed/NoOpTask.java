/*
 * Runnable whose run method does nothing at all when called.
 */
package unnamed;

public final class NoOpTask implements Runnable {
    public void run() {
    }
}
