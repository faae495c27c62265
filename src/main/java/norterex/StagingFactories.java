package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The actions that stage the whole working tree. */
public final class StagingFactories {
    private StagingFactories() {
    }

    /** Stage All: adds all changes of the working tree, new files included, to the Index ({@code git add -- .}). */
    @NotNull
    public static ActionFactory create(@NotNull RepoEnvironment environment) {
        return new FileJobFactory(environment, "Stage All") {
            @NotNull
            @Override
            protected List getFiles(@NotNull SelectionModel selection) {
                return selection.getFiles();
            }

            @Override
            protected boolean applies(@NotNull GitFileChange file) {
                return file.getChangeKind() != ChangeKind.UNCHANGED && file.getObjectKind() != ObjectKind.IGNORED;
            }

            @Override
            protected void start(@NotNull RepoKey repo, @NotNull List<GitFileChange> files) {
                submit(repo, (env, monitor, result) -> {
                    new StageCommand(env.getRepoKey(), env, env.getRepoConfig(), env.getTempFiles()).addAll(monitor);
                    return null;
                });
            }
        };
    }
}
