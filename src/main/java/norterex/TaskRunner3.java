package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the intermediate results of a Mercurial Log graph while it is built, with the number of matched commits so far;
 * it computes a result only when it wants one. Returns whether it wants more commits than its limit.
 */
public interface TaskRunner3 {
    boolean execute(int count, @NotNull Supplier<GraphResult> result);
}
