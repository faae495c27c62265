package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a repository window's action is asked about or performed on: the window's selection at that moment. */
public interface ActionEvent {

    /** The window that shows the action (for dialogs). */
    @NotNull
    UiContext getOwner();

    /** Whether the action's menu item or button is enabled at all. */
    boolean isEnabled();

    /** The snapshot of the selected repository; null without one. */
    @Nullable
    GitFlowContext getGitFlowContext();

    /** The repositories selected in the repositories view ({@link GitFlowContext}s). */
    @NotNull
    Set<GitFlowContext> getSelectedEntries();

    /** The repositories focused in the repositories view ({@link GitFlowContext}s). */
    @NotNull
    Set<GitFlowContext> getFocusedEntries();

    /** The repositories selected in the repositories list. */
    @NotNull
    RepositorySelection getRepositorySelection();

    /** Whether exactly one repository is selected. */
    boolean isSingle();

    /** The selection of the files view. */
    @NotNull
    ActionSelection getSelection();

    /** The selected branches and tags; with {@code includeFocused}, the focused one when nothing is selected. */
    @NotNull
    RevisionSelection getSelection(boolean includeFocused);

    @NotNull
    SelectionTree getTree();

    @Nullable
    SelectionNode getFocusedEntry();

    /** The selected items of the focused view. */
    @NotNull
    Set getSelectedItems();

    /** The selected branch target (local or remote). */
    @Nullable
    ActionTarget getTarget();

    /** The remotes selected in the branches view. */
    @NotNull
    RemoteSelection getRemoteSelection();

    /** The submodules selected in the repositories view. */
    @NotNull
    SubmoduleSelection getRepoState();

    /** Whether the selection is in the remote part of the branches view. */
    boolean isOnRemote();

    @NotNull
    ChangeSummary getSummary();

    @Nullable
    DeletionPolicy getDeletionPolicy();

    @NotNull
    RepoContext getRepoContext();

    /** Tells the user {@code message} unless the selection fits; returns whether it fits. */
    boolean checkSelection(@NotNull String message, boolean allowBranches, boolean allowTags, boolean allowRemote);
}
