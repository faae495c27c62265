/*
 * Runs the Mercurial parts of the program against real hg on a six-revision repository built by
 * repository(). The tests cover the log view's columns, graph and ref tree, following a file
 * across a rename, and branch and bookmark listing. They also cover commit info loaded by number
 * and by hash, file status with renames, and reading config values and enabled extensions. hg()
 * runs each command with HGPLAIN set and a fixed username, returns the combined output, and fails
 * the test on any non-zero exit.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Mercurial jobs against the real hg with the stand-in extension (hgext/sgext.py). */
class HgJobsTest {
    @TempDir
    Path tmp;

    static String hg(Path dir, String... args) throws Exception {
        final List<String> command = new ArrayList<>(List.of("hg", "--config", "ui.username=Ann Lee <ann@example.org>"));
        command.addAll(Arrays.asList(args));
        final ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        // HGPLAIN makes hg ignore output-altering user settings, which keeps parsed output stable.
        builder.environment().put("HGPLAIN", "1");
        final Process process = builder.start();
        final String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    static void steps(Path r, String... commands) throws Exception {
        for (String command : commands) {
            // Each step is split on single spaces, so an argument cannot contain a space; the
            // one-word commit messages rely on this.
            hg(r, command.split(" "));
        }
    }

    static String node(Path r, String rev) throws Exception {
        return hg(r, "log", "-r", rev, "--template", "{node}");
    }

    /** 0 a.txt, d/b.txt; 1 tag v1; 2, 3 on branch feat (a.txt changed, then renamed to z.txt); 4 on default, bookmark bm; 5 merges feat. */
    Path repository() throws Exception {
        // Creating r/d also creates r, which getParent returns.
        final Path r = Files.createDirectories(tmp.resolve("r/d")).getParent();
        Files.writeString(r.resolve("a.txt"), "a\n");
        Files.writeString(r.resolve("d/b.txt"), "b\n");
        // "tag v1" commits .hgtags as revision 1, and "branch feat" sets the branch for the next
        // commit.
        steps(r, "init", "commit -A -m one", "tag v1", "branch feat");
        Files.writeString(r.resolve("a.txt"), "a\nc\n");
        // Revisions 2 and 3 land on feat. Updating back to default puts the working copy on
        // revision 1, where the new bookmark bm becomes active.
        steps(r, "commit -m two", "mv a.txt z.txt", "commit -m move", "update default", "bookmark bm");
        Files.writeString(r.resolve("q.txt"), "q\n");
        // The commit of q.txt becomes revision 4 and carries bm along; merging feat and committing
        // gives revision 5.
        steps(r, "commit -A -m three", "merge feat", "commit -m merge");
        return r;
    }

    @Test
    void logWindowShowsGraphColumnsAndRefs() throws Exception {
        final Path r = repository();
        final Shell shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        final HgRepositoryView view = new HgRepositoryView(shell, r, new CommitSource() {
            public DiffSource getDiffSource() { throw new UnsupportedOperationException(); }
            public ViewSettings getSettings() { return new ViewSettings(tmp.resolve("settings")); }
            public DateFormatter getDateFormatter() { return DateFormat::getDateInstance; }
            public Notifier getNotifier() { throw new UnsupportedOperationException(); }
        });
        // Waits up to 30 seconds for the log to fill, sleeping briefly whenever no event is
        // pending.
        for (long end = System.currentTimeMillis() + 30_000; view.log.getItemCount() == 0 && System.currentTimeMillis() < end; ) {
            if (!shell.getDisplay().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        // columns: Branch, Revision, Graph, Message, Author, Date (SHA is hidden by default)
        final List<String> rows = Arrays.stream(view.log.getItems())
                .map(i -> i.getText(1) + " " + i.getText(2) + "|" + i.getText(3) + "|" + i.getText(4)).collect(Collectors.toList());
        // Expected graph cells, newest first: 5 is the working parent "@", 4 sits on default
        // beside feat, 3 and 2 are on feat, and 1 and 0 are on the single line below.
        final String[] graph = {"@", "o |", "| o", "| o", "o", "o"};
        final String[] log = hg(r, "log", "--template", "{rev}|{desc}\\n").split("\n");
        // Each hg log line "5|merge" becomes "5 @|merge|" followed by the shortened author shown
        // in the Author column.
        assertEquals(IntStream.range(0, 6).mapToObj(i -> log[i].replace("|", " " + graph[i] + "|") + "|Ann").collect(Collectors.toList()), rows);
        assertEquals("default, tip, bm", view.log.getItem(0).getText(0));
        // Each group of the ref tree is rendered as its label and its sorted item texts.
        assertEquals(List.of("Branches: default (current), feat (inactive)", "Tags: tip, v1", "Bookmarks: bm (active)"), Arrays.stream(view.refs.getItems())
                .map(g -> g.getText() + ": " + Arrays.stream(g.getItems()).map(TreeItem::getText).sorted().collect(Collectors.joining(", "))).collect(Collectors.toList()));
        shell.dispose();
    }

    @Test
    void fileLogFollowsRenameAndRefusesFolders() throws Exception {
        final RepoGraph graph = new RepoGraph(repository());
        final List<Integer> revisions = new ArrayList<>();
        // The consumer records each revision number and, through `|| true`, always returns true.
        new LogCommand(graph).logFile(Range.of("z.txt"), null, entry -> revisions.add(entry.getRepoNumber()) || true, CommandResult.NONE, CancelFlag.NONE);
        // The expected revisions are those hg log -f gives, which follow z.txt back through its
        // rename from a.txt.
        assertEquals(hg(graph.getRoot(), "log", "-f", "--template", "{rev}\\n", "z.txt"), revisions.stream().map(n -> n + "\n").collect(Collectors.joining()));
        // A folder path such as d is expected to be refused with GitException2.
        assertThrows(GitException2.class, () -> new LogCommand(graph).logFile(Range.of("d"), null, entry -> true, CommandResult.NONE, CancelFlag.NONE));
    }

    @Test
    void branchListHasClosedBranchAndNoActiveBookmarkAfterUpdate() throws Exception {
        final Path r = repository();
        // Updating to feat and closing it leaves feat current and closed, and bm no longer active.
        steps(r, "update feat", "commit --close-branch -m close");
        final BranchList list = BranchList.load(new CommandRunner(r));
        assertEquals("feat", BranchList.getCurrentBranch(list).getName());
        assertEquals(Boolean.TRUE, list.getBranch(new BranchName("feat")).isClosed());
        assertEquals(Boolean.FALSE, list.getBranch(new BranchName("default")).isClosed());
        assertNull(list.getActiveBookmark());
        // bm still points at revision 4's node.
        assertEquals(node(r, "bm"), list.getBookmark(new BranchName("bm")).getCommitId().getHash());
    }

    @Test
    void commitInfoByNumbersAndHashes() throws Exception {
        final RepoGraph graph = new RepoGraph(repository());
        final Map<?, ?> byNumber = CommitInfoLoader.loadByNumbers(graph, List.of(5, 0), graph.getTempFileFactory());
        final PersonInfo merge = (PersonInfo) byNumber.get(5);
        assertEquals(hg(graph.getRoot(), "log", "-r", "5", "--template", "{node} {p1node} {p2node} {author}"),
                     merge.getHash().getHash() + " " + merge.getParent1().getHash() + " " + merge.getParent2().getHash() + " " + merge.getAuthor());
        // Revision 0 has no parent, so its first parent is null.
        assertNull(((PersonInfo) byNumber.get(0)).getParent1());
        final Map<?, ?> byHash = CommitInfoLoader.loadByHashes(graph, List.of(merge.getParent2()));
        // The merge's second parent is revision 3, the rename on feat.
        assertEquals(3, ((PersonInfo) byHash.get(merge.getParent2())).getNumber());
    }

    @Test
    void fileStatesReportRename() throws Exception {
        final Path r = repository();
        final CommitId move = new CommitId(node(r, "3"));
        // Revision 3 against its parent shows z.txt as renamed.
        final FileStatus2 status = FileStatus2.read(move, null, true, false, new CommandRunner(r));
        assertEquals(Map.of(Range.of("z.txt"), FileState.Renamed), status.getFiles().stream().collect(Collectors.toMap(f -> f, f -> status.getStatus((Range) f))));
        // The copy target of z.txt is its rename source, a.txt.
        assertEquals(Range.of("a.txt"), status.getCopyTarget(Range.of("z.txt")));
        // Against revision 0, .hgtags was added in revision 1, z.txt is renamed, and d/b.txt is
        // listed as clean.
        final FileStatus2 all = FileStatus2.read(move, new CommitId(node(r, "0")), false, true, new CommandRunner(r));
        // --all shows copies too
        assertEquals(Map.of(Range.of(".hgtags"), FileState.Added, Range.of("z.txt"), FileState.Renamed, Range.of("d/b.txt"), FileState.Clean),
                     all.getFiles().stream().collect(Collectors.toMap(f -> f, f -> all.getStatus((Range) f))));
    }

    @Test
    void configAndEnabledExtensions() throws Exception {
        final Path r = repository();
        // Writes the repository's own hgrc after the history is built, setting two extensions and
        // a username.
        Files.writeString(r.resolve(".hg/hgrc"), "[extensions]\nrebase =\nhistedit =\n[ui]\nusername = Bo <bo@example.org>\n");
        // paths.default comes only from the runner's extra configuration, so reading it back shows
        // that Config2 sees runner settings.
        final RepoGraph graph = new RepoGraph(r, new CommandRunner(r, Map.of("paths.default", "http://example.org/x"), Map.of()));
        final Config2 config = Config2.load(graph.getRunner());
        assertEquals("Bo <bo@example.org>", config.getValue("ui", "username"));
        assertEquals("http://example.org/x", config.getValue("paths", "default"));
        // Extensions are expected in the order the hgrc lists them.
        assertEquals(List.of(Extension.rebase, Extension.histedit), EnabledExtensions.load(graph).getExtensions());
    }
}
