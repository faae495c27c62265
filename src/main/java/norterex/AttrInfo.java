package norterex;

import org.jetbrains.annotations.Nullable;

/** The gitattributes of an index entry that matter for its content: the filter driver (e.g. "lfs"). */
public final class AttrInfo {
    private final @Nullable String filterDriver;

    public AttrInfo(@Nullable String filterDriver) {
        this.filterDriver = filterDriver;
    }

    public @Nullable String getFilterDriver() {
        return filterDriver;
    }
}
