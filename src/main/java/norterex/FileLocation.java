package norterex;

import org.jetbrains.annotations.NotNull;

/** A file of a repository (its repository-relative path) in the working tree or the index. */
public final class FileLocation {
    private final Range path;
    private final LocationKind kind;

    public FileLocation(@NotNull Range path, @NotNull LocationKind kind) {
        this.path = path;
        this.kind = kind;
    }

    @NotNull
    public Range getPath() {
        return path;
    }

    @NotNull
    public LocationKind getKind() {
        return kind;
    }
}
