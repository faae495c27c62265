package norterex;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/** Reading helpers for input streams. */
public final class StreamUtil {
    private StreamUtil() {
    }

    /** The stream, buffered unless it already is. */
    public static @NotNull InputStream wrap(@NotNull InputStream stream) {
        return stream instanceof BufferedInputStream ? stream : new BufferedInputStream(stream, 64 * 1024);
    }

    /** Reads exactly {@code length} bytes; {@link EOFException} if the stream ends before. */
    public static void readFully(@NotNull InputStream input, @NotNull byte[] buffer, int offset, int length) throws IOException {
        int done = 0;
        while (done < length) {
            int read = input.read(buffer, offset + done, length - done);
            if (read < 0) {
                throw new EOFException("Unexpected end of stream after " + done + " of " + length + " bytes");
            }
            done += read;
        }
    }

    /** Skips exactly {@code count} bytes; {@link EOFException} if the stream ends before. */
    public static void skipFully(@NotNull InputStream input, long count) throws IOException {
        long remaining = count;
        while (remaining > 0) {
            long skipped = input.skip(remaining);
            if (skipped <= 0) {
                if (input.read() < 0) {
                    throw new EOFException("Unexpected end of stream while skipping " + count + " bytes");
                }
                skipped = 1;
            }
            remaining -= skipped;
        }
    }

    public static @NotNull byte[] readAll(@NotNull InputStream input) throws IOException {
        return input.readAllBytes();
    }
}
