package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Show in Log: the first-commit {@link RevisionAction} on the focused commit of a view (without one: HEAD). */
public final class RevisionFactory implements ActionFactory {
    private final RepoEnvironment environment;

    public RevisionFactory(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Show in Log";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        if (!(context instanceof SelectionModel model)) {
            return null;
        }
        final RevisionAction action = new RevisionAction(environment, model);
        return action.isEnabled() ? action::start : null;
    }
}
