/*
 * Offers removal only for tracked files. start shows a three-way choice and, unless the user
 * cancels, submits one background job that passes all selected paths to RemoveCommand.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Remove: takes the selected files out of the repository ({@code git rm --force [--cached] --}), after the user's choice. */
public final class RemoveFactory extends FileJobFactory {
    public RemoveFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Remove");
    }

    @Override
    protected boolean applies(@NotNull GitFileChange file) {
        return isTracked(file);
    }

    @Override
    protected void start(@NotNull RepoKey repo, @NotNull List<GitFileChange> files) {
        final int choice = ChoiceDialog.create("dgRemove", "Remove", "Do you want to remove " + count(files) + " from the repository?",
                "Remove also deletes the local files, with their changes; Remove from Index Only keeps them as untracked files.",
                List.of("Remove", "Remove from Index Only", "Cancel"), 0, environment.getUiContext()).open();
        // Choice indexes follow the button list: 0 is Remove and 1 is Remove from Index Only.
        // Cancel (2), or any other returned value, submits nothing.
        if (choice == 0 || choice == 1) {
            submit(repo, (env, monitor, result) -> {
                // The first flag is true only for Remove from Index Only. The second is always
                // true.
                new RemoveCommand(env.getRepoKey(), env, env.getTempFiles()).remove(paths(files), choice == 1, true, monitor, result);
                return null;
            });
        }
    }
}
