package norterex;

import org.jetbrains.annotations.NotNull;

/** A named group of repositories in the repository list. */
public final class RepoGroup {
    private final String name;

    public RepoGroup(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
