package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Brings the index's file stat information up to date after a command rewrote the working tree
 * (git update-index --refresh), so that the following status shows no false changes.
 */
final class RepoRefresher {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.rebase");

    @NotNull
    private final RepoContext4 context;

    RepoRefresher(@NotNull RepoContext4 context) {
        this.context = context;
    }

    public void refresh() {
        try {
            new IndexCommand(context.getRepoKey(), context).refresh(false);
        } catch (GitException2 e) {
            // exits with 1 while files are modified; the status shows them anyway
            LOG.debug("update-index --refresh: " + e.getMessage());
        }
    }
}
