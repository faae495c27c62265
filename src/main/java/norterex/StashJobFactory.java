package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A job on one stash of the context's repository, chosen in a dialog (the newest first); it applies only while there are stashes. */
abstract class StashJobFactory extends RepoJobFactory {
    protected StashJobFactory(@NotNull ActionEnvironment environment, @NotNull String text) {
        super((RepoEnvironment) environment, text);
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return !stashes(repo.getRepoKey()).isEmpty();
    }

    /** The stashes of the repository's {@code refs/stash} reflog, stash@{0} first. */
    @NotNull
    protected final List<StashEntry> stashes(@NotNull RepoKey repo) {
        try (RepoContext4 env = environment.getEnvironment().createClientEnvironment(repo)) {
            return BranchListing.getStashes(env.getRepoConfig());
        }
    }

    /** Asks for the stash (and the choices of {@code more}, one list each): the stash, then the chosen values; null when cancelled. */
    @Nullable
    protected final List<Object> ask(@NotNull GitFlowContext repo, @NotNull String title, @NotNull String okText, @NotNull UiContext ui, @NotNull List<String>... more) {
        final List<StashEntry> stashes = stashes(repo.getRepoKey());
        final List<String> names = new ArrayList<>();
        stashes.forEach(stash -> names.add((stash.getName() + ": " + stash.getMessage()).trim())); // as JobDialog gives the value
        final JobDialog dialog = new JobDialog("sgStashChoice", title, "Choose the stash.", okText, ui).choice("Stash:", names, 0);
        for (List<String> choices : more) {
            dialog.choice("Mode:", choices, 0);
        }
        final List<String> values = dialog.ask();
        if (values == null) {
            return null;
        }
        final List<Object> result = new ArrayList<>(values);
        result.set(0, stashes.get(names.indexOf(values.get(0))));
        return result;
    }
}
