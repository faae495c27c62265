package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the commits of a walk one by one.
 */
public interface CommitVisitor {

    void visit(@NotNull CommitEntry entry);

    /** Throws if the walk should stop. */
    void checkCancelled();
}
