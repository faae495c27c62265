/*
 * Offers git lfs untrack for one of the patterns that trackedPatterns finds in the repository, and
 * enables the action only while at least one such pattern exists.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** LFS > Untrack: {@code git lfs untrack <pattern>} of one of the patterns .gitattributes hands to LFS. */
public final class LfsUntrackFactory extends LfsJobFactory {
    public LfsUntrackFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Untrack from LFS...");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return !trackedPatterns(repo.getRepoKey().getPath()).isEmpty();
    }

    @Override
    @Nullable
    protected List<List<String>> commands(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        // The patterns are read again here rather than kept from appliesTo, so the choice reflects
        // .gitattributes as it is when the action runs.
        return askPattern("untrack", "Untrack", trackedPatterns(repo.getRepoKey().getPath()), false, ui);
    }
}
