package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// pull requests through the window's actions, the stored accounts and the JIRA item of the commit message menu, against the stand-in
class HostingActionsTest {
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
        Arrays.stream(Display.getDefault().getShells()).forEach(Shell::dispose);
    }

    @Test
    void storedAccountSurvivesARestartAndServesTheRepositoryOfItsServer() throws Exception {
        Path repo = GitTestRepos.repository(tmp.resolve("tool"));
        git(repo, "remote", "add", "origin", server.getUrl() + "ann/tool.git");
        new ProviderState(new ViewSettings(tmp.resolve("settings"))).add(account(server.createToken("ann")));
        ViewSettings settings = new ViewSettings(tmp.resolve("settings")); // after a restart
        ConnectionSettings connections = new ConnectionSettings(null, null, new HttpConfig(null), new RequestLogger(), new CertificateStore(), new ProviderState(settings));
        RepoConfig config = new RepositoryPool(() -> null, RepositoryConfig.DEFAULT).open(repo);
        GitHubConfiguration found = ApiClientFactory.getConfiguration(new ApiSession(new RepoKey(repo), RepoRefs.load(config)), connections);
        assertEquals(List.of(new GithubRepository("ann", "tool")), GitHubConfiguration.getRepositories(found));
        assertEquals("ann", ((org.json.simple.JSONObject) new GitHubApiClient(found.getCredentials(), found.getToken(), OtpProvider2.NONE, new HttpConfig(null),
                new RequestLogger(), new CertificateStore(), new UiContext(null)).get("user", org.json.simple.JSONObject.class)).get("login"));
        assertTrue(connections.getGitLabAccounts().isEmpty());
    }

    private static HostingAccount account(String token) {
        return new HostingAccount() {
            public String getUrl() { return server.getUrl() + "api/v3/"; }
            public String getUser() { return "ann"; }
            public String getToken() { return token; }
            public String getLabel() { return "Work"; }
            public String getProviderKey() { return "GitHub"; }
        };
    }

    @Test
    void jiraItemOfTheCommitMessageMenuFillsTheIssueIntoTheTemplate() throws Exception {
        server.addIssue("APP-1", "Crash on start", "Stack trace", "ann");
        Path repo = GitTestRepos.repository(tmp.resolve("app"));
        git(repo, "config", "bugtraq.url", server.getUrl().replace("://", "://ann:pw@") + "browse/%BUGID%");
        git(repo, "config", "bugtraq.projects", "APP");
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
        IssueMenuItem jira = (IssueMenuItem) menu.createMenuItems(menu, new ArrayList(), null).stream().filter(i -> i instanceof IssueMenuItem).findFirst().orElseThrow();
        List<Object> text = new ArrayList<>();
        jira.select(text::add);
        BranchJobsTest driver = new BranchJobsTest();
        driver.display = Display.getDefault();
        driver.waitFor(() -> !text.isEmpty());
        assertEquals("Fix APP-1: Crash on start", text.get(0));
        shell.dispose();
    }
}
