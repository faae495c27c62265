/*
 * run computes a resolver only while resolveOnPushProp is on and logs any failure. In its finally
 * block, under owner.lock, it publishes the result and calls setReady only if owner.pendingResolve
 * still names this task, so a task that has been replaced cannot overwrite the newer task's
 * answer. determine goes through each repository of the plan: it fixes one JIRA URL, gathers the
 * issue keys from the messages of the selected commits of each local branch, and records the URL
 * and upstream heads in the owner's maps. Then it adds the keys found in pending commit messages
 * and asks a JiraResolver about the whole key set.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// before a push: collects the JIRA issues of the commits the push would send (and of pending commit messages), asks JIRA
// which are unresolved, and hands the resolver to the PushJiraResolver; the commits already upstream are remembered so
// that the same commits are looked at after the push
final class DetermineResolvableTask implements Runnable {
    @NotNull
    private final PushJiraResolver owner;
    @NotNull
    private final CommitGraph plan;

    DetermineResolvableTask(@NotNull PushJiraResolver owner, @NotNull CommitGraph plan) {
        this.owner = owner;
        this.plan = plan;
    }

    @Override
    public void run() {
        // resolver stays null when the property is off or determine fails. That null is still
        // published, so whoever waits on setReady is released either way.
        JiraResolver resolver = null;
        try {
            if (PushJiraResolver.resolveOnPushProp.getValue()) {
                resolver = determine();
            }
        }
        catch (RuntimeException | IOException e) {
            PushJiraResolver.log.error("Determining the JIRA issues to resolve has failed", e);
        }
        finally {
            synchronized (owner.lock) {
                if (owner.pendingResolve == this) {
                    owner.resolver = resolver;
                    owner.lock.setReady();
                }
            }
        }
    }

    @Nullable
    private JiraResolver determine() throws IOException {
        // The first repository with a bugtraq URL fixes url. A later repository without one, or
        // with a different one, is skipped, so every key collected belongs to a single JIRA.
        JiraUrl url = null;
        Set<String> keys = new HashSet<>();
        for (Object key : plan.getRepositories()) {
            // A plan key is either a RepoKey or a Path; a Path is wrapped into a RepoKey.
            RepoKey repoKey = key instanceof RepoKey ? (RepoKey) key : new RepoKey((Path) key);
            try (RepoContext4 environment = owner.context.createClientEnvironment(repoKey)) {
                RepoConfig repo = environment.getRepoConfig();
                Repository git = repo.getRepository();
                JiraUrl repoUrl = JiraUrl.fromBugtraqUrl(git.getConfig().getString("bugtraq", null, "url"));
                if (repoUrl == null || url != null && !url.equals(repoUrl)) {
                    continue;
                }
                url = repoUrl;
                owner.jiraUrls.put(repo.getPath(), repoUrl);
                Map<BranchName, CommitId> heads = new HashMap<>();
                for (Object entry : plan.getEntries(key)) {
                    BranchName branch = ((BranchCommitPair) entry).getBranch();
                    CommitId tip = ((BranchCommitPair) entry).getCommit();
                    // A missing or ANY branch means the repository's current branch. If there is
                    // still none, or the branch is not local, the entry is skipped.
                    if (branch == null || branch.equals(BranchName.ANY)) {
                        branch = repo.getCurrentBranch();
                    }
                    if (branch == null || !branch.isLocal()) {
                        continue;
                    }
                    String upstream = new BranchConfig(git.getConfig(), branch.getName()).getRemoteTrackingBranch();
                    // head is null when the branch has no tracking branch configured. It still
                    // goes into heads so the missing upstream is remembered too.
                    CommitId head = upstream != null ? repo.resolveCommit(new BranchName(upstream)) : null;
                    heads.put(branch, head);
                    ResolveRequest request = ResolveRequest.forRepo(repo);
                    request.setHead(head);
                    // The tip comes from the plan entry if it gives one, and otherwise from the
                    // branch's current commit.
                    request.setTip(tip != null ? tip : repo.resolveCommit(branch));
                    List<CommitId> commits = new ArrayList<>();
                    request.collect(null, commits, null, CancelFlag.NONE);
                    for (CommitId commit : commits) {
                        // Each collected commit's full message is parsed from the repository and
                        // scanned for issue keys of this repository's URL.
                        addKeys(git.parseCommit(org.eclipse.jgit.lib.ObjectId.fromString(commit.getHash())).getFullMessage(), repoUrl, keys);
                    }
                }
                // This map is stored only after every entry of the repository succeeded, because
                // an exception from an earlier step jumps to the catch first.
                owner.initializedBranches.put(repo.getPath(), heads);
            }
            catch (Exception e) {
                // An IOException passes through unchanged. Any other failure is rethrown as a
                // ConfigException that names the repository path.
                if (e instanceof IOException) {
                    throw (IOException) e;
                }
                throw new ConfigException("Cannot read " + repoKey.getPath() + ": " + e.getMessage(), e);
            }
        }
        // No repository had a bugtraq URL, so there is nothing to ask. Pending messages are not
        // even scanned in this case.
        if (url == null) {
            return null;
        }
        for (Object message : owner.pendingCommitMessages.values()) {
            addKeys((String) message, url, keys);
        }
        JiraResolver resolver = new JiraResolver(url);
        resolver.determine(keys);
        return resolver;
    }

    private static void addKeys(@Nullable String message, @NotNull JiraUrl url, @NotNull Set<String> keys) {
        // Adding to a set drops duplicates, so an issue mentioned by several commits is asked
        // about only once.
        for (Object issue : JiraResolver.findIssues(message, url)) {
            keys.add(((JiraIssue) issue).getKey());
        }
    }
}
