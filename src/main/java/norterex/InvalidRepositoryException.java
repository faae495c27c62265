/*
 * Signals that a path is not a valid repository, keeping the path for callers.
 */
package norterex;

import java.nio.file.Path;

public final class InvalidRepositoryException extends GitException2 {
    private final Path path;

    public InvalidRepositoryException(final Path path) {
        super("Repository '" + path + "' is not valid.");
        this.path = path;
    }

    public Path getPath() {
        return path;
    }
}
