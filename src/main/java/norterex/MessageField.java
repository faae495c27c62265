package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/** A labelled message text (a stash or commit message); a required one is valid only when not blank. */
public final class MessageField extends TextField {

    public MessageField(@NotNull String label, boolean multiLine, boolean required, @NotNull Composite parent) {
        super(label, multiLine, parent);
        if (required) {
            setValidator(text -> !text.trim().isEmpty());
        }
    }

    @NotNull
    public Control getLabel() {
        return getLabelControl();
    }

    /** The width the field asks for at least in the layout. */
    public void setMinimumSize(@NotNull Point size) {
        getWidget().setData(ControlFactory.WRAP_WIDTH, size.x);
    }

    /** The listener (e.g. a dialog's {@link ValidationGroup}) hears of each change of the text. */
    public void addListener(@NotNull Listener listener) {
        getWidget().addListener(SWT.Modify, listener);
    }
}
