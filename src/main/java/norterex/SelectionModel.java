package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selection of a repository window's view (Log, branches, files) that its actions read. The boolean arguments
 * say whether the focused view only counts ({@code focusedOnly}) and whether the result may be incomplete while the
 * view is loading ({@code allowLoading}).
 */
public interface SelectionModel extends ActionInput {

    /** Whether the selection belongs to a repository that is open and ready. */
    boolean isValid(boolean focusedOnly);

    boolean isLoading();

    boolean isRepositoryAvailable(boolean focusedOnly);

    /** The snapshot of the selected repository; null without one. */
    @Nullable
    GitFlowContext getContext(boolean focusedOnly);

    /** The selected branch or tag item. */
    @Nullable
    TreeItem getBranch(boolean focusedOnly, boolean allowLoading);

    @Nullable
    TreeItem getFocusedItem(boolean focusedOnly);

    /** The selected commits ({@link TreeItem}s). */
    @NotNull
    List getCommits(boolean focusedOnly, boolean allowLoading);

    @NotNull
    List getSelectedItems(boolean focusedOnly, boolean allowLoading);

    boolean hasCommitSelection();

    boolean hasMultipleCommits();

    boolean isSingleSelection(boolean focusedOnly);

    /** The single selected Log graph node. */
    @Nullable
    GraphNode2 getNode(boolean focusedOnly, boolean allowLoading, boolean singleOnly);

    @Nullable
    RevisionSelection getRevisionSelection(boolean focusedOnly);

    /** The revision whose files are shown ({@link BranchName#WORKING_TREE} for the working tree). */
    @Nullable
    BranchName getRevision(boolean focusedOnly);

    /** The selected files ({@link FileChange}s). */
    @NotNull
    List getSelectedFiles();

    /** All files shown. */
    @NotNull
    List getFiles();

    @Nullable
    FileChange getSelectedFileChange();

    @Nullable
    ViewSettings getSettings();

    static boolean isWorkingTreeNode(@NotNull GraphNode2 node) {
        return node.getType() == NodeType.WORKING_TREE;
    }
}
