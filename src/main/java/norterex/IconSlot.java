package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A place in an {@link IconNode} that shows one icon, or nothing when hidden or empty. */
public final class IconSlot {
    @Nullable
    private Icon icon;
    private boolean visible = true;

    public void setIcon(@Nullable Icon icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    void draw(@NotNull GC gc, int x, int y) {
        if (visible && icon != null) {
            icon.draw(gc, x, y);
        }
    }
}
