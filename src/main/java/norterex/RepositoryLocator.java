/*
 * Decides whether a folder is a repository root and lists the checked-out submodules below a Git
 * root by reading its .gitmodules file, descending into each submodule found.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/** Tells which folders are repository roots (Git or Mercurial) for the disk search. */
public final class RepositoryLocator {

    /**
     * A folder counts when either check succeeds; the git-dir lookup runs first, so the second
     * check runs only when it finds nothing.
     */
    public boolean isRepository(@NotNull Path dir) {
        return RepoConfig.findGitDir(dir) != null || RepoGraph.isRepository(dir);
    }

    /** The checked-out submodules inside the Git repository at {@code root}, and theirs, from the .gitmodules files. */
    @NotNull
    public List<Path> findRepositories(@NotNull Path root) {
        List<Path> found = new ArrayList<>();
        Path gitmodules = root.resolve(".gitmodules");
        if (!Files.isRegularFile(gitmodules)) {
            return found;
        }
        FileBasedConfig config = new FileBasedConfig(gitmodules.toFile(), FS.DETECTED);
        try {
            config.load();
        }
        catch (IOException | ConfigInvalidException e) {
            // A .gitmodules that cannot be read or parsed gives the empty list rather than an
            // error.
            return found;
        }
        for (String name : config.getSubsections("submodule")) {
            String path = config.getString("submodule", name, "path");
            // Entries without a path key are skipped.
            if (path == null) {
                continue;
            }
            // Normalizing before startsWith makes a path such as "../other" fall outside root and
            // be skipped. Only folders with a git dir (checked out) count, and each is searched in
            // turn, so nested submodules follow their parent in the list.
            Path submodule = root.resolve(path).normalize();
            if (submodule.startsWith(root) && RepoConfig.findGitDir(submodule) != null) {
                found.add(submodule);
                found.addAll(findRepositories(submodule));
            }
        }
        return found;
    }
}
