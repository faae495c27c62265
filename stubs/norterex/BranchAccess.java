// Stands in for the svngitkit branch access of an import: the layout branches of a git-svn repository and whether each may be written.
package norterex;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchAccess {
    private final Repository2 repository;

    public BranchAccess(@NotNull Repository2 repository) {
        this.repository = repository;
    }

    @NotNull
    public BranchAccess getBranchInfos() {
        return this;
    }

    /** The branch whose ref or SVN name is {@code name}, or null when the layout has none. */
    @Nullable
    @SneakyThrows
    public BranchInfo find(@NotNull String name) {
        for (Object o : repository.getBranches()) {
            LogEntry2 branch = (LogEntry2) o;
            if (branch.getRefName().equals(name) || branch.getName().equals(name)) {
                return new BranchInfo(branch, repository.findRef(branch) == null);
            }
        }
        return null;
    }

    public static final class BranchInfo {
        private final LogEntry2 branch;
        private final boolean removed;

        BranchInfo(@NotNull LogEntry2 branch, boolean removed) {
            this.branch = branch;
            this.removed = removed;
        }

        @NotNull
        public LogEntry2 getBranch() {
            return branch;
        }

        /** Tags are not written to (SVN tags are copies that are not changed). */
        public boolean isReadOnly() {
            return branch.isTag();
        }

        public boolean isRemoved() {
            return removed;
        }
    }
}
