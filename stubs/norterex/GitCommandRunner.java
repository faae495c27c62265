// Stands in for the svngitkit git process runner: runs git through the repository's ProcessRunner2, output to the monitor.
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public final class GitCommandRunner {
    private final RepoContext4 repo;
    private final ProcessRunner2 git;
    private final ProgressMonitor3 monitor;
    private final CommandResult result;

    public GitCommandRunner(@NotNull RepoContext4 repo, @NotNull ProcessRunner2 git, @NotNull ProgressMonitor3 monitor, @NotNull CommandResult result) {
        this.repo = repo;
        this.git = git;
        this.monitor = monitor;
        this.result = result;
    }

    @NotNull
    public String run(@NotNull ProgressAdapter progress, @NotNull String command, @NotNull String... args) throws VcsException {
        ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        int exitCode;
        try {
            exitCode = git.runProcess(command, repo.getPath(), null, new LineTee(stdout, progress), new LineTee(stderr, progress),
                    new ByteArrayInputStream(new byte[0]), true, null, progress.getCancelFlag(), monitor, args);
        } catch (GitException2 e) {
            throw new VcsException(e.getMessage(), e);
        }
        String out = stdout.toString(StandardCharsets.UTF_8);
        if (exitCode != 0) {
            String err = stderr.toString(StandardCharsets.UTF_8).trim();
            throw new VcsException("git " + command + " " + String.join(" ", args) + " failed (exit code " + exitCode + ")"
                    + (err.isEmpty() ? "" : ": " + err));
        }
        result.setText(null);
        return out;
    }

    /** Keeps the output and hands each line to the progress. */
    private static final class LineTee extends OutputStream {
        private final ByteArrayOutputStream all;
        private final ProgressAdapter progress;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        LineTee(ByteArrayOutputStream all, ProgressAdapter progress) {
            this.all = all;
            this.progress = progress;
        }

        @Override
        public void write(int b) {
            all.write(b);
            if (b == '\n' || b == '\r') {
                if (line.size() > 0) {
                    progress.onLine(line.toString(StandardCharsets.UTF_8));
                    line.reset();
                }
            } else {
                line.write(b);
            }
        }
    }
}
