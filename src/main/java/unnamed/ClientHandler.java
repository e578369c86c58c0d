package unnamed;

/**
 * Handler type of NetworkClient's unused handler field.
 */
public abstract interface ClientHandler {
}
