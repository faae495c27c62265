package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the file changes between two sides (commits, index, working tree) one by one.
 */
public interface ChangeVisitor {

    void visit(@NotNull FileChange change);

    /** Throws if the work should stop. */
    void checkCancelled();
}
