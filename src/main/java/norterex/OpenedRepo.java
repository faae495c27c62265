package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** A repository a window has opened. */
public interface OpenedRepo {

    /** The repository's root folder. */
    @NotNull
    Path getPath();
}
