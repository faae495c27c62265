package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/** A combo box whose drop-down proposes paths. */
public final class PathCombo extends Combo {

    public PathCombo(@NotNull Composite parent, int style) {
        super(parent, style);
    }

    /** Proposes {@code paths} (strings) in the drop-down and shows {@code text}. */
    public void setItems(@NotNull List paths, @NotNull String text) {
        setItems((String[]) paths.toArray(new String[0]));
        setText(text);
    }

    @Override
    protected void checkSubclass() {
        // only adds a convenience setter
    }
}
