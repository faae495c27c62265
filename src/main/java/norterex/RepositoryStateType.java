package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The operation a repository is in the middle of, as git records it in the git directory.
 */
public enum RepositoryStateType {
    NONE("clean"),
    MERGING("merging"),
    REBASING("rebasing"),
    CHERRY_PICKING("cherry-picking"),
    REVERTING("reverting"),
    BISECTING("bisecting");

    private final String displayName;

    RepositoryStateType(@NotNull String displayName) {
        this.displayName = displayName;
    }

    /** As in "Can't commit in 'merging' state". */
    @NotNull
    public String getDisplayName() {
        return displayName;
    }
}
