package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Used to find the tracking reference.
 */
public class BranchTrackingState
{
  private static final Logger LOG = LoggerFactory.getLogger("norterex.core.tracking");

  private final BranchName upstream;
  private final BranchName pushBranch;
  private final BranchName remoteBranch;
  private final CommitId localRef;
  private final int ahead;
  private final int behind;
  private final boolean pushable;
  private final BranchName rebaseTarget;

  /**
   * Computes the tracking state of the specified branch.
   *
   * @param ref          the specified branch
   * @param withUpstream if {@code false}, a remote branch is evaluated by means of the current HEAD
   * @param net          the underlying commit graph
   * @return the resulting instance, or {@code null} if the state cannot be evaluated (e.g. because the given branch doesn't exist)
   */
  @Nullable
  public static BranchTrackingState ofBranch(@NotNull final BranchName ref,
                                             final boolean withUpstream,
                                             @NotNull final CommitNet net)
  {
    return (BranchTrackingState) net.withView(view -> ofBranch(ref, withUpstream, view));
  }

  @Nullable
  public static BranchTrackingState ofBranch(@NotNull BranchName ref,
                                             boolean withUpstream,
                                             @NotNull CommitNetView view)
  {
    if(!ref.isRemote() && !ref.isLocal())
    {
      LOG.info("Can't evaluate tracking state for non-local branch '" + ref + "'.");
      return null;
    }
    if(ref.isRemote() && !withUpstream)
      return ofHead(view);

    RefEntry2 entry = view.getRefEntry(ref);
    if(entry == null)
      return null;

    CommitId localRef = view.getStore().getCommitIdOf((RefName) ref);
    if(localRef == null)
      return null;

    Commit2 commit = Check.notNull(view.getCommit(localRef));
    PushState state = view.getCommitAttrs(commit);
    boolean pushable = state == PushState.pushable;

    return new BranchTrackingState(entry.getUpstream(), entry.getPushBranch(), entry.getRemoteBranch(),
      entry.getLocalRef(), entry.getAhead(), entry.getBehind(), pushable, entry.getRebaseTarget());
  }

  /**
   * Tries to recognize a "counterpart" reference of a feature or hotfix branch, based on the develop or master
   * branch respectively.
   * <ul><li>
   * If the develop or master branch has a tracking entry, its upstream is returned, provided it exists and
   * is connected to the develop or master branch.
   * </li><li>
   * Without a tracking entry, the develop or master branch of the main remote is returned under the same condition.
   * </li><li>
   * Otherwise the develop or master branch itself is returned.
   * </li></ul>
   *
   * @return {@code null} if {@code branch} or {@code gitFlowConfig} is {@code null},
   * or if {@code branch} is neither a feature nor a hotfix branch.
   */
  @Nullable
  public static BranchName findCounterpart(@Nullable BranchName branch,
                                           @NotNull CommitNetView view,
                                           @Nullable GitFlowConfig gitFlowConfig)
  {
    if(branch == null || gitFlowConfig == null)
      return null;

    BranchName basedOn;
    if(gitFlowConfig.isFeatureBranch(branch))
      basedOn = gitFlowConfig.getDevelopRef();
    else if(gitFlowConfig.isHotfixBranch(branch))
      basedOn = gitFlowConfig.getMasterRef();
    else
      return null;
    CommitId basedOnId = view.getRefTarget(basedOn);

    // see if we have tracking info for basedOn
    CommitGraph2 store = view.getStore();
    RepoRefs tracking = store.getRefs();
    TrackingEntry entry = tracking.getTracking(basedOn);
    if(entry != null)
    {
      BranchName remote = entry.getUpstream();
      if(remote != null)
      {
        CommitId upstreamId = view.getRefTarget(remote);
        if(upstreamId != null && (basedOnId == null || ReachabilityChecker.connects(upstreamId, basedOnId, view)))
        {
          return remote;
        }
      }
    }
    else
    {
      BranchHandle main = GitFlowConfig.findMainBranch(tracking, gitFlowConfig, store.getRefRange());
      if(main != null)
      {
        BranchName originRef;
        if(gitFlowConfig.isFeatureBranch(branch))
          originRef = BranchName.withName(main.getBranch(), gitFlowConfig.getDevelopName());
        else if(gitFlowConfig.isHotfixBranch(branch))
          originRef = BranchName.withName(main.getBranch(), gitFlowConfig.getMasterName());
        else
          return null;

        CommitId upstreamId = view.getRefTarget(originRef);
        if(upstreamId != null && (basedOnId == null || ReachabilityChecker.connects(upstreamId, basedOnId, view)))
        {
          return originRef;
        }
      }
    }
    return basedOn;
  }


  private BranchTrackingState(@Nullable BranchName upstream, @Nullable BranchName pushBranch,
                              @Nullable BranchName remoteBranch,
                              @NotNull CommitId localRef, int ahead, int behind, boolean pushable,
                              @Nullable BranchName rebaseTarget)
  {
    this.upstream = upstream;
    this.pushBranch = pushBranch;
    this.remoteBranch = remoteBranch;
    this.ahead = ahead;
    this.behind = behind;
    this.localRef = localRef;
    this.pushable = pushable;
    this.rebaseTarget = rebaseTarget;
  }

  @Nullable
  public final BranchName getUpstream()
  {
    return upstream;
  }

  @Nullable
  public final BranchName getPushBranch()
  {
    return pushBranch;
  }

  @Nullable
  public BranchName getRemoteBranch()
  {
    return remoteBranch;
  }

  public final int getAhead()
  {
    return ahead;
  }

  public final int getBehind()
  {
    return behind;
  }

  public boolean isPushable()
  {
    return pushable;
  }

  @Nullable
  public final BranchName getRebaseTarget()
  {
    return rebaseTarget;
  }

  @NotNull
  public TrackingStatus toTrackingStatus()
  {
    return new TrackingStatus(upstream, pushBranch, ahead, behind);
  }


  @Nullable
  private static BranchTrackingState ofHead(@NotNull CommitNetView view)
  {
    CommitId headId = view.getHeadId();
    if(headId == null)
      return null;

    RepoRefs refs = view.getStore().getRefs();
    List ahead = new ArrayList<>();
    collectCommits(headId, null, null, ahead, null, null, view, refs);

    return new BranchTrackingState(null, null, null, headId, 0, 0, !ahead.isEmpty(), null);
  }

  private static void collectCommits(
    @NotNull CommitId root, @Nullable CommitId rootRemote, @Nullable BranchName localRef,
    @Nullable List localAhead, @Nullable List localBehind, @Nullable List remoteAhead,
    @NotNull CommitNetView view,
    @NotNull RepoRefs refs)
  {
    CommitGraph2 store = view.getStore();
    List<BranchName> refs1 = localBranchesOf(store);

    ReachabilityChecker checker = new ReachabilityChecker(view);
    ReachabilityChecker checker2 = new ReachabilityChecker(view);
    checker.addFirst(root);
    checker2.addFirst(root);

    String remote = null;
    boolean hasRemoteRoot = false;
    if(localRef != null)
    {
      RemoteName remoteName = localRef.getRemoteName();
      remote = remoteName != null ? remoteName.getName() : null;

      if(rootRemote != null)
      {
        hasRemoteRoot = true;
        checker.addSecond(rootRemote);
        checker2.addSecond(rootRemote);
      }
    }

    for(BranchName ref : refs1)
    {
      CommitId commitId = Check.notNull(store.getCommitIdOf((RefName) ref));
      if(localRef == null)
      {
        checker.addSecond(commitId);
      }
      else
      {
        // only refs of the same remote, other than localRef itself, are considered
        RemoteName remoteName = ref.getRemoteName();
        if(!Objects.equals(remote, remoteName != null ? remoteName.getName() : null))
        {
          continue;
        }
        if(!Objects.equals(localRef, ref))
        {
          checker.addThird(commitId);
        }
      }
    }

    checker.collectResults(localAhead, null, null);
    if(localRef != null && hasRemoteRoot)
    {
      checker2.collectResults(localBehind, remoteAhead, null);
    }
  }

  private static List<BranchName> localBranchesOf(@NotNull CommitGraph2 store)
  {
    List<BranchName> refs1 = new ArrayList<BranchName>();
    for(BranchName ref : (Set<BranchName>) store.getBranches())
    {
      if(ref.isRemote(true))
      {
        refs1.add(ref);
      }
    }
    if(!CommitNet.isEnabled())
      return refs1;

    // remove branches whose remote is excluded
    for(Iterator<BranchName> it = refs1.iterator(); it.hasNext(); )
    {
      BranchName refName = it.next();
      RemoteName remoteBranch = refName.getRemoteName();
      if(remoteBranch != null)
      {
        RefInfo info = store.getRefInfo(remoteBranch);
        if(info != null && info.isExcluded())
          it.remove();
      }
    }
    return refs1;
  }

}
