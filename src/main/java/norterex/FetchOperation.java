/*
 * Implements the Fetch action. It either restarts an interrupted clone, fetches the one remote
 * found in the selection, or fetches all remotes of the selected repositories plus the submodules.
 * The fetching is delegated to a FetchCommand built from the stored factory, settings, toggle and
 * monitor.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FetchOperation extends AbstractAbortAction
{
  static final BooleanProp FETCH_ONLY_CURRENT_REMOTE_PROP = new @QPropDescB(key = "fetch.fetchOnlyCurrentRemote", def = false, needsRestart = false, desc = "Specifies whether the *Fetch* operation (button) should fetch only the current remote (which is derived for HEAD)") FetchOnlyCurrentRemoteProp();
  
  public FetchOperation(@NotNull RepoEnvironment environment,
                        @Nullable ServiceContext ctx,
                        @NotNull SettingsProvider repoSettings,
                        @NotNull Settings options, Toggleable toggleable,
                        FetchSourceProvider fetchSourceProvider,
                        @NotNull OperationMonitor monitor)
  {
    super(environment);
    context=ctx;
    this.options=options;
    this.toggleable =toggleable;
    this.monitor = monitor;
    fetchFactory=new FetchFactory(environment,repoSettings,fetchSourceProvider);
  }

  @Override
  public boolean isEnabled(@NotNull ActionEvent event)
  {
    final Set<GitFlowContext> gitFlowContexts=event.getFocusedEntries();
    // A single focused entry that is still cloning enables the action, so perform can restart the
    // clone.
    if (gitFlowContexts.size()==1 && gitFlowContexts.iterator().next().getState()==RepoState.CLONING)
      return true;

    if (event.getSelectedEntries().size()>0 || PullCommandAction.hasPullableTarget(event.getTarget()))
      return true;

    // Focused entries other than a lone cloning one disable the action; with nothing focused, it
    // is enabled only when the repository has submodules.
    if (gitFlowContexts.size()>0)
      return false;

    return event.getRepoState().getSubmodules().size()>0;
  }

  @Override
  public void perform(@NotNull ActionEvent event)
  {
    final Set<GitFlowContext> flowContexts=event.getFocusedEntries();
    if (flowContexts.size()==1 && flowContexts.iterator().next().getState()==RepoState.CLONING)
    {
      final GitFlowContext cloneFlowContext=flowContexts.iterator().next();
      // A cloning entry that cannot be restarted falls through to the normal fetch path; a
      // restartable one with no service context does nothing.
      if (cloneFlowContext.isCloneRestartable())
      {
        if (context!=null)
        {
          final RestartCloneAction restartCloneTask=new RestartCloneAction(
            cloneFlowContext,
            context
          );
          environment.getGitContext().run(restartCloneTask,new ActionLabel(Localizer.localize("Restarting Clone")));
        }
        return;
      }
    }

    // A remote found in the selection takes priority, and only that remote's URL entry is fetched.
    final RemoteEntry2 remoteEntry=event.getRemoteSelection().findRemote(null,true,true);
    final FetchCommand operation=new FetchCommand(context,fetchFactory,environment,options, toggleable, monitor);
    if (remoteEntry!=null)
    {
      operation.fetchRemote(event.getGitFlowContext(),remoteEntry.getUrlEntry());
      return;
    }

    // A pullable target without a resolvable remote ends here without fetching anything.
    if (PullCommandAction.hasPullableTarget(event.getTarget()))
      return;

    // Keyed by path, so a repository that is both selected and a submodule is fetched once; the
    // submodule entry is put later and replaces the selected one.
    final Map submodulesById=new HashMap<>();
    for (GitFlowContext flowContext: event.getSelectedEntries())
      submodulesById.put(flowContext.getPath(),flowContext);
    for (RepoKey submoduleRepository: event.getRepoState().getSubmodules())
      submodulesById.put(submoduleRepository.getPath(),submoduleRepository);

    Check.isTrue(submodulesById.size()>0);
    new FetchRemotesOperation(this, new HashSet<>(submodulesById.values()),environment,operation).start();
  }

  @Nullable
  private final ServiceContext context;
  private final FetchFactory fetchFactory;
  private final Settings options;
  private final Toggleable toggleable;
  private final OperationMonitor monitor;
}
