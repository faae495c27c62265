package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Blame (BLAME): the selected file's lines with the commit, author and date that last changed each, as `git blame`, in a window. */
public final class BlameFactory extends FileJobFactory {
    public BlameFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Blame");
    }

    @Override
    protected boolean applies(@NotNull GitFileChange file) {
        return isTracked(file);
    }

    @Override
    protected void start(@NotNull RepoKey repo, @NotNull List<GitFileChange> files) {
        environment.getGitContext().run(blame(repo, files.get(0).getPath()), new ActionLabel(getText()));
    }

    /** The first-commit blame runner on the window's client environments; its window opens when it is done. */
    @NotNull
    static CommandProvider blame(@NotNull RepoKey repo, @NotNull Range path) {
        return blame(repo, path, null);
    }

    /** The same, of the file as {@code commit} has it (null: the working tree). */
    @NotNull
    static CommandProvider blame(@NotNull RepoKey repo, @NotNull Range path, @Nullable CommitId commit) {
        return new CommandProvider() {
            @NotNull
            @Override
            public Set getCommandNames() {
                return RepoKeys.toNames(Collections.singleton(repo));
            }

            @Nullable
            @Override
            public EdtTask perform(@NotNull Object factory, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result,
                                   @NotNull CancelFlag flag) throws GitException2 {
                final com.miratra.norterex.GitContext git = () -> (key, timeout, write, ui) -> ((ClientEnvironmentFactory) factory).createClientEnvironment(key);
                try {
                    return new GitLogRunner(new RefKeyPath(repo, path), null, commit, git, error -> {
                    }).run(result, flag);
                }
                catch (CancellationChecker e) {
                    return null;
                }
            }
        };
    }
}
