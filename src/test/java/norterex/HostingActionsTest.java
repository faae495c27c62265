/*
 * Tests hosting integration against a HostingStandIn server that is started once for the class
 * with the user ann. One test stores an account, reopens the settings and checks that the
 * repository's origin resolves to a GitHub configuration whose token logs in as ann. Another sets
 * up bugtraq configuration and a commit template, then has the IssueMenuItem fill in the template.
 * The third starts the application by reflection, creates a pull request and a merge request
 * through their dialogs, then merges a pull request with MergePullRequestFactory while display
 * timers press the dialogs' buttons.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// the window's hosting actions, stored accounts, the JIRA item of the commit message menu; against the stand-in
class HostingActionsTest {
    /**
     * Shared by all tests and helpers; it is started in start and stopped in stop.
     */
    static HostingStandIn server;
    @TempDir
    Path tmp;

    @BeforeAll
    static void start() throws Exception {
        server = new HostingStandIn(0);
        server.start();
        server.addUser("ann", "pw");
    }

    @AfterAll
    static void stop() {
        server.stop();
        // Disposing every shell left on the default display keeps a test's windows and dialogs
        // from outliving the class.
        Arrays.stream(Display.getDefault().getShells()).forEach(Shell::dispose);
    }

    @Test
    void storedAccountSurvivesARestartAndServesTheRepositoryOfItsServer() throws Exception {
        Path repo = GitTestRepos.repository(tmp.resolve("tool"));
        git(repo, "remote", "add", "origin", server.getUrl() + "ann/tool.git");
        // The account is written through one ViewSettings and read back through a new one on the
        // same folder, so the check covers the stored state rather than objects still in memory.
        new ProviderState(new ViewSettings(tmp.resolve("settings"))).add(account(server.createToken("ann"), "GitHub", "api/v3/"));
        ViewSettings settings = new ViewSettings(tmp.resolve("settings")); // after a restart
        ConnectionSettings hosts = new ConnectionSettings(null, null, new HttpConfig(null), new RequestLogger(), new CertificateStore(), new ProviderState(settings));
        RepoConfig config = new RepositoryPool(() -> null, RepositoryConfig.DEFAULT).open(repo);
        GitHubConfiguration found = ApiClientFactory.getConfiguration(new ApiSession(new RepoKey(repo), RepoRefs.load(config)), hosts);
        // The origin URL ending in ann/tool.git must resolve to owner ann and repository tool.
        assertEquals(List.of(new GithubRepository("ann", "tool")), GitHubConfiguration.getRepositories(found));
        // An authenticated request for the user with the found credentials and token shows that
        // the stored token reaches the server and identifies ann.
        assertEquals("ann", ((org.json.simple.JSONObject) new GitHubApiClient(found.getCredentials(), found.getToken(), OtpProvider2.NONE, new HttpConfig(null),
                new RequestLogger(), new CertificateStore(), new UiContext(null)).get("user", org.json.simple.JSONObject.class)).get("login"));
        // The GitHub account must not show up among the GitLab accounts.
        assertTrue(hosts.getGitLabAccounts().isEmpty());
    }

    private static HostingAccount account(String token, String provider, String api) {
        return new HostingAccount() {
            // The API root is the server URL plus the path the test passes: api/v3/ for the GitHub
            // account and api/v4/ for the GitLab one.
            public String getUrl() { return server.getUrl() + api; }
            public String getUser() { return "ann"; }
            public String getToken() { return token; }
            public String getLabel() { return "Work"; }
            public String getProviderKey() { return provider; }
        };
    }

    @Test
    void jiraItemOfTheCommitMessageMenuFillsTheIssueIntoTheTemplate() throws Exception {
        server.addIssue("APP-1", "Crash on start", "Stack trace", "ann");
        Path repo = GitTestRepos.repository(tmp.resolve("app"));
        // The bugtraq URL carries ann's credentials so the issue lookup can log in; %BUGID% marks
        // where the issue key goes.
        git(repo, "config", "bugtraq.url", server.getUrl().replace("://", "://ann:pw@") + "browse/%BUGID%");
        git(repo, "config", "bugtraq.projects", "APP");
        // The template's %BUGID% and %BUGSUMMARY% must become APP-1 and the issue's summary, as
        // the final assertion checks.
        Files.writeString(repo.resolve(".git/template"), "Fix %BUGID%: %BUGSUMMARY%");
        git(repo, "config", "commit.template", ".git/template");
        GitFlowContext session = GitFlowContext.create(repo, new RepositoryPool(() -> null, RepositoryConfig.DEFAULT).open(repo));
        Shell shell = new Shell(Display.getDefault());
        CommitContext context = new CommitContext() {
            public ViewSettings getRefStore() { return new ViewSettings(tmp.resolve("s")); }
            public MenuParent getLogSource() { return () -> shell; }
            public IssueTracker getIssueTracker() { return BugtraqConfig.of(session); }
            public RepositorySettings getRepositorySettings() { return () -> null; }
            public ConfirmationHandler getBranchLookup() { return new ConfirmationHandler(); }
        };
        MenuItemBase menu = CommitMenus.createCommitMenu(null, session, context, List.of(), new UiContext(shell));
        // The first IssueMenuItem among the menu's created items is taken; orElseThrow fails the
        // test when the menu has none.
        IssueMenuItem jira = (IssueMenuItem) menu.createMenuItems(menu, new ArrayList(), null).stream().filter(i -> i instanceof IssueMenuItem).findFirst().orElseThrow();
        List<Object> text = new ArrayList<>();
        // The item delivers its text through the callback asynchronously, so the test then waits
        // while the display dispatches events.
        jira.select(text::add);
        // BranchJobsTest is used only for its waitFor, which needs its display field set.
        BranchJobsTest driver = new BranchJobsTest();
        driver.display = Display.getDefault();
        driver.waitFor(() -> !text.isEmpty());
        assertEquals("Fix APP-1: Crash on start", text.get(0));
        shell.dispose();
    }

    @Test
    void pullAndMergeRequestCreatedInTheirDialogsThenThePullRequestMergedByTheWizard() throws Exception {
        // The private start method launches the application and returns the display its main
        // window runs on.
        var start = Class.forName("com.miratra.norterex.AppController").getDeclaredMethod("start", String[].class);
        start.setAccessible(true);
        var display = (Display) start.invoke(null, (Object) new String[0]);
        var window = MainWindow.of(display.getShells()[0]);
        // The static field started holds the AppContext that ConnectionSettings takes.
        var app = start.getDeclaringClass().getDeclaredField("started");
        app.setAccessible(true);
        var accounts = new ProviderState(new ViewSettings(tmp.resolve("s")));
        accounts.add(account(server.createToken("ann"), "GitHub", "api/v3/"));
        // ann gets one GitHub and one GitLab account, so both the pull request and the merge
        // request find an account.
        accounts.add(account(server.createToken("ann"), "GitLab", "api/v4/"));
        var hosts = new ConnectionSettings((AppContext) app.get(null), null, new HttpConfig(null), new RequestLogger(), new CertificateStore(), accounts);
        var driver = new BranchJobsTest();
        driver.display = display;
        for (String kind : List.of("github", "gitlab")) {
            Path repo = GitTestRepos.repository(tmp.resolve(kind));
            git(repo, "remote", "add", "origin", server.getUrl() + kind + "/tool.git");
            // origin/main is pointed at HEAD without a fetch, so topic can track it and, after the
            // empty commit, be one commit ahead of it.
            git(repo, "update-ref", "refs/remotes/origin/main", "HEAD");
            git(repo, "checkout", "-q", "-b", "topic", "-t", "origin/main");
            git(repo, "commit", "-q", "--allow-empty", "-m", "topic");
            String path = kind + "/tool", what = kind.equals("github") ? "pulls" : "merge_requests";
            server.addRepository(kind, path, null);
            // The server learns both branches with their local commit ids, so the request's head
            // and base exist on its side.
            for (String b : List.of("main", "topic")) server.addBranch(kind, path, b, git(repo, "rev-parse", b).trim());
            window.openRepository(repo);
            // The timer is armed before the action opens its dialog, and left empties once Create
            // has been pressed.
            var left = answer(display, "Create");
            (kind.equals("github") ? new CreatePullRequestAction(window, hosts) : new CreateMergeRequestFactory(window, hosts)).create(window.getContext()).run();
            // Both conditions are needed, because a pressed Create button alone does not mean the
            // request has reached the server.
            driver.waitFor(() -> left.isEmpty() && !server.getItems(kind, path, what).isEmpty());
            // No title is typed, so the expected title topic is the one the dialog proposed.
            assertEquals("topic", server.getItems(kind, path, what).get(0).get("title"));
        }
        // The merge request targets main, the branch that topic tracks.
        assertEquals("main", server.getItems("gitlab", "gitlab/tool", "merge_requests").get(0).get("target_branch"));
        // the branch's open pull request comes after another fork's from a branch of the same name: the wizard merges the branch's own
        server.addRepository("github", "bob/tool", "github/tool");
        // bob's fork gets a branch of the same name, topic, at main's commit.
        server.addBranch("github", "bob/tool", "topic", git(tmp.resolve("github"), "rev-parse", "main").trim());
        // Closing the loop's pull request 1 leaves bob's pull request (index 1) and the one from
        // topic (index 2) open, with bob's listed first, so findOpen must skip it by its head
        // repository.
        gitHub("PATCH", "pulls/1", "{\"state\":\"closed\"}");
        gitHub("POST", "pulls", "{\"title\":\"bob's\",\"head\":\"bob:topic\",\"base\":\"main\"}");
        gitHub("POST", "pulls", "{\"title\":\"topic\",\"head\":\"topic\",\"base\":\"main\"}");
        window.openRepository(tmp.resolve("github"));
        // The array lets the timer's Runnable report back; it stays null until the wizard's shell
        // has been seen.
        Boolean[] okBeforeChoice = {null}; // OK waits for one of the options
        // The timer polls every 100 ms until the wizard's shell appears, records whether OK was
        // already enabled, then chooses the server merge and presses OK.
        display.timerExec(300, new Runnable() {
            public void run() {
                Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.getText().startsWith("Merge a Pull Request")).findFirst().orElse(null);
                if (dialog == null) {
                    display.timerExec(100, this);
                    return;
                }
                okBeforeChoice[0] = LogJobsTest.all(dialog).stream().anyMatch(c -> c instanceof Button b && b.getText().replace("&", "").equals("OK") && b.isEnabled());
                press(dialog, new ArrayDeque<>(List.of("Merge on GitHub Server", "OK")));
            }
        });
        new MergePullRequestFactory(window, hosts).create(window.getContext()).run();
        // Index 2 is the pull request from topic and must end up merged; bob's at index 1 must
        // stay unmerged.
        driver.waitFor(() -> Boolean.TRUE.equals(server.getItems("github", "github/tool", "pulls").get(2).get("merged")));
        assertNull(server.getItems("github", "github/tool", "pulls").get(1).get("merged"));
        assertEquals(false, okBeforeChoice[0]);
    }

    // a request to the stand-in's GitHub API on github/tool
    static void gitHub(String method, String path, String body) throws Exception {
        var request = (java.net.HttpURLConnection) new java.net.URL(server.getUrl() + "api/v3/repos/github/tool/" + path).openConnection();
        // HttpURLConnection does not accept PATCH, so every call goes out as POST with the real
        // method in X-HTTP-Method-Override, and the status check below requires the server to
        // accept it.
        request.setRequestMethod("POST");
        request.setRequestProperty("X-HTTP-Method-Override", method);
        // The requests are authenticated with a fresh token for bob.
        request.setRequestProperty("Authorization", "token " + server.createToken("bob"));
        request.setDoOutput(true);
        request.getOutputStream().write(body.getBytes());
        // Asking for the response code sends the request; any status of 300 or above fails the
        // test.
        assertTrue(request.getResponseCode() < 300);
    }

    // presses the buttons labelled so (exactly) in turn
    static Deque<String> answer(Display display, String... labels) {
        var left = new ArrayDeque<>(List.of(labels));
        // open is taken before the caller's action runs, so it holds the windows that exist now,
        // not the dialog that is about to open.
        final Shell[] open = display.getShells();
        display.timerExec(300, new Runnable() {
            public void run() {
                Arrays.stream(display.getShells()).forEach(s -> press(s, left));
                // A negative delay cancels the timer in SWT, so polling stops once every label has
                // been pressed or every remembered window is gone.
                display.timerExec(left.isEmpty() || Arrays.stream(open).allMatch(Shell::isDisposed) ? -1 : 300, this); // they end with the windows open now
            }
        });
        return left;
    }

    static void press(Control c, Deque<String> left) {
        if (c.isDisposed() || left.isEmpty()) {
            return;
        }
        // Mnemonic ampersands are removed before comparing; only an enabled button whose label
        // equals the head of the queue is pressed, so the labels are pressed in order.
        if (c instanceof Button b && b.getText().replace("&", "").equals(left.peek()) && b.isEnabled()) {
            left.pop();
            // Setting the selection first makes radio and check buttons report themselves as
            // chosen to their listeners, and the Selection event then runs those listeners as a
            // click would.
            b.setSelection(true);
            b.notifyListeners(SWT.Selection, new Event());
        } else if (c instanceof Composite p) {
            // Children are searched depth-first, so a later control can match the next label in
            // the same pass.
            for (Control d : p.getChildren()) press(d, left);
        }
    }
}
