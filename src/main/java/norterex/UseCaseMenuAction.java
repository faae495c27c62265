package norterex;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Show Actions (USE_CASE_MENU): a pop-up menu of the window's actions that apply to the selection. */
public class UseCaseMenuAction extends ActionBase {
    @NotNull
    private final UseCaseProvider provider;
    @NotNull
    private final ActionScope scope;
    @NotNull
    private final Predicate<ActionContext> applies;
    private final boolean applicableOnly;

    public UseCaseMenuAction(@NotNull UseCaseProvider provider, @NotNull ActionScope scope) {
        // Defaults: the label "Show Actions...", any context with a repository, and a menu that
        // lists only the applicable actions.
        this("Show Actions...", provider, scope, UseCaseProvider.ANY, true);
    }

    /** @param applicableOnly the menu lists only the actions that apply (else all, those that don't disabled) */
    protected UseCaseMenuAction(@NotNull String text, @NotNull UseCaseProvider provider, @NotNull ActionScope scope, @NotNull Predicate<ActionContext> applies,
                                boolean applicableOnly) {
        super(text);
        this.provider = provider;
        this.scope = scope;
        this.applies = applies;
        this.applicableOnly = applicableOnly;
    }

    @Override
    protected boolean isEnabledNow() {
        // Enabled only while at least one entry would be enabled; each check builds the use cases
        // again.
        return menu() != null;
    }

    @Override
    protected void perform() {
        // The menu is built again here because the context may have changed since the enabled
        // check.
        final Runnable menu = menu();
        if (menu != null) {
            menu.run();
        }
    }

    @Nullable
    private Runnable menu() {
        return provider.menuFor(scope.getContext(), applies, applicableOnly, List.of());
    }
}
