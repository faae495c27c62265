package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The upstream configuration of a repository's branches (branch.&lt;b&gt;.remote and .merge), as read with its snapshot. */
public final class UpstreamSettings {
    private final ReadableConfig config;
    private final RepoRefs refs;

    public UpstreamSettings(@NotNull ReadableConfig config, @NotNull RepoRefs refs) {
        this.config = config;
        this.refs = refs;
    }

    /**
     * The branches of the remote that {@code branch} merges from (first, in full name; several if configured so) and that
     * remote's name (second); only of {@code remote} if given, not the local repository (".") if {@code remoteOnly},
     * only those with a remote-tracking branch if {@code mustExist}. Null without an upstream.
     */
    @Nullable
    public ConfirmActionPair<List<BranchName>, String> resolveUpstream(@NotNull BranchName branch, @Nullable String remote, boolean remoteOnly, boolean mustExist) {
        String upstreamRemote = config.getString("branch", branch.getName(), "remote");
        if (upstreamRemote == null || remoteOnly && upstreamRemote.equals(".") || remote != null && !remote.equals(upstreamRemote)) {
            return null;
        }
        List<BranchName> branches = new ArrayList<>();
        for (String merge : config.getValues("branch", branch.getName(), "merge")) {
            BranchName name = BranchName.of(merge);
            if (!mustExist || refs.containsBranch(BranchName.ofRemote(upstreamRemote, name.getName()))) {
                branches.add(name);
            }
        }
        return new ConfirmActionPair<>(branches, upstreamRemote);
    }
}
