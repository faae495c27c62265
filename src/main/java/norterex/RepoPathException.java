package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/** A path in the working tree is not what the repository's index says it is. */
public class RepoPathException extends IOException {
    private final String path;

    public RepoPathException(@NotNull String message, @NotNull String path) {
        super(message + " (" + path + ")");
        this.path = path;
    }

    @NotNull
    public String getPath() {
        return path;
    }
}
