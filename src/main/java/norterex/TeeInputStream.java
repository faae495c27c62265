/*
 * Wraps an input stream so that each byte read from it is also written to an output stream.
 * Single-byte and bulk reads both copy. Skipping reads through the data, so skipped bytes are
 * copied too. Closing closes the input and then the output.
 */
package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Copies everything read from the input into the output; closing closes both.
 */
public final class TeeInputStream extends FilterInputStream {
    private final OutputStream output;

    public TeeInputStream(@NotNull InputStream input, @NotNull OutputStream output) {
        super(input);
        this.output = output;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // -1 marks the end of the stream and is not written.
        if (b >= 0) {
            this.output.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = super.read(buffer, offset, length);
        // Only the bytes actually read are copied, so -1 or 0 writes nothing.
        if (count > 0) {
            this.output.write(buffer, offset, count);
        }
        return count;
    }

    @Override
    public long skip(long n) throws IOException {
        byte[] buffer = new byte[8192];
        long skipped = 0;
        while (skipped < n) {
            // Skipping works by reading, so skipped bytes reach the output, in chunks of at most
            // 8192 bytes: for example, n=10000 reads 8192 and then 1808.
            int count = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
            if (count < 0) {
                break;
            }
            skipped += count;
        }
        return skipped;
    }

    @Override
    public boolean markSupported() {
        // Mark is not supported, because a reset would replay bytes and copy them twice.
        return false;
    }

    @Override
    public void close() throws IOException {
        // The finally block closes the output even when closing the input throws.
        try {
            super.close();
        } finally {
            this.output.close();
        }
    }
}
