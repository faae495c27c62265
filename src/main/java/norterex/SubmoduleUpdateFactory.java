/*
 * Offers an "Update Submodules" action for the repository in the action context. create turns each
 * submodule path listed for that repository into a RefKeyPath. It returns a Runnable that executes
 * one SubmoduleUpdateTask per submodule, in list order. With no repository or no submodule paths
 * it returns null.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Update Submodules: {@code git submodule update --init} of each submodule the repository's .gitmodules names (a SubmoduleUpdateTask each). */
public final class SubmoduleUpdateFactory implements ActionFactory {
    private final RepoEnvironment environment;

    public SubmoduleUpdateFactory(@NotNull ActionEnvironment environment) {
        // The cast throws a ClassCastException for any ActionEnvironment that is not a
        // RepoEnvironment.
        this.environment = (RepoEnvironment) environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Update Submodules";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final RepoRef repo = context.getRepoRef();
        final List<RefKeyPath> submodules = new ArrayList<>();
        if (repo != null) {
            SubmoduleFactory.paths(repo.getPath()).forEach(path -> submodules.add(new RefKeyPath(new RepoKey(repo.getPath()), Range.of(path))));
        }
        // Each submodule gets its own task and execute call, one after another, rather than one
        // run for all paths.
        return submodules.isEmpty() ? null : () -> submodules.forEach(submodule -> new SubmoduleUpdateTask(environment, submodule).execute());
    }
}
