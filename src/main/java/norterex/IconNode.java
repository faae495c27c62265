package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/** An icon of the size of a base icon, drawn as its slots' icons one over the other at an offset. */
public final class IconNode extends Icon {
    private final List<IconSlot> slots = new ArrayList<>();
    private final int x;
    private final int y;

    private IconNode(@NotNull Icon base, int x, int y) {
        super(base.getImage(), base.getBounds());
        this.x = x;
        this.y = y;
    }

    @NotNull
    public static IconNode of(@NotNull Icon base, int x, int y) {
        return new IconNode(base, x, y);
    }

    /** A new slot, drawn over the slots made before it. */
    @NotNull
    public IconSlot getSlot() {
        IconSlot slot = new IconSlot();
        slots.add(slot);
        return slot;
    }

    @Override
    public void draw(@NotNull GC gc, int x, int y) {
        for (IconSlot slot : slots) {
            slot.draw(gc, x + this.x, y + this.y);
        }
    }
}
