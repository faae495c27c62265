package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A commit as a log reports it: its parents, the path logged and, for a Mercurial log, the commit's data. */
public final class LogEntry {
    @NotNull
    private final Range path;
    @NotNull
    private final List<ParentRef> parents;
    @Nullable
    private final CommitId commitId;
    @Nullable
    private final PersonInfo info;
    @NotNull
    private final List changes;

    /**
     * @param commitId the commit, or null when {@code info} names it
     * @param changes the paths the entry reports ({@link DiffItem}), or null
     */
    public LogEntry(@NotNull Range path, @NotNull List<ParentRef> parents, @Nullable CommitId commitId, @Nullable PersonInfo info,
                    @Nullable List changes) {
        Check.isTrue(commitId != null || info != null);
        this.path = path;
        this.parents = Collections.unmodifiableList(new ArrayList<>(parents));
        this.commitId = commitId;
        this.info = info;
        this.changes = changes != null ? Collections.unmodifiableList(changes) : Collections.emptyList();
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId != null ? commitId : info.getHash();
    }

    @NotNull
    public CommitId getId() {
        return getCommitId();
    }

    @NotNull
    public Range getPath() {
        return path;
    }

    @NotNull
    public List<ParentRef> getParentRefs() {
        return parents;
    }

    @NotNull
    public List<CommitId> getParents() {
        List<CommitId> ids = new ArrayList<>(parents.size());
        for (ParentRef parent : parents) {
            ids.add(parent.getCommitId());
        }
        return ids;
    }

    @Nullable
    public CommitId getFirstParent() {
        return parents.size() > 0 ? parents.get(0).getCommitId() : null;
    }

    @Nullable
    public CommitId getSecondParent() {
        return parents.size() > 1 ? parents.get(1).getCommitId() : null;
    }

    /** The revision number (Mercurial), -1 when there is none. */
    public int getPosition() {
        return info != null ? info.getNumber() : -1;
    }

    public int getRepoNumber() {
        return getPosition();
    }

    /** The refs pointing at the commit (Mercurial). */
    @NotNull
    public List<RefEntry> getRefs() {
        return info != null ? info.getRefs() : Collections.emptyList();
    }

    @Nullable
    public PersonInfo getInfo() {
        return info;
    }

    /** The paths reported ({@link DiffItem}). */
    @NotNull
    public List getChanges() {
        return changes;
    }

    @Override
    public String toString() {
        return getCommitId() + " " + path;
    }
}
