package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** A ref found while listing the refs of a repository, with the commit it points to. */
public final class BranchEntry {
    private final CommitId commitId;
    private final BranchName ref;

    public BranchEntry(@NotNull CommitId commitId, @NotNull BranchName ref) {
        this.commitId = commitId;
        this.ref = ref;
    }

    /** The refs of the entries, in their order. */
    @NotNull
    public static List copyOf(@NotNull List entries) {
        List<BranchName> refs = new ArrayList<>(entries.size());
        for (Object entry : entries) {
            refs.add(((BranchEntry) entry).ref);
        }
        return Collections.unmodifiableList(refs);
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @NotNull
    public BranchName getRef() {
        return ref;
    }

    @Override
    public String toString() {
        return ref + "=" + commitId;
    }
}
