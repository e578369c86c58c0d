/*
 * Unchecked Error subclass that adds no fields, constructors or behavior.
 */
package unnamed;

public final class AppError extends Error
{
}
