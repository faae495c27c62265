/*
 * Merger used as CustomMerger.DEFAULT; it rejects every merge by throwing MergeException and never
 * touches the repository or the commits.
 */
package norterex;

import java.util.List;

class FailingCustomMerger implements CustomMerger {
  @Override
  public void merge(Repository2 repository, List lostCommits) throws MergeException {
    throw new MergeException("Default merger: always fails");
  }
}
