package norterex;

import org.jetbrains.annotations.Nullable;

/** The items of a list view, by row. */
public interface ContentProvider {
    @Nullable
    Object get(int index);
}
