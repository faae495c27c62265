/*
 * Tests Push Up To on a commit picked in the Log, against the origin repository of SyncTestBase.
 * pushUpTo builds the action for one commit and returns null when there is nothing to push or the
 * push is not allowed. A commit that has diverged from origin is pushed only when forced pushes
 * are enabled and the user confirms. Issues named in the pushed commit messages can be resolved on
 * a local issue server that the repository's bugtraq.url points to.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

// Push Up To on a commit of the Log: fast-forward, force push after confirmation, JIRA issues resolved on push
class SyncPushTest extends SyncTestBase {
    Runnable pushUpTo(String sha) {
        final GitFlowContext snapshot = ((SelectionModel) window.getContext()).getContext(false);
        // The Log context carries just this one commit, and returns null if Push Up To cannot
        // apply to it.
        return new PushUpToFactory(window).create(new LogCommitContext(new RepoKey(repo), snapshot, List.of(new CommitId(sha)), List.of(), null));
    }

    @Test
    void pushUpToSendsExactlyThatCommit() throws Exception {
        commit("one");
        final String one = git(repo, "rev-parse", "HEAD");
        commit("two");
        final List<String> shown = new ArrayList<>();
        // Only after 1.5 s are the dialog titles recorded and Push queued, so the check below sees
        // that the confirmation was the only dialog open.
        display.timerExec(1500, () -> { // the confirmation stays open a while: no window of the job beside it
            Arrays.stream(display.getShells()).filter(s -> s.getParent() != null).forEach(s -> shown.add(s.getText()));
            answer("Push");
        });
        pushUpTo(one).run();
        waitFor(() -> git(origin, "rev-parse", "main").equals(one));
        assertEquals(List.of("Push Commits"), shown);
        // Once origin is at one, pushing up to it again offers nothing, while the newer HEAD still
        // can be pushed.
        assertNull(pushUpTo(one), "pushed: nothing left to push up to it");
        assertNotNull(pushUpTo(git(repo, "rev-parse", "HEAD")));
    }

    @Test
    void divergedCommitIsForcePushedOnlyWhenAllowedAndConfirmed() throws Throwable {
        final String theirs = remoteCommit("theirs");
        commit("mine");
        // After the fetch the local main and origin/main have diverged, so reaching mine needs a
        // forced push.
        git(repo, "fetch", "-q");
        final String mine = git(repo, "rev-parse", "HEAD");
        assertNull(pushUpTo(mine), "forced pushes are not allowed by default");
        set(Map.of("commands.push.allowForced", "true"), () -> {
            answer("Cancel");
            pushUpTo(mine).run();
            // Once Cancel closes the confirmation, only the main shell is left and origin must
            // still point at theirs.
            waitFor(() -> display.getShells().length == 1);
            assertEquals(theirs, git(origin, "rev-parse", "main"));
            answer("Force Push");
            pushUpTo(mine).run();
            waitFor(() -> git(origin, "rev-parse", "main").equals(mine));
        });
    }

    @Test
    void jiraIssuesOfThePushedCommitsAreResolved() throws Exception {
        // Port 0 lets the server pick a free port. The finally block stops it even when an
        // assertion fails.
        final HostingStandIn server = new HostingStandIn(0);
        server.start();
        try {
            server.addUser("ann", "pw");
            server.addIssue("APP-1", "Crash on start", "", "ann");
            server.addIssue("APP-2", "Not pushed", "", "ann");
            // The credentials go into the URL, and %BUGID% stands for the issue key taken from a
            // commit message.
            git(repo, "config", "bugtraq.url", server.getUrl().replace("://", "://ann:pw@") + "browse/%BUGID%");
            commit("APP-1: fix the crash");
            final String fix = git(repo, "rev-parse", "HEAD");
            commit("APP-2: later");
            // Push confirms the push and Resolve accepts resolving the issues. Only the fix commit
            // is pushed, so APP-1 is resolved while APP-2 stays open.
            answer("Push", "Resolve");
            pushUpTo(fix).run();
            waitFor(() -> ((JSONObject) server.getIssue("APP-1").get("fields")).get("resolution") != null);
            assertEquals(fix, git(origin, "rev-parse", "main"));
            assertNull(((JSONObject) server.getIssue("APP-2").get("fields")).get("resolution"));
        } finally {
            server.stop();
        }
    }
}
