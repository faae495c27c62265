/*
 * Combines a CustomMerger with a FileAccessPolicy and adds steps for preparing, rebasing,
 * indexing, configuring, transferring between and cleaning up repositories. rebase accepts a null
 * root branch and, like merge, may throw MergeException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepositoryMerger extends CustomMerger, FileAccessPolicy {
  void prepare(Repository2 master);

  void rebase(Repository2 repo, @Nullable IndexState rootBranch, CommitRef rebaseFrom, CommitRef rebaseTo) throws MergeException;

  void populateIndex(Repository2 master, @NotNull IndexState state, boolean includeRemote);

  void cleanup(Repository2 repository2);

  void transfer(Repository2 ours, Repository2 theirs);

  void configure(Repository2 master, boolean slave, boolean file);
}
