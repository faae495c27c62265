package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Cherry-Pick: applies the selected commits onto the current branch ({@link CherryPickAction}); a conflict stops it for commit or Abort. */
public final class CherryPickFactory implements ActionFactory {
    private final RepoEnvironment environment;

    public CherryPickFactory(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Cherry-Pick";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        if (!(context instanceof SelectionModel) || context.getRepoRef() == null) {
            return null;
        }
        final CherryPickAction action = new CherryPickAction((SelectionModel) context, environment);
        return action.isEnabled() ? action::start : null;
    }
}
