package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Compare with HEAD / Compare with Index: the selected files of the working tree against their HEAD or Index state, in compare windows. */
public final class CompareFactories {
    private CompareFactories() {
    }

    @NotNull
    public static ActionFactory withHead(@NotNull Repository3 compares, @NotNull RepoEnvironment environment) {
        return new Factory("Compare with HEAD", true, compares, environment);
    }

    @NotNull
    public static ActionFactory withIndex(@NotNull Repository3 compares, @NotNull RepoEnvironment environment) {
        return new Factory("Compare with Index", false, compares, environment);
    }

    /** The HEAD state of the file (under its name before a rename staged), null without a HEAD commit. */
    @Nullable
    static DiffSide headSide(@NotNull SelectionModel selection, @NotNull GitFileChange file) {
        final GitFlowContext repo = selection.getContext(false);
        final CommitId head = repo != null ? repo.getHeadCommit() : null;
        final IndexChange staged = file.getIndexChange();
        return head == null ? null : DiffSide.ofCommit(head, staged != null && staged.getRenamedFrom() != null ? staged.getRenamedFrom() : file.getPath(), false);
    }

    /** Opens the compares of the pairs of {@link DiffSide}s in the background; an edited working-tree file refreshes the window. */
    static void compare(@NotNull RepoEnvironment environment, @NotNull Repository3 compares, @NotNull RepoKey repo, @NotNull List pairs) {
        final UiContext ui = environment.getUiContext();
        environment.getGitContext().submit(new CompareRequest(pairs, compares, repo, true, environment.getEnvironment(),
                                                              (repository, path) -> AppServices.runOnUiThread(() -> environment.getRefresher().refreshAll()),
                                                              error -> MessageBox.showError("dgCompareFailed", "Compare", error.getMessage(), null, false, ui)));
    }

    private static final class Factory implements ActionFactory {
        private final String text;
        private final boolean head;
        private final Repository3 compares;
        private final RepoEnvironment environment;

        Factory(@NotNull String text, boolean head, @NotNull Repository3 compares, @NotNull RepoEnvironment environment) {
            this.text = text;
            this.head = head;
            this.compares = compares;
            this.environment = environment;
        }

        @NotNull
        @Override
        public String getText() {
            return text;
        }

        @Nullable
        @Override
        public Runnable create(@NotNull ActionContext context) {
            if (context.getRepoRef() == null || !(context instanceof SelectionModel selection)) {
                return null;
            }
            final List<DiffPair<DiffSide, DiffSide>> pairs = new ArrayList<>();
            for (Object item : selection.getSelectedFiles()) {
                // a file deleted in the working tree or not in the Index has nothing to compare with
                if (item instanceof GitFileChange file && file.getChangeKind() != ChangeKind.DELETED && FileJobFactory.isTracked(file)) {
                    final DiffSide before = head ? headSide(selection, file)
                                                 : new DiffSide(SideKind.INDEX, file.getOldPath() != null ? file.getOldPath() : file.getPath(), false);
                    if (before != null && !(head && file.getIndexChange() != null && file.getIndexChange().getKind() == ChangeKind.ADDED)) {
                        pairs.add(new DiffPair<>(before, DiffSide.ofLocalFile(file.getPath())));
                    }
                }
            }
            final RepoKey repo = new RepoKey(context.getRepoRef().getPath());
            return pairs.isEmpty() ? null : () -> compare(environment, compares, repo, pairs);
        }
    }
}
