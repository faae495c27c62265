/*
 * Drives the program's main window through SWT to check its Mercurial view. Each test starts the
 * application by reflection and opens a repository built with hg in a temporary folder. It then
 * polls the widget tree until the expected rows appear. waitFor pumps the display's event loop
 * while it polls, so background loads can post their results to the UI thread that the test runs
 * on. refs finds the view's refs tree by walking the widget hierarchy, and the log, details text
 * and file table are reached as fixed children of the SashForm beside that tree. The credentials
 * test runs hg serve with an authentication extension and answers the program's dialog from a
 * repeating display timer.
 */
package norterex;

import static norterex.HgJobsTest.hg;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.*;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// the Mercurial view of the main window from the program's start: a new repository, a revision's details and files, a file's Log,
// the repository's paths and extensions, and the credentials of the program's hg commands (G3.1, G13.2 … G13.7)
class HgPartsTest {
    /**
     * A fresh folder per test, so the repositories of one test never see those of another.
     */
    @TempDir
    Path tmp;
    /**
     * Set by start before each test and used by waitFor to dispatch events; every widget lookup in
     * the tests goes through this display.
     */
    Display display;
    MainWindow window;

    @BeforeEach
    void start() throws Exception {
        // The static start method is reached by reflection and made accessible, then called with
        // an empty argument array; it returns the Display the application created.
        var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = (Display) start.invoke(null, (Object) new String[0]);
        // Takes the first shell as the main window, which holds only while it is the only shell
        // open right after start.
        window = MainWindow.of(display.getShells()[0]);
    }

    @AfterEach
    void close() {
        // Disposing every shell, dialogs included, leaves no shell open for the next test's start.
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void newRepositoryOpensWithoutError() throws Exception {
        final Path r = Files.createDirectories(tmp.resolve("new"));
        // A repository with no commits at all, the case the view must open without an error.
        hg(r, "init");
        window.openRepository(r);
        // refs returns null until the tree shows its Branches group, so this keeps dispatching
        // events until the repository has loaded.
        final Tree refs = waitFor(() -> refs(display.getShells()[0]));
        assertEquals(List.of("Branches", "Tags", "Bookmarks"), Arrays.stream(refs.getItems()).map(TreeItem::getText).collect(Collectors.toList()));
        assertTrue(Arrays.stream(display.getShells()).noneMatch(s -> s.getText().equals("Log"))); // no "Could not load the Mercurial repository"
    }

    @Test
    void revisionShowsDetailsFilesAndTheFileLog() throws Exception {
        final Path r = Files.createDirectories(tmp.resolve("r"));
        Files.writeString(r.resolve("a.txt"), "a\n");
        // steps runs each string as one hg command, giving rev 0 with a.txt and rev 1 that copies
        // a.txt to b.txt and removes a.txt; the edit and commit below make rev 2.
        HgJobsTest.steps(r, "init", "commit -A -m one", "cp a.txt b.txt", "rm a.txt", "commit -m rename");
        Files.writeString(r.resolve("b.txt"), "b\n");
        hg(r, "commit", "-m", "three");
        // Written after the commits, this hgrc gives the repository one extension and one default
        // path, which the refs tree must list as the first item of its Extensions and Paths
        // groups.
        Files.writeString(r.resolve(".hg/hgrc"), "[extensions]\nrebase =\n[paths]\ndefault = http://127.0.0.1:1/x\n");
        window.openRepository(r);
        final Tree refs = waitFor(() -> refs(display.getShells()[0]));
        assertTrue(Arrays.stream(refs.getItems()).anyMatch(g -> g.getText().equals("Paths") && g.getItem(0).getText().equals("default = http://127.0.0.1:1/x")));
        assertTrue(Arrays.stream(refs.getItems()).anyMatch(g -> g.getText().equals("Extensions") && g.getItem(0).getText().equals("rebase")));
        // The log, details and files widgets are the first three children of the SashForm that
        // shares the refs tree's parent; the casts fail if the view changes that order.
        final SashForm right = (SashForm) Arrays.stream(refs.getParent().getChildren()).filter(SashForm.class::isInstance).findAny().orElseThrow();
        final Table log = (Table) right.getChildren()[0];
        final Text details = (Text) right.getChildren()[1];
        final Table files = (Table) right.getChildren()[2];
        // Waiting for all three rows before selecting keeps index 1 pointing at the rename
        // revision.
        waitFor(() -> log.getItemCount() == 3 ? log : null);
        log.select(1); // rev 1, "rename"
        // Table.select does not fire SWT.Selection by itself, so the event is sent by hand to make
        // the view load the revision's details and files.
        log.notifyListeners(SWT.Selection, new Event());
        waitFor(() -> files.getItemCount() > 0 ? files : null);
        // Only the part before the Date line is compared: the message, a blank line and the Author
        // line, since the date differs on every run.
        assertEquals("rename\n\nAuthor: Ann Lee <ann@example.org>", details.getText().substring(0, details.getText().indexOf("\nDate: ")));
        // The expected parent is built from hg's own output: rev 0 followed by its short hash.
        assertTrue(details.getText().endsWith("\nParents: 0:" + hg(r, "log", "-r", "0", "--template", "{node|short}")), details.getText());
        // The single row shows a status, the new name and, in parentheses, the file it was copied
        // from.
        assertEquals(List.of("N b.txt (a.txt)"), Arrays.stream(files.getItems()).map(TableItem::getText).collect(Collectors.toList()));
        files.select(0);
        files.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()); // Show Log
        final Shell fileLog = waitFor(() -> Arrays.stream(display.getShells()).filter(s -> s.getText().startsWith("b.txt - r - Log")).findAny().orElse(null));
        // The file log window has the same layout as the main view, so its revision table is found
        // the same way, through refs and the SashForm beside it.
        final Table revisions = (Table) ((SashForm) Arrays.stream(waitFor(() -> refs(fileLog)).getParent().getChildren()).filter(SashForm.class::isInstance)
                .findAny().orElseThrow()).getChildren()[0];
        waitFor(() -> revisions.getItemCount() > 0 ? revisions : null);
        // the revisions of the file, following its copy (the Revision column)
        assertEquals(hg(r, "log", "-f", "--template", "{rev}\\n", "b.txt"), Arrays.stream(revisions.getItems()).map(i -> i.getText(1) + "\n").collect(Collectors.joining()));
    }

    /** An extension for `hg serve`: 401 with a Basic challenge unless the request has ann:secret. */
    private static final String AUTH = String.join("\n", "import base64", "from mercurial import extensions", "from mercurial.hgweb import hgweb_mod",
            "def call(orig, self, env, respond):",
            "    if env.get('HTTP_AUTHORIZATION') == 'Basic ' + base64.b64encode(b'ann:secret').decode():",
            "        return orig(self, env, respond)",
            "    respond('401 Unauthorized', [('WWW-Authenticate', 'Basic realm=\"hg\"'), ('Content-Length', '0')])", "    return []",
            "def uisetup(ui):", "    extensions.wrapfunction(hgweb_mod.hgweb, '__call__', call)", "");

    @Test
    void hgCommandsGetSshAndTheHttpCredentialsAskedOnce() throws Exception {
        final Path origin = Files.createDirectories(tmp.resolve("origin"));
        Files.writeString(origin.resolve("a.txt"), "a\n");
        HgJobsTest.steps(origin, "init", "commit -A -m one");
        Files.writeString(tmp.resolve("auth.py"), AUTH);
        // Port 0 lets hg serve choose a free port, and --config loads the script in AUTH, so every
        // request without the expected Basic header gets a 401 challenge.
        final Process serve = new ProcessBuilder("hg", "serve", "-a", "127.0.0.1", "-p", "0", "--config", "extensions.auth=" + tmp.resolve("auth.py"))
                .directory(origin.toFile()).start();
        // Filled on the UI thread by the timer below with the prompt text of each credentials
        // dialog it answers.
        final List<String> asked = new ArrayList<>();
        try {
            final String line = new BufferedReader(new InputStreamReader(serve.getInputStream())).readLine();
            final String url = "http://" + line.substring(line.lastIndexOf(' ') + 1, line.length() - 1) + "/";
            // Reruns itself every 200 ms for as long as the display lives, so it answers every
            // credentials dialog that appears; it expects the prompt label at child 0, the user
            // field at 2, the password field at 4 and the confirming button at 5.
            display.timerExec(200, new Runnable() { // answers the credentials dialog
                public void run() {
                    for (Shell d : display.getShells()) {
                        if (d.getText().equals("HTTP Authentication")) {
                            final Control[] c = d.getChildren();
                            asked.add(((Label) c[0]).getText());
                            ((Text) c[2]).setText("ann");
                            ((Text) c[4]).setText("secret");
                            // Sending SWT.Selection to the sixth child confirms the dialog the way
                            // a click would.
                            c[5].notifyListeners(SWT.Selection, new Event());
                        }
                    }
                    if (!display.isDisposed()) {
                        // Checked first because timerExec on a disposed display throws.
                        display.timerExec(200, this);
                    }
                }
            });
            // The runner calls hg the way the program does, so this checks the environment the
            // program gives hg rather than the test's own hg helper.
            final RepoGraph graph = new RepoGraph(origin); // as the program runs hg
            // Two rounds: the first must raise the dialog, the second must reuse the credentials
            // registered by the first, which the single entry in asked then proves.
            for (int i = 0; i < 2; i++) {
                final String[] id = new String[1];
                // The run blocks until the dialog is answered on the UI thread, so it runs on its
                // own thread while waitFor keeps dispatching events.
                final Thread thread = new Thread(() -> {
                    try {
                        id[0] = graph.getRunner().run(List.of("identify", "--id", url), "identify").trim();
                    }
                    catch (GitException2 e) {
                        // A failure still fills id[0], with the message and details, so the
                        // assertion below shows them instead of timing out.
                        id[0] = e + " " + e.getDetails();
                    }
                });
                thread.start();
                waitFor(() -> id[0]);
                assertEquals(hg(origin, "identify", "--id").trim(), id[0]);
            }
            assertEquals(List.of("User name and password for " + url + ":"), asked); // the second time the registered ones
            // The runner's environment must set ui.ssh to a program whose path ends in smartssh.
            assertTrue(graph.getRunner().run(List.of("config", "ui.ssh"), "config").trim().endsWith("smartssh"));
        }
        finally {
            // In finally, so hg serve is stopped even when an assertion fails.
            serve.destroy();
        }
    }

    /** The Mercurial view's refs tree in the shell, once it shows its groups. */
    static Tree refs(Composite c) {
        // Depth-first: each child is tested before the search descends into it, and the first
        // match wins.
        for (Control child : c.getChildren()) {
            // A tree only counts once its first item reads Branches, so null comes back while the
            // view is still empty or loading.
            if (child instanceof Tree t && t.getItemCount() > 0 && t.getItem(0).getText().equals("Branches")) {
                return t;
            }
            final Tree found = child instanceof Composite composite ? refs(composite) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    <T> T waitFor(Callable<T> value) throws Exception {
        // Polls for up to 30 seconds; after each null result it dispatches one pending UI event,
        // or sleeps 10 ms when none is queued, so work posted to the UI thread runs between polls.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; ) {
            final T result = value.call();
            if (result != null) {
                return result;
            }
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        throw new AssertionError("timed out");
    }
}
