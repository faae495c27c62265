package norterex;

import org.jetbrains.annotations.NotNull;

/** A branch of the Subversion side of a Git-SVN repository: its path in the SVN repository ("trunk", "branches/x"). */
public final class BranchRef {
    private final String name;

    public BranchRef(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BranchRef && name.equals(((BranchRef) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
