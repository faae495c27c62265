/*
 * Holds a fixed map from branch to push target, plus a flag that allows replacing the targets.
 */
package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// which branch is pushed to which target ref; force: the targets may be replaced
public final class TargetSelection {
    @NotNull
    private final Map targets;
    private final boolean force;

    public TargetSelection(@NotNull Map targets, boolean force) {
        // Copying into a LinkedHashMap keeps the caller's order, and later changes to the caller's
        // map don't show here; getTargets returns a read-only view.
        this.targets = Collections.unmodifiableMap(new LinkedHashMap(targets));
        this.force = force;
    }

    @NotNull
    public Map getTargets() {
        return targets;
    }

    @Nullable
    public PushTarget getTarget(@NotNull BranchName branch) {
        // Returns null when the branch has no target.
        return (PushTarget) targets.get(branch);
    }

    public boolean isForce() {
        return force;
    }
}
