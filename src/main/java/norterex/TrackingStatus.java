package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the results of the "tracking branch" lookup.
 */
public class TrackingStatus
{
  private static final Logger LOG = LoggerFactory.getLogger("norterex.core.tracking");
  /**
   * Defaults to enabled; when set to false, computeFor always returns null before touching the
   * repository.
   */
  private static final boolean debugEnabled = Settings.getBoolean("debug.trackingState.enabled", true);

  private final BranchName localBranch;
  private final BranchName upstream;
  private final int ahead;
  private final int behind;

  /**
   * Computes the tracking state of the current branch.
   *
   * @param config     the repo config
   * @param cancelFlag the cancel flag
   * @return {@code null} if there is no current branch or the state cannot be evaluated
   */
  @Nullable
  public static TrackingStatus compute(@NotNull RepoContext4 config,
                                       @NotNull CancelFlag cancelFlag)
    throws AuthException
  {
    BranchName localBranch = config.getRepoConfig().getCurrentBranch();
    if(localBranch == null)
      return null;
    // Passes true for both flags, so a local upstream is accepted and a branch without any
    // upstream still yields a status.
    return computeFor(localBranch, config, true, true, cancelFlag);
  }

  /**
   * Computes the tracking state of the specified local branch.
   *
   * @param localBranch       the local branch to compute the tracking state for
   * @param allowRemote       whether to accept a local branch as upstream
   * @param allowMissing      whether to evaluate the branch if it has no upstream
   * @param cancelFlag        the cancel flag
   */
  @Nullable
  public static TrackingStatus computeFor(@NotNull BranchName localBranch,
                                          @NotNull RepoContext4 config,
                                          boolean allowRemote, boolean allowMissing,
                                          @NotNull CancelFlag cancelFlag)
    throws AuthException
  {
    if(!debugEnabled)
    {
      LOG.info("Tracking state disabled.");
      return null;
    }

    RepoConfig config1 = config.getRepoConfig();
    RepoRefs refs = RepoRefs.load(config1);
    RefRange refRange1 = RefRange.of(config1.getConfigFiles(), false);
    if(!localBranch.isLocal())
    {
      LOG.info("Can't evaluate tracking state for non-local branch '" + localBranch + "'.");
      return null;
    }

    Provider provider = RepoConfig.newProvider(config1);
    final ConfigFiles configFiles = config1.getConfigFiles();
    // The fetch runs before any commit id lookup, and the walks below reuse this same provider.
    provider.fetch(refRange1.getRefs(), () -> configFiles, LoadMode.DEFAULT);

    CommitId localRef = refRange1.getCommitId(localBranch);
    // A local branch that resolves to no commit yields null, whatever the flags are.
    if(localRef == null)
      return null;

    BranchName upstream;
    CommitId upstreamRef;

    // try to get the tracking info
    TrackingEntry entry = refs.getTracking(localBranch);
    upstream = entry != null ? entry.getUpstream() : null;
    // A local upstream is used only when allowRemote is true and it resolves to a commit;
    // upstreamRef stays null because this path walks against upstreamId instead.
    if(upstream != null && upstream.isLocal())
    {
      // here, upstream is a local branch
      if(!allowRemote)
        return null;
      if(refRange1.getCommitId(upstream) == null)
      {
        // dangling tracking info
        return null;
      }
      upstreamRef = null;
    }
    else
    {
      // if we got an upstream at this level, just keep it
      // otherwise fall back to the push branch
      DiffPair<BranchName, BranchName> pair = refs.getPair(localBranch, null, false);
      BranchName pushBranch = pair != null ? pair.first : null;
      BranchName effectiveUpstream = upstream != null ? upstream : pushBranch;

      // With neither an upstream nor a push branch, allowMissing decides between null and a status
      // whose upstream is null.
      if(effectiveUpstream == null && !allowMissing)
        return null;

      upstreamRef = effectiveUpstream != null ? refRange1.getCommitId(effectiveUpstream) : null;
      upstream = effectiveUpstream;
    }

    CommitId upstreamId;
    // An upstream that names no commit yields null, even when it came from the push-branch
    // fallback.
    if(upstream != null)
    {
      upstreamId = refRange1.getCommitId(upstream);
      if(upstreamId == null)
        return null;
    }
    else
    {
      upstreamId = null;
    }

    if(upstream != null && upstream.isLocal())
    {
      CommitWalker cw = CommitWalker.of(provider);
      // The local commit goes first and the upstream second, matching the ahead, behind order
      // passed to collect.
      cw.addFirst(localRef);
      cw.addSecond(upstreamId);
      List ahead = new ArrayList<>();
      List behind = new ArrayList<>();
      int entries = cw.collect(ahead, behind, null, cancelFlag);
      if(LOG.isDebugEnabled())
      {
        LOG.debug("Evaluation of tracking state for " + localBranch + " tracking " + upstream + " of " +
          provider.getName() + " took " + entries + " commits.");
      }
      return new TrackingStatus(localBranch, upstream, ahead.size(), behind.size());
    }
    else
    {
      BranchName remote = upstream;

      // if a differing parent branch is found, the ahead commits are evaluated against it
      ConfirmActionPair<List<BranchName>, List<BranchName>> p =
        refs.getParentPair(localBranch, null, false, false);
      List<BranchName> parents = p != null ? p.first : Collections.<BranchName>emptyList();
      BranchName parent = parents.size() > 0 ? parents.get(0) : null;
      // The parent is used only when it differs from the upstream. For example, upstream
      // origin/main with parent origin/dev counts behind against origin/main and ahead against
      // origin/dev.
      boolean useParent = parent != null && !Objects.equals(remote, parent);

      List ahead = new ArrayList<>();
      List behind = new ArrayList<>();

      // When the parent is used, this walk fills only behind (ahead is passed as null), and the
      // second walk fills only ahead.
      collectCommits(localRef, upstreamRef, remote, useParent ? null : ahead, behind,
        refRange1, refs, provider, cancelFlag);
      if(useParent)
      {
        collectCommits(localRef, refRange1.getCommitId(parent), parent, ahead, null,
          refRange1, refs, provider, cancelFlag);
      }

      // With no upstream, or an upstream commit that is unknown, collectCommits walks nothing and
      // both counts are 0.
      return new TrackingStatus(localBranch, remote, ahead.size(), behind.size());
    }
  }

  /**
   * Checks if {@code s} parses to a non-negative revision.
   *
   * @param s a {@code String}, possibly {@code null}.
   *
   * @return true if {@code s} parses to a revision that is not negative
   */
  public static boolean isNonNegativeNumber(@Nullable String s)
  {
    if(s == null)
      return false;
    GitSvnIdMetadata metadata = new GitSvnIdMetadata();
    try
    {
      return metadata.parse(s).getRevision() >= 0;
    }
    catch(ValueFormatException e)
    {
      return false;
    }
  }


  /**
   * Evaluates, whether the current {@code localBranch} is ahead of its upstream branch.
   *
   * @param repoContext 			the configuration of the repository
   * @param cancelFlag            the cancel flag
   *
   * @return  {@code true} if {@code localBranch} is ahead,
   *          {@code false} if {@code localBranch} is not ahead (behind, equal, or no result) or HEAD is detached,
   *          {@code null} if there is neither a current branch nor a detached HEAD
   */
  @Nullable
  public static Boolean isAhead(@NotNull RepoContext4 repoContext, @NotNull CancelFlag cancelFlag) throws AuthException
  {
    RepoConfig repoConfig = repoContext.getRepoConfig();
    BranchName localBranch = repoConfig.getCurrentBranch();
    if(localBranch == null)
    {
      // not on a branch
      return repoConfig.getDetachedRef() == null ? null : Boolean.FALSE;
    }

    TrackingEntry e = RepoRefs.load(repoConfig).getTracking(localBranch);
    // Missing tracking info, a missing upstream or unresolved commits count as not ahead, never
    // null.
    if(e == null)
      return false;

    BranchName upstreamBranch = e.getUpstream();
    if(upstreamBranch == null)
      return false;

    CommitId localCommit = repoConfig.resolveCommit(localBranch);
    CommitId upstreamCommit = repoConfig.resolveCommit(upstreamBranch);
    if(localCommit == null || upstreamCommit == null)
      return false;

    CommitWalker cw = CommitWalker.ofConfig(repoConfig);
    // Here the upstream is added first and the local commit second, the reverse of the order used
    // in computeFor.
    cw.addFirst(upstreamCommit);
    cw.addSecond(localCommit);
    return cw.isAhead(cancelFlag);
  }

  /**
   * @see #computeFor(BranchName, RepoContext4, boolean, boolean, CancelFlag)
   */
  protected TrackingStatus(@Nullable BranchName localBranch, @Nullable BranchName upstream, int ahead, int behind)
  {
    this.localBranch = localBranch;
    this.upstream = upstream;
    this.ahead = ahead;
    this.behind = behind;
  }

  @Nullable
  public final BranchName getLocalBranch()
  {
    return localBranch;
  }

  @Nullable
  public BranchName getUpstream()
  {
    return upstream;
  }

  public final int getAhead()
  {
    return ahead;
  }

  public final int getBehind()
  {
    return behind;
  }

  /**
   * Either list may be null so the caller can fill only one side. The walk runs only when both
   * localRef and rootRemote are non-null; otherwise the lists stay untouched and the logged count
   * is 0.
   */
  static private void collectCommits(
    @NotNull CommitId root, @Nullable CommitId rootRemote,
    @Nullable BranchName localRef, @Nullable List localAhead, @Nullable List localBehind,
    @NotNull RefRange refs1, @NotNull RepoRefs repoRefs,
    @NotNull Provider provider, @NotNull CancelFlag cancelFlag) throws AuthException
  {
    List<BranchName> refs = listTrackedBranches(refs1, repoRefs);

    CommitWalker cw = CommitWalker.of(provider);
    CommitWalker cw2 = CommitWalker.of(provider);
    cw.addFirst(root);
    cw2.addFirst(root);

    String remote = null;
    boolean hasRemoteRoot = false;
    if(localRef != null)
    {
      RemoteName remoteName = localRef.getRemoteName();
      remote = remoteName != null ? remoteName.getName() : null;

      if(rootRemote != null)
      {
        hasRemoteRoot = true;
        cw.addSecond(rootRemote);
        cw2.addSecond(rootRemote);
      }
    }

    int totalCount = 0;
    for(BranchName ref : refs)
    {
      // Every ref here comes from refs1.getRefs(), so its commit id is expected to be present.
      CommitId commitId = Check.notNull(refs1.getCommitId(ref));
      if(localRef == null)
      {
        cw.addSecond(commitId);
      }
      else
      {
        // only refs of the same remote, other than localRef itself, are considered
        RemoteName remoteName = ref.getRemoteName();
        // A ref without a remote matches a localRef without a remote, since both names compare as
        // null.
        if(!Objects.equals(remote, remoteName != null ? remoteName.getName() : null))
        {
          continue;
        }
        if(!Objects.equals(localRef, ref))
        {
          cw.addThird(commitId);
        }
      }
    }

    if(localRef != null && hasRemoteRoot)
    {
      totalCount += cw2.collect(localAhead, localBehind, null, cancelFlag);
    }
    if(LOG.isDebugEnabled())
    {
      LOG.debug("Evaluation of tracking state for " + root + " tracking " + localRef + " of " + provider.getName() + " took " + totalCount + " log entries.");
      LOG.debug("  ahead commits: " + localAhead);
      LOG.debug("  behind commits: " + localBehind);
    }
  }

  /**
   * Returns the remote branches of refs1. Branches whose remote is marked excluded are dropped
   * only when CommitNet is enabled.
   */
  private static List<BranchName> listTrackedBranches(@NotNull RefRange refs1, @NotNull RepoRefs repoRefs)
  {
    List<BranchName> refs = new ArrayList<BranchName>();
    for(BranchName ref : (Set<BranchName>) refs1.getRefs())
    {
      if(ref.isRemote(true))
      {
        refs.add(ref);
      }
    }
    if(!CommitNet.isEnabled())
      return refs;

    // remove branches whose remote is excluded
    for(Iterator<BranchName> it = refs.iterator(); it.hasNext(); )
    {
      BranchName refName = it.next();
      RemoteName remoteBranch = refName.getRemoteName();
      if(remoteBranch != null)
      {
        RefInfo info = repoRefs.getRefInfo(remoteBranch);
        if(info != null && info.isExcluded())
          it.remove();
      }
    }
    return refs;
  }
}
