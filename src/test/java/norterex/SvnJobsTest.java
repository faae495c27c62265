/*
 * Exercises SVN operations through a git-svn clone of a Subversion repository that setUp creates
 * with svnadmin under the temporary folder, laid out as trunk, branches and tags with one commit
 * on trunk. Some tests call the SvnIntegration and checkout command of a RepoContext4 from
 * GitEnvironmentCreator directly; others start the application's main window reflectively and run
 * an action through FactoryAction once it becomes enabled. Results are checked by running git and
 * svn through sh, which fails the test on any nonzero exit. The display exists only after window
 * is called, and waitFor needs it.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// SVN jobs on a git-svn clone (refs/remotes/<branch>) of an SVN repository made here (file://)
class SvnJobsTest {
    @TempDir
    Path tmp;
    /**
     * svn is the repository folder, wc an svn checkout of trunk used for SVN-side commits, repo
     * the git-svn clone
     */
    Path svn, wc, repo;
    String url;
    RepoContext4 context;
    /**
     * set by window only; stays null in tests that never open a window
     */
    Display display;

    @BeforeEach
    void setUp() throws Exception {
        sh(tmp, "svnadmin", "create", (svn = tmp.resolve("svn")).toString());
        url = "file://" + svn;
        // revision 1 makes the layout, and the a.txt commit below is revision 2
        sh(tmp, "svn", "mkdir", "-q", "-m", "layout", url + "/trunk", url + "/branches", url + "/tags");
        sh(tmp, "svn", "checkout", "-q", url + "/trunk", (wc = tmp.resolve("wc")).toString());
        svnCommit("a.txt", "one");
        // -s maps the standard layout, and the empty prefix puts branches at refs/remotes/trunk,
        // refs/remotes/feature and tags at refs/remotes/tags/<name>
        sh(tmp, "git", "svn", "clone", "-q", "-s", "--prefix=", url, (repo = tmp.resolve("r")).toString());
        // an identity for the local git commits made by commit
        git(repo, "config", "user.name", "Me");
        git(repo, "config", "user.email", "me@example.com");
        // the context built here is closed in close
        context = new GitEnvironmentCreator(GitTestRepos.runner(), new RepositoryPool(() -> null, RepositoryConfig.DEFAULT))
                .createEnvironment(new RepoKey(repo), 0, false, new UiContext(null));
    }

    @AfterEach
    void close() throws Exception {
        context.close();
        if (display != null) {
            Arrays.stream(display.getShells()).forEach(Shell::dispose);
        }
    }

    @Test
    void pullFetchesNewRevisionsAsCommits() throws Exception {
        svnCommit("b.txt", "two");
        final MainWindow window = window();
        start(new PullFactory(window), window);
        // b.txt is revision 3, so the new HEAD has to carry trunk@3 in its git-svn-id
        waitFor(() -> git(repo, "log", "-1", "--format=%B").contains("two\n\ngit-svn-id: " + url + "/trunk@3 "));
        assertEquals(git(repo, "rev-parse", "HEAD"), git(repo, "rev-parse", "refs/remotes/trunk"));
        assertEquals("two\n", Files.readString(repo.resolve("b.txt")));
    }

    @Test
    void dcommitSendsLocalCommits() throws Exception {
        // maps the local user name to Svn User, which the dcommitted commit's author is checked
        // against
        Files.writeString(tmp.resolve("authors"), System.getProperty("user.name") + " = Svn User <svn@example.com>\n");
        git(repo, "config", "svn.authorsfile", tmp.resolve("authors").toString());
        // an eol=crlf attribute on d.win, expected to become svn:eol-style CRLF in SVN
        Files.writeString(repo.resolve(".gitattributes"), "*.win text eol=crlf\n");
        Files.writeString(repo.resolve("d.win"), "d\n");
        git(repo, "add", ".gitattributes", "d.win");
        // .gitattributes, d.win and c.txt go into one commit, "mine"
        commit("c.txt", "mine");
        svnCommit("e.win", "theirs"); // master diverges from trunk (G12.2)
        sh(repo, "git", "svn", "fetch", "-q");
        final MainWindow window = window();
        start(new SvnJobFactory(window, SvnJobFactory.Kind.DCOMMIT), window);
        // after dcommit, the newest commit is one setting svn:eol-style and HEAD matches trunk
        // again
        waitFor(() -> git(repo, "log", "-1", "--format=%s").startsWith("Set svn:eol-style") && git(repo, "rev-parse", "HEAD").equals(git(repo, "rev-parse", "refs/remotes/trunk")));
        assertEquals("CRLF", sh(tmp, "svn", "propget", "svn:eol-style", url + "/trunk/d.win").trim()); // G12.11
        assertFalse(sh(tmp, "svn", "proplist", url + "/trunk/e.win").contains("svn:")); // not pushed
        assertTrue(sh(tmp, "svn", "log", "-l2", url).contains("mine"));
        assertEquals("c\n", sh(tmp, "svn", "cat", url + "/trunk/c.txt"));
        // e.win is revision 3, so the rebased "mine" lands as revision 4
        assertTrue(git(repo, "log", "-1", "--format=%B", "HEAD~").contains("git-svn-id: " + url + "/trunk@4"));
        assertEquals("Svn User", git(repo, "log", "-1", "--format=%an", "HEAD~"));
        // the second dcommit runs from a local branch named trunk rather than master
        git(repo, "checkout", "-q", "-b", "trunk", "refs/remotes/trunk"); // a local trunk, as Check Out makes it
        commit("f.txt", "on trunk");
        start(new SvnJobFactory(window, SvnJobFactory.Kind.DCOMMIT), window);
        waitFor(() -> sh(tmp, "svn", "log", "-l1", url).contains("on trunk") && git(repo, "rev-parse", "HEAD").equals(git(repo, "rev-parse", "refs/remotes/trunk")));
    }

    @Test
    void pushBranchThenMergeAndDeleteIt() throws Exception {
        commit("f.txt", "on branch");
        final SvnIntegration svnInt = context.getSvn();
        // publishes the current branch as branches/feature in SVN
        svnInt.pushBranch(Range.of("branches/feature"), new SvnBranchRef(SvnRefName.of("branches/feature"), SvnRefKind.SVN_REF, -1), false);
        assertTrue(sh(tmp, "svn", "log", "-l1", url + "/branches/feature").contains("on branch"));
        assertEquals("on branch", git(repo, "log", "-1", "--format=%s", "refs/remotes/feature"));
        git(repo, "reset", "-q", "--hard", "refs/remotes/trunk");
        assertTrue(svnInt.mergeBranch(Range.of("branches/feature"), false, false, ProgressMonitor3.NONE, CommandResult.NONE, CancelFlag.NONE));
        assertTrue(Files.exists(repo.resolve("f.txt")));
        // Delete in the Branches view, confirmed
        final MainWindow window = window();
        final BranchesView view = new BranchesView(new Shell(display), window.getSettings().getDiffSource().getConfig(), window.getUiContext());
        view.setRepository(new RepoKey(repo));
        final List<TreeItem> found = new ArrayList<>();
        // addAll returns true only when something was added, so the wait ends once a "feature"
        // item shows under SVN Branches
        waitFor(() -> found.addAll(Arrays.stream(view.getControl().getItems()).filter(g -> g.getText().equals("SVN Branches"))
                .flatMap(g -> Arrays.stream(g.getItems())).filter(i -> i.getText().equals("feature")).toList()));
        view.getControl().setSelection(found.get(0));
        // a single timer, 500 ms later, presses OK in every shell titled OK
        display.timerExec(500, () -> Arrays.stream(display.getShells()).filter(d -> d.getText().equals("OK")).forEach(SvnJobsTest::ok));
        final FactoryAction delete = view.addAction(new DeleteBranchFactory(window));
        // update runs before start so the action's state reflects the selection
        delete.update();
        delete.start();
        waitFor(() -> git(repo, "branch", "-r", "--list", "feature").isEmpty());
        assertEquals("", sh(tmp, "svn", "ls", url + "/branches").trim());
    }

    @Test
    void tagCreateAndDelete() throws Exception {
        final SvnIntegration svnInt = context.getSvn();
        svnInt.createTag("v1", Range.of("trunk"), ProgressMonitor3.NONE);
        assertTrue(sh(tmp, "svn", "ls", url + "/tags").contains("v1/"));
        // the tag's tree equals trunk's, so the SVN copy carried the same content
        assertEquals(git(repo, "rev-parse", "refs/remotes/trunk^{tree}"), git(repo, "rev-parse", "refs/remotes/tags/v1^{tree}"));
        svnInt.deleteTag(Range.of("tags/v1"), ProgressMonitor3.NONE);
        assertEquals("", sh(tmp, "svn", "ls", url + "/tags").trim());
        assertEquals("", git(repo, "for-each-ref", "refs/remotes/tags"));
    }

    @Test
    void resetBranchToItsSvnRevision() throws Exception {
        final String svnTip = git(repo, "rev-parse", "refs/remotes/trunk");
        commit("d.txt", "local");
        // master goes back to the SVN tip; youngest still reads 2, so nothing was sent to SVN
        context.getSvn().stagePath(BranchName.of("master"), ProgressMonitor3.NONE);
        assertEquals(svnTip, git(repo, "rev-parse", "HEAD"));
        assertEquals("2\n", sh(svn, "svnlook", "youngest", "."));
        context.getCheckoutCommand().checkout(BranchName.of("refs/remotes/trunk"), "b", false, false, true, ProgressMonitor3.NONE, CommandResult.NONE);
        assertEquals(svnTip, git(repo, "rev-parse", "b"));
    }

    @Test // G12.9, G12.10: svn:mergeinfo gives merge parents; a relocated repository still fetches
    void mergeFetchedFromRelocatedRepository() throws Exception {
        final String trunk = git(repo, "rev-parse", "HEAD");
        // revision 3 is this branch copy, the f.txt commit revision 4, and the merge revision 5
        sh(tmp, "svn", "copy", "-q", "-m", "branch", url + "/trunk", url + "/branches/f");
        sh(wc, "svn", "switch", "-q", "^/branches/f");
        svnCommit("f.txt", "on f");
        sh(wc, "svn", "switch", "-q", "^/trunk");
        sh(wc, "svn", "merge", "-q", "^/branches/f");
        sh(wc, "svn", "commit", "-q", "-m", "merged");
        // Files.move returns the new path, so moved is the repository's new file URL
        final String moved = "file://" + Files.move(svn, tmp.resolve("moved"));
        context.getSvn().relocate(PathUtil.of(moved));
        // the new URL is set while rewriteRoot keeps the old one, which is why the git-svn-id
        // below still shows url
        assertEquals(moved + "\n" + url, git(repo, "config", "svn-remote.svn.url") + "\n" + git(repo, "config", "svn-remote.svn.rewriteRoot"));
        context.getSvn().update(ProgressMonitor3.NONE, CommandResult.NONE, CancelFlag.NONE, OperationCallback.NONE);
        // the fetched merge has the old trunk as first parent and the tip of f as second
        assertEquals(trunk + "\n" + git(repo, "rev-parse", "refs/remotes/f"), git(repo, "rev-parse", "HEAD^1", "HEAD^2"));
        assertTrue(git(repo, "log", "-1", "--format=%B").contains("merged\n\ngit-svn-id: " + url + "/trunk@5 "));
        assertEquals("on f\n", Files.readString(repo.resolve("f.txt")));
        assertTrue(git(repo, "reflog", "-1", "--format=%gs", "refs/remotes/trunk").contains("svn:mergeinfo")); // the fetch left f out: MergeInfoEditor
    }

    /**
     * also sets display, which close and waitFor use
     */
    MainWindow window() throws Exception {
        final var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        final MainWindow window = MainWindow.of(display.getShells()[0]);
        window.openRepository(repo);
        return window;
    }

    /**
     * polls update and isEnabled until the action can run, then starts it once
     */
    void start(ActionFactory factory, MainWindow window) throws Exception {
        final FactoryAction action = new FactoryAction(factory, window);
        waitFor(() -> {
            action.update();
            return action.isEnabled();
        });
        action.start();
    }

    static void ok(Control c) { // presses the confirmation's OK
        if (c instanceof Button && !c.isDisposed() && ((Button) c).getText().equals("&OK")) {
            c.notifyListeners(SWT.Selection, new Event());
        } else if (c instanceof Composite && !c.isDisposed()) {
            Arrays.stream(((Composite) c).getChildren()).forEach(SvnJobsTest::ok);
        }
    }

    void commit(String file, String message) throws Exception {
        // file content is the name's first letter plus a newline, as "c\n" for c.txt
        Files.writeString(repo.resolve(file), file.charAt(0) + "\n");
        git(repo, "add", file);
        git(repo, "commit", "-q", "-m", message);
    }

    void svnCommit(String file, String message) throws Exception {
        Files.writeString(wc.resolve(file), message + "\n");
        // --force lets add run again on a file already under version control
        sh(wc, "svn", "add", "-q", "--force", file);
        sh(wc, "svn", "commit", "-q", "-m", message);
    }

    static String sh(Path dir, String... command) throws Exception {
        // stderr goes into the same stream; it is read to the end before waitFor, and the exit
        // code must be 0
        final Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        final String output = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), output);
        return output;
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        // after each failed check it sleeps 0 ms if an event was dispatched, 10 ms if idle
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(display.readAndDispatch() ? 0 : 10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }
}
