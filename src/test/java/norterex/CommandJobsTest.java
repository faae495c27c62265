/*
 * Runs each git command wrapper against a fresh repository in a JUnit temporary directory, then
 * checks the result by asking the git command line. Each test builds its repository through
 * GitTestRepos and makes one command from a RepoKey and the shared runner. Commands that write
 * message files also get a TempFileFactory on the same directory. Progress and results go to the
 * NONE monitor and result, so nothing is reported. The assertions expect the helper repository to
 * start on main with one commit "first" holding a.txt as "a\n".
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandJobsTest {
    @TempDir
    Path tmp;

    @Test
    void commitRecordsTheStagedChangesWithMessageAndSignOff() throws Exception {
        // The expected Signed-off-by trailer is built from the user.name and user.email set here,
        // so both config calls must come before the commit.
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        GitTestRepos.git(repo, "config", "user.name", "Test");
        GitTestRepos.git(repo, "config", "user.email", "test@example.com");
        Files.writeString(repo.resolve("a.txt"), "b\n");
        GitTestRepos.git(repo, "add", "a.txt");
        // The message's trailing blank lines do not survive: the assertion below expects exactly
        // one blank line between the subject and the trailer.
        new CommitCommand2(new RepoKey(repo), GitTestRepos.runner(), new TempFileFactory(tmp))
                .commit("second\n\n", false, false, false, true, false, null, ProgressMonitor3.NONE, CommandResult.NONE);
        assertEquals("second\n\nSigned-off-by: Test <test@example.com>", GitTestRepos.git(repo, "log", "-1", "--format=%B"));
        // Empty porcelain output means the staged a.txt went into the commit and nothing is left
        // modified.
        assertEquals("", GitTestRepos.git(repo, "status", "--porcelain"));
    }

    @Test
    void removeTakesTheFileOutOfIndexAndWorkingTree() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        // The path is passed as a one-element list of Range values; both boolean flags are off.
        new RemoveCommand(new RepoKey(repo), GitTestRepos.runner(), new TempFileFactory(tmp))
                .remove(Collections.singletonList(Range.of("a.txt")), false, false, ProgressMonitor3.NONE, CommandResult.NONE);
        assertFalse(Files.exists(repo.resolve("a.txt")));
        // "D" in the index column is a deletion staged for the next commit, and the check above
        // shows the working file is gone too.
        assertEquals("D  a.txt", GitTestRepos.git(repo, "status", "--porcelain"));
    }

    @Test
    void renameMovesTheFile() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        new RenameCommand(new RepoKey(repo), GitTestRepos.runner()).rename(Range.of("a.txt"), Range.of("b.txt"), ProgressMonitor3.NONE);
        // "R" in the index column means git sees the move as a staged rename of the tracked file.
        assertEquals("R  a.txt -> b.txt", GitTestRepos.git(repo, "status", "--porcelain"));
    }

    @Test
    void cleanListsThenDeletesUntrackedFiles() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        Files.writeString(repo.resolve("junk.txt"), "junk");
        final CleanCommand clean = new CleanCommand(new RepoKey(repo), GitTestRepos.runner());
        // The dry run returns a raw List; a size of 1 means only the new junk.txt was reported,
        // and the message prints the entries if not.
        final List found = clean.dryRun(false, true, ProgressMonitor3.NONE);
        assertEquals(1, found.size(), found.toString());
        // A dry run only lists, so the file must still exist before forceClean is called with the
        // same flags.
        assertTrue(Files.exists(repo.resolve("junk.txt")));
        clean.forceClean(false, true, ProgressMonitor3.NONE);
        assertFalse(Files.exists(repo.resolve("junk.txt")));
    }

    @Test
    void revertCreatesTheRevertingCommit() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        Files.writeString(repo.resolve("a.txt"), "b\n");
        GitTestRepos.git(repo, "commit", "-q", "-am", "second");
        // The identity is set after the "second" commit, because revertCommit below writes a
        // commit of its own.
        GitTestRepos.git(repo, "config", "user.name", "Test");
        GitTestRepos.git(repo, "config", "user.email", "test@example.com");
        new RevertCommand(new RepoKey(repo), GitTestRepos.runner())
                .revertCommit(new CommitId(GitTestRepos.git(repo, "rev-parse", "HEAD")), null, true, ProgressMonitor3.NONE);
        // Reverting the "second" commit puts a.txt back to the text of the first one.
        assertEquals("a\n", Files.readString(repo.resolve("a.txt")));
        // Three commits: the helper's initial one, "second" and the revert.
        assertEquals("3", GitTestRepos.git(repo, "rev-list", "--count", "HEAD"));
    }

    @Test
    void packRefsMovesRefsIntoPackedRefs() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        GitTestRepos.git(repo, "tag", "v1");
        new PackRefsCommand(new RepoKey(repo), GitTestRepos.runner()).packRefs(true, ProgressMonitor3.NONE);
        assertTrue(Files.readString(repo.resolve(".git/packed-refs")).contains("refs/tags/v1"));
        // Packing moves the tag into packed-refs, so the loose ref file must be gone.
        assertFalse(Files.exists(repo.resolve(".git/refs/tags/v1")));
    }

    @Test
    void tagRefAndStashCommandsChangeTheRepository() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        GitTestRepos.git(repo, "config", "user.name", "Test");
        GitTestRepos.git(repo, "config", "user.email", "test@example.com");
        // Unlike the other commands, the tag command takes the repository Path itself rather than
        // a RepoKey.
        new AnnotatedTagCommand(repo, GitTestRepos.runner(), new TempFileFactory(tmp)).createTag("v1", null, false, false, "release one", ProgressMonitor3.NONE);
        // cat-file reports "tag" only for an annotated tag object; a lightweight tag would point
        // straight at a commit.
        assertEquals("tag", GitTestRepos.git(repo, "cat-file", "-t", "v1"));
        assertEquals("release one", GitTestRepos.git(repo, "tag", "-l", "--format=%(contents:subject)", "v1"));

        final RefUpdateCommand refs = new RefUpdateCommand(new RepoKey(repo), GitTestRepos.runner());
        // The ref is given by its full name under refs/heads, so it shows up as the branch
        // "other".
        refs.updateRef(BranchName.of("refs/heads/other"), new CommitId(GitTestRepos.git(repo, "rev-parse", "HEAD")), null, ProgressMonitor3.NONE);
        assertEquals(GitTestRepos.git(repo, "rev-parse", "HEAD"), GitTestRepos.git(repo, "rev-parse", "other"));
        refs.deleteRef(BranchName.of("refs/heads/other"), ProgressMonitor3.NONE);
        // After the delete, main is the only branch left.
        assertEquals("main", GitTestRepos.git(repo, "branch", "--format=%(refname:short)"));

        Files.writeString(repo.resolve("a.txt"), "changed\n");
        // The stash command needs the repository's config, opened here through a pool whose
        // supplier returns null.
        final RepoConfig config = new RepositoryPool(() -> null, RepositoryConfig.DEFAULT).open(repo);
        new StashCommand(new RepoKey(repo), GitTestRepos.runner(), config, new TempFileFactory(tmp)).push(false, false, "work", ProgressMonitor3.NONE);
        // The push stashes the a.txt change, so the working tree is clean again.
        assertEquals("", GitTestRepos.git(repo, "status", "--porcelain"));
        assertTrue(GitTestRepos.git(repo, "stash", "list").contains("work"));
    }
}
