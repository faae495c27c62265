package norterex;

import org.jetbrains.annotations.Nullable;

/** Something painted in a cell of a Log row: a ref label ({@link RefItem}), "HEAD", ... */
public interface ColumnItem {
    @Nullable
    Object getValue();
}
