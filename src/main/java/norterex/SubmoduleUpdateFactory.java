package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Update Submodules: {@code git submodule update --init} of each submodule the repository's .gitmodules names (a SubmoduleUpdateTask each). */
public final class SubmoduleUpdateFactory implements ActionFactory {
    private final RepoEnvironment environment;

    public SubmoduleUpdateFactory(@NotNull ActionEnvironment environment) {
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
            final FileBasedConfig modules = new FileBasedConfig(new File(repo.getPath().toFile(), ".gitmodules"), FS.DETECTED);
            try {
                modules.load();
            }
            catch (IOException | ConfigInvalidException e) {
                return null;
            }
            for (String name : modules.getSubsections("submodule")) {
                final String path = modules.getString("submodule", name, "path");
                if (path != null) {
                    submodules.add(new RefKeyPath(new RepoKey(repo.getPath()), Range.of(path)));
                }
            }
        }
        return submodules.isEmpty() ? null : () -> submodules.forEach(submodule -> new SubmoduleUpdateTask(environment, submodule).execute());
    }
}
