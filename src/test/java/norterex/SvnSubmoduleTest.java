/*
 * Checks adding an SVN submodule straight through SvnSubmoduleReconfigurer, with no UI. A git svn
 * clone inside a git repository is refused while it holds commits that are not in SVN. After a
 * reset to its SVN branch, adding writes .gitsvnextmodules with the URL and revision and stages
 * the file.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static norterex.SvnJobsTest.sh;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// G12.8: an SVN submodule (a git-svn clone inside the repository) recorded in .gitsvnextmodules
class SvnSubmoduleTest {
    @TempDir
    Path tmp;

    @Test
    void addRecordsUrlAndRevisionRefusesUnpushedCommits() throws Exception {
        final String url = "file://" + tmp.resolve("svn");
        sh(tmp, "svnadmin", "create", tmp.resolve("svn").toString());
        sh(tmp, "svn", "mkdir", "-q", "-m", "layout", url + "/trunk", url + "/branches", url + "/tags");
        final Path root = GitTestRepos.repository(tmp.resolve("r"));
        // The SVN repository holds only the layout commit, so the revision later recorded is 1.
        sh(root, "git", "svn", "clone", "-q", "-s", "--prefix=", url, "sub");
        git(root, "submodule", "add", "-q", "./sub", "sub");
        git(root, "commit", "-q", "-m", "sub");
        git(root.resolve("sub"), "commit", "-q", "--allow-empty", "-m", "not in SVN");
        final GitRepository repository = GitRepository.open(root.toFile(), null, null);
        final Exception e = assertThrows(GitCommandException.class, () -> add(repository));
        assertTrue(e.getMessage().contains("unpushed local commits"), e.getMessage());
        // Resetting to refs/remotes/trunk drops the unpushed commit, which lets the same add
        // succeed.
        git(root.resolve("sub"), "reset", "-q", "--hard", "refs/remotes/trunk");
        add(repository);
        final String config = Files.readString(root.resolve(".gitsvnextmodules"));
        assertTrue(config.contains("url = " + url), config);
        assertTrue(config.contains("revision = 1"), config);
        // "A " in the porcelain status shows the new file was staged.
        assertEquals("A  .gitsvnextmodules", git(root, "status", "--porcelain", ".gitsvnextmodules"));
    }

    /**
     * The reconfigurer runs in adding mode for the submodule named sub at path sub, with no
     * progress reporting. Any failure surfaces as an exception to the caller.
     */
    static void add(GitRepository repository) {
        final SvnSubmoduleReconfigurer add = new SvnSubmoduleReconfigurer(repository);
        add.setAdding(true);
        add.setName("sub");
        add.setPath("sub");
        add.run(CommandProgress.NONE);
    }
}
