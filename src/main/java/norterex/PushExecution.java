package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** The Push of the toolbar: pushes the current branch of each selected repository to its remote, after the user confirmed risky cases. */
public final class PushExecution implements Runnable {
    private final Set selection;
    private final RepoEnvironment environment;

    /** {@code action}: the action that starts the push. */
    public PushExecution(@NotNull AbstractAbortAction action, @NotNull Set selection, @NotNull RepoEnvironment environment) {
        this.selection = selection;
        this.environment = environment;
    }

    @Override
    public void run() {
        PushSelection pushSelection = new PushSelection(selection);
        if (!pushSelection.isPushAllowed()) {
            return;
        }
        UiContext ui = environment.getUiContext();
        if (!AbstractAbortAction.confirm(pushSelection.getRepositories(), PushPreferences.group(), ui)) {
            return;
        }
        environment.getGitContext().run(new PushCommand(pushSelection.createPlan(PushMode.off, null), ui),
                                        JiraPushMenuAction.createObjectProgress("Push", "git.push", environment.getStatus(), false));
    }
}
