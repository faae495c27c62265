package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/** The order of refs in the Branches view. */
public enum BranchOrder implements Comparator<BranchName> {
    /** HEAD, local branches, remote branches, tags, other refs; by name within each. */
    DEFAULT;

    @Override
    public int compare(@NotNull BranchName first, @NotNull BranchName second) {
        int result = Integer.compare(rank(first), rank(second));
        return result != 0 ? result : first.getFullName().compareTo(second.getFullName());
    }

    private static int rank(@NotNull BranchName ref) {
        return ref.isHead() ? 0 : ref.isLocal() ? 1 : ref.isRemote() ? 2 : ref.isTag() ? 3 : 4;
    }
}
