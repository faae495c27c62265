package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.GitContext;

/** Loads the Log of a repository or a path in it (git log, or hg log for a Mercurial repository) in the background and shows it. */
public final class PathLogRunner implements AppContext.RepoRunner {
    private final GitContext git;
    private final TaskRunner taskRunner;

    public PathLogRunner(@NotNull GitContext git, @NotNull TaskRunner taskRunner) {
        this.git = git;
        this.taskRunner = taskRunner;
    }

    @Override
    public void run(@NotNull RefKeyPath repo, @NotNull LogFilter filter, @NotNull LogLoadMonitor monitor, @NotNull DiffOptions options) {
        final Range path = filter.getPath() != null ? filter.getPath() : repo.getRange();
        monitor.setText("Loading the Log of " + RefKeyPath.toDisplayName(repo));
        taskRunner.execute(() -> {
            try {
                final String text = RepoConfig.findGitDir(repo.getRepo().getPath()) != null ? gitLog(repo.getRepo(), path, filter, monitor)
                        : hgLog(repo.getRepo(), path, filter);
                monitor.loaded(GitLogRunner.show("Log - " + RefKeyPath.toDisplayName(repo), text, null));
            }
            catch (GitException2 ex) {
                monitor.failed(ex);
            }
        });
    }

    @NotNull
    private String gitLog(@NotNull RepoKey repo, @NotNull Range path, @NotNull LogFilter filter, @NotNull LogLoadMonitor monitor) throws GitException2 {
        final List<String> args = new ArrayList<>(List.of("--date=short", "--format=%h  %ad  %an  %s"));
        if (filter.getText() != null) {
            args.add("--grep=" + filter.getText());
        }
        if (filter.getFocus() != null) {
            args.add(filter.getFocus().getName());
        }
        args.add("--");
        if (!path.isRoot()) {
            args.add(path.getPath());
        }
        final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        final ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        try (RepoContext4 context = git.getRefReader().open(repo, 0, false, null)) {
            final int exitCode = context.runProcess("log", context.getPath(), null, stdout, stderr, InputStream.nullInputStream(), true, null,
                                                    monitor::isCancelled, (dir, command) -> {}, args.toArray(new String[0]));
            if (exitCode != 0) {
                throw new GitException2("git log failed (exit code " + exitCode + ").", stderr.toString(StandardCharsets.UTF_8));
            }
        }
        return stdout.toString(StandardCharsets.UTF_8);
    }

    @NotNull
    private static String hgLog(@NotNull RepoKey repo, @NotNull Range path, @NotNull LogFilter filter) throws GitException2 {
        final List<String> args = new ArrayList<>(List.of("log", "--template", "{rev}:{node|short}  {date|shortdate}  {author|person}  {desc|firstline}\n"));
        if (filter.getText() != null) {
            args.add("--keyword");
            args.add(filter.getText());
        }
        if (filter.getFocus() != null) {
            args.add("--rev");
            args.add("reverse(::" + filter.getFocus().getName() + ")");
        }
        if (!path.isRoot()) {
            args.add("--");
            args.add(path.getPath());
        }
        return new CommandRunner(repo.getPath()).run(args, "log");
    }
}
