/*
 * Finds JIRA issues referenced by commits about to be pushed and offers to resolve them before the
 * push goes ahead. Static helpers turn repositories and branch names into a CommitGraph plan.
 * determineResolvableIssues stores a DetermineResolvableTask as pendingResolve, resets the lock
 * and hands the task to the executor. runWhenResolved waits until the lock is ready and the
 * resolver, if any, reports resolved, and otherwise retries through a gated background step.
 * runResolveTasks reads the resolver under the lock and needs both a branch-start map and a JIRA
 * URL recorded for the repository path, returning early without either.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushJiraResolver {
    static final Logger log = LoggerFactory.getLogger("norterex.push.jira"); // NON-NLS
    static final BooleanProp resolveOnPushProp = new @QPropDescB(key = "jira.resolveOnPush", def = true, needsRestart = false,
            desc = "If `true`, the JIRA integration will offer to resolve unresolved issues found in pushable commits.") ResolveOnPushProp(); // NON-NLS

    /**
     * Reset by each determineResolvableIssues call and polled through isReady by runWhenResolved;
     * it also serves as the monitor when resolver is read.
     */
    final WaitLock lock;

    final ClientEnvironmentFactory context;
    final PushOptions pushOptions;
    private final TaskRunner executor;
    private final UiContext uiContext;

    final Map pendingCommitMessages;
    /**
     * JIRA URL per repository path; runResolveTasks does nothing for a repository missing here.
     */
    final Map jiraUrls;
    // per repository path: branch -> commit to start collecting from
    final Map initializedBranches;

    Runnable pendingResolve;
    /**
     * Null means there is nothing to resolve, so runWhenResolved runs its runnable directly.
     */
    JiraResolver resolver;

    /**
     * Each repository gets a single BranchName.ANY entry, so the plan holds one branch pair per
     * repository, never a repository-only entry.
     */
    public static CommitGraph planForBranches(Set repos) {
        Map pushable =
                new HashMap();
        for (Object o : repos) {
            RepoKey repo = (RepoKey) o;
            pushable.put(repo, Collections.singletonList(BranchName.ANY));
        }
        return buildPushPlan(pushable);
    }

    /**
     * Values must be Lists of BranchName. Example: repo A mapped to an empty list adds A's whole
     * path, and repo B mapped to [main, dev] adds two branch pairs, each with a null commit.
     */
    public static CommitGraph buildPushPlan(Map pushable) {
        final CommitGraph plan = CommitGraph.create();
        for (Object o : pushable.keySet()) {
            RepoKey repo = (RepoKey) o;
            Path path = repo.getPath();
            List localNames = (List) pushable.get(repo);
            if (localNames.size() == 0) {
                plan.addRepository(path);
                continue;
            }

            for (BranchName name : (List<BranchName>) localNames) {
                plan.addBranch(path, new BranchCommitPair(name, null));
            }
        }
        return plan;
    }

    public PushJiraResolver(@NotNull ClientEnvironmentFactory context,
                            @Nullable PushOptions pushOptions,
                            @NotNull TaskRunner executor,
                            @NotNull UiContext uiContext) {
        this.lock = new WaitLock(false);

        this.pendingCommitMessages = new HashMap();
        this.jiraUrls = new HashMap();
        this.initializedBranches = new HashMap();

        this.context = context;
        this.pushOptions = pushOptions;
        this.executor = executor;
        this.uiContext = uiContext;
    }

    /**
     * Entries with keys already present are overwritten.
     */
    public void initPendingCommitMessages(@NotNull Map messages) {
        if (log.isDebugEnabled()) {
            log.debug("Initialize pending commit messages: " + messages);
        }
        pendingCommitMessages.putAll(messages);
    }

    public void determineResolvableIssues(@NotNull CommitGraph plan) {
        log.debug("Determine resolvable issues");
        final DetermineResolvableTask task = new DetermineResolvableTask(this, plan);
        // The task is published and the lock reset before submission, so a waiter cannot see the
        // lock ready before this task has run.
        synchronized(this) {
            pendingResolve = task;
            lock.reset();
        }
        executor.submit(task);
    }

    public void runWhenResolved(@NotNull final Runnable runnable,
                                @NotNull final RefsModel queue,
                                @NotNull final UiContext ui) {
        ImageLoader.init();
        // Fast path: when the predicate already holds, the resolver (if any) takes over the
        // runnable, or it runs at once.
        if (Waiter.waitUntil(new Waiter.Predicate() {
            public boolean isTrue() {
                return lock.isReady() &&
                        (resolver == null || resolver.isResolved());
            }
        }, lock)) {
            if (resolver != null) {
                resolver.resolve(runnable, queue, ui);
            } else {
                runnable.run();
            }
            return;
        }
        // Slow path: the gated task claims the lock and snapshots the resolver. A failed JIRA
        // access check aborts with CancellationChecker; otherwise the returned UI task re-enters
        // runWhenResolved with the fresh UiContext to test the condition again.
        Waiter.runWithGate(new Waiter.Task() {
            public Waiter.UiTask complete(CommandResult result, ProgressMonitor3 progress) throws CancellationChecker {
                JiraResolver temporary;
                synchronized(lock) {
                    lock.claim();
                    temporary = resolver;
                }
                if (temporary != null && !PushJiraResolver.checkResolverAccess(temporary, result, ui)) {
                    throw new CancellationChecker();
                }
                return new Waiter.UiTask() {
                    public void run(UiContext uiContext) {
                        runWhenResolved(runnable, queue, uiContext);
                    }
                };
            }
        }, executor, "JIRA", false, false, ui);
    }

    /**
     * Issue keys from all given branches are gathered and resolved in one call. A single branch
     * missing from the start map aborts the whole call, including branches already scanned.
     */
    public void runResolveTasks(@NotNull RepoConfig repo, @NotNull Set branches)
            throws AuthException {
        log.debug("runResolveTasks invoked");
        final JiraResolver resolver;
        synchronized(lock) {
            resolver = this.resolver;
        }
        if (resolver == null) {
            log.debug("resolver is null");
            return;
        }
        Path repoPath = repo.getPath();
        Map branchInits = (Map) initializedBranches.get(repoPath);
        if (branchInits == null) {
            log.debug("Repository '" + repoPath + "' hasn't been initialized.");
            return;
        }

        JiraUrl jiraUrl = (JiraUrl) jiraUrls.get(repoPath);
        if (jiraUrl == null) {
            log.debug("No JIRA URL known for '" + repoPath + "'.");
            return;
        }

        ResolveRequest request = ResolveRequest.forRepo(repo);
        Set involved = new HashSet();
        for (Object o : branches) {
            Branch branch = (Branch) o;
            if (!branchInits.containsKey(branch)) {
                log.debug("Local branch '" + branch + "' hasn't been initialized.");
                return;
            }
            // A null start commit leaves the request without a head, so collection starts from the
            // tip alone.
            CommitId head = (CommitId) branchInits.get(branch);
            if (head != null) {
                request.setHead(head);
            }
            request.setTip(repo.resolveCommit(branch));
            List commits = new ArrayList();
            // Fills commits with the ids between the head and the branch tip; CancelFlag.NONE
            // means this collection is never cancelled.
            request.collect(null, commits, null, CancelFlag.NONE);
            for (Object value : (Collection<Object>) commits) {
                CommitId commit = (CommitId) value;
                CommitInfo commitInfo = repo.getCommit(commit);
                for (Object issue : (Collection<Object>) JiraResolver.findIssues(commitInfo.getBody(), jiraUrl)) {
                    JiraIssue jiraIssue = (JiraIssue) issue;
                    // The set removes duplicates, so an issue named in several commits or branches
                    // is resolved only once.
                    involved.add(jiraIssue.getKey());
                }
            }
        }
        resolver.resolve(involved, ProgressMonitor2.NONE, uiContext);
    }

    /**
     * False means the access check failed and the user did not choose to push anyway.
     */
    private static boolean checkResolverAccess(JiraResolver resolver,
                                               @NotNull CommandResult result,
                                               @Nullable UiContext ui) {
        String dialogMessage = "Accessing JIRA has failed - push anyway?"; // NON-NLS
        return resolver.checkAccess(result, ui, dialogMessage, "Push"); // NON-NLS
    }

    /**
     * Never returns null. With a tracked branch it pairs the local commit with the tracked ref's
     * commit; otherwise it pairs the upstream commit with null; if neither resolves, both sides
     * are null.
     */
    @NotNull
    private static DiffPair resolveBranchFor(@NotNull BranchName branchName,
                                             @NotNull RepoRefs refs,
                                             @NotNull RepoConfig repo) {
        ConfirmActionPair branchInfo = refs.findTrackedBranch(branchName, null, true, false);
        if (branchInfo != null) {
            // The loop runs exactly once, for branchName.
            for (Object o : Collections.singletonList(branchName)) {
                BranchName branch = (BranchName) o;
                BranchName branchRef = (BranchName) branchInfo.first;
                if (branch != null && branchRef != null) {
                    CommitId branchCommit = repo.resolveCommit(branch);
                    if (branchCommit != null) {
                        return new DiffPair(branchCommit, repo.resolveCommit(branchRef));
                    }
                }
            }
        } else {
            UpstreamInfo ref = refs.findUpstream(branchName);
            // The remote branch name is built from the upstream's remote name and branch name;
            // with no upstream this stays null and the fallback pair is returned.
            BranchName remote = ref != null ? BranchName.ofRemote(ref.getRemote().getName(), ref.getBranch().getName()) : null;
            if (remote != null) {
                CommitId upstreamCommit = repo.resolveCommit(remote);
                if (upstreamCommit != null) {
                    return new DiffPair(upstreamCommit, null);
                }
            }
        }
        return new DiffPair(null, null);
    }
}
