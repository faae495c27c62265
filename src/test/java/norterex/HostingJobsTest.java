/*
 * Exercises the program's REST clients for GitHub, GitLab, Bitbucket Cloud, Bitbucket Server and
 * JIRA, its avatar cache and its hosting menu against a local hosting server that runs for the
 * whole class. Each test builds the client classes directly, registers the repositories, branches,
 * issues or tokens it needs, calls the client and reads the server's recorded items back. Page
 * sizes are forced small through system properties so listings span several pages; stop clears
 * three of them and the GitLab test clears its own. Asynchronous results are awaited with spin,
 * which pumps the default display on the test thread.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// the hosting jobs through the program's REST classes against the hosting stand-in
class HostingJobsTest {
    private static HostingStandIn server;
    /**
     * Shared by every client below: a UI context without a shell, plain HTTP settings, a request
     * logger and a certificate store.
     */
    private static final UiContext UI = new UiContext(null);
    private static final HttpConfig H = new HttpConfig(null);
    private static final RequestLogger L = new RequestLogger();
    private static final CertificateStore C = new CertificateStore();
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        server = new HostingStandIn(0);
        server.start();
        server.addUser("ann", "pw");
        Display.getDefault(); // the test's thread is the UI thread
    }

    @AfterAll
    static void stop() {
        server.stop();
        // Clears the properties that tests set and do not clear themselves.
        System.clearProperty("github.perPageLimit");
        System.clearProperty("stash.perPageLimit");
        System.clearProperty("bitbucket.url");
    }

    private static void spin(java.util.function.BooleanSupplier done) {
        // Gives up after 10 seconds without failing; the caller's assertion reports the missing
        // result.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!Display.getDefault().readAndDispatch()) {
                // With no event pending, a 50 ms no-op timer wakes sleep, so done is checked again
                // even when nothing else posts an event.
                Display.getDefault().timerExec(50, () -> { });
                Display.getDefault().sleep();
            }
        }
    }

    private static Credentials gitHub() {
        // A client id and secret, the server root as the web URL and api/v3/ under it as the API
        // URL.
        return new Credentials(UrlBuilder.of(server.getUrl()), UrlBuilder.of(server.getUrl() + "api/v3/"), "id", "secret", null, false, null, null, null);
    }

    @Test
    void gitHubOAuthAndTokenWithTwoFactorCodeThenPullRequestsListedAcrossPagesMergedAndClosed() throws Exception {
        // The second-factor callback returns null; a wrong password must fail with the server's
        // Bad credentials message.
        GitHubAuthenticator wrong = new GitHubAuthenticator(gitHub(), user -> null, H, L, C, UI);
        assertTrue(assertThrows(Exception.class, () -> wrong.createToken("ann", "bad")).getMessage().contains("Bad credentials"));
        // From here the server demands a second-factor code for the user, so creating a token
        // calls the callback once, with the user name.
        server.requireOtp("ann", "424242");
        List<String> asked = new ArrayList<>();
        String token = new GitHubAuthenticator(gitHub(), user -> {
            asked.add(user);
            return "424242";
        }, H, L, C, UI).createToken("ann", "pw");
        assertEquals(List.of("ann"), asked);
        String authorize = GitHubAuthenticator.authorizeUrl(gitHub()); // the browser's step: the stand-in answers "code=..."
        assertTrue(authorize.endsWith("login/oauth/authorize?client_id=id&scope=repo,user,workflow"), authorize);
        // Fetching the authorize URL plays the browser's part; substring(5) drops the
        // five-character code= prefix from the body.
        String code = new String(new URL(authorize).openStream().readAllBytes()).substring(5);
        String oauth = GitHubAuthenticator.exchangeCodeForToken(code, gitHub(), C, H, L, UI);
        assertEquals("ann", ((JSONObject) new GitHubApiClient(gitHub(), oauth, OtpProvider2.NONE, H, L, C, UI).get("user", JSONObject.class)).get("login"));
        // The same code cannot be exchanged a second time.
        assertTrue(assertThrows(Exception.class, () -> GitHubAuthenticator.exchangeCodeForToken(code, gitHub(), C, H, L, UI)).getMessage().contains("bad_verification_code"));

        Path repo = GitTestRepos.repository(dir.resolve("tool"));
        String sha = GitTestRepos.git(repo, "rev-parse", "HEAD").trim();
        server.addRepository("github", "ann/tool", null);
        server.addBranch("github", "ann/tool", "main", sha);
        server.addBranch("github", "ann/tool", "topic", sha);
        GithubRepository tool = new GithubRepository("ann", "tool");
        GitHubApi api = new GitHubApi(new GitHubApiClient(gitHub(), token, OtpProvider2.NONE, H, L, C, UI), tool);
        for (String title : List.of("One", "Two", "Three")) {
            // Three pull requests from topic into main, both branches at the same commit.
            api.createPullRequest(tool, "main", "topic", title, "body of " + title, false);
        }
        // With two per page, the three pull requests need two pages, within the limit of 10 asked
        // for below.
        System.setProperty("github.perPageLimit", "2");
        PagedResult result = api.listPullRequests(10, null); // two pages of two
        assertEquals(3, result.getItems().size());
        assertTrue(result.isComplete());
        PullRequest two = (PullRequest) result.getItems().get(1), three = (PullRequest) result.getItems().get(2);
        assertEquals("Two", two.getTitle());
        assertEquals(sha, two.getHead().getSha());

        api.mergePullRequest(two, "Merged two");
        api.closePullRequest(three, "Thanks. This pull request has been integrated manually.");
        List<JSONObject> pulls = server.getItems("github", "ann/tool", "pulls");
        // Listed in creation order: One stays open, Two is closed as merged, and Three is closed
        // without a merged flag.
        assertEquals(List.of("open", "closed", "closed"), pulls.stream().map(pr -> pr.get("state")).toList());
        assertEquals(Boolean.TRUE, pulls.get(1).get("merged"));
        assertNull(pulls.get(2).get("merged"));
        assertThrows(Exception.class, () -> api.mergePullRequest(two, null), "a merged pull request cannot be merged again");
    }

    @Test
    void gitLabMergeRequestIsCreatedAndMergedOnlyAtTheSourceCommit() throws Exception {
        Path repo = GitTestRepos.repository(dir.resolve("app"));
        String sha = GitTestRepos.git(repo, "rev-parse", "HEAD").trim();
        server.addRepository("gitlab", "team/app", null);
        server.addBranch("gitlab", "team/app", "feature", sha);
        GitLabApi api = new GitLabApi(new GitLabConfig(UrlBuilder.of(server.getUrl() + "api/v4/"), null, false, null, null, null), server.createToken("ann"), H, L, C, UI);
        Repository app = new Repository("team/app");
        MergeClient client = new MergeClient(api, app);
        // Opens a merge request from feature into main; the returned context is used to accept it
        // later.
        GitLabContext request = client.merge(app, "main", "feature", "Add feature", "Adds it", null);
        assertEquals("opened", server.getItems("gitlab", "team/app", "merge_requests").get(0).get("state"));
        client.merge(app, "main", "feature", "Add more", "", null);
        // Cleared in finally because stop does not clear it; with one per page, the two requests
        // take two pages.
        System.setProperty("gitlab.perPageLimit", "1");
        try {
            assertEquals(2, MergeRequestQueries.loadMergeRequests(client, null).getItems().size(), "two pages of one");
        } finally {
            System.clearProperty("gitlab.perPageLimit");
        }
        // A commit id other than feature's head is refused, as the assertion message says.
        assertThrows(Exception.class, () -> client.acceptMergeRequest(request, new CommitId("0".repeat(40)), null), "the source moved on");
        client.acceptMergeRequest(request, new CommitId(sha), "Merge feature");
        JSONObject merged = server.getItems("gitlab", "team/app", "merge_requests").get(0);
        assertEquals("merged", merged.get("state"));
        assertEquals("Merge feature", merged.get("merge_commit_message"));
    }

    @Test
    void bitbucketCloudRefreshesTheTokenAndListsTheMembersRepositories() {
        // Points the Cloud client at the server, with the trailing slash removed.
        System.setProperty("bitbucket.url", server.getUrl().replaceFirst("/$", ""));
        server.addRepository("bitbucket", "ann/site", null);
        server.addRepository("bitbucket", "bob/other", null);
        BitbucketAccount account = new BitbucketAccount(server.createRefreshToken("ann"), true, true);
        BitbucketClient client = new BitbucketClient(BitbucketHost.create("ann", null), account, H, L, C, UI);
        GitHubRepositoryLoader loader = new GitHubRepositoryLoader(client);
        // Reading the user name requires exchanging the refresh token first.
        assertEquals("ann", loader.getUsername());
        // Only the user's own repository is listed, not the one under the other owner.
        assertEquals(List.of("ann/site"), loader.listRepositories(account).stream().map(r -> ((BitbucketRepository) r).getDisplayName()).toList());
        BitbucketAccount revoked = new BitbucketAccount("unknown", true, true);
        // An unknown refresh token cannot be exchanged, so reading the user name fails.
        assertThrows(Exception.class, () -> new GitHubRepositoryLoader(new BitbucketClient(BitbucketHost.create("ann", null), revoked, H, L, C, UI)).getUsername());
    }

    @Test
    void bitbucketServerListingFollowsNextPageStart() throws Exception {
        for (String name : List.of("a", "b", "c", "d", "e")) {
            server.addRepository("stash", "PRJ/" + name, null);
        }
        // Five repositories two per page give pages of 2, 2 and 1, so pageDone runs three times.
        System.setProperty("stash.perPageLimit", "2");
        BitbucketServerClient client = new BitbucketServerClient(new BitbucketServerConfig(new URI(server.getUrl()), null, null, null), "ann", "pw", H, L, C, UI);
        List<Object> slugs = new ArrayList<>();
        int[] pages = {0};
        client.forEachPage("rest/api/1.0/projects/PRJ/repos", new PageVisitor() {
            @Override
            public void visit(JSONObject item) {
                slugs.add(item.get("slug"));
            }

            @Override
            public void pageDone() {
                pages[0]++;
            }
        });
        assertEquals(List.of("a", "b", "c", "d", "e"), slugs);
        assertEquals(3, pages[0]);
        BitbucketServerClient wrong = new BitbucketServerClient(new BitbucketServerConfig(new URI(server.getUrl()), null, null, null), "ann", "nope", H, L, C, UI);
        // A wrong password makes the request fail with an HTTP 401 in the message.
        Exception e = assertThrows(Exception.class, () -> wrong.get("rest/api/1.0/repos", JSONObject.class));
        assertTrue(e.getMessage().contains("401"), e.getMessage());
    }

    @Test
    void jiraListsTheUsersUnresolvedIssuesForTheCommitMessage() {
        server.addIssue("APP-1", "Crash on start", "Stack trace", "ann");
        server.addIssue("APP-2", "Someone else's", "", "bob");
        List<List<IssueInfo>> read = new ArrayList<>();
        // The credentials travel in the URL; the issues reach the consumer later, so spin waits
        // for them.
        IssueService.create(server.getUrl().replace("://", "://ann:pw@"), "APP", () -> "JIRA", UI).fetch(read::add);
        spin(() -> !read.isEmpty());
        // Only the unresolved issue assigned to the user is listed, formatted as key, colon and
        // summary.
        assertEquals("APP-1: Crash on start", IssueService.formatIssues(read.get(0)));
    }

    @Test
    void avatarIsFetchedOnceThenReadFromTheCache() throws Exception {
        Path cache = Files.createDirectories(dir.resolve("avatars"));
        System.setProperty("avatar.cache", cache.toString());
        // The {0} slot of the template receives the email hash that the count check below uses.
        System.setProperty("avatar.serverUrl", server.getUrl() + "avatar/{0}.jpg?s={1}");
        Shell shell = new Shell(Display.getDefault());
        // Two rounds with a new AvatarCache each, so the second round can only find the image on
        // disk.
        for (int round = 0; round < 2; round++) {
            List<Object> icons = new ArrayList<>();
            new AvatarCache(H, new HttpContext(), shell.getDisplay(), AppDirectories.INSTANCE).request(shell, 16, icons::add).setEmail("Ann@Example.org");
            // Each request delivers a placeholder first and then the avatar, so two icons per
            // round.
            spin(() -> icons.size() >= 2);
            assertEquals(2, icons.size(), "placeholder, then the avatar");
        }
        shell.dispose();
        StringBuilder hex = new StringBuilder();
        // The expected hash is MD5 of the lower-cased email in hex, which is also the prefix of
        // the cached file's name.
        for (byte b : MessageDigest.getInstance("MD5").digest("ann@example.org".getBytes("windows-1252"))) {
            hex.append(String.format("%02x", b));
        }
        String md5 = hex.toString();
        // One server request over both rounds shows the second round read the cache.
        assertEquals(1, server.getAvatarRequests(md5), "the second time from the cache");
        try (var files = Files.list(cache)) {
            assertEquals(1, files.filter(f -> f.getFileName().toString().startsWith(md5)).count());
        }
    }

    @Test
    void hostingMenuRunsTheAccountsOperationAndTellsItsRepositories() {
        server.addRepository("gitlab", "ann/menu", null);
        String token = server.createToken("ann");
        // Registers the providers so the account's GitLab key can be resolved.
        HostingProviders.registerAll();
        ProviderState state = new ProviderState();
        state.add(new HostingAccount() {
            public String getUrl() { return server.getUrl() + "api/v4/"; }
            public String getUser() { return "ann"; }
            public String getToken() { return token; }
            public String getLabel() { return "Work"; }
            public String getProviderKey() { return "GitLab"; }
        });
        StringWriter log = new StringWriter();
        Shell shell = new Shell(Display.getDefault());
        Menu menu = new Menu(shell, SWT.DROP_DOWN);
        // The error handler fails the test, so any error reported by the account's operation shows
        // up at once.
        ProviderFactory.createController(new ProviderRegistry(state), new TaskRunner(), new ProgressLog(log), error -> fail(error), UI).fillOnShow(menu);
        // fillOnShow builds the items when the menu is shown, so a Show event is sent by hand.
        menu.notifyListeners(SWT.Show, new Event());
        assertTrue(menu.getItem(menu.getItemCount() - 1).getText().startsWith("Add Hosting Provider"));
        // The first item runs the account's operation, which writes its result to the log.
        menu.getItem(0).notifyListeners(SWT.Selection, new Event());
        spin(() -> log.toString().contains("repositories"));
        shell.dispose();
        // The line names the account's label and provider, the repository count and the repository
        // path.
        assertTrue(log.toString().contains("Work (GitLab): 1 repositories: ann/menu"), log.toString());
    }
}
