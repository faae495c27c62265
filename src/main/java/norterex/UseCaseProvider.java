package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The use cases of a selection: the window's registered context actions (FactoryActions) for it, shown as a pop-up menu at the cursor. */
public final class UseCaseProvider {
    // the menus themselves are no entries of a menu
    private static final Set<ActionId> MENUS = Set.of(ActionIds.USE_CASE_MENU, ActionIds.CONTEXT_MENU, ActionIds.POPUP_MENU, ActionIds.RESOURCE_POPUP);

    /**
     * ANY needs only a repository; COMMITS and FILES also need a SelectionModel context with
     * commits or files selected.
     */
    static final Predicate<ActionContext> ANY = context -> context.getRepoRef() != null;
    static final Predicate<ActionContext> COMMITS = context -> context instanceof SelectionModel model && model.hasCommitSelection();
    static final Predicate<ActionContext> FILES = context -> context instanceof SelectionModel model && !model.getSelectedFiles().isEmpty();

    /** An entry of the menu; {@code action} null: shown disabled. */
    public record UseCase(@NotNull String text, @Nullable Runnable action) {
    }

    @NotNull
    private final ActionManager actions;
    @NotNull
    private final RepoEnvironment environment;
    // the menu shown last; disposed when the next one is shown (disposing it on Hide may come before its Selection)
    @Nullable
    private Menu shown;

    public UseCaseProvider(@NotNull ActionManager actions, @NotNull RepoEnvironment environment) {
        this.actions = actions;
        this.environment = environment;
    }

    /** The registered context actions (but {@code extras}) for the context, then {@code extras}; {@code applicableOnly}: only those that apply to it. */
    @NotNull
    public List<UseCase> getUseCases(@NotNull ActionContext context, boolean applicableOnly, @NotNull List<ActionBase> extras) {
        final List<UseCase> useCases = new ArrayList<>();
        actions.getActions().forEach((id, action) -> {
            // Menus and extras are skipped so neither is listed as an entry nor listed twice; only
            // FactoryActions take part.
            if (!MENUS.contains(id) && !extras.contains(action) && action instanceof FactoryAction factoryAction) {
                // createFor giving null means the action does not apply, so the entry is disabled
                // or left out.
                add(useCases, action, factoryAction.createFor(context), applicableOnly);
            }
        });
        for (ActionBase action : extras) {
            if (action instanceof FactoryAction factoryAction) {
                add(useCases, action, factoryAction.createFor(context), applicableOnly);
            } else {
                // A plain action's state is updated first so that isEnabled reflects this moment.
                action.updateState();
                add(useCases, action, action.isEnabled() ? action::start : null, applicableOnly);
            }
        }
        return useCases;
    }

    /** The menu of the use cases for the context, null where {@code applies} rejects it or no entry applies. */
    @Nullable
    public Runnable menuFor(@Nullable ActionContext context, @NotNull Predicate<ActionContext> applies, boolean applicableOnly, @NotNull List<ActionBase> extras) {
        if (context == null || !applies.test(context)) {
            return null;
        }
        final List<UseCase> useCases = getUseCases(context, applicableOnly, extras);
        // The list is fixed when the Runnable is made, so it shows the entries as they were then.
        // There is no menu unless at least one entry is enabled.
        return useCases.stream().anyMatch(useCase -> useCase.action() != null) ? () -> show(useCases) : null;
    }

    /** Shows the entries as a pop-up menu at the cursor; returns it (null without a window). */
    @Nullable
    public Menu show(@NotNull List<UseCase> useCases) {
        final Shell shell = environment.getUiContext().getShell();
        if (shell == null || shell.isDisposed()) {
            return null;
        }
        // Only one pop-up exists at a time; the old one is disposed here rather than on Hide, so
        // its Selection still runs.
        if (shown != null && !shown.isDisposed()) {
            shown.dispose();
        }
        final Menu menu = new Menu(shell, SWT.POP_UP);
        shown = menu;
        for (UseCase useCase : useCases) {
            final MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(useCase.text());
            item.setEnabled(useCase.action() != null);
            if (useCase.action() != null) {
                // Only enabled entries get a listener, and the action is read from the record at
                // click time.
                item.addListener(SWT.Selection, e -> useCase.action().run());
            }
        }
        menu.setLocation(shell.getDisplay().getCursorLocation());
        menu.setVisible(true);
        return menu;
    }

    private static void add(@NotNull List<UseCase> useCases, @NotNull ActionBase action, @Nullable Runnable runnable, boolean applicableOnly) {
        // Actions without text are never listed; with applicableOnly, non-applicable ones are
        // dropped instead of shown disabled.
        if ((runnable != null || !applicableOnly) && action.getText() != null) {
            useCases.add(new UseCase(action.getText(), runnable));
        }
    }
}
