/*
 * Base for actions that show a text built from the current selection, plus static factories for
 * the concrete actions. Each subclass supplies getLabel. Running the action casts the input to
 * SelectionModel and hands that label and the stored Display to TextPresenter.show. allowsEmpty
 * keeps the action usable with an empty selection.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

abstract class DisplayActionFactory extends FileActionBase {
    private final Display display;

    protected abstract String getLabel(SelectionModel selection);

    public static ActionBase forStatus(SelectionModel selection, Display display) {
        return new StatusDisplayAction(selection, display);
    }

    public static ActionBase forCommit(SelectionModel selection, Display display) {
        return new TitleLabelAction(selection, display);
    }

    public static ActionBase forBranch(SelectionModel selection, Display display) {
        return new LocalBranchNameAction(selection, display);
    }

    public static ActionBase forDiff(SelectionModel selection, Display display) {
        return new RemoteBranchNameAction(selection, display);
    }

    /**
     * Unlike the factories above, forLog and forFile reject a null selection, and forFile also
     * rejects a null display.
     */
    public static ActionBase forLog(@NotNull SelectionModel selection, Display display) {
        if (selection == null) {
            failNull(0);
        }

        return new LogDisplayAction(selection, display);
    }

    public static ActionBase forFile(@NotNull SelectionModel selection, @NotNull Display display) {
        if (selection == null) {
            failNull(1);
        }

        if (display == null) {
            failNull(2);
        }

        return new FileDisplayAction(selection, display);
    }

    DisplayActionFactory(@NotNull SelectionModel selection, Display display) {
        super(selection);
        // This null check runs only after the base constructor has already received the selection.
        if (selection == null) {
            failNull(3);
        }

        this.display = display;
        this.update();
    }

    protected final void showText(@NotNull SelectionModel selection) {
        if (selection == null) {
            failNull(4);
        }

        // getLabel is evaluated at run time, so the text reflects the selection passed in.
        TextPresenter.show(this.getLabel(selection), this.display);
    }

    @Override
    protected final boolean allowsEmpty() {
        // Enablement then needs only a valid model, not a non-empty selection.
        return true;
    }

    /**
     * Returns the selection's revision data, fetched with true. A null result throws
     * IllegalStateException.
     */
    @NotNull
    private static RevisionSelection getSelectionData(@NotNull SelectionModel selection) {
        if (selection == null) {
            failNull(5);
        }

        RevisionSelection revisionSelection = selection.getRevisionSelection(true);
        if (revisionSelection == null) {
            failNull(6);
        }

        return revisionSelection;
    }

    /**
     * Fetches the selected items with (true, true). A null list throws IllegalStateException
     * instead of being returned.
     */
    @NotNull
    static List getFileList(@NotNull SelectionModel selection) {
        if (selection == null) {
            failNull(7);
        }

        List items = selection.getSelectedItems(true, true);
        if (items == null) {
            failNull(8);
        }

        return items;
    }

    @Override
    protected void run(@NotNull Object input) {
        this.showText((SelectionModel)input);
    }

    // The index identifies the null parameter or the method that returned null.
    private static void failNull(int index) {
        // Indexes 6 and 8 are null returns, reported as IllegalStateException without an argument.
        // Index 2 (display in forFile) reports argument 1, and every other index reports argument
        // 0.
        String format;
        switch (index) {
            case 6:
            case 8:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        int count;
        switch (index) {
            case 6:
            case 8:
                count = 0;
                break;
            default:
                count = 1;
                break;
        }

        Object[] args = new Object[count];
        switch (index) {
            case 2:
                args[0] = "1";
                break;
            case 6:
            case 8:
                break;
            default:
                args[0] = "0";
                break;
        }

        String message = String.format(format, args);
        RuntimeException exception;
        switch (index) {
            case 6:
            case 8:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
                break;
        }

        throw exception;
    }
}
