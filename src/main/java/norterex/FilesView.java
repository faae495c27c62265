package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The file list of the Files view: shows the changed files of the working tree and Index and their selection. */
interface FilesView {
    boolean isEnabled();

    /** Sets what the list shows as the description (tooltip) of a file. */
    void setLabelProvider(@NotNull Function descriptionCallback);

    @NotNull
    List getItems();

    void setSelection(@NotNull Collection selectedChanges);

    void setFocus();

    void addTableListener(@NotNull TableListener listener);

    /** Adds an action to the context menu. */
    void addAction(@NotNull ActionBase action);

    @NotNull
    List getSelection();

    /** The paths of the files the list holds. */
    @NotNull
    Set getResources();

    /** Adds a listener called when the selection changes. */
    void addChangeListener(@NotNull Runnable listener);

    int getItemCount();

    void setFilter(@Nullable String filter);

    void setChanges(@NotNull List changes, @NotNull Set toCommit, boolean amend, boolean canEditAmendChange);

    void select(@NotNull FileItem item);
}
