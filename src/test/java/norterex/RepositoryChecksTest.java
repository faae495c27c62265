/*
 * Runs RepositoryChecks.checkRepository on a real repository and records each problem callback as
 * a short string, so one list shows which checks fired and in what order. A fresh repository
 * reports only none. A replace ref plus core.ignorecase true reports both problems. The two
 * norterex.warn-for-* config keys silence them, and a core.worktree pointing elsewhere reports the
 * foreign worktree. The last test classifies local and UNC paths with LocalPaths.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepositoryChecksTest {
    @TempDir
    Path tmp;

    private List<String> check(Path repo) throws Exception {
        final List<String> found = new ArrayList<>();
        // A new pool for each call, so config written by the test between checks is opened anew.
        final RepoConfig config = new RepositoryPool(() -> null, RepositoryConfig.DEFAULT).open(repo);
        RepositoryChecks.checkRepository(new NoOpProblemListener() {
            @Override
            public void onGitReplace(Path path, Range range) {
                found.add("replace");
            }

            @Override
            public void onIgnoreCaseMismatch(Path path, Range range, boolean configIgnoreCase, boolean fsIgnoreCase) {
                found.add("ignorecase " + configIgnoreCase + " " + fsIgnoreCase);
            }

            @Override
            public void onWrongWorktreeAtGitDir(Path path, Path targetPath, Range range) {
                found.add("worktree " + targetPath.getFileName());
            }

            @Override
            public void onNoProblems(GitFlowContext context) {
                found.add("none");
            }
        }, null, Range.ROOT, config, GitFlowContext.create(repo, config));
        return found;
    }

    @Test
    void checksReportReplaceRefsIgnoreCaseMismatchAndForeignWorktree() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        assertEquals(List.of("none"), check(repo));

        GitTestRepos.git(repo, "commit", "-q", "--allow-empty", "-m", "second");
        GitTestRepos.git(repo, "replace", "HEAD", "HEAD~1");
        GitTestRepos.git(repo, "config", "core.ignorecase", "true");
        // The expected "true false" means the config claims ignore-case while the file system
        // under the temp folder is taken to be case-sensitive.
        assertEquals(List.of("replace", "ignorecase true false"), check(repo));
        // No file whose lowercased name starts with norterex-case may remain in .git after the
        // check.
        try (var probes = Files.list(repo.resolve(".git"))) {
            assertFalse(probes.anyMatch(p -> p.getFileName().toString().toLowerCase().startsWith("norterex-case")));
        }
        GitTestRepos.git(repo, "config", "norterex.warn-for-git-replace", "false");
        GitTestRepos.git(repo, "config", "norterex.warn-for-git-core-ignorecase-mismatch", "false");
        assertEquals(List.of("none"), check(repo));

        Files.createDirectories(tmp.resolve("elsewhere"));
        GitTestRepos.git(repo, "config", "core.worktree", tmp.resolve("elsewhere").toString());
        assertEquals(List.of("worktree elsewhere"), check(repo));
    }

    @Test
    void uncPathsAreNotLocalDiskPathsAre() {
        assertTrue(LocalPaths.isLocal(tmp));
        assertTrue(LocalPaths.isLocal(tmp.resolve("not/yet")));
        // A Windows UNC path, written with escaped backslashes, must not count as local.
        assertFalse(LocalPaths.isLocal(Paths.get("\\\\server\\share\\repo")));
    }
}
