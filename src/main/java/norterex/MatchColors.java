package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/** The row colours of a list of matched items: plain, highlighted (an item the match points at), selected. */
public final class MatchColors {
    private final Color highlighted;

    public MatchColors(@NotNull Color highlighted) {
        this.highlighted = highlighted;
    }

    @NotNull
    public Color defaultBackground() {
        return Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }

    @NotNull
    public Color highlightedBackground() {
        return highlighted;
    }

    @NotNull
    public Color selectedBackground(boolean focused) {
        return Display.getDefault().getSystemColor(focused ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_LIGHT_SHADOW);
    }
}
