package norterex;

import org.jetbrains.annotations.NotNull;

/** The settings of a diff view; listeners hear of their changes. */
public final class DiffSettings {
    private final EventRegistry events = new EventRegistry();
    private ViewSide side = ViewSide.BOTH;

    @NotNull
    public EventRegistry getEvents() {
        return events;
    }

    @NotNull
    public ViewSide getSide() {
        return side;
    }

    public void setSide(@NotNull ViewSide side) {
        if (this.side != side) {
            this.side = side;
            events.fire(ChangeEvent.CHANGED);
        }
    }
}
