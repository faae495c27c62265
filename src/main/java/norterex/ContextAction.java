package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action on the selection of a view (e.g. the commits selected in the Log): enabled while it applies to the
 * selection, performed on it.
 */
public abstract class ContextAction extends ActionBase {

    @NotNull
    private final ActionContext context;
    @NotNull
    protected final RepoEnvironment environment;

    protected ContextAction(@NotNull ActionContext context, @NotNull RepoEnvironment environment) {
        this.context = context;
        this.environment = environment;
    }

    protected abstract boolean isApplicable(@NotNull Job job);

    protected abstract void execute(@NotNull Object o);

    /** Whether the action, applicable to the context, can be run now (enabled). */
    protected boolean isEnabledFor(@NotNull Object context) {
        return true;
    }

    /** Whether the action may be enabled without a selected item. */
    protected boolean allowsEmptySelection() {
        return false;
    }

    /** Computes the initial state; subclasses call it at the end of their constructor. */
    protected final void initialize() {
        contextChanged();
    }

    @NotNull
    public final Job getContext() {
        return context;
    }

    /** The selected entries of the view the action belongs to. */
    @NotNull
    public final Selection getSelection() {
        return context.getSelection();
    }

    /** The selection changed: the action is enabled again according to it. */
    public void contextChanged() {
        boolean hasItem = context.getItem(true) != null;
        setEnabled((hasItem || allowsEmptySelection()) && isApplicable(context) && isEnabledFor(context));
    }

    public void setActionName(String name) {
        setText(name);
    }

    /** The action's name, also the title of its dialogs. */
    @NotNull
    public String getName() {
        String text = getText();
        return text != null ? text : "";
    }

    protected final void addContribution(@Nullable ContributionAction contribution) {
        if (contribution != null) {
            contribution.contribute(this);
        }
    }

    @Override
    protected final void perform() {
        if (isApplicable(context) && isEnabledFor(context)) {
            execute(context);
        }
    }
}
