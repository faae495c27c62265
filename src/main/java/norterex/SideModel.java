package norterex;

import org.jetbrains.annotations.NotNull;

/** One side (left or right) of the diff pane. */
public final class SideModel {
    private RefState state = RefState.NONE;

    @NotNull
    public RefState getState() {
        return state;
    }

    void setState(@NotNull RefState state) {
        this.state = state;
    }
}
