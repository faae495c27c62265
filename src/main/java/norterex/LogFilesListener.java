package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Shows the files of the Log's selected commits as {@link LogFilesUpdater} loads them. */
interface LogFilesListener {
    /** A load takes long: show that the files are pending. */
    void showPending();

    void setModel(@NotNull FilesModel model, @Nullable Side2 side, @Nullable RevisionSide revision, boolean selectByComparison, @Nullable FileEntry selection);
}
