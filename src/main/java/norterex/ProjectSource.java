package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The repositories of the project, grouped by scope. */
public interface ProjectSource {
    @NotNull
    List<RepoScope> getScopes();
}
