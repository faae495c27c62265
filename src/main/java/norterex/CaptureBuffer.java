package norterex;

import java.io.ByteArrayOutputStream;

import org.jetbrains.annotations.NotNull;

/** Keeps a copy of the bytes read from a stream, up to a size; beyond it the buffer is dropped and marked overflowed. */
final class CaptureBuffer {
    private final int capacity;
    private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    CaptureBuffer(int capacity) {
        this.capacity = capacity;
    }

    void append(@NotNull byte[] b, int off, int len) {
        if (bytes == null) {
            return;
        }
        if (bytes.size() + len > capacity) {
            bytes = null;
            return;
        }
        bytes.write(b, off, len);
    }

    boolean isOverflowed() {
        return bytes == null;
    }

    @NotNull byte[] getBytes() {
        if (bytes == null) {
            throw new IllegalStateException("Capture buffer overflowed");
        }
        return bytes.toByteArray();
    }
}
