package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/** The line table of the Blame view. */
public abstract class BlameTable extends TableControl {
    protected BlameTable(@NotNull Composite parent, @NotNull TableModel model, @NotNull String... columns) {
        super(parent, model, columns);
    }

    /** Selects the lines that the selected commit last changed. */
    public abstract void setSelection(@NotNull Selection selection);

    public abstract void setData(@NotNull List<BlameSegment> segments, @NotNull BlameInfo info);
}
