/*
 * Gathers repository display names into one sorted set of unique names.
 */
package norterex;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public final class RepoKeys {

    private RepoKeys() {
    }

    /** The names of the repositories, sorted. */
    @NotNull
    public static Set<String> toNames(@NotNull Collection<RepoKey> repositories) {
        // A TreeSet sorts names as Strings and drops duplicates, so two repositories both named
        // "app" give one entry.
        Set<String> names = new TreeSet<>();
        for (RepoKey repository : repositories) {
            names.add(repository.getName());
        }
        return names;
    }
}
