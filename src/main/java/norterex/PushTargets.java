package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * What a push sends: each {@link PushCommit} to its {@link PushRefSpec}; a commit without one goes to the remote
 * branch of the same name as the current branch (git's default).
 */
public final class PushTargets {
    private final Map targets;
    private final boolean tags;

    /** @param tags push the tags as well */
    public PushTargets(@NotNull Map targets, boolean tags) {
        this.targets = new LinkedHashMap(targets);
        this.tags = tags;
    }

    @NotNull
    public Map getTargets() {
        return Collections.unmodifiableMap(targets);
    }

    public boolean isTags() {
        return tags;
    }
}
