/*
 * Base for actions that edit a selection: subclasses supply isApplicable and execute for a
 * Selection, and this class adapts the framework's Job and Object callbacks to them. An action
 * applies only when the context carries a repository reference and the subclass accepts the
 * selection. Running it first asks for confirmation keyed by the action name. Only if that is
 * confirmed does it hand the subclass's execute to the runner, keyed by the selection's key, so
 * the edit runs inside the runner rather than directly.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractEditAction extends ContextAction {
    private final String actionName;
    private final RepoOperationRunner runner;

    protected abstract boolean isApplicable(@NotNull Selection selection);

    protected abstract void execute(@NotNull Selection selection);

    protected AbstractEditAction(@NotNull String actionName, @NotNull ActionContext context, @NotNull RepoEnvironment environment, @NotNull RepoOperationRunner runner) {
        super(context, environment);
        if(actionName == null)
            throwNullArgument(0);
        if(context == null)
            throwNullArgument(1);
        if(environment == null)
            throwNullArgument(2);
        if(runner == null)
            throwNullArgument(3);
        this.actionName = actionName;
        this.runner = runner;
    }

    protected final boolean isSelectionApplicable(@NotNull ActionContext context) {
        if(context == null) {
            throwNullArgument(4);
        }

        // The repository check short-circuits, so the subclass's isApplicable is never asked about
        // a context without a repository reference.
        return context.getRepoRef() != null && isApplicable(context.getSelection());
    }

    protected final void executeOn(@NotNull ActionContext context) {
        if(context == null) {
            throwNullArgument(5);
        }
        runIfConfirmed(context.getSelection());
    }

    protected boolean confirm(@NotNull String key, @NotNull Selection selection, @NotNull UiContext context) {
        if(key == null) {
            throwNullArgument(6);
        }

        if(selection == null) {
            throwNullArgument(7);
        }

        if(context == null) {
            throwNullArgument(8);
        }

        return ConfirmHelper.confirm(key, selection, context);
    }

    protected final void runIfConfirmed(Selection selection) {
        // The action name serves both as the confirmation key and as the label passed to the
        // runner.
        if(confirm(actionName, selection, environment.getUiContext())) {
            runner.run(selection.getKey(), actionName, () -> {
                execute(selection);
            });
        }
    }

    @Override
    protected boolean isApplicable(@NotNull Job job) {
        // The cast relies on the framework passing an ActionContext here; any other Job type fails
        // with ClassCastException.
        return isSelectionApplicable((ActionContext) job);
    }

    @Override
    protected void execute(@NotNull Object o) {
        executeOn((ActionContext) o);
    }

    private static void throwNullArgument(int i) {
        String s = "Argument %s for @NotNull parameter must not be null";
        Object[] os = new Object[1];
        // Maps the check index to the argument position printed in the message: 1 and 7 report
        // "1", 2 and 8 report "2", 3 reports "3", and 0, 4, 5 and 6 fall to the default "0".
        switch(i) {
            case 1:
            case 7:
                os[0] = "1";
                break;
            case 2:
            case 8:
                os[0] = "2";
                break;
            case 3:
                os[0] = "3";
                break;
            default:
                os[0] = "0";
        }

        s = String.format(s, os);
        throw new IllegalArgumentException(s);
    }
}
