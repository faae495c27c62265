package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/** A bordered frame for a list: the list goes into {@link #getComposite()}, the frame is laid out as {@link #getControl()}. */
public final class TableContainer {
    private final Composite frame;

    private TableContainer(@NotNull Composite parent) {
        frame = new Composite(parent, SWT.BORDER);
        frame.setLayout(new FillLayout());
    }

    @NotNull
    public static TableContainer create(@NotNull Composite parent) {
        return new TableContainer(parent);
    }

    @NotNull
    public Composite getComposite() {
        return frame;
    }

    @NotNull
    public Control getControl() {
        return frame;
    }
}
