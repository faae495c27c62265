package norterex;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A pop-up menu of the window's actions for the context it is started in (a context menu's selection); disabled where none applies. */
public final class ContextUseCaseFactory implements ActionFactory {
    @NotNull
    private final String text;
    @NotNull
    private final UseCaseProvider provider;
    @NotNull
    private final Predicate<ActionContext> applies;
    private final boolean applicableOnly;
    @NotNull
    private final List<ActionBase> extras;

    /** Show Actions on a context menu: the actions that apply to its selection. */
    public ContextUseCaseFactory(@NotNull UseCaseProvider provider) {
        this("Show Actions...", provider, UseCaseProvider.ANY, true, List.of());
    }

    /** @param extras actions put last on the menu */
    ContextUseCaseFactory(@NotNull String text, @NotNull UseCaseProvider provider, @NotNull Predicate<ActionContext> applies, boolean applicableOnly,
                          @NotNull List<ActionBase> extras) {
        this.text = text;
        this.provider = provider;
        this.applies = applies;
        this.applicableOnly = applicableOnly;
        this.extras = extras;
    }

    @NotNull
    @Override
    public String getText() {
        return text;
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        return provider.menuFor(context, applies, applicableOnly, extras);
    }
}
