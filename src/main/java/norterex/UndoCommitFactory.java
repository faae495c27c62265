/*
 * Turns a repository context into a job that first checks that HEAD has a parent and then resets
 * softly to it. The job runs through the submit method it inherits.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Undo Last Commit: moves HEAD back to its parent, keeping the commit's changes staged ({@code git reset --soft HEAD^ --}). */
public final class UndoCommitFactory extends FileJobFactory {
    public UndoCommitFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Undo Last Commit");
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final RepoRef repo = context.getRepoRef();
        // Without a repository in the context, no runnable is made. Otherwise the job starts with
        // an empty file list, since the reset acts on the whole branch.
        return repo == null ? null : () -> start(new RepoKey(repo.getPath()), List.of());
    }

    @Override
    protected boolean applies(@NotNull GitFileChange file) {
        return true;
    }

    @Override
    protected void start(@NotNull RepoKey repo, @NotNull List<GitFileChange> files) {
        submit(repo, (env, monitor, result) -> {
            try {
                // HEAD^ resolves to null when HEAD has no parent, so the root commit is refused
                // before any reset. A read error is wrapped in GitException2.
                if (env.getRepoConfig().getRepository().resolve("HEAD^") == null) {
                    throw new GitException2("There is no commit before the last one: the first commit can't be undone.");
                }
            }
            catch (IOException e) {
                throw new GitException2(e);
            }
            env.getResetCommand().resetSoftToParent(monitor);
            return null;
        });
    }
}
