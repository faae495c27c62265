package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the dialog a page works in: the shell for its messages
public final class DialogContext {

    private final OptionPage dialog;

    public DialogContext(@NotNull OptionPage dialog) {
        this.dialog = dialog;
    }

    @Nullable
    public Shell getShell() {
        return dialog.getShell();
    }
}
