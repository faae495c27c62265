package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * An issue-tracker entry of a repository: the tracker's URL (left) and the project key (right).
 */
public final class ResultEntry {

    @Nullable
    private final String left;
    @Nullable
    private final String right;

    public ResultEntry(@Nullable String left, @Nullable String right) {
        this.left = left;
        this.right = right;
    }

    @Nullable
    public String getLeft() {
        return left;
    }

    @Nullable
    public String getRight() {
        return right;
    }
}
