/*
 * Asks for a stash and a mode, then returns a step that applies the stash. With pop set, the step
 * also drops the stash. StashPopFactory sets pop through the package constructor and so reuses
 * this dialog and step.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Apply Stash: {@code git stash apply [--index] stash@{n}}; the stash stays. */
public class StashApplyFactory extends StashJobFactory {
    /**
     * The position of the chosen string in this list is what ask checks, so the order matters:
     * index 1 means --index.
     */
    static final List<String> INDEX = List.of("Restore the changes in the working tree", "Restore the staged changes in the Index too");
    private final boolean pop;

    public StashApplyFactory(@NotNull ActionEnvironment environment) {
        this(environment, "Apply Stash...", false);
    }

    StashApplyFactory(@NotNull ActionEnvironment environment, @NotNull String text, boolean pop) {
        super(environment, text);
        this.pop = pop;
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        // The dialog title is the action text without its ellipsis, e.g. "Apply Stash".
        final List<Object> values = ask(repo, getText().replace("...", ""), pop ? "Pop" : "Apply", ui, INDEX);
        if (values == null) {
            return null;
        }
        final StashEntry stash = (StashEntry) values.get(0);
        // The dialog returns the chosen string, so its index tells the mode: 1 restores the Index
        // too, 0 only the working tree.
        final boolean index = INDEX.indexOf(values.get(1)) == 1;
        return (env, monitor) -> {
            env.stashCommand().popOrApply(stash.getCommitId(), index, pop, monitor);
            return null;
        };
    }
}
