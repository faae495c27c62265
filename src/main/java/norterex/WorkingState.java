package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The checked-out state of a working tree as `git status --porcelain=v2 --branch` reports it: HEAD's branch and its upstream. */
public final class WorkingState {
    private final Head head;

    public WorkingState(@Nullable String branch, @Nullable String upstream, int ahead) {
        this.head = new Head(new Branch(branch, branch != null && (upstream == null || ahead > 0)), upstream);
    }

    @NotNull
    public Head getBranchInfo() {
        return head;
    }

    /** Reads the "# branch.*" lines of `git status --porcelain=v2 --branch`. */
    @NotNull
    public static WorkingState parse(@NotNull String status) {
        String branch = null;
        String upstream = null;
        int ahead = 0;
        for (String line : status.split("\n")) {
            if (line.startsWith("# branch.head ")) {
                String name = line.substring("# branch.head ".length()).trim();
                branch = name.equals("(detached)") ? null : name;
            } else if (line.startsWith("# branch.upstream ")) {
                upstream = line.substring("# branch.upstream ".length()).trim();
            } else if (line.startsWith("# branch.ab +")) {
                ahead = Integer.parseInt(line.substring("# branch.ab +".length()).split(" ")[0]);
            }
        }
        return new WorkingState(branch, upstream, ahead);
    }

    /** HEAD's branch and the upstream it tracks (null: none). */
    public static final class Head {
        private final Branch branch;
        private final String upstream;

        Head(@NotNull Branch branch, @Nullable String upstream) {
            this.branch = branch;
            this.upstream = upstream;
        }

        @NotNull
        public Branch getBranch() {
            return branch;
        }

        @Nullable
        public String getUpstream() {
            return upstream;
        }
    }

    /** A checked-out branch (null name: detached HEAD); pushable: it has commits its upstream lacks, or no upstream yet. */
    public static final class Branch {
        private final String name;
        private final boolean pushable;

        Branch(@Nullable String name, boolean pushable) {
            this.name = name;
            this.pushable = pushable;
        }

        @Nullable
        public String getName() {
            return name;
        }

        public boolean isPushable() {
            return pushable;
        }
    }
}
