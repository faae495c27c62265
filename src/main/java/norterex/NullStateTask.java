/*
 * Placeholder task with no name and an empty run body, which start submits to the update queue.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NullStateTask
implements StateTask {
    final ProjectStateCache cache;

    NullStateTask(ProjectStateCache projectStateCache) {
        this.cache = projectStateCache;
    }

    @Override
    public String name() {
        return null;
    }

    @Override
    public void run(@NotNull CancelFlag cancelFlag) {
    }
}
