/*
 * Turns repository problem callbacks into warning dialogs, at most one per problem key and
 * repository path for the life of this object. Each override builds a message and passes it, with
 * a key, to warn. warn records key and path in a concurrent set and shows the dialog only on the
 * first occurrence. The key also names the git config switch the dialog mentions,
 * norterex.warn-for-<key>.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Tells the user of the problems {@link RepositoryChecks} finds in a repository, each once per repository and session. */
final class ProblemWarnings extends NoOpProblemListener {
    /**
     * Holds key and path joined as one string, e.g. "wrong-worktree/home/u/repo"; a concurrent
     * set, so callbacks on several threads still record each pair once.
     */
    private final Set<String> shown = ConcurrentHashMap.newKeySet();
    @Nullable
    private final UiContext ui;

    ProblemWarnings(@Nullable UiContext ui) {
        this.ui = ui;
    }

    private void warn(@NotNull String key, @NotNull Path repo, @NotNull String message) {
        // add returns true only for a pair not seen before, so a repeat, or a second thread racing
        // on the same pair, shows nothing.
        if (shown.add(key + repo)) {
            ImageLoader.runInUi(() -> MessageBox.showWarning(key, "Repository Problem", "Repository " + repo + ": " + message,
                    "Set git config norterex.warn-for-" + key + " to false to hide this warning.", false, ui), this);
        }
    }

    @Override
    public void onGitReplace(Path path, Range range) {
        warn("git-replace", path, "uses git-replace (refs/replace). The Log shows the replaced commits.");
    }

    @Override
    public void onIgnoreCaseMismatch(Path path, Range range, boolean configIgnoreCase, boolean fsIgnoreCase) {
        // e.g. configIgnoreCase true and fsIgnoreCase false give "core.ignoreCase is true but the
        // file system is case-sensitive."
        warn("git-core-ignorecase-mismatch", path, "core.ignoreCase is " + configIgnoreCase + " but the file system is case-"
                + (fsIgnoreCase ? "insensitive." : "sensitive."));
    }

    @Override
    public void onGitDirOutsideRepository(Path path, Path gitAdminDir, Path topGitModules, Range range) {
        warn("gitdir-outside", path, "its Git directory " + gitAdminDir + " lies outside the repository and " + topGitModules + ".");
    }

    @Override
    public void onWrongWorktree(Path path, Path targetPath, Range range) {
        warn("wrong-worktree", path, "core.worktree points to " + targetPath + ".");
    }

    @Override
    public void onWrongWorktreeAtGitDir(Path path, Path targetPath, Range range) {
        // Shares the "wrong-worktree" key with onWrongWorktree, so for one repository only
        // whichever of the two fires first is shown.
        warn("wrong-worktree", path, "core.worktree points to " + targetPath + ".");
    }

    @Override
    public void onWorktreeMismatch(Path path, Range range, boolean isGitDirProblem, boolean isWorktreeProblem) {
        // isGitDirProblem alone picks the sentence: true names the absolute gitdir in the .git
        // file, false names core.worktree.
        warn("worktree-mismatch", path, (isGitDirProblem ? "the .git file has an absolute gitdir" : "core.worktree is absolute")
                + ": the repository breaks when it is moved.");
    }

    @Override
    public void onSlowRefsRead(Path path, Range range) {
        warn("slow-refs-reading", path, "reading its refs is slow; run 'git pack-refs --all'.");
    }
}
