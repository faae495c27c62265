/*
 * Resolves conflicted files by taking one side. start asks for Ours, Theirs or Cancel. resolve
 * then submits a job that checks out that side for the files whose index holds the matching stage.
 * Afterwards a UI task asks for each file whether to stage it; a file lacking the stage is offered
 * for removal. Each prompt's callback refreshes the whole view.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Resolve: takes our or their version of the selected conflicting files ({@code git checkout --ours|--theirs --}), then asks
 * for each whether to stage it; a file the chosen side has deleted is offered for removal instead.
 */
public final class ResolveFactory extends FileJobFactory {
    public ResolveFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Resolve");
    }

    @Override
    protected boolean applies(@NotNull GitFileChange file) {
        // Only conflicted files enable the action.
        return file.getObjectKind() == ObjectKind.CONFLICTED;
    }

    @Override
    protected void start(@NotNull RepoKey repo, @NotNull List<GitFileChange> files) {
        final int choice = ChoiceDialog.create("dgResolve", "Resolve", "Which version of " + count(files) + " do you want to take?",
                "Ours is the version of the current branch, Theirs the one being merged.", List.of("Ours", "Theirs", "Cancel"), 0,
                environment.getUiContext()).open();
        // Cancel (2) or any other return, such as closing the dialog, does nothing.
        if (choice == 0 || choice == 1) {
            resolve(repo, paths(files), choice == 0 ? ConflictSide.ours : ConflictSide.theirs);
        }
    }

    void resolve(@NotNull RepoKey repo, @NotNull List<Range> paths, @NotNull ConflictSide side) {
        submit(repo, (env, monitor, result) -> {
            final IndexAccess index = env.getRepoConfig().getIndex();
            final List<Range> present = new ArrayList<>();
            for (Range path : paths) {
                // In a conflicted index, stage 2 holds ours and stage 3 theirs; a missing entry
                // means that side deleted the file. A null index leaves every path absent, so each
                // is offered for removal.
                if (index != null && index.getEntry(path, side == ConflictSide.ours ? Stage.STAGE_2 : Stage.STAGE_3) != null) {
                    present.add(path);
                }
            }
            // The checkout is skipped when no file has the chosen side.
            if (!present.isEmpty()) {
                env.getCheckoutCommand().checkoutConflictSide(present, side, monitor, result);
            }
            return ui -> {
                // Loops over all paths, not only those checked out, passing true for the absent
                // ones.
                for (Range path : paths) {
                    new ConflictStageHandler(new RefKeyPath(repo, path), environment.getGitContext())
                            .askToStage(!present.contains(path), () -> environment.getRefresher().refreshAll(), ui);
                }
            };
        });
    }
}
