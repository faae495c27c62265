package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a pull of one repository fetches from: one git remote, or one SVN remote. */
public final class FetchTarget {
    @Nullable
    private final RefInfo refInfo;
    @Nullable
    private final RemoteBranch remoteBranch;

    private FetchTarget(@Nullable RefInfo refInfo, @Nullable RemoteBranch remoteBranch) {
        this.refInfo = refInfo;
        this.remoteBranch = remoteBranch;
    }

    @NotNull
    public static FetchTarget of(@NotNull RefInfo remote) {
        return new FetchTarget(remote, null);
    }

    @NotNull
    public static FetchTarget of(@NotNull RemoteBranch svnRemote) {
        return new FetchTarget(null, svnRemote);
    }

    /** The target of a remote chosen in the Branches view. */
    @NotNull
    public static FetchTarget of(@NotNull RemoteEntry2 remote) {
        SvnLocation svn = remote.getResolvedRemote();
        return svn != null ? of(new RemoteBranch(svn)) : of(remote.getUrlEntry().getRefInfo());
    }

    /** Whether this is an SVN remote ({@link #getRemoteBranch()}), else a git remote ({@link #getRefInfo()}). */
    public boolean isBranch() {
        return remoteBranch != null;
    }

    @Nullable
    public RemoteBranch getRemoteBranch() {
        return remoteBranch;
    }

    @Nullable
    public RefInfo getRefInfo() {
        return refInfo;
    }

    @Override
    public String toString() {
        return String.valueOf(refInfo != null ? refInfo : remoteBranch);
    }
}
