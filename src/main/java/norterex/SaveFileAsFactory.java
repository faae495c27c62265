package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Save As... on the Log's files: the file as it was after (or before) the selected commit, through LogCheckoutFileAction. */
public final class SaveFileAsFactory implements ActionFactory {
    @NotNull
    private final RepoEnvironment environment;

    public SaveFileAsFactory(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Save As...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        // Other contexts get no action, and null is returned for them.
        if (!(context instanceof SelectionModel selection)) {
            return null;
        }
        final ActionBase action = new LogCheckoutFileAction(selection, environment.getGitContext(), environment.getEnvironment(), environment.getUiContext());
        // A new action on each call; null when it is disabled for this selection.
        return action.isEnabled() ? action::start : null;
    }
}
