/*
 * Wraps stream copying, closing and directory creation so that each IOException comes out as a
 * VcsException through VcsException.wrap.
 */
package norterex;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Stream and directory helpers of the VCS layer: failures are VcsExceptions. */
public final class StreamUtils {
    private StreamUtils() {
    }

    public static long copy(@NotNull InputStream in, @NotNull OutputStream out) throws VcsException {
        try {
            // Reads until the end of the input and returns the byte count; the flush makes
            // buffered output reach its target before returning, and neither stream is closed.
            long count = in.transferTo(out);
            out.flush();
            return count;
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
    }

    public static void close(@Nullable Closeable closeable) throws VcsException {
        // A null closeable is a no-op.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        ProcessUtils.closeQuietly(closeable);
    }

    public static void createDirectories(@NotNull File dir) throws VcsException {
        try {
            // Missing parent directories are created too, and an existing directory is not an
            // error.
            Files.createDirectories(dir.toPath());
        } catch (IOException e) {
            throw VcsException.wrap(e);
        }
    }
}
