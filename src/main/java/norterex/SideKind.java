package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where one side of a compare takes its content from: the Index, the working tree (or a local file) or a commit. */
public final class SideKind {
    public static final SideKind INDEX = new SideKind("Index", null);
    public static final SideKind WORKING_TREE = new SideKind("Working Tree", null);

    private final @NotNull String name;
    private final @Nullable CommitId commitId;

    private SideKind(@NotNull String name, @Nullable CommitId commitId) {
        this.name = name;
        this.commitId = commitId;
    }

    public static @NotNull SideKind ofCommit(@NotNull CommitId commitId) {
        return new SideKind(commitId.getHash(), commitId);
    }

    /** The commit of a commit side, {@code null} for the Index and the working tree. */
    public @Nullable CommitId getCommitId() {
        return commitId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof SideKind && commitId != null && commitId.equals(((SideKind)obj).commitId);
    }

    @Override
    public int hashCode() {
        return commitId != null ? commitId.hashCode() : name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
