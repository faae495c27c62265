/*
 * Callback for repository operations with progress counts, plus a plain status-message channel.
 */
package norterex;

import java.util.Map;

public interface StatusListener {
    void execute(RepoRef repo, Operation operation, int progress, int total, Map options) throws CancellationChecker;

    void reportStatus(String message);
}
