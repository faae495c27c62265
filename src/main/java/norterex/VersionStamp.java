package norterex;

import org.jetbrains.annotations.Nullable;

/** A number that orders repository changes: a later change has a larger stamp. */
public final class VersionStamp {
    private final long value;

    public VersionStamp(long value) {
        this.value = value;
    }

    /** orders stamps; no stamp (null) comes before every stamp */
    public static int compare(@Nullable VersionStamp first, @Nullable VersionStamp second) {
        if (first == null || second == null) {
            return first == second ? 0 : first == null ? -1 : 1;
        }
        return Long.compare(first.value, second.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VersionStamp && ((VersionStamp) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return "#" + value;
    }
}
