package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The loaded Log of one repository (or submodule) of a {@link RepoModel}: its graph loader, work cache and working-tree model. */
public final class RepoNode {
    private final @NotNull RepoEvent event;
    private final @NotNull WorkingTreeState settings;
    private final @NotNull ModelStore modelStore;
    private volatile LogGraphLoader nodeCache;
    private volatile WorkCache workCache;

    /** {@code modelRefresher} (a ModelRefresher) and the other unused arguments are those the node's loader has at hand. */
    public RepoNode(@NotNull RepoModel model, @NotNull RepoEvent event, @NotNull WorkingTreeState settings,
                    @NotNull ModelStore modelStore, @NotNull SharedClientEnvironmentFactory clientFactory,
                    @NotNull Object modelRefresher, @NotNull ProblemListener problemListener) {
        this.event = event;
        this.settings = settings;
        this.modelStore = modelStore;
    }

    /** Called once the Log has been loaded, before the node is handed to the listeners. */
    public void initialize(@NotNull LogGraphLoader nodeCache, @NotNull WorkCache workCache, @NotNull ClientGlobals globals) {
        this.nodeCache = nodeCache;
        this.workCache = workCache;
    }

    public LogGraphLoader getNodeCache() {
        return nodeCache;
    }

    public WorkCache getWorkCache() {
        return workCache;
    }

    /** The working-tree model last stored for this node's event, or {@code null} while none has been built. */
    public @Nullable Commit getLastCommit() {
        return settings.isEnabled() ? modelStore.findModel(event) : null;
    }

    public @Nullable Commit getStashCache() {
        return getLastCommit();
    }

    public @NotNull RepoKey getKey() {
        return event.getRepoKey();
    }

    public @NotNull RepoEvent getEvent() {
        return event;
    }

    @Override
    public String toString() {
        return "RepoNode " + event;
    }
}
