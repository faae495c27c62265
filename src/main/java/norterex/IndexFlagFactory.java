package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Assume Unchanged / Skip Worktree: sets the Index flag on the selected files ({@code git update-index --assume-unchanged|
 * --skip-worktree --stdin}), or clears it when all of them have it already.
 */
public final class IndexFlagFactory extends FileJobFactory {
    private final boolean skipWorktree;

    public IndexFlagFactory(@NotNull RepoEnvironment environment, boolean skipWorktree) {
        super(environment, skipWorktree ? "Skip Worktree" : "Assume Unchanged");
        this.skipWorktree = skipWorktree;
    }

    @Override
    protected boolean applies(@NotNull GitFileChange file) {
        return isTracked(file) && file.getObjectKind() != ObjectKind.CONFLICTED;
    }

    @Override
    protected void start(@NotNull RepoKey repo, @NotNull List<GitFileChange> files) {
        final ObjectKind flag = skipWorktree ? ObjectKind.SKIP_WORKTREE : ObjectKind.ASSUME_UNCHANGED;
        final boolean set = !files.stream().allMatch(file -> file.getObjectKind() == flag);
        submit(repo, (env, monitor, result) -> {
            if (skipWorktree) {
                env.getIndexCommand().setSkipWorktree(paths(files), set, monitor);
            }
            else {
                env.getIndexCommand().setAssumeUnchanged(paths(files), set, monitor);
            }
            return null;
        });
    }
}
