/*
 * Runs the SVN actions end to end. Each test creates a file-based SVN repository with trunk,
 * branches and tags and a working copy wc, clones it with git svn, starts the application by
 * reflection and drives its menus, a Branches view and the dialogs. answer arms a display timer
 * that records label texts in seen and presses buttons or chooses entries, and waitFor dispatches
 * display events until a condition holds. Outcomes are checked through the git and svn command
 * lines.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static norterex.SvnJobsTest.sh;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.ServerSocket;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.util.ISVNDebugLog;
import org.tmatesoft.svn.util.SVNDebugLog;

// G12.1 check out an SVN branch, Fetch; G12.4 merge; G12.3/G12.11 EOL and MIME properties on Push Branch to SVN; G12.5 tags of an origin/ clone;
// G12.6 escaped branch names, a branch of an origin/ clone; G12.7 the resets; G12.8 SVN submodules; G12.13 hex dump — each from the main window's menus
class SvnPartsTest {
    @TempDir
    Path tmp;
    /**
     * The SVN working copy of trunk, used to make commits from the SVN side.
     */
    Path wc;
    String url;
    Display display;
    MainWindow window;
    final List<String> seen = new ArrayList<>(); // the texts of the dialogs answered

    @BeforeEach
    void setUp() throws Exception {
        sh(tmp, "svnadmin", "create", tmp.resolve("svn").toString());
        // url is the repository root that every svn and git svn command in the tests addresses.
        url = "file://" + tmp.resolve("svn");
        sh(tmp, "svn", "mkdir", "-q", "-m", "layout", url + "/trunk", url + "/branches", url + "/tags");
        // wc is assigned inline, so the checkout and the field name the same folder.
        sh(tmp, "svn", "checkout", "-q", url + "/trunk", (wc = tmp.resolve("wc")).toString());
        // After the layout commit as r1, this commit of a.txt is r2 on trunk.
        svnCommit("a.txt", "one");
    }

    @AfterEach
    void close() throws Exception {
        // Nothing needs cleaning when the test never started the application.
        if (display != null) {
            // a job's git-svn still running would fail on the deleted folder and show its error, parentless, in the next test
            waitFor(() -> ProcessHandle.current().descendants().noneMatch(p -> p.info().commandLine().orElse("").contains("git-svn")));
            Arrays.stream(display.getShells()).forEach(Shell::dispose);
        }
    }

    @Test // G12.1, G12.6, G12.11
    void checkOutSvnBranchFetchAndDeleteEscapedBranch() throws Exception {
        sh(tmp, "svn", "copy", "-q", "-m", "b1", url + "/trunk", url + "/branches/b1");
        // Git ref names cannot contain '..', so git svn escapes this branch as bad%2E%2Ename, the
        // name selected further down.
        sh(tmp, "svn", "copy", "-q", "-m", "bad", url + "/trunk", url + "/branches/bad..name");
        // An empty --prefix puts the SVN branches directly under refs/remotes, for example
        // refs/remotes/b1 and refs/remotes/trunk.
        final Path repo = clone("--prefix=", url);
        final BranchesView view = checkOut(repo, "b1");
        final String b1 = git(repo, "rev-parse", "refs/remotes/b1");
        assertEquals(b1, git(repo, "rev-parse", "HEAD"));
        Files.writeString(wc.resolve("b.txt"), "two\n");
        sh(wc, "svn", "add", "-q", "b.txt");
        // The svn:eol-style values CRLF and CR are what the fetch has to turn into git attributes,
        // as the check-attr assertions below verify.
        sh(wc, "svn", "propset", "-q", "svn:eol-style", "CRLF", "b.txt");
        Files.writeString(wc.resolve("c.txt"), "three\r");
        sh(wc, "svn", "add", "-q", "c.txt");
        sh(wc, "svn", "propset", "-q", "svn:eol-style", "CR", "c.txt");
        sh(wc, "svn", "commit", "-q", "-m", "two");
        // update is called before start, as the menu would do before running the action.
        final ActionBase fetch = window.getActions().getAction(ActionIds.FETCH);
        ((FactoryAction) fetch).update();
        fetch.start();
        // The wait needs both the new trunk commit and the absence of svn.lock, so git svn has
        // finished before the checks.
        waitFor(() -> git(repo, "log", "-1", "--format=%s", "refs/remotes/trunk").equals("two") && !Files.exists(repo.resolve(".git/svn/svn.lock")));
        assertEquals(b1, git(repo, "rev-parse", "HEAD")); // no rebase
        assertEquals("b.txt: text: unset\nb.txt: eol: crlf", git(repo, "check-attr", "text", "eol", "--", "b.txt")); // from svn:eol-style CRLF (G12.11)
        assertEquals("c.txt: text: unspecified", git(repo, "check-attr", "text", "--", "c.txt")); // CR: no attributes give it back
        git(repo, "checkout", "-q", "--detach", "refs/remotes/trunk");
        assertEquals("", git(repo, "status", "--porcelain")); // git svn keeps b.txt's CRLF
        git(repo, "checkout", "-q", "b1");
        view.refresh();
        // The escaped name is the one the view lists for bad..name.
        select(view, "bad%2E%2Ename");
        // The answer is armed before the action starts, so its timer is already polling when the
        // confirmation dialog opens.
        answer("OK");
        final FactoryAction delete = view.addAction(new DeleteBranchFactory(window));
        delete.update();
        delete.start();
        waitFor(() -> git(repo, "branch", "-r", "--list", "bad*").isEmpty());
        // Deleting the escaped branch removed it in SVN under its real name, which leaves only b1.
        assertEquals("b1/", sh(tmp, "svn", "ls", url + "/branches").trim());
    }

    @Test // G12.3, G12.11
    void pushBranchSetsEolAndMimeTypesWithAuthor() throws Exception {
        Files.writeString(wc.resolve("p.bin"), "p\n");
        sh(wc, "svn", "add", "-q", "p.bin");
        // p.bin already has a MIME type in SVN; the push must keep it, as the assertion on p.bin
        // below checks.
        sh(wc, "svn", "propset", "-q", "svn:mime-type", "image/png", "p.bin");
        sh(wc, "svn", "commit", "-q", "-m", "png");
        final Path repo = clone("--prefix=", url);
        // The authors file maps the local user name to an SVN author; the log check below expects
        // the local user name as the SVN author.
        Files.writeString(tmp.resolve("authors"), System.getProperty("user.name") + " = Svn User <svn@example.com>\n");
        git(repo, "config", "svn.authorsfile", tmp.resolve("authors").toString());
        // *.win is text with CRLF and *.bin is binary; the push is expected to map these to
        // svn:eol-style CRLF and svn:mime-type application/octet-stream.
        Files.writeString(repo.resolve(".gitattributes"), "*.win text eol=crlf\n*.bin binary\n");
        Files.writeString(repo.resolve("x.win"), "w\n");
        Files.write(repo.resolve("x.bin"), new byte[]{0, 1, 2});
        Files.write(repo.resolve("p.bin"), new byte[]{3}); // binary in SVN as image/png
        git(repo, "add", ".");
        git(repo, "commit", "-q", "-m", "attributes");
        // The clone's commits rest on r3, and late.txt is committed to trunk only after the clone,
        // so the pushed branch must not contain it.
        svnCommit("late.txt", "late"); // after master's base r3
        // The invalid name is typed first; Push then brings up the error text that answer stores
        // in seen, and OK closes that error.
        answer("=bad..name", "Push", "OK");
        menu("Push Branch to SVN...");
        waitFor(() -> seen.stream().anyMatch(s -> s.contains("'bad..name' is not a valid branch name.")));
        answer("=eolbr", "Push");
        menu("Push Branch to SVN...");
        waitFor(() -> git(repo, "for-each-ref", "refs/remotes/eolbr").length() > 0 && !Files.exists(repo.resolve(".git/svn/svn.lock"))); // fetched again, the authors file set
        assertEquals("CRLF", sh(tmp, "svn", "propget", "svn:eol-style", url + "/branches/eolbr/x.win").trim());
        assertEquals("application/octet-stream", sh(tmp, "svn", "propget", "svn:mime-type", url + "/branches/eolbr/x.bin").trim());
        assertEquals("image/png", sh(tmp, "svn", "propget", "svn:mime-type", url + "/branches/eolbr/p.bin").trim()); // kept
        // a.txt has no attributes, so it must get no svn: property.
        assertFalse(sh(tmp, "svn", "proplist", url + "/branches/eolbr/a.txt").contains("svn:"));
        assertTrue(sh(tmp, "svn", "log", "-q", url + "/branches/eolbr").contains("| " + System.getProperty("user.name") + " |"));
        assertEquals("eolbr/", sh(tmp, "svn", "ls", url + "/branches").trim());
        assertFalse(sh(tmp, "svn", "ls", url + "/branches/eolbr").contains("late.txt"));
    }

    @Test // G12.5, G12.13: svnserve on 127.0.0.1; the clone has git's default prefix origin/
    void deleteTagOfPrefixedCloneWithHexDump() throws Exception {
        // anon-access = write lets svnserve accept the unauthenticated commit that deleting the
        // tag makes.
        Files.writeString(tmp.resolve("svn/conf/svnserve.conf"), "[general]\nanon-access = write\n");
        final int port;
        // A free port is found by binding port 0 and closing the socket again before svnserve
        // takes the port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final Process server = new ProcessBuilder("svnserve", "-d", "--foreground", "--listen-host", "127.0.0.1", "--listen-port", String.valueOf(port), "-r", tmp.toString()).start();
        // SVNKit's previous debug log is put back in the finally block, so later tests keep their
        // logging.
        final ISVNDebugLog old = SVNDebugLog.getDefaultLog();
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            sh(tmp, "svn", "copy", "-q", "-m", "tag", url + "/trunk", url + "/tags/rc..1"); // a name git-svn escapes
            // The pause gives svnserve time to start listening before the clone connects.
            Thread.sleep(500);
            // Without --prefix, git's default origin/ prefix applies, for example
            // refs/remotes/origin/tags/rc%2E%2E1.
            final Path repo = clone("svn://127.0.0.1:" + port + "/svn");
            assertFalse(git(repo, "rev-parse", "refs/remotes/origin/tags/rc%2E%2E1").isEmpty());
            SVNDebugLog.setDefaultLog(new TimestampedLog(new PrintStream(log, true), System.currentTimeMillis())); // as -Dnorterex.debugLogging=true sets it
            answer("=origin/tags/rc%2E%2E1", "Delete");
            menu("Delete SVN Tag...");
            waitFor(() -> git(repo, "for-each-ref", "refs/remotes/origin/tags").isEmpty());
            assertEquals("", sh(tmp, "svn", "ls", url + "/tags").trim());
            // The log is passed as the failure message, so a failed check shows what was logged.
            assertTrue(log.toString().contains("Dumping output: "), log.toString());
        } finally {
            SVNDebugLog.setDefaultLog(old);
            // Destroying svnserve in finally stops the daemon even when an assertion fails.
            server.destroy();
        }
    }

    @Test // G12.4, G12.5, G12.1, G12.6 in a clone with git's default prefix origin/
    void prefixedCloneMergesTagsAndChecksOutSvnBranch() throws Exception {
        sh(tmp, "svn", "copy", "-q", "-m", "b1", url + "/trunk", url + "/branches/b1");
        // With wc switched to b1, svnCommit puts b.txt on b1 only, so it reaches the clone only
        // through the merge.
        sh(wc, "svn", "switch", "-q", url + "/branches/b1");
        svnCommit("b.txt", "on b1");
        sh(tmp, "svn", "copy", "-q", "-m", "esc", url + "/trunk", url + "/branches/esc..b"); // a name git-svn escapes
        final Path repo = clone(url);
        // The merge of b1 into the checked-out branch is what brings b.txt into the clone's work
        // tree.
        answer("=b1", "Merge");
        menu("Merge SVN Branch...");
        waitFor(() -> Files.exists(repo.resolve("b.txt")) && !Files.exists(repo.resolve(".git/svn/svn.lock")));
        // The tag v2 is created from the escaped branch; the SVN log must show its real name
        // esc..b as the copy source and in the message.
        answer("=v2", "=esc%2E%2Eb", "Add Tag");
        menu("Add SVN Tag...");
        waitFor(() -> sh(tmp, "svn", "ls", url + "/tags").contains("v2/") && !Files.exists(repo.resolve(".git/svn/svn.lock")));
        assertTrue(sh(tmp, "svn", "log", "-v", "-l1", url + "/tags").contains("/tags/v2 (from /branches/esc..b:"));
        assertTrue(sh(tmp, "svn", "log", "-l1", url + "/tags").contains("\nCreate tag v2 from esc..b\n"));
        // checkOut selects origin/b1 and then waits for the local branch b1.
        final BranchesView view = checkOut(repo, "origin/b1");
        assertEquals(git(repo, "rev-parse", "refs/remotes/origin/b1"), git(repo, "rev-parse", "HEAD"));
        select(view, "origin/b1");
        answer("OK");
        final FactoryAction delete = view.addAction(new DeleteBranchFactory(window));
        delete.update();
        delete.start();
        waitFor(() -> git(repo, "for-each-ref", "refs/remotes/origin/b1").isEmpty());
        assertEquals("esc..b/", sh(tmp, "svn", "ls", url + "/branches").trim());
        select(view, "origin/tags/v2"); // an SVN tag is deleted under /tags/
        answer("OK");
        delete.update();
        delete.start();
        waitFor(() -> git(repo, "for-each-ref", "refs/remotes/origin/tags/v2").isEmpty());
        assertEquals("", sh(tmp, "svn", "ls", url + "/tags").trim());
    }

    // Check Out of the SVN branch selected in the Branches view (as `name`): the local branch b1 is checked out
    BranchesView checkOut(Path repo, String name) throws Exception {
        // A BranchesView in its own new shell, set to the repository, serves as the Branches view
        // for the selection and the actions.
        final BranchesView view = new BranchesView(new Shell(display), window.getSettings().getDiffSource().getConfig(), window.getUiContext());
        view.setRepository(new RepoKey(repo));
        select(view, name);
        final FactoryAction checkout = view.addAction(new CheckoutFactory(window, false));
        checkout.update();
        checkout.start();
        // checkOut always waits for refs/heads/b1, so it only fits the tests' b1 branches.
        waitFor(() -> git(repo, "symbolic-ref", "-q", "HEAD").equals("refs/heads/b1"));
        return view;
    }

    @Test // G12.7
    void resetBranchAsksAndMappingResetRebuildsRevMap() throws Exception {
        final Path repo = clone("--prefix=", url);
        Files.writeString(repo.resolve("d.txt"), "d\n");
        git(repo, "add", "d.txt");
        git(repo, "commit", "-q", "-m", "local");
        final String local = git(repo, "rev-parse", "HEAD");
        // Cancel comes first: the confirmation appears, but HEAD must stay at the local commit.
        answer("Cancel");
        menu("Reset Branch to SVN");
        // The wait ends only once the question has been shown and answered with Cancel, so the
        // Reset armed next meets a fresh dialog.
        waitFor(() -> seen.contains("Do you want to reset 'master' to its SVN branch?\n\nIts commits that are not in SVN are lost."));
        answer("Reset");
        assertEquals(local, git(repo, "rev-parse", "HEAD"));
        menu("Reset Branch to SVN");
        waitFor(() -> git(repo, "rev-parse", "HEAD").equals(git(repo, "rev-parse", "refs/remotes/trunk")));
        // A local branch named trunk on the SVN trunk checks that the question names the current
        // branch and that the reset targets its SVN branch.
        git(repo, "checkout", "-q", "-b", "trunk", "refs/remotes/trunk");
        git(repo, "commit", "-q", "--allow-empty", "-m", "on trunk");
        answer("Reset");
        menu("Reset Branch to SVN");
        waitFor(() -> seen.contains("Do you want to reset 'trunk' to its SVN branch?\n\nIts commits that are not in SVN are lost.")
                && git(repo, "rev-parse", "HEAD").equals(git(repo, "rev-parse", "refs/remotes/trunk")));
        // Deleting the rev_map files of trunk leaves git svn without its mapping; Reset SVN
        // Mapping must rebuild exactly one.
        final File maps = repo.resolve(".git/svn/refs/remotes/trunk").toFile();
        Arrays.stream(maps.listFiles((d, n) -> n.startsWith(".rev_map."))).forEach(File::delete);
        answer("Reset");
        menu("Reset SVN Mapping...");
        waitFor(() -> maps.listFiles((d, n) -> n.startsWith(".rev_map.")).length == 1);
    }

    @Test // G12.8
    void addAndReconfigureSvnSubmodule() throws Exception {
        sh(tmp, "svn", "copy", "-q", "-m", "b1", url + "/trunk", url + "/branches/b1");
        final Path root = GitTestRepos.repository(tmp.resolve("r"));
        // sub is a git svn clone inside the repository r; the menu action below registers it as an
        // SVN submodule.
        sh(root, "git", "svn", "clone", "-q", "-s", "--prefix=", url, "sub");
        open(root);
        answer("=sub", "Add");
        menu("Add SVN Submodule...");
        final Path modules = root.resolve(SvnSubmodulesConfig.FILE_NAME);
        waitFor(() -> Files.exists(modules));
        // The file's content is passed as the failure message.
        assertTrue(Files.readString(modules).contains("url = " + url), Files.readString(modules));
        assertTrue(Files.readString(modules).contains("branch = trunk"), Files.readString(modules));
        // With b1 checked out in sub, Reconfigure must record branches/b1 instead of trunk.
        git(root.resolve("sub"), "checkout", "-q", "-b", "b1", "refs/remotes/b1");
        answer("Reconfigure");
        menu("Reconfigure SVN Submodule...");
        waitFor(() -> Files.readString(modules).contains("branch = branches/b1"));
    }

    Path clone(String... args) throws Exception {
        final List<String> command = new ArrayList<>(List.of("git", "svn", "clone", "-q", "-s"));
        command.addAll(List.of(args));
        // Every clone goes to tmp/r, so a test can call clone only once.
        command.add("r");
        sh(tmp, command.toArray(new String[0]));
        return open(tmp.resolve("r"));
    }

    Path open(Path repo) throws Exception {
        // The application starts by reflection; its display serves answer, menu and waitFor, and
        // its first shell is the main window.
        final var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        window = MainWindow.of(display.getShells()[0]);
        window.openRepository(repo);
        return repo;
    }

    // runs the item of the main window's menu bar, once it is enabled
    void menu(String text) throws Exception {
        // Each top-level menu's items are searched for the label without mnemonic ampersands;
        // orElseThrow fails the test when the item is missing.
        final MenuItem item = Arrays.stream(display.getShells()[0].getMenuBar().getItems()).flatMap(m -> Arrays.stream(m.getMenu().getItems()))
                .filter(i -> i.getText().replace("&", "").equals(text)).findFirst().orElseThrow();
        waitFor(() -> {
            // A Show event is sent to the item's menu, as opening it would send one, and this is
            // repeated until the item is enabled.
            item.getParent().notifyListeners(SWT.Show, new Event());
            return item.isEnabled();
        });
        item.notifyListeners(SWT.Selection, new Event());
    }

    void select(BranchesView view, String name) throws Exception {
        final List<TreeItem> found = new ArrayList<>();
        // Only the second level of the view's tree, the items under each group, is searched;
        // addAll returns true only when it added something, so waitFor repeats until a match
        // appears.
        waitFor(() -> found.addAll(Arrays.stream(view.getControl().getItems()).flatMap(g -> Arrays.stream(g.getItems()))
                .filter(i -> i.getText().equals(name)).toList()));
        view.getControl().setSelection(found.get(0));
    }

    // answers the next dialogs: "=x" chooses or types x, other texts press that button; keeps the dialogs' texts, closes those not answered in 30 s
    void answer(String... answers) {
        final Deque<String> left = new ArrayDeque<>(List.of(answers));
        final long end = System.currentTimeMillis() + 30000;
        display.timerExec(200, new Runnable() {
            public void run() {
                if (window.getUiContext().getShell().isDisposed()) {
                    return; // a test's answers end with its window
                }
                // Only visible shells that have a parent, the dialogs, are read and answered; the
                // main window is left alone.
                Arrays.stream(display.getShells()).filter(s -> !s.isDisposed() && s.getParent() != null && s.isVisible()).forEach(s -> {
                    texts(s);
                    ActionRegistryTest.press(s, left);
                    // A dialog still open after 30 s is closed, so an answer that never came does
                    // not leave it open for the following steps.
                    if (System.currentTimeMillis() > end) s.dispose();
                });
                // A negative delay cancels the timer once the 30 s have passed.
                display.timerExec(System.currentTimeMillis() > end ? -1 : 200, this);
            }
        });
    }

    void texts(Control c) {
        // Each new label text is stored once, in the order first seen; the timeout message in
        // waitFor lists them.
        if (c instanceof org.eclipse.swt.widgets.Label label && !seen.contains(label.getText())) {
            seen.add(label.getText());
        } else if (c instanceof Composite composite) {
            Arrays.stream(composite.getChildren()).forEach(this::texts);
        }
    }

    void svnCommit(String file, String message) throws Exception {
        Files.writeString(wc.resolve(file), message + "\n");
        // --force keeps svn add from failing when the file is already under version control.
        sh(wc, "svn", "add", "-q", "--force", file);
        sh(wc, "svn", "commit", "-q", "-m", message);
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round dispatches one pending display event and sleeps 10 ms only when none was
        // pending; after 40 s the test fails with the dialog texts recorded so far.
        for (long end = System.currentTimeMillis() + 40000; !condition.call(); Thread.sleep(display.readAndDispatch() ? 0 : 10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out; dialogs: " + seen);
        }
    }
}
