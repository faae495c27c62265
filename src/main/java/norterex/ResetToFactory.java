/*
 * Offers Reset To for exactly one selected Log commit, asking only for the mode and building the
 * step through ResetFactory's shared dialog and reset helpers.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Reset To: moves the current branch to the selected commit of the Log (soft, mixed or hard). */
public final class ResetToFactory extends RepoJobFactory {

    public ResetToFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Reset To...");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return commit(selection) != null;
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final CommitId commit = commit(selection);
        // Mode defaults to index 1 (Mixed).
        final List<String> values = ResetFactory.dialog(ui).choice("Mode:", ResetFactory.MODES, 1).ask();
        // The method reference commit::getHash adapts the CommitId to the Branch type that reset
        // expects.
        return values == null || commit == null ? null : ResetFactory.reset(commit::getHash, ResetFactory.MODES.indexOf(values.get(0)));
    }

    @Nullable
    private static CommitId commit(@NotNull SelectionModel selection) {
        final List commits = selection.getCommits(false, false);
        // Zero or several selected commits give null, which disables the action in appliesTo and
        // yields no step in ask.
        return commits.size() == 1 ? ((TreeItem) commits.get(0)).getCommitId() : null;
    }
}
