package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The text filter of the Log; equal keys filter equally. */
public interface FilterMatcher {
    @NotNull
    Object getKey();

    @Nullable
    static Object keyOf(@Nullable FilterMatcher matcher) {
        return matcher != null ? matcher.getKey() : null;
    }
}
