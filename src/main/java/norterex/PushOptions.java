package norterex;

/** The push preferences that decide what Push offers. */
@FunctionalInterface
public interface PushOptions {
    /** Whether forced pushes (replacing remote commits) are allowed. */
    boolean isForce();
}
