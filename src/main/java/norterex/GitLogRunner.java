/*
 * Runs "git blame --date=short [commit] -- path" for one file and returns a UI task that opens a
 * window showing the output. run builds the argument list, opens the file's repository through the
 * GitContext's ref reader, and runs git there with English messages, collecting stdout and stderr
 * in memory. A nonzero exit fails with the stderr text. show then builds the task, which opens a
 * window under the UI context's shell and scrolls to the requested line when it exists.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.GitContext;

/** Blames a file of a Git repository (at a commit, else the working tree) and shows its lines, scrolled to the given line. */
final class GitLogRunner {
    private static final Logger LOG = LoggerFactory.getLogger("deepgit.blame");

    private final RefKeyPath file;
    @Nullable
    private final Integer line;
    @Nullable
    private final CommitId commit;
    private final GitContext git;

    GitLogRunner(@NotNull RefKeyPath file, @Nullable Integer line, @Nullable CommitId commit, @NotNull GitContext git, @NotNull DiffOptions options) {
        this.file = file;
        this.line = line;
        this.commit = commit;
        this.git = git;
    }

    @NotNull
    EdtTask run(@NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2, CancellationChecker {
        // Checked before any work, so a job cancelled while queued never starts git; the same flag
        // is also passed to the process so a running blame can be stopped.
        CancellationChecker.check(cancelFlag);
        result.setText("Blaming " + file.getRange().getPath());
        final List<String> args = new ArrayList<>(List.of("--date=short")); // after the command "blame"
        if (commit != null) {
            args.add(commit.getHash());
        }
        // Without a commit hash git blames the working-tree file; the "--" makes git read the path
        // as a file even if it looks like a revision or option.
        args.add("--");
        args.add(file.getRange().getPath());
        final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        final ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        // The try-with-resources closes the repository handle as soon as git has finished, before
        // the window task is built.
        try (RepoContext4 repo = git.getRefReader().open(file.getRepo(), 0, false, null)) {
            final int exitCode = repo.runProcess("blame", repo.getPath(), null, stdout, stderr, InputStream.nullInputStream(), true, null, cancelFlag,
                                                 (dir, command) -> LOG.info("Running git " + command), args.toArray(new String[0]));
            // On failure stdout is discarded and the exception carries git's stderr, decoded as
            // UTF-8.
            if (exitCode != 0) {
                throw new GitException2("git blame failed (exit code " + exitCode + ").", stderr.toString(StandardCharsets.UTF_8));
            }
        }
        // The line number is passed on unchanged and must be 0-based like StyledText line indices:
        // 9 puts the tenth blame line at the top of the window.
        return show("Blame - " + file.getRange().getPath(), stdout.toString(StandardCharsets.UTF_8), line);
    }

    /** A window with the text, its top line the given one (0-based). */
    @NotNull
    static EdtTask show(@NotNull String title, @NotNull String text, @Nullable Integer line) {
        return ui -> {
            // Without a parent shell from the UI context, a top-level shell on the default Display
            // is used instead, so the window still opens.
            final Shell shell = ui.getShell() != null ? new Shell(ui.getShell(), SWT.SHELL_TRIM) : new Shell(Display.getDefault());
            shell.setText(title);
            shell.setLayout(new FillLayout());
            final StyledText lines = new StyledText(shell, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
            lines.setFont(shell.getDisplay().getSystemFont());
            lines.setText(text);
            // A null, negative or too-large line leaves the view at the top instead of failing;
            // setSelection also puts the caret at the start of the chosen line.
            if (line != null && line >= 0 && line < lines.getLineCount()) {
                lines.setTopIndex(line);
                lines.setSelection(lines.getOffsetAtLine(line));
            }
            // The size is fixed in pixels; open shows the window without blocking, so the task
            // returns at once.
            shell.setSize(900, 600);
            shell.open();
        };
    }
}
