/*
 * Offers the Go to Commit action: for a context with a repository it returns a task that asks for
 * a commit id in a dialog and, when the dialog returns values, opens the repository's Log and
 * moves to that commit.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Go to Commit (GOTO_COMMIT): asks for a commit id (abbreviated), then selects that commit in the repository's Log window. */
public final class GotoCommitFactory implements ActionFactory {
    @NotNull
    private final RepoEnvironment environment;

    public GotoCommitFactory(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Go to Commit...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final RepoRef repo = context.getRepoRef();
        // A context without a repository yields null, so no action is created for it.
        return repo == null ? null : () -> {
            final List<String> values = new JobDialog("sgGotoCommit", "Go to Commit", "Selects the commit in the Log.", "Go to", environment.getUiContext())
                    .text("Commit id:", "", List.of()).ask();
            // A null result from ask ends the action without effect; otherwise the first value,
            // the entered text, goes to goToCommit unchecked.
            if (values != null) {
                LogScope.show(environment, repo.getPath(), log -> log.goToCommit(values.get(0)));
            }
        };
    }
}
