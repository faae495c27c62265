/*
 * Builds the Flag Commit or Unflag Commit action for a Log context. It makes one
 * FlaggedCommitAction per selected commit, keeps only the enabled ones, and returns a Runnable
 * that starts them in order.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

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
        // A context without an item has nothing to flag, so no action is offered.
        if (context.getItem(false) == null) {
            return null;
        }
        final List<ActionBase> actions = new ArrayList<>(); // one per selected commit
        // A Log context is split into one context per selected commit; any other context is used
        // as it is.
        for (ActionContext one : context instanceof LogCommitContext log ? log.perCommit() : List.of(context)) {
            final ActionBase action = flag ? FlaggedCommitAction.createFlagged(one, environment) : FlaggedCommitAction.createUnflagged(one, environment);
            if (action.isEnabled()) {
                actions.add(action);
            }
        }
        // Null when none of the per-commit actions is enabled.
        return actions.isEmpty() ? null : () -> actions.forEach(ActionBase::start);
    }
}
