/*
 * Runs DiffStatusCommand and the ignore helpers against real git repositories. The first test
 * walks one repository through clean, untracked file, unstaged edits, staged edit and merge
 * conflict, and checks the status queries at each stage. The second writes an ignore rule through
 * IgnoreFactory and checks that git's status and RuleLoader agree on which of two similar names is
 * ignored.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiffStatusTest {
    @TempDir
    Path tmp;

    @Test
    void cleanDirtyStagedAndConflictedRepositories() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        final DiffStatusCommand status = new DiffStatusCommand(new RepoKey(repo), GitTestRepos.runner());
        assertTrue(status.isClean(false, false));
        assertTrue(status.isWorkingTreeClean(false, IgnoreSubmodules.NONE));
        assertFalse(status.hasConflicts());

        // An untracked file with a non-ASCII name leaves isClean(false, false) true.
        // isWorkingTreeClean counts the file when its first argument is false and passes over it
        // when the argument is true.
        Files.writeString(repo.resolve("n\u00e4w.txt"), "new\n");
        assertTrue(status.isClean(false, false));
        assertFalse(status.isWorkingTreeClean(false, IgnoreSubmodules.NONE));
        assertTrue(status.isWorkingTreeClean(true, IgnoreSubmodules.NONE));

        GitTestRepos.git(repo, "add", "n\u00e4w.txt");
        GitTestRepos.git(repo, "commit", "-q", "-m", "new");
        Files.writeString(repo.resolve("n\u00e4w.txt"), "changed\n");
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        assertFalse(status.isClean(false, false));
        // The expected list is in name order, and the non-ASCII name comes back as written rather
        // than quoted.
        assertEquals(List.of(Range.of("a.txt"), Range.of("n\u00e4w.txt")), status.getModifiedPaths(false, IgnoreSubmodules.NONE));
        assertTrue(status.isIndexClean(IgnoreSubmodules.NONE));
        GitTestRepos.git(repo, "add", "a.txt");
        assertFalse(status.isIndexClean(IgnoreSubmodules.NONE));

        GitTestRepos.git(repo, "commit", "-q", "-m", "main side");
        // Branching from HEAD~1 gives both branches a different edit of a.txt from the same base,
        // so the merge conflicts.
        GitTestRepos.git(repo, "checkout", "-q", "-b", "other", "HEAD~1");
        Files.writeString(repo.resolve("a.txt"), "other\n");
        GitTestRepos.git(repo, "commit", "-q", "-am", "other side");
        // The git helper throws IOException on a non-zero exit, which a conflicting merge
        // produces.
        assertThrows(IOException.class, () -> GitTestRepos.git(repo, "merge", "main"));
        assertTrue(status.hasConflicts());
    }

    @Test
    void ignoredFilesAreSeenIgnoredByGitAndTheRules() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        Files.writeString(repo.resolve("a[1].log"), "x");
        Files.writeString(repo.resolve("a1.log"), "x");
        assertFalse(ignored(repo, "a[1].log"));

        IgnoreFactory.ignore(repo, List.of(Range.of("a[1].log")));
        // The second, identical call must leave the file with a single line, so repeated ignores
        // add no duplicate.
        IgnoreFactory.ignore(repo, List.of(Range.of("a[1].log")));
        // The leading slash anchors the rule to the root, and the escaped bracket matches the
        // literal name. As a glob class, [1] would match a1.log instead.
        assertEquals("/a\\[1].log\n", Files.readString(repo.resolve(".gitignore")));
        assertTrue(ignored(repo, "a[1].log"));
        assertFalse(ignored(repo, "a1.log"));
        assertEquals("?? .gitignore\n?? a1.log\n!! a[1].log", GitTestRepos.git(repo, "status", "--porcelain", "--ignored"));
    }

    private static boolean ignored(Path repo, String path) throws IOException {
        return RuleLoader.create(repo, IgnoreRules.load(repo.resolve(".git/info/exclude"), null, false), false).isIgnored(Range.of(path), false);
    }
}
