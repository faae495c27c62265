package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Moves a commit of the Log to another place of its branch: an interactive rebase whose todo list is reordered, on the window's job queue. */
public final class CommitHelper {
    @NotNull
    private final RepoEnvironment environment;

    public CommitHelper(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    /** Replays the commits after {@code base} with {@code commit} placed right after (or before) {@code target}. */
    void moveCommit(@NotNull RepoKey repo, @NotNull CommitId commit, @NotNull CommitId target, boolean after, @NotNull CommitId base) {
        // git runs the sequence editor as `sh -c '<editor> "$@"'` with the todo file
        final String insert = after ? "{print} m!=\"\"&&i(t){print m;next}" : "m!=\"\"&&i(t){print m} {print}";
        final String editor = "f() { awk -v x=" + commit.getHash() + " -v t=" + target.getHash()
                + " 'function i(h){return $1==\"pick\"&&$2!=\"\"&&index(h,$2)==1} NR==FNR{if(i(x))m=$0;next} i(x){next} " + insert
                + "' \"$1\" \"$1\" > \"$1.tmp\" && mv \"$1.tmp\" \"$1\"; }; f";
        environment.getGitContext().run(new SingleRepoOperation(repo) {
            @Nullable
            @Override
            protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 context, @NotNull GitCommand2 task, @NotNull CommandListener2 listener,
                                                  @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
                try {
                    context.getRebaseCommand().execute(new RebaseStart(base), false, (Map env) -> env.put("GIT_SEQUENCE_EDITOR", editor), task.getMonitor(), result);
                } finally {
                    listener.notifyChanged(path, TreeNode.FULL, true);
                }
                return null;
            }
        }, new ActionLabel("Move Commit"));
    }
}
