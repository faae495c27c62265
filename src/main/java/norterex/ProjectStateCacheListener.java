/*
 * Forwards every repository event to the cache, ignoring the flag, so each event queues an update.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ProjectStateCacheListener
extends RepoAdapter {
    final ProjectStateCache cache;

    ProjectStateCacheListener(ProjectStateCache projectStateCache) {
        this.cache = projectStateCache;
    }

    @Override
    public void onEvent(@NotNull RepoScope repoScope, boolean flag) {
        this.cache.onStateChanged();
    }
}
