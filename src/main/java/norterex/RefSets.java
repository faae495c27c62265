package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The branch filter of the Log: which local and remote branches (names, `*` as wildcard) are shown; none means all. */
public final class RefSets {
    public static final RefSets NONE = new RefSets(Collections.emptyList(), Collections.emptyList());

    private final List<String> localBranches;
    private final List<String> remoteBranches;

    private RefSets(@NotNull List<String> localBranches, @NotNull List<String> remoteBranches) {
        this.localBranches = Collections.unmodifiableList(new ArrayList<>(localBranches));
        this.remoteBranches = Collections.unmodifiableList(new ArrayList<>(remoteBranches));
    }

    @NotNull
    public static RefSets of(@NotNull List localBranches, @NotNull List remoteBranches) {
        return localBranches.isEmpty() && remoteBranches.isEmpty() ? NONE : new RefSets(localBranches, remoteBranches);
    }

    /** The Log's branch filter of a repository: the values of norterex.logLocalBranch and norterex.logRemoteBranch in its config. */
    @NotNull
    public static RefSets of(@NotNull org.eclipse.jgit.lib.Repository repository) {
        org.eclipse.jgit.lib.Config config = repository.getConfig();
        return of(java.util.Arrays.asList(config.getStringList("norterex", null, "logLocalBranch")),
                  java.util.Arrays.asList(config.getStringList("norterex", null, "logRemoteBranch")));
    }

    /** Local branch names such as `main` or `feature/*`. */
    @NotNull
    public List getLocalBranches() {
        return localBranches;
    }

    /** Remote branch names such as `origin/main` or `origin/*`. */
    @NotNull
    public List getRemoteBranches() {
        return remoteBranches;
    }

    public boolean isFiltering() {
        return !localBranches.isEmpty() || !remoteBranches.isEmpty();
    }

    /** The pattern that selects {@code branch} and the branch, or null. */
    @Nullable
    public ConfirmActionPair findLocalBranch(@NotNull BranchName branch) {
        return branch.isLocal() ? find(localBranches, branch) : null;
    }

    @Nullable
    public ConfirmActionPair findRemoteBranch(@NotNull BranchName branch) {
        return branch.isRemote() ? find(remoteBranches, branch) : null;
    }

    public boolean accepts(@NotNull BranchName branch) {
        return !isFiltering() || findLocalBranch(branch) != null || findRemoteBranch(branch) != null;
    }

    /** The commit→refs graph with only the refs the filter accepts. */
    @NotNull
    public static CommitGraph apply(@NotNull CommitGraph graph, @NotNull RefSets filter) {
        CommitGraph result = CommitGraph.create();
        for (Object commit : graph.getCommits()) {
            for (Object ref : graph.getRefs(commit)) {
                if (!(ref instanceof BranchName) || filter.accepts((BranchName)ref)) {
                    result.add(commit, ref);
                }
            }
        }
        return result;
    }

    @Nullable
    private static ConfirmActionPair find(@NotNull List<String> patterns, @NotNull BranchName branch) {
        for (String pattern : patterns) {
            if (toRegex(pattern).matcher(branch.getName()).matches()) {
                return new ConfirmActionPair(pattern, branch);
            }
        }
        return null;
    }

    @NotNull
    private static Pattern toRegex(@NotNull String pattern) {
        List<String> parts = new ArrayList<>();
        for (String part : pattern.split("\\*", -1)) {
            parts.add(Pattern.quote(part));
        }
        return Pattern.compile(String.join(".*", parts));
    }
}
