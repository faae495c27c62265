package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A named branch of a Mercurial repository and its heads ({@link BranchHead}s). */
public final class BranchInfo {
    private final BranchName name;
    /**
     * These are Boolean objects rather than booleans because null means the heads disagree.
     */
    private final Boolean closed;
    private final Boolean inactive;
    private final int headRevision;
    private final int revision;
    /**
     * The list is kept as given, not copied, so the caller must not change it afterwards.
     */
    private final List heads;

    /**
     * @param closed       whether the heads are closed; null when some are and some are not
     * @param inactive     whether the heads are inactive; null when they differ
     * @param headRevision the revision of the newest open head (of the newest closed head if all are closed)
     */
    public BranchInfo(@NotNull BranchName name, @Nullable Boolean closed, @Nullable Boolean inactive, int headRevision, int revision, @NotNull List heads) {
        this.name = name;
        this.closed = closed;
        this.inactive = inactive;
        this.headRevision = headRevision;
        this.revision = revision;
        this.heads = heads;
    }

    @NotNull
    public BranchName getName() {
        return name;
    }

    @Nullable
    public Boolean isClosed() {
        return closed;
    }

    @Nullable
    public Boolean isInactive() {
        return inactive;
    }

    public int getHeadRevision() {
        return headRevision;
    }

    public int getRevision() {
        return revision;
    }

    @NotNull
    public List getHeads() {
        return Collections.unmodifiableList(heads);
    }

    @Override
    public String toString() {
        return name.getName();
    }
}
