package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/** A set of repositories an event or a refresh applies to. */
public interface RepoScope {
    @NotNull
    Collection getKeys();
}
