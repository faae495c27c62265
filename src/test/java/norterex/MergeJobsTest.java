/*
 * Runs single repository jobs (tag, upstream, merge, subtree, reset and remote edits) against
 * temporary git repositories and checks the result with the git command line. Each test builds a
 * repository, passes one step to run, and then asserts on refs, config, status or file contents.
 * The assertions right after each run call rely on the step being finished when perform returns.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MergeJobsTest {
    @TempDir
    Path tmp;

    /**
     * Builds a new environment factory on each call, so no state carries over between steps. The
     * job gets the fixed name "job" and an empty callback, and runs with the NONE progress
     * monitor, result and cancel flag and a no-op listener.
     */
    static void run(Path repo, RepoJobFactory.Step step) throws Exception {
        final ClientEnvironmentFactory environments = new SharedClientEnvironmentFactory(
                new GitEnvironmentCreator(GitTestRepos.runner(), new RepositoryPool(() -> null, RepositoryConfig.DEFAULT)), false, new UiContext(null));
        new RepoJobFactory.Job(new RepoKey(repo), "job", step, () -> {
        }).perform(environments, new GitCommand2(ProgressMonitor3.NONE), CommandListener2.NO_OP, CommandResult.NONE, CancelFlag.NONE);
    }

    /**
     * Leaves main checked out at its starting commit, with feature one commit ahead that rewrites
     * a.txt to "feature"; the merge, subtree and reset tests start from this shape.
     */
    Path branches() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        git(repo, "checkout", "-q", "-b", "feature");
        Files.writeString(repo.resolve("a.txt"), "feature\n");
        git(repo, "commit", "-qam", "feature");
        git(repo, "checkout", "-q", "main");
        return repo;
    }

    @Test
    void annotatedTagAndUpstream() throws Exception {
        git(tmp, "clone", "-q", "file://" + GitTestRepos.repository(tmp.resolve("origin")), "clone");
        final Path repo = tmp.resolve("clone");
        git(repo, "checkout", "-q", "-b", "topic");
        run(repo, AddTagFactory.tag("v1", null, "Release 1", false));
        // cat-file reports type "tag" only for an annotated tag object, and that tag's subject
        // must be the given message.
        assertEquals("tag", git(repo, "cat-file", "-t", "v1"));
        assertEquals("Release 1", git(repo, "for-each-ref", "refs/tags/v1", "--format=%(contents:subject)"));
        run(repo, SetUpstreamFactory.upstream(BranchName.of("topic"), BranchName.ofRemote("origin", "main")));
        assertEquals("origin", git(repo, "config", "branch.topic.remote"));
        assertEquals("refs/heads/main", git(repo, "config", "branch.topic.merge"));
    }

    @Test
    void mergeFastForwardsOrCommitsAndLeavesConflicts() throws Exception {
        final Path repo = branches();
        run(repo, MergeFactory.merge(BranchName.of("feature"), 1));
        assertEquals("feature\n", Files.readString(repo.resolve("a.txt")));
        assertEquals("3", git(repo, "rev-list", "--count", "HEAD"));
        // rev-list --parents prints the commit followed by its parents, so three fields mean a
        // two-parent merge commit: mode 1 commits even though main could fast-forward.
        assertEquals(3, git(repo, "rev-list", "--parents", "-n1", "HEAD").split(" ").length);

        git(repo, "reset", "-q", "--hard", "HEAD~1");
        run(repo, MergeFactory.merge(BranchName.of("feature"), 0));
        assertEquals(git(repo, "rev-parse", "feature"), git(repo, "rev-parse", "HEAD"));

        // HEAD equals feature here, so HEAD~1 is the base again; the next commit on main rewrites
        // the same line, so the branches diverge and the merge conflicts.
        git(repo, "reset", "-q", "--hard", "HEAD~1");
        Files.writeString(repo.resolve("a.txt"), "main\n");
        git(repo, "commit", "-qam", "main");
        run(repo, MergeFactory.merge(BranchName.of("feature"), 0));
        assertEquals("UU a.txt", git(repo, "status", "--porcelain"));
        assertTrue(Files.exists(repo.resolve(".git/MERGE_HEAD")));
    }

    @Test
    void fastForwardOnlyRefusesADivergedBranch() throws Exception {
        final Path repo = branches();
        git(repo, "commit", "-q", "--allow-empty", "-m", "main");
        final String head = git(repo, "rev-parse", "HEAD");
        // Mode 2 throws when the branches have diverged, and HEAD stays where it was.
        assertThrows(GitException2.class, () -> run(repo, MergeFactory.merge(BranchName.of("feature"), 2)));
        assertEquals(head, git(repo, "rev-parse", "HEAD"));
    }

    @Test
    void subtreeAddThenSplit() throws Exception {
        final Path repo = branches();
        run(repo, SubtreeFactory.subtree(0, Range.of("lib"), BranchName.of("feature"), new CommitId(git(repo, "rev-parse", "feature"))));
        assertEquals("feature\n", Files.readString(repo.resolve("lib/a.txt")));
        // Mode 2 splits the lib prefix into branch "split", whose tree must equal feature's
        // because lib was added from feature's commit.
        run(repo, SubtreeFactory.subtree(2, Range.of("lib"), () -> "split", null));
        assertEquals(git(repo, "rev-parse", "feature^{tree}"), git(repo, "rev-parse", "split^{tree}"));
    }

    @Test
    void resetSoftMixedHard() throws Exception {
        final Path repo = branches();
        git(repo, "merge", "-q", "feature");
        // Trace: the merge fast-forwards main to feature. The soft reset keeps feature's a.txt
        // staged, the mixed reset keeps it only in the worktree, and the hard reset to HEAD
        // restores the base content "a".
        run(repo, ResetFactory.reset(() -> "HEAD~1", 0));
        assertEquals("M  a.txt", git(repo, "status", "--porcelain"));
        git(repo, "commit", "-qm", "again");
        run(repo, ResetFactory.reset(() -> "HEAD~1", 1));
        assertEquals("M a.txt", git(repo, "status", "--porcelain"));
        run(repo, ResetFactory.reset(() -> "HEAD", 2));
        assertEquals("", git(repo, "status", "--porcelain"));
        assertEquals("a\n", Files.readString(repo.resolve("a.txt")));
    }

    @Test
    void remoteAddRenameRemove() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        git(tmp, "clone", "-q", "--bare", repo.toString(), "bare.git");
        final String url = "file://" + tmp.resolve("bare.git");
        // The remote starts with an unusable URL, so the fetch below only works if setUrl took
        // effect. That fetch creates the tracking ref that rename must move and remove must
        // delete.
        run(repo, AddRemoteFactory.add("up", "file:///nowhere"));
        run(repo, EditRemoteFactory.setUrl("up", url));
        git(repo, "fetch", "-q", "up");
        run(repo, RenameRemoteFactory.rename("up", "other"));
        assertEquals("refs/remotes/other/main", git(repo, "for-each-ref", "--format=%(refname)", "refs/remotes"));
        run(repo, RemoveRemoteFactory.remove("other"));
        assertEquals("", git(repo, "remote"));
        assertEquals("", git(repo, "for-each-ref", "refs/remotes"));
    }
}
