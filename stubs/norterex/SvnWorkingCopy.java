// Stands in for the svngitkit working copy (GsWorkingCopy): a git-svn clone and the factories of the SVN operations on it.
package norterex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.dav.http.DefaultHTTPConnectionFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCUtil;
import org.tmatesoft.svn.util.SVNDebugLog;

public final class SvnWorkingCopy {
    static {
        DAVRepositoryFactory.setup();
        SVNRepositoryFactoryImpl.setup();
        FSRepositoryFactory.setup();
        if (LaunchSupport.DEBUG_LOGGING) {
            // SVNKit's traffic (copies and deletes of branches and tags) to <settings>/logs/svn.log, credentials masked
            try {
                File log = Settings.getSettingsDirectory().resolve("logs/svn.log").toFile();
                log.getParentFile().mkdirs();
                SVNDebugLog.setDefaultLog(new TimestampedLog(new PrintStream(new FileOutputStream(log, true), true, "UTF-8"), System.currentTimeMillis()));
            } catch (IOException e) {
                LoggerFactory.getLogger("norterex.svn").error(e.getMessage(), e);
            }
        }
    }

    private final File workTree;
    @Nullable
    private final SvnAuthProvider authProvider;
    private final SvnGitBridge bridge;
    private boolean httpSpooling;
    @Nullable
    private Repository2 repository;

    private SvnWorkingCopy(@NotNull File workTree, @Nullable SvnAuthProvider authProvider, @NotNull SvnGitBridge bridge) {
        this.workTree = workTree;
        this.authProvider = authProvider;
        this.bridge = bridge;
    }

    @NotNull
    public static SvnWorkingCopy open(@NotNull File workTree, @Nullable SvnAuthProvider authProvider, @NotNull SvnGitBridge bridge) {
        return new SvnWorkingCopy(workTree, authProvider, bridge);
    }

    /** Whether HTTP requests to the SVN server are spooled to a temporary file before they are parsed. */
    public void setHttpSpooling(boolean httpSpooling) {
        this.httpSpooling = httpSpooling;
    }

    @NotNull
    public Repository2 getRepository() throws VcsException {
        if (repository == null) {
            PlatformSupport platform = bridge.getPlatformSupport();
            if (platform == null) {
                throw new VcsException("No platform support set for the SVN working copy " + workTree);
            }
            try {
                repository = Repository2.open(workTree, authProvider, platform);
            } catch (GitException2 e) {
                throw new VcsException(e.getMessage(), e);
            }
        }
        return repository;
    }

    @NotNull
    SvnGitBridge getBridge() {
        return bridge;
    }

    /** The location of the default svn-remote (svn-remote.svn.url and rewriteRoot of .git/config). */
    @NotNull
    LocationInfo getLocation() throws VcsException {
        LocationInfo location = new RepoLocationCodec().read(getRepository(), new ConfigStore(getRepository().getConfig()), "svn-remote", SvnLocation.DEFAULT.getId());
        if (location == null) {
            throw new VcsException("The repository " + workTree + " has no svn-remote \"" + SvnLocation.DEFAULT.getId() + "\"");
        }
        return location;
    }

    /** The URL of the default svn-remote, as git-svn's config has it. */
    @NotNull
    SVNURL getSvnUrl() throws VcsException {
        try {
            return SVNURL.parseURIEncoded(getLocation().getUrl().toString());
        } catch (SVNException e) {
            throw VcsException.wrap(e);
        }
    }

    /** Fetches from {@code url} from now on; git-svn-id lines keep the old URL as rewriteRoot (git-svn's relocation). */
    public void relocate(@NotNull PathUtil url) throws VcsException {
        LocationInfo old = getLocation();
        StoredConfig config = getRepository().getConfig();
        new RepoLocationCodec().write(getRepository(), new ConfigStore(config), "svn-remote", SvnLocation.DEFAULT.getId(),
                new RepoLocation(url, old.getRewriteRoot() != null ? old.getRewriteRoot() : old.getUrl()));
        try {
            config.save();
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
    }

    /** A session at {@code url}, authenticated by the working copy's provider. */
    @NotNull
    SVNRepository openSession(@NotNull SVNURL url) throws SVNException {
        if (url.getProtocol().startsWith("http")) {
            File spool = httpSpooling ? new File(System.getProperty("java.io.tmpdir")) : null;
            DAVRepositoryFactory.setup(new DefaultHTTPConnectionFactory(spool, httpSpooling, "UTF-8"));
        }
        SVNRepository svn = SVNRepositoryFactory.create(url);
        // without credentials SVNKit's default manager: file:// revisions carry the user's name, as those of git svn dcommit do
        svn.setAuthenticationManager(authProvider != null ? authProvider.createAuthenticationManager() : SVNWCUtil.createDefaultAuthenticationManager());
        return svn;
    }

    /** Copies {@code fromPath} at {@code revision} (-1: its head revision) to {@code toPath} (both relative to the svn-remote url) in one SVN revision. */
    void copy(@NotNull String fromPath, long revision, @NotNull String toPath, @NotNull String message) throws VcsException {
        change(toPath, fromPath, revision, message);
    }

    /** Deletes {@code path} (relative to the svn-remote url) in one SVN revision. */
    void delete(@NotNull String path, @NotNull String message) throws VcsException {
        change(path, null, -1, message);
    }

    private void change(String path, @Nullable String copyFrom, long revision, String message) throws VcsException {
        SVNRepository svn = null;
        try {
            SVNURL url = getSvnUrl();
            svn = openSession(url);
            String root = svn.getRepositoryRoot(true).getPath();
            String prefix = url.getPath().substring(root.length()).replaceAll("^/+", "");
            long head = svn.getLatestRevision();
            ISVNEditor editor = svn.getCommitEditor(message, null);
            editor.openRoot(-1);
            // editor paths are relative to the session URL, copy sources to the repository root
            String[] parts = path.split("/");
            String dir = "";
            for (int i = 0; i < parts.length - 1; i++) {
                dir = dir.isEmpty() ? parts[i] : dir + "/" + parts[i];
                editor.openDir(dir, -1);
            }
            if (copyFrom == null) {
                editor.deleteEntry(path, -1);
            } else {
                String source = "/" + (prefix.isEmpty() ? copyFrom : prefix + "/" + copyFrom);
                editor.addDir(path, source, revision < 0 ? head : revision);
                editor.closeDir();
            }
            for (int i = 0; i < parts.length - 1; i++) {
                editor.closeDir();
            }
            editor.closeDir();
            editor.closeEdit();
        } catch (SVNException e) {
            throw VcsException.wrap(e);
        } finally {
            if (svn != null) {
                svn.closeSession();
            }
        }
    }

    public void close() {
        if (repository != null) {
            repository.close();
            repository = null;
        }
    }

    @NotNull
    public SvnFetchOperation createFetch(boolean allRemotes, boolean parentOnly, boolean rebase) {
        return new SvnFetchOperation(this, allRemotes, parentOnly, rebase);
    }

    @NotNull
    public SvnUpdateOperation createUpdate() {
        return new SvnUpdateOperation(this);
    }

    @NotNull
    public SvnResetOperation createReset() {
        return new SvnResetOperation(this, null);
    }

    @NotNull
    public SvnResetOperation createResetBranch(@NotNull LogEntry2 branch) {
        return new SvnResetOperation(this, branch);
    }

    @NotNull
    public SvnSwitchOperation createSwitch(@NotNull SvnLocation location) {
        return new SvnSwitchOperation(this, location);
    }

    @NotNull
    public SvnCommitOperation createCommit() {
        return new SvnCommitOperation(this);
    }

    @NotNull
    public SvnPushOperation createPush(@NotNull NodeProps nodeProps, @NotNull RefMapper mapper) {
        return new SvnPushOperation(this, nodeProps, mapper);
    }

    @NotNull
    public SvnMergeOperation createMerge(@NotNull RefMapper mapper, boolean squash, boolean noCommit) {
        return new SvnMergeOperation(this, mapper, squash, noCommit);
    }

    @NotNull
    public SvnTagOperation createTagOperation() {
        return new SvnTagOperation(this);
    }

    @NotNull
    public SvnBranchDeleteOperation createBranchDelete() {
        return new SvnBranchDeleteOperation(this);
    }
}
