package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The repositories selected in the repositories list. */
public final class RepositorySelection {
    @NotNull
    private final List<RepoRef2> repositories;

    public RepositorySelection(@NotNull List<RepoRef2> repositories) {
        this.repositories = new ArrayList<>(repositories);
    }

    /** The selected repository when exactly one is selected, else null. */
    @Nullable
    public RepoRef2 getSingleRepository() {
        return repositories.size() == 1 ? repositories.get(0) : null;
    }
}
