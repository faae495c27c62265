/*
 * Repository handler that does nothing with the SVN repository it receives, for any partition.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.io.SVNRepository;

final class NoOpSvnHandler implements SvnRepositoryHandler {
    @Override
    public void handleRepository(@NotNull SVNRepository repository, boolean firstPartition) {
    }
}
