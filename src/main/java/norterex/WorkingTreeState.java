/*
 * Holds whether the working tree and index are shown in the log, and which stash lifetime mode
 * applies. It persists the mode through view settings and notifies the registered listeners
 * whenever the mode changes.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkingTreeState {
    
    /**
     * Read once, when the class initializes, from the log.workingTreeState property, which
     * defaults to true.
     */
    public static final boolean WORKING_TREE_ENABLED = new @QPropDescB(
            key = "log.workingTreeState",
            def = true,
            desc = "Set to `false` to disable working tree and Index functionality in the Log."
    ) WorkingTreeStateProp().getValue();
    
    private final ViewSettings config;
    private final boolean enabled;
    private final ChangeListeners listeners;
    
    private StashLifetime mode;
    
    public WorkingTreeState(ViewSettings config, boolean load) {
        this.config = config;
        // Enabled only when both the load flag and the global property are true.
        this.enabled = load && WORKING_TREE_ENABLED;
        this.listeners = new ChangeListeners();
        // Settings yield only ondemand or permanent. The temporary mode is reached only through
        // setMode.
        this.mode = (config.getBoolean("log.wtIndex.onDemand", true)) ? StashLifetime.ondemand : StashLifetime.permanent;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    @Nullable
    public StashLifetime getMode() {
        // Callers get null while the state is disabled, whatever mode is stored.
        if (!this.enabled) {
            return null;
        }
        return this.mode;
    }
    
    public void setMode(@NotNull StashLifetime mode) {
        if (mode == this.mode) {
            return;
        }
        this.mode = mode;
        // Only permanent writes false, so a temporary mode is persisted as on-demand as well.
        this.config.setBoolean("log.wtIndex.onDemand", mode != StashLifetime.permanent);
        this.listeners.fire(this);
    }
    
    /**
     * Turns a temporary mode into on-demand without writing settings, notifies listeners, and
     * returns whether a change happened.
     */
    public boolean promoteTemporary() {
        if (this.mode != StashLifetime.temporary) {
            return false;
        }
        this.mode = StashLifetime.ondemand;
        this.listeners.fire(this);
        return true;
    }
    
    public void addListener(@NotNull Listener2 listener) {
        this.listeners.addListener(listener);
    }
}
