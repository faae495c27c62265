package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Search (SEARCH) and Filter Log (LOG_FILTER): asks for a text (and, to filter, the one field to look in), then shows the
 * repository's Log window with only the commits that match it, as its filter field does.
 */
public final class SearchFactory implements ActionFactory {
    /** The fields the Log's graph filter looks in (LogGraphFilter's columns but file contents). */
    private static final List<String> FIELDS = List.of("author", "committer", "message", "ref", "id", "file");
    private static final String ALL_FIELDS = "All checked fields";

    @NotNull
    private final RepoEnvironment environment;
    private final boolean chooseField;

    public SearchFactory(@NotNull RepoEnvironment environment, boolean chooseField) {
        this.environment = environment;
        this.chooseField = chooseField;
    }

    @NotNull
    @Override
    public String getText() {
        return chooseField ? "Filter Log..." : "Search Commits...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final RepoRef repo = context.getRepoRef();
        return repo == null ? null : () -> {
            final JobDialog dialog = new JobDialog(chooseField ? "sgLogFilter" : "sgSearchCommits", getText().replace("...", ""),
                                                   chooseField ? "Shows the commits of the Log whose chosen field contains the text." : "Shows the commits of the Log that contain the text in a field checked under Log > Filter Fields.",
                                                   chooseField ? "Filter" : "Search", environment.getUiContext()).text("Text:", "", List.of());
            if (chooseField) {
                final List<String> fields = new ArrayList<>(FIELDS);
                fields.add(0, ALL_FIELDS);
                dialog.choice("Field:", fields, 0);
            }
            final List<String> values = dialog.ask();
            if (values != null) {
                final String field = chooseField && !values.get(1).equals(ALL_FIELDS) ? values.get(1) : null;
                LogScope.show(environment, repo.getPath(), log -> log.filter(values.get(0), field));
            }
        };
    }
}
