package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the checks before a push found: what the user must confirm before it runs. */
public final class ConfirmOutcome {
    private final boolean remoteReplaced;
    private final boolean mergeRequired;
    private final boolean recursive;
    private final Set remoteBranches;
    private final String recursivePath;
    private final String pattern;

    /**
     * @param remoteReplaced the push replaces (force-pushes) a remote branch
     * @param mergeRequired  the replaced remote branch has commits that were never fetched
     * @param recursive      the push adds an SVN property recursively ({@code recursivePath}, {@code pattern})
     * @param remoteBranches additional branches ({@link BranchName}s) that must be pushed as well
     */
    public ConfirmOutcome(boolean remoteReplaced, boolean mergeRequired, boolean recursive, @NotNull Set remoteBranches,
                          @Nullable String recursivePath, @Nullable String pattern) {
        this.remoteReplaced = remoteReplaced;
        this.mergeRequired = mergeRequired;
        this.recursive = recursive;
        this.remoteBranches = remoteBranches;
        this.recursivePath = recursivePath;
        this.pattern = pattern;
    }

    public boolean isRemoteReplaced() {
        return remoteReplaced;
    }

    public boolean isMergeRequired() {
        return mergeRequired;
    }

    public boolean isRecursive() {
        return recursive;
    }

    @NotNull
    public Set getRemoteBranches() {
        return Collections.unmodifiableSet(remoteBranches);
    }

    @Nullable
    public String getRecursivePath() {
        return recursivePath;
    }

    @Nullable
    public String getPattern() {
        return pattern;
    }
}
