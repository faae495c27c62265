/*
 * File action offered only for one selected file that is not deleted. It opens a rename dialog
 * prefilled with the file's path, and on confirmation it submits a background job that runs
 * RenameCommand from the old path to the new one, using the environment and monitor the job is
 * given.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Rename/Move: asks for the new path of the selected file and moves it ({@code git mv}; an untracked file on disk). */
public final class MoveFileFactory extends FileJobFactory {
    public MoveFileFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Rename/Move...");
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        // Any other kind of context, or more than one selected file, yields null, so no job is
        // offered.
        return context instanceof SelectionModel && ((SelectionModel) context).isSingleSelection(false) ? super.create(context) : null;
    }

    @Override
    protected boolean applies(@NotNull GitFileChange file) {
        return file.getChangeKind() != ChangeKind.DELETED;
    }

    @Override
    protected void start(@NotNull RepoKey repo, @NotNull List<GitFileChange> files) {
        // Only the first file is used; create has already limited the selection to one.
        new RenameDialogBase(repo.getName(), "dgRenameFile", "New path", files.get(0).getPath().getPath(), "Rename/Move", environment.getUiContext()) {
            @Override
            protected void applyRename(@NotNull String newName, @NotNull String oldName) {
                // Backslashes become forward slashes, so "dir\a.txt" is moved to "dir/a.txt".
                move(repo, Range.of(oldName), Range.of(newName.replace('\\', '/')));
            }
        }.open();
    }

    void move(@NotNull RepoKey repo, @NotNull Range from, @NotNull Range to) {
        submit(repo, (env, monitor, result) -> {
            new RenameCommand(env.getRepoKey(), env).rename(from, to, monitor);
            return null;
        });
    }
}
