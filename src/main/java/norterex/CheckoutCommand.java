/*
 * Turns checkout requests into git checkout calls: switching to a branch and optionally creating
 * it, restoring paths from the index or HEAD, taking one side of a conflict, or checking out '.'.
 * Each method builds an option list for the inherited execute or runWithPathspec. Only branch
 * checkout is wrapped in a PostCommandAction.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CheckoutCommand
        extends PathspecFileCommand {
    /** The command's name in menus and progress. */
    public static String getName() {
        return "Check Out";
    }

    private final RepoConfig configStore;
    private final SvnRepositoryProvider repositoryProvider;

    public CheckoutCommand(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 processRunner, @NotNull RepoConfig refs, @NotNull SvnRepositoryProvider svnRepositoryProvider, @NotNull TempFileFactory processFactory) {
        super(repoKey, processRunner, processFactory);
        this.configStore = refs;
        this.repositoryProvider = svnRepositoryProvider;
    }

    /**
     * The branch name is added after every option. execute throws on any non-zero exit, so the
     * post action runs only after a successful checkout.
     */
    public void checkout(Branch branch, @Nullable String newBranch, boolean absentOk, boolean preferLocal, boolean commitWins, @NotNull ProgressMonitor3 progressMonitor, CommandResult commandMonitor)
            throws GitException2 {
        ArrayList<String> options = new ArrayList<String>();
        // preferLocal is passed as the default value for core.checkout.quiet.
        if (Settings.getBoolean("core.checkout.quiet", preferLocal)) {
            options.add("--quiet");
        }
        if (newBranch != null) {
            options.add("-b");
            options.add(newBranch);
        }
        if (absentOk) {
            options.add("-f");
        }
        // The worktree override is added only when commitWins is false and CachedVersionProbe
        // accepts the version string from getRepositoryName as at least 2.5.
        if (!commitWins && CachedVersionProbe.isAtLeast(this.getRepositoryName(), "2.5")) {
            options.add("--ignore-other-worktrees");
        }
        options.add(branch.getName());
        // Created before git touches the working tree and run after it, with the same two
        // monitors.
        PostCommandAction postCommandAction = PostCommandAction.create(this.getContext2(), this.configStore, this.repositoryProvider.getSvnRepository(), this.getContext(), this.getTempFileFactory());
        this.execute("checkout", options, progressMonitor, true, null, null, new ProgressLineTracker(commandMonitor, "Checking out files: "));
        postCommandAction.run(progressMonitor, commandMonitor);
    }

    public void checkoutPaths(List toRepoPaths, boolean commitChanges, @NotNull ProgressMonitor3 progressMonitor, CommandResult rawSpecs) throws GitException2 {
        ArrayList<String> options = new ArrayList<String>();
        // With HEAD among the options, git takes the paths from the last commit rather than the
        // index.
        if (commitChanges) {
            options.add("HEAD");
        }
        this.runWithPathspec("checkout", toRepoPaths, options, progressMonitor, rawSpecs, new int[0]);
    }

    public void checkoutConflictSide(List toRepoPaths, @NotNull ConflictSide strictly, @NotNull ProgressMonitor3 progressMonitor, CommandResult rawSpecs) throws GitException2 {
        ArrayList<String> options = new ArrayList<String>();
        // Any value other than ours or theirs, null included, throws CommitNetException with
        // String.valueOf of that value.
        if (strictly == ConflictSide.ours) {
            options.add("--ours");
        } else if (strictly == ConflictSide.theirs) {
            options.add("--theirs");
        } else {
            throw new CommitNetException(String.valueOf(strictly));
        }
        this.runWithPathspec("checkout", toRepoPaths, options, progressMonitor, rawSpecs, new int[0]);
    }

    public void checkoutAllFiles(@NotNull ProgressMonitor3 pp) throws GitException2 {
        // Runs checkout on '.' with no options; a non-zero exit throws.
        this.execute("checkout", Collections.singletonList("."), pp);
    }
}
