/*
 * Plans and runs one pull of the current branch from its upstream. create reads the current
 * branch, its tracking upstream and both tip commits once, and fixes a strategy through
 * resolveStrategy. Later, pull reads the repository again and skips the work when the upstream tip
 * has not moved and the branch is not behind. Otherwise it narrows the strategy through
 * toStrategy, checkFastForward, resolveMergeStrategy and chooseMergeOrRebase, in that order. The
 * final strategy runs in the lambda given to a StashingOperation, which does the checkout, rebase
 * or merge. Both static properties are read on every pull.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescB;
import com.miratra.core.prop.QPropDescI;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullCommand {
  /**
   * pull reads this as detectForkPoint. It adds the upstream's listed commits to the exclusions in
   * chooseMergeOrRebase and is also passed to RebaseHelper.rebase.
   */
  private static final BooleanProp DETECT_FORK_POINT_PROP = new @QPropDescB(
      key = "pull.rebase.detectForkPoint",
      def = true,
      needsRestart = false,
      desc = "Defines whether pull rebases should use `--fork-point`.") DetectForkPointProp();
  /**
   * chooseMergeOrRebase reads this when it finds a merge commit among the commits to rebase: 1
   * merges, 2 rebases, and any other value (default 0) asks the user.
   */
  private static final IntProp MERGE_COMMIT_POLICY_PROP = new @QPropDescI(
      key = "pull.rebase.mergeCommit.mergeOrRebase",
      def = 0,
      max = 2,
      needsRestart = false,
      desc = "This option configures what do it if rebase is selected on pull and a merge-commit has been detected in your unpushed changes: 0...ask, 1...merge, 2...rebase.") MergeCommitPolicyProp();

  @NotNull private final String pullName;
  // MAY BE NULL
  private final BranchHandle remoteInfo;
  // MAY BE NULL
  private final BranchName localBranch;
  // MAY BE NULL
  private final BranchName upstreamBranch;
  // MAY BE NULL
  private final CommitId previousTip;
  // MAY BE NULL
  private final CommitId trackedTip;
  /**
   * Fixed once in create; pull narrows copies of it but never changes this field.
   */
  @NotNull private final PullStrategy strategy;
  /**
   * create accepts null here, but pull asserts a non-null value before handing it to the stashing
   * operation.
   */
  private final ErrorHandler callback;

  /**
   * Returns a command with no branch data and MERGE_COMMIT when there is no current branch, no
   * tracking entry or no upstream name; pull then returns at once because localBranch is null.
   * Otherwise it records HEAD and the upstream's commit as they are now, so pull can later compare
   * them with the repository.
   */
  public static PullCommand create(
      @NotNull String pullName,
      @Nullable BranchHandle remoteInfo,
      @NotNull RepoContext4 context,
      @Nullable Boolean forceRebase,
      @Nullable ErrorHandler callback) {
    final RepoConfig config = context.getRepoConfig();
    final BranchName bName = config.getCurrentBranch();
    if (bName == null) {
      return new PullCommand(pullName, remoteInfo, null, null, null, null, PullStrategy.MERGE_COMMIT, callback);
    }
    final RepoRefs repoRefs = RepoRefs.load(config);
    final TrackingInfo rInfo = repoRefs.findTracking(bName);
    if (rInfo == null) {
      return new PullCommand(pullName, remoteInfo, null, null, null, null, PullStrategy.MERGE_COMMIT, callback);
    }
    final BranchName bInfo = rInfo.getUpstream();
    if (bInfo == null) {
      return new PullCommand(pullName, remoteInfo, null, null, null, null, PullStrategy.MERGE_COMMIT, callback);
    }

    // The resolver combines the remote flags with the configured pull mode and is consulted only
    // when the tracking entry has no forced setting.
    final ModeResolver resolver = ModeResolver.forSettings(context.getRemoteFlags(), context.getSettings().getPullMode());
    final PullStrategy finalPStrategy = resolveStrategy(resolver, rInfo, bName, bInfo, forceRebase);
    return new PullCommand(
        pullName, remoteInfo, bName, bInfo, config.getHeadCommit(), config.resolveCommit(bInfo), finalPStrategy, callback);
  }

  /**
   * Passes MERGE_COMMIT, MERGE_ONLY and REBASE through and throws CommitNetException for anything
   * else, including RESET. pull therefore always starts from one of those three.
   */
  @NotNull
  private static PullStrategy toStrategy(PullStrategy mode) {
    if (mode == PullStrategy.MERGE_COMMIT) {
      return PullStrategy.MERGE_COMMIT;
    }
    if (mode == PullStrategy.MERGE_ONLY) {
      return PullStrategy.MERGE_ONLY;
    }
    if (mode == PullStrategy.REBASE) {
      return PullStrategy.REBASE;
    }
    throw new CommitNetException();
  }

  /**
   * An UntrackedInfo entry returns REBASE at once, even when forceRebase is false. Otherwise the
   * entry's forced flag gives the base mode, or the resolver does when that flag is null, and
   * forceRebase then overrides it. Example: forced flag null, resolver returns REBASE, forceRebase
   * false: the MERGE_ONLY check fails, so MERGE_COMMIT is returned.
   */
  public static PullStrategy resolveStrategy(
          @NotNull ModeResolver resolver,
          @NotNull TrackingInfo trackingInfo,
          @Nullable BranchName localBranch,
          @Nullable BranchName upstreamBranch,
          @Nullable Boolean forceRebase) {
    PullStrategy mode;
    if (trackingInfo instanceof UntrackedInfo) {
      return PullStrategy.REBASE;
    } else {
      // Every tracking entry other than UntrackedInfo is cast here, so any other subtype fails
      // with ClassCastException.
      final Boolean forced = ((RemoteTrackingInfo) trackingInfo).isForced();
      if (Boolean.TRUE.equals(forced)) {
        mode = PullStrategy.REBASE;
      } else if (Boolean.FALSE.equals(forced)) {
        mode = PullStrategy.MERGE_COMMIT;
      } else {
        mode = resolver.resolve(localBranch, upstreamBranch);
      }
    }

    // forceRebase true always wins. false keeps MERGE_ONLY but turns every other mode, REBASE
    // included, into MERGE_COMMIT. null leaves the mode as it is.
    if (forceRebase != null) {
      if (forceRebase) {
        return PullStrategy.REBASE;
      }
      if (mode == PullStrategy.MERGE_ONLY) {
        return mode;
      }

      mode = PullStrategy.MERGE_COMMIT;
    }

    return mode;
  }

  private PullCommand(
      @NotNull String zTitle,
      @Nullable BranchHandle rInfo,
      @Nullable BranchName bName,
      @Nullable BranchName remoteBranch2,
      @Nullable CommitId commitId,
      @Nullable CommitId commitId2,
      @NotNull PullStrategy resolvedMode,
      @Nullable ErrorHandler callback) {
    pullName = zTitle;
    remoteInfo = rInfo;
    localBranch = bName;
    upstreamBranch = remoteBranch2;
    previousTip = commitId;
    trackedTip = commitId2;
    strategy = resolvedMode;
    this.callback = callback;
  }

  /**
   * Requires a non-null callback and returns without effect when the command has no local or
   * upstream branch. It throws GitException2 for the tracking-branch refusal below or for a
   * rewritten upstream, and CommitNetException from toStrategy.
   */
  public void pull(
      @NotNull RepoContext4 ctx, @NotNull GitCommand2 gitCommand, @NotNull UiContext uiContext, @NotNull CancelFlag pCancel)
      throws GitException2 {
    Check.assertTrue(callback != null);
    if (localBranch == null) {
      return;
    }
    if (upstreamBranch == null) {
      return;
    }

    final RepoConfig config = ctx.getRepoConfig();
    final RepoRefs repoRefs = RepoRefs.load(config);
    // True when the refs loaded from the config contain the local branch name. Together with
    // hasRemote1 and detectSVN, it drives the refusal below.
    final boolean localDiverged = repoRefs.containsBranch(localBranch);
    final boolean hasRemote1;
    // With an explicit remote, the remote counts only if the loaded refs know it by name; without
    // one, the context's tracking state decides.
    if (remoteInfo != null) {
      final RefInfo rInfo = repoRefs.getRefInfo(new RemoteName(remoteInfo.getRemoteName()));
      hasRemote1 = rInfo != null;
    } else {
      hasRemote1 = ctx.isTracking();
    }
    final boolean detectForkPoint = DETECT_FORK_POINT_PROP.getValue();
    final boolean detectSVN = repoRefs.containsBranch(upstreamBranch);
    // Refuses when both branch names appear in the loaded refs but no remote was found. This
    // happens before any stash or strategy question.
    if (localDiverged && !hasRemote1 && detectSVN) {
      throw new GitException2(
          "Can't pull a Git remote into an SVN tracking branch.",
          "You are trying to pull from a Git remote into your local SVN tracking branch. This operation is dangerous "
              + "as it may rebase already pushed commits (known in the SVN repository) onto not yet pushed commits. "
              + "In this case, your local branch diverges from the corresponding branch in the SVN repository and when "
              + "finally trying to push your local branch, you would overwrite the SVN branch.\n\nInstead, you should "
              + "now just fetch from your Git remote and carefully integrate commits into your local SVN branch. This "
              + "can be done by cherry-picking from within the Log, e.g.");
    }
    // Nothing to do when the upstream still resolves to the commit seen in create (this includes
    // both being null) and the local branch is not behind. A null tracking status falls through
    // and the pull runs.
    if (Objects.equals(trackedTip, config.resolveCommit(upstreamBranch))) {
      final TrackingStatus trackingStatus =
          TrackingStatus.computeFor(localBranch, ctx, true, false, pCancel);
      if (trackingStatus != null && trackingStatus.getBehind() == 0) {
        return;
      }
    }
    // Each step may replace the strategy. A merge mode may become RESET or fail on a rewritten
    // upstream. REBASE may become RESET, and a remaining REBASE may fall back to MERGE_COMMIT
    // because of merge commits.
    final PullStrategy initialStrategy = toStrategy(strategy);
    final PullStrategy fastForwardStrategy =
        checkFastForward(upstreamBranch, previousTip, trackedTip, ctx, initialStrategy, pCancel);
    final PullStrategy mergeStrategy = resolveMergeStrategy(upstreamBranch, fastForwardStrategy, ctx, pCancel);
    final PullStrategy finalStrategy =
        chooseMergeOrRebase(trackedTip, upstreamBranch, detectForkPoint, mergeStrategy, ctx, pCancel, uiContext);
    final PullRebaseFailureHandler failureHandler =
        new PullRebaseFailureHandler(this, gitCommand.getMonitor(), null, finalStrategy);
    final PullStrategy zm4 = finalStrategy;
    final String localChangesPrompt = StashingOperation.localChangesPrompt(pullName);
    final String untrackedPrompt = StashingOperation.untrackedFilesPrompt(pullName);
    final String stashMessage = "Local changes in the working tree have to be merged with incoming remote changes. After the "
        + pullName
        + ", either the local changes will be updated and the stash will"
        + " be dropped, or conflicted changes will be marked as such and the local changes prior to the "
        + pullName
        + " will be preserved in the stash. Press "
        + ButtonLabels.getCancelLabel()
        + " to abort the "
        + pullName
        + ".";

    // failureHandler reads the operation's git output. The lambda below is the pull work itself
    // and runs when runWithStash is called.
    final StashingOperation stashingTask = StashingOperation.createWithMessages(
        pullName,
        localChangesPrompt,
        untrackedPrompt,
        stashMessage,
        ctx,
        failureHandler,
        false,
        true,
        true,
        true,
        CommandResult.DEFAULT,
        Check.notNull(callback),
        uiContext,
        (operation, repoContext, monitor, errorHandler) -> {
          // Resolves the upstream again inside the operation because the branch may have been
          // deleted since the checks above. In that case only info lines are reported and nothing
          // is changed.
          final RepoConfig res = repoContext.getRepoConfig();
          final CommitId branchVal = res.resolveCommit(upstreamBranch);
          if (branchVal == null) {
            monitor.onInfo("The current branch was tracking the remote branch '"
                + upstreamBranch.getName()
                + "' which had been deleted during the pull.");

            if (zm4 == PullStrategy.MERGE_COMMIT || zm4 == PullStrategy.MERGE_ONLY) {
              monitor.onInfo("Can't perform the merge.");
            } else if (zm4 == PullStrategy.REBASE) {
              monitor.onInfo("Can't perform the rebase.");
            }

            return;
          }

          // RESET checks out the upstream commit, then points the local branch at it, then makes
          // HEAD a symbolic ref to that branch. After these steps, HEAD, the branch and the
          // checkout all end on the same commit.
          if (zm4 == PullStrategy.RESET) {
            final CommitRef commitTarget = new CommitRef(branchVal);
            repoContext.getCheckoutCommand().checkout(commitTarget, null, false, true, false, monitor, errorHandler);
            repoContext.getRefUpdater().updateRef(localBranch, branchVal, null, monitor);
            repoContext.getRefUpdater().updateSymbolicRef(BranchName.HEAD, localBranch, null, monitor);
          } else {
            if (zm4 == PullStrategy.REBASE) {
              // The "replaceCommit" setting wins; "replace-commit" only supplies its default, and
              // both fall back to false.
              final boolean replacesApply =
                  Settings.getBoolean("replaceCommit", Settings.getBoolean("replace-commit", false));
              // Commit replacement needs both the setting and a tracking context. Otherwise a
              // normal rebase runs with the fork-point flag, followed by RebaseFinisher.
              if (replacesApply && repoContext.isTracking()) {
                repoContext.getReplacer().replaceCommits(localBranch, upstreamBranch, monitor);
              } else {
                RebaseHelper.rebase(
                    localBranch, null, upstreamBranch, true, detectForkPoint, monitor, repoContext, errorHandler, CancelFlag.NONE);
                new RebaseFinisher(repoContext).finish();
              }
            } else if (zm4 == PullStrategy.MERGE_ONLY || zm4 == PullStrategy.MERGE_COMMIT) {
              // The second argument is true only for MERGE_COMMIT, which is the only difference
              // between the two merge modes here. The repository config is updated after the
              // merge.
              repoContext.getMergeCommand().merge(upstreamBranch, zm4 == PullStrategy.MERGE_COMMIT, true, true, false, null, monitor);

              RepoUpdater.update(repoContext.getRepoConfig());
            } else {
              throw new CommitNetException();
            }
          }
        });
    // Every strategy decision is already fixed in zm4 when the operation starts.
    stashingTask.runWithStash();
  }

  /**
   * Only the merge modes are checked; REBASE and RESET return unchanged. The walk includes the
   * upstream's current commit and excludes trackedTip, and a fast-forwardable walk keeps the mode.
   * If it is not fast-forwardable but HEAD sat exactly on trackedTip at create time, RESET is
   * chosen; otherwise GitException2 stops the pull. A missing upstream commit or a null trackedTip
   * keeps the mode.
   */
  private static PullStrategy checkFastForward(
      @NotNull BranchName bName,
      @Nullable CommitId previousTip,
      @Nullable CommitId trackedTip,
      @NotNull RepoContext4 context,
      @NotNull PullStrategy zm,
      @NotNull CancelFlag cancel)
      throws GitException2 {
    switch (zm) {
      case MERGE_ONLY:
      case MERGE_COMMIT:
        final CommitId targetVal = context.getRepoConfig().resolveCommit(bName);
        if (targetVal == null) {
          return zm;
        }
        final CommitRangeWalk commitWalk = CommitRangeWalk.create(context.getRepoConfig());
        commitWalk.include(targetVal);
        if (trackedTip == null) {
          return zm;
        }
        commitWalk.exclude(trackedTip);
        if (commitWalk.isFastForwardable(cancel)) {
          return zm;
        }
        if (Objects.equals(previousTip, trackedTip)) {
          return PullStrategy.RESET;
        }
        throw new GitException2(
            "Tracked branch update was not fast-forward, stopping now.",
            "The tracked branch has been changed in an unusual way, hence no merge will be performed now.\n\nNote: "
                + "usually this situation occurs when someone else has force-pushed the tracked branch. You should "
                + "open the Log and check the branch changes, then decided whether you want to rebase certain "
                + "commits of your local branch to the changed tracked branch.");
    }

    return zm;
  }

  /**
   * Only REBASE is examined. The walk includes the upstream's commit and excludes HEAD, and when
   * it reports fast-forwardable, RESET replaces the rebase. A missing upstream commit keeps
   * REBASE.
   */
  private static PullStrategy resolveMergeStrategy(
      @NotNull BranchName bName,
      PullStrategy zm,
      RepoContext4 iw,
      CancelFlag cancel)
      throws GitException2 {
    if (zm != PullStrategy.REBASE) {
      return zm;
    }
    final RepoConfig resConfig = iw.getRepoConfig();
    final CommitId targetVal = resConfig.resolveCommit(bName);
    if (targetVal == null) {
      return zm;
    }
    final CommitRangeWalk commitWalk = CommitRangeWalk.create(resConfig);
    commitWalk.include(targetVal);
    commitWalk.exclude(resConfig.getHeadCommit());
    if (commitWalk.isFastForwardable(cancel)) {
      return PullStrategy.RESET;
    }
    return zm;
  }

  /**
   * Only REBASE is examined. The walk includes HEAD and excludes pCommitId, the upstream commit
   * seen in create, plus every commit ConfigFiles.commitsOf lists for the upstream when fork-point
   * detection is on. The first collected commit with more than one parent decides between
   * MERGE_COMMIT and REBASE; if there is none, REBASE stays.
   */
  private static PullStrategy chooseMergeOrRebase(
      @Nullable CommitId pCommitId,
      @NotNull BranchName upstreamBranch,
      boolean detectForkPoint,
      PullStrategy pullMode,
      RepoContext4 rCtx,
      CancelFlag cancel,
      UiContext dc)
      throws GitException2 {
    if (pullMode != PullStrategy.REBASE) {
      return pullMode;
    }
    final RepoConfig resConfig = rCtx.getRepoConfig();
    final CommitRangeWalk commitWalk = CommitRangeWalk.create(resConfig);
    commitWalk.include(resConfig.getHeadCommit());
    // With a null pCommitId nothing is excluded here, so only the fork-point exclusions limit the
    // walk from HEAD.
    if (pCommitId != null) {
      commitWalk.exclude(pCommitId);
    }
    if (detectForkPoint) {
      for (final CommitId branchId : ConfigFiles.commitsOf(upstreamBranch, resConfig.getRemoteRefs())) {
        commitWalk.exclude(branchId);
      }
    }
    final List<CommitId> commits = new ArrayList<>();
    commitWalk.collect(commits, null, null, cancel);
    for (final CommitId commitId : commits) {
      final CommitDetails commitDetails = resConfig.getCommitDetails(commitId);
      if (commitDetails.getParents().size() > 1) {
        int mergeCommitPolicy = MERGE_COMMIT_POLICY_PROP.getValue();
        if (mergeCommitPolicy == 1) {
          return PullStrategy.MERGE_COMMIT;
        }
        if (mergeCommitPolicy == 2) {
          return PullStrategy.REBASE;
        }

        // The user is asked only about the first merge commit found. An answer of 8 gives
        // MERGE_COMMIT and 4 gives REBASE; any other answer throws AuthException out of pull
        // before anything is stashed.
        final int awnser = new MergeCommitRebaseQuestion(commitId, dc).ask();
        if (awnser == 8) {
          return PullStrategy.MERGE_COMMIT;
        }
        if (awnser == 4) {
          return PullStrategy.REBASE;
        }
        throw new AuthException();
      }
    }
    return pullMode;
  }
}
