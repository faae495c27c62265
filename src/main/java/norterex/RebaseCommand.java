package norterex;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `git rebase -i` with a prepared todo list, and continuing or aborting a rebase. Git never opens an editor: the
 * sequence editor the caller gives replaces the todo list, and messages are kept as they are.
 */
public final class RebaseCommand {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.rebase");

    @NotNull
    private final RepoContext4 context;

    public RebaseCommand(@NotNull RepoContext4 context) {
        this.context = context;
    }

    /**
     * Rebases the commits after the start up to HEAD interactively; {@code environment} sets GIT_SEQUENCE_EDITOR
     * (and possibly GIT_EDITOR). A rebase that stops at a conflict fails; it stays in progress for the user.
     */
    public void execute(@NotNull RebaseStart start, @Nullable Boolean autoSquash, @NotNull Consumer<Map> environment, @NotNull ProgressMonitor3 monitor,
                        @NotNull CommandResult result) throws GitException2 {
        Map<String, String> env = new HashMap<>();
        environment.accept(env);
        List<String> args = new ArrayList<>(editorOptions(env));
        args.add("rebase");
        args.add("-i");
        if (autoSquash != null) {
            args.add(autoSquash ? "--autosquash" : "--no-autosquash");
        }
        args.add(start.getBase().getHash());
        result.setText("Rebasing onto " + RevisionLabels.format(start.getBase()));
        run(args, monitor, "The rebase stopped.");
    }

    /** `git rebase --continue`; a next conflict leaves the rebase in progress (the monitor is told). */
    public void continueRebase(@NotNull ProgressMonitor3 monitor) throws GitException2 {
        List<String> args = new ArrayList<>(editorOptions(new HashMap<>()));
        args.add("rebase");
        args.add("--continue");
        run(args, monitor, "The rebase stopped again.");
    }

    /** `git rebase --abort`: HEAD and the working tree go back to where the rebase started. */
    public void abortRebase(@NotNull ProgressMonitor3 monitor) throws GitException2 {
        List<String> args = new ArrayList<>();
        args.add("rebase");
        args.add("--abort");
        run(args, monitor, "The rebase could not be aborted.");
    }

    // the editors as configuration values (git reads them before the environment), never an interactive one
    @NotNull
    private static List<String> editorOptions(@NotNull Map<String, String> env) {
        List<String> options = new ArrayList<>();
        String sequenceEditor = env.remove("GIT_SEQUENCE_EDITOR");
        if (sequenceEditor != null) {
            options.add("-c");
            options.add("sequence.editor=" + sequenceEditor);
        }
        String editor = env.remove("GIT_EDITOR");
        options.add("-c");
        options.add("core.editor=" + (editor != null ? editor : "true"));
        if (!env.isEmpty()) {
            LOG.warn("Environment for git rebase ignored: " + env.keySet());
        }
        return options;
    }

    private void run(@NotNull List<String> args, @NotNull ProgressMonitor3 monitor, @NotNull String stopped) throws GitException2 {
        MonitorStreams streams = new MonitorStreams(monitor);
        int exitCode = context.runProcess(args.get(0), context.getPath(), null, streams.getStdout(), streams.getStderr(), streams.getStdin(), true, null, null, monitor,
                                          args.subList(1, args.size()).toArray(new String[0]));
        if (exitCode == 0) {
            return;
        }
        if (Files.isDirectory(context.getGitDir().resolve("rebase-merge")) || Files.isDirectory(context.getGitDir().resolve("rebase-apply"))) {
            monitor.onDone();
            throw new GitException2(stopped, "Resolve the conflicts and continue the rebase, or abort it.");
        }
        throw new GitException2("git rebase failed (exit code " + exitCode + ").");
    }
}
