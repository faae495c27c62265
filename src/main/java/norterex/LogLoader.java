package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Log window's controller for one repository: takes the Log graph its model loader built, loads the graph again
 * for the branches chosen in the sidebar (in the background) and keeps the selected commit.
 */
public final class LogLoader implements LogCallback {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.log");

    /** Opens the repository's environments for the loads. */
    @NotNull
    final ClientEnvironmentFactory state;
    /** Owns the UI updates of this Log. */
    final Object lockObject = new Object();
    @NotNull
    private final RepoKey repoKey;
    @NotNull
    private final TaskRunner2 taskRunner;
    @NotNull
    private final LogCallback view;
    @NotNull
    private volatile LogDisplayOptions config;
    @NotNull
    private volatile LogFilter historyOptions;
    @Nullable
    private volatile LogGraphLoader graphLoader;
    @Nullable
    private volatile Selection selection;

    /** {@code view} is told of each graph that has been built. */
    public LogLoader(@NotNull RepoKey repoKey, @NotNull ClientEnvironmentFactory state, @NotNull TaskRunner2 taskRunner, @NotNull LogCallback view,
                     @NotNull LogDisplayOptions config, @NotNull LogFilter historyOptions) {
        this.repoKey = repoKey;
        this.state = state;
        this.taskRunner = taskRunner;
        this.view = view;
        this.config = config;
        this.historyOptions = historyOptions;
    }

    @Override
    public void graphLoaded(@NotNull LogGraphLoader loader, @NotNull LogContext log) {
        graphLoader = loader;
        view.graphLoaded(loader, log);
    }

    /** The loader of the graph shown, null until the first graph has been built. */
    @Nullable
    public LogGraphLoader getGraphLoader() {
        return graphLoader;
    }

    /** How the Log shows its commits (mode, hidden commits, text filter). */
    @NotNull
    public LogDisplayOptions getConfig() {
        return config;
    }

    /** The text filter (a {@link LogGraphFilter}'s matcher) the next {@link #load} applies; null shows all commits. */
    public void setFilterMatcher(@Nullable FilterMatcher matcher) {
        config = new LogDisplayOptions(config.getMode(), config.isEnabled(), matcher);
    }

    @NotNull
    public LogMode getLogMode() {
        return config.getMode();
    }

    /** Which part of the history the Log loads. */
    @NotNull
    public LogFilter getHistoryOptions() {
        return historyOptions;
    }

    /** The part of the history the next {@link #load} asks for (e.g. the text filter). */
    public void setHistoryOptions(@NotNull LogFilter historyOptions) {
        this.historyOptions = historyOptions;
    }

    /** Where a load reports its graph: to this Log ({@code notifyView}: and to its window). */
    @NotNull
    public LogCallback getGraphOptions(boolean notifyView) {
        return notifyView ? this : (loader, log) -> graphLoader = loader;
    }

    @NotNull
    public ProgressCallback2 openProgress(@NotNull RepoKey key, @NotNull CommandResult result) {
        return new ProgressReporterAdapter(this, result);
    }

    @NotNull
    public TextSetter wrapProgress(@NotNull ProgressCallback2 progress) {
        return (loader, text) -> progress.setText(text);
    }

    /** Shows the steps of a load as the text of {@code result}. */
    @NotNull
    public TextSetter load(@NotNull CommandResult result) {
        return (loader, text) -> result.setText(text);
    }

    /** Loads the graph again for the commits chosen in the Branches sidebar, unless it shows them already. */
    public void load(@NotNull CommitSelection refs, @NotNull Set excluded, boolean hasHeadSelected) {
        LogGraphLoader loader = graphLoader;
        if (loader == null) {
            return;
        }
        LogDisplayOptions options = new LogDisplayOptions(config.getMode(), hasHeadSelected, config.getSpec());
        LogSelection request = loader.applyLog(refs, excluded, Collections.emptySet(), historyOptions, options, loader.getLog().getSelection().getDepth());
        if (request == null) {
            return;
        }
        Selection current = selection;
        LoadTask task = new LoadTask(this, repoKey, "Loading Log", request, current != null ? current : new Selection(null, null, SelectionMode.SET));
        try {
            taskRunner.execute(task::execute, CommandResult.NONE, CancelFlag.NONE);
        } catch (GitException2 e) {
            LOG.error("Loading the Log of " + repoKey + " failed: " + e.getMessage(), e);
        }
    }

    /** Remembers the selected commit. */
    public void updateSelection(@NotNull Selection selection, boolean reveal, boolean notify) {
        this.selection = selection;
    }

    /** The current selection if it was made with {@code mode} ({@code withCommit}: and selects a commit), else null. */
    @Nullable
    public Selection findSelection(@NotNull SelectionMode mode, boolean withCommit) {
        Selection current = selection;
        if (current == null || current.getMode() != mode || (withCommit && current.getCommitId() == null)) {
            return null;
        }
        return current;
    }
}
