package norterex;

/**
 * Thrown on purpose to test the handling of internal errors.
 */
public final class TestBugException extends RuntimeException {
}
