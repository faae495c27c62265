package norterex;

import java.nio.file.Path;
import java.util.Comparator;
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

    /** The toggle that narrows the list to the files whose path contains a text asked for, and shows all files again. */
    @NotNull
    ActionBase createFilterAction();

    /** Sorts the list by {@code order}. */
    void setOrder(@NotNull Comparator<GitFileChange> order);

    /** Whether the list shows the directories of the changed files instead of the files. */
    boolean isCollapsed();

    void setCollapsed(boolean collapsed);

    /** Which of the states SHOW_UNTRACKED, SHOW_IGNORED, SHOW_UNCHANGED the list shows besides the changed files. */
    void setShownFiles(@NotNull Set<ActionId> options);
}
