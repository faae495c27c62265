/*
 * Builds the dockable "Files" tab: a panel holding the files table, and a toolbar with a state
 * label and a GitFilesSplitPanel. createContent creates the table, and createToolbar creates the
 * label and the split panel, which it also hands to the change model. setTreeSelection and
 * setSelection work through the label, and refreshColumns works through the table, so both
 * creation methods must have run before those calls. setSelection stores the selection and
 * rebuilds the table's columns from which view actions the selection reports as enabled. Hidden
 * paths come from the change model, and the single focused key comes from the shared state.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tab with the files table and its toolbar.
 */
final class FilesTab extends ViewTab {
    /**
     * Given to the table in createContent; its focused key is the only key getFocusedKeys reports.
     */
    private final SharedState sharedState = SharedState.create();
    private final ChangeModel fileTreeContext;
    private final FileColumnFactory iconCache;
    private final com.miratra.norterex.RepoServices repository;
    private final CommitSource userSettings;
    private final DiffViewPane fileStatusProvider;

    /**
     * Assigned in createToolbar and null before that, so setTreeSelection and setSelection must
     * come after it.
     */
    private FilesStateLabel treeView;
    /**
     * Assigned in createContent; only refreshColumns uses it.
     */
    private TableView fileTable;

    /**
     * Null until the first setSelection call; while it is null, refreshColumns does nothing.
     */
    @Nullable
    private FileSelection selection;
    private GitFilesSplitPanel fileListModel;

    public FilesTab(final ChangeModel fileTreeContext, final FileColumnFactory iconCache, final com.miratra.norterex.RepoServices repository, final CommitSource userSettings, final TabHost window, final DiffViewPane fileStatusProvider) {
        super("files", "Files", window);

        this.fileTreeContext = fileTreeContext;
        this.iconCache = iconCache;
        this.repository = repository;
        this.userSettings = userSettings;
        this.fileStatusProvider = fileStatusProvider;
    }

    @Override
    protected Control createContent(@NotNull final Composite composite) {
        final Composite panel = LayoutUtil.createPanel(composite);

        fileTable = fileTreeContext.createTable(sharedState, repository.getStatusModel().getRoot(), panel);

        return panel;
    }

    @Override
    public boolean isDockable() {
        return true;
    }

    @Override
    @NotNull
    protected Control createToolbar(@NotNull final Composite composite) {
        // The action context is passed as a supplier, so it is read from the change model when the
        // builder asks for it, not at this point.
        final ToolbarBuilder toolbarBuilder = new ToolbarBuilder(composite, () -> fileTreeContext.getActionContext());

        treeView = (FilesStateLabel) toolbarBuilder.add(new FilesStateLabel());

        fileListModel = new GitFilesSplitPanel(iconCache, fileStatusProvider, userSettings, getWindow(), toolbarBuilder.build());
        // The change model keeps this panel, so the model and the tab share one instance.
        fileTreeContext.setFilesPanel(fileListModel);

        return toolbarBuilder.getControl();
    }

    @Override
    protected Set getHiddenPaths() {
        return fileTreeContext.getHiddenPaths();
    }

    @Override
    protected Set getFocusedKeys() {
        return Collections.singleton(sharedState.focusedKey());
    }

    public void setTreeSelection(@Nullable final GitFlowContext context) {
        treeView.setFlowContext(context);
    }

    public void setSelection(@NotNull final FileSelection selection) {
        this.selection = selection;
        treeView.setSelection(selection);
        refreshColumns();
    }

    public GitFilesSplitPanel getFileListModel() {
        return fileListModel;
    }

    private void refreshColumns() {
        // Guards the first layout: columns are configured only once a selection is known.
        if (selection == null) {
            return;
        }

        // Eleven flags go in by column position. The second and fourth are always false, and the
        // rest follow the enabled state of the matching action. For example, with only
        // SHOW_MODIFIED enabled, only the fifth flag is true.
        fileTable.configureColumns(false, dataBuilder -> {
            dataBuilder.addColumn(selection.isEnabled(ActionIds.FLAT_VIEW));
            dataBuilder.addColumn(false);
            dataBuilder.addColumn(selection.isEnabled(ActionIds.SHOW_STAGED));
            dataBuilder.addColumn(false);

            dataBuilder.addColumn(selection.isEnabled(ActionIds.SHOW_MODIFIED));
            dataBuilder.addColumn(selection.isEnabled(ActionIds.SHOW_CONFLICTED));
            dataBuilder.addColumn(selection.isEnabled(ActionIds.SHOW_NEW));
            dataBuilder.addColumn(selection.isEnabled(ActionIds.SHOW_UNCHANGED));
            dataBuilder.addColumn(selection.isEnabled(ActionIds.SHOW_IGNORED));

            dataBuilder.addColumn(selection.isEnabled(ActionIds.SHOW_DELETED));
            dataBuilder.addColumn(selection.isEnabled(ActionIds.SHOW_UNTRACKED));

            dataBuilder.setComparator(null);
        });
    }

}
