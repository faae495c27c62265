package norterex;

import org.jetbrains.annotations.NotNull;

/** Goes back to the pane's configured view mode and loads the diff of the selected file again. */
final class ReloadAction extends ActionBase {
    private final DiffController viewer;
    private final DiffViewPane pane;

    ReloadAction(@NotNull DiffController viewer, @NotNull DiffViewPane pane) {
        super("Reload");
        this.viewer = viewer;
        this.pane = pane;
    }

    @Override
    protected void perform() {
        ViewMode mode = pane.getViewMode();
        if (mode != null && mode != pane.getDisplayMode()) {
            pane.setDisplayMode(mode);
        }
        else {
            viewer.refresh();
        }
    }
}
