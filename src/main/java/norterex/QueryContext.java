package norterex;

/**
 * The context a query or command runs in, handed to what presents its result.
 */
public interface QueryContext {
}
