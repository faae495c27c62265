package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

/** What a repository already keeps up to date by itself: the {@link StateKey}s that need no extra task. */
public interface RepositoryState {
    @NotNull
    Set getKeys();
}
