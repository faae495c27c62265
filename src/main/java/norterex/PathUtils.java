/*
 * Wraps java.nio.file calls in static helpers, most of which turn failure into null, false or 0
 * instead of an exception: parse and resolve(String, String) give null for unusable text, and
 * getLastModified, stampOf, tryCreateFile, deleteFile and ensureWritableDirectory swallow
 * IOException. Where the caller must react to a failure, the helper throws IOException instead:
 * resolveRelative, openReader, createDirectories, createFile and clearReadOnly. No state is kept,
 * so each method depends only on its arguments and the file system.
 */
package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Path helpers: parsing, display forms and small file operations. */
public final class PathUtils {
    private PathUtils() {
    }

    /**
     * Gives null rather than an exception for null, empty or text the platform rejects (such as
     * text holding a NUL character), so callers test a single result.
     */
    @Nullable
    public static Path parse(@Nullable String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            return Paths.get(path);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    @Nullable
    public static Path toPath(@Nullable String path) {
        return parse(path);
    }

    @NotNull
    public static Path get(@NotNull String first, @NotNull String more) {
        return Paths.get(first, more);
    }

    @NotNull
    public static Path join(@NotNull String first, @NotNull String more) {
        return Paths.get(first, more);
    }

    /**
     * Null only when dir itself can't be parsed; name is then never looked at.
     */
    @Nullable
    public static Path resolve(@NotNull String dir, @NotNull String name) {
        Path parsed = parse(dir);
        return parsed != null ? resolve(parsed, name) : null;
    }

    @NotNull
    public static Path resolve(@NotNull Path dir, @NotNull String name) {
        return dir.resolve(name);
    }

    /** root/relativePath; fails for a path that leads out of root */
    @NotNull
    public static Path resolveRelative(@NotNull Path root, @NotNull String relativePath) throws IOException {
        // Both sides are normalized before startsWith so that '..' segments are removed: root
        // /repo with 'a/../../etc' becomes /etc, which is rejected. Path.startsWith compares whole
        // name elements, so /repo2 is not taken as below /repo.
        Path normalizedRoot = root.normalize();
        Path path = normalizedRoot.resolve(relativePath).normalize();
        if (!path.startsWith(normalizedRoot)) {
            throw new IOException("'" + relativePath + "' is not below '" + root + "'");
        }
        return path;
    }

    @NotNull
    public static Path normalize(@NotNull Path path) {
        return path.toAbsolutePath().normalize();
    }

    @NotNull
    public static Path withSuffix(@NotNull Path path, @NotNull String suffix) {
        // Appends to the last name rather than replacing an extension: 'dir/a.txt' with '.bak'
        // gives 'dir/a.txt.bak'.
        return path.resolveSibling(getFileName(path) + suffix);
    }

    @NotNull
    public static String toPathString(@NotNull Path path) {
        return path.toString();
    }

    @NotNull
    public static String toDisplayString(@NotNull Path path) {
        return path.toString();
    }

    @NotNull
    public static String toUnixPath(@NotNull Path path) {
        return path.toString().replace(File.separatorChar, '/');
    }

    @NotNull
    public static String absolutePath(@NotNull Path path) {
        return path.toAbsolutePath().toString();
    }

    @NotNull
    public static String getFileName(@NotNull Path path) {
        Path name = path.getFileName();
        return name != null ? name.toString() : "";
    }

    /** the part of the file name after its last dot, or null */
    @Nullable
    public static String getExtension(@NotNull Path path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 skips a leading dot, so '.gitignore' has no extension. 'a.' gives an
        // empty string, and 'a.tar.gz' gives 'gz'.
        return dot > 0 ? name.substring(dot + 1) : null;
    }

    /** an argument for a command line, quoted where Windows needs it */
    @NotNull
    public static String quote(@NotNull Object value) {
        String text = value.toString();
        // Quotes only on Windows, and only for text with a space or for empty text, so that an
        // empty argument still reaches the command as "".
        return Platform.isWindows() && (text.indexOf(' ') >= 0 || text.isEmpty()) ? "\"" + text + "\"" : text;
    }

    @NotNull
    public static String describe(@NotNull Path path) {
        // The directory check comes first, so any existing path that is not a directory is
        // labelled a file.
        return "'" + path + "'" + (Files.isDirectory(path) ? " (directory)" : Files.exists(path) ? " (file)" : " (missing)");
    }

    public static boolean exists(@NotNull Path path) {
        return Files.exists(path);
    }

    @Nullable
    public static Path findExisting(@NotNull Path path) {
        return Files.exists(path) ? path : null;
    }

    /** Whether the directory is there (made with its parents when missing, as the one caller needs) and writable. */
    public static boolean ensureWritableDirectory(@NotNull Path path) {
        try {
            Files.createDirectories(path);
        }
        catch (IOException e) {
            return false;
        }
        return Files.isWritable(path);
    }

    public static long getLastModified(@NotNull Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            return 0;
        }
    }

    /** a stamp that changes when the file changes; 0 for a missing file */
    public static long stampOf(@NotNull Path path) {
        try {
            // Mixes time and size so that a change to either alters the stamp: 1000 ms and 20
            // bytes give 1000*31+20 = 31020.
            return Files.getLastModifiedTime(path).toMillis() * 31 + Files.size(path);
        } catch (IOException e) {
            return 0;
        }
    }

    @NotNull
    public static BufferedReader openReader(@NotNull Path path, boolean utf8) throws IOException {
        return Files.newBufferedReader(path, utf8 ? StandardCharsets.UTF_8 : Charset.defaultCharset());
    }

    public static void createDirectories(@NotNull Path dir) throws IOException {
        Files.createDirectories(dir);
    }

    public static void createFile(@NotNull Path file) throws IOException {
        if (!Files.exists(file)) {
            Files.createFile(file);
        }
    }

    /** true if the file was created now */
    public static boolean tryCreateFile(@NotNull Path file) {
        try {
            // Files.createFile fails when the file already exists, so true means this call made
            // it, unlike createFile above, which accepts an existing file.
            Files.createFile(file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** true if the file is gone afterwards */
    public static boolean deleteFile(@NotNull Path path) {
        try {
            // deleteIfExists also succeeds for a missing file. On failure, the result is whether
            // the file is gone anyway.
            Files.deleteIfExists(path);
            return true;
        } catch (IOException e) {
            return !Files.exists(path);
        }
    }

    // for temporary files: a file that can't be deleted is left behind
    public static void deleteQuietly(@NotNull Path path) {
        deleteFile(path);
    }

    public static void clearReadOnly(@NotNull Path path) throws IOException {
        // Throws only when setWritable reports failure and the file is still not writable, so a
        // file that is already writable passes.
        if (!path.toFile().setWritable(true) && !Files.isWritable(path)) {
            throw new IOException("Could not make '" + path + "' writable.");
        }
    }
}
