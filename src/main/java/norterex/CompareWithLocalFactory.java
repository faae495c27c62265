/*
 * Offers Compare with Local File... for a selection in the Log. create wraps it in a
 * CompareFileAction, which refreshes every view after a compare and shows failures in an error
 * dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Compare with Local File... on the Log's files: the file of the selected commit (Before or After) against a chosen file, through CompareFileAction. */
public final class CompareWithLocalFactory implements ActionFactory {
    @NotNull
    private final RepoEnvironment environment;
    @NotNull
    private final Repository3 compares;

    public CompareWithLocalFactory(@NotNull RepoEnvironment environment, @NotNull Repository3 compares) {
        this.environment = environment;
        this.compares = compares;
    }

    @NotNull
    @Override
    public String getText() {
        return "Compare with Local File...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        // Only a SelectionModel context can offer the action; null means it is not offered.
        if (!(context instanceof SelectionModel selection)) {
            return null;
        }
        final UiContext ui = environment.getUiContext();
        // The refresh callback ignores the repository and path it receives and refreshes
        // everything.
        final ActionBase action = new CompareFileAction(selection, environment.getGitContext(), environment.getEnvironment(), compares,
                                                        (repository, path) -> environment.getRefresher().refreshAll(),
                                                        error -> MessageBox.showError("dgCompareFailed", "Compare", error.getMessage(), null, false, ui), ui);
        // A disabled action is not offered.
        return action.isEnabled() ? action::start : null;
    }
}
