package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A ref shown at a node of the Mercurial Log: branch, bookmark, tag or the working-directory head. */
public final class RefLabel {
    private final BranchName label;
    private final CommitId commitId;
    private final RefType type;
    private final boolean head;
    private final boolean isDefault;
    private final boolean checked;

    /**
     * @param isDefault whether it is the branch "default"
     * @param checked   whether the ref points at the node that shows it (not only at a commit it stands for)
     */
    public RefLabel(@NotNull BranchName label, @Nullable CommitId commitId, @NotNull RefType type, boolean head, boolean isDefault,
                    boolean checked) {
        this.label = label;
        this.commitId = commitId;
        this.type = type;
        this.head = head;
        this.isDefault = isDefault;
        this.checked = checked;
    }

    @NotNull
    public BranchName getLabel() {
        return label;
    }

    @NotNull
    public String getName() {
        return label.getName();
    }

    @Nullable
    public CommitId getCommitId() {
        return commitId;
    }

    @NotNull
    public RefType getType() {
        return type;
    }

    public boolean isHead() {
        return head;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RefLabel)) {
            return false;
        }
        RefLabel other = (RefLabel)o;
        return label.equals(other.label) && Objects.equals(commitId, other.commitId) && type == other.type && head == other.head;
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, commitId, type, head);
    }

    @Override
    public String toString() {
        return type + ":" + label.getName();
    }
}
