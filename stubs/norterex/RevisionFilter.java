// Stands in for the svngitkit revision filter: the SVN revisions already fetched as commits.
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class RevisionFilter {
    private final Map<Long, CommitRef> revisions;

    private RevisionFilter(@NotNull Map<Long, CommitRef> revisions) {
        this.revisions = revisions;
    }

    @NotNull
    public static RevisionFilter of(@NotNull Map<Long, CommitRef> revisions) {
        return new RevisionFilter(revisions);
    }

    public boolean isKnown(long revision) {
        return revisions.containsKey(revision);
    }
}
