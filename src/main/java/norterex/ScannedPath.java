package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A path a status scan visited: a directory with how deep it was scanned, or a file (no depth). */
public final class ScannedPath {
    private final Range path;
    @Nullable
    private final TreeNode depth;

    public ScannedPath(@NotNull Range path, @Nullable TreeNode depth) {
        this.path = path;
        this.depth = depth;
    }

    @Override
    public String toString() {
        return depth != null ? path + "/ (" + depth + ")" : path.toString();
    }
}
