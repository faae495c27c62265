package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** A repository known to the program, by its root folder. */
public interface RepoHandle {

    @NotNull
    Path getPath();
}
