package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/** Unstage: takes the selected files' changes out of the Index ({@code git reset -q HEAD --}; before the first commit {@code git rm --cached}). */
public final class UnstageFactory extends FileJobFactory {
    public UnstageFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Unstage");
    }

    @Override
    protected boolean applies(@NotNull GitFileChange file) {
        return file.getIndexChange() != null;
    }

    @Override
    protected void start(@NotNull RepoKey repo, @NotNull List<GitFileChange> files) {
        final List<Range> paths = paths(files);
        files.stream().map(file -> file.getIndexChange().getRenamedFrom()).filter(Objects::nonNull).forEach(paths::add); // a staged rename's source
        submit(repo, (env, monitor, result) -> {
            if (env.getRepoConfig().getHeadCommit() == null) {
                new RemoveCommand(env.getRepoKey(), env, env.getTempFiles()).remove(paths, true, true, monitor, result);
            }
            else {
                env.getResetCommand().resetToHead(paths, monitor, result);
            }
            return null;
        });
    }
}
