/*
 * Hook applied to an SVNKit repository, told whether it handles the first partition; NO_OP holds a
 * NoOpSvnHandler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.io.SVNRepository;

public interface SvnRepositoryHandler {

  public static final SvnRepositoryHandler NO_OP = new NoOpSvnHandler();

  void handleRepository(@NotNull SVNRepository repository, boolean firstPartition);
}
