package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// the hosting parts of issue #27 as the program's main window reaches them, against the hosting stand-in
class HostingPartsTest {
    static HostingStandIn server;
    static Display display;
    static MainWindow window;
    @TempDir
    static Path tmp;

    @BeforeAll
    static void start() throws Exception {
        server = new HostingStandIn(0);
        System.setProperty("avatar.serverUrl", server.getUrl() + "avatar/{0}.jpg?s={1}");
        // The private static field is read by reflection; its value is parsed with the regular
        // expression, which keeps only the digits after the colon.
        var url = AvatarCache.class.getDeclaredField("serverUrlSetting"); // read once: an earlier test's server port
        url.setAccessible(true);
        int port = Integer.parseInt(((String) url.get(null)).replaceFirst("^http://127.0.0.1:(\\d+)/.*", "$1"));
        // When the fresh server listens on another port, a new one is built on the parsed port, so
        // avatar requests from the already-initialised cache still reach this test's server.
        if (!server.getUrl().contains(":" + port + "/")) {
            server = new HostingStandIn(port);
        }
        server.start();
        server.addUser("ann", "pw");
        // The start method is not public, so it is opened with setAccessible.
        var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        display = Display.getDefault();
        Set<Shell> before = new HashSet<>(List.of(display.getShells()));
        String settings = System.getProperty("norterex.settings");
        System.setProperty("norterex.settings", tmp.resolve("settings").toString()); // the window's settings (accounts, no last repository)
        // The settings property points at the temporary directory only during start, and its
        // earlier value or absence is restored afterwards.
        try {
            start.invoke(null, (Object) new String[0]);
        } finally {
            if (settings == null) {
                System.clearProperty("norterex.settings");
            } else {
                System.setProperty("norterex.settings", settings);
            }
        }
        window = Arrays.stream(display.getShells()).filter(s -> !before.contains(s) && MainWindow.of(s) != null).map(MainWindow::of).findFirst().orElseThrow();
    }

    @AfterAll
    static void stop() {
        server.stop();
        // Clears the system properties that individual tests set, so they do not leak into later
        // test classes.
        System.clearProperty("bitbucket.url");
        System.clearProperty("https.trustAll");
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void logShowsTheAuthorsAvatarAndPrivacyClearCacheFetchesItAgain() throws Exception {
        // The time suffix gives an address the avatar cache has never seen, so the first log view
        // must request it from the server.
        String email = "ann" + System.nanoTime() + "@example.org";
        Path repo = GitTestRepos.repository(tmp.resolve("avatars"));
        git(repo, "commit", "-q", "--allow-empty", "-m", "by Ann", "--author", "Ann <" + email + ">");
        StringBuilder md5 = new StringBuilder();
        // The server counts avatar requests by the hex MD5 of the address. %02x writes each byte
        // as two lower-case digits, and a negative byte is printed unsigned: -1 becomes "ff".
        for (byte b : MessageDigest.getInstance("MD5").digest(email.getBytes("windows-1252"))) {
            md5.append(String.format("%02x", b));
        }
        UserSettings user = new UserSettings(window.getStore());
        user.getAvatarSettings().setEnabled(true);
        try {
            window.openRepository(repo);
            Shell log = WindowOpener.open(window.getUiContext(), Category.log);
            // The commit table is told apart from other tables by having more than four columns.
            Table commits = find(Table.class, t -> t.getShell() == log && t.getColumnCount() > 4);
            // Waits for exactly one request and for an image in column 2 of the first row.
            waitFor(() -> server.getAvatarRequests(md5.toString()) == 1 && commits.getItemCount() > 0 && commits.getItem(0).getImage(2) != null);
            var left = drive(menuItem("&Edit", "&Preferences..."), press("Clear Cache"), press("Cancel")); // the Log's avatar is requested again
            // After Clear Cache, the open Log requests the same hash again, bringing the count to
            // 2.
            waitFor(() -> left.isEmpty() && server.getAvatarRequests(md5.toString()) == 2);
            log.dispose();
        } finally {
            // Avatars are switched off again even on failure, so later tests make no avatar
            // requests.
            user.getAvatarSettings().setEnabled(false);
        }
    }

    @Test
    void gitHubLogInWithTwoFactorCodeThenPullAndMergeRequestsInBranchesAndLogAndAccountsInPreferences() throws Exception {
        // From here on, logging in as ann also needs this code, so the log-in step must open a
        // security-code dialog.
        server.requireOtp("ann", "424242");
        // The steps add the account with the password, answer the code dialog, then try a second
        // account under the same label. After the OK on the resulting message, only the first text
        // field is refilled with a new label before Add.
        var left = drive(menuItem("&Hosting", "Add Hosting Provider"), fill("Add Hosting Provider", "GitHub", "h27-gh", server.getUrl() + "api/v3/", "ann", "pw"), press("GitHub Log In..."),
                         fill("GitHub Security Code", null, "424242"), press("OK"), press("Add"),
                         menuItem("&Hosting", "Add Hosting Provider"), fill("Add Hosting Provider", "GitLab", "h27-gh", server.getUrl() + "api/v4/", "ann", server.createToken("ann")), press("Add"),
                         press("OK"), fill("Add Hosting Provider", null, "h27-gl"), press("Add")); // a name in use: the dialog stays open with its entries
        // At least two entries must be stored, because the store may already hold items from the
        // other tests.
        waitFor(() -> left.isEmpty() && new ProviderState(window.getStore()).getItems().size() >= 2);
        // The stored account for the label shows whether the log-in replaced the password with a
        // token.
        String token = ((HostingAccount) new ProviderState(window.getStore()).getAccounts("GitHub").stream()
                .filter(a -> ((HostingAccount) a).getLabel().equals("h27-gh")).findFirst().orElseThrow()).getToken();
        assertNotEquals("pw", token, "the password became a token");

        Map<String, Path> repos = new LinkedHashMap<>();
        // For each provider, a repository with a topic branch one commit ahead of main is
        // registered on the server, along with both branches' commit ids.
        for (String kind : List.of("github", "gitlab")) {
            Path repo = GitTestRepos.repository(tmp.resolve(kind));
            git(repo, "checkout", "-q", "-b", "topic");
            git(repo, "commit", "-q", "--allow-empty", "-m", "topic work");
            git(repo, "remote", "add", "origin", server.getUrl() + "ann/" + kind + ".git");
            server.addRepository(kind, "ann/" + kind, null);
            for (String b : List.of("main", "topic")) {
                server.addBranch(kind, "ann/" + kind, b, git(repo, "rev-parse", b));
            }
            repos.put(kind, repo);
        }
        Credentials gitHub = new Credentials(UrlBuilder.of(server.getUrl()), UrlBuilder.of(server.getUrl() + "api/v3/"), "", "", null, false, null, null, null);
        // Creates the pull request and its comments directly through the API client with the
        // stored token, so the window only has to show them.
        GitHubApi api = new GitHubApi(new GitHubApiClient(gitHub, token, OtpProvider2.NONE, new HttpConfig(null), new RequestLogger(), CertificateStore.getShared(), window.getUiContext()),
                                      new GithubRepository("ann", "github"));
        PullRequest pr = api.createPullRequest(new GithubRepository("ann", "github"), "main", "topic", "Topic PR", "", false);
        api.addComment(pr, "First remark");
        Thread.sleep(5); // a later date
        api.addComment(pr, "Second remark");
        // A merge request from topic into main on the GitLab repository, which the Branches view
        // lists as !1.
        new MergeClient(new GitLabApi(new GitLabConfig(UrlBuilder.of(server.getUrl() + "api/v4/"), null, false, null, null, null), server.createToken("ann"),
                                      new HttpConfig(null), new RequestLogger(), CertificateStore.getShared(), window.getUiContext()), new Repository("ann/gitlab"))
                .merge(new Repository("ann/gitlab"), "topic", "main", "Topic MR", "", null);
        // The Branches tree belongs to the main window's shell; each waitFor after openRepository
        // rechecks it until the requests load.
        Tree branches = find(Tree.class, t -> BranchesView.of(t) != null && t.getShell() == window.getUiContext().getShell());
        window.openRepository(repos.get("gitlab"));
        waitFor(() -> Arrays.stream(branches.getItems()).anyMatch(g -> g.getText().equals("Pull Requests") && g.getItem(0).getText().equals("!1 Topic MR")));
        window.openRepository(repos.get("github"));
        waitFor(() -> Arrays.stream(branches.getItems()).anyMatch(g -> g.getText().equals("Pull Requests") && g.getItem(0).getText().startsWith("#1 Topic PR")));
        Shell log = WindowOpener.open(window.getUiContext(), Category.log);
        Table commits = find(Table.class, t -> t.getShell() == log && t.getColumnCount() > 4);
        // The commit row's message column carries the pull request tag in brackets before the
        // commit subject.
        waitFor(() -> Arrays.stream(commits.getItems()).anyMatch(i -> i.getText(1).contains("[#1 Topic PR") && i.getText(1).endsWith("topic work")));
        // the pull request's comments in the head's commit menu; Next Comment (Log menu) walks them in the message pane
        String head = git(repos.get("github"), "rev-parse", "topic").trim();
        // Selection and the Show event are repeated on each poll, because the Comments submenu
        // appears only once the comments have loaded.
        waitFor(() -> {
            LogWindow.of(log).selectCommit(head);
            commits.getMenu().notifyListeners(SWT.Show, new Event());
            return Arrays.stream(commits.getMenu().getItems()).anyMatch(i -> i.getText().equals("Comments"));
        });
        Menu comments = Arrays.stream(commits.getMenu().getItems()).filter(i -> i.getText().equals("Comments")).findFirst().orElseThrow().getMenu();
        // The comments appear in the order they were added, each prefixed with its author.
        assertEquals(List.of("Comment ann: First remark", "Comment ann: Second remark"), Arrays.stream(comments.getItems()).map(MenuItem::getText).toList());
        // Choosing the first comment shows it in the message pane, so Next Comment then moves to
        // the second and after it reports the end.
        comments.getItem(0).notifyListeners(SWT.Selection, new Event());
        Link pane = find(Link.class, l -> l.getShell() == log);
        // Next Comment is looked up in the first menu of the Log window's menu bar.
        MenuItem next = Arrays.stream(log.getMenuBar().getItem(0).getMenu().getItems()).filter(i -> i.getText().equals("&Next Comment")).findFirst().orElseThrow();
        next.notifyListeners(SWT.Selection, new Event());
        assertTrue(pane.getText().contains("\u25B6 ann: Second remark"), pane.getText());
        next.notifyListeners(SWT.Selection, new Event());
        assertTrue(pane.getText().startsWith("No more comments."), pane.getText());
        log.dispose();
        git(repos.get("gitlab"), "remote", "add", "hub", server.getUrl() + "ann/github.git"); // both providers' requests in the Branches view
        window.openRepository(repos.get("gitlab"));
        // With the second remote, the group holds one request from each provider.
        waitFor(() -> Arrays.stream(branches.getItems()).anyMatch(g -> g.getText().equals("Pull Requests") && g.getItemCount() == 2));
        server.addBranch("github", "ann/github", "same", git(repos.get("gitlab"), "rev-parse", "main")); // a pull request at the merge request's head (its source: main): the row shows both
        api.createPullRequest(new GithubRepository("ann", "github"), "main", "same", "Same PR", "", false);
        Shell both = WindowOpener.open(window.getUiContext(), Category.log);
        Table rows = find(Table.class, t -> t.getShell() == both && t.getColumnCount() > 4);
        // The row at that commit carries the GitHub tag and the GitLab tag together.
        waitFor(() -> Arrays.stream(rows.getItems()).anyMatch(i -> i.getText(1).contains("[#2 Same PR") && i.getText(1).contains("[!1 Topic MR] ")));
        both.dispose();

        // Preferences > Hosting lists the accounts; Remove takes one away
        var prefs = drive(menuItem("&Edit", "&Preferences..."), () -> {
            org.eclipse.swt.widgets.List list = find(org.eclipse.swt.widgets.List.class, l -> Arrays.asList(l.getItems()).contains("h27-gh (GitHub): " + server.getUrl() + "api/v3/"));
            return list == null ? null : () -> list.setSelection(list.indexOf("h27-gh (GitHub): " + server.getUrl() + "api/v3/"));
        }, press("Remove"), press("Cancel"));
        // The test expects the removal to stay in the store even though the dialog is then closed
        // with Cancel.
        waitFor(() -> prefs.isEmpty() && new ProviderState(window.getStore()).getAccounts("GitHub").stream().noneMatch(a -> ((HostingItem) a).getLabel().equals("h27-gh")));
        // The supplier returns null when no Hosting item starts with the label, so null means the
        // menu dropped the account.
        assertNull(menuItem("&Hosting", "h27-gh").get(), "the open window's Hosting menu follows Preferences");
    }

    @Test
    void bitbucketCloudAccountListsItsRepositoriesInTheOutputView() throws Exception {
        System.setProperty("bitbucket.url", server.getUrl().replaceFirst("/$", ""));
        server.addRepository("bitbucket", "ann/site", null);
        // After adding the account, choosing its entry in the Hosting menu lists its repositories
        // in the Output view.
        var left = drive(menuItem("&Hosting", "Add Hosting Provider"), fill("Add Hosting Provider", "Bitbucket Cloud", "h27-bb", server.getUrl(), "ann", server.createRefreshToken("ann")),
                         press("Add"), menuItem("&Hosting", "h27-bb"));
        // The outputs list is not typed here, so each element is cast to CommandOutput and
        // searched for the Hosting output's summary line.
        waitFor(() -> left.isEmpty() && ((List<?>) window.getOutput().commandOutputs.getOutputs()).stream().map(o -> (CommandOutput) o)
                .anyMatch(o -> o.getName().equals("Hosting") && o.getLines().stream().anyMatch(l -> l.getText().contains("h27-bb (Bitbucket Cloud): 1 repositories: ann/site"))));
    }

    @Test
    void jiraIssuesReachTheCommitMessageAfterTheMenuHides() throws Exception {
        server.addIssue("H27-1", "Crash on start", "Stack trace", "ann");
        Path repo = GitTestRepos.repository(tmp.resolve("jira"));
        git(repo, "config", "bugtraq.url", server.getUrl().replace("://", "://ann:pw@") + "browse/%BUGID%");
        git(repo, "config", "bugtraq.projects", "H27");
        window.openRepository(repo);
        List<Menu> shown = new ArrayList<>();
        Listener showing = e -> shown.add((Menu) e.widget);
        // A display filter records every menu that is shown, which is how the test gets hold of
        // the popup that open creates.
        display.addFilter(SWT.Show, showing);
        List<String> text = new ArrayList<>();
        try {
            // The chosen text goes to the callback, which collects it in text.
            CommitMenus.createCommitMenu(null, GitFlowContext.create(repo, new RepositoryPool(() -> null, RepositoryConfig.DEFAULT).open(repo)), window, List.of(),
                                         window.getUiContext()).open(text::add, window.getStore());
            waitFor(() -> !shown.isEmpty());
            Arrays.stream(shown.get(0).getItems()).filter(i -> i.getText().startsWith("JIRA")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
            shown.get(0).notifyListeners(SWT.Hide, new Event()); // the menu closes as the item is chosen
            // Only after the Hide event does the issue's key and summary reach the callback.
            waitFor(() -> !text.isEmpty());
            assertEquals("H27-1: Crash on start", text.get(0));
        } finally {
            display.removeFilter(SWT.Show, showing);
        }
    }

    @Test
    void acceptedCertificateIsKeptAndTrustAllSkipsTheCheck() throws Exception {
        Path keys = tmp.resolve("server.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                           "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", "secret")
                .inheritIO().start().waitFor();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(KeyStore.getInstance(keys.toFile(), "secret".toCharArray()), "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Every path answers with an empty JSON array of two bytes, enough for the provider's
        // request to succeed once TLS is accepted.
        https.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("[]".getBytes());
            exchange.close();
        });
        https.start();
        // Providers are registered before the lookup by key.
        HostingProviders.registerAll();
        // A bare account aimed at the HTTPS server, so no stored account is needed.
        HostingAccount account = new HostingAccount() {
            public String getUrl() { return "https://127.0.0.1:" + https.getAddress().getPort() + "/api/v3/"; }
            public String getUser() { return "ann"; }
            public String getToken() { return "t"; }
            public String getLabel() { return "h27-https"; }
            public String getProviderKey() { return "GitHub"; }
        };
        Callable<Object> read = () -> {
            ProviderRegistry.providerFor("GitHub").run(account, ImportParams.of(window.getUiContext()), window.getUiContext());
            return null;
        };
        try {
            // With trust-all set, the call must finish without a dialog. Without it, the first
            // call asks, the Accept press stores the certificate, and a third call must not ask
            // again.
            System.setProperty("https.trustAll", "true");
            assertNull(inBackground(read, null), "trust-all: no question");
            System.clearProperty("https.trustAll");
            assertNull(inBackground(read, "Accept"));
            assertNull(inBackground(read, null), "accepted before: no question");
            // The fingerprint of the server's own certificate is the key that CertificateStore
            // keeps.
            String sha = CustomTrustManager.getFingerprint((java.security.cert.X509Certificate) KeyStore.getInstance(keys.toFile(), "secret".toCharArray()).getCertificate("s"), "SHA");
            // Both the temporary settings directory and the default one are searched, and one of
            // them must hold the accepted entry.
            assertTrue(java.util.stream.Stream.of(tmp.resolve("settings"), Settings.getSettingsDirectory()).map(d -> d.resolve("certificates.properties")).filter(Files::exists)
                               .anyMatch(f -> new CertificateStore(new SettingsNode(new ViewSettings(f), "certificate")).isAccepted("127.0.0.1", sha)), "saved in the settings");
        } finally {
            https.stop(0);
        }
    }

    // runs the call on another thread, the UI thread pressing the button of the dialog it brings (none: a dialog fails the test)
    static Object inBackground(Callable<Object> call, String button) throws Exception {
        // The call runs on the common pool; a checked exception is wrapped so that result.get
        // rethrows it.
        CompletableFuture<Object> result = CompletableFuture.supplyAsync(() -> {
            try {
                return call.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The shells present before the call let the wait notice a new dialog.
        Set<Shell> before = new HashSet<>(List.of(display.getShells()));
        var left = button != null ? drive(press(button)) : new ArrayDeque<>();
        // With no button to press, a newly visible shell ends the wait early. The assertion then
        // fails, naming the missing button, instead of waiting for the call to finish.
        waitFor(() -> result.isDone() || button == null && Arrays.stream(display.getShells()).anyMatch(s -> !before.contains(s) && s.isVisible()));
        assertTrue(left.isEmpty() && result.isDone(), "asked: " + button);
        return result.get();
    }

    // does the steps in turn from a timer: each finds its widget (null: not there yet) and gives the action, which may open a modal dialog
    @SafeVarargs
    static Deque<Supplier<Runnable>> drive(Supplier<Runnable>... steps) {
        // The deque is handed back, so callers wait until it is empty to know that every step ran.
        Deque<Supplier<Runnable>> left = new ArrayDeque<>(List.of(steps));
        // The timer fires every 300 ms. It is re-armed before the action runs, because an action
        // that opens a modal dialog does not return until that dialog closes, and the next steps
        // must still run inside its event loop.
        display.timerExec(300, new Runnable() {
            public void run() {
                if (!left.isEmpty()) {
                    display.timerExec(300, this);
                    // A step stays at the head of the deque and is retried on each tick until its
                    // supplier finds the widget.
                    Runnable action = left.peek().get();
                    if (action != null) {
                        left.poll();
                        action.run();
                    }
                }
            }
        });
        return left;
    }

    static Supplier<Runnable> press(String label) {
        return () -> {
            // Labels are compared with the & mnemonic markers removed, and only enabled buttons in
            // visible shells count.
            Button b = find(Button.class, x -> x.getText().replace("&", "").equals(label) && x.isEnabled() && x.getShell().isVisible());
            return b == null ? null : () -> {
                // The selection is set before the event, so radio and check buttons also read as
                // chosen.
                b.setSelection(true);
                b.notifyListeners(SWT.Selection, new Event());
            };
        };
    }

    // the main window's menu item (the menu filled as when shown)
    static Supplier<Runnable> menuItem(String menu, String item) {
        return () -> {
            // A missing menu-bar title throws, but a missing item only returns null so the step is
            // retried.
            Menu m = Arrays.stream(window.getUiContext().getShell().getMenuBar().getItems()).filter(i -> i.getText().equals(menu)).findFirst().orElseThrow().getMenu();
            // The Show event makes menus that build their items on show fill themselves first.
            m.notifyListeners(SWT.Show, new Event());
            MenuItem found = Arrays.stream(m.getItems()).filter(i -> i.getText().replace("&", "").startsWith(item.replace("&", ""))).findFirst().orElse(null);
            return found == null ? null : () -> found.notifyListeners(SWT.Selection, new Event());
        };
    }

    // the texts of the dialog of that title in order, after choosing the provider (null: no choice)
    static Supplier<Runnable> fill(String title, String provider, String... texts) {
        return () -> {
            // The dialog's text fields are taken in control-tree order and filled in the order of
            // texts.
            Shell dialog = find(Shell.class, s -> s.getText().equals(title) && s.isVisible());
            List<Text> fields = new ArrayList<>();
            if (dialog != null) {
                collect(dialog, Text.class, fields);
            }
            Combo combo = provider == null ? null : find(Combo.class, c -> c.getShell() == dialog && c.indexOf(provider) >= 0);
            // The step waits until the dialog has enough fields and, when a provider is named, a
            // combo that offers it.
            return fields.size() < texts.length || provider != null && combo == null ? null : () -> {
                if (combo != null) {
                    combo.select(combo.indexOf(provider));
                }
                for (int i = 0; i < texts.length; i++) {
                    fields.get(i).setText(texts[i]);
                }
            };
        };
    }

    /**
     * Shells are walked from the end of getShells' array back to the start, and the first widget
     * in that order that passes the test is returned, or null.
     */
    static <T extends Widget> T find(Class<T> type, Predicate<T> test) {
        List<T> all = new ArrayList<>();
        Shell[] shells = display.getShells();
        for (int i = shells.length - 1; i >= 0; i--) {
            collect(shells[i], type, all);
        }
        return all.stream().filter(test).findFirst().orElse(null);
    }

    /**
     * Depth-first, with parents before children. A disposed control is skipped together with all
     * its children.
     */
    static <T> void collect(Control control, Class<T> type, List<T> found) {
        if (control.isDisposed()) {
            return;
        }
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                collect(child, type, found);
            }
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // A dialog has a parent shell; disposing all such shells ends any modal loop the test is
        // stuck in.
        Runnable rescue = () -> Arrays.stream(display.getShells()).filter(s -> s.getParent() != null).forEach(Shell::dispose); // a dialog left open fails, not hangs
        // The 30-second rescue fires after the 25-second deadline. It only matters when this loop
        // cannot run, because a nested modal loop holds the thread.
        display.timerExec(30000, rescue);
        try {
            // Each pass dispatches one event, sleeping 10 ms only when nothing was pending. The
            // assertion fails with the titles of the visible windows once the deadline passes.
            for (long end = System.currentTimeMillis() + 25000; !condition.call(); Thread.sleep(display.readAndDispatch() ? 0 : 10)) {
                assertTrue(System.currentTimeMillis() < end, "timed out; windows: " + Arrays.stream(display.getShells()).filter(Shell::isVisible).map(Shell::getText).toList());
            }
        } finally {
            // A negative delay cancels the pending rescue.
            display.timerExec(-1, rescue);
        }
    }
}
