package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A path inside a repository, '/'-separated and relative to its root; the root is the empty path. */
public final class Range {

    public static final Range ROOT = new Range("");

    private final String path;

    private Range(@NotNull String path) {
        this.path = path;
    }

    @NotNull
    public static Range of(@NotNull String path) {
        String p = path.replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? ROOT : new Range(p);
    }

    @NotNull
    public static Range child(@NotNull Range parent, @NotNull String name) {
        return parent.isRoot() ? of(name) : of(parent.path + "/" + name);
    }

    @NotNull
    public static Range concat(@NotNull Range first, @NotNull Range second) {
        return second.isRoot() ? first : child(first, second.path);
    }

    @NotNull
    public static Path toPath(@NotNull Path root, @NotNull Range range) {
        return range.isRoot() ? root : root.resolve(range.path);
    }

    @NotNull
    public String getPath() {
        return path;
    }

    @NotNull
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Whether a Log of this path is the whole repository's (read in layers of revisions) rather than one path's history. */
    public boolean isLayered() {
        return isRoot();
    }

    public boolean isRoot() {
        return path.isEmpty();
    }

    /** Whether a Log of this path is limited to the path's history (not the whole repository's). */
    public boolean isLimited() {
        return !isRoot();
    }

    @Nullable
    public Range getParent() {
        if (isRoot()) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? ROOT : new Range(path.substring(0, slash));
    }

    /** This path relative to {@code prefix}, or null when it does not lie below it. */
    @Nullable
    public Range relativeTo(@NotNull Range prefix) {
        if (prefix.isRoot()) {
            return this;
        }
        if (path.equals(prefix.path)) {
            return ROOT;
        }
        return path.startsWith(prefix.path + "/") ? new Range(path.substring(prefix.path.length() + 1)) : null;
    }

    /** Whether {@code other} is this path or lies below it. */
    public boolean contains(@NotNull Range other) {
        return other.relativeTo(this) != null;
    }

    @Nullable
    public Range getFirstSegment() {
        if (isRoot()) {
            return null;
        }
        int slash = path.indexOf('/');
        return slash < 0 ? this : new Range(path.substring(0, slash));
    }

    @NotNull
    public String[] segments() {
        return isRoot() ? new String[0] : path.split("/");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Range && path.equals(((Range) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
