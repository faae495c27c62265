package norterex;

import org.jetbrains.annotations.NotNull;

/** Jump to Log on a commit: brings the repository's Log window to front (opening one if none is open) with that commit selected. */
public final class CommitsJumpToLogAction extends ContextNavigateAction {

    public CommitsJumpToLogAction(@NotNull ActionScope scope, @NotNull RepoEnvironment environment) {
        super("Jump to Log", new LogNavigator(environment), scope, false);
    }
}
