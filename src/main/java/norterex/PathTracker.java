package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Turns the file-system paths of a working-tree walk into repository paths and follows the walk's directory depth. */
public final class PathTracker {
    private final @NotNull Path workDir;
    private final @NotNull IndexView index;
    private final @Nullable Boolean precomposeUnicode;
    private int depth;

    public PathTracker(@NotNull Path workDir, @NotNull IndexView index, @Nullable Boolean precomposeUnicode) {
        this.workDir = workDir;
        this.index = index;
        this.precomposeUnicode = precomposeUnicode;
    }

    public @NotNull Range toRange(@NotNull Path path) {
        Path relative = workDir.relativize(path);
        StringBuilder builder = new StringBuilder();
        for (Path name : relative) {
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(name.toString());
        }
        String text = builder.toString();
        if (Boolean.FALSE.equals(precomposeUnicode)) {
            text = TextUtils.normalize(text);
        }
        return text.isEmpty() ? Range.ROOT : Range.of(text);
    }

    /** A directory is entered: its repository path. */
    public @NotNull Range enter(@NotNull Path dir) {
        depth++;
        return toRange(dir);
    }

    public void leave() {
        depth--;
    }

    /** The index entry (file or directory) at the path. */
    public @Nullable FileStatusEntry2 getEntry(@NotNull Range path) {
        return index.getEntry(path, true);
    }

    /** Whether each directory entered was left again. */
    public boolean isDone() {
        return depth == 0;
    }
}
