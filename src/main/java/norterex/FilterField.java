package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/** A search field whose text narrows what other controls show. */
final class FilterField {
    private final Text text;

    FilterField(@NotNull Composite parent) {
        text = new Text(parent, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        text.setMessage("Filter"); //NON-NLS
    }

    @NotNull
    Text getControl() {
        return text;
    }

    /** Tells the listener the (trimmed) filter text now and whenever it changes. */
    void addListener(@NotNull Consumer<String> listener) {
        listener.accept(text.getText().trim());
        text.addListener(SWT.Modify, event -> listener.accept(text.getText().trim()));
    }
}
