package norterex;

import org.jetbrains.annotations.NotNull;

/** A remote that branches can be fetched from or pushed to (a remote name, a remote definition, a resolved remote). */
public interface BranchHandle {
    @NotNull
    String getName();

    /** The name under which git knows the remote (what `git push`/`git fetch` are given). */
    @NotNull
    default String getRemoteName() {
        return getName();
    }

    @NotNull
    default String getUrl() {
        return getName();
    }

    /** The remote's default branch (`refs/remotes/<remote>/HEAD`); other branches of the remote are derived with {@link BranchName#withName}. */
    @NotNull
    default BranchName getBranch() {
        // This builds the ref of the remote's HEAD, for example origin/HEAD for a remote named
        // origin.
        return BranchName.ofRemote(getRemoteName(), "HEAD");
    }
}
