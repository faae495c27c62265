package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Check Out from the Log: the first-commit {@link BranchCheckoutAction} on the branch (or revision) selected there. */
public final class BranchCheckoutFactory implements ActionFactory {
    private final RepoEnvironment environment;
    private final LogWindow log;

    public BranchCheckoutFactory(@NotNull RepoEnvironment environment, @NotNull LogWindow log) {
        this.environment = environment;
        this.log = log;
    }

    @NotNull
    @Override
    public String getText() {
        return "Check Out";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        if (!(context instanceof SelectionModel model) || model.getBranch(false, true) == null && model.getRevisionSelection(true) == null) {
            return null;
        }
        final BranchCheckoutAction action = new BranchCheckoutAction(new CheckoutRunner(environment), new CommandContext(log), model);
        return action.isEnabled() && action.isAvailable() ? action::start : null;
    }
}
