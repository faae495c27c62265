package norterex;

import org.jetbrains.annotations.NotNull;

// a page's input is not acceptable; the message tells the user what to enter instead
public final class ConfirmDialogException extends VetoException {
    public ConfirmDialogException(@NotNull String message) {
        super(message);
    }
}
