/*
 * Wraps an input stream so that every byte returned by read is also appended to a CaptureBuffer.
 * skip reads instead of skipping, so skipped bytes are captured too.
 */
package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/** Passes on a stream and copies what is read into a {@link CaptureBuffer}. */
final class CapturingInputStream extends FilterInputStream {
    private final @NotNull CaptureBuffer buffer;

    CapturingInputStream(@NotNull InputStream in, @NotNull CaptureBuffer buffer) {
        super(in);
        this.buffer = buffer;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        // A result of -1 marks end of stream and is not captured.
        if (b >= 0) {
            buffer.append(new byte[] {(byte)b}, 0, 1);
        }
        return b;
    }

    @Override
    public int read(@NotNull byte[] b, int off, int len) throws IOException {
        int read = in.read(b, off, len);
        if (read > 0) {
            buffer.append(b, off, read);
        }
        return read;
    }

    @Override
    public long skip(long n) throws IOException {
        // Reads at most 8192 bytes per call, so the result may be below n; for example,
        // skip(10000) returns at most 8192.
        byte[] skipped = new byte[(int)Math.min(n, 8192)];
        int read = read(skipped, 0, skipped.length);
        // At end of stream read gives -1, which is returned as 0.
        return Math.max(read, 0);
    }
}
