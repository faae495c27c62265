package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Where the items of a Log row (ref labels, HEAD, comments, ...) are painted. */
public interface GraphLayout {
    /** The items painted at {@code position} (an x coordinate or a column index, as the row's painter lays them out). */
    @NotNull
    List<ColumnItem> getItemsAt(int position);
}
