/*
 * Finds the Git or Mercurial repository that contains a path and opens the commit log for it. The
 * static locate is also used by the DeepGit and blame tasks. It looks upward from the path for Git
 * and Hg roots, picks one, and returns that root together with the path's range inside it. When
 * core.ignorecase is set, that range is first resolved through a ref reader against the given
 * branch. run calls locate and shows an error box when no root exists. Otherwise it hands loading
 * to the repo runner inside ImageLoader.run, optionally focusing a commit parsed from
 * repositoryName.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogTask2 extends BaseTask {
    private final Path path;
    private final boolean recursive;
    private final String repositoryName;
    private final VcsType vcs;
    private final com.miratra.norterex.AppContext context;
    private final DiffOptions options;

    @Nullable
    public static RepoLocation2 locate(@NotNull Path fileOrDir, boolean recursive, @Nullable VcsType vcs, @NotNull com.miratra.norterex.AppContext context, @NotNull UiContext uiContext, @NotNull Branch branch) throws GitException2 {
        // Normalizing first removes . and .. segments, so the equality test on the recursive path
        // and the range lookups below all see the same spelling of the path.
        Path repositoryPath = fileOrDir.normalize();
        final RepoLocator selector = RepoLocator.create(context.getRepos().getSettings().getPaths().getRoot());
        Path gitRoot = RepoConfig.findRoot(repositoryPath, selector);
        final Path hgRoot = RepoGraph.findRoot(repositoryPath);
        // Both lookups run on every call, so a path can have a Git root, an Hg root, both, or
        // neither.
        if (gitRoot == null && hgRoot == null) {
            return null;
        } else if (hgRoot != null && (gitRoot == null || vcs == VcsType.HG)) {
            // The range of the path under the Hg root is required to be non-null.
            final Range hgRepositoryKeyPath = Check.<Range>checkNotNull(FileLocator.locate(hgRoot, repositoryPath));
            return new RepoLocation2(VcsType.HG, hgRoot, hgRepositoryKeyPath);
        } else {
            // When recursive is true and the path is itself a Git root, an enclosing repository's
            // root is preferred if one exists. Example: opening /a/b, which is a root inside the
            // root /a, gives root /a with the range of b located from /a.
            if (recursive && gitRoot.equals(repositoryPath)) {
                final Path parent = RepoConfig.findRoot(repositoryPath.getParent(), selector);
                if (parent != null) {
                    gitRoot = parent;
                }
            }
            final RepoLocator selectorFinal = selector;
            // The config is read from the root that was finally chosen, so in the recursive case
            // it belongs to the enclosing repository.
            final ReadableConfig config = RepoConfig.readConfig(gitRoot, selectorFinal);
            final RefKeyPath gitRepositoryKeyPath = RefKeyPath.keyOf(gitRoot, Check.checkNotNull(FileLocator.locate(gitRoot, repositoryPath)));
            // With core.ignorecase false, or unset, the located range is returned as is and no
            // repository is opened.
            if (!config.getBoolean("core", "ignorecase", false)) {
                return new RepoLocation2(VcsType.GIT, gitRoot, gitRepositoryKeyPath.getRange());
            }
            // Try-with-resources closes the reader transaction on every exit. The range is
            // resolved against branch: HEAD for the log, and the requested commit or HEAD for
            // DeepGit and blame.
            try (final RepoContext4 tx = context.getGit().getRefReader().open(gitRepositoryKeyPath.getRepo(), 0, false, uiContext)) {
                final RefsResolver resolver = tx.getResolver();
                final Range realRange = resolver.resolve(gitRepositoryKeyPath.getRange(), branch);
                return new RepoLocation2(VcsType.GIT, gitRoot, realRange);
            }
        }
    }
    
    public LogTask2(@NotNull Path path, boolean recursive, @Nullable String repositoryName, @Nullable VcsType vcs, @NotNull com.miratra.norterex.AppContext context, @NotNull DiffOptions options) {
        super(options);
        // Only null, GIT or HG are accepted here. locate treats null like GIT.
        Check.check(vcs == null || vcs == VcsType.GIT || vcs == VcsType.HG);
        this.path = path;
        this.recursive = recursive;
        this.repositoryName = repositoryName;
        this.vcs = vcs;
        this.options = options;
        this.context = context;
    }
    
    @Override
    @Nullable
    protected EdtTask run(@NotNull CommandResult commandResult, @NotNull CancelFlag cancelFlag, @NotNull UiContext uiContext) throws GitException2 {
        final RepoLocation2 repositoryLocation = locate(this.path, this.recursive, this.vcs, this.context, uiContext, BranchName.HEAD);
        if (repositoryLocation == null) {
            return dialogUiContext -> MessageBox.show("sgLogCantFindRepositoryRoot", "Log", "Could not find the repository root.", "The repository root could neither be found in\n\n" + PathFormatter.format(this.path) + "\n\nnor in its parent directories. Maybe the directory has been removed outside " + BackgroundWindowName.getName() + "?", false, dialogUiContext);
        }
        final VcsType vcsType = repositoryLocation.getVcs();
        final RefKeyPath repositoryKeyPath = RefKeyPath.keyOf(repositoryLocation.getPath(), repositoryLocation.getRepository());
        // One monitor carries the progress, the command result and the cancel flag into the
        // loader, whichever VCS is used.
        final LogLoadMonitor callback = new LogLoadMonitor(this.context.getProgress(), commandResult, cancelFlag, this.options);
        // run returns null after handing off to ImageLoader.run, so no UI task is scheduled from
        // here.
        ImageLoader.run(() -> {
            if (vcsType == VcsType.HG) {
                this.context.getRepoRunner().run(repositoryKeyPath, LogFilter.DEFAULT, callback, this.options);
            }
            else {
                Check.check(vcsType == VcsType.GIT);
                // repositoryName is parsed as a commit id. When it is absent or fails to parse,
                // the default filter is used. The Hg branch above never focuses a commit.
                CommitId commitIdToFocus = null;
                try {
                    commitIdToFocus = ((this.repositoryName != null) ? IdConverter.toCommitId(this.repositoryName) : null);
                }
                catch (GitException2 ex) {
                    // an unparsable id just opens the log without a focused commit
                }
                final LogFilter initialFilter = (commitIdToFocus != null) ? new LogFilter(new CommitBranch(commitIdToFocus), null, null) : LogFilter.DEFAULT;
                this.context.getRepoRunner().run(repositoryKeyPath, initialFilter, callback, this.options);
            }
        });
        return null;
    }
    
}
