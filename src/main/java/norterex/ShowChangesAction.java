/*
 * Builds one before/after side pair per selected file and passes the pairs, with the repository's
 * key, to CompareFactories.compare. In Index mode the HEAD side is compared with the Index side at
 * the file's path. Otherwise the Index side at the old path (the current path when there is none)
 * is compared with the local file.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Show Changes: the selected files' changes in compare windows, as the diff pane shows them: HEAD against the Index
 * while it shows the Index, else the Index against the working tree.
 */
public final class ShowChangesAction extends ActionBase {
    private final ActionScope scope;
    private final RepoEnvironment environment;
    private final DiffViewPane pane;
    private final Repository3 compares;

    public ShowChangesAction(@NotNull ActionScope scope, @NotNull RepoEnvironment environment, @NotNull DiffViewPane pane, @NotNull Repository3 compares) {
        super("Show Changes");
        this.scope = scope;
        this.environment = environment;
        this.pane = pane;
        this.compares = compares;
    }

    @Override
    protected boolean isEnabledNow() {
        // Only a SelectionModel context with at least one selected file enables the action; a
        // repository is not required here.
        return scope.getContext() instanceof SelectionModel && !((SelectionModel) scope.getContext()).getSelectedFiles().isEmpty();
    }

    @Override
    protected void perform() {
        final ActionContext context = scope.getContext();
        // perform checks the context again and also needs a repository, whose path becomes the key
        // for the compare.
        if (!(context instanceof SelectionModel selection) || context.getRepoRef() == null) {
            return;
        }
        final boolean index = pane.getViewMode() == ViewMode.INDEX;
        final List<DiffPair<DiffSide, DiffSide>> pairs = new ArrayList<>();
        for (Object item : selection.getSelectedFiles()) {
            // Each selected item is expected to be a GitFileChange.
            final GitFileChange file = (GitFileChange) item;
            final DiffSide before = index ? CompareFactories.headSide(selection, file)
                                          : new DiffSide(SideKind.INDEX, file.getOldPath() != null ? file.getOldPath() : file.getPath(), false);
            pairs.add(new DiffPair<>(before, index ? new DiffSide(SideKind.INDEX, file.getPath(), false) : DiffSide.ofLocalFile(file.getPath())));
        }
        CompareFactories.compare(environment, compares, new RepoKey(context.getRepoRef().getPath()), pairs);
    }
}
