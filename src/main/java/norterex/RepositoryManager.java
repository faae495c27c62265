package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repositories of the repositories view: their tree, the selection in it, and the listeners told about changes.
 */
public interface RepositoryManager {

    @NotNull
    RepositoryTree getTree();

    void select(@NotNull Set<RepoRef2> repositories, boolean keepSelection);

    @Nullable
    RepoRef2 getRepository(@NotNull Path folder);

    void addListener(@NotNull RepositoryManagerListener listener);
}
