/*
 * Builds the toolbar's LFS drop-down from a fixed list of factory actions: the drop-down is
 * enabled while a shell exists and at least one action is enabled, and performing it shows all the
 * actions in a pop-up at the cursor.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/** The toolbar's LFS drop-down: a pop-up menu of the LFS actions, each enabled where it applies to the current context. */
public final class LfsMenuAction extends ActionBase {
    private final RepoEnvironment environment;
    private final List<FactoryAction> actions;

    public LfsMenuAction(@NotNull RepoEnvironment environment, @NotNull FactoryAction... actions) {
        super("LFS");
        this.environment = environment;
        this.actions = List.of(actions);
    }

    @Override
    protected boolean isEnabledNow() {
        // Each action is updated before the check, so anyMatch reads enabled states for the
        // current context, not ones left over from an earlier one.
        actions.forEach(FactoryAction::update);
        return environment.getUiContext().getShell() != null && actions.stream().anyMatch(ActionBase::isEnabled);
    }

    @Override
    protected void perform() {
        final Shell shell = environment.getUiContext().getShell();
        if (shell == null) {
            return;
        }
        final Menu2 menu = new Menu2(false, shell);
        for (FactoryAction action : actions) {
            // The actions are updated again here because the context may have changed since the
            // enable check.
            action.update();
            menu.add(action);
        }
        menu.showAtCursor();
    }
}
