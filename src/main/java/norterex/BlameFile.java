package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** A blamed file: its repository's work tree and its path there. */
public record BlameFile(@NotNull File workTree, @NotNull String path) {
}
