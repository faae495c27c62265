/*
 * Offers Discard for tracked files that have worktree or staged changes, asks the user how far to
 * reset them, and submits one checkout of all the chosen paths.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Discard: sets the selected files back to their Index state ({@code git checkout --}) or HEAD state ({@code git checkout HEAD --}). */
public final class RevertFactory extends FileJobFactory {
    public RevertFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Discard");
    }

    @Override
    protected boolean applies(@NotNull GitFileChange file) {
        // A tracked file qualifies when its change kind is not UNCHANGED or when it has a staged
        // change; untracked files are never offered.
        return isTracked(file) && (file.getChangeKind() != ChangeKind.UNCHANGED || file.getIndexChange() != null);
    }

    @Override
    protected void start(@NotNull RepoKey repo, @NotNull List<GitFileChange> files) {
        final String message = "Do you want to discard the local changes of " + count(files) + "?";
        final boolean staged = files.stream().anyMatch(file -> file.getIndexChange() != null);
        // With staged changes, button 0 means Index and button 1 means HEAD. Without them, OK in
        // the confirm dialog becomes 0 and any other result becomes -1.
        final int choice = staged
                ? ChoiceDialog.create("dgDiscard", "Discard", message, "Discard to HEAD also discards the staged changes.",
                                      List.of("Discard to Index", "Discard to HEAD", "Cancel"), 0, environment.getUiContext()).open()
                : new ConfirmDialog("dgDiscard", "Discard", message, "The changes can't be restored.", "Discard", true,
                                    environment.getUiContext()).open() == ConfirmDialog.OK ? 0 : -1;
        // Any other result, such as Cancel, submits nothing.
        if (choice == 0 || choice == 1) {
            submit(repo, (env, monitor, result) -> {
                // true for choice 1 checks the paths out from HEAD, and false checks them out from
                // the index, matching the dialog's options.
                env.getCheckoutCommand().checkoutPaths(paths(files), choice == 1, monitor, result);
                return null;
            });
        }
    }
}
