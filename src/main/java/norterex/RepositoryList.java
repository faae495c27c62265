package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** The repositories the user has added (the repositories list of the main window). */
public interface RepositoryList {
    @NotNull
    Set<RepoRef2> getRepositories();
}
