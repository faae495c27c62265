package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Flag (or Unflag) Commit on the commit selected in the Log ({@link FlaggedCommitAction}). */
public final class FlagFactory implements ActionFactory {
    @NotNull
    private final RepoEnvironment environment;
    private final boolean flag;

    public FlagFactory(@NotNull RepoEnvironment environment, boolean flag) {
        this.environment = environment;
        this.flag = flag;
    }

    @Override
    @NotNull
    public String getText() {
        return flag ? "Flag Commit" : "Unflag Commit";
    }

    @Override
    @Nullable
    public Runnable create(@NotNull ActionContext context) {
        if (context.getItem(true) == null) {
            return null;
        }
        final ActionBase action = flag ? FlaggedCommitAction.createFlagged(context, environment) : FlaggedCommitAction.createUnflagged(context, environment);
        return action.isEnabled() ? action::start : null;
    }
}
