package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** The submodules selected in the repositories view, each as the key of its repository. */
public final class SubmoduleSelection {
    private final Set<RepoKey> submodules;

    public SubmoduleSelection(@NotNull Set<RepoKey> submodules) {
        this.submodules = new LinkedHashSet<>(submodules);
    }

    @NotNull
    public Set<RepoKey> getSubmodules() {
        return submodules;
    }
}
