package norterex;

import org.jetbrains.annotations.NotNull;

/** Show Log on a commit: opens a new Log window of the repository with that commit selected. */
public final class CommitsShowLogAction extends ContextNavigateAction {

    public CommitsShowLogAction(@NotNull ActionScope scope, @NotNull RepoEnvironment environment) {
        super("Show Log", new LogNavigator(environment), scope, true);
    }
}
