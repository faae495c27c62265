/*
 * Offers remote renaming when the repository has remotes. ask picks a remote and asks for a new
 * name prefilled with the old one, then returns the Step built by rename, which runs
 * RemoteCommand.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Rename Remote: `git remote rename <old> <new>`, which renames its remote-tracking branches too. */
public final class RenameRemoteFactory extends RepoJobFactory {

    public RenameRemoteFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Rename Remote...");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return !remoteNames(repo).isEmpty();
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final String remote = askRemote(repo, "Rename Remote", ui);
        final List<String> values = remote == null ? null : new JobDialog("sgRemoteRename", "Rename Remote", "Enter the new name for '" + remote + "'.", "Rename", ui)
                .text("Name:", remote, List.of()).ask();
        // No step is returned on cancel or when the name is unchanged, e.g. leaving 'origin' as
        // 'origin' runs nothing. The comparison is exact, so any change in case or spacing still
        // leads to a rename.
        return values == null || values.get(0).equals(remote) ? null : rename(remote, values.get(0));
    }

    @NotNull
    static Step rename(@NotNull String remote, @NotNull String newName) {
        return (env, monitor) -> {
            new RemoteCommand(env.getPath(), env).rename(remote, newName, monitor);
            return null;
        };
    }
}
