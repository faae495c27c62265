/*
 * Asks for a message and a mode, then returns a step that stashes either all local changes or only
 * the selected files. All changes can optionally keep the Index or also take untracked files.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Save Stash: {@code git stash push} of all local changes, or of the selected files only, with a message. */
public final class StashSaveFactory extends RepoJobFactory {
    private static final List<String> MODES = List.of("All local changes", "All local changes, keep the Index", "Also untracked files", "Only the selected files");

    public StashSaveFactory(@NotNull ActionEnvironment environment) {
        super((RepoEnvironment) environment, "Save Stash...");
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final BranchName branch = repo.getHeadBranch();
        // The default message is "WIP on" plus the branch name, or HEAD when there is no head
        // branch. "Only the selected files" is offered only when files are selected; subList(0, 3)
        // leaves it out.
        final List<String> values = new JobDialog("sgStashSave", "Save Stash", "Enter the message of the stash.", "Save", ui)
                .text("Message:", "WIP on " + (branch != null ? branch.getName() : "HEAD"), List.of())
                .choice("Stash:", selection.getSelectedFiles().isEmpty() ? MODES.subList(0, 3) : MODES, 0).ask();
        if (values == null) {
            return null;
        }
        // The mode is the chosen string's index in MODES: 0 all, 1 keep the Index, 2 also
        // untracked, 3 selected files.
        final int mode = MODES.indexOf(values.get(1));
        // paths stays null for modes 0 to 2, and that null makes the step call push instead of
        // pushPaths.
        final List<Range> paths = mode == 3 ? FileJobFactory.paths(selection.getSelectedFiles()) : null;
        return (env, monitor) -> {
            final StashEntry stash = paths != null
                    ? env.stashCommand().pushPaths(paths, false, false, values.get(0), monitor)
                    : env.stashCommand().push(mode == 1, mode == 2, values.get(0), monitor);
            // A null stash from push is reported to the user as "no local changes"; otherwise the
            // step returns no message.
            return stash == null ? "There were no local changes to stash." : null;
        };
    }
}
