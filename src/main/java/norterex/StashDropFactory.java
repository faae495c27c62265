/*
 * Lets the user pick a stash and returns a step that drops it by its commit id. Cancelling the
 * choice returns null and runs nothing.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Drop Stash: {@code git stash drop stash@{n}}, without applying it. */
public final class StashDropFactory extends StashJobFactory {
    public StashDropFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Drop Stash...");
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final List<Object> values = ask(repo, "Drop Stash", "Drop", ui);
        if (values == null) {
            return null;
        }
        final StashEntry stash = (StashEntry) values.get(0);
        // The chosen stash is captured now, so the later step drops that entry by its commit id.
        return (env, monitor) -> {
            env.stashCommand().drop(stash.getCommitId(), monitor);
            return null;
        };
    }
}
