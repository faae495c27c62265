package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The refs of a repository as the Log reads them: names, targets, HEAD and the tracking configuration. */
public interface CommitGraph2 {
    /** Reads the refs of the repository now. */
    @NotNull
    static CommitGraph2 create(@NotNull RepoConfig repo) {
        return new RefGraph(repo);
    }

    /** All ref names ({@link BranchName}): local and remote branches, tags and other refs. */
    @NotNull
    Set getBranches();

    @NotNull
    RepoRefs getRepoRefs();

    @NotNull
    default RepoRefs getRefs() {
        return getRepoRefs();
    }

    /** The commits the refs point at. */
    @NotNull
    Set getCommits();

    /** Which refs point at which commit. */
    @NotNull
    CommitGraph getRoot();

    @Nullable
    CommitId getHeadId();

    /** The checked-out branch, or null when HEAD is detached. */
    @Nullable
    BranchName getCurrentRef();

    @Nullable
    default BranchName getBranch() {
        return getCurrentRef();
    }

    @Nullable
    CommitId getCommitId(@NotNull Branch ref);

    @Nullable
    CommitId getCommitIdOf(@NotNull RefName ref);

    @Nullable
    RefTip getRefTip(@NotNull BranchName ref);

    @Nullable
    RefEntry getRefEntry(@NotNull BranchName ref);

    @Nullable
    RefInfo getRefInfo(@NotNull RemoteName remote);

    @NotNull
    RefRange getRefRange();

    /** The message of the annotated tag, null for a lightweight one. */
    @Nullable
    String getTagMessage(@NotNull BranchName tag);
}
