/*
 * Provides the "Edit Commit Message" action: it checks whether a selection can be edited, then
 * either opens the item's remote URL in a browser or hands the selection to a CommitMessageEditor
 * to rewrite the message. The constructor builds the editor and registers its contribution before
 * calling initialize(). Confirmation goes through the static isConfirmed, which skips the prompt
 * for trusted commits.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditMessageAction extends AbstractEditAction {
    private final CommitMessageEditor messageEditor;

    public static boolean isConfirmed(@NotNull String key, @NotNull Item<? extends CommitItemInfo> item, @NotNull UiContext context) {
        if(key == null) {
            throwNullArgument(0);
        }
        if(item == null) {
            throwNullArgument(1);
        }
        if(context == null) {
            throwNullArgument(2);
        }

        CommitItemInfo commitItem = item.get();
        // && binds tighter than ||, so a non-null trusted commit returns true with no prompt; a
        // null or untrusted one falls through to ConfirmHelper.confirm.
        return commitItem != null && commitItem.isTrusted() || ConfirmHelper.confirm(key, item, context);
    }

    public EditMessageAction(@NotNull ActionContext context, @NotNull RepoEnvironment environment, @NotNull HistoryEditRunner factory) {
        super("Edit Commit Message", context, environment, factory.getRunner());
        if(context == null) {
            throwNullArgument(3);
        }

        if(environment == null) {
            throwNullArgument(4);
        }

        if(factory == null) {
            throwNullArgument(5);
        }

        // The editor is assigned before initialize() runs, so isApplicable and execute can rely on
        // a non-null messageEditor.
        messageEditor = new CommitMessageEditor(this, factory, new MessageTemplates(environment), environment.getStore(), environment, environment.getRefs(), environment);
        super.addContribution(messageEditor.configure(this));
        initialize();
    }

    @Override
    public void setPanel(@Nullable ViewPanel panel) {
    }

    @Override
    protected boolean isApplicable(@NotNull Selection selection) {
        if (selection == null) {
            throwNullArgument(6);
        }

        return messageEditor.canEdit(selection);
    }

    @Override
    protected void execute(@NotNull Selection selection) {
        if(selection == null) {
            throwNullArgument(7);
        }

        SelectionItem item = selection.getItem();
        // An item edited on the remote opens its remote URL instead of the local message editor.
        if(item != null && item.isEditedOnRemote()) {
            Browser.open(item.getRemote().getUrl(), environment);
        } else {
            messageEditor.editMessage(selection);
        }

    }

    @Override
    protected boolean confirm(@NotNull String key, @NotNull Selection selection, @NotNull UiContext context) {
        if(key == null) {
            throwNullArgument(8);
        }
        if(selection == null) {
            throwNullArgument(9);
        }
        if(context == null) {
            throwNullArgument(10);
        }

        // The raw cast requires the selection to also be an Item, or a ClassCastException is
        // thrown.
        return isConfirmed(key, (Item) selection, context);
    }

    private static void throwNullArgument(int i) {
        String s = "Argument %s for @NotNull parameter must not be null";
        Object[] os = new Object[1];
        // Maps each check's index to the parameter position it reports: for example, 4 gives "1"
        // and 10 gives "2", while unlisted indexes such as 0, 3 and 8 give "0".
        switch(i) {
            case 1:
            case 4:
            case 9:
                os[0] = "1";
                break;
            case 2:
            case 5:
            case 10:
                os[0] = "2";
                break;
            default:
                os[0] = "0";
        }

        s = String.format(s, os);
        throw new IllegalArgumentException(s);
    }
}
