package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A ref label in a Log row, with the text shown next to it (e.g. its tracking state). */
public final class RefItem {
    @NotNull
    private final BranchName ref;
    @Nullable
    private final String detail;

    public RefItem(@NotNull BranchName ref, @Nullable String detail) {
        this.ref = ref;
        this.detail = detail;
    }

    @NotNull
    public BranchName getRef() {
        return ref;
    }

    @Nullable
    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        return ref.getName();
    }
}
