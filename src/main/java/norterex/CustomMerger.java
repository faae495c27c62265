/*
 * Merge hook given a repository and lost commits; DEFAULT always throws MergeException.
 */
package norterex;

import java.util.List;

public interface CustomMerger {
  CustomMerger DEFAULT = new FailingCustomMerger();
  void merge(Repository2 repository, List lostCommits) throws MergeException;
}
