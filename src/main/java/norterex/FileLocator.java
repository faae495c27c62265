package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Translates between file-system paths and repository-relative {@link Range}s. */
public final class FileLocator {

    private FileLocator() {
    }

    /** The range of {@code path} inside {@code root}, null if it does not lie inside it. */
    @Nullable
    public static Range locate(@NotNull Path root, @NotNull Path path) {
        Path base = root.toAbsolutePath().normalize();
        Path target = (path.isAbsolute() ? path : base.resolve(path)).normalize();
        if (!target.startsWith(base)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Path segment : base.relativize(target)) {
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(segment);
        }
        return Range.of(builder.toString());
    }

    /** The deepest folder that contains both ranges. */
    @NotNull
    public static Range commonRange(@NotNull Range first, @NotNull Range second) {
        Range common = first;
        while (common != null && second.relativeTo(common) == null) {
            common = common.getParent();
        }
        return common != null ? common : Range.ROOT;
    }

    @NotNull
    public static String getDisplayName(@NotNull Range range) {
        return range.isRoot() ? "/" : range.getPath();
    }
}
