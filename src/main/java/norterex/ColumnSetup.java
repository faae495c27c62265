package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Which of a {@link TableView}'s columns are shown (in column order) and how its rows are sorted. */
final class ColumnSetup {
    private final List<Boolean> visible = new ArrayList<>();
    @Nullable
    private Comparator comparator;

    void addColumn(boolean shown) {
        visible.add(shown);
    }

    /** Null keeps the rows in the order they were set. */
    void setComparator(@Nullable Comparator comparator) {
        this.comparator = comparator;
    }

    boolean isVisible(int column) {
        return column >= visible.size() || visible.get(column);
    }

    @Nullable
    Comparator getComparator() {
        return comparator;
    }
}
