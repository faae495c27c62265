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

    /** Stage File on the diff pane: adds the working-tree changes of the file the pane shows to the Index. */
    @NotNull
    public static ActionBase createForPane(@NotNull DiffViewPane pane, @NotNull RepoEnvironment environment, @NotNull ActionScope scope) {
        return new FactoryAction(new FileJobFactory(environment, "Stage File") {
            @NotNull
            @Override
            protected List getFiles(@NotNull SelectionModel selection) {
                return pane.getSelectedChange() != null ? List.of(pane.getSelectedChange()) : List.of();
            }

            @Override
            protected boolean applies(@NotNull GitFileChange file) {
                return file.getChangeKind() != ChangeKind.UNCHANGED;
            }

            @Override
            protected void start(@NotNull RepoKey repo, @NotNull List<GitFileChange> files) {
                submit(repo, (env, monitor, result) -> {
                    new StageCommand(env.getRepoKey(), env, env.getRepoConfig(), env.getTempFiles()).stageChanges(paths(files), true, true, monitor, result);
                    return null;
                });
            }
        }, scope);
    }
}
