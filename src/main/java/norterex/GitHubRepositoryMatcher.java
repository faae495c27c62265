package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells which repositories may be on GitHub: those with a remote on a server.
 */
public final class GitHubRepositoryMatcher {
    public static final Settings2 SETTINGS = new Settings2("github");

    private GitHubRepositoryMatcher() {
    }

    /** @return whether the repository has a remote on a server (whether an account serves it, the account decides) */
    public static boolean matchesResource(@NotNull RepoRefs refs) {
        for (RefInfo remote : refs.getRefInfos()) {
            if (!remote.getHost().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param key the repository and number of a pull request, see {@link LocalPullRequest#getKey()}
     * @return the state's entry of that pull request, or null
     */
    @Nullable
    public static PullRequestEntry findPullRequest(@NotNull RefreshState state, @NotNull ConfirmActionPair key) {
        for (Object object : state.getPullRequests()) {
            PullRequestEntry entry = (PullRequestEntry) object;
            PullRequest pullRequest = entry.getPullRequest();
            if (pullRequest.getTargetBranch().getRepository().equals(key.first) && Long.valueOf(pullRequest.getNumber()).equals(key.second)) {
                return entry;
            }
        }
        return null;
    }
}
