package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The changed files of a repository window, in groups. */
public interface ChangeModel {
    @NotNull
    List<ChangeGroup> getChanges();

    /** Creates the table of the files under {@code root} in {@code parent}; it reports its focus under {@code state}'s key. */
    @NotNull
    TableView createTable(@NotNull SharedState state, @NotNull Path root, @NotNull Composite parent);

    /** What the actions of the files' tool bar work on. */
    @Nullable
    ActionContext getActionContext();

    /** The working tree / Index lists the model's changes are shown in. */
    void setFilesPanel(@NotNull FilesView filesPanel);

    /** The repository paths the files views do not show. */
    @NotNull
    Set getHiddenPaths();
}
