package norterex;

import org.jetbrains.annotations.NotNull;

/** Switches the diff pane to compare HEAD with the Index, or the Index with the working tree. */
final class ViewModeAction extends ActionBase {
    private final DiffController viewer;
    private final ViewMode mode;
    private final DiffViewPane pane;

    ViewModeAction(@NotNull DiffController viewer, @NotNull ViewMode mode, @NotNull DiffViewPane pane) {
        super(mode == ViewMode.INDEX ? "Compare HEAD with Index" : "Compare Index with Working Tree");
        this.viewer = viewer;
        this.mode = mode;
        this.pane = pane;
    }

    @Override
    protected void perform() {
        pane.setDisplayMode(mode);
        viewer.setFocus();
    }
}
