package norterex;

import org.jetbrains.annotations.NotNull;

/** Refreshes the diff pane when the repository changed: loads the shown diff again. */
final class DiffRefresher implements Refresher {
    private final DiffViewPane pane;

    DiffRefresher(@NotNull DiffViewPane pane) {
        this.pane = pane;
    }

    @Override
    public void refreshAll() {
        pane.getViewer().refresh();
    }
}
