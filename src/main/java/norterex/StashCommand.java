/*
 * Drives git stash subcommands. push and pushPaths record the commit ids of the existing stashes,
 * run the stash, then read the list again to pick out the single new entry. pop or apply, drop and
 * show turn a stash commit id into its current name, such as stash@{n}, by scanning
 * BranchListing.getStashes, because a stash's position changes as others are added or removed.
 * Messages pass through quoteMessage before they reach the command line.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Performs stash actions.
 */
public class StashCommand extends PathspecFileCommand {

  private final RepoConfig config;

  public StashCommand(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 runner, @NotNull RepoConfig config, @NotNull TempFileFactory context) {
    super(repoKey, runner, context);
    this.config = config;
  }

  /**
   * Move the current state of the repository to the stash queue.
   */
  @Nullable
  public StashEntry push(boolean keepIndex, boolean untracked, @Nullable String message, @NotNull ProgressMonitor3 m) throws GitException2 {
    // The ids are taken before the stash runs so findNewStash can tell the newly created entry
    // apart from the old ones.
    Set allStashes = listCommitIds();
    List args = new ArrayList();
    args.add("push");
    if (keepIndex) {
      args.add("--keep-index");
    }
    if (untracked) {
      args.add("--include-untracked");
    }
    if (message != null) {
      args.add("--message");
      args.add(quoteMessage(message));
    }
    execute("stash", args, m);
    return findNewStash(allStashes);
  }

  /**
   * Performs a partial stash.
   */
  @Nullable
  public StashEntry pushPaths(@NotNull List paths, boolean keepIndex, boolean untracked, @Nullable String message, @NotNull ProgressMonitor3 m) throws GitException2 {
    Set allStashes = listCommitIds();
    List args = new ArrayList();
    args.add("push");
    if (keepIndex) {
      args.add("--keep-index");
    }
    if (untracked) {
      args.add("--include-untracked");
    }
    if (message != null) {
      args.add("--message");
      args.add(quoteMessage(message));
    }
    // Runs the same push with the given paths as pathspec, reporting against
    // CommandResult.DEFAULT.
    runWithPathspec("stash", paths, args, m, CommandResult.DEFAULT);
    return findNewStash(allStashes);
  }

  /**
   * Apply the given stash, optionally removing it from the queue.
   */
  public void popOrApply(CommitId stashRef, boolean tryIndex, boolean removeFromQueue, @NotNull ProgressMonitor3 m) throws GitException2 {
    List args = new ArrayList();
    String operation;
    if (removeFromQueue) {
      operation = "pop";
    } else {
      operation = "apply";
    }
    args.add(operation);
    if (tryIndex) {
      args.add("--index");
    }
    // The commit id is turned into the stash's current name just before the call, since git
    // addresses stashes by position.
    args.add(findStashRef(stashRef, config));
    execute("stash", args, m);
  }

  /**
   * Remove the given stash from the queue without applying it.
   */
  public void drop(CommitId stashId, @NotNull ProgressMonitor3 m) throws GitException2 {
    List args = new ArrayList();
    args.add("drop");
    String stashRef = findStashRef(stashId, config);
    args.add(stashRef);
    execute("stash", args, m);
  }

  /**
   * Add the given commit to the stash queue.
   */
  public void store(@NotNull CommitId commitId, @Nullable String message, @NotNull ProgressMonitor3 m) throws GitException2 {
    List args = new ArrayList();
    args.add("store");
    args.add("-m");
    if (message != null) {
      args.add(quoteMessage(message));
    } else {
      // Without a message, the -m text comes from config.describeCommit for the stored commit.
      args.add(config.describeCommit(commitId));
    }
    args.add(commitId.getHash());
    execute("stash", args, m);
  }


  /**
   * The files the stash changes, its Index, working tree and untracked files folded in: the lines of
   * {@code git stash show --include-untracked --name-status} ("M\tpath").
   */
  @NotNull
  public List<String> show(@NotNull CommitId stashId, @NotNull ProgressMonitor3 m) throws GitException2 {
    final List<String> lines = new ArrayList<>();
    // The anonymous monitor collects each output line and still forwards it to m.
    execute("stash", List.of("show", "--include-untracked", "--name-status", findStashRef(stashId, config)), new ForwardingProgressMonitor(m) {
      @Override
      public void onOutput(@NotNull String line) {
        lines.add(line);
        super.onOutput(line);
      }
    });
    return lines;
  }

  @NotNull
  private Set listCommitIds() {
    Set set = new HashSet();
    List<StashEntry> listing = BranchListing.getStashes(config);
    for (StashEntry stashEntry : listing) {
      set.add(stashEntry.getCommitId());
    }
    return set;
  }

  @Nullable
  private StashEntry findNewStash(Set before) throws GitException2 {
    List<StashEntry> listing = BranchListing.getStashes(config);
    for (StashEntry stashEntry : listing) {
      if (!before.contains(stashEntry.getCommitId())) {
        if (stashEntry.getName().contains("@{0}")) {
          return stashEntry;
        } else {
          throw new GitException2("Could not reliably determine stash ID.");
        }
      }
    }
    return null;
  }

  private static String quoteMessage(@NotNull String message) {
    // On Windows, double quotes are escaped with a backslash; on other platforms the message is
    // passed unchanged.
    if (Platform.isWindows()) {
      message = message.replace("\"", "\\\"");
    }
    return message;
  }

  /**
   * Returns the name of the first listed entry whose commit id equals stashId, and throws when
   * none matches.
   */
  private static String findStashRef(CommitId stashId, RepoConfig config) throws GitException2 {
    List<StashEntry> listing = BranchListing.getStashes(config);
    for (StashEntry stashEntry : listing) {
      if (stashEntry.getCommitId().equals(stashId)) {
        return stashEntry.getName();
      }
    }
    throw new GitException2("Couldn't not find stash '" + stashId + "' in reflog.");
  }
}
