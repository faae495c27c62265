/*
 * Static helpers over java.nio and java.io for processes, streams and files; several only forward
 * to another (copyStream to copy, encode to encodeBase64, listChildren and listDirectory to
 * listFiles). Some report failure as an IOException, while the quiet variants return a fallback
 * instead: an empty list, false, or a normalized path.
 */
package norterex;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Stream, file and process helpers. */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    /** logs the command line of a process about to start and returns it as one string */
    @NotNull
    public static String logCommand(@NotNull ProcessBuilder builder, @NotNull Logger log, @NotNull String processName) {
        StringBuilder command = new StringBuilder();
        for (String arg : builder.command()) {
            if (command.length() > 0) {
                command.append(' ');
            }
            // Quotes only args that are empty or contain a space, for display:
            // ["git","commit","-m","a b",""] logs as git commit -m "a b" "".
            command.append(arg.isEmpty() || arg.indexOf(' ') >= 0 ? "\"" + arg + "\"" : arg);
        }
        String text = command.toString();
        // The working directory is appended only when the builder has one set.
        log.debug(processName + ": " + text + (builder.directory() != null ? " (in " + builder.directory() + ")" : ""));
        return text;
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // closing is best effort
        }
    }

    public static long copy(@NotNull InputStream in, @NotNull OutputStream out) throws IOException {
        // Returns the number of bytes copied and closes neither stream.
        return in.transferTo(out);
    }

    public static long copyStream(@NotNull InputStream in, @NotNull OutputStream out) throws IOException {
        return copy(in, out);
    }

    @NotNull
    public static byte[] readFully(@NotNull InputStream in) throws IOException {
        return in.readAllBytes();
    }

    /** reads a decimal number written as text (surrounding white space ignored) */
    public static long readLong(@NotNull InputStream in) throws IOException {
        // Reads to the end of the stream; " 42\n" gives 42, while empty or non-numeric text
        // becomes an IOException that quotes it.
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new IOException("Not a number: '" + text + "'", e);
        }
    }

    @NotNull
    public static byte[] encodeBase64(@NotNull byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    @NotNull
    public static byte[] encode(@NotNull byte[] data) {
        return encodeBase64(data);
    }

    @NotNull
    public static Path toRealPath(@NotNull Path path) throws IOException {
        return path.toRealPath();
    }

    /** the real path, or the normalized absolute path where it cannot be resolved */
    @NotNull
    public static Path toRealPath(@NotNull Path path, @NotNull Logger log) {
        try {
            // Resolves symbolic links and needs the file to exist; the fallback only makes the
            // path absolute and drops . and .. without resolving links.
            return path.toRealPath();
        } catch (IOException e) {
            log.debug("Could not resolve " + path + ": " + e.getMessage());
            return path.toAbsolutePath().normalize();
        }
    }

    /** path relative to base, or null when path does not lie below base */
    @Nullable
    public static Path relativize(@NotNull Path path, @NotNull Path base) {
        Path normalizedPath = path.toAbsolutePath().normalize();
        Path normalizedBase = base.toAbsolutePath().normalize();
        // startsWith compares whole name elements, so /a/bc is not below /a/b; /repo/src/x with
        // base /repo gives src/x, and a path equal to base gives an empty path.
        return normalizedPath.startsWith(normalizedBase) ? normalizedBase.relativize(normalizedPath) : null;
    }

    /** the entries of a directory, sorted by name; empty when it cannot be read */
    @NotNull
    public static List<Path> listFiles(@NotNull Path dir) {
        try (Stream<Path> entries = Files.list(dir)) {
            // Only the direct entries, in Path's natural order; the result is a new mutable list,
            // on failure as well.
            return entries.sorted().collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    @NotNull
    public static List<Path> listChildren(@NotNull Path dir) {
        return listFiles(dir);
    }

    @NotNull
    public static List<Path> listDirectory(@NotNull Path dir) {
        return listFiles(dir);
    }

    public static boolean isEmptyDirectory(@NotNull Path dir) {
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(dir)) {
            return !entries.iterator().hasNext();
        } catch (IOException e) {
            // Also false when dir is missing, unreadable or not a directory, so false does not
            // prove that entries exist.
            return false;
        }
    }

    public static void delete(@NotNull Path path) throws IOException {
        // No error when the path is absent, but a non-empty directory still makes deleteIfExists
        // throw.
        Files.deleteIfExists(path);
    }

    public static boolean deleteQuietly(@NotNull Path path) {
        try {
            // True only when something was actually deleted.
            return Files.deleteIfExists(path);
        } catch (IOException e) {
            return false;
        }
    }

    public static void move(@NotNull Path source, @NotNull Path target) throws IOException {
        // An existing target is replaced instead of making the move fail.
        Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
    }

    public static void copyFile(@NotNull Path source, @NotNull Path target) throws IOException {
        // copies the content only: the new file gets the usual mode, not the (read-only) source's
        try (InputStream in = Files.newInputStream(source)) {
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @NotNull
    public static Path createTempFile(@NotNull String prefix, @Nullable String suffix, @NotNull Path dir) throws IOException {
        // This method takes prefix, suffix, dir, while Files takes dir first; a null suffix gives
        // Files' ".tmp" default.
        return Files.createTempFile(dir, prefix, suffix);
    }
}
