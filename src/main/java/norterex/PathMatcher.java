package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Helpers for repository paths with '/' as separator (git paths, svn paths). */
public final class PathMatcher {
    private PathMatcher() {
    }

    /** The last segment of the path. */
    public static @NotNull String getName(@NotNull String path) {
        String trimmed = stripTrailingSlash(path);
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    /** The path without its last segment ("" for a single segment). */
    public static @NotNull String stripLastSegment(@NotNull String path) {
        String trimmed = stripTrailingSlash(path);
        int index = trimmed.lastIndexOf('/');
        return index < 0 ? "" : trimmed.substring(0, index);
    }

    /** The non-empty segments of the path. */
    public static @NotNull Iterable<String> splitSegments(@NotNull String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    /** Whether {@code path} is {@code parent} or lies below it; {@code strict} excludes the parent itself. */
    public static boolean isSubPath(@NotNull String path, @NotNull String parent, boolean strict) {
        String normalizedParent = stripTrailingSlash(parent);
        String normalizedPath = stripTrailingSlash(path);
        if (normalizedParent.isEmpty()) {
            return !strict || !normalizedPath.isEmpty();
        }
        if (normalizedPath.equals(normalizedParent)) {
            return !strict;
        }
        return normalizedPath.startsWith(normalizedParent + "/");
    }

    /** Whether the character may appear in a path as it is (printable ASCII), without escaping. */
    public static boolean matches(char ch) {
        return ch >= 0x20 && ch < 0x7f;
    }

    /** The tag or branch at {@code path} as the log message of a tag made from it names it. */
    public static @NotNull String describe(@NotNull String path) {
        return getName(path);
    }

    private static @NotNull String stripTrailingSlash(@NotNull String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
