package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How the Index differs from HEAD for a file: added, modified or deleted, and where a staged rename came from. */
public final class IndexChange {
    private final ChangeKind kind;
    @Nullable
    private final Range renamedFrom;

    public IndexChange(@NotNull ChangeKind kind, @Nullable Range renamedFrom) {
        this.kind = kind;
        this.renamedFrom = renamedFrom;
    }

    @NotNull
    public ChangeKind getKind() {
        return kind;
    }

    @Nullable
    public Range getRenamedFrom() {
        return renamedFrom;
    }
}
