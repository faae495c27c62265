/*
 * After the stash choice, opens a rename dialog prefilled with the current message. On OK it runs
 * StashRenameAction straight through the Git context. It always returns null, so the factory
 * itself submits no step.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Rename Stash: the new message from the StashRenameDialog, then StashRenameAction drops the stash and stores its commit again. */
public final class StashRenameFactory extends StashJobFactory {
    public StashRenameFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Rename Stash...");
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final List<Object> values = ask(repo, "Rename Stash", "Next", ui);
        if (values == null) {
            return null;
        }
        final StashEntry stash = (StashEntry) values.get(0);
        final StashRenameDialog dialog = new StashRenameDialog(stash.getMessage(),
                new Help(Settings.getString("help.url", "https://docs.example/doc/display/SG/")).getContext(), ui);
        if (dialog.open() == StashRenameDialog.OK) {
            environment.getGitContext().run(new StashRenameAction(dialog.getMessage(), repo.getRepoKey(), stash.getCommitId()), new ActionLabel("Rename Stash"));
        }
        // Null here does not mean cancelled: the rename has already been started or dismissed
        // above.
        return null;
    }
}
