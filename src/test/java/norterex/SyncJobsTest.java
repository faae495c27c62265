/*
 * Runs the fetch, pull, push and synchronize operations and the background fetch and poll against
 * the repository set up by SyncTestBase, whose remote is origin. remoteCommit puts new commits on
 * origin and commit adds local ones. Each test waits on git state instead of on the operations.
 * Dialog answers are queued before an operation starts, and system properties and settings are
 * changed only for the span of a test, then restored.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.List;

import org.junit.jupiter.api.Test;

// fetch, pull (merge, rebase, merge-commit question, first-pull choice), push (rejected refs), synchronize, background fetch and poll
class SyncJobsTest extends SyncTestBase {
    @Test
    void fetchThenPullWithMerge() throws Exception {
        final String theirs = remoteCommit("theirs");
        // Fetch is driven through an AbortActionFactory around a FetchOperation that is never
        // cancelled, since its cancel check always returns false.
        run(new AbortActionFactory("Fetch", new FetchOperation(window, null, SettingsProvider.DEFAULT, null, () -> false, FetchSourceProvider.DEFAULT, OperationMonitor.NONE)));
        waitFor(() -> git(repo, "rev-parse", "origin/main").equals(theirs));
        commit("mine");
        git(repo, "config", "pull.rebase", "false");
        run(new PullFactory(window));
        // The %P format lists the merge parents, mine then theirs, so the merge is done once the
        // list ends with theirs.
        waitFor(() -> git(repo, "log", "-1", "--format=%P").endsWith(theirs));
        assertEquals("mine", git(repo, "log", "-1", "--format=%s", "HEAD^1"));
    }

    @Test
    void pushSendsTheBranch() throws Exception {
        commit("mine");
        run(new PushFactory(window));
        waitFor(() -> git(origin, "rev-parse", "main").equals(git(repo, "rev-parse", "HEAD")));
    }

    @Test
    void synchronizePullsThenPushes() throws Exception {
        final String theirs = remoteCommit("theirs");
        commit("mine");
        git(repo, "config", "pull.rebase", "true");
        // With pull.rebase true, synchronize rebases mine onto theirs before pushing. Origin's
        // main then ends with mine, with theirs right below it.
        run(new SyncFactory(window));
        waitFor(() -> git(origin, "log", "-1", "--format=%s", "main").equals("mine"));
        assertEquals(theirs, git(origin, "rev-parse", "main~"));
    }

    @Test
    void backgroundFetchRunsWhenEnabled() throws Exception {
        // The properties are set before create, and the finally block clears them again and stops
        // the fetch, so other tests run without background fetching.
        System.setProperty("background.fetch.delay", "1");
        System.setProperty("background.fetch", "true");
        final OpenRepositories open = new OpenRepositories(window);
        final BackgroundFetch fetch = BackgroundFetch.create(open, null, window.getGitContext(), open, new Scheduler("Background Fetch", 200));
        try {
            final String theirs = remoteCommit("theirs");
            waitFor(() -> git(repo, "rev-parse", "origin/main").equals(theirs));
        } finally {
            fetch.stop();
            System.clearProperty("background.fetch");
            System.clearProperty("background.fetch.delay");
        }
    }

    @Test
    void pullRebaseOverAMergeAsksThenFollowsTheSetting() throws Throwable {
        git(repo, "branch", "side");
        commit("mine");
        // The local history now holds a merge commit, which a rebasing pull would flatten, so the
        // pull asks. The reply Merge keeps the merge.
        git(repo, "merge", "-q", "--no-ff", "-m", "merged", "side");
        git(repo, "config", "pull.rebase", "true");
        final String theirs = remoteCommit("theirs");
        answer("Merge");
        run(new PullFactory(window));
        waitFor(() -> git(repo, "log", "-1", "--format=%P").endsWith(theirs));
        set(Map.of("pull.rebase.mergeCommit.mergeOrRebase", "2"), () -> {
            final String theirs2 = remoteCommit("theirs2");
            run(new PullFactory(window));
            waitFor(() -> git(repo, "rev-parse", "HEAD~").equals(theirs2));
            assertEquals("0", git(repo, "rev-list", "--merges", "--count", theirs2 + "..HEAD"));
        });
    }

    @Test
    void firstPullAsksMergeOrRebaseAndStoresIt() throws Exception {
        final String theirs = remoteCommit("theirs");
        commit("mine");
        final GitFlowContext snapshot = ((SelectionModel) window.getContext()).getContext(false);
        answer("Configure");
        // Neither the repository nor the global config has a pull.rebase setting at this point, so
        // the pull asks. Configure stores the choice, which the regexp check finds as rebase set
        // to true.
        new PullFactory(window).executor(snapshot).run(window.getUiContext(), new ArrayList(RemoteResolver.resolveRemotes(Set.of(snapshot), "Pull", false, null).values()));
        waitFor(() -> git(repo, "rev-parse", "HEAD~").equals(theirs));
        assertTrue(git(repo, "config", "--local", "--get-regexp", "rebase").endsWith("true"));
        final Path lone = GitTestRepos.repository(tmp.resolve("noremote")); // with several repositories, only those pulled are asked
        window.openRepository(lone);
        final GitFlowContext noRemote = ((SelectionModel) window.getContext()).getContext(false);
        window.openRepository(repo);
        final String next = remoteCommit("next");
        answer("Cancel");
        // Both repositories are passed, but only the one with a remote is pulled. The lone
        // repository's config must get no rebase entry.
        new PullFactory(window).executor(snapshot).runForRepositories(new LinkedHashSet<>(List.of(noRemote, ((SelectionModel) window.getContext()).getContext(false))));
        waitFor(() -> git(repo, "rev-parse", "HEAD~").equals(next));
        assertFalse(Files.readString(lone.resolve(".git/config")).contains("rebase"));
    }

    @Test
    void rejectedPushReportsEachRef() throws Exception {
        remoteCommit("theirs");
        commit("mine");
        git(repo, "branch", "side");
        try (RepoContext4 context = window.getEnvironment().createClientEnvironment(new RepoKey(repo))) {
            // main has diverged from origin and side is new, so one push call returns only main as
            // rejected. The check after the block shows that side still went through.
            final List<RefSpec> specs = List.of(RefSpec.create("main", "refs/heads/main", false), RefSpec.create("side", "refs/heads/side", false));
            assertEquals(Set.of("refs/heads/main"), Set.copyOf(context.getRemoteCommands().push(new RemoteName("origin"), specs, PushMode.off, false, false, null,
                    ProgressMonitor3.NONE, CommandResult.NONE).getRejectedRefs()));
            // Pushing only main through PushFactory turns the rejection into an exception.
            assertThrows(GitException2.class, () -> PushFactory.push("origin", BranchName.of("main")).run(context, ProgressMonitor3.NONE));
        }
        assertEquals(git(repo, "rev-parse", "side"), git(origin, "rev-parse", "side"));
        // Origin's main is still the commit made by remoteCommit, so the rejected ref was left
        // untouched.
        assertEquals(git(other, "rev-parse", "HEAD"), git(origin, "rev-parse", "main"));
    }

    @Test
    void pollFetchesOnlyWhenTheRemoteChanged() throws Throwable {
        final CommandSettings page = new CommandSettings(new SettingsStore(window.getViewSettings()));
        final TrackingStore states = new TrackingStore();
        final List<BackgroundPoll> polls = new ArrayList<>();
        // Each run starts a new poll, and the finally block stops every poll started.
        final Runnable poll = () -> polls.add(BackgroundPoll.start(new OpenRepositories(window), (SharedClientEnvironmentFactory) window.getEnvironment(), states));
        page.setRemoteChanges(true); // Preferences, Background Commands: Detect remote changes
        set(Map.of("background.poll.delay", "0", "background.fetch.delay", "0", "background.fetch.initialDelay", "0"), () -> {
            try {
                poll.run();
                waitFor(() -> states.getState(repo, true).getLastFetchTime() > 0);
                // The first poll records a fetch time without writing FETCH_HEAD. As long as
                // origin is unchanged, polling updates the state but does not fetch.
                assertFalse(Files.exists(repo.resolve(".git/FETCH_HEAD")));
                final String theirs = remoteCommit("theirs");
                poll.run();
                waitFor(() -> git(repo, "rev-parse", "origin/main").equals(theirs));
            } finally {
                polls.forEach(BackgroundPoll::stop);
                page.setRemoteChanges(false);
            }
        });
    }

    @Test
    void pullOffersToDropAFetchRefspecTheRemoteLacks() throws Exception {
        // A refspec for a branch that origin lacks makes the pull offer to remove it. After
        // Remove, only the default refspec may be left.
        git(repo, "config", "--add", "remote.origin.fetch", "+refs/heads/gone:refs/remotes/origin/gone");
        git(repo, "config", "pull.rebase", "false");
        final String theirs = remoteCommit("theirs");
        answer("Remove");
        pull();
        waitFor(() -> git(repo, "config", "--get-all", "remote.origin.fetch").equals("+refs/heads/*:refs/remotes/origin/*"));
        // The second pull runs with the cleaned refspecs and fast-forwards to theirs, since there
        // is no local commit.
        pull();
        waitFor(() -> git(repo, "rev-parse", "HEAD").equals(theirs));
    }

    void pull() { // Branches view, Pull of the selected remote
        final GitFlowContext snapshot = ((SelectionModel) window.getContext()).getContext(false);
        new PullFactory(window).executor(snapshot).run(window.getUiContext(), new ArrayList(RemoteResolver.resolveRemotes(Set.of(snapshot), "Pull", false, null).values()));
    }
}
