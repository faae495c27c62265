/*
 * Runs git push with --porcelain and --progress for four entry points: pushing a branch onto
 * itself, pushing refspecs derived from paths, pushing one raw refspec and deleting a remote
 * branch. All of them go through runPush, which turns flags and config into options, appends the
 * remote name and refspecs, and feeds git's output to a PushOutcome. execute does not check the
 * exit code; PushOutcome.finish receives it and returns the outcome, which callers get as a
 * PushResult.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushCommand2
        extends PathspecCommand {
    private final RepoConfig configStore;
    private final RenameSupport credentials;

    public PushCommand2(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 processRunner, @NotNull RepoConfig configStore, @NotNull RenameSupport credentials) {
        super(repoKey, processRunner);
        this.configStore = configStore;
        this.credentials = credentials;
    }

    public void pushRef(@NotNull BranchHandle remote, @NotNull BranchName orig, @NotNull ProgressMonitor3 progressMonitor, @NotNull CommandResult commandMonitor)
            throws GitException2 {
        RefSpec refSpec = RefSpec.create(orig.getFullName(), orig.getFullName(), false);
        // Source and destination are both the branch's full name, and runPush gets PushMode.off
        // with every flag off.
        this.runPush(remote, Collections.singletonList(refSpec.toSpec()), PushMode.off, false, false, null, progressMonitor, commandMonitor);
    }

    public PushResult push(@NotNull BranchHandle remote, @Nullable List toRepoPaths, PushMode push, boolean force, boolean upstream, @Nullable Boolean delete, @NotNull ProgressMonitor3 progressMonitor,
                           CommandResult rawSpecs) throws GitException2 {
        // toRepoPaths, which may be null, is handed to PushSupport.toRefSpecs as is.
        return this.runPush(remote, PushSupport.toRefSpecs(toRepoPaths), push, force, upstream, delete, progressMonitor, rawSpecs);
    }

    /** Pushes the one refspec {@code refSpec} (e.g. ":refs/heads/b" to delete b). */
    public PushResult push(@NotNull BranchHandle remote, @NotNull String refSpec, @NotNull ProgressMonitor3 progressMonitor, @NotNull CommandResult result) throws GitException2 {
        return this.runPush(remote, Collections.singletonList(refSpec), PushMode.off, false, false, null, progressMonitor, result);
    }

    public PushResult deleteRemoteBranch(@NotNull BranchHandle remote, String branchName, @NotNull ProgressMonitor3 progressMonitor, CommandResult verbosity) throws GitException2 {
        // An empty source with the branch's full name as destination asks git to delete that ref
        // on the remote.
        RefSpec refSpec = RefSpec.create("", BranchName.of(branchName).getFullName(), false);
        PushOutcome pushResult = this.runPush(remote, Collections.singletonList(refSpec.toSpec()), PushMode.off, false, false, null, progressMonitor, verbosity);
        // A PushOutcome that reports errors becomes a GitException2 naming the branch and the
        // remote.
        if (pushResult.hasErrors()) {
            throw new GitException2("Could not delete " + branchName + " from " + remote.getRemoteName() + ".");
        }
        return pushResult;
    }

    private PushOutcome runPush(BranchHandle remote, @NotNull List refSpecs, PushMode push, boolean force, boolean upstream, @Nullable Boolean delete, ProgressMonitor3 progressMonitor, CommandResult verbosity)
            throws GitException2 {
        ArrayList<String> options = new ArrayList<String>();
        options.add("--porcelain");
        options.add("--progress");
        if (push == PushMode.overwrite) {
            options.add("--force");
        } else if (push == PushMode.withLease) {
            options.add("--force-with-lease");
        }
        // Going by the code, force adds --prune, upstream adds --tags, and delete chooses --verify
        // or --no-verify, with null adding neither.
        if (force) {
            options.add("--prune");
        }
        if (upstream) {
            options.add("--tags");
        }
        if (delete != null) {
            if (delete.booleanValue()) {
                options.add("--verify");
            } else {
                options.add("--no-verify");
            }
        }
        // --recurse-submodules=check is added only when push.recurseSubmodules is unset in the
        // repository config, so a configured value is left to git.
        if (this.configStore.getConfig().getString("push", null, "recurseSubmodules") == null) {
            options.add("--recurse-submodules=check");
        }
        // The remote name goes after all options and before the refspecs.
        options.add(remote.getRemoteName());
        options.addAll(refSpecs);
        // The outcome is told whether a lease was used, and it also receives the output through
        // ProgressMonitorAdapter.
        PushOutcome pushOutcome = new PushOutcome(push == PushMode.withLease, progressMonitor, verbosity);
        // This overload returns the raw exit code, so finish decides how a failed push is
        // reported. The encoding comes from PushSupport.encodingFor, and cancellation is off.
        return pushOutcome.finish(this.execute("push", options, null, ProgressMonitorAdapter.adapt(pushOutcome), true, PushSupport.encodingFor(this.configStore.getConfig(), remote, this.credentials), CancelFlag.NONE));
    }
}
