/*
 * Maps each selected FileChange to a FileEntry through ChangeEntryMapper and pairs it with a
 * working-tree location. All entries then go to the presenter as a single "Working Tree" group.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Show Diff: shows the diff of the selected files, their working-tree state, through the window's diff presenter. */
public final class ShowDiffAction extends ActionBase {
    private final ActionScope scope;
    private final DiffPresenter presenter;

    public ShowDiffAction(@NotNull ActionScope scope, @NotNull DiffPresenter presenter) {
        super("Show Diff");
        this.scope = scope;
        this.presenter = presenter;
    }

    @Override
    protected boolean isEnabledNow() {
        return scope.getContext() instanceof SelectionModel && !((SelectionModel) scope.getContext()).getSelectedFiles().isEmpty();
    }

    @Override
    protected void perform() {
        if (!(scope.getContext() instanceof SelectionModel)) {
            return;
        }
        final List<FileEntry> entries = new ArrayList<>();
        final List<FileLocation> locations = new ArrayList<>();
        for (Object file : ((SelectionModel) scope.getContext()).getSelectedFiles()) {
            final FileEntry entry = ChangeEntryMapper.INSTANCE.apply((FileChange) file);
            entries.add(entry);
            // locations stays parallel to entries, in the same order.
            locations.add(new FileLocation(entry.getLocation(), LocationKind.WORKING_TREE));
        }
        // With an empty selection the presenter is not called.
        if (!entries.isEmpty()) {
            presenter.show(new ChangeGroup("Working Tree", entries), locations);
        }
    }
}
