/*
 * Runs hg annotate on one file, at a given revision or else on the working copy, in the
 * repository's directory. It hands the output and the optional line to the shared display, titled
 * Blame with the file path.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Annotates a file of a Mercurial repository (at a revision, else the working copy) with hg and shows its lines. */
final class HgLogRunner {
    private final RefKeyPath file;
    @Nullable
    private final Integer line;
    @Nullable
    private final CommitId commit;

    HgLogRunner(@NotNull RefKeyPath file, @Nullable Integer line, @Nullable CommitId commit, @NotNull HgContext hg,
                @NotNull HgContext repositories, @NotNull DiffOptions options) {
        this.file = file;
        this.line = line;
        this.commit = commit;
    }

    @NotNull
    EdtTask run(@NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2, CancellationChecker {
        CancellationChecker.check(cancelFlag);
        result.setText("Annotating " + file.getRange().getPath());
        // These flags make each output line carry the user, the revision number and the date.
        final List<String> args = new ArrayList<>(List.of("annotate", "--user", "--number", "--date", "--quiet"));
        if (commit != null) {
            args.add("--rev");
            args.add(commit.getHash());
        }
        // The -- separator keeps a path that starts with a dash from being read as an option.
        args.add("--");
        args.add(file.getRange().getPath());
        final String text = new CommandRunner(file.getRepo().getPath()).run(args, "annotate");
        return GitLogRunner.show("Blame - " + file.getRange().getPath(), text, line);
    }
}
