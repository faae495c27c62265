/*
 * Collects button labels and tasks after create, then builds a modal shell later, with the message
 * above one row of buttons. Buttons and tasks are paired by index. Clicking any button closes the
 * dialog first and then runs its task, if it has one.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog whose buttons run the actions added to it, in the order of the buttons; it opens once its creator is done.
 */
public final class ActionDialog {
    private final List<String> buttons = new ArrayList<>();
    private final List<AbstractTask> actions = new ArrayList<>();
    private final String title;
    private final String message;
    @Nullable
    private final Shell parent;

    private ActionDialog(@NotNull String title, @NotNull String message, @Nullable Shell parent) {
        this.title = title;
        this.message = message;
        this.parent = parent;
    }

    @NotNull
    public static ActionDialog create(@NotNull String id, @NotNull String title, @NotNull String headline, @NotNull String message,
                                      boolean resizable, @Nullable Shell parent) {
        final ActionDialog dialog = new ActionDialog(title, headline + "\n\n" + message, parent);
        // open is passed to ImageLoader.asyncExec instead of being run now, so buttons and actions
        // added right after create are in place when the shell is built.
        ImageLoader.asyncExec(dialog::open);
        return dialog;
    }

    public void addButton(@NotNull String label) {
        buttons.add(label);
    }

    public void addAction(@NotNull AbstractTask action) {
        actions.add(action);
    }

    private void open() {
        // Uses a top-level shell on the default display when there is no parent or the parent is
        // already disposed.
        final Shell shell = parent != null && !parent.isDisposed() ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL)
                : new Shell(Display.getDefault(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(title);
        // One equal-width column per button, and at least one, so the buttons share one row and
        // the label spans them all; three buttons give three columns.
        shell.setLayout(new GridLayout(Math.max(1, buttons.size()), true));
        final Label label = new Label(shell, SWT.WRAP);
        label.setText(message);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, Math.max(1, buttons.size()), 1));
        for (int i = 0; i < buttons.size(); i++) {
            // Buttons beyond the number of actions get null and only close the dialog.
            final AbstractTask action = i < actions.size() ? actions.get(i) : null;
            final Button button = new Button(shell, SWT.PUSH);
            button.setText(buttons.get(i));
            button.addListener(SWT.Selection, e -> {
                // The shell is disposed before the task runs, so the dialog is gone when it
                // starts.
                shell.dispose();
                if (action != null) {
                    action.execute();
                }
            });
        }
        shell.pack();
        shell.open();
    }
}
