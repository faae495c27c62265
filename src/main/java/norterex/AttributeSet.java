package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectInserter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Turns working-tree content into the blob id git would store for it (line endings converted as core.autocrlf says). */
public final class AttributeSet {
    private final boolean convertCrlf;

    /** @param convertCrlf core.autocrlf is {@code true} or {@code input}: CRLF is stored as LF */
    public AttributeSet(boolean convertCrlf) {
        this.convertCrlf = convertCrlf;
    }

    /** The blob id of the content, {@code null} if cancelled. */
    public @Nullable CommitId hashOf(@NotNull InputStream in, long size, @NotNull CancelFlag cancel) throws IOException {
        if (cancel.isCancelled()) {
            return null;
        }
        ObjectInserter.Formatter formatter = new ObjectInserter.Formatter();
        if (!convertCrlf) {
            return IdConverter.toCommitId(formatter.idFor(Constants.OBJ_BLOB, size, in));
        }
        byte[] bytes = in.readAllBytes();
        return IdConverter.toCommitId(formatter.idFor(Constants.OBJ_BLOB, isBinary(bytes) ? bytes : toLf(bytes)));
    }

    /** Reads what a working-tree file's content is made of, with its size. */
    @FunctionalInterface
    public interface ContentReader {
        @Nullable Object read(@NotNull InputStream in, long size) throws IOException;
    }

    /**
     * Reads the file's content as git would store it (through its clean filter) with {@code reader} and returns what
     * the reader returns; {@code missing} if there is no such file or {@code cancel} is set.
     */
    public @Nullable Object scan(@NotNull FileStatus status, @Nullable Logger logger, @NotNull CancelFlag cancel,
                                 @NotNull ContentReader reader, @Nullable Object missing) throws IOException {
        if (cancel.isCancelled()) {
            return missing;
        }
        byte[] bytes;
        try {
            LogReader source = status.createReader(logger);
            if (source == null) {
                return missing;
            }
            try (InputStream in = source.open()) {
                bytes = in.readAllBytes();
            }
        }
        catch (GitException2 e) {
            throw new IOException(e.getMessage(), e);
        }
        return reader.read(new java.io.ByteArrayInputStream(bytes), bytes.length);
    }

    public @NotNull CommitId hashOf(@NotNull byte[] content) {
        return IdConverter.toCommitId(new ObjectInserter.Formatter().idFor(Constants.OBJ_BLOB, content));
    }

    /** Git's guess: content with a NUL byte in its first 8000 bytes is binary and is stored as it is. */
    private static boolean isBinary(byte[] bytes) {
        for (int i = 0; i < Math.min(bytes.length, 8000); i++) {
            if (bytes[i] == 0) {
                return true;
            }
        }
        return false;
    }

    private static byte[] toLf(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != '\r' || i + 1 >= bytes.length || bytes[i + 1] != '\n') {
                out.write(bytes[i]);
            }
        }
        return out.toByteArray();
    }
}
