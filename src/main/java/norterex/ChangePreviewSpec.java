package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The diff of a working-tree change as the diff pane shows it: HEAD against the Index (view mode INDEX) or the
 * Index against the working-tree file (WORKING_TREE).
 */
final class ChangePreviewSpec implements PreviewSpec {
    private final FileChange change;
    private final DiffViewPane pane;
    private final boolean ignoreWhitespace;

    ChangePreviewSpec(@NotNull FileChange change, @NotNull DiffViewPane pane, boolean ignoreWhitespace,
                      @Nullable PreferenceKind resolvePreference, @NotNull CommitSource fileDiffOptions) {
        this.change = change;
        this.pane = pane;
        this.ignoreWhitespace = ignoreWhitespace;
    }

    /** The view mode the change can be shown in ({@code mode} itself), or null: only working-tree changes have a diff here. */
    @Nullable
    static ViewMode resolve(@NotNull FileChange change, @NotNull ViewMode mode) {
        return change.getSide() == Side2.WORKING_TREE ? mode : null;
    }

    @Override
    @NotNull
    public Range getRepoPath() {
        return change.getPath();
    }

    @Override
    @NotNull
    public RepoKey getRepoKey() {
        return change.getContentsKey().getRepo();
    }

    @Override
    public boolean isIgnoreWhitespace() {
        return ignoreWhitespace;
    }

    @Override
    @Nullable
    public StreamsInfo createStreams(@NotNull FilteredContentAccess contentAccess) throws GitException2 {
        Range path = change.getPath();
        if (pane.getDisplayMode() == ViewMode.INDEX) {
            // a rename staged in the Index: HEAD has the file under its old path
            IndexChange indexChange = change instanceof GitFileChange ? ((GitFileChange)change).getIndexChange() : null;
            Range headPath = indexChange != null && indexChange.getRenamedFrom() != null ? indexChange.getRenamedFrom() : path;
            CommitId head = contentAccess.getRepository().getHeadCommit();
            ContentsSource headSource = head != null ? blob(contentAccess, headPath, SideKind.ofCommit(head)) : null;
            return new StreamsInfo(headSource, blob(contentAccess, path, SideKind.INDEX), false, true, false, false);
        }
        ContentsSource index = blob(contentAccess, path, SideKind.INDEX);
        if (index == null && change.getOldPath() != null) {
            // a rename in the working tree: the Index has the file under its old path
            index = blob(contentAccess, change.getOldPath(), SideKind.INDEX);
        }
        Path file = WorkTreePaths.resolve(contentAccess.getRepository().getPath(), path);
        ContentsSource workingTree = Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
        return new StreamsInfo(index, workingTree, true, true, false, true);
    }

    @Nullable
    private static ContentsSource blob(@NotNull FilteredContentAccess contentAccess, @NotNull Range path, @NotNull SideKind side) {
        return contentAccess.isFile(path, side) ? new BlobContentsSource(contentAccess, path, side) : null;
    }
}
