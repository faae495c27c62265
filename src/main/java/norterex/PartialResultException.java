package norterex;

/**
 * Thrown when a paged listing stops at its page limit, so only a part of the results was read.
 */
public final class PartialResultException extends RuntimeException {
    public PartialResultException() {
        super("Only a part of the results was loaded: the page limit was reached.");
    }
}
