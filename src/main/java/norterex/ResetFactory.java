/*
 * Offers Reset for repositories with a head commit: a dialog asks for a commit (HEAD or a branch
 * name, or typed text) and a mode, and the returned step runs the reset command. The mode list,
 * the dialog and the step builder are static helpers that ResetToFactory shares.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Reset: moves the current branch to a commit, `git reset --soft|--mixed|--hard <commit> --`. */
public final class ResetFactory extends RepoJobFactory {
    /**
     * Order matters: reset() maps index 0, 1 and 2 to soft, mixed and hard.
     */
    static final List<String> MODES = List.of("Soft (keep Index and working tree)", "Mixed (keep working tree, reset Index)", "Hard (reset Index and working tree)");

    public ResetFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Reset...");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        // A repository without a head commit gets no action.
        return repo.getHeadCommit() != null;
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final List<String> refs = new ArrayList<>(List.of("HEAD"));
        refs.addAll(branchNames(repo));
        // The commit defaults to "HEAD" and the mode to index 1 (Mixed); null values mean the
        // dialog was cancelled, giving no step.
        final List<String> values = dialog(ui).text("Commit:", "HEAD", refs).choice("Mode:", MODES, 1).ask();
        // The chosen mode text is mapped back to its index with indexOf.
        return values == null ? null : reset(toRef(repo, values.get(0)), MODES.indexOf(values.get(1)));
    }

    @NotNull
    static JobDialog dialog(@NotNull UiContext ui) {
        return new JobDialog("sgReset", "Reset", "Reset the current branch to a commit. A hard reset discards the local changes.", "Reset", ui);
    }

    /** Resets to {@code commit} in the mode of that index in {@link #MODES}. */
    @NotNull
    static Step reset(@NotNull Branch commit, int mode) {
        return (repo, monitor) -> {
            // Any index other than 0 or 1 selects HARD, including -1 from indexOf.
            repo.getResetCommand().checkoutFiles(false, monitor, commit, mode == 0 ? CheckoutMode.SOFT : mode == 1 ? CheckoutMode.MIXED : CheckoutMode.HARD,
                                                  CommandResult.NONE);
            return null;
        };
    }
}
