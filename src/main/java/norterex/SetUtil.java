/*
 * Holds a static set helper and has no instances.
 */
package norterex;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SetUtil {
    private SetUtil() {
    }

    /** A new set with the elements of both. */
    @NotNull
    public static <T> Set<T> union(@NotNull Collection<? extends T> first, @NotNull Collection<? extends T> second) {
        // Insertion order is kept: [a, b] and [b, c] give [a, b, c].
        Set<T> result = new LinkedHashSet<>(first);
        result.addAll(second);
        return result;
    }
}
