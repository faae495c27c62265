package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How a row of a {@link TableView} is marked (e.g. highlighted); null for the normal look. */
@FunctionalInterface
interface RowMarker {
    @Nullable
    Markers mark(@NotNull Object row);
}
