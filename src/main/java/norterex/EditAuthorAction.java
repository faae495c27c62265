/*
 * Edit action labelled "Edit Author" that leaves both decisions to an EditAuthorContribution. A
 * selection qualifies when the contribution can edit it. Running the action opens the
 * contribution's edit dialog once AbstractEditAction's confirmation and runner have let it
 * through.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class EditAuthorAction extends AbstractEditAction {
    private final EditAuthorContribution authorEditor;

    public EditAuthorAction(@NotNull ActionContext context, @NotNull RepoEnvironment environment, @NotNull HistoryEditRunner factory) {
        super("Edit Author", context, environment, factory.getRunner());
        if(context == null)
            throwNullArgument(0);
        if(environment == null)
            throwNullArgument(1);
        if(factory == null)
            throwNullArgument(2);
        // The contribution is created and registered through addContribution before initialize
        // runs, so it is in place during initialization.
        authorEditor = new EditAuthorContribution(environment, factory);
        super.addContribution(authorEditor.configure(this));
        initialize();
    }

    @Override
    protected boolean isApplicable(@NotNull Selection selection) {
        if(selection == null)
            throwNullArgument(3);
        return authorEditor.canEdit(selection);
    }

    @Override
    protected void execute(@NotNull Selection selection) {
        if(selection == null) {
            throwNullArgument(4);
        }

        authorEditor.openEditDialog(selection);
    }

    private static void throwNullArgument(int i) {
        String s = "Argument %s for @NotNull parameter must not be null";
        Object[] os = new Object[1];
        // Indices 1 and 2 report their own number; 0, 3 and 4 report "0".
        switch(i) {
            case 1:
                os[0] = "1";
                break;
            case 2:
                os[0] = "2";
                break;
            default:
                os[0] = "0";
        }

        s = String.format(s, os);
        throw new IllegalArgumentException(s);
    }
}
