/*
 * Connects the platform layer to a RenameSupport and probes what a directory's file system can do.
 * isRename and getEnvironment pass straight through to the wrapped support, and Git errors are
 * turned into VcsException. Each probe creates temporary files in the directory, checks the result
 * and deletes the files in finally blocks. Any failure counts as "not supported".
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Objects;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public class SvnRenameSupport extends PlatformSupport {
    private final static Logger log = LoggerFactory.getLogger("norterex.svn");

    private final RenameSupport support;

    public SvnRenameSupport(@NotNull final RenameSupport support) {
        this.support = support;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    @SneakyThrows
    public boolean isRename(final Repository2 repository, final String oldRelPath,
            final String newRelPath, final boolean includeContent) {
        try {
            return support.isRename(RepositoryBridge.getConfigFiles(repository),
                    oldRelPath, newRelPath, includeContent);
        } catch (final GitException2 exception) {
            throw VcsException.wrap(exception);
        }
    }

    @Override
    public ExecutionEnvironment getEnvironment() {
        return support.getEnvironment();
    }

    @Override
    public boolean supportsExecutableFlag(final File directory) {
        Check.isTrue(directory.isDirectory());
        try {
            // Reports true only if setting the executable flag succeeds and reading it back
            // confirms it; the temporary file is deleted either way.
            final Path tempFile = Files.createTempFile(directory.toPath(), "norterex", null);
            try {
                return FileModes.setExecutable(tempFile, true) &&
                        FileModes.isExecutable(tempFile);
            } finally {
                Files.deleteIfExists(tempFile);
            }
        } catch (final IOException | GitException2 exception) {
            // Failures are logged as warnings and treated as no support.
            log.warn(exception.getMessage(), exception);
            return false;
        }
    }

    @Override
    public boolean supportsSymlinks(final File directory) {
        Check.isTrue(directory.isDirectory());

        try {
            // Creates a regular file to act as the link target.
            final Path target = Files.createTempFile(directory.toPath(), "norterex", null);
            try {
                // Creating and then deleting a temp file gives an unused name, since
                // createSymbolicLink fails if the link path already exists.
                final Path link = Files.createTempFile(directory.toPath(), "norterex", null);
                Files.deleteIfExists(link);

                final Path relativeLink = Files.createSymbolicLink(link, target);
                try {
                    // Requires both the returned link path and the target read back from the link
                    // to match what was requested.
                    return Objects.equals(link, relativeLink) &&
                            Objects.equals(Files.readSymbolicLink(link), target);
                } finally {
                    Files.deleteIfExists(link);
                }
            } finally {
                Files.deleteIfExists(target);
            }
        } catch (final IOException | InvalidPathException | UnsupportedOperationException exception) {
            // A missing feature is expected here, so it is logged at info level and the cause only
            // at debug.
            log.info("Symlinks not supported for " + directory);
            log.debug(exception.getMessage(), exception);
            return false;
        }
    }
}
