package norterex;

import org.jetbrains.annotations.NotNull;

/** The Modification column of the Files view for rows that stand for a commit rather than a changed file. */
final class CommitEntries {
    private CommitEntries() {
    }

    static int compare(@NotNull CommitEntry first, @NotNull CommitEntry second, boolean descending) {
        return CompareUtil.applyOrder(String.valueOf(first.getName()).compareTo(String.valueOf(second.getName())), descending);
    }

    @NotNull
    static String describe(@NotNull CommitEntry commit) {
        CommitId id = commit.getCommitId();
        return id != null ? "Commit " + id.getHash().substring(0, Math.min(7, id.getHash().length())) : "Commit";
    }
}
