package norterex;

import org.jetbrains.annotations.NotNull;

/** The path of the file in the repository. */
final class PathColumn extends FileColumn {
    PathColumn(@NotNull FileColumnFactory columns, @NotNull DiffSource diffSource) {
        super("Path", change -> change.getPath().getPath());
    }
}
