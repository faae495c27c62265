/*
 * Checks RepositoryChanges.scan against git itself. One repository is put into many states at
 * once: a conflict, staged and unstaged changes, a file replaced by a directory, untracked,
 * ignored and skip-worktree files. Each scanned change is turned into porcelain XY letters and
 * compared with git status --porcelain. A second test checks that scan reports a staged rename and
 * a rename made only on disk under their new paths. Results are keyed by path in TreeMaps, so the
 * order in which scan or git list files does not matter.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class WorkingTreeStatusTest {
    @TempDir
    Path tmp;

    /**
     * pairs alternate file name and content; an odd count throws ArrayIndexOutOfBoundsException at
     * the last name.
     */
    private static void write(Path dir, String... pairs) throws Exception {
        for (int i = 0; i < pairs.length; i += 2) {
            Files.writeString(dir.resolve(pairs[i]), pairs[i + 1]);
        }
    }

    private static Map<String, GitFileChange> scan(Path dir) throws Exception {
        Map<String, GitFileChange> changes = new TreeMap<>();
        // The settings file lies inside .git, so it does not show up in the scan as an untracked
        // file.
        new RepositoryChanges(new RepoKey(dir), new RepositoryPool(() -> null, RepositoryConfig.DEFAULT), new TaskRunner(),
                new CommandSettings(new SettingsStore(new ViewSettings(dir.resolve(".git/s"))))).scan()
                .forEach(c -> changes.put(c.getPath().getPath(), c));
        return changes;
    }

    // its XY letters in `git status --porcelain`
    private static String porcelain(GitFileChange c) {
        IndexChange index = c.getIndexChange();
        ChangeKind kind = c.getChangeKind();
        // No index change plus a working-tree ADDED is how scan marks a file git does not track:
        // ignored gives "!!", untracked gives "??".
        if (index == null && kind == ChangeKind.ADDED) {
            return c.getObjectKind() == ObjectKind.IGNORED ? "!!" : "??";
        }
        // Apart from a conflict ("UU"), X is the first letter of the index kind's name and Y is M,
        // D or a blank; n.txt below, staged as new and then modified, should give "A" + "M" =
        // "AM".
        return c.getEntryType() == EntryType.CONFLICTED ? "UU" : (index == null ? " " : index.getKind().name().substring(0, 1))
                + (kind == ChangeKind.MODIFIED ? "M" : kind == ChangeKind.DELETED ? "D" : " ");
    }

    @Test
    void scanAgreesWithGitStatus() throws Exception {
        Path dir = GitTestRepos.repository(tmp.resolve("r"));
        write(dir, "c.txt", "c", "d.txt", "d", "s.txt", "s", "k.txt", "k");
        git(dir, "add", ".");
        git(dir, "commit", "-qm", "2");
        git(dir, "branch", "other");
        // Both branches change c.txt differently, and main comes last, so HEAD ends on main for
        // the merge.
        for (String branch : new String[] {"other", "main"}) {
            git(dir, "switch", "-q", branch);
            write(dir, "c.txt", branch);
            git(dir, "commit", "-qam", branch);
        }
        // The failed merge leaves the repository mid-merge, so every later change is scanned in
        // that state.
        assertThrows(java.io.IOException.class, () -> git(dir, "merge", "-q", "other")); // c.txt conflicts
        write(dir, "a.txt", "staged", "n.txt", "new", "m.txt", "new"); // first in git output: no blank to lose
        git(dir, "add", "a.txt", "n.txt", "m.txt");
        write(dir, "a.txt", "staged, modified", "n.txt", "new, modified", "s.txt", "modified");
        Files.delete(dir.resolve("d.txt"));
        // With the file replaced by a directory, git reports d.txt as deleted and, through -uall,
        // d.txt/y as untracked.
        Files.createDirectories(dir.resolve("d.txt"));
        write(dir, "d.txt/y", "y", "u.txt", "untracked", ".gitignore", "*.log\n", "x.log", "ignored");
        // git status does not list a skip-worktree file, but scan reports it, so it is checked on
        // its own and removed before the maps are compared.
        git(dir, "update-index", "--skip-worktree", "k.txt");

        Map<String, String> expected = new TreeMap<>();
        for (String line : git(dir, "status", "--porcelain", "--ignored", "-uall").split("\n")) {
            // Each porcelain line is two status letters, a blank, then the path, hence the slices
            // at 0..2 and from 3.
            expected.put(line.substring(3), line.substring(0, 2));
        }
        Map<String, GitFileChange> changes = scan(dir);
        assertEquals(ObjectKind.SKIP_WORKTREE, changes.remove("k.txt").getObjectKind());
        Map<String, String> actual = new TreeMap<>();
        changes.forEach((path, c) -> actual.put(path, porcelain(c)));
        assertEquals(expected, actual);
    }

    @Test
    void stagedAndWorkingTreeRenames() throws Exception {
        Path dir = GitTestRepos.repository(tmp.resolve("r"));
        write(dir, "f.txt", "content of f\n");
        git(dir, "add", "f.txt");
        git(dir, "commit", "-qm", "2");
        // The rename staged with git mv is keyed by b.txt and carries a.txt as its renamed-from
        // path. The move of f.txt exists only on disk and must come back as g.txt with old path
        // f.txt.
        git(dir, "mv", "a.txt", "b.txt");
        Files.move(dir.resolve("f.txt"), dir.resolve("g.txt"));

        Map<String, GitFileChange> changes = scan(dir);
        assertEquals("[b.txt, g.txt]", changes.keySet().toString());
        assertEquals("a.txt", changes.get("b.txt").getIndexChange().getRenamedFrom().getPath());
        assertEquals("f.txt", changes.get("g.txt").getOldPath().getPath());
    }
}
