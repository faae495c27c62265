package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// an input names no (valid) file; ErrorDialogs shows it and puts the focus back on the input
public final class MissingFileException extends Exception {

    @Nullable
    private final transient Object input;
    private final String key;
    @Nullable
    private final String detail;

    public MissingFileException(@Nullable Object input, @NotNull String key, @NotNull String message, @Nullable String detail) {
        super(message);
        this.input = input;
        this.key = key;
        this.detail = detail;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @Nullable
    public String getDetail() {
        return detail;
    }

    // the control of the input (a control, or an editor offering one)
    @Nullable
    public Control getControl() {
        if (input instanceof Control) {
            return (Control)input;
        }
        return input instanceof CheckingEditor ? ((CheckingEditor)input).getControl() : null;
    }
}
