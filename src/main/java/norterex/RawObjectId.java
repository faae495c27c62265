/*
 * Holds a git object id as 20 raw bytes with value equality over them. fromRaw keeps its own copy
 * and getBytes returns a clone, so no caller can change a stored id.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/** A git object id as its 20 raw bytes (as stored in the index file). */
public final class RawObjectId {
    private final byte[] bytes;

    private RawObjectId(byte[] bytes) {
        this.bytes = bytes;
    }

    public static @NotNull RawObjectId fromRaw(@NotNull byte[] raw) {
        // An array of 25 bytes yields its first 20; one of 19 is rejected.
        if (raw.length < 20) {
            throw new IllegalArgumentException("Object id needs 20 bytes, got " + raw.length);
        }
        return new RawObjectId(Arrays.copyOf(raw, 20));
    }

    public @NotNull byte[] getBytes() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RawObjectId && Arrays.equals(bytes, ((RawObjectId)obj).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
