package norterex;

import org.jetbrains.annotations.NotNull;

/** Pop Stash: {@code git stash pop [--index] stash@{n}}; applies the stash and drops it. */
public final class StashPopFactory extends StashApplyFactory {
    public StashPopFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Pop Stash...", true);
    }
}
