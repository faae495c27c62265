/*
 * Holds one shared runnable that does nothing, for callers that need a no-op.
 */
package norterex;

public final class Runnables {
    public static final Runnable NO_OP = () -> {
    };

    private Runnables() {
    }
}
