/*
 * Carries out each Git-Flow operation by delegating to the matching command of one RepoContext4:
 * status queries for the change checks, and the branch, checkout, merge, fetch, tag and ref-store
 * commands for the rest. Most methods pass their arguments through and fill fixed values for the
 * remaining options. Only mergeBranch and initialize involve an OperationRunner2 that reports to a
 * listener, and runGitFlowOperation runs a supplied action inside a StashingOperation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of the {@link GitFlowOps} interface by forwarding all methods to standard commands.
 */
public class GitFlowForwarder extends RepoOpsBase implements GitFlowOps {

  /**
   * The same context is passed to the superclass; each method fetches the command it needs from it
   * on every call.
   */
  private final RepoContext4 context;

  /**
   * Creates an instance with the given context.
   * @param context the context
   */
  public GitFlowForwarder(final RepoContext4 context) {
    super(context);
    this.context = context;
  }

  @Override
  public LocationSupport getLocation() {
    // The location comes from the context's rename support.
    return context.getRenameSupport();
  }

  @Override
  public boolean hasChanges() throws GitException2 {
    return !context.getStatusCommand().isClean(true, false);
  }

  @Override
  public boolean hasDirtyChanges() throws GitException2 {
    // Only modified paths count, with dirty submodules ignored, so a submodule whose working tree
    // has edits does not count here.
    return !context.getStatusCommand().getModifiedPaths(false, IgnoreSubmodules.DIRTY).isEmpty();
  }

  @Override
  public boolean hasUncommittedChanges() throws GitException2 {
    // True when either the working tree or the index is not clean, both ignoring dirty submodules;
    // the index is checked only when the working tree is clean.
    return !context.getStatusCommand().isWorkingTreeClean(true, IgnoreSubmodules.DIRTY) || !context.getStatusCommand().isIndexClean(IgnoreSubmodules.DIRTY);
  }

  @Override
  public void checkout(
      @NotNull final BranchHandle handle, @NotNull final ProgressMonitor3 monitor, @NotNull final CommandResult result) throws GitException2 {
    // Checks out the branch behind the handle with every boolean option false and no extra
    // argument.
    context.getCheckoutCommand().checkout(handle.getBranch(), null, false, false, false, monitor, result);
  }

  @Override
  public void mergeBranch(
      @NotNull final Branch branch, @Nullable final String message, final boolean fastForward, final boolean commit, @NotNull final CommandListener2 listener, @NotNull final ProgressMonitor3 monitor,
      final CommandResult result) throws GitException2 {
    // The merge runs between prepare and finish of a runner built for the repository config and
    // environment; finish reports to listener and result with OperationMode.on, and a merge
    // exception propagates before finish is reached.
    final OperationRunner2 runner = OperationRunner2.prepare(context.getRepoConfig(), false, null, ClientEnvironmentRegistry.forEnvironment(context), null);
    context.getMergeCommand().merge(branch, commit, fastForward, true, false, message, monitor);
    OperationRunner2.finish(runner, null, true, OperationMode.on, monitor, listener, result, CancelFlag.DEFAULT);
  }

  @Override
  public void fetch(
      @NotNull final String remote, @Nullable final Credentials2 credentials, @NotNull final ProgressMonitor3 monitor, final CommandResult result) throws GitException2 {
    // The remote name is handed over as a lambda supplier together with fixed flags and a count of
    // 0.
    context.getFetcher().fetch(() -> remote, null, false, false, true, 0, monitor, result);
  }

  @Override
  public void rebase(
      @NotNull final Branch branch, final boolean force, final boolean keepBranch, final boolean keepHistory, @Nullable final String message, @NotNull final ProgressMonitor3 monitor)
      throws GitException2 {
    // The fourth flag is fixed to true here and cannot be set by callers.
    context.getBranchCommand().rebase(branch, force, keepBranch, true, keepHistory, message, monitor);
  }

  @Override
  public void deleteBranch(
      @NotNull final Branch branch, @NotNull final ProgressMonitor3 monitor) throws GitException2 {
    context.getBranchCommand().delete(branch, monitor);
  }

  @Override
  public void moveBranch(
      @Nullable final Branch sourceBranch, @Nullable final CommitId commit, @NotNull final Branch targetBranch, final boolean force, @NotNull final ProgressMonitor3 monitor,
      @NotNull final CommandResult result, @NotNull final CancelFlag cancelFlag) throws GitException2 {
    context.getBranchCommand().move(sourceBranch, commit, targetBranch, force, false, true, monitor, result);
  }

  @Override
  public void createBranch(
      @NotNull final BranchName name, @Nullable final Branch startBranch, final boolean checkout, @NotNull final ProgressMonitor3 monitor) throws GitException2 {
    context.getBranchCommand().create(name, startBranch, checkout, monitor);
  }

  @Override
  public void removeBranch(
      @NotNull final BranchName name, @NotNull final ProgressMonitor3 monitor) throws GitException2 {
    // Removal goes through BranchRemovalHelper, unlike deleteBranch, which uses the branch
    // command.
    BranchRemovalHelper.forRepository(context).removeBranch(name, monitor);
  }

  @Override
  public void tagRevision(
      @NotNull final String tagName, @NotNull final Branch branch, final boolean force, @Nullable final String message, @NotNull final ProgressMonitor3 monitor)
      throws GitException2 {
    context.getTagCreator().createTag(tagName, branch, force, false, message, monitor);
  }

  @Override
  public void renameBranch(
      @NotNull final BranchName oldName, @NotNull final BranchName newName, @NotNull final ProgressMonitor3 monitor) throws GitException2 {
    // The ref store renames by plain string names taken from the BranchNames.
    context.getRefStore().renameBranch(oldName.getName(), newName.getName(), monitor);
  }

  @Override
  public void mergeInto(
      @NotNull final BranchName name, @NotNull final CommitId commit, @Nullable final String message, @NotNull final ProgressMonitor3 monitor) throws GitException2 {
    context.getBranchCommand().mergeInto(name, commit, message, monitor);
  }

  @Override
  public void mergeBranches(
      @NotNull final BranchName source, @NotNull final BranchName target, @Nullable final String message, @NotNull final ProgressMonitor3 monitor) throws GitException2 {
    context.getBranchCommand().merge(source, target, message, monitor);
  }

  @Override
  public void runGitFlowOperation(
      @NotNull final GitFlowAction action, @NotNull final String title, final boolean stash, @NotNull final ProgressMonitor3 monitor,
      @NotNull final CommandResult result, @NotNull final ErrorHandler errorHandler, @NotNull final UiContext uiContext) throws GitException2 {
    final StashingOperation operation =
        StashingOperation.create(title, context, monitor, false, stash, result, errorHandler, uiContext, (option, repo, operationMonitor, operationResult) -> {
          Check.isTrue(option != StashOption.yes);
          action.runOperation(operationMonitor, operationResult);
        });
    // Nothing runs until runWithStash is called.
    operation.runWithStash();
  }

  @Override
  public void initialize(
      @NotNull final CommandListener2 listener, @NotNull final ProgressMonitor3 monitor) throws GitException2 {
    // Unlike mergeBranch, a runner is prepared and run in one step with OperationMode.always, the
    // default result and the default cancel flag rather than caller-supplied ones.
    OperationRunner2.run(OperationRunner2.prepare(context.getRepoConfig(), false, null, ClientEnvironmentRegistry.forEnvironment(context), null), null, true, OperationMode.always, monitor, listener, CommandResult.DEFAULT, CancelFlag.DEFAULT);
  }

}
